/*
 * Serves attachment requests for project reports. Five query actions share one branch that pages
 * the file list and works out the caller's upload and delete levels. The addfile, delfile and
 * setFileStatus actions pass the request's FIleInfoVO to FileDAO and return no data. getAcInt asks
 * AccessChecker for a level and, for a project id other than "0", caps it at the highest lock
 * threshold configured for the project's current status and that function. Errors are logged and
 * flagged with setIsException.
 */
package com.galnevia.process.wbs.projectReport;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.service.ServiceManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.projectReport.dao.FileDAO;
import com.galnevia.process.wbs.projectReport.vo.FIleInfoVO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目周报附件 上传  删除 查询条件查询附件
 */
public class SearchReportFileService extends AbstractService
{

	private ILogger log = LoggerManager.getInstance().create( getClass().getName() );

	public CommandResponse service( Command avc ) throws CommandException
	{
		// 取处理请求类
		CommandRequest acr = ( CommandRequest ) avc;
		// 返回处理后的数据
		CommandResponse acv = new CommandResponse();
		// 取请求
		String sAction = acr.getActionName();
		// 取信息
		HashMap hmData = acr.getData();

		// The DAO is created outside the try, and the page total read after getFileList comes from
		// this same instance.
		FileDAO fileDao = new FileDAO();
		try
		{
			// 条件查询
			if ( sAction.equals( "getContractFile" ) || sAction.equals( "getProjectFile" ) || sAction.equals( "getCompagesProjectFile" ) || sAction.equals( "getProjectContractFile" )
					|| sAction.equals( "getwbstaskfile" ) )
			{
				//页码
				int pageNo = Integer.parseInt( hmData.get( "pageNo" ).toString() );
				// 每页行数
				int pageSize = Integer.parseInt( hmData.get( "pageSize" ).toString() );
				// 所属模块ID
				String moduleID = hmData.get( "CategoryID" ).toString();

				// 条件
				FIleInfoVO fileInfo = ( FIleInfoVO ) hmData.get( "fileinfo" );

				// 用户ID
				String userID = hmData.get( "userID" ).toString();

				// 查询文件
				ArrayList searchFilelist = fileDao.getFileList( dbm, fileInfo, pageNo, pageSize, moduleID );
				// 取页数
				int pageTotal = fileDao.getPageTotal();
				//功能代码:40511 上传权限
				int ac1 = getAcInt( userID, String.valueOf( fileInfo.getWbsid() ), 40511, acr );
				//功能代码:40512 删除权限
				int ac2 = getAcInt( userID, String.valueOf( fileInfo.getWbsid() ), 40512, acr );
				// 返回信息
				HashMap hm = new HashMap();
				hm.put( "filelist", searchFilelist ); //附件信息
				hm.put( "pageTotal", new Integer( pageTotal ) );
				// Both access levels go out as strings, for example "2", not as Integer objects
				// like pageTotal.
				hm.put( "ac1", String.valueOf( ac1 ) ); //上传权限
				hm.put( "ac2", String.valueOf( ac2 ) ); //删除权限
				acv.setData( hm );
			}
			else if ( sAction.equals( "addfile" ) ) // 新增附件
			{
				FIleInfoVO fileInfo = ( FIleInfoVO ) hmData.get( "fileinfo" );
				// 保存附件信息
				fileDao.addFileInfo( dbm, fileInfo );
			}
			else if ( sAction.equals( "delfile" ) ) // 删除附件
			{
				FIleInfoVO fileInfo = ( FIleInfoVO ) hmData.get( "fileinfo" );
				// 删除附件信息
				fileDao.delFileInfo( dbm, fileInfo );
			}
			else if ( sAction.equals( "setFileStatus" ) ) // 设定状态
			{
				FIleInfoVO fileInfo = ( FIleInfoVO ) hmData.get( "fileinfo" );
				// 更新附件状态
				fileDao.setFileStatus( dbm, fileInfo );
			}

		}
		catch ( Exception e )
		{
			log.error( e );
			// Failures set the exception flag and the message, not the fail flag.
			acv.setIsException( true );
			acv.setRetMsg( e.getMessage() );
		}

		// For addfile, delfile and setFileStatus, and for any unknown action, the response carries
		// no data.
		return acv;
	}

	/**
	 * 取权限值
	 * @param userID :用户ID
	 * @param projID :项目ID
	 * @param functionID :功能MODULE ID
	 * @param acr :请求
	 * @return 权限值
	 */
	private int getAcInt( String userID, String projID, int functionID, CommandRequest acr )
	{
		// 返回权限
		int ac = 0;

		// 权限取得
		AccessChecker ac1 = AccessChecker.getInstance();
		// 条件HASH
		HashMap hmac = new HashMap();
		// Any failure here, such as a non-numeric userID or projID, skips the remaining steps and
		// returns the level obtained so far, which is 0 if the lookup was never reached.
		try
		{
			// 项目ID
			hmac.put( "project", new Long( projID ) );
			// 基本信息
			ac1.setDBM( dbm );
			// 权限取得
			ac = ac1.getAccessLevel( Integer.parseInt( userID ), functionID, hmac );

			// 锁临界点取得
			if ( !projID.equals( "0" ) )
			{
				ServiceManager sm = new ServiceManager();
				// 锁临界点
				int ilock = 0;
				// Takes the largest islock among the status-function rows that match the project's
				// current status and this function id.
				StringBuffer sql = new StringBuffer();
				sql.append( "select max(sf.islock) islock from pj_baseinfo bi,cfg_statusfunction sf " ).append( " where bi.currentstatus=sf.projectstatusid " ).append( " and bi.projectid='" )
						.append( projID ).append( "'" ).append( " and sf.functionid=" + functionID );
				// 取得锁临界点
				ilock = dbm.executeQueryInt( sql.toString() );

				// 状态错误锁
				if ( !( ac <= ilock ) )
				{
					// The level never exceeds the lock threshold: level 3 with threshold 1 yields
					// 1, while level 1 with threshold 3 stays at 1.
					ac = ilock;
				}
			}

		}
		catch ( Exception e )
		{
			// 出错时返回已取得的权限值
		}

		// 返回
		return ac;

	}

}
