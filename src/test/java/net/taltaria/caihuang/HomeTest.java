/*
 * Robolectric tests for the home page of MainActivity: the five lottery rows, the login and
 * register buttons in the header, and the tools inside each row. startHome must run first in each
 * test because it sets the main and list fields that every helper reads. A reload is detected when
 * the first adapter item becomes a different object, which a new reply produces. The tall screen
 * qualifier is needed because row only searches laid-out child views, so all five rows must be on
 * screen. tool opens a row's tools only when they are hidden, because the expand button toggles
 * them.
 */
package net.taltaria.caihuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.taltaria.caihuang.activity.ChengjisActivity;
import net.taltaria.caihuang.activity.ExternalLinksActivity;
import net.taltaria.caihuang.activity.FreesActivity;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.activity.fragment.RanksFragment;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangEntity;
import net.taltaria.lottery.modules.loginregister.LoginRegisterUtils;
import net.taltaria.lottery.modules.loginregister.activity.CHLoginActivity;
import net.taltaria.lottery.modules.loginregister.activity.RegisterActivity;
import net.taltaria.lottery.modules.suoshui.activity.SuoshuiActivity;
import net.taltaria.lottery.modules.zst.activity.ChartListActivity;
import net.taltaria.lottery.widget.countdownview.CountdownView;
import net.taltaria.lottery.widget.pulltorefresh.PullToRefreshWebView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/** J4–J6: the home page (首页) of MainActivity: its list, its header and the tools of each row. */
@Config(qualifiers = "w411dp-h1600dp") // tall enough for all five rows
public class HomeTest extends AppTest {

    /**
     * Number view n shows the nth drawn number. pk10 fills all ten views and the other lotteries
     * fill the first five.
     */
    private static final int[] NUMBERS = {R.id.tv_number1, R.id.tv_number2, R.id.tv_number3, R.id.tv_number4,
            R.id.tv_number5, R.id.tv_number6, R.id.tv_number7, R.id.tv_number8, R.id.tv_number9, R.id.tv_number10};

    private MainActivity main;
    private ListView list;

