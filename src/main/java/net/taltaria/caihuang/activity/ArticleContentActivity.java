/*
 * Shows one paid lottery recommendation, either an article or a multi-issue scheme, with a
 * countdown to the next draw and a paywall. onCreate reads the CaihuangType extra, then initView
 * wires the views and calls getData, which posts on tunnel 0. requestReceiver sends that reply to
 * parseJson, which fills article, starts the countdown and calls updateView; updateView loads the
 * HTML body through showcontent or shows the toll panel. Pay buttons open ArticlePayActivity for a
 * result, onActivityResult asks for confirmation, and fukuan posts on tunnel 1, whose success
 * loads the body. arctype picks the endpoints and the id parameter name for every request.
 */
package net.taltaria.caihuang.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.caihuang.model.NextIssue;
import net.taltaria.caihuang.model.SetPrices;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.LotteryNumberUtils;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.TimeUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.countdownview.CountdownView;
import net.taltaria.lottery.widget.parallaxscroll.ParallaxScrollView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * 文章内容
 */
public class ArticleContentActivity extends LCBaseActivity implements OnClickListener, LoginListener {

    /**
     * Id from the launch extra, sent as "aid" or "id" depending on arctype; the literal "-100"
     * skips the network fetch in both initView and the refresh button.
     */
    private String aid;

    private WebView wv_article_contetnt;
    private TextView tv_title;
    private TextView tv_article_title;
    private TextView tv_article_ename;
    private TextView tv_article_date;
    private TextView tv_awardcode;
    private TextView tv_toll_tip, tv_toll_pay, tv_toll_tip_title, tv_toll_tip_now;
    private LinearLayout ll_tip_now;
    private TextView tv_empty;
    private CountdownView cv_countdownView;
    private TextView tv_term_no;
    private TextView tv_expert_history;
    private TextView tv_expert_homepage;
    /**
     * Launch extra read without a null check in onCreate, so the activity needs it; its lotid goes
     * into every request and its uid is the eid sent when paying.
     */
    private CaihuangType caihuangType;
    private RelativeLayout rl_toll;
    /**
     * Last parsed article, or null until parseJson succeeds; click handlers that need it return
     * early while it is null, but fukuan and showcontent read it directly.
     */
    private CHArticle article;
    private ParallaxScrollView pScrollView;
    /**
     * These values are request codes, selectedIndex extras for ArticlePayActivity and
     * onActivityResult case labels; RESULT_BY_EACH also indexes the per-article plan in
     * setPriceList.
     */
    private static final int RESULT_BY_EACH = 0;
    private static final int RESULT_BY_DAY = 1;
    private static final int RESULT_BY_WEEK = 2;
    private static final int RESULT_BY_MONTH = 3;
    private Button bt_by_day, bt_by_week, bt_by_month;
    /**
     * "arcs" selects the article endpoints and the "aid" parameter; any other value uses the
     * scheme endpoints and "id", and updateView also checks "schs" and "stararc".
     */
    private String arctype = "arcs";

    /**
     * Both LoginListener callbacks are empty; payment checks currentUser from the base activity at
     * click time instead.
     */
    @Override
    public void onLoginFailed(String error) {
    }

    @Override
    public void onLoginSuccess(User user) {
    }

