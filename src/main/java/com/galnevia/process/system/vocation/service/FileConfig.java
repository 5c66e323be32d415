/*
 * Installs a packaged module by copying its files into the running web application and then
 * running its database scripts. doFileConfig is the only public entry point. It calls copyXML,
 * copyMenuXML, copyJSP and copyUninstall in that order, and each of these records every copied
 * destination through ifp. It then runs three database stages: entity registration, the export
 * script and the Excel SQL. On an upgrade, the stage counter is read from and written back to
 * vocation_temp_upt_step, so a failed run can resume where it stopped. copyXML also merges the
 * copied Struts and tranconfig files into the shared struts-config-vocation.xml and
 * tranconfig-vocation.xml.
 */
package com.galnevia.process.system.vocation.service;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.system.vocation.factory.FilePathFactory;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.factory.SQLFactory;
import com.galnevia.process.system.vocation.inf.IFilePath;
import com.galnevia.process.system.vocation.util.StrutsXMLReader;
import com.galnevia.process.system.vocation.util.StrutsXMLWriter;
import com.galnevia.process.system.vocation.util.TranconfigXMLReader;
import com.galnevia.process.system.vocation.util.copyfile.FileManage;
import com.galnevia.process.system.vocation.util.copyfile.FileVO;
import com.galnevia.process.system.vocation.vo.VocationVO;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 复制文件主体类
 */
public class FileConfig{

	private VocationVO vo = null;
	private String srcFilePath = null;
	private DBManager dbm = null;
	/**
	 * Starts as true and is set to false in doFileConfig when the upgrade flag is "0". Every
	 * FileVO built later copies this value, so it must be set before any copy method runs.
	 */
	private boolean overlay = true;
	private String id=null;
	LogManage vclog = null;
	/**
	 * Backslashes become forward slashes so that the relative paths appended later, such as
	 * "WEB-INF/", join with one separator style.
	 */
	private String projectPath = GlobalVariable.realRootPath.replaceAll("\\\\", "/");
	private IFilePath ifp = FilePathFactory.insertFilePath();
	
	public FileConfig(VocationVO vo, DBManager dbm, String srcFilePath, String id){
		this.vo = vo;
		this.srcFilePath = srcFilePath;
		this.dbm = dbm;
		this.id = id;
		this.vclog = LogManageFactory.getLogManage(this.id, this.dbm);
		String osType = System.getProperties().getProperty("os.name");
		// On Windows a leading slash is removed, so "/C:/app/" becomes "C:/app/". The match on
		// "win" or "Win" only covers those two spellings.
		if((osType.startsWith("win") || osType.startsWith("Win")) && projectPath.startsWith("/")) projectPath = projectPath.substring(1, projectPath.length());
	}
	
