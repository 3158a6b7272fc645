/*
 * Shows one paged list of the user's records, where the position argument (0 to 3) picks the
 * header row and the server URL. onResume reuses a list already in loadedMap or calls getList,
 * which checks for a logged-in user and then posts the page number folded into one "code"
 * parameter. requestReceiver sends responses for request codes 0 to 3 to parseJson, which adds the
 * items to collectionList and refreshes the adapter. A response for request code 11 instead
 * removes the entry at deletedCollectionPosition. Pulling down reloads from page 1, and pulling up
 * asks for the next page only while the list size is a multiple of 20.
 */
package net.taltaria.caihuang.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.adapter.UserCenterListAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.UserCenterItem;
import net.taltaria.lottery.modules.LCBaseFragment;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 投注记录Fragment
 */
public class UserCenterFragment extends LCBaseFragment {

    private static final String ARG_POSITION = "position";
    /**
     * Chosen once from the arguments. It picks the header, the URL and the request code, and
     * serves as the loadedMap key.
     */
    private int position;

    /**
     * 数据列表
     */
    private PullToRefreshListView refreshListView;
    private UserCenterListAdapter userCenterListAdapter;
    /**
     * Keyed by position, and it only ever receives this fragment's own position. The value stored
     * is the collectionList object itself, so later changes to that list show up here too.
     */
    private final Map<Integer, List<UserCenterItem>> loadedMap = new HashMap<>();
    private final List<UserCenterItem> collectionList = new ArrayList<>();
    /**
     * 1-based page of the last request; getList's parameter shadows it, so callers pass this field
     * in.
     */
    private int page = 1;

    private LinearLayout ll_title1, ll_title2, ll_title3, ll_title4;
    private TextView tv_nodata;
    /**
     * Index of the entry to remove once a request-code-11 response reports status "1", or -1 when
     * there is none.
     */
    private int deletedCollectionPosition = -1;

    public static UserCenterFragment newInstance(int position) {
        UserCenterFragment fragment = new UserCenterFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the bundle set by newInstance; a fragment created without arguments would fail
        // here.
        position = getArguments().getInt(ARG_POSITION);
    }

