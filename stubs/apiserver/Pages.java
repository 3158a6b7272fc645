// A stand-in replacement for the app's API server (see ApiServer): HTML for the WebView screens,
// filled from the page templates of data.json, and the small files the pages name.
package apiserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Pages {

    private final Map<String, String> templates;

    Pages(Map<String, String> templates) {
        this.templates = templates;
    }

    /** A page: the named body template (or raw HTML when no such template) inside the layout. */
    String page(String title, String body) {
        return fill(templates.get("layout"), "title", esc(title), "body", body);
    }

    /** The named template with ${key} replaced by the given values (already HTML). */
    String body(String name, String... keyValues) {
        String t = templates.get(name);
        return fill(t == null ? "" : t, keyValues);
    }

    static String fill(String template, String... keyValues) {
        String s = template;
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            s = s.replace("${" + keyValues[i] + "}", keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return s;
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** A table: the header row and the rows, cells already HTML. */
    static String table(String[] header, Iterable<String[]> rows) {
        StringBuilder sb = new StringBuilder("<table><tr>");
        for (String h : header) {
            sb.append("<th>").append(h).append("</th>");
        }
        sb.append("</tr>");
        for (String[] row : rows) {
            sb.append("<tr>");
            for (String cell : row) {
                sb.append("<td>").append(cell).append("</td>");
            }
            sb.append("</tr>");
        }
        return sb.append("</table>").toString();
    }

    /** The update file App/version2 names: a zip (as an APK is) holding the version record. */
    static byte[] updateFile(Data.VersionRec v) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry("version.txt"));
                zip.write(("version=" + v.version + "\nforce=" + v.force + "\n" + v.description + "\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A grey-scale PNG of 21 x 21 blocks drawn from a hash of the text (the recharge page's pay code). */
    static byte[] codeImage(String text) {
        int blocks = 21;
        int scale = 8;
        int size = blocks * scale;
        byte[] raw = new byte[size * (size + 1)];
        for (int y = 0; y < size; y++) {
            raw[y * (size + 1)] = 0;
            for (int x = 0; x < size; x++) {
                int bx = x / scale;
                int by = y / scale;
                boolean dark = Math.floorMod(Draws.seed(text + "|" + bx + "|" + by), 2L) == 0
                        || (bx < 7 && by < 7 && (bx % 6 == 0 || by % 6 == 0 || (bx > 1 && bx < 5 && by > 1 && by < 5)));
                raw[y * (size + 1) + 1 + x] = (byte) (dark ? 0 : 255);
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, size);
            writeInt(ihdr, size);
            ihdr.write(new byte[] {8, 0, 0, 0, 0});
            chunk(png, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                z.write(raw);
            }
            chunk(png, "IDAT", idat.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
