/*
 * Shows a pull-to-refresh list of an expert's articles for one lottery type, 20 per page. The type
 * comes from the fragment arguments. getList posts the lottery id, a lottype preference, the page
 * size, the uid and the page number, and the shared requestReceiver passes each reply to
 * parseJson, which appends to rankEntities and refreshes the adapter. Pull-down restarts at page
 * 1, pull-up advances a page while the loaded count stays a multiple of 20, and becoming visible
 * loads only when nothing is held yet.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.ExpertAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExpertFragment extends CHBaseFragment implements AdapterView.OnItemClickListener {

	private static final String CAIHUANG_TYPE = "caihuangType";
	private CaihuangType caihuangType;
	private PullToRefreshListView refreshListView;
	private ExpertAdapter expertAdapter;
	private TextView tv_article;
	/**
	 * All pages loaded so far, kept in one list; page-1 requests clear it.
	 */
	private final List<CHArticle> rankEntities = new ArrayList<CHArticle>();
	private int page = 1;

	public static ExpertFragment getInstance(CaihuangType caihuangType) {
		ExpertFragment fragment = new ExpertFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(CAIHUANG_TYPE, caihuangType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		caihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_expert, null);
		caihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);

		refreshListView = (PullToRefreshListView) relativeLayout.findViewById(R.id.lv_results);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		expertAdapter = new ExpertAdapter(getContext());
		refreshListView.setAdapter(expertAdapter);
		// Both directions are enabled; parseJson falls back to pull-down only once a short first
		// page shows there is nothing more.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Restores BOTH in case an earlier short first page set pull-down only.
				refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				page = 1;
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same paging rule: an empty list reloads page 1, a count that is not a multiple
                // of 20 after page 1 ends paging, and a multiple of 20 fetches the next page, e.g.
                // 60 items on page 3 ask for page 4.
                if (rankEntities == null || rankEntities.size() == 0){
                    page = 1;
                    getList();
                } else if (page > 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 200);
                } else if (rankEntities.size() % 20 == 0) {
                    page++;
                    getList();
                }
			}
		});



		getList();

		return relativeLayout;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only an empty list triggers a load on becoming visible, so data already shown is kept.
		if (isVisibleToUser && rankEntities.size() == 0) {
			getList();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 获取数据的方法
	 */
	private void getList() {
		// setUserVisibleHint can reach this before onCreate has set caihuangType; that case
		// returns without a request.
		if (caihuangType == null) {
			return;
		}
		// The overlay shows only when loading into an empty list; later pages rely on the pull
		// indicator.
		if (rankEntities.size() == 0) {
			SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS, null);
		}
		if (page == 1) {
			rankEntities.clear();
		}
		ConnectionHelper helper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));
		String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKEXPERT_LOTTYPE", "arcs");
		params.add(new BasicNameValuePair("lottype", lotType));
		// This page size of 20 matches the % 20 checks that decide whether another page exists.
		params.add(new BasicNameValuePair("num", "20"));
		params.add(new BasicNameValuePair("uid", caihuangType.getUid()));
		params.add(new BasicNameValuePair("page", ""+page));



		List<NameValuePair> posts = new ArrayList<NameValuePair>();
		// The parameters are folded into one "code" field by CHServerAPI.getCommonCode.
		posts.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), params)));
		helper.httpPost(CHServerAPI.CH_EXPERTARTICLES_URL, 0, posts, requestReceiver, APPSUtil.getUserAgent(getActivity()));
	}

	/**
	 * 解析结果数据的方法
	 */
	private void parseJson(String content, int requestId) {
		if (StringUtils.isBlank(content)) {
			return;
		}
		try {
			if (requestId == 0) {
				CHCommonListData extPostModel = new Gson().fromJson(content, CHCommonListData.class);
				if (extPostModel.isSuccess()) {
					Gson gson = new Gson();
					// CHCommonUtil takes the article array from the reply's data part, and Gson
					// maps it.
					List<CHArticle> results = gson.fromJson(CHCommonUtil.getCHJSONArrayDataByJson(content), new TypeToken<List<CHArticle>>() {
					}.getType());
					rankEntities.addAll(results);
					expertAdapter.setData(rankEntities, true);
					// Example: a first page of 12 items toasts that everything is loaded and
					// switches to pull-down only.
					if (page == 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0) {
						if (getActivity() != null) {
							ToastUtils.toast(getActivity(), "已经全部加载！");
						}
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					if (tv_article != null) {
						// Only "arcs", the default, gives the "latest articles" label; any other
						// value gives the "latest plans" label.
						String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKFREE_LOTTYPE", "arcs");
						if (lotType != null && lotType.equals("arcs")) {
							tv_article.setText("最新文章");
						} else {
							tv_article.setText("最新方案");
						}
					}
				} else if (extPostModel.getMessage() != null) {
					if (getActivity() != null) {
						ToastUtils.toast(getActivity(), extPostModel.getMessage(), 0, 2);
					}
				}

			}
		} catch (Exception e) {
			// Errors are only logged; onResult still ends the refresh.
			Log.d("parse json: " + content + ",", e.getMessage());
		}
	}

	private final RequestReceiver requestReceiver = new RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String sourceResult) {
			// Only resultCode 10200 with text is parsed; any other result shows a toast, and only
			// while attached to an activity.
			if(resultCode == 10200 && sourceResult != null && sourceResult.length() > 0) {
				parseJson(sourceResult, requestId);
			} else if (getActivity() != null) {
				ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", 0, 2);
			}
			// Cleared on every reply so that the pull indicator and the overlay never stay up.
			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(getContext());
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CHArticle article = rankEntities.get(position);
	}

}
