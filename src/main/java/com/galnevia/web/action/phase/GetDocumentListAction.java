/*
 * Returns one page of the files attached to a project phase as grid data written into the
 * response. The start and limit offsets become a 1-based page number. That number, the sort
 * settings, the object ids and the configured FileManagerPath are sent to the phaseManageService
 * "getDocumentList" command. Each returned FIleInfoVO becomes one row, with its category and
 * status ids replaced by display names from DictionaryPara lists. The total comes from rowTotal.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetDocumentListAction extends Action{
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();		
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		String projectID = request.getParameter("projectID");
		String phaseID = request.getParameter("phaseID");
		// An absent sort or dir parameter is sent as "" rather than null.
		String sortObj = request.getParameter("sort")==null?"":request.getParameter("sort");
		String dirObj = request.getParameter("dir") == null?"":request.getParameter("dir");
		String start = request.getParameter("start");
		String limit = request.getParameter("limit");
		// Integer division maps the offset to a page: start 40 with limit 20 gives 40/20+1 = 3,
		// and start 45 also gives 3. This runs before the try block, so a limit of "0" throws
		// ArithmeticException and a missing value throws NumberFormatException.
		String currentPage = String.valueOf(Integer.parseInt(start)/Integer.parseInt(limit)+1);
        String infoobjectid = request.getParameter("infoobjectid");
        String filePath = "";
        try {
            // If FileManagerPath cannot be read, the exception is printed and systempath is sent
            // as "".
            filePath = Environment.getInstance().getParameter("FileManagerPath").getValue();
        } catch (SystemConfigException e) {
            e.printStackTrace();
        }
		// busiobjectid and detailobjectid repeat projectID and phaseID under the names the command
		// also reads.
		String busiobjectid =  projectID;
		String relateobjecttype=request.getParameter("relateobjecttype");
		String detailobjectid=phaseID;
		userInfo.getUserID();
		HashMap param = new HashMap();
		param.put("projectID",projectID);
		param.put("phaseID",phaseID);
		param.put("pageNo",currentPage);
		param.put("pageSize",limit);
		param.put("sortName",sortObj);
		param.put("sortDir",dirObj);	
        param.put("infoobjectid",infoobjectid);
        param.put("systempath",filePath);
        param.put("busiobjectid",busiobjectid);
        param.put("relateobjecttype",relateobjecttype);
        param.put("detailobjectid",detailobjectid);
		StringBuffer strReturn = new StringBuffer();
		try {
			CommandResponse cmdResponse = util.doProcess(param,"getDocumentList","phaseManageService",userInfo);
			if(cmdResponse != null){
				if(cmdResponse.getFailFlag()){
					throw new Exception("调用错误信息!"+cmdResponse.getRetMsg());	
				}
				else if(cmdResponse.getIsException()){
					throw new Exception("调用错误信息!"+cmdResponse.getRetMsg());			
				}
				else{
					List fileList = (List)cmdResponse.getData().get("filesList");
					StringBuffer arrayBuf = new StringBuffer();
					// totalProperty is the command's rowTotal across all pages, not the size of
					// this page.
					strReturn.append("{totalProperty:"+cmdResponse.getData().get("rowTotal").toString());	
					strReturn.append(",successProperty:true,root:[");					
					// Both dictionary lists are fetched once per request, before the row loop.
					DictionaryPara dp = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
					
					List fileTypeIDList = dp.getValue("CFG_FILE_FileTypeID");
					List statusList = dp.getValue("CFG_FILE_STATUS");
					for(int i=0;i<fileList.size();i++){
						FIleInfoVO fileInfo = (FIleInfoVO)fileList.get(i);					
						arrayBuf.append("{'originalFileName':'"+jsText(fileInfo.getOriginalFileName())+"',");
						arrayBuf.append("'fileInfoID':'"+jsText(fileInfo.getFileinfoid())+"',");	
						arrayBuf.append("'canDel':'"+jsText(fileInfo.statvo.canDel())+"',");	
						// The path and original name are URL-encoded, so their output has only
						// letters, digits, ".-*_", "+" and "%" and fits inside the single quotes.
						arrayBuf.append("'filePath':'"+URLEncoder.encode(fileInfo.getAllpath())+"',");
						arrayBuf.append("'fileName':'"+URLEncoder.encode(fileInfo.getOriginalFileName())+"',");
						arrayBuf.append("'fileSize':'"+jsText(fileInfo.getFilesize())+"',");
						String fileTypeIDName="";
						// The scan covers the whole list and each pinfo.value must parse as an
						// int. If several entries match, the last one wins, and no match leaves
						// "". For example, category 2 with entries valued "1" and "2" takes the
						// second entry's name.
						for(int j=0;j<fileTypeIDList.size();j++){
							ParaInfo pinfo = (ParaInfo) fileTypeIDList.get(j);
							if(fileInfo.getCategoryID()==Integer.parseInt(pinfo.value)){
								fileTypeIDName = pinfo.name;
							}
						}
						arrayBuf.append("'fileTypeID':'"+jsText(fileTypeIDName)+"',");
						String statusName="";
						// Status names are resolved the same way, with the last matching entry
						// winning and "" when none matches.
						for(int j=0;j<statusList.size();j++){
							ParaInfo pinfo = (ParaInfo) statusList.get(j);
							if(fileInfo.getStatusID()==Integer.parseInt(pinfo.value)){
								statusName = pinfo.name;
							}
						}
						arrayBuf.append("'status':'"+jsText(statusName)+"',");		
						arrayBuf.append("'uploadUserName':'"+jsText(fileInfo.getUploadUserName())+"',");	
						// The upload time closes the row object, and the comma below separates
						// rows except after the last one.
						arrayBuf.append("'uploadTime':'"+jsText(fileInfo.getUploadTime())+"'}");
						if(i!= fileList.size()-1){
							arrayBuf.append(",");
						}
					}	
					arrayBuf.append("]}");
					strReturn.append(arrayBuf.toString());
				}							
			}
			else{
				throw new Exception("没有完成调用");	
			}		
		} catch (CommandException e) {
			// Both error paths report successProperty:true and carry the message only in
			// _errMessage of a single row.
			strReturn.append("{successProperty:true,root:[{_errMessage:'"+jsText(e.getMessage())+"'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			strReturn.append("{successProperty:true,root:[{_errMessage:'"+jsText(e.getMessage())+"'}]}");
		}
		try {
			response.getWriter().write(strReturn.toString().replaceAll("\n","").replaceAll("\r",""));			
			response.getWriter().close();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	/**
	 * Same escaping as the other actions. Null becomes "null", and quotes, backslashes, line
	 * terminators, angle brackets and ampersands are replaced by backslash escapes.
	 */
	private static String jsText(Object value){
		String s = String.valueOf(value);
		StringBuffer buf = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '\\': buf.append("\\\\"); break;
				case '\'': buf.append("\\'"); break;
				case '"': buf.append("\\\""); break;
				case '\n': buf.append("\\n"); break;
				case '\r': buf.append("\\r"); break;
				case '<': buf.append("\\u003c"); break;
				case '>': buf.append("\\u003e"); break;
				case '&': buf.append("\\u0026"); break;
				case 0x2028: buf.append("\\u2028"); break;
				case 0x2029: buf.append("\\u2029"); break;
				default: buf.append(c);
			}
		}
		return buf.toString();
	}

}
