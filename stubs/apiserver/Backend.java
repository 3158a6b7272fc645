// A stand-in replacement for the app's API server (see ApiServer): the endpoints. Every answer is
// computed from data.json, the request and the clock; accounts, follows, purchases and orders live
// in memory and start again from data.json on reset.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers each request in handle while holding the Backend's lock, which reset, setLatestVersion
 * and markOrderPaid also take. Paths under /api/ are lower-cased, lose a trailing slash and go
 * through the api switch, and app/version2 is answered before the bad-code check. Other paths give
 * plain text, HTML pages, a PNG or the update file, and anything unmatched gives a 404. Items hold
 * issue offsets relative to the next draw, which Draws derives from the clock, so the same data
 * always sits around the current issue. Most JSON replies are maps built by map, which drops null
 * values, and are wrapped by ok as status "1" or by fail.
 */
final class Backend {

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    static final class Account {
        String uid;
        String username;
        String password;
        String uname;
        String phone;
        int caibi;
        final Set<String> follows = new LinkedHashSet<>();
        /** "arcs:5001", "schs:6001" */
        final Set<String> bought = new LinkedHashSet<>();
        /** newest last; listed newest first */
        final List<Map<String, Object>> recharges = new ArrayList<>();
        final List<Map<String, Object>> consumes = new ArrayList<>();
        final List<Map<String, Object>> packages = new ArrayList<>();
    }

    static final class Order {
        String orderid;
        String uid;
        int money;
        Data.PayType paytype;
        boolean paid;
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final String dataPath;
    private Data data;
    private Draws draws;
    private Pages pages;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private int orderCount;

    Backend(String dataPath) {
        this.dataPath = dataPath;
        reset();
    }

    synchronized void reset() {
        data = Data.load(dataPath);
        draws = new Draws(ZoneId.of(data.zone));
        pages = new Pages(data.pages);
        accounts.clear();
        orders.clear();
        orderCount = 0;
        long now = now();
        for (Data.AccountRec rec : data.accounts) {
            Account a = new Account();
            a.uid = rec.uid;
            a.username = rec.username;
            a.password = rec.password;
            a.uname = rec.uname;
            a.phone = rec.phone;
            a.caibi = rec.caibi;
            a.follows.addAll(rec.follows);
            for (Data.RechargeRec r : rec.recharges) {
                a.recharges.add(map("ordertime", String.valueOf(now - r.ago), "amount", String.valueOf(r.amount),
                        "balance", String.valueOf(r.balance), "payname", r.payname));
            }
            accounts.put(a.username, a);
        }
    }

    synchronized void setLatestVersion(String version, boolean force) {
        data.version.version = version;
        data.version.force = force ? "1" : "0";
    }

    /** Billing: the only way an order becomes paid. False for an unknown or already paid order. */
    synchronized boolean markOrderPaid(String orderid) {
        Order o = orders.get(orderid);
        if (o == null || o.paid) {
            return false;
        }
        Account a = accountByUid(o.uid);
        if (a == null) {
            return false;
        }
        o.paid = true;
        a.caibi += o.money;
        a.recharges.add(map("ordertime", String.valueOf(now()), "amount", String.valueOf(o.money),
                "balance", String.valueOf(a.caibi), "payname", o.paytype.name));
        return true;
    }

    private static long now() {
        // java.time rather than System.currentTimeMillis: Robolectric rewrites the latter in the classes it loads.
        return Instant.now().getEpochSecond();
    }

    // ---- routing ----

    synchronized Reply handle(Request r, String base) {
        String path = r.path;
        String lower = path.toLowerCase(Locale.ROOT);
        if (lower.startsWith("/api/")) {
            String api = lower.substring(5);
            if (api.endsWith("/")) {
                api = api.substring(0, api.length() - 1);
            }
            if ("app/version2".equals(api)) {
                // Answered whatever key the caller encoded with.
                return version(base);
            }
            if (r.badCode) {
                return fail("0", "参数校验失败");
            }
            return api(api, r, base);
        }
        if (lower.equals("/ip")) {
            return new Reply(200, "text/plain; charset=utf-8", r.remote.getBytes(StandardCharsets.UTF_8));
        }
        if (lower.startsWith("/download/")) {
            String name = path.substring("/download/".length());
            if (name.equals(data.version.softname)) {
                return new Reply(200, "application/vnd.android.package-archive", Pages.updateFile(data.version));
            }
            return notFound();
        }
        if (lower.startsWith("/recharge/") && lower.endsWith("/paylist.html")) {
            return html(pages.page("银行汇款转账", pages.body("paylist")));
        }
        if (lower.equals("/recharge/qrcode.png")) {
            return new Reply(200, "image/png", Pages.codeImage("pay|" + r.last("u", "")));
        }
        if (lower.equals("/zst")) {
            return trendPage(r);
        }
        if (lower.equals("/suoshui")) {
            return suoshuiPage(r);
        }
        if (lower.equals("/pay")) {
            return payPage(r);
        }
        return notFound();
    }

