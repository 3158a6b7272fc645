/*
 * Shows a page bundled in the assets in a WebView below the header title. Only the key
 * "extra_aboutus" is handled: it loads aboutus.html under the title 关于我们, and any other key leaves
 * both views as laid out.
 */
package net.taltaria.caihuang.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.taltaria.caihuang.R;
import net.taltaria.lottery.modules.LCBaseActivity;

/**
 * 显示 assets 中的本地页面，extra "key" 选择页面
 */
public class LocalHtmlActivity extends LCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_html);
        super.setBackButton(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        WebView webView = (WebView) findViewById(R.id.webView);
        String key = getIntent().getStringExtra("key");
        // Putting the constant first means a missing extra (null) just fails the test instead of
        // throwing.
        if ("extra_aboutus".equals(key)) {
            tv_title.setText("关于我们");
            webView.loadUrl("file:///android_asset/aboutus.html");
        }
    }
}
