/*
 * Manages folder templates stored in the folderTemplate table, and applies a template to a
 * container by copying the template's folder tree and documents into it. Every method builds SQL
 * text and runs it through the DBManager handed to the constructor. Numeric ids pass through
 * toNumericId and free text through escapeSql before being concatenated. useTemplate first checks
 * that the target is empty, then maps template folder ids to new ids and gathers insert statements
 * from itself and insertDoc into one list. That list runs through executeBatch at the end, with
 * the constructor's userid recorded as creator, owner and modifier on copied rows.
 */
package com.galnevia.process.system.template.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.CopyFileUtil;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.dao.DocumentCreateDAO;
import com.galnevia.process.system.template.vo.FolderTemplateVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * @Title: FolderTemplateDao.java
 * @Package com.galnevia.process.system.template.dao
 * @Description: 文件夾模板数据访问
 */
public class FolderTemplateDao
{
    
    private ILogger log = LoggerManager.getInstance().create(FolderTemplateDao.class.getName());
    
	// 数据库操作对象
	private DBManager dbm = null;
	
	// 用户ID
	private String userid = null;
	
	/**
	 * The DBManager is shared by every method; the user id is read only by useTemplate and
	 * insertDoc when stamping copied rows.
	 */
	public FolderTemplateDao(DBManager dbManager, String orguserid)
	{
		if (dbm == null)
		{
			dbm = dbManager;
		}
		this.userid = orguserid;
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value)
	{
		// Doubles each single quote so a value placed between quotes stays one SQL string literal,
		// e.g. O'Brien becomes O''Brien; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 将数字ID字符串转换为SQL数值常量
	 */
	private static String toNumericId(String value)
	{
		// Parsing and reprinting lets only a plain integer reach the SQL: " 0042 " becomes "42",
		// while empty, non-numeric or out-of-long-range text throws NumberFormatException and null
		// throws NullPointerException.
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * 保存文件夾模板
	 * 
	 * @param ftvo
	 * @throws Exception
	 */
	public void saveFolderTemplate(FolderTemplateVO ftvo) throws Exception
	{
        try {

            // A non-empty id means the row already exists and only name and description are
            // updated; a null or empty id inserts a new row instead.
            if (ftvo.getId() != null && !ftvo.getId().equals(""))
            {
                String upSQL = "";

                upSQL = "UPDATE folderTemplate SET tname='" + escapeSql(ftvo.getName()) + "',Tdescription='" + escapeSql(ftvo.getDescription()) + "' WHERE iid=" + toNumericId(ftvo.getId());
                dbm.update(upSQL);
            }
            else
            {
                String inSQL = "";

                // The new primary key comes from the UIDGenerator counter named folderTemplateid,
                // read through the same DBManager.
                long templateid = new UIDGenerator().getNewID(dbm, "folderTemplateid");

                inSQL = "INSERT INTO folderTemplate (iid,tname,Tdescription) VALUES (" + templateid + ",'" + escapeSql(ftvo.getName()) + "','" + escapeSql(ftvo.getDescription()) + "')";
                dbm.insert(inSQL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("保存文件夹模板出错！", e);
            // Rethrown after logging so the caller still sees the failure; the two messages above
            // are side effects only.
            throw e;
        }
	}
	
	/**
	 * 启用/禁用文件夾模板
	 * @param ftvo
	 * @throws Exception
	 */
	public void doCanUseFolderTemplate(FolderTemplateVO ftvo) throws Exception
	{
        try {

            // The flag from getIsCanUse is written unquoted; the paged search below treats 1 as
            // enabled.
            String upSQL = "UPDATE folderTemplate SET iscanuse=" + ftvo.getIsCanUse() + " WHERE iid=" + toNumericId(ftvo.getId());
            dbm.update(upSQL);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("启用/禁用文件夹模板出错！", e);
            throw e;
        }
	}
	
	/**
	 * 返回所有文件夾模板List
	 * @return list
	 * @throws Exception
	 */
	public List getFolderTemplateList() throws Exception
	{
	    List list = new ArrayList();
        try {

            // Enabled templates sort first (iscanuse descending), then by name; each row comes
            // back as a Hashtable keyed by upper-case column name.
            Vector v = dbm.executeQueryVector3("SELECT iid,tname,tdescription,iscanuse FROM folderTemplate order by iscanuse desc,tname asc");

            if (v != null && v.size() != 0)
            {
                for (int i = 0; i < v.size(); i++)
                {
                    Hashtable ht = (Hashtable) v.get(i);
                    FolderTemplateVO ftvo = new FolderTemplateVO();
                    ftvo.setId(ht.get("IID").toString());
                    ftvo.setName(ht.get("TNAME").toString());
                    ftvo.setDescription(ht.get("TDESCRIPTION").toString());
                    // The flag is parsed from text, so a value that is not an integer throws
                    // NumberFormatException and aborts the whole list.
                    ftvo.setIsCanUse(Integer.valueOf(ht.get("ISCANUSE").toString()));
                    
                    list.add(ftvo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("启用/禁用文件夹模板出错！", e);
            throw e;
        }

		return list;
	}
	
	/**
	 * 查询文件夾模板
	 * @param fieldname 字段名称
	 * @param fieldvalue 表达式的值
	 * @param curpage 当前页
	 * @param pagesize 页记录数
	 * @return HashMap对象 Key:list,count ,其中count为string类型
	 * @throws Exception
	 */
	public Map getSearchFolderTemplate(String fieldname, String fieldvalue, int curpage, int pagesize) throws Exception
	{
	    List list = new ArrayList();
	    Map map = new HashMap();
        try {

            // Only templates with iscanuse=1 are returned; the separate count query gives the
            // total across all pages so the caller can compute the page count.
            String strSQL ="SELECT iid,tname,tdescription,iscanuse FROM folderTemplate where iscanuse=1 order by iscanuse desc,tname asc";
            String  sizeSQL = "SELECT count(iid) FROM folderTemplate where iscanuse=1";

            int count = dbm.executeQueryInt(sizeSQL);
            // executeQueryVector4 receives the page number and page size and returns just that
            // page's rows, while count still covers every matching row.
            Vector v = dbm.executeQueryVector4(strSQL,curpage,pagesize);

            if (v != null && v.size() != 0)
            {
                for (int i = 0; i < v.size(); i++)
                {
                    Hashtable ht = (Hashtable) v.get(i);
                    FolderTemplateVO ftvo = new FolderTemplateVO();
                    ftvo.setId(ht.get("IID").toString());
                    ftvo.setName(ht.get("TNAME").toString());
                    ftvo.setDescription(ht.get("TDESCRIPTION").toString());
                    ftvo.setIsCanUse(Integer.valueOf(ht.get("ISCANUSE").toString()));
                    
                    list.add(ftvo);
                }
            }
            
            map.put("list", list);
            // The total is stored as a String under key count, next to the page's VOs under key
            // list.
            map.put("count", count+"");

        } catch (Exception e) {
            e.printStackTrace();
            log.error("启用/禁用文件夹模板出错！", e);
            throw e;
        }
        return map;
	}
	
	/**
	 * 获取一个文件夾模板
	 * @param templateid
	 * @return FolderTemplateVO
	 */
	public FolderTemplateVO getFolderTemplateById(String templateid) throws Exception
	{
	    // When no row matches, an empty VO is returned rather than null; if several rows came
	    // back, the last one's values would remain.
	    FolderTemplateVO ftvo = new FolderTemplateVO();
        try {

            String strSQL = "SELECT iid,tname,tdescription,iscanuse FROM folderTemplate where iid="+toNumericId(templateid);
            Vector v = dbm.executeQueryVector3(strSQL);

            if (v != null && v.size() != 0)
            {
                for (int i = 0; i < v.size(); i++)
                {
                    Hashtable ht = (Hashtable) v.get(i);

                    ftvo.setId(ht.get("IID").toString());
                    ftvo.setName(ht.get("TNAME").toString());
                    ftvo.setDescription(ht.get("TDESCRIPTION").toString());
                    ftvo.setIsCanUse(Integer.valueOf(ht.get("ISCANUSE").toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("获取一个文件夹模板出错！", e);
            throw e;
        }
		return ftvo;
	}

	/**
	 * 删除文件夾模板
	 * @param templateid
	 */
	public void delTemplate(String templateid) throws Exception
	{
        try {

            // Only the folderTemplate row is removed; container_folder and doc_baseinfo rows that
            // hold the template's structure are not touched here.
            String delSQL = "DELETE FROM folderTemplate where iid="+toNumericId(templateid);

            dbm.delete(delSQL);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("删除文件夹模板出错！", e);
            throw e;
        }
	}
	
	/**
	 * 使用文件夾模板
	 * @param ctype
	 * @param cid
	 * @param ftmid
	 */
	public String useTemplate(String ctype,String cid,String ftmid)throws Exception
	{
		// Stays empty on success; otherwise it carries the message explaining why the template was
		// refused, and nothing has been written.
		String result="";

		List list = new ArrayList();

        try {

            // All three ids are normalised before any SQL is built, so a bad id fails here before
            // any query runs.
            ctype = toNumericId(ctype);
            cid = toNumericId(cid);
            ftmid = toNumericId(ftmid);

            // A container always counts its root folder, so a count of 1 means root only and is
            // allowed, while 2 or more means subfolders already exist.
            if (dbm.executeQueryInt("SELECT COUNT(containid) FROM container_folder WHERE delflag=0 and containtype=" + ctype + " AND containid=" + cid) > 1)
            {
                return result = "此项目文件夹下已经有文件夹结构，不能使用文件夹模板！";
            }
            else if(dbm.executeQueryInt("SELECT COUNT(containid) FROM doc_baseinfo WHERE delflag=0 and containtype=" + ctype + " AND containid=" + cid) > 0)
            {
                // Reached when the container has no subfolders but holds live documents; those
                // documents also block the copy.
                return result = "此项目文件夹下已经有文件，不能使用文件夹模板！";
            }
            
            // Maps each template folder id, as a string, to the id of its copy in the target, so
            // children can find their new parent.
            Map folderIDMap = new HashMap();
    		UIDGenerator uIDGenerator= new UIDGenerator();
    		
    		// 构建文件夾结构：根
    		int ftmfolderID=dbm.executeQueryInt("SELECT a.id FROM container_folder a WHERE a.delflag=0 AND a.containtype=3 AND a.parentid=0 and a.containid="+ftmid);
    		// The template's root is its containtype 3 folder with parentid 0; the target's
    		// existing root is reused rather than copied, so the template root's documents land in
    		// the target root.
    		int pfolderID=dbm.executeQueryInt("SELECT a.id FROM container_folder a WHERE a.delflag=0 AND a.containtype="+ctype+" AND a.parentid=0 and a.containid="+cid);

            folderIDMap.put(String.valueOf(ftmfolderID), String.valueOf(pfolderID));
    		
    		// Root-level documents are copied first, before any subfolder exists in the target.
    		list.addAll(insertDoc(ftmfolderID+"", pfolderID+"", ctype, cid));
    		
    		// 子文件夾结构
    		Vector v=dbm.executeQueryVector3("SELECT a.id,a.parentid FROM container_folder a WHERE a.delflag=0 AND a.containtype=3 and a.parentid!=0 AND a.containid="+ftmid+" order by a.sequencekey");
    		
    		// A row's parent must already be in folderIDMap when the row is reached; in sequence-key
    		// order a parent's key, a prefix of its children's, comes before theirs.
    		for(int i=0;i<v.size();i++){
    			Hashtable ht=(Hashtable)v.get(i);
    			String id=ht.get("ID").toString();
    			String pid=ht.get("PARENTID").toString();
    			// Each template subfolder gets a fresh id from the docFolderId counter.
    			long newfolderID=uIDGenerator.getNewID(dbm,"docFolderId");
    			
    			// The mapping is stored before the row's own insert is built, so descendants
    			// reached later in the loop can look up this folder as their parent.
    			folderIDMap.put(String.valueOf(id), String.valueOf(newfolderID));
    			StringBuilder sqlStr = new StringBuilder("INSERT INTO container_folder (containtype,containid,id,name,folderpath,creator,creatdate,");
    			sqlStr.append("modifyperson,modifydate,sequencekey,delflag,parentid) SELECT ");
    			sqlStr.append(ctype).append(",").append(cid).append(",").append(newfolderID).append(",c.name,c.folderpath,").append(userid);
    			// The parent is translated through the map, e.g. template folder 15 under template
    			// root 10, with 10 mapped to target root 7, gets parentid 7; name, folderpath,
    			// sequencekey and delflag are copied by INSERT ... SELECT from the template row.
    			sqlStr.append(",sysdate,").append(userid).append(",sysdate,c.sequencekey,c.delflag,").append(folderIDMap.get(pid));
    			sqlStr.append(" FROM container_folder c").append(" WHERE ID=").append(id);
    			
    			// Statements are only collected here; nothing reaches the database until
    			// executeBatch.
    			list.add(sqlStr.toString());
    			
    			list.addAll(insertDoc(id,newfolderID+"",ctype,cid));
    		}

    		// All folder and document statements run in one batch after every attachment file has
    		// already been copied on disk by insertDoc.
    		dbm.executeBatch(list);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("使用文件夹模板出错！", e);
            throw e;
        }
		return result;
	}
	
	/**
	 * 复制文档
	 * @param fromfolderid
	 * @param newfolderid
	 * @param containtype
	 * @param containid
	 * @return List<String>
	 */
	private List insertDoc(String fromfolderid,String newfolderid,String containtype,String containid) throws Exception
	{
	    // Builds, for each live document in fromfolderid, the statements that recreate it under
	    // newfolderid in the target container; the list order keeps a document's base row ahead of
	    // the rows that refer to its new id.
	    List list = new ArrayList();

		UIDGenerator uIDGenerator= new UIDGenerator();
		
		DocumentCreateDAO dcd= new DocumentCreateDAO();
        try {
            // 文档
            Vector v1=dbm.executeQueryVector3("SELECT docid FROM doc_baseinfo b WHERE b.delflag=0 AND b.folderid="+fromfolderid);
            for(int j=0;j<v1.size();j++){
                Hashtable ht1=(Hashtable)v1.get(j);

                String olddocid=ht1.get("DOCID").toString();
                // A new docid is drawn per document and reused by every statement for that
                // document, linking base row, attachments, fields, status and access.
                String newdocid=uIDGenerator.getNewID(dbm,"docid")+"";
                
                // 文档基本信息表
                list.add("INSERT INTO doc_baseinfo (docid,code,name,description,objtype,objstat,owner,creator,createdate,modifyperson,modifydate,containtype," +
                        "containid, folderid,delflag) SELECT "+newdocid+",d.code,d.name,d.description,d.objtype,d.objstat,"+userid+","+userid+
                        ",sysdate,"+userid+",sysdate,"+containtype+","+containid+","+newfolderid+",d.delflag FROM doc_baseinfo d WHERE d.docid="+olddocid);
                
                // 文档附件
                Vector v2=dbm.executeQueryVector3("SELECT fileid FROM fileinfo_rel_document WHERE entityid=41 AND entityinstanceid="+olddocid);
                for(int k=0;k<v2.size();k++){
                    Hashtable ht2=(Hashtable)v2.get(k);
                    
                    String oldfileid=ht2.get("FILEID").toString();
                    // Each attachment gets a new file id, so the copy has its own
                    // fileinfo_document, relation and version rows.
                    String newfileid=uIDGenerator.getNewID(dbm,"fileinfoiid")+"";
                    
                    // Current milliseconds followed by the new file id, e.g. 1000 and 88 give
                    // "100088"; used as both the stored changed name and the disk file name.
                    String tempmap = new Date().getTime() + newfileid;
                    Hashtable ht3=dbm.executeQueryHashtable("SELECT filepath,filetype FROM fileinfo_document WHERE fileid="+oldfileid);
                    String oldfilePath=ht3.get("FILEPATH").toString();
                    String filetype=ht3.get("FILETYPE").toString();
                    // The copy's path is the document directory, a backslash, then that name and
                    // the original file type, e.g. 100088.pdf.
                    String fileRealPathWithFileName = FileInfoTools.getDocumentFilepath(FileInfoTools.getSystemFilePath(), null)+"\\"+tempmap+"."+filetype;
                    // 文件基本信息表
                    list.add("INSERT INTO fileinfo_document (fileid,filename,filechangedname,filetype,filesize,filepath,uploaduser,uploaddate,issuccess) SELECT " +
                            newfileid+",e.filename,'"+tempmap+"',e.filetype,e.filesize,'"+fileRealPathWithFileName+"',"+userid+",e.uploaddate,e.issuccess FROM fileinfo_document e where e.fileid="+oldfileid);
                    // 文档与文件基本信息表的关联表
                    list.add("INSERT INTO fileinfo_rel_document (fileid,entityid,entityinstanceid,fieldname) SELECT "+newfileid+",f.entityid,"+newdocid+",f.fieldname " +
                            "FROM fileinfo_rel_document f where f.fileid="+oldfileid);
                    // 文件版本表
                    list.add("INSERT INTO fileinfo_version (fileid,version,filesize,filetype,remark,uploaduser,uploaddate) SELECT "+ newfileid+",q.version," +
                    		                         "q.filesize,q.filetype,q.remark,"+userid+
                		                             ",q.uploaddate " +
                		                             "FROM fileinfo_version q where q.fileid="+oldfileid);
                    // The physical file is copied immediately, unlike the statements, which wait
                    // in the list.
                    CopyFileUtil.copyFile(oldfilePath, fileRealPathWithFileName, true);
                }

                // Each configured custom field name becomes both an insert column and a selected
                // column, e.g. fields F1 and F2 give INSERT INTO doc_field (itemid,F1,F2) SELECT
                // new,a.F1,a.F2 ... WHERE a.itemid=old.
                Vector v3=dbm.executeQueryVector3("SELECT NAME FROM field_info_his WHERE systype=0 AND entityid=41");
                StringBuffer insertSQL = new StringBuffer("INSERT INTO doc_field (itemid");
                StringBuffer selectSQL = new StringBuffer(" SELECT "+newdocid);
                // With no custom fields configured, a doc_field row holding only the new itemid is
                // still created.
                if(v3 == null || v3.size() == 0) list.add("INSERT INTO doc_field (itemid) values ("+newdocid+")");
                else{
                    for(int x=0;x<v3.size();x++){
                        Hashtable ht3=(Hashtable)v3.get(x);
                        String hzzd=ht3.get("NAME").toString();
                        insertSQL.append(",").append(hzzd);
                        selectSQL.append(",a."+hzzd);
                     }
                    insertSQL.append(")");
                    selectSQL.append(" from doc_field a where a.itemid="+olddocid);
                    insertSQL.append(selectSQL);
                    // 文档的自定义字段表
                    list.add(insertSQL.toString());
                }
                
                // 文档状态表
                list.add("insert into doc_stat (itemid,objstat,startdate,finishdate) SELECT "+newdocid+",w.objstat,w.startdate,w.finishdate FROM doc_stat w where w.itemid="+olddocid);
    
                // 文档访问权限表
                list.add(dcd.genAccessSql(Integer.valueOf(newdocid+"").intValue(),userid,"1","0",userid));
                
                // 删除DOC_FILEINFO中的数据
                list.add("DELETE FROM DOC_FILEINFO WHERE ITEMID="+newdocid);
                // 将附件最新版本插入DOC_FILEINFO表中
                list.add("INSERT INTO DOC_FILEINFO (ITEMID, FILEINFOID, REMARK, FILEVERSION, FILETYPEID, FILESIZE) " +
                		 "SELECT M.ENTITYINSTANCEID, 0, REMARK, VERSION, FILETYPE, FILESIZE FROM " +
                		 "(SELECT A.ENTITYID, A.ENTITYINSTANCEID, B.* " +
                		 	"FROM FILEINFO_REL_DOCUMENT A LEFT JOIN FILEINFO_VERSION B ON B.FILEID = A.FILEID) M," +
                		 	"(SELECT F2.ENTITYINSTANCEID, MAX(F1.UPLOADDATE) UPLOADDATE " +
                		 		"FROM FILEINFO_VERSION F1, FILEINFO_REL_DOCUMENT F2 WHERE F2.FILEID = F1.FILEID GROUP BY F2.ENTITYINSTANCEID) D " +
                		 "WHERE M.ENTITYINSTANCEID = D.ENTITYINSTANCEID AND M.UPLOADDATE = D.UPLOADDATE AND M.ENTITYINSTANCEID="+newdocid);
            }
        } catch (Exception e) {
            // Not logged here; useTemplate logs the exception it rethrows.
            e.printStackTrace();
            throw e;
        }
		// After base info, attachments, custom fields, status and access, the last two statements
		// clear DOC_FILEINFO for the new document and refill it from the version row with the
		// latest upload date.
		return list;
	}
}