    private Reply api(String api, Request r, String base) {
        switch (api) {
            case "index/get_gaopin_list_firstnew":
                return home();
            case "index/get_award_list_by_lotid":
                return history(r);
            case "index/jishi":
                return nextIssue(r);
            case "tops/lots_all_kpisnew":
                return kpis();
            case "tops/tops":
                return ranks(r, false, r.last("lottype", "arcs"), r.last("day", "10"));
            case "tetui/top":
                return ranks(r, true, "arcs", r.last("name", "10"));
            case "tetui/plantop":
                return ranks(r, true, "schs", r.last("name", "10"));
            case "tops/lottery":
                return results(r);
            case "article/arclst":
                return freeList(r, false);
            case "article/schslst":
                return freeList(r, true);
            case "expert/allexps":
                return allExperts();
            case "expert/index":
                return expertDetail(r);
            case "expert/explst":
                return expertItems(r);
            case "expert/expresults":
                return expertHistoryPage(r);
            case "user/attadd":
                return follow(r, true);
            case "user/attdel":
                return follow(r, false);
            case "login/login":
                return login(r);
            case "regist/regist":
                return register(r);
            case "user/index":
                return profile(r);
            case "article/find":
                return find(r, false);
            case "article/findschs":
                return find(r, true);
            case "article/find2":
                return contentPage(r, false);
            case "article/find2schs":
                return contentPage(r, true);
            case "article/fukuan":
                return pay(r, false);
            case "article/fukuanschs":
                return pay(r, true);
            case "article/activity":
                return priceOptions(r);
            case "user/chonglst":
                return userList(r, 0);
            case "user/consumelst":
                return userList(r, 1);
            case "user/tconsumelst":
                return userList(r, 2);
            case "user/attexp":
                return userList(r, 3);
            case "user/recharge":
                return rechargePage(r, base, "recharge");
            case "user/coderecharge":
                return rechargePage(r, base, "coderecharge");
            case "user/getpaytype":
                return payTypes();
            case "user/qypay":
                return createOrder(r, base);
            case "user/getorder":
                return orderStatus(r);
            default:
                return notFound();
        }
    }

    // ---- draws ----

    private Reply home() {
        long now = now();
        List<Object> list = new ArrayList<>();
        for (Data.Lottery l : data.lotteries) {
            long next = draws.nextSeq(l, now);
            Map<String, Object> m = drawRow(l, next - 1);
            m.put("etime", draws.drawTime(l, next) - now);
            m.put("serverTime", now);
            list.add(m);
        }
        return ok(list);
    }

    private Reply history(Request r) {
        Data.Lottery l = lottery(r.last("lotid"));
        if (l == null) {
            return fail("0", "彩种不存在");
        }
        long now = now();
        long latest = draws.nextSeq(l, now) - 1;
        long oldest = draws.firstSeqOfDay(l, now, Math.max(0, data.historyDays - 1));
        List<Object> all = new ArrayList<>();
        for (long seq = latest; seq >= oldest; seq--) {
            all.add(drawRow(l, seq));
        }
        return ok(page(all, r));
    }

    private Reply nextIssue(Request r) {
        Data.Lottery l = lottery(r.last("lotid"));
        if (l == null) {
            return fail("0", "彩种不存在");
        }
        long now = now();
        long next = draws.nextSeq(l, now);
        return ok(map("issue", draws.issue(l, next), "etime", draws.drawTime(l, next) - now, "serverTime", now));
    }

    private Map<String, Object> drawRow(Data.Lottery l, long seq) {
        return map("lotid", l.lotid, "lotname", l.name, "issue", draws.issue(l, seq),
                "winnum", draws.winnum(l, seq), "opentime", draws.opentime(l, seq));
    }

    // ---- rankings ----

    private Reply kpis() {
        List<Object> lots = new ArrayList<>();
        for (Data.Lottery l : data.lotteries) {
            Map<String, List<Data.KpiGroup>> byType = data.kpis.get(l.kind);
            List<Object> types = new ArrayList<>();
            if (byType != null) {
                for (Map.Entry<String, List<Data.KpiGroup>> e : byType.entrySet()) {
                    List<Object> groups = new ArrayList<>();
                    for (Data.KpiGroup g : e.getValue()) {
                        List<Object> subs = new ArrayList<>();
                        for (Data.Kpi k : g.data) {
                            subs.add(map("name", k.name, "kpi", k.kpi, "scycle", k.scycle));
                        }
                        groups.add(map("name", g.name, "data", subs));
                    }
                    types.add(map("lottype", e.getKey(), "data", groups));
                }
            }
            lots.add(map("lotid", l.lotid, "lotname", l.name, "data", types));
        }
        return ok(lots);
    }

