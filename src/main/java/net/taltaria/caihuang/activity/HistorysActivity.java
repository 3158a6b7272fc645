/*
 * Shows one expert's past record as a pager with one page per lottery. onCreate reads the
 * expertId, lotid and lottype extras, saves the lottype to preferences and reads the stored day
 * value. It then builds one HistoryFragment for each entry of CHConstant.ALLLOTNAMES. After that
 * it links the tab layout and the ViewPager, and opens on the page that matches the lotid extra.
 * The fragment list is filled before the adapter is set, because the adapter serves pages straight
 * from that list.
 */
package net.taltaria.caihuang.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import net.taltaria.caihuang.CHConstant;
import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.fragment.HistoryFragment;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.widget.LCTabLayout;

/**
 * 专家历史战绩：每个彩种一页 HistoryFragment
 */
public class HistorysActivity extends LCBaseActivity {
    private LCTabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Filled once in onCreate, with index i holding the lottery of ALLLOTNAMES[i]; MyPagerAdapter
     * reads it directly, so its size and the title array must stay in step.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historys);
        super.setBackButton(this);
        ((TextView) findViewById(R.id.tv_title)).setText("历史战绩");

        String expertId = getIntent().getStringExtra("expertId");
        String lotid = getIntent().getStringExtra("lotid");
        String lottype = getIntent().getStringExtra("lottype");
        if (StringUtils.isEmpty(lottype)) {
            lottype = "arcs";
        }
        // HistoryFragment reads the lottype from this preference when it loads its page.
        PreferencesUtils.putString(this, "PREFERENCE_HISTORY_LOTTYPE", lottype);
        // The last stored day value is reused, falling back to "30" when none is stored, and every
        // page gets the same value.
        String day = PreferencesUtils.getString(this, "PREFERENCE_HISTORY_DAY", "30");

        for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
            // getLotidByIndex(i) follows the order of ALLLOTNAMES, so page 0 is built for xjssc
            // and page 3 for gd115.
            CaihuangType caihuangType = new CaihuangType(CHCommonUtil.getLotidByIndex(i), day, lottype);
            caihuangType.setUid(expertId);
            mFragments.add(HistoryFragment.getInstance(caihuangType));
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
        // The pager gets its adapter before the tab layout is bound to it, and the tabs are given
        // the same titles that getPageTitle returns.
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        mTabLayout.setViewPager(mViewPager, CHConstant.ALLLOTNAMES);
        mTabLayout.notifyDataSetChanged();
        // getIndexByLotid turns the lotid extra back into a page index, so the screen opens on the
        // lottery it was launched for.
        mViewPager.setCurrentItem(CHCommonUtil.getIndexByLotid(lotid));
    }

    /**
     * HistoryFragment stops this pager from intercepting while a finger is on its WebView.
     */
    public ViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem is
     * only asked for pages it has not created yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the same array that sized mFragments, so every position below
            // getCount has a title.
            return CHConstant.ALLLOTNAMES[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }
}
