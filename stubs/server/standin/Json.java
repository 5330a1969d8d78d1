// Part of the stand-in for the DawnCloud app's server, which can't be had: small JSON helpers.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;

/** Small helpers for reading and building Gson trees. */
final class Json {
    private Json() {
    }

    /** The value of key as text: null when missing or null; integral numbers without ".0". */
    static String text(JsonObject object, String key) {
        return object == null ? null : text(object.get(key));
    }

    static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            BigDecimal number = decimal(primitive.getAsString());
            if (number != null && isIntegral(number)) {
                return number.toBigInteger().toString();
            }
        }
        return primitive.getAsString();
    }

    /** An int from a number or numeric text ("7", 7, 7.0); null otherwise. */
    static Integer intOf(JsonElement element) {
        BigDecimal number = decimal(text(element));
        if (number == null || !isIntegral(number)) {
            return null;
        }
        try {
            return number.intValueExact();
        } catch (ArithmeticException e) {
            return null;
        }
    }

    /** An id as stored: an int when it is one, else the element as sent. */
    static JsonElement id(JsonElement element) {
        Integer value = intOf(element);
        if (value != null) {
            return new JsonPrimitive(value);
        }
        return element == null ? JsonNull.INSTANCE : element.deepCopy();
    }

    static boolean blank(String text) {
        return text == null || text.isEmpty();
    }

    /** Builds an object from key/value pairs; values are JsonElements, Strings, Numbers or null. */
    static JsonObject obj(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.add((String) pairs[i], element(pairs[i + 1]));
        }
        return object;
    }

    /** A copy of the given keys of source; missing keys are left out. */
    static JsonObject pick(JsonObject source, String... keys) {
        JsonObject object = new JsonObject();
        for (String key : keys) {
            if (source.has(key)) {
                object.add(key, source.get(key).deepCopy());
            }
        }
        return object;
    }

    private static JsonElement element(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        }
        if (value instanceof JsonElement element) {
            return element;
        }
        if (value instanceof Number number) {
            return new JsonPrimitive(number);
        }
        return new JsonPrimitive(value.toString());
    }

    private static BigDecimal decimal(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean isIntegral(BigDecimal number) {
        return number.signum() == 0 || number.stripTrailingZeros().scale() <= 0;
    }
}
