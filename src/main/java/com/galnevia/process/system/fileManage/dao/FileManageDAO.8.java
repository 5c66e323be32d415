package com.galnevia.process.system.fileManage.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.linkalm.scm.SCMManager;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.mywork.dao.MainPageDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileManageDAO {
	private static ILogger log = LoggerManager.getInstance().create(
			FileManageDAO.class.getName());
	private DateUtil dateUtil = new DateUtil();

	public ArrayList getContractList(DBManager aDBM, String aUserID, String aContractName) {
		ArrayList datArrLst = new ArrayList();
		String basePath = "";
		try {
			MainPageDAO mainpageDao = new MainPageDAO();
			FolderManageDAO folderDao = new FolderManageDAO();
			AccessCheckerDAO xAC = new AccessCheckerDAO(aDBM);
			HashMap xFunList = xAC.getUserFuncList(Integer.parseInt(aUserID));
			FunctionListItem item;
			List xMyContractList = null;
			int result = -1;

			Object xObj = xFunList.get(String.valueOf(80401));
			if (xObj != null) {
				item = (FunctionListItem) xObj;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj1 = xFunList.get(String.valueOf(70101));
			if (xObj1 != null) {
				item = (FunctionListItem) xObj1;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj2 = xFunList.get(String.valueOf(70102));
			if (xObj2 != null) {
				item = (FunctionListItem) xObj2;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj3 = xFunList.get(String.valueOf(70103));
			if (xObj3 != null) {
				item = (FunctionListItem) xObj3;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj4 = xFunList.get(String.valueOf(70104));
			if (xObj4 != null) {
				item = (FunctionListItem) xObj4;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj5 = xFunList.get(String.valueOf(70105));
			if (xObj5 != null) {
				item = (FunctionListItem) xObj5;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			
			if (result != -1) {
				xMyContractList = mainpageDao.getContractList(aDBM, "1", aUserID);
			} else {
				xMyContractList = new ArrayList();
			}
			
			HashMap mapCount=getfileMpCount(aDBM, " and RELATEOBJECTTYPE=9");
			
			for (int i = 0; i < xMyContractList.size(); i++) {
				ContractBaseInfoVO infoVO = (ContractBaseInfoVO) xMyContractList
						.get(i);
				if (!aContractName.equals("") && !infoVO.getContractName().equals(aContractName)) {
					continue;
				}
				FloderInfoVO floderInfoVO = new FloderInfoVO();
				floderInfoVO.setFoldename(infoVO.getContractName());
				floderInfoVO.setSequencekey("0");
				floderInfoVO.setObjectID(Integer.parseInt(infoVO.getContractID()));
				basePath="/文档管理/合同/"+infoVO.getContractID();
				floderInfoVO.setFilecount((mapCount.get(basePath)==null?0:Integer.parseInt(mapCount.get(basePath).toString())));
				datArrLst.add(floderInfoVO);

				ArrayList folderArrLst = folderDao.getObjectfolders(aDBM, 9,
						Integer.parseInt(infoVO.getContractID()), "", mapCount);

				datArrLst.addAll(folderArrLst);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getContractList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
		}
		return datArrLst;
	}

	public ArrayList getMethodtemplatetList(DBManager aDBM, String aUserID, String aFolderName) {
		ArrayList datArrLst = new ArrayList();
		String sql = "";
		Hashtable<String, String> hs;
		try {
			FolderManageDAO folderDao = new FolderManageDAO();
			AccessCheckerDAO xAC = new AccessCheckerDAO(aDBM);
			HashMap xFunList = xAC.getUserFuncList(Integer.parseInt(aUserID));
			FunctionListItem item;
			int result = -1;
			Object xObj = xFunList.get(String.valueOf(10108));
			if (xObj != null) {
				item = (FunctionListItem) xObj;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			if(result!=-1){
				sql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
				HashMap mapCount=getfileMpCount(aDBM, " and RELATEOBJECTTYPE=29");
				Vector<Hashtable> mVecTable = aDBM.executeQueryVector3(sql);
				String mTempName="";
				for(int i=0;i<mVecTable.size();i++){
					hs=mVecTable.get(i);
					mTempName=hs.get("templatename".toUpperCase()).toString();
					if(!aFolderName.equals("")){
						if(mTempName.indexOf(aFolderName)>=0){
						}else{
							continue;
						}
					}
					FloderInfoVO floderInfoVO = new FloderInfoVO();
					floderInfoVO.setFoldename(hs.get("templatename".toUpperCase()).toString());
					floderInfoVO.setSequencekey("0");
					floderInfoVO.setObjectID(Integer.parseInt(hs.get("methodtemplateid".toUpperCase()).toString()));
					String basePath="/文档管理/生命周期模板/"+hs.get("methodtemplateid".toUpperCase()).toString();
					floderInfoVO.setFilecount((mapCount.get(basePath)==null?0:Integer.parseInt(mapCount.get(basePath).toString())));
					datArrLst.add(floderInfoVO);
					ArrayList folderArrLst = folderDao.getObjectfolders(aDBM, 29, Integer.parseInt(hs.get("methodtemplateid".toUpperCase()).toString()), "", mapCount);
					datArrLst.addAll(folderArrLst);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getMethodtemplatetList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
		}
		return datArrLst;
	}
	public String getSearchSQL(DBManager aDBM, int aPublicFlag) {
		String scrSql = "";
		try {
			Map filtercondMap = null;
			UserFilter filter = new UserFilter();
			String filterId = filter.getLastaccessedUserFilter(aDBM, aPublicFlag,
					190);

			if (Integer.parseInt(filterId) > 500) {
				filtercondMap = filter.getFiltercondMapList(aDBM, Integer
						.parseInt(filterId));
				String fileName = filtercondMap.get("fileName") == null ? ""
						: filtercondMap.get("fileName").toString();

				if (!fileName.equals("")) {
					scrSql = " and ORIGINALFILENAME like '%" + fileName.replace("'", "''") + "%'";
				}

				String fileworktype = filtercondMap.get("fileworktype") == null ? ""
						: toNumberList(filtercondMap.get("fileworktype").toString());

				if (!fileworktype.equals("")) {
					scrSql = scrSql + " and fileworktype in (" + fileworktype + ")";
				}

				String fileTypeId = filtercondMap.get("fileTypeID") == null ? ""
						: toNumberList(filtercondMap.get("fileTypeID").toString());

				if (!fileTypeId.equals("")) {
					scrSql = scrSql + " and fileTypeID in (" + fileTypeId + ")";
				}

				String fileStatus = filtercondMap.get("fileStatus") == null ? ""
						: toNumberList(filtercondMap.get("fileStatus").toString());

				if (!fileStatus.equals("")) {
					scrSql = scrSql + " and status in (" + fileStatus + ")";
				}

				String filecondition = filtercondMap.get("filecontrol") == null ? ""
						: toNumberList(filtercondMap.get("filecontrol").toString());

				if (!filecondition.equals("")) {
					scrSql = scrSql + " and controlflag in (" + filecondition + ")";
				}

				String checkflag = filtercondMap.get("checkflag") == null ? ""
						: toNumberList(filtercondMap.get("checkflag").toString());

				if (!checkflag.equals("")) {
					scrSql = scrSql + " and checkoutflag in (" + checkflag + ")";
				}

				// 文件大小
				String fileSize = filtercondMap.get("fileSize") == null ? "0"
						: filtercondMap.get("fileSize").toString();

				if (fileSize.equals("1")) {
					scrSql = scrSql + " and fileSize <=" + 100 * 1024;
				} else if (fileSize.equals("2")) {
					scrSql = scrSql + " and fileSize <=" + 1024 * 1024;
				} else if (fileSize.equals("3")) {
					scrSql = scrSql + " and fileSize >=" + 1024 * 1024;
				} else if (fileSize.equals("4")) {
					String fileSizeValue = filtercondMap.get("fileSizeValue") == null ? "0"
							: filtercondMap.get("fileSizeValue").toString();
					scrSql = scrSql + " and fileSize >=" + new BigDecimal(fileSizeValue.trim()).toPlainString();
				}
				String versionflag = filtercondMap.get("fileVersionflag") == null ? "0"
						: filtercondMap.get("fileVersionflag").toString();
				String versionvalue = filtercondMap.get("fileVersionValue") == null ? ""
						: filtercondMap.get("fileVersionValue").toString();
				if (versionflag.equals("1") && !versionvalue.equals("")) {
					scrSql = scrSql + " and FILEVERSION2 ='" + versionvalue.replace("'", "''") + "'";
				}

				// 修改日期
				String modifyDateType = filtercondMap
						.get("modifyDateType") == null ? "0"
						: filtercondMap.get("modifyDateType").toString();

				if (modifyDateType.equals("1")) { // 最近7天
					String timeNow = dateUtil.getTimeNow(new Date());
					String flagDate = dateUtil.convertDateToString(dateUtil
							.addDays(dateUtil.convertStringToDate(timeNow), -7));

					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(flagDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (modifyDateType.equals("2")) { // 最近1个月
					String timeNow = dateUtil.getTimeNow(new Date());
					String flagDate = dateUtil.convertDateToString(dateUtil
							.addMonths(dateUtil.convertStringToDate(timeNow), -1));

					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(flagDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (modifyDateType.equals("3")) { // 最近12个月
					String timeNow = dateUtil.getTimeNow(new Date());
					String flagDate = dateUtil.convertDateToString(dateUtil
							.addMonths(dateUtil.convertStringToDate(timeNow), -12));
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(flagDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (modifyDateType.equals("4")) { // 自定义
					String startModifyDate = filtercondMap.get("startModifyDate") == null ? ""
							: filtercondMap.get("startModifyDate").toString();
					String endModifyDate = filtercondMap.get("endModifyDate") == null ? ""
							: filtercondMap.get("endModifyDate").toString();

					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(startModifyDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(endModifyDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				String fileModifyType = filtercondMap
						.get("modifyPerson") == null ? "0" : filtercondMap
						.get("modifyPerson").toString();

				String modifyPersonValue = filtercondMap.get("modifyPersonValue") == null ? ""
						: filtercondMap.get("modifyPersonValue").toString();

				if (fileModifyType.equals("1")) {
					scrSql = scrSql+ " and modifyPerson =" + Long.parseLong(modifyPersonValue.trim());
				} else if (fileModifyType.equals("2") && !modifyPersonValue.equals("")) {
					scrSql = scrSql+ " and modifyPerson in ("
							+ "select userID from org_userinfo where delflag=0 and "
							+ "username like '%" + modifyPersonValue.replace("'", "''") + "%')";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSearchSQL() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
		}
		return scrSql;
	}

	private String toNumberList(String aValue) {
		StringBuilder buf = new StringBuilder();
		for (String part : aValue.split(",")) {
			String item = part.trim();
			if (item.equals("")) {
				continue;
			}
			long number;
			try {
				number = Long.parseLong(item);
			} catch (NumberFormatException e) {
				return "";
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(number);
		}
		return buf.toString();
	}

	public ArrayList getPjfolders2(DBManager aDBM, String aUserID, String aRole,String aProjectId) throws Exception {
		ArrayList projectfolderList=new ArrayList();
		try {
			int objType=aDBM.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+aProjectId);
			StringBuffer sql = new StringBuffer();
			HashMap pathmap=new HashMap();
			if(aProjectId.equals("0")){
				int result = -1;
				sql.append("select * from cfg_folde where objecttype=-1 and delflag=0 order by sequencekey");
				FloderInfoVO floderInfoVO = new FloderInfoVO();
				floderInfoVO.setFolderpath("项目文档库");
				floderInfoVO.setFoldename("项目文档库");
				projectfolderList.add(floderInfoVO);
				pathmap.put("0", "项目文档库");
			}else{
				String sequncekey=aDBM.executeQueryString("select sequencekey from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="+aProjectId+" and OBJECTTYPE="+objType);
				sql.append("select * from cfg_folde where OBJECTTYPE="+objType+" and delflag=0 and objectid="+aProjectId+" and sequencekey like '"+sequncekey+"%' order by  sequencekey");
			}

			Vector<Hashtable> mVecTable = aDBM.executeQueryVector3(sql
					.toString());
			Hashtable<String, String> hs;
			FloderInfoVO floderInfoVO;
			for (int i = 0; i < mVecTable.size(); i++) {
				hs = mVecTable.get(i);
				floderInfoVO = new FloderInfoVO();
				floderInfoVO.setFoldeID(Integer.parseInt(hs
						.get("foldeID".toUpperCase()).toString()));
				floderInfoVO.setRemark(hs.get("Remark".toUpperCase())
						.toString());
				floderInfoVO.setFoldename(hs.get("foldename".toUpperCase())
						.toString());
				floderInfoVO.setSequencekey(hs.get("sequencekey".toUpperCase())
						.toString());
				floderInfoVO.setIsmantory(Integer.parseInt(hs
						.get("ismantory".toUpperCase()).toString()));
				floderInfoVO.setObjectID(Integer.parseInt(hs.get(
						"objectID".toUpperCase()).toString()));
				floderInfoVO.setObjecttype(Integer.parseInt(hs.get(
						"objecttype".toUpperCase()).toString()));
				floderInfoVO.setParentID(Integer.parseInt(hs.get(
						"parentfoldeID".toUpperCase()).toString()));
				
				
				String path=hs.get("foldepath".toUpperCase()).toString();
				if(aProjectId.equals("0")){
					String parentpath=pathmap.get(hs.get("parentfoldeID".toUpperCase()).toString()).toString();
					path=parentpath+"/"+hs.get("foldename".toUpperCase()).toString();
					pathmap.put(hs.get("foldeID".toUpperCase()).toString(), path);
				}
				floderInfoVO.setFolderpath(path);
				projectfolderList.add(floderInfoVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPjfolders() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return projectfolderList;
	}
	public void updateFileName(DBManager aDBM, String parentPath, String aFileID,String aFileName,int aExtType) throws Exception {  
		StringBuffer buff=new StringBuffer();
		FIleInfoVO infovo=getfileinfo(aDBM, aFileID, parentPath, "1");
		int flagCount=aDBM.executeQueryInt("select fileinfoid from pj_fileinfo where fileinfoid!="+aFileID+" and parentpath='"+infovo.getParentpath()+"' and originalFileName='"+aFileName.replace("'", "''")+"'");
		if (flagCount>0){
			throw new Exception("文件名重复,无法修改");
		}
		SCMManager sCManager =new SCMManager();
		int xFlag=0;
		String pathstr[]=infovo.getParentpath().split("/");
		if(pathstr.length>2){
			if(pathstr[2].equals("公共文档")){
				xFlag=1;
			}else if(pathstr[2].equals("项目")&&pathstr.length>4){
				if(pathstr[4].equals("项目文档库")){
					xFlag=1;
				}
			}
		}
		String FileName = aFileName+ infovo.getOriginalFileName().substring(infovo.getOriginalFileName().lastIndexOf("."),infovo.getOriginalFileName().length());
		if(infovo.getControlflag()==0){
			FileSearch fSearch=new FileSearch();
			fSearch.copyFile(parentPath+"/"+infovo.getParentpath()+"/"+infovo.getOriginalFileName(), parentPath+"/"+infovo.getParentpath()+"/"+FileName);
			fSearch.deleteFile(parentPath+"/"+infovo.getParentpath()+"/"+infovo.getOriginalFileName());
			sCManager.changeFileName(aDBM, Integer.parseInt(aFileID),FileName,infovo.getOriginalFileName());
		}else{
			if(xFlag==1){
				if(sCManager.getFlag(aDBM, Integer.parseInt(aFileID))){
					sCManager.changeFileName(aDBM, Integer.parseInt(aFileID),FileName,aExtType);
				}
			}
		}
	}

	public ArrayList getProjectLists(DBManager aDBM, String aUserID, String projectName) throws Exception {
		ArrayList projectinfoArrayList=new ArrayList();
		try {
			AccessChecker accesscheck = AccessChecker.getInstance();
			accesscheck.setDBM(aDBM);
			List projectlist = accesscheck.getAllCol(aDBM,
					Integer.parseInt(aUserID), "project", true);
			String projectid = "";
			for (int i = 0; i < projectlist.size(); i++) {
				if (projectid.equals("")) {
					projectid = projectlist.get(i).toString();
				} else {
					projectid = projectid + "," + projectlist.get(i).toString();
				}
			}
			if (projectid.equals("")) {
				projectid = "0";
			}

			SQLUtils aSQL = new SQLUtils();

			String pidStr = aSQL.convertInStatement("PROJECTID", projectid);
			StringBuffer sql = new StringBuffer();

			Vector<Hashtable> mVecTable;
			Hashtable<String, String> hs;

			HashMap folderfilecount = new HashMap();
			
			String filter="";
			if(!projectName.equals("")){
				filter=" and projectname like '%"+projectName.replace("'", "''")+"%'";
			}
			sql.append("select * from pj_baseinfo where delflag=0 and ISOPITEM in (0,1) and "+ pidStr+filter+" order by  sequencekey");
			mVecTable = aDBM.executeQueryVector3(sql.toString());
			for (int i = 0; i < mVecTable.size(); i++) {
				hs = mVecTable.get(i);
				ProjectVO outprojectVO = new ProjectVO();
				outprojectVO.type = Integer.parseInt(hs.get("type".toUpperCase())
						.toString());
				outprojectVO.projectid = Long.parseLong(hs
						.get("projectid".toUpperCase()).toString());
				outprojectVO.projectcode = hs.get("projectcode".toUpperCase())
						.toString();
				outprojectVO.projectname = hs.get("projectname".toUpperCase())
						.toString();
				outprojectVO.sequencekey = hs.get("sequencekey".toUpperCase())
						.toString();
				projectinfoArrayList.add(outprojectVO);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectLists() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return projectinfoArrayList;
	}

	
}
