/*
 * Robolectric tests drive four web-backed screens end to end: the bank-transfer page in
 * ExternalLinksActivity, the photo viewer, the local privacy, terms and about pages, and the
 * WebViewActivity portal. Each test launches an activity and reads what its WebView loaded through
 * the recording WebView shadow. It then follows links or clicks views and checks the intent that
 * was started, or the URL and headers loaded next. Link following, dialogs, the clipboard and
 * network switching come from SettingsAndRechargeTest helpers, and page content is fetched from
 * SERVER. Preferences written early in j28 carry over to its second activity, which is why that
 * second start skips the consent dialog.
 */
package net.taltaria.caihuang;

import static net.taltaria.caihuang.SettingsAndRechargeTest.app;
import static net.taltaria.caihuang.SettingsAndRechargeTest.click;
import static net.taltaria.caihuang.SettingsAndRechargeTest.fetch;
import static net.taltaria.caihuang.SettingsAndRechargeTest.follow;
import static net.taltaria.caihuang.SettingsAndRechargeTest.href;
import static net.taltaria.caihuang.SettingsAndRechargeTest.latest;
import static net.taltaria.caihuang.SettingsAndRechargeTest.rec;
import static net.taltaria.caihuang.SettingsAndRechargeTest.showing;
import static net.taltaria.caihuang.SettingsAndRechargeTest.target;
import static net.taltaria.caihuang.SettingsAndRechargeTest.text;
import static net.taltaria.caihuang.SettingsAndRechargeTest.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import net.taltaria.caihuang.activity.ExternalLinksActivity;
import net.taltaria.caihuang.activity.LocalHtmlActivity;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.activity.MoreActivity;
import net.taltaria.caihuang.activity.WebViewActivity;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.modules.loginregister.activity.PrivacyActivity;
import net.taltaria.lottery.modules.photoview.PhotoViewActivity;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;

/** J23 web page, J24 photo viewer, J25 policy pages, J28 portal. */
@Config(shadows = SettingsAndRechargeTest.RecordingWebView.class)
public class WebScreensTest extends AppTest {

    /**
     * The first URL the portal loads, with the app's query parameters; j28 also expects it as the
     * Referer of the first in-site link.
     */
    private static final String PORTAL = "https://www.portal-site.example?src=app&ver=1&os=android";

    /** The bank-transfer page as RechargeListActivity opens it. */
    private static ExternalLinksActivity bankPage() {
        Intent i = new Intent(app(), ExternalLinksActivity.class)
                .putExtra("url", ConstantsURL.getLebi_Base_Url(app()) + "/paylist.html").putExtra("title", "银行汇款转账");
        // setup() runs the activity through create, start and resume, so the first page load has
        // already happened when it is returned.
        return Robolectric.buildActivity(ExternalLinksActivity.class, i).setup().get();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails on the wrong target class before building, so a link that opens the wrong screen
        // is reported here and not as a later view lookup error.
        assertEquals(type.getName(), target(intent));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String asset(String name) throws Exception {
        try (InputStream in = app().getAssets().open(name)) {
            // Decodes as UTF-8 so the Chinese headings checked by the tests match the file's
            // bytes.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void j23_webPage() throws Exception {
        ExternalLinksActivity a = bankPage();
        WebView w = web(a);
        String url = ConstantsURL.getLebi_Base_Url(app()) + "/paylist.html";
        assertEquals("银行汇款转账", text(a, R.id.tv_title));
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
        // The page text comes from SERVER, so the card number and links tested below are the ones
        // the WebView would show.
        String page = fetch(url, null);
        assertTrue(page, page.contains("6222 0000 0000 0001"));

        // The clipboard link is handled in place, with no intent, and copies the card number with
        // its spaces removed, as the next line checks.
        assertNull(follow(a, w, href(page, "lc://clipboard"), true));
        assertEquals("6222000000000001", SettingsAndRechargeTest.clipboard());
        // A tel: link becomes an ACTION_DIAL intent, not a direct call.
        Intent dial = follow(a, w, href(page, "tel:"), true);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        assertEquals("mailto:kf@lottery-api.example", follow(a, w, "mailto:kf@lottery-api.example", true).getDataString());
        // The QQ service link on SERVER leads to an intent for host wpa1.qq.com, the public QQ
        // chat service.
        assertEquals("wpa1.qq.com", follow(a, w, SERVER.baseUrl() + "/kf?action=qq", true).getData().getHost());
        // The trend link with open=new leaves the app with its URL unchanged; the same link
        // without open=new, followed with false, yields no intent.
        String outside = SERVER.baseUrl() + "/zst?lotid=xjssc&open=new";
        assertEquals(outside, follow(a, w, outside, true).getDataString());
        assertNull(follow(a, w, SERVER.baseUrl() + "/zst?lotid=xjssc", false));

        // pull to reload, and offline the retry panel that reloads when tapped
        PullToRefreshWebView pull = a.findViewById(R.id.webview);
        // Counts the recorded loads first, so only the loads caused by this refresh are compared:
        // exactly one, of the page URL.
        int loads = rec(w).loads.size();
        pull.setRefreshing();
        assertEquals(List.of(url), rec(w).loads.subList(loads, rec(w).loads.size()));
        // With the network off, a refresh swaps the WebView for the retry panel instead of
        // loading.
        SettingsAndRechargeTest.offline(true);
        pull.setRefreshing();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_detail_loading).getVisibility());
        assertEquals(View.INVISIBLE, w.getVisibility());
        SettingsAndRechargeTest.offline(false);
        // Back online, tapping the panel shows the WebView again and reloads the same URL.
        a.findViewById(R.id.ll_detail_loading).performClick();
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals(url, shadowOf(w).getLastLoadedUrl());

        // back steps through the page's history first
        shadowOf(w).setCanGoBack(true);
        // While the page can go back, the back button runs the page's back() script and the
        // activity stays open.
        a.findViewById(R.id.bt_back).performClick();
        assertEquals("javascript:back()", shadowOf(w).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        shadowOf(w).setCanGoBack(false);
        // With no history left, back closes the screen.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void j24_photoViewer() throws Exception {
        ExternalLinksActivity page = bankPage();
        String img = SERVER.baseUrl() + "/recharge/qrcode.png?u=test";
        Intent open = follow(page, web(page), "lc://image?src=" + URLEncoder.encode(img, "UTF-8"), true);
        PhotoViewActivity one = start(PhotoViewActivity.class, open);
        // A single image shows position 1 of 1.
        assertEquals("1/1", text(one, R.id.tv_indicator));

        ArrayList<String> urls = new ArrayList<>(List.of(img + "1", img + "2", img + "3"));
        // The start index 1 is zero-based: the pager opens on the second photo, shown as 2/3.
        PhotoViewActivity.start(page, urls, 1);
        PhotoViewActivity three = start(PhotoViewActivity.class, nextStarted(page));
        ViewPager pager = three.findViewById(R.id.vp_photos);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(three, R.id.tv_indicator));
        // Paging sets the indicator to the new index plus one, over the total.
        pager.setCurrentItem(2);
        assertEquals("3/3", text(three, R.id.tv_indicator));
        // Tapping a photo page closes the viewer.
        pager.getChildAt(0).performClick();
        assertTrue(three.isFinishing());
    }

