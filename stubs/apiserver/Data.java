// A stand-in replacement for the app's API server (see ApiServer): the shape of its data file,
// stubs/apiserver/data.json, read with Gson.
package apiserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Data {

    static final String DEFAULT_PATH = "stubs/apiserver/data.json";

    String zone;
    int historyDays;
    int registerCoins;
    List<Lottery> lotteries = new ArrayList<>();
    List<ExpertRec> experts = new ArrayList<>();
    List<Item> articles = new ArrayList<>();
    List<Item> schemes = new ArrayList<>();
    /** kind (ssc, 11x5, pk10) -> lottype (arcs, schs) -> KPI groups */
    Map<String, Map<String, List<KpiGroup>>> kpis = new LinkedHashMap<>();
    List<PriceOption> priceOptions = new ArrayList<>();
    /** lotid or "common" -> one price per entry of priceOptions */
    Map<String, List<Integer>> prices = new LinkedHashMap<>();
    List<PayType> paytypes = new ArrayList<>();
    List<AccountRec> accounts = new ArrayList<>();
    Map<String, PayAccount> payAccounts = new LinkedHashMap<>();
    VersionRec version;
    Map<String, String> pages = new LinkedHashMap<>();

    static final class Lottery {
        String lotid;
        String name;
        String kind;
        String first;
        int interval;
        int perDay;
    }

    static final class ExpertRec {
        String uid;
        String username;
        int rate;
        int attnum;
    }

    /** An article (offset) or a scheme (start, scycle). */
    static final class Item {
        String aid;
        String lotid;
        String uid;
        int offset;
        int start;
        int scycle;
        String kpi;
        int price;
        boolean free;
        boolean tt;
        String title;
        String content;
    }

    static final class KpiGroup {
        String name;
        List<Kpi> data = new ArrayList<>();
    }

    static final class Kpi {
        String name;
        String kpi;
        String scycle;
    }

    static final class PriceOption {
        String name;
        String kpi;
        long addtime;
        String desc;
    }

    static final class PayType {
        String key;
        String name;
        String type;
        String istype;
        List<String> money = new ArrayList<>();
    }

    static final class AccountRec {
        String uid;
        String username;
        String password;
        String uname;
        String phone;
        int caibi;
        List<String> follows = new ArrayList<>();
        List<RechargeRec> recharges = new ArrayList<>();
    }

    static final class RechargeRec {
        int amount;
        int balance;
        String payname;
        long ago;
    }

    static final class PayAccount {
        String name;
        String account;
    }

    static final class VersionRec {
        String version;
        String force;
        String softname;
        String description;
    }

    static Data load(String path) {
        Path file = Paths.get(path == null ? DEFAULT_PATH : path);
        try {
            String json = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            return new Gson().fromJson(json, Data.class);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.toAbsolutePath(), e);
        }
    }
}
