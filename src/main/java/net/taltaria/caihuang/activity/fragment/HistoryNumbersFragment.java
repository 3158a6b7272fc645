/*
 * Shows one tab per lottery name in CHConstant.ALLLOTNAMES, each tab holding a
 * HistoryNumberFragment, with an LCTabLayout kept in step with a ViewPager. Tab i gets its lottery
 * id from CHCommonUtil.getLotidByIndex(i), so the name array and the id lookup must list lotteries
 * in the same order. The child fragments and tab entries are built only while mFragments is empty.
 * An analytics event is logged each time this fragment becomes visible.
 */
package net.taltaria.caihuang.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import net.taltaria.caihuang.model.TabEntity;
import net.taltaria.lottery.widget.LCTabLayout;

public class HistoryNumbersFragment extends CHBaseFragment {

	private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();

	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	private LCTabLayout mTabLayout;

	public static HistoryNumbersFragment getInstance(String lotid) {
		HistoryNumbersFragment fragment = new HistoryNumbersFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_historynumbers, null);
		//去掉返回键，这个fragment不需要
		view.findViewById(R.id.bt_back).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.tv_title)).setText("历史开奖");
		// Fragments and tabs are added only once per instance; index i links each tab title to its
		// lottery id.
		if (mFragments.size() == 0){
			for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
				String lotname = CHConstant.ALLLOTNAMES[i];
				mFragments.add(HistoryNumberFragment.getInstance(CHCommonUtil.getLotidByIndex(i)));
			}
			for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
				mTabEntities.add(new TabEntity(CHConstant.ALLLOTNAMES[i], 0, 0));
			}

			mTabLayout = (LCTabLayout) view.findViewById(R.id.tl_tab);
			mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
			// The limit equals the page count, so every child fragment stays alive once created
			// and keeps its loaded list and running countdown across swipes.
			mViewPager.setOffscreenPageLimit(CHConstant.ALLLOTNAMES.length );
			// The child fragment manager is used because the pages are nested inside this
			// fragment.
			mViewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
			mTabLayout.setViewPager(mViewPager, CHConstant.ALLLOTNAMES);

			mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
				@Override
				public void onTabSelect(int position) {
					// Selecting a tab moves the pager; setViewPager handles syncing in the other
					// direction, from pager swipes to tabs.
					mViewPager.setCurrentItem(position);
				}

				@Override
				public void onTabReselect(int position) {
				}
			});

		}

		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Sends the "ch_lottery" event through MobclickAgent each time the tab becomes visible.
		if (isVisibleToUser){
			//umeng
			MobclickAgent.onEvent(getContext(), "ch_lottery");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Serves the prebuilt fragments from mFragments and takes its count and titles from
	 * ALLLOTNAMES, so mFragments must hold one entry per name.
	 */
	private class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return CHConstant.ALLLOTNAMES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CHConstant.ALLLOTNAMES[position];
		}
		@Override
		public androidx.fragment.app.Fragment getItem(int position) {
			return mFragments.get(position);
		}
	}

}
