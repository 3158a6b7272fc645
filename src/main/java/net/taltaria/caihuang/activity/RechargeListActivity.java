/*
 * Lists the recharge methods and routes each tapped row. Bank transfer opens ExternalLinksActivity
 * with a fixed page. The scan, transfer and customer-service rows open RechargeActivity with a
 * title and a "key" extra that decides what that screen loads, and the phone and chat rows leave
 * the app. A user must be known: onCreate and onResume both send the visitor to login when none is
 * found.
 */
package net.taltaria.caihuang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.Paytype;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.CommonUtil;

public class RechargeListActivity extends LCBaseActivity implements View.OnClickListener {

	private static final long serialVersionUID = 1L;
	@SuppressWarnings("unused")
	private User user;
	private TextView tv_title;
	private RelativeLayout rl_pay_type;
	private RelativeLayout rl_weixinpay;		//微信转账支付
	private RelativeLayout rl_zny;			//智能易支付
	private RelativeLayout rl_alipay;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_list);
		
		// The rl_zny row is hidden when CHServerAPI returns no pay types, either null or an empty
		// list.
		List<Paytype> types = CHServerAPI.getPaytype(this);
		if (types == null || types.size() == 0) {
			findViewById(R.id.rl_zny).setVisibility(View.GONE);
		}
		
		// A user passed in the intent extras is used as given; the stored user is loaded only when
		// there are no extras, and a missing stored user triggers login.
		if (getIntent() != null && getIntent().getExtras() != null) {
			user = (User) this.getIntent().getExtras().get("user");
		} else {
			user = LoginRegisterUtils.getUser(this);
			if (user == null) {
				super.gotoCHLogin(null);
			}
		}
		
		hideHeaderButton(this, R.id.iv_updown);
		Button btn = (Button) findViewById(R.id.bt_back);
		// The layout may lack a back button, so the listener is set only when the button is found.
		if (btn != null) {
			btn.setOnClickListener(this);
		}
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("选择充值方式");
		rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
		rl_pay_type.setOnClickListener(this);
		
		rl_weixinpay = (RelativeLayout) findViewById(R.id.rl_weixinpay);
		rl_weixinpay.setOnClickListener(this);
		
		rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		rl_alipay.setOnClickListener(this);
		
		rl_zny = (RelativeLayout) findViewById(R.id.rl_zny);
		rl_zny.setOnClickListener(this);
		
		findViewById(R.id.rl_scan).setOnClickListener(this);
		
		RelativeLayout rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
		rl_tel.setOnClickListener(this);
		
		RelativeLayout rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_qq.setOnClickListener(this);
		
		RelativeLayout rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
		rl_wx.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// currentUser comes from the base class and is checked on every resume, so returning to
		// this screen while logged out leads to login.
		if(currentUser == null) {
			super.gotoCHLogin(null);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view.getId() == R.id.rl_pay_type) {
			Intent intent = new Intent(this, ExternalLinksActivity.class);
			intent.putExtra("url", ConstantsURL.getLebi_Base_Url(this) + "/paylist.html");
			intent.putExtra("title", "银行汇款转账");
			startActivity(intent);
		}  else if(view.getId() == R.id.rl_scan) {
			Intent i = new Intent(this, RechargeActivity.class);
			i.putExtra("title", "扫码支付");
			i.putExtra("key", "scan");
			startActivity(i);
		} else if (view.getId() == R.id.rl_weixinpay) {
			Intent i = new Intent(this, RechargeActivity.class);
			i.putExtra("title", "微信转账支付");
			i.putExtra("key", "wexin");
			startActivity(i);
		} else if (view.getId() == R.id.rl_alipay) {
			Intent i = new Intent(this, RechargeActivity.class);
			i.putExtra("title", "支付宝转账支付");
			i.putExtra("key", "alipay");
			startActivity(i);
		} else if(view.getId() == R.id.rl_zny) {
			// 智能易支付入口不做跳转
		} else if(view.getId() == R.id.rl_tel) {
			CommonUtil.intentToCall(this, "4000000000");
		} else if(view.getId() == R.id.rl_wx) {
			Intent i = new Intent(this, RechargeActivity.class);
			i.putExtra("title", "QQ客服");
			i.putExtra("key", "wexin_kf");
			startActivity(i);
		} else if(view.getId() == R.id.rl_qq) {
			// Opens the same fixed chat address that RechargeActivity opens for action=qq links,
			// using a plain VIEW intent.
			Intent intent = new Intent();        
			intent.setAction("android.intent.action.VIEW");    
			Uri content_url = Uri.parse("https://wpa1.qq.com/EXAMPLE?_type=wpa&qidian=true");   
			intent.setData(content_url);  
			startActivity(intent);
		} else if(view.getId() == R.id.bt_back) {
			finish();
		}
	}
}
