/*
 * Windows implementation of the preview chain. It maps every output into a docpreviewdir tree
 * under the configured projectPath and runs a swftools executable to produce the SWF. Success
 * depends on the output file appearing within a time limit, and office startup is replaced by a
 * variant that connects without waiting on a first start.
 */
package com.galnevia.process.document.preview;

import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;

import java.io.File;
import java.io.IOException;

public class WindowPreviewTool extends PreviewTool {

    /**
     * Unlike the base version, a first start connects right after launching soffice, without
     * polling tasklist. If that fails, the catch restarts soffice, polls up to 32 times at 100 ms,
     * and connects and builds the converter itself. A failure there propagates to
     * prepareConverter's retry loop.
     */
    @Override
    protected void initOffice() throws Exception {
        if (!hasPreviewTool()) {
            return;
        }
        initCfg();
        String officeHome = cfg.getString("officehome");
        int officePort = cfg.getInt("officeport");

        try {

            if (connection == null) {
                Runtime.getRuntime().exec("taskkill -f -im soffice.exe");
                Thread.sleep(200);
                String cmdStr = officeHome
                        + "\\program\\soffice.exe -headless -accept=\"socket,host=0,port="
                        + officePort + ";urp;\" -nofirststartwizard";

                Runtime.getRuntime().exec(cmdStr);
                
                connection = new SocketOpenOfficeConnection(getOfficeHost(),
                        officePort);

            }
            connection.connect();
            converter = new OpenOfficeDocumentConverter(connection);

        } catch (Exception e) {

            Runtime.getRuntime().exec("taskkill -f -im soffice.exe");
            Thread.sleep(200);
            String cmdStr = officeHome
                    + "\\program\\soffice.exe -headless -accept=\"socket,host=0,port="
                    + officePort + ";urp;\" -nofirststartwizard";

            Runtime.getRuntime().exec(cmdStr);
            int i = 0;
            while (true) {
                Thread.sleep(100);
                if (officeStarted() || i > 30) {
                    break;
                }
                i++;
            }
            
            connection = new SocketOpenOfficeConnection(getOfficeHost(),
                    officePort);
            connection.connect();
            converter = new OpenOfficeDocumentConverter(connection);

        }
    }

    /**
     * 通过cfg配置动态生成文件路径。
     * 
     * @param filePath
     *            例如： e:\demo\document\示例目录\示例文件.vsd,
     * @param afterpath 例如：swf
     * @return
     */
    @Override
    protected String genFilePath(String filePath, String afterfile,
            String afterpath) {
        // Loads cfg if needed; a failure is only printed, and cfg.getString below then needs cfg
        // to be set.
        try {
            initCfg();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String docKey = "\\document\\";

        
        
        String swfpath = cfg.getString("projectPath");
        // Example: e:\demo\document\dir\a.vsd keeps "document\dir\a.vsd", because +1 skips the
        // leading backslash. The folder projectPath\docpreviewdir\document\dir is created and the
        // result is projectPath\docpreviewdir\document\dir\a plus the new extension. Without a
        // \document\ segment, lastIndexOf gives -1 and the whole path is kept. afterfile does not
        // affect the result.
        String temppath = filePath.substring(filePath.lastIndexOf(docKey) + 1);

        String mdir = swfpath + "\\docpreviewdir\\"
                + temppath.substring(0, temppath.lastIndexOf("\\"));

        File dirfile = new File(mdir);
        if (!dirfile.exists()) {
            dirfile.mkdirs();
        }

        String swfFile = swfpath + "\\docpreviewdir\\"
                + temppath.substring(0, temppath.lastIndexOf("."));

        swfFile += "." + afterpath;
        return swfFile;
    }
    
    
    /**
     * 
     * swftool（pdf2swf.exe、jpeg2swf）工具生成swf文件
     * 
     * @param desFile
     * @param moduleName
     * @param src_ext
     * @return
     * @throws Exception
     * @throws InterruptedException
     */
    @Override
    protected File genSwf(File desFile, String moduleName,
            String src_ext) throws Exception, InterruptedException {
        String desSwf = genSwfDocName(desFile, moduleName);

        File result = new File(desSwf);
        if (!desFile.exists()) {
            throw new IOException(desFile.getPath() + " 文件不存在！");
        }
        // An extension without an entry in conventerMap makes get return null, and toString then
        // throws NullPointerException.
        String exeName = conventerMap.get(src_ext).toString();
        String desPath = desFile.getPath();

        String[] convertCmd = new String[] { swftoolHome + "\\" + exeName,
                desPath, "-s", "flashversion=9", "-s",
                "languagedir=" + cfg.getString("swfgbkhome"), "-o", desSwf };
        Process p = Runtime.getRuntime().exec(convertCmd);
        // checkInfo waits for the process to exit, so the message reflects the finished run.
        String errormsg = checkInfo(p);

        // Polls for the output file up to 21 times with 500 ms pauses, about 10 s. If the file
        // never appears, the collected message, possibly empty, becomes the IOException text.
        int i = 0;
        boolean isSuccess = false;
        while (true) {
            i++;
            if (result.exists()) {
                isSuccess = true;
                break;
            }
            if (i > 20) {
                break;
            } else {
                Thread.sleep(500);
            }
        }
        if (!isSuccess) {
            throw new IOException(errormsg);

        }

        return result;
    }

    public static void main(String[] args) {

        Exception e = new IOException("dddddd");
        System.out.println(e.getMessage());

    }

}
