/*
 * Walks a directory tree into a list kept on the instance, and offers file operations (delete,
 * recursive delete, create, rename, byte copy) plus static helpers that split path strings into
 * name, parent and extension. The recursive getAllFile(String, boolean) appends to allFile, which
 * getAllFile() returns; nothing clears the list, so a second walk on the same instance adds to
 * earlier results. The path helpers look for '/' and fall back to '\\' only when no '/' is in
 * range, so a path mixing both is split at its last '/'.
 */
package com.galnevia.business.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描文件夹 类
 */
public class FileSearch {
    /**
     * Raw list of File objects in visit order; callers must cast the elements.
     */
    private List allFile = new ArrayList();
    public FileSearch() {
    }

    /**
     * 取得该目录下的所有文件或文件夹
     * @param path  目录
     * @param isJustFile  是否包含文件(目录总是包含)
     */
    public void getAllFile(String path,boolean isJustFile){
        File dir = new File (path);
        // The starting directory itself is never added; a start path that is not a directory,
        // including one that doesn't exist, is added only when isJustFile is true.
        if (dir.isDirectory()){ //是否是一个目录
                File [] files=dir.listFiles();  //取得该目录下的所有文件或文件夹
                // listFiles returns null for an unreadable directory, and the null check then
                // skips it instead of failing.
                for(int i=0;files!=null&&i<files.length;i++){
                    int ia = 0;
                    if (files[i].isDirectory()){ //检查是否是一个目录
                            // A directory is added before its contents, whatever isJustFile is:
                            // for b/c.txt under the start path the list holds b, then c.txt only
                            // when isJustFile is true.
                            allFile.add(files[i]);
                            this.getAllFile(files[i].getAbsolutePath(),isJustFile);
                    }
                    else if (isJustFile){
                            allFile.add(files[i]);
                    }
                }
        }
        else{ //该路径不是目录
                if (isJustFile) //是否包含文件
                     allFile.add(dir);
        }
    }
    /**
     * 返回收集到的所有文件
     */
    public List getAllFile(){
        return this.allFile;
    }

