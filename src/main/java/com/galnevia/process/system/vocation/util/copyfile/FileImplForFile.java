package com.galnevia.process.system.vocation.util.copyfile;

/**
 * <p>describe: 功能描述:
 *   主要是复制文件
 * </p>
 */
public class FileImplForFile {
    public FileImplForFile() {
    }

    /**
     * <p>Title: copy</p>
     * <p>Description: 根据情况复制文件</p>
     * @param fvo 参数
     * @return boolean 返回值
     */
    public boolean Copy(FileVO fvo) {
        // Same pass-through as the directory variant but calls copyFile. isFile is not checked
        // here.
        return CopyFileUtil.copyFile(fvo.srcPath,fvo.desPath,fvo.overlay,fvo.dbm,fvo.id);
    }
}
