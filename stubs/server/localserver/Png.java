// Local replacement for the app's servers (business API, news site, file service, web consoles),
// written for tests and local runs. This file: plain pictures for the seeded picture names.
package localserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Writes a plain RGB PNG by hand (no AWT): one colour taken from the name, with a darker frame. */
final class Png {

    static final int MAX_SIDE = 2048;

    private Png() {
    }

    static byte[] plain(String name, int width, int height) {
        int w = Math.max(1, Math.min(MAX_SIDE, width));
        int h = Math.max(1, Math.min(MAX_SIDE, height));
        int hash = name == null ? 0 : name.hashCode();
        int r = 96 + ((hash >>> 16) & 0x7f), g = 96 + ((hash >>> 8) & 0x7f), b = 96 + (hash & 0x7f);
        int frame = Math.max(1, Math.min(w, h) / 40);
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + 3 * w];  // filter byte 0, then RGB
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        boolean edge = x < frame || y < frame || x >= w - frame || y >= h - frame;
                        row[1 + 3 * x] = (byte) (edge ? r / 2 : r);
                        row[2 + 3 * x] = (byte) (edge ? g / 2 : g);
                        row[3 + 3 * x] = (byte) (edge ? b / 2 : b);
                    }
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(w);
            d.writeInt(h);
            d.writeByte(8);  // bit depth
            d.writeByte(2);  // colour type RGB
            d.writeByte(0);  // deflate
            d.writeByte(0);  // adaptive filtering
            d.writeByte(0);  // no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
