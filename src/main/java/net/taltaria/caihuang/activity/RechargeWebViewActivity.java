/*
 * Shows a payment page for the Recharge passed in the intent extra "recharge". It turns that
 * Recharge into a form body and posts it to the fixed URL in a WebView. Navigation stays inside
 * the WebView, except for links that contain "platformapi/startapp"; those are turned into intents
 * and handed to another app. Downloads are passed to an external viewer through ACTION_VIEW.
 */
package net.taltaria.caihuang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.model.Recharge;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class RechargeWebViewActivity extends AppCompatActivity {

	public static final String URL = "https://pay.qianyingnet.com/pay";
	public static final String UID = "YOUR_MERCHANT_UID";

	private Recharge recharge;

	/**
	 * A plain substring test on the whole URL, so the scheme and host don't matter; any URL with
	 * that path segment returns true.
	 */
	public boolean parseScheme(String url) {
		boolean result = url.contains("platformapi/startapp");
		return result;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharege_webview);

		WebView webView = (WebView) findViewById(R.id.webView);
		// The launching intent must carry a Recharge under "recharge", because getPostParams reads
		// its fields when the page is posted at the end of onCreate.
		recharge = (Recharge) this.getIntent().getExtras().get("recharge");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (parseScheme(url)) {
					try {
						// Parses an intent: URI. Clearing the component and selector leaves only
						// the intent's action, data and categories to choose the target app. Any
						// parse or launch exception is swallowed, and the WebView stays on its
						// current page.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} catch (Exception e) {
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL itself, so the else branch
				// has to load it explicitly.
				return true;
			}
		});
		WebSettings set = webView.getSettings();
		//启用支持javaScript
		set.setJavaScriptEnabled(true);
		// No-cache mode is set only on API levels above JELLY_BEAN_MR2 (18).
		if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
			set.setCacheMode(WebSettings.LOAD_NO_CACHE);
		}
		set.setDomStorageEnabled(true);
		set.setGeolocationEnabled(true);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		// The body is the parameter string from getPostParams, turned into bytes with the charset
		// name given here.
		webView.postUrl(URL, EncodingUtils.getBytes(getPostParams(), "BASE64"));
	}


	/**
	 * Builds ten name-value pairs in a fixed order and joins them with
	 * LoginRegisterUtils.getParametersString. The attach and uid values are constants; every other
	 * value comes from the Recharge.
	 */
	private String getPostParams() {
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("goodsname", recharge.getGoodsname()));
		params.add(new BasicNameValuePair("istype", recharge.getIstype()));
		params.add(new BasicNameValuePair("notify_url", recharge.getNotify_url()));
		params.add(new BasicNameValuePair("orderid", recharge.getOrderid()));
		params.add(new BasicNameValuePair("orderuid", recharge.getOrderuid()));
		params.add(new BasicNameValuePair("price", recharge.getPrice()));
		params.add(new BasicNameValuePair("return_url", recharge.getReturn_url()));
		params.add(new BasicNameValuePair("attach", "17500"));
		params.add(new BasicNameValuePair("uid", UID));
		params.add(new BasicNameValuePair("key", recharge.getKey()));
		return LoginRegisterUtils.getParametersString(params);
	}

}
