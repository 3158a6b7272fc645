/*
 * Free-ranking screen with one FreeFragment page per name in CHConstant.ALLLOTNAMES, shown in a
 * ViewPager tied to an LCTabLayout. Two filter values, bangd and lottype, are written to
 * preferences and passed into every fragment through CaihuangType. Changing lottype through the
 * segmented group, or bangd through the popup menu, calls reload(). That discards all fragments
 * and rebuilds the adapter and tabs with the new values, so each filter change recreates every
 * page.
 */
package net.taltaria.caihuang.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import net.taltaria.caihuang.CHConstant;
import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.fragment.FreeFragment;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.TabEntity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.LCTabLayout;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.SegmentedGroup;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

/**
 * 免费榜
 */
public class FreesActivity extends AppCompatActivity implements View.OnClickListener
{
	private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	private int defaultIndex;
	private MyPagerAdapter myPagerAdapter;
	private ViewPager mViewPager;
	private LCTabLayout mTabLayout;
	private TextView tv_header_bangd;
	private PopmenuView bangdanPopmenuView;
	private int bangdanSelectedMenuItem = 0;

	/**
	 * Initial filter values; onCreate writes both to preferences before the first reload, and each
	 * later change rewrites the matching key before reloading.
	 */
	private String bangd= "10";
	private String lottype= "arcs";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frees);

		Button btn = (Button) findViewById(R.id.bt_back);
		if (btn != null)
		{
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					FreesActivity.this.finish();
				}
			});
		}

		// -1 means no tab was requested; reload() applies a requested index once and resets it, so
		// later filter reloads don't jump back to it.
		defaultIndex = getIntent().getIntExtra("index", -1);

		PreferencesUtils.putString(FreesActivity.this, "PREFERENCE_RANKFREE_DAY", bangd);
		PreferencesUtils.putString(FreesActivity.this, "PREFERENCE_RANKFREE_LOTTYPE", lottype);
		SegmentedGroup sg_lottype = (SegmentedGroup) findViewById(R.id.sg_lottype);
		// The listener refers to tv_header_bangd, which is assigned further down; that works
		// because it only runs on later user checks, after onCreate has finished.
		sg_lottype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_arcs) {
					lottype= "arcs";
					tv_header_bangd.setVisibility(View.GONE);
				} else {
					lottype= "schs";
					tv_header_bangd.setVisibility(View.GONE);
				}
				PreferencesUtils.putString(FreesActivity.this, "PREFERENCE_RANKFREE_LOTTYPE", lottype);

				reload();
			}
		});

		tv_header_bangd = (TextView) findViewById(R.id.tv_header_bangd);
		// popupmenuClickListener is a field initializer, so it already exists when onCreate passes
		// it here.
		bangdanPopmenuView = new PopmenuView(this, tv_header_bangd,
				CHCommonUtil.getBangdanList(), popupmenuClickListener, bangdanSelectedMenuItem, 1, 1);
		tv_header_bangd.setVisibility(View.GONE);

		tv_header_bangd.setOnClickListener(this);


		for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
			mTabEntities.add(new TabEntity(CHConstant.ALLLOTNAMES[i], 0, 0));
		}


		mTabLayout = (LCTabLayout) findViewById(R.id.tl_tab);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		// Tab taps move the pager; reselecting the current tab does nothing.
		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});


		if (mFragments.size() == 0)
		{
			reload();
		}
	}

	private void reload()
	{
		// The progress HUD covers the synchronous rebuild and is dismissed with a delay at the
		// end.
		SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
		// Fragments are cleared and rebuilt in ALLLOTNAMES order, so position i always pairs tab
		// name i with getLotidByIndex(i) and the current bangd and lottype.
		mFragments.clear();
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myPagerAdapter.notifyDataSetChanged();

		for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
			String title = CHConstant.ALLLOTNAMES[i];
			mFragments.add(FreeFragment.getInstance(new CaihuangType(CHCommonUtil.getLotidByIndex(i), bangd, lottype)));
		}

		// A new adapter is created on every reload and installed here only after mFragments is
		// full, so getCount() sees the complete list.
		mViewPager.setAdapter(myPagerAdapter);
		mTabLayout.setViewPager(mViewPager, CHConstant.ALLLOTNAMES);
		mTabLayout.notifyDataSetChanged();

		int childCount = mViewPager.getChildCount();

		if (mViewPager != null && defaultIndex > -1) {
			mViewPager.setCurrentItem(defaultIndex);
			defaultIndex = -1;
		}

		SVProgressHUD.dismissDelay(this);
	}
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_header_bangd)
		{
			if (bangdanPopmenuView.isShowing())
			{
				bangdanPopmenuView.dismiss();
			}
			else
			{
				bangdanPopmenuView.show(bangdanSelectedMenuItem);
			}
		}
	}

	private final PopmenuView.PopupmenuClickListener popupmenuClickListener = new PopmenuView.PopupmenuClickListener()
	{
		@Override
		public void onClickMenuItem(int clickType, int selectedMenuItem, String param)
		{
			// Only clickType 1 is acted on. The chosen index is kept so the menu reopens with it
			// selected, and param, the item title, is mapped to a bangd key. That key is saved and
			// the title shown in the header, then every page is rebuilt.
			if (clickType == 1)
			{
				bangdanPopmenuView.dismiss();
				bangdanSelectedMenuItem = selectedMenuItem;
				bangd = CHCommonUtil.getBangdankeyByTitle(param);
				PreferencesUtils.putString(FreesActivity.this, "PREFERENCE_RANKFREE_DAY", bangd);

				tv_header_bangd.setText(param);
				reload();
			}
		}

		@Override
		public void closeMenu(int selectedMenuItem)
		{
		}
	};

	public class MyPagerAdapter extends FragmentPagerAdapter
	{
		public MyPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes ALLLOTNAMES by position, which is valid because reload() creates exactly one
			// fragment per name.
			return CHConstant.ALLLOTNAMES[position];
		}

		@Override
		public Fragment getItem(int position)
		{
			return mFragments.get(position);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE marks every existing page as changed whenever notifyDataSetChanged
			// runs, so the pager re-requests items instead of keeping old positions.
			return POSITION_NONE;
		}
	}

}
