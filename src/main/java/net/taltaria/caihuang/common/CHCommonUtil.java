/*
 * Static lookup helpers that turn a lottery id string or a tab title into display and query
 * values: a launcher icon resource, a tab index, a ranking key, lists of tab titles, and lists of
 * KPI entries. getIndexByLotid and getLotidByIndex map the same four ids to positions 0 to 3 in
 * opposite directions, so a change to one must be made in the other too. The titles produced by
 * getBangdanList and getHistoryBangdanList are the inputs getBangdankeyByTitle turns into key
 * strings. getSetPriceList reads cached JSON from shared preferences, unwraps its "data" array
 * through getCHJSONArrayDataByJson, and prepends a fixed pay-per-view entry. No state is kept
 * between calls.
 */
package net.taltaria.caihuang.common;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.caihuang.R;
import net.taltaria.caihuang.model.CHCommonListData;
import net.taltaria.caihuang.model.KPI;
import net.taltaria.caihuang.model.SetPrices;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;

/**
 * Has only static methods and no fields, so callers use it without creating an instance.
 */
public class CHCommonUtil {

    /**
     * 根据lotid 取不同的icon
     */

    public static int getLogoByLotid(String lotid) {
        // The launcher icon is the fallback for an empty id and for any id not listed below, for
        // example "abc".
        int i = R.mipmap.ic_launcher_ch;
        // The empty check runs first, so the equals chain below only sees non-empty ids.
        if (StringUtils.isEmpty(lotid)) return i;
        // Matching is exact and case-sensitive, so "CQSSC" does not match "cqssc" and gets the
        // launcher icon.
        if (lotid.equals("cqssc"))
            i = R.mipmap.icon_lot_cqssc;
        else if (lotid.equals("tjssc"))
            i = R.mipmap.icon_lot_tjssc;
        else if (lotid.equals("xjssc"))
            i = R.mipmap.icon_lot_xjssc;
        else if (lotid.equals("jx115"))
            i = R.mipmap.icon_lot_jx115;
        else if (lotid.equals("sd115"))
            i = R.mipmap.icon_lot_sd115;
        else if (lotid.equals("gd115"))
            i = R.mipmap.icon_lot_gd115;
        else if (lotid.equals("pk10"))
            i = R.mipmap.icon_lot_pk10;
        return i;
    }

    /**
     * Gives the tab position of an id, the inverse of getLotidByIndex: "jx115" gives 1 and
     * getLotidByIndex(1) gives "jx115" back. Ids with no branch here, such as "cqssc" or "pk10",
     * also give 0, which getLotidByIndex turns into "xjssc", so those ids do not survive a round
     * trip.
     */
    public static int getIndexByLotid(String lotid) {
        int i = 0;
        if (StringUtils.isEmpty(lotid)) return i;
        // This branch sets the same 0 as the default, so by index alone "xjssc" cannot be told
        // apart from an unmatched or empty id.
        if (lotid.equals("xjssc"))
            i = 0;
        else if (lotid.equals("jx115"))
            i = 1;
        else if (lotid.equals("sd115"))
            i = 2;
        else if (lotid.equals("gd115"))
            i = 3;
        return i;
    }

