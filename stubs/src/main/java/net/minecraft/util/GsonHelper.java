// Stand-in for Minecraft's GsonHelper: typed reads from JSON objects with defaults, failing on wrong types.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    private static JsonElement member(JsonObject json, String name) {
        JsonElement element = json.get(name);
        if (element == null) {
            throw new JsonSyntaxException("Missing " + name);
        }
        return element;
    }

    public static JsonObject m_13930_(JsonObject json, String name) {
        JsonElement element = member(json, name);
        if (!element.isJsonObject()) {
            throw new JsonSyntaxException("Expected " + name + " to be a JsonObject");
        }
        return element.getAsJsonObject();
    }

    public static JsonArray m_13933_(JsonObject json, String name) {
        JsonElement element = member(json, name);
        if (!element.isJsonArray()) {
            throw new JsonSyntaxException("Expected " + name + " to be a JsonArray");
        }
        return element.getAsJsonArray();
    }

    public static String m_13906_(JsonObject json, String name) {
        JsonElement element = member(json, name);
        if (!element.isJsonPrimitive()) {
            throw new JsonSyntaxException("Expected " + name + " to be a string");
        }
        return element.getAsString();
    }

    public static String m_13851_(JsonObject json, String name, String fallback) {
        return json.has(name) ? m_13906_(json, name) : fallback;
    }

    public static int m_13927_(JsonObject json, String name) {
        JsonElement element = member(json, name);
        if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
            throw new JsonSyntaxException("Expected " + name + " to be an int");
        }
        return element.getAsInt();
    }

    public static int m_13824_(JsonObject json, String name, int fallback) {
        return json.has(name) ? m_13927_(json, name) : fallback;
    }

    public static JsonObject m_13859_(java.io.Reader reader) {
        // Gson's JsonParser reads leniently, so input such as comments or unquoted names is
        // accepted here, where Minecraft's parse is strict by default; a top-level value that is
        // not an object throws IllegalStateException.
        return com.google.gson.JsonParser.parseReader(reader).getAsJsonObject();
    }
}
