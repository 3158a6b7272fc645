/*
 * Drives the settings screen, the recharge list, the recharge web pages, the update check and the
 * smart-pay screen under Robolectric, asserting on what each tap starts, shows or posts. A WebView
 * shadow, installed through @Config on this class, records loaded URLs and the last post, so a
 * test can read what a page requested and then replay that request against the test server with
 * fetch. The static helpers are package-visible so other test classes can reuse them, and several
 * rely on the main looper being idled, as press and waitAdvancing do. A test that needs cached pay
 * types must log in and call cachePayTypes before starting the screen that reads them.
 */
package net.taltaria.caihuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import net.taltaria.caihuang.activity.ExternalLinksActivity;
import net.taltaria.caihuang.activity.LocalHtmlActivity;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.activity.MoreActivity;
import net.taltaria.caihuang.activity.RechargeActivity;
import net.taltaria.caihuang.activity.RechargeListActivity;
import net.taltaria.caihuang.activity.RechargeWebViewActivity;
import net.taltaria.caihuang.activity.RechargeZNYActivity;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.Recharge;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.PrivacyActivity;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.download.DownloadManager;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;

/** J20 settings, J21 recharge list, J22 recharge page, J26 update, J27 smart pay. */
@Config(shadows = SettingsAndRechargeTest.RecordingWebView.class)
public class SettingsAndRechargeTest extends AppTest {

