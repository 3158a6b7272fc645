/*
 * Holds the version record from the server, with version, name, description, download link and the
 * force flag, each through a plain get/set pair.
 */
package net.taltaria.caihuang.model;

/** The newest version (the data of App/version2); force "1" makes the update mandatory. */
public class SoftwareVersion {
    /**
     * Kept as text, so comparing versions needs parsing; as strings, "1.10" sorts before "1.9".
     */
    private String version;
    /**
     * A string flag, so test it with "1".equals(getForce()), which also returns false for null.
     */
    private String force;
    private String softname;
    private String description;
    private String downloadurl;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getForce() {
        return force;
    }

    public void setForce(String force) {
        this.force = force;
    }

    public String getSoftname() {
        return softname;
    }

    public void setSoftname(String softname) {
        this.softname = softname;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }
}
