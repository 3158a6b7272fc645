/*
 * Hosts the app's four-tab home screen and, on first launch, puts a privacy-consent dialog in
 * front of everything else. onCreate either shows that dialog or, when a preference flag is
 * already set, calls init directly. The dialog's agree button saves the flag, configures the Umeng
 * analytics and share SDKs, and then calls init. init builds one fragment and one tab entry per
 * title, links the bottom CommonTabLayout and the ViewPager so each follows the other, and fires
 * the startup server requests. Replies land in two RequestReceiver callbacks: one caches raw JSON
 * in preferences, the other may offer a software update, while a background thread caches the
 * outbound IP.
 */
package net.taltaria.caihuang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.common.QueuedWork;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.taltaria.caihuang.LCApplication;
import net.taltaria.caihuang.R;
import net.taltaria.caihuang.activity.fragment.CHBaseFragment;
import net.taltaria.caihuang.activity.fragment.HistoryNumbersFragment;
import net.taltaria.caihuang.activity.fragment.HomeFragment;
import net.taltaria.caihuang.activity.fragment.ProfileFragment;
import net.taltaria.caihuang.activity.fragment.RanksFragment;
import net.taltaria.caihuang.activity.fragment.SimpleCardFragment;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.CHCommonData;
import net.taltaria.caihuang.model.SoftwareVersion;
import net.taltaria.caihuang.model.TabEntity;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.modules.SoftwareUpdate;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.PrivacyActivity;
import net.taltaria.lottery.modules.lotterynumber.model.BaseModel;
import net.taltaria.lottery.utils.APPSUtil;
import net.taltaria.lottery.utils.CommonUtil;
import net.taltaria.lottery.utils.DisplayUtils;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.utils.ToastUtils;
import net.taltaria.lottery.utils.Utils;
import net.taltaria.lottery.utils.download.DownloadManager;
import net.taltaria.lottery.utils.http.Authcode;
import net.taltaria.lottery.utils.http.ConnectionHelper;
import net.taltaria.lottery.utils.http.RequestReceiver;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Activity that owns the bottom navigation. Other code moves it through setTabSelected, and an
 * Intent carrying the boolean extra "exit", delivered to onNewIntent, closes it.
 */
public class MainActivity extends LCBaseActivity {

    /**
     * The three arrays are parallel: index i gives the title, unselected icon and selected icon of
     * tab i, and also the page position of its fragment, so they must keep the same length and
     * order.
     */
    private final String[] mTitles = {"首页", "开奖", "排行", "我的"};
    private final int[] mIconUnselectIds = {R.mipmap.tab_1_normal, R.mipmap.tab_2_normal, R.mipmap.tab_3_normal,
    R.mipmap.tab_5_normal};
    private final int[] mIconSelectIds = {R.mipmap.tab_1_selected, R.mipmap.tab_2_selected, R.mipmap.tab_3_selected,
    R.mipmap.tab_5_selected};
    /**
     * Both lists are filled by init. mFragments is also the pager adapter's data, so its order
     * defines page positions 0 to 3.
     */
    private final ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private final ArrayList<Fragment> mFragments = new ArrayList<>();
    private CommonTabLayout mTabLayout;
    private ViewPager mViewPager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //沉浸状态栏
        DisplayUtils.configSystemBarTint(this, APPSUtil.getMainColor(this));

        MobclickAgent.onEvent(this, "ch_index");

        // The flag is written only when the user agrees in the dialog, so a user who declines sees
        // the dialog again on the next launch.
        boolean isNotice = PreferencesUtils.getBoolean(this, "PreferencesUtils.USER.NOTICE", false);
        if (! isNotice) {
            //首次启动，询问隐私政策
        	RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_privacy, null);
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("欢迎使用彩皇网");
        	builder.setView(view);
        	
        	TextView mConfirmView = view.findViewById(R.id.tv_confirm);
        	mConfirmView.setText(Html.fromHtml("请充分阅读并理解<b><u>《隐私政策》</u></b>"));
        	
