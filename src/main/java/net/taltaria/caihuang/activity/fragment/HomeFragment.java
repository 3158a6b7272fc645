/*
 * Shows a home list of CaihuangEntity items fetched from the server, with a header that shows
 * either login and register buttons or the stored user's name. onCreateView wires the views and
 * adapter, then calls refeshList when the list is still empty. The shared requestReceiver passes a
 * good response to parseJson, which refills caihuangEntities, stamps each entity's end time and
 * hands the list to HomeAdapter. The loading flag blocks overlapping requests until onResult
 * clears it. Visibility changes start or cancel the adapter's refresh timer and re-read the stored
 * user, while adapter callbacks switch MainActivity tabs.
 */
package net.taltaria.caihuang.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.activity.adapter.HomeAdapter;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.CaihuangEntity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.activity.RegisterActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomeFragment extends CHBaseFragment implements LoginListener, AdapterView.OnItemClickListener {

    /**
     * Backs the adapter and is owned here: parseJson clears and refills it. A size of 0 means
     * nothing has loaded yet, which decides whether onCreateView fetches and whether refeshList
     * shows the full-screen HUD.
     */
    private final List<CaihuangEntity> caihuangEntities = new ArrayList<>();
    private PullToRefreshListView refreshListView;
    /**
     * Set at the start of refeshList and cleared only in requestReceiver.onResult, so a second
     * call while a request is in flight returns without sending anything.
     */
    private boolean loading;
    private HomeAdapter homeAdapter;

    private ProgressBar pb_progress;
    private Button loginButton;
    private Button registerButton;
    private TextView usernameTextView;

    private User user;


    /**
     * The param argument is ignored; each call returns a new fragment with no arguments.
     */
    public static HomeFragment getInstance(String param) {
        HomeFragment f = new HomeFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        // The stored user is read before initViews so the header reflects the saved login state on
        // first draw.
        user = LoginRegisterUtils.getUser(getContext());
        initViews(user, view);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.lv_results);
        refreshListView.setOnItemClickListener(this);
        refreshListView.getRefreshableView().setFooterDividersEnabled(true);
        homeAdapter = new HomeAdapter(this);
        refreshListView.setAdapter(homeAdapter);
        // Pull gestures start disabled; the mode becomes BOTH only when onPullDownToRefresh runs.
        refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                refeshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        refreshListView.setRefreshing();
        // The fetch runs only when no entities are held, so a view recreated after a successful
        // load does not request again.
        if (caihuangEntities.size() == 0) {
            refeshList();
        }

        return view;
    }

    /**
     * The loginButton null check keeps updateUIByUser from touching views before onCreateView has
     * run. The adapter's timer runs only while the page is visible to the user and is cancelled
     * when it is hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (loginButton != null) {
                user = LoginRegisterUtils.getUser(getContext());
                updateUIByUser(user);
            }
            if (homeAdapter != null) {
                homeAdapter.startRefreshTime();
            }
        } else {
            if (homeAdapter != null) {
                homeAdapter.cancelRefreshTime();
            }
        }
    }
    /**
     * The timer is cancelled with the view so it does not keep running against a list that no
     * longer exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (homeAdapter != null) {
            homeAdapter.cancelRefreshTime();
        }
    }
    private void initViews(User user, View view) {
        loginButton = (Button) view.findViewById(R.id.bt_login);
        registerButton = (Button) view.findViewById(R.id.bt_register);
        usernameTextView = (TextView) view.findViewById(R.id.tv_username);
        // Tapping the username selects tab 3 in MainActivity, which this cast requires to be the
        // host.
        usernameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getContext()).setTabSelected(3);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CHLoginActivity.class);
                intent.putExtra("apiType", "CH_AND");
                // Request code 1001 marks login and 1002 marks register; onActivityResult matches
                // both and re-reads the stored user whatever the result code.
                startActivityForResult(intent, 1001);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), RegisterActivity.class);
                intent.putExtra("apiType", "CH_AND");
                startActivityForResult(intent, 1002);
            }
        });

        updateUIByUser(user);
    }


    /**
     * Success needs code 10200 and a non-empty body; anything else shows a network toast.
     */
    private final RequestReceiver requestReceiver = new RequestReceiver() {
        @Override
        public void onResult(int responseCode, int tag, String response) {
            if (responseCode == 10200 && response != null && response.length() > 0) {
                parseJson(response,tag);
            } else {
                ToastUtils.toast(getActivity(), "网络出现问题，请检查您的网络", 0, 2);
            }
            // This cleanup runs after both branches, so the spinner, HUD and progress bar always
            // close and loading is reset, allowing the next refresh.
            refreshListView.onRefreshComplete();
            SVProgressHUD.dismiss(getContext());
            pb_progress.setVisibility(View.GONE);
            loading = false;
        }


    };

    public void refeshList() {
        if (loading) {
            return;
        }
        loading = true;
        // The blocking HUD is shown only when there is no data yet; on a reload just the small
        // progress bar appears over the existing list.
        if (caihuangEntities.size() == 0) {
            SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS, null);
        }
        pb_progress.setVisibility(View.VISIBLE);

        ConnectionHelper helper = ConnectionHelper.obtainInstance();
        List<NameValuePair> bodys = new ArrayList<>();
        // The body carries one "code" parameter, computed by CHServerAPI.getCommonCode from the
        // still-empty list. Tag 0 comes back in onResult and selects the branch in parseJson.
        bodys.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), bodys)));
        helper.httpPost(CHServerAPI.CH_HOME_URL, 0, bodys, requestReceiver, APPSUtil.getUserAgent(getActivity()));
    }


    private void parseJson(String json, int tag) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        // Only tag 0 is handled; responses with any other tag are ignored.
        if (tag == 0) {
            try {
                // The response is parsed twice: once into the envelope for the success flag and
                // message, then the array extracted by CHCommonUtil is parsed as the entity list.
                CHCommonListData chCommonData = new Gson().fromJson(json, CHCommonListData.class);
                if (chCommonData.isSuccess()) {
                    // The list is cleared only on success, so a failed response keeps the previous
                    // rows on screen.
                    caihuangEntities.clear();
                    Gson gson = new Gson();
                    String jsonData = String.valueOf(CHCommonUtil.getCHJSONArrayDataByJson(json));
                    List<CaihuangEntity> entityList = gson.fromJson(jsonData, new TypeToken<List<CaihuangEntity>>() {
                    }.getType());
                    caihuangEntities.addAll(entityList);
                    // Each end time is one clock reading plus the entity's etime; for example,
                    // current 1,000,000 plus etime 90,000 gives an end time of 1,090,000.
                    long current = System.currentTimeMillis();
                    for (CaihuangEntity caihuangEntity : caihuangEntities) {
                        caihuangEntity.setEndTime(current + caihuangEntity.getEtime());
                    }
                    homeAdapter.setData(caihuangEntities, true);
                } else {
                    if (chCommonData.getMessage() != null) {
                        ToastUtils.toast(getActivity(), chCommonData.getMessage(), 0, 2);
                    }
                }
            } catch (Exception e) {
                // Any parse error is only logged, with the raw JSON as the log tag; if it happens
                // after the clear, the list may stay emptied or partly filled.
                Log.d("parse json: " + json + ",", e.getMessage());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; the user is re-read from storage after either activity
        // returns.
        if (requestCode == 1002 || requestCode == 1001) {
            user = LoginRegisterUtils.getUser(getContext());
            updateUIByUser(user);
        }
    }

    /**
     * Toggles the header: with a user, the buttons hide and the name shows; with null, the
     * reverse.
     */
    private void updateUIByUser(User user) {
        if (user != null) {
            loginButton.setVisibility(View.GONE);
            registerButton.setVisibility(View.GONE);
            usernameTextView.setVisibility(View.VISIBLE);
            usernameTextView.setText(user.getUsername());
        } else {
            loginButton.setVisibility(View.VISIBLE);
            registerButton.setVisibility(View.VISIBLE);
            usernameTextView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLoginSuccess(User user) {
        updateUIByUser(user);
    }

    @Override
    public void onLoginFailed(String msg) {
        updateUIByUser(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CaihuangEntity chatRoom = caihuangEntities.get(position);
    }

    /**
     * The following four methods are called from the adapter. Each selects a MainActivity tab (1,
     * 2, 10000 or 10001) and passes the index CHCommonUtil derives from the entity's lotid.
     */
    public void onClickHistoryNumber(CaihuangEntity caihuangEntity) {
        ((MainActivity) getContext()).setTabSelected(1, CHCommonUtil.getIndexByLotid(caihuangEntity.getLotid()));
    }

    public void onClickRank(CaihuangEntity caihuangEntity) {
        ((MainActivity) getContext()).setTabSelected(2, CHCommonUtil.getIndexByLotid(caihuangEntity.getLotid()));
    }

    public void onClickFree(CaihuangEntity caihuangEntity) {
        ((MainActivity) getContext()).setTabSelected(10000, CHCommonUtil.getIndexByLotid(caihuangEntity.getLotid()));
    }

    public void onClickChengji(CaihuangEntity caihuangEntity) {
        ((MainActivity) getContext()).setTabSelected(10001, CHCommonUtil.getIndexByLotid(caihuangEntity.getLotid()));
    }
}
