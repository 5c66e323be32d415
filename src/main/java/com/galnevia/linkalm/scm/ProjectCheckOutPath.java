/*
 * Registers a project's document repository: it asks SCMManageDAO for the project's existing
 * configuration, creates a folder named from the project name and code under the system path, runs
 * svn add and svn ci on it, and inserts a pj_scmconfigure row only if the commit succeeded. The
 * instance field flag carries the outcome of commitFolde and delErrorFile back to the public
 * addControl, which reads it only after the private addControl has run. errStr keeps the latest
 * failure text. Paths come from the gsscm resource bundle, which each constructor reloads into a
 * static field shared by all instances.
 */
package com.galnevia.linkalm.scm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.linkalm.LinkALMException;
import com.galnevia.linkalm.scm.cmd.CommandHandler;
import com.galnevia.linkalm.scm.cmd.cmdline.CMD;
import com.galnevia.linkalm.scm.config.Config;
import com.galnevia.linkalm.scm.log.Logger;
import com.galnevia.linkalm.scm.log.SCMLogger;
import com.galnevia.process.system.fileManage.dao.SCMManageDAO;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;

import java.io.File;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * SCM管理接口类
 *
 */

public class ProjectCheckOutPath {
	
	private static ILogger log =  LoggerManager.getInstance().create(SCMManager.class.getName());
	
	protected static final String workpath = Config.getInstance().getClientWorkPath();
	
	private String systempath="";//系统存放文档库路径
	private String scmpath="";//项目文档库路径
	/**
	 * Captured at construction, so every insert made by this instance records that moment rather
	 * than the insert time.
	 */
	private String modifyDate = DateUtil.getTimeNow(new Date());
	/**
	 * Message file for svn ci --file, built by plain concatenation, so workpath must already end
	 * with a separator to name a file inside it.
	 */
	private String logfile= workpath + "scm.log"; //svn 版本信息文件
	
	
	
	private static ResourceBundle resource = null;  

	

	
	/**
	 * Becomes true only when svn ci succeeds; any later failure in the same instance sets it back
	 * to false.
	 */
	private boolean flag = false;
	
	private String errStr = "";
	private String sucStr = "";

	public ProjectCheckOutPath() {		
		init();
	}
	
	private void init(){
		// getBundle throws MissingResourceException if gsscm is not found, and getString throws
		// the same exception for a missing key.
		resource = PropertyResourceBundle.getBundle("gsscm");
		//服务器文档存放路径
		systempath = getProperty("systempath");
		//服务器上项目文档路径
		scmpath = getProperty("scmpath");
	}
	