	/**
	 * 复制文件主程序
	 * @return
	 */
	public boolean doFileConfig(){
		vclog.writeLog("[INFO]复制文件开始-------------------------->");
		boolean flag = false;
		int step=0;//设置升级步骤，用于记录升级脚本执行进度
		boolean newUpgrade=true;//该功能块第一次执行
		
		// Only the exact value "1" means upgrade and only "0" turns off overwriting. Any other
		// value leaves overlay true and still takes the non-upgrade path through the script
		// stages.
		boolean isUpgrade = "1".equals(vo.getVocationInfoVO().getUpgrade());//是否为升级该组件
		try {
			if("0".equals(vo.getVocationInfoVO().getUpgrade())) overlay = false;
			boolean isXmlOK = false;
			boolean isMenuOK = false;
			boolean isExcelOK = false;
			boolean isFreemarkerOK = false;
			boolean isUninstallOK = false;
			boolean isJSPOK = false;
			
			// Each copy step runs only while the global installing flag is on, and a false result
			// is turned into an exception. With the flag off, the is*OK values stay false, so flag
			// cannot become true.
			if(GlobalVariable.vocationComponentInstalling ){
				//根据模块配置信息，复制tranconfig-xxx.xml struts-config-xxx.xml到相应目录下
				isXmlOK = copyXML();
				if(!isXmlOK) throw new Exception("复制tranconfig-xxx.xml和 struts-config-xxx.xml文件到相应目录下失败！");
			}
			
			if(GlobalVariable.vocationComponentInstalling ){
				//复制menu文件
				isMenuOK = copyMenuXML();
				if(!isMenuOK) throw new Exception("复制menu文件到相应目录下失败！");
			}
			
			//复制JSP文件
			if(GlobalVariable.vocationComponentInstalling ){
				isJSPOK = copyJSP();
				if(!isJSPOK) throw new Exception("复制JSP文件到相应目录下失败！");
			}
			
			//复制卸载时需要执行的回滚脚本文件
			if(GlobalVariable.vocationComponentInstalling ){
				isUninstallOK = copyUninstall();
				if(!isUninstallOK) throw new Exception("复制卸载时需要执行的回滚脚本文件失败！");
			}
			
			Hashtable  record=null;
			if(isUpgrade){		
				// The component id is joined straight into the SQL, so it must be a numeric
				// string; the same id is later parsed with Integer.parseInt.
				record=dbm.executeQueryHashtable("select laststep from vocation_temp_upt_step where id="+this.id);
				//脚本升级时从指定步骤开始
				if(record!=null && record.size()>0){
					// A saved LASTSTEP makes the stages below resume. For example, 1 skips entity
					// registration, 2 also skips the export script, and 3 skips all three.
					// newUpgrade set to false makes the finally block update the row instead of
					// inserting one.
					step=Integer.parseInt((String) record.get("LASTSTEP"));
					newUpgrade=false;
				}
			}
			//执行SQL脚本
			if(GlobalVariable.vocationComponentInstalling && (isUpgrade&&1>step || !isUpgrade)){
				new EntityComponentManager().addEntity(dbm,Integer.parseInt(id),!"0".equals(vo.getVocationInfoVO().getUpgrade())); //添加模块与表的关联关系
				if(isUpgrade) step++;
			}
			if(GlobalVariable.vocationComponentInstalling && (isUpgrade&&2>step || !isUpgrade)){
				isFreemarkerOK=SQLFactory.readSQL("FROM_EXPORT").readSQL(srcFilePath, dbm, id, vo);
				if(!isFreemarkerOK) throw new Exception("读取并执行exportdata.vp脚本文件失败！");
				if(isUpgrade) step++;
			}
			if(GlobalVariable.vocationComponentInstalling && (isUpgrade&&3>step || !isUpgrade)){
				isExcelOK = SQLFactory.readSQL("FROM_EXCEL").readSQL(srcFilePath, dbm, id, vo);
				if(!isExcelOK) throw new Exception("读取并执行EXCEL中得SQL脚本失败！");
				if(isUpgrade) step++;
			}
			
			
			// An upgrade counts as successful once step has reached 3. Stages skipped on resume
			// therefore need no OK flag of their own.
			if(isXmlOK && isMenuOK && isUninstallOK && isJSPOK && (isUpgrade ? step>=3 : (isExcelOK && isFreemarkerOK))) flag = true;
			// This line is reached only when nothing threw, so the counter saved in finally goes
			// back to 0 after any run without an exception. After a failure it keeps the last
			// finished stage. For example, resuming at 1, the export script finishes (step 2) and
			// the Excel SQL throws, so 2 is stored.
			step=0;//功能块成功执行后，将步骤归零
			vclog.writeLog("[INFO]复制文件结束-------------------------->");
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
			vclog.writeLog("[ERROR]复制文件失败[doFileConfig]" + e.getMessage());
		}
		finally{
			//无论执行结果如何，都将执行步骤记入执行步骤表
			if(isUpgrade){
				try{
					// 转义单引号，防止版本号破坏SQL语句
					String version = String.valueOf(vo.getVocationInfoVO().getVersion()).replace("'", "''");
					// Inserts the progress row the first time and updates it afterwards. A failure
					// here is only logged and does not change the returned flag.
					if(newUpgrade)
						dbm.insert("insert into vocation_temp_upt_step(id, version, laststep) values("+this.id+", '"+version+"', "+step+")");
					else
						dbm.insert("update vocation_temp_upt_step set version='"+version+"', laststep="+step+" where id="+this.id);
				}
				catch(Exception e1){
					e1.printStackTrace();
					vclog.writeLog("[WARN]记录升级脚本执行进度失败,可能导致重新升级失败！[doFileConfig]"+e1.getMessage());
				}
			}
		}
		return flag;
	}
	/**
	 * 复制JSP文件
	 * @return
	 * @throws Exception
	 */
	private boolean copyJSP() throws Exception{
		vclog.writeLog("[INFO]开始复制JSP");
		boolean result = true;
		try {
			// 1、遍历srcByPath中的文件
			File f = new File(srcFilePath + "/jsp");
			// listFiles returns null when the jsp folder is missing. The code treats that the same
			// as an empty folder and returns success.
			File[] list = f.listFiles();
			if(list == null || list.length == 0) {
				vclog.writeLog("[INFO]没有可复制的JSP文件");
				return true;
			}
			for (int i = 0; i < list.length; i++) {
				String fileName = list[i].getName();
				FileVO fileVO = new FileVO();
				fileVO.srcPath = srcFilePath + "/jsp/" + fileName;
				String destPath = projectPath + fileName;
				fileVO.desPath = destPath;
				fileVO.overlay = this.overlay;//配置文件中是否覆盖同名文件信息
				// Each entry directly under jsp is copied to the project root under the same name,
				// with isFile false.
				fileVO.isFile = false;
				fileVO.dbm = this.dbm;
				fileVO.id = this.id;
				// The loop stops at the first failed copy and returns false. Entries copied and
				// recorded before that point stay in place and stay recorded.
				if (!FileManage.copy(fileVO)) {
					result = false;
					vclog.writeLog("[ERROR]复制JSP失败:" + destPath);
					break;
				}
				// 2、获取目标文件路径
				ifp.insertFilePath(this.dbm, this.id, destPath);
				vclog.writeLog("[INFO]复制JSP成功:" + destPath);
			}
			vclog.writeLog("[INFO]复制JSP结束");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			vclog.writeLog("[ERROR]复制JSP失败[copyJSP]" + e.getMessage());
			// The exception is logged and thrown again, so doFileConfig receives the exception
			// rather than a false result.
			throw e;
		}
		return result;
	}
	
