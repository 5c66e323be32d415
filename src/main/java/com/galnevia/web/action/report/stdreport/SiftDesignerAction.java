/*
 * Saves JSP source posted by the designer as a new file in the application's download folder,
 * named with the current time in milliseconds. It then answers with JSON holding that file name.
 * The "codetype" parameter serves both as the request encoding and as the charset for URL-decoding
 * "jspbody", and some full-width punctuation is converted to ASCII before the text is written.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.GlobalVariable;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>Description: 生成设计器保存的jsp代码</p>
 */
public class SiftDesignerAction  extends Action{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
		Date date=new Date();
		String fileSerialNum=date.getTime()+"";
		// The name takes the form newjsp_<milliseconds>.jsp, so two saves within the same
		// millisecond get the same name.
		String filename="newjsp_"+fileSerialNum+".jsp";
		String urltoappend="/download";
		// Backslashes become forward slashes so the path can be joined with "/".
		String excelpath=GlobalVariable.realRootPath.concat(urltoappend).replaceAll("\\\\", "/");
		try {
			BufferedWriter bw=new BufferedWriter(new FileWriter(excelpath+"/"+filename));
			String charset=req.getParameter("codetype");
			// The encoding is set from codetype before jspbody is read.
			req.setCharacterEncoding(charset);
			String jspbody=req.getParameter("jspbody");
			String jspversion=URLDecoder.decode(jspbody,charset);
			jspversion=jspversion.replaceAll("’", "'");
			jspversion=jspversion.replaceAll("！", "!");
			jspversion=jspversion.replaceAll("（", "(");
			jspversion=jspversion.replaceAll("）",")");
			bw.write(jspversion);
			bw.flush();
			bw.close();
			String  resultjson="{'success':true,'fileName':'"+filename+"'}";
			resultjson = resultjson.replaceAll("\n", "").replaceAll("\r", "");
			res.getWriter().write(resultjson);
			res.getWriter().close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

}