    /**
     * One row per expert with items of that lottery and type (only special ones for the tetui lists),
     * ranked by the expert's record on kpi: hits in the last N issues ("10".."200"), or the current run
     * of hits (lz) or misses (lc), or the longest run of misses in 200 issues (zdlc, fewest first).
     */
    private Reply ranks(Request r, boolean special, String lottype, String day) {
        Data.Lottery l = lottery(r.last("lotid"));
        if (l == null) {
            return fail("0", "彩种不存在");
        }
        boolean scheme = lottype.startsWith("schs");
        long now = now();
        long next = draws.nextSeq(l, now);
        long latest = next - 1;
        Map<String, Data.Item> newest = new LinkedHashMap<>();
        for (Data.Item it : scheme ? data.schemes : data.articles) {
            if (!it.lotid.equals(l.lotid) || (special && !it.tt)) {
                continue;
            }
            Data.Item had = newest.get(it.uid);
            if (had == null || seqOf(it, scheme, next) > seqOf(had, scheme, next)) {
                newest.put(it.uid, it);
            }
        }
        String kpi = r.last("kpi", "");
        List<Map.Entry<Integer, Map<String, Object>>> scored = new ArrayList<>();
        for (Data.Item it : newest.values()) {
            Data.ExpertRec e = expert(it.uid);
            if (e == null) {
                continue;
            }
            String k = kpi.isEmpty() ? it.kpi : kpi;
            Map<String, Object> row = itemRow(it, scheme, now);
            int value;
            if ("lz".equals(day) || "lc".equals(day)) {
                boolean wantHit = "lz".equals(day);
                value = 0;
                for (long s = latest; s > latest - 200 && draws.hit(e, l, k, s) == wantHit; s--) {
                    value++;
                }
                row.remove("cycle");
                row.remove("count");
                row.put("cj", (wantHit ? "连准" : "连错") + value + "期");
            } else if ("zdlc".equals(day)) {
                int run = 0;
                value = 0;
                for (long s = latest; s > latest - 200; s--) {
                    run = draws.hit(e, l, k, s) ? 0 : run + 1;
                    value = Math.max(value, run);
                }
                row.remove("cycle");
                row.remove("count");
                row.put("cj", "最大连错" + value + "期");
                value = -value;
            } else {
                int n = 10;
                try {
                    n = Math.max(1, Math.min(200, Integer.parseInt(day)));
                } catch (NumberFormatException ignored) {
                    // an unknown period counts 10 issues
                }
                value = 0;
                for (long s = latest; s > latest - n; s--) {
                    if (draws.hit(e, l, k, s)) {
                        value++;
                    }
                }
                row.put("cycle", String.valueOf(n));
                row.put("count", String.valueOf(value));
                row.put("cj", n + "中" + value);
            }
            scored.add(new AbstractMap.SimpleEntry<>(value, row));
        }
        scored.sort(Comparator.comparing((Map.Entry<Integer, Map<String, Object>> en) -> -en.getKey())
                .thenComparing(en -> (String) en.getValue().get("uid")));
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<Integer, Map<String, Object>> en : scored) {
            rows.add(en.getValue());
        }
        List<Object> paged = page(rows, r);
        if (special) {
            return ok(map("list", paged, "total", rows.size()));
        }
        return ok(paged);
    }

    /** Results per lottery: data.foc|free|total|spec|plan|specp.list. */
    private Reply results(Request r) {
        Data.Lottery l = lottery(r.last("lotid"));
        if (l == null) {
            return fail("0", "彩种不存在");
        }
        long now = now();
        long next = draws.nextSeq(l, now);
        List<Object> foc = new ArrayList<>();
        List<Object> free = new ArrayList<>();
        List<Object> total = new ArrayList<>();
        List<Object> spec = new ArrayList<>();
        for (Data.Item it : newestFirst(data.articles, false)) {
            long seq = next + it.offset;
            if (!it.lotid.equals(l.lotid) || seq >= next) {
                continue;
            }
            Map<String, Object> row = resultRow(it, false, now);
            total.add(row);
            if (seq == next - 1) {
                foc.add(row);
            }
            if (it.free) {
                free.add(row);
            }
            if (it.tt) {
                spec.add(row);
            }
        }
        List<Object> plan = new ArrayList<>();
        List<Object> specp = new ArrayList<>();
        for (Data.Item it : newestFirst(data.schemes, true)) {
            if (!it.lotid.equals(l.lotid) || next + it.start >= next) {
                continue;
            }
            Map<String, Object> row = resultRow(it, true, now);
            plan.add(row);
            if (it.tt) {
                specp.add(row);
            }
        }
        return ok(map("foc", map("list", foc), "free", map("list", free), "total", map("list", total),
                "spec", map("list", spec), "plan", map("list", plan), "specp", map("list", specp)));
    }

    /** Free items (isfree=1) or all, by lottery, within the last `day` issues when day is a number. */
    private Reply freeList(Request r, boolean scheme) {
        String lotid = r.last("lotid", "");
        boolean onlyFree = "1".equals(r.last("isfree"));
        int window = Integer.MAX_VALUE;
        try {
            window = Integer.parseInt(r.last("day", ""));
        } catch (NumberFormatException ignored) {
            // lz, lc, zdlc or none: no window
        }
        long now = now();
        List<Object> rows = new ArrayList<>();
        for (Data.Item it : newestFirst(scheme ? data.schemes : data.articles, scheme)) {
            Data.Lottery l = lottery(it.lotid);
            if (l == null || (!lotid.isEmpty() && !lotid.equals(it.lotid)) || (onlyFree && !it.free)) {
                continue;
            }
            long next = draws.nextSeq(l, now);
            long last = scheme ? next + it.start + it.scycle - 1 : next + it.offset;
            if (window != Integer.MAX_VALUE && last < next - window) {
                continue;
            }
            rows.add(resultRow(it, scheme, now));
        }
        return ok(page(rows, r));
    }

