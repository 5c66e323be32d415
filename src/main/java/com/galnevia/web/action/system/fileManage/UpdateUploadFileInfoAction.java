/*
 * Struts action that replaces the content of a stored file with a multipart upload and updates its
 * record. It rejects uploads over the kilobyte limit held in the CFG_FILESIZE dictionary entry. It
 * builds the stored name from the submitted base name plus the uploaded file's extension. It then
 * sends a FIleInfoVO, the FormFile and the configured root path to the updatefile command of
 * fileManageService. The outcome selects the error forward, the success forward or, for fromtype
 * upload1, success1.
 */
package com.galnevia.web.action.system.fileManage;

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
import com.galnevia.web.form.UploadFileForm;

import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class UpdateUploadFileInfoAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {

		// The form bound to this action must be an UploadFileForm, or the cast throws
		// ClassCastException.
		FormFile file = ((UploadFileForm) form).getFile();
		UserInfo u = (UserInfo) request.getSession().getAttribute("userInfo");
		// folderPath is only echoed back to the next view, while parentpath is the value stored on
		// the file record.
		String parentpath = request.getParameter("folderPath");
		String parentfolderpath = request.getParameter("parentpath");
		String remark = request.getParameter("remark");
		String fileinfoid = request.getParameter("fileinfoid");
		String filename = request.getParameter("filename");
		String controlflag =request.getParameter("control");
		// control, fromtype and fileinfoid get defaults when missing, so the later parse and
		// equals calls have values; a missing fileinfoid reaches the command as 0.
		if(controlflag==null){
			controlflag="0";
		}
		String fromType = request.getParameter("fromtype");
		if(fromType==null){
			fromType="";
		}
		if(fileinfoid==null){
			fileinfoid="0";
		}
		String uploadPath="";
		try {
			uploadPath=Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e1) {
			e1.printStackTrace();
		}
		//获取文件最大值
		DictionaryPara dictionaryPara = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
        List fileSizeP = dictionaryPara.getValue("CFG_FILESIZE");
        int fileSize = 0;
        // Only the first entry of CFG_FILESIZE is read, and it must parse as an integer.
        fileSize=Integer.parseInt(((ParaInfo)fileSizeP.get(0)).value);
		long uploadFileSize=file.getFileSize();
		// Integer division drops the remainder. With a limit of 100, a file of 103,423 bytes gives
		// 100 and passes, while 103,424 bytes gives 101 and is rejected.
		if(uploadFileSize/1024>fileSize){
			request.setAttribute("errorMessage", "调用错误信息!上传文件过大,文件大小不能大于"
					+ fileSize+"KB");
			return mapping.findForward("error");
		}
		String uploadFileName = file.getFileName();
		// 无扩展名时不追加后缀
		int extIndex = uploadFileName.lastIndexOf(".");
		// The extension starts at the last dot. With filename budget, an upload named
		// report.v2.pdf becomes budget.pdf, and one named README becomes budget.
		String originalfilename = filename + (extIndex < 0 ? "" : uploadFileName.substring(extIndex,uploadFileName.length()));
		// 设置文件对象
		FIleInfoVO fileinfo = new FIleInfoVO();
		fileinfo.setParentpath(parentfolderpath);
		fileinfo.setFileinfoid(Integer.parseInt(fileinfoid));
		fileinfo.setOriginalFileName(originalfilename);
		fileinfo.setUploadUser(Integer.parseInt(u.getUserID()));
		fileinfo.setUploadUserName(u.getUserName());
		fileinfo.setRemark(remark);
		fileinfo.setControlflag(Integer.parseInt(controlflag));
		TranUtil tu = new TranUtil();
		// 开始封装命令接口
		HashMap map = new HashMap();
		map.put("fileinfo", fileinfo);
		map.put("upload", file);
		map.put("systempath", uploadPath);
		try {
			CommandResponse cr = tu.doProcess(map, "updatefile",
					"fileManageService", u);
			if (cr == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cr.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			} else if (cr.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cr.getRetMsg());
				return mapping.findForward("error");
			}

			cr.getData();
			request.setAttribute("fileinfoid",fileinfoid);
			request.setAttribute("folderPath",parentpath);
			request.setAttribute("successMessage",cr.getRetMsg());
			// fromtype is reset to empty for the next view, while the received value still chooses
			// between success1 and success.
			request.setAttribute("fromtype","");
			if(fromType.equals("upload1")){
				return mapping.findForward("success1");				
			}
			return mapping.findForward("success");
		} catch (CommandException e) {
			
			request.setAttribute("errorMessage", "未知的错误信息!"
					+ e.getMessage());
			return mapping.findForward("error");
		}
	}
	

}
