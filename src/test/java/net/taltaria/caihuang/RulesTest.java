package net.taltaria.caihuang;

import static net.taltaria.caihuang.DrawsAndRanksTest.list;
import static net.taltaria.caihuang.DrawsAndRanksTest.page;
import static net.taltaria.caihuang.DrawsAndRanksTest.pull;
import static net.taltaria.caihuang.DrawsAndRanksTest.rows;
import static net.taltaria.caihuang.DrawsAndRanksTest.start;
import static net.taltaria.caihuang.DrawsAndRanksTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import net.taltaria.caihuang.activity.FreesActivity;
import net.taltaria.caihuang.common.CHCommonUtil;
import net.taltaria.caihuang.common.CHServerAPI;
import net.taltaria.caihuang.model.KPI;
import net.taltaria.caihuang.model.Paytype;
import net.taltaria.caihuang.model.SetPrices;
import net.taltaria.lottery.modules.ConstantsURL;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.widget.pulltorefresh.library.PullToRefreshListView;

/** The rules the jobs rest on (issue 8). */
public class RulesTest extends AppTest {

    /** Each test has its own application (a static one would be the first test's). */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void commonUtilTables() {
        // Tab i of every lottery pager is ALLLOTNAMES[i]; its lotid comes back to i.
        String[] lotids = {"xjssc", "jx115", "sd115", "gd115"};
        assertEquals("[新疆时时彩, 江西11选5, 山东11选5, 广东11选5]", List.of(CHConstant.ALLLOTNAMES).toString());
        for (int i = 0; i < lotids.length; i++) {
            assertEquals(lotids[i], CHCommonUtil.getLotidByIndex(i));
            assertEquals(i, CHCommonUtil.getIndexByLotid(lotids[i]));
        }
        // Every period title of the popups has its own key (none falls back to "10").
        assertEquals("[10, 20, 30, 50, 100, lz, lc, zdlc]", keys(CHCommonUtil.getBangdanList(true, "xjssc")));
        assertEquals("[10, 20, 30, 50, 100, lz, lc]", keys(CHCommonUtil.getBangdanList(true, "pk10")));
        assertEquals("[10, lz, lc]", keys(CHCommonUtil.getBangdanList(false, "jx115")));
        assertEquals("[20, lz, lc]", keys(CHCommonUtil.getBangdanList(false, "pk10")));
        assertEquals("[10, 20, 30, 50, 100, 200]", keys(CHCommonUtil.getHistoryBangdanList(false)));
        // The 特推 buttons: the count in the label is the band sent, no label twice in a lottery, and a
        // label asks for the same KPI in every lottery.
        checkTT(lotids, l -> { List<KPI> r = new ArrayList<>(); CHCommonUtil.getTTArtKPIS(l, r); return r; }, "^(\\d+)期");
        checkTT(lotids, l -> { List<KPI> r = new ArrayList<>(); CHCommonUtil.getTTSchKPIS(l, r); return r; }, "-(\\d+)期$");
    }

    private static String keys(List<String> titles) {
        List<String> out = new ArrayList<>();
        for (String t : titles) out.add(CHCommonUtil.getBangdankeyByTitle(t));
        return out.toString();
    }

    private static void checkTT(String[] lotids, Function<String, List<KPI>> table, String count) {
        Map<String, String> keyOfLabel = new HashMap<>();
        for (String lotid : lotids) {
            List<String> labels = new ArrayList<>();
            for (KPI k : table.apply(lotid)) {
                Matcher m = Pattern.compile(count).matcher(k.getName());
                assertTrue(k.getName(), m.find() && m.group(1).equals(k.getBand()));
                assertFalse(lotid + " " + k.getName(), labels.contains(k.getName()));
                labels.add(k.getName());
                assertEquals(k.getName(), keyOfLabel.computeIfAbsent(k.getName(), n -> k.getKpi()), k.getKpi());
            }
        }
    }

    /** Asks the server for the prices (as MainActivity does at start) and caches the reply under key. */
    private static void cachePrices(String lotid, String key) {
        CHServerAPI.getAllSetPrices(app(), (status, id, body) -> PreferencesUtils.putString(app(), key, body), lotid, 0);
        waitFor(() -> PreferencesUtils.getString(app(), key) != null);
    }

    private static String prices(List<SetPrices> list) {
        List<String> out = new ArrayList<>();
        for (SetPrices p : list) out.add(p.getPrice());
        return out.toString();
    }

    @Test
    public void setPriceListFallsBackToTheCommonList() {
        cachePrices("jx115", "PREFERENCE_SETPRICES_jx115");
        cachePrices("", "PREFERENCE_SETPRICES");
        // The lottery's own list, after the per-article option (selected).
        List<SetPrices> jx = CHCommonUtil.getSetPriceList(app(), "jx115");
        assertEquals("[?, 28, 128, 458, 78, 298, 998]", prices(jx));
        assertEquals("单次消费", jx.get(0).getName());
        assertTrue(jx.get(0).isSelected());
        // No list of the lottery, or a failed one: the common list.
        assertEquals("[?, 38, 168, 588, 98, 398, 1288]", prices(CHCommonUtil.getSetPriceList(app(), "sd115")));
        PreferencesUtils.putString(app(), "PREFERENCE_SETPRICES_sd115", "{\"status\":\"0\",\"message\":\"x\"}");
        assertEquals("[?, 38, 168, 588, 98, 398, 1288]", prices(CHCommonUtil.getSetPriceList(app(), "sd115")));
        // Neither: only the per-article option.
        PreferencesUtils.putString(app(), "PREFERENCE_SETPRICES", "{\"status\":\"0\"}");
        assertEquals("[?]", prices(CHCommonUtil.getSetPriceList(app(), "sd115")));
        assertEquals("[?]", prices(CHCommonUtil.getSetPriceList(app(), "gd115")));
    }

