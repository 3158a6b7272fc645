/*
 * Shows the shared simple-header layout titled 修改密码 with a back button, and does nothing else.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import android.os.Bundle;
import android.widget.TextView;

import net.taltaria.lottery.R;
import net.taltaria.lottery.modules.LCBaseActivity;

/**
 * 修改密码（本版本设置页中的入口始终隐藏）
 */
public class ModifyPasswordActivity extends LCBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_header);
        super.setBackButton(this);
        ((TextView) findViewById(R.id.tv_title)).setText("修改密码");
    }
}
