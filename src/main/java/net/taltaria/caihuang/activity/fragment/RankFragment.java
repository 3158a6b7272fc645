/*
 * Shows a pull-to-refresh ranking list of articles or schemes for one lottery type. Two rows of
 * radio buttons pick the ranking metric, and a countdown runs to the next draw. KPI definitions
 * come from a preference cache or from the server, and initKPIUI turns them into kpiList. Building
 * the radio rows makes the RadioGroup listeners fire, and those call getList. Every request uses
 * the single requestReceiver, and parseJson routes each reply by request id to the list, the
 * countdown or the KPI cache. Radio button ids are indexes into kpiList and its sub-lists, while
 * page and rankEntities hold the paging state shared by the refresh callbacks and the reply
 * handler.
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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.RankAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.KPI;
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

public class RankFragment extends CHBaseFragment implements AdapterView.OnItemClickListener
{
    /**
     * Bundle key under which getInstance stores the lottery type and onCreate and onCreateView
     * read it back.
     */
    private static final String CAIHUANG_TYPE = "caihuangType";

    private PullToRefreshListView refreshListView;
    private CountdownView cv_countdownView;
    private LinearLayout ll_header;
    private TextView tv_term_no;
    private TextView tv_article;
    private RadioGroup rg_type1;
    private RadioGroup rg_type2;
    private HorizontalScrollView hsv_type2;
    private RankAdapter rankAdapter;
    /**
     * Rows shown by the list. The adapter is given this same list, and each page of results is
     * appended to it, so its size drives the paging checks (a page holds 20 rows).
     */
    private final List<CHArticle> rankEntities = new ArrayList<>();
    private CaihuangType caihuangType;
    /**
     * One-based page number sent with the next list request. It is reset to 1 whenever the filter
     * changes or the user pulls down.
     */
    private int page = 1;

    /**
     * Passes the lottery type through the fragment arguments, which Android keeps when it
     * recreates the fragment, so onCreate can read it back.
     */
    public static RankFragment getInstance(CaihuangType caihuangType)
    {
        RankFragment fragment = new RankFragment();
        Bundle args = new Bundle();
        args.putSerializable(CAIHUANG_TYPE, caihuangType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        caihuangType = (CaihuangType)getArguments().getSerializable(CAIHUANG_TYPE);
        caihuangType.getDay();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        RelativeLayout rootView = (RelativeLayout)inflater.inflate(R.layout.fragment_rank, null);
        caihuangType = (CaihuangType)getArguments().getSerializable(CAIHUANG_TYPE);
        caihuangType.getDay();
        // The tool bar with both radio rows is added as a list header view, so it scrolls with the
        // list and shifts item positions by the header count.
        LinearLayout ll_header = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_rank_tools, rootView, false);
        ll_header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        refreshListView = (PullToRefreshListView)rootView.findViewById(R.id.lv_results);
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setFooterDividersEnabled(true);
        rankAdapter = new RankAdapter(getContext());
        refreshListView.setAdapter(rankAdapter);
        // BOTH allows pull-down to reload and pull-up to fetch the next page. parseJson narrows
        // this to PULL_FROM_START when the first page is short.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getRefreshableView().addHeaderView(ll_header);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Restores pull-up, which parseJson may have switched off after a short first
                // page.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                page = 1;
                getList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // Pull-up picks one of three cases. With no rows it reloads page 1. Past page 1, a
                // row count that is not a multiple of 20 means the last page was short, so nothing
                // more is requested. A full multiple of 20 asks for the next page: 40 rows after
                // page 2 lead to page 3, while 45 rows after page 3 only show the toast.
                if(rankEntities == null || rankEntities.size() == 0)
                {
                    page = 1;
                    getList();
                }
                else if(page > 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0)
                {
                    Toast.makeText(getActivity(), "数据已经全部加载", Toast.LENGTH_SHORT).show();
                    // No request is sent here, so the pull-up is ended by this handler on the main
                    // thread 200 ms later rather than by requestReceiver.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            refreshListView.onRefreshComplete();
                        }
                    }, 200);
                }
                else if(rankEntities.size() % 20 == 0)
                {
                    page++;
                    getList();
                }
            }
        });

        cv_countdownView = (CountdownView)rootView.findViewById(R.id.cv_countdownView);
        cv_countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener()
        {
            @Override
            public void onEnd(CountdownView cv)
            {
                // When the draw time passes, the next issue is fetched again to restart the
                // countdown and the ranking is reloaded, but only while the fragment is flagged
                // visible.
                cv_countdownView.stop();
                if(isVisible)
                {
                    CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);
                    getList();
                }
            }
        });
        tv_term_no = (TextView)rootView.findViewById(R.id.tv_term_no);
        // Starts the countdown fetch as soon as the view exists. parseJson handles the reply under
        // NEXT_ISSUE_REQUESTID.
        CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);
        rg_type1 = (RadioGroup)ll_header.findViewById(R.id.rg_type1);
        rg_type2 = (RadioGroup)ll_header.findViewById(R.id.rg_type2);
        hsv_type2 = (HorizontalScrollView)ll_header.findViewById(R.id.hsv_type2);
        rg_type1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // A new first-row choice restarts paging. For _tt kinds there is no second row, so
                // the list is loaded directly. Otherwise the second row is rebuilt, and checking
                // its first button calls the rg_type2 listener, which loads the list.
                rankEntities.clear();
                page = 1;
                String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_LOTTYPE", "arcs");
                if (lotType != null && lotType.endsWith("_tt"))
                {
                    getList();
                }
                else
                {
                    setKPI2();
                }
            }
        });
        rg_type2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Any second-row choice reloads from page 1 with the newly picked sub-KPI.
                rankEntities.clear();
                page = 1;
                getList();
            }
        });
        // The raw KPI reply is cached in preferences, so the server is asked only when no copy is
        // stored. parseJson parses and caches the reply.
        String kpis = PreferencesUtils.getString(getContext(), "PREFERENCE_KPI");
        if(StringUtils.isEmpty(kpis))
        {
            CHServerAPI.getAllKPI(getContext(), requestReceiver);
        }
        else
        {
            initKPIUI(kpis);
        }

        tv_article = (TextView)rootView.findViewById(R.id.tv_article);
        // The caption reads "latest articles" for the plain arcs kind and "latest schemes" for
        // every other kind. parseJson sets it again after each successful load.
        String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_LOTTYPE", "arcs");
        if(lotType != null && lotType.equals("arcs"))
        {
            tv_article.setText("最新文章");
        }
        else
        {
            tv_article.setText("最新方案");
        }
        return rootView;
    }

    /**
     * Metrics for the first radio row, filled by initKPIUI. For non-_tt kinds each entry carries
     * its second-row choices in getSubKPI.
     */
    private final List<KPI> kpiList = new ArrayList<KPI>();

    /**
     * Rebuilds kpiList for the current lottery and the kind stored in PREFERENCE_RANK_LOTTYPE,
     * then recreates the first radio row from it. For _tt kinds the list comes from CHCommonUtil
     * and the second row is hidden, so json is not read.
     */
    private void initKPIUI(String json)
    {
        kpiList.clear();
        String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_LOTTYPE", "arcs");
        if(lotType != null && lotType.endsWith("_tt"))
        {
            hsv_type2.setVisibility(View.GONE);
            if(lotType.equals("schs_tt"))
                CHCommonUtil.getTTSchKPIS(caihuangType.getLotid(), kpiList);
            else
                CHCommonUtil.getTTArtKPIS(caihuangType.getLotid(), kpiList);
        }
        else
        {
            // The expected shape is nested four deep. The top-level data holds one entry per
            // lotid, and each of those has a data array per lottype. Each lottype entry has a data
            // array of groups, and each group's own data array holds that group's KPIs. Only the
            // first matching lotid and lottype are used, hence the breaks, and if none match
            // kpiList stays empty.
            JSONArray kpiJsonArray = (JSONArray) JSON.parseObject(json).get("data");
            for(int i = 0; i < kpiJsonArray.size(); i++)
            {
                JSONObject lotObject = kpiJsonArray.getJSONObject(i);
                if(lotObject.get("lotid").equals(caihuangType.getLotid()))
                {
                    JSONArray typeArray = (JSONArray) lotObject.get("data");
                    for(int k = 0; k < typeArray.size(); k++)
                    {
                        JSONObject typeObject = typeArray.getJSONObject(k);
                        if(typeObject.get("lottype").equals(lotType))
                        {
                            JSONArray groupArray = (JSONArray) typeObject.get("data");
                            for(int m = 0; m < groupArray.size(); m++)
                            {
                                JSONObject data = groupArray.getJSONObject(m);
                                JSONArray kpiArray = (JSONArray) data.get("data");
                                List<KPI> subKpiList = new ArrayList<>();
                                for (int n = 0; n < kpiArray.size(); n++)
                                {
                                    subKpiList.add(JSON.parseObject(kpiArray.getJSONObject(n).toJSONString(), KPI.class));
                                }
                                // The group object itself becomes a first-row KPI, and its parsed
                                // children become its second-row choices.
                                KPI kpi = JSON.parseObject(data.toJSONString(), KPI.class);
                                kpi.setSubKPI(subKpiList);
                                kpiList.add(kpi);
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        setKPI1();
    }

    /**
     * Each button's id is set to its index, so getCheckedRadioButtonId gives the position in
     * kpiList directly. Adding a button that is already checked makes RadioGroup record it and
     * call its listener, so building the row also selects the first entry and starts the load
     * chain.
     */
    private void setKPI1()
    {
        rg_type1.removeAllViews();
        for(int i = 0; i < kpiList.size(); i++)
        {
            RadioButton view = (RadioButton)LayoutInflater.from(getContext()).inflate(R.layout.view_radio_menuitem, rg_type1, false);
            view.setId(i);
            view.setText(kpiList.get(i).getName());
            view.setChecked(i == 0);
            rg_type1.addView(view);
        }
    }

    private void setKPI2()
    {
        rg_type2.removeAllViews();
        // Reads the sub-KPIs of the first-row entry currently checked, using that button's id as
        // the index.
        List<KPI> kpis = kpiList.get(rg_type1.getCheckedRadioButtonId()).getSubKPI();
        for(int i = 0; i < kpis.size(); i++)
        {
            RadioButton view = (RadioButton)LayoutInflater.from(getContext()).inflate(R.layout.view_radio_menuitem, rg_type2, false);
            view.setId(i);
            String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_LOTTYPE", "arcs");
            // Scheme-ranking labels outside pk10 show the cycle when one is set: a KPI named N
            // with scycle 5 is labelled N-5期. Other kinds show only the name.
            if(caihuangType.getLotid().equals("pk10") || !lotType.equals("schs"))
            {
                view.setText(kpis.get(i).getName());
            }
            else if(lotType.equals("schs"))
            {
                if(kpis.get(i).getScycle() != null)
                {
                    view.setText(kpis.get(i).getName() + "-" + kpis.get(i).getScycle() + "期");
                }
                else
                {
                    view.setText(kpis.get(i).getName());
                }
            }
            // Checking the first button as it is added calls the rg_type2 listener, which loads
            // page 1 for that choice.
            view.setChecked(i == 0);
            rg_type2.addView(view);
        }
    }

    /**
     * Called as the user switches to or away from this page. On showing, the countdown is
     * refreshed. KPIs are loaded only when the view already exists (rg_type1 set) and neither rows
     * nor KPIs are loaded yet. On hiding, the countdown is stopped.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && caihuangType != null)
        {
            CHServerAPI.getNextIssue(getContext(), caihuangType.getLotid(), requestReceiver);
            if(rankEntities.size() == 0 && rg_type1 != null && kpiList.size() == 0)
            {
                String kpis = PreferencesUtils.getString(getContext(), "PREFERENCE_KPI");
                if(StringUtils.isEmpty(kpis))
                {
                    CHServerAPI.getAllKPI(getContext(), requestReceiver);
                }
                else
                {
                    initKPIUI(kpis);
                }
            }
        }
        else if(cv_countdownView != null)
            cv_countdownView.stop();
    }

    /**
     * Builds and posts one page request for the current choices, and the reply returns with
     * request id 0. It needs a checked button in the first row, and for non-_tt kinds also in the
     * second, since those ids index kpiList and its sub-list.
     */
    private void getList()
    {
        // The progress HUD is shown only when the list is empty, so paging does not cover the
        // screen. requestReceiver dismisses it.
        if(rankEntities.size() == 0)
            SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS, null);
        if(page == 1)
            rankEntities.clear();
        String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_LOTTYPE", "arcs");
        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));
        nameValuePairList.add(new BasicNameValuePair("num", "20"));
        nameValuePairList.add(new BasicNameValuePair("page", page + ""));
        KPI kpi = null;
        if(lotType != null && lotType.endsWith("_tt"))
            kpi = kpiList.get(rg_type1.getCheckedRadioButtonId());
        else
            kpi = (KPI) kpiList.get(rg_type1.getCheckedRadioButtonId()).getSubKPI().get(rg_type2.getCheckedRadioButtonId());
        nameValuePairList.add(new BasicNameValuePair("kpi", kpi.getKpi()));
        String url = CHServerAPI.CH_RANK_URL;
        // The two _tt kinds use their own URLs and send the day setting as name. The other kinds
        // send lottype and day to the common ranking URL.
        if(lotType.equals("arcs_tt"))
        {
            url = CHServerAPI.CH_RANK_ART_TT_URL;
            nameValuePairList.add(new BasicNameValuePair("name", PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_DAY", "10")));
        }
        else if(lotType.equals("schs_tt"))
        {
            url = CHServerAPI.CH_RANK_SCH_TT_URL;
            nameValuePairList.add(new BasicNameValuePair("name", PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_DAY", "10")));
        }
        else
        {
            nameValuePairList.add(new BasicNameValuePair("lottype", lotType));
            String day = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_DAY", "10");
            // For pk10 scheme rankings the default day value 10 is sent as 20. Any other stored
            // value is sent unchanged.
            if(caihuangType.getLotid().equals("pk10") && lotType.equals("schs") && day.equals("10"))
                day = "20";
            nameValuePairList.add(new BasicNameValuePair("day", day));
        }
        // Scheme kinds outside pk10 also send a cycle: the KPI band for schs_tt and its scycle for
        // schs.
        if(lotType.startsWith("schs") && !caihuangType.getLotid().equals("pk10"))
            nameValuePairList.add(new BasicNameValuePair("scycle",  lotType.endsWith("_tt") ? kpi.getBand() : kpi.getScycle()));
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // All parameters travel inside the single code field built by getCommonCode.
        nameValuePairs.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), nameValuePairList)));
        if(caihuangType.getLotid().equals("pk10"))
            System.getProperties();
        connectionHelper.httpPost(url, 0, nameValuePairs, requestReceiver, APPSUtil.getUserAgent(getActivity()));
    }

    /**
     * Handles a non-empty reply body by request id. Id 0 is a ranking page, NEXT_ISSUE_REQUESTID
     * restarts the countdown, and KPIS_REQUESTID caches and applies the KPI definitions. Any
     * exception while parsing is logged and the reply is dropped.
     */
    private void parseJson(String json, int requestId)
    {
        if(StringUtils.isBlank(json))
            return;

        try
        {
            if(0 == requestId)
            {
                String lotType = PreferencesUtils.getString(getContext(), "PREFERENCE_RANK_LOTTYPE", "arcs");
                if(lotType != null && lotType.endsWith("_tt"))
                {
                    // _tt replies are unwrapped to their inner data object, and every "list": key
                    // is renamed to "data":. A body like {"data":{"list":[…]}} becomes
                    // {"data":[…]}, which fits the same parsing as the other kinds.
                    String data = JSON.parseObject(json).getString("data");
                    data = data.replace("\"list\":", "\"data\":");
                    json = data;
                }
                // A first page replaces the rows, so the adapter is emptied before the new rows
                // are added.
                if (page == 1)
                {
                    rankEntities.clear();
                    rankAdapter.setData(rankEntities, true);
                }
                CHCommonListData listData = new Gson().fromJson(json, CHCommonListData.class);
                // Unwrapped _tt bodies are accepted without checking the success flag, since that
                // flag belonged to the outer object.
                if(listData.isSuccess() || (lotType != null && lotType.endsWith("_tt")))
                {
                    String cacheData = String.valueOf(CHCommonUtil.getCHJSONArrayDataByJson(json));
                    List<CHArticle> list = new Gson().fromJson(cacheData, new TypeToken<List<CHArticle>>(){}.getType());
                    for(int i = 0; i < list.size(); i++)
                    {
                        CHArticle cHArticle = list.get(i);
                        // 补上当前彩种的编号和名称
                        cHArticle.setLotid(caihuangType.getLotid());
                        cHArticle.setLotname(caihuangType.getLotname());
                    }
                    rankEntities.addAll(list);
                    rankAdapter.setData(rankEntities, true);
                    // A first page whose row count is not a multiple of 20, such as 7 rows, means
                    // there is nothing more to fetch. Pull-up is therefore turned off until the
                    // next pull-down.
                    if (page == 1 && rankEntities.size() > 0 && rankEntities.size() % 20 != 0)
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if(tv_article != null)
                    {
                        if(lotType != null && lotType.equals("arcs"))
                        {
                            tv_article.setText("最新文章");
                        }
                        else
                        {
                            tv_article.setText("最新方案");
                        }
                    }
                }
                else if(listData.getMessage() != null)
                {
                    ToastUtils.toast(getActivity(), listData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            }
            else if(CHServerAPI.NEXT_ISSUE_REQUESTID == requestId)
            {
                CHCommonData commonData = new Gson().fromJson(json, CHCommonData.class);
                if (commonData.isSuccess())
                {
                    String cacheData = String.valueOf(CHCommonUtil.getCHJSONOjbectDataByJson(json));
                    NextIssue nextIssue = new Gson().fromJson(cacheData, new TypeToken<NextIssue>(){}.getType());
                    tv_term_no.setText("距离" + (nextIssue.getIssue() != null ? nextIssue.getIssue() : "") + "开奖剩余");
                    // The countdown runs for etime from now, and the end time is recorded as the
                    // current time plus etime.
                    nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
                    cv_countdownView.start(nextIssue.getEtime());
                }
                else if(commonData.getMessage() != null)
                {
                    ToastUtils.toast(getActivity(), commonData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            }
            else if(CHServerAPI.KPIS_REQUESTID == requestId)
            {
                CHCommonData commonData = new Gson().fromJson(json, CHCommonData.class);
                if (commonData.isSuccess())
                {
                    // Only a successful reply is cached, so later views skip the KPI request.
                    PreferencesUtils.putString(getContext(), "PREFERENCE_KPI", json);
                    initKPIUI(json);
                }
                else if(commonData.getMessage() != null)
                {
                    ToastUtils.toast(getActivity(), commonData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            }
        }
        catch (Exception e)
        {
            Log.d("parse json: " + json + ",", e.getMessage());
        }
    }

    /**
     * Shared callback for every request from this fragment. Only result code 10200 with a
     * non-empty body is parsed, and anything else shows a network error toast. In both cases the
     * pull refresh is finished and the HUD dismissed.
     */
    private final RequestReceiver requestReceiver = new RequestReceiver()
    {
        @Override
        public void onResult(int resultCode, int requestId, String result)
        {
            if (resultCode == 10200 && result != null && result.length() > 0)
            {
                parseJson(result, requestId);
            }
            else
            {
                ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", Toast.LENGTH_SHORT, 2);
            }
            refreshListView.onRefreshComplete();
            SVProgressHUD.dismissDelay(getContext());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // 列表位置包含头部视图
        int index = position - refreshListView.getRefreshableView().getHeaderViewsCount();
        if (index < 0 || index >= rankEntities.size())
            return;
        CHArticle rankEntity = rankEntities.get(index);
    }

    /**
     * Each animation cancels a running opposite one and returns early if its own is already
     * running, so the two never run together.
     */
    AnimatorSet backAnimatorSet;
    AnimatorSet hideAnimatorSet;

    /**
     * Slides the header back to its resting place (translationY 0) over 300 ms, starting from
     * wherever it is now.
     */
    private void animateBack()
    {
        if (ll_header == null)
        {
            return;
        }

        if (hideAnimatorSet != null && hideAnimatorSet.isRunning())
        {
            hideAnimatorSet.cancel();
        }

        if (backAnimatorSet != null && backAnimatorSet.isRunning())
        {
            return;
        }
        backAnimatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(ll_header, View.TRANSLATION_Y, ll_header.getTranslationY(), 0);
        List<Animator> list = new ArrayList<>();
        list.add(animator);
        backAnimatorSet.setDuration(300);
        backAnimatorSet.playTogether(list);
        backAnimatorSet.start();
    }

    /**
     * Slides the header up by its full height over 200 ms, starting from its current offset, so it
     * moves out of view.
     */
    private void animateHide()
    {

        if (backAnimatorSet != null && backAnimatorSet.isRunning())
        {
            backAnimatorSet.cancel();
        }

        if (hideAnimatorSet != null && hideAnimatorSet.isRunning())
        {
            return;
        }
        hideAnimatorSet = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator
                .ofFloat(ll_header, View.TRANSLATION_Y, ll_header.getTranslationY(), -ll_header.getHeight());
        List<Animator> list = new ArrayList<>();
        list.add(animator);
        hideAnimatorSet.setDuration(200);
        hideAnimatorSet.playTogether(list);
        hideAnimatorSet.start();
    }

    /**
     * Minimum vertical movement in pixels before a drag counts as having a direction.
     */
    private final static int touchSlop = 4;
    /**
     * Hides the header on an upward drag and shows it on a downward one, but only once the first
     * visible item is past the top. It returns false in every case so the list still handles the
     * touch.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener()
    {

        float lastY = 0;
        float currentY = 0;

        int lastDirection = 0;/* 上次移动的距离 0:未移动，正数：向下，负数：向上 */
        int currentDirection = 0;/* 本次移动的距离 0:未移动，正数：向下，负数：向上 */

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    lastY = event.getY();
                    currentY = event.getY();
                    currentDirection = lastDirection = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    /* 只在第一个可见的Item不是第一个时处理 */
                	if(refreshListView.getRefreshableView().getFirstVisiblePosition() > 0)
                	{
		                float y = event.getY();
		                if (Math.abs(y - lastY) > touchSlop)
		                {
		
		                    currentY = y;
		                    // The sign of the distance from where the finger went down gives the
		                    // direction: negative is an upward drag, positive a downward one.
		                    currentDirection = (int)(currentY - lastY);
		                    if (lastDirection == currentDirection)
		                    {
		                        return false;
		                    }
		                    if (currentDirection < 0)
		                    {
		                        animateHide();
		                    }
		                    else
		                    {
		                        animateBack();
		                    }
		                }
                	}
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Ending or cancelling a gesture resets both directions, so the next drag
                    // starts fresh.
                    currentDirection = lastDirection = 0;
                    break;
            }
            return false;
        }
    };

    /**
     * Shows the header whenever the list is at its first item. During a fling, it hides the header
     * when the first visible position grows past the one from the previous call and shows it when
     * that position shrinks.
     */
    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {
        int lastPosition = 0;
        int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            this.scrollState = scrollState;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            if (firstVisibleItem == 0)
            {
                animateBack();
            }
            if (firstVisibleItem > 0)
            {
                if (firstVisibleItem > lastPosition && scrollState == SCROLL_STATE_FLING)
                {
                    animateHide();
                }
                if (firstVisibleItem < lastPosition && scrollState == SCROLL_STATE_FLING)
                {
                    animateBack();
                }
            }
            lastPosition = firstVisibleItem;
        }
    };
}