    /**
     * 向fragmentpager填充布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_usercenter_list, container, false);

        ll_title1 = (LinearLayout) rootView.findViewById(R.id.ll_title1);
        ll_title2 = (LinearLayout) rootView.findViewById(R.id.ll_title2);
        ll_title3 = (LinearLayout) rootView.findViewById(R.id.ll_title3);
        ll_title4 = (LinearLayout) rootView.findViewById(R.id.ll_title4);

        // Shows only the header row that belongs to this list; a position outside 0 to 3 leaves
        // all four as the layout defines them.
        if (position == 0) {// 充值记录
            ll_title1.setVisibility(View.VISIBLE);
            ll_title2.setVisibility(View.GONE);
            ll_title3.setVisibility(View.GONE);
            ll_title4.setVisibility(View.GONE);
        } else if (position == 1) {// 彩票投注
            ll_title1.setVisibility(View.GONE);
            ll_title2.setVisibility(View.VISIBLE);
            ll_title3.setVisibility(View.GONE);
            ll_title4.setVisibility(View.GONE);
        } else if (position == 2) {// 追号记录
            ll_title1.setVisibility(View.GONE);
            ll_title2.setVisibility(View.GONE);
            ll_title3.setVisibility(View.VISIBLE);
            ll_title4.setVisibility(View.GONE);
        } else if (position == 3) {// 合买收藏
            ll_title1.setVisibility(View.GONE);
            ll_title2.setVisibility(View.GONE);
            ll_title3.setVisibility(View.GONE);
            ll_title4.setVisibility(View.VISIBLE);
        }
        tv_nodata = (TextView) rootView.findViewById(R.id.tv_nodata);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.listView_usercenterlist);
        userCenterListAdapter = new UserCenterListAdapter(getActivity(), position, UserCenterFragment.this);
        refreshListView.setAdapter(userCenterListAdapter);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                collectionList.clear();
                page = 1;
                // Restores BOTH because parseJson may have narrowed the list to pull-down only
                // after a short first page.
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                getList(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded yet, pulling up just loads page 1.
                if (collectionList == null || collectionList.size() == 0) {
                    page = 1;
                    getList(page);
                } else if (page > 1 && collectionList.size() > 0 && collectionList.size() % 20 != 0) {
                    Toast.makeText(mActivity, "数据已经全部加载", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshListView.onRefreshComplete();
                        }
                    }, 200);
                } else if (collectionList.size() % 20 == 0) {
                    page++;
                    getList(page);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the list kept from an earlier load instead of asking the server again.
        if (loadedMap.containsKey(position)) {
            userCenterListAdapter.setData(loadedMap.get(position), true);
        } else {
            // The progress HUD is shown only when the fragment is visible, but the request is made
            // either way.
            if (isVisible) {
                SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS, null);
            }
            getList(page);
        }
    }


    /**
     * 加载列表数据
     */
    private void getList(int page) {
        // Without a user, no request is sent: the list is hidden, the prompt text is shown and the
        // HUD is closed.
        if (LoginRegisterUtils.getUser(mActivity) == null) {
            tv_nodata.setVisibility(View.VISIBLE);
            tv_nodata.setText("登录后查看");
            refreshListView.setVisibility(View.GONE);
            SVProgressHUD.dismiss(getContext());
            return;
        } else {
            // Resets the text left by the login prompt but keeps it hidden until parseJson finds
            // page 1 empty.
            tv_nodata.setText("没有数据");
            tv_nodata.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        }
        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
        List<NameValuePair> stringList = CommonUtil.getCommonParametersWithUser(mActivity);
        // The page number joins the common user parameters, and all of them are then folded into
        // the single "code" value that is actually posted.
        stringList.add(new BasicNameValuePair("page", page + ""));
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), stringList)));
        // The position is also sent as the request code, which is how requestReceiver sends the
        // reply to parseJson.
        if (position == 3) {// 合买收藏
            connectionHelper.httpPost(CHServerAPI.CH_FOLLOWEDLIST_URL, position, params, requestReceiver,
                    APPSUtil.getUserAgent(getActivity()));
        } else if (position == 2) {// 追号记录
            connectionHelper.httpPost(CHServerAPI.CH_CONSUMLIST_SETS_URL, position, params, requestReceiver,
                    APPSUtil.getUserAgent(getActivity()));
        } else if (position == 1) {// 彩票投注
            connectionHelper.httpPost(CHServerAPI.CH_CONSUMLIST_URL, position, params, requestReceiver,
                    APPSUtil.getUserAgent(getActivity()));
        } else if (position == 0) {// 充值记录
            connectionHelper.httpPost(CHServerAPI.CH_RECHARGELIST_URL, position, params, requestReceiver,
                    APPSUtil.getUserAgent(getActivity()));
        }
    }

    /**
     * 解析列表json数据
     */
    private void parseJson(String jsonData) {
        // Blank input adds nothing; the caller still closes the HUD and the pull indicator.
        if (StringUtils.isBlank(jsonData)) {
            return;
        }
        try {
            Gson gson = new Gson();
            // The reply is parsed twice: first for the success flag and message, then for the item
            // array pulled out by getCHJSONArrayDataByJson.
            CHCommonListData listData = gson.fromJson(jsonData, CHCommonListData.class);
            if (listData.isSuccess()) {
                // Page 1 replaces the list, which matters on the onResume path where nothing
                // cleared it beforehand.
                if (page == 1) {
                    collectionList.clear();
                }
                List<UserCenterItem> collectionListItems = new Gson().fromJson(
                        CHCommonUtil.getCHJSONArrayDataByJson(jsonData),
                        new TypeToken<List<UserCenterItem>>() {
                        }.getType());
                collectionList.addAll(collectionListItems);
                // A first page whose size is not a multiple of 20 has no next page, so only
                // pull-down stays enabled.
                if (page == 1 && collectionList.size() > 0 && collectionList.size() % 20 != 0) {
                    refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

                if (collectionList != null && collectionList.size() > 0) {
                    userCenterListAdapter.setData(collectionList, true);
                    loadedMap.put(position, collectionList);
                } else {
                    // The empty-data text replaces the list only when the first page is empty; an
                    // empty later page leaves the list as it is.
                    if (page == 1) {
                        tv_nodata.setVisibility(View.VISIBLE);
                        refreshListView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (listData.getMessage() != null) {
                    // A failed reply shows the server's message, if there is one, and leaves the
                    // list unchanged.
                    ToastUtils.toast(getActivity(), listData.getMessage(), 0, 2);
                }
            }
        } catch (Exception e) {
            // Any parse error closes the HUD and is only logged, so the list keeps its previous
            // contents.
            SVProgressHUD.dismiss(getContext());
            Log.d("parse json: " + jsonData + ",", e.getMessage());
        }
    }

    private final RequestReceiver requestReceiver = new RequestReceiver() {
        @Override
        public void onResult(int responseCode, int requestCode, String response) {
            // All four list codes are handled alike; each needs response code 10200 and a
            // non-empty body.
            if (requestCode == 0 && responseCode == 10200 && response != null
                    && (response.length() > 0)) {
                parseJson(response);
            } else if (requestCode == 1 && responseCode == 10200 && response != null
                    && (response.length() > 0)) {
                parseJson(response);
            } else if (requestCode == 2 && responseCode == 10200 && response != null
                    && (response.length() > 0)) {
                parseJson(response);
            } else if (requestCode == 3 && responseCode == 10200 && response != null
                    && (response.length() > 0)) {
                parseJson(response);
            } else if (requestCode == 11 && responseCode == 10200 && response != null
                    && (response.length() > 0)) {// 取消收藏
                if (StringUtils.isBlank(response)) {
                    if (isGetActivity()) {
                        ToastUtils.toast(mActivity, "取消收藏失败 ", 2, 2);
                    }
                } else {
                    try {
                        BaseModel model = JSON.parseObject(response, BaseModel.class);
                        if (model != null && model.getStatus() != null) {
                            // Status "1" removes the marked entry, clears the mark and redraws the
                            // list. Any other status shows the server's message.
                            if (model.getStatus().equals("1")) {
                                if (isGetActivity()) {
                                    ToastUtils.toast(mActivity, "取消收藏成功");
                                    collectionList.remove(deletedCollectionPosition);
                                    deletedCollectionPosition = -1;
                                    userCenterListAdapter.setData(collectionList, true);
                                }
                            } else {
                                if (isGetActivity()) {
                                    ToastUtils.toast(mActivity, "取消收藏失败 " + ((model.getMessage() != null)
                                            ? model.getMessage() : ""), 2, 2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("parse json: " + response + ",", e.getMessage());
                    }
                }
            } else {
                // Any other code, any response code other than 10200, or an empty body ends here.
                if (isGetActivity()) {
                    ToastUtils.toast(mActivity, "网络出现问题，请检查您的网络", 0, 2);
                }
            }
            // Runs after every branch, so the pull indicator and the progress HUD are always
            // closed.
            refreshListView.onRefreshComplete();
            SVProgressHUD.dismiss(getContext());
        }
    };

    /**
     * Toasts need an activity, so messages are skipped when it is null.
     */
    private boolean isGetActivity() {
        return mActivity != null;
    }

}
