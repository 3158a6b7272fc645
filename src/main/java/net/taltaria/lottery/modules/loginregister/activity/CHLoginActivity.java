/*
 * Login form that checks both fields and shows a progress overlay. It packs username and password
 * into one "code" pair through CHServerAPI.getCommonCode and posts it through ConnectionHelper.
 * The answer comes back to requestReceiver, which hides the overlay and parses only a good reply.
 * On success the user is stored with the typed password and the screen finishes with RESULT_OK.
 * Subclasses change the layout, the action name and the URL through three hooks, so the same
 * submit and parse path serves registration.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.lottery.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录：用户名和密码提交到 CH_LOGIN_URL，成功后保存用户并返回 RESULT_OK。
 * RegisterActivity 用同一表单注册。
 */
public class CHLoginActivity extends LCBaseActivity {
    private EditText et_username;
    private EditText et_password;
    /**
     * Set in submit and read later in parseJson when the reply arrives; if the user submits again
     * before then, the newer value is the one stored.
     */
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken from getLayoutId so an override applies. Whatever layout a subclass returns must
        // still contain tv_title, et_username, et_password and bt_submit, or the lookups below
        // return null and onCreate fails.
        setContentView(getLayoutId());
        super.setBackButton(this);
        ((TextView) findViewById(R.id.tv_title)).setText(getActionName());
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    protected int getLayoutId() {
        return R.layout.activity_ch_login;
    }

    protected String getActionName() {
        return "登录";
    }

    protected String getPostUrl() {
        return CHServerAPI.CH_LOGIN_URL;
    }

    private void submit() {
        // Only the username is trimmed; spaces typed in the password are kept and sent as they
        // are.
        String username = et_username.getText().toString().trim();
        password = et_password.getText().toString();
        // The username is checked first, so only one error tip appears at a time and the request
        // is not sent.
        if (StringUtils.isEmpty(username)) {
            LoginRegisterUtils.setErrorTips(et_username, "用户名不能为空");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            LoginRegisterUtils.setErrorTips(et_password, "密码不能为空");
            return;
        }
        // Shown before the post and hidden only in requestReceiver, which runs for every result
        // state.
        SVProgressHUD.showInView(this, SVProgressHUD.Style.PROGRESS, null);
        List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
        paramPairs.add(new BasicNameValuePair("username", username));
        paramPairs.add(new BasicNameValuePair("password", password));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The request carries only this one "code" pair; username and password go to the server
        // only inside the value getCommonCode builds from paramPairs.
        params.add(new BasicNameValuePair("code", CHServerAPI.getCommonCode(this, paramPairs)));
        // Request id 0; the receiver does not look at requestId.
        ConnectionHelper.obtainInstance().httpPost(getPostUrl(), 0, params, requestReceiver);
    }

    private void parseJson(String json) {
        try {
            // Any exception here, such as a reply that is not valid JSON or login data that cannot
            // be turned into a User, ends in the catch and a "<action>失败" toast, for example
            // "注册失败" from RegisterActivity.
            CHCommonData chData = new Gson().fromJson(json, CHCommonData.class);
            if (chData.isSuccess()) {
                // The stored user keeps the password as typed; later requests send it again.
                User user = new Gson().fromJson(CHCommonUtil.getCHJSONOjbectDataByJson(json), User.class);
                // The password from the reply, if there is one, is replaced with the one typed,
                // because later requests send the stored password again.
                user.setPassword(password);
                LoginRegisterUtils.saveUser(this, user);
                setResult(RESULT_OK);
                finish();
            } else if (chData.getMessage() != null) {
                ToastUtils.toast(this, chData.getMessage());
            }
        } catch (Exception e) {
            Log.d("parse json: " + json + ",", String.valueOf(e.getMessage()));
            ToastUtils.toast(this, getActionName() + "失败");
        }
    }

    private final RequestReceiver requestReceiver = new RequestReceiver() {
        @Override
        public void onResult(int state, int requestId, String result) {
            SVProgressHUD.dismiss(CHLoginActivity.this);
            // Only state 10200 with a non-empty body is parsed; any other state, or a null or
            // empty body, gives the network toast.
            if (state == 10200 && result != null && result.length() > 0) {
                parseJson(result);
            } else {
                ToastUtils.toast(CHLoginActivity.this, "网络出现问题，请检查您的网络");
            }
        }
    };
}
