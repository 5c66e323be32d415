/*
 * Struts dispatch handlers for the Excel import views of an entity, all backed by the
 * "workItemImpExcelService" service through TranUtil.doProcess. The list, save, export and delete
 * handlers print JSON-like text and return null. getEntityViewBaseIno puts the service results
 * into request attributes and forwards to the view-editing JSP. downloadTemplate streams a stored
 * .xls template after checking that its path stays under the template folder and that its first
 * sheet has rows. Saving builds the view and its field list from "<P>"- and comma-delimited
 * request parameters.
 */
package com.galnevia.web.action.system.workitem;

import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.vo.EntityExcelViewFieldVO;
import com.galnevia.process.system.workitem.vo.EntityViewVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class EntityExcelViewAction extends DispatchAction {
	/**
	 * 获得实体excel视图列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @throws IOException
	 */
	public ActionForward getEntityViewList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			// The entityID is passed undecoded.
			hMap.put("entityID", request.getParameter("entityID"));
			
			
			CommandResponse cr=tran.doProcess(hMap, "getEntityViewList", "workItemImpExcelService", userInfo);
			 List<EntityViewVO> entityViewList = (List<EntityViewVO>)cr.getData().get("entityViewList");
			
			
			
			JSONArray daa = JSONArray.fromObject(entityViewList);
			// The reply has the same unquoted-key shape as the other list replies, with
			// totalProperty equal to the number of views.
			String b="{totalProperty:"+entityViewList.size()+",successProperty:true,root:"+daa+"}";
			
			response.getWriter().print(b);
			
			
		} catch (CommandException e) {
			e.printStackTrace();
		}

		
			
		return null;
	}
	/**
	 * 下载Excel模板
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward downloadTemplate(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response){
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
		InputStream is = null;
		try{
			// The raw entityID becomes a folder name in the template path.
			String entityid = request.getParameter("entityID");
			hMap.put("entityID",entityid);
			CommandResponse cr=tran.doProcess(hMap, "downloadTemplate", "workItemImpExcelService", userInfo);
			// With name "Order" the file sought is "Order" plus the fixed suffix and ".xls",
			// inside the folder named after the entityID.
			String name = cr.getData().get("name").toString();
			name = name+"导入模板.xls";
			// Backslashes are turned into forward slashes and every "*" into "&", the same as for
			// the path below, so both sides of the folder check use the same form.
			String basePath = GlobalVariable.realRootPath.concat("/download/entityExcelTemplate").replaceAll("\\\\", "/").replaceAll("\\*", "&");
			String path = GlobalVariable.realRootPath.concat("/download/entityExcelTemplate/"+entityid).replaceAll("\\\\", "/").replaceAll("\\*", "&");	
 			File file = new File(path+"/"+name);
			// The containment check runs before the existence check; an entityID or name that
			// resolves outside basePath gets the same "template missing" message as an absent
			// file.
			if(!isInsideFolder(new File(basePath), file) || !file.exists()){
				throw new Exception("模板不存在，请联系管理员生成模板！");
			}
			is = new FileInputStream(file);
			// The workbook is opened only to confirm that sheet 0 has rows; an empty first sheet
			// closes both and reports that the template is not configured.
			Workbook workBook = Workbook.getWorkbook(is);
			if(workBook.getSheet(0).getRows()==0){
				try{
					is.close();
					workBook.close();
				}catch(Exception e){}
				throw new Exception("模板没有配置，请联系管理员配置模板！");
			}
			//设置对话框表头
			response.setContentType("application/Disposition");
			// The length is cast to int, so this path expects files under 2 GB.
			response.setContentLength((int)file.length());
			//中文文件名需要转码
			String tempName = URLEncoder.encode(name,"UTF-8");
			// The name is URL-encoded so non-ASCII characters survive in the header; a space, for
			// example, becomes "+".
			response.setHeader("Content-Disposition", "attachment;filename="+tempName);
			
			FileInputStream fileInputStream = new FileInputStream(file);
			//用于读取文件的缓冲
			BufferedInputStream bis = new BufferedInputStream(fileInputStream);
			// The buffer holds the whole file, so each read can fill it from offset 0 and the loop
			// stops once read reaches the file length.
			byte bfile[] = new byte[(int)file.length()];
			
			int read = 0;
			int len = 0;
			OutputStream outputStream = response.getOutputStream();
			while(read<file.length()){
				 len = bis.read(bfile,0,(int)file.length());
				 read+=len;
				 //写入响应
				 outputStream.write(bfile, 0, len);
			}
			outputStream.flush();
			//关闭写的缓冲、读的缓冲
			outputStream.close();
			bis.close();
			try{
				is.close();
				workBook.close();
			}catch(Exception e){}
			// On success the handler returns null; on any exception it stores the message in
			// "errorMessage" and forwards to "error".
			return null;
		}catch(Exception e){
			e.printStackTrace();
			request.setAttribute("errorMessage", e.getMessage());
			return mapping.findForward("error");
		}finally{
			try{
				// This closes the first stream again on every path; if it was never opened, the
				// resulting NullPointerException is swallowed here.
				is.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Both paths are made canonical so "." and ".." segments are resolved before the prefix test.
	 * The trailing separator stops a sibling such as "/base/templateX" from matching base
	 * "/base/template".
	 */
	private boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	private int write(String filepath) throws Exception{
		int wc = 0;
		InputStream is = null;
		File f1 = new File(filepath,"iso-8859-1");
		is = new FileInputStream(f1);
		int buffer = (int)f1.length();
		byte[] b = new byte[buffer];
		wc = is.read(b);
		return wc;
	}
	/**
	 * 保存实体excel视图信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveEntityView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			// Both request payloads are built before the service call; exceptions other than
			// CommandException leave this method.
			EntityViewVO entityViewVO = wrapEntityViewBaseInfo(request);
			List<EntityExcelViewFieldVO> entityViewFieldList = wrapEntityViewFieldList(request);
			hMap.put("entityViewVO", entityViewVO);
			hMap.put("entityViewFieldList", entityViewFieldList);
			CommandResponse cr=tran.doProcess(hMap, "saveEntityView", "workItemImpExcelService", userInfo);
			
			
			// The reply echoes the view built from the request, not data returned by the service.
			JSONArray daa = JSONArray.fromObject(entityViewVO);
			String b="{success:true,root:"+daa+"}";
			
			response.getWriter().print(b);
			
			
		} catch (CommandException e) {
			e.printStackTrace();
		}

		return null;
	}
	/**
	 * 将excel视图的详细内容导出到excel
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward exportTemplate(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			hMap.put("entityID", request.getParameter("entityID"));
			
			
			// The fixed success text below is printed once doProcess returns without a
			// CommandException.
			CommandResponse cr=tran.doProcess(hMap, "exportTemplate", "workItemImpExcelService", userInfo);
			
			
			
			
			response.getWriter().print("{success:true,root:[]}");
			
			
		} catch (CommandException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 删除excel视图信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward deleteEntityView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			List<Object> paramList = new ArrayList<Object>();
			// The decoded value is split on "<P>", so "a<P>b" gives the list ["a","b"].
			String[] paramArr = URLDecoder.decode(request.getParameter("paramArr"),"UTF-8").split("<P>");
			for(int i=0;i<paramArr.length;i++){
				paramList.add(paramArr[i]);
			}
			hMap.put("paramList", paramList);
			
			
			
			CommandResponse cr=tran.doProcess(hMap, "deleteEntityView", "workItemImpExcelService", userInfo);
			
			
			
			
			response.getWriter().print("{success:true,root:[]}");
			
			
		} catch (CommandException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * 获得所有字段和已选字段和excel视图基本信息，并将其设置到request里
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getEntityViewBaseIno(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException{
		
		
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");					
		TranUtil tran = new TranUtil();
		HashMap<String, Object> hMap = new HashMap<String, Object>();	
	
		try {
			// Both values go in undecoded and are put back into request attributes for the JSP.
			String entityID = request.getParameter("entityID");
			String viewName = request.getParameter("viewName");
			hMap.put("entityID", entityID);
			hMap.put("viewName", viewName);
			
			CommandResponse cr = tran.doProcess(hMap, "getEntityViewBaseIno", "workItemImpExcelService", userInfo);
			
			List selectableFieldList = (List)cr.getData().get("selectableFieldList");
			List<EntityExcelViewFieldVO> selectedFieldList = (List<EntityExcelViewFieldVO>)cr.getData().get("selectedFieldList");
			EntityViewVO entityViewVO = (EntityViewVO)cr.getData().get("entityViewVO");
			
			
			request.setAttribute("selectableFieldList", selectableFieldList);
			request.setAttribute("selectedFieldList", selectedFieldList);
			request.setAttribute("entityViewVO", entityViewVO);
			request.setAttribute("entityID", entityID);
			request.setAttribute("viewName", viewName);
		} catch (CommandException e) {
			e.printStackTrace();
		}

		// The forward to the JSP happens even after a CommandException, when only some attributes
		// may be set.
		return new ActionForward("/workitem/createEntityExcelView.jsp");
	}
	private EntityViewVO wrapEntityViewBaseInfo(HttpServletRequest request) throws UnsupportedEncodingException{
		EntityViewVO entityViewVO = new EntityViewVO();
		
		// The entityID is kept raw; the other five values are URL-decoded as UTF-8.
		entityViewVO.setEntityID(request.getParameter("entityID"));
		entityViewVO.setViewName(URLDecoder.decode(request.getParameter("viewName"), "UTF-8"));
		entityViewVO.setViewOldName(URLDecoder.decode(request.getParameter("viewOldName"), "UTF-8"));
		entityViewVO.setDescription(URLDecoder.decode(request.getParameter("description"), "UTF-8"));
		entityViewVO.setDisplayName(URLDecoder.decode(request.getParameter("displayName"), "UTF-8"));
		entityViewVO.setSysType(URLDecoder.decode(request.getParameter("sysType"), "UTF-8"));
		return entityViewVO;
	}
	private List<EntityExcelViewFieldVO> wrapEntityViewFieldList(HttpServletRequest request) throws UnsupportedEncodingException{
		List<EntityExcelViewFieldVO> entityViewFieldList = new ArrayList<EntityExcelViewFieldVO>();
		// fieldArr holds "<P>"-separated records of the form
		// "fieldName,sequencekey,width,mustinit"; fieldArr2 is parallel, and the third comma item
		// of each record is the display name. For example, "CODE,1,100,1<P>NAME,2,150,0" yields
		// two fields.
		String fieldArr = URLDecoder.decode(request.getParameter("fieldArr"), "UTF-8");
		String fieldArr2 = URLDecoder.decode(request.getParameter("fieldArr2"), "UTF-8");
		// An empty or blank fieldArr gives an empty list, and fieldArr2 is then not split.
		if (null!=fieldArr && !fieldArr.trim().equals("")) {
			String[] fieldArrs = fieldArr.split("<P>");
			// fieldArr2 must have at least as many records as fieldArr, each with three comma
			// items; otherwise an array index exception is thrown.
			String[] fieldArr2s = fieldArr2.split("<P>");
			
			for (int i = 0; i < fieldArrs.length; i++) {
				
				EntityExcelViewFieldVO entityViewFieldVO = new EntityExcelViewFieldVO();
				entityViewFieldVO.setFieldName(fieldArrs[i].split(",")[0]);
				entityViewFieldVO.setSequencekey(fieldArrs[i].split(",")[1]);
				entityViewFieldVO.setWidth(fieldArrs[i].split(",")[2]);
				entityViewFieldVO.setMustinit(fieldArrs[i].split(",")[3]);
				// Every field saved through this path is marked "0".
				entityViewFieldVO.setIssinglefld("0");
				entityViewFieldVO.setEntityID(request.getParameter("entityID"));
				entityViewFieldVO.setViewName(URLDecoder.decode(request.getParameter("viewName"), "UTF-8"));
				// The display name is URL-decoded once more, after the whole parameter was already
				// decoded above.
				entityViewFieldVO.setDisplayName(URLDecoder.decode(fieldArr2s[i].split(",")[2], "UTF-8"));
				entityViewFieldList.add(entityViewFieldVO);
			}
		}
		return entityViewFieldList;
	}
}
