/*
 * Shows payment options for one lottery's expert content and returns the chosen option's kpi to
 * the calling activity. The price list is loaded for the lotid extra. Its entry 0 takes the
 * caller's each_price, and entries 1 to 3 fill the day, week and month rows. Two grids list
 * single-expert and all-expert options, and tapping a row or a grid cell rewrites the summary text
 * through setSelectedOption. Only grid taps set kpi, which the confirm button returns with
 * RESULT_OK.
 */
package net.taltaria.caihuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.PriceAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.SetPrices;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.widget.LCGridView;

/**
 * 预支付
 */
public class ArticlePayActivity extends LCBaseActivity implements View.OnClickListener {

	private RelativeLayout rl_pay_each;
	private RelativeLayout rl_pay_day;
	private RelativeLayout rl_pay_week;
	private RelativeLayout rl_pay_month;

	private TextView tv_selected_info1;
	private TextView tv_selected_info2;

	private PriceAdapter adapter1;
	private PriceAdapter adapter2;

	/**
	 * Row index 0 to 3, matching the setPriceList positions of the each, day, week and month rows.
	 */
	private int selectedIndex = 0;
	private List<SetPrices> setPriceList = new ArrayList<SetPrices>();
	private String lotid = "cqssc";
	private String lotname = "重庆时时彩";
	/**
	 * Stays empty until a grid cell is tapped; row taps do not change it, and it is the value the
	 * confirm button returns.
	 */
	private String kpi = "";  // 当前选择的专家kpi