    /**
     * Order matters: initView calls getData, which needs caihuangType and arctype, and
     * initSetPrices writes to buttons that initView finds, so the intent is read first, then
     * views, then prices.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_content);
        super.setBackButton(this);

        ImageView iv = (ImageView) super.findViewById(R.id.iv_more);
        iv.setVisibility(View.VISIBLE);
        iv.setImageResource(R.drawable.bbs_icon_refresh);
        iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh repeats the initial load choice made at the end of initView, then
                // restarts the countdown from a fresh next-issue request.
                if ("-100".equals(aid)) {
                    tv_empty.setVisibility(View.VISIBLE);
                    if (article != null && article.getUsername() != null && article.getUsername().length() > 0) {
                        updateView(article);
                    }
                } else {
                    getData();
                }
                // Stopping first keeps the old countdown from ending and firing its own next-issue
                // request while the new one is in flight.
                cv_countdownView.stop();
                CHServerAPI.getNextIssue(ArticleContentActivity.this, caihuangType.getLotid(), requestReceiver);
            }
        });

        Intent intent = getIntent();
        caihuangType = (CaihuangType) intent.getSerializableExtra("CaihuangType");
        arctype = caihuangType.getLottype();
        aid = caihuangType.getAid();
        // A missing lottype falls back to the article endpoints.
        arctype = arctype == null ? "arcs" : arctype;
        pScrollView = (ParallaxScrollView) findViewById(R.id.ParallaxScrollView);
        initView();
        initSetPrices();
        MobclickAgent.onEvent(this, "ch_article");
    }

    /**
     * Price plans for this lottery; index 0 is the per-article plan, whose price parseJson
     * overwrites with the article's money and every pay button sends as each_price.
     */
    private List<SetPrices> setPriceList = new ArrayList<SetPrices>();

