/*
 * Looks up the skin URL of a premium Minecraft account with two blocking OkHttp calls. The name
 * goes to profileApi to get the uuid, then the uuid goes to sessionApi to get the profile. That
 * profile's Base64 "textures" property is decoded to find the SKIN url. parse turns each reply
 * into a JsonObject and reports malformed JSON as IOException. Because execute() blocks, get must
 * run off the main thread.
 */
package com.welrimex.ymcbox.Util;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SkinUtils {
    /**
     * 正版档案接口，后接玩家名，返回 {"id":uuid,"name":...}
     */
    public static String profileApi = "https://api.mojang.com/users/profiles/minecraft/";
    /**
     * 会话接口，后接uuid，返回带 textures 属性的档案
     */
    public static String sessionApi = "https://sessionserver.mojang.com/session/minecraft/profile/";

    /**
     * 获取正版玩家的皮肤直链
     * @param name 玩家名
     * @return 皮肤链接；没有此正版账号时为"no"；账号没有自定义皮肤时为null
     * @throws IOException 网络错误或接口返回无法识别的内容
     */
    public static String get(String name) throws IOException {
        // One client serves both requests of this call.
        OkHttpClient client = new OkHttpClient();
        String uuid;
        try (Response response = client.newCall(new Request.Builder().url(profileApi + name).build()).execute()) {
            String body = response.body() == null ? "" : response.body().string();
            // Any status other than 204, 404 or a 2xx, for example 500 or 429, throws.
            if (response.code() != 204 && response.code() != 404 && !response.isSuccessful()) {
                throw new IOException("profile lookup failed: HTTP " + response.code());
            }
            // No content or "not found" means the name has no premium account.
            if (response.code() == 204 || response.code() == 404 || body.trim().isEmpty()) {
                return "no";
            }
            uuid = parse(body).get("id").getAsString();
        }
        String textures = null;
        try (Response response = client.newCall(new Request.Builder().url(sessionApi + uuid).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("session lookup failed: HTTP " + response.code());
            }
            JsonArray properties = parse(response.body().string()).getAsJsonArray("properties");
            // If several properties are named textures, the last one wins; a profile without
            // properties leaves textures null.
            if (properties != null) {
                for (JsonElement property : properties) {
                    if ("textures".equals(property.getAsJsonObject().get("name").getAsString())) {
                        textures = property.getAsJsonObject().get("value").getAsString();
                    }
                }
            }
        }
        // No textures property, or textures without a SKIN entry, means the account has no custom
        // skin. That is reported as null, unlike "no" for an unknown name.
        if (textures == null) {
            return null;
        }
        // The value is Base64 of {"textures":{"SKIN":{"url":...},...},...}
        JsonObject decoded = parse(new String(Base64.decode(textures, Base64.DEFAULT), StandardCharsets.UTF_8));
        JsonObject texturesObject = decoded.getAsJsonObject("textures");
        if (texturesObject == null || texturesObject.getAsJsonObject("SKIN") == null) {
            return null;
        }
        return texturesObject.getAsJsonObject("SKIN").get("url").getAsString();
    }

    /**
     * A reply that is not the expected JSON object is reported as an IOException, the only
     * exception the caller handles.
     */
    private static JsonObject parse(String json) throws IOException {
        try {
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            // The reply text goes into the message to show what was actually received.
            throw new IOException("unexpected reply: " + json, e);
        }
    }
}
