/*
 * Reads document version records and related document details through a shared DBManager, turning
 * each result row (a Hashtable keyed by upper-case column names) into value objects or strings.
 * getFileVersionListData fetches one page of version rows and, as a side effect, stores the row
 * and page counts in instance fields that getPageTotal and getRowTotal later return. Those getters
 * reflect only the most recent paged call on the same instance. Most string arguments are quoted
 * through sqlStr before being placed into the SQL text.
 */
package com.galnevia.process.document.attachments.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.vo.DocVerMsgAccessVO;
import com.galnevia.process.document.attachments.vo.FileVersionInfo;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <p>Description: 文档版本数据层</p>
 */
public class FileVersionDAO {
	/**
	 * Page count from the last getFileVersionListData call; zero until that call succeeds.
	 */
	private int  pageTotal;
	private int  rowTotla;
	private ILogger log = LoggerManager.getInstance().create(FileVersionDAO.class.getName());
	//***********************externalMethod***************************//
	/**
	 * 获得总的页数
	 * @return int
	 */
	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Ceiling division: total 25 with pageSize 10 gives 2 + 1 = 3 pages, while total 20 gives
	 * exactly 2; a pageSize of zero throws ArithmeticException.
	 */
	private void  setPageTotal(int total,int  pageSize){
		this.rowTotla=total;
		if (total%pageSize==0)
			this.pageTotal=total/pageSize;
		else
			this.pageTotal=(total/pageSize)+1;
	}

	//***********************externalVariable***************************//
	/**
	 *  具体的数据操作类
	 */
	private DBManager dbm=null;

	/**
	 * dbm starts null on every new instance, so this check always passes and the supplied manager
	 * is stored.
	 */
	public FileVersionDAO(DBManager _dbm) {
		if (this.dbm==null){
			this.dbm=_dbm;
		}
	}