    // ---- experts ----

    private Reply allExperts() {
        List<Object> list = new ArrayList<>();
        for (Data.ExpertRec e : data.experts) {
            list.add(map("anid", e.uid, "uid", e.uid, "expname", e.username, "username", e.username,
                    "count", String.valueOf(followers(e))));
        }
        return ok(list);
    }

    private Reply expertDetail(Request r) {
        Data.ExpertRec e = expert(r.last("uid"));
        if (e == null) {
            return fail("0", "专家不存在");
        }
        Account a = caller(r);
        int followers = followers(e);
        return ok(map("uid", e.uid, "anid", e.uid, "username", e.username, "expname", e.username,
                "attnum", String.valueOf(followers), "count", String.valueOf(followers),
                "isatt", a != null && a.follows.contains(e.uid) ? 1 : 0));
    }

    private Reply expertItems(Request r) {
        Data.ExpertRec e = expert(r.last("uid"));
        if (e == null) {
            return fail("0", "专家不存在");
        }
        String lotid = r.last("lotid", "");
        boolean scheme = r.last("lottype", "arcs").startsWith("schs");
        long now = now();
        List<Object> rows = new ArrayList<>();
        for (Data.Item it : newestFirst(scheme ? data.schemes : data.articles, scheme)) {
            if (it.uid.equals(e.uid) && (lotid.isEmpty() || lotid.equals(it.lotid)) && lottery(it.lotid) != null) {
                rows.add(resultRow(it, scheme, now));
            }
        }
        return ok(page(rows, r));
    }

    private Reply follow(Request r, boolean add) {
        Account a = caller(r);
        if (a == null) {
            return fail("0", "请先登录");
        }
        Data.ExpertRec e = expert(r.last("uid"));
        if (e == null) {
            return fail("0", "专家不存在");
        }
        if (add == a.follows.contains(e.uid)) {
            return fail("0", add ? "您已关注该专家" : "您未关注该专家");
        }
        if (add) {
            a.follows.add(e.uid);
        } else {
            a.follows.remove(e.uid);
        }
        return ok(add ? "关注成功" : "已取消关注", map("attnum", String.valueOf(followers(e))));
    }

    private int followers(Data.ExpertRec e) {
        int n = e.attnum;
        for (Account a : accounts.values()) {
            if (a.follows.contains(e.uid)) {
                n++;
            }
        }
        return n;
    }

    // ---- accounts ----

    private Reply login(Request r) {
        String username = r.last("username", "");
        String password = r.last("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("0", "请输入用户名和密码");
        }
        Account a = accounts.get(username);
        if (a == null || !a.password.equals(password)) {
            return fail("0", "用户名或密码错误");
        }
        return ok("登录成功", user(a));
    }

    private Reply register(Request r) {
        String username = r.last("username", "").trim();
        String password = r.last("password", "");
        if (username.isEmpty() || password.isEmpty()) {
            return fail("0", "用户名和密码不能为空");
        }
        if (accounts.containsKey(username)) {
            return fail("0", "该用户名已被注册");
        }
        int uid = 0;
        for (Account a : accounts.values()) {
            uid = Math.max(uid, Integer.parseInt(a.uid));
        }
        Account a = new Account();
        a.uid = String.valueOf(uid + 1);
        a.username = username;
        a.password = password;
        a.uname = "";
        a.phone = "";
        a.caibi = data.registerCoins;
        accounts.put(username, a);
        return ok("注册成功", user(a));
    }

    private Reply profile(Request r) {
        Account a = caller(r);
        if (a == null) {
            return fail("0", "登录已失效，请重新登录");
        }
        return ok(user(a));
    }

    private Map<String, Object> user(Account a) {
        return map("uid", a.uid, "username", a.username, "uname", a.uname, "caibi", String.valueOf(a.caibi),
                "phone", a.phone);
    }

    /** The caller: the account matching the first username and password (the common parameters). */
    private Account caller(Request r) {
        String username = r.first("username");
        String password = r.first("password");
        if (username == null || password == null) {
            return null;
        }
        Account a = accounts.get(username);
        return a != null && a.password.equals(password) ? a : null;
    }

    private Account accountByUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    // ---- articles, schemes and paying ----

    private Reply find(Request r, boolean scheme) {
        Data.Item it = item(r.last(scheme ? "id" : "aid"), scheme);
        if (it == null) {
            return fail("0", "该推荐不存在或已被删除");
        }
        Data.Lottery l = lottery(it.lotid);
        long now = now();
        long next = draws.nextSeq(l, now);
        Map<String, Object> row = resultRow(it, scheme, now);
        row.put("isok", canRead(caller(r), it, scheme, now) ? "1" : "0");
        long first = seqOf(it, scheme, next);
        long last = scheme ? first + it.scycle - 1 : first;
        row.put("isout", last < next ? "1" : "0");
        row.put("curissue", draws.issue(l, next));
        row.put("etime", draws.drawTime(l, next) - now);
        if (first < next) {
            row.put("winnum", draws.winnum(l, Math.min(last, next - 1)));
        }
        return ok(row);
    }

