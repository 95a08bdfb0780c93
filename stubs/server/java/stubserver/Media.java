// Stand-in for the app's API server and the share platforms' OAuth/status endpoints, used by the tests and the
// start command: this part makes the files it serves under /media/ (solid-colour PNGs, WAV audio, HTML pages, APKs).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {
    private static final Pattern SIZE = Pattern.compile("-(\\d{1,4})x(\\d{1,4})\\.png$");

    private Media() {
    }

    static String type(String name) {
        return name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : name.endsWith(".wav") || name.endsWith(".mp3") ? "audio/wav" : name.endsWith(".mp4") ? "video/mp4"
                : "application/octet-stream";
    }

    /** The file for a /media/ name, or null (404). */
    static byte[] bytes(String name) throws IOException {
        if (name.endsWith(".png")) {
            // "<anything>-WxH.png": a W x H image in a colour picked by the name (64 x 64 without a size)
            Matcher m = SIZE.matcher(name);
            boolean sized = m.find();
            int hash = name.hashCode(); // bright colour from the name
            int rgb = ((0x60 + (hash & 0x7f)) << 16) | ((0x60 + ((hash >> 8) & 0x7f)) << 8) | (0x60 + ((hash >> 16) & 0x7f));
            return png(sized ? Integer.parseInt(m.group(1)) : 64, sized ? Integer.parseInt(m.group(2)) : 64, rgb);
        } else if (name.endsWith(".wav") || name.endsWith(".mp3")) {
            // Names ending in .mp3 get this WAV data and the type audio/wav, not the MP3-coded
            // audio a real file of that name would hold.
            return wav(10);
        } else if (name.endsWith(".apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                // The .apk is a ZIP with one plain-text entry. A real APK holds a binary
                // AndroidManifest.xml, compiled code and a signature, and Android's installer
                // rejects an unsigned package, so this file can be downloaded but not installed.
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("stand-in apk " + name).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } else if (name.endsWith(".mp4")) {
            return new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        } else if (name.startsWith("test-") && name.endsWith(".html")) {
            return TEST_PAGE.getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".html")) {
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>"
                    + name + "</h3><p>这是一个网页。</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + 3 * w]; // filter byte 0, then RGB
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream o = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        o.writeInt((int) crc.getValue());
    }

    /** 8 kHz, 8-bit mono PCM: a 440 Hz tone of the given seconds. */
    static byte[] wav(int seconds) {
        int n = 8000 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 50 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        }
        return b.array();
    }

    /** A small test whose script answers the app's notifyJS_* calls through the bridges the app adds. */
    private static final String TEST_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>小测试</title></head><body>\n"
            + "<h3>你更喜欢哪个季节？</h3>\n"
            + "<button onclick=\"pick('春天')\">春天</button> <button onclick=\"pick('冬天')\">冬天</button>\n"
            + "<p id=\"result\"></p>\n"
            + "<a href=\"javascript:shareWechat.notifyAndroid_shareWechat()\">分享</a>\n"
            + "<a href=\"javascript:showComments.notifyAndroid_showComments()\">看评论</a>\n"
            + "<script>\n"
            + "var done = 0, result = '';\n"
            + "function pick(s) { done = 1; result = '你是喜欢' + s + '的猫'; document.getElementById('result').innerHTML = result; }\n"
            + "function notifyJS_isFinished() { isFinished.notifyAndroid_isFinished(done); }\n"
            + "function notifyJS_getResult() { getResult.notifyAndroid_getResult(location.origin + '/media/result-200x200.png'); }\n"
            + "function notifyJS_getResultImg() { getResultImg.notifyAndroid_getResultImg(result); }\n"
            + "</script></body></html>\n";
}
