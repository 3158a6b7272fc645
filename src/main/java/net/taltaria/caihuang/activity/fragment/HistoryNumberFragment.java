/*
 * Shows the paged list of past draw results for one lottery id, together with a countdown to that
 * lottery's next draw. List requests and next-issue requests share one RequestReceiver: list calls
 * use request code 0, next-issue calls use CHServerAPI.NEXT_ISSUE_REQUESTID, and parseJson
 * branches on that code. The page field drives paging: pull-down resets it to 1 and the reply
 * replaces the list, while pull-up increments it only when the loaded count is a multiple of 20,
 * and that reply is appended. When the countdown ends or the tab becomes visible, the next issue
 * is fetched again.
 */
package net.taltaria.caihuang.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.HistoryNumbersAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.CaihuangEntity;
import net.taltaria.caihuang.model.NextIssue;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.countdownview.CountdownView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HistoryNumberFragment extends CHBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Bundle key for the lottery id; getInstance writes it and onCreate reads it.
	 */
	private static final String LOTIID = "lotid";

	private PullToRefreshListView refreshListView;

	private final List<CaihuangEntity> caihuangEntities = new ArrayList<>();

	private HistoryNumbersAdapter historyNumbersAdapter;

	private CountdownView cv_countdownView;
	private TextView tv_term_no;
	private String lotid;
	/**
	 * Page number sent with each list request; page 1 replaces the list contents and later pages
	 * append to them.
	 */
	private int page = 1;

	public static HistoryNumberFragment getInstance(String lotid) {
		HistoryNumberFragment fragment = new HistoryNumberFragment();
		Bundle args = new Bundle();
		args.putString(LOTIID, lotid);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lotid = getArguments().getString(LOTIID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_historynumber, null);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_results);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		historyNumbersAdapter = new HistoryNumbersAdapter(getContext());
		refreshListView.setAdapter(historyNumbersAdapter);

		// BOTH allows pull-down refresh and pull-up loading; parseJson narrows this to
		// PULL_FROM_START once a short first page shows there is nothing more.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Re-enables pull-up in case an earlier short first page turned it off.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (caihuangEntities == null || caihuangEntities.size() == 0) {
					page = 1;
					getList();
				} else {
					// For 45 items on page 3, 45 % 20 = 5, so the list counts as complete: a toast
					// is shown and the refresh spinner is closed 200 ms later.
					if (page > 1 && caihuangEntities.size() > 0 && caihuangEntities.size() % 20 != 0) {
						Toast.makeText(getContext(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
						// 刷新完成
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshListView.onRefreshComplete();
							}
						}, 200);
					} else if (caihuangEntities.size() % 20 == 0) {
						page++;
						getList();
					}
				}
			}
		});

		cv_countdownView = (CountdownView) view.findViewById(R.id.cv_countdownView);
		cv_countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
			@Override
			public void onEnd(CountdownView cv) {
				cv_countdownView.stop();
				// isVisible comes from the base fragment; a hidden tab does not reload when its
				// countdown ends.
				if (isVisible) {
					CHServerAPI.getNextIssue(getContext(), lotid, requestReceiver);
					getList();
				}
			}
		});
		tv_term_no = (TextView) view.findViewById(R.id.tv_term_no);
		// Both requests start as soon as the view exists; their replies arrive through
		// requestReceiver.
		CHServerAPI.getNextIssue(getContext(), lotid, requestReceiver);
		getList();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			// The next issue is refreshed each time the tab is shown, but the list is fetched only
			// while it is still empty. The null check is there because this callback can run
			// before onCreateView has created the countdown.
			CHServerAPI.getNextIssue(getContext(), lotid, requestReceiver);
			if (caihuangEntities.size() == 0){
				getList();
			}
		}else {
			if (cv_countdownView != null){
				cv_countdownView.stop();
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Folds lotid and the current page into one "code" value and posts it with request code 0,
	 * which parseJson handles as a list reply.
	 */
	private void getList() {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonParameters = new ArrayList<>();
		commonParameters.add(new BasicNameValuePair("lotid", lotid));
		commonParameters.add(new BasicNameValuePair("page", page + ""));

		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("code",
				CHServerAPI.getCommonCode(getContext().getApplicationContext(), commonParameters)));
		String userAgent = APPSUtil.getUserAgent(getActivity());
		connectionHelper.httpPost(CHServerAPI.CH_HISTORYNUMBER_URL, 0,
				postParameters, requestReceiver, userAgent);
	}

	private final RequestReceiver requestReceiver = new RequestReceiver(){
		
		@Override
		public void onResult(int resultCode, int requestCode, String response) {
			// Only result code 10200 with a non-empty body is parsed. Every other outcome shows a
			// network toast, and only while the fragment is attached to an activity.
			if (resultCode == 10200) {
				if (response != null && response.length() > 0) {
					parseJson(response,requestCode);
				} else {
					if (getActivity() != null) {
						ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
					}
				}
			} else {
				if (getActivity() != null) {
					ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
				}
			}
			// Runs after both success and failure, so the pull spinner and the HUD never stay open
			// after a reply.
			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(getContext());
		}
	};
	
	private void parseJson(String responseJson,int requestCode) {
		if (StringUtils.isBlank(responseJson)) {
			return;
		}

		try {
			if (requestCode == 0) {

				CHCommonListData chCommonListData = new Gson().fromJson(responseJson, CHCommonListData.class);
				if (chCommonListData.isSuccess()) {
					// Clearing only on page 1 is what makes a pull-down replace the list while a
					// pull-up appends to it.
					if (page == 1) {
						caihuangEntities.clear();
					}
					List<CaihuangEntity> jsonParseDatas = new Gson().fromJson(CHCommonUtil.getCHJSONArrayDataByJson(responseJson), new TypeToken<List<CaihuangEntity>>(){}.getType());
					// Each parsed entity is stamped with this fragment's lotid, so the adapter's
					// items carry the lottery they belong to.
					for (int i = 0; i < jsonParseDatas.size(); i++) {
						jsonParseDatas.get(i).setLotid(lotid);
					}

					caihuangEntities.addAll(jsonParseDatas);
					historyNumbersAdapter.setData(caihuangEntities,true);

					// A first page of 7 items gives 7 % 20 = 7, so the user is told everything is
					// loaded and pull-up is disabled. A first page of exactly 20 items, or an
					// empty first page, keeps pull-up enabled.
					if (page == 1 && caihuangEntities.size() > 0 && caihuangEntities.size() % 20 != 0) {
						if (getActivity() != null) {
							ToastUtils.toast(getActivity(), "已经全部加载！");
						}
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}else {
					if (chCommonListData.getMessage() != null && getActivity() != null) {
						ToastUtils.toast(getActivity(), chCommonListData.getMessage(), Toast.LENGTH_SHORT, 2);
					}
				}
			} else if (CHServerAPI.NEXT_ISSUE_REQUESTID == requestCode){//下一期
				CHCommonData chCommonData = new Gson().fromJson(responseJson, CHCommonData.class);
				if (chCommonData.isSuccess()) {
					NextIssue nextIssue = new Gson().fromJson(CHCommonUtil.getCHJSONOjbectDataByJson(responseJson), new TypeToken<NextIssue>() {}.getType());
					tv_term_no.setText("距离" + (nextIssue.getIssue() != null ? nextIssue.getIssue() : "") + "开奖剩余");
					// getEtime is both added to the current time to form the end time and passed
					// as the countdown's duration, so the two share one unit.
					nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
					cv_countdownView.start(nextIssue.getEtime());

				}else {
					if (chCommonData.getMessage() != null && getActivity() != null) {
						ToastUtils.toast(getActivity(), chCommonData.getMessage(), Toast.LENGTH_SHORT, 2);
					}
				}
			}
		} catch (Exception e) {
			// Any parse or view exception is logged with the raw response and swallowed, leaving
			// the list and countdown unchanged.
			Log.d("parse json: " + responseJson + ",", e.getMessage());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CaihuangEntity caihuangEntity = caihuangEntities.get(position);
	}
}
