package com.galnevia.process.system.fileManage.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.linkalm.scm.SCMManager;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileManageDAO {
	private static ILogger log = LoggerManager.getInstance().create(FileManageDAO.class.getName());
	private int pageTotal; // 总页数
	public FIleInfoVO getfilebusiobject(DBManager dbm,String sequencekey,String allparentpath,String newparentpath,FIleInfoVO fvo,String relateobjecttype) throws Exception {
		Hashtable rktable = null;
		try {
			String[] filepa = newparentpath.split("/");
			String comparepat = allparentpath.split("/")[filepa.length+2];
			String newname = "";
			String oldname = "";
			if(relateobjecttype.equals("2")||relateobjecttype.equals("3")){
				int e = comparepat.indexOf("(");
				oldname = comparepat.substring(0, e);
				newname = comparepat.substring(e+1,comparepat.length()-1);
			}
			if(relateobjecttype.equals("3")){
				String rosql = "select contractid,contractcode,contractname from fin_cbs_baseInfo where contractcode='"+newname+"' and contractname='"+oldname+"'";
				Vector rvector =  dbm.executeQueryVector3(rosql);
				Iterator riter = rvector.iterator();
				if (riter.hasNext()) {
					rktable = (Hashtable) riter.next();
					String rantoname = rktable.get("contractname".toUpperCase()).toString();
					fvo.setBusiobjectid(Integer.parseInt(rktable.get("contractid".toUpperCase()).toString()));
					fvo.setBusiobjectName(rantoname);
					fvo.setRelateobjecttype(2);
				}
			}else if(relateobjecttype.equals("4")){
				String rosql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0 and templatename='"+comparepat+"'";
				Vector rvector =  dbm.executeQueryVector3(rosql);
				Iterator riter = rvector.iterator();
				if (riter.hasNext()) {
					rktable = (Hashtable) riter.next();
					String rantoname = rktable.get("templatename".toUpperCase()).toString();
					fvo.setBusiobjectid(Integer.parseInt(rktable.get("methodtemplateid".toUpperCase()).toString()));
					fvo.setBusiobjectName(rantoname);
					fvo.setRelateobjecttype(3);
				}
			}else if(relateobjecttype.equals("2")){
				String rosql = "select projectid,projectName,projectCode,type from pj_baseinfo where projectCode='"+newname+"' and projectName='"+oldname+"'";
				Vector rvector =  dbm.executeQueryVector3(rosql);
				Iterator riter = rvector.iterator();
				if (riter.hasNext()) {
					rktable = (Hashtable) riter.next();
					String rantoname = rktable.get("projectName".toUpperCase()).toString();
					String rantoid = rktable.get("projectid".toUpperCase()).toString();
					String type = rktable.get("type".toUpperCase()).toString();
					fvo.setBusiobjectid(Integer.parseInt(rantoid));
					fvo.setBusiobjectName(rantoname);
					if(type.equals("0")){
						fvo.setRelateobjecttype(4);
					}else if(type.equals("1")){
						fvo.setRelateobjecttype(1);
					}else if(type.equals("3")){
						fvo.setRelateobjecttype(5);
					}else if(type.equals("4")){
						fvo.setRelateobjecttype(6);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfiles() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fvo;
	}
	public String newSequenceKey(DBManager dbm,String foldeID,int objecttype,int objectID)
	{
		String sql = "select max(sequenceKey) sequenceKey from cfg_folde where parentfoldeID="+foldeID+" and delflag=0 and objectID="+objectID+" and objecttype="+objecttype+" order by sequenceKey desc";
		String sequenceKey = "";
		try {
			Vector rvector =  dbm.executeQueryVector3(sql);
			Iterator riter = rvector.iterator();
			if(riter.hasNext())
			{
				Hashtable rtable = (Hashtable)riter.next();
				sequenceKey = rtable.get("sequenceKey".toUpperCase()).toString();
				int num = sequenceKey.length();
				if(num>3){
					int seqNum = Integer.parseInt(sequenceKey.substring(num-4));//取最后四位并转型int类型
					seqNum++;
					if(seqNum<10){
						sequenceKey = sequenceKey.substring(0,num-4)+"000"+seqNum;
					}else if(seqNum<100&&seqNum>=10){
						sequenceKey = sequenceKey.substring(0,num-4)+"00"+seqNum;
					}else if(seqNum<1000&&seqNum>=100){
						sequenceKey = sequenceKey.substring(0,num-4)+"0"+seqNum;
					}else{
						sequenceKey = sequenceKey.substring(0,num-4)+seqNum;
					}
				}
			}
			if(sequenceKey.equals(""))
			{
				sql="select sequenceKey from cfg_folde where delflag=0 and objectID="+objectID+" and objecttype="+objecttype+" and foldeID="+foldeID;
				if(dbm.executeQueryString(sql)!=null)
				{
					sequenceKey=dbm.executeQueryString(sql)+"0001";
				}else
				{
					sequenceKey="1000";
				}
			}
		}catch (SQLException e) {
			log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql );
		}catch (Exception e) {
			log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql );
		}
		return String.valueOf(sequenceKey);
	}
	public int getfileCount(DBManager dbm,String allparentpath,String condition) throws Exception {
		int fileCount = 0;
		try {
			String sql_main = "select count(*) from pj_fileinfo where parentpath='"+allparentpath+"' "+condition;
			fileCount = dbm.executeQueryInt(sql_main);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfileCount() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fileCount;
	}
	public HashMap getfileMpCount(DBManager dbm,String condition) throws Exception {
		HashMap map = new HashMap();
		try {
			String sql_main = "select count(*) counts,parentpath from pj_fileinfo where 1=1 "+condition+" group by parentpath";
			Vector rvector =  dbm.executeQueryVector3(sql_main);
			Iterator riter = rvector.iterator();
			while (riter.hasNext()) {
				Hashtable rtable = (Hashtable) riter.next();
				String counts = rtable.get("counts".toUpperCase()).toString();
				String parentpath = rtable.get("parentpath".toUpperCase()).toString();
				if(parentpath!=null&&!parentpath.equals("")){
					map.put(parentpath, counts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfileCount() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return map;
	}
	/**
	 * 获取项目文件夹列表
	 * @param currentintype 为 mainpage 时只取 fileworktype=1 的文件
	 */
	public ArrayList getPjfolders(DBManager dbm,String allpart,String updateUser,String pjid,String morlsi,String foldeId,Map qmap,String currentintype,int page,int pageSet) throws Exception {
		ArrayList fvect = new ArrayList();
		try {
			int relateobjecttype = dbm.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+pjid);
			String sequencekey = dbm.executeQueryString("select sequencekey from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="+pjid+" and OBJECTTYPE="+relateobjecttype);
			String sql = "";
			int  isMian = 0;
			if(currentintype.equals("mainpage")){
				isMian=1;
			}
			String pizd = "";
			String fileTypeID = qmap.get("fileTypeID")==null?"":qmap.get("fileTypeID").toString();
			if(!fileTypeID.equals("")){
				pizd+=" and fileTypeID in ("+toIntList(fileTypeID)+")";
			}
			String fileStatus = qmap.get("fileStatus")==null?"":qmap.get("fileStatus").toString();
			if(!fileStatus.equals("")){
				pizd+=" and status in ("+toIntList(fileStatus)+")";
			}
			String filecontrol = qmap.get("filecontrol")==null?"":qmap.get("filecontrol").toString();
			if(!filecontrol.equals("")){
				pizd+=" and controlflag in ("+toIntList(filecontrol)+")";
			}
			String checkoutflag = qmap.get("checkflag")==null?"":qmap.get("checkflag").toString();
			if(!checkoutflag.equals("")){
				pizd+=" and checkoutflag in ("+toIntList(checkoutflag)+")";
			}
			if(morlsi.equals("tree")){
				sql = "select * from cfg_folde where OBJECTTYPE="+relateobjecttype+" and delflag=0 and objectid="+pjid+" and sequencekey like '"+sequencekey+"%' order by  sequencekey";
				Vector rvector =  dbm.executeQueryVector3(sql);
				Iterator riter = rvector.iterator();
				while (riter.hasNext()) {
					Hashtable rtable = (Hashtable) riter.next();
					FloderInfoVO fvo = new FloderInfoVO();
					fvo.setFoldeID(Integer.parseInt(rtable.get("foldeID".toUpperCase()).toString()));
					fvo.setRemark(rtable.get("Remark".toUpperCase()).toString());
					fvo.setFoldename(rtable.get("foldename".toUpperCase()).toString());
					fvo.setSequencekey(rtable.get("sequencekey".toUpperCase()).toString());
					fvo.setIsmantory(Integer.parseInt(rtable.get("ismantory".toUpperCase()).toString()));
					fvo.setObjectID(Integer.parseInt(rtable.get("objectID".toUpperCase()).toString()));
					fvo.setObjecttype(Integer.parseInt(rtable.get("objecttype".toUpperCase()).toString()));
					fvo.setParentID(Integer.parseInt(rtable.get("parentfoldeID".toUpperCase()).toString()));
					fvo.setFolderpath(rtable.get("foldepath".toUpperCase()).toString());
					String foldepath = "/文档管理/项目/"+pjid+"/"+fvo.getFolderpath();
					ArrayList chilid = this.getFolderfiles(dbm,foldepath, allpart, 0,isMian,pizd,page,pageSet,updateUser);
					fvo.allChild = chilid;
					fvo.setFilecount(fvo.allChild.size());
					fvect.add(fvo);
				}
			}else{
				String foldepath = "/文档管理/项目/"+pjid+"/项目文档库";
				ArrayList ffvect = this.getFolderfiles(dbm,foldepath, allpart, 1,isMian,pizd,page,pageSet,updateUser);
				fvect.addAll(ffvect);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPjfolders() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fvect;
	}
	private static String toIntList(String values) {
		StringBuffer sb = new StringBuffer();
		String[] parts = values.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Integer.parseInt(parts[i].trim()));
		}
		return sb.toString();
	}
	/**
	 * 获取项目文件夹树
	 */
	public ArrayList getPjfolderTree(DBManager dbm,String allpart,String updateUser,String pjid) throws Exception {
		ArrayList fvect = new ArrayList();
		try {
			int relateobjecttype = dbm.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+pjid);
			String sequencekey = dbm.executeQueryString("select sequencekey from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="+pjid+" and OBJECTTYPE="+relateobjecttype);
			String sql = "";
			sql = "select * from cfg_folde where OBJECTTYPE="+relateobjecttype+" and delflag=0 and objectid="+pjid+" and sequencekey like '"+sequencekey+"%' order by  sequencekey";
			Vector rvector =  dbm.executeQueryVector3(sql);
			Iterator riter = rvector.iterator();
			while (riter.hasNext()) {
				Hashtable rtable = (Hashtable) riter.next();
				FloderInfoVO fvo = new FloderInfoVO();
				fvo.setFoldeID(Integer.parseInt(rtable.get("foldeID".toUpperCase()).toString()));
				fvo.setRemark(rtable.get("Remark".toUpperCase()).toString());
				fvo.setFoldename(rtable.get("foldename".toUpperCase()).toString());
				fvo.setSequencekey(rtable.get("sequencekey".toUpperCase()).toString());
				fvo.setIsmantory(Integer.parseInt(rtable.get("ismantory".toUpperCase()).toString()));
				fvo.setObjectID(Integer.parseInt(rtable.get("objectID".toUpperCase()).toString()));
				fvo.setObjecttype(Integer.parseInt(rtable.get("objecttype".toUpperCase()).toString()));
				fvo.setParentID(Integer.parseInt(rtable.get("parentfoldeID".toUpperCase()).toString()));
				fvo.setFolderpath(rtable.get("foldepath".toUpperCase()).toString());
				String foldepath = "/文档管理/项目/"+pjid+"/"+fvo.getFolderpath();
				fvect.add(fvo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPjfolders() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fvect;
	}
	public ArrayList getFolderfiles(DBManager dbManager,String allpart,String rootpath,int type,int isMainPage,String pizd,int pageN,int pageSize,String isone) throws Exception {
		ArrayList fivect = new ArrayList();
		try {
		StringBuffer sbc = new StringBuffer();
		StringBuffer sbc2 = new StringBuffer();
		String contition = " ";
		if(isMainPage==1){
			contition = " and fileworktype=1 ";
		}
		sbc.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2,foldeid,FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,CONTROLFLAG,fileworktype,")
		.append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
		if(type==1){
			sbc.append(" from pj_fileinfo a where  a.parentpath like '"+allpart+"%'"+contition+pizd);
		}else{
			sbc.append(" from pj_fileinfo a where  a.parentpath='"+allpart+"'"+contition+pizd);
		}
		sbc2.append("select count(*)");
		if(type==1){
			sbc2.append(" from pj_fileinfo a where  a.parentpath like '"+allpart+"%'"+contition+pizd);
		}else{
			sbc2.append(" from pj_fileinfo a where  a.parentpath='"+allpart+"'"+contition+pizd);
		}
		int num = 0;
		num = dbManager.executeQueryInt(sbc2.toString());
		setPageTotal(num, pageN);
		if(pageSize>pageTotal){
			pageSize=pageTotal;
		}
		if(type==0){
			pageN=num;
		}
		Vector vector = dbManager.executeQueryVector4(sbc.toString(), pageSize, pageN);
		Iterator iter = vector.iterator();
		while (iter.hasNext()) {
			Hashtable  table = (Hashtable) iter.next();
			FIleInfoVO fvo = new FIleInfoVO();
			fvo.setOriginalFileName(table.get("originalFileName".toUpperCase()).toString());
			fvo.setRelateobjecttype(Integer.parseInt(table.get("relateobjecttype".toUpperCase()).toString()));
			fvo.setRemark(table.get("Remark".toUpperCase()).toString());
			fvo.setUploadTime(table.get("UploadTime".toUpperCase()).toString());
			fvo.setUploadUser(Integer.parseInt(table.get("UploadUser".toUpperCase()).toString()));
			fvo.setUploadUserName(table.get("UploadUserName".toUpperCase()).toString());
			fvo.setFileinfoid(Integer.parseInt(table.get("FileInfoId".toUpperCase()).toString()));
			fvo.setFileVersion(table.get("FileVersion2".toUpperCase()).toString());
			fvo.setCategoryID(Integer.parseInt(table.get("FileTypeID".toUpperCase()).toString()));
			fvo.setStage(Integer.parseInt(table.get("Stage".toUpperCase()).toString()));
			fvo.setUrl(table.get("url".toUpperCase()).toString());
			fvo.setStatusID(Integer.parseInt(table.get("status".toUpperCase()).toString()));
			fvo.setBusiobjectid(Integer.parseInt(table.get("busiobjectid".toUpperCase()).toString()));
			fvo.setInfoobjectid(Integer.parseInt(table.get("infoobjectid".toUpperCase()).toString()));
			fvo.setDetailobjectid(Integer.parseInt(table.get("detailobjectid".toUpperCase()).toString()));
			fvo.setFileworktype(Integer.parseInt(table.get("fileworktype".toUpperCase()).toString()));
			String fileallparent = rootpath+table.get("parentpath".toUpperCase()).toString();
			fvo.setAllpath(fileallparent);
			// 去掉根路径及其后的 6 个字符
			fvo.setParentpath(fileallparent.substring(rootpath.length()+6,fileallparent.length()));
			fvo.setFilesize(table.get("filesize".toUpperCase()).toString());
			fvo.setCheckoutflag(Integer.parseInt(table.get("checkoutflag".toUpperCase()).toString()));
			fvo.setControlflag(Integer.parseInt(table.get("CONTROLFLAG".toUpperCase()).toString()));
			String instnamme  = getObjectName(dbManager, fvo.getRelateobjecttype(), fvo.getBusiobjectid(), fvo.getInfoobjectid(), fvo.getDetailobjectid());
			fvo.setInfoobjectName(instnamme);
			fvo.statvo = new SCMRelateService(dbManager).getFileOperator(Integer.parseInt(isone),0,fvo.getFileinfoid());
			int fid = 0;
			String strId = (String)table.get("foldeid".toUpperCase());
			try{
			fid = Integer.parseInt(strId);
			}catch(Exception e){}
			fvo.setFoldeID(fid);
			fivect.add(fvo);
		}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFolderfiles() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fivect;
	}
	public int getFoldeID(DBManager dbManager,String businessobjecttype,String businessobjectid,String foldepath) {
		int foldeid = 0;
		try {
			String sql = "select FOLDEID from cfg_folde where OBJECTTYPE="+businessobjecttype+" and OBJECTID="+businessobjectid+" and  FOLDEPATH='"+foldepath+"'";
			foldeid = dbManager.executeQueryInt(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFoldeID() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return foldeid;
	}
	public String getFilePath(DBManager dbManager,String fileinfoid) {
		String allparentpath = "";
		try {
			String sql = "select PARENTPATH "
					+ " from pj_fileinfo where FILEINFOID="+fileinfoid;
			allparentpath = dbManager.executeQueryString(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFilePath() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return allparentpath;
	}
	public String getFileVersionPath(DBManager dbManager,String fileinfoid,String verison) {
		String allparentpath = "";
		try {
			if(verison.equals("0")){
				String sql = "select PARENTPATH " + " from pj_fileinfo where FILEINFOID="+fileinfoid;
				allparentpath = dbManager.executeQueryString(sql);
			}else{
				SCMManager scm = new SCMManager();
				allparentpath = scm.getFileVersion(dbManager,Integer.parseInt(fileinfoid), verison);
				if(allparentpath==null){
					allparentpath = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFilePath() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return allparentpath;
	}
	public ArrayList getProjectList(DBManager dbManager,String userID,String stype) {
		ArrayList fvect = new ArrayList();
		try {
			ArrayList vt = new ArrayList();
			HashMap map= this.getfileMpCount(dbManager, " and RELATEOBJECTTYPE in (0,1,3,4) ");
			List li =getProjectLists(dbManager, userID,stype);
			FloderInfoVO fvo = null;
			for(int k=0;k<li.size();k++){
				ProjectVO pvo = (ProjectVO)li.get(k);
				fvo = new FloderInfoVO();
				fvo.setFoldename(pvo.projectname);
				fvo.setSequencekey("0");
				fvo.setObjectID((int)pvo.projectid);
				fvect.add(fvo);
				vt = new ArrayList();
				vt= new FolderManageDAO().getObjectfolders2(dbManager, pvo.type, (int)pvo.projectid, "",map);
				fvect.addAll(vt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return fvect;
	}
}
