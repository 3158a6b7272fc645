/*
 * Base for fragments that tracks whether the page is really on screen. isVisible is recomputed
 * from the user-visible hint, the resumed and hidden states and, in onResume, the parent
 * fragment's hint, and it is cleared on pause. onVisible and onInvisible are empty hooks for
 * subclasses. gotoLogin and onActivityResult work as a pair, reporting the stored user once to the
 * pending listener.
 */
package net.taltaria.lottery.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import net.taltaria.lottery.R;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.widget.SVProgressHUD;

/**
 * Base of the app's fragments: the host activity, whether the page is shown to the user, the
 * lazy-load hooks, login and the header back button.
 */
public abstract class LCBaseFragment extends Fragment {

    /**
     * Set only when the host is a FragmentActivity and cleared on detach, so it is null outside
     * the attached period.
     */
    protected FragmentActivity mActivity;
    /** True while the page is resumed, not hidden and the selected page of its pager. */
    protected boolean isVisible;

    private static final int REQUEST_CODE_LOGIN = 1001;
    private LoginListener loginListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            mActivity = (FragmentActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the fragment is resumed, for example while a pager sets up
        // its pages; isVisible then stays false until onResume checks again.
        isVisible = isVisibleToUser && isResumed() && !isHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parent = getParentFragment();
        // The parent's hint is included, so a child page inside a page of an outer pager that is
        // not selected does not count as visible.
        isVisible = getUserVisibleHint() && !isHidden() && (parent == null || parent.getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again makes it visible only if it is also resumed and holds the
        // user-visible hint.
        isVisible = !hidden && isResumed() && getUserVisibleHint();
    }

    /** Loads the page's data; subclasses call it when the page becomes visible. */
    public void lazyLoad() {
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    public void stopProgress() {
        // Unlike stopProgress in LCBaseActivity, this closes an SVProgressHUD, not the progress
        // wheel.
        SVProgressHUD.dismiss(getActivity());
    }

    /** Opens the login screen; when it returns, the listener (if any) hears the outcome. */
    public void gotoLogin(LoginListener listener) {
        loginListener = listener;
        Intent intent = new Intent(getActivity(), CHLoginActivity.class);
        intent.putExtra("apiType", "CH_AND");
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no pending listener are ignored; unlike the activity base, no user field is
        // refreshed here.
        if (requestCode == REQUEST_CODE_LOGIN && loginListener != null) {
            LoginListener listener = loginListener;
            loginListener = null;
            // After detach getActivity() is null, so the login is reported as failed.
            User user = getActivity() != null ? LoginRegisterUtils.getUser(getActivity()) : null;
            if (user != null) {
                listener.onLoginSuccess(user);
            } else {
                listener.onLoginFailed("未登录");
            }
        }
    }

    public void setBackButton(final Activity activity) {
        View view = activity.findViewById(R.id.bt_back);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the activity passed in rather than getActivity(), so the click still
                    // reaches it if this fragment has been detached.
                    activity.onBackPressed();
                }
            });
        }
    }
}