    /** A later start of the launcher, idled until the five home rows have loaded. */
    private void startHome() {
        // Consent is stored first so that no dialog blocks the start and the list loads at once.
        consentGiven();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = ((PullToRefreshListView) main.findViewById(R.id.lv_results)).getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() == 5);
    }

    private CaihuangEntity item(int i) {
        return (CaihuangEntity) list.getAdapter().getItem(i);
    }

    /** Does the action and waits until the list holds the entries of a new reply. */
    private void reloadsOn(Runnable action) {
        // The first item is kept by reference so that a reply replacing it can be told apart from
        // the unchanged list.
        CaihuangEntity before = item(0);
        action.run();
        waitFor(() -> list.getAdapter().getCount() == 5 && item(0) != before);
    }

    /** The laid-out row of a lottery. */
    private View row(String lotid) {
        // Idling lets pending layout passes run, so the child views match the adapter before they
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows adapter position getFirstVisiblePosition() + i, which is why the lotid
            // is read at that offset.
            if (item(list.getFirstVisiblePosition() + i).getLotid().equals(lotid)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + lotid);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a row's tools (the expand button) and taps one. */
    private void tool(String lotid, int id) {
        View row = row(lotid);
        // The expand button toggles the tools, so tapping it while they are already visible would
        // hide them again.
        if (row.findViewById(R.id.ll_tools).getVisibility() != View.VISIBLE) {
            row.findViewById(R.id.iv_expand).performClick();
        }
        row.findViewById(id).performClick();
    }

    @Test
    public void j04_homeListRefreshAndTools() {
        startHome();
        String[] lotids = {"xjssc", "jx115", "sd115", "gd115", "pk10"};
        for (int i = 0; i < lotids.length; i++) {
            CaihuangEntity e = item(i);
            assertEquals(lotids[i], e.getLotid());
            View row = row(e.getLotid());
            // The term is shown as eight digits, a dash, three digits and 期, for example
            // 20240101-012期.
            assertTrue(text(row, R.id.tv_term_no).matches("\\d{8}-\\d{3}期"));
            String[] numbers = e.getWinnum().split(" ");
            boolean pk10 = e.getLotid().equals("pk10");
            assertEquals(pk10 ? 10 : 5, numbers.length);
            for (int n = 0; n < numbers.length; n++) assertEquals(numbers[n], text(row, NUMBERS[n]));
            // Only pk10 has a second row of numbers.
            assertEquals(pk10 ? View.VISIBLE : View.GONE, row.findViewById(R.id.ll_numbers_row2).getVisibility());
            ImageView logo = row.findViewById(R.id.iv_logo);
            assertEquals(CHCommonUtil.getLogoByLotid(e.getLotid()), shadowOf(logo.getDrawable()).getCreatedFromResId());
            // The countdown shows the time to the next draw (some ticks may have passed).
            String[] hms = text(row, R.id.cv_countdownView).split(":");
            // The countdown text is read as hours, minutes and seconds. For example, 00:01:05
            // gives 0*3600 + 1*60 + 5 = 65 seconds.
            long shown = Long.parseLong(hms[0]) * 3600 + Long.parseLong(hms[1]) * 60 + Long.parseLong(hms[2]);
            long etime = e.getEtime() / 1000;
            // The shown value may lag the entity's time by up to 10 seconds of ticks, but it never
            // exceeds it.
            assertTrue(shown + " of " + etime, etime > 0 && shown <= etime && shown >= etime - 10);
        }

        // Pull down from the top of the list: the list is fetched again.
        View pull = main.findViewById(R.id.lv_results);
        reloadsOn(() -> {
            long t = SystemClock.uptimeMillis();
            // The finger goes down at y 10 and drags to y 600 at x 100, with events 50 ms apart.
            // The drag of 590 pixels from the top of the list triggers the pull to refresh.
            float[] ys = {10, 120, 600, 600};
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < ys.length; i++) {
                pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 100, ys[i], 0));
            }
        });

        // A countdown that reaches zero reloads the list.
        CountdownView countdown = row("jx115").findViewById(R.id.cv_countdownView);
        reloadsOn(() -> {
            // A one-second countdown plus one second of idle time brings it to zero, and reaching
            // zero should reload the list.
            countdown.start(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        });

        View row = row("gd115");
        // A row's tools start hidden, and the first tap on expand shows them.
        assertEquals(View.GONE, row.findViewById(R.id.ll_tools).getVisibility());
        row.findViewById(R.id.iv_expand).performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_tools).getVisibility());
    }

    @Test
    public void j05_homeHeaderLoginRegister() {
        // Each entry holds the header button, the screen it opens, and the account to submit
        // there.
        Object[][] ways = {{R.id.bt_register, RegisterActivity.class, "newbie", "pw1234"},
                {R.id.bt_login, CHLoginActivity.class, "test", "123456"}};
        for (Object[] way : ways) {
            // Logging out restores the header buttons before each pass starts home again.
            LoginRegisterUtils.Logout(RuntimeEnvironment.getApplication());
            startHome();
            main.findViewById((Integer) way[0]).performClick();
            Intent intent = nextStarted(main);
            assertEquals(((Class<?>) way[1]).getName(), intent.getComponent().getClassName());
            // Both screens are told which API the account belongs to through the apiType extra.
            assertEquals("CH_AND", intent.getStringExtra("apiType"));
            @SuppressWarnings("unchecked")
            CHLoginActivity form = Robolectric.buildActivity((Class<CHLoginActivity>) way[1], intent).setup().get();
            ((EditText) form.findViewById(R.id.et_username)).setText((String) way[2]);
            ((EditText) form.findViewById(R.id.et_password)).setText((String) way[3]);
            form.findViewById(R.id.bt_submit).performClick();
            // The form finishes after a successful submit, and only then are its result code and
            // data set.
            waitFor(form::isFinishing);
            // The form's result is handed to the launcher as the framework would deliver it on
            // return.
            shadowOf(main).receiveResult(intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

            // After the result, the login button gives way to the name of the account that signed
            // in or registered.
            assertEquals(View.GONE, main.findViewById(R.id.bt_login).getVisibility());
            TextView name = main.findViewById(R.id.tv_username);
            assertEquals(View.VISIBLE, name.getVisibility());
            assertEquals(way[2], name.getText().toString());
        }
        main.findViewById(R.id.tv_username).performClick();
        // Tapping the user name switches to the last main tab, page 3.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void j06_rowTools() {
        startHome();
        // 付费榜: the 排行 tab at the row's lottery (sd115 is page 2).
        tool("sd115", R.id.bt_pay);
        // bt_pay moves the main pager to the ranking tab, page 2. The inner pager of the ranks
        // fragment is then checked for the row's lottery index.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());
        Fragment ranks = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RanksFragment).findFirst().get();
        assertEquals(2, ((ViewPager) ranks.getView().findViewById(R.id.viewPager)).getCurrentItem());

        // 免费榜 and 成绩: their screens at the row's index (gd115 is 3).
        for (Class<?> screen : new Class<?>[] {FreesActivity.class, ChengjisActivity.class}) {
            tool("gd115", screen == FreesActivity.class ? R.id.bt_free : R.id.bt_chengji);
            Intent intent = nextStarted(main);
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            // The free and results screens receive the row's lottery as an index extra, and gd115
            // is index 3.
            assertEquals(3, intent.getIntExtra("index", -1));
        }

        // 缩水 (ssc only) and 走势图 (not pk10): the lottery's page on the server.
        Object[][] pages = {{R.id.bt_suoshui, "xjssc", SuoshuiActivity.class}, {R.id.bt_zst, "jx115", ChartListActivity.class}};
        for (Object[] page : pages) {
            tool((String) page[1], (Integer) page[0]);
            Intent intent = nextStarted(main);
            assertEquals(((Class<?>) page[2]).getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getStringExtra("lotid"));
            @SuppressWarnings("unchecked")
            ExternalLinksActivity screen = Robolectric.buildActivity((Class<ExternalLinksActivity>) page[2], intent).setup().get();
            WebView web = ((PullToRefreshWebView) screen.findViewById(R.id.webview)).getRefreshableView();
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("lotid=" + page[1]));
        }
        // Shrinking is offered only for ssc, so jx115 hides it. pk10 keeps its chart button's
        // space but does not show it.
        assertEquals(View.GONE, row("jx115").findViewById(R.id.bt_suoshui).getVisibility());
        assertEquals(View.INVISIBLE, row("pk10").findViewById(R.id.bt_zst).getVisibility());
    }
}
