/*
 * Drives the article screen end to end against the shared API replacement. startApp first lets
 * MainActivity cache prices. open then builds ArticleContentActivity from an intent shaped like an
 * expert row's and waits until the title fills or a new dialog appears. Small helpers read views
 * and press dialog buttons, then idle the main looper so the button handlers run. The tests cover
 * the paywall, a missing article, logging in and paying with enough and too few coins, and the
 * links the page's WebViewClient intercepts. They also cover sharing and the per-lottery
 * separator, which changes how later 查看全部 dialogs show numbers.
 */
package net.taltaria.caihuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.ArticlePayActivity;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.activity.RechargeListActivity;
import net.taltaria.caihuang.activity.SetSeparateActivity;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.TimeUtils;

/** J16 article, J17 paying, J18 article links and share, J19 separator. */
public class ArticleTest extends AppTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A later start of the app: MainActivity caches the prices per lottery. */
    private static void startApp() {
        consentGiven();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cached price under this key shows that MainActivity's price request has been
        // answered; j16 and j17 call this before checking coin prices.
        waitFor(() -> PreferencesUtils.getString(app(), "PREFERENCE_SETPRICES_xjssc") != null);
    }

    /** Opened as an expert's article row opens it (ExpertAdapter), once loaded (or its error dialog shown). */
    private static ArticleContentActivity open(String aid, String lotid, String uid) {
        CaihuangType type = new CaihuangType(lotid, "", aid, "arcs");
        type.setUid(uid);
        // The expert uid goes both onto the type and into the eid extra, as the row puts it.
        Intent start = new Intent(app(), ArticleContentActivity.class).putExtra("CaihuangType", type).putExtra("eid", uid);
        // The latest dialog is taken before the build, so the wait below can tell a new error
        // dialog from one left by an earlier open. The check compares references, so with no
        // earlier dialog (null) any dialog counts as new.
        Dialog before = ShadowDialog.getLatestDialog();
        ArticleContentActivity a = Robolectric.buildActivity(ArticleContentActivity.class, start).setup().get();
        // This returns on either outcome: a filled title means the article loaded, a different
        // latest dialog means an error such as the missing-article dialog for aid 9999. waitFor
        // fails after its 10 s deadline.
        waitFor(() -> text(a, R.id.tv_article_title).length() > 0 || ShadowDialog.getLatestDialog() != before);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertMatches(String regex, String actual) {
        assertTrue(actual, actual.matches(regex));
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** A dialog button; its listener runs through the main looper. */
    private static void press(Dialog d, int which) {
        // The button comes from whichever AlertDialog class the dialog is, AppCompat's or the
        // platform's; any other Dialog subclass fails the cast.
        Button b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        // A condition that is already true makes waitFor idle the main looper exactly once, which
        // runs the click handler posted there.
        waitFor(() -> true);
    }

    @Test
    public void j16_articlePaywallAndMissingArticle() {
        startApp();
        ArticleContentActivity a = open("5001", "xjssc", "1001");
        // Group 1 captures the issue number (digits and dashes), which is then reused to check the
        // countdown label.
        Matcher title = Pattern.compile("【金牌老王】新疆时时彩 - 第([-\\d]+)期 - 文章推荐").matcher(text(a, R.id.tv_article_title));
        assertTrue(text(a, R.id.tv_article_title), title.matches());
        assertMatches("\\d{4}-\\d{2}-\\d{2}", text(a, R.id.tv_article_date));
        // Not drawn yet: the countdown runs to this very issue, no winning number.
        assertEquals("距离" + title.group(1) + "开奖剩余", text(a, R.id.tv_term_no));
        assertTrue(shown(a, R.id.include_countdown));
        assertFalse(shown(a, R.id.tv_awardcode));
        assertTrue(shown(a, R.id.rl_toll));
        assertEquals("16彩币", text(a, R.id.tv_toll_tip));
        assertEquals("包天(38彩币)", text(a, R.id.bt_by_day));
        assertEquals("包周(168彩币)", text(a, R.id.bt_by_week));
        assertEquals("包月(588彩币)", text(a, R.id.bt_by_month));

        // An expired article: its winning number, no countdown.
        ArticleContentActivity old = open("5003", "xjssc", "1003");
        // The expired article shows five single winning digits separated by spaces.
        assertMatches("开奖号 ： \\d \\d \\d \\d \\d", text(old, R.id.tv_awardcode));
        assertFalse(shown(old, R.id.include_countdown));

        ArticleContentActivity missing = open("9999", "xjssc", "1001");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("抱歉该文章不存在或已被删除，点击确定返回", message(dialog));
        // Pressing the negative button of the not-found dialog finishes the activity, as the next
        // assertion checks.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(missing.isFinishing());
    }

    /** Confirms the pay screen's choice and the article's dialog, as the user does. */
    private static void confirmPay(ArticleContentActivity a, Intent payIntent, ArticlePayActivity pay, String expected) {
        // The confirm button sets RESULT_OK on the pay screen.
        pay.findViewById(R.id.bt_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        // receiveResult hands the pay screen's result intent to the article's onActivityResult,
        // because the two activities were built separately and don't exchange results on their
        // own.
        shadowOf(a).receiveResult(payIntent, Activity.RESULT_OK, shadowOf(pay).getResultIntent());
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, message(confirm));
        // In these dialogs the negative button is the one that goes ahead, so this accepts the
        // payment.
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void j17_payForArticle() {
        startApp();
        ArticleContentActivity a = open("5001", "xjssc", "1001");
        // The first tap while logged out starts the login screen instead of the pay screen.
        a.findViewById(R.id.bt_by_day).performClick();
        Intent loginIntent = nextStarted(a);
        assertEquals(CHLoginActivity.class.getName(), loginIntent.getComponent().getClassName());
        login("test", "123456");
        // After logging in, RESULT_OK is fed back so the article screen treats the login as done.
        shadowOf(a).receiveResult(loginIntent, Activity.RESULT_OK, new Intent());

        a.findViewById(R.id.bt_by_day).performClick();
        Intent payIntent = nextStarted(a);
        // Index 1 is 包天, the button just tapped, yet the pay screen still opens showing 单次消费 at 16
        // coins.
        assertEquals(1, payIntent.getIntExtra("selectedIndex", -1));
        ArticlePayActivity pay = Robolectric.buildActivity(ArticlePayActivity.class, payIntent).setup().get();
        assertEquals("包天38彩币（24小时内该专家本彩种推荐免费看）", text(pay, R.id.tv_day));
        assertMatches("当前选择：单次消费.+需要支付：16彩币", text(pay, R.id.tv_selected_info1));
        assertEquals("有效期至：本次有效", text(pay, R.id.tv_selected_info2));
        // 包天 in this expert's grid: the choice and its validity, one day on.
        GridView grid = pay.findViewById(R.id.ll_container).findViewById(R.id.gridview);
        // before is read ahead of the click and tomorrow after it. Either prefix is accepted, so a
        // midnight falling between the two reads can't fail the check.
        String before = "有效期至：" + TimeUtils.getTime(System.currentTimeMillis() + 86400000L, TimeUtils.DATE_FORMAT_DATE);
        // Grid position 1 is the 包天 cell; the view argument may be null because only the position
        // and id matter here.
        grid.performItemClick(null, 1, 1);
        assertMatches("当前选择：包天.+需要支付：38彩币", text(pay, R.id.tv_selected_info1));
        String tomorrow = "有效期至：" + TimeUtils.getTime(System.currentTimeMillis() + 86400000L, TimeUtils.DATE_FORMAT_DATE);
        String validity = text(pay, R.id.tv_selected_info2); // the click may fall on either side of a midnight
        assertTrue(validity, validity.startsWith(before) || validity.startsWith(tomorrow));
        confirmPay(a, payIntent, pay, "新疆时时彩该专家包天需要支付38彩币");
        // Once the payment reply arrives, the toll area hides and the article's WebView is shown.
        waitFor(() -> !shown(a, R.id.rl_toll));
        assertTrue(shown(a, R.id.wv_article_contetnt));

        // Too few coins (0): the server says -1 and the app offers the recharge list.
        LoginRegisterUtils.Logout(app());
        login("lc_13800003", "lc1234");
        ArticleContentActivity b = open("5001", "xjssc", "1001");
        b.findViewById(R.id.tv_toll_pay).performClick();
        // The toll button starts the pay screen with the single-article price as a string extra.
        Intent each = nextStarted(b);
        assertEquals("16", each.getStringExtra("each_price"));
        ArticlePayActivity payEach = Robolectric.buildActivity(ArticlePayActivity.class, each).setup().get();
        confirmPay(b, each, payEach, "阅读此文章需要16彩币，您确定支付吗？");
        // This waits for the server's reply, which reports too few coins and turns into a 去充值
        // dialog.
        waitFor(() -> "余额不足，去充值".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Going ahead opens the recharge list, and the article stays locked behind its toll area.
        assertEquals(RechargeListActivity.class.getName(), nextStarted(b).getComponent().getClassName());
        assertTrue(shown(b, R.id.rl_toll));
    }

    /** The page's 查看全部 link, as the server's article page builds it. */
    private static Dialog viewAll(ArticleContentActivity a, String title, String content) throws Exception {
        WebView page = a.findViewById(R.id.wv_article_contetnt);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "lc://viewall?title=" + URLEncoder.encode(title, "UTF-8")
                + "&content=" + URLEncoder.encode(content, "UTF-8")));
        return ShadowDialog.getLatestDialog();
    }

    private static String clipboard() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 0 of the primary clip is read, so this needs something copied first.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void j18_articleLinksAndShare() throws Exception {
        ArticleContentActivity a = open("5002", "xjssc", "1002");
        Dialog dialog = viewAll(a, "后三独胆免费看", "后三独胆：2,8<br>前三杀一码：4");
        assertEquals("后三独胆免费看", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The page's <br> becomes a line break in the dialog message.
        assertEquals("后三独胆：2,8\n前三杀一码：4", message(dialog));
        // The neutral button (设置分隔符) opens the separator screen with this article's lotid.
        press(dialog, DialogInterface.BUTTON_NEUTRAL); // 设置分隔符: choose 竖线 for this lottery
        Intent separator = nextStarted(a);
        assertEquals(SetSeparateActivity.class.getName(), separator.getComponent().getClassName());
        assertEquals("xjssc", separator.getStringExtra("lotid"));
        SetSeparateActivity s = Robolectric.buildActivity(SetSeparateActivity.class, separator).setup().get();
        ((Spinner) s.findViewById(R.id.sp_1)).setSelection(2);
        s.findViewById(R.id.bt_OK).performClick();
        // Accepting the save dialog stores the choice for xjssc.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        dialog = viewAll(a, "后三独胆免费看", "后三独胆：2,8<br>前三杀一码：4");
        // With the separator set, the commas between numbers turn into vertical bars, while the
        // full-width colon stays.
        assertEquals("后三独胆：2|8\n前三杀一码：4", message(dialog));
        press(dialog, DialogInterface.BUTTON_NEGATIVE); // 复制
        assertTrue(clipboard(), clipboard().startsWith("后三独胆：2|8"));
        assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());

        WebView page = a.findViewById(R.id.wv_article_contetnt);
        WebViewClient client = shadowOf(page).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page, "lc://clipboard?content=" + URLEncoder.encode("后三独胆：2,8", "UTF-8")));
        assertEquals("后三独胆：2,8", clipboard());
        // A tel: link is handed to the dialer as ACTION_DIAL with the same URI; the mailto: link
        // below likewise starts an activity carrying its URI.
        assertTrue(client.shouldOverrideUrlLoading(page, "tel:4000000000"));
        Intent dial = nextStarted(a);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:kf@lottery-api.example"));
        assertEquals("mailto:kf@lottery-api.example", nextStarted(a).getDataString());

        a.findViewById(R.id.iv_share).performClick();
        // The share action writes its subject, text, link and title to the log under the tag
        // ShareAction; the newest entry belongs to this tap.
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        String shared = shares.get(shares.size() - 1).msg;
        String title = text(a, R.id.tv_article_title);
        assertTrue(shared, shared.contains("subject=" + title + ", text=示例网-" + title));
        // The shared link names the article's aid and lotid and ends with from=appshare.
        assertTrue(shared, shared.contains("/aid/5002/lotid/xjssc.html?from=appshare, title=" + title));
    }

    @Test
    public void j19_customSeparator() throws Exception {
        ArticleContentActivity a = open("5006", "jx115", "1002");
        viewAll(a, "任三免费推荐", "任三复式：02,04,06");
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEUTRAL); // 设置分隔符
        Intent start = nextStarted(a);
        SetSeparateActivity s = Robolectric.buildActivity(SetSeparateActivity.class, start).setup().get();
        assertEquals("设置江西11选5分隔符", text(s, R.id.tv_title));
        ((Spinner) s.findViewById(R.id.sp_1)).setSelection(3); // 自定义
        // Choosing 自定义 reveals the custom field; the wait lets the spinner's selection handler run
        // first.
        waitFor(() -> shown(s, R.id.et_field1));
        EditText field = s.findViewById(R.id.et_field1);
        // Each pair is an invalid input and the error it must set on the field: empty, longer than
        // one character, or a digit. The screen must stay open after each.
        String[][] mistakes = {{"", "不能为空"}, {"ab", "不能大于1位"}, {"7", "分隔符不能是数字"}};
        for (String[] m : mistakes) {
            field.setText(m[0]);
            s.findViewById(R.id.bt_OK).performClick();
            assertEquals(m[1], String.valueOf(field.getError()));
            assertFalse(s.isFinishing());
        }
        // A single non-digit character passes the checks, so the save dialog appears and the
        // screen closes with RESULT_OK.
        field.setText("/");
        s.findViewById(R.id.bt_OK).performClick();
        android.app.AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存成功", shadowOf(saved).getTitle().toString());
        press(saved, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        assertTrue(s.isFinishing());

        // The separator is kept per lotid: jx115 now shows slashes, while xjssc still shows
        // commas.
        assertEquals("任三复式：02/04/06", message(viewAll(a, "任三免费推荐", "任三复式：02,04,06")));
        ArticleContentActivity other = open("5002", "xjssc", "1002"); // another lottery keeps the comma
        assertEquals("后三独胆：2,8", message(viewAll(other, "后三独胆免费看", "后三独胆：2,8")));
    }
}
