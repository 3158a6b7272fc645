/*
 * Gives the screens shared behaviour to inherit. onCreate caches the user agent and the stored
 * user, and onResume refreshes the user. The activity is its own click listener, so the header
 * back button goes to onBackPressed. startProgress adds a single progress wheel to the content
 * frame on demand and reuses it, while stopProgress only hides it. gotoCHLogin keeps its listener
 * until the login result arrives, re-reads the stored user and reports the outcome once.
 * checkAllPermissions asks, in a single request, for every declared permission that is still
 * denied.
 */
package net.taltaria.lottery.modules;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.lottery.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.widget.LCProgressWheel;

/**
 * Base of the app's screens: the stored user, the user agent, the header back button, a progress
 * wheel, login/logout and the runtime permissions.
 */
public class LCBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Matched in onActivityResult; it must differ from REQUEST_CODE_PERMISSIONS and from any
     * request codes that subclasses use.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;
    private static final int REQUEST_CODE_PERMISSIONS = 1100;

    /** The stored user, re-read in every onResume; null when logged out. */
    protected User currentUser;
    /**
     * Built once in onCreate from APPSUtil and not refreshed later.
     */
    protected String userAgent;

    /**
     * Held only from gotoCHLogin until the matching result; calling gotoCHLogin again before then
     * replaces the earlier listener.
     */
    private LoginListener loginListener;
    private LCProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAgent = APPSUtil.getUserAgent(this);
        currentUser = LoginRegisterUtils.getUser(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentUser = LoginRegisterUtils.getUser(this);
    }

    /**
     * Does nothing when the layout has no bt_back, so screens without a header may call it freely.
     */
    public void setBackButton(Activity activity) {
        View view = activity.findViewById(R.id.bt_back);
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    /**
     * GONE rather than INVISIBLE, so the button also stops taking up space; an id that is not
     * found is ignored.
     */
    public void hideHeaderButton(Activity activity, int resourceId) {
        View view = activity.findViewById(resourceId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The header back button behaves like the back key, so screens that override
        // onBackPressed (web history, a result to return) handle it the same way.
        if (v.getId() == R.id.bt_back) {
            onBackPressed();
        }
    }

    /** Shows a spinning wheel centred over the activity's content. */
    public void startProgress(Activity activity) {
        if (activity == null) {
            return;
        }
        // A new wheel is built when there is none yet or the old one has no parent any more;
        // otherwise the attached wheel is reused.
        if (progressWheel == null || progressWheel.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) {
                return;
            }
            // Converts 80 dp to pixels; at a density of 2.0 the wheel is 160 by 160 px.
            int size = (int) (80 * getResources().getDisplayMetrics().density);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
            progressWheel = new LCProgressWheel(activity);
            content.addView(progressWheel, params);
        }
        // Shown again here because stopProgress only hides the wheel with GONE and does not remove
        // it.
        progressWheel.setVisibility(View.VISIBLE);
        progressWheel.spin();
    }

    public void stopProgress() {
        if (progressWheel != null) {
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the login screen; when it returns, the listener (if any) hears whether a user is now
     * stored.
     */
    public void gotoCHLogin(LoginListener listener) {
        loginListener = listener;
        Intent intent = new Intent(this, CHLoginActivity.class);
        intent.putExtra("apiType", "CH_AND");
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void gotoLogout() {
        LoginRegisterUtils.Logout(this);
        currentUser = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; the stored user is the only signal, so backing out of
        // login counts as success only if a user was already stored.
        if (requestCode == REQUEST_CODE_LOGIN) {
            currentUser = LoginRegisterUtils.getUser(this);
            // The field is cleared before the callback runs, so a callback that starts another
            // login sets its own listener without it being wiped.
            LoginListener listener = loginListener;
            loginListener = null;
            if (listener != null) {
                if (currentUser != null) {
                    listener.onLoginSuccess(currentUser);
                } else {
                    listener.onLoginFailed("未登录");
                }
            }
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With no focused view, the decor view's window token is used instead, so a token can
        // still be found when nothing has focus.
        IBinder token = focus != null ? focus.getWindowToken() : getWindow().getDecorView().getWindowToken();
        if (imm != null && token != null) {
            imm.hideSoftInputFromWindow(token, 0);
        }
    }

    /** Asks at once for every permission the manifest declares and that is not granted yet (normal ones are granted at install). */
    public void checkAllPermissions() {
        List<String> missing = new ArrayList<>();
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, no permission is requested.
            return;
        }
        // Nothing is requested when every declared permission is already granted.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
        }
    }
}
