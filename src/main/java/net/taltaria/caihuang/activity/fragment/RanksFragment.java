/*
 * Builds a rankings screen from a tab strip and a ViewPager that hold one RankFragment for each
 * entry of CHConstant.ALLLOTNAMES. Each page is built from a CaihuangType made of that tab's
 * lotid, the current bangd key and the current lottype. The segmented group sets lottype, the
 * header popup menu sets bangd and tab taps set lotid. Changes call reload, which rebuilds every
 * child page under a new adapter. The current bangd and lottype are also written to the
 * PREFERENCE_RANK_DAY and PREFERENCE_RANK_LOTTYPE preferences.
 */
package net.taltaria.caihuang.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.taltaria.caihuang.CHConstant;
import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.TabEntity;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.LCTabLayout;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.SegmentedGroup;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

public class RanksFragment extends CHBaseFragment implements View.OnClickListener {
    private LCTabLayout mTabLayout;
    private TextView tv_header_bangd;
    private MyPagerAdapter myPagerAdapter;
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private PopmenuView bangdanPopmenuView;
    private int bangdanSelectedMenuItem = 0;
    /**
     * Key of the selected popup entry, taken from CHCommonUtil.getBangdankeyByTitle and passed to
     * every page.
     */
    private String bangd = "10";
    private String lottype = "arcs";
    private String lotid = "cqssc";
    private int selectedTab = 0;

