/*
 * Caches schedule edit text per project, WBS id and schedule type in static, process-wide maps
 * keyed like "12_5_2". Up to 64 entries live in memory; further new keys are written to files
 * named key#name under the directory in the mspLocalFile system property, with only the name kept
 * in memory. Lookups try memory, then that file, and return null if neither holds the data. Each
 * write records a millisecond timestamp per key, which needSync and needCombin compare against;
 * all public methods synchronize on the class, keeping the three maps consistent.
 */
package com.galnevia.process.wbs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 进度编辑的缓存,缓存业务如下：
 * 如果当前缓存的进度编辑记录小于64的时候，直接保存在进程内，
 * 如果超过64,则保存在硬盘上。
 * 如果要获取某个project的数据，需要先确定保存在进程内有没有，
 * 如果进程内找不到，就再到硬盘里找一遍。
 * 如果硬盘里也找不到返回空。
 */
public class WBSEditCache {
    /**
     * In-memory entries; can grow past 64 when a file write fails.
     */
    private static Map<String, WBSInfo> userwbsMap = new HashMap<String, WBSInfo>();
    /**
     * Time of the last setWBSInfo per key, in milliseconds since the epoch, recorded whichever
     * store was used.
     */
    private static Map<String, Long> userwbsTimestamp = new HashMap<String, Long>();
    /**
     * Key to the name part of its file; the full file name is key#name.
     */
    private static Map<String, String> userwbsFileMap = new HashMap<String, String>();

    /**
     * 设置进度的缓存，缓存存储时先确保保存在进程内，如果进程内放不下就存到硬盘上
     * 取数据时先在进程内找，如果进程内没有再到硬盘上找
     *
     * @param projectid 工程Id
     * @param wbsid     wsbId
     * @param metaType  进度类型
     * @param name      文件名
     * @param wbs       wbs数据
     */
    public static synchronized void setWBSInfo(int projectid, int wbsid, int metaType,
        String name, String wbs) {
        String key = genKey(projectid, wbsid, metaType);
        // An existing in-memory key is overwritten in place, even when 64 entries are already
        // held.
        if (userwbsMap.size() < 64 || userwbsMap.containsKey(key)) {
            userwbsMap.put(key, new WBSInfo(metaType, name, wbs));
        } else if (crtFile(key + "#" + name, wbs)) {
            userwbsFileMap.put(key, name);
        } else {
            userwbsFileMap.remove(key);
            userwbsMap.put(key, new WBSInfo(metaType, name, wbs));
        }
        userwbsTimestamp.put(key, Calendar.getInstance().getTime().getTime());
    }

    /**
     * 判断当前缓存中是否包括事件记录
     *
     * @param projectid 工程Id
     * @param wbsid     wsbId
     * @param metaType  进度类型
     * @return 缓存中没有记录时返回true
     */
    public static synchronized boolean needSync(int projectid, int wbsid, int metaType) {
        String key = genKey(projectid, wbsid, metaType);
        if (userwbsTimestamp.containsKey(key)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取上次修改到这次修改间否有其他管理员进行编辑
     *
     * @param projectid 工程Id
     * @param wbsid     wsbId
     * @param metaType  进度类型
     * @param timestamp 上次加载数据的时间戳
     * @return 是否有其他管理员编辑
     */
    public static synchronized boolean needCombin(int projectid, int wbsid, int metaType,
        long timestamp) {
        String key = genKey(projectid, wbsid, metaType);
        if (userwbsTimestamp.containsKey(key)) {
            // True only when the cached write is older than the caller's load time, e.g. stored
            // 1000 and timestamp 2000 give true; an equal time gives false.
            if (userwbsTimestamp.get(key) < timestamp) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 获取在缓存中存储的进度数据
     *
     * @param projectid 工程Id
     * @param wbsid     wsbId
     * @param metaType  进度类型
     * @return 缓存的进度数据
     */
    public static synchronized WBSInfo getWBSInfo(int projectid, int wbsid, int metaType) {
        WBSInfo wbsInfo = null;
        String key = genKey(projectid, wbsid, metaType);
        wbsInfo = userwbsMap.get(key);
        if (wbsInfo == null) {
            String fileName = userwbsFileMap.get(key);
            if (fileName != null) {
                // A missing or unreadable file makes getFile return null, so the result stays
                // null.
                String wbsFile = getFile(key + "#" + fileName);
                if (wbsFile != null) {
                    wbsInfo = new WBSInfo(metaType, fileName, wbsFile);
                }
            }
        }
        return wbsInfo;
    }

    /**
     * 删除缓存中记录的进度编辑
     *
     * @param projectid 工程Id
     * @param wbsid     wsbId
     * @param metaType  进度类型
     */
    public static synchronized void delWBSInfo(int projectid, int wbsid, int metaType) {
        String key = genKey(projectid, wbsid, metaType);
        userwbsMap.remove(key);
        userwbsTimestamp.remove(key);
        // The file is deleted before its mapping is removed, since the file name comes from that
        // map.
        if (userwbsFileMap.containsKey(key)) {
            delFile(key + "#" + userwbsFileMap.get(key));
        }
        userwbsFileMap.remove(key);
    }

    private static String genKey(int projectid, int wbsid, int metaType) {
        StringBuffer tmpstr = new StringBuffer();
        tmpstr.append(projectid).append("_").append(wbsid).append("_")
              .append(metaType);

        return tmpstr.toString();
    }

    private static void delFile(String fileName) {
        // The file name is appended straight to this value, so it needs a trailing separator for
        // files to land inside the directory; backslashes become forward slashes.
        String path = System.getProperty("mspLocalFile").replaceAll("\\\\", "/");
        try {
            File tmp = new File(path + fileName);
            if (tmp.exists()) {
                tmp.delete();
            }
        } catch (Exception e) {
        }
    }

    private static String getFile(String fileName) {
        String path = System.getProperty("mspLocalFile").replaceAll("\\\\", "/");
        try {
            File tmpfile = new File(path + fileName);
            int size = (int) tmpfile.length();
            byte[] buffer = new byte[size];
            FileInputStream in = new FileInputStream(path + fileName);
            // Reads into a buffer sized by the file length and decodes with the platform default
            // charset; any exception yields null.
            in.read(buffer, 0, size);
            in.close();
            return new String(buffer);
        } catch (Exception e) {
        }

        return null;
    }

    private static boolean crtFile(String fileName, String fileContext) {
        String path = System.getProperty("mspLocalFile").replaceAll("\\\\", "/");
        try {
            if (!initPath(path)) {
                return false;
            }
            FileOutputStream out = new FileOutputStream(path + fileName);
            // Encodes with the platform default charset, matching the decoding in getFile.
            out.write(fileContext.getBytes(), 0,
                      fileContext.getBytes().length);
            out.close();
            return true;
        } catch (Exception e) {
        }

        return false;
    }

    private static boolean initPath(String path) {
        try {
            File tmp = new File(path);
            if (!tmp.exists()) {
                // mkdir creates only the last path level; only an exception makes this method
                // return false.
                tmp.mkdir();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
