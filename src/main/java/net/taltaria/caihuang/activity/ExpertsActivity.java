/*
 * Shows one expert's profile screen. It loads the expert's details by id, fills in the name,
 * follower count and follow icon, and lets the user follow or unfollow. A tab strip and ViewPager
 * show one ExpertFragment per entry of CHConstant.ALLLOTNAMES, and the pages are rebuilt whenever
 * the lottype segment changes. Every network reply goes through the single requestReceiver, which
 * routes by request id into parseJson; parseJson updates the shared expert field and the header
 * views. Following needs the expert to be loaded first and a logged-in user; without a user, the
 * login screen is opened instead.
 */
package net.taltaria.caihuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.CHConstant;
import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.fragment.ExpertFragment;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.Expert;
import net.taltaria.caihuang.model.TabEntity;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.LCTabLayout;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.SegmentedGroup;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExpertsActivity extends LCBaseActivity implements View.OnClickListener {
    private LCTabLayout mTabLayout;
    private ViewPager mViewPager;

    private TextView tv_user_name;
    private TextView tv_follow_count;
    private TextView tv_follow;

    private MyPagerAdapter myPagerAdapter;
    private final int bangdanSelectedMenuItem=0;
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Passed as the second constructor argument of every CaihuangType that reload builds.
     */
    private final String bangd = "10";
    /**
     * These defaults are overwritten from the intent in onCreate, then restored there when the
     * extra is empty.
     */
    private String lotid = "cqssc";
    private String lottype = "arcs";
    /**
     * Comes from the intent and is used three ways: sent as "uid" in the detail request, set on
     * each fragment's CaihuangType, and forwarded to HistorysActivity.
     */
    private String expertId;
    private PopmenuView bangdanPopmenuView;
    /**
     * Stays null until the detail request succeeds, so the follow button does nothing until then;
     * the follow and unfollow branches of parseJson change it in place.
     */
    private Expert expert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experts);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_follow_count = (TextView) findViewById(R.id.tv_follow_count);
        Button bt = (Button) findViewById(R.id.bt_back);
        if (bt != null) {
            bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    ExpertsActivity.this.finish();
                }
            });
        }
        // A missing extra yields null and replaces the field's initializer, which is why the two
        // empty checks below put the defaults back.
        expertId = getIntent().getStringExtra("expertId");
        lottype = getIntent().getStringExtra("lottype");
        lotid = getIntent().getStringExtra("lotid");
        if(StringUtils.isEmpty(lottype)){
            lottype = "arcs";
        }
        if(StringUtils.isEmpty(lotid)){
            lotid = "cqssc";
        }
        // Saves the chosen lottype under this key; the segment listener saves it again on every
        // change.
        PreferencesUtils.putString(this, "PREFERENCE_RANKEXPERT_LOTTYPE",lottype);
        SegmentedGroup sg = (SegmentedGroup) findViewById(R.id.sg_lottype);
        // Any checked id other than rb_arcs counts as schs, and the pager is rebuilt with
        // fragments for the new lottype.
        sg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_arcs) {
                    lottype = "arcs";
                } else {
                    lottype = "schs";
                }
                PreferencesUtils.putString(ExpertsActivity.this,
                        "PREFERENCE_RANKEXPERT_LOTTYPE", lottype);
                reload();
            }
        });

        // Builds one tab entity per lottery name, each with 0 for both icon arguments.
        for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
            mTabEntities.add(new TabEntity(CHConstant.ALLLOTNAMES[i], 0, 0));
        }

        mTabLayout = (LCTabLayout) findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });

        // mFragments starts empty for a new activity instance, so this builds the pages on first
        // creation.
        if (mFragments.size() == 0) {
            reload();
        }
        // The reply comes back with request id 0 and is handled by the first branch of parseJson.
        getExpert();
        findViewById(R.id.tv_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpertsActivity.this,HistorysActivity.class);
                intent.putExtra("expertId",expertId);
                startActivity(intent);
            }
        });

        tv_follow = (TextView) findViewById(R.id.tv_follow);
        tv_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(expert == null){
                    return;
                }
                // With no logged-in user, the login screen is started for result 1001 and no
                // follow request is sent.
                if (LoginRegisterUtils.getUser(ExpertsActivity.this) == null) {
                    Intent intent = new Intent(ExpertsActivity.this, CHLoginActivity.class);
                    intent.putExtra("apiType", "CH_AND");
                    startActivityForResult(intent, 1001);
                    return;
                }
                // The progress HUD shown here is dismissed by requestReceiver once the reply
                // arrives.
                SVProgressHUD.showInView(ExpertsActivity.this, SVProgressHUD.Style.PROGRESS,null);
                // The current follow state picks the request; its reply comes back under
                // FOLLOW_REQUESTID or UNFOLLOW_REQUESTID.
                if(expert.isFollowed()){
                    CHServerAPI.setUnFollowExpert(ExpertsActivity.this,expert.getUid(),requestReceiver);
                }else{
                    CHServerAPI.setFollowExpert(ExpertsActivity.this,expert.getUid(),requestReceiver);
                }

            }
        });
        findViewById(R.id.bt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ExpertsActivity.this,ExpertListActivity.class);
                startActivity(intent);
            }
        });
        // Brings the segment control in line with a schs lottype passed in the intent.
        if(lottype!=null && lottype.equals("schs")){
            sg.check(R.id.rb_schs);
        }
        MobclickAgent.onEvent(this, "ch_expert");
    }

    /**
     * The expertId is wrapped in a "uid" pair, and getCommonCode packs it into a single "code"
     * parameter. The post uses request id 0, so parseJson treats the reply as expert details.
     */
    private void getExpert(){
        SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
        ConnectionHelper helper = ConnectionHelper.obtainInstance();
        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        paramPairs.add(new BasicNameValuePair("uid",expertId));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(this,paramPairs)));
        helper.httpPost(CHServerAPI.CH_EXPERTDETAIL_URL, 0, params, requestReceiver,
                userAgent);
    }

    /**
     * Dispatches on requestId and ignores a blank body. Any exception raised while parsing or
     * updating views is caught and logged, and the screen stays as it was.
     */
    private void parseJson(String json, int requestId) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        try {
            if(requestId==0) {
                CHCommonData chData = new Gson().fromJson(json, CHCommonData.class);
                // On success, only the data object taken from the response by
                // getCHJSONOjbectDataByJson is parsed into Expert.
                if (chData.isSuccess()) {
                    expert = new Gson().fromJson(CHCommonUtil.getCHJSONOjbectDataByJson(json), new
                            TypeToken<Expert>() {
                            }.getType());
                    if(expert!=null){
                        tv_user_name.setText(expert.getUsername()!=null?expert.getUsername():"");
                        // Builds HTML that wraps the follower count in a yellow font tag; a null
                        // count leaves an empty span.
                        StringBuffer sb = new StringBuffer();
                        sb.append("共<font color=ffff00>");
                        sb.append(expert.getAttnum()!=null?expert.getAttnum():"");
                        sb.append("</font>人关注");
                        tv_follow_count.setText(Html.fromHtml(sb.toString()));

                        // The drawable on the left of tv_follow shows whether the current user
                        // already follows this expert.
                        if(expert.isFollowed()){
                            tv_follow.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                    .getDrawable(R.mipmap.icon_followed_white ),null,null,null);
                        }else{
                            tv_follow.setCompoundDrawablesWithIntrinsicBounds(getResources()
                                    .getDrawable(R.mipmap.icon_follow_white),null,null,null);
                        }
                    }
                } else {
                    // A failed response shows the server's message as a toast, but only when a
                    // message is present.
                    if (chData.getMessage() != null) {
                        ToastUtils.toast(this, chData.getMessage(), Toast.LENGTH_SHORT, 2);
                    }
                }
            }else if(CHServerAPI.FOLLOW_REQUESTID == requestId){
                CHCommonData chData = new Gson().fromJson(json, CHCommonData.class);
                if (chData.isSuccess()) {
                    // The local state is updated without fetching the details again: for example,
                    // an attnum of "12" becomes "13" and the icon switches to followed.
                    expert.setIsatt(1);
                    if(expert.getAttnum()!=null){
                        // parseInt throws on a non-numeric count. The catch below then skips the
                        // icon and text update, although isatt has already been set.
                        int attnum = Integer.parseInt(expert.getAttnum()) + 1;
                        expert.setAttnum(attnum + "");
                    }
                    tv_follow.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getDrawable(R.mipmap.icon_followed_white),null,null,null);
                    StringBuffer sb = new StringBuffer();
                    sb.append("共<font color=ffff00>");
                    sb.append(expert.getAttnum()!=null?expert.getAttnum():"");
                    sb.append("</font>人关注");
                    tv_follow_count.setText(Html.fromHtml(sb.toString()));
                } else if (chData.getMessage() != null) {
                    ToastUtils.toast(this, chData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            }else if(CHServerAPI.UNFOLLOW_REQUESTID == requestId){
                CHCommonData chData = new Gson().fromJson(json, CHCommonData.class);
                if (chData.isSuccess()) {
                    expert.setIsatt(0);
                    if(expert.getAttnum()!=null){
                        // The decrement stops at zero, so "5" becomes "4" but "0" stays "0".
                        int attnum = Integer.parseInt(expert.getAttnum());
                        if(attnum>0){
                            attnum = attnum - 1;
                        }
                        expert.setAttnum(attnum + "");
                    }
                    tv_follow.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getDrawable(R.mipmap.icon_follow_white),null,null,null);
                    StringBuffer sb = new StringBuffer();
                    sb.append("共<font color=ffff00>");
                    sb.append(expert.getAttnum()!=null?expert.getAttnum():"");
                    sb.append("</font>人关注");
                    tv_follow_count.setText(Html.fromHtml(sb.toString()));
                } else if (chData.getMessage() != null) {
                    ToastUtils.toast(this, chData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            }
        } catch (Exception e) {
            // The raw JSON goes into the log tag and the exception message into the text.
            Log.d("failed when parse json: " + json + ",", e.getMessage());
        }
    }

    /**
     * Rebuilds the pages from scratch. The list is cleared, a new adapter is created, and one
     * ExpertFragment is added per lottery index, using the lotid from getLotidByIndex, bangd, the
     * current lottype and expertId. Only then is the adapter attached, because getCount reads
     * mFragments.
     */
    private void reload(){
        SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
        mFragments.clear();
        myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        // This is called on the fresh adapter before it is attached, while mFragments is still
        // empty.
        myPagerAdapter.notifyDataSetChanged();
        for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
            String title = CHConstant.ALLLOTNAMES[i];
            CaihuangType caihuangType = new CaihuangType(CHCommonUtil.getLotidByIndex(i),bangd,lottype);
            caihuangType.setUid(expertId);
            mFragments.add(ExpertFragment.getInstance(caihuangType));
        }
        mViewPager.setAdapter(myPagerAdapter);
        mTabLayout.setViewPager(mViewPager, CHConstant.ALLLOTNAMES);
        mTabLayout.notifyDataSetChanged();
        // Selects the page that matches the lotid from the intent, or the page for "cqssc" when
        // none was given.
        int position = CHCommonUtil.getIndexByLotid(lotid);
        mViewPager.setCurrentItem(position);
        SVProgressHUD.dismiss(ExpertsActivity.this);
    }

    /**
     * All three requests share this receiver. Only state 10200 with a non-empty body is parsed;
     * anything else shows a network-problem toast. The HUD is dismissed in both cases.
     */
    private final RequestReceiver requestReceiver = new RequestReceiver() {

        @Override
        public void onResult(int state, int requestId, String result) {
            if (state == 10200 && result != null && result.length() > 0) {
                parseJson(result, requestId);
            } else {
                ToastUtils.toast(ExpertsActivity.this,"网络出现问题，请检查您的网络",
                        Toast.LENGTH_SHORT,2);
            }
            SVProgressHUD.dismiss(ExpertsActivity.this);
        }
    };


    /**
     * Serves pages straight from the activity's mFragments list, with titles taken from
     * ALLLOTNAMES at the same index, so both must stay the same length.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return CHConstant.ALLLOTNAMES[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        // Forces pages to be recreated after reload()
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        // Reacts only to the tv_header_bangd view and toggles the popup menu between shown and
        // dismissed.
        if (v.getId() == R.id.tv_header_bangd) {
            if (bangdanPopmenuView.isShowing()) {
                bangdanPopmenuView.dismiss();
            } else {
                bangdanPopmenuView.show(0);
            }
        }
    }
}
