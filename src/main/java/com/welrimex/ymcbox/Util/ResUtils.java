/*
 * Reads metadata from a resource pack folder. manifest.json is parsed with Gson into a
 * ManifestBean. The icon path is returned only when pack_icon.png exists, and null otherwise.
 */
package com.welrimex.ymcbox.Util;

import com.welrimex.ymcbox.Bean.ManifestBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ResUtils {
    /**
     * 获取资源包中的manifest.json信息
     * @param dir 资源包根目录
     * @return ManifestBean
     * @throws IOException
     */
    public static ManifestBean getManifest(String dir) throws IOException {
        File file = new File(dir + "/manifest.json");
        // A missing or unreadable manifest.json throws IOException here, unlike getIcon, which
        // checks for existence first.
        String json = FileUtils.readFileToString(file,"utf-8");
        Gson gson = new Gson();
        // Gson maps JSON keys onto ManifestBean fields by name and ignores keys that have no
        // matching field.
        ManifestBean manifestBean = gson.fromJson(json, ManifestBean.class);
        return manifestBean;
    }

    /**
     * 获取资源包中的pack_icon.png图标信息
     * @param dir 资源包根目录
     * @return icon Path
     */
    public static String getIcon(String dir) {
        File file = new File(dir + "/pack_icon.png");
        if (file.exists()){
            // The path is rebuilt from dir, so it keeps whatever form the caller passed, relative
            // or absolute.
            return dir + "/pack_icon.png";
        }else {
            return null;
        }
    }
}
