/*
 * Registers through CHLoginActivity's flow and changes only three things: its layout, the action
 * name used for the title and the failure toast, and the URL the form is posted to.
 */
package net.taltaria.lottery.modules.loginregister.activity;

import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.lottery.R;

/**
 * 注册：与登录同一表单，提交到 CH_REGISTER_URL，成功后保存新用户（即已登录）并返回 RESULT_OK
 */
public class RegisterActivity extends CHLoginActivity {

    @Override
    protected int getLayoutId() {
        // This layout must keep the same view ids the parent looks up.
        return R.layout.activity_register;
    }

    @Override
    protected String getActionName() {
        return "注册";
    }

    @Override
    protected String getPostUrl() {
        return CHServerAPI.CH_REGISTER_URL;
    }
}