    @Test
    public void setPricesFilters() {
        cachePrices("gd115", "PREFERENCE_SETPRICES_gd115");
        List<SetPrices> all = CHCommonUtil.getSetPriceList(app(), "gd115");
        // One expert's packages (and the per-article option) apart from all experts' ones.
        List<String> one = new ArrayList<>();
        for (SetPrices p : SetPrices.getByONEPrice(all)) one.add(p.getKpi());
        assertEquals("[, bao_day, bao_week, bao_month]", one.toString());
        assertEquals("[88, 328, 1088]", prices(SetPrices.getByALLPrice(all)));
        // Day, week and month are one expert's, never the all-experts package of that length.
        assertEquals("30 138 488", SetPrices.getByDayPrice(all) + " " + SetPrices.getByWeekPrice(all) + " " + SetPrices.getByMonthPrice(all));
        assertEquals("", SetPrices.getByDayPrice(SetPrices.getByALLPrice(all)));
    }

    @Test
    public void pagingRuleOf20() {
        // A first page under 20 rows is all there is: 已经全部加载！ and pull-up is off
        // (免费榜, 江西11选5 has one free article).
        FreesActivity a = start(FreesActivity.class, 1);
        PullToRefreshListView jx = page(a.getSupportFragmentManager(), 1).findViewById(R.id.lv_results);
        waitFor(() -> rows(jx.getRefreshableView()) == 1);
        assertTrue(ShadowToast.showedToast("已经全部加载！"));
        assertFalse(pull(jx, true));
        // An empty first page keeps pull-up on, which asks for the first page again (no free scheme there).
        a.findViewById(R.id.rb_schs).performClick();
        View page = page(a.getSupportFragmentManager(), 1);
        waitFor(() -> text(list(page).getAdapter().getView(0, null, list(page)), R.id.tv_article).equals("最新方案"));
        PullToRefreshListView empty = page.findViewById(R.id.lv_results);
        assertTrue(pull(empty, true));
        waitFor(() -> empty.getChildAt(2).getVisibility() == View.GONE);
        assertEquals(0, rows(empty.getRefreshableView()));
    }

    @Test
    public void paytypesFromTheCache() {
        // Missing: none.
        assertTrue(CHServerAPI.getPaytype(app()).isEmpty());
        // The server's list, as MainActivity caches it.
        CHServerAPI.loadAllPaytype(app(), (status, id, body) -> PreferencesUtils.putString(app(), CHServerAPI.PREFERENCE_PAYTYPES, body));
        waitFor(() -> PreferencesUtils.getString(app(), CHServerAPI.PREFERENCE_PAYTYPES) != null);
        List<Paytype> types = CHServerAPI.getPaytype(app());
        assertEquals(2, types.size());
        assertEquals("alipay 支付宝 get 6 10元", types.get(0).getKey() + " " + types.get(0).getName() + " "
                + types.get(0).getType() + " " + types.get(0).getMoney().length + " " + types.get(0).getMoney()[0]);
        assertEquals("wxpay", types.get(1).getKey());
        // Empty or broken: none; broken midway: the ones before.
        PreferencesUtils.putString(app(), CHServerAPI.PREFERENCE_PAYTYPES, "");
        assertTrue(CHServerAPI.getPaytype(app()).isEmpty());
        PreferencesUtils.putString(app(), CHServerAPI.PREFERENCE_PAYTYPES, "[{\"key\":");
        assertTrue(CHServerAPI.getPaytype(app()).isEmpty());
        PreferencesUtils.putString(app(), CHServerAPI.PREFERENCE_PAYTYPES, "[{\"key\":\"alipay\"},\"?\",{\"key\":\"wxpay\"}]");
        types = CHServerAPI.getPaytype(app());
        assertEquals(1, types.size());
        assertEquals("alipay", types.get(0).getKey());
    }

    @Test
    public void commonCodeAsTheServerDecodesIt() throws Exception {
        Method decode = Class.forName("apiserver.CodeDecoder").getDeclaredMethod("decode", String.class, String.class);
        decode.setAccessible(true);
        List<NameValuePair> own = List.of(new BasicNameValuePair("lotid", "xjssc"), new BasicNameValuePair("title", "中 文&=+"));
        String tail = "&apiType=CH_AND&lotid=xjssc&title=" + URLEncoder.encode("中 文&=+", "UTF-8");
        // Logged out: the common pairs, then the caller's.
        String out = (String) decode.invoke(null, CHServerAPI.getCommonCode(app(), own), ConstantsURL.CAIHUANG_URLCODE_API);
        assertTrue(out, out.startsWith("version=") && out.endsWith(tail) && !out.contains("username="));
        // Logged in: the stored user's uid, name and password come before the caller's pairs.
        login("test", "123456");
        String in = (String) decode.invoke(null, CHServerAPI.getCommonCode(app(), own), ConstantsURL.CAIHUANG_URLCODE_API);
        assertTrue(in, in.endsWith("&uid=20001&username=test&password=123456" + tail));
    }
}
