package net.taltaria.caihuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.taltaria.caihuang.activity.ArticleContentActivity;
import net.taltaria.caihuang.activity.ChengjisActivity;
import net.taltaria.caihuang.activity.ExpertsActivity;
import net.taltaria.caihuang.activity.FreesActivity;
import net.taltaria.caihuang.activity.HistorysActivity;
import net.taltaria.caihuang.activity.MainActivity;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.model.CaihuangType;
import net.taltaria.lottery.widget.countdownview.CountdownView;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/** J7 开奖, J8 排行, J11 免费榜, J12 成绩. */
public class DrawsAndRanksTest extends AppTest {

    // ---- helpers (UserTest and RulesTest use them too) ----

    static MainActivity mainAt(int tab) {
        consentGiven();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.commonTabLayout)).getChildAt(tab).performClick();
        return main;
    }

    /** The page fragment at position i of a FragmentPagerAdapter on the pager with that id. */
    static Fragment page(FragmentManager fm, int pagerId, int i) {
        return fm.findFragmentByTag("android:switcher:" + pagerId + ":" + i);
    }

    static View page(FragmentManager fm, int i) {
        return page(fm, R.id.viewPager, i).getView();
    }

    static <T extends FragmentActivity> T start(Class<T> type, int index) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("index", index);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps tab i of a tab strip (LCTabLayout / PagerSlidingTab). */
    static void tapTab(View strip, int i) {
        ((ViewGroup) ((ViewGroup) strip).getChildAt(0)).getChildAt(i).performClick();
    }

    static ListView list(View page, int id) {
        return ((PullToRefreshListView) page.findViewById(id)).getRefreshableView();
    }

    static ListView list(View page) {
        return list(page, R.id.lv_results);
    }

    static int rows(ListView l) {
        ListAdapter a = l.getAdapter();
        return a == null ? 0 : a.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** Row k as the list's adapter builds it (with its click listeners). */
    static View row(ListView l, int k) {
        return l.getAdapter().getView(l.getHeaderViewsCount() + k, null, l);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static List<String> texts(ViewGroup group) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) out.add(((TextView) group.getChildAt(i)).getText().toString());
        return out;
    }

    /** The experts named 【…】 in the rows' text views. */
    static String experts(ListView l, int id) {
        List<String> out = new ArrayList<>();
        for (int k = 0; k < rows(l); k++) {
            Matcher m = Pattern.compile("^【?([^】\\s]+)").matcher(text(row(l, k), id));
            if (m.find()) out.add(m.group(1));
        }
        return String.join(",", out);
    }

    /**
     * Drags the list with a finger: down from its top, or up at its end. True when that started a
     * refresh (the header or footer indicator shows).
     */
    static boolean pull(PullToRefreshListView v, boolean up) {
        ListView l = v.getRefreshableView();
        l.setSelection(up ? l.getCount() - 1 : 0);
        shadowOf(Looper.getMainLooper()).idle();
        float from = up ? 400 : 100, to = up ? 100 : 400;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, i == 0 ? from : to, 0));
        }
        return v.getChildAt(up ? 2 : 0).getVisibility() == View.VISIBLE;
    }

    /**
     * Idles until every request sent so far is answered and its reply handled (ConnectionHelper runs
     * each on a thread of that name, which ends once it has posted the reply). The list pages keep
     * taking the replies of requests sent before a rebuild, so a test acts only on settled pages.
     */
    static void settle() {
        waitFor(() -> {
            if (requestsOut()) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return !requestsOut();
        });
    }

    private static boolean requestsOut() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ConnectionHelper"));
    }

    static Intent opened(Activity a, Class<?> type) {
        Intent i = nextStarted(a);
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** What the server lists now for a lottery (stubs/apiserver Draws, Backend.history / nextIssue). */
    private static final class Draws {
        int listed;
        String next;
        long left;
    }

    private static Draws draws(String lotid) throws Exception {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/apiserver/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        ZoneId zone = ZoneId.of(data.get("zone").getAsString());
        for (JsonElement e : data.getAsJsonArray("lotteries")) {
            JsonObject l = e.getAsJsonObject();
            if (!l.get("lotid").getAsString().equals(lotid)) continue;
            long now = Instant.now().getEpochSecond();
            LocalDate today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate();
            Draws d = new Draws();
            // Issues are drawn every interval from first, perDay a day; the history holds historyDays days.
            for (int back = data.get("historyDays").getAsInt() - 1; back >= -1; back--) {
                LocalDate day = today.minusDays(back);
                for (int n = 0; n < l.get("perDay").getAsInt(); n++) {
                    long t = day.atTime(LocalTime.parse(l.get("first").getAsString()))
                            .plusMinutes((long) n * l.get("interval").getAsInt()).atZone(zone).toEpochSecond();
                    if (t <= now) {
                        d.listed++;
                    } else if (d.next == null) {
                        d.next = day.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("-%03d", n + 1);
                        d.left = t - now;
                    }
                }
            }
            return d;
        }
        throw new AssertionError(lotid);
    }

    private static long seconds(CharSequence hhmmss) {
        String[] p = hhmmss.toString().split(":");
        return Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2]);
    }

    // ---- jobs ----

    @Test
    public void j07_drawHistoryPagesAndCountdown() throws Exception {
        // A lottery whose history now ends in a short page, and no draw due while the test runs.
        int i = 0;
        Draws d = draws(CHCommonUtil.getLotidByIndex(i));
        while (d.left < 20 || d.listed % 20 == 0) {
            if (d.left < 20) Thread.sleep((d.left + 2) * 1000);
            else assertTrue("every history a multiple of 20", ++i < CHConstant.ALLLOTNAMES.length);
            d = draws(CHCommonUtil.getLotidByIndex(i));
        }
        MainActivity main = mainAt(1);
        FragmentManager lotteries = page(main.getSupportFragmentManager(), R.id.viewPager, 1).getChildFragmentManager();
        View tabs = page(main.getSupportFragmentManager(), 1).findViewById(R.id.tl_tab);
        tapTab(tabs, i);
        View page = page(lotteries, i);
        PullToRefreshListView pulled = page.findViewById(R.id.lv_results);
        ListView l = pulled.getRefreshableView();

        waitFor(() -> rows(l) == 20);
        final Draws now = d;
        waitFor(() -> text(page, R.id.tv_term_no).equals("距离" + now.next + "开奖剩余"));
        CountdownView countdown = page.findViewById(R.id.cv_countdownView);
        long left = seconds(countdown.getText());
        assertTrue(left + " s", left <= now.left && left >= draws(CHCommonUtil.getLotidByIndex(i)).left);

        // Pull-up loads the next page of 20 until a short page; then it says all is loaded.
        settle(); // (a tapped tab asks its first page again if that was still out)
        for (int shown = 40; shown < d.listed + 20; shown += 20) {
            final int expected = Math.min(shown, d.listed);
            assertTrue(pull(pulled, true));
            waitFor(() -> rows(l) == expected);
        }
        assertFalse(ShadowToast.showedToast("数据已经全部加载"));
        assertTrue(pull(pulled, true));
        assertTrue(ShadowToast.showedToast("数据已经全部加载"));
        assertEquals(d.listed, rows(l));
        // Once that has settled, pull-down starts again from the first page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(pull(pulled, false));
        waitFor(() -> rows(l) == 20);
        // A countdown that runs out (made to run out now) asks for the next issue and starts again.
        countdown.start(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> seconds(countdown.getText()) > 0);
    }

    @Test
    public void j08_ranksSegmentsPeriodKpisAndRows() {
        MainActivity main = mainAt(2);
        View ranks = page(main.getSupportFragmentManager(), 2);
        FragmentManager pages = page(main.getSupportFragmentManager(), R.id.viewPager, 2).getChildFragmentManager();
        TextView period = ranks.findViewById(R.id.tv_header_bangd);
        assertEquals(CHConstant.ALLLOTNAMES.length, ((ViewPager) ranks.findViewById(R.id.viewPager)).getAdapter().getCount());

        // 文章 on 新疆时时彩: the server's KPIs, every expert ranked by hits in the last 10 issues.
        ListView xj = list(page(pages, 0));
        waitFor(() -> rows(xj) == 4);
        assertEquals("[前三, 后三]", texts(page(pages, 0).findViewById(R.id.rg_type1)).toString());
        assertEquals("[独胆, 杀一码]", texts(page(pages, 0).findViewById(R.id.rg_type2)).toString());
        assertRanked(xj, "10中");
        List<String> names = new ArrayList<>(List.of(experts(xj, R.id.tv_expert).split(",")));
        Collections.sort(names);
        assertEquals("[彩神小李, 数据达人, 稳赢张师傅, 金牌老王]", names.toString());

        // A row opens its expert, his history and his article.
        View row = row(xj, 0);
        String uid = String.valueOf(1001 + List.of("金牌老王", "彩神小李", "数据达人", "稳赢张师傅").indexOf(text(row, R.id.tv_expert)));
        row.findViewById(R.id.rl_expert).performClick();
        assertEquals(uid, opened(main, ExpertsActivity.class).getStringExtra("expertId"));
        row.findViewById(R.id.rl_result).performClick();
        assertEquals(uid, opened(main, HistorysActivity.class).getStringExtra("expertId"));
        row.findViewById(R.id.rl_article).performClick();
        CaihuangType article = (CaihuangType) opened(main, ArticleContentActivity.class).getSerializableExtra("CaihuangType");
        assertEquals("xjssc 500" + uid.charAt(3) + " arcs", article.getLotid() + " " + article.getAid() + " " + article.getLottype());

        // The period popup: 连准 ranks by the current run of hits.
        settle();
        period.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        GridView grid = (GridView) popup.getContentView();
        assertEquals("连准", grid.getAdapter().getItem(5));
        grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
        assertFalse(popup.isShowing());
        assertEquals("连准", period.getText().toString());
        waitFor(() -> rows(list(page(pages, 0))) == 4 && text(row(list(page(pages, 0)), 0), R.id.tv_result).startsWith("连准"));
        assertRanked(list(page(pages, 0)), "连准");

        // 江西11选5: the KPI 任选 shows its own second row and reloads the list.
        tapTab(ranks.findViewById(R.id.tl_tab), 1);
        RadioGroup kpi1 = page(pages, 1).findViewById(R.id.rg_type1);
        waitFor(() -> kpi1.getChildCount() == 2);
        kpi1.getChildAt(1).performClick();
        assertEquals("[任三]", texts(page(pages, 1).findViewById(R.id.rg_type2)).toString());
        settle();
        assertEquals(2, rows(list(page(pages, 1))));

        // 方案: scheme KPIs with their cycles, the period list of rounds.
        ranks.findViewById(R.id.rb_schs).performClick();
        assertEquals("10轮", period.getText().toString());
        waitFor(() -> experts(list(page(pages, 1)), R.id.tv_expert).equals("彩神小李"));
        assertEquals("[组选-3期, 不定胆-3期]", texts(page(pages, 1).findViewById(R.id.rg_type2)).toString());
        assertRanked(list(page(pages, 1)), "10中");

        // 文章特推 / 方案特推: the app's own KPI lists, one row of buttons, no period.
        settle();
        ranks.findViewById(R.id.rb_arcs_tt).performClick();
        assertEquals(View.INVISIBLE, period.getVisibility());
        waitFor(() -> experts(list(page(pages, 1)), R.id.tv_expert).equals("金牌老王"));
        List<String> tt = texts(page(pages, 1).findViewById(R.id.rg_type1));
        assertEquals(16, tt.size());
        assertEquals("10期通选独胆", tt.get(0));
        assertEquals(View.GONE, page(pages, 1).findViewById(R.id.hsv_type2).getVisibility());
        settle();
        ranks.findViewById(R.id.rb_schs_tt).performClick();
        waitFor(() -> experts(list(page(pages, 0)), R.id.tv_expert).equals("金牌老王"));
        assertEquals("10轮一星三码-5期", texts(page(pages, 0).findViewById(R.id.rg_type1)).get(0));
    }

    /** Every row's result reads prefix + N, N never rising down the list. */
    private static void assertRanked(ListView l, String prefix) {
        int last = Integer.MAX_VALUE;
        for (int k = 0; k < rows(l); k++) {
            String result = text(row(l, k), R.id.tv_result);
            assertTrue(result, result.matches(prefix + "\\d+.*"));
            int n = Integer.parseInt(result.substring(prefix.length()).replaceAll("\\D.*", ""));
            assertTrue(result, n <= last);
            last = n;
        }
    }

    @Test
    public void j11_freeArticlesAndSchemes() {
        FreesActivity a = start(FreesActivity.class, 1);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        ListView jx = list(page(a.getSupportFragmentManager(), 1));
        waitFor(() -> rows(jx) == 1);
        View row = row(jx, 0);
        String t = text(row, R.id.tv_article);
        assertTrue(t, t.matches("【彩神小李】第\\d{8}-\\d{3}期预测-免费 ★ 任选任三 ★ (中|未中)"));
        row.findViewById(R.id.rl_article).performClick();
        CaihuangType article = (CaihuangType) opened(a, ArticleContentActivity.class).getSerializableExtra("CaihuangType");
        assertEquals("jx115 5006 arcs", article.getLotid() + " " + article.getAid() + " " + article.getLottype());

        // 方案: the free schemes (the pages are rebuilt from the first lottery).
        settle();
        a.findViewById(R.id.rb_schs).performClick();
        ListView xj = list(page(a.getSupportFragmentManager(), 0));
        waitFor(() -> rows(xj) == 1);
        t = text(row(xj, 0), R.id.tv_article);
        assertTrue(t, t.matches("【数据达人】 前三组选 3期方案\n\\d{8}-\\d{3}期至\\d{8}-\\d{3}期 10中\\d ★ 前三组选"));
    }

    @Test
    public void j12_resultsOfTheSixTypes() {
        ChengjisActivity a = start(ChengjisActivity.class, 1);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        // Experts of 新疆时时彩 / 江西11选5 (the first two pages) under 当期 (the type shown first), then each type.
        String[] expected = {
                "数据达人 / 彩神小李",
                "稳赢张师傅 / 彩神小李",          // rb_2 免费
                "数据达人,稳赢张师傅 / 彩神小李",   // rb_3 成绩
                "数据达人,金牌老王 / 彩神小李",     // rb_5 方案计划
                "稳赢张师傅 / ",                  // rb_4 特推
                "金牌老王 / "};                   // rb_6 方案特推
        int[] buttons = {0, R.id.rb_2, R.id.rb_3, R.id.rb_5, R.id.rb_4, R.id.rb_6};
        for (int k = 0; k < buttons.length; k++) {
            if (buttons[k] != 0) a.findViewById(buttons[k]).performClick();
            final String want = expected[k];
            waitFor(() -> want.equals(experts(list(page(a.getSupportFragmentManager(), 0)), R.id.tv_article)
                    + " / " + experts(list(page(a.getSupportFragmentManager(), 1)), R.id.tv_article)));
        }
    }
}