	public String getProperty(String name){
		return resource.getString(name);
	} 
	/**
	 * 
	 * @Description 1、检验数据库是否已经存在项目文档库信息，有直接退出存在
	 * 2、查询工程是否存在
	 * 3、创建服务器上项目文档路径
	 * 4、生成svn客户端，绑定服务器
	 * 5、检出出错代码:1001为检出文档库或不存在
	 */
	public int addControl(DBManager dbm,int projectid, int isPjMan) {
		try {
			SCMManageDAO dao=new SCMManageDAO();
			ScmConfigure scm=dao.getScmConfigureInfo(dbm, String.valueOf(projectid));
			// A nonzero dbid means a configuration already exists, so the method returns 1 without
			// running any svn command.
			if(scm.dbid!=0){
				return 1;
			}
			
			String sql="select projectname||'_'||projectcode from pj_baseinfo where projectid="+projectid;
			String folderName=dbm.executeQueryString(sql);
			// Sets flag as a side effect; the branch below depends on it.
			addControl(folderName);
			// Takes whichever single row Oracle's rownum=1 yields from pj_dbInfo.
			int dbid=dbm.executeQueryInt("select dbid from pj_dbInfo where rownum=1");
			
			if(flag){
				StringBuffer strb=new StringBuffer();
				strb.append("insert into pj_scmconfigure(projectID,folderpath,flag,modifyPerson,modifyDate,dbid,scmpath)").append(" values(");				
						// Slashes become backslashes and single quotes in the folder name are
						// doubled for the SQL literal; for example, systempath d:/docs and folder
						// A_01 give 'd:\docs\A_01'.
						strb.append(String.valueOf(projectid)).append(",").append("'").append(systempath.replaceAll("/","\\\\")+"\\"+folderName.replace("'", "''")).append("'").append(",")
						.append(1).append(",").append(scm.modifyPerson).append(",").append(DateUtil.convertDate(modifyDate)).append(",").
						append(dbid).append(",'").append(scmpath.replaceAll("/","\\\\")+"\\"+folderName.replace("'", "''")).append("'")
						.append(")");
				dbm.insert(strb.toString());
			}else{
				// Return codes are 0 for a new row, 1 for an existing configuration, and 1001 for
				// failure.
				return 1001;
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
			return 1001;
		}
		return 0;
	}

	private void addControl(String folderName) throws LinkALMException {
		String commandLine = "";
		String cmdPath = "";
		try {
			// Backslashes become forward slashes for local folder creation, while svn runs inside
			// systempath with the folder name as a relative target.
			new FileSearch().createFile(systempath.replaceAll("\\\\", "/") + "/" + folderName, true);
			commandLine = "svn add \"" + folderName + "\"";
			cmdPath = systempath;

			CMD cmd = new CMD(cmdPath, folderName, commandLine);
			CommandHandler cmdh = new CommandHandler();
			Logger logger = new SCMLogger();
			cmd.setLog(logger);
			cmdh.handleCommand(cmd);

			if(cmd.isSucess()) {
				commitFolde(folderName, cmdPath, folderName);
				// The commit failed after a successful add, so svn delete --force reverts the
				// added folder.
				if(!flag)
					delErrorFile(cmdPath, folderName);
			}
		} catch (Exception e) {
			try {
				delErrorFile(cmdPath, folderName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			flag = false;
			e.printStackTrace();
			this.errStr = e.toString();
			log.error(e.toString());
		}

	}
	
	private void commitFolde(String folderName,String workDir,String target) throws LinkALMException{
		try{
			String update = "svn ci \"" + folderName + "\"" + " --file \"" + logfile + "\"";
			CMD cmd = new CMD(workDir, target, update);
			CommandHandler cmdh = new CommandHandler();
			Logger logger = new SCMLogger();
			cmd.setLog(logger);
			cmdh.handleCommand(cmd);
			
			if(cmd.isSucess()){
				flag=true;
			} else {
				flag = false;
				errStr = logger.getLog();
				log.info(logger.getLog());
			}
		} catch (Exception e) {
			flag = false;
			errStr = e.toString();
			e.printStackTrace();
			log.error(e.toString());
		}
		
	}
	/**
	 * Can only clear flag, never set it, so a successful delete leaves the earlier failure in
	 * place.
	 */
	private boolean delErrorFile(String workDir,String target) throws Exception{
		try{
			String update = "svn delete --force \"" + target + "\"";
			CMD cmd = new CMD(workDir, target, update);
			CommandHandler cmdh = new CommandHandler();
			Logger logger = new SCMLogger();
			cmd.setLog(logger);
			cmdh.handleCommand(cmd);
			
			if(!cmd.isSucess()){
				flag = false;
				errStr = logger.getLog();
				log.info(logger.getLog());
			}
		} catch (Exception e) {
			flag = false;
			errStr = e.toString();
			e.printStackTrace();
			log.error(e.toString());
		}		
		return false;
	}
	
	/**
	 * Returns at once if the path exists; mkdir creates only the last path level, and a false
	 * result from mkdir or createNewFile becomes an Exception.
	 */
	private void createFile(String path, boolean isDir) throws Exception {
		File file = new File(path);
		if(file.exists())
			return;
		if(file.getParentFile() != null) {
			if(!file.getParentFile().exists()) {
				makeDirectory(path);
			}
		}
		if(isDir) {
			if(!file.mkdir())
				throw new Exception("创建目录" + path +"失败");
		} else {
			if(!file.createNewFile()) {
				throw new Exception("创建文件" + path + "失败");
			}
		}
		

	}
	private void makeDirectory(String path) {
		File file = new File(path);
		if(file.exists()) {
			
		}
		if(file.getParentFile() != null) {
			if(!file.getParentFile().exists()) {
				makeDirectory(file.getParent());
			}
		}
	}
}