	/**
	 * Doubles each single quote and wraps the text in quotes, so it's becomes 'it''s'; a null
	 * argument becomes the text 'null' through String.valueOf.
	 */
	private static String sqlStr(String s) {
		return "'" + String.valueOf(s).replace("'", "''") + "'";
	}
	//***********************externalInterface***************************//
	/**
	 * 验证文档是否有版本信息
	 * @param entityId 实体编号
	 * @param id 实体实例编号
	 * @param fieldName 字段名
	 * @return
	 * @throws Exception
	 */
	public boolean checkVersion(String entityId, String id,String fieldName) throws Exception{
		boolean bl = false;
		try {
				String sql="select b.fieldname from fileinfo_rel_document b where b.entityid="+sqlStr(entityId)+" and b.entityinstanceid="+sqlStr(id)+" and b.fieldname="+sqlStr(fieldName);
				String a = this.dbm.executeQueryString(sql);
				// Result is true only when no matching fieldname comes back (null or blank), and
				// false when a link row exists.
				if (a == null || a.trim().length() == 0) {
					bl = true;
				}
				return bl;
		} catch (Exception e) {
			throw e;
		}
	}
	/**
	 * 获取相关附件版本列表信息
	 * @param entityId 实体编号
	 * @param fileInfoId 附件编号
	 * @return List
	 * @throws Exception
	 */
	public List  getFileVersionListData(String entityId,String fileInfoId,
			int pageNo, int pageSize,String sortField, String sortType) throws Exception{
		List list = new ArrayList();
		try {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String issueDate = sdf.format(now);
			// Keeps version rows whose fileid is linked to the given entity instance, adding the
			// uploader's name and the file-type icon through scalar subqueries.
			String sql="select a.*,(select o.username from org_userinfo o where o.userid=a.uploaduser)uploadusername,(select ft.filetypesmallimg from fileinfo_type ft where ft.filetype=a.filetype)img from fileinfo_version a where exists (select 1 from fileinfo_rel_document d where d.entityid="+sqlStr(entityId)+" and d.entityinstanceid="+sqlStr(fileInfoId)+" and d.fileid=a.fileid)";
			// Built before the order by clause is appended, so the count covers every matching
			// row, not just the requested page.
			String sql_total = "select count(*) from ("+sql+")";
			// A caller's sort is used only when the field is non-empty and made of letters,
			// digits, underscores or dots, and the type is asc, desc (any case) or empty;
			// otherwise rows sort by upload date ascending. A null sortField or sortType throws
			// NullPointerException here.
			if(!sortField.equals("") && sortField.matches("[A-Za-z0-9_.]+") && sortType.matches("(?i)(asc|desc)?")){
				// The display column filesizestr maps to the stored numeric filesize column, so
				// sorting is numeric.
				if("filesizestr".equals(sortField)){
					sortField = "filesize";
				}
				sql += " order by "+sortField+" "+sortType;
			}else{
				sql+=" order by uploaddate asc";
			}
			Vector vector = this.dbm.executeQueryVector4(sql, pageNo, pageSize);
			if (vector!=null){
				for(int i=0;i<vector.size();i++){
					Hashtable h=(Hashtable)vector.get(i);
					FileVersionInfo fileInfo = new FileVersionInfo();
					// Except for filesize and img, every column is read with toString, so a null
					// value in any of them throws NullPointerException and aborts the whole list.
					fileInfo.setFileid(h.get("fileid".toUpperCase()).toString()); //文件ID
					// A missing size is treated as "0" so that parseDouble and the size text still
					// succeed.
					String fileSize = h.get("filesize".toUpperCase()) == null ?"0":h.get("filesize".toUpperCase()).toString();
					fileInfo.setFilesizeStr(FileInfoTools.getFileSizeStr(Double.parseDouble(fileSize)));
					fileInfo.setFilesize(fileSize); //文件大小
					fileInfo.setFiletype(h.get("filetype".toUpperCase()).toString()); //文件类型
					fileInfo.setRemark(h.get("remark".toUpperCase()).toString()); //备注
					fileInfo.setUploaddate(h.get("uploaddate".toUpperCase()).toString());//上传日期
					fileInfo.setUploaduser(h.get("uploaduser".toUpperCase()).toString());//上传用户
					fileInfo.setUploaduserName(h.get("uploadusername".toUpperCase()).toString());//上传用户名称
					fileInfo.setVersion(h.get("version".toUpperCase()).toString()); //版本
					// A missing or empty icon falls back to the generic small document icon.
					fileInfo.setImg((h.get("img".toUpperCase()) == null  || "".equals(h.get("img".toUpperCase()))) ? 
							"/project/images/document/icon_wdsmall_other.gif" : h.get("img".toUpperCase()).toString());

					list.add(fileInfo);
				}
			}
			// Totals are set only after all rows are read, so a failure earlier leaves the
			// previous page counts in place.
			this.setPageTotal(this.dbm.executeQueryInt(sql_total),pageSize);
		} catch (Exception e) {
			throw e;
		}
		return list;
	}
	
