/* Part of the stand-in server (see StandInServer): reads a multipart/form-data body. */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

class Multipart {

    /**
     * Text fields become the object's keys (the field "data", when it holds a JSON object, gives
     * its keys too); file parts go into files by field name.
     */
    static JsonObject parse(byte[] body, String boundary, Map<String, byte[]> files) {
        JsonObject json = new JsonObject();
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headerStart = start + marker.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, marker, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (headers.contains("filename=")) {
                files.put(name, content);
            } else {
                String value = new String(content, StandardCharsets.UTF_8);
                if (name.equals("data") && value.startsWith("{")) {
                    JsonObject inner = JsonParser.parseString(value).getAsJsonObject();
                    for (String key : inner.keySet()) {
                        json.add(key, inner.get(key));
                    }
                } else {
                    json.addProperty(name, value);
                }
            }
            start = next;
        }
        return json;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(key + "=\"");
        return at < 0 ? "" : headers.substring(at + key.length() + 2, headers.indexOf('"', at + key.length() + 2));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
