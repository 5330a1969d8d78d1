// Part of the stand-in for the DawnCloud app's server, which can't be had: reads form, JSON and multipart request bodies.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A request body read into one shape: form fields, JSON keys and multipart text parts all land
 * in {@link #fields}; the multipart part "image" (with a filename) lands in fileName/file.
 */
final class Body {
    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    final JsonObject fields = new JsonObject();
    String fileName;
    byte[] file;
    boolean malformed;

    static Body read(String contentType, byte[] raw) {
        Body body = new Body();
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (raw.length == 0) {
            return body;
        }
        if (type.startsWith("application/json")) {
            body.readJson(new String(raw, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            body.readMultipart(boundary(contentType), raw);
        } else {
            try {
                body.readForm(new String(raw, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                body.malformed = true;
            }
        }
        return body;
    }

    private void readJson(String text) {
        try {
            var element = JsonParser.parseString(text);
            if (element.isJsonObject()) {
                element.getAsJsonObject().entrySet().forEach(e -> fields.add(e.getKey(), e.getValue()));
            } else {
                malformed = true;
            }
        } catch (JsonParseException e) {
            malformed = true;
        }
    }

    private void readForm(String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.addProperty(decode(key), decode(value));
        }
    }

    /** Parts are "--boundary CRLF headers CRLF CRLF content CRLF", closed by "--boundary--". */
    private void readMultipart(String boundary, byte[] raw) {
        if (boundary == null) {
            malformed = true;
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < raw.length && raw[start] == '-' && raw[start + 1] == '-') {
                return;
            }
            start += 2;
            int headersEnd = indexOf(raw, headerEnd, start);
            int end = headersEnd < 0 ? -1 : indexOf(raw, nextDelimiter, headersEnd + 4);
            if (end < 0) {
                malformed = true;
                return;
            }
            String headers = new String(raw, start, headersEnd - start, StandardCharsets.UTF_8);
            addPart(headers, Arrays.copyOfRange(raw, headersEnd + 4, end));
            pos = end + 2;
        }
        malformed = true;
    }

    private void addPart(String headers, byte[] content) {
        String disposition = "";
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                disposition = line;
            }
        }
        String name = group(NAME, disposition);
        String partFileName = group(FILENAME, disposition);
        if (name == null) {
            return;
        }
        if (partFileName == null) {
            fields.addProperty(name, new String(content, StandardCharsets.UTF_8));
        } else if (name.equals("image")) {
            fileName = partFileName;
            file = content;
        }
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            String trimmed = param.trim();
            if (trimmed.toLowerCase().startsWith("boundary=")) {
                String value = trimmed.substring("boundary=".length());
                return value.startsWith("\"") && value.endsWith("\"") && value.length() > 1
                        ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }

    private static String group(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
