package com.galnevia.process.system.vocation.util.copyfile;

/**
 * <p>describe: 功能描述:
 * 判断是文件或者目录并且复制相应文件
 * </p>
 */
public class FileManage {
    public FileManage() {
    }

    /**
     * <p>Title: copy</p>
     * <p>Description: 参数描述</p>
     * @param fvo 参数
     * @return boolean 返回值
     */
    public static boolean copy(FileVO fvo) {
        // isFile defaults to true in FileVO, so an unset flag takes the single-file path. Only
        // false selects the directory copy.
        if (fvo.isFile) {
            FileImplForFile fi = new FileImplForFile();
            return fi.Copy(fvo);
        } else {
            FileImplForDirectory fi = new FileImplForDirectory();
            return fi.Copy(fvo);
        }
    }

}
