/*
 * Reads and writes file records in pj_fileinfo, identified by wbsid and system file name, by
 * building SQL strings. Text values go through quote(), which doubles single quotes; numbers are
 * appended as they are. getFileList also counts the matching rows and stores a page total, so
 * getPageTotal is meaningful only after getFileList has run on the same instance.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.share.vo.FIleInfoVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class FileDAO
{
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
    /**
     * Holds the value from the last getFileList call; it stays 0 before any call.
     */
    private int pageTotal ;
    
    public int getPageTotal() {
        return pageTotal;
    }

    private static String quote(Object value) {
        // A null value becomes the text "null" because String.valueOf is used.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Ceiling division: 25 rows at page size 10 give 3 pages, 20 give 2, and 0 give 0. A pageSize
     * of 0 throws ArithmeticException.
     */
    private void setPageTotal(int totalSize, int pageSize) {
        if(totalSize % pageSize == 0)
            pageTotal = totalSize/pageSize ;
        else
            pageTotal = totalSize/pageSize + 1 ;
    }
    /**
     * @param dbm
     * @param fiv 查询条件（wbsid、type）
     * @param pageIndex
     * @param pageSize
     * @return
     * @throws Exception
     */
    public ArrayList getFileList(DBManager dbm, FIleInfoVO fiv ,int pageIndex,int pageSize) throws Exception{
        ArrayList fileList = new ArrayList();
        FIleInfoVO fv;
        StringBuffer s_sql = new StringBuffer();
        // Joins each file to its uploader's user name and keeps only categories 4, 1, 14 and 15;
        // remark is also read through the alias aa.
        s_sql.append("select pj_fileinfo.*,org_userinfo.userName,pj_fileinfo.remark as aa from pj_fileinfo,org_userinfo where wbsid='"+
        		quote(fiv.getWbsid())+"' and type='"+quote(fiv.getType())+"' and pj_fileinfo.UploadUser=org_userinfo.userid and CategoryID in (4,1,14,15)");
        // The page index and size are passed to executeQueryVector4 along with the query, so only
        // the rows for that page are mapped below.
        Vector v = dbm.executeQueryVector4(s_sql.toString(),pageIndex,pageSize);
        for ( int i = 0 ; i< v.size(); i++) {
            Hashtable h = (Hashtable)v.get(i);
            fv = new FIleInfoVO();
            fv.setFilePath(h.get("FilePath".toUpperCase()).toString());
            fv.setFileVersion(Integer.parseInt(h.get("FileVersion".toUpperCase()).toString()));
            fv.setRemark(h.get("aa".toUpperCase()).toString());
            fv.setStage(Integer.parseInt(h.get("Stage".toUpperCase()).toString()));
            fv.setSystemFileName(h.get("SystemFileName".toUpperCase()).toString());
            fv.setType(Integer.parseInt(h.get("type".toUpperCase()).toString()));
            fv.setUploadTime(DateUtil.convertStringToDate(h.get("UploadTime".toUpperCase()).toString()));
            fv.setUploadUser(Integer.parseInt(h.get("UploadUser".toUpperCase()).toString()));
            fv.setUrl(h.get("url".toUpperCase()).toString());
            fv.setWbsid(Integer.parseInt(h.get("wbsid".toUpperCase()).toString()));
            fv.setOriginalFileName(h.get("originalFileName".toUpperCase()).toString());
            fv.setUploadUserName(h.get("userName".toUpperCase()).toString());
            fv.setCategoryID(Integer.parseInt(h.get("categoryid".toUpperCase()).toString()));
            String status = h.get("status".toUpperCase()).toString();
            // An empty status is stored as 0, so parseInt does not fail on it.
            if(status == null || status.equals("")) status = "0"; 
            fv.setStatusID(Integer.parseInt(status));
            fileList.add(fv);
        }
        StringBuffer s_sql2 = new StringBuffer();
        // 取数
        s_sql2.append("select count(userName) from pj_fileinfo,org_userinfo where wbsid='"+
        		quote(fiv.getWbsid())+"' and type='"+quote(fiv.getType())+"' and pj_fileinfo.UploadUser=org_userinfo.userid and CategoryID in (4,1,14,15)");
        // 保存页面总数
        setPageTotal(dbm.executeQueryInt(s_sql2.toString()) ,pageSize) ;
        return fileList;
    }

    /**
     * @param dbm
     * @param fv
     * @throws Exception
     */
    public void addFileInfo(DBManager dbm, FIleInfoVO fv) throws Exception {
        StringBuffer s_sql = new StringBuffer();
        // The column list and the appended values must stay in the same order.
        s_sql.append("insert into pj_fileinfo ");
        s_sql.append("(originalFileName,wbsid,Remark,UploadTime,UploadUser,SystemFileName,FilePath,FileVersion,CategoryID,Stage,url,type,status) ");
        s_sql.append("values (");
        s_sql.append("'"+quote(fv.getOriginalFileName())+"',");
        s_sql.append(fv.getWbsid()+",");
        s_sql.append("'"+quote(fv.getRemark())+"',");
        // Whatever DateUtil.convertDate returns is appended as is, with no quotes added here.
        s_sql.append(""+DateUtil.convertDate(fv.getUploadTime())+",");
        s_sql.append(fv.getUploadUser()+",");
        s_sql.append("'"+quote(fv.getSystemFileName())+"',");
        s_sql.append("'"+quote(fv.getFilePath())+"',");
        s_sql.append(fv.getFileVersion()+",");
        s_sql.append(fv.getCategoryID()+",");
        s_sql.append(fv.getStage()+",");
        s_sql.append("'"+quote(fv.getUrl())+"',");
        s_sql.append(fv.getType()+",");
        s_sql.append(fv.getStatusID()+")");
        dbm.insert(s_sql.toString());
    }
    /**
     * 物理删除文档记录信息
     * @param dbm
     * @param fv
     * @throws Exception
     */
    public void delFileInfo(DBManager dbm, FIleInfoVO fv) throws Exception {
        StringBuffer s_sql = new StringBuffer();
        // Deletes the row outright; every row with this system file name under this wbsid is
        // removed.
        s_sql.append("delete from pj_fileinfo where SystemFileName='"+quote(fv.getSystemFileName())+"' and wbsid="+fv.getWbsid());
        dbm.delete(s_sql.toString());
    }
    

    /**
     * 更新文件状态以及描述
     * @param dbm
     * @param fv
     * @throws Exception
     */
    public void updateFileInfo(DBManager dbm, FIleInfoVO fv) throws Exception {
        StringBuffer s_sql = new StringBuffer();
        // Changes only the status and remark; all other columns keep their values.
        s_sql.append("update pj_fileinfo set status="+fv.getStatusID()+",Remark='"+quote(fv.getRemark())+"' where SystemFileName='"+quote(fv.getSystemFileName())+"' and wbsid="+fv.getWbsid());
        dbm.update(s_sql.toString());
    }

    /**
     * 根据系统文件名查出vo对象
     * @param dbm
     * @param fv
     * @throws Exception
     */
    public FIleInfoVO getFileinfo(DBManager dbm, FIleInfoVO fv) throws Exception {
        FIleInfoVO fiv =new FIleInfoVO();
        StringBuffer s_sql = new StringBuffer();
        // Same join as getFileList, but it picks one file by system file name and applies no
        // category filter or paging.
        s_sql.append("select pj_fileinfo.*,org_userinfo.userName,pj_fileinfo.remark as aa from pj_fileinfo,org_userinfo where wbsid='"+
        		quote(fv.getWbsid())+"' and type='"+quote(fv.getType())+"' and SystemFileName='"+quote(fv.getSystemFileName())+"' and pj_fileinfo.UploadUser=org_userinfo.userid");
        Vector v = dbm.executeQueryVector3(s_sql.toString());
        // When nothing matches, the new empty VO is returned instead of null.
        if ( v.size() > 0) {
            Hashtable h = (Hashtable)v.get(0);
            fiv.setFilePath(h.get("FilePath".toUpperCase()).toString());
            fiv.setFileVersion(Integer.parseInt(h.get("FileVersion".toUpperCase()).toString()));
            String remark = h.get("aa".toUpperCase()).toString();
            // A remark that comes back as the text "null" is shown as an empty string.
            if(remark == null || remark.equals("null")) remark = "";
            fiv.setRemark(remark);
            fiv.setStage(Integer.parseInt(h.get("Stage".toUpperCase()).toString()));
            fiv.setSystemFileName(h.get("SystemFileName".toUpperCase()).toString());
            fiv.setType(Integer.parseInt(h.get("type".toUpperCase()).toString()));
            fiv.setUploadTime(DateUtil.convertStringToDate(h.get("UploadTime".toUpperCase()).toString()));
            fiv.setUploadUser(Integer.parseInt(h.get("UploadUser".toUpperCase()).toString()));
            fiv.setUrl(h.get("url".toUpperCase()).toString());
            fiv.setWbsid(Integer.parseInt(h.get("wbsid".toUpperCase()).toString()));
            fiv.setOriginalFileName(h.get("originalFileName".toUpperCase()).toString());
            fiv.setUploadUserName(h.get("userName".toUpperCase()).toString());
            fiv.setCategoryID(Integer.parseInt(h.get("categoryid".toUpperCase()).toString()));
            String status = h.get("status".toUpperCase()).toString();
            // An empty status becomes 0, as in getFileList.
            if(status == null || status.equals("")) status = "0"; 
            fiv.setStatusID(Integer.parseInt(status));
        }
        return fiv;
    }


}
