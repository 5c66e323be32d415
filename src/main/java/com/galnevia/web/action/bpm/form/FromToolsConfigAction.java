/*
 * Struts dispatch action behind a form designer's panel of custom buttons and links. It lists,
 * orders, loads, creates, edits and deletes them for a flow id and form id taken from the request.
 * Most methods pack request parameters into a HashMap and hand them, with the session's userInfo,
 * to fromToolsConfigService through TranUtil.doProcess; they then write an object-shaped text
 * straight to the response and return null. checkFieldIsExist instead queries FromToolsConfigDao
 * on its own connection. Button icons are files under bpm/form/images/ below
 * GlobalVariable.realRootPath: uploadfile writes a new one, and delPreImg removes the previous one
 * once the service reports a change.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.navigation.vo.NavigationProduct;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.apache.struts.upload.FormFile;

/**
 * DispatchAction picks the method to run for each request from the request parameter named in this
 * action's Struts mapping.
 */
public class FromToolsConfigAction extends DispatchAction {
	private static ILogger log = LoggerManager.getInstance().create(FromToolsConfigAction.class.getName());
	
	/**
	 * 获取某表单下的所有自定义的《按钮,链接》 显示在按钮配置设置面板上
	 * @throws IOException 
	 * */
	public ActionForward getButtonsList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final HttpSession session = request.getSession();
		final TranUtil tu = new TranUtil();
		final UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		final String flowid = request.getParameter("flowid");
		final String formid = request.getParameter("formid");
		
		final HashMap parameters = new HashMap();
		parameters.put("flowid",flowid);
		parameters.put("formid",formid);
		
		try{
			// The service receives flowid and formid exactly as read, which is null when a
			// parameter is absent.
			CommandResponse response1 = tu.doProcess(parameters,"getButtonsList","fromToolsConfigService",userInfo);
			if(isError(response1,request)){
				return mapping.findForward("error");
			}
		    HashMap data = response1.getData();
		    List list = (List)response1.getData().get("list");	    
		    JSONArray jsonvo = JSONArray.fromObject(list);
		    // Keys are unquoted, so the text is a JavaScript object literal. For three buttons it
		    // reads {totalProperty:3,successProperty:true,root:[...]}, with root holding each list
		    // entry serialized by JSONArray.
		    String json = "{totalProperty:"+list.size()+",successProperty:true,root:"+jsonvo+"}";
		    // Write2Page closes the writer, so nothing more can be sent on this response.
		    Write2Page(json,response);
		}
		catch(Exception e){
			// Any exception, including a data map without a list, ends on the error forward with
			// the message in errorMessage.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
		
		return mapping.findForward(""); 
	}
	
