/*
 * Shows a paged list of free articles or plans for one lottery type, with a countdown to the next
 * draw in the header area. The fragment reads its CaihuangType from its arguments and builds a
 * pull-to-refresh list. When the view is created, and again when the fragment becomes visible, it
 * requests both the next issue and the list. Both replies go to one RequestReceiver, which passes
 * them to parseJson. parseJson then either appends articles to rankEntities or restarts the
 * countdown. Pages hold 20 items, and a page that isn't a multiple of 20 is treated as the end of
 * the data.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.FreeAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.CHCommonListData;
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

public class FreeFragment extends CHBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Key under which getInstance stores the type in the fragment arguments.
     */
    private static final String CAIHUANG_TYPE = "caihuangType";
    /**
     * Holds all loaded pages and is handed to the adapter after each reply; it is emptied only
     * when getList runs with page 1.
     */
    private final List<CHArticle> rankEntities = new ArrayList<>();
    private CaihuangType caihuangType;
    private PullToRefreshListView refreshListView;
    private CountdownView cv_countdownView;
    private TextView tv_term_no;
    private FreeAdapter freeAdapter;
    /**
     * One-based page number sent with each list request.
     */
    private int page = 1;
    private LinearLayout ll_header;
    /**
     * These two sets are kept so each slide animation can cancel a running one in the opposite
     * direction, or skip itself if one in the same direction is already running.
     */
    AnimatorSet hideAnimatorSet;
    AnimatorSet backAnimatorSet;
    private TextView tv_article;

    /**
     * Handles both the list reply and the next-issue reply. Only code 10200 with a non-empty body
     * gets parsed; anything else shows a network toast. The refresh indicator and progress HUD are
     * closed either way, so a failed request never leaves them spinning.
     */
    private final RequestReceiver requestReceiver = new RequestReceiver() {
        @Override
        public void onResult(int code, int requestCode, String result) {
            if (code == 10200 && result != null && result.length() > 0) {
                parseJson(result, requestCode);
            } else {
                ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", 0, 2);
            }
            refreshListView.onRefreshComplete();
            SVProgressHUD.dismissDelay(getActivity());
        }
    };

    /**
     * The type is stored as a Serializable argument so the fragment can read it again in onCreate
     * and onCreateView.
     */
    public static FreeFragment getInstance(CaihuangType caihuangType) {
        FreeFragment fragment = new FreeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(CAIHUANG_TYPE, caihuangType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments with this key, so the fragment must be created through getInstance or
        // this line throws.
        caihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
        String day = caihuangType.getDay();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_free, null);
        caihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
        String day = caihuangType.getDay();
        // The header is inflated against rootView but not attached to it. Its params are then
        // replaced with AbsListView.LayoutParams, which a list header needs.
        LinearLayout headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_free_tools, rootView, false);
        //设置layoutparams
        headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        refreshListView = ((PullToRefreshListView) rootView.findViewById(R.id.lv_results));
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setFooterDividersEnabled(true);
        freeAdapter = new FreeAdapter(getContext());
        refreshListView.setAdapter(freeAdapter);
        // BOTH enables pull-down reloads and pull-up paging.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //-------设置ListView头部
        refreshListView.getRefreshableView().addHeaderView(headerView);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restores pull-up, which parseJson turns off when the first page comes back
                // short.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                getList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // With nothing loaded yet, a pull-up falls back to loading the first page.
                if (rankEntities == null || rankEntities.size() == 0) {
                    page = 1;
                    getList();
                    return;
                }

                // Example: after page 3, a total of 45 items gives 45 % 20 = 5, so everything is
                // loaded and only the indicator is closed. A total of 40 gives 0, so page 4 is
                // requested. If page is 1 and the count is short, neither branch runs, because
                // parseJson has already switched to pull-down only.
                if (page > 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
                    }
                    // The Handler closes the refresh 200 ms later rather than from inside this
                    // callback.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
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


        cv_countdownView = (CountdownView) rootView.findViewById(R.id.cv_countdownView);
        // When the countdown reaches zero, the next issue and the list are refetched, but only
        // while the base class's isVisible flag is set.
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
        tv_term_no = (TextView) rootView.findViewById(R.id.tv_term_no);
        tv_article = (TextView) headerView.findViewById(R.id.tv_article);
        // These are the first requests once the view exists. Both replies arrive through
        // requestReceiver.
        CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);
        getList();
        return rootView;
    }

    /**
     * Can run before onCreate or before the view exists, hence the null checks. Becoming visible
     * always refreshes the next issue but reloads the list only when it is empty. Becoming hidden
     * stops the countdown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
     * Shows the progress HUD only when the list is empty, so paging doesn't cover the screen. All
     * request fields are folded into the single "code" value by getCommonCode, and only that value
     * is posted. Request code 0 sends the reply to the list branch of parseJson.
     */
    private void getList() {
        if (rankEntities.size() == 0) {
            SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS, null);
        }

        // Clearing here, before the request, means the reply for page 1 replaces the list instead
        // of adding to it.
        if (page == 1) {
            rankEntities.clear();
        }

        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
        List<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));
        // The list kind comes from a preference, defaulting to "arcs". That kind also picks the
        // URL and the header title.
        String lottype = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKFREE_LOTTYPE", "arcs");
        parameters.add(new BasicNameValuePair("lottype", lottype));
        parameters.add(new BasicNameValuePair("num", "20"));
        parameters.add(new BasicNameValuePair("page", "" + page));
        parameters.add(new BasicNameValuePair("isfree", "1"));
        // The day filter is sent only for the "arcs" kind and defaults to "10".
        if (lottype != null && lottype.equals("arcs")) {
            String day = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKFREE_DAY", "10");
            parameters.add(new BasicNameValuePair("day", day));
        }
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), parameters)));

        if (lottype != null && lottype.equals("arcs")) {
            connectionHelper.httpPost(CHServerAPI.CH_ARTICLELIST_URL, 0, nameValuePairs, requestReceiver, APPSUtil.getUserAgent(getActivity()));
        } else {
            connectionHelper.httpPost(CHServerAPI.CH_SCHSLIST_URL, 0, nameValuePairs, requestReceiver, APPSUtil.getUserAgent(getActivity()));
        }
    }

    /**
     * Routes a reply by its request code: 0 is the article list, and NEXT_ISSUE_REQUESTID is the
     * countdown data.
     */
    private void parseJson(String json, int requestCode) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        // Any parse or UI failure in here is only logged, with the raw JSON in the log tag, and
        // the user sees nothing.
        try {
            if (requestCode == 0) {
                //列表0
                CHCommonListData commonListData = new Gson().fromJson(json, CHCommonListData.class);
                if (commonListData.isSuccess()) {
                    String jsonData = String.valueOf(CHCommonUtil.getCHJSONArrayDataByJson(json));
                    List<CHArticle> articles = new Gson().fromJson(jsonData, new TypeToken<List<CHArticle>>() {
                    }.getType());

                    // Each article is stamped with this fragment's lotid and lotname, which the
                    // reply doesn't carry.
                    for (int i = 0; i < articles.size(); i++) {
                        CHArticle entity = articles.get(i);
                        entity.setLotid(caihuangType.getLotid());
                        entity.setLotname(caihuangType.getLotname());
                    }

                    rankEntities.addAll(articles);
                    freeAdapter.setData(rankEntities, true);
                    // Example: a first page of 7 items gives 7 % 20 = 7, so an "all loaded" toast
                    // appears and pull-up is disabled. A first page of exactly 20, or an empty
                    // one, leaves pull-up on.
                    if (page == 1 && rankEntities.size() > 0 && (rankEntities.size() % 20) != 0) {
                        ToastUtils.toast(getActivity(), "已经全部加载！");
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    if (tv_article != null) {
                        // Reads the same preference getList used, so the title matches the kind of
                        // list just loaded.
                        String lottype = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKFREE_LOTTYPE", "arcs");
                        if (lottype != null && lottype.equals("arcs")) {
                            tv_article.setText("最新文章");
                        } else {
                            tv_article.setText("最新方案");
                        }
                    }

                } else {
                    if (commonListData.getMessage() != null) {
                        ToastUtils.toast(getActivity(), commonListData.getMessage(), 0, 2);
                    }
                }
            } else if (CHServerAPI.NEXT_ISSUE_REQUESTID == requestCode) {
                //下一个期号
                CHCommonData nextIssueData = new Gson().fromJson(json, CHCommonData.class);
                if (nextIssueData.isSuccess()) {
                    // As with the list, success comes from the envelope and the object body is
                    // extracted separately.
                    String jsonData = String.valueOf(CHCommonUtil.getCHJSONOjbectDataByJson(json));
                    NextIssue nextIssue = new Gson().fromJson(jsonData, new TypeToken<NextIssue>() {
                    }.getType());
                    //---------------倒计时
                    tv_term_no.setText("距离" + (nextIssue.getIssue() != null ? nextIssue.getIssue() : "") + "开奖剩余");
                    // The end time is the current clock plus etime, and the countdown is started
                    // with etime as its length.
                    nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
                    cv_countdownView.start(nextIssue.getEtime());
                } else {
                    if (nextIssueData.getMessage() != null) {
                        ToastUtils.toast(getActivity(), nextIssueData.getMessage(), 0, 2);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("parse json: " + json + ",", e.getMessage());
        }

    }

    /**
     * Looks up the tapped article by its raw list position and does nothing further with it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CHArticle entity = rankEntities.get(position);
    }

    /**
     * Slides the header by finger direction once the list is past its first item. Every distance
     * is measured from the touch-down Y. Returns false so the list still scrolls and refreshes
     * normally.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        float lastY = 0;
        float currentY = 0;
        int lastDirection = 0;
        int currentDirection = 0;
        // Moves of 4 pixels or less are ignored so small jitter doesn't toggle the header.
        final int touchSlop = 4;


        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = motionEvent.getY();
                    currentY = motionEvent.getY();
                    lastDirection = 0;
                    currentDirection = 0;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    lastDirection = 0;
                    currentDirection = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (refreshListView.getRefreshableView().getFirstVisiblePosition() > 0 && Math.abs(motionEvent.getY() - lastY) > touchSlop) {
                        currentY = motionEvent.getY();
                        // A negative difference means the finger moved up the screen, which hides
                        // the header. A positive one shows it.
                        currentDirection = (int) (currentY - lastY);
                        if (lastDirection != currentDirection) {
                            if (currentDirection < 0) {
                                animateHide();
                            } else {
                                animateBack();
                            }
                            break;
                        }
                        break;
                    }
            }

            return false;
        }
    };

    /**
     * Also drives the header slide. At the top of the list the header always comes back. Further
     * down, it reacts only while state is 2, which is the fling state: moving down the list hides
     * it and moving up shows it.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        int lastPosition = 0;
        int state = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            state = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem == 0) {
                animateBack();
            }
            if (firstVisibleItem > 0) {
                if (firstVisibleItem > lastPosition && state == 2) {
                    animateHide();
                }
                if (firstVisibleItem < lastPosition && state == 2) {
                    animateBack();
                }
            }
            // Updated on every callback, so direction is judged between consecutive scroll events.
            lastPosition = firstVisibleItem;
        }
    };


    /**
     * Slides the header from wherever it currently is back to 0 over 300 ms. Starting from the
     * current translation lets a half-finished hide reverse smoothly.
     */
    private void animateBack() {
        if (ll_header == null) {
            return;
        }
        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            //在做显示动画说明现在是隐藏过程中，要取消该动画
            hideAnimatorSet.cancel();
        }
        if (backAnimatorSet != null && backAnimatorSet.isRunning()) {
            //显示过程中就不再调用动画了
            return;
        }
        backAnimatorSet = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ll_header, "translationY",
                ll_header.getTranslationY(), 0);
        List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(translationY);

        backAnimatorSet.setDuration(300);
        backAnimatorSet.playTogether(animatorList);
        backAnimatorSet.start();
    }

    /**
     * Slides the header up by its full height over 200 ms, also starting from the current
     * translation. Unlike animateBack, it has no null check on ll_header.
     */
    private void animateHide() {
        if (backAnimatorSet != null && backAnimatorSet.isRunning()) {
            //在做隐藏动画说明现在是显示过程中，要取消该动画
            backAnimatorSet.cancel();
        }
        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            //隐藏过程中就不再调用动画了
            return;
        }
        hideAnimatorSet = new AnimatorSet();
        ObjectAnimator translationY = ObjectAnimator.ofFloat(ll_header, "translationY",
                ll_header.getTranslationY(), -ll_header.getHeight());
        List<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(translationY);

        hideAnimatorSet.setDuration(200);
        hideAnimatorSet.playTogether(animatorList);
        hideAnimatorSet.start();
    }


}
