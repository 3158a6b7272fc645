/*
 * Shows a web page given by the "url" and "title" intent extras in a pull-to-refresh WebView, and
 * turns certain links into native actions instead of page loads. reload() is the single entry
 * point for loading: it ignores empty URLs, calls loadUrl, then calls updateUIAfterLoad(), which
 * swaps between the WebView and the tappable retry panel ll_detail_loading based on connectivity.
 * The WebViewClient hides the centre spinner when a page finishes or fails. The WebChromeClient
 * drives the thin progress bar and clears history once after the first complete load. Back presses
 * go to the page's script while the WebView has history; otherwise the activity closes.
 */
package net.taltaria.caihuang.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.ProgressWheel;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

/**
 * 打开外部链接
 */
public class ExternalLinksActivity extends LCBaseActivity implements View.OnClickListener
{
    public static final String TAG = "ExternalLinksActivity";

    private String url;
    private String title;

    private LiveWebView viewContentWebView;
    private PullToRefreshWebView pullToRefreshWebView;
    private ProgressWheel progressWheel;
    private RelativeLayout rl_progress;
    private LinearLayout ll_detail_loading;
    /**
     * True until the first page reaches 100% progress; the chrome client then clears history once,
     * so that page becomes the bottom of the back stack and a back press there closes the activity
     * instead of returning to an earlier page.
     */
    private boolean resetHistory = true;

    private TextView tv_title;

