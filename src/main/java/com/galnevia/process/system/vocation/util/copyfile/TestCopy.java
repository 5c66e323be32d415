/*
 * Builds one single-file copy request with overwrite on, runs it through FileManage.copy and
 * prints whether it succeeded.
 */
package com.galnevia.process.system.vocation.util.copyfile;

/**
 * <p>describe: 功能描述:
 *  测试复制功能
 * <p>
 */
public class TestCopy {

    public static void main(String[] args) {
        FileVO fvo=new FileVO();
        fvo.srcPath="f:/aaa.txt";
        fvo.desPath="f:/bb/aaa.txt";
        fvo.overlay=true;
        fvo.isFile=true;
        boolean flag=FileManage.copy(fvo);
        System.out.println(flag);
    }

}