    @Test
    public void j25_policyPages() throws Exception {
        // first start: the consent dialog's 《隐私政策》 link
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On first start MainActivity shows the consent dialog; clicking its tv_confirm view here
        // starts PrivacyActivity.
        latest().findViewById(R.id.tv_confirm).performClick();
        PrivacyActivity privacy = start(PrivacyActivity.class, nextStarted(main));
        assertEquals("《隐私政策》", text(privacy, R.id.tv_title));
        // The page loads from the app's assets, and the asset is also read directly to prove it
        // holds the expected heading.
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(asset("privacy.html").contains("隐私政策"));

        MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
        // The rl_private row reuses PrivacyActivity with the terms title and user_terms.html.
        PrivacyActivity terms = start(PrivacyActivity.class, click(more, R.id.rl_private));
        assertEquals("星河用户协议(版权声明、隐私政策、服务条款)", text(terms, R.id.tv_title));
        assertEquals("file:///android_asset/user_terms.html", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(asset("user_terms.html").contains("用户协议"));

        // About us uses LocalHtmlActivity instead, but is checked the same way.
        LocalHtmlActivity about = start(LocalHtmlActivity.class, click(more, R.id.rl_about_us));
        assertEquals("关于我们", text(about, R.id.tv_title));
        assertEquals("file:///android_asset/aboutus.html", shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(asset("aboutus.html").contains("关于"));
    }

    @Test
    public void j28_portal() {
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // A fresh start shows the welcome notice before anything else.
        assertTrue(showing("欢迎使用星辰站"));
        SettingsAndRechargeTest.press(latest(), DialogInterface.BUTTON_POSITIVE);
        // Accepting stores the notice flag, which is what lets the second start at the end skip
        // the dialog.
        assertTrue(PreferencesUtils.getBoolean(a, "PreferencesUtils.USER.NOTICE", false));
        WebView w = web(a);
        assertEquals(PORTAL, shadowOf(w).getLastLoadedUrl());
        // The first load sends the site root as Referer.
        assertEquals("https://www.portal-site.example/", shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));

        // portal links load in place with the previous page as Referer; others go to the browser
        String news = "https://www.portal-site.example/chp/news";
        // Each in-site link loads in place (no intent) and sends the previously loaded URL as
        // Referer: first PORTAL, then the news page.
        assertNull(follow(a, w, news, true));
        assertEquals(PORTAL, shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
        assertNull(follow(a, w, news + "/1", true));
        assertEquals(news, shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
        // Other hosts and tel: links leave the app, with the URL passed through unchanged.
        assertEquals("https://other.example/a", follow(a, w, "https://other.example/a", true).getDataString());
        assertEquals("tel:4000000000", follow(a, w, "tel:4000000000", true).getDataString());

        // login: the one-tap stand-in fails, so the web login page loads instead
        assertNull(follow(a, w, "https://www.portal-site.example/user/login", true));
        // The login page loads asynchronously, so the test polls until it appears with
        // is_open_yj=1 added; the Referer goes back to the site root.
        waitFor(() -> "https://www.portal-site.example/user/login?is_open_yj=1".equals(shadowOf(w).getLastLoadedUrl()));
        assertEquals("https://www.portal-site.example/", shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));

        // a later start skips the consent and checks the version
        SERVER.setLatestVersion("11", false);
        WebViewActivity later = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(PORTAL, shadowOf(web(later)).getLastLoadedUrl());
        // The update dialog appears only after an asynchronous version check, hence the wait.
        waitFor(() -> showing("发现新版本"));
    }
}
