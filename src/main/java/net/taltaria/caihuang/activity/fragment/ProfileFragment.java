/*
 * Shows the profile screen: a header with the user's name, caibi balance, UID and avatar, or a
 * login prompt, above a ViewPager of four UserCenterFragment tabs. init runs whenever the page
 * becomes visible and after launched activities return. It reads the stored user and fills the
 * header, asks the server for fresh profile data when logged in, and rebuilds the pager. parseJson
 * either redraws the header from the server's User and keeps it, or logs the stored user out when
 * the server reports failure. onClick routes header taps to recharge, login or settings.
 */
package net.taltaria.caihuang.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.MoreActivity;
import net.taltaria.caihuang.activity.RechargeListActivity;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.PagerSlidingTab;
import net.taltaria.lottery.widget.RoundedImageView;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人中心
 */
public class ProfileFragment extends CHBaseFragment implements LoginListener {
    private PagerSlidingTab tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;

    /**
     * Caches tab fragments by position. initPager clears it so a rebuilt adapter creates fresh
     * UserCenterFragment instances.
     */
    private final Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();

    private TextView iv_user_name;
    private TextView iv_user_lebi;
    private TextView iv_user_id;
    private TextView tv_login;
    private RoundedImageView iv_user_avatar;

    private User user;

    public static ProfileFragment getInstance(String param) {
        ProfileFragment f = new ProfileFragment();
        return f;
    }

