/*
 * Shows a pull-to-refresh list of articles for one lottery type, with a countdown to the next draw
 * above it. The type arrives as a serialized fragment argument. onCreateView builds the list and
 * sends two requests that share one RequestReceiver: the article list with request id 0, and the
 * next-issue query with CHServerAPI.NEXT_ISSUE_REQUESTID. The receiver routes each reply by that
 * id into parseJson, which either appends articles to rankEntities and pushes them to the adapter,
 * or starts the countdown. When the countdown ends, or the fragment becomes visible, both requests
 * are sent again; separate helpers slide ll_header by translationY on touch and scroll.
 */
package net.taltaria.caihuang.activity.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.FreeAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CHBaseModel;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.NextIssue;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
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

/**
 * 类名称:ChengjiFragment
 * 类描述:成绩
 */
public class ChengjiFragment extends CHBaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Bundle key under which getInstance stores the CaihuangType and from which onCreate and
	 * onCreateView read it back.
	 */
	private static final String CAIHUANG_TYPE = "caihuangType";
	private CaihuangType caihuangType;
	private PullToRefreshListView refreshListView;
	private FreeAdapter freeAdapter;
	private TextView tv_term_no;
	private TextView tv_article;
	private CountdownView cv_countdownView;
	/**
	 * The reference never changes: page-1 requests clear the list and each list reply appends to
	 * it, so it holds every page loaded so far and is what the adapter shows.
	 */
	private final List<CHArticle> rankEntities = new ArrayList<CHArticle>();
	/**
	 * 1-based page counter: pull-down resets it to 1, and pull-up increments it only when the
	 * loaded count is a multiple of 20.
	 */
	private int page = 1;
	private LinearLayout ll_header;
	/**
	 * Hide and show animations of ll_header; each helper cancels the other's running set before
	 * starting its own, so the two never run together.
	 */
	AnimatorSet hideAnimatorSet;
	AnimatorSet backAnimatorSet;

	/**
	 * Passes the type through the arguments Bundle, which Android restores when it re-creates the
	 * fragment.
	 */
	public static ChengjiFragment getInstance(CaihuangType caihuangType) {
		ChengjiFragment fragment = new ChengjiFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(CAIHUANG_TYPE, caihuangType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		caihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
		String day = caihuangType.getDay();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_chengji, null);
		caihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
		String day = caihuangType.getDay();

		// Inflated with relativeLayout only to resolve layout params and not attached; it is then
		// given AbsListView params because it becomes a ListView header below.
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_free_tools, relativeLayout, false);
		linearLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

		refreshListView = (PullToRefreshListView) relativeLayout.findViewById(R.id.lv_results);
		refreshListView.setOnItemClickListener(this);
		refreshListView.getRefreshableView().setFooterDividersEnabled(true);
		freeAdapter = new FreeAdapter(getContext());
		refreshListView.setAdapter(freeAdapter);
		// Only pull-down is enabled here, and the pull-down handler sets the same mode again.
		refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Adds the tools bar as a list header; its tv_article is looked up further down.
		refreshListView.getRefreshableView().addHeaderView(linearLayout);
		//为ListView添加监听事件
		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				// Resetting to page 1 makes getList clear rankEntities before the new reply
				// arrives.
				page = 1;
				getList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Empty list: reload page 1. After page 1, a count that is not a multiple of 20
                // means the last page was short, so it only toasts and ends the refresh. A
                // multiple of 20 asks for the next page. Example: 40 items on page 2 fetch page 3;
                // 35 items on page 2 stop.
                if (rankEntities == null || rankEntities.size() == 0){
                    page = 1;
                    getList();
                } else if (page > 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
                    }
                    // onRefreshComplete runs on this thread's Handler after 200 ms, not
                    // immediately.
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

		cv_countdownView = (CountdownView) relativeLayout.findViewById(R.id.cv_countdownView);
		// At zero the countdown is stopped and, only while isVisible is set, the next issue and
		// the list are fetched again; the new next-issue reply restarts the countdown in
		// parseJson.
		cv_countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
			@Override
			public void onEnd(CountdownView cv) {
				cv_countdownView.stop();
				if (isVisible) {
					CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);
					getList();
				}
			}
		});
		tv_term_no = (TextView) relativeLayout.findViewById(R.id.tv_term_no);
		tv_article = (TextView) linearLayout.findViewById(R.id.tv_article);

		// Both first requests go out before the view is returned; their replies come through
		// requestReceiver, which uses tv_term_no, cv_countdownView and refreshListView, all
		// assigned above.
		CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);

		getList();

		return relativeLayout;
	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Android can call this before onCreate, while caihuangType is still null, so that case
		// sends nothing. On becoming visible the countdown is refreshed and the list is fetched
		// only if empty; on hiding the countdown is stopped.
		if (isVisibleToUser && caihuangType != null) {
			CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);
			if (rankEntities.size() == 0) {
				getList();
			}
		} else if (cv_countdownView != null) {
			cv_countdownView.stop();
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
		// The progress overlay is dismissed in requestReceiver.onResult once a reply arrives.
		SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS, null);
		if (page == 1) {
			// Page 1 discards earlier pages; later pages append to what is kept.
			rankEntities.clear();
		}
		ConnectionHelper helper = ConnectionHelper.obtainInstance();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));

		String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKFREE_LOTTYPE", "arcs");

		List<NameValuePair> posts = new ArrayList<NameValuePair>();
		// The parameters are not posted as they are: CHServerAPI.getCommonCode turns them into one
		// value sent as the single "code" field.
		posts.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), params)));
		// Request id 0 marks this as the list request; parseJson uses it to choose the article
		// branch.
		helper.httpPost(CHServerAPI.CH_CHENGJI_URL, 0, posts, requestReceiver, APPSUtil.getUserAgent(getActivity()));
	}

	/**
	 * 解析结果数据的方法
	 */
	private void parseJson(String content, int requestId) {
		// A blank reply is dropped without touching the list or the countdown.
		if (StringUtils.isBlank(content)) {
			return;
		}
		try {
			if (requestId == 0) {
				// Gson reads only the success flag and message from the whole reply; the data part
				// is then read again with fastjson.
				CHBaseModel model = new Gson().fromJson(content, CHBaseModel.class);
				if (model.isSuccess()) {
					String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKFREE_LOTTYPE", "arcs");
					JSONObject data = JSON.parseObject(content).getJSONObject("data");
					// Picks a sub-object of data by the lotType preference. Each of the six known
					// values maps to one key; any other value, including the default "arcs", reads
					// "list" straight from data.
					JSONObject list = data;
					if (lotType.equals("chengji_dq")) {
						list = data.getJSONObject("foc");
					} else if (lotType.equals("chengji_mf")) {
						list = data.getJSONObject("free");
					} else if (lotType.equals("chengji_cj")) {
						list = data.getJSONObject("total");
					} else if (lotType.equals("chengji_tt")) {
						list = data.getJSONObject("spec");
					} else if (lotType.equals("chengji_fajh")) {
						list = data.getJSONObject("plan");
					} else if (lotType.equals("chengji_fatt")) {
						list = data.getJSONObject("specp");
					}
					Gson gson = new Gson();
					// The chosen object's "list" array is turned back into text so Gson can map it
					// to CHArticle objects. A missing key ends in an exception, which is caught
					// below and leaves rankEntities unchanged.
					List<CHArticle> results = gson.fromJson(list.getJSONArray("list").toJSONString(), new TypeToken<List<CHArticle>>() {
					}.getType());
					// Each article is stamped with this fragment's lottery id and name.
					for (int i = 0; i < results.size(); i++) {
						CHArticle match = results.get(i);
						match.setLotid(caihuangType.getLotid());
						match.setLotname(caihuangType.getLotname());
					}
					rankEntities.addAll(results);
					// The whole accumulated list is handed to the adapter each time, not just the
					// new page.
					freeAdapter.setData(rankEntities, true);
					// A short first page, e.g. 7 items, keeps pull-down only because no further
					// page exists.
					if (page == 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0) {
						refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				} else if (model.getMessage() != null) {
					ToastUtils.toast(getActivity(), model.getMessage(), 0, 2);
				}


			} else if (CHServerAPI.NEXT_ISSUE_REQUESTID == requestId) {
				CHCommonData baseModel = new Gson().fromJson(content, CHCommonData.class);
				if (baseModel.isSuccess()) {
					Gson gson = new Gson();
					NextIssue nextIssue = gson.fromJson(CHCommonUtil.getCHJSONOjbectDataByJson(content), new TypeToken<NextIssue>() {
					}.getType());
					// Builds the label around the issue number, using an empty string when the
					// reply has none.
					tv_term_no.setText(new StringBuilder("距离").append(nextIssue.getIssue() != null ? nextIssue.getIssue() : "").append("开奖剩余").toString());
					// etime is added to currentTimeMillis, so it is treated as milliseconds
					// remaining; the countdown runs for that same span.
					nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
					cv_countdownView.start(nextIssue.getEtime());
				} else if (baseModel.getMessage() != null) {
					ToastUtils.toast(getActivity(), baseModel.getMessage(), 0, 2);
				}
			}
		} catch (Exception e) {
			// Any parse or view error is only logged; onResult still ends the refresh afterwards.
			Log.d("parse json: " + content + ",", e.getMessage());
		}
	}

	/**
	 * Serves both request kinds, which requestId tells apart. Only resultCode 10200 with non-empty
	 * text is parsed; anything else shows a network-error toast.
	 */
	private final RequestReceiver requestReceiver = new RequestReceiver() {
		@Override
		public void onResult(int resultCode, int requestId, String sourceResult) {
			if(resultCode == 10200 && sourceResult != null && sourceResult.length() > 0) {
				parseJson(sourceResult, requestId);
			} else {
				ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", 0, 2);
			}
			// Runs for every reply, success or failure, so neither the pull indicator nor the
			// overlay stays on screen.
			refreshListView.onRefreshComplete();
			SVProgressHUD.dismissDelay(getActivity());
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CHArticle article = rankEntities.get(position);
	}


	/**
	 * Slides ll_header from its current offset back to 0 over 300 ms, so an interrupted hide
	 * reverses from where it stopped. Does nothing while ll_header is null. A running hide is
	 * cancelled first, and a running show is left alone rather than restarted.
	 */
	private void animateBack() {
		if (ll_header == null) {
			return;
		}
		if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
			hideAnimatorSet.cancel();
		}
		if (backAnimatorSet == null || !backAnimatorSet.isRunning()) {
			backAnimatorSet = new AnimatorSet();
			ObjectAnimator hideUp = ObjectAnimator.ofFloat(ll_header, "translationY", ll_header.getTranslationY(), 0);
			List<Animator> animatorList = new ArrayList<>();
			animatorList.add(hideUp);
			backAnimatorSet.setDuration(300);
			backAnimatorSet.playTogether(animatorList);
			backAnimatorSet.start();
		}
	}

	/**
	 * Slides ll_header up by its full height over 200 ms, e.g. a 120 px header ends at -120.
	 * Cancels a running show first and does not restart a running hide.
	 */
	private void animateHide() {
		if (backAnimatorSet != null && backAnimatorSet.isRunning()) {
			backAnimatorSet.cancel();
		}
		if (hideAnimatorSet == null || !hideAnimatorSet.isRunning()) {
			hideAnimatorSet = new AnimatorSet();
			ObjectAnimator hideUp = ObjectAnimator.ofFloat(ll_header, "translationY", ll_header.getTranslationY(), -ll_header.getHeight());
			List<Animator> animatorList = new ArrayList<>();
			animatorList.add(hideUp);
			hideAnimatorSet.setDuration(200);
			hideAnimatorSet.playTogether(animatorList);
			hideAnimatorSet.start();
		}
	}

	/**
	 * Movement counts only while the list's first visible position is past 0 and the finger is
	 * more than touchSlop (4) from the ACTION_DOWN point. A negative difference hides the header
	 * and a positive one shows it; e.g. down at 500 and move to 490 gives -10, so it hides.
	 * Returns false so the list still receives the touch.
	 */
	View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		final int touchSlop = 4;
		float lastY = 0;
		float currentY = 0;
		int lastDirection = 0; //上一次运动的方向
		int currentDirection = 0; //当前运动的方向

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					lastY = event.getY();
					currentY = event.getY();
					currentDirection = 0;
					lastDirection = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (refreshListView.getRefreshableView().getFirstVisiblePosition() > 0) {
						//有效区域
						float eventY = event.getY();
						if (Math.abs(eventY - lastY) > touchSlop) {
							currentY = eventY;
							//小于0向上滑动,各层View 做隐藏动画
							currentDirection = (int) (currentY - lastY);
							if (lastDirection != currentDirection) {
								//方向有变化做动画
								if (currentDirection < 0) {
									//隐藏
									animateHide();
								} else {
									//显示
									animateBack();
								}
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lastDirection = 0;
					currentDirection = 0;
					break;
			}
			return false;
		}
	};

	/**
	 * Drives the header from scroll position: at the first item it is shown. Further down, a fling
	 * toward later items hides it and a fling back shows it, while slow drags leave it as it is;
	 * lastPosition keeps the previous first item for that comparison.
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		int lastPosition = 0;
		int state = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			state = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if(firstVisibleItem == 0){
				animateBack();
			}
			if (firstVisibleItem > 0) {
				if(firstVisibleItem > lastPosition && state == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					animateHide();
				}
				if(firstVisibleItem < lastPosition && state == AbsListView.OnScrollListener.SCROLL_STATE_FLING){
					animateBack();
				}
			}
			lastPosition = firstVisibleItem;
		}
	};
}
