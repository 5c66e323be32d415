/*
 * Carries the paths and flags for one copy request; FileManage.copy reads isFile to choose between
 * file and directory copying.
 */
package com.galnevia.process.system.vocation.util.copyfile;

import com.galnevia.business.utils.DBManager;

/**
 * <p>describe: 功能描述:
 * 指定源文件和目标文件
 * <p>
 */
public class FileVO {
    public boolean overlay;
    public boolean isFile;
    public String srcPath;
    public String desPath;
    public DBManager dbm;
    public String id;

    public FileVO() {
        srcPath="";
        desPath="";
        // Defaults are overwrite on and single-file mode.
        overlay=true;
        isFile=true;
        dbm=null;
        id="";
    }
}
