/*
 * Handles the milestone-deviation report, which has a main grid and an auxiliary grid. execute
 * sends the base filters plus mstype to genReportService under meilstoneDevReport and receives one
 * JSON fragment per grid. For the page, the thegrid parameter picks which fragment to send. For
 * Excel, both fragments are parsed into rows and exported together as two sheets whose titles come
 * from getTheExcelTitles. setRequest must run first, since getExelName reads the template
 * parameters from the per-thread request.
 */
package com.galnevia.web.action.report.stdreport;

import com.galnevia.business.utils.exportExcelUtil.ExportExByTemplate;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.tools.ChartTool;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @description 里程碑进度偏差分析
 *
 *
 */
public class MilestoneDevAction extends GenReportAction {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse response) {
		setRequest(req);
		//获取当前用户信息
		UserInfo uinfo = (UserInfo)req.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		HashMap hm = new HashMap();
		//设置字符集
		setCharSet(req);
		
		//取得请求方法
		String themethod = req.getParameter("themethod");
		//统一的返回记录数
		int totalProperty = 2;
		
		CommandResponse response_c = null;//统一的响应信息
		String jsonStr1 = null;//统一的结果输出类型
		String jsonStr2 = null;//统一的结果输出类型
		try{
			// Only meilstoneDevReport is handled: other names return null, and a missing themethod
			// throws into the catch.
			if(themethod.equalsIgnoreCase("meilstoneDevReport")){
				setData(hm, req);
				response_c = tran.doProcess(hm, "meilstoneDevReport", "genReportService", uinfo);
				if (isError(response_c, req)){
	                return mapping.findForward("error");
	            }
				// jsonStr1 holds the main grid rows and jsonStr2 the auxiliary rows. Both are kept
				// because an Excel export needs the two together.
				jsonStr1 = (String)response_c.getData().get("jsonStr1");
				jsonStr2 = (String)response_c.getData().get("jsonStr2");
				//统一设置数据输出
				returnData(req,response,jsonStr1,jsonStr2,totalProperty);
				return null;
			}else{
				return null;
			}		
		}catch(Exception e){
			//异常的话提示
			req.setAttribute("errorMessage","未知的错误信息!"+e.getMessage());
			return mapping.findForward("error");
		}
	}
	protected ExportExcelUtilVO[] getTheExcelTitles(){
		// Index 0 is the main sheet and index 1 the auxiliary one. dumpExcel fills data[0] and
		// data[1] in the same order, so swapping either side pairs titles with the wrong rows.
		ExportExcelUtilVO[] ret = new ExportExcelUtilVO[2];
//主表
  		ExportExcelUtilVO vo1 = new ExportExcelUtilVO();
  		vo1.setFilename("里程碑进度偏差");
  		ExportExcelTitleVO t1 = new ExportExcelTitleVO();
  		// Column names must equal the upper-cased JSON keys from getData, so a key vari in the
  		// fragment fills the VARI column.
  		t1.setName("VARI".toUpperCase());
  		t1.setDisplayName("偏差");
  		ExportExcelTitleVO t2 = new ExportExcelTitleVO();
  		t2.setName("NUM".toUpperCase());
  		t2.setDisplayName("里程碑数量");
  		ExportExcelTitleVO t3 = new ExportExcelTitleVO();
  		t3.setName("REMARK".toUpperCase());
  		t3.setDisplayName("备注");
  		t3.setWidth(250);
  		
  		vo1.getTitleVOList().add(t1);
  		vo1.getTitleVOList().add(t2);
  		vo1.getTitleVOList().add(t3);
  		
//辅表
  		ExportExcelUtilVO vo2 = new ExportExcelUtilVO();
  		vo2.setFilename("里程碑进度偏差辅表");
  		t1 = new ExportExcelTitleVO();
  		t1.setName("VARI".toUpperCase());
  		t1.setDisplayName("指标");
  		t2 = new ExportExcelTitleVO();
  		t2.setName("NUM".toUpperCase());
  		t2.setDisplayName("数值");
  		vo2.getTitleVOList().add(t1);
  		vo2.getTitleVOList().add(t2);
  		
  		ret[0] = vo1;
  		ret[1] = vo2;
  		return ret;
	}
	@Override
	protected void setData(HashMap hm, HttpServletRequest req) {
		super.setData(hm, req);
		String mstype = req.getParameter("mstype");
		// An empty mstype is stored as null. A missing mstype parameter throws, and execute
		// reports it as an error.
		hm.put("mstype", mstype.equals("")?null:mstype);
	}
	protected void returnData(HttpServletRequest request,
			HttpServletResponse response, String jsonStr1, String jsonStr2, int totalProperty) throws IOException {
		if(request.getParameter("dumpExcel").equals("0")){
			//需要将数据设置成jason格式
			String jsonStr = "";
			// thegrid "first" sends the main rows; any other value sends the auxiliary rows.
			if(request.getParameter("thegrid").equals("first"))jsonStr = jsonStr1;
			else jsonStr = jsonStr2;
			Write2Page("{'successProperty':true,'totalProperty':'"+totalProperty+"',"+"root:["+
					jsonStr+"]}", response);			
		}else{
			//需要导出excel文件
			dumpExcel(getTheExcelTitles(),jsonStr1,jsonStr2,  response);
		}
	}
	@Override
	protected void genChart(HttpServletRequest request, String jsonStr) {
		ChartTool ct = new ChartTool();
		ct.genChart(request, jsonStr);
	}
	protected void dumpExcel(ExportExcelUtilVO[] excelvo, String jsonStr1,String jsonStr2,
			HttpServletResponse response) {
		Vector[] data = new Vector[2];
		data[0] = getData(jsonStr1);
		data[1] = getData(jsonStr2);
		String exelName = getExelName(excelvo,data);
		// A null name, which getExelName returns after any export failure, is reported as success
		// false instead of as a file name.
		String ret = exelName == null ? "{'success':false}" : "{'success':true,'fileName':'"+exelName+"'}";
		try {
			response.getWriter().write(ret.replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	protected String getExelName(ExportExcelUtilVO[] excelvo,Vector[] data){
		HttpServletRequest request = currentRequest.get();
		try {
			//在控制器这层加入模板文件的判定
			if(request!=null ){
				// A non-empty excelTemplate selects the template exporter, and its name must pass
				// isRelativeTemplatePath. Without a request or a template, both sheets go to the
				// plain exporter. Any exception is printed and gives null.
				if(request.getParameter("excelTemplate")!=null && !request.getParameter("excelTemplate").equals("")){
					String template = request.getParameter("excelTemplate");
					if(!isRelativeTemplatePath(template)){
						throw new IllegalArgumentException("invalid excelTemplate: " + template);
					}
					String conix = request.getParameter("xAxis");
					String coniy = request.getParameter("yAxis");
					return new ExportExByTemplate().export(excelvo, data, template, conix, coniy);
					
				}else{
					return new ExportExcelUtil().exportExcel(excelvo, data);
				}
			}else{
				return new ExportExcelUtil().exportExcel(excelvo, data);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Repeats the base class check because that one is private. For example, reports/ms.xls
	 * passes, while /ms.xls, D:ms.xls and x/../ms.xls fail.
	 */
	private static boolean isRelativeTemplatePath(String name) {
		if (new File(name).isAbsolute() || name.startsWith("/") || name.startsWith("\\") || name.indexOf(':') >= 0) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}
}
