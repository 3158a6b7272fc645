/*
 * Serializable user parsed with Gson from the login reply and saved as JSON by LoginRegisterUtils.
 * Only password has a setter; Gson fills every other field directly.
 */
package net.taltaria.lottery.modules.loginregister.model;

import java.io.Serializable;

/** The logged-in user; password is the one typed at login (sent again with later requests). */
public class User implements Serializable {
    /**
     * Fixed so that Java-serialized copies stay readable after the class changes.
     */
    private static final long serialVersionUID = 1L;

    private String uid;
    private String username;
    private String uname;
    private String password;
    /**
     * Kept as text, as the reply gives it; nothing here parses it.
     */
    private String caibi;
    private String pic;
    private String phone;

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getUname() {
        return uname;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Called by CHLoginActivity right after parsing, so the stored copy holds the typed password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getCaibi() {
        return caibi;
    }

    public String getPic() {
        return pic;
    }

    public String getPhone() {
        return phone;
    }
}
