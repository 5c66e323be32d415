/*
 * Turns one row that describes an old document into the records of the new document model: a
 * file-info record, a document record, a first version record, and the old and new file paths. The
 * constructor loads the old type and status dictionaries and the configured new classes and states
 * into static lists. getDocTypeID and getDocStateID read those lists, so a DocMigrateTools must be
 * constructed before they or getObjects are called. getRelDocFieldName caches, in static fields
 * shared by all instances, each parent entity's relation column and whether doc_field has it.
 */
package com.galnevia.process.system.tools.docMigrate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;
import com.galnevia.process.document.vo.Document;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DocMigrateTools {
	private ILogger log = LoggerManager.getInstance().create(
			DocMigrateTools.class.getName());
	/**
	 * Static, so each constructor call replaces these lists for every instance.
	 */
	private static List fileTypeList = null;
	private static List fileStatusList = null;
	private static Vector newFileTypeList = null;
	private static Vector newFileStatusList = null;
	/**
	 * Relation column names per parent entity, queried on the first call for that entity and
	 * reused after that.
	 */
	private static String pfRelDocFieldName = null;
	private static String conRelDocFieldName = null;
	private static String jfwRelDocFieldName = null; //交付物
	/**
	 * Set to true only after doc_field is confirmed to have the column, so later calls skip that
	 * check.
	 */
	private static boolean isHavePFRelField = false;
	private static boolean isHaveConRelField = false;
	private static boolean isHaveJFWRelField = false;
	/**
	 * 功能: 读取旧的文档类别、状态字典及系统中已配置的文档类别、状态
	 */
	public DocMigrateTools(DBManager dbm) throws SQLException,Exception{
		DictionaryPara param = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
		fileTypeList = param.getValue("CFG_FILE_FileTypeID");
		fileStatusList = param.getValue("CFG_FILE_STATUS");
		// Rows come back as Hashtables keyed by upper-case column names, which is how the lookups
		// below read CLASSID and CLASSNAME.
		newFileTypeList = dbm.executeQueryVector3("select classid,classname from workprocess where objectid=41 and delflag=0");
		newFileStatusList = dbm.executeQueryVector3("select statid,statname from workprocess_stat where objectid=41 and delflag=0");
	}
	
	/**
	 * 功能: 由文档类别的value 获得文档类别的主键值
	 */
	public int getDocTypeID(String value,DBManager dbm) throws SQLException,Exception{
		// Stays -1 when the old value or its name has no match; a null value throws.
		int result = -1;
		String docType = "";
		// The loop does not break, so the last matching entry wins. For example, old value "3"
		// named "Design", with a class row CLASSID 12 and CLASSNAME "Design", returns 12.
		for(int i=0; i<fileTypeList.size(); i++){
			ParaInfo info = (ParaInfo)fileTypeList.get(i);
			if(value.equals(info.value)){
				docType = info.name;
			}
		}
		for(int i=0; i<newFileTypeList.size(); i++){
			Hashtable hs = (Hashtable)newFileTypeList.get(i);
			String id = hs.get("CLASSID").toString();
			String name = hs.get("CLASSNAME").toString();
			if(docType.equals(name)){
				result = Integer.valueOf(id);
			}
		}
		return result;
	}
	/**
	 * Works like getDocTypeID, but over the status dictionary and STATID/STATNAME rows.
	 */
	public int getDocStateID(String value,DBManager dbm) throws SQLException,Exception{
		int result = -1;
		String docState = "";
		for(int i=0; i<fileStatusList.size(); i++){
			ParaInfo info = (ParaInfo)fileStatusList.get(i);
			if(value.equals(info.value)){
				docState = info.name;
			}
		}
		for(int i=0; i<newFileStatusList.size(); i++){
			Hashtable hs = (Hashtable)newFileStatusList.get(i);
			String id = hs.get("STATID").toString();
			String name = hs.get("STATNAME").toString();
			if(docState.equals(name)){
				result = Integer.valueOf(id);
			}
		}
		return result;
	}
	
	/**
	 * Only entity ids "0", "22" and "9" are handled; any other id throws with an empty entity
	 * label in the message.
	 */
	public String getRelDocFieldName(DBManager dbm, String entityId)throws SQLException, Exception{
		String fieldName = "";
		String errorMsg = "";
		if("0".equals(entityId)){
			errorMsg = "项目群";
			if(pfRelDocFieldName == null){
				// The name is cached before the column check, so later calls re-check that same
				// name and do not query again.
				fieldName = dbm.executeQueryString("select rpropname from entity_rel_entityrelation where mentityid=0 and rentityid=41 and delflag=0 and relationtype=1");
				pfRelDocFieldName = fieldName;
			}else{
				fieldName = pfRelDocFieldName;
			}
			if(isHavePFRelField)
				return fieldName;
			boolean b = dbm.isColumnExist("doc_field", fieldName);
			if(b){
				isHavePFRelField = true;
				return fieldName;
			}else{
				isHavePFRelField = false;
				// The flag stays false, so the next call checks the column again.
				throw new Exception("请配置"+errorMsg+"与文档的1：N关系并重新发布这两个实体！");
			}
		}else if("22".equals(entityId)){
			errorMsg = "交付物";
			if(jfwRelDocFieldName == null){
				fieldName = dbm.executeQueryString("select rpropname from entity_rel_entityrelation where mentityid=22 and rentityid=41 and delflag=0 and relationtype=1");
				jfwRelDocFieldName = fieldName;
			}else{
				fieldName = jfwRelDocFieldName;
			}
			if(isHaveJFWRelField)
				return fieldName;
			boolean b = dbm.isColumnExist("doc_field", fieldName);
			if(b){
				isHaveJFWRelField = true;
				return fieldName;
			}else{
				isHaveJFWRelField = false;
				throw new Exception("请配置"+errorMsg+"与文档的1：N关系并重新发布这两个实体！");
			}
		}else if("9".equals(entityId)){
			errorMsg = "合同";
			if(conRelDocFieldName == null){
				fieldName = dbm.executeQueryString("select rpropname from entity_rel_entityrelation where mentityid=9 and rentityid=41 and delflag=0 and relationtype=1");
				conRelDocFieldName = fieldName;
			}else{
				fieldName = conRelDocFieldName;
			}
			if(isHaveConRelField)
				return fieldName;
			boolean b = dbm.isColumnExist("doc_field", fieldName);
			if(b){
				isHaveConRelField = true;
				return fieldName;
			}else{
				isHaveConRelField = false;
				throw new Exception("请配置"+errorMsg+"与文档的1：N关系并重新发布这两个实体！");
			}
		}
		// Reached only for unhandled entity ids.
		throw new Exception("请配置"+errorMsg+"与文档的1：N关系并重新发布这两个实体！");
		
	}
	
	public String getWBSCtsFileFieldName(DBManager dbm)throws Exception{
		String result = "";
		try{
			// rownum=1 keeps the first matching row.
			String sql = "select name from field_type_his where entityid=31 and datatype="+
			85+" and rownum=1";
			result = dbm.executeQueryString(sql);
			if(result == null || result.equals(""))
				throw new Exception("迁移文档时没有在WBS对象中配置自定义多附件字段！");
		}catch(Exception e){
			e.printStackTrace();
			log.error("迁移文档时没有在WBS对象中配置自定义多附件字段！", e);
			throw e;
		}
		return result;
	}
	
	/**
	 * 功能: 获得放入说明表中的各个信息
	 */
	public Map getObjects(DBManager dbm, Hashtable hash, int personId, String oldID, String id, Map folderMap, String pid) throws SQLException,Exception{
		Map map = new HashMap();
		String docName = hash.get("ORIGINALFILENAME").toString();		//文档名表示 文档的原始名称
		// A name without "." keeps the whole name and gets an empty type.
		// "Plan.v2.DOCX" gives the name "Plan.v2" and the type "docx".
		int dotIndex = docName.lastIndexOf(".");
		if(dotIndex < 0)
			dotIndex = docName.length();
		String fileType = docName.substring(dotIndex);	//后缀
		String name = docName.substring(0,dotIndex);//是文档的显示名称即是把文档的后缀去掉的原始文件名
		// Drops the leading dot, so ".DOCX" becomes "docx".
		fileType = fileType.length() > 0 ? fileType.substring(1,fileType.length()).toLowerCase() : "";	//后缀名且变为小写
//		下面取的是对应FILEINFO表中的数据信息
		String uploadUser = hash.get("UPLOADUSER").toString();	//上传用户的编号
		String strUploadTime = hash.get("UPLOADTIME").toString();		//上传时间
		SimpleDateFormat odf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	//初始数据库中存的时间格式
		// UPLOADTIME must be in the pattern above, or parse throws and the row is not migrated.
		long time = odf.parse(strUploadTime).getTime();		//上传时间转换成毫秒
		String strTime = String.valueOf(time);
		String docPath = FileInfoTools.getDocumentFilepath(FileInfoTools.getSystemFilePath(),hash.get("UPLOADTIME").toString());	//获取档案的存储的用绝对路径
		// The new path is the dated directory + "\\" + millis + oldID + "." + type. For example,
		// millis 1700000000000, oldID 57 and type pdf give "1700000000000" + "57" + ".pdf" =
		// "170000000000057.pdf". A name with no extension ends with a bare ".".
		docPath = docPath+"\\"+strTime+oldID+"."+fileType;												//文档新的保存文件路径		也保存到FILEINFO中
		// The old path joins PARENTPATH and the original name with "/", while the new path uses
		// "\\".
		String oldDocPath = FileInfoTools.getSystemFilePath()+hash.get("PARENTPATH").toString()+"/"+hash.get("ORIGINALFILENAME").toString(); //原文档路径
		String fileSize = hash.get("FILESIZE").toString();
		String busiObjectId = hash.get("BUSIOBJECTID").toString();
		String folderId = hash.get("FOLDEID").toString();
		String relType = hash.get("RELATEOBJECTTYPE").toString();
		
		String fileTypeId = hash.get("FILETYPEID").toString();
		// Holds -1 when the old type or state cannot be mapped, and is stored on the document that
		// way.
		int objTypeId = getDocTypeID(fileTypeId,dbm);
		String status = hash.get("STATUS").toString();
		int objState = getDocStateID(status,dbm);
			
//		FILEINFO表中的数据信息
		FileInfoVO fileInfoVO = new FileInfoVO();
		fileInfoVO.setFileID(oldID);								//fileid
		fileInfoVO.setFileName(name);				//文档的显示名称
		// Same millis+oldID stem as the new file name, minus the extension.
		fileInfoVO.setFileChangedName(strTime+oldID);
		fileInfoVO.setFilePath(docPath);
		fileInfoVO.setFileSize(fileSize);
		fileInfoVO.setFileType(fileType);
		fileInfoVO.setIsSuccess("1");					//是否成功
		fileInfoVO.setUploadUser(uploadUser);
		fileInfoVO.setUploadTime(strUploadTime);
		map.put("fileInfoVO", fileInfoVO);		//把关联的文档信息设置到map中
		
		//document表中的信息
		Document document = new Document();
		WorkitemConfiguration config = new WorkitemConfiguration();
		config.getWorkitem(41);
		// id must parse as a long here, and id and pid must parse as ints below.
		String code = CodeUtils.newCode(dbm,41,Long.parseLong(id),(Map) null);
		document.setContainid(Integer.valueOf(pid));
		document.setContaintype(1);
		document.setDocId(Integer.valueOf(id+""));
		document.setName(name);
		document.setCode(code);
		document.setObjtype(objTypeId);
		document.setObjstat(objState);
		document.setDocVersion("1");
		//folderid
		if("9".equals(relType)){	//属于合同的文档
			folderId = busiObjectId;
		}
		// folderMap must hold the looked-up key; if it does not, get returns null and toString
		// throws.
		document.setFolderid(Integer.valueOf(folderMap.get(folderId).toString()));	//folderid-按原目录映射到新目录
		document.setDescription(hash.get("REMARK").toString());
		// UPLOADUSER must be numeric, because it becomes both creator and last modifier.
		document.setCreator(Integer.parseInt(uploadUser));
		document.setModifyperson(Integer.parseInt(uploadUser));
		// The owner and the version uploader are the migrating person, while creator and FILEINFO
		// uploader keep the original user.
		document.setOwner(personId);
		map.put("document", document);
		//文档版本
		FileVersionInfo fileVersionInfo = new FileVersionInfo();
		fileVersionInfo.setFileid(fileInfoVO.getFileID());
		fileVersionInfo.setFilesize(fileInfoVO.getFileSize());
		fileVersionInfo.setFiletype(fileInfoVO.getFileType());
		fileVersionInfo.setRemark("");
		fileVersionInfo.setUploaddate(fileInfoVO.getUploadTime());
		fileVersionInfo.setUploaduser(personId+"");
		fileVersionInfo.setVersion("1");	
		map.put("fileVersionInfo", fileVersionInfo);
		if(oldDocPath == null)
			oldDocPath = "";
		if(docPath == null)
			docPath = "";
		// Callers read the results under the keys fileInfoVO, document, fileVersionInfo,
		// oldFilePath and path.
		map.put("oldFilePath", oldDocPath);
		map.put("path", docPath);
		return map;
	}
}
