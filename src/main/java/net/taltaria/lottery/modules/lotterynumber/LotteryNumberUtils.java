/*
 * Maps seven lottery ids to their Chinese names by exact, case-sensitive match; null or an unknown
 * id gives "", so a suffix added by a caller stands alone.
 */
package net.taltaria.lottery.modules.lotterynumber;

public class LotteryNumberUtils {

    /** The display name of a lottery, "" when unknown. */
    public static String getLotnameByLotid(String lotid) {
        // A switch on a null String throws, so null is handled before it.
        if (lotid == null) return "";
        switch (lotid) {
            case "cqssc":
                return "重庆时时彩";
            case "tjssc":
                return "天津时时彩";
            case "xjssc":
                return "新疆时时彩";
            case "jx115":
                return "江西11选5";
            case "sd115":
                return "山东11选5";
            case "gd115":
                return "广东11选5";
            case "pk10":
                return "北京PK10";
            default:
                return "";
        }
    }
}
