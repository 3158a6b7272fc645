/*
 * Base for the app's fragments: tracks the host activity and visibility, shows a shared progress
 * wheel, and routes back-button clicks and login requests. setUserVisibleHint drives onVisible and
 * onInvisible; onVisible calls lazyLoad, which subclasses override to load data only when their
 * page is shown. Each time the fragment becomes visible it also starts a background NTP request
 * that stores a derived time in chNow. startProgress and stopProgress share one wheel view that is
 * created on first use.
 */
package net.taltaria.caihuang.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import net.taltaria.caihuang.LCApplication;
import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.SntpClient;
import net.taltaria.lottery.modules.LCBaseFragment;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.widget.LCProgressWheel;

public abstract class CHBaseFragment extends LCBaseFragment implements View.OnClickListener{
    /**
     * Set in onAttach; while still null, getContext falls back to the application context.
     */
    protected FragmentActivity mActivity;
    private LCProgressWheel progressWheel;
    protected boolean isVisible;

    @Override
    public Context getContext() {
        return null == mActivity ? LCApplication.getApplication() : mActivity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super has stored it, and sets isVisible before the callbacks
        // so they can rely on it.
        if (this.getUserVisibleHint()) {
            isVisible = true;
            onVisible();
            updateTime();
        }else{
            isVisible = false;
            onInvisible();
        }
    }

    protected long chNow;
    private void updateTime() {
        // Runs on its own thread because the NTP request blocks, for up to 30000 ms per the
        // timeout argument.
        final Thread t = new Thread(){
            @Override
            public void run(){
                SntpClient client=new SntpClient();
                System.out.println("begin request");
                if(client.requestTime("pool.ntp.org",30000)) {
                    // Written only when the request succeeds; on failure chNow keeps its earlier
                    // value, zero before any success.
                    chNow = client.getNtpTime()+System.nanoTime()/1000-client.getNtpTimeReference();
                }
            }
        };
        t.start();
    }

    public long getCHNow() {
        // Returns the device clock and does not read chNow.
        return System.currentTimeMillis();
    }

    protected ViewPager mViewPager;
    public void setTabSelected(int index) {
        // An index at or past the pager's child count, or a missing pager, leaves the selection
        // unchanged.
        if(mViewPager != null && mViewPager.getChildCount() > index){
            mViewPager.setCurrentItem(index);
        }
    }

    @Override
    public void lazyLoad() {

    }

    @Override
    protected void onVisible() {
        lazyLoad();
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) activity;
    }

    public void startProgress(Activity activity) {
        try {
            if(null == activity) {
                // Thrown only to reach the catch below, so a null activity just prints a stack
                // trace.
                throw new IllegalArgumentException("Activity can't empty");
            }
            // The wheel is built and attached once, to the first activity passed in; later calls
            // only show and spin it again.
            if(progressWheel == null){
                View mContentView = ((ViewGroup)  activity.findViewById(android.R.id.content)).getChildAt(0);
                progressWheel = (LCProgressWheel) LayoutInflater.from(activity).inflate(R.layout.include_progress_wheel, null, false);

                // Relative and Frame parents get an 80 dp centred wheel, Linear parents a
                // wrap-content one; any other root type leaves the wheel unattached though it is
                // still made visible and spun.
                if(mContentView instanceof RelativeLayout){
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DPUtils.dp2Px(activity, 80), DPUtils.dp2Px(activity, 80));
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((RelativeLayout) mContentView).addView(progressWheel, params);
                }else if(mContentView instanceof FrameLayout){
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(DPUtils.dp2Px(activity, 80), DPUtils.dp2Px(activity, 80));
                    params.gravity = Gravity.CENTER;
                    ((FrameLayout) mContentView).addView(progressWheel, params);
                }else if(mContentView instanceof LinearLayout){
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    ((LinearLayout) mContentView).addView(progressWheel, params);
                }
            }
            progressWheel.setVisibility(View.VISIBLE);
            progressWheel.spin();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void stopProgress() {
        // Does nothing if startProgress never created the wheel.
        if(progressWheel != null){
            progressWheel.stopSpinning();
            progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void gotoLogin(LoginListener listener) {
        Intent intent = new Intent(getContext(), CHLoginActivity.class);
        int appId = APPSUtil.getCurrentApp(getContext());
        String apiType;
        // App id 3 selects the "CH_AND" login API type; every other app uses "LB_AND".
        if (appId == 3) {
            apiType = "CH_AND";
        } else {
            apiType = "LB_AND";
        }
        intent.putExtra("apiType", apiType);
        // Result code 1001 identifies this login request in onActivityResult.
        startActivityForResult(intent,1001);
    }

    @Override
    public void setBackButton(Activity activity) {
        Button view = (Button) activity.findViewById(R.id.bt_back);
        if(view != null){
            // Routes the back button to this fragment's onClick, which finishes the host activity.
            view.setOnClickListener(this);
        }
    }

    public void hideHeaderButton(Activity activity, int resourceId){
        View view = activity.findViewById(resourceId);
        if(view != null){
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bt_back){
            // getActivity is checked because a click can arrive after the fragment has been
            // detached.
            if(getActivity() != null) {
                getActivity().finish();
            }
        }
    }
}