    public int index;
    private long lastPressedBackTime;
    private static final int min_exit_back_key_confirm = 2000;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_links);

        // 返回按钮
        super.setBackButton(this);

        // 隐藏标题栏按钮
        super.hideHeaderButton(this, R.id.iv_updown);

        tv_title = (TextView) findViewById(R.id.tv_title);
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing title extra is shown as an empty string.
        tv_title.setText(title == null ? "" : title);


        progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
        progressWheel.setTextColor(this.getResources().getColor(R.color.white));
        progressWheel.setRimColor(this.getResources().getColor(R.color.white));
        rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
        ll_detail_loading = (LinearLayout) findViewById(R.id.ll_detail_loading);
        // The retry panel is clickable; onClick reloads the WebView's current URL from it.
        ll_detail_loading.setOnClickListener(this);
        final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);
        pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
        pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LiveWebView>()
        {

            @Override
            public void onRefresh(PullToRefreshBase<LiveWebView> refreshView)
            {
                // Reloads whatever the WebView currently shows; the refresh indicator is ended
                // right away rather than when the page finishes, since loadUrl only starts the
                // load.
                reload(viewContentWebView.getUrl());
                pullToRefreshWebView.onRefreshComplete();
                updateUIAfterLoad();
            }
        });
        viewContentWebView = pullToRefreshWebView.getRefreshableView();
        viewContentWebView.setBackgroundColor(this.getResources().getColor(R.color.white));
        viewContentWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Cancels the load on every certificate error, with no option to proceed.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Hides the centre spinner once the page finishes.
                progressWheel.stopSpinning();
                rl_progress.setVisibility(View.GONE);
                checkBackButton();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the WebView and shows the retry panel, the same state updateUIAfterLoad
                // uses when there is no connection; tapping the panel reloads.
                viewContentWebView.setVisibility(View.INVISIBLE);
                ll_detail_loading.setVisibility(View.VISIBLE);
                progressWheel.stopSpinning();
                rl_progress.setVisibility(View.GONE);
                checkBackButton();
                Utils.Toast(ExternalLinksActivity.this, "网页加载失败，请检查您的网络");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                if (url.startsWith("tel:"))
                {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (url.startsWith("mailto:"))
                {
                    Intent mailto = new Intent(Intent.ACTION_VIEW);
                    mailto.setData(Uri.parse(url));
                    startActivity(mailto);
                    return true;
                }
                else if (url.endsWith("click=1"))
                {
                    openPhoneBrowser(url);
                    return true;
                }
                else if (url.endsWith("action=qq"))
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Ignores the clicked URL and opens a fixed address with ACTION_VIEW.
                    intent.setData(Uri.parse("https://wpa1.qq.com/CONTACT_ID?_type=wpa&qidian=true"));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("lc://clipboard"))
                {
                    clipboard(url);
                    return true;
                } else if (url.startsWith("lc://image"))
                {
                    openBigPictures(url);
                    return true;
                }
                else if (url.contains("open=new"))
                {
                    // Any URL containing "open=new" anywhere is handed to an external app via
                    // ACTION_VIEW instead of loading in this WebView.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        viewContentWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                viewContentProgress.setProgress(progress);
                // The bar stays visible while loading and is hidden at exactly 100; reaching 100
                // also hides the centre spinner, as onPageFinished does.
                viewContentProgress.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
				if (progress == 100)
				{
					progressWheel.stopSpinning();
					rl_progress.setVisibility(View.GONE);
				}
				if (progress == 100 && resetHistory)
				{
					// Runs only once per activity, because resetHistory is then false.
					viewContentWebView.clearHistory();
					resetHistory = false;
				}
                String contentUrl = viewContentWebView.getUrl();
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
            {
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
            {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

        });

        viewContentWebView.getSettings().setJavaScriptEnabled(true);// 设置可用javascript
        // Wide viewport plus overview mode lay the page out at its declared width and zoom out to
        // fit the screen; pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        viewContentWebView.getSettings().setUseWideViewPort(true);
        viewContentWebView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小

        viewContentWebView.getSettings().setSupportZoom(true);//是否支持缩放
        viewContentWebView.getSettings().setBuiltInZoomControls(true);//是否显示缩放按键
        viewContentWebView.getSettings().setDisplayZoomControls(false);//不显示缩放按钮

        // Replaces the WebView's default user agent with the one APPSUtil builds for this
        // activity.
        viewContentWebView.getSettings().setUserAgentString(APPSUtil.getUserAgent(ExternalLinksActivity.this));
        // Loads the intent URL; if the extra is missing or empty, reload() returns without loading
        // or updating the UI, leaving the WebView blank.
        reload(url);
    }

    /**
     * 将 lc://clipboard?content=... 中的内容复制到剪贴板
     */
    private void clipboard(String url) {
        // The content value is passed through URLDecoder, so %20 or + become a space before
        // copying; a URL without a content parameter copies nothing and shows no toast.
        Map<String, String> params = Utils.getUrlParametersMap(url);
        if (params.containsKey("content")) {
            String content = URLDecoder.decode(params.get("content"));
            ClipboardManager clip=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("彩皇网",content));
            ToastUtils.toast(ExternalLinksActivity.this,"已经复制到剪贴板", 2, 2);
        }
    }

    private void openPhoneBrowser(String url) {
        // Wraps one URL in a list and opens PhotoViewActivity at position 0, so the viewer shows
        // just that single entry.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(url);
        PhotoViewActivity.start(this, urls, 0);
    }
    private void openBigPictures(String url)
    {
        Map<String,String> params = Utils.getUrlParametersMap(url);
        if (params.containsKey("src")) {
            openPhoneBrowser(URLDecoder.decode(params.get("src")));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    public void reload(String url)
    {
        // TextUtils.isEmpty treats null as empty, so when getUrl() returns null, refresh and retry
        // do nothing.
        if (TextUtils.isEmpty(url))
        {
            return;
        }
        viewContentWebView.loadUrl(url);
        // loadUrl returns before the page loads, so this reflects connectivity at request time;
        // load failures are handled later by onReceivedError.
        updateUIAfterLoad();
    }

    /**
     * Chooses between the content state and the retry state from CommonUtil.isConnecting alone:
     * offline hides the WebView and spinner and shows the retry panel; online hides the panel and
     * shows the WebView, leaving the spinner to the page callbacks.
     */
    private void updateUIAfterLoad()
    {
        if (!CommonUtil.isConnecting(this))
        {
            viewContentWebView.setVisibility(View.INVISIBLE);
            ll_detail_loading.setVisibility(View.VISIBLE);
            progressWheel.stopSpinning();
            rl_progress.setVisibility(View.GONE);
        }
        else
        {
            ll_detail_loading.setVisibility(View.GONE);
            viewContentWebView.setVisibility(View.VISIBLE);
        }
    }

    protected boolean backPressed()
    {
        // While the WebView has history, back is handed to a back() function in the page's script
        // instead of WebView.goBack(), and the activity stays open. With no history the base class
        // handles the press and closes the screen; only that case returns true.
        if (viewContentWebView.canGoBack())
        {
            viewContentWebView.loadUrl("javascript:back()");

            return false;
        }
        super.onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed()
    {
        backPressed();
    }

    private void checkBackButton()
    {
        setBackButtonVisible(viewContentWebView.canGoBack());
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        if (v.getId() == R.id.ll_detail_loading)
        {
            // Retry reloads the WebView's current URL, subject to reload()'s empty-URL check.
            reload(viewContentWebView.getUrl());
            updateUIAfterLoad();
        }
    }

    private void setBackButtonVisible(boolean visible)
    {
    }

    class GetDataTask extends AsyncTask<Void, Void, String[]>
    {
        @Override
        protected void onPostExecute(String[] result)
        {
            updateUIAfterLoad();
            pullToRefreshWebView.onRefreshComplete();

            super.onPostExecute(result);
        }

        @Override
        protected String[] doInBackground(Void... params)
        {
            reload(viewContentWebView.getUrl());
            return null;
        }



    }
}
