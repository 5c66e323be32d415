/*
 * Supplies the Linux steps on top of PreviewTool. It turns backslashes into slashes before SWF
 * output, and maps a source path under projectPath/docpreviewdir with a new extension. It connects
 * to an office service over a socket and builds a converter whose format list also knows docx. It
 * runs an external SWF tool and waits for the output file. initCfg loads cfg, which genFilePath,
 * initOffice and genSwf all read, while connection and converter are fields shared with the
 * parent.
 */
package com.galnevia.process.document.preview;

import com.artofsolving.jodconverter.DefaultDocumentFormatRegistry;
import com.artofsolving.jodconverter.DocumentFamily;
import com.artofsolving.jodconverter.DocumentFormat;
import com.artofsolving.jodconverter.openoffice.connection.SocketOpenOfficeConnection;
import com.artofsolving.jodconverter.openoffice.converter.OpenOfficeDocumentConverter;

import java.io.File;
import java.io.IOException;

public class LinuxPreviewTool extends PreviewTool{
	
	/**
	 * 将路径中的反斜杠替换为正斜杠后生成swf
	 * @param swfStream
	 * @return
	 * @throws Exception
	 */
	@Override
	public String genDesSwf(String swfStream) throws Exception {
		// The regex and the Java literal both escape the backslash, so each single backslash
		// becomes a slash; for example a\b\c.swf becomes a/b/c.swf.
		return super.genDesSwf(swfStream.replaceAll("\\\\", "/"));
	}
	
	/**
	 * 根据源文件的路径和类型生成目标文件的路径和名称（正常路径：fileserverPath/document或files）
	 * 生成预览文件的路径：projPath/docpreviewdir
	 * 路径格式：docpreviewdir/document/202501/yfgh/TY-1.swf
	 * 路径格式：docpreviewdir/files/DB_Oracle.doc
	 * @param filePath:文件目录
	 * @param docType：文件类型
	 */
	@Override
	protected String genFilePath(String filePath,String docType,String extension) {
		try {
			initCfg();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String projPath = cfg.getString("projectPath");
		//path=/document/20140417/DE/DE-24、files/200804/X201619_QQScommon - 副本.doc
		String path = filePath.substring(filePath.lastIndexOf("/document/")+1);
		//tempPath=/document/20140417/DE
		String tempPath = projPath + "/docpreviewdir/"+ path.substring(0,path.lastIndexOf("/"));
		File tmpF = new File(tempPath);
		if(!tmpF.exists()){
			tmpF.mkdirs();
		}
		int dotIndex = path.lastIndexOf(".");
		// Only a dot after the last slash counts as an extension, so document/20140417/DE/DE-24
		// keeps its full name and simply gets the dot and extension appended.
		String basePath = dotIndex > path.lastIndexOf("/") ? path.substring(0,dotIndex) : path;
		return projPath+"/docpreviewdir/"+basePath+"."+extension;
	}

	@Override
	protected void initOffice() throws Exception{
		if(!hasPreviewTool()){return;}
		initCfg();
		//判断office是否启动 ,没启动则启动临时连接
		String officehome = cfg.getString("officehome");
		String officeFullPath = "";
		if(!officehome.trim().equals("")){
			officeFullPath = officehome + "/";
		}
		
		int officePort = cfg.getInt("officeport");
		try {
			// The connection is created once and reused; later calls only reconnect it.
			if(connection==null){
				connection = new SocketOpenOfficeConnection(getOfficeHost(),officePort);
				Thread.sleep(500);
			}
			connection.connect();
			//jodconverter 2.2.1 的格式表没有 docx(文本文件先经 POI 变成 docx 再转 pdf)
			DefaultDocumentFormatRegistry formats = new DefaultDocumentFormatRegistry();
			formats.addDocumentFormat(new DocumentFormat("Microsoft Word 2007 XML", DocumentFamily.TEXT,
					"application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"));
			converter = new OpenOfficeDocumentConverter(connection, formats);
		} catch (Exception e) {
			// On any failure a fresh, unconnected socket connection replaces the old one, and
			// converter keeps its previous value.
			connection = new SocketOpenOfficeConnection(getOfficeHost(),officePort);
		} 
	}
	
	/**
	 * 生成swf
	 * @param sourceFile
	 * @param fileString
	 * @throws Exception
	 * @throws InterruptedException
	 */
	@Override
	protected File genSwf(File sourceFile,String fileString,String sourceType) throws Exception,InterruptedException {
		String swfName = genSwfDocName(sourceFile,fileString);
	    File swfFile = new File(swfName);
	    if (!sourceFile.exists()) {
	        throw new IOException(sourceFile.getPath() + " 文件不存在！");
	    }
	    String sourcePath = conventerMap.get(sourceType).toString();//转换工具
	    //转换成SWF文档
	    String[] exec_command = {swftoolHome + "/" + sourcePath, sourceFile.getPath(),
	        "-s", "flashversion=9", "-s", "languagedir=" + cfg.getString("swfgbkhome"), "-o", swfName};
	    Process process = Runtime.getRuntime().exec(exec_command);
	    String errorInfo = checkInfo(process);
	    boolean flag = false;
	    int tryCount = 0;
	    // Checks for the SWF up to 21 times with 500 ms sleeps between checks, about 10 seconds in
	    // all, then throws with the captured process output as the message.
	    while (true) {
	        tryCount++;
	        if(swfFile.exists()) {
	            flag = true;
	            break;
	        }
	        if(tryCount > 20) {
	            break;
	        }
	        Thread.sleep(500);
	    }
	    if (!flag) {
	    	throw new IOException(errorInfo);
	    }
	    return swfFile;
	}
}
