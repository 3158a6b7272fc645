/*
 * Runs the settings screen. onCreate wires every row and the logout button to one onClick
 * dispatcher, which sends each tap to an analytics event, a dialog, a web or HTML page, the share
 * panel or a version check. onResume runs each time the screen comes back to the front and reads
 * the stored user through LoginRegisterUtils to update the login-dependent labels and row
 * visibility. The version check posts an encoded parameter bundle through ConnectionHelper.
 * requestReceiver then parses the reply, compares version codes and hands newer builds to
 * DownloadManager. The back paths shown (header button, back key and onBackPressed) all end in
 * backPressed, which sets RESULT_OK before finishing.
 */
package net.taltaria.caihuang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.SoftwareVersion;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.BindPhoneActivity;
import net.taltaria.lottery.modules.loginregister.activity.LoginListener;
import net.taltaria.lottery.modules.loginregister.activity.ModifyPasswordActivity;
import net.taltaria.lottery.modules.loginregister.activity.PrivacyActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.download.DownloadManager;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;
import net.taltaria.lottery.widget.SVProgressHUD;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener, so each row registered in onCreate is handled by the
 * single onClick below.
 */
public class MoreActivity extends LCBaseActivity implements View.OnClickListener, LoginListener {
    public static final String TAG = "MoreActivity";
    private TextView tv_title;
    /**
     * Rows kept as fields are the ones given a listener here. The rows for binding a phone,
     * changing the password and editing the nickname are looked up by ID each time they are
     * needed.
     */
    private RelativeLayout rl_pay_type, rl_check_version, rl_tel, rl_qq, rl_about_us, rl_share, rl_invitedcode, rl_private;
    private Button bt_logout, bt_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        // The header back button goes through backPressed, so the caller gets the same RESULT_OK
        // as with the hardware back key.
        Button viewBack = (Button) findViewById(R.id.bt_back);
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        hideHeaderButton(this, R.id.iv_updown);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("设置");
        bt_logout = (Button) findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(this);
        bt_version = (Button) findViewById(R.id.bt_version);
        // The label shows the installed version name read at creation time; it is not refreshed
        // later.
        bt_version.setText("星河APP (" + Utils.getAppVersionName(this) + ")");
        rl_pay_type = (RelativeLayout) findViewById(R.id.rl_pay_type);
        rl_pay_type.setOnClickListener(this);
        rl_check_version = (RelativeLayout) findViewById(R.id.rl_check_version);
        rl_check_version.setOnClickListener(this);
        rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);
        rl_tel.setOnClickListener(this);
        rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
        rl_qq.setOnClickListener(this);
        rl_about_us = (RelativeLayout) findViewById(R.id.rl_about_us);
        rl_about_us.setOnClickListener(this);
        rl_share = (RelativeLayout) findViewById(R.id.rl_share);
        rl_share.setOnClickListener(this);
        rl_invitedcode = (RelativeLayout) findViewById(R.id.rl_invitedcode);
        rl_invitedcode.setOnClickListener(this);
        rl_private = (RelativeLayout) findViewById(R.id.rl_private);
        rl_private.setOnClickListener(this);
        // These three rows have no fields; onResume and the logout dialog find them again by ID to
        // toggle their visibility.
        findViewById(R.id.rl_bindmobile).setOnClickListener(this);
        findViewById(R.id.rl_modifypwd).setOnClickListener(this);
        findViewById(R.id.rl_edituname).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees the click first. The chain below compares view IDs, so a view
        // matching none of them gets no handling here.
        super.onClick(v);
        if (v.getId() == R.id.rl_pay_type) {
            openOtherPayDetails();
        } else if (v.getId() == R.id.rl_invitedcode) {
        } else if (v.getId() == R.id.rl_check_version) {
            // The check is asynchronous: a progress indicator stays up until requestReceiver gets
            // a reply.
            getSoftwareVersion();
            MobclickAgent.onEvent(this, "ch_softwareversion");
        } else if (v.getId() == R.id.rl_tel) {
            MobclickAgent.onEvent(this, "ch_phone");
            CommonUtil.intentToCall(this, "4001234567");
        } else if (v.getId() == R.id.rl_qq) {
            MobclickAgent.onEvent(this, "ch_qq");
            Intent qqIntent = new Intent();
            qqIntent.setAction(Intent.ACTION_VIEW);
            qqIntent.setData(Uri.parse("https://wpa1.qq.com/YOUR_WPA_ID?_type=wpa&qidian=true"));
            startActivity(qqIntent);
        } else if (v.getId() == R.id.rl_about_us) {
            MobclickAgent.onEvent(this, "ch_about");
            openLocal("extra_aboutus");
        } else if (v.getId() == R.id.rl_share) {
            MobclickAgent.onEvent(this, "ch_share");
            share();
        } else if (v.getId() == R.id.bt_logout) {
            // With no stored user the logout button works as a login button and opens the login
            // screen instead of the dialog.
            if (LoginRegisterUtils.getUser(this) == null) {
                super.gotoCHLogin(this);
            } else {
                // In this dialog the positive button only cancels, and the logout itself runs from
                // the negative button.
                new AlertDialog.Builder(this).setTitle("").setMessage("确定退出登录吗？").setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After logout the button text and rows are updated right away, because
                        // onResume would only refresh them the next time the screen returns to the
                        // front.
                        MoreActivity.super.gotoLogout();//GO LOGOUT
                        bt_logout.setText("登 录");
                        MobclickAgent.onEvent(MoreActivity.this, "ch_logout");
                        findViewById(R.id.rl_bindmobile).setVisibility(View.GONE);
                        findViewById(R.id.rl_modifypwd).setVisibility(View.GONE);
                    }
                }).show();
            }
        } else if (v.getId() == R.id.rl_modifypwd) {
            startActivity(new Intent(this, ModifyPasswordActivity.class));
        } else if (v.getId() == R.id.rl_bindmobile) {
            startActivity(new Intent(this, BindPhoneActivity.class));
        } else if (v.getId() == R.id.rl_edituname) {
            new AlertDialog.Builder(this).setTitle("").setMessage("修改昵称请联系客服 \r\nQ  Q:4001234567 \r\n电话:4001234567").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        } else if (v.getId() == R.id.rl_private) {
            Intent intent = new Intent(this, PrivacyActivity.class);
            // The terms page is a bundled asset loaded by PrivacyActivity from the "url" extra, so
            // it needs no network.
            intent.putExtra("url", "file:///android_asset/user_terms.html");
            intent.putExtra("title", "星河用户协议(版权声明、隐私政策、服务条款)");
            startActivity(intent);
        }
    }

    /**
     * LocalHtmlActivity receives only the "key" extra and decides which content to show from it.
     */
    private void openLocal(String key) {
        Intent intent = new Intent(this, LocalHtmlActivity.class);
        intent.putExtra("key", key);
        startActivity(intent);
    }

    private void openOtherPayDetails() {
        Intent intent = new Intent(this, ExternalLinksActivity.class);
        // The page URL is the base URL returned for this context with a fixed path appended.
        intent.putExtra("url", ConstantsURL.getLebi_Base_Url(this) + "/recharge/paylist.html");
        intent.putExtra("title", "银行汇款转账");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // currentUser is a field inherited from the base class. Refreshing it on each resume picks
        // up a login or logout done in another screen.
        currentUser = LoginRegisterUtils.getUser(this);
        if (currentUser != null) {
            bt_logout.setText("退出登录");
            // A non-blank stored phone changes the bind button's label, so a user who already has
            // a phone sees a change option.
            if (!StringUtils.isBlank(currentUser.getPhone())) {
                ((Button) findViewById(R.id.bt_bindmobile)).setText("修改绑定手机");
            }
        }
        MobclickAgent.onEvent(this, "more");
        User user = LoginRegisterUtils.getUser(this);
        if (user == null) {
            findViewById(R.id.rl_bindmobile).setVisibility(View.GONE);
            findViewById(R.id.rl_modifypwd).setVisibility(View.GONE);
            findViewById(R.id.rl_edituname).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rl_bindmobile).setVisibility(View.GONE);
            findViewById(R.id.rl_modifypwd).setVisibility(View.GONE);
            // Only names exactly 11 characters long that begin with "lc_" show the edit-nickname
            // row. For example, "lc_12345678" (3 + 8 characters) shows it, while "lc_abc" or
            // "user1234567" hide it. A null username would throw here.
            if (user.getUsername().length() == 11 && user.getUsername().startsWith("lc_")) {
                findViewById(R.id.rl_edituname).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rl_edituname).setVisibility(View.GONE);
            }
        }
    }

    private void getSoftwareVersion() {
        // The progress indicator is started before the request; requestReceiver stops and
        // dismisses it.
        super.startProgress(this);
        String url = CHServerAPI.postSoftwareVersionUrl();
        final ConnectionHelper helper = ConnectionHelper.obtainInstance();
        // Parameters are built in two stages. The shared parameters plus appkey, the channel from
        // the manifest meta-data "UMENG_CHANNEL", the platform and a timestamp are serialized into
        // one string. That string is encoded with Authcode and sent as the single "code" form
        // field.
        List<NameValuePair> baseList = CommonUtil.getCommonParameters(this);
        baseList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
        baseList.add(new BasicNameValuePair("market", Utils.getMetaValue(this, "UMENG_CHANNEL")));
        baseList.add(new BasicNameValuePair("plat", "and"));
        // codetime is the current epoch time in milliseconds, turned into a string by
        // concatenation.
        baseList.add(new BasicNameValuePair("codetime", new Date().getTime() + ""));
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String parameterJSONString = LoginRegisterUtils.getParametersString(baseList);
        params.add(new BasicNameValuePair("code", Authcode.Encode(parameterJSONString, "YOUR_AUTHCODE_KEY")));
        // The reply arrives asynchronously in requestReceiver, together with the type value 2
        // passed here.
        helper.httpPost(url, 2, params, requestReceiver, userAgent);
    }

    private final RequestReceiver requestReceiver = new RequestReceiver() {
        public void onResult(int context, int resultType, final String resultData) {
            MoreActivity.super.stopProgress();
            // A reply is parsed only when the result type is 2, the context code is 10200 and the
            // body is non-empty; any other case shows the network-error toast.
            if (resultType == 2 && context == 10200 && resultData != null && resultData.length() > 0) {
                try {
                    BaseModel baseModel = JSON.parseObject(resultData, BaseModel.class);
                    // The body is parsed twice: once as BaseModel to check the success flag, then
                    // as a raw object to pull out "data". An unsuccessful reply shows no message.
                    if (baseModel.isSuccess()) {
                        JSONObject json = JSON.parseObject(resultData);
                        SoftwareVersion version = JSON.parseObject(json.getJSONObject("data").toJSONString(), SoftwareVersion.class);
                        // The download is treated as forced only when the server's force field is
                        // exactly "1".
                        DownloadManager mDownloadManage = new DownloadManager(MoreActivity.this, "1".equals(version.getForce()));
                        int appVersion = Utils.getAppVersionCode(MoreActivity.this);
                        SoftwareUpdate softwareUpdate = new SoftwareUpdate();
                        softwareUpdate.setAndroid_version(version.getVersion());
                        softwareUpdate.setAndroid_force(version.getForce());
                        softwareUpdate.setAndroid_softname("(" + appVersion + "-->" + version.getVersion() + ")");
                        softwareUpdate.setAndroid_updata_description(version.getDescription());
                        softwareUpdate.setAndroid_download_url(version.getDownloadurl());
                        softwareUpdate.setAndroid_softname(version.getSoftname());
                        // The server version must be an integer string. If the server returns "15"
                        // and the installed version code is 14, the update flow starts; for 14 or
                        // lower the up-to-date toast appears. A non-numeric version throws, the
                        // exception is logged below and the user sees nothing.
                        if (Integer.parseInt(version.getVersion()) > appVersion) {
                            mDownloadManage.checkDownload(softwareUpdate, MoreActivity.this);
                        } else {
                            ToastUtils.toast(MoreActivity.this, "恭喜您，您当前的版本已经是最新！", 2, 2);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "check software version failed", e);
                }
            } else {
                ToastUtils.toast(MoreActivity.this, "网络出现问题，请检查您的网络", 0, 2);
            }
            // The catch does not return, so the indicator is dismissed on every path, including
            // parse failures.
            SVProgressHUD.dismiss(MoreActivity.this);
        }
    };


    private final UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {


        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {


        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Builds a web link card with the app icon as thumbnail and limits the share panel to five
     * WeChat and QQ targets.
     */
    private void share() {
        UMImage image = new UMImage(this, R.drawable.icon);
        UMWeb web = new UMWeb("https://share.example/app");
        web.setTitle("星河APP");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("只分析不售卖高频彩");//描述
        new ShareAction(this).withSubject("星河APP").withText("只分析不售卖高频彩")
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setCallback(shareListener).open();
    }


    /**
     * 把分享回调结果交给UMShareAPI的onActivityResult()处理
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results coming back from a share platform's app must be forwarded here, or the share SDK
        // never completes the callback.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // The share SDK's resources tied to this activity are released when it is destroyed.
        super.onDestroy();
        //释放友盟分享资源
        UMShareAPI.get(this).release();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of zero makes a held back key close the screen once. Other
        // keys return false without calling the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return backPressed();
        }
        return false;
    }

    protected boolean backPressed() {
        Intent resultIntent = new Intent();
        // An empty RESULT_OK intent tells the calling screen that settings was closed, so it can
        // refresh its own login state.
        setResult(RESULT_OK, resultIntent);
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The system back action goes through the same path as the header button and back key.
        backPressed();
    }

    @Override
    public void onLoginFailed(String message) {

    }

    @Override
    public void onLoginSuccess(User user) {

    }
}
