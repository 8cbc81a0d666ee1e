// Stand-in for Minecraft's GsonHelper: typed reads of JSON members.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    public static float m_13820_(JsonObject json, String key, float fallback) {
        return json.has(key) ? primitive(json, key, "a Float", true).getAsFloat() : fallback;
    }

    public static int m_13824_(JsonObject json, String key, int fallback) {
        return json.has(key) ? primitive(json, key, "an Int", true).getAsInt() : fallback;
    }

    public static JsonObject m_13841_(JsonObject json, String key, JsonObject fallback) {
        if (!json.has(key)) return fallback;
        JsonElement element = json.get(key);
        if (!element.isJsonObject()) throw new JsonSyntaxException("Expected " + key + " to be a JsonObject");
        return element.getAsJsonObject();
    }

    public static String m_13851_(JsonObject json, String key, String fallback) {
        return json.has(key) ? m_13906_(json, key) : fallback;
    }

    public static String m_13906_(JsonObject json, String key) {
        if (!json.has(key)) throw new JsonSyntaxException("Missing " + key + ", expected to find a string");
        return primitive(json, key, "a string", false).getAsString();
    }

    private static JsonElement primitive(JsonObject json, String key, String expected, boolean number) {
        JsonElement element = json.get(key);
        if (!element.isJsonPrimitive() || (number && !element.getAsJsonPrimitive().isNumber())) {
            // These messages end without the ", was" and element type that Minecraft's add.
            throw new JsonSyntaxException("Expected " + key + " to be " + expected);
        }
        return element;
    }
}