	/**
	 * 删除自定义按钮
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward deleteButton(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		final TranUtil tu = new TranUtil();
		final HashMap parameters = new HashMap();
		try{
			String toolid = request.getParameter("toolid");//按钮id
			String flowid = request.getParameter("flowid");//流程id
			String formid = request.getParameter("formid");//表单id
			String id = request.getParameter("psid");//按钮图片名称
			parameters.put("flowid",flowid);
			parameters.put("formid",formid);
			parameters.put("toolid",toolid);
			CommandResponse response1 = tu.doProcess(parameters,"deleteButton","fromToolsConfigService",userInfo);
			// The service returns the number of removed rows under count. The icon file is deleted
			// only when at least one row went, so a repeated delete with count 0 leaves the files
			// untouched.
			int count = Integer.parseInt(response1.getData().get("count").toString());
			if(count>0){
				// The reply below does not depend on whether the file could be deleted.
				final boolean flag = delPreImg(id);
			}
			response.getWriter().print("{success:true}");
		}
		catch (CommandException e) {
			// Only CommandException is caught here; the method then returns null with nothing
			// written.
			e.printStackTrace();
		}
		// Returning null tells Struts the response is already handled, so no forward is performed.
		return null;
	}
	/**
	 * 排序自定义按钮
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward bySequencekey(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		final TranUtil tu = new TranUtil();
		final HashMap parameters = new HashMap();
		try{
			String flowid = request.getParameter("flowid");//流程id
			String formid = request.getParameter("formid");//表单id
			// All values of the parameter literally named idArr[] are read and passed as one
			// String array under idArr.
			String [] arr = request.getParameterValues("idArr[]");//button sequencekey
			parameters.put("flowid",flowid);
			parameters.put("formid",formid);
			parameters.put("idArr",arr);
			CommandResponse response1 = tu.doProcess(parameters,"bySequencekey","fromToolsConfigService",userInfo);
			String count = response1.getData().get("count").toString();
			response.getWriter().print("{success:true}");
		}
		catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**修改自定义按钮排列方式*/
	public ActionForward saveInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		final TranUtil tu = new TranUtil();
		final HashMap parameters = new HashMap();
		try{
			String flowid = request.getParameter("flowid");//流程id
			String formid = request.getParameter("formid");//表单id
			String toolids = request.getParameter("toolids");
			String valcheck = request.getParameter("valcheck");
			// toolids and valcheck go to the saveInfo command exactly as sent; no splitting or
			// checking happens here.
			parameters.put("toolids",toolids);
			parameters.put("valcheck",valcheck); 
			parameters.put("flowid",flowid);
			parameters.put("formid",formid);
			CommandResponse response1 = tu.doProcess(parameters,"saveInfo","fromToolsConfigService",userInfo);
			String count = (String)response1.getData().get("count");
			response.getWriter().print("{success:true}");
		}
		catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**加载编辑按钮的信息*/
	public ActionForward loadSingleNP(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		final TranUtil tu = new TranUtil();
		final HashMap parameters = new HashMap();
		try{
			String flowid = request.getParameter("flowid");
			String formid = request.getParameter("formid");
			String toolid = request.getParameter("toolid");
			parameters.put("flowid",flowid); 
			parameters.put("formid",formid);
			parameters.put("toolid",toolid);
			// The command looks the button up by flowid, formid and toolid and returns it as a
			// list under list.
			CommandResponse response1 = tu.doProcess(parameters,"loadSingleNP","fromToolsConfigService",userInfo);
			List list = (List)response1.getData().get("list");	
			JSONArray jsonvo = JSONArray.fromObject(list);
		    // For one button the reply reads {success:true,root:[{...}]}, with no total count.
		    String json = "{success:true,root:"+jsonvo+"}";
		    Write2Page(json,response);
		}
		catch (CommandException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**检查某表单的某个自定义字段的数据库是否已存在*/
	public ActionForward checkFieldIsExist(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		final TranUtil tu = new TranUtil();
		final HashMap parameters = new HashMap();
		// The service layer is bypassed here: this method opens its own database connection, and
		// the finally block closes it on every path.
		DBManager tran = new DBManager();
		try{
		    String flowid = request.getParameter("flowid");
			String formid = request.getParameter("formid");
		    String configname = request.getParameter("configname");
			// A missing configname makes decode throw, which ends in the catch branch and an error
			// reply.
			configname = URLDecoder.decode(configname,"UTF-8");
			tran.newConnection();
            FromToolsConfigDao ntd = new FromToolsConfigDao(tran);
            int res = -1;
        	// isFieldExist's result replaces the -1 start value and is sent to the client as
        	// count.
        	res = ntd.isFieldExist(flowid, formid,configname);
        	response.getWriter().print("{count:"+res+",success:true}");
        	
		}
		catch (Exception e) {
			// The exception message is inserted unquoted; an exception without a message gives
			// {msg:null,error:true}.
			response.getWriter().print("{msg:"+e.getMessage()+",error:true}");
			e.printStackTrace();
		}finally{
			tran.closeConnection();
		}
		return null;
	}

	/**
	 * 创建自定义按钮和链接
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException 
	 */
	public ActionForward creatNP1(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		final HttpSession session = request.getSession();
		final TranUtil tu  = new TranUtil();
		final UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		final String flowid = request.getParameter("flowid");
		final String formid = request.getParameter("formid");
		String configname = request.getParameter("configname");
		// Absent or empty text parameters become the empty string. Any other value is URL-decoded
		// once more as UTF-8, so the client must send it encoded; for example, a%20b arrives as "a
		// b".
		if (configname == null || "".equals(configname)) {
			configname = "";
		} else {
			configname = request.getParameter("configname");
			configname = URLDecoder.decode(configname,"UTF-8");
		}
		String name = request.getParameter("name");
		if (name == null || "".equals(name)) {
			name = "";
		} else {
			name = request.getParameter("name");
			name = URLDecoder.decode(name,"UTF-8");
		}
		String configdesc = request.getParameter("configdesc");
		if (configdesc == null || "".equals(configdesc)) {
			configdesc = "";
		} else {
			configdesc = request.getParameter("configdesc");
			configdesc = URLDecoder.decode(configdesc,"UTF-8");
		}
		String hasFile = "0";   // 1代表新上传了图片 0代表没有上传图片
		final HashMap parameters = new HashMap();
		parameters.put("flowid", flowid);
		parameters.put("formid", formid);
		parameters.put("configdesc",configdesc);
		parameters.put("name",name);
		parameters.put("configname",configname);
		
		try{
			final NavigationProduct navigationProduct = new NavigationProduct();
			// The form must be an UploadFileForm. A file size of 0 means no icon was chosen: np
			// then gets no icon url and file stays 0.
			final FormFile file = ((UploadFileForm) form).getFile();
			if(file.getFileSize()!=0){
				// uploadfile stores the image under a newly generated name and returns that name,
				// which becomes the icon url.
				String url = uploadfile(file,userInfo);
				navigationProduct.setIconUrl(url);
				navigationProduct.setIconIsSelfdefining(1);
				hasFile = "1";
			}
			parameters.put("np",navigationProduct);
			parameters.put("file",hasFile);
			// The service receives both the NavigationProduct and the file flag, so it can tell
			// whether an icon url was set.
			final CommandResponse response1 = tu.doProcess(parameters, "creatNP1", "fromToolsConfigService", userInfo);
			String res = response1.getData().get("res").toString();
			String json = "{'success':true,vo:"+res+"}";
		}
		catch (Exception e) {
			// Any failure, including a rejected upload, returns a forward to the create page with
			// error=1 instead of the mapped forward.
			return new ActionForward("/form/creatFormToolConfig.jsp?error=1");
		}
		// The forward name colse must exist in the Struts mapping for this action.
		return mapping.findForward("colse");
	}
	
	/**
	 * Updates an existing button or link. Text parameters are handled as in creatNP1; toolid
	 * selects the row, and psid names the icon file currently in use.
	 */
	public ActionForward editNP1(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		final HttpSession session = request.getSession();
		final TranUtil tu  = new TranUtil();
		final UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		final String flowid = request.getParameter("flowid");
		final String formid = request.getParameter("formid");
		final String toolid = request.getParameter("toolid");
		final String id = request.getParameter("psid");
		String configname = request.getParameter("configname");
		if (configname == null || "".equals(configname)) {
			configname = "";
		} else {
			configname = request.getParameter("configname");
			configname = URLDecoder.decode(configname,"UTF-8");
		}
		String name = request.getParameter("name");
		if (name == null || "".equals(name)) {
			name = "";
		} else {
			name = request.getParameter("name");
			name = URLDecoder.decode(name,"UTF-8");
		}
		String configdesc = request.getParameter("configdesc");
		if (configdesc == null || "".equals(configdesc)) {
			configdesc = "";
		} else {
			configdesc = request.getParameter("configdesc");
			configdesc = URLDecoder.decode(configdesc,"UTF-8");
		}
		String hasImg = request.getParameter("withFile");  //1表示有图片
		String hasFile = "0";
		final HashMap parameters = new HashMap();
		parameters.put("flowid", flowid);
		parameters.put("formid", formid);
		parameters.put("toolid", toolid);
		parameters.put("configdesc",configdesc);
		parameters.put("configname",configname);
		parameters.put("name",name);
		
		try{
			final NavigationProduct navigationProduct = new NavigationProduct();
			// An upload is only looked at when withFile is 1; otherwise np carries no icon and
			// file is sent as 0.
			if("1".equals(hasImg)){
				final FormFile file = ((UploadFileForm) form).getFile();
				if(file.getFileSize()!=0){
					String url = uploadfile(file,userInfo);
					navigationProduct.setIconUrl(url);
					navigationProduct.setIconIsSelfdefining(1);
					hasFile = "1";
				}
			}
			parameters.put("np",navigationProduct);
			parameters.put("file",hasFile);
			final CommandResponse response1 = tu.doProcess(parameters, "editNP1", "fromToolsConfigService", userInfo);
			String res = response1.getData().get("res").toString();
			// The old icon is removed only after the new file was written and the service reported
			// at least one updated row.
			if(Integer.parseInt(res)>0){
				if("1".equals(hasFile)){
					boolean flag = delPreImg(id);
				}
			}
			String json = "{success:true}";
		}
		catch (Exception e) {
			// Failures in the upload, the service call or the parsing of res all end on the create
			// page with error=1.
			return new ActionForward("/form/creatFormToolConfig.jsp?error=1");
		}
		return mapping.findForward("colse");
	}
	
	/**删除原来的自定义按钮的图片*/
	private boolean delPreImg(final String name) throws UnsupportedEncodingException, CommandException{
		boolean flag = false;
		// btn_icon_zdy.gif is the shared default icon: it is never deleted and counts as success.
		if(!"btn_icon_zdy.gif".equals(name)){
			final String fPath1 = GlobalVariable.realRootPath+ "bpm/form/images/";
		 	String temp = fPath1+name;
		    File delFile = new File(temp);
		    // A name that leads out of the images folder, such as ../x.gif, resolves outside the
		    // canonical folder path and is refused without touching any file.
		    if(!isInsideFolder(new File(fPath1), delFile)){
		    	return false;
		    }
		    if(delFile.exists()){
		    	flag = delFile.delete();
		    }
		    // A file that does not exist leaves flag false, so the result is false, just as when
		    // delete fails.
		    if(!flag){
		    	return false;
		    }
		}
		else{
			flag = true;
		}
		return flag;
	}
	
	/**判断文件是否位于指定目录之内*/
	private boolean isInsideFolder(final File baseDir, final File target) {
		try {
			// The separator is appended so that a sibling folder whose name merely starts the same
			// way, such as images2, does not pass; canonical paths also resolve .. segments.
			final String basePath = baseDir.getCanonicalPath() + File.separator;
			return target.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// If either path cannot be resolved, the target is treated as outside.
			return false;
		}
	}
	
	/**图片上传*/
	private String uploadfile(final FormFile file,final UserInfo userInfo) throws Exception {
		String filename = file.getFileName();
		FileOutputStream fos = null;
		InputStream is = null;
		try{
			final String fPath = GlobalVariable.realRootPath+ "bpm/form/images/";
			// The extension runs from the last dot, dot included. A name without a dot yields an
			// empty extension, which the check below rejects.
			final int dot = filename.lastIndexOf(".");
			final String ext = dot < 0 ? "" : filename.substring(dot, filename.length());
			// The check ignores case, so .PNG passes, while a.png.exe yields .exe and fails.
			if (!ext.toLowerCase().matches("\\.(gif|jpg|jpeg|png|bmp|ico)")) {
				throw new Exception("不支持的文件类型:" + ext);
			}
			// The stored name is the current time in milliseconds plus _self and the extension,
			// such as <millis>_self.png; the client's own name is dropped.
			filename = new Date().getTime()+"_self"+ ext;
			DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
			List list = dictionaryPara.getValue("CFG_FILESIZE");
			// The limit is the first value of the CFG_FILESIZE dictionary parameter, read as
			// kilobytes.
			int filesize = Integer.parseInt(((ParaInfo)list.get(0)).value);
			// Integer division rounds the size down. With a limit of 1, 2047 bytes gives 1 and
			// passes, while 2048 bytes gives 2 and is rejected.
			if (file.getFileSize() / 1024 > filesize) {
				throw new Exception("上传文件过大,文件大小不能大于" + filesize + "KB");
			}
			String temp = fPath + filename; 
			File f = new File(temp);
			fos = new FileOutputStream(f);
			is = file.getInputStream();
			int size = 0;
			// Bytes are copied one at a time until read returns -1 at the end of the stream.
			while ((size = is.read()) != -1) {
				fos.write(size);
			}
			
		}catch(Exception e){
		   e.printStackTrace();
		   // The exception is rethrown so that each caller turns it into its error forward.
		   throw e;
		}finally{
			// The nested finally blocks ensure the output stream is closed even if closing the
			// input stream throws.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
		// The returned value is only the generated file name, not a path.
		return filename;
	}
	
	/**
	 * Checks a service reply in a fixed order and stops at the first problem: null, then the
	 * failure flag, then the exception flag. The !iserror guards keep getFailFlag from being
	 * called on a null reply and keep the first message in errorMessage.
	 */
	private boolean isError(final CommandResponse commandResponse, final HttpServletRequest request) {
        boolean iserror = false;
        if (!iserror && commandResponse == null) {
            request.setAttribute("errorMessage", "没有完成调用");
            iserror = true;
        }
        if (!iserror && commandResponse.getFailFlag()) {
            request.setAttribute("errorMessage", "调用错误信息!" + commandResponse.getRetMsg());
            iserror = true;
        }
        if (!iserror && commandResponse.getIsException()) {
            request.setAttribute("errorMessage", "调用异常信息!" + commandResponse.getRetMsg());
            iserror = true;
        }
        return iserror;
    }
	
	/**
	 * Writes the text as the whole response body and closes the writer, so it must be the last
	 * output of the request.
	 */
	private void Write2Page(String json,HttpServletResponse response) throws IOException {
		final PrintWriter pw = response.getWriter();
		pw.write(json);
		pw.close();
	}
}