    /** Robolectric's WebView keeps only the last load and drops posts: this one records both. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * URLs passed to the two-argument loadUrl overload, oldest first; the base shadow still
         * tracks the last one.
         */
        final List<String> loads = new ArrayList<>();
        /**
         * URL and body of the most recent postUrl call; each post overwrites both, and a test may
         * reset postUrl to null to detect a fresh post.
         */
        String postUrl;
        byte[] postData;

        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            // Appended before delegating, so getLastLoadedUrl on the base shadow keeps working
            // alongside this list.
            loads.add(url);
            super.loadUrl(url, headers);
        }

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // The base implementation is not called: the post is only remembered and nothing
            // loads, so tests fetch the page themselves with fetchBytes.
            postUrl = url;
            postData = data;
        }
    }

    // ---- helpers shared with WebScreensTest ----

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Activity a, int id) {
        // The cast requires a TextView or a subclass such as a Button, and an id missing from the
        // layout throws NullPointerException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The click runs synchronously; the result is whatever nextStarted reports afterwards,
        // which is null when the click started nothing.
        return nextStarted(a);
    }

    static String target(Intent i) {
        // Explicit intents are identified by class name and implicit ones by action, e.g. a dial
        // intent yields Intent.ACTION_DIAL, while an intent for MoreActivity yields its fully
        // qualified class name.
        return i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }

    static WebView web(Activity a) {
        // The webview id holds a pull-to-refresh wrapper; the real WebView is its refreshable
        // view.
        return ((PullToRefreshWebView) a.findViewById(R.id.webview)).getRefreshableView();
    }

    static RecordingWebView rec(WebView w) {
        // The result is a RecordingWebView only where @Config installs that shadow, as on this
        // class; elsewhere the assignment fails with ClassCastException.
        return Shadow.extract(w);
    }

    /** The page's WebViewClient handles a tapped link; returns what it started (null if none). */
    static Intent follow(Activity a, WebView w, String url, boolean handled) {
        // The client's shouldOverrideUrlLoading is called directly rather than loading the URL;
        // handled says whether the client must claim the link (true) or leave it to the WebView
        // (false), and the url doubles as the assertion message.
        assertEquals(url, handled, shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url));
        return nextStarted(a);
    }

    static AlertDialog latest() {
        // May return a dialog that was already dismissed; showing adds the isShowing check.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static boolean showing(String title) {
        AlertDialog d = latest();
        // A null title becomes "null" and never matches, and a stale dismissed dialog fails on
        // isShowing.
        return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling after the click lets the button handler and anything it posts run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Static, so it survives between calls: offline(false) restores what the last offline(true)
     * captured, which means calls must pair in that order.
     */
    private static android.net.NetworkInfo network;

    static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (off) {
            network = cm.getActiveNetworkInfo();
        }
        // Going offline sets no active network, so connectivity checks in the app see none until
        // offline(false) puts the saved one back.
        shadowOf(cm).setActiveNetworkInfo(off ? null : network);
    }

    static String clipboard() {
        ClipboardManager cm = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the first item of the primary clip, so something must have been copied first or
        // this throws.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** What the server answers to a GET (post == null) or a form post, as the WebView or browser would get it. */
    static byte[] fetchBytes(String url, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A null body means a GET; otherwise setDoOutput switches HttpURLConnection to POST, and
        // the body is sent as a URL-encoded form like the WebView's postUrl.
        if (post != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        // getInputStream throws IOException for HTTP error statuses, so a failing server call
        // fails the test instead of returning an error page.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toByteArray();
        }
    }

    static String fetch(String url, byte[] post) throws Exception {
        // Decoded as UTF-8 so the Chinese text on pages can be matched with contains.
        return new String(fetchBytes(url, post), StandardCharsets.UTF_8);
    }

    /** The first link of the page whose href contains part. */
    static String href(String page, String part) {
        // Pattern.quote makes part literal, and the captured value stops at the next double quote,
        // e.g. part "tel:" in <a href="tel:400"> captures tel:400.
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(page);
        assertTrue(part, m.find());
        // Only the &amp; entity is undone, e.g. a?x=1&amp;y=2 becomes a?x=1&y=2; other entities
        // stay encoded.
        return m.group(1).replace("&amp;", "&");
    }

    /** Idles the main looper, moving the clock on, until the condition holds. */
    static void waitAdvancing(BooleanSupplier condition) {
        waitFor(() -> {
            // Each check first runs main-looper tasks due within the next 250 ms of fake time, so
            // delayed retries and timers advance while waitFor repeats the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return condition.getAsBoolean();
        });
    }

    /** The launcher's start-up caches the pay types (a later start, consent given). */
    private static void cachePayTypes() {
        consentGiven();
        // With consent already given, this launch behaves as a later start; the wait below ends as
        // soon as the pay types preference holds any value.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> PreferencesUtils.getString(app(), CHServerAPI.PREFERENCE_PAYTYPES) != null);
    }

    private static MoreActivity more() {
        // ProfileFragment starts it with a plain intent
        return Robolectric.buildActivity(MoreActivity.class, new Intent(app(), MoreActivity.class)).setup().get();
    }

    // ---- jobs ----

    @Test
    public void j20_settings() throws Exception {
        // An lc_ account, so that the nickname row checked below is visible.
        login("lc_13800003", "lc1234");
        MoreActivity m = more();
        assertEquals("设置", text(m, R.id.tv_title));
        assertEquals("退出登录", text(m, R.id.bt_logout));

        m.findViewById(R.id.rl_check_version).performClick();
        // The version check is asynchronous: wait for the up-to-date toast, then confirm that no
        // dialog was opened.
        waitFor(() -> "恭喜您，您当前的版本已经是最新！".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(latest());

        Intent call = click(m, R.id.rl_tel);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:4001234567", call.getDataString());
        Intent qq = click(m, R.id.rl_qq);
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertEquals("wpa1.qq.com", qq.getData().getHost());
        Intent about = click(m, R.id.rl_about_us);
        assertEquals(LocalHtmlActivity.class.getName(), target(about));
        assertEquals("extra_aboutus", about.getStringExtra("key"));
        Intent terms = click(m, R.id.rl_private);
        assertEquals(PrivacyActivity.class.getName(), target(terms));
        assertEquals("file:///android_asset/user_terms.html", terms.getStringExtra("url"));
        Intent bank = click(m, R.id.rl_pay_type);
        assertEquals(ExternalLinksActivity.class.getName(), target(bank));
        assertEquals("银行汇款转账", bank.getStringExtra("title"));
        // Fetching the URL the intent carries and finding a card number proves it reaches the
        // bank-transfer page on the server.
        assertTrue(fetch(bank.getStringExtra("url"), null).contains("6222 0000 0000 0001"));

        m.findViewById(R.id.rl_share).performClick();
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareAction");
        // Sharing is observed only through logging: the last ShareAction entry holds the shared
        // text.
        String shared = shares.get(shares.size() - 1).msg;
        assertTrue(shared, shared.contains("星河APP") && shared.contains("https://share.example/app"));

        // nickname: only for lc_ accounts
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_edituname).getVisibility());
        m.findViewById(R.id.rl_edituname).performClick();
        assertTrue(shadowOf(latest()).getMessage().toString().startsWith("修改昵称请联系客服"));

        m.findViewById(R.id.bt_logout).performClick();
        assertEquals("确定退出登录吗？", shadowOf(latest()).getMessage().toString());
        // In this dialog the negative button confirms the logout; afterwards no user is stored and
        // the button reads as login.
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(LoginRegisterUtils.getUser(m));
        assertEquals("登 录", text(m, R.id.bt_logout));
        // Once logged out, the same button starts the login screen instead of asking again.
        assertEquals(CHLoginActivity.class.getName(), target(click(m, R.id.bt_logout)));

        m.findViewById(R.id.bt_back).performClick();
        assertTrue(m.isFinishing());
        // The back button finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
    }

    @Test
    public void j21_rechargeListOptions() throws Exception {
        // No extras and no login: the screen sends the guest to login at once, and the smart-pay
        // row stays hidden.
        RechargeListActivity guest = Robolectric.buildActivity(RechargeListActivity.class).setup().get();
        assertEquals(CHLoginActivity.class.getName(), target(nextStarted(guest)));
        assertEquals(View.GONE, guest.findViewById(R.id.rl_zny).getVisibility());
        while (nextStarted(guest) != null) {
            // started intents are kept per application: drop the guest's
        }

        login("test", "123456");
        // Logged in and with pay types cached, the same screen below shows the smart-pay row and
        // starts nothing.
        cachePayTypes();
        Intent start = new Intent(app(), RechargeListActivity.class).putExtra("user", LoginRegisterUtils.getUser(app()));
        RechargeListActivity r = Robolectric.buildActivity(RechargeListActivity.class, start).setup().get();
        assertNull(nextStarted(r));
        assertEquals("选择充值方式", text(r, R.id.tv_title));
        assertEquals(View.VISIBLE, r.findViewById(R.id.rl_zny).getVisibility());

        // rows and keys are parallel arrays: each row must start RechargeActivity with the key at
        // the same index, e.g. rl_alipay at index 2 expects the key alipay.
        int[] rows = {R.id.rl_scan, R.id.rl_weixinpay, R.id.rl_alipay, R.id.rl_wx};
        String[] keys = {"scan", "wexin", "alipay", "wexin_kf"};
        for (int k = 0; k < rows.length; k++) {
            Intent i = click(r, rows[k]);
            assertEquals(RechargeActivity.class.getName(), target(i));
            assertEquals(keys[k], i.getStringExtra("key"));
        }
        Intent bank = click(r, R.id.rl_pay_type);
        assertEquals(ExternalLinksActivity.class.getName(), target(bank));
        assertTrue(fetch(bank.getStringExtra("url"), null).contains("6222 0000 0000 0001"));
        Intent call = click(r, R.id.rl_tel);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // This screen dials a different number than the settings screen.
        assertEquals("tel:4000000000", call.getDataString());
        assertEquals("wpa1.qq.com", click(r, R.id.rl_qq).getData().getHost());
    }

    private static RechargeActivity recharge(String title, String key) {
        Intent i = new Intent(app(), RechargeActivity.class).putExtra("title", title).putExtra("key", key);
        return Robolectric.buildActivity(RechargeActivity.class, i).setup().get();
    }

    @Test
    public void j22_rechargePage() throws Exception {
        login("test", "123456");
        RechargeActivity wx = recharge("微信转账支付", "wexin");
        assertEquals("微信转账支付", text(wx, R.id.tv_title));
        WebView w = web(wx);
        // The wexin key makes the page post to CH_RECHARGE_URL instead of loading it, so the body
        // is captured here and replayed with fetch on the next line.
        assertEquals(CHServerAPI.CH_RECHARGE_URL, rec(w).postUrl);
        String page = fetch(rec(w).postUrl, rec(w).postData);
        assertTrue(page, page.contains("充值账户：test") && page.contains("微信转账") && page.contains("caihuang-pay"));
        // The first tel: link on the served page must be claimed and turned into a dial intent
        // with the same number.
        Intent dial = follow(wx, w, href(page, "tel:"), true);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertEquals("mailto:kf@lottery-api.example", follow(wx, w, "mailto:kf@lottery-api.example", true).getDataString());

        RechargeActivity scan = recharge("扫码支付", "scan");
        WebView s = web(scan);
        assertEquals(CHServerAPI.CH_SCAN_PAY_URL, rec(s).postUrl);
        String scanPage = fetch(rec(s).postUrl, rec(s).postData);
        assertTrue(scanPage, scanPage.contains("扫码支付") && scanPage.contains("支付宝"));
        // The first link containing click=1 is the code image; following it opens the photo viewer
        // with exactly that one URL.
        String code = href(scanPage, "click=1");
        Intent photo = follow(scan, s, code, true);
        assertEquals(PhotoViewActivity.class.getName(), target(photo));
        assertEquals(List.of(code), photo.getStringArrayListExtra("urls"));
        // The clipboard link starts nothing, but it copies the account name and shows a toast.
        assertNull(follow(scan, s, href(scanPage, "lc://clipboard"), true));
        assertEquals("test", clipboard());
        assertEquals("已经复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // The image link carries the image URL encoded in src, and it leads to the same single-URL
        // photo intent.
        String image = "lc://image?src=" + URLEncoder.encode(code, "UTF-8");
        assertEquals(List.of(code), follow(scan, s, image, true).getStringArrayListExtra("urls"));
        String other = SERVER.baseUrl() + "/zst?lotid=xjssc&open=new";
        // A server link with open=new is claimed and handed out as an intent carrying that URL,
        // while the same link without it is not claimed, starts nothing and is left to the
        // WebView.
        assertEquals(other, follow(scan, s, other, true).getDataString());
        assertNull(follow(scan, s, SERVER.baseUrl() + "/zst?lotid=xjssc", false));

        RechargeActivity kf = recharge("QQ客服", "wexin_kf");
        // The wexin_kf key loads a bundled asset instead of posting, and the asset must exist and
        // be non-empty.
        assertEquals("file:///android_asset/html/wx_kf.html", shadowOf(web(kf)).getLastLoadedUrl());
        assertTrue(app().getAssets().open("html/wx_kf.html").available() > 0);

        // offline: pulling shows the retry panel; tapping it (online again) posts once more
        offline(true);
        ((PullToRefreshWebView) wx.findViewById(R.id.webview)).setRefreshing();
        // Refreshing while offline shows the loading panel and makes the WebView INVISIBLE, so it
        // keeps its layout space.
        assertEquals(View.VISIBLE, wx.findViewById(R.id.ll_detail_loading).getVisibility());
        assertEquals(View.INVISIBLE, w.getVisibility());
        offline(false);
        // Cleared so the assertion below can only pass on the post made by the retry.
        rec(w).postUrl = null;
        // Back online, tapping the panel hides it, shows the WebView again and posts once more to
        // the same URL.
        wx.findViewById(R.id.ll_detail_loading).performClick();
        assertEquals(View.GONE, wx.findViewById(R.id.ll_detail_loading).getVisibility());
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(CHServerAPI.CH_RECHARGE_URL, rec(w).postUrl);
    }

    @Test
    public void j26_updateDialogDownloadAndForce() throws Exception {
        // Version 11 is advertised as not forced, so the dialog is cancelable and offers a later
        // button.
        SERVER.setLatestVersion("11", false);
        MoreActivity m = more();
        m.findViewById(R.id.rl_check_version).performClick();
        waitFor(() -> showing("发现新版本"));
        AlertDialog offer = latest();
        // The message joins the file name and the release notes with a blank line between them.
        assertEquals("caihuang-1.0.0.apk\n\n1. 修复已知问题\n2. 优化开奖倒计时", shadowOf(offer).getMessage().toString());
        assertTrue(shadowOf(offer).isCancelable());
        assertEquals("以后再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        press(offer, DialogInterface.BUTTON_POSITIVE);

        Intent[] install = new Intent[1];
        // The one-element array lets the lambda store the intent it finds.
        waitFor(() -> (install[0] = nextStarted(m)) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals(DownloadManager.APK_MIME_TYPE, install[0].getType());
        // The install intent points at the downloaded file, which is opened as a zip; its
        // version.txt must begin with version=11, proving that the advertised build was
        // downloaded.
        File apk = new File(install[0].getData().getPath());
        try (ZipFile zip = new ZipFile(apk)) {
            String info = new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(info, info.startsWith("version=11\n"));
        }

        // Version 12 is marked as forced: the new dialog cannot be cancelled, and its later button
        // is hidden.
        SERVER.setLatestVersion("12", true);
        m.findViewById(R.id.rl_check_version).performClick();
        // latest() != offer makes the wait skip the earlier dialog and hold out for the new one.
        waitFor(() -> latest() != offer && showing("发现新版本"));
        assertFalse(shadowOf(latest()).isCancelable());
        assertNotEquals(View.VISIBLE, latest().getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void j27_smartPay() throws Exception {
        login("test", "123456");
        // Without cached pay types the screen shows a non-cancelable unavailable dialog, and its
        // negative button finishes the activity.
        RechargeZNYActivity none = Robolectric.buildActivity(RechargeZNYActivity.class).setup().get();
        assertTrue(showing("该支付方式暂时不可用！"));
        assertFalse(shadowOf(latest()).isCancelable());
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(none.isFinishing());

        cachePayTypes();
        ActivityController<RechargeZNYActivity> c = Robolectric.buildActivity(RechargeZNYActivity.class).setup();
        RechargeZNYActivity z = c.get();
        assertTrue(text(z, R.id.tv_account).contains("测试用户"));
        assertTrue(text(z, R.id.tv_balance).contains("100"));
        RadioGroup types = z.findViewById(R.id.rg_type);
        assertEquals("支付宝", ((TextView) types.getChildAt(0)).getText().toString());
        assertEquals("微信支付", ((TextView) types.getChildAt(1)).getText().toString());
        Spinner amounts = z.findViewById(R.id.sp_number);
        // Five amount choices, with 50元 selected at first.
        assertEquals(5, amounts.getAdapter().getCount());
        assertEquals("50元", amounts.getSelectedItem());

        // a "post" pay type: the order opens the pay page
        types.check(1);
        z.findViewById(R.id.bt_recharege).performClick();
        Intent[] pay = new Intent[1];
        // Ordering with this pay type goes through the server, so the started intent arrives
        // asynchronously.
        waitFor(() -> (pay[0] = nextStarted(z)) != null);
        assertEquals(RechargeWebViewActivity.class.getName(), target(pay[0]));
        // The order extra carries the price and the order id that the pay page then posts.
        Recharge order = (Recharge) pay[0].getSerializableExtra("recharge");
        assertEquals("50", order.getPrice());
        // Starting the pay page with the same intent makes it post to its URL with the order id in
        // the form body.
        WebView payPage = Robolectric.buildActivity(RechargeWebViewActivity.class, pay[0]).setup().get().findViewById(R.id.webView);
        assertEquals(RechargeWebViewActivity.URL, rec(payPage).postUrl);
        assertTrue(new String(rec(payPage).postData).contains("orderid=" + order.getOrderid()));

        // back from the pay page: the status is polled; unpaid, it gives up after a few tries
        c.pause().resume();
        // The status checks run on delays, so the clock must advance; while the order is unpaid
        // they end in the failure dialog.
        waitAdvancing(() -> showing("充值失败"));
        // After the server marks the order paid, the positive button checks again and this time
        // reaches the success dialog.
        assertTrue(SERVER.markOrderPaid(order.getOrderid()));
        press(latest(), DialogInterface.BUTTON_POSITIVE); // 刷新
        waitAdvancing(() -> showing("充值成功！"));

        // a "get" pay type: the order opens in the browser
        types.check(0);
        z.findViewById(R.id.bt_recharege).performClick();
        // With this pay type a confirmation dialog appears first; its negative button opens the
        // order URL in a view intent, and the page it serves shows the amount.
        waitFor(() -> showing("订单创建成功"));
        press(latest(), DialogInterface.BUTTON_NEGATIVE);
        Intent browser = nextStarted(z);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(fetch(browser.getDataString(), null).contains("金额：50元"));
    }
}