    /**
     * Loads the plans for the lottery and labels the day, week and month buttons with their prices
     * in coins.
     */
    private void initSetPrices() {
        setPriceList = CHCommonUtil.getSetPriceList(ArticleContentActivity.this, caihuangType.getLotid());

        bt_by_day.setText("包天(" + SetPrices.getByDayPrice(setPriceList) + "彩币)");
        bt_by_week.setText("包周(" + SetPrices.getByWeekPrice(setPriceList) + "彩币)");
        bt_by_month.setText("包月(" + SetPrices.getByMonthPrice(setPriceList) + "彩币)");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cv_countdownView != null) {
            cv_countdownView.stop();
        }
    }

    /**
     * Scrolls to the top twice: now, and again from a posted runnable that runs after messages
     * already queued on the main looper, such as layout passes that could move the position.
     */
    @Override
    public void onResume() {
        super.onResume();
        pScrollView.scrollTo(0, 0);

        Handler handler = new Handler();
        handler.post(new Runnable() {

            public void run() {
                if (pScrollView == null) return;

                pScrollView.scrollTo(0, 0);
            }
        });
    }

    private void initView() {
        cv_countdownView = (CountdownView) findViewById(R.id.cv_countdownView);
        // When the countdown reaches zero it asks for the next issue; requestReceiver restarts the
        // countdown from the reply.
        cv_countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {

            @Override
            public void onEnd(CountdownView cv) {
                cv_countdownView.stop();
                CHServerAPI.getNextIssue(ArticleContentActivity.this, caihuangType.getLotid(), requestReceiver);
            }
        });

        tv_term_no = (TextView) findViewById(R.id.tv_term_no);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("推荐详情");

        findViewById(R.id.tv_toll_pay).setOnClickListener(this);
        bt_by_day = (Button) findViewById(R.id.bt_by_day);
        bt_by_week = (Button) findViewById(R.id.bt_by_week);
        bt_by_month = (Button) findViewById(R.id.bt_by_month);
        bt_by_day.setOnClickListener(this);
        bt_by_week.setOnClickListener(this);
        bt_by_month.setOnClickListener(this);

        tv_article_title = (TextView) findViewById(R.id.tv_article_title);
        tv_article_ename = (TextView) findViewById(R.id.tv_article_ename);
        tv_article_date = (TextView) findViewById(R.id.tv_article_date);
        tv_toll_tip = (TextView) findViewById(R.id.tv_toll_tip);
        tv_toll_tip_now = (TextView) findViewById(R.id.tv_toll_tip_now);
        tv_toll_tip_title = (TextView) findViewById(R.id.tv_toll_tip_title);
        ll_tip_now = (LinearLayout) findViewById(R.id.ll_tip_now);
        tv_awardcode = (TextView) findViewById(R.id.tv_awardcode);
        tv_expert_history = (TextView) findViewById(R.id.tv_expert_history);
        tv_expert_homepage = (TextView) findViewById(R.id.tv_expert_homepage);
        rl_toll = (RelativeLayout) findViewById(R.id.rl_toll);

        wv_article_contetnt = (WebView) findViewById(R.id.wv_article_contetnt);
        CommonUtil.setWebSettings(ArticleContentActivity.this, wv_article_contetnt);
        tv_toll_pay = (TextView) findViewById(R.id.tv_toll_pay);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        tv_expert_history.setOnClickListener(this);
        tv_expert_homepage.setOnClickListener(this);
        tv_toll_pay.setOnClickListener(this);
        ImageView iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setVisibility(View.VISIBLE);
        iv_share.setOnClickListener(this);

        findViewById(R.id.bt_expert_homepage).setOnClickListener(this);
        findViewById(R.id.bt_expert_history).setOnClickListener(this);

        // The page client shows the progress HUD when a page starts and dismisses it on finish or
        // on a load error.
        wv_article_contetnt.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                SVProgressHUD.showInView(ArticleContentActivity.this, SVProgressHUD.Style.PROGRESS, null);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                wv_article_contetnt.setVisibility(View.VISIBLE);
                SVProgressHUD.dismiss(ArticleContentActivity.this);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                SVProgressHUD.dismiss(ArticleContentActivity.this);
                Utils.Toast(ArticleContentActivity.this, "网页加载失败，请检查您的网络");
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("mailto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("lc://clipboard")) {
                    CommonUtil.clipboard(url, ArticleContentActivity.this);
                    return true;
                } else if (url.startsWith("lc://viewall")) {
                    // Title and content come from the query string, URL-decoded, with an empty
                    // content and a fixed default title when absent.
                    Map<String, String> params = Utils.getUrlParametersMap(url);
                    String content = params.containsKey("content") ? params.get("content") : "";
                    String title = params.containsKey("title") ? params.get("title") : "指标内容";

                    title = URLDecoder.decode(title);
                    content = URLDecoder.decode(content);
                    // The separator depends on the lottery's stored mode, so commas in the content
                    // show in the user's chosen form.
                    String c = getSpearate();
                    // Both red and green spans become the same red font tag. For example, with a
                    // space separator, 1,2,<span class="ccred">3</span> displays as 1 2 and a red
                    // 3.
                    final String viewContent = content.replace("<span class=\"ccred\">", "<font color='#cd0000'>").replace("<span class=\"ccgreen\">", "<font color='#cd0000'>").replace("</span>", "</font>").replace(",",c);
                    // The copied text strips only the single-quoted red span and closing tags,
                    // then swaps commas the same way; with a space separator, <span
                    // class='ccred'>3</span>,4 copies as 3 4.
                    final String copyContent = content.replace("<span class='ccred'>", "").replace("</span>", "").replace(",", c);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(ArticleContentActivity.this);
                    dialog.setTitle(title);
                    dialog.setMessage(Html.fromHtml(viewContent));
                    // Opens SetSeparateActivity for the article's lottery; the next viewall reads
                    // the new choice through getSpearate.
                    dialog.setNeutralButton("设置分隔符", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ArticleContentActivity.this, SetSeparateActivity.class);
                            intent.putExtra("lotid", article.getLotid());
                            startActivity(intent);
                        }
                    });
                    dialog.setPositiveButton("关闭", null);
                    dialog.setNegativeButton("复制", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Copies the plain version, not the HTML shown in the dialog.
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("", copyContent);
                            cmb.setPrimaryClip(clipData);
                            ToastUtils.toast(ArticleContentActivity.this, "已经复制到剪贴板", 2, 2);
                        }
                    });
                    dialog.show();
                    return true;
                }
                return false;
            }
        });
        // Initial load: "-100" shows the empty view and uses an existing article if it has a
        // username; any other id fetches from the server.
        if ("-100".equals(aid)) {
            tv_empty.setVisibility(View.VISIBLE);
            if (article != null && article.getUsername() != null && article.getUsername().length() > 0) {
                updateView(article);
            }
        } else {
            getData();
        }
    }

    /**
     * The separator mode is stored per lottery id, read for the article's lottery (the SSC lottery
     * preference, default "cqssc", when there is none). Mode 3 keeps the stored custom string and
     * mode 1 uses a space. Modes 0 and 2 take that entry of R.array.separate_key. Any other value
     * uses a comma, as does a missing custom string.
     */
    public String getSpearate() {
        String lotid = article != null && !StringUtils.isEmpty(article.getLotid()) ? article.getLotid() : PreferencesUtils.getString(this, "PREFERENCE_SSC_LOTID", "cqssc");
        int c = PreferencesUtils.getInt(this, "separate_" + lotid);
        String resul = PreferencesUtils.getString(this, "separate_zdy_" + lotid);
        // Modes 0 and 2 index this array directly, so it needs at least three entries.
        String[] sps = getResources().getStringArray(R.array.separate_key);
        if (c == 3) {
        } else if (c == 1) {
            resul = " ";
        } else if(c > -1 && c < 3){
            resul = sps[c];
        }else {
            resul = ",";
        }

        return resul != null ? resul : ",";
    }

    /**
     * The id, lotid and common user parameters are folded by CHServerAPI.getCommonCode into one
     * "code" value, and only that is posted. Tunnel 0 routes the reply to parseJson, and
     * requestReceiver dismisses the HUD.
     */
    private void getData() {
        SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);

        ConnectionHelper connection = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(ArticleContentActivity.this);
        params.add(new BasicNameValuePair("arcs".equals(arctype) ? "aid" : "id", aid));
        params.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(ArticleContentActivity.this, params)));
        connection.httpPost("arcs".equals(arctype) ? CHServerAPI.CH_ARTICLE_URL : CHServerAPI.CH_SCHS_URL, 0, parames, requestReceiver, userAgent);
    }

    /**
     * Posts a purchase on tunnel 1 for the current article; article must be set, since its aid is
     * read directly. ctype is the plan kpi from the pay screen, and an empty value leaves the
     * parameter out.
     */
    private void fukuan(String ctype) {
        SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);

        ConnectionHelper connection = ConnectionHelper.obtainInstance();
        List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(ArticleContentActivity.this);
        params.add(new BasicNameValuePair("arcs".equals(arctype) ? "aid" : "id", article.getAid()));
        String ip = PreferencesUtils.getString(this, "ip_17500");
        // A missing stored ip is sent as an empty string so the parameter is always present.
        params.add(new BasicNameValuePair("ip", ip == null ? "" : ip));
        if (!StringUtils.isEmpty(ctype)) {
            params.add(new BasicNameValuePair("ctype", ctype));
        }
        params.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));
        params.add(new BasicNameValuePair("eid", caihuangType.getUid()));
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(ArticleContentActivity.this, params)));
        connection.httpPost("arcs".equals(arctype) ? CHServerAPI.CH_ARTICLE_FUKAN_URL : CHServerAPI.CH_SCHS_FUKAN_URL, 1, parames, requestReceiver, userAgent);
    }

    /**
     * Loads the article body by POSTing the same single "code" parameter as the form body of the
     * HTML endpoint. It uses common parameters plus username and password rather than the user
     * variant. It also hides the toll panel, since the body is now shown.
     */
    private void showcontent() {
        List<NameValuePair> params = CommonUtil.getCommonParameters(this);
        params.add(new BasicNameValuePair("arcs".equals(arctype) ? "aid" : "id", article.getAid()));
        params.add(new BasicNameValuePair("lotid", caihuangType.getLotid()));
        CommonUtil.addUserNameAndPasswordParameters(params, this);
        List<NameValuePair> parames = new ArrayList<NameValuePair>();
        parames.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(ArticleContentActivity.this, params)));

        wv_article_contetnt.postUrl("arcs".equals(arctype) ? CHServerAPI.CH_ARTICLE_HTML_URL : CHServerAPI.CH_SCHS_HTML_URL, EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(parames), "BASE64"));
        wv_article_contetnt.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_toll).setVisibility(View.GONE);
    }

    /**
     * Routes replies by tunnel: 1 is payment, 0 is article data, both needing status 10200 and a
     * non-empty body. The next-issue id is handled inline. Anything else, including a tunnel 0 or
     * 1 reply with another status, shows the network error toast.
     */
    private final RequestReceiver requestReceiver = new RequestReceiver() {

        @Override
        public void onResult(int status, int tunnelId, String responseData) {
            if (tunnelId == 1 && status == 10200 && responseData != null && responseData.length() > 0) {
                parseFuKuanJson(responseData);
            } else if (tunnelId == 0 && status == 10200 && responseData != null && responseData.length() > 0) {
                parseJson(responseData, tunnelId);
            } else if (CHServerAPI.NEXT_ISSUE_REQUESTID == tunnelId) {
                if (StringUtils.isEmpty(responseData)) {
                    // This early return is the only path that skips the HUD dismiss at the end.
                    return;
                }

                // Reads the envelope first, then the nested data object as a NextIssue; etime is
                // added to currentTimeMillis, so it is treated as milliseconds left, and it also
                // starts the countdown.
                CHCommonData chCommonData = new Gson().fromJson(responseData, CHCommonData.class);
                if (chCommonData != null && chCommonData.isSuccess()) {
                    Type type = new TypeToken<NextIssue>() {
                    }.getType();
                    String data = String.valueOf(CHCommonUtil.getCHJSONOjbectDataByJson(responseData));
                    NextIssue nextIssue = new Gson().fromJson(data, type);
                    nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
                    cv_countdownView.start(nextIssue.getEtime());
                } else if (chCommonData != null && chCommonData.getMessage() != null) {
                    ToastUtils.toast(ArticleContentActivity.this, chCommonData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            } else {
                ToastUtils.toast(ArticleContentActivity.this, "网络出现问题，请检查您的网络");
            }
            // Dismisses the HUD that getData or fukuan showed, whichever request replied.
            SVProgressHUD.dismiss(ArticleContentActivity.this);
        }
    };

    /**
     * On success, loads the body and logs a pay event. On failure, status "-1" gives a recharge
     * prompt, "-100" a payment failure and any other status a generic failure; only "-1" opens
     * RechargeListActivity with the current user after OK.
     */
    private void parseFuKuanJson(String json) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        try {
            final CHCommonData baseModel = new Gson().fromJson(json, CHCommonData.class);
            if (baseModel.isSuccess()) {
                rl_toll.setVisibility(View.GONE);
                showcontent();
                MobclickAgent.onEvent(this, "ch_paysuccess");
            } else {
                super.stopProgress();
                String error = "失败";
                if ("-1".equals(baseModel.getStatus())) {
                    error = "余额不足，去充值";
                } else if ("-100".equals(baseModel.getStatus())) {
                    error = "支付失败";
                }
                new android.app.AlertDialog.Builder(this).setTitle("").setMessage(error).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if ("-1".equals(baseModel.getStatus())) {
                            Intent intent = new Intent(ArticleContentActivity.this, RechargeListActivity.class);
                            intent.putExtra("user", currentUser);
                            startActivity(intent);
                        }
                    }
                }).show();
            }
        } catch (Exception e) {
            // A reply that cannot be parsed is only logged, and the HUD is dismissed.
            Log.d("parse json: " + json + ",", e.getMessage());
            SVProgressHUD.dismiss(this);
        }
    }

    /**
     * Keeps the previous aid when the new article has none, so later content and pay requests
     * still carry an id. It returns before touching any view when lotid is missing.
     */
    private void updateView(CHArticle article) {
        if (article.getAid() == null) {
            article.setAid(this.article.getAid());
        }
        this.article = article;

        if (article.getLotid() == null) return;

        // Example with username A, lotname B: arcs with issue 101 gives 【A】B - 第101期 - 文章推荐; schs
        // with issues 101 to 105 and kpiname K gives 【A】B - 第101期 至 105期K - 方案推荐. Any other type
        // stops after 第.
        StringBuffer tilte = new StringBuffer();
        tilte.append("【").append(article.getUsername() == null ? "" : article.getUsername()).append("】");
        tilte.append(article.getLotname() == null ? "" : article.getLotname());
        tilte.append(" - 第");
        String issue = article.getIssue();
        if ("arcs".equals(arctype)) {
            tilte.append(issue);
            tilte.append("期 - 文章推荐");
        } else if ("schs".equals(arctype)) {
            tilte.append(article.getSissue());
            tilte.append("期 至 ");
            tilte.append(article.getEissue());
            tilte.append("期");
            tilte.append(article.getKpiname() == null ? "" : article.getKpiname());
            tilte.append(" - 方案推荐");
        }

        tv_article_title.setText(tilte.toString());
        tv_article_ename.setText(article.getUsername());
        // pubtime is in seconds, hence the multiply by 1000; stararc shows date and time without
        // seconds, other types only the date. A non-numeric value throws, and parseJson's catch
        // absorbs that.
        if (article.getPubtime() != null) {
            if ("stararc".equals(arctype)){
                tv_article_date.setText(TimeUtils.getTime(Long.parseLong(article.getPubtime()) * 1000, TimeUtils.DEFAULT_DATE_FORMAT_NO_SEC));
            }else{
                tv_article_date.setText(TimeUtils.getTime(Long.parseLong(article.getPubtime()) * 1000, TimeUtils.DATE_FORMAT_DATE));
            }
        }

        if ("-100".equals(this.article.getAid())) {
            tv_empty.setVisibility(View.VISIBLE);
        } else {

            // Fills the paywall with the article price and hides the pay-now tip row.
            tv_toll_tip.setText(article.getMoney() + "彩币");
            ll_tip_now.setVisibility(View.GONE);

            StringBuffer hisBuffer = new StringBuffer();

            // Winning numbers are space-separated and shown in red; tv_awardcode is only made
            // visible here, never hidden again.
            if (!StringUtils.isBlank(article.getWinnum())) {
                hisBuffer.append("开奖号 ： <font color=\"#cd0000\">" + article.getWinnum().replace(",", " ") + "</font>");
            }

            if (hisBuffer.length() > 0) {
                tv_awardcode.setVisibility(View.VISIBLE);
                tv_awardcode.setText(Html.fromHtml(hisBuffer.toString()));
            }

            // Any isok other than "0", null included, loads the body right away; "0" leaves the
            // toll panel up for payment.
            if (!"0".equals(article.getIsok())) {
                showcontent();
                rl_toll.setVisibility(View.GONE);
            } else {
                rl_toll.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * For tunnel 0, a successful envelope yields the article, then the price of plan 0, the
     * countdown unless the article is expired, then updateView. A failed envelope shows a dialog
     * that finishes the activity. Exceptions are only logged.
     */
    private void parseJson(String json, int tunnelId) {
        if (StringUtils.isBlank(json)) {
            return;
        }
        try {
            String data;
            CHCommonData chCommonData;
            if (tunnelId == 0) {

                chCommonData = new Gson().fromJson(json, CHCommonData.class);

                if (chCommonData.isSuccess()) {

                    Type type = new TypeToken<CHArticle>() {}.getType();
                    data = String.valueOf(CHCommonUtil.getCHJSONOjbectDataByJson(json));
                    article = new Gson().fromJson(data, type);
                    // setPriceList must hold at least one plan here; the article's own price
                    // replaces plan 0 so the per-article pay button sends it.
                    setPriceList.get(0).setPrice(StringUtils.isEmpty(article.getMoney()) ? "" : article.getMoney());
                    if (article.getIsout() != null && article.getIsout().equals("1")) {
                        //过期的文章不要再去请求数据了
                        findViewById(R.id.include_countdown).setVisibility(View.GONE);
                    } else {
                        // The countdown comes from the article's current issue and etime, so no
                        // separate next-issue request is made on first load.
                        NextIssue nextIssue = new NextIssue();
                        nextIssue.setIssue(article.getCurissue());
                        nextIssue.setEtime(article.getEtime());
                        tv_term_no.setText("距离" + (nextIssue.getIssue() == null ? "" : nextIssue.getIssue()) + "开奖剩余");
                        nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
                        cv_countdownView.start(nextIssue.getEtime());
                    }

                    updateView(article);
                } else {
                    new android.app.AlertDialog.Builder(this).setTitle(tv_article_title.getText().toString()).setMessage("抱歉该文章不存在或已被删除，点击确定返回").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
                }
            } else if (CHServerAPI.NEXT_ISSUE_REQUESTID == tunnelId) {
                // Same handling as the inline branch in requestReceiver, plus the issue label
                // above the countdown.
                chCommonData = new Gson().fromJson(json, CHCommonData.class);
                if (chCommonData.isSuccess()) {
                    Type type = new TypeToken<NextIssue>() {
                    }.getType();
                    data = String.valueOf(CHCommonUtil.getCHJSONOjbectDataByJson(json));
                    NextIssue nextIssue = new Gson().fromJson(data, type);
                    tv_term_no.setText("距离" + (nextIssue.getIssue() == null ? "" : nextIssue.getIssue()) + "开奖剩余");
                    nextIssue.setEndTime(System.currentTimeMillis() + nextIssue.getEtime());
                    cv_countdownView.start(nextIssue.getEtime());
                } else if (chCommonData.getMessage() != null) {
                    ToastUtils.toast(ArticleContentActivity.this, chCommonData.getMessage(), Toast.LENGTH_SHORT, 2);
                }
            } else if (CHServerAPI.KPIS_REQUESTID == tunnelId) {
                chCommonData = new Gson().fromJson(json, CHCommonData.class);
            }
        } catch (Exception e) {
            Log.d("parse json: " + json + ",", e.getMessage());
        }
    }

    /**
     * super.onClick runs first for the base activity's buttons. Any of the four pay controls
     * without a logged-in user goes to login and nothing else; only a logged-in tap reaches the
     * pay branches below.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if ((R.id.tv_toll_pay == view.getId() || R.id.bt_by_day == view.getId() || R.id.bt_by_week == view.getId() || R.id.bt_by_month == view.getId()) && currentUser == null) {
            super.gotoCHLogin(this);
        } else if (R.id.tv_expert_history == view.getId()) {
            if (article == null) return;

            Intent intent = new Intent(this, HistorysActivity.class);
            intent.putExtra("expertId", article.getUid());
            startActivity(intent);
        } else if (R.id.tv_expert_homepage == view.getId()) {
            if (article == null) return;

            Intent intent = new Intent(this, ExpertsActivity.class);
            intent.putExtra("expertId", article.getUid());
            startActivity(intent);
        } else if (R.id.tv_toll_pay == view.getId()) {
            // Each pay button opens the pay screen with its own request code as selectedIndex,
            // always passing the per-article price from plan 0.
            Intent intent = new Intent(this, ArticlePayActivity.class);
            intent.putExtra("selectedIndex", RESULT_BY_EACH);
            intent.putExtra("lotid", caihuangType.getLotid());
            intent.putExtra("each_price", setPriceList.get(RESULT_BY_EACH).getPrice());
            startActivityForResult(intent, RESULT_BY_EACH);
        } else if (R.id.bt_by_day == view.getId()) {
            Intent intent = new Intent(this, ArticlePayActivity.class);
            intent.putExtra("selectedIndex", RESULT_BY_DAY);
            intent.putExtra("lotid", caihuangType.getLotid());
            intent.putExtra("each_price", setPriceList.get(RESULT_BY_EACH).getPrice());
            startActivityForResult(intent, RESULT_BY_DAY);
        } else if (R.id.bt_by_week == view.getId()) {
            Intent intent = new Intent(this, ArticlePayActivity.class);
            intent.putExtra("selectedIndex", RESULT_BY_WEEK);
            intent.putExtra("lotid", caihuangType.getLotid());
            intent.putExtra("each_price", setPriceList.get(RESULT_BY_EACH).getPrice());
            startActivityForResult(intent, RESULT_BY_WEEK);
        } else if (R.id.bt_by_month == view.getId()) {
            Intent intent = new Intent(this, ArticlePayActivity.class);
            intent.putExtra("each_price", setPriceList.get(RESULT_BY_EACH).getPrice());
            intent.putExtra("lotid", caihuangType.getLotid());
            intent.putExtra("selectedIndex", RESULT_BY_MONTH);
            startActivityForResult(intent, RESULT_BY_MONTH);
        } else if (R.id.bt_expert_homepage == view.getId()) {
            if (article == null) return;

            Intent intent = new Intent(this, ExpertsActivity.class);
            intent.putExtra("lotid", article.getLotid());
            intent.putExtra("lottype", arctype);
            intent.putExtra("expertId", article.getUid());
            startActivity(intent);
        } else if (R.id.bt_expert_history == view.getId()) {
            if (article == null) return;

            Intent intent = new Intent(this, HistorysActivity.class);
            intent.putExtra("lotid", article.getLotid());
            intent.putExtra("lottype", arctype);
            intent.putExtra("expertId", article.getUid());
            startActivity(intent);
        } else if (R.id.iv_share == view.getId()) {
            if (article == null) return;

            String defaultWebUrl = "https://share.example/?s=/Mobile/Forecast/content/aid/" + article.getAid() + "/lotid/"
                    + article.getLotid() + ".html?from=appshare";
            final String defaultText = "示例网-" + tv_article_title.getText().toString();
            final String defaultTitle = tv_article_title.getText().toString();

            UMImage image = new UMImage(ArticleContentActivity.this, R.drawable.icon);
            UMWeb web = new UMWeb(defaultWebUrl);
            web.setTitle(defaultTitle);// 标题
            web.setThumb(image); // 缩略图
            web.setDescription(defaultText);// 描述

            new ShareAction(ArticleContentActivity.this).withSubject(defaultTitle)
                    .withText(defaultText).withMedia(web).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE,
                    SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE).setCallback(null).open();
        }
    }

    /**
     * All four request codes share one path. The kpi returned by the pay screen selects the
     * matching plan, falling back to plan 0 when it is null or unmatched. On RESULT_OK the result
     * intent must be present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RESULT_BY_EACH:
            case RESULT_BY_DAY:
            case RESULT_BY_MONTH:
            case RESULT_BY_WEEK:
                if (resultCode == RESULT_OK) {
                    String kpi = data.getStringExtra("kpi");

                    SetPrices setPrice = setPriceList.get(0);
                    for (int i = 0; i < setPriceList.size(); i++) {
                        SetPrices sp = setPriceList.get(i);
                        if (sp.getKpi() != null && sp.getKpi().equals(kpi)) {
                            setPrice = sp;
                            break;
                        }
                    }

                    // With no plan kpi, the message is the per-article price. Otherwise it names
                    // the lottery, then all experts when the kpi contains "all" (for example
                    // x_all) or this expert, then the plan name and price.
                    String message = "阅读此文章需要" + setPrice.getPrice() + "彩币，您确定支付吗？";
                    if(!StringUtils.isEmpty(setPrice.getKpi())){
                        message = LotteryNumberUtils.getLotnameByLotid(caihuangType.getLotid()) + (setPrice.getKpi().indexOf("all") > -1 ?  "所有专家" : "该专家") + setPrice.getName() + "需要支付" + setPrice.getPrice() + "彩币";
                    }
                    final String fKpi = kpi;
                    // The labels are swapped against the button roles: 取消 is the positive button
                    // and only cancels, while 确定 is the negative button and calls fukuan with the
                    // kpi, or "" when it is null.
                    new android.app.AlertDialog.Builder(ArticleContentActivity.this).setTitle(tv_article_title.getText().toString()).setMessage(message).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                        }
                    }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();
                            fukuan(fKpi == null ? "" : fKpi);
                        }
                    }).show();
                }
                break;
        }
    }

}
