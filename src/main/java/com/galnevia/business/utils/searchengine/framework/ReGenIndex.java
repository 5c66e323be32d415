/*
 * Rebuilds the file search index from the database. It reads the index and file-store paths from
 * configuration, passes the index path to FileSearch.deleteDirs and then createFile, and queries
 * every row of the file table joined to its uploader. Each row whose file exists and whose folder,
 * relation type and file type map to known labels is indexed. Rows go one at a time to a new
 * IndexFiles.addIndex, so the first row creates the index in the emptied directory and later rows
 * append to it.
 */
package com.galnevia.business.utils.searchengine.framework;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.FileSearch;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class ReGenIndex {
    public void reGenIndex(DBManager dbmanager){
        // These empty defaults remain if the configuration lookup fails, and the rebuild then goes
        // ahead with the empty paths.
        String fileIndexPath = "";
        String fileManagerPath = "";
        //获得系统配置
        try {
            fileIndexPath = Environment.getInstance().getParameter("FileIndexPath").getValue();
            fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
        } catch (SystemConfigException e1) {
            e1.printStackTrace();
        }
        
        try{
            FileSearch   fs   =   new   FileSearch();
            fs.deleteDirs(fileIndexPath);
            fs.createFile(fileIndexPath, true);
            // The left outer join keeps files whose uploader has no matching org_userinfo row;
            // such rows carry no user name.
            String sql = "select a.originalfilename,a.relateobjecttype,a.remark,a.uploadtime,b.username,a.fileinfoid,a.fileversion,"+
                         "a.filetypeid,a.stage,a.url,a.status,a.busiobjectid,a.detailobjectid,a.parentpath,a.filesize,a.checkoutflag "+
                         "from pj_fileinfo a left outer join org_userinfo b on a.uploaduser=b.userid";
            Vector v = dbmanager.executeQueryVector3(sql);
            for(int i=0;i<v.size();i++){
                Hashtable ht = (Hashtable)v.get(i);
                String fileName = (String)ht.get("originalfilename".toUpperCase());
                String fileRelativePath = (String)ht.get("parentpath".toUpperCase());
                // The file is located as FileManagerPath/parentpath/originalfilename. For example,
                // parentpath a/b and name x.doc give root/a/b/x.doc, and a row whose file is
                // absent is skipped.
                File addFile = new File(fileManagerPath+"/"+fileRelativePath+"/"+fileName);
                if(!addFile.exists())  continue;
                String scopeObj="";
                String fileRelativehtPath = fileRelativePath;
                // The scope comes from the first folder marker found in parentpath, checked in
                // this order. Three of the four markers map to the same label, and a path
                // containing none of them skips the row.
                if(fileRelativehtPath.indexOf("/文档管理/项目文档/") >= 0){
                    scopeObj = "项目文档";
                }else if(fileRelativehtPath.indexOf("/文档管理/公共文档/") >= 0){
                    scopeObj = "公共文档";
                }else if(fileRelativehtPath.indexOf("/文档管理/变更文档/") >= 0){
                    scopeObj = "项目文档";
                }else if(fileRelativehtPath.indexOf("/文档管理/流程文档/") >= 0){
                    scopeObj = "项目文档";
                }else continue;
                String relateObj="";
                // Relation type codes 1 to 6 each get their own label, while -1, 111 and 112 share
                // the label of code 1; any other code skips the row.
                String fileRelateObjectType = (String)ht.get("relateobjecttype".toUpperCase());
                if(fileRelateObjectType.equals("1")){
                    relateObj = "项目";
                }else if(fileRelateObjectType.equals("2")){
                    relateObj = "合同";
                }else if(fileRelateObjectType.equals("3")){
                    relateObj = "模板";
                }else if(fileRelateObjectType.equals("4")){
                    relateObj = "项目群组";
                }else if(fileRelateObjectType.equals("5")){
                    relateObj = "子项目";
                }else if(fileRelateObjectType.equals("6")){
                    relateObj = "日常运作";
                }else if(fileRelateObjectType.equals("-1")){
                    relateObj = "项目";
                }else if(fileRelateObjectType.equals("111")){
                    relateObj = "项目";
                }else if(fileRelateObjectType.equals("112")){
                    relateObj = "项目";
                }else continue;                   
                String fileType="";
                String fileFileTypeId = (String)ht.get("filetypeid".toUpperCase());
                // Only file type ids 2 to 6 are indexed; any other id skips the row.
                if(fileFileTypeId.equals("2")){
                    fileType = "任务";
                }else if(fileFileTypeId.equals("3")){
                    fileType = "阶段";
                }else if(fileFileTypeId.equals("4")){
                    fileType = "合同";
                }else if(fileFileTypeId.equals("5")){
                    fileType = "立项流程";
                }else if(fileFileTypeId.equals("6")){
                    fileType = "立项审核";
                }else continue;
                String fileStatusStr="";
                String fileStatusInt = (String)ht.get("status".toUpperCase());
                // Unlike the other mappings, an unknown status does not skip the row. A status of
                // 3, for example, leaves fileStatusStr empty and the file is still indexed.
                if(fileStatusInt.equals("1")){
                    fileStatusStr = "未发布";
                }else if(fileStatusInt.equals("2")){
                    fileStatusStr = "已发布";
                }
                
                String userName = (String)ht.get("username".toUpperCase());
                // Creating a new IndexFiles per row means each file opens, optimizes and closes
                // the index separately. Errors inside addIndex are printed there and do not stop
                // this loop.
                IndexFiles ii = new IndexFiles();
                ii.addIndex(addFile,scopeObj,relateObj,fileType,fileStatusStr,userName);
            }
        }catch(Exception e){
            // The catch sits outside the loop, so an exception thrown while mapping any row ends
            // the rebuild for all remaining rows.
            e.printStackTrace();
        }
    }
}