    /**
     * Titles with the same number but a different suffix (期, 轮 or 条) share one key, so "20期",
     * "20轮" and "20条" all give "20". The constant is on the left of each equals, so a null title
     * matches nothing and falls through to the default.
     */
    public static String getBangdankeyByTitle(String sTitle) {
        // The default "10" is also the key for the 10 titles, so an unknown title is treated like
        // the 10 tab.
        String sKey = "10";
        if ("7期".equals(sTitle) || "7轮".equals(sTitle))
            sKey = "7";
        else if ("10期".equals(sTitle) || "10轮".equals(sTitle) || "10条".equals(sTitle))
            sKey = "10";
        else if ("14期".equals(sTitle) || "14轮".equals(sTitle))
            sKey = "14";
        else if ("20期".equals(sTitle) || "20轮".equals(sTitle) || "20条".equals(sTitle))
            sKey = "20";
        else if ("28期".equals(sTitle) || "28轮".equals(sTitle))
            sKey = "28";
        else if ("30期".equals(sTitle) || "30轮".equals(sTitle) || "30条".equals(sTitle))
            sKey = "30";
        else if ("50期".equals(sTitle) || "50轮".equals(sTitle) || "50条".equals(sTitle))
            sKey = "50";
        else if ("100期".equals(sTitle) || "100轮".equals(sTitle) || "100条".equals(sTitle))
            sKey = "100";
        else if ("200期".equals(sTitle) || "200轮".equals(sTitle) || "200条".equals(sTitle)
                || "200期内最大连错".equals(sTitle) || "最大连错".equals(sTitle))
            if("200期内最大连错".equals(sTitle) || "最大连错".equals(sTitle)) {
                // The outer condition also admits the two max-streak titles, and this inner test
                // sends them to "zdlc" rather than "200": "最大连错" gives "zdlc", while "200期"
                // reaches the else branch and gives "200".
                sKey = "zdlc";
            } else {
                sKey = "200";
            }
        else if ("连准".equals(sTitle))
            sKey = "lz";
        else if ("连错".equals(sTitle))
            sKey = "lc";
        else if ("本月".equals(sTitle))
            sKey = "month";
        else if ("上月".equals(sTitle))
            sKey = "lastm";
        else if ("今年".equals(sTitle))
            sKey = "year";
        else if ("全部".equals(sTitle))
            sKey = "all";
        else if ("关注".equals(sTitle))
            sKey = "att";
        else if ("浏览".equals(sTitle))
            sKey = "cli";
        // Every title returned by getBangdanList and getHistoryBangdanList has its own branch
        // above, so none of them reaches the default by accident.
        return sKey;

    }

    /**
     * Calls the two-argument form with true and an empty id. "" is neither null nor "pk10", so the
     * list has all eight titles, ending with "最大连错".
     */
    public static ArrayList<String> getBangdanList() {
        return getBangdanList(true, "");
    }
    /**
     * With bIsGoBeiting true the list is five period titles, then "连准" and "连错", plus "最大连错"
     * unless lotid is null or "pk10": seven or eight entries. With false it is one round title
     * then the two streak titles, three entries. In the false branch lotid is dereferenced without
     * a null check, so callers must pass a non-null id there.
     */
    public static ArrayList<String> getBangdanList(boolean bIsGoBeiting,String lotid) {

        ArrayList<String> result = new ArrayList<String>();

        if (bIsGoBeiting) {
            result.add("10期");
            result.add("20期");
            result.add("30期");
            result.add("50期");
            result.add("100期");
            result.add("连准");
            result.add("连错");
            // The null check guards only this branch. For "pk10" the list stops at seven titles
            // and has no max-streak tab.
            if (lotid != null && !lotid.equals("pk10") ) {
                result.add("最大连错");
            }
        } else {
            // "pk10" gets "20轮" and every other id gets "10轮". Through getBangdankeyByTitle these
            // become keys "20" and "10".
            if(lotid.equals("pk10"))
                result.add("20轮");
            else
                result.add("10轮");
            result.add("连准");
            result.add("连错");
        }
        return result;
    }

    /**
     * History titles all use the 条 suffix. true gives four titles up to "50条" and false gives six,
     * adding "100条" and "200条". getBangdankeyByTitle maps them to "10" through "200".
     */
    public static ArrayList<String> getHistoryBangdanList(boolean bIsGoBeiting) {

        ArrayList<String> result = new ArrayList<String>();

        if (bIsGoBeiting) {
            result.add("10条");
            result.add("20条");
            result.add("30条");
            result.add("50条");
        } else {

            result.add("10条");
            result.add("20条");
            result.add("30条");
            result.add("50条");
            result.add("100条");
            result.add("200条");
        }

        return result;
    }

    /**
     * Parses sJson as a JSON object and returns its "data" member as an array. Malformed JSON
     * makes the parser throw, and a top level that is not an object makes getAsJsonObject throw
     * IllegalStateException. A missing "data" gives null, and a "data" that is not an array gives
     * ClassCastException.
     */
    public static JsonArray getCHJSONArrayDataByJson(String sJson) {

        JsonParser jp = new JsonParser();  //创建json解析器
        JsonObject jsonObj = jp.parse(sJson).getAsJsonObject();  //创建jsonObject对象
        Gson gson = new Gson();
        return jsonObj.getAsJsonArray("data");

    }

