package net.taltaria.lottery.modules.loginregister;

import android.content.Context;
import android.widget.EditText;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;

import org.apache.http.NameValuePair;

/** The stored user (as JSON in PreferencesUtils under PREFERENCE_USER) and small login helpers. */
public class LoginRegisterUtils {

    public static final String PREFERENCE_USER = "PREFERENCE_USER";

    /** The stored user, or null when logged out. */
    public static User getUser(Context context) {
        String json = PreferencesUtils.getString(context, PREFERENCE_USER);
        if (StringUtils.isBlank(json)) return null;
        try {
            return new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveUser(Context context, User user) {
        PreferencesUtils.putString(context, PREFERENCE_USER, user == null ? null : new Gson().toJson(user));
    }

    /** Forgets the stored user. */
    public static void Logout(Context context) {
        PreferencesUtils.putString(context, PREFERENCE_USER, null);
    }

    /** The pairs as one URL-encoded (UTF-8) form string "k=v&k=v"; a null value gives "k=". */
    public static String getParametersString(List<NameValuePair> pairs) {
        StringBuilder sb = new StringBuilder();
        if (pairs == null) return "";
        for (NameValuePair pair : pairs) {
            if (sb.length() > 0) sb.append('&');
            sb.append(encode(pair.getName())).append('=').append(encode(pair.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        if (s == null) return "";
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Shows msg as the field's error and focuses it. */
    public static void setErrorTips(EditText editText, String msg) {
        editText.requestFocus();
        editText.setError(msg);
    }
}
