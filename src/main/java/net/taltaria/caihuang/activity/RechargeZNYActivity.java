/*
 * Lets a user pick a payment type and an amount, creates an order on the server, and then opens
 * payment either in RechargeWebViewActivity or in an external browser. Payment types from
 * CHServerAPI.getPaytype fill a RadioGroup whose button ids are list indexes, so
 * paytypes.get(checkedId) maps a button to its entry. One RequestReceiver handles both server
 * calls, telling them apart by request type 0 (create order) or 1 (order status). The recharge
 * field links the steps: parseJson sets it after a successful create, and onResume polls the order
 * status only while it is non-null.
 */
package net.taltaria.caihuang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.Paytype;
import net.taltaria.caihuang.model.Recharge;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.ProgressDialogUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RechargeZNYActivity extends LCBaseActivity implements LoginListener, View.OnClickListener {

	private final boolean gotoWeixin = false;
	/**
	 * Default value until getOrderNo overwrites it with the selected entry's type. parseJson
	 * compares it with "get" to choose between the browser and the web view.
	 */
	private String type = "alipaymobile";

	private TextView tv_account, tv_balance, tv_title;
	private EditText et_number;
	private Spinner sp_number;
	private RadioGroup rg_type;
	/**
	 * Counts status requests since the last order or manual refresh; it sets both the retry delay
	 * and the retry cap in parseOrderStatusJson.
	 */
	private int orderStatuLoadTimes = 0;
	/**
	 * Non-null while a polling sequence is showing its dialog. Every way a sequence ends resets it
	 * to null, so the next poll creates a fresh dialog.
	 */
	private ProgressDialogUtil progressDialog;

	private List<Paytype> paytypes = new ArrayList<>();
	private User user;
	private Recharge recharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_zny);

		// A null or empty list shows a dialog that can't be cancelled and returns before any views
		// or listeners are set up; the dialog's only button finishes the activity.
		paytypes = CHServerAPI.getPaytype(this);
		//如果支付方式不可用就弹框
		if (paytypes == null || paytypes.size() == 0) {
			new AlertDialog.Builder(this)
					.setTitle("该支付方式暂时不可用！")
					.setNegativeButton("返回", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							RechargeZNYActivity.this.finish();
						}
					})
					.setCancelable(false)
					.show();
			return;
		}
		// The user comes from the extras whenever the intent has any extras; otherwise it comes
		// from the saved login, and a login screen is opened when none is saved.
		if (getIntent() != null && getIntent().getExtras() != null) {
			user = (User) getIntent().getExtras().get("user");
		} else {
			user = LoginRegisterUtils.getUser(this);
			if (user == null) {
				super.gotoCHLogin(null);
			}
		}

		super.setBackButton(this);
		hideHeaderButton(this, R.id.iv_updown);

		tv_account = (TextView) findViewById(R.id.tv_account);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_account.setText(user.getUname());
		// Replaces the plain text set on the line above, falling back to username when uname is
		// null.
		tv_account.setText(Html.fromHtml("<b>充值账户: </b>&nbsp;" + (user.getUname() != null ? user.getUname() : user.getUsername())));
		StringBuffer sb = new StringBuffer();
		// The balance shows "0" when caibi is null.
		sb.append("<b>账户余额: </b>&nbsp;").append("<font size=14px color='#cd0000'>").append(user.getCaibi() != null ? user.getCaibi() : "0").append("</font>").append("彩币");
		tv_balance.setText(Html.fromHtml(sb.toString()));
		tv_title.setText("彩皇支付");

		et_number = (EditText) findViewById(R.id.et_number);
		et_number.setSelection(et_number.length());
		findViewById(R.id.bt_recharege).setOnClickListener(this);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_showed_item) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				return view;
			}

			// 最后一项不在列表中显示
			@Override
			public int getCount() {
				// Hides the last amount from the spinner; for example, five amounts show as four
				// items.
				return super.getCount() - 1;
			}
		};
		adapter.setDropDownViewResource(R.layout.spinner_option_items);// 设置下拉列表的风格

		sp_number = (Spinner) findViewById(R.id.sp_number);
		// The first payment type's amounts fill the spinner at first, matching the button checked
		// at index 0 below.
		String[] moneys = paytypes.get(0).getMoney();
		adapter.addAll(moneys);
		sp_number.setAdapter(adapter);
		// The third amount is preselected only when the list holds more than two.
		if (moneys.length > 2) {
			sp_number.setSelection(2);
		}

		//选择支付方式
		rg_type = (RadioGroup) findViewById(R.id.rg_type);
		rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId is the paytypes index, because each button's id is set to its position
				// in the loop below.
				String[] moneys = paytypes.get(checkedId).getMoney();
				adapter.clear();
				adapter.addAll(moneys);
				sp_number.setAdapter(adapter);
				if (moneys.length > 2) {
					sp_number.setSelection(2);
				}
			}
		});
        rg_type.removeAllViews();
        for (int i = 0; i < paytypes.size(); i++) {
            RadioButton btn = (RadioButton) LayoutInflater.from(this).inflate(R.layout.view_radio_menuitem, rg_type, false);
            // The id is the list index, which both onCheckedChanged and getOrderNo rely on; only
            // index 0 starts checked.
            btn.setId(i);
            btn.setText(paytypes.get(i).getName());
            btn.setChecked(i == 0);
            rg_type.addView(btn);
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// currentUser is inherited from LCBaseActivity. Without it, the login screen opens and
		// this activity finishes.
		if (currentUser == null) {
			super.gotoCHLogin(this);
			finish();
		}
		// Coming back from the payment screen or browser starts polling, but only once an order
		// has been created.
		if (recharge != null) {
			getOrdernoStatus();
		}
    }


	/**
	 * 获取充值订单号
	 */
	private void getOrderNo() {
		super.startProgress(this);
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = CommonUtil.getCommonParametersWithUser(this);
		// The amount is the selected label with "元" removed; for example, "100元" becomes "100".
		params.add(new BasicNameValuePair("money", sp_number.getSelectedItem().toString().replace("元", "")));
		String paytype = "";
		//获取选中的支付方式
		if (paytypes != null && paytypes.size() > 0) {
			// type is refreshed from the checked entry here, so parseJson branches on the payment
			// type chosen for this order.
			type = paytypes.get(rg_type.getCheckedRadioButtonId()).getType();
			paytype = paytypes.get(rg_type.getCheckedRadioButtonId()).getKey();
		}
		params.add(new BasicNameValuePair("paytype", paytype));
		List<NameValuePair> postParams = new ArrayList<>();
		// The common parameters are folded into a single "code" value by getCommonCode, and that
		// one pair is all that gets posted.
		postParams.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(this, params)));

		// 请求类型 0: 创建订单
		connectionHelper.httpPost(CHServerAPI.CH_BASE_URL + "/user/qypay", 0, postParams, requestReceiver, super.userAgent);
		// Resetting the count gives the new order a full set of status retries.
		orderStatuLoadTimes = 0;
	}

	/**
	 * 获取充值订单状态
	 */
	private void getOrdernoStatus() {
		// The dialog is created only on the first poll of a sequence; retries reuse it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialogUtil(this);
			progressDialog.showProgressDialog("刷新订单状态...", false);
		}

		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> params = CommonUtil.getCommonParameters(this);
		// The order is queried by orderno when that is non-empty, and by orderid otherwise.
		String url = CHServerAPI.CH_BASE_URL + "/user/getorder?orderid=" + (StringUtils.isEmpty(recharge.getOrderno()) ? recharge.getOrderid() : recharge.getOrderno());
		// 请求类型 1: 查询订单状态
		connectionHelper.httpPost(url, 1, params, requestReceiver, super.userAgent);
		// The count goes up on every request, which makes each retry delay longer.
		orderStatuLoadTimes++;
	}


	private final RequestReceiver requestReceiver = new RequestReceiver() {

		@Override
		public void onResult(int responseCode, int requestType, String result) {
			// Only response code 10200 with a non-empty body is parsed. Any other result, for
			// either request type, shows the network toast.
			if (requestType == 0 && responseCode == 10200 && !StringUtils.isEmpty(result)) {
				parseJson(result);
			} else if (requestType == 1 && responseCode == 10200 && !StringUtils.isEmpty(result)) {
				parseOrderStatusJson(result);
			} else {
				ToastUtils.toast(RechargeZNYActivity.this, "网络出现问题，请检查您的网络");
			}
		}
	};

	private void parseJson(String json) {
		if (StringUtils.isBlank(json)) {
			super.stopProgress();
			ToastUtils.toast(this, "网络出现问题，请检查您的网络");
			return;
		}
		try {
			BaseModel response = JSON.parseObject(json, BaseModel.class);
			if ("1".equals(response.getStatus())) {
				// The "data" object of a status-"1" response becomes the Recharge. It is kept in
				// the field so onResume can poll its order.
				recharge = JSON.parseObject(JSON.parseObject(json).getJSONObject("data").toJSONString(), Recharge.class);
				if (recharge != null) {
					// For type "get", a dialog opens recharge.getUrl() in a browser; for any other
					// type, RechargeWebViewActivity posts the payment form.
					if (!"get".equals(type)) {
						gotoWebView(recharge);
					} else {
						new AlertDialog.Builder(this)
								.setTitle("订单创建成功")
								.setMessage("1. 点击'确定'打开浏览器\n2. 确认充值金额，然后打开支付宝/微信完成充值\n* 为了区分订单，支付金额可能会差几分钱")
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(recharge.getUrl());
										intent.setData(content_url);
										RechargeZNYActivity.this.startActivity(intent);
									}
								})
								.setCancelable(false)
								.show();
					}
				} else {
					recharge = null;
					ToastUtils.toast(this, "充值失败, 请重试!");
				}
				super.stopProgress();
			} else {
				recharge = null;
				ToastUtils.toast(this, "充值失败, 请重试!");
				super.stopProgress();
			}
		} catch (Exception e) {
			ToastUtils.toast(this, "充值失败, 请重试!");
			super.stopProgress();
		}
	}

	private void gotoWebView(Recharge recharge) {
		//WebView
		Intent intent = new Intent(this, RechargeWebViewActivity.class);
		intent.putExtra("recharge", recharge);
		startActivity(intent);
	}

	private void parseOrderStatusJson(String json) {
		if (StringUtils.isBlank(json)) {
			if (progressDialog != null) {
				progressDialog.dismissProgressDialog();
				progressDialog = null;
			}
			ToastUtils.toast(this, "网络出现问题，请检查您的网络");
			return;
		}
		try {
			// This local variable shadows the field. The field keeps the created order, so later
			// polls still query the same order ids.
			Recharge recharge = JSON.parseObject(json, Recharge.class);
			// Status "1" means success and "-99" means failure. Any other status, including none,
			// falls through to a retry.
			if (recharge != null && recharge.getStatus() != null && recharge.getStatus().equals("1")) {
				//充值成功
				new AlertDialog.Builder(this)
						.setTitle("充值成功！")
						.setNegativeButton("返回", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								RechargeZNYActivity.this.finish();
							}
						}).setCancelable(false)
						.show();
				if (progressDialog != null) {
					progressDialog.dismissProgressDialog();
					progressDialog = null;
				}
			} else if (recharge != null && recharge.getStatus() != null && recharge.getStatus().equals("-99")) {
				//充值失败，请重新提交
				new AlertDialog.Builder(this)
						.setTitle("充值失败，请重新提交")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setCancelable(false)
						.show();
				if (progressDialog != null) {
					progressDialog.dismissProgressDialog();
					progressDialog = null;
				}
			} else {
				//重新刷新
				if (orderStatuLoadTimes <= 5) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							getOrdernoStatus();
						}
					}, (orderStatuLoadTimes) * 1000);
				} else {
					if (progressDialog != null) {
						progressDialog.dismissProgressDialog();
						progressDialog = null;
					}
					new AlertDialog.Builder(this)
							.setTitle("充值失败")
							.setMessage("1. 如果您已经取消(中断)充值，请重新提交充值\n2. 如果您已经完成充值，请稍后在'我的'页面刷新查看充值结果\n3. 如果支付宝/微信扣款成功，彩币没有充值成功，请联系客服：400-00-00000")
							.setNegativeButton("返回", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RechargeZNYActivity.this.finish();
								}
							})
							.setPositiveButton("刷新", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Refreshing resets the count for another full sequence.
									// progressDialog is already null, so a new dialog appears.
									orderStatuLoadTimes = 0;
									getOrdernoStatus();
								}
							})
							.setCancelable(false)
							.show();
				}
			}
		} catch (Exception e) {
			ToastUtils.toast(this, "充值失败, 请重试!");
			if (progressDialog != null) {
				progressDialog.dismissProgressDialog();
				progressDialog = null;
			}
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		// Only the recharge button starts an order; the base class handles the click first.
		if (v.getId() == R.id.bt_recharege) {
			super.hideKeyboard();
			getOrderNo();
		}
	}

	/**
	 * 获取支付返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the "resultCode" extra. "success", in any letter case, shows the success dialog,
		// and any other value shows the failure dialog. No dialog is shown while the activity is
		// finishing.
		if (data == null)
			return;
		Bundle b = data.getExtras();
		String str = b.getString("resultCode");

		if (!TextUtils.isEmpty(str) && str.equalsIgnoreCase("success") && !isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle("充值彩币成功！")
					.setNegativeButton("返回个人中心", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							RechargeZNYActivity.this.finish();
						}
					})
					.setCancelable(false).show();
		} else if (!isFinishing()) {
			new AlertDialog.Builder(this)
					.setTitle("充值彩币失败")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets type to "zfb" or "wx" for the buttons with those ids. getOrderNo still overwrites type
	 * from paytypes whenever that list is non-empty.
	 */
	public void onRBClick(View v) {
		if (v.getId() == R.id.rb_zfb) {
			type = "zfb";
		} else if (v.getId() == R.id.rb_wx) {
			type = "wx";
		}
	}
}