    /**
     * init runs each time the base class reports this fragment as visible.
     */
    @Override
    protected void onVisible() {
        init();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only views are wired here; user data is filled in later by init.
        View view = inflater.inflate(R.layout.fragment_profile, null);

        view.findViewById(R.id.bt_back).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.tv_title)).setText("我的");

        iv_user_name = (TextView) view.findViewById(R.id.iv_user_name);
        iv_user_lebi = (TextView) view.findViewById(R.id.iv_user_lebi);
        iv_user_id = (TextView) view.findViewById(R.id.iv_user_id);
        tv_login = (TextView) view.findViewById(R.id.tv_login);
        // The fragment itself is the click listener, so taps reach the onClick override below.
        tv_login.setOnClickListener(this);
        iv_user_avatar = (RoundedImageView) view.findViewById(R.id.iv_user_avatar);
        iv_user_avatar.setOnClickListener(this);
        view.findViewById(R.id.iv_user_recharge).setOnClickListener(this);

        ImageView imageButton = (ImageView) view.findViewById(R.id.iv_more);
        imageButton.setVisibility(View.VISIBLE);
        imageButton.setImageResource(R.drawable.icon_setting_white);
        imageButton.setOnClickListener(this);

        tabs = (PagerSlidingTab) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        pager = (ViewPager) view.findViewById(R.id.pager);

        // Converts 4 dp to pixels; at a density of 2.0 the page margin is 8 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            init();
            MobclickAgent.onEvent(getContext(),"ch_profile");
        }
    }

    /**
     * The header is filled from the stored user before the request, so it shows at once and is
     * then replaced by the server copy in parseJson.
     */
    private void init() {
        user = LoginRegisterUtils.getUser(getContext());
        initViews(user);
        if (user != null) {
            getUserInfo();
        }
        initPager();
    }

    private void initViews(User user) {
        if (user == null) {
            iv_user_lebi.setVisibility(View.GONE);
            iv_user_name.setVisibility(View.GONE);
            iv_user_id.setVisibility(View.GONE);
            tv_login.setVisibility(View.VISIBLE);
            iv_user_avatar.setImageResource(R.drawable.bg_avatar_user);
        } else {
            // setTextSize with one argument uses sp units.
            iv_user_name.setTextSize(15);
            iv_user_name.setTextColor(getResources().getColor(R.color.white));
            iv_user_name.setVisibility(View.VISIBLE);
            iv_user_lebi.setVisibility(View.VISIBLE);
            iv_user_id.setVisibility(View.VISIBLE);
            tv_login.setVisibility(View.GONE);

            // The name comes from uname when present, otherwise from the username of the user held
            // in the field.
            iv_user_name.setText(user.getUname() != null ? user.getUname() : this.user.getUsername());
            StringBuffer sb = new StringBuffer("彩币：");
            // The balance is drawn in yellow through an HTML font tag; a null caibi shows as "0".
            sb.append("<font color='#ffff00'>").append(user.getCaibi() != null ? user.getCaibi() : "0").append("</font>");
            iv_user_lebi.setText(Html.fromHtml(sb.toString()));
            iv_user_id.setText("用户编号(UID)：" + user.getUid());

            // The avatar is loaded only when pic is non-null; otherwise the image view keeps what
            // it had.
            if (user.getPic() != null) {
                Glide.with(getContext()).load(user.getPic()).into(iv_user_avatar);
            }
        }
    }

    private void initPager() {
        // The selected page is saved before the adapter is swapped and restored after, so a
        // rebuild keeps the current tab.
        int currentItem = pager.getCurrentItem();
        fragmentMap.clear();
        adapter = new MyPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentItem);
        tabs.setViewPager(pager);
        adapter.notifyDataSetChanged();
    }

    private final RequestReceiver requestReceiver = new RequestReceiver() {
        @Override
        public void onResult(int state, int tag, String response) {
            // Only tag 0 with code 10200 and a non-empty body is parsed, but the HUD is dismissed
            // in every case.
            if (tag == 0 && state == 10200) {
                if (!StringUtils.isEmpty(response)) {
                    parseJson(response);
                }
            }
            SVProgressHUD.dismiss(getContext());
        }
    };

    public void getUserInfo() {
        ConnectionHelper helper = ConnectionHelper.obtainInstance();
        List<NameValuePair> bodys = new ArrayList<>();
        List<NameValuePair> headers = new ArrayList<>();
        // The list named headers holds the only "code" parameter and is passed in the position
        // where HomeFragment passes its body list; bodys stays empty apart from being given to
        // getCommonCode.
        headers.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), bodys)));
        helper.httpPost(CHServerAPI.CH_PROFILE_URL, 0, headers, requestReceiver, APPSUtil.getUserAgent(getActivity()));
    }

    private void parseJson(String json) {
        if (StringUtils.isBlank(json)) {
            SVProgressHUD.dismiss(getContext());
            return;
        }
        try {
            CHCommonData chCommonData = new Gson().fromJson(json, CHCommonData.class);
            // On success the data object becomes a User that redraws the header and replaces the
            // field; on failure the stored login is cleared through Logout, but the header is not
            // redrawn here.
            if (chCommonData.isSuccess()) {
                Gson gson = new Gson();
                String jsonData = String.valueOf(CHCommonUtil.getCHJSONOjbectDataByJson(json));
                User user = gson.fromJson(jsonData, new TypeToken<User>() {
                }.getType());
                initViews(user);
                this.user = user;

            } else {
                LoginRegisterUtils.Logout(getContext());
            }
        } catch (Exception e) {
            Log.d("parse json: " + json + ",", e.getMessage());
            SVProgressHUD.dismiss(getContext());
        }
    }


    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * The four titles fix the tab count, and each position is passed to
         * UserCenterFragment.newInstance.
         */
        private final String[] TITLES = {"充值记录", "单篇消费", "套餐消费", "关注专家"};

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached fragment for a position, so the adapter builds each tab only once
            // until initPager clears the map.
            if (fragmentMap.containsKey(position)) {
                return fragmentMap.get(position);
            }
            UserCenterFragment f = UserCenterFragment.newInstance(position);
            fragmentMap.put(position, f);
            return f;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager discard every existing page on notifyDataSetChanged,
            // so the new adapter's pages replace the old ones.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.iv_user_recharge) {
            // Recharge requires a user; logged-out taps go to gotoLogin, and logged-in taps pass
            // the current user as the "user" extra.
            if (user == null) {
                gotoLogin(this);
            } else {
                MobclickAgent.onEvent(getContext(),"ch_recharge");
                Intent intent = new Intent(getContext(), RechargeListActivity.class);
                intent.putExtra("user", user);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.iv_user_avatar&&user == null||v.getId() == R.id.tv_login) {
            Intent intent = new Intent(getContext(), CHLoginActivity.class);
            intent.putExtra("apiType", "CH_AND");
            startActivityForResult(intent, 1001);
        } else if (v.getId() == R.id.iv_more) {
            // MoreActivity is started with code 1001 too, so returning from it also reruns init.
            startActivityForResult(new Intent(getContext(), MoreActivity.class), 1001);
            MobclickAgent.onEvent(getContext(),"ch_setting");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either code re-runs init, rebuilding the header and pager from the stored user
        // regardless of the result code.
        if (requestCode == 1002 || requestCode == 1001) {
            init();
        }
    }


}
