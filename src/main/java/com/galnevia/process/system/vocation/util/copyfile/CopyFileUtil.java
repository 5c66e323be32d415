/*
 * copyDirectory recurses through the source tree and hands each file to copyFile. copyFile copies
 * it with the business-utils helper and, when dbm is non-null, stores the destination path through
 * FilePathFactory. The first false result aborts the whole walk.
 */
package com.galnevia.process.system.vocation.util.copyfile;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.factory.FilePathFactory;

import java.io.File;

/**
 * <p>describe: 功能描述:
 *   复制文件或目录；给出数据库连接时，把复制出的每个文件记入行业组件的文件记录（vocation_file）
 * </p>
 */
public class CopyFileUtil {

    public static boolean copyFile(String srcPath, String desPath, boolean overlay, DBManager dbm, String id) {
        if (!com.galnevia.business.utils.CopyFileUtil.copyFile(srcPath, desPath, overlay)) {
            return false;
        }
        if (dbm != null) {
            try {
                // Single quotes in the path are doubled before it is stored, so a'b becomes a''b.
                FilePathFactory.insertFilePath().insertFilePath(dbm, id, desPath.replace("'", "''"));
            } catch (Exception e) {
                e.printStackTrace();
                // A failed insert returns false even though the file has already been copied.
                return false;
            }
        }
        return true;
    }

    public static boolean copyDirectory(String srcPath, String desPath, boolean overlay, DBManager dbm, String id) {
        File src = new File(srcPath);
        if (!src.isDirectory()) {
            return false;
        }
        File des = new File(desPath);
        // A missing destination is created along with its parents; an existing one is reused.
        if (!des.exists() && !des.mkdirs()) {
            return false;
        }
        File[] files = src.listFiles();
        // listFiles returns null on an I/O error, and the loop then treats the directory as empty.
        for (int i = 0; files != null && i < files.length; i++) {
            String to = new File(des, files[i].getName()).getPath();
            boolean ok = files[i].isDirectory()
                    ? copyDirectory(files[i].getPath(), to, overlay, dbm, id)
                    : copyFile(files[i].getPath(), to, overlay, dbm, id);
            // Stops at the first failure and leaves the items already copied in place.
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
