/*
 * Packs a folder's contents into a zip with zip4j and decides where an archive should be unpacked.
 * zipFile stores the folder's children at the top of the archive, not the folder itself. unzipDir
 * passes the archive's entry names to filesAtRoot to choose between dir and a subfolder named
 * after the archive.
 */
package com.welrimex.ymcbox.Util;

import com.blankj.utilcode.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

public class ZipUtil {
    /**
     * 压缩文件
     * @param resFile 需要压缩的文件夹
     * @param zipOut 压缩的目标位置
     * @throws ZipException
     */
    public static void zipFile(String resFile, String zipOut) throws ZipException {
        // 目标 zip 已存在则先删除
        if (new File(zipOut).exists()) {
            // Deleting first means the new archive does not carry over entries from an earlier
            // file at the same path.
            new File(zipOut).delete();
        }

        // 创建 ZipFile
        ZipFile zipFile = new ZipFile(zipOut);

        // 压缩参数
        ZipParameters parameters = new ZipParameters();
        parameters.setCompressionMethod(CompressionMethod.DEFLATE);
        parameters.setCompressionLevel(CompressionLevel.NORMAL);
        File mcpack = new File(resFile);

        // resFile must be an existing directory, because listFiles returns null otherwise. Each
        // child becomes a top-level entry, so resFile/manifest.json is stored as manifest.json.
        for (File file : mcpack.listFiles()) {
            if (file.isDirectory()) {
                // addFolder keeps the subfolder's own name as the entry prefix, for example
                // textures/....
                zipFile.addFolder(new File(file.getPath()), parameters);
            } else {
                zipFile.addFile(file, parameters);
            }
        }
    }

    /**
     * 世界文件或包文件是否在压缩包根目录（而不在压缩包自带的顶层目录里）
     * @param entries 压缩包的条目名
     */
    public static boolean filesAtRoot(List<String> entries) {
        // Only exact entry names match. An archive whose world sits inside a wrapping folder, such
        // as "pack/level.dat", returns false.
        return entries.contains("manifest.json") || entries.contains("levelname.txt") || entries.contains("level.dat");
    }

    /**
     * 解压目录：世界文件或包文件在压缩包根目录时，为 dir 下以压缩包文件名命名的目录，否则为 dir
     * @param zipPath 压缩包
     * @param dir 目标目录
     */
    public static String unzipDir(String zipPath, String dir) throws IOException {
        // An archive with its own top folder recreates that folder when extracted, so dir is used
        // as is.
        if (!filesAtRoot(ZipUtils.getFilesPath(zipPath))) {
            return dir;
        }
        String name = new File(zipPath).getName();
        // For example, zipPath "/sdcard/a.mcworld" with dir "/x" gives "/x/a". The archive name
        // must contain a dot for the substring to succeed.
        return new File(dir, name.substring(0, name.lastIndexOf("."))).getPath();
    }
}
