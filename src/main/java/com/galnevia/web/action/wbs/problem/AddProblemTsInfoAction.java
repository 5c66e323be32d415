/*
 * Does the same job as AddProblemInfoAction for the "addProblemInfo" command of
 * "problemTsService". It builds the same ProblemVO and attachment records and adds routing data:
 * the ustepid and productpm arrays as "stepid" and "processUserID", along with "zx", "flowid" and
 * the session user id. Uploads are refused when no storage path is configured, and any upload
 * error ends the request on the error page before the command runs. A good response always
 * forwards to "success", whatever fromType holds.
 */
package com.galnevia.web.action.wbs.problem;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.problem.vo.ProblemVO;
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

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.springframework.web.bind.RequestUtils;

public class AddProblemTsInfoAction extends Action {

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm,
	 *      javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute( ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response ) {
		// Read without a null check, yet its getUserID goes into the arguments before any upload,
		// so the session must hold it.
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo" );

		TranUtil tranUtil = new TranUtil();

		// The text "null" is mapped to "0" so that the parseInt below does not throw on it.
		String projectId = RequestUtils.getStringParameter( request,
				"projectID", "0" );
		if ( projectId.equals( "null" ) )
			projectId = "0";
		String fromType = request.getParameter( "fromType" );
		String addNewId = request.getParameter( "addnewid" );
		String typeId = request.getParameter( "typeID" );
		String from = request.getParameter( "from" ); // 是从这个问题管理后来的，还是从summary后来的
		HashMap addProblemArgs = new HashMap(); // 向后台传递参数就是用这个hashmap填充的

		String variType = RequestUtils.getStringParameter( request, "variType",
				"0" ); // 0表示普通的修改
		addProblemArgs.put( "variType", variType ); // 普通修改，加入修改，状态修改，指定下一步处理人，BUG关闭时修改
		if ( from == null )
			from = "";

		// Passed on as-is and may be null; unlike the step ids, it gets no "0" default.
		String flowId = request.getParameter( "flowid" ); // 流程实例ID
		// start 路由
		String[] ustepids = request.getParameterValues( "ustepid" );
		String[] productPms = request.getParameterValues( "productpm" );
		if ( ustepids == null ) {
			ustepids = new String[] { "0" };
		}
		if ( productPms == null ) {
			productPms = new String[] { "0" };
		}
		// Passed raw, so it is null when the page omits zx.
		addProblemArgs.put( "zx", request.getParameter( "zx" ) );
		addProblemArgs.put( "stepid", ustepids );
		addProblemArgs.put( "processUserID", productPms );
		// end 路由

		addProblemArgs.put( "flowid", flowId );

		addProblemArgs.put( "userID", userInfo.getUserID() );

		tranUtil.setProjectId( Integer.parseInt( projectId ) );

		ProblemVO problemInfo = new ProblemVO();
		problemInfo.setProblemCode( request.getParameter( "problemcode" ) );
		// "0" marks a new problem, which selects oldremark and the addnewid folder.
		String problemId = RequestUtils.getStringParameter( request,
				"problemID", "0" );
		problemInfo.setProblemID( Integer.parseInt( problemId ) );
		problemInfo.setProblemType( RequestUtils.getIntParameter( request,
				"problemType", 0 ) );
		problemInfo.setDescription( RequestUtils.getStringParameter( request,
				"description", "" ) );
		problemInfo.setSuggestSolution( RequestUtils.getStringParameter(
				request, "suggestSolution", "" ) );
		problemInfo.setPrincipalID( RequestUtils.getIntParameter( request,
				"principalID", 0 ) );
		problemInfo.setPrincipalDate( RequestUtils.getStringParameter( request,
				"principalDate", "" ) );
		problemInfo.setStatus( RequestUtils.getIntParameter( request, "status",
				0 ) );

		problemInfo.setSeriousrank( RequestUtils.getIntParameter( request,
				"seriousrank", 0 ) );
		problemInfo.setRemark( problemId.equals( "0" ) ? RequestUtils
				.getStringParameter( request, "oldremark", "" ) : RequestUtils
				.getStringParameter( request, "remark", "" ) ); // 是否为新建,是则remark为oldremark
		problemInfo.setEffectanalyse( RequestUtils.getStringParameter( request,
				"effectanalyse", "" ) );
		problemInfo.setProblemname( RequestUtils.getStringParameter( request,
				"problemname", "" ) );
		problemInfo.setDepartid( RequestUtils.getIntParameter( request,
				"departid", 0 ) );
		problemInfo.setProjectid( RequestUtils.getIntParameter( request,
				"projectid", 0 ) );
		problemInfo.setOwner( RequestUtils.getIntParameter( request, "owner", 0 ) );
		problemInfo.setPriority( RequestUtils.getIntParameter( request,
				"priority", 0 ) );
		problemInfo.setReqenddate( RequestUtils.getStringParameter( request,
				"reqenddate", "" ) );
		problemInfo.setReqstartdate( RequestUtils.getStringParameter( request,
				"reqstartdate", "" ) );

		// For example, variType "6" is above 5, so principalID comes from newassignuser. A
		// non-numeric value other than "1" makes parseInt throw.
		if ( variType.equals( "1" ) || Integer.parseInt( variType ) > 5 ) { // 分配给新的主管人员
			problemInfo.setPrincipalID( RequestUtils.getIntParameter( request,
					"newassignuser", 0 ) );
		}
		if ( variType.equals( "3" ) ) {// BUG指派
			problemInfo.setOwner( CommonUtilFunction.parseInt( request
					.getParameter( "newowner" ) ) );
		}

		addProblemArgs.put( "problemInfo", problemInfo );
		addProblemArgs.put( "addnewid", addNewId );

		List characList = ObjectCharac.getCharacListFromRequest( request,
				userInfo );
		addProblemArgs.put( "characList", characList );

		FormFile[] fileTemp = ( (UploadFileArrayForm) form ).getFileTemp();

		WebUtil webUtil = new WebUtil();
		// The index is appended later, so files from one request get different names, such as
		// "project" + randKey + "0" and "project" + randKey + "1".
		String randKey = String.valueOf( new Date().getTime() )
				+ webUtil.getRandom( 10000 );

		// 新增加与已有文件列表里文件的更新反映
		String[] fileInfoId = request.getParameterValues( "fileinfoid" ); // 页面提交的文件ID列表
		List fileTempList = null;
		List fileInfoList = new ArrayList();

		String baseDir = "";
		try {
			baseDir = Environment.getInstance().getParameter(
					"FileManagerPath" ).getValue();
		}
		catch ( SystemConfigException e1 ) {
			e1.printStackTrace();
		}

		try {
			// 解决文件中部有空文件引起数组空指针的问题
			List tempList = new ArrayList();
			// Null slots are dropped so that the index counts only real uploads.
			if ( fileTemp != null )

				for ( int jj = 0; jj < fileTemp.length; jj++ ) {
					if ( fileTemp[ jj ] != null )
						tempList.add( fileTemp[ jj ] );
				}

			if ( fileTemp != null )
				for ( int i = 0; i < tempList.size(); i++ ) {
					FormFile file = (FormFile) tempList.get( i );
					if ( file == null || file.getFileName() == null
							|| file.getFileName().equals( "" ) )
						continue;

					String fileName = file.getFileName();
					// 处理IE和mozila中不同通路后缀格式
					String fileA = fileName.replaceAll( "\\\\", "/" );
					fileName = fileA.substring(
							fileA.lastIndexOf( "/" ) + 1, fileA.length() );

					if ( fileName == null || fileName.equals( "" ) )
						continue;

					String fileSuffix = "";
					// "a.tar.gz" gives ".gz", and a name without a dot gives "".
					if ( fileName.indexOf( "." ) != -1 ) {
						fileSuffix = fileName.substring( fileName
								.lastIndexOf( "." ) );
					}

					// 生产一个唯一的名字
					String fileEName = "project" + randKey + i;

					String savePath = "文档管理/问题文档/Problem/"
							+ ( problemId.equals( "0" ) ? addNewId : problemId );

					String filePath = fileEName + fileSuffix;

					// Checked before any folder is created, so a failed config lookup ends on the
					// error page with no files written.
					if ( baseDir == null || baseDir.equals( "" ) ) {
						throw new IOException( "未配置文件存储路径" );
					}
					File problemRoot = new File( baseDir
							+ "/文档管理/问题文档/Problem" );
					File saveTarget = new File( baseDir + "/" + savePath
							+ "/" + fileName );
					// A folder id such as "../x" resolves outside Problem and is rejected.
					if ( !isWithin( problemRoot, saveTarget ) ) {
						throw new IOException( "无效的文件路径: " + savePath );
					}

					try {

						if ( fileTemp != null ) {
							File savePathFile = new File( baseDir + "/"
									+ savePath );
							if ( !savePathFile.exists() ) {
								savePathFile.mkdirs();
							}

							File saveFile = new File( baseDir + "/" + savePath
									+ "/" + filePath );
							FileOutputStream fos = new FileOutputStream(
									saveFile );
							// The nested finally blocks close both streams even when copying
							// fails.
							try {
								InputStream is = file.getInputStream();
								try {
									int len = 0;
									while ( ( len = is.read() ) != -1 ) {
										fos.write( len );
									}
								}
								finally {
									is.close();
								}
							}
							finally {
								fos.close();
							}
						}
					}
					catch ( Exception e ) {
						e.printStackTrace();
						throw e;
					}

					FIleInfoVO fileInfoVO = new FIleInfoVO();
					fileInfoVO.setFilePath( savePath );
					fileInfoVO.setFileVersion( 0 ); // 0:初始版本
					fileInfoVO.setOriginalFileName( fileName );
					fileInfoVO.setStage( 0 ); // 0表示申请阶段，1表示批准阶段，2表示综合评审阶段
					fileInfoVO.setUploadTime( new Date() );
					fileInfoVO.setUploadUser( Integer.parseInt( userInfo
							.getUserID() ) );
					// url adds the generated name to the folder kept in filePath.
					fileInfoVO.setUrl( "/" + savePath + "/" + filePath );// 这个保存与文件路径是不同的
					fileInfoVO.setWbsid( Integer.parseInt( problemId ) );
					fileInfoVO.setProjectid( Integer.parseInt( projectId ) );
					fileInfoList.add( fileInfoVO );

				}

		}
		catch ( Exception e ) {
			e.printStackTrace();
			request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
			return mapping.findForward( "error" );
		}

		addProblemArgs.put( "fileInfoList", fileInfoList );
		addProblemArgs.put( "fileinfoid", fileInfoId ); // 上传过来的文件ID列表
		try {
			// The only difference from AddProblemInfoAction's call is the service name.
			CommandResponse response1 = tranUtil.doProcess( addProblemArgs,
					"addProblemInfo", "problemTsService", userInfo );
			if ( response1 == null ) {
				request.setAttribute( "errorMessage", "没有完成调用" );
				return mapping.findForward( "error" );
			}
			// A null response is checked first, then the fail flag, then the exception flag.
			if ( response1.getFailFlag() ) {
				request.setAttribute( "errorMessage", "调用错误信息!"
						+ response1.getRetMsg() );
				return mapping.findForward( "error" );
			}
			else if ( response1.getIsException() ) {
				request.setAttribute( "errorMessage", "调用异常信息!"
						+ response1.getRetMsg() );
				return mapping.findForward( "error" );
			}

			request.setAttribute( "typeID", typeId );
			request.setAttribute( "projectID", projectId );

			request.setAttribute( "successMessage", response1.getRetMsg() );

			// This is the id returned by the command, so for a new problem it replaces the
			// submitted "0".
			request.setAttribute( "problemID", response1.getData().get(
					"retproblemid" ) );
			request.setAttribute( "fromType", fromType ); // 标识从哪里做的修改

			return mapping.findForward( "success" );
		}
		catch ( CommandException e ) {
			request.setAttribute( "errorMessage", "未知的错误信息!" + e.getMessage() );
			return mapping.findForward( "error" );
		}
	}

	/**
	 * Appending the separator stops sibling folders with a longer name from matching, and the base
	 * folder itself returns false.
	 */
	private static boolean isWithin( File base, File target )
			throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith( basePath + File.separator );
	}
}
