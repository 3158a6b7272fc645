/*
 * Checks the profile tab and the login and register screens under Robolectric, reusing the view
 * and pager helpers of DrawsAndRanksTest. The profile test takes one fragment from logged out to
 * logged in by returning RESULT_OK for the login intent it captured, after altering the stored
 * coins so that the refresh from the server can be seen. The login test walks through field
 * checks, a wrong and a right password, registration and logout, reading the stored user after
 * each step.
 */
package net.taltaria.caihuang;

import static net.taltaria.caihuang.DrawsAndRanksTest.list;
import static net.taltaria.caihuang.DrawsAndRanksTest.mainAt;
import static net.taltaria.caihuang.DrawsAndRanksTest.opened;
import static net.taltaria.caihuang.DrawsAndRanksTest.page;
import static net.taltaria.caihuang.DrawsAndRanksTest.row;
import static net.taltaria.caihuang.DrawsAndRanksTest.rows;
import static net.taltaria.caihuang.DrawsAndRanksTest.tapTab;
import static net.taltaria.caihuang.DrawsAndRanksTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.taltaria.caihuang.activity.ExpertsActivity;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.activity.MoreActivity;
import net.taltaria.caihuang.activity.RechargeListActivity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.RegisterActivity;
import net.taltaria.lottery.modules.loginregister.model.User;
import net.taltaria.lottery.utils.PreferencesUtils;

/** J9 我的, J10 login and registration. */
public class UserTest extends AppTest {

    private static View records(Fragment profile, int i) {
        // The records pages sit in a pager nested inside the profile fragment, so they come from
        // its child fragment manager rather than the activity's.
        return page(profile.getChildFragmentManager(), R.id.pager, i).getView();
    }

    @Test
    public void j09_profileCoinsAndRecords() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = mainAt(3);
        // The profile is page 3 of the main pager, the same tab that mainAt(3) opens.
        Fragment profile = page(main.getSupportFragmentManager(), R.id.viewPager, 3);
        View v = profile.getView();

        // Logged out: a login prompt, 充值 asks for login, the records say 登录后查看.
        assertEquals(View.VISIBLE, v.findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.iv_user_name).getVisibility());
        // The records load asynchronously, so the test waits for the placeholder text before
        // checking its visibility.
        waitFor(() -> text(records(profile, 0), R.id.tv_nodata).equals("登录后查看"));
        assertEquals(View.VISIBLE, records(profile, 0).findViewById(R.id.tv_nodata).getVisibility());
        v.findViewById(R.id.iv_user_recharge).performClick();
        // The login intent is kept so that its result can be delivered back further down.
        Intent toLogin = opened(main, CHLoginActivity.class);

        // Logged in there, with coins stored before a change: name, coins and UID come from the server.
        login("test", "123456");
        // Rewrites the stored caibi from 100 to 7, so a displayed 100 can only come from the
        // server and not from the cached user.
        PreferencesUtils.putString(app, LoginRegisterUtils.PREFERENCE_USER, PreferencesUtils.getString(app,
                LoginRegisterUtils.PREFERENCE_USER).replace("\"caibi\":\"100\"", "\"caibi\":\"7\""));
        // Delivering RESULT_OK for the captured login request makes the profile refresh, as after
        // a real return from login.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, new Intent());
        waitFor(() -> text(v, R.id.iv_user_lebi).equals("彩币：100"));
        assertEquals("测试用户", text(v, R.id.iv_user_name));
        assertEquals("用户编号(UID)：20001", text(v, R.id.iv_user_id));
        assertEquals(View.GONE, v.findViewById(R.id.tv_login).getVisibility());

        // 充值记录 lists the recharge; 关注专家 the followed expert, whose row opens his page.
        ListView recharges = list(records(profile, 0), R.id.listView_usercenterlist);
        waitFor(() -> rows(recharges) == 1);
        // The amount and the type are joined with a space so that one assertion checks both.
        assertEquals("100彩币 支付宝", text(row(recharges, 0), R.id.tv_amount) + " " + text(row(recharges, 0), R.id.tv_type));
        // Tab 3 switches the records pager to the followed-experts page.
        tapTab(v.findViewById(R.id.tabs), 3);
        ListView followed = list(records(profile, 3), R.id.listView_usercenterlist);
        waitFor(() -> rows(followed) == 1);
        View expert = row(followed, 0);
        assertEquals("【金牌老王】 129", text(expert, R.id.tv_expert) + " " + text(expert, R.id.tv_count));
        expert.findViewById(R.id.ll_container).performClick();
        // The row's container opens the expert page, with the id passed as a string extra.
        assertEquals("1001", opened(main, ExpertsActivity.class).getStringExtra("expertId"));

        // 充值 now opens the recharge list; the gear opens the settings.
        v.findViewById(R.id.iv_user_recharge).performClick();
        opened(main, RechargeListActivity.class);
        v.findViewById(R.id.iv_more).performClick();
        opened(main, MoreActivity.class);
    }

    @Test
    public void j10_loginRegisterAndLogout() {
        Context app = RuntimeEnvironment.getApplication();
        CHLoginActivity login = Robolectric.buildActivity(CHLoginActivity.class).setup().get();
        EditText name = login.findViewById(R.id.et_username);
        EditText password = login.findViewById(R.id.et_password);
        View submit = login.findViewById(R.id.bt_submit);

        // An empty field is marked and nothing is sent.
        submit.performClick();
        // String.valueOf turns a missing error into "null", so a field that was not marked fails
        // these checks.
        assertEquals("用户名不能为空", String.valueOf(name.getError()));
        name.setText("test");
        submit.performClick();
        assertEquals("密码不能为空", String.valueOf(password.getError()));
        // A wrong password shows the server's message and stores nobody.
        password.setText("654321");
        submit.performClick();
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password shows the server message in a toast; the screen stays open and no user
        // is stored.
        assertFalse(login.isFinishing());
        assertNull(LoginRegisterUtils.getUser(app));
        // The right one stores the user (with the password as typed) and returns RESULT_OK.
        password.setText("123456");
        submit.performClick();
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        User user = LoginRegisterUtils.getUser(app);
        // The stored password is the one typed, 123456, stored alongside the server's uid and
        // display name.
        assertEquals("20001 test 测试用户 123456", user.getUid() + " " + user.getUsername() + " " + user.getUname() + " " + user.getPassword());

        // Registration creates the account and logs it in.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The title is read through the decor view because the shared text helper takes a View.
        assertEquals("注册", text(register.getWindow().getDecorView(), R.id.tv_title));
        ((EditText) register.findViewById(R.id.et_username)).setText("newbie");
        ((EditText) register.findViewById(R.id.et_password)).setText("abc123");
        register.findViewById(R.id.bt_submit).performClick();
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        user = LoginRegisterUtils.getUser(app);
        // The new account comes back with uid 20004 and 20 caibi.
        assertEquals("20004 newbie 20", user.getUid() + " " + user.getUsername() + " " + user.getCaibi());

        // Logout forgets the user; the new account logs in again.
        LoginRegisterUtils.Logout(app);
        // Logout removes the stored user; logging in with the registered credentials then stores
        // uid 20004 again.
        assertNull(LoginRegisterUtils.getUser(app));
        login("newbie", "abc123");
        assertEquals("20004", LoginRegisterUtils.getUser(app).getUid());
    }
}
