package com.galnevia.process.system.vocation.util.copyfile;

/**
 * <p>describe: 功能描述:
 * 主要复制目录(文件夹)
 * </p>
 */
public class FileImplForDirectory {

    public FileImplForDirectory() {
    }

    /**
     * <p>Title: copy</p>
     * <p>Description: 根据情况复制文件</p>
     * @param fvo 参数
     * @return boolean 返回值
     */
    public boolean Copy(FileVO fvo) {
        // Passes every FileVO field straight through. isFile is never read here, so the caller
        // must pick this class only for directories.
        return CopyFileUtil.copyDirectory(fvo.srcPath,fvo.desPath,fvo.overlay,fvo.dbm,fvo.id);
    }
}