    /**
     * Same parsing as getCHJSONArrayDataByJson, but "data" is returned as an object. A missing
     * member gives null, and an array or primitive there gives ClassCastException.
     */
    public static JsonObject getCHJSONOjbectDataByJson(String sJson) {

        JsonParser jp = new JsonParser();  //创建json解析器
        JsonObject jsonObj = jp.parse(sJson).getAsJsonObject();  //创建jsonObject对象

        Gson gson = new Gson();
        return jsonObj.getAsJsonObject("data");

    }

    /**
     * Looks up the cached price list for one lottery under "PREFERENCE_SETPRICES_" + lotid (for
     * "cqssc" the key is "PREFERENCE_SETPRICES_cqssc"). It falls back to the shared
     * "PREFERENCE_SETPRICES" entry when the specific entry is missing or its envelope does not
     * report success. The fallback is used only in those cases, never merged with a specific list.
     */
    public static List<SetPrices> getSetPriceList(Context context, String lotid) {

        String sJson = PreferencesUtils.getString(context, "PREFERENCE_SETPRICES_" + lotid);
        // This empty list is what gets returned, apart from the fixed entry, when neither cache
        // yields a successful envelope.
        List<SetPrices> listSecond = new ArrayList<>();
        if (sJson != null) {

            // The string is read twice: once into CHCommonListData to check the success flag, then
            // again as raw JSON to pull out the "data" array.
            CHCommonListData obj = new Gson().fromJson(sJson,
                    CHCommonListData.class);
            if (obj.isSuccess()) {
                JsonArray data = getCHJSONArrayDataByJson(sJson);
                // The anonymous TypeToken subclass keeps the element type SetPrices at runtime. A
                // plain List.class would lose it to erasure, and the elements would not be built
                // as SetPrices.
                listSecond = new Gson().fromJson(data,
                        new TypeToken<List<SetPrices>>() {
                        }.getType());
            } else {
                // Reached only when the lottery-specific cache exists but is not a success. The
                // case where it is missing altogether is handled by the outer else, which repeats
                // the same fallback steps.
                sJson = PreferencesUtils.getString(context, "PREFERENCE_SETPRICES");

                if (sJson != null) {
                    obj = new Gson().fromJson(sJson,
                            CHCommonListData.class);

                    if (obj.isSuccess()) {
                        JsonArray data = getCHJSONArrayDataByJson(sJson);
                        listSecond = new Gson().fromJson(data,
                                new TypeToken<List<SetPrices>>() {
                                }.getType());
                    }
                }
            }

        } else {
            // No lottery-specific cache, so the shared entry is tried with the same success check
            // and conversion as above.
            sJson = PreferencesUtils.getString(context, "PREFERENCE_SETPRICES");

            if (sJson != null) {
                CHCommonListData obj = new Gson().fromJson(sJson,
                        CHCommonListData.class);
                if (obj.isSuccess()) {
                    JsonArray data = getCHJSONArrayDataByJson(sJson);
                    listSecond = new Gson().fromJson(data,
                            new TypeToken<List<SetPrices>>() {
                            }.getType());
                }
            }
        }

        // A new pay-per-view entry is built on every call, so the returned list always holds at
        // least one element, even when both caches are missing or unsuccessful.
        SetPrices setPrices = new SetPrices("单次消费","","?","单次消费，点击一次计费一次.每天每个IP可以免费查看2篇文章（例如：16彩币文章查看后扣除16彩币）");
        // This entry is marked selected and inserted at index 0, so it comes first and starts out
        // as the chosen option.
        setPrices.setSelected(true);
        // Gson builds a declared List as an ArrayList, so the list from the cache can take this
        // add at index 0 just as the empty ArrayList can.
        listSecond.add(0, setPrices);

        return listSecond;

    }