    // 删除文件
    public void deleteFile(String path) throws Exception {
        // A missing path returns quietly; a non-empty directory or a failed delete throws.
        File f = new File(path);
        if (!f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            // 非空目录,不删除
            if ((f.listFiles()).length > 0) {
                throw new Exception("\u8fd9\u662f\u4e00\u4e2a\u76ee\u5f55\u6587\u4ef6\u5939,\u8bf7\u5148\u5220\u9664\u8be5\u76ee\u5f55\u4e0b\u7684\u6587\u4ef6");
            }
        }

        if (!f.delete()) {
            throw new Exception(f.getName() + "\u6587\u4ef6\u88ab\u9501\u5b9a\u65e0\u6cd5\u5220\u9664");
        }
    }
    // 删除目录下的所有文件，包括该目录
    public void deleteDirs(String path) throws Exception {
        // A missing path returns quietly and a plain file is left untouched; the first file that
        // can't be deleted throws, and whatever was removed before it stays gone.
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteDirs(files[i].getCanonicalPath());
                } else {
                    if(!files[i].delete()){
                        throw new Exception(files[i].getName() + "\u6587\u4ef6\u88ab\u9501\u5b9a\u65e0\u6cd5\u5220\u9664");
                    }
                }
            }
            if(!dir.delete()){
                throw new Exception(dir.getName() + "\u6587\u4ef6\u88ab\u9501\u5b9a\u65e0\u6cd5\u5220\u9664");
            }
        }
    }
    // 创建文件
    public void createFile(String path, boolean isDir) throws Exception {
        File f = new File(path);
        if (f.exists()) {
            return;
        }
        // makeDirectory(path) creates only the missing parents of path, so for a/b/c with neither
        // a nor a/b present, mkdirs makes a/b and mkdir or createNewFile below makes c.
        if (f.getParentFile() != null) {
            if (!f.getParentFile().exists()) {
                FileSearch.makeDirectory(path);
            }
        }
        if (isDir) {
            if(!f.mkdir()){
                throw new Exception("\u521b\u5efa\u76ee\u5f55" + path + "\u5931\u8d25");
            }
        } else {
            boolean flag = f.createNewFile();
            if(!flag){
                throw new Exception("\u521b\u5efa\u6587\u4ef6" + path + "\u5931\u8d25");
            }
        }
    }

    //文件或目录改名
    public void renameFile(String oldPath, String newPath) throws Exception {
        File oldf = new File(oldPath);
        File newf = new File(newPath);
        // The source is checked first, and a failed renameTo throws.
        if (!oldf.exists()) {
            throw new Exception("\u6539\u540d\u7684\u6587\u4ef6" + oldPath + "\u4e0d\u5b58\u5728");
        }
        if (!oldf.renameTo(newf)) {
            throw new Exception(oldPath + "\u6539\u540d\u5931\u8d25");
        }
    }

    // 拷贝
    public void copyFile(String src,String des){
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            in = new DataInputStream(new FileInputStream(src));
            out = new DataOutputStream(new FileOutputStream(des));
            // Bytes are copied one at a time until the end of the source is reached.
            int temp;
            while((temp = in.read()) != -1){
                out.writeByte(temp);
            }
            out.flush();
        }
        catch (IOException e) {
            // Any I/O failure, including a missing source, reaches the caller as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }finally{
            try {
                in.close();
                out.close();
            } catch (Exception e1) {
            }
        }
    }
    //判断 文件 是否存在
    public static boolean isFileExist(String path) {
        File file = new File(path);
        return file.isFile();
    }

    //建立目录
    public static boolean makeDirectory(File file) {
        // Only the parent chain is created, never file itself; false when there is no parent or it
        // already exists, otherwise the result of mkdirs.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            return parent.mkdirs();
        else
            return false;
    }
    //建立目录
    public static boolean makeDirectory(String fileName) {
        return FileSearch.makeDirectory(new File(fileName));
    }
    //取文件类型
    public static String getTypePart(String fileName) {
        // The extension follows the last dot: "a.tar.gz" gives "gz", while "a" and "a." both give
        // an empty string.
        int point = fileName.lastIndexOf('.');
        int length = fileName.length();
        if (point == -1 || point == length - 1) {
            return "";
        }
        else {
            return fileName.substring(point+1, length);
        }
    }
    //取文件类型
    public static String getFileType(File file){
        return FileSearch.getTypePart(file.getName());
    }
    //获得文件名(不含路径)
    public static String getNamePart(String sourcePath) {
        // A trailing separator is skipped by searching again before it: "a/b/" has point 3 and
        // secondPoint 1, giving "b"; "a/" gives "a"; "/" alone is returned as is; "a/b.txt" gives
        // "b.txt".
        int point = FileSearch.getPathLsatIndex(sourcePath);
        int length = sourcePath.length();
        if (point == -1) {
            return sourcePath;
        }
        else {
            if(point == length - 1){
                int secondPoint = FileSearch.getPathLsatIndex(sourcePath, point - 1);
                if(secondPoint == -1){
                    if(length == 1){
                        return sourcePath;
                    }else{
                        return sourcePath.substring(0,point);
                    }
                }else{
                    return sourcePath.substring(secondPoint + 1, point);
                }
            }else{
                return sourcePath.substring(point + 1);
            }
        }
    }
    //获得路径
    public static String getPathPart(String fileName) {
        // "a/b/c" gives "a/b", "a/b/" gives "a", and "c" or "a/" gives an empty string.
        int point = FileSearch.getPathLsatIndex(fileName);
        int length = fileName.length();
        if (point == -1) {
            return "";
        }
        else {
            if(point == length - 1){
                int secondPoint = FileSearch.getPathLsatIndex(fileName, point - 1);
                if(secondPoint == -1){
                    return "";
                }else{
                    return fileName.substring(0,secondPoint);
                }
            }else{
                return fileName.substring(0,point);
            }
        }
    }
    /**
     * Index of the first '/', or of the first '\\' only when there is no '/', or -1.
     */
    public static int getPathIndex(String path){
        int rearvalue = path.indexOf('/');
        if(rearvalue == -1){
            rearvalue = path.indexOf('\\');
        }
        return rearvalue;
    }
    public static int getPathIndex(String path, int fromIndex){
        int rearvalue = path.indexOf('/', fromIndex);
        if(rearvalue == -1){
            rearvalue = path.indexOf('\\',fromIndex);
        }
        return rearvalue;
    }
    public static int getPathLsatIndex(String path){
        int rearvalue = path.lastIndexOf('/');
        if(rearvalue == -1){
            rearvalue = path.lastIndexOf('\\');
        }
        return rearvalue;
    }
    /**
     * The backward search from fromIndex lets getNamePart and getPathPart step past a trailing
     * separator.
     */
    public static int getPathLsatIndex(String path,int fromIndex){
        int rearvalue = path.lastIndexOf('/', fromIndex);
        if(rearvalue == -1){
            rearvalue = path.lastIndexOf('\\', fromIndex);
        }
        return rearvalue;
    }

    
    /**
     * System.exit is only reached when the copy doesn't throw.
     */
    public static void main(String[] args){
        FileSearch search = new FileSearch();


        try{
            search.copyFile("d:\\test2\\component.cab", "d:\\test2\\component1.cab");
            System.exit(0);
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
