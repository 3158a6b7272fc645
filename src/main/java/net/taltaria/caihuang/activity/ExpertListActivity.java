/*
 * Loads every expert from the server in one POST and turns each Expert into an ExpertIndexEntity.
 * The entries are shown in an indexed sticky list that filters as the user types in the search
 * box. The reply arrives in requestReceiver, which sends list results (type 0) to parseJson. That
 * method fills expertList, binds it to a fresh adapter and switches between the list and the
 * no-data text. Tapping an entry opens ExpertsActivity with the expert's id.
 */
package net.taltaria.caihuang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.ExpertListAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.Expert;
import net.taltaria.caihuang.model.ExpertIndexEntity;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.indexablelistview.IndexEntity;
import net.taltaria.lottery.widget.indexablelistview.IndexableStickyListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 专家列表页
 */
public class ExpertListActivity extends LCBaseActivity {

	private int page;
	private IndexableStickyListView indexListView;
	private SearchView mSearchView;
	private TextView tv_nodata;
	private TextView tv_title;

	private final List<ExpertIndexEntity> expertList = new ArrayList<ExpertIndexEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expert_list);

		super.setBackButton(this);
		hideHeaderButton(this, R.id.ib_setting);
		initView();
	}

	private void initView() {
		this.tv_nodata = (TextView) this.findViewById(R.id.tv_nodata);
		this.tv_title = (TextView) this.findViewById(R.id.tv_title);
		this.tv_title.setText("专家列表");

		mSearchView = (SearchView) findViewById(R.id.searchview);
		mSearchView.setIconifiedByDefault(false);
		mSearchView.setFocusable(false);
		// The hint is set on the SearchView's inner EditText, found through the framework id
		// search_src_text.
		int textViewID = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		EditText searchEdit = (EditText) mSearchView.findViewById(textViewID);
		searchEdit.setHint("查询");
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke filters the indexed list, so submitting needs no extra action.
				indexListView.searchTextChange(newText);
				return true;
			}
		});

		indexListView = (IndexableStickyListView) findViewById(R.id.indexListView);

		indexListView.getListView().setDivider(getResources().getDrawable(R.color.light_grey_line));
		ExpertListAdapter mAdapter = new ExpertListAdapter(this);
		indexListView.setAdapter(mAdapter);
		// expertList is empty on first creation, so binding waits for the server reply handled in
		// parseJson.
		if (expertList.size() > 0) {
			indexListView.bindDatas(expertList);
		}

		indexListView.setOnItemContentClickListener(new IndexableStickyListView.OnItemContentClickListener() {

			@Override
			public void onItemClick(View view, IndexEntity entity) {
				Intent intent = new Intent(ExpertListActivity.this, ExpertsActivity.class);
				// The entity's uid holds the expert's anid, set in parseJson.
				intent.putExtra("expertId", ((ExpertIndexEntity) entity).getUid());
				startActivity(intent);
			}
		});

		loaddata(this.page);
	}

	private void loaddata(int p) {
		super.startProgress(this);

		ConnectionHelper conHelper = ConnectionHelper.obtainInstance();
		// The common request parameters are not sent as they are: CHServerAPI.getCommonCode folds
		// them into one code value, the only field posted.
		List<NameValuePair> request = CommonUtil.getCommonParameters(this);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(this, request)));

		// Request type 0 marks this as a list load, and the reply comes back to requestReceiver
		// with the same type.
		conHelper.httpPost(CHServerAPI.CH_EXPERT_ALL_URL, 0, nameValuePairs, requestReceiver, this.userAgent);
	}

	private final RequestReceiver requestReceiver = new RequestReceiver() {

		@Override
		public void onResult(int id, int type, String result) {
			// Only id 10200 with a non-empty body counts as a reply; anything else, including a
			// null or empty body, shows the network problem toast.
			if (type == 0 && id == 10200 && result != null && result.length() > 0) {
				parseJson(result, type);
			} else if (type == 1 && id == 10200 && result != null && result.length() > 0) {

				if (StringUtils.isBlank(result))
					return;

				try {
					// Type 1 replies hold a single expert. An anid that is null or not above zero,
					// e.g. 0, is reported as no such expert, while a non-numeric anid makes
					// parseInt throw and is only logged.
					Expert expert = JSON.parseObject(result, Expert.class);
					if (expert.getAnid() == null || Integer.parseInt(expert.getAnid()) <= 0) {
						ToastUtils.toast(ExpertListActivity.this, "无此专家");
					} else {
						Intent intent = new Intent(ExpertListActivity.this, ExpertsActivity.class);
						intent.putExtra("expertId", expert.getAnid());
						startActivity(intent);
					}

				} catch (Exception e) {
					Log.d("MoreActivity,failed when parse json: " + result + ",", e.getMessage());
				}

			} else {
				ToastUtils.toast(ExpertListActivity.this, R.string.network_problem);
			}

			// Stops the progress indicator that loaddata started.
			ExpertListActivity.super.stopProgress();
		}
	};

	private void parseJson(String content, int type) {

		if (StringUtils.isBlank(content)) {
			return;
		}

		if (type == 0) {
			Gson gson;

			try {
				gson = new Gson();
				// The reply is read twice: first as CHCommonListData for the success flag and
				// message, then its data array is pulled out by
				// CHCommonUtil.getCHJSONArrayDataByJson and parsed as a list of Expert.
				CHCommonListData chCommonListData = gson.fromJson(content, CHCommonListData.class);
				if (chCommonListData.isSuccess()) {
					gson = new Gson();
					String data = String.valueOf(CHCommonUtil.getCHJSONArrayDataByJson(content));
					List<Expert> experts = gson.fromJson(data, new TypeToken<List<Expert>>() {
					}.getType());

					for (int i = 0; i < experts.size(); i++) {
						Expert expert = experts.get(i);
						// Each expert maps to an index entry: expname as the shown name, anid as
						// uid, and count as the other field.
						ExpertIndexEntity item = new ExpertIndexEntity();
						item.setUsername(expert.getExpname());
						item.setUid(expert.getAnid());
						item.setOther(expert.getCount());

						expertList.add(item);
					}

					if (expertList != null) {
						tv_nodata.setVisibility(View.GONE);
						indexListView.setVisibility(View.VISIBLE);
						// A new adapter replaces the one set in initView before the data is bound.
						ExpertListAdapter mAdapter = new ExpertListAdapter(ExpertListActivity.this);
						indexListView.setAdapter(mAdapter);
						indexListView.bindDatas(expertList);
					}

					// An empty result hides the list and shows the no-data text instead.
					if (expertList.size() == 0) {
						tv_nodata.setVisibility(View.VISIBLE);
						indexListView.setVisibility(View.GONE);
					}

				} else {
					// When success is false, the server message is toasted if there is one;
					// otherwise nothing is shown.
					if (chCommonListData.getMessage() != null)
						ToastUtils.toast(ExpertListActivity.this, chCommonListData.getMessage(), Toast.LENGTH_SHORT, 2);
				}
			} catch (Exception e) {
				// Parse failures are only logged, together with the raw content.
				Log.d("BBSMobiListActivity,failed when parse json: " + content + ",", e.getMessage());
			}
		}
	}
}