    private Reply contentPage(Request r, boolean scheme) {
        Data.Item it = item(r.last(scheme ? "id" : "aid"), scheme);
        if (it == null) {
            return html(pages.page("推荐详情", "<p>该推荐不存在或已被删除</p>"));
        }
        long now = now();
        if (!canRead(caller(r), it, scheme, now)) {
            return html(pages.page(it.title, pages.body("locked", "price", String.valueOf(it.price))));
        }
        Data.Lottery l = lottery(it.lotid);
        long next = draws.nextSeq(l, now);
        Map<String, Object> row = resultRow(it, scheme, now);
        String head = "【" + row.get("username") + "】" + l.name + " 第"
                + (scheme ? row.get("sissue") + "期 至 " + row.get("eissue") + "期 " + row.get("kpiname")
                        : row.get("issue") + "期");
        String contentHtml = Pages.esc(it.content).replace("\n", "<br>");
        long first = seqOf(it, scheme, next);
        if (first < next) {
            long last = scheme ? Math.min(first + it.scycle - 1, next - 1) : first;
            contentHtml += "<p>开奖号：<span class=\"ccred\">" + draws.winnum(l, last) + "</span>"
                    + (row.containsKey("chengji") ? "　成绩：" + row.get("chengji")
                            : "　" + row.get("cycle") + "期中" + row.get("count")) + "</p>";
        }
        String viewall = "lc://viewall?title=" + Pages.enc(it.title) + "&content="
                + Pages.enc(it.content.replace("\n", "<br>"));
        String clipboard = "lc://clipboard?content=" + Pages.enc(it.content);
        return html(pages.page(it.title, pages.body("article", "head", Pages.esc(head), "content", contentHtml,
                "viewall", Pages.esc(viewall), "clipboard", Pages.esc(clipboard))));
    }

    /**
     * Pays the item, or the package named by ctype, with coins: -100 for an unknown item or package,
     * -1 when the balance is short; a success lowers the balance and records the purchase.
     */
    private Reply pay(Request r, boolean scheme) {
        Account a = caller(r);
        if (a == null) {
            return fail("0", "请先登录");
        }
        Data.Item it = item(r.last(scheme ? "id" : "aid"), scheme);
        if (it == null) {
            return fail("-100", "支付失败，该推荐不存在");
        }
        Data.Lottery l = lottery(it.lotid);
        long now = now();
        String ctype = r.last("ctype", "");
        int option = -1;
        int price;
        if (ctype.isEmpty()) {
            if (canRead(a, it, scheme, now)) {
                return ok("已购买", map("caibi", String.valueOf(a.caibi)));
            }
            price = it.price;
        } else {
            for (int i = 0; i < data.priceOptions.size(); i++) {
                if (data.priceOptions.get(i).kpi.equals(ctype)) {
                    option = i;
                }
            }
            List<Integer> prices = prices(l.lotid);
            if (option < 0 || option >= prices.size()) {
                return fail("-100", "支付失败，套餐不存在");
            }
            price = prices.get(option);
        }
        if (a.caibi < price) {
            return fail("-1", "余额不足，请充值");
        }
        a.caibi -= price;
        Data.ExpertRec e = expert(it.uid);
        if (option < 0) {
            a.bought.add((scheme ? "schs:" : "arcs:") + it.aid);
            Map<String, Object> row = itemRow(it, scheme, now);
            Map<String, Object> rec = map("paytime", String.valueOf(now), "aid", it.aid, "lotid", l.lotid,
                    "lotname", l.name, "ename", e == null ? "" : e.username, "eid", it.uid,
                    "t", scheme ? "p" : "a", "money", String.valueOf(price));
            if (scheme) {
                rec.put("sissue", row.get("sissue"));
                rec.put("eissue", row.get("eissue"));
            } else {
                rec.put("issue", row.get("issue"));
            }
            a.consumes.add(rec);
        } else {
            Data.PriceOption p = data.priceOptions.get(option);
            boolean all = p.kpi.startsWith("bao_all");
            a.packages.add(map("cname", p.name, "ctype", p.kpi, "lotid", l.lotid, "lotname", l.name,
                    "eid", all ? "" : it.uid, "ename", all || e == null ? "" : e.username,
                    "money", String.valueOf(price), "stime", String.valueOf(now), "etime", String.valueOf(now + p.addtime)));
        }
        return ok("支付成功", map("caibi", String.valueOf(a.caibi)));
    }

    /** Free, bought, or covered by a package of the caller valid now (that expert's or all experts' of the lottery). */
    private boolean canRead(Account a, Data.Item it, boolean scheme, long now) {
        if (it.free) {
            return true;
        }
        if (a == null) {
            return false;
        }
        if (a.bought.contains((scheme ? "schs:" : "arcs:") + it.aid)) {
            return true;
        }
        for (Map<String, Object> p : a.packages) {
            boolean valid = Long.parseLong((String) p.get("stime")) <= now && now < Long.parseLong((String) p.get("etime"));
            boolean covers = ((String) p.get("ctype")).startsWith("bao_all") || it.uid.equals(p.get("eid"));
            if (valid && covers && it.lotid.equals(p.get("lotid"))) {
                return true;
            }
        }
        return false;
    }