	/*
	 * 复制卸载时需要执行的回滚脚本文件
	 */
	private boolean copyUninstall() throws Exception{
		// A fresh folder name is built once per call from the current milliseconds followed by a
		// random number. For example, 1000 and 7 give "10007". This keeps each install's rollback
		// sheets in their own folder under uninstall/vocation.
		String path = String.valueOf(new Date().getTime())+new WebUtil().getRandom(10000);
		vclog.writeLog("[INFO]开始复制卸载需要的uninstall/*.xls文件");
		boolean result = true;
		try {
			// 1、遍历srcByPath中的文件
			File f = new File(srcFilePath + "/sql/uninstall");
			File[] list = f.listFiles();
			if(list == null || list.length == 0) {
				vclog.writeLog("[INFO]没有卸载需要的uninstall/*.xls文件");
				return true;
			}
			for (int i = 0; i < list.length; i++) {
				String fileName = list[i].getName();
				// This is a substring test, so names such as a.xlsx also pass, while any other
				// file in sql/uninstall is skipped.
				if(!fileName.contains(".xls")) continue;
				FileVO fileVO = new FileVO();
				fileVO.srcPath = srcFilePath + "/sql/uninstall/" + fileName;
				String destPath = projectPath + "uninstall/vocation/"+path+"/" + fileName;
				fileVO.desPath = destPath;
				fileVO.overlay = this.overlay;//配置文件中是否覆盖同名文件信息
				fileVO.isFile = true;
				fileVO.dbm = this.dbm;
				fileVO.id = this.id;
				if (!FileManage.copy(fileVO)) {
					result = false;
					vclog.writeLog("[ERROR]复制卸载需要的uninstall/*.xls文件失败："+destPath);
					break;
				}
				// 2、获取目标文件路径
				ifp.insertFilePath(this.dbm, this.id, destPath);
				vclog.writeLog("[INFO]复制卸载需要的uninstall/*.xls文件成功："+destPath);
			}
			vclog.writeLog("[INFO]复制卸载需要的uninstall/*.xls文件结束");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			vclog.writeLog("[ERROR]复制卸载需要的uninstall/*.xls文件失败[copyUninstall]" + e.getMessage());
			throw e;
		}
		return result;
	}
	/*
	 * 复制menu文件
	 */
	private boolean copyMenuXML() throws Exception{
		vclog.writeLog("[INFO]开始复制menu.xml");
		boolean result = true;
		try {
			// 1、遍历srcByPath中的文件
			File f = new File(srcFilePath + "/config/menu");
			File[] list = f.listFiles();
			if(list == null || list.length == 0) {
				vclog.writeLog("[INFO]没有menu.xml文件");
				return true;
			}
			for (int i = 0; i < list.length; i++) {
				String fileName = list[i].getName();
				FileVO fileVO = new FileVO();
				fileVO.srcPath = srcFilePath + "/config/menu/" + fileName;
				// Menu definitions go to WEB-INF/classes/menu/ under the same names. Success and
				// failure are handled the same way as in copyJSP.
				String destPath = projectPath + "WEB-INF/classes/menu/" + fileName;
				fileVO.desPath = destPath;
				fileVO.overlay = this.overlay;//配置文件中是否覆盖同名文件信息
				fileVO.isFile = false;
				fileVO.dbm = this.dbm;
				fileVO.id = this.id;
				if (!FileManage.copy(fileVO)) {
					result = false;
					vclog.writeLog("[ERROR]复制menu.xml失败："+destPath);
					break;
				}
				// 2、获取目标文件路径
				ifp.insertFilePath(this.dbm, this.id, destPath);
				vclog.writeLog("[INFO]复制menu.xml成功："+destPath);
			}
			vclog.writeLog("[INFO]复制menu.xml结束");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			vclog.writeLog("[ERROR]复制menu.xml失败[copyMenuXML]" + e.getMessage());
			throw e;
		}
		return result;
	}
	/*
	 * 复制tranconfig-xxx.xml struts-config-xxx.xml文件
	 */
	private boolean copyXML()  throws Exception{
		vclog.writeLog("[INFO]开始复制tranconfig-xxx.xml和struts-config-xxx.xml到相应目录下");
		boolean result = true;
		try {
			// 1、遍历srcByPath中的文件
			File f = new File(srcFilePath + "/config/struts");
			File[] list = f.listFiles();
			List twxnameList = new ArrayList();
			List strutsRealPathList = new ArrayList();
			if(list == null || list.length == 0) {
				vclog.writeLog("[INFO]没有tranconfig-xxx.xml和struts-config-xxx.xml");
				return true;
			}
			for (int i = 0; i < list.length; i++) {
				String tempFileName = list[i].getName();
				FileVO fileVO;
				// Only names starting with "tranconfig-" or "struts-" are handled; any other file
				// in config/struts is ignored.
				if (tempFileName.startsWith("tranconfig-")) {
					fileVO = getFileVO(tempFileName);
					String destPath = projectPath + "WEB-INF/" + tempFileName;
					boolean fileFlag = false;
					// On a first install, a name that isHaveXML reports as already present leaves
					// fileFlag false. The loop then logs a failure and stops. On an upgrade the
					// file is copied without this check.
					if("0".equals(vo.getVocationInfoVO().getUpgrade())){
						//首次安装时，TranConfig文件不允许同名
						if(isHaveXML(tempFileName)) fileFlag = FileManage.copy(fileVO);
						else vclog.writeLog("[ERROR]/project/WEB-INFO/下已经有"+tempFileName+"这个文件，请重新命名！");
					}
					else{
						fileFlag = FileManage.copy(fileVO);
					}
					if (!fileFlag) {
						result = false;
						vclog.writeLog("[ERROR]复制tranconfig-xxx.xml文件失败："+destPath);
						break;
					}
					twxnameList.add(tempFileName);
					// 2、获取目标文件路径
					ifp.insertFilePath(this.dbm, this.id, destPath);
					vclog.writeLog("[INFO]成功复制tranconfig-xxx.xml文件："+destPath);
				}
				else if(tempFileName.startsWith("struts-")){
					//配置文件中是否合并Struts文件的配置信息为：系统自动合并Struts文件
					if("0".equals(vo.getVocationInfoVO().getIsmergestruts())){
						vclog.writeLog("[INFO]配置文件中是否合并Struts文件的配置信息为：系统自动合并Struts文件，正在合并："+tempFileName);
						fileVO = getFileVO(tempFileName);
						String destPath = projectPath + "WEB-INF/" + tempFileName;
						boolean fileFlag = false;
						if("0".equals(vo.getVocationInfoVO().getUpgrade())){
							//首次安装时，Struct文件不允许同名
							if(isHaveXML(tempFileName)) fileFlag = FileManage.copy(fileVO);
							else vclog.writeLog("[ERROR]/project/WEB-INFO/下已经有"+tempFileName+"这个文件，请重新命名！");
						}
						else{
							fileFlag = FileManage.copy(fileVO);
						}
						if (!fileFlag) {
							result = false;
							vclog.writeLog("[ERROR]复制struts-config-xxx.xml文件失败："+destPath);
							vclog.writeLog("[ERROR]配置文件中是否合并Struts文件的配置信息为：系统自动合并Struts文件，文件复制失败，合并："+tempFileName+"出错");
							break;
						}
						// 2、获取目标文件路径
						ifp.insertFilePath(this.dbm, this.id, destPath);
						vclog.writeLog("[INFO]成功复制struts-config-xxx.xml文件："+destPath);
						// 3、修改struts-config-vocation.xml文件
						strutsRealPathList.add(destPath);	
					}
					else{
						vclog.writeLog("[INFO]配置文件中是否合并Struts文件的配置信息为：人工手动合并Struts文件，请手动合并Struts文件"+tempFileName);
					}
				}
			}
			// 3、修改struts-config-vocation.xml和tranconfig-vocation.xml文件
			if(strutsRealPathList!=null && strutsRealPathList.size()!=0)
				mergeStruts(strutsRealPathList);
			// The merges also run after a break, using the files collected before the failure, so
			// a partly failed copy can still change the shared files before false is returned.
			if(twxnameList!=null && twxnameList.size()!=0)
				mergeTranConfig(twxnameList);
			vclog.writeLog("[INFO]复制struts-config-xxx.xml和tranconfig-xxx.xml文件结束");
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			vclog.writeLog("[ERROR]复制tranconfig-xxx.xml和struts-config-xxx.xml失败[copyXML]" + e.getMessage());
			throw e;
		}
		return result;
	}
	