    /**
     * Appends KPI entries for one lottery to the caller's list without clearing it, so calling
     * twice on the same list duplicates every entry. Each entry is a label, a key and a string
     * equal to the leading count in the label, as in "16期前3杀一码" with "16". An id with no branch
     * adds nothing. sLotid must be non-null because equals is called on it.
     */
    public static void getTTArtKPIS(String sLotid, List<KPI> result) {
        // The three ssc ids share keys with the prefixes q3_, z3_, h3_, q2_ and h2_, but each has
        // its own mix. Only "cqssc" has no h2_ entries, and only "tjssc" has "q3_shasanma".
        // Entries are appended in the order written.
        if (sLotid.equals("cqssc")) {
            result.add(new KPI("16期前3杀一码", "q3_shayima", "16"));
            result.add(new KPI("10期前3直657注", "q3_zhi657", "10"));
            result.add(new KPI("10期前3双胆", "q3_shuangdan", "10"));
            result.add(new KPI("10期前3直386注", "q3_zhi386", "10"));
            result.add(new KPI("10期前3独胆", "q3_dudan", "10"));
            result.add(new KPI("10期前3三胆", "q3_sandan", "10"));

            result.add(new KPI("16期中3杀一码", "z3_shayima", "16"));
            result.add(new KPI("10期中3直657注", "z3_zhi657", "10"));
            result.add(new KPI("10期中3直386注", "z3_zhi386", "10"));
            result.add(new KPI("10期中3独胆", "z3_dudan", "10"));
            result.add(new KPI("10期中3双胆", "z3_shuangdan", "10"));
            result.add(new KPI("10期中3三胆", "z3_sandan", "10"));

            result.add(new KPI("16期后3杀一码", "h3_shayima", "16"));
            result.add(new KPI("10期后3直657注", "h3_zhi657", "10"));
            result.add(new KPI("10期后3双胆", "h3_shuangdan", "10"));
            result.add(new KPI("10期后3直386注", "h3_zhi386", "10"));
            result.add(new KPI("10期后3独胆", "h3_dudan", "10"));
            result.add(new KPI("10期后3三胆", "h3_sandan", "10"));

            result.add(new KPI("10期前2直45注", "q2_zhi45", "10"));
            result.add(new KPI("10期前2直32注", "q2_zhi32", "10"));

        } else if (sLotid.equals("xjssc")) {
            result.add(new KPI("16期前3杀一码", "q3_shayima", "16"));
            result.add(new KPI("10期前3杀两码", "q3_shaliangma", "10"));
            result.add(new KPI("10期前3直657注", "q3_zhi657", "10"));
            result.add(new KPI("10期前3直386注", "q3_zhi386", "10"));
            result.add(new KPI("10期前3独胆", "q3_dudan", "10"));
            result.add(new KPI("10期前3三胆", "q3_sandan", "10"));

            result.add(new KPI("16期中3杀一码", "z3_shayima", "16"));
            result.add(new KPI("10期中3直657注", "z3_zhi657", "10"));
            result.add(new KPI("10期中3直386注", "z3_zhi386", "10"));
            result.add(new KPI("10期中3双胆", "z3_shuangdan", "10"));
            result.add(new KPI("10期中3杀三码", "z3_shasanma", "10"));
            result.add(new KPI("10期中3独胆", "z3_dudan", "10"));
            result.add(new KPI("10期中3三胆", "z3_sandan", "10"));

            result.add(new KPI("16期后3杀一码", "h3_shayima", "16"));
            result.add(new KPI("10期后3直657注", "h3_zhi657", "10"));
            result.add(new KPI("10期后3双胆", "h3_shuangdan", "10"));
            result.add(new KPI("10期后3直386注", "h3_zhi386", "10"));
            result.add(new KPI("10期后3独胆", "h3_dudan", "10"));
            result.add(new KPI("10期后3三胆", "h3_sandan", "10"));

            result.add(new KPI("10期前2直45注", "q2_zhi45", "10"));
            result.add(new KPI("10期前2直32注", "q2_zhi32", "10"));

            result.add(new KPI("10期后2直45注", "h2_zhi45", "10"));
            result.add(new KPI("10期后2直32注", "h2_zhi32", "10"));
        } else if (sLotid.equals("tjssc")) {
            result.add(new KPI("16期前3杀一码", "q3_shayima", "16"));
            result.add(new KPI("10期前3直657注", "q3_zhi657", "10"));
            result.add(new KPI("10期前3杀三码", "q3_shasanma", "10"));
            result.add(new KPI("10期前3双胆", "q3_shuangdan", "10"));
            result.add(new KPI("10期前3直386注", "q3_zhi386", "10"));
            result.add(new KPI("10期前3独胆", "q3_dudan", "10"));
            result.add(new KPI("10期前3三胆", "q3_sandan", "10"));

            result.add(new KPI("16期中3杀一码", "z3_shayima", "16"));
            result.add(new KPI("10期中3杀两码", "z3_shaliangma", "10"));
            result.add(new KPI("10期中3直657注", "z3_zhi657", "10"));
            result.add(new KPI("10期中3双胆", "z3_shuangdan", "10"));
            result.add(new KPI("10期中3直386注", "z3_zhi386", "10"));
            result.add(new KPI("10期中3独胆", "z3_dudan", "10"));
            result.add(new KPI("10期中3三胆", "z3_sandan", "10"));

            result.add(new KPI("16期后3杀一码", "h3_shayima", "16"));
            result.add(new KPI("10期后3直657注", "h3_zhi657", "10"));
            result.add(new KPI("10期后3杀两码", "h3_shaliangma", "10"));
            result.add(new KPI("10期后3直386注", "h3_zhi386", "10"));


            result.add(new KPI("10期前2直45注", "q2_zhi45", "10"));
            result.add(new KPI("10期前2直32注", "q2_zhi32", "10"));

            result.add(new KPI("10期后2直45注", "h2_zhi45", "10"));
            result.add(new KPI("10期后2直32注", "h2_zhi32", "10"));
        } else if (sLotid.equals("jx115")) {
            // The three 115 ids share the tx_ and q3_dx_/q3_jo_ keys. "sd115" adds "tx_zhongdan"
            // and has no "q3_dudan", while "gd115" has "tx_bama", "tx_zhongdan" and "q3_dudan".
            result.add(new KPI("10期通选独胆", "tx_dudan", "10"));
            result.add(new KPI("10期通选二胆", "tx_shuangdan", "10"));
            result.add(new KPI("10期通选三胆", "tx_sandan", "10"));
            result.add(new KPI("10期通选杀一码", "tx_shayima", "10"));
            result.add(new KPI("10期通选杀二码", "tx_shaerma", "10"));
            result.add(new KPI("10期通选四码", "tx_sima", "10"));
            result.add(new KPI("10期通选五码", "tx_wuma", "10"));
            result.add(new KPI("10期通选六码", "tx_liuma", "10"));
            result.add(new KPI("10期前三大小万位", "q3_dx_w", "10"));
            result.add(new KPI("10期前三大小千位", "q3_dx_q", "10"));
            result.add(new KPI("10期前三大小百位", "q3_dx_b", "10"));
            result.add(new KPI("10期前三单双万位", "q3_jo_w", "10"));
            result.add(new KPI("10期前三单双千位", "q3_jo_q", "10"));
            result.add(new KPI("10期前三单双百位", "q3_jo_b", "10"));
            result.add(new KPI("10期前三独胆", "q3_dudan", "10"));
            result.add(new KPI("10期前三二胆", "q3_shuangdan", "10"));
        } else if (sLotid.equals("sd115")) {
            result.add(new KPI("10期通选独胆", "tx_dudan", "10"));
            result.add(new KPI("10期通选二胆", "tx_shuangdan", "10"));
            result.add(new KPI("10期通选三胆", "tx_sandan", "10"));
            result.add(new KPI("10期通选杀一码", "tx_shayima", "10"));
            result.add(new KPI("10期通选杀二码", "tx_shaerma", "10"));
            result.add(new KPI("10期通选四码", "tx_sima", "10"));
            result.add(new KPI("10期通选五码", "tx_wuma", "10"));
            result.add(new KPI("10期通选六码", "tx_liuma", "10"));
            result.add(new KPI("10期中位胆", "tx_zhongdan", "10"));
            result.add(new KPI("10期前三大小万位", "q3_dx_w", "10"));
            result.add(new KPI("10期前三大小千位", "q3_dx_q", "10"));
            result.add(new KPI("10期前三大小百位", "q3_dx_b", "10"));
            result.add(new KPI("10期前三单双万位", "q3_jo_w", "10"));
            result.add(new KPI("10期前三单双千位", "q3_jo_q", "10"));
            result.add(new KPI("10期前三单双百位", "q3_jo_b", "10"));
            result.add(new KPI("10期前三二胆", "q3_shuangdan", "10"));
        } else if (sLotid.equals("gd115")) {
            result.add(new KPI("10期通选独胆", "tx_dudan", "10"));
            result.add(new KPI("10期通选二胆", "tx_shuangdan", "10"));
            result.add(new KPI("10期通选三胆", "tx_sandan", "10"));
            result.add(new KPI("10期通选杀一码", "tx_shayima", "10"));
            result.add(new KPI("10期通选杀二码", "tx_shaerma", "10"));
            result.add(new KPI("10期通选四码", "tx_sima", "10"));
            result.add(new KPI("10期通选五码", "tx_wuma", "10"));
            result.add(new KPI("10期通选六码", "tx_liuma", "10"));
            result.add(new KPI("10期通选八码", "tx_bama", "10"));
            result.add(new KPI("10期中位胆", "tx_zhongdan", "10"));
            result.add(new KPI("10期前三大小万位", "q3_dx_w", "10"));
            result.add(new KPI("10期前三大小千位", "q3_dx_q", "10"));
            result.add(new KPI("10期前三大小百位", "q3_dx_b", "10"));
            result.add(new KPI("10期前三单双万位", "q3_jo_w", "10"));
            result.add(new KPI("10期前三单双千位", "q3_jo_q", "10"));
            result.add(new KPI("10期前三单双百位", "q3_jo_b", "10"));
            result.add(new KPI("10期前三独胆", "q3_dudan", "10"));
            result.add(new KPI("10期前三二胆", "q3_shuangdan", "10"));
        } else if (sLotid.equals("pk10")) {
            // "pk10" has only five entries, and its dw3, dw4 and dw5 keys are the same ones
            // getTTSchKPIS uses for "pk10".
            result.add(new KPI("10期单双", "ds", "10"));
            result.add(new KPI("10期大小", "dx", "10"));

            result.add(new KPI("10期五码定位", "dw5", "10"));
            result.add(new KPI("10期四码定位", "dw4", "10"));
            result.add(new KPI("10期三码定位", "dw3", "10"));
        }
    }