    private Reply priceOptions(Request r) {
        List<Integer> prices = prices(r.last("lotid", "common"));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < data.priceOptions.size() && i < prices.size(); i++) {
            Data.PriceOption p = data.priceOptions.get(i);
            list.add(map("name", p.name, "kpi", p.kpi, "price", String.valueOf(prices.get(i)), "desc", p.desc,
                    "addtime", p.addtime));
        }
        return ok(list);
    }

    private List<Integer> prices(String lotid) {
        List<Integer> p = data.prices.get(lotid);
        return p != null ? p : data.prices.get("common");
    }

    // ---- user centre ----

    /** 0 recharges, 1 single purchases, 2 packages, 3 followed experts; newest first, in pages. */
    private Reply userList(Request r, int which) {
        Account a = caller(r);
        if (a == null) {
            return fail("0", "请先登录");
        }
        List<Object> rows = new ArrayList<>();
        if (which == 3) {
            for (String uid : a.follows) {
                Data.ExpertRec e = expert(uid);
                if (e != null) {
                    rows.add(map("anid", e.uid, "uid", e.uid, "expname", e.username, "username", e.username,
                            "count", String.valueOf(followers(e))));
                }
            }
        } else {
            List<Map<String, Object>> source = which == 0 ? a.recharges : which == 1 ? a.consumes : a.packages;
            rows.addAll(source);
        }
        Collections.reverse(rows);
        return ok(page(rows, r));
    }

    // ---- recharge (billing: no real money is taken here) ----

    private Reply rechargePage(Request r, String base, String template) {
        Account a = caller(r);
        String title = "coderecharge".equals(template) ? "扫码支付" : "充值";
        if (a == null) {
            return html(pages.page(title, pages.body("login")));
        }
        Data.PayAccount pa = data.payAccounts.get("wx".equals(r.last("retype")) ? "wx" : "ali");
        return html(pages.page(title, pages.body(template, "username", Pages.esc(a.username),
                "uq", Pages.esc(Pages.enc(a.username)), "caibi", String.valueOf(a.caibi),
                "payname", Pages.esc(pa.name), "account", Pages.esc(pa.account), "base", base)));
    }

    private Reply payTypes() {
        List<Object> list = new ArrayList<>();
        for (Data.PayType p : data.paytypes) {
            list.add(map("key", p.key, "name", p.name, "type", p.type, "istype", p.istype, "money", p.money));
        }
        return json(list);
    }

    private Reply createOrder(Request r, String base) {
        Account a = caller(r);
        if (a == null) {
            return fail("0", "请先登录");
        }
        Data.PayType type = null;
        for (Data.PayType p : data.paytypes) {
            if (p.key.equals(r.last("paytype"))) {
                type = p;
            }
        }
        if (type == null) {
            return fail("0", "该支付方式暂时不可用");
        }
        int money = r.intParam("money", 0);
        if (money <= 0) {
            return fail("0", "充值金额不正确");
        }
        long now = now();
        Order o = new Order();
        o.orderid = "CH" + Instant.ofEpochSecond(now).atZone(draws.zone())
                .format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", ++orderCount);
        o.uid = a.uid;
        o.money = money;
        o.paytype = type;
        orders.put(o.orderid, o);
        return ok(orderMap(o, base));
    }

    private Map<String, Object> orderMap(Order o, String base) {
        return map("orderid", o.orderid, "orderno", "", "orderuid", o.uid, "goodsname", "彩币充值",
                "istype", o.paytype.istype, "price", String.valueOf(o.money),
                "key", CodeDecoder.md5(o.orderid + "|" + o.money + "|" + o.uid),
                "notify_url", base + "/recharge/notify", "return_url", base + "/recharge/return",
                "url", base + "/pay?orderid=" + o.orderid, "status", o.paid ? "1" : "0");
    }

    /** Answered as a Recharge at the top level: status 1 paid, 0 waiting, -99 unknown order. */
    private Reply orderStatus(Request r) {
        Order o = orders.get(r.last("orderid", ""));
        if (o == null) {
            return json(map("status", "-99", "message", "订单不存在"));
        }
        Map<String, Object> m = orderMap(o, "");
        m.remove("notify_url");
        m.remove("return_url");
        m.remove("url");
        m.put("message", o.paid ? "充值成功" : "等待支付");
        return json(m);
    }

    private Reply payPage(Request r) {
        Order o = orders.get(r.last("orderid", ""));
        if (o == null) {
            return html(pages.page("支付", "<p>订单不存在</p>"));
        }
        return html(pages.page("支付", pages.body("pay", "orderid", o.orderid, "goodsname", "彩币充值",
                "price", String.valueOf(o.money), "state", o.paid ? "已支付" : "未支付")));
    }

    // ---- version ----

    private Reply version(String base) {
        Data.VersionRec v = data.version;
        return ok(map("version", v.version, "force", v.force, "softname", v.softname, "description", v.description,
                "downloadurl", base + "/download/" + v.softname));
    }

    // ---- web pages ----

    private Reply expertHistoryPage(Request r) {
        Data.ExpertRec e = expert(r.last("uid"));
        if (e == null) {
            return html(pages.page("历史战绩", "<p>专家不存在</p>"));
        }
        String lotid = r.last("lotid", "");
        boolean scheme = r.last("lottype", "arcs").startsWith("schs");
        int num = Math.max(1, Math.min(200, r.intParam("num", 30)));
        long now = now();
        StringBuilder body = new StringBuilder();
        List<String[]> items = new ArrayList<>();
        for (Data.Item it : newestFirst(scheme ? data.schemes : data.articles, scheme)) {
            if (!it.uid.equals(e.uid) || (!lotid.isEmpty() && !lotid.equals(it.lotid)) || lottery(it.lotid) == null) {
                continue;
            }
            Map<String, Object> row = resultRow(it, scheme, now);
            String link = scheme ? "lc://schs?id=" + it.aid : "lc://arcs?aid=" + it.aid;
            String issue = scheme ? row.get("sissue") + "至" + row.get("eissue") : (String) row.get("issue");
            String result = scheme ? row.get("cycle") + "期中" + row.get("count")
                    : row.containsKey("chengji") ? (String) row.get("chengji") : "待开奖";
            items.add(new String[] {Pages.esc((String) row.get("lotname")), issue, Pages.esc((String) row.get("idname")),
                    result, "<a href=\"" + link + "\">查看</a>"});
        }
        body.append("<p>专家：").append(Pages.esc(e.username)).append("</p>");
        body.append(Pages.table(new String[] {"彩种", "期号", "玩法", "成绩", ""}, items));
        Data.Lottery l = lottery(lotid);
        if (l != null) {
            String kpi = null;
            for (Data.Item it : newestFirst(scheme ? data.schemes : data.articles, scheme)) {
                if (kpi == null && it.uid.equals(e.uid) && it.lotid.equals(l.lotid)) {
                    kpi = it.kpi;
                }
            }
            if (kpi != null) {
                long latest = draws.nextSeq(l, now) - 1;
                List<String[]> rows = new ArrayList<>();
                int hits = 0;
                for (long s = latest; s > latest - num; s--) {
                    boolean hit = draws.hit(e, l, kpi, s);
                    hits += hit ? 1 : 0;
                    rows.add(new String[] {draws.issue(l, s), draws.winnum(l, s),
                            hit ? "<span class=\"ccred\">中</span>" : "未中"});
                }
                body.append("<p>").append(Pages.esc(kpiName(l, scheme, kpi))).append(" 近").append(num)
                        .append("期 中").append(hits).append("期</p>");
                body.append(Pages.table(new String[] {"期号", "开奖号", "成绩"}, rows));
            }
        }
        return html(pages.page("历史战绩", body.toString()));
    }

    /** 走势图: the last 30 draws, one column per position. */
    private Reply trendPage(Request r) {
        Data.Lottery l = lottery(r.last("lotid"));
        if (l == null) {
            return html(pages.page("走势图", "<p>彩种不存在</p>"));
        }
        long latest = draws.nextSeq(l, now()) - 1;
        int positions = draws.numbers(l, latest).length;
        String[] header = new String[positions + 1];
        header[0] = "期号";
        for (int i = 1; i <= positions; i++) {
            header[i] = "第" + i + "位";
        }
        List<String[]> rows = new ArrayList<>();
        for (long s = latest; s > latest - 30; s--) {
            String[] row = new String[positions + 1];
            row[0] = draws.issue(l, s);
            int[] n = draws.numbers(l, s);
            for (int i = 0; i < positions; i++) {
                row[i + 1] = "ssc".equals(l.kind) ? String.valueOf(n[i]) : String.format("%02d", n[i]);
            }
            rows.add(row);
        }
        return html(pages.page(l.name + "走势图", Pages.table(header, rows)));
    }

    /** 缩水: how often each number came in the last 50 draws (hot and cold), and the latest draw. */
    private Reply suoshuiPage(Request r) {
        Data.Lottery l = lottery(r.last("lotid"));
        if (l == null) {
            return html(pages.page("缩水", "<p>彩种不存在</p>"));
        }
        long latest = draws.nextSeq(l, now()) - 1;
        int low = "ssc".equals(l.kind) ? 0 : 1;
        int high = "ssc".equals(l.kind) ? 9 : "pk10".equals(l.kind) ? 10 : 11;
        int[] count = new int[high + 1];
        for (long s = latest; s > latest - 50; s--) {
            for (int n : draws.numbers(l, s)) {
                count[n]++;
            }
        }
        List<String[]> rows = new ArrayList<>();
        for (int n = low; n <= high; n++) {
            rows.add(new String[] {"ssc".equals(l.kind) ? String.valueOf(n) : String.format("%02d", n), String.valueOf(count[n])});
        }
        String body = "<p>最新开奖：第" + draws.issue(l, latest) + "期 <span class=\"ccred\">" + draws.winnum(l, latest)
                + "</span></p><p>近50期号码出现次数：</p>" + Pages.table(new String[] {"号码", "次数"}, rows);
        return html(pages.page(l.name + "缩水", body));
    }

    // ---- items ----

    private Data.Item item(String aid, boolean scheme) {
        if (aid == null) {
            return null;
        }
        for (Data.Item it : scheme ? data.schemes : data.articles) {
            if (it.aid.equals(aid) && lottery(it.lotid) != null) {
                return it;
            }
        }
        return null;
    }

    /** The issue of an article, or the first issue of a scheme. */
    private long seqOf(Data.Item it, boolean scheme, long next) {
        return next + (scheme ? it.start : it.offset);
    }

    /** Newest first: by offset (or start), the same order in every lottery. */
    private static List<Data.Item> newestFirst(List<Data.Item> items, boolean scheme) {
        List<Data.Item> list = new ArrayList<>(items);
        list.sort(Comparator.comparingLong((Data.Item it) -> -(scheme ? it.start : it.offset))
                .thenComparing(it -> it.aid, Comparator.reverseOrder()));
        return list;
    }

    /** What every list shows of an item. */
    private Map<String, Object> itemRow(Data.Item it, boolean scheme, long now) {
        Data.Lottery l = lottery(it.lotid);
        Data.ExpertRec e = expert(it.uid);
        long next = draws.nextSeq(l, now);
        long seq = seqOf(it, scheme, next);
        Map<String, Object> m = map("aid", it.aid, "uid", it.uid, "username", e == null ? "" : e.username,
                "lotid", l.lotid, "lotname", l.name, "lottype", scheme ? "schs" : "arcs", "title", it.title,
                "money", it.free ? "0" : String.valueOf(it.price), "kpiname", kpiName(l, scheme, it.kpi),
                "pubtime", String.valueOf(draws.drawTime(l, seq - 1) + 60));
        if (scheme) {
            int hits = 0;
            for (long s = seq; s < seq + it.scycle && s < next; s++) {
                if (e != null && draws.hit(e, l, it.kpi, s)) {
                    hits++;
                }
            }
            m.put("sissue", draws.issue(l, seq));
            m.put("eissue", draws.issue(l, seq + it.scycle - 1));
            m.put("cycle", String.valueOf(it.scycle));
            m.put("count", String.valueOf(hits));
        } else {
            m.put("issue", draws.issue(l, seq));
        }
        return m;
    }

    /** itemRow plus the graded kind (idname) and, for a drawn article, its result (chengji). */
    private Map<String, Object> resultRow(Data.Item it, boolean scheme, long now) {
        Map<String, Object> m = itemRow(it, scheme, now);
        Data.Lottery l = lottery(it.lotid);
        m.put("idname", kpiName(l, scheme, it.kpi));
        long next = draws.nextSeq(l, now);
        Data.ExpertRec e = expert(it.uid);
        if (!scheme && next + it.offset < next && e != null) {
            m.put("chengji", draws.hit(e, l, it.kpi, next + it.offset) ? "中" : "未中");
        }
        return m;
    }

    private String kpiName(Data.Lottery l, boolean scheme, String kpi) {
        Map<String, List<Data.KpiGroup>> byType = data.kpis.get(l.kind);
        if (byType != null) {
            for (String type : scheme ? new String[] {"schs", "arcs"} : new String[] {"arcs", "schs"}) {
                for (Data.KpiGroup g : byType.getOrDefault(type, new ArrayList<>())) {
                    for (Data.Kpi k : g.data) {
                        if (k.kpi.equals(kpi)) {
                            return g.name + k.name;
                        }
                    }
                }
            }
        }
        return kpi;
    }

    private Data.Lottery lottery(String lotid) {
        for (Data.Lottery l : data.lotteries) {
            if (l.lotid.equals(lotid)) {
                return l;
            }
        }
        return null;
    }

    private Data.ExpertRec expert(String uid) {
        for (Data.ExpertRec e : data.experts) {
            if (e.uid.equals(uid)) {
                return e;
            }
        }
        return null;
    }

    // ---- replies ----

    /** Page `page` (from 1) of `num` (default 20) rows. */
    private static List<Object> page(List<?> all, Request r) {
        int num = r.intParam("num", 20);
        int page = r.intParam("page", 1);
        if (num <= 0) {
            num = 20;
        }
        if (page < 1) {
            page = 1;
        }
        long from = (long) (page - 1) * num;
        List<Object> out = new ArrayList<>();
        for (long i = from; i < all.size() && i < from + num; i++) {
            out.add(all.get((int) i));
        }
        return out;
    }

    private Reply ok(Object data) {
        return ok("", data);
    }

    private Reply ok(String message, Object data) {
        return json(map("status", "1", "message", message, "data", data));
    }

    private Reply fail(String status, String message) {
        return json(map("status", status, "message", message));
    }

    private Reply notFound() {
        return new Reply(404, JSON, gson.toJson(map("status", "0", "message", "接口不存在")).getBytes(StandardCharsets.UTF_8));
    }

    private Reply json(Object o) {
        return new Reply(200, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String s) {
        return new Reply(200, HTML, s.getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }
}