        	// The link line and the styled title inside the content text both open PrivacyActivity
        	// with request code 90.
        	mConfirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                    intent.putExtra("title", "《隐私政策》");
                    startActivityForResult(intent, 90);
                }
            });
        	
        	TextView mContentView = view.findViewById(R.id.tv_content);
        	String content = "尊敬的用户您好，您将开始使用示例科技有限公司开发、拥有、运营的彩票资讯软件。\n\n我们根据最新监管要求更新了《隐私政策》，特此向您说明如下：\n" +
        			"1、为了保证您正常，安全使用彩皇网，基于您的明示授权，我们可能会需要获取您的如下信息：设备号信息和移动网络信息（以保障您账户和交易安全）、SD卡读写（新版本apk更新）;\n" +
        			"2、我们会采取业界先进的安全措施保护您的安全;\n" +
        			"3、我们不会从第三方获取、共享或对外提供您的个人信息；\n" +
        			"4、您可以查询、更正、删除您的个人信息、我们提供账户注销途径; \n"+
        			"5、为了保障您的顺利使用，使用本应用会产生联网行为，包括数据业务联网以及WLAN联网，流量费咨询当地运营商；      \n"+
        			"6、设备信息：我们会根据您在软件安装及/或使用中的具体操作，接收并记录您所使用的设备相关信息（包括设备型号、操作系统版本、设备设置、唯一设备标识符、设备环境等软硬件特征信息）；  \n" +
        			"7、 为了提供分享推送功能，我们的产品集成友盟+SDK、极光SDK：SDK将采集您的设备标识（IMEI/MAC/Android ID/IDFA/OpenUDID/GUID/IP地址/SIM 卡 IMSI 信息等）和您需要分享的社交账户。";
        	mContentView.setText(content);
        	
        	// The plain text is copied into a SpannableStringBuilder so character ranges can be
        	// styled. Both spans start at the length of the text before 《隐私政策》 and end six
        	// characters later, covering exactly that bracketed title.
        	SpannableStringBuilder style = new SpannableStringBuilder();
        	style.append(mContentView.getText().toString());
        	// 《隐私政策》部分可点击
        	style.setSpan(new ClickableSpan(){
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(MainActivity.this, PrivacyActivity.class);
                    intent.putExtra("title", "《隐私政策》");
                    startActivityForResult(intent, 90);
				}
        		
        	}, "尊敬的用户您好，您将开始使用示例科技有限公司开发、拥有、运营的彩票资讯软件。\n\n我们根据最新监管要求更新了".length(), "尊敬的用户您好，您将开始使用示例科技有限公司开发、拥有、运营的彩票资讯软件。\n\n我们根据最新监管要求更新了《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	mContentView.setText(style);
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#006ff7")), "尊敬的用户您好，您将开始使用示例科技有限公司开发、拥有、运营的彩票资讯软件。\n\n我们根据最新监管要求更新了".length(), "尊敬的用户您好，您将开始使用示例科技有限公司开发、拥有、运营的彩票资讯软件。\n\n我们根据最新监管要求更新了《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	// LinkMovementMethod is needed for the ClickableSpan to receive taps; without it the
        	// title would be coloured but would not respond.
        	mContentView.setMovementMethod(LinkMovementMethod.getInstance());
        	mContentView.setText(style);
        	builder.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Saved first, so every later onCreate takes the else branch and skips this
					// dialog.
					PreferencesUtils.putBoolean(MainActivity.this, "PreferencesUtils.USER.NOTICE", true);
					
					// SDK setup is done only inside this consent callback, after the user has
					// agreed.
					QueuedWork.isUseThreadPool = false;
					// 关闭友盟日志输出
					UMConfigure.setLogEnabled(false);
					// 初始化友盟
	                UMConfigure.init(MainActivity.this, UMConfigure.DEVICE_TYPE_PHONE, null);
	                // 设置集成的页面统计的方式
	                MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
	                //初始化分享SDK
	                UMShareAPI.get(MainActivity.this);
	                //微信分享参数设置
	                PlatformConfig.setWeixin(APPSUtil.getWeixinAppid(MainActivity.this), APPSUtil.getWeixinAppSecret(MainActivity.this));
	                
					PlatformConfig.setQQZone(APPSUtil.getQQAppid(MainActivity.this), APPSUtil.getQQAppSecret(MainActivity.this));
					// init runs after the SDKs are configured. The permission check is then
					// deferred by 1000 ms through a Handler created here on the main thread.
					init();
					
					new Handler().postDelayed(new Runnable(){
                        public void run() {
                            checkAllPermissions();
                        }
                    }, 1000);
				}
			});
        	builder.setNeutralButton("不同意并退出", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Declining closes the activity without storing the flag.
					MainActivity.this.finish();
				}
			});
        	builder.create();  
        	builder.show();
            
        } else {
        	init();
        }
    }

    /**
     * Must run at most once per activity instance, because it appends to mFragments and
     * mTabEntities; a second call would double the pages and tabs.
     */
    private void init() {
        // Titles are mapped to fragments by string match, and a title outside the four handled
        // cases gets a SimpleCardFragment.
        for (String title : mTitles) {
            if (title.equals("我的")) {
                mFragments.add(ProfileFragment.getInstance(title));
            } else if (title.equals("首页")) {
                mFragments.add(HomeFragment.getInstance(title));
            } else if (title.equals("开奖")){
                mFragments.add(HistoryNumbersFragment.getInstance(title));
            } else if (title.equals("排行")){
                mFragments.add(RanksFragment.getInstance(title));
            } else {
                mFragments.add(SimpleCardFragment.getInstance(title));
            }
        }
        
        //初始化底部标签数据
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // A limit of 4 with four pages keeps every fragment alive instead of destroying pages that
        // scroll off-screen.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        //创建底部导航栏
        mTabLayout = (CommonTabLayout) findViewById(R.id.commonTabLayout);
        mTabLayout.setTabData(mTabEntities);
        // The tab and pager listeners mirror each other: choosing a tab moves the pager, and
        // swiping the pager highlights the matching tab.
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mTabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mViewPager.setCurrentItem(0);
        
        // Each request carries its own request id and all of them share requestReceiver, which
        // routes the reply by that id in parseJson. The reply to the empty game code with
        // SETPRICES_REQUESTID_COMMON is stored under the plain PREFERENCE_SETPRICES key.
        CHServerAPI.getAllKPI(this, requestReceiver);
        CHServerAPI.getAllSetPrices(this, requestReceiver, "xjssc", CHServerAPI.SETPRICES_REQUESTID_XJSSC);
        CHServerAPI.getAllSetPrices(this, requestReceiver, "jx115", CHServerAPI.SETPRICES_REQUESTID_JX115);
        CHServerAPI.getAllSetPrices(this, requestReceiver, "sd115", CHServerAPI.SETPRICES_REQUESTID_SD115);
        CHServerAPI.getAllSetPrices(this, requestReceiver, "gd115", CHServerAPI.SETPRICES_REQUESTID_GD115);
        CHServerAPI.getAllSetPrices(this, requestReceiver, "", CHServerAPI.SETPRICES_REQUESTID_COMMON);
        // The version check uses its own receiver and request code 2, so its reply never reaches
        // parseJson.
        getSoftwareVersion();
        
        //异步获取出口ip
        new Thread(new LoadThread()).start();
        //加载所有支付方式
        CHServerAPI.loadAllPaytype(this, requestReceiver);
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An Intent with exit=true delivered to this running instance finishes it; any other
        // Intent is ignored.
        if (intent != null) {
            boolean isExit = intent.getBooleanExtra("exit", false);
            if (isExit) {
                this.finish();
            }
        }
    }

    /**
     * Status 10200 with a non-empty body counts as success and is parsed. Anything else shows the
     * same network-error toast, once per failed request.
     */
    private final RequestReceiver requestReceiver = new RequestReceiver(){
        
        @Override
        public void onResult(int onResult, int code, String content) {
            if (onResult == 10200) {
                if (content != null && content.length() > 0) {
                    parseJson(content, code);
                }
                else{
                    ToastUtils.toast(MainActivity.this, "网络出现问题，请检查您的网络" , 0, 2);
                }
            } 
            else{
                ToastUtils.toast(MainActivity.this, "网络出现问题，请检查您的网络" , 0, 2);
            }
        }
    };
    
    /**
     * Blank replies are ignored. KPI and price replies are stored only when the server reports
     * success: isSuccess for KPI, status "1" for prices. Otherwise the server's message is toasted
     * if there is one. Pay types are stored without any check. In every stored case the value is
     * the raw JSON string.
     */
    private void parseJson(String json, int requestid) {
    	if (StringUtils.isBlank(json)) {
    		return;
    	}
    	
        try {
            if (CHServerAPI.KPIS_REQUESTID == requestid) {
                CHCommonData data = new Gson().fromJson(json, CHCommonData.class);
                if (data.isSuccess()) {
                    PreferencesUtils.putString(this, "PREFERENCE_KPI", json);
                }
                else {
                    if (data.getMessage() != null) {
                        ToastUtils.toast(this, data.getMessage() , 0, 2);
                    }
                }
            }
            else if ((CHServerAPI.SETPRICES_REQUESTID_XJSSC == requestid) ||
                     (CHServerAPI.SETPRICES_REQUESTID_GD115 == requestid) ||
                     (CHServerAPI.SETPRICES_REQUESTID_JX115 == requestid) ||
                     (CHServerAPI.SETPRICES_REQUESTID_SD115 == requestid) ||
                     (CHServerAPI.SETPRICES_REQUESTID_COMMON == requestid)) {
                CHCommonData data = new Gson().fromJson(json, CHCommonData.class);
                if (data.getStatus() != null && data.getStatus().equals("1")) {
                    // Defaults to the xjssc key, so a reply with the XJSSC id passes every else-if
                    // and keeps it. For example, SETPRICES_REQUESTID_SD115 selects
                    // PREFERENCE_SETPRICES_sd115.
                    String PREFERENCE_SETPRICES = "PREFERENCE_SETPRICES_xjssc";
                    if (CHServerAPI.SETPRICES_REQUESTID_GD115 == requestid) {
                        PREFERENCE_SETPRICES = "PREFERENCE_SETPRICES_gd115";
                    }
                    else if (CHServerAPI.SETPRICES_REQUESTID_JX115 == requestid) {
                        PREFERENCE_SETPRICES = "PREFERENCE_SETPRICES_jx115";
                    }
                    else if (CHServerAPI.SETPRICES_REQUESTID_SD115 == requestid) {
                        PREFERENCE_SETPRICES = "PREFERENCE_SETPRICES_sd115";
                    }
                    else if (CHServerAPI.SETPRICES_REQUESTID_COMMON == requestid) {
                        PREFERENCE_SETPRICES = "PREFERENCE_SETPRICES";
                    }
                    PreferencesUtils.putString(this, PREFERENCE_SETPRICES, json);
                }
                else {
                    if (data.getMessage() != null) {
                        ToastUtils.toast(MainActivity.this, data.getMessage() , 0, 2);
                    }
                }
            }
            else if (CHServerAPI.PAYTYPES_REQUESTID == requestid) {
                    PreferencesUtils.putString(this, CHServerAPI.PREFERENCE_PAYTYPES, json);
            }
            
        } catch (Exception e) {
            // Parse failures, such as a JsonSyntaxException or a NullPointerException on an
            // unexpected body, are only logged, with the JSON placed in the log tag.
            Log.d("parse json: " + json + ",", e.getMessage());
        }
    }
    
    /**
     * Runs on its own thread because fetching the public IP is network I/O, which the main thread
     * may not do. Newlines are stripped before caching, and an empty result leaves any earlier
     * value in place.
     */
    private class LoadThread implements Runnable {

        @Override
        public void run() {
            try {
                String ip = CommonUtil.getNetIp(MainActivity.this);
                if (!StringUtils.isEmpty(ip)){
                    PreferencesUtils.putString(MainActivity.this,"ip_17500",ip.replace("\n", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 底部切换
     *
     * @param index                   tabIndex
     * @param currentItem             子Item选择
     */
    public void setTabSelected(int index,int currentItem) {
    	// ARTICLE_FREE and CHENGJI open separate activities, passing currentItem as the "index"
    	// extra. Any other value is treated as a page position: it must be a valid index into
    	// mFragments, and that entry must be a CHBaseFragment or the cast fails.
    	if (index == ARTICLE_FREE) {
    		Intent mIntent = new Intent(MainActivity.this,FreesActivity.class);
            mIntent.putExtra("index", currentItem);
            startActivity(mIntent);	
    	}
    	else if (index == CHENGJI) {
    		Intent mIntent = new Intent(MainActivity.this,ChengjisActivity.class);
            mIntent.putExtra("index", currentItem);
            startActivity(mIntent);
    	}
    	else {
    		// The pager is moved only when it already has more child views than index.
    		if (mViewPager != null && mViewPager.getChildCount() > index) {
    	      	ViewPager mDriverVp = mViewPager;
    	        mDriverVp.setCurrentItem(index);
    		}
    		CHBaseFragment fragment = (CHBaseFragment) mFragments.get(index);
    		fragment.setTabSelected(currentItem);
		}
    }
    
    /**
     * 底部切换
     * @param index                   tabIndex
     */
    public void setTabSelected(int index) {
    	if (mViewPager != null && mViewPager.getChildCount() > index) {
    		ViewPager mDriverVp = mViewPager;
    		mDriverVp.setCurrentItem(index);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first KEYCODE_BACK event of a press is handled, so holding the key down cannot
        // trigger the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return backPressed();
        }
        return false;
    }

    private long lastPressedBackTime;

    /**
     * Exiting needs two back presses within 2000 ms. lastPressedBackTime starts at 0, so a press
     * at time T shows the toast and records T. A press at T+1500 gives 1500, which is not above
     * 2000, so super.onBackPressed closes the activity. A press at T+2500 shows the toast again
     * and restarts the window. Both branches return true, marking the key as consumed.
     */
    protected boolean backPressed() {
        long now = System.currentTimeMillis();
        if (now - lastPressedBackTime > min_exit_back_key_confirm) {
            lastPressedBackTime = now;
            Utils.Toast(this, R.string.back_again_and_exit_app);
            return true;
        } else {
            super.onBackPressed();
            return true;
        }
    }

    /**
     * Length of the window for the second back press, in milliseconds.
     */
    private static final int min_exit_back_key_confirm = 2 * 1000; // 退出应用的判定时间

    @Override
    public void onBackPressed() {
        backPressed();
    }
    
    /**
     * These values lie far above the page positions 0 to 3, so setTabSelected can tell them apart
     * from page indices.
     */
    public static final int ARTICLE_FREE = 10000;
    public static final int CHENGJI = 10001;
    
    /**
     * FragmentPagerAdapter keeps the instances held in mFragments. getItem is only asked for a
     * position when the FragmentManager holds no fragment for it yet.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    // 请求更新版本信息
    private void getSoftwareVersion() {
		// The parameters are joined into one string, encoded by Authcode with a fixed key and sent
		// as the single POST field "code". The 2 passed to httpPost comes back as resultcode,
		// which requestReceiverVersion requires.
		String url = CHServerAPI.postSoftwareVersionUrl();
		ConnectionHelper connectionHelper = ConnectionHelper.obtainInstance();
		List<NameValuePair> list = CommonUtil.getCommonParameters(this);
		list.add(new BasicNameValuePair("appkey", "lcch"));
		// market is the channel name read from the manifest meta-data entry UMENG_CHANNEL;
		// codetime is the current time in milliseconds.
		list.add(new BasicNameValuePair("market", Utils.getMetaValue(this, "UMENG_CHANNEL")));
		list.add(new BasicNameValuePair("plat", "and"));
		list.add(new BasicNameValuePair("codetime",new Date().getTime()+""));
		List<NameValuePair> postList = new ArrayList<NameValuePair>();
		postList.add(new BasicNameValuePair("code", Authcode.Encode(
                LoginRegisterUtils.getParametersString(list),
                "LECAI_API")));

		connectionHelper.httpPost(url, 2, postList, requestReceiverVersion,APPSUtil.getUserAgent(this));
	}
    
    private final RequestReceiver requestReceiverVersion = new RequestReceiver() {
		// Any result other than code 2 with status 10200 and a non-empty body is dropped without a
		// message, unlike the startup requests, which show a toast.
		public void onResult(int resultstatus, int resultcode, String content) {
			if (2 != resultcode
					|| resultstatus != 10200
					|| content == null || content.length() <= 0) {
				return; // 向服务器请求版本失败
			}
			try {
				// 将json转为BaseModel
				BaseModel baseModel = JSON.parseObject(content,
						BaseModel.class);
				// The body is parsed twice: once as BaseModel for the success flag, and then its
				// "data" object alone as SoftwareVersion.
				if(baseModel.isSuccess()){ //是否成功
					//将json转为SoftwareVersion对象
					SoftwareVersion version = JSON.parseObject(JSON.parseObject(content).getJSONObject("data").toJSONString(),SoftwareVersion.class);
		            // A force value of "1" puts the downloader into forced mode; any other value,
		            // null included, does not.
		            DownloadManager downloader = new DownloadManager(MainActivity.this,"1".equals(version.getForce()));
		            int versioncode = Utils.getAppVersionCode(LCApplication.getApplication());

		            SoftwareUpdate softwareUpdate = new SoftwareUpdate();
					softwareUpdate.setAndroid_version(version.getVersion());
					softwareUpdate.setAndroid_force(version.getForce());
					softwareUpdate.setAndroid_softname("(" + versioncode + "-->" + version.getVersion() + ")");
					softwareUpdate.setAndroid_updata_description(version.getDescription());
					softwareUpdate.setAndroid_download_url(version.getDownloadurl());
					softwareUpdate.setAndroid_softname(version.getSoftname());
					// The server version must be an integer string and is compared with the
					// installed versionCode. For example, "42" against 41 offers the update and
					// "41" does nothing. A non-numeric value throws NumberFormatException, which
					// is caught and logged below.
					if (Integer.parseInt(version.getVersion()) > versioncode) {
						// 升级
						downloader.checkDownload(softwareUpdate, MainActivity.this);	
					}
				}
			} catch (Exception e) {
				Log.d(MainActivity.class.getSimpleName(), e.getMessage());
			}
		}
	};

}
