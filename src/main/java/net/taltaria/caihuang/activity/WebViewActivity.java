/*
 * Shows a fixed portal page inside a pull-to-refresh web view. On first launch it first shows a
 * privacy consent dialog; agreeing initializes the analytics and share SDKs, then builds the page.
 * Every link the page follows passes through shouldOverrideUrlLoading, which picks by URL pattern
 * among dialing, mail, an image viewer, the clipboard, the system browser, one-click phone login
 * through JVerification, or an in-place load with a Referer header. The fields url, referer,
 * loginFromUrl and resetHistory carry state between these callbacks, and init() must run before
 * reload() or updateUIAfterLoad(), since both use the views init() binds.
 */
package net.taltaria.caihuang.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.PrivacyBean;
import cn.jiguang.verifysdk.api.VerifyListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.model.SoftwareVersion;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.PrivacyActivity;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.DPUtils;
import net.taltaria.lottery.utils.DisplayUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.download.DownloadManager;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.ProgressWheel;
import net.taltaria.lottery.widget.SVProgressHUD;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class WebViewActivity extends LCBaseActivity implements View.OnClickListener {

    public final static String TAG = WebViewActivity.class.getSimpleName();
    private PullToRefreshWebView pullToRefreshWebView;
    private String url;
    private String title;
    public int index;
    /**
     * Referer sent with in-place loads from shouldOverrideUrlLoading; each such load then replaces
     * it with its own URL, so the next click reports the page before it.
     */
    private String referer;
    private LiveWebView viewContentWebView;
    private LinearLayout ll_detail_loading;
    /**
     * Stays true until the first page reaches 100% progress; the chrome client then clears history
     * once and sets it false.
     */
    private boolean resetHistory = true;
    private ProgressWheel progressWheel;
    private RelativeLayout rl_progress;
    private TextView tv_title;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_links);
        super.setBackButton(this);
        super.hideHeaderButton(this, R.id.iv_updown);
        super.hideHeaderButton(this, R.id.bt_back);
        super.hideHeaderButton(this, R.id.include_header);

        tv_title = (TextView) findViewById(R.id.tv_title);
        // url is what init() loads first; referer starts as the same address, so the first in-app
        // click sends it as Referer.
        url = "https://www.portal-site.example?src=app&ver=1&os=android";
        referer = "https://www.portal-site.example?src=app&ver=1&os=android";
        title="星辰站";
        tv_title.setText("星辰站");

        DisplayUtils.configSystemBarTint(this, APPSUtil.getMainColor(this));

        // The flag is stored only by the dialog's positive button, so the dialog reappears on
        // every launch until the user agrees; the version check runs only on launches where
        // consent was already stored.
        if (!PreferencesUtils.getBoolean(this, "PreferencesUtils.USER.NOTICE",false)){

            RelativeLayout layoutNotice= (RelativeLayout) getLayoutInflater().inflate(R.layout.view_privacy,null);
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            builder.setTitle("欢迎使用星辰站");
            builder.setView(layoutNotice);
            TextView tv_confirm= (TextView) layoutNotice.findViewById(R.id.tv_confirm);
            // The result of request code 90 is not used, since onActivityResult only calls super.
            tv_confirm.setText(Html.fromHtml("请充分阅读并理解<b><u>《隐私政策》</u></b>"));
            tv_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(WebViewActivity.this,PrivacyActivity.class);
                    intent.putExtra("title", "《隐私政策》");
                    startActivityForResult(intent,90);
                }
            });
            TextView tv_content = (TextView) layoutNotice.findViewById(R.id.tv_content);
            tv_content.setText(Html.fromHtml("尊敬的用户您好，您将开始使用东方星辰站科技有限公司开发、拥有、运营的彩票资讯软件。\n<br><br>\n我们根据最新监管要求更新了《隐私政策》，特此向您说明如下：\n<br>1.为了保证您正常，安全使用星辰站APP，基于您的明示授权，我们可能会需要获取您的如下信息：\n<br>&nbsp;&nbsp;1.1.<b>存储(SD卡读写)</b>：新版本更新\n<br>&nbsp;&nbsp;您有权拒绝或取消授权\n<br>2.我们会采取业界先进的安全措施保护您的安全;\n<br>3.我们不会从第三方获取、共享或对外提供您的个人信息;\n<br>4.您可以查询、更正、删除您的个人信息、我们提供账户注销途径（我的/设置/用户注销）; \n<br>5.为了保障您的顺利使用，使用本应用会产生联网行为，包括数据业务联网以及WLAN联网，流量费咨询当地运营商;      \n<br>6.为了提供分享推送统计功能，我们的产品集成友盟+SDK、极光SDK：SDK将采集您的设备标识（IMEI/MAC/Android ID/IDFA/OpenUDID/GUID/IP地址/SIM 卡 IMSI 信息等）及位置信息和您需要分享的社交账户，极光SDK还可能使用蓝牙、访问蓝牙设置、应用使用数据统计、检索正在运行的应用，其它更多SDK情况说明请阅读隐私政策。"));
            // 文本中第57到63个字符为“《隐私政策》”，设为可点击的蓝色链接
            SpannableStringBuilder stylePrivacy = new SpannableStringBuilder();
            // The builder holds the rendered plain text of the Html.fromHtml output, not the HTML
            // source, so the span offsets count rendered characters, where each <br> is a single
            // line break.
            stylePrivacy.append(tv_content.getText().toString());
            stylePrivacy.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent=new Intent(WebViewActivity.this,PrivacyActivity.class);
                    intent.putExtra("title", "《隐私政策》");
                    startActivityForResult(intent,90);
                }
            },57,63,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_content.setText(stylePrivacy);
            // The color span is added to the same builder after the first setText, and the second
            // setText below applies both the clickable span and the color.
            stylePrivacy.setSpan(new ForegroundColorSpan(Color.parseColor("#006ff7")),57,63,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setText(stylePrivacy);

            builder.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Stored before any SDK setup, so the next launch goes straight to init() and
                    // getSoftwareVersion().
                    PreferencesUtils.putBoolean(WebViewActivity.this, "PreferencesUtils.USER.NOTICE",true);

                    QueuedWork.isUseThreadPool = false;
                /*
                    设置组件化的Log开关
                    参数: boolean 默认为false，如需查看LOG设置为true
                 */
                    UMConfigure.setLogEnabled(false);
                /*
                    友盟的初始化
                    参数1:上下文
                    参数2:设备类型
                    参数3:Push推送业务的secret，此处不使用
                 */
                    UMConfigure.init(WebViewActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
                /*
                    页面采集模式：自动
                 */
                    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
                /*
                    各个平台的配置
                 */
                    UMShareAPI.get(WebViewActivity.this);
                    // WeChat and QQ share keys come from APPSUtil; these calls only register them,
                    // and sharing itself happens elsewhere.
                    PlatformConfig.setWeixin(APPSUtil.getWeixinAppid(WebViewActivity.this), APPSUtil.getWeixinAppSecret(WebViewActivity.this));
                    PlatformConfig.setQQZone(APPSUtil.getQQAppid(WebViewActivity.this), APPSUtil.getQQAppSecret(WebViewActivity.this));

                    // The web view is built and the page loaded only after the SDKs are set up, so
                    // nothing loads while the dialog is open.
                    init();

                    // The Handler is created on the main thread, so checkAllPermissions runs there
                    // about 1000 ms after the user agrees.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkAllPermissions();
                        }
                    },1000);
                }
            });
            // Declining closes the activity without storing the flag, so the same dialog shows on
            // the next launch.
            builder.setNeutralButton("不同意并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //不同意退出应用
                    finish();
                }
            });
            builder.create();
            builder.show();
        }else {
            init();
            getSoftwareVersion();
        }
    }

    /**
     * Binds the views, wires the refresh, error and page callbacks, sets up the WebView, and
     * finally loads url through reload().
     */
    private void init(){
        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        progressWheel.setTextColor(getResources().getColor(R.color.white));
        progressWheel.setRimColor(getResources().getColor(R.color.white));
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        ll_detail_loading = (LinearLayout) findViewById(R.id.ll_detail_loading);
        // The error panel doubles as a retry button, handled in onClick.
        ll_detail_loading.setOnClickListener(this);
        final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);
        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
        // Pull-to-refresh reloads the current page and ends the indicator at once, without waiting
        // for the page to finish.
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LiveWebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<LiveWebView> refreshView) {
                reload(viewContentWebView.getUrl());
                pullToRefreshWebView.onRefreshComplete();
                updateUIAfterLoad();
            }
        });

        // All later loads, history checks and posts go through this LiveWebView taken from the
        // pull-to-refresh container.
        viewContentWebView = pullToRefreshWebView.getRefreshableView();
        viewContentWebView.setBackgroundColor(getResources().getColor(R.color.white));
        viewContentWebView.setWebViewClient(new WebViewClient() {
            // Cancelling the handler stops the load, so a page with an invalid certificate is not
            // shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时停止加载
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Hides the spinner overlay when a page finishes and syncs the back button with the
            // WebView's history.
            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                progressWheel.stopSpinning();
                rl_progress.setVisibility(View.GONE);

                checkBackButton();
            }

            // A load error swaps the page for the retry panel and stops the spinner; a tap on the
            // panel reloads the current URL.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                viewContentWebView.setVisibility(View.INVISIBLE);
                ll_detail_loading.setVisibility(View.VISIBLE);
                progressWheel.stopSpinning();
                rl_progress.setVisibility(View.GONE);
                checkBackButton();
                Utils.Toast(WebViewActivity.this, "网页加载失败，请检查您的网络");
            }

            // Sets the pull mode first, then takes the first branch that matches. Apart from the
            // two login fallbacks, every path returns true, so the WebView never follows a link by
            // itself; in-app pages are loaded explicitly with a Referer header.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any RuntimeException, including the rethrown failure to start an external
                // activity, ends at the catch below, which returns true, so the link is dropped.
                try {
                    /**
                     * url包含以下任意字符串时，禁用下拉刷新
                     */
                    if (!StringUtils.isEmpty(url) && (url.contains("/tgj/") || url.contains("/tgj-m/")
                            || url.contains("/plot/") || url.contains("/plot-m/")
                            || url.contains("/chart/") || url.contains("/chart-m/"))) {
                        // On chart-style pages a downward drag no longer triggers a reload. For
                        // example, a URL containing "/chart-m/" disables pulling, while any URL
                        // without these segments restores PULL_FROM_START.
                        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        pullToRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    if (url.contains("/user/login")){
                        // One-click login is used only when the SDK finished init and reports
                        // verification as possible. The login URL is kept in loginFromUrl so a
                        // failed or skipped login can reload it. Returning true stops the WebView
                        // from loading the login page now.
                        if (JVerificationInterface.isInitSuccess()){
                            if (JVerificationInterface.checkVerifyEnable(WebViewActivity.this)){
                                loginFromUrl=url;
                                loginAuth(false);
                                return true;
                            }else {
                                return super.shouldOverrideUrlLoading(view, url);
                            }
                        }else {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                    }else if (url.startsWith("tel:")) {
                        // ACTION_DIAL opens the dialer with the number filled in but does not
                        // place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse(url);
                        intent.setData(data);
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("mailto:")) {//邮件链接
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.parse(url);
                        intent.setData(data);
                        startActivity(intent);
                        return true;
                    } else if (url.endsWith("click=1")) {
                        openPhoneBrowser(url);
                        return true;
                    } else if (url.endsWith("action=qq")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://wpa1.qq.com/WPA_ID_PLACEHOLDER?_type=wpa&qidian=true"));
                        startActivity(intent);
                        return true;
                    } else if (url.startsWith("lc://clipboard")) {
                        clipboard(url);
                        return true;
                    } else if (url.startsWith("lc://image")) {
                        openBigPictures(url);
                        return true;
                    } else if (url.contains("open=new") || url.contains("wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(url, extraHeaders);
                        referer = url;
                        return true;
                    } else {

                        if (url.indexOf("portal-site.example") < 0) {
                            if (url.indexOf("portal-site.example") > -1) {
                                Map<String, String> extraHeaders = new HashMap<String, String>();
                                extraHeaders.put("Referer", referer);
                                view.loadUrl(url, extraHeaders);
                                referer = url;
                                return true;

                            } else {
                                // 站外链接交给系统打开
                                try {
                                    // Links that do not contain the portal host go to whatever app
                                    // handles ACTION_VIEW for them.
                                    Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                                    intentUrl.setData(Uri.parse(url));
                                    startActivity(intentUrl);
                                    return true;
                                } catch (Exception e) {
                                    // A missing handler becomes a RuntimeException, which the
                                    // outer catch swallows, so the tap does nothing.
                                    throw new RuntimeException(e);
                                }
                            }
                        } else {
                            // Portal pages load in place. For example, with referer A, a click to
                            // B sends Referer A and sets referer to B, and a later click to C
                            // sends B.
                            Map<String, String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer", referer);
                            view.loadUrl(url, extraHeaders);
                            referer = url;
                            return true;
                        }
                    }
                } catch (RuntimeException e) {

                }
                // Reached only after the catch, so failed links are still reported as handled.
                return true;
            }
        });

        viewContentWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The thin progress bar follows the load percentage and hides at exactly 100.
                viewContentProgress.setProgress(newProgress);
                viewContentProgress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                if (newProgress == 100) {
                    progressWheel.stopSpinning();
                    rl_progress.setVisibility(View.GONE);
                }
                // Clearing history after the first complete load makes canGoBack() false on the
                // start page, so back goes to the exit confirmation rather than to an earlier
                // state. resetHistory keeps this to one time.
                if (newProgress == 100 && resetHistory) {
                    //首次加载完成后清除历史记录
                    viewContentWebView.clearHistory();
                    resetHistory = false;
                }

                viewContentWebView.getUrl();
            }

            // The three JavaScript dialog hooks only delegate to WebChromeClient's default
            // handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });

        // JavaScript and DOM storage are on for the portal scripts. Wide viewport with overview
        // mode fits the page to the screen, pinch zoom works without on-screen buttons, and
        // LOAD_NO_CACHE makes every load fetch from the network.
        viewContentWebView.getSettings().setJavaScriptEnabled(true);
        viewContentWebView.getSettings().setUserAgentString(APPSUtil.getUserAgent(this));
        viewContentWebView.getSettings().setJavaScriptEnabled(true);
        viewContentWebView.getSettings().setUserAgentString(APPSUtil.getUserAgent(this));
        viewContentWebView.getSettings().setUseWideViewPort(true);
        viewContentWebView.getSettings().setLoadWithOverviewMode(true);
        viewContentWebView.getSettings().setSupportZoom(true);
        viewContentWebView.getSettings().setBuiltInZoomControls(true);
        viewContentWebView.getSettings().setDisplayZoomControls(false);//设置为false时不显示缩放按钮
        viewContentWebView.getSettings().setDomStorageEnabled(true);
        viewContentWebView.getSettings().setUserAgentString(APPSUtil.getUserAgent(this));
        viewContentWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Text is drawn at 200% only when url is the listed widget path or contains "/danmatu".
        if (url.equals(ConstantsURL.getHome_Base_Url(this) + "widget/sand/sjhana") || url.indexOf("/danmatu") > -1) {
            viewContentWebView.getSettings().setTextZoom(200);
        }
        // The first load goes through reload(), so a portal URL carries the fixed root Referer.
        reload(url);
    }

    /**
     * Returns "" for null and the input unchanged otherwise.
     */
    private String addParameters(String url) {
        if (url == null) {
            return "";
        }
        url.indexOf("passport.data-site.example");
        return url;
    }

    private void clipboard(String href) {

        Map<String, String> parameters = Utils.getUrlParametersMap(href);
        if (parameters.containsKey("content")) {
            String content = URLDecoder.decode(parameters.get("content"));
            ClipboardManager clipboard = (ClipboardManager)
                    getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = null;
            clip = ClipData.newPlainText("星辰论坛", content);
            clipboard.setPrimaryClip(clip);

            ToastUtils.toast(this, "已经复制到剪贴板", 2, 2);
        }
    }


    /**
     * Wraps the single URL in a list and opens the viewer at index 0.
     */
    private void openPhoneBrowser(String url) {
        //在图片预览页中打开
        ArrayList<String> list = new ArrayList<String>();
        list.add(url);
        PhotoViewActivity.start(this, list, 0);
    }


    private void openBigPictures(String href) {
        Map<String, String> parameters = Utils.getUrlParametersMap(href);

        if (parameters.containsKey("src")) {
            String src = URLDecoder.decode(parameters.get("src"));
            openPhoneBrowser(src);
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * 加载url，本站地址附带Referer请求头
     */
    public void reload(String url) {
        // Null or empty URLs are ignored. Portal URLs always get the fixed root address as
        // Referer, not the referer field, and updateUIAfterLoad runs right after the load starts,
        // not after it ends.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.contains("portal-site.example")) {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "https://www.portal-site.example/");
            viewContentWebView.loadUrl(url, extraHeaders);
        } else {
            viewContentWebView.loadUrl(url);
        }
        updateUIAfterLoad();
    }

    /**
     * Decides the view from network connectivity alone: offline shows the retry panel and stops
     * the spinner, online shows the web view. A load that fails while online is handled by
     * onReceivedError instead.
     */
    private void updateUIAfterLoad() {
        if (!CommonUtil.isConnecting(this)) {
            viewContentWebView.setVisibility(View.INVISIBLE);
            ll_detail_loading.setVisibility(View.VISIBLE);
            progressWheel.stopSpinning();
            rl_progress.setVisibility(View.GONE);

        } else {
            ll_detail_loading.setVisibility(View.GONE);
            viewContentWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts at 0, so the first back press with no web history always shows the toast, since the
     * difference is far above 2000.
     */
    private long lastPressedBackTime;
    private static final int min_exit_back_key_confirm = 2000;

    /**
     * With web history, goes back through JavaScript history.go(-1) and returns false. Otherwise a
     * second press within 2000 ms exits. For example, a press at 10000 ms shows the toast; a press
     * at 11500 ms (1500 ≤ 2000) calls super.onBackPressed; a press at 13000 ms (3000 > 2000) shows
     * the toast again and restarts the window.
     */
    protected boolean backPressed() {
        if (viewContentWebView.canGoBack()) {
            viewContentWebView.loadUrl("javascript:history.go(-1)");
            return false;
        }
        if (!isFinishing()) {
            long currentTime = System.currentTimeMillis();

            if ((currentTime - lastPressedBackTime) > min_exit_back_key_confirm) //at least > 2s
            {
                lastPressedBackTime = currentTime;

                Utils.Toast(this, R.string.back_again_and_exit_app);
            } else {
                super.onBackPressed();
            }
        }
        return true;
    }
    /**
     * back前操作，子类可重写
     */
    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key counts; auto-repeats and other keys return false
        // without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            return backPressed();
        }
        return false;
    }

    /**
     * Ties back-button visibility to whether the WebView has history to return to.
     */
    private void checkBackButton() {
        setBackButtonVisible(viewContentWebView.canGoBack());
    }

    /**
     * doInBackground runs reload() on the current URL and returns null; onPostExecute then updates
     * the visibility state and ends the pull indicator.
     */
    class GetDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected void onPostExecute(String[] result) {
            updateUIAfterLoad();
            pullToRefreshWebView.onRefreshComplete();
            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params) {
            reload(viewContentWebView.getUrl());

            return null;
        }

    }

    private void setBackButtonVisible(boolean visible) {
    }

    @Override
    public void onClick(View v) {
        // super runs first so base-class header clicks are still handled; the retry panel reloads
        // whatever URL the WebView last held.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_detail_loading:
                reload(viewContentWebView.getUrl());
                updateUIAfterLoad();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the reply to getSoftwareVersion; only requestCode 10200 with resultCode 2 and a
     * non-empty body is processed.
     */
    private final RequestReceiver requestReceiverVersion = new RequestReceiver() {

        public void onResult(int requestCode, int resultCode, String requestResult) {
            if (resultCode == 2 && requestCode == 10200) {
                if (requestResult != null && requestResult.length() > 0) {
                    try {
                        BaseModel baseModel = JSON.parseObject(requestResult,BaseModel.class);
                        // The body is parsed twice: once as BaseModel for the success flag, then
                        // as a raw object whose "data" member becomes a SoftwareVersion.
                        if (baseModel.isSuccess()) {
                            JSONObject jsonObject = JSON.parseObject(requestResult);
                            String dataObject = jsonObject.getJSONObject("data").toJSONString();
                            SoftwareVersion version = JSON.parseObject(dataObject, SoftwareVersion.class);


                            // A force value of exactly "1" puts DownloadManager in forced mode;
                            // any other value, including null, does not.
                            DownloadManager manager = new DownloadManager(WebViewActivity.this, "1".equals(version.getForce()));

                            int appVersionCode = Utils.getAppVersionCode(WebViewActivity.this);
                            SoftwareUpdate softwareUpdate = new SoftwareUpdate();
                            softwareUpdate.setAndroid_version(version.getVersion());
                            softwareUpdate.setAndroid_force(version.getForce());
                            // The "(current-->new)" label set here is replaced by the server's
                            // softname two lines below.
                            softwareUpdate.setAndroid_softname("(" + appVersionCode + "-->" + version.getVersion() + ")");
                            softwareUpdate.setAndroid_updata_description(version.getDescription());
                            softwareUpdate.setAndroid_download_url(version.getDownloadurl());
                            softwareUpdate.setAndroid_softname(version.getSoftname());
                            // The server version is compared as an integer. For example, app code
                            // 35 and server "36" give 36 > 35, so checkDownload starts. A
                            // non-numeric version throws, and the catch below only logs it.
                            final int newVersionCode = Integer.parseInt(version.getVersion());

                            if (newVersionCode > appVersionCode) {
                                manager.checkDownload(softwareUpdate, WebViewActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        Log.d("WebViewActivity", e.getMessage());
                    }
                }

            }
        }

    };


    /**
     * Sends the common parameters plus app key, the UMENG_CHANNEL manifest value, the platform and
     * a millisecond timestamp. Authcode.Encode with a fixed key turns the whole joined string into
     * a single "code" field, which is posted with the app's user agent; the reply arrives at
     * requestReceiverVersion.
     */
    private void getSoftwareVersion() {
        ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
        List<NameValuePair> arguments2 = CommonUtil.getCommonParameters(this);

        //版本查询参数，整体加密后作为code提交
        arguments2.add(new BasicNameValuePair("appkey", "APP_KEY_PLACEHOLDER"));
        arguments2.add(new BasicNameValuePair("market", Utils.getMetaValue(this, "UMENG_CHANNEL")));
        arguments2.add(new BasicNameValuePair("plat", "and"));
        arguments2.add(new BasicNameValuePair("codetime", new Date().getTime() + ""));
        List<NameValuePair> data = new ArrayList<NameValuePair>();
        data.add(new BasicNameValuePair("code", Authcode.Encode(LoginRegisterUtils.getParametersString(arguments2), "AUTHCODE_KEY_PLACEHOLDER")));
        connectionHelper.httpPost(net.taltaria.caihuang.common.CHServerAPI.postSoftwareVersionUrl(), 2, data, requestReceiverVersion, APPSUtil.getUserAgent(this));
    }

    /**
     * Set when the page asks for the login URL; the failure path or the "other login" button
     * reloads it once and then sets it to null.
     */
    private String loginFromUrl;
    private void loginAuth(boolean asyncMode) {
        // The progress HUD stays up until the auth callback dismisses it.
        SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
        // 此接口调用需要在loginAuth接口前
        setUIConfig(asyncMode);
        // 请求授权
        JVerificationInterface.loginAuth(WebViewActivity.this, true, new VerifyListener() {
            @Override
            public void onResult(int code, String msg, String operator) {
                // On code 6000 msg is the login token, so the log masks it.
                Log.d(TAG, "[" + code + "]message=" + (code == 6000 ? "***" : msg) + ", operator=" + operator);

                // 如果code 为 6000 将token给后台，由后台统一请求验证接口进行验证，client端不处理验证结果
                if (code==6000){
                    // On success the token, method "app" and the page's current URL as
                    // redirect_uri are form-encoded and posted to the portal login endpoint, so
                    // the WebView shows the server's reply. The HUD dismissal is posted to the UI
                    // thread.
                    List<NameValuePair> nameValuePairs = new ArrayList<>();
                    nameValuePairs.add(new BasicNameValuePair("token",msg));
                    nameValuePairs.add(new BasicNameValuePair("method","app"));
                    nameValuePairs.add(new BasicNameValuePair("redirect_uri",viewContentWebView.getUrl()));

                    viewContentWebView.postUrl("https://www.portal-site.example/chp/users/login", EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(nameValuePairs),"BASE64"));
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SVProgressHUD.dismiss(WebViewActivity.this);
                        }
                    });

                }else {
                    // Any other code reloads the saved login page with is_open_yj=1 added to the
                    // query before any fragment. Examples: "/user/login" becomes
                    // "/user/login?is_open_yj=1", "/login?a=1#top" becomes
                    // "/login?a=1&is_open_yj=1#top", and "/login#x" becomes
                    // "/login?is_open_yj=1#x".
                    SVProgressHUD.dismiss(WebViewActivity.this);

                    //如果是从登录url进来的，则重载
                    if (!StringUtils.isEmpty(loginFromUrl)){
                        if (loginFromUrl.contains("?")) {
                            if (loginFromUrl.contains("#")) {
                                loginFromUrl = loginFromUrl.replace("#", "&is_open_yj=1#");
                            } else {
                                loginFromUrl += "&is_open_yj=1";
                            }
                        } else {
                            if (loginFromUrl.contains("#")) {
                                loginFromUrl = loginFromUrl.replace("#", "?is_open_yj=1#");
                            } else {
                                loginFromUrl += "?is_open_yj=1";
                            }
                        }
                        reload(loginFromUrl);
                        // Cleared so a later callback cannot reload the same page again.
                        loginFromUrl=null;
                    }
                }
            }
        }, new AuthPageEventListener() {
            @Override
            public void onEvent(int cmd, String msg) {
                // Auth-page events are only logged.
                Log.d(TAG, "[onEvent]. [" + cmd + "]message=" + msg);
            }
        });
    }

    /**
     * 设置一键登录授权页的竖屏与横屏UI
     */
    private void setUIConfig(boolean asyncMode) {

        // 构建授权初始UI
        JVerifyUIConfig.Builder landPortConfigBuilder =new JVerifyUIConfig.Builder();
        // 隐私条款列表
        List<PrivacyBean> privacyList = new ArrayList<>();
        // Both policy links are shown in the auth page's privacy line, joined with " | ".
        privacyList.add(new PrivacyBean("隐私政策","https://portal-site.example/chp#/privacy?from=app", " | "));
        privacyList.add(new PrivacyBean("用户协议/免责声明","https://portal-site.example/chp#/terms?from=app", " | "));

        // The same Button object is added to both configurations, each time with its own click
        // callback.
        Button button =new Button(this);
        button.setText("   其它方式登录   ");
        button.setTextSize(16);
        button.setBackgroundResource(R.drawable.bt_transparency_grey);
        button.setTextColor(getColor(R.color.gray));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, placed 320 dp below the top of its parent, converted to pixels for this
        // screen.
        params.setMargins(0,DPUtils.dp2Px(this,320),0,0);
        button.setLayoutParams(params);
        // 用户自定义控件点击事件：重载原登录页并关闭授权页
        JVerifyUIClickCallback clickCallback1 = new JVerifyUIClickCallback() {
            // In portrait the custom button falls back to the web login: it reloads the saved
            // login page without the is_open_yj marker, clears loginFromUrl, then closes the auth
            // page.
            @Override
            public void onClicked(Context ctx, View view) {
                if (!StringUtils.isEmpty(loginFromUrl)){
                    reload(loginFromUrl);
                    loginFromUrl=null;
                }
                JVerificationInterface.dismissLoginAuthActivity();
            }
        };



        landPortConfigBuilder
                .setAuthBGImgPath("main_bg")
                .setNavColor(0xFFcd0000)
                .setNavText("星辰站登录")
                .setNavTextColor(0xFFFFFFFF)
                .setSloganTextColor(0xFF999999)
                .setPrivacyOffsetX(20)
                .setPrivacyNameAndUrlBeanList(privacyList)
                .setPrivacyState(true)//设置默认勾选
                .setPrivacyNavColor(0xFFcd0000)
                .setAppPrivacyColor(0xFF666666,0xFF0085d0)
                .setNumberSize(25)
                .setUncheckedImgPath("cb_grey_u")
                .setCheckedImgPath("cb_grey_c")
                .setPrivacyCheckboxSize(20)
                .addCustomView(button,false,clickCallback1);
        // Built here, before the landscape calls below change the builder further.
        JVerifyUIConfig portraitConfig = landPortConfigBuilder.build();

        // 横屏自定义控件点击事件：仅关闭授权页
        JVerifyUIClickCallback clickCallback2 = new JVerifyUIClickCallback() {
            @Override
            public void onClicked(Context ctx, View view) {
                JVerificationInterface.dismissLoginAuthActivity();
            }
        };

         // 构建横屏UI，沿用同一个Builder
        landPortConfigBuilder
                .setAuthBGImgPath("main_bg")
                .setNavColor(0xFFcd0000)
                .setNavText("星辰站登录")
                .setNavTextColor(0xFFFFFFFF)
                .setNavReturnImgPath("umcsdk_return_bg")
                .setLogoWidth(70)
                .setLogoHeight(70)
                .setLogoHidden(false)
                .setNumberColor(0xFF333333)
                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xFFFFFFFF)
                .setLogBtnImgPath("umcsdk_login_btn_bg")
                .setPrivacyNameAndUrlBeanList(privacyList)
                .setAppPrivacyColor(0xFF666666,0xFF0085d0)
                .setUncheckedImgPath("umcsdk_uncheck_image")
                .setCheckedImgPath("umcsdk_check_image")
                .setSloganTextColor(0xFF999999)
                .setLogoOffsetY(30)
                .setLogoImgPath("logo_cm")
                .setNumFieldOffsetY(150)
                .setSloganOffsetY(185)
                .setLogBtnOffsetY(210)
                .setPrivacyOffsetY(30)
                .setPrivacyOffsetX(20)
                .addCustomView(button,false,clickCallback2);


        // 应用竖屏与横屏配置
        JVerificationInterface.setCustomUIWithConfig(portraitConfig, landPortConfigBuilder.build());
    }
}