    public static RanksFragment getInstance(String menuId) {
        return new RanksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ranks, null);
        // Stores the starting values before any selection, so the preferences are set even if the
        // user never changes a control.
        PreferencesUtils.putString(getContext(), "PREFERENCE_RANK_DAY", bangd);
        PreferencesUtils.putString(getContext(), "PREFERENCE_RANK_LOTTYPE", lottype);
        SegmentedGroup segmentedGroup = (SegmentedGroup) view.findViewById(
                R.id.sg_lottype);
        segmentedGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        if (checkedId == R.id.rb_arcs) {
                            lottype = "arcs";
                        } else if (checkedId == R.id.rb_arcs_tt) {
                            lottype = "arcs_tt";
                        } else if (checkedId == R.id.rb_schs_tt) {
                            lottype = "schs_tt";
                        } else {
                            lottype = "schs";
                        }
                        PreferencesUtils.putString(getContext(),
                                "PREFERENCE_RANK_LOTTYPE", lottype);
                        // The header with the popup menu is hidden for the "_tt" types and shown
                        // again for the others.
                        if (lottype.endsWith("_tt")) {
                            tv_header_bangd.setVisibility(View.INVISIBLE);
                        } else {
                            tv_header_bangd.setVisibility(View.VISIBLE);
                        }
                        // Passes false so initBangd rebuilds the popup for the new lottype and
                        // resets the choice to its first entry, since the list depends on whether
                        // lottype is "arcs".
                        reload(mViewPager.getCurrentItem(), false);
                    }
                });
        tv_header_bangd = (TextView) view.findViewById(R.id.tv_header_bangd);
        bangdanSelectedMenuItem = 0;
        // Must run after tv_header_bangd is found, because it sets that view's text and anchors
        // the popup to it.
        initBangd();
        tv_header_bangd.setVisibility(View.VISIBLE);
        tv_header_bangd.setOnClickListener(this);
        for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
            mTabEntities.add(new TabEntity(CHConstant.ALLLOTNAMES[i], 0, 0));
        }
        mTabLayout = (LCTabLayout) view.findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every lottery page alive once it has been created.
        mViewPager.setOffscreenPageLimit(CHConstant.ALLLOTNAMES.length);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
                lotid = CHCommonUtil.getLotidByIndex(position);
                if (lottype == "schs") {
                    // The pages are rebuilt only for the "schs" type, and the tapped position is
                    // passed so that tab stays selected.
                    reload(position, false);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        if (mFragments.size() == 0) {
            // Runs last because reload needs mViewPager and mTabLayout, which are set just above;
            // -1 makes it pick the tab from lotid.
            reload(-1, false);
        }
        return view;
    }

    /**
     * Rebuilds the popup menu from the list for the current lottype and lotid and selects its
     * first entry. That entry's title becomes the header text and, through getBangdankeyByTitle,
     * the new bangd. The menu is created with type 1, which popupmenuClickListener checks for.
     */
    private void initBangd() {
        bangdanSelectedMenuItem = 0;
        ArrayList<String> bangdanList = CHCommonUtil.getBangdanList(
                lottype.equals("arcs"), lotid);
        String title = bangdanList.get(bangdanSelectedMenuItem);
        tv_header_bangd.setText(title);
        bangd = CHCommonUtil.getBangdankeyByTitle(title);
        PreferencesUtils.putString(getContext(), "PREFERENCE_RANK_DAY", bangd);
        bangdanPopmenuView = new PopmenuView(getActivity(), tv_header_bangd,
                                             bangdanList, popupmenuClickListener, bangdanSelectedMenuItem, 1, 1);
    }

    /**
     * 重新生成各彩种的榜单页面
     */
    private void reload(int index, boolean keepbangdan) {
        SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS,
                                 null);
        // When keepbangdan is true, the popup choice the user just made is kept, because initBangd
        // would reset it to entry 0.
        if (!keepbangdan) {
            initBangd();
        }
        mFragments.clear();
        // A fresh adapter is used on each rebuild; with getItemPosition returning POSITION_NONE,
        // the pager drops its old pages once the adapter is attached.
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        myPagerAdapter.notifyDataSetChanged();
        for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
            String name = CHConstant.ALLLOTNAMES[i];
            // The lotid comes from the loop index, so page i matches tab i in ALLLOTNAMES.
            mFragments.add(RankFragment.getInstance(
                    new CaihuangType(CHCommonUtil.getLotidByIndex(i),
                            bangd, lottype)));
        }
        mViewPager.setAdapter(myPagerAdapter);
        mTabLayout.setViewPager(mViewPager, CHConstant.ALLLOTNAMES);
        mTabLayout.notifyDataSetChanged();
        // 彩种Tab切换后选中默认的彩种
        if (index > -1) {
            selectedTab = index;
        } else {
            // With index -1 the tab comes from lotid; at the start lotid is "cqssc", so
            // getIndexByLotid gives that tab's index.
            selectedTab = CHCommonUtil.getIndexByLotid(lotid);
        }
        mViewPager.setCurrentItem(selectedTab);
        SVProgressHUD.dismissDelay(getContext());
    }

    /**
     * 孩子页面切换显示
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Sends the "ch_rank" analytics event each time this page becomes visible to the user.
            MobclickAgent.onEvent(getContext(), "ch_rank");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Reads mFragments live, so the page count and items follow whatever reload last put there.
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

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as gone and rebuild it
            // after each reload.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_header_bangd:
                // Tapping the header toggles the popup, which opens with the current choice
                // marked.
                if (bangdanPopmenuView.isShowing()) {
                    bangdanPopmenuView.dismiss();
                } else {
                    bangdanPopmenuView.show(bangdanSelectedMenuItem);
                }
                break;
            default:
                break;
        }
    }

    private final PopmenuView.PopupmenuClickListener popupmenuClickListener = new PopmenuView.PopupmenuClickListener() {
        @Override
        public void closeMenu(int type) {
        }

        @Override
        public void onClickMenuItem(int type, int selectedItem, String title) {
            // Type 1 is the bangd menu built in initBangd. The choice is stored and saved, then
            // the pages are rebuilt with keepbangdan true, so the new choice stays selected.
            if (type == 1) {
                bangdanPopmenuView.dismiss();
                bangdanSelectedMenuItem = selectedItem;
                bangd = CHCommonUtil.getBangdankeyByTitle(title);
                PreferencesUtils.putString(getContext(),
                        "PREFERENCE_RANK_DAY", bangd);
                tv_header_bangd.setText(title);
                reload(mViewPager.getCurrentItem(), true);
            }
        }
    };
}
