/*
 * Reads a world folder's display name from the first line of the levelname.txt file inside it. It
 * returns null when that file is absent.
 */
package com.welrimex.ymcbox.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class MapUtils {
    /**
     * 获取地图级别目录中的levelname.txt将地图名返回
     * @param dir 地图的完整目录
     * @return mapName
     * @throws IOException
     */
    public static String getName(String dir) throws FileNotFoundException, IOException {
        // mapname stays null when the file is missing. Callers get null rather than an exception
        // for a folder without levelname.txt.
        String mapname = null;
        File file = new File(dir + "/levelname.txt");
        if (file.exists()){
            BufferedReader reader = new BufferedReader(new FileReader(dir+"/levelname.txt"));
            // Only the first line is kept. An empty file yields null.
            mapname = reader.readLine();
            reader.close();
        }
        return mapname;
    }

}