	/**
	 * Builds the copy request for a file in config/struts, with isFile true and the current
	 * overlay value. Its desPath equals the destPath that copyXML computes separately for logging
	 * and recording.
	 */
	private FileVO getFileVO(String fileName){
		FileVO fileVO = new FileVO();
		fileVO.srcPath = srcFilePath + "/config/struts/" + fileName;
		fileVO.desPath = projectPath + "WEB-INF/" + fileName;
		fileVO.overlay = this.overlay;//配置文件中是否覆盖同名文件信息
		fileVO.isFile = true;
		fileVO.dbm = this.dbm;
		fileVO.id = this.id;
		return fileVO;
	}
	
	/**
	 * 合并tranconfig文件
	 * @param twxnameList
	 */
	private void mergeTranConfig(List twxnameList) throws Exception{
		// 3、修改tranconfig-vocation.xml文件
		if(twxnameList != null && twxnameList.size() != 0){
			// Only the bare file names are passed, together with the path of the shared
			// tranconfig-vocation.xml, which TranconfigXMLReader updates.
			new TranconfigXMLReader(projectPath + "WEB-INF/tranconfig-vocation.xml", twxnameList, this.dbm, this.id).updateTranconfigXML();
		}
	}
	
	
	/**
	 * 合并struts文件
	 * @param strutsRealPathList
	 */
	private void mergeStruts(List strutsRealPathList) throws Exception{
		// Form beans and actions read from all copied Struts files are placed in HashSets, so
		// entries that are equal by equals() are written only once.
		Set formSet = new HashSet();
		Set actionSet = new HashSet();
		Map tempMap = new StrutsXMLReader().getStrutsCfgData(strutsRealPathList);
		List formList = (List)tempMap.get("formbeanList");
		List actionList = (List)tempMap.get("actionList");
		for(int i=0; i<formList.size(); i++){
			formSet.add(formList.get(i));
		}
		for(int i=0; i<actionList.size(); i++){
			actionSet.add(actionList.get(i));
		}
		// When called from copyXML this test is always true, because the path list is filled only
		// under the same setting.
		if("0".equals(vo.getVocationInfoVO().getIsmergestruts()))
			new StrutsXMLWriter(this.dbm, this.id).writeStrutsXML(projectPath+"WEB-INF/struts-config-vocation.xml", formSet, actionSet);
	}
	
	/**
	 * Returns true when the name may be used, which means no vocation_file row has a filename
	 * containing it. A null or blank name returns false. A database error becomes a
	 * RuntimeException, which copyXML catches, logs and throws again.
	 */
	private boolean isHaveXML(String XMLName){
		try{
			if(XMLName==null || XMLName.trim().length()==0) return false;
			// 转义单引号，防止文件名破坏SQL语句
			int count = this.dbm.executeQueryInt("select count(id) from vocation_file where filename like '%"+XMLName.replace("'", "''")+"%'");
			if(count>0) return false;
			return true;
		}
		catch(Exception e){
			e.printStackTrace();
			vclog.writeLog("[ERROR]查询已有文件名失败[isHaveXML]" + e.getMessage());
			throw new RuntimeException(e);
		}
	}
}
