/*
 * Shows ranking lists as a tabbed pager, with one ChengjiFragment for each name in
 * CHConstant.ALLLOTNAMES. Each fragment is built from a CaihuangType holding that tab's lotid and
 * the current ranking period (bangd) and category (lottype). The segmented group changes lottype
 * and the popup menu on tv_header_bangd changes bangd. Each change stores the new value in
 * preferences and calls reload, which discards every page and rebuilds the fragment list and
 * adapter. An optional index extra picks the starting tab once.
 */
package net.taltaria.caihuang.activity;

import android.content.Intent;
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
import net.taltaria.caihuang.activity.fragment.ChengjiFragment;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.TabEntity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.LCTabLayout;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.SegmentedGroup;
import net.taltaria.lottery.widget.popmenu.PopmenuView;

public class ChengjisActivity extends AppCompatActivity implements View.OnClickListener {

	private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private MyPagerAdapter myPagerAdapter;
	private LCTabLayout mTabLayout;
	private ViewPager mViewPager;

	private PopmenuView bangdanPopmenuView;
	private int bangdanSelectedMenuItem = 0;
	private TextView tv_header_bangd;

	/**
	 * Ranking period key passed to each fragment; the popup menu replaces it with the key mapped
	 * from the chosen title.
	 */
	private String bangd = "10";
	/**
	 * Ranking category; each of the six radio buttons in the segmented group maps to one value.
	 */
	private String lottype = "chengji_dq";

	/**
	 * Tab to open after the first reload; -1, which is also the value when the index extra is
	 * missing, leaves the pager at its default position.
	 */
	private int defaultIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chengjis);

		Button button = (Button) findViewById(R.id.bt_back);
		if (button != null) {
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		Intent intent = getIntent();
		defaultIndex = intent.getIntExtra("index", -1);

		// Both keys are written with the field defaults at start, before any fragment is created
		// in reload.
		PreferencesUtils.putString(ChengjisActivity.this, "PREFERENCE_RANKFREE_DAY", bangd);
		PreferencesUtils.putString(ChengjisActivity.this, "PREFERENCE_RANKFREE_LOTTYPE", lottype);

		SegmentedGroup segmented = (SegmentedGroup) this.findViewById(R.id.sg_lottype);
		segmented.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				if (checkedId == R.id.rb_1) {
					lottype = "chengji_dq";
				} else if (checkedId == R.id.rb_2) {
					lottype = "chengji_mf";
				} else if (checkedId == R.id.rb_3) {
					lottype = "chengji_cj";
				} else if (checkedId == R.id.rb_4) {
					lottype = "chengji_tt";
				} else if (checkedId == R.id.rb_5) {
					lottype = "chengji_fajh";
				} else if (checkedId == R.id.rb_6) {
					lottype = "chengji_fatt";
				}

				tv_header_bangd.setVisibility(View.GONE);

				PreferencesUtils.putString(ChengjisActivity.this, "PREFERENCE_RANKFREE_LOTTYPE", lottype);

				reload();
			}
		});

		tv_header_bangd = (TextView) this.findViewById(R.id.tv_header_bangd);
		// Menu taps come back through popupmenuClickListener, which acts only on type 1 events.
		bangdanPopmenuView = new PopmenuView(this, tv_header_bangd, CHCommonUtil.getBangdanList(), popupmenuClickListener, bangdanSelectedMenuItem, 1, 1);
		tv_header_bangd.setVisibility(View.GONE);
		tv_header_bangd.setOnClickListener(this);

		// The same name array drives the tab entries, the page titles and the lotid lookup in
		// reload, so tab and page positions line up.
		for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
			mTabEntities.add(new TabEntity(CHConstant.ALLLOTNAMES[i], 0, 0));
		}

		mTabLayout = (LCTabLayout) this.findViewById(R.id.tl_tab);
		mViewPager = (ViewPager) this.findViewById(R.id.viewPager);

		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {
			}
		});

		// mFragments is empty on a fresh create, so the first set of pages is built here.
		if (mFragments.size() == 0) {
			reload();
		}
	}

	private final PopmenuView.PopupmenuClickListener popupmenuClickListener = new PopmenuView.PopupmenuClickListener() {

		@Override
		public void onClickMenuItem(int type, int menuItem, String title) {
			// For the period menu, the chosen position is kept for the next show and the title is
			// mapped to its key. That key is stored and the title is shown in the header, then the
			// pages are rebuilt.
			if (type == 1) {
				bangdanPopmenuView.dismiss();
				bangdanSelectedMenuItem = menuItem;

				bangd = CHCommonUtil.getBangdankeyByTitle(title);
				PreferencesUtils.putString(ChengjisActivity.this, "PREFERENCE_RANKFREE_DAY", bangd);
				tv_header_bangd.setText(title);
				reload();
			}
		}

		@Override
		public void closeMenu(int type) {

		}
	};

	/**
	 * Order matters: the fragment list is cleared and refilled before the new adapter is attached,
	 * so getCount and getItem read the fresh list when setAdapter runs.
	 */
	private void reload() {
		SVProgressHUD.showInView(ChengjisActivity.this, SVProgressHUD.Style.PROGRESS, null);
		mFragments.clear();
		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myPagerAdapter.notifyDataSetChanged();

		for (int i = 0; i < CHConstant.ALLLOTNAMES.length; i++) {
			String title = CHConstant.ALLLOTNAMES[i];
			// Fragment i gets the lotid returned by CHCommonUtil.getLotidByIndex for index i,
			// together with the current bangd and lottype.
			mFragments.add(ChengjiFragment.getInstance(new CaihuangType(CHCommonUtil.getLotidByIndex(i), bangd, lottype)));
		}

		mViewPager.setAdapter(myPagerAdapter);

		// After each rebuild the tab strip is bound again to the pager and to the title array.
		mTabLayout.setViewPager(mViewPager, CHConstant.ALLLOTNAMES);
		mTabLayout.notifyDataSetChanged();

		mViewPager.getChildCount();
		if (mViewPager != null) {
			// defaultIndex is reset to -1 after use, so reloads from later menu or category
			// changes do not jump to that tab again.
			if (defaultIndex > -1) {
				mViewPager.setCurrentItem(defaultIndex);
				defaultIndex = -1;
			}
		}

		SVProgressHUD.dismissDelay(ChengjisActivity.this);
	}

	@Override
	public void onClick(View v) {
		// The header toggles the period menu: a tap while it is showing closes it.
		if (v.getId() == R.id.tv_header_bangd) {
			if (bangdanPopmenuView.isShowing()) {
				bangdanPopmenuView.dismiss();
			} else {
				bangdanPopmenuView.show(bangdanSelectedMenuItem);
			}
		}
	}

	/**
	 * Pager adapter over mFragments; getPageTitle indexes ALLLOTNAMES directly, so mFragments must
	 * not grow past that array's length.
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

		/**
		 * Returning POSITION_NONE marks every page as changed whenever notifyDataSetChanged is
		 * called, so the pager removes and re-instantiates pages instead of keeping them in place.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