    /**
     * Appends round-based KPI entries with the same rules as getTTArtKPIS: no clearing, nothing
     * added for an unknown id, and sLotid must be non-null. The third value is the count after the
     * dash, so "10轮一星三码-5期" carries "5". A key can appear several times with different counts,
     * such as "x1_sanma" with "5" and "4", so the key alone does not identify an entry.
     */
    public static void getTTSchKPIS(String sLotid, List<KPI> result) {
        if (sLotid.equals("cqssc")) {

            // In this branch entries come in pairs for the same play with two counts, except the
            // two "x2_zhx4" entries, which use "6" and "5".
            result.add(new KPI("10轮一星三码-5期", "x1_sanma", "5"));
            result.add(new KPI("10轮一星三码-4期", "x1_sanma", "4"));
            result.add(new KPI("10轮一星四码-5期", "x1_sima", "5"));
            result.add(new KPI("10轮一星四码-4期", "x1_sima", "4"));
            result.add(new KPI("10轮一星五码-5期", "x1_sima", "5"));
            result.add(new KPI("10轮一星五码-4期", "x1_sima", "4"));
            result.add(new KPI("10轮通选一胆-5期", "tx_dudan", "5"));
            result.add(new KPI("10轮通选一胆-4期", "tx_dudan", "4"));
            result.add(new KPI("10轮二星直选55-5期", "x2_zhx5", "5"));
            result.add(new KPI("10轮二星直选55-4期", "x2_zhx5", "4"));
            result.add(new KPI("10轮二星直选44-6期", "x2_zhx4", "6"));
            result.add(new KPI("10轮二星直选44-5期", "x2_zhx4", "5"));
            result.add(new KPI("10轮二星组选5码-5期", "x2_zx5", "5"));
            result.add(new KPI("10轮二星组选5码-4期", "x2_zx5", "4"));
            result.add(new KPI("10轮三星直选666-5期", "x3_zhx6", "5"));
            result.add(new KPI("10轮三星直选666-4期", "x3_zhx6", "4"));
            result.add(new KPI("10轮三星组六7码-5期", "x3_zu6", "5"));
            result.add(new KPI("10轮三星组六7码-4期", "x3_zu6", "4"));
            result.add(new KPI("10轮大小单双-4期", "x2_dxjo", "4"));
            result.add(new KPI("10轮大小单双-3期", "x2_dxjo", "3"));
        } else if (sLotid.equals("xjssc")) {
            result.add(new KPI("10轮一星三码-5期", "x1_sanma", "5"));
            result.add(new KPI("10轮一星三码-4期", "x1_sanma", "4"));
            result.add(new KPI("10轮一星四码-5期", "x1_sima", "5"));
            result.add(new KPI("10轮一星四码-4期", "x1_sima", "4"));
            result.add(new KPI("10轮一星五码-5期", "x1_sima", "5"));
            result.add(new KPI("10轮一星五码-4期", "x1_sima", "4"));
            result.add(new KPI("10轮通选一胆-5期", "tx_dudan", "5"));
            result.add(new KPI("10轮通选一胆-4期", "tx_dudan", "4"));
            result.add(new KPI("10轮二星直选55-5期", "x2_zhx5", "5"));
            result.add(new KPI("10轮二星直选55-4期", "x2_zhx5", "4"));
            result.add(new KPI("10轮二星直选44-6期", "x2_zhx4", "6"));
            result.add(new KPI("10轮二星直选44-5期", "x2_zhx4", "5"));
            result.add(new KPI("10轮三星直选666-5期", "x3_zhx6", "5"));
            result.add(new KPI("10轮三星直选666-4期", "x3_zhx6", "4"));
            result.add(new KPI("10轮三星直选555-8期", "x3_zhx5", "8"));
            result.add(new KPI("10轮三星组六7码-4期", "x3_zu6", "4"));
            result.add(new KPI("10轮大小单双-4期", "x2_dxjo", "4"));
            result.add(new KPI("10轮大小单双-3期", "x2_dxjo", "3"));
        } else if (sLotid.equals("tjssc")) {
            result.add(new KPI("10轮一星三码-5期", "x1_sanma", "5"));
            result.add(new KPI("10轮一星三码-4期", "x1_sanma", "4"));
            result.add(new KPI("10轮一星四码-5期", "x1_sima", "5"));
            result.add(new KPI("10轮一星四码-4期", "x1_sima", "4"));
            result.add(new KPI("10轮一星五码-5期", "x1_sima", "5"));
            result.add(new KPI("10轮一星五码-4期", "x1_sima", "4"));
            result.add(new KPI("10轮通选一胆-5期", "tx_dudan", "5"));
            result.add(new KPI("10轮通选一胆-4期", "tx_dudan", "4"));
            result.add(new KPI("10轮二星直选55-5期", "x2_zhx5", "5"));
            result.add(new KPI("10轮二星直选44-5期", "x2_zhx4", "5"));
            result.add(new KPI("10轮二星组选5码-5期", "x2_zx5", "5"));
            result.add(new KPI("10轮二星组选5码-4期", "x2_zx5", "4"));
            result.add(new KPI("10轮三星直选666-5期", "x3_zhx6", "5"));
            result.add(new KPI("10轮三星直选666-4期", "x3_zhx6", "4"));
            result.add(new KPI("10轮三星直选555-8期", "x3_zhx5", "8"));
            result.add(new KPI("10轮三星组六7码-4期", "x3_zu6", "4"));
            result.add(new KPI("10轮大小单双-4期", "x2_dxjo", "4"));
            result.add(new KPI("10轮大小单双-3期", "x2_dxjo", "3"));
        } else if (sLotid.equals("jx115")) {
            // "jx115" has one "r3" entry and one "r4" entry. "sd115" adds "r3" with "4", and
            // "gd115" adds both "r3" and "r4" with "4". The q1, q2_ and q3_ entries are the same
            // for all three ids.
            result.add(new KPI("10轮任选一-2期", "r1", "2"));
            result.add(new KPI("10轮任选一-3期", "r1", "3"));
            result.add(new KPI("10轮任选二-4期", "r2", "4"));
            result.add(new KPI("10轮任选二-5期", "r2", "5"));
            result.add(new KPI("10轮任选三-3期", "r3", "3"));
            result.add(new KPI("10轮任选四-3期", "r4", "3"));
            result.add(new KPI("10轮任选五-5期", "r5", "5"));
            result.add(new KPI("10轮任选五-8期", "r5", "8"));
            result.add(new KPI("10轮前一-3期", "q1", "3"));
            result.add(new KPI("10轮前一-4期", "q1", "4"));
            result.add(new KPI("10轮前二组选-4期", "q2_zx", "4"));
            result.add(new KPI("10轮前二组选-5期", "q2_zx", "5"));
            result.add(new KPI("10轮前二直选-5期", "q2_zhx", "5"));
            result.add(new KPI("10轮前二直选-6期", "q2_zhx", "6"));
            result.add(new KPI("10轮前三组选-3期", "q3_zx", "3"));
            result.add(new KPI("10轮前三组选-4期", "q3_zx", "4"));
            result.add(new KPI("10轮前三不定胆-3期", "q3_dudan", "3"));
            result.add(new KPI("10轮前三不定胆-4期", "q3_dudan", "4"));
        } else if (sLotid.equals("sd115")) {
            result.add(new KPI("10轮任选一-2期", "r1", "2"));
            result.add(new KPI("10轮任选一-3期", "r1", "3"));
            result.add(new KPI("10轮任选二-4期", "r2", "4"));
            result.add(new KPI("10轮任选二-5期", "r2", "5"));
            result.add(new KPI("10轮任选三-3期", "r3", "3"));
            result.add(new KPI("10轮任选三-4期", "r3", "4"));
            result.add(new KPI("10轮任选四-3期", "r4", "3"));
            result.add(new KPI("10轮任选五-5期", "r5", "5"));
            result.add(new KPI("10轮任选五-8期", "r5", "8"));
            result.add(new KPI("10轮前一-3期", "q1", "3"));
            result.add(new KPI("10轮前一-4期", "q1", "4"));
            result.add(new KPI("10轮前二组选-4期", "q2_zx", "4"));
            result.add(new KPI("10轮前二组选-5期", "q2_zx", "5"));
            result.add(new KPI("10轮前二直选-5期", "q2_zhx", "5"));
            result.add(new KPI("10轮前二直选-6期", "q2_zhx", "6"));
            result.add(new KPI("10轮前三组选-3期", "q3_zx", "3"));
            result.add(new KPI("10轮前三组选-4期", "q3_zx", "4"));
            result.add(new KPI("10轮前三不定胆-3期", "q3_dudan", "3"));
            result.add(new KPI("10轮前三不定胆-4期", "q3_dudan", "4"));
        } else if (sLotid.equals("gd115")) {
            result.add(new KPI("10轮任选一-2期", "r1", "2"));
            result.add(new KPI("10轮任选一-3期", "r1", "3"));
            result.add(new KPI("10轮任选二-4期", "r2", "4"));
            result.add(new KPI("10轮任选二-5期", "r2", "5"));
            result.add(new KPI("10轮任选三-3期", "r3", "3"));
            result.add(new KPI("10轮任选三-4期", "r3", "4"));
            result.add(new KPI("10轮任选四-3期", "r4", "3"));
            result.add(new KPI("10轮任选四-4期", "r4", "4"));
            result.add(new KPI("10轮任选五-5期", "r5", "5"));
            result.add(new KPI("10轮任选五-8期", "r5", "8"));
            result.add(new KPI("10轮前一-3期", "q1", "3"));
            result.add(new KPI("10轮前一-4期", "q1", "4"));
            result.add(new KPI("10轮前二组选-4期", "q2_zx", "4"));
            result.add(new KPI("10轮前二组选-5期", "q2_zx", "5"));
            result.add(new KPI("10轮前二直选-5期", "q2_zhx", "5"));
            result.add(new KPI("10轮前二直选-6期", "q2_zhx", "6"));
            result.add(new KPI("10轮前三组选-3期", "q3_zx", "3"));
            result.add(new KPI("10轮前三组选-4期", "q3_zx", "4"));
            result.add(new KPI("10轮前三不定胆-3期", "q3_dudan", "3"));
            result.add(new KPI("10轮前三不定胆-4期", "q3_dudan", "4"));
        } else if (sLotid.equals("pk10")) {
            // "pk10" gets three entries, each with the third value "10".
            result.add(new KPI("20轮定位3码", "dw3", "10"));
            result.add(new KPI("20轮定位4码", "dw4", "10"));
            result.add(new KPI("20轮定位5码", "dw5", "10"));
        }
    }

    /**
     * Turns a tab position back into a lottery id, the inverse of getIndexByLotid for positions 0
     * to 3. Any other index, such as -1 or 4, returns "xjssc".
     */
    public static String getLotidByIndex(int index) {
        // Starting with "xjssc" means case 0 and the default give the same id.
        String lotid = "xjssc";
        switch (index) {
            case 0:
                lotid = "xjssc";
                break;
            case 1:
                lotid = "jx115";
                break;
            case 2:
                lotid = "sd115";
                break;
            case 3:
                lotid = "gd115";
                break;
            default:
                break;
        }
        return lotid;
    }
}
