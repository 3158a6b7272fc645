// A stand-in replacement for the app's API server (see ApiServer): draws computed per lottery from
// the clock. Issues are counted as seq = epochDay * perDay + (n - 1) and shown as yyyyMMdd-NNN;
// the drawn numbers come from a hash of lotid and issue, so an issue always has the same numbers.
package apiserver;

import java.nio.ByteBuffer;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

final class Draws {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter OPEN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ZoneId zone;

    Draws(ZoneId zone) {
        this.zone = zone;
    }

    ZoneId zone() {
        return zone;
    }

    /** Epoch second of the draw of issue seq. */
    long drawTime(Data.Lottery l, long seq) {
        long day = Math.floorDiv(seq, (long) l.perDay);
        long n = Math.floorMod(seq, (long) l.perDay);
        return LocalDate.ofEpochDay(day).atTime(LocalTime.parse(l.first))
                .plusMinutes(n * l.interval).atZone(zone).toEpochSecond();
    }

    /** The issue on sale at now: the first one drawn after now. The last drawn one is this minus 1. */
    long nextSeq(Data.Lottery l, long now) {
        long today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().toEpochDay();
        long end = (today + 2) * l.perDay;
        for (long s = (today - 1) * l.perDay; s < end; s++) {
            if (drawTime(l, s) > now) {
                return s;
            }
        }
        return end;
    }

    /** First issue of the day daysBack days before today. */
    long firstSeqOfDay(Data.Lottery l, long now, int daysBack) {
        long today = Instant.ofEpochSecond(now).atZone(zone).toLocalDate().toEpochDay();
        return (today - daysBack) * l.perDay;
    }

    String issue(Data.Lottery l, long seq) {
        long day = Math.floorDiv(seq, (long) l.perDay);
        long n = Math.floorMod(seq, (long) l.perDay) + 1;
        return LocalDate.ofEpochDay(day).format(DAY) + "-" + String.format("%03d", n);
    }

    String opentime(Data.Lottery l, long seq) {
        return Instant.ofEpochSecond(drawTime(l, seq)).atZone(zone).format(OPEN);
    }

    /** ssc: five digits 0-9; 11x5: five distinct of 1-11; pk10: the order of 1-10. */
    int[] numbers(Data.Lottery l, long seq) {
        Random random = new Random(seed(l.lotid + "|" + issue(l, seq)));
        if ("ssc".equals(l.kind)) {
            int[] r = new int[5];
            for (int i = 0; i < r.length; i++) {
                r[i] = random.nextInt(10);
            }
            return r;
        }
        int max = "pk10".equals(l.kind) ? 10 : 11;
        int count = "pk10".equals(l.kind) ? 10 : 5;
        List<Integer> all = new ArrayList<>();
        for (int i = 1; i <= max; i++) {
            all.add(i);
        }
        Collections.shuffle(all, random);
        int[] r = new int[count];
        for (int i = 0; i < count; i++) {
            r[i] = all.get(i);
        }
        return r;
    }

    /** Space separated, two digits for 11x5 and pk10: "3 0 7 7 1", "03 11 05 08 01". */
    String winnum(Data.Lottery l, long seq) {
        StringBuilder sb = new StringBuilder();
        for (int n : numbers(l, seq)) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("ssc".equals(l.kind) ? String.valueOf(n) : String.format("%02d", n));
        }
        return sb.toString();
    }

    /** Whether an expert's recommendation of kind kpi hit at issue seq, drawn from a hash against the expert's rate. */
    boolean hit(Data.ExpertRec expert, Data.Lottery l, String kpi, long seq) {
        long h = seed(expert.uid + "|" + l.lotid + "|" + kpi + "|" + issue(l, seq));
        return Math.floorMod(h, 100L) < expert.rate;
    }

    static long seed(String s) {
        byte[] md5 = new byte[16];
        String hex = CodeDecoder.md5(s);
        for (int i = 0; i < 16; i++) {
            md5[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return ByteBuffer.wrap(md5).getLong();
    }
}
