/*
 * Hands out one shared IFilePath, which is created lazily.
 */
package com.galnevia.process.system.vocation.factory;

import com.galnevia.process.system.vocation.inf.IFilePath;
import com.galnevia.process.system.vocation.inf.impl.FilePathImpl;

/**
 * 行业文件路径工厂类<br>
 * 用户获取行业文件路径实例
 */

public class FilePathFactory {
    private static IFilePath ifp = null;

    /**
     * The first call creates a FilePathImpl and keeps it in the static field. Every later call
     * returns that same instance.
     */
    public static IFilePath insertFilePath() {

        if (ifp == null)
            ifp = new FilePathImpl();
        else
            return ifp;
        return ifp;
    }
}
