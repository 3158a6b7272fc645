/*
 * Shows a recharge page inside a pull-to-refresh web view, choosing what to load from the "key"
 * intent extra: "wexin_kf" loads a bundled HTML asset, "scan" posts to the scan-pay address and
 * any other key posts to the recharge address. The posted body holds one "code" parameter that
 * CHServerAPI builds from the common parameters, a "retype" flag and the user's credentials.
 * showcontent does the loading and is called from onCreate, pull-to-refresh and the retry panel,
 * while the WebViewClient hides the spinner when a page finishes or shows the retry panel when a
 * load fails. Special URLs that the page navigates to are intercepted to dial, send mail, copy
 * text or open images instead of loading them.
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
import java.util.List;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.widget.LiveWebView;
import net.taltaria.lottery.widget.ProgressWheel;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshBase;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class RechargeActivity extends LCBaseActivity implements View.OnClickListener {

	public static final String TAG = "RechargeActivity";
	private PullToRefreshWebView pullToRefreshWebView;
	private LiveWebView viewContentWebView;
	/**
	 * Cleared after the first fully loaded page, so history is wiped only once and later loads
	 * keep a normal back stack.
	 */
	private boolean resetHistory = true;
	/**
	 * onCreate replaces this initial value with the "key" extra before showcontent first reads it.
	 */
	private String type = "weixin";
	private String title;
	private TextView tv_title;
	private LinearLayout ll_detail_loading;
	public int index;
	private ProgressWheel progressWheel;
	private RelativeLayout rl_progress;
	
	/**
	 * For the asset key nothing is posted; otherwise the whole parameter list is folded into one
	 * "code" value and sent by POST, so the server sees only that field.
	 */
	private void showcontent() {
		
		if (type.equals("wexin_kf")) {
			viewContentWebView.loadUrl("file:///android_asset/html/wx_kf.html");
		} else {
			List<NameValuePair> dataParametersList = CommonUtil.getCommonParameters(this);
			// retype is "wx" only when type is exactly "wexin"; every other key, including "scan"
			// and "alipay", sends "ali".
			dataParametersList.add(new BasicNameValuePair("retype", (type!=null && type.equals("wexin"))?"wx":"ali"));
			// Credentials must be in the list before getCommonCode runs, or they would not be part
			// of the encoded code.
			CommonUtil.addUserNameAndPasswordParameters(dataParametersList,this);
			List<NameValuePair> view = new ArrayList<NameValuePair>();
			String code = CHServerAPI.getCommonCode(this, dataParametersList);
			view.add(new BasicNameValuePair("code", code));
			
			// Only the "scan" key posts to the scan-pay address; "wexin", "alipay" and any other
			// key post to the recharge address.
			if (type.equals("scan")) {
				viewContentWebView.postUrl(
						CHServerAPI.CH_SCAN_PAY_URL, EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(view), "BASE64"));
			} else {
				viewContentWebView.postUrl(
						CHServerAPI.CH_RECHARGE_URL, EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(view), "BASE64"));
			}
			
			// Set visible here because onReceivedError and updateUIAfterLoad can leave the web
			// view INVISIBLE after an earlier failure.
			viewContentWebView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 创建Activity
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external_links);
		super.setBackButton(this);
		super.hideHeaderButton(this, R.id.iv_updown);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		// A missing title extra is shown as empty text rather than null.
		type = this.getIntent().getStringExtra("key");
		title = this.getIntent().getStringExtra("title");
		tv_title.setText(title == null ? "" : title);
		
		progressWheel = (ProgressWheel) findViewById(R.id.pw_spinner);
		progressWheel.setTextColor(getResources().getColor(R.color.white));
		progressWheel.setRimColor(getResources().getColor(R.color.white));
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		
		ll_detail_loading = (LinearLayout) findViewById(R.id.ll_detail_loading);
		ll_detail_loading.setOnClickListener(this);
		
		
		// Final so the anonymous chrome client below can update it as the page loads.
		final ProgressBar viewContentProgress = (ProgressBar) findViewById(R.id.progress);

		pullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.webview);
		// The reload is started on the UI thread and the refresh indicator ends at once, without
		// waiting for the page; visibility is then set from connectivity, not from the load
		// result.
		pullToRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<LiveWebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<LiveWebView> refreshView) {
				showcontent();
				pullToRefreshWebView.onRefreshComplete();
				updateUIAfterLoad();
			}
		});

		viewContentWebView = pullToRefreshWebView.getRefreshableView();
		viewContentWebView.setBackgroundColor(getResources().getColor(
				R.color.white));
		viewContentWebView.setWebViewClient(new WebViewClient() {

			// Any SSL certificate error cancels the load instead of proceeding.
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
	
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The spinner overlay is hidden on every finished page, including after a failed
				// load.
				progressWheel.stopSpinning();
				rl_progress.setVisibility(View.GONE);
				checkBackButton();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On a load error the web view is hidden and the retry panel ll_detail_loading is
				// shown; tapping the panel calls showcontent again through onClick.
				viewContentWebView.setVisibility(View.INVISIBLE);
				ll_detail_loading.setVisibility(View.VISIBLE);
				progressWheel.stopSpinning();
				rl_progress.setVisibility(View.GONE);
				checkBackButton();
				Utils.Toast(RechargeActivity.this, "网页加载失败，请检查您的网络");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading( WebView view, String url) {
				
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
				} else if (url.endsWith("click=1")) {
					openPhoneBrowser(url);
					return true;
				} else if (url.endsWith("action=qq")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("https://wpa1.qq.com/EXAMPLE?_type=wpa&qidian=true"));
					startActivity(intent);
					return true;
				} else if (url.startsWith("lc://clipboard")) {
					clipboard(url);
					return true;
				} else if (url.startsWith("lc://image")) {
					openBigPictures(url);
					return true;
				}

				// This test runs only after every scheme and suffix check has failed; "open=new"
				// anywhere in the URL sends it to another app.
				if (url.contains("open=new")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		viewContentWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				viewContentProgress.setProgress(progress);
				// Shown for any value below 100, so each new load makes the bar reappear.
				viewContentProgress.setVisibility(progress == 100 ? View.INVISIBLE : View.VISIBLE);
				
				if (progress == 100) {
					progressWheel.stopSpinning();
					rl_progress.setVisibility(View.GONE);
				}
				
				//webView初始化时让webview清除以前的历史记录
				if (progress == 100 && resetHistory) {
					viewContentWebView.clearHistory();
					// Since the flag is now false, later pages build the back stack that
					// backPressed depends on.
					resetHistory = false;
				}
				
				String url = viewContentWebView.getUrl();

			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
			
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}
			
			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
			
		});
		
		// Settings are applied before the first showcontent call so they take effect for that
		// load.
		CommonUtil.setWebSettings(this, viewContentWebView);
		showcontent();
	}

	private void clipboard(String content) {
		Map<String, String> map = Utils.getUrlParametersMap(content);
		if (map.containsKey("content")) {
			content = URLDecoder.decode(map.get("content"));
			ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("示例应用", content);
			clipboardManager.setPrimaryClip(clip);
			ToastUtils.toast(RechargeActivity.this, "已经复制到剪贴板", 2, 2);
		}
	}

	/**
	 * Opens the photo viewer with a one-item list starting at index 0; used both for click=1 links
	 * and for image sources.
	 */
	private void openPhoneBrowser(String content) {
		ArrayList<String> imgs = new ArrayList<String>();
		imgs.add(content);
		PhotoViewActivity.start(this, imgs, 0);
	}

	/**
	 * Does nothing when the URL has no src parameter.
	 */
	private void openBigPictures(String content) {
		Map<String, String> map = Utils.getUrlParametersMap(content);
		if (map.containsKey("src")) {
			openPhoneBrowser(URLDecoder.decode(map.get("src")));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	class GetDataTask extends AsyncTask<Void, Void, String[]> {
	
		@Override
		protected String[] doInBackground(Void... params) {
			showcontent();
			
			return null;
		}
	
		@Override
		protected void onPostExecute(String[] result) {
			updateUIAfterLoad();
			pullToRefreshWebView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Picks between the web view and the retry panel from current connectivity alone: offline
	 * shows the panel and stops the spinner, while online hides the panel even if the last load
	 * failed.
	 */
	private void updateUIAfterLoad() {
		if (!CommonUtil.isConnecting(RechargeActivity.this)) {
			viewContentWebView.setVisibility(View.INVISIBLE);
			ll_detail_loading.setVisibility(View.VISIBLE);
			progressWheel.stopSpinning();
			rl_progress.setVisibility(View.GONE);
		} else {
			ll_detail_loading.setVisibility(View.GONE);
			viewContentWebView.setVisibility(View.VISIBLE);
		}
	}
	
	private long lastPressedBackTime;
	private static final int min_exit_back_key_confirm = 2000;
	
	/**
	 * When the web view has history, back is passed to the page's own JavaScript back() function
	 * and the activity stays open; only with no history does the default back close the screen.
	 * Returns whether the activity's back was performed.
	 */
	protected boolean backPressed() {
		if (viewContentWebView.canGoBack()) {
			viewContentWebView.loadUrl("javascript:back()");
			return false;
		}
		super.onBackPressed();
		return true;
	}
	
	public void onBackPressed() {
		backPressed();
	}
	
	private void setBackButtonVisible(boolean visible) {
	}
	
	private void checkBackButton() {
		setBackButtonVisible(viewContentWebView.canGoBack());
	}
	
	

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		// Only the retry panel is handled here; other ids are left to the base class call above.
		if(arg0.getId() == R.id.ll_detail_loading) {
			showcontent();
			updateUIAfterLoad();
		}
	}
	
}
