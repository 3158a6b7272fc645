/*
 * Shows a web page in a titled screen, using the "title" and "url" extras and falling back to the
 * packaged privacy page.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.taltaria.lottery.R;
import net.taltaria.lottery.modules.LCBaseActivity;
import net.taltaria.lottery.utils.StringUtils;

/**
 * 隐私政策 / 用户协议：extra "url" 的页面，没有 url 时显示内置的隐私政策
 */
public class PrivacyActivity extends LCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        super.setBackButton(this);

        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        ((TextView) findViewById(R.id.tv_title)).setText(StringUtils.isEmpty(title) ? "隐私政策" : title);
        ((WebView) findViewById(R.id.webView)).loadUrl(StringUtils.isEmpty(url) ? "file:///android_asset/privacy.html" : url);
    }
}
