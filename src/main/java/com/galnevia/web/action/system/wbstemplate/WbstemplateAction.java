/*
 * Handles the WBS template operations named by the request's action parameter. Request parameters
 * are copied into a map, with missing numeric values defaulted to "0" and missing text to "". The
 * map is sent to the wbstemplateService under the action name. For "edit", getAppendix first saves
 * uploaded files under the FileManagerPath root and adds their records to the same map, so it must
 * run before the service call. The service's list, xml and m values become request attributes;
 * four actions then redirect to the project's task tree, and the rest forward to a mapping named
 * like the action.
 */
package com.galnevia.web.action.system.wbstemplate;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileArrayForm;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class WbstemplateAction extends Action {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		//用户信息
		HttpSession session = request.getSession();
		TranUtil trans = new TranUtil();
		CommandResponse res = null;
		UserInfo userInfo=(UserInfo)session.getAttribute("userInfo");
		String action = request.getParameter("action");

		HashMap h = new HashMap();

		String id = request.getParameter("id");
		// For "stat" and "list4edit" the id comes from tid instead; the request attribute keeps
		// the raw value, which may be null, while the map gets "0" for null.
		if(action.equals("stat") || action.equals("list4edit")){
			id = request.getParameter("tid");
		}
		h.put("id",id == null ?"0" :id);
		request.setAttribute("id",id);
		
		String projectid = request.getParameter("projectid");
		h.put("projectid",projectid == null ?"0" :projectid);
		
		String originid = request.getParameter("originid");
		h.put("originid",originid == null ?"0" :originid);
		
		String name = request.getParameter("name");
		h.put("name",name == null ?"" :name);

		String description = request.getParameter("description");
		h.put("description",description == null ?"" :description);
		
		String stat = request.getParameter("stat");
		h.put("stat",stat == null ?"0" :stat);
		
		String wbsid = request.getParameter("wbsid");
		h.put("wbsid",wbsid == null ?"0" :wbsid);
		request.setAttribute("wbsid",wbsid);
		
		String option1 = request.getParameter("option1");
		h.put("option1",option1 == null ?"0" :option1);
		
		String option2 = request.getParameter("option2");
		h.put("option2",option2 == null ?"0" :option2);
		
		String option3 = request.getParameter("option3");
		h.put("option3",option3 == null ?"0" :option3);
		
		String templateid = request.getParameter("templateid");
		h.put("templateid",templateid == null ?"0" :templateid);

		// Multi-valued pjtype and rttype are joined with underscores, so values 1 and 3 give
		// "1_3", and no values give an empty string.
		String[] pjtype = request.getParameterValues("pjtype");
		String[] rttype = request.getParameterValues("rttype");
		String temppjtype="";
		if(pjtype != null){
			for(int i = 0 ; i < pjtype.length ; i++){
				if(i == 0){
					temppjtype = temppjtype + pjtype[i];
				}else{
					temppjtype = temppjtype + "_" + pjtype[i];
				}
			}
		}
		String temprttype = "";
		if(rttype != null){
			for(int i = 0 ; i < rttype.length ; i++){
				if(i == 0){
					temprttype = temprttype + rttype[i];
				}else{
					temprttype = temprttype + "_" + rttype[i];
				}
			}
		}
			
		String departmentid = request.getParameter("departmentID");
		h.put("departmentID",departmentid == null ?"0" :departmentid);
		h.put("rttype",temprttype);
		h.put("pjtype",temppjtype);

		if(action.equals("edit")){
			try {
				// id is passed here as the projectid argument. On an exception the error page is
				// shown and the service call does not run.
				getAppendix(id,wbsid,mapping,form,request,userInfo,h);
			} catch (Exception e1) {
				e1.printStackTrace();
				return mapping.findForward("error");
			}
		}
		
		try {
			// The action name is passed unchanged as the service command and is later reused as
			// the forward name.
			res = trans.doProcess(h, action, "wbstemplateService", userInfo);
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (res.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
				return mapping.findForward("error");
			}
			HashMap map = res.getData();
			// A null data map skips these attributes, but the success message and display flag
			// below are still set.
			if(map != null){
				request.setAttribute("list",map.get("list"));
				request.setAttribute("xml",map.get("xml"));
				request.setAttribute("m",map.get("m"));
				if(action.equals("edit")){
					request.setAttribute("flg","1");
				}
			}
			request.setAttribute("successMessage", res.getRetMsg());
			request.setAttribute("displayFlag", new Integer(res.getDisplayFlag()));
		}  catch (CommandException e1) {
			request.setAttribute("errorMessage", "未知的错误信息!" + e1.getMessage());
			return mapping.findForward("error");
		}
		
		// These actions end on the task tree page; returning null after the redirect tells Struts
		// the response is already handled, so no forward is processed.
		if(action.equals("removewbs")
			|| action.equals("copy")
			|| action.equals("checkin")
			|| action.equals("checkout")){
			
			String url = "/project/wbs/task/initTaskTreeAction.do?projectID=" + projectid;
			try {
				response.sendRedirect(url);
			} catch (IOException e) {
				e.printStackTrace();
				request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
				return mapping.findForward("error");
			}
			return null;
		}
		
		return mapping.findForward(action);
	}

	/**
	 *添加附件
	 * @throws Exception 
	 */
	private  void getAppendix(String projectid,String wbsid,ActionMapping mapping,ActionForm form,HttpServletRequest request,UserInfo userInfo, HashMap h) throws Exception {
		// The form must be an UploadFileArrayForm; any other type throws here, and the caller then
		// shows the error page.
		UploadFileArrayForm uFailArrayFrom=(UploadFileArrayForm)form;
		FormFile[] formfile=uFailArrayFrom.getFileTemp();
		// 用于生成唯一文件名称
		WebUtil wu = new WebUtil();
		Date tempDate = new Date();
		String tempDateStr = Long.toString(tempDate.getTime())+ wu.getRandom(10000);
		
		String fileinfoid[]=request.getParameterValues("fileinfoid");
		
		// Builds a comma list of the file ids the form keeps, starting from "0" so it is never
		// empty: ids 5 and 7 give "0,5,7".
		String undel="0";
		if(fileinfoid != null){
			for (int f = 0; f < fileinfoid.length; f++) {
				undel = undel + "," + fileinfoid[f];
			}
		}
		
		ArrayList fileInfoList = new ArrayList();
		
		//获取DSK上文件保存的根路径
		String fileManagerPath = "";
		// If the setting cannot be read, the error is only printed and the root stays empty, so
		// the paths built below start at "/".
		try {
			fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		
		try {
			List l = new ArrayList();
			// Null slots in the upload array are dropped first, so the index fi counts only real
			// files.
			if(formfile != null){
				for(int f = 0 ;f < formfile.length ; f++ ){
					if(formfile[f] != null){
						l.add(formfile[f]) ;
					}
				}
			}
			if(formfile != null){
				for(int fi = 0 ; fi < l.size() ; fi++){
					// 文件信息实例
					FIleInfoVO fileinfo = new FIleInfoVO();
					FormFile formFile=(FormFile)l.get(fi);
					if(formFile==null || formFile.getFileName()==null || formFile.getFileName().equals("")){
						continue;
					}
					String fn = formFile.getFileName();
					// Backslashes become slashes before the last path segment is taken, so a
					// browser-sent C:\docs\a.txt yields a.txt.
					fn = fn.replaceAll("\\\\", "/");
					String tfn = fn.substring(fn.lastIndexOf("/")+1,fn.length());
					// 当文件名称为空的时候：无视！
					if(tfn==null || tfn.equals("")){
						continue;
					}
					//得到后缀名
					String suffix = "";
					// The suffix starts at the last dot: a.tar.gz gives ".gz", and a name without
					// a dot gets none.
					if(tfn.indexOf(".")!=-1) suffix = tfn.substring(tfn.lastIndexOf("."));
					// 唯一文件名称
					String un = "project" + tempDateStr + fi;
					// 存放文件的（在DSK的）相对路径
					String fp = "文档管理" + "/" + "其他文档" + "/obj_" + projectid + "/" + wbsid;
					// 临时文件
					String tempFile = un  + suffix;
					String fullFp = fp;
					try {
						if(formfile != null){
							File baseDirectory=new File(fileManagerPath + "/" + "文档管理" + "/" + "其他文档");
							File autoFileDirectory=new File(fileManagerPath + "/" + fullFp);
							//生成目标文件
							File myFileOut=new File(fileManagerPath + "/" + fullFp + "/" + tfn);
							// If the folder or the file resolves outside the base directory, for
							// example through ".." in projectid, wbsid or the name, an IOException
							// aborts the whole upload.
							if(!isInside(baseDirectory, autoFileDirectory) || !isInside(autoFileDirectory, myFileOut)){
								throw new IOException("invalid file path: " + fullFp + "/" + tfn);
							}
							if(!autoFileDirectory.exists()){
								autoFileDirectory.mkdirs();
							}
							//文件字节流
							FileOutputStream fos=new FileOutputStream(myFileOut);
							InputStream fis= null;
							try {
								//得到输入流
								fis= formFile.getInputStream();
								int b;
								// The copy runs byte by byte, and the finally block closes both
								// streams even when a read fails.
								while((b=fis.read())!=-1){
									fos.write(b);
								}
							} finally {
								if(fis != null){
									fis.close();
								}
								fos.close();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						throw e;
					} 
					
					fileinfo.setFilePath(fullFp);
					fileinfo.setFileVersion(0);
					fileinfo.setOriginalFileName(tfn);
					fileinfo.setStage(0);
					fileinfo.setUploadTime(new Date());
					// User id, wbsid and projectid must be numeric strings; a
					// NumberFormatException is caught below, sets errorMessage and is rethrown.
					fileinfo.setUploadUser(Integer.parseInt(userInfo.getUserID()));
					// For projectid 12, wbsid 34 and a.txt this gives /文档管理/其他文档/obj_12/34/a.txt.
					fileinfo.setUrl("/" + fullFp + "/" + tfn);
					fileinfo.setWbsid(Integer.parseInt(wbsid));
					fileinfo.setProjectid(Integer.parseInt(projectid));
					fileinfo.setFilesize(String.valueOf(formFile.getFileSize()));
					fileInfoList.add(fileinfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			throw e;
		}
		// This point is reached only when every file was stored, so the service receives the new
		// records and the kept ids together.
		h.put("fileInfoList",fileInfoList);
		h.put("undel",undel);
		
	}

	/**
	 * Compares canonical paths and adds a trailing separator to the base, so /data/docs2 is not
	 * counted as inside /data/docs, and the base itself is not inside itself.
	 */
	private static boolean isInside(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.startsWith(prefix);
	}
	
}