	//取得指定文档的版本信息
	public List  getFileVersionListByDocID(String id) throws Exception{
		List list = new ArrayList();
		try {
			Date now = new Date();
			// The links are limited to entity id 41, and id is inserted as-is, so it must be valid
			// SQL on its own, such as a number. The result is not paged, is ordered by upload
			// date, and leaves the page totals unchanged.
			String sql="select a.*,(select o.username from org_userinfo o where o.userid=a.uploaduser)uploadusername,(select ft.filetypesmallimg from fileinfo_type ft where ft.filetype=a.filetype)img from fileinfo_version a where exists (select 1 from fileinfo_rel_document d where d.entityid=41 and d.entityinstanceid="+id+" and d.fileid=a.fileid)  order by uploaddate";
			Vector vector = this.dbm.executeQueryVector3(sql);
			if (vector!=null){
				for(int i=0;i<vector.size();i++){
					Hashtable h=(Hashtable)vector.get(i);
					FileVersionInfo fileInfo = new FileVersionInfo();
					fileInfo.setFileid(h.get("fileid".toUpperCase()).toString()); //文件ID
					String fileSize = h.get("filesize".toUpperCase()) == null ?"0":h.get("filesize".toUpperCase()).toString();
					fileInfo.setFilesizeStr(FileInfoTools.getFileSizeStr(Double.parseDouble(fileSize)));
					fileInfo.setFilesize(fileSize); //文件大小
					fileInfo.setFiletype(h.get("filetype".toUpperCase()).toString()); //文件类型
					fileInfo.setRemark(h.get("remark".toUpperCase()).toString()); //备注
					fileInfo.setUploaddate(h.get("uploaddate".toUpperCase()).toString());//上传日期
					fileInfo.setUploaduser(h.get("uploaduser".toUpperCase()).toString());//上传用户
					fileInfo.setUploaduserName(h.get("uploadusername".toUpperCase()).toString());//上传用户名称
					fileInfo.setVersion(h.get("version".toUpperCase()).toString()); //版本
					fileInfo.setImg((h.get("img".toUpperCase()) == null  || "".equals(h.get("img".toUpperCase()))) ? 
							"/project/images/document/icon_wdsmall_other.gif" : h.get("img".toUpperCase()).toString());

					list.add(fileInfo);
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return list;
	}

	/**
	 * 新建文档版本时获取发送消息列表
	 * @param docId
	 * @param currentUserId
	 * @return
	 * @throws Exception
	 */
	public List getDocSendMsgAccess(String docId,String currentUserId) throws Exception{
		List list = new ArrayList();
		String sql = "";
		Vector vector = null;
		try{
			// Unions three recipient kinds from doc_access: type 0 users (excluding the current
			// user), type 1 groups and type 2 departments. tid holds the user, group or department
			// id, and UNION removes duplicate rows.
			sql = "select a.userid as tid,a.username as tname,b.roleid,0 as type from org_userinfo a,doc_access b " +
					" where b.id="+sqlStr(docId)+" and b.accesstype=0 and a.userid=b.userid and a.userid !="+sqlStr(currentUserId)+
					" union"+
					" select c.groupid as tid,c.groupname as tname,d.roleid,1 as type from filemgr_group c,doc_access d"+
					" where d.id="+sqlStr(docId)+" and d.accesstype=1 and c.groupid=d.userid "+
					" union"+
					" select e.departmentid as tid,e.departmentname as tname,f.roleid,2 as type from dpt_department e,doc_access f"+
					" where f.id="+sqlStr(docId)+" and f.accesstype=2 and e.departmentid=f.userid";
			vector = dbm.executeQueryVector3(sql);
			for(int i=0;i<vector.size();i++){
				Hashtable h=(Hashtable)vector.get(i);
				DocVerMsgAccessVO dvo = new DocVerMsgAccessVO();
				// Any null column value throws NullPointerException here, which is logged below
				// and rethrown.
				dvo.setRoleid(h.get("roleid".toUpperCase()).toString());
				dvo.setTid(h.get("tid".toUpperCase()).toString());
				dvo.setTname(h.get("tname".toUpperCase()).toString());
				dvo.setType(h.get("type".toUpperCase()).toString());
				list.add(dvo);
			}
		}catch(Exception e){
			log.error("新建文档版本页面获取发送消息列表出错！[getDocSendMsgAccess]", e);			
			throw e;
		}
		return list;
	}

	/**
	 * 根据docId获取文档名称
	 * @param docId
	 * @return
	 */
	public String getDocNameById(String docId) throws SQLException,Exception {
		// docId is inserted unquoted, so it must be valid SQL text such as a number.
		return this.dbm.executeQueryString("select name from doc_baseinfo where docid="+docId);
	}

	/**
	 * 根据docId获取文档完整路径
	 * @param docId
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public String getDocPathById(String docId) throws SQLException,Exception {
		// tempname is the project name when containtype is 1 and the document store name
		// otherwise; the folder comes from the document's folderid.
		String sql = "select (case cf.containtype when 1 then pj.projectname else ds.name end)tempname,cf.folderpath,cf.name "+
					"from container_folder cf "+
					"left join pj_baseinfo pj on cf.containid=pj.projectid "+
					"left join doc_store ds on cf.containid=ds.id "+
					"where cf.id=(select db.folderid from doc_baseinfo db where docid = " +
					docId +")";
		Hashtable h = this.dbm.executeQueryHashtable(sql);
		String tempName = h.get("tempname".toUpperCase()).toString();
        String folderPath = h.get("folderpath".toUpperCase()).toString();
        String name = h.get("name".toUpperCase()).toString();
        // Blank parts are skipped, so tempname Store, folderpath a/b and name c give Store/a/b/c,
        // while an empty folderpath gives Store/c.
        if (folderPath != null && folderPath.trim().length() != 0) {
        	tempName = tempName+"/"+folderPath;
        }
        if (name != null && name.trim().length() != 0) {
        	tempName = tempName+"/"+name;
        }
		return tempName;
	}
}
