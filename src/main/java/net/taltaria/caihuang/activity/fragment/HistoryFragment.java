/*
 * Loads one expert's history page into a WebView by posting an encoded request, and routes the
 * page's own link schemes to native actions. The CaihuangType stored in the arguments supplies the
 * uid and lotid, and two stored preferences supply the day count and lottery type. onCreateView
 * configures the WebView, attaches a touch listener and a WebViewClient, then calls
 * loadHistoryWebView, so both the view field and mCaihuangType must be set before any request is
 * posted. The host activity must be a HistorysActivity, because its ViewPager is fetched to stop
 * tab swiping while the user drags inside the page.
 */
package net.taltaria.caihuang.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.HistorysActivity;
import net.taltaria.caihuang.activity.adapter.ExpertAdapter;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHArticle;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

public class HistoryFragment extends CHBaseFragment {

	/**
	 * Bundle key under which getInstance stores the CaihuangType and from which onCreate and
	 * onCreateView read it back.
	 */
	private static final String CAIHUANG_TYPE = "caihuangType";

	private CaihuangType mCaihuangType;

	private final List<CHArticle> rankEntities = new ArrayList<>();

	private WebView wv_expert_history;
	private ExpertAdapter expertAdapter;

	private TextView tv_article;
	private final int page = 1;
	/**
	 * Puts the type in the arguments Bundle rather than a field, so the framework can restore it
	 * when it recreates the fragment; it is stored as a Serializable.
	 */
	public static HistoryFragment getInstance(CaihuangType caihuangType) {
		HistoryFragment fragment = new HistoryFragment();
		Bundle args = new Bundle();
		args.putSerializable(CAIHUANG_TYPE, caihuangType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is null unless the fragment was built through getInstance, so creating it
		// any other way fails here.
		mCaihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
		String day = mCaihuangType.getDay();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so no container layout params are applied; the framework
		// attaches the returned view.
		RelativeLayout historyView = (RelativeLayout) inflater.inflate(R.layout.fragment_history, null);

		mCaihuangType = (CaihuangType) getArguments().getSerializable(CAIHUANG_TYPE);
		String day = mCaihuangType.getDay();
		wv_expert_history = (WebView) historyView.findViewById(R.id.wv_expert_history);
		wv_expert_history.getSettings().setUserAgentString(APPSUtil.getUserAgent(getActivity()));
		wv_expert_history.getSettings().setJavaScriptEnabled(true);
		wv_expert_history.getSettings().setSupportZoom(false);
		wv_expert_history.getSettings().setBuiltInZoomControls(true);
		wv_expert_history.getSettings().setDisplayZoomControls(false);
		wv_expert_history.getSettings().setPluginState(WebSettings.PluginState.ON);
		wv_expert_history.requestFocus();
		wv_expert_history.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// A cached copy is used whenever one exists, even if stale; the network is used only when
		// the cache has no entry.
		wv_expert_history.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		wv_expert_history.getSettings().setDomStorageEnabled(true);
		wv_expert_history.getSettings().setDatabaseEnabled(true);

		//监听webview事件，当在webview上滑动时disallow viewpager滑动
		final ViewPager viewPager = ((HistorysActivity)getContext()).getmViewPager();
		wv_expert_history.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down, move and cancel all keep the pager from intercepting; only ACTION_UP
				// releases it. Returning false lets the WebView still receive and scroll with the
				// event.
				viewPager.requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP);
				return false;
			}
		});
		wv_expert_history.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Runs on every navigation, and each HUD shown here is closed by onPageFinished or
				// onReceivedError.
				SVProgressHUD.showInView(getContext(), SVProgressHUD.Style.PROGRESS,null);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Restores visibility in case an earlier failed load set the view to GONE.
				wv_expert_history.setVisibility(View.VISIBLE);
				SVProgressHUD.dismiss(getContext());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Utils.Toast(mActivity,"网页加载失败，请检查您的网络");
				wv_expert_history.setVisibility(View.GONE);
				SVProgressHUD.dismiss(getContext());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {//手机
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}else if (url.startsWith("mailto:")) {//邮箱
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}else if (url.startsWith("lc://clipboard")) {//剪贴板
					CommonUtil.clipboard(url, getActivity());
					return true;
				}else if (url.startsWith("lc://arcs")) {//文章
					Map<String, String> parameters = Utils.getUrlParametersMap(url);
					if (parameters.containsKey("aid")){
						String aid = parameters.get("aid");
						Intent articleContentIntent = new Intent(getContext(), ArticleContentActivity.class);
						CaihuangType caihuangType = new CaihuangType("","", aid, "arcs");
						articleContentIntent.putExtra("CaihuangType", caihuangType);
						getContext().startActivity(articleContentIntent);
					}
					return true;
				}else if (url.startsWith("lc://schs")) {
					Map<String, String> parameters = Utils.getUrlParametersMap(url);
					if (parameters.containsKey("id")){
						String schId = parameters.get("id");
						Intent articleContentIntent = new Intent(getContext(), ArticleContentActivity.class);
						CaihuangType caihuangType = new CaihuangType("","", schId, "schs");
						articleContentIntent.putExtra("CaihuangType", caihuangType);
						getContext().startActivity(articleContentIntent);
					}
					return true;
				}
				return false;
			}
		});
		loadHistoryWebView();
		return historyView;
	}

	/**
	 * Adds uid, lotid, num (preference PREFERENCE_HISTORY_DAY, default "30") and lottype
	 * (preference PREFERENCE_HISTORY_LOTTYPE, default "arcs") to the common parameters.
	 * getCommonCode folds them all into one "code" value, which is the only field posted.
	 */
	private void loadHistoryWebView() {
		List<NameValuePair> commonParameters = CommonUtil.getCommonParameters(getContext());
		commonParameters.add(new BasicNameValuePair("uid", mCaihuangType.getUid()));
		commonParameters.add(new BasicNameValuePair("lotid", mCaihuangType.getLotid()));
		commonParameters.add(new BasicNameValuePair("num", PreferencesUtils.getString(getContext(), "PREFERENCE_HISTORY_DAY", "30")));

		String lottype = PreferencesUtils.getString(getContext(), "PREFERENCE_HISTORY_LOTTYPE", "arcs");
		commonParameters.add(new BasicNameValuePair("lottype", lottype));

		String url = CHServerAPI.CH_EXPERT_HISTORY_URL;
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), commonParameters)));
		// The single code=... parameter string is turned into bytes and sent as the POST body, so
		// the page's contents depend only on the values gathered above.
		wv_expert_history.postUrl(url, EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(postParameters), "BASE64"));
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser){
			rankEntities.size();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Posts to the same history endpoint, but with no uid, the lottype from
	 * PREFERENCE_RANKEXPERT_LOTTYPE, and a fixed num of 20 and page of 1.
	 */
	private void loadWebView() {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> commonParameters = new ArrayList<>();
		commonParameters.add(new BasicNameValuePair("lotid", mCaihuangType.getLotid()));

		String lottype = PreferencesUtils.getString(getContext(), "PREFERENCE_RANKEXPERT_LOTTYPE", "arcs");
		commonParameters.add(new BasicNameValuePair("lottype", lottype));
		commonParameters.add(new BasicNameValuePair("num", "20"));
		commonParameters.add(new BasicNameValuePair("page", "1"));
		List<NameValuePair> postParameters = new ArrayList<>();
		postParameters.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(getContext(), commonParameters)));
		wv_expert_history.postUrl(CHServerAPI.CH_EXPERT_HISTORY_URL, EncodingUtils.getBytes(LoginRegisterUtils.getParametersString(postParameters), "BASE64"));
	}

}
