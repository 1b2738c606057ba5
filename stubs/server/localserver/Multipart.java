// Local replacement for the app's servers (business API, news site, file service, web consoles),
// written for tests and local runs. This file: a multipart/form-data reader for uploads.
package localserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a multipart/form-data body (RFC 7578) into its parts. */
final class Multipart {

    static final class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    private Multipart() {
    }

    /** The parts of the body, or an empty list when the content type is not multipart. */
    static List<Part> parse(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<>();
        String boundary = param(contentType, "boundary");
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || boundary == null) {
            return parts;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;  // closing delimiter
            start = skipLineEnd(body, start);
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0) break;
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) break;
            Part part = new Part();
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            for (String h : headers.split("\r\n")) {
                int colon = h.indexOf(':');
                if (colon < 0) continue;
                String key = h.substring(0, colon).trim().toLowerCase();
                String value = h.substring(colon + 1).trim();
                if (key.equals("content-disposition")) {
                    part.name = param(value, "name");
                    part.filename = param(value, "filename");
                } else if (key.equals("content-type")) {
                    part.contentType = value;
                }
            }
            int dataStart = headerEnd + 4;
            part.bytes = new byte[next - dataStart];
            System.arraycopy(body, dataStart, part.bytes, 0, part.bytes.length);
            parts.add(part);
            pos = next + 2;  // at the next "--boundary"
        }
        return parts;
    }

    /** A parameter of a header value, e.g. boundary of a content type or name of a disposition. */
    static String param(String headerValue, String name) {
        if (headerValue == null) return null;
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + Pattern.quote(name) + "\\s*=\\s*(\"([^\"]*)\"|[^;\\s]*)")
                .matcher(headerValue);
        if (!m.find()) return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