	private LinearLayout ll_container;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_pay);
		
		Intent intent = getIntent();
		selectedIndex = intent.getIntExtra("selectedIndex", 0);
		// The lotid default is replaced by the extra, and lotname is then derived from it.
		lotid = intent.getStringExtra("lotid");
		lotname = LotteryNumberUtils.getLotnameByLotid(lotid);
		// The list must hold at least four entries: index 0 backs the per-view row and indices 1
		// to 3 back the day, week and month rows.
		setPriceList = CHCommonUtil.getSetPriceList(this, lotid);
		String each_price = intent.getStringExtra("each_price");
		SetPrices prices1 = setPriceList.get(0);
		// The per-view price comes from the caller instead of the stored list, so the summary and
		// first row show the price passed in as each_price.
		prices1.setPrice(each_price);
		
		initSetPrices();
		
		this.findViewById(R.id.bt_cancel).setOnClickListener(this);
		this.findViewById(R.id.bt_confirm).setOnClickListener(this);

		rl_pay_each = (RelativeLayout) this.findViewById(R.id.rl_pay_each);
		rl_pay_day = (RelativeLayout) this.findViewById(R.id.rl_pay_day);
		rl_pay_week = (RelativeLayout) this.findViewById(R.id.rl_pay_week);
		rl_pay_month = (RelativeLayout) this.findViewById(R.id.rl_pay_month);

		rl_pay_each.setOnClickListener(this);
		rl_pay_day.setOnClickListener(this);
		rl_pay_week.setOnClickListener(this);
		rl_pay_month.setOnClickListener(this);

		tv_selected_info1 = (TextView) this.findViewById(R.id.tv_selected_info1);
		tv_selected_info2 = (TextView) this.findViewById(R.id.tv_selected_info2);

		MobclickAgent.onEvent(this, "ch_paylist");
		
		initView();
		// The first summary always shows entry 0, whatever the selectedIndex extra held.
		setSelectedOption(this.setPriceList.get(0));
	}

	private void initView() {
		
		ll_container = (LinearLayout) this.findViewById(R.id.ll_container);
		
		List<SetPrices> onePriceList = SetPrices.getByONEPrice(setPriceList);
		List<SetPrices> allPriceList = SetPrices.getByALLPrice(setPriceList);
		
		// Builds two sections: i = 0 uses the single-expert prices and adapter1, and i = 1 uses
		// the all-expert prices and adapter2; each title names lotname, e.g. 该专家（只限重庆时时彩）.
		for(int i = 0; i < 2; i ++) {
			LinearLayout llContainer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_cqssc_price_gird, ll_container, false);
			TextView tv_title = (TextView) llContainer.findViewById(R.id.tv_title);
			tv_title.setText( (0 == i ? "该专家（只限" : "所有专家（只限") + lotname + "）");
			setGridView(llContainer, i == 0 ? onePriceList : allPriceList, i);
			ll_container.addView(llContainer);
		}
	}

	public void setGridView(LinearLayout llContainer, final List<SetPrices> prices, int i) {
		
		final LCGridView gridview = (LCGridView) llContainer.findViewById(R.id.gridview);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		PriceAdapter priceAdapter = new PriceAdapter(ArticlePayActivity.this, i, true, lotid);
		priceAdapter.setData(prices, true);
		gridview.setNumColumns(3);
		gridview.setAdapter(priceAdapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Selection is cleared across the whole setPriceList, not only this grid, before
				// the tapped option is marked.
				for(int i = 0; i < setPriceList.size(); i ++) {
					setPriceList.get(i).setSelected(false);
				}
				
				SetPrices prices1 = prices.get(position);
				prices1.setSelected(true);

				setSelectedOption(prices1);
				kpi = prices1.getKpi();
				
				// Both grids are rebuilt from setPriceList and re-bound so each shows the new
				// selection flags; this needs adapter1 and adapter2 to be set, which happens once
				// initView has built both sections.
				List<SetPrices> onePriceList = SetPrices.getByONEPrice(setPriceList);
				List<SetPrices> allPriceList = SetPrices.getByALLPrice(setPriceList);
				adapter1.setData(onePriceList, true);
				adapter2.setData(allPriceList, true);
			}
			
		});
		
		// The adapter is kept by section index so the click handler above can refresh either grid.
		if(i == 0)
			adapter1 = priceAdapter;
		else
			adapter2 = priceAdapter;
	}

	/**
	 * Fills the day, week and month labels as name + price + 彩币 + desc, taken from entries 1 to 3.
	 */
	private void initSetPrices() {
		SetPrices prices3 = setPriceList.get(1);
		((TextView)findViewById(R.id.tv_day)).setText(prices3.getName() + prices3.getPrice() + "彩币" + prices3.getDesc());
		
		SetPrices prices4 = setPriceList.get(2);
		((TextView)findViewById(R.id.tv_week)).setText(prices4.getName() + prices4.getPrice() + "彩币" + prices4.getDesc());
		
		SetPrices prices5 = setPriceList.get(3);
		((TextView)findViewById(R.id.tv_month)).setText(prices5.getName() + prices5.getPrice() + "彩币" + prices5.getDesc());
	}

	private void setSelectedOption(SetPrices prices) {
		
		long dt = new Date().getTime();
		// The text is HTML with red font tags, rendered through Html.fromHtml; the &nbsp; entities
		// keep a gap between the option name and the price.
		StringBuffer sb = new StringBuffer("当前选择：<font size=14px color='#cd0000'>").append(prices.getName()).append("</font>");
		sb.append("&nbsp;&nbsp;&nbsp;&nbsp;需要支付：<font size=14px color='#cd0000'>").append(prices.getPrice()).append("彩币</font>");
		tv_selected_info1.setText(Html.fromHtml(sb.toString()));
		
		StringBuffer sb2 = new StringBuffer("有效期至：<font size=14px color='#cd0000'>");
		// An addtime of 0 means the purchase covers only this view. Otherwise addtime is taken as
		// seconds from now, e.g. 86400 gives now + 86,400,000 ms, one day ahead, formatted by
		// TimeUtils.getTime; the 1000L literal keeps the product in long arithmetic.
		if(prices.getAddtime() == 0) {
			sb2.append("本次有效");
		} else {
			sb2.append(TimeUtils.getTime(dt + prices.getAddtime() * 1000L));
		}
		sb2.append("</font>");
		tv_selected_info2.setText(Html.fromHtml(sb2.toString()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Cancel finishes without setting a result, so the caller gets the default cancelled
		// result.
		if (R.id.bt_cancel == v.getId()) {
			finish();
		} else if (R.id.bt_confirm == v.getId()) {
			// Confirm returns the current kpi, which may still be empty, under the extra key kpi
			// with RESULT_OK.
			Intent resultData = new Intent();
			resultData.putExtra("kpi", kpi);
			setResult(Activity.RESULT_OK, resultData);
			finish();
		} else if (R.id.rl_pay_each == v.getId()) {
			selectedIndex = 0;
			setSelectedOption(setPriceList.get(selectedIndex));
		} else if (R.id.rl_pay_day == v.getId()) {
			selectedIndex = 1;
			setSelectedOption(setPriceList.get(selectedIndex));
		} else if (R.id.rl_pay_week == v.getId()) {
			selectedIndex = 2;
			setSelectedOption(setPriceList.get(selectedIndex));
		} else if (R.id.rl_pay_month == v.getId()) {
			selectedIndex = 3;
			setSelectedOption(setPriceList.get(selectedIndex));
		}
	}

}
