// A stand-in for the JiGuang one-tap carrier sign-in SDK (PrivacyBean, one privacy link), which no registry serves.
package cn.jiguang.verifysdk.api;

public class PrivacyBean {

    private final String name;
    private final String url;
    private final String separator;

    public PrivacyBean(String name, String url, String separator) {
        this.name = name;
        this.url = url;
        this.separator = separator;
    }

    @Override
    public String toString() {
        return name + "(" + url + ")" + separator;
    }
}
