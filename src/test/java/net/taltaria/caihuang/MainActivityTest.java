/*
 * Robolectric tests for MainActivity's first start and later starts. They cover the consent
 * dialog, the data loaded at start, the tab bar kept in step with the pager, and the back key
 * pressed twice to exit. Preferences last across the starts made within one test. So the consent
 * stored by an accepted dialog is what lets the next start in the same test skip the dialog and
 * build its tabs at once. The tab pages are built only after consent. Permissions are requested a
 * second after the dialog is accepted.
 */
package net.taltaria.caihuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.lottery.modules.loginregister.activity.PrivacyActivity;
import net.taltaria.lottery.utils.PreferencesUtils;

/** J1–J3: the launcher's consent dialog, its start-up loads and its tabs / back key. */
public class MainActivityTest extends AppTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Each tab is a LinearLayout whose child at index 1 is the title TextView read here.
     */
    private static String tabTitle(CommonTabLayout tabs, int i) {
        return ((TextView) ((LinearLayout) tabs.getChildAt(i)).getChildAt(1)).getText().toString();
    }

    @Test
    public void j01_firstStartConsent() {
        // 不同意并退出 closes the app and stores nothing.
        MainActivity declined = start();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the work the click posted before its effects are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
        assertFalse(PreferencesUtils.getBoolean(declined, "PreferencesUtils.USER.NOTICE", false));

        MainActivity activity = start();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("欢迎使用彩皇网", ((ShadowAlertDialog) shadowOf(consent)).getTitle().toString());
        TextView content = consent.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        // The first clickable span covers 《隐私政策》, and clicking it starts the privacy screen.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertEquals(PrivacyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // With no adapter on the pager, no tab page has been built while consent is pending.
        assertEquals(null, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter());

        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferencesUtils.getBoolean(activity, "PreferencesUtils.USER.NOTICE", false));
        // Accepting also runs code that logs under the UMConfigure tag.
        assertFalse(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
        CommonTabLayout tabs = activity.findViewById(R.id.commonTabLayout);
        String[] titles = {"首页", "开奖", "排行", "我的"};
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < 4; i++) assertEquals(titles[i], tabTitle(tabs, i));
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The permissions are asked a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // A later start shows no dialog and builds the tabs at once.
        MainActivity later = start();
        // The same dialog object being the latest shows that this start opened no new one.
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(4, ((ViewPager) later.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void j02_startUpLoadsAndUpdateDialog() {
        consentGiven();
        SERVER.setLatestVersion("11", false);
        MainActivity activity = start();
        // Each key is written by one of the start-up loads. The test waits until all of them are
        // stored and the update dialog is showing.
        String[] keys = {"PREFERENCE_KPI", "PREFERENCE_SETPRICES_xjssc", "PREFERENCE_SETPRICES_jx115",
                "PREFERENCE_SETPRICES_sd115", "PREFERENCE_SETPRICES_gd115", "PREFERENCE_SETPRICES",
                CHServerAPI.PREFERENCE_PAYTYPES, "ip_17500"};
        waitFor(() -> {
            for (String key : keys) if (PreferencesUtils.getString(activity, key) == null) return false;
            return ShadowDialog.getLatestDialog() != null;
        });
        assertTrue(PreferencesUtils.getString(activity, "PREFERENCE_KPI").contains("q3_dudan"));
        assertTrue(PreferencesUtils.getString(activity, "PREFERENCE_SETPRICES_jx115").contains("458"));
        assertTrue(PreferencesUtils.getString(activity, "PREFERENCE_SETPRICES").contains("1288"));
        assertTrue(PreferencesUtils.getString(activity, CHServerAPI.PREFERENCE_PAYTYPES).contains("alipay"));
        assertEquals("127.0.0.1", PreferencesUtils.getString(activity, "ip_17500"));
        ShadowAlertDialog update = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("发现新版本", update.getTitle().toString());
        assertTrue(update.getMessage().toString().contains("修复已知问题"));
    }

    @Test
    public void j03_tabsAndBackTwiceToExit() {
        consentGiven();
        MainActivity activity = start();
        CommonTabLayout tabs = activity.findViewById(R.id.commonTabLayout);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The tab bar and the pager stay in step both ways: a tab click moves the pager, and
        // moving the pager selects the tab.
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(3, tabs.getCurrentTab());

        // The first back press only shows the hint toast. A second press made right after it
        // finishes the activity.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.back_again_and_exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
