/*
 * Builds the app's server endpoint URLs and sends signed POST requests for draw data, price
 * settings, expert follows and pay types, each tagged with a request id. Every request method
 * packs its fields and the shared user parameters into one encoded "code" value through
 * getCommonCode, then passes it to the shared ConnectionHelper with a RequestReceiver. Results
 * come back through that receiver, so the id is how one receiver tells the calls apart. Pay types
 * are read back from a JSON string saved in preferences, and a device-response receiver can show a
 * system-level alert built from the reply.
 */
package net.taltaria.caihuang.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.model.Paytype;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.Event;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CHServerAPI {
	/**
	 * Not final, but every URL constant below is concatenated from it once, when the class
	 * initialises, so assigning a new base later leaves those URLs unchanged.
	 */
	public static String CH_BASE_URL = ConstantsURL.onServer("https://lottery-api.example/Api/");
	public static String PREFERENCE_PAYTYPES = "PREFERENCE_PAYTYPES";
	public static final String CH_LOGIN_URL = CH_BASE_URL + "Login/login";
	/**
	 * Unlike its neighbours, this URL is built on ConstantsURL.API_BASE_URL rather than
	 * CH_BASE_URL.
	 */
	public static final String CH_REGISTER_URL = ConstantsURL.API_BASE_URL + "Regist/regist";
	public static final String CH_HOME_URL = CH_BASE_URL + "Index/get_gaopin_list_firstnew"; // 采煌首页数据URL
	public static final String CH_HOME_BYLOTID_URL = CH_BASE_URL + "Index/get_gaopin_one_first"; // 采煌首页数据URL
	public static final String CH_HISTORYNUMBER_URL = CH_BASE_URL + "Index/get_award_list_by_lotid" ;//采煌w历史前几期开奖
	public static final String CH_NEXTISSUE_URL = CH_BASE_URL + "Index/jishi";
	public static final String CH_RANK_URL = CH_BASE_URL + "Tops/tops";
	public static final String CH_RANK_ART_TT_URL = CH_BASE_URL + "tetui/top"; // 文章榜接口
	public static final String CH_RANK_SCH_TT_URL = CH_BASE_URL + "tetui/plantop"; // 方案榜接口
	public static final String CH_KIPS_URL = CH_BASE_URL + "Tops/lots_all_kpisnew";	// 获取全部开奖号码
	
	public static final String CH_ARTICLELIST_URL = CH_BASE_URL + "Article/arclst";	// 文章分享列表
	public static final String CH_SCHSLIST_URL = CH_BASE_URL + "Article/schslst";	// 晒大单分享列表
	public static final String CH_EXPERTDETAIL_URL = CH_BASE_URL + "expert/index"; // 专家详情
	public static final String CH_EXPERTARTICLES_URL = CH_BASE_URL + "expert/explst"; // 专家文章列表
	public static final String CH_FOLLOW_URL = CH_BASE_URL + "user/attadd"; // 关注接口
	public static final String CH_UNFOLLOW_URL = CH_BASE_URL + "user/attdel"; // 取消关注接口
	
	public static final String CH_PROFILE_URL = CH_BASE_URL + "user/index"; // 获取个人中心数据
	public static final String CH_RECHARGELIST_URL = CH_BASE_URL + "user/chonglst"; // 充值记录
	public static final String CH_FOLLOWEDLIST_URL = CH_BASE_URL + "user/attexp"; // 被关注的专家列表
	public static final String CH_CONSUMLIST_URL = CH_BASE_URL + "user/consumelst"; // 消费记录
	/**获取专家经营情况*/public static final String CH_CONSUMLIST_SETS_URL = CH_BASE_URL + "user/tconsumelst"; // 专家经营情况
	
	public static final String CH_ARTICLE_URL = CH_BASE_URL + "Article/find";
	public static final String CH_ARTICLE_HTML_URL = CH_BASE_URL + "Article/find2";
	public static final String CH_ARTICLE_FUKAN_URL = CH_BASE_URL + "Article/fukuan";
	
	public static final String CH_SCHS_URL = CH_BASE_URL + "Article/findschs";
	public static final String CH_SCHS_HTML_URL = CH_BASE_URL + "Article/find2schs";
	public static final String CH_SCHS_FUKAN_URL = CH_BASE_URL + "Article/fukuanschs";

	public static final String CH_SETPRICES_URL = CH_BASE_URL + "Article/activity";
	
	public static final String CH_EXPERT_HISTORY_URL = CH_BASE_URL + "Expert/expresults";
	
	public static final String CH_RECHARGE_URL = CH_BASE_URL + "user/recharge";
	
	public static final String CH_EXPERT_ALL_URL = CH_BASE_URL + "Expert/allexps";
	
	public static final String CH_SCAN_PAY_URL = CH_BASE_URL + "user/coderecharge";
	
	public static final String CH_CHENGJI_URL = CH_BASE_URL + "Tops/lottery";
	public static final String CH_MAIN_URL = CH_BASE_URL + "Tops/lottery";
	
	public static String API_PREFIX = ConstantsURL.API_BASE_URL;
	private static final String URL_SOFTWARE_VERSION = "App/version2";
	private static final String URL_INSERT_DEVICE = "App/device";
	private static String REQUEST_COMMON_PARAMS;

	/**
	 * Ids passed with each POST and echoed to the RequestReceiver so one receiver can route
	 * several responses; they are mutable statics, not constants.
	 */
	public static int NEXT_ISSUE_REQUESTID = 1000;
	public static int KPIS_REQUESTID = 1001;
	public static int FOLLOW_REQUESTID = 1002;
	public static int UNFOLLOW_REQUESTID = 1003;
	public static int SETPRICES_REQUESTID_XJSSC = 1004;
	public static int SETPRICES_REQUESTID_JX115 = 1005;
	public static int SETPRICES_REQUESTID_SD115 = 1006;
	public static int SETPRICES_REQUESTID_GD115 = 1007;
	public static int SETPRICES_REQUESTID_COMMON = 1008;
	
	public static int PAYTYPES_REQUESTID = 2000;
	
	private final Context context;
	/**
	 * The stored context is the one the device receiver later uses to build its alert dialog.
	 */
	public CHServerAPI(Context context) {
		this.context = context;
	}
	
	public static String postSoftwareVersionUrl () {
		return obtainUrl(API_PREFIX, URL_SOFTWARE_VERSION);
	}
	
	public static String postDeviceUrl () {
		return obtainUrl(API_PREFIX, URL_INSERT_DEVICE);
	}
	
	/**
	 * Each null argument becomes an empty string and each String argument is URL-encoded before
	 * String.format fills the placeholders; the caller's args array is overwritten in place. With
	 * no args the format is appended as is, so postSoftwareVersionUrl yields API_PREFIX +
	 * "App/version2".
	 */
	private static String obtainUrl(String prefix, String format, Object... args) {
		if (args != null) {
			for (int i = 0, j = args.length; i < j; i++) {
				Object value = args[i];
				if (value == null) value = "";
				else if (value instanceof String) value = URLEncoder.encode((String) value);
				args[i] = value;
			}
		}
		return new StringBuffer(prefix).append(String.format(format, args)).toString();
	}
	
	private static String getDeviceParams(Context context) {
		// Built only on the first call and cached in a static field, so later calls return the
		// same string even when given a different context; it has the form "version=<app version
		// name>&device=android".
		if (REQUEST_COMMON_PARAMS == null) {
			REQUEST_COMMON_PARAMS = new StringBuffer("version=").append(Utils.getAppVersionName(context)).append("&device=").append(URLEncoder.encode("android")).toString();
		}
		return REQUEST_COMMON_PARAMS;
	}
	
	public static String getCommonCode(Context context, List<NameValuePair> parametersFromUI) {
		// The "CH_AND" common parameters come first and the caller's fields are appended after
		// them, so the encoded string keeps that order.
		List<NameValuePair> parameters = CommonUtil.getCommonParametersWithUser("CH_AND", context);
		parameters.addAll(parametersFromUI);
		// The joined parameter string is encoded with the Authcode key, and the result is what
		// every request below sends as its single "code" field.
		return Authcode.Encode(LoginRegisterUtils.getParametersString(parameters), ConstantsURL.CAIHUANG_URLCODE_API);
	}
	
	/**
	 * Posts the lottery id to the next-issue endpoint; responses arrive with NEXT_ISSUE_REQUESTID
	 * (1000).
	 */
	public static void getNextIssue(final Context context, String lotid, RequestReceiver receiver) {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> parametersFromUI = new ArrayList<NameValuePair>();
		parametersFromUI.add(new BasicNameValuePair("lotid", lotid));
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", getCommonCode(context, parametersFromUI)));
		
		connectionHelper.httpPost(CH_NEXTISSUE_URL, NEXT_ISSUE_REQUESTID, parameters, receiver);
	}
	
	public static void getAllKPI(Context context, RequestReceiver receiver) {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		
		// Left empty, so the encoded code carries only the common user parameters.
		ArrayList<NameValuePair> parametersFromUI = new ArrayList<NameValuePair>(); 
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", getCommonCode(context, parametersFromUI)));
		
		connectionHelper.httpPost(CH_KIPS_URL, KPIS_REQUESTID, parameters, receiver);
	}
	
	/**
	 * The caller picks requestId, for example SETPRICES_REQUESTID_JX115 (1005), so answers for
	 * different lotteries sharing one receiver can be told apart.
	 */
	public static void getAllSetPrices(Context context, RequestReceiver receiver, String lotid, int requestId) {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		
		List<NameValuePair> parametersFromUI = new ArrayList<NameValuePair>();
		// An empty or null lotid is left out entirely rather than sent as a blank field.
		if(!StringUtils.isEmpty(lotid)) parametersFromUI.add(new BasicNameValuePair("lotid", lotid));
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", getCommonCode(context, parametersFromUI)));
		
		connectionHelper.httpPost(CH_SETPRICES_URL, requestId, parameters, receiver);
	}
	
	
	
	public static void setFollowExpert(Context context, String uid, RequestReceiver receiver) {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		
		List<NameValuePair> parametersFromUI = new ArrayList<NameValuePair>();
		parametersFromUI.add(new BasicNameValuePair("uid", uid));
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", getCommonCode(context, parametersFromUI)));
		
		connectionHelper.httpPost(CH_FOLLOW_URL, FOLLOW_REQUESTID, parameters, receiver);
		// The analytics event is recorded whenever this method runs, no matter what the server
		// later answers.
		MobclickAgent.onEvent(context, "ch_follow");
	}
	
	public static void setUnFollowExpert(Context context, String uid, RequestReceiver receiver) {
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		
		List<NameValuePair> parametersFromUI = new ArrayList<NameValuePair>();
		parametersFromUI.add(new BasicNameValuePair("uid", uid));
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("code", getCommonCode(context, parametersFromUI)));
		
		connectionHelper.httpPost(CH_UNFOLLOW_URL, UNFOLLOW_REQUESTID, parameters, receiver);
		
		// Logged on every call in the same way as the follow event, independent of the response.
		MobclickAgent.onEvent(context, "ch_unfollow");
	}
	
	public static void loadAllPaytype(Context context, RequestReceiver receiver) {
		// Without a context nothing is requested and the receiver is never called.
		if(context == null) return;
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		
		CommonUtil.getCommonParametersWithUser(context);
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		
		// Sent with an empty parameter list under PAYTYPES_REQUESTID (2000).
		connectionHelper.httpPost(CH_BASE_URL + "/user/getpaytype", PAYTYPES_REQUESTID, parameters, receiver);
	}
	
	/**
	 * Reads back the JSON array saved under PREFERENCE_PAYTYPES and maps each element to a
	 * Paytype; a null context or an absent preference gives an empty list.
	 */
	public static List<Paytype> getPaytype(Context context) {
		String json = PreferencesUtils.getString(context, PREFERENCE_PAYTYPES);
		List<Paytype> list = new ArrayList<Paytype>();
		if(context == null) return list;
		try {
			if(json != null) {
				JSONArray array = JSON.parseArray(json);
				for (int i = 0; i < array.size(); i++) {
					// Each element is turned back into text and parsed again as an object before
					// being bound to Paytype.
					String item = array.getString(i);
					JSONObject itemObject = JSON.parseObject(item);
					Paytype paytype = JSON.parseObject(itemObject.toJSONString(), Paytype.class);
					list.add(paytype);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}
	
	/**
	 * Handles a device response: it shows a dialog only when the status code is 10200, the body is
	 * not empty, the parsed status equals "1" and a description is present.
	 */
	private final RequestReceiver requestReceiverDevice = new RequestReceiver() {
		
		@Override
		public void onResult(int statusCode, int requestId, String resultString) {
			if (statusCode == 10200) {
				if (!StringUtils.isEmpty(resultString)) {
					Event data = JSON.parseObject(resultString, Event.class);
					if(data != null && "1".equals(data.getStatus()) && data.getDesc() != null) {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							// A null lebi amount gives a null title, so the dialog is shown
							// without a title line.
							String title = data.getLebi() == null ? null : "系统赠送您" + data.getLebi() + "乐币";
							builder.setTitle(title);
							String message = data.getDesc() == null ? "" : data.getDesc();
							builder.setMessage(message);
							// The listener is empty; pressing the button only closes the dialog.
							builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									
								}
							});
							AlertDialog create = builder.create();
							// The system-alert window type lets the dialog appear even when the
							// stored context is not an activity; Android only allows this type
							// when the app holds the overlay permission.
							create.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							create.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
}
