/*
 * Routes document-library file operations (putting a file under control, check-in, check-out, undo
 * check-out, delete, rename, fetching a version) to the source-control adapter that
 * LifeCycleLinkFactory returns for the name CMImpl. Each public operation first calls
 * getDispatchInfo, which loads the file record and its source-control configuration and fills the
 * shared paramMap with paths, the file name and connection settings. The operation then adds its
 * own keys and hands that map to the adapter. addControl, checkIn, getFileVersion and
 * changeFileName take a row lock in cfg_fileflag before calling the adapter and delete that row on
 * every exit path after taking it. Results are written back through SCMRelateService status
 * updates and version records, and through direct updates to pj_fileinfo.
 */
package com.galnevia.linkalm.scm;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.linkalm.ICM;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.fileManage.dao.SCMManageDAO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SCMManager {
	private static ILogger log = LoggerManager.getInstance().create(SCMManager.class.getName());
	/**
	 * Connection settings copied from the database record by setConfigure; the same values are
	 * also put in paramMap, which is what the adapter receives.
	 */
	private String host = "";
	private String port = "";
	private String loginname = "";
	private String password = "";
	private String dbname = "";
	/**
	 * Set from the FileManagerPath environment parameter by setSystemPath; getFlag reads it as it
	 * stands, so it holds whatever the last getDispatchInfo call on this instance stored, or empty
	 * if there was none.
	 */
	private String systempath = "";
	private int modifyPerson;
	/**
	 * Fixed once when the instance is constructed, not refreshed per call.
	 */
	private String modifyDate = DateUtil.getTimeNow(new Date());
	/**
	 * Keys build up across calls on the same instance and are never removed, so entries such as
	 * version or newfilename from an earlier operation stay in the maps later handed to the
	 * adapter.
	 */
	private Map paramMap = new HashMap();
	
	/**
	 * Returns the prefixed message when configuration is disabled or the file is locked, "error"
	 * when the adapter reports failure, and an empty string on success, when no adapter is
	 * configured, or after a caught exception; status code 5 goes to uptFileStat on every path
	 * except the exception path.
	 */
	public String addControl(DBManager manager,int fileinfoid,String description,int modifyperson){
		// Set only after the lock row is inserted, so the catch block releases a lock only this
		// call took, never one held by another caller.
		boolean locked=false;
		try {
			
			// Must run first: it fills paramMap with the filename, paths and connection settings
			// that the adapter call and recFileVer below read.
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			SCMRelateService srs=new SCMRelateService(manager);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 5, "项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			// The check and the insert are serialized across all instances in this JVM, so two
			// threads cannot both see no lock and both insert one.
			synchronized (SCMManager.class) {
				// A flag of 1 means another operation holds the lock; returning here leaves that
				// holder's lock row untouched.
				if(this.getlockfileFlag(manager,fileinfoid)==1){
					log.error("项目文档库文档:"+"文件被锁定");
					srs.uptFileStat(modifyperson, 0, fileinfoid, 5, "项目文档库文档:"+"文件被锁定");
					return "项目文档库文档:"+"文件被锁定";
				}
				this.lockfile(manager,fileinfoid);
			}
			locked=true;
			paramMap.put("description", description);
			this.modifyPerson = modifyperson;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 5, "项目文档库文档:"+strMessage);
				this.unlockfile(manager,fileinfoid);
				return "";
			} else{
				cmImp.addControl(paramMap);
				strMessage = "";
				// isSucess and getSuc_mes describe the addControl call just made on this adapter;
				// the success message is stored as the file's version string.
				if (cmImp.isSucess())
				{
					strMessage = cmImp.getSuc_mes();
					System.out.println("版本号:"+strMessage);
					// Throws RuntimeException on a database failure, which skips the status and
					// version records below and lands in the catch, which unlocks and returns an
					// empty string.
					this.addControlfileversion(manager,fileinfoid,strMessage);
					srs.uptFileStat(modifyperson, 0, fileinfoid, 5, "");
					// filename was put in paramMap by getDispatchInfo from the record's original
					// file name.
					srs.recFileVer(modifyperson, 0, fileinfoid, strMessage, DateUtil.convertDateToString(DateUtil.getToday().getTime()), description, paramMap.get("filename").toString());
					this.unlockfile(manager,fileinfoid);
					return "";
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					srs.uptFileStat(modifyperson, 0, fileinfoid, 5, "项目文档库文档:"+cmImp.getErr_mes());
					this.unlockfile(manager,fileinfoid);
					return "error";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
			if(locked){
				this.unlockfile(manager,fileinfoid);
			}
			return "";
		}
	}
	/**
	 * Same flow as addControl but with status code 16, and after a successful adapter check-in it
	 * clears checkoutflag instead of setting controlflag; every path except the two early returns
	 * ends by returning null.
	 */
	public String checkIn(DBManager manager,int fileinfoid,String description,int modifyperson) {
		boolean locked=false;
		try {
			
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			SCMRelateService srs=new SCMRelateService(manager);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			synchronized (SCMManager.class) {
				if(this.getlockfileFlag(manager,fileinfoid)==1){
					log.error("项目文档库文档:"+"文件被锁定");
					srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+"文件被锁定");
					return "项目文档库文档:"+"文件被锁定";
				}
				this.lockfile(manager,fileinfoid);
			}
			locked=true;
			paramMap.put("description", description);
			this.modifyPerson = modifyperson;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+strMessage);
				this.unlockfile(manager,fileinfoid);
			} else{
				cmImp.checkIn(paramMap);
				strMessage = "";
				if (cmImp.isSucess())
				{
					strMessage = cmImp.getSuc_mes();
					System.out.println("版本号:"+strMessage);
					// A database failure here throws into the catch, skipping the status and
					// version records but still releasing the lock.
					this.checkInfileversion(manager,fileinfoid,strMessage);
					srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "");
					srs.recFileVer(modifyperson, 0, fileinfoid, strMessage, DateUtil.convertDateToString(DateUtil.getToday().getTime()), description, paramMap.get("filename").toString());
					this.unlockfile(manager,fileinfoid);
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+cmImp.getErr_mes());
					this.unlockfile(manager,fileinfoid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
			if(locked){
				this.unlockfile(manager,fileinfoid);
			}
		}
		return null;
	}

	/**
	 * Asks the adapter to check the file out and records the outcome under status code 8; no lock
	 * row is taken and pj_fileinfo is not changed, and null is returned except when configuration
	 * is disabled.
	 */
	public String checkOut(DBManager manager,int fileinfoid,String description,int modifyperson) {
		try {
			
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			SCMRelateService srs=new SCMRelateService(manager);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 8, "项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			paramMap.put("description", description);
			this.modifyPerson = modifyperson;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 8, "项目文档库文档:"+strMessage);
			} else{
				cmImp.checkOut(paramMap);
				strMessage = "";
				if (cmImp.isSucess())
				{
					strMessage = cmImp.getSuc_mes();
					srs.uptFileStat(modifyperson, 0, fileinfoid, 8, "");
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					srs.uptFileStat(modifyperson, 0, fileinfoid, 8, "项目文档库文档:"+cmImp.getErr_mes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
		}
		return null;
	}
	/**
	 * Deletes the file in source control and, on success, its pj_fileinfo row; status code 0 with
	 * deletion-prefixed messages is written only on the disabled, missing-adapter and failure
	 * paths.
	 */
	public String deleteFile(DBManager manager,int fileinfoid,String description,int modifyperson) {
		try {
			
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			SCMRelateService srs=new SCMRelateService(manager);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 0, "删除时，项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			paramMap.put("description", description);
			this.modifyPerson = modifyperson;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 0, "删除时，项目文档库文档:"+strMessage);
			} else{
				cmImp.deleteFile(paramMap);
				strMessage = "";
				if (cmImp.isSucess())
				{
					strMessage = cmImp.getSuc_mes();
					// deletefile logs and swallows database errors, so a failed row delete still
					// ends with a null return and no status update.
					this.deletefile(manager,fileinfoid);
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					srs.uptFileStat(modifyperson, 0, fileinfoid, 0, "删除时，项目文档库文档:"+cmImp.getErr_mes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
		}
		return null;
	}
	/**
	 * Undoes a check-out through the adapter with the same status code 16 as checkIn and, like
	 * checkOut, takes no lock and leaves pj_fileinfo unchanged.
	 */
	public String uncheckOut(DBManager manager,int fileinfoid,String description,int modifyperson) {
		try {
			
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			SCMRelateService srs=new SCMRelateService(manager);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			paramMap.put("description", description);
			this.modifyPerson = modifyperson;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+strMessage);
			} else{
				cmImp.uncheckOut(paramMap);
				strMessage = "";
				if (cmImp.isSucess())
				{
					strMessage = cmImp.getSuc_mes();
					srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "");
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					srs.uptFileStat(modifyperson, 0, fileinfoid, 16, "项目文档库文档:"+cmImp.getErr_mes());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
		}
		return null;
	}

	/**
	 * Loads the file record, which needs systempath, so setSystemPath runs first, and then the
	 * configuration keyed by the record's business object id. The three path and name entries are
	 * put in paramMap even when configuration is disabled; the result is empty when enabled and
	 * the disabled message otherwise.
	 */
	private String getDispatchInfo(DBManager manager, int fileinfoid)throws Exception {
		FileManageDAO fmd = new FileManageDAO();
		this.setSystemPath();
		FIleInfoVO fiv = fmd.getfileinfo(manager, String.valueOf(fileinfoid), this.systempath, "1");
		String strbackdata = this.setConfigure(manager, String.valueOf(fiv.getBusiobjectid()));
		paramMap.put("vpfilepath", fiv.getAllpath());
		paramMap.put("filename", fiv.getOriginalFileName());
		paramMap.put("filepath", getFilePath(manager, fiv.getFoldeID()));
		if (!strbackdata.equals("")) {
			return strbackdata;
		}
		return "";
	}

	/**
	 * Looks up the folder path and strips the leading root name with its slash: "项目文档库/docs/a"
	 * becomes "docs/a", and a path equal to a root name becomes empty.
	 */
	private String getFilePath(DBManager manager, int foldeid) {
		String strpathname="";
		try {
			strpathname = manager.executeQueryString("select FOLDEPATH from cfg_folde where FOLDEID="+foldeid);
			// The query result may be null or the literal text null; both are turned into an empty
			// string before the prefix tests.
			if(strpathname==null||strpathname.equals("null")){
				strpathname="";
			}
			// strip the root folder name so the path is relative to the library root
			if(strpathname.startsWith("项目文档库")){
				if(strpathname.equals("项目文档库")){
					strpathname="";
				}else
					strpathname=strpathname.substring("项目文档库/".length(), strpathname.length());
			}else{
				// Any path not under the first root is taken to start with the second; a shorter
				// path such as the empty string makes substring throw, and the catch leaves the
				// value as it was.
				if(strpathname.equals("公共文档")){
					strpathname="";
				}else
					strpathname=strpathname.substring("公共文档/".length(), strpathname.length());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strpathname;
	}

	private String setConfigure(DBManager manager, String problemtypeId) throws Exception {
		String strbackdata = "";
		SCMManageDAO smd = new SCMManageDAO();
		ScmConfigure scmc = smd.getScmConfigureInfo(manager, problemtypeId);
		// Configuration counts as enabled only when both dbid and flag are nonzero.
		if (scmc.dbid != 0 && scmc.flag != 0) {
			paramMap.put("scmfilepath", scmc.folderpath);
			paramMap.put("scmpath", scmc.scmpath);
			// Reassigns scmc to the connection record, which is why folderpath and scmpath are
			// read into paramMap before this lookup.
			scmc = smd.getDbInfo(manager, scmc.dbid);
			this.host = scmc.host;
			this.port = scmc.port;
			this.loginname = scmc.loginname;
			this.password = scmc.password;
			this.dbname = scmc.dbname;
			paramMap.put("host", scmc.host);
			paramMap.put("port", scmc.port);
			paramMap.put("loginname", scmc.loginname);
			paramMap.put("password", scmc.password);
			paramMap.put("dbname", scmc.dbname);
		} else {
			strbackdata = "项目文档库没有启用";
		}
		return strbackdata;
	}

	/**
	 * If reading the parameter throws SystemConfigException, systempath keeps its earlier value
	 * (empty on a new instance); other exceptions reach the caller, and the returned string is
	 * always empty.
	 */
	private String setSystemPath() throws Exception {
		String strbackdata = "";
		try {
			this.systempath = Environment.getInstance().getParameter("FileManagerPath").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		paramMap.put("systempath",this.systempath);
		return strbackdata;
	}

	// doubles single quotes so a value can be embedded in a quoted SQL literal
	private static String escapeSql(String value) {
		// For example O'Brien becomes O''Brien; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Marks the row as controlled and stores the adapter's version string; rethrowing makes
	 * addControl skip the status update and version record when this write fails.
	 */
	private void addControlfileversion(DBManager manager, int fileinfoid, String strMessage) {
		ArrayList sql=new ArrayList();
		try {
			sql.add("update pj_fileinfo set controlflag=1,FILEVERSION2='"+escapeSql(strMessage)+"' where FILEINFOID="+fileinfoid);
			manager.executeBatch(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}
	private void checkInfileversion(DBManager manager, int fileinfoid, String strMessage) {
		ArrayList sql=new ArrayList();
		try {
			sql.add("update pj_fileinfo set checkoutflag=0,FILEVERSION2='"+escapeSql(strMessage)+"' where FILEINFOID="+fileinfoid);
			manager.executeBatch(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
			throw new RuntimeException(e);
		}
	}
	private void deletefile(DBManager manager, int fileinfoid) {
		ArrayList sql=new ArrayList();
		try {
			// Runs as a one-statement batch; errors are logged and not rethrown.
			sql.add("delete pj_fileinfo where fileinfoid="+fileinfoid);
			manager.executeBatch(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
		}
	}
	
	/**
	 * Reports whether source control is enabled for the file's business object with the same dbid
	 * and flag test as setConfigure, without touching paramMap; the id is passed to getfileinfo
	 * the way a file id is.
	 */
	public boolean getFlag(DBManager manager,int businessid)throws Exception{
		FileManageDAO fmd = new FileManageDAO();
		FIleInfoVO fiv = fmd.getfileinfo(manager, String.valueOf(businessid), this.systempath, "1");
		SCMManageDAO smd = new SCMManageDAO();
		ScmConfigure scmc = smd.getScmConfigureInfo(manager, String.valueOf(fiv.getBusiobjectid()));
		if (scmc.dbid != 0 && scmc.flag != 0) {
			return true;
		} 
		return false;
	}
	/**
	 * Fetches a stored version through the adapter while holding the file lock, writing no status;
	 * returns the adapter's result on success, the prefixed message when disabled or locked, and
	 * null otherwise.
	 */
	public String getFileVersion(DBManager manager,int fileinfoid,String version) {
		boolean locked=false;
		try {
			
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			synchronized (SCMManager.class) {
				if(this.getlockfileFlag(manager,fileinfoid)==1){
					log.error("项目文档库文档:"+"文件被锁定");
					return "项目文档库文档:"+"文件被锁定";
				}
				this.lockfile(manager,fileinfoid);
			}
			locked=true;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				this.unlockfile(manager,fileinfoid);
				return null;
			} else{
				paramMap.put("version", version);
				// Replaces the filename that getDispatchInfo set with the name stored for this
				// version in SCM_file_ver, or an empty string if the query throws.
				String strfilename=this.getFileName(manager,fileinfoid,version);
				paramMap.put("filename", strfilename);
				String strfileversion=cmImp.getFileVersion(paramMap);
				if (cmImp.isSucess())
				{
					this.unlockfile(manager,fileinfoid);
					return strfileversion;
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					this.unlockfile(manager,fileinfoid);
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
			if(locked){
				this.unlockfile(manager,fileinfoid);
			}
			return null;
		}
	}
	/**
	 * Renames the file in source control under the lock, then updates originalFileName and records
	 * a version entry with the adapter's success message and the new name; outcomes go only to the
	 * log, and null is returned except on the two early returns.
	 */
	public String changeFileName(DBManager manager,int fileinfoid,String newFilename,int modifyperson) {
		boolean locked=false;
		try {
			
			String strbackdata=getDispatchInfo(manager , fileinfoid);
			SCMRelateService srs=new SCMRelateService(manager);
			if(!strbackdata.equals("")){
				log.error("项目文档库文档:"+strbackdata);
				return "项目文档库文档:"+strbackdata;
			}
			synchronized (SCMManager.class) {
				if(this.getlockfileFlag(manager,fileinfoid)==1){
					log.error("项目文档库文档:"+"文件被锁定");
					return "项目文档库文档:"+"文件被锁定";
				}
				this.lockfile(manager,fileinfoid);
			}
			locked=true;
			String strMessage = "";
			ICM cmImp = LifeCycleLinkFactory.getCMImp("CMImpl");
			if (cmImp == null) {
				strMessage = "没有配置SCM适配器:CMImpl";
				log.error("项目文档库文档:"+strMessage);
				this.unlockfile(manager,fileinfoid);
			} else{
				paramMap.put("newfilename", newFilename);
				cmImp.changeFileName(paramMap);
				if (cmImp.isSucess())
				{
					// paramMap's filename still holds the old name at this point and is passed as
					// the last argument.
					this.changeFileName(manager,fileinfoid,newFilename,paramMap.get("filename").toString());
					srs.recFileVer(modifyperson, 0, fileinfoid, cmImp.getSuc_mes(), DateUtil.convertDateToString(DateUtil.getToday().getTime()), "", newFilename);
					this.unlockfile(manager,fileinfoid);
				} else{
					log.error("项目文档库文档:"+cmImp.getErr_mes());
					this.unlockfile(manager,fileinfoid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("项目文档库文档:"+e.getMessage());
			if(locked){
				this.unlockfile(manager,fileinfoid);
			}
		}
		return null;
	}
	
	/**
	 * Takes the lock by inserting a row with lockflag 1; callers check getlockfileFlag first
	 * inside the class-level synchronized block, and an insert failure is only logged, so the
	 * caller carries on as if locked.
	 */
	public void lockfile(DBManager manager,int fileinfoid){
		ArrayList sql=new ArrayList();
		try {
			manager.insert("insert into cfg_fileflag(fileid,lockflag)values("+fileinfoid+",1)");
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
		}
	}
	
	/**
	 * Removes all lock rows for the file; a failure is only logged and the row stays, so later
	 * calls still see the file as locked.
	 */
	public void unlockfile(DBManager manager,int fileinfoid){
		try {
			manager.insert("delete cfg_fileflag where fileid="+fileinfoid);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
		}
	}
	
	/**
	 * Returns 0, which callers treat as unlocked, when the query throws.
	 */
	public int getlockfileFlag(DBManager manager,int fileinfoid){
		int flag=0;
		try {
			flag=manager.executeQueryInt("select lockflag from cfg_fileflag where fileid="+fileinfoid);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
		}
		return flag;
	}
	
	/**
	 * Errors are logged and swallowed, so the calling changeFileName still records the version
	 * entry.
	 */
	public void changeFileName(DBManager manager, int fileinfoid, String newFilename,String strMessage) {
		try {
			manager.update("update pj_fileinfo set originalFileName='"+escapeSql(newFilename)+"' where fileinfoid="+fileinfoid);
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
		}
	}
	/**
	 * Returns an empty string if the query throws.
	 */
	public String getFileName(DBManager manager, int fileinfoid, String version) {
		String filename="";
		try {
			filename=manager.executeQueryString("select filename from SCM_file_ver where fileid="+fileinfoid+" and filever='"+escapeSql(version)+"'");
		} catch (Exception e) {
			e.printStackTrace();
			log.info("项目文档库文档:"+e.getMessage());
		}
		return filename;
	}
}
