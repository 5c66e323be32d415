/*
 * Maintains folder rows in the cfg_folde table. It reads them into FloderInfoVO lists and trees,
 * adds, renames and soft-deletes them, moves them among siblings, and seeds a new object with a
 * fixed folder set plus a copy of the objecttype -1 folders. Order in the hierarchy lives in
 * sequencekey strings: a folder's key is the prefix of every descendant's key, and each level
 * below appends four digits that give the position among siblings. newSequenceKey hands out the
 * next key for addFloder, while stageUp and stageDown swap keys and key prefixes between
 * neighbouring siblings inside one transaction. getfolders feeds both getfolderTree and
 * addObjectFloders. Every query and statement is built as SQL text, with text values passed
 * through escapeSql, and runs through the caller's DBManager.
 */
package com.galnevia.process.system.fileManage.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 文件夹层次维护
 */

public class FolderManageDAO {
	
    /**
     * Logger shared by all instances; each catch block in this class that handles the main
     * exception writes its message here.
     */
    private static ILogger log = LoggerManager.getInstance()
                                              .create(FileManageDAO.class.getName());
    /** sql批处理数组*/
    private List sqlBatch=new ArrayList();
    /**
     * Shared by all methods to render modify dates. Its convertDate output is appended to
     * statements unquoted, so it has to be a complete SQL value expression.
     */
    private DateUtil dateUtil = new DateUtil();
	
	public FolderManageDAO() {
	}
 
	/**
	 * 获取所有文件夹列表
	 * @param manager
	 * @return ArrayList 存放FloderInfoVO 集合 
	 * @throws Exception
	 */
	public ArrayList getfolders(DBManager manager) throws Exception
	{
		// Results come back in sequencekey order, which puts each parent before its children
		// because a child's key starts with its parent's key. addObjectFloders relies on that
		// order to find a parent's new ID and path before it handles the child.
		ArrayList v = new ArrayList();
		try {
			StringBuffer sqlBuf = new StringBuffer();
			// Selects the objecttype -1 rows, the set that addObjectFloders copies into each new
			// object; soft-deleted rows (delflag 1) are left out.
			sqlBuf.append("select * from cfg_folde where delflag=0 and objecttype=-1 order by sequencekey");
			// executeQueryVector3 yields one Hashtable per row, so an empty result gives an empty
			// list.
			Vector vLists = manager.executeQueryVector3(sqlBuf.toString());
			for (Iterator iStaff = vLists.iterator(); iStaff.hasNext();) {
				FloderInfoVO floderInfo = new FloderInfoVO();
				Hashtable hItem = (Hashtable) iStaff.next();
				
				// Columns are looked up by upper-case name. A null column makes toString throw and
				// a non-numeric ID makes parseInt throw; either one ends the whole call through
				// the catch below.
				floderInfo.setFoldeID(Integer.parseInt(hItem.get("foldeID".toUpperCase()).toString()));
				floderInfo.setRemark(hItem.get("Remark".toUpperCase()).toString());
				floderInfo.setFoldename(hItem.get("foldename".toUpperCase()).toString());
				floderInfo.setSequencekey(hItem.get("sequencekey".toUpperCase()).toString());
				floderInfo.setIsmantory(Integer.parseInt(hItem.get("ismantory".toUpperCase()).toString()));
				floderInfo.setObjectID(Integer.parseInt(hItem.get("objectID".toUpperCase()).toString()));
				floderInfo.setParentID(Integer.parseInt(hItem.get("parentfoldeID".toUpperCase()).toString()));
				
				v.add(floderInfo);
			}
			return v;
		} catch (Exception e) {
		    e.printStackTrace();
            log.error("getfolders() [message]:"+e.getMessage()+" [String]:"+e.toString());            
            // The rethrown Exception keeps only the message text, so callers get neither the cause
            // nor the original exception type.
            throw new Exception(e.getMessage());
        }
	
	}
	/**
	 * 获取单个项目件夹列表
	 * @param manager
	 * @param objectType 类型
	 * @param objectID 项目ID
	 * @param filePath 文件路径  如： 项目文档库/计划/进度
	 * @return　ArrayList　存放FloderInfoVO　集合
	 * @throws Exception
	 */
	public ArrayList getObjectfolders(DBManager manager,int objectType,int objectID,String filePath,HashMap fileCountMap) throws Exception
	{
		ArrayList v = new ArrayList();
		try {
			StringBuffer sqlBuf = new StringBuffer();
			// Reads only the folders of one object, in sequencekey order so that parents come
			// first.
			sqlBuf.append("select * from cfg_folde where delflag=0 and objecttype="+objectType+" and objectID="+objectID+" order by sequencekey");
			Vector vLists = manager.executeQueryVector3(sqlBuf.toString());
			for (Iterator iStaff = vLists.iterator(); iStaff.hasNext();) {
				FloderInfoVO floderInfo = new FloderInfoVO();
				Hashtable hItem = (Hashtable) iStaff.next();
				floderInfo.setFoldeID(Integer.parseInt(hItem.get("foldeID".toUpperCase()).toString()));
				floderInfo.setRemark(hItem.get("Remark".toUpperCase()).toString());
				floderInfo.setFoldename(hItem.get("foldename".toUpperCase()).toString());
				floderInfo.setSequencekey(hItem.get("sequencekey".toUpperCase()).toString());
				floderInfo.setIsmantory(Integer.parseInt(hItem.get("ismantory".toUpperCase()).toString()));
				floderInfo.setObjectID(Integer.parseInt(hItem.get("objectID".toUpperCase()).toString()));
				floderInfo.setObjecttype(Integer.parseInt(hItem.get("objecttype".toUpperCase()).toString()));
				floderInfo.setParentID(Integer.parseInt(hItem.get("parentfoldeID".toUpperCase()).toString()));
				floderInfo.setFolderpath(hItem.get("foldepath".toUpperCase()).toString());				
				
				// The lookup key into fileCountMap is rebuilt from the object type, the object ID
				// and the stored folder path. For example, objectType 9, objectID 42 and foldepath
				// 项目文档库/计划 give /文档管理/合同/42/项目文档库/计划. A key that is missing from the map counts as
				// 0 files.
				String key="";				
				// Types 0, 1, 3 and 4 share one key prefix. Any type other than those listed in
				// this chain leaves setFilecount uncalled.
				if(objectType==0||objectType==1||objectType==3||objectType==4){//项目
					key="/文档管理/项目/"+floderInfo.getObjectID()+"/"+floderInfo.getFolderpath();
					floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
					
				}else if(objectType==9){//合同	
					key="/文档管理/合同/"+floderInfo.getObjectID()+"/"+floderInfo.getFolderpath();
					floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
				}else if(objectType==29){//生命周期模板		
					key="/文档管理/生命周期模板/"+floderInfo.getObjectID()+"/"+floderInfo.getFolderpath();
					floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
				}else if(objectType==40){//其它
					// Type 40 keys leave out the object ID, so objects of that type with equal
					// folder paths map to the same count entry.
					key="/文档管理/"+floderInfo.getFolderpath();
					floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
				}
				
				v.add(floderInfo);
			}
			return v;
		} catch (Exception e) {
		    e.printStackTrace();
            log.error("getfolders() [message]:"+e.getMessage()+" [String]:"+e.toString());            
            throw new Exception(e.getMessage());
        }
	
	}
    /**
     * 获取单个项目件夹列表(项目文档库以外的文件夹合并为“其他附件”）
     * @param manager
     * @param objectType 类型
     * @param objectID 项目ID
     * @param filePath 文件路径
     * @param fileCountMap 各路径的文件数
     * @return ArrayList 存放FloderInfoVO 集合
     */
    public ArrayList getObjectfolders2(DBManager manager,int objectType,int objectID,String filePath,HashMap fileCountMap) throws Exception
    {
        // Loads and counts the same way as getObjectfolders. Only folders whose path starts with
        // 项目文档库 are returned one by one; the file counts of all others are summed into one built
        // entry appended at the end.
        ArrayList v = new ArrayList();
        try {
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append("select * from cfg_folde where delflag=0 and objecttype="+objectType+" and objectID="+objectID+" order by sequencekey");
            Vector vLists = manager.executeQueryVector3(sqlBuf.toString());
            // Running total of the files in folders that are not returned one by one.
            int count=0;
            for (Iterator iStaff = vLists.iterator(); iStaff.hasNext();) {
                FloderInfoVO floderInfo = new FloderInfoVO();
                Hashtable hItem = (Hashtable) iStaff.next();
                floderInfo.setFoldeID(Integer.parseInt(hItem.get("foldeID".toUpperCase()).toString()));
                floderInfo.setRemark(hItem.get("Remark".toUpperCase()).toString());
                floderInfo.setFoldename(hItem.get("foldename".toUpperCase()).toString());
                floderInfo.setSequencekey(hItem.get("sequencekey".toUpperCase()).toString());
                floderInfo.setIsmantory(Integer.parseInt(hItem.get("ismantory".toUpperCase()).toString()));
                floderInfo.setObjectID(Integer.parseInt(hItem.get("objectID".toUpperCase()).toString()));
                floderInfo.setObjecttype(Integer.parseInt(hItem.get("objecttype".toUpperCase()).toString()));
                floderInfo.setParentID(Integer.parseInt(hItem.get("parentfoldeID".toUpperCase()).toString()));
                floderInfo.setFolderpath(hItem.get("foldepath".toUpperCase()).toString());              
                
                String key="";              
                if(objectType==0||objectType==1||objectType==3||objectType==4){//项目
                    key="/文档管理/项目/"+floderInfo.getObjectID()+"/"+floderInfo.getFolderpath();
                    floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
                    
                }else if(objectType==9){//合同   
                    key="/文档管理/合同/"+floderInfo.getObjectID()+"/"+floderInfo.getFolderpath();
                    floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
                }else if(objectType==29){//生命周期模板     
                    key="/文档管理/生命周期模板/"+floderInfo.getObjectID()+"/"+floderInfo.getFolderpath();
                    floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
                }else if(objectType==40){//其它
                    key="/文档管理/"+floderInfo.getFolderpath();
                    floderInfo.setFilecount(fileCountMap.get(key)==null?0:Integer.parseInt(fileCountMap.get(key).toString()));
                }
                
                // startsWith also accepts a top-level path whose name merely begins with these
                // characters, so such a folder is listed as well.
                if(floderInfo.getFolderpath().startsWith("项目文档库")){
                    v.add(floderInfo);                 
                }else
                {
                	count+=floderInfo.getFilecount();                	
                }
             
            }
            
            
           // The 其他附件 entry is appended even when its count is 0 or no rows were found. If two
           // other folders hold 3 and 5 files, its count is 8.
           FloderInfoVO floderInfo = new FloderInfoVO();
           // The ID is derived from the object (objectID 42 gives -42) and the key is 9999 with
           // parentID 0, so this entry comes from this code and not from any cfg_folde row.
           floderInfo.setFoldeID(0-objectID);//设置为负数
           floderInfo.setRemark("");
           floderInfo.setFoldename("其他附件");
           floderInfo.setSequencekey("9999");
           floderInfo.setIsmantory(0);
           floderInfo.setObjectID(objectID);
           floderInfo.setObjecttype(objectType);
           floderInfo.setParentID(0);
           floderInfo.setFolderpath("其他附件");                                
           floderInfo.setFilecount(count);         
           v.add(floderInfo);
            return v;
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getfolders() [message]:"+e.getMessage()+" [String]:"+e.toString());            
            throw new Exception(e.getMessage());
        }
    
    }
    
	
	
	/**
	 * 获取一个虚文件夹的所有子文件夹
	 * @param changelvl
	 * @param id
	 * @return
	 */
	public FloderInfoVO getRootOrg(FloderInfoVO changelvl, ArrayList id) {
		// Works depth-first. Every element of id whose parentID equals changelvl's foldeID is
		// copied into a fresh VO, that copy is filled by a recursive call, and it is added to
		// changelvl.allChild. Each level rescans the whole list, so the cost grows with the list
		// size times the number of nodes.
		FloderInfoVO floder = null;
		for (int i = 0; i < id.size(); i++) {
			FloderInfoVO parentfloderlvl = (FloderInfoVO) id.get(i);
			if (changelvl.getFoldeID() == parentfloderlvl.getParentID()) {
				// The copy takes the ID, remark, name, key, ismantory and objectID only; parentID,
				// objecttype, folderpath and file count are not carried into the tree nodes.
				FloderInfoVO clvl = new FloderInfoVO();
				clvl.setFoldeID(parentfloderlvl.getFoldeID());
				clvl.setRemark(parentfloderlvl.getRemark());
				clvl.setFoldename(parentfloderlvl.getFoldename());
				clvl.setSequencekey(parentfloderlvl.getSequencekey());
				clvl.setIsmantory(parentfloderlvl.getIsmantory());
				clvl.setObjectID(parentfloderlvl.getObjectID());
				// A parent/child cycle in the list would recurse without end, because nothing
				// records the folders already visited.
				floder = getRootOrg(clvl, id);
				changelvl.allChild.add(floder);
			}
		}
		// changelvl itself is mutated and returned, so calling again with the same object appends
		// its children a second time.
		return changelvl;
	}
	/**
	 * 文件夹树结构
	 * @param manager
	 * @return
	 * @throws Exception
	 */
	public ArrayList getfolderTree(DBManager manager) throws Exception
	{
		// getfolders sits outside the try, so its failures reach the caller directly after
		// getfolders has logged them.
		ArrayList floderinfo = getfolders(manager);
		ArrayList root=new ArrayList(); 
		try {
			int i = 0;
			for (; i < floderinfo.size(); i++) {
				FloderInfoVO flderLvl = (FloderInfoVO) floderinfo.get(i);
				// Roots are folders with an eight-character key. The returned roots are the list
				// elements themselves, now holding their children.
				if (flderLvl.getSequencekey().length() == 8)
				{
					root.add(getRootOrg(flderLvl, floderinfo));
				}
			}
			return root;
		   } catch (Exception e) {
				e.printStackTrace();
				log.error("getfolderTree() [message]:"+e.getMessage()+" [String]:"+e.toString());            
				throw new Exception(e.getMessage());
		    }
	}
	/**
	 * 获取文件夹信息
	 * @param manager
	 * @param foldeID 文件夹的ID
	 * @return 文件夹信息
	 * @throws Exception
	 */
	public FloderInfoVO getfolderInfo(DBManager manager,String foldeID) throws Exception
	{

		// If no row matches, this empty VO is returned rather than null; if several rows match,
		// the last row's values win.
		FloderInfoVO floderInfo=new FloderInfoVO(); 
		try {
			 StringBuffer sqlBuf=new StringBuffer();
			 // There is no delflag filter, so a soft-deleted folder is still returned. A foldeID
			 // that is not a number throws NumberFormatException, which is logged and rethrown
			 // below.
			 sqlBuf.append("select * from cfg_folde where foldeID="+Long.parseLong(foldeID.trim()));
			 Vector vLists=manager.executeQueryVector3(sqlBuf.toString());
			 for (Iterator iStaff = vLists.iterator(); iStaff.hasNext();) {
				 
					Hashtable hItem = (Hashtable) iStaff.next();
					floderInfo.setFoldeID(Integer.parseInt(hItem.get("foldeID".toUpperCase()).toString()));
					floderInfo.setRemark(hItem.get("Remark".toUpperCase()).toString());
					floderInfo.setFoldename(hItem.get("foldename".toUpperCase()).toString());
					floderInfo.setSequencekey(hItem.get("sequencekey".toUpperCase()).toString());
					floderInfo.setIsmantory(Integer.parseInt(hItem.get("ismantory".toUpperCase()).toString()));
					floderInfo.setObjectID(Integer.parseInt(hItem.get("objectID".toUpperCase()).toString()));
					// objecttype and folderpath are not filled in by this lookup.
					floderInfo.setParentID(Integer.parseInt(hItem.get("parentfoldeID".toUpperCase()).toString()));
			 }
			return floderInfo;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfolderInfo() [message]:"+e.getMessage()+" [String]:"+e.toString());            
			throw new Exception(e.getMessage());
		}
	
	}
	/**
	 * 文件夹上移
	 * @param manager
	 * @param folderinfo
	 */
	public  void stageUp(DBManager manager,FloderInfoVO folderinfo) 
	   {		
		 	//-----------------根据ID获取本条记录序列码-------------------
		     StringBuffer sqlBuf=new StringBuffer();
			 // Reads the current key without a delflag filter; the existence check below rejects
			 // deleted folders when foldeID is not 0.
			 sqlBuf.append("select sequencekey from cfg_folde where objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and foldeID=").append(folderinfo.getFoldeID());
			//------------------------------------------------------			 
			 String old="";

			try {
				// All reads and updates share one transaction. Each early return restores
				// auto-commit, and since nothing has been written by then, no commit is needed.
				manager.setAutoCommit(false);
				
			    // A foldeID of 0 skips the check. A result of 0 from executeQueryInt is taken to
			    // mean that no live folder with this ID exists for the object.
			    if(folderinfo.getFoldeID()!=0)
	            {
	                StringBuffer checkSQL=new StringBuffer();
	                checkSQL.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and foldeID=").append(folderinfo.getFoldeID());
				    int existKey=manager.executeQueryInt(checkSQL.toString()); 
				    if(existKey==0){//该节点已经不存在
				        manager.setAutoCommit(true);
				        return;
				    } 
	            }
		
			
			      old=manager.executeQueryString(sqlBuf.toString());
				  //-----------取得当前文件夹在同级序列中的序位号并且取得同级序列中上一序位文件夹的ID
				  int i=Integer.parseInt(old.substring(old.length()-4,old.length()))-1;
				  String tkey="";
				  // Padding back to four digits keeps tkey the same length as old, which the
				  // prefix swaps below depend on. For the first sibling (0001) it yields 0000.
				  if (i<10) tkey="000"+i;
				  else if(i>=10&&i<100) tkey="00"+i;
				  else if(i>=100&&i<1000) tkey="0"+i;
				  else tkey=""+i;
				  tkey=old.substring(0,old.length()-4)+tkey;
				  StringBuffer sb=new StringBuffer();
				  sb.append("select foldeid from cfg_folde where objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and delflag=0 and sequencekey=").append("'").append(tkey).append("'");
				  String upOrgID=manager.executeQueryString(sb.toString());
				   // A null upOrgID means no live sibling holds tkey, so the folder is treated as
				   // already first and the method returns without changes.
				   if(upOrgID==null){
				       manager.setAutoCommit(true);
				       return;	  
				   } 
				  //-----------取得两个文件夹各自的下级文件夹------------------
				  StringBuffer sqlBuf1=new StringBuffer();
				  StringBuffer ssqlBuf1=new StringBuffer();
					
					
					
					// Selects the previous sibling's descendants: keys that start with tkey and
					// are longer than it, since old and tkey have equal length. ssqlBuf1 selects
					// the current folder's descendants the same way, by the prefix old.
					sqlBuf1.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and  sequencekey like ").append("'").append(tkey).append("%'")
					.append("and length(sequencekey)>").append(old.length());
					ssqlBuf1.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and sequencekey like ").append("'").append(old).append("%'")
					.append("and length(sequencekey)>").append(tkey.length()); 
					  
					  
				//-----------上一序位文件夹改用当前序列码-----------------------		  
				   StringBuffer upBuf=new StringBuffer();
				   upBuf.append("update cfg_folde set sequencekey=").append("'").append(old).append("'")
				                  .append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
				                  .append(" where foldeid=").append(Integer.parseInt(upOrgID)); 
					 
				//---------上一序位文件夹的下级文件夹改用当前序列码前缀-------------------
				   StringBuffer sb2=new StringBuffer();
				  // Each descendant keeps its tail after the old prefix and gets the new prefix in
				  // front. With tkey 100000010002 and old 100000010003, child 1000000100020001
				  // becomes 1000000100030001. The || and substr are evaluated by the database.
				  sb2.append("update cfg_folde set sequencekey=").append("'").append(old).append("'").append(" || ")
				     .append("substr(sequencekey,length(").append("'").append(tkey).append("')+1,length(sequencekey)) ")
				                 .append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
				     .append(" where foldeid in (");
				   // Both descendant lists are read before any update runs; once keys are
				   // rewritten, the two subtrees can no longer be told apart by prefix.
				   Vector vec1=new Vector();
				   vec1=manager.executeQueryVector3(sqlBuf1.toString());
				   int j=0;
				   String nextOrgID="";
				   for(Iterator iList=vec1.iterator();iList.hasNext();){
					 Hashtable hItem=(Hashtable)iList.next();
				     nextOrgID=hItem.get("foldeid".toUpperCase()).toString();
				     // The first ID is appended bare and each later one after a comma, which
				     // builds the IN list.
				     if(j++==0){
				     	sb2.append(nextOrgID);
				     }
				     else{
				     	sb2.append(",").append(nextOrgID);
				     }		 
				     }
				   
				   sb2.append(")");
			        //---------当前文件夹改用上一序位序列码-------------------
				  StringBuffer sb1=new StringBuffer();
				  sb1.append("update cfg_folde set sequencekey=").append("'").append(tkey).append("'")
				                  .append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
				 	                  .append(" where foldeid=").append(folderinfo.getFoldeID()); 
				 
				  //---------当前文件夹的下级文件夹改用上一序位序列码前缀-------------------
				  StringBuffer sc=new StringBuffer();
				   sc.append("update cfg_folde set sequencekey=").append("'").append(tkey).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(old).append("')+1,length(sequencekey)) ")
				     .append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
				                   .append("where foldeid in (");
				    Vector vc=new Vector();
				    vc=manager.executeQueryVector3(ssqlBuf1.toString());
				    int c=0;
				    for(Iterator ic=vc.iterator();ic.hasNext();){
				    	Hashtable ht=(Hashtable)ic.next();
				        String orgID=ht.get("foldeid".toUpperCase()).toString();
				        if(c++==0){
				        	sc.append(orgID); 
				        } 
				        else{
				        	sc.append(",").append(orgID);
				        }	
				    }
				    sc.append(")");
                //----------执行SQL--------------------------- 
			    manager.update(upBuf.toString());
			    manager.update(sb1.toString());
			    // The IN-list updates run only for a non-empty list, since an IN () with nothing
			    // inside is not valid SQL.
			    if(vec1.size()>0)
			    {
			        manager.update(sb2.toString());   
			    }
			    if(vc.size()>0){
			    	manager.update(sc.toString());
			    }   
			    manager.commit();
			    manager.setAutoCommit(true);
		} catch (Exception e) {
		    try {
		        // Any failure rolls back all updates and restores auto-commit. The exception is
		        // only logged and the method returns normally either way.
		        manager.rollback();
		        manager.setAutoCommit(true);
            } catch (Exception e1) {
            }
		    log.error("stageUp() [message]:"+e.getMessage()+" [String]:"+e.toString());
		}
	}
	
	/**
	 * 文件夹下移
	 * @param manager
	 * @param folderinfo 文件夹信息
	 */

	public  void stageDown(DBManager manager,FloderInfoVO folderinfo) 
	{
		//-----------------根据ID获取本条记录序列码-------------------
		StringBuffer sqlBuf=new StringBuffer();
		// Unlike the read in stageUp, this key lookup uses foldeid alone.
		sqlBuf.append("select sequencekey from cfg_folde where foldeid=").append(folderinfo.getFoldeID());
		//------------------------------------------------------			 
		String nextOrgID="";
		try {
			
	        manager.setAutoCommit(false);
			
            if(folderinfo.getFoldeID()!=0)
            {
                StringBuffer checkSQL=new StringBuffer();
                checkSQL.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and foldeid=").append(folderinfo.getFoldeID());
                int existKey=manager.executeQueryInt(checkSQL.toString());                        
                if(existKey==0){//该节点已经不存在
                    manager.setAutoCommit(true);
                    return;
                } 
            }
			
            // nextOrgID holds the current folder's own sequencekey as read by sqlBuf, not an ID.
            nextOrgID=manager.executeQueryString(sqlBuf.toString());
			// The next sibling's position is the current one plus one: 100000010003 becomes
			// 100000010004. From 9999 the sum is the five-digit 10000, which makes newkey one
			// character longer than the current key.
			int i=Integer.parseInt(nextOrgID.substring(nextOrgID.length()-4,nextOrgID.length()))+1;
			String newkey="";
			if (i<10) newkey="000"+i;
			else if(i< 100&&i >= 10) newkey="00"+i;
			else if(i<1000&&i>=100) newkey="0"+i;
			else newkey=""+i;
			newkey=nextOrgID.substring(0,nextOrgID.length()-4)+newkey;  
			StringBuffer sb=new StringBuffer();
			sb.append("select foldeid from cfg_folde where delflag=0 and  objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and sequencekey=").append("'").append(newkey).append("'");
			String downOrgID=manager.executeQueryString(sb.toString());
			
			if(downOrgID==null){
			    manager.setAutoCommit(true);
			    return;   
			} 
           
			
			
			StringBuffer sqlBuf1=new StringBuffer();
			StringBuffer ssqlBuf=new StringBuffer();
			// Selects the descendants of the next sibling (prefix newkey), and in ssqlBuf those of
			// the current folder (prefix nextOrgID); both are found by prefix and a greater key
			// length.
			sqlBuf1.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and  sequencekey like ").append("'").append(newkey).append("%'")
			.append("and length(sequencekey)>").append(nextOrgID.length());
			ssqlBuf.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and sequencekey like ").append("'").append(nextOrgID).append("%'")
			.append("and length(sequencekey)>").append(newkey.length()); 					
			
			
			// 下一序位文件夹改用当前序列码-----------------------		  
			StringBuffer downBuf=new StringBuffer();
			downBuf.append("update cfg_folde set sequencekey=").append("'").append(nextOrgID).append("'")
			.append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
			.append("where foldeid=").append(Integer.parseInt(downOrgID));
			
			// 下一序位文件夹的下级文件夹改用当前序列码前缀
			StringBuffer sb2=new StringBuffer();
			// Both keys have equal length, so measuring the prefix with nextOrgID rather than
			// newkey gives the same substr offset. The tail after the prefix is kept and the
			// current folder's key is put in front.
			sb2.append("update cfg_folde set sequencekey=").append("'").append(nextOrgID).append("'").append(" || ")
			.append("substr(sequencekey,length(").append("'").append(nextOrgID).append("')+1,length(sequencekey)) ")
			.append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate())).append("")
			.append("where foldeid in (");
			
			//-----------当前文件夹及其下级文件夹改用下一序位序列码------------------  
			StringBuffer sb1=new StringBuffer();
			sb1.append("update cfg_folde set sequencekey=").append("'").append(newkey).append("'")
			.append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
			.append(" where foldeid=").append(folderinfo.getFoldeID()); 
			StringBuffer sc=new StringBuffer();
			// Moves the current folder's descendants under newkey; length(newkey) equals
			// length(nextOrgID), so the offset strips exactly their old prefix.
			sc.append("update cfg_folde set sequencekey=").append("'").append(newkey).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(newkey).append("')+1,length(sequencekey)) ")
			.append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
			.append(" where foldeid in (");
			// As in stageUp, both descendant lists are read before the first update.
			Vector vd=new Vector();
			vd=manager.executeQueryVector3(sqlBuf1.toString());
			int d=0;
			for(Iterator id=vd.iterator();id.hasNext();){
				Hashtable hd=(Hashtable)id.next();
				String orgID=hd.get("foldeid".toUpperCase()).toString();
				if(d++==0){
					sb2.append(orgID);
					d=1;
				} 
				else{
					sb2.append(",").append(orgID);
				}
			}
			sb2.append(")");
			Vector vc=new Vector();
			vc=manager.executeQueryVector3(ssqlBuf.toString());
			int c=0;
			for(Iterator ic=vc.iterator();ic.hasNext();){
				Hashtable ht=(Hashtable)ic.next();
				String orgID=ht.get("foldeid".toUpperCase()).toString();
				if(c++==0){
					sc.append(orgID);
					c=1;
				} 
				else{
					sc.append(",").append(orgID);
				}
			}
			
			sc.append(")");
			
			//----------执行SQL---------------------------   
		    manager.update(downBuf.toString());
			manager.update(sb1.toString());
			// Skipped for an empty list to avoid an empty IN ().
			if(vd.size()>0)
			{
			    manager.update(sb2.toString());	
			}
			
			
			if(vc.size()>0){
			    manager.update(sc.toString());
			} 
			manager.commit();
			manager.setAutoCommit(true);
        } catch (Exception e) {
            try {
                // The rollback undoes every update of the swap; the exception is only logged.
                manager.rollback();
                manager.setAutoCommit(true);
            } catch (Exception e1) {
            } 
            log.error("stageDown() [message]:"+e.getMessage()+" [String]:"+e.toString());
		}
	}
	
	
	/**
	 * 增加文件夹
	 * @param manager
	 * @param folderinfo 文件夹信息
	 * @return 影响数据条数
	 */	
	public int addFloder(DBManager manager,FloderInfoVO folderinfo) throws Exception
	{
	
		// Returns the insert's row count, -100 when a live sibling already has the same name, or 0
		// when a SQLException was caught.
		String folderpath=""; 
		int count=0;	  
		try {
			   manager.setAutoCommit(false);
            // The duplicate-name check runs only for a new folder (foldeID 0). It compares names
            // among live folders with the same parent, type and object.
            if(folderinfo.getFoldeID()==0)
            {
                StringBuffer checkSQL=new StringBuffer();
                checkSQL.append("select foldeid from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and parentfoldeID="+folderinfo.getParentID()+" and foldename='"+escapeSql(folderinfo.getFoldename())+"'");
                int existOrgCount=manager.executeQueryInt(checkSQL.toString());                        
                // Auto-commit is restored before returning; nothing has been written yet.
                if(existOrgCount!=0){
                    manager.setAutoCommit(true);
                    return -100;    
                } 
            }

			// The key comes from the parent's live children. An empty result is turned into a
			// SQLException, so the catch below rolls back and returns 0.
			String sequencekey=newSequenceKey(manager,String.valueOf(folderinfo.getParentID()),folderinfo.getObjecttype(),folderinfo.getObjectID());
			if(sequencekey.equals("")){
				throw new SQLException("序列码生成失败");
			}
 
			// Folders of type -1 get an empty foldepath; others get the parent's path plus the
			// name. If the parent has no live row, the lookup yields null and string concatenation
			// starts the path with the text null.
			if(folderinfo.getObjecttype()!=-1){
				StringBuffer sqlfolderpath=new StringBuffer();
				sqlfolderpath.append("select foldepath from cfg_folde where delflag=0 and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and foldeID="+folderinfo.getParentID()+"");
				String parentfolderpath=manager.executeQueryString(sqlfolderpath.toString());
				folderpath=parentfolderpath+"/"+folderinfo.getFoldename();
			}
			
			//手工插入主键值
			//插入记录sql  
            StringBuffer sbBuf=new StringBuffer();
            // The primary key comes from UIDGenerator rather than the database, and is also the ID
            // passed to the ACL call below.
            long seqId=new UIDGenerator().getNewID(manager,"foldeID");
            sbBuf.append("insert into cfg_folde(foldeID,foldename").append(",remark,sequencekey,ismantory,delflag,parentfoldeID,objectID,modifyDate,modifyPerson,objecttype,FOLDEPATH) values(")
		                 .append(seqId).append(",").append("'").append(escapeSql(folderinfo.getFoldename())).append("'").append(",").append("'").append(escapeSql(folderinfo.getRemark()))
		                 .append("'").append(",").append("'").append(sequencekey).append("'").append(",").append(folderinfo.getIsmantory()).append(",").append(0).append(",")
		                 .append(folderinfo.getParentID()).append(",").append(folderinfo.getObjectID()).append(",").append(dateUtil.convertDate(folderinfo.getModifyDate())).append(",")
		                 .append(folderinfo.getModifyPerson()).append(",").append(folderinfo.getObjecttype()).append(",'").append(escapeSql(folderpath)).append("'").append(")");	

			// insert returns the number of affected rows, which becomes the return value.
			count = manager.insert(sbBuf.toString());
			manager.commit();
			manager.setAutoCommit(true);
			// The ACL inheritance is added after commit, so a failure there leaves the folder row
			// in place. If that call throws a SQLException, the catch below still returns 0.
			FileACLService aclService=new FileACLService(manager);
			aclService.addInheritACL(1,(int)seqId,1,folderinfo.getParentID());

			return count;
		
		}catch (SQLException e) {
		    try {
		        manager.rollback();
		        manager.setAutoCommit(true);
            } catch (Exception e1) {
            }
		    
			log.error("插入文件夹失败"+e.toString());
			return 0;
		}
	}
	
	
	/**
	 * 删除文件夹
	 * @param manager
	 * @param folderinfo 文件夹信息
	 * @return -50 有子文件夹，-100 必备文件夹，否则为1
	 */	
	public int delFloder(DBManager manager,FloderInfoVO folderinfo)
	{

        // Returns -50 when live children exist, -100 for a folder marked ismantory, and 1
        // otherwise, including when an exception was caught and logged.
        StringBuffer sqlBuf = new StringBuffer();
        sqlBuf.append("select count(foldeid) from cfg_folde where parentfoldeID=")
                .append(folderinfo.getFoldeID()).append(" and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and delflag=0");
        int count=0;
		try {
            
		    count = manager.executeQueryInt(sqlBuf.toString());
            if(count>=1)
            {
               return -50;//该文件夹下有子文件夹
            }
            else
            {
                
                
	            // For type -1 the ismantory check is skipped. count keeps the 0 from the child
	            // query, so such folders go straight to deletion.
	            if(folderinfo.getObjecttype()!=-1){
	                sqlBuf = new StringBuffer();
	    	        sqlBuf.append("select ismantory from cfg_folde where foldeID=").append(folderinfo.getFoldeID()).append(" and objecttype="+folderinfo.getObjecttype()+" and objectID="+folderinfo.getObjectID()+" and delflag=0");          
	    	        count = manager.executeQueryInt(sqlBuf.toString());
	            }
	            
	            if(count==1){
	                //不能删除 必备文件夹
	    	        return -100;
	    	     }
	            else {
                    StringBuffer sbBuf=new StringBuffer();

                    // The sibling renumbering runs before the update below, while the folder still
                    // has its sequencekey and delflag 0.
                    CommonUtilFunction.sequenceKeySqlForDelAction(manager,"cfg_folde","foldeid",folderinfo.getFoldeID()+""," and delflag=0 and objectid ="+folderinfo.getObjectID()+" and objecttype="+folderinfo.getObjecttype());//序列码重新调整
	                 //---------根据ID删除一条记录即更新状态和序列码-----------------
	                sbBuf
			                .append("update  cfg_folde set delflag=1,sequencekey=null  where foldeid=")
			                .append(folderinfo.getFoldeID());
	              // The delete is soft: the row stays, with delflag 1 and a null key, so queries
	              // filtering on delflag=0 no longer see it. These statements run under whatever
	              // auto-commit mode the manager has.
	              manager.update(sbBuf.toString());
	    	    }
            }
			
		} catch (Exception e) {
			log.error("delFloder() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqlBuf.toString());
		}
		return 1;
	}

	/**
	 * 更新文件夹
	 * @param manager
	 * @param folderinfo 文件夹信息
	 * @return 0
	 */

	public int updateFloder(DBManager manager,FloderInfoVO folderinfo){
		
		StringBuffer sqlBuf	= new StringBuffer();
		// Changes only the name, ismantory, remark and modifier fields. sequencekey, parentfoldeID
		// and foldepath stay as stored.
		sqlBuf.append("update cfg_folde set foldename=").append("'").append(escapeSql(folderinfo.getFoldename())).append("'").append(",ismantory=").append(folderinfo.getIsmantory()).append(",remark=").append("'").append(escapeSql(folderinfo.getRemark()))
		.append("'").append(",modifyperson=").append(folderinfo.getModifyPerson()).append(",modifydate=").append(dateUtil.convertDate(folderinfo.getModifyDate()))
		.append("").append("where foldeid=").append(folderinfo.getFoldeID());

		try {

			manager.update(sqlBuf.toString());
		} catch (Exception e) {
			log.error("updateStage() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqlBuf.toString());
		}
 
		// Always returns 0; a failed update is only logged.
		return 0;
	}

	/**
	 * 生成新文件夹的序列码
	 * @param manager
	 * @param parentID 父文件夹ID
	 * @param objecttype
	 * @param objectID
	 * @return 序列码
	 */
	public String  newSequenceKey(DBManager manager,String parentID,int objecttype,int objectID){
		// Returns the next free key under parentID: one past the largest live child key, else the
		// parent's key plus 0001, else 10000001. Any exception is logged and whatever was computed
		// so far, possibly an empty string, is returned.
		String sqlkey ="";
		 String newOrgCode="";
		 String oldOrgCode="";
		try {
			long parentKey=Long.parseLong(parentID.trim());
			// max compares strings. That matches numeric order while sibling keys share a prefix
			// and length, e.g. 100000010007 beats 100000010002. The order by has no effect on the
			// single aggregate row.
			sqlkey ="select max(sequenceKey) sequenceKey from cfg_folde where parentfoldeID="+parentKey+" and delflag=0 and objectID="+objectID+" and objecttype="+objecttype+" order by sequenceKey desc";
			Vector kvec=manager.executeQueryVector3(sqlkey);
			Iterator kIterator=kvec.iterator();
			if(kIterator.hasNext())
			 {
				Hashtable kt=(Hashtable)kIterator.next();
				Object maxKey=kt.get("sequenceKey".toUpperCase());
				// With no children, the aggregate still returns one row whose value is null, which
				// becomes the empty string.
				oldOrgCode=maxKey==null?"":maxKey.toString();
				newOrgCode=oldOrgCode;
				int i=oldOrgCode.length();
				int j=0;
				// A key shorter than four characters is returned unchanged.
				if(i > 3){
					// The last four digits are incremented and re-padded: 100000010007 gives
					// 100000010008, 10000009 gives 10000010, and a position of 9999 gives 10000,
					// one character longer.
					j=Integer.parseInt(oldOrgCode.substring(i-4));
					j=j+1;
					if(j < 10) newOrgCode=oldOrgCode.substring(0,i-4)+"000"+j;
					else if(j < 100&&j >= 10) newOrgCode=oldOrgCode.substring(0,i-4)+"00"+j;
					else if(j < 1000&&j>=100) newOrgCode=oldOrgCode.substring(0,i-4)+"0"+j;
					else newOrgCode=oldOrgCode.substring(0,i-4)+j;
				} 
			 }
			// With no children, the first child key is the parent's key plus 0001, e.g. parent
			// 10000003 gives 100000030001. If the parent has no live row in this object, such as
			// parentID 0 with no top-level folder yet, the key 10000001 is used.
			if(newOrgCode.equals("")){
				sqlkey ="select sequenceKey from cfg_folde where delflag=0 and objectID="+objectID+" and objecttype="+objecttype+" and foldeID="+parentKey;
				if(manager.executeQueryString(sqlkey)!=null)
					newOrgCode=manager.executeQueryString(sqlkey)+"0001";
				else
					newOrgCode="10000001";
			}
		}catch (SQLException e) {
			log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqlkey);
		} 
		 catch (Exception e) {
				log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sqlkey);
			}
		return String.valueOf(newOrgCode);
		}
	
	/**
	 * 新建项目文档库时插入系统文件夹
	 * @param manager
	 */
	public void addObjectFloders(DBManager manager,int objectType,int objectID,int staffId) {
		
			// Seeds a new object's folders in one batch: a fixed list for objectType 0, 1, 3 or 4,
			// then a copy of each objecttype -1 folder under that type's 项目文档库 folder, then 平衡记分.
			// Statements are only collected until executeBatch, so a failure while building them
			// writes nothing; the failure is logged and swallowed.
			try {
				ArrayList v=getfolders(manager);
				HashMap folderPathMap=new HashMap();
				String sequenceKey ="";
				String folderPath="";
				String orderNo="";
				
				 // One call yields seqId with a count of 18 plus the template size. Each ID used
				 // is seqId minus an offset of at most 17 plus v.size() (type 1), which stays
				 // within that count.
				 long seqId=new UIDGenerator().getNewID(manager,"foldeID",18+v.size());
				 ArrayList sql_list=new ArrayList();
				 
				 DateUtil dateUtil=this.dateUtil;
				 // One timestamp serves every row in the batch.
				 String sysdate=dateUtil.getTimeNow(new Date());	
				 
				 // Maps each template folder ID, as a string, to its new ID. Key 0 maps to the
				 // 项目文档库 folder, so template folders with parentID 0 land under it; folderPathMap
				 // likewise maps each template ID to its new path.
				 HashMap foldeIDMap=new HashMap();
				 if(objectType==0){
					 //主文件夹
					 FloderInfoVO folderinfo2 = new FloderInfoVO();
					 // folderinfo2 is reused for each fixed folder. This works because
					 // addFloderSql renders the SQL text at once, so later setter calls do not
					 // touch statements already in sql_list.
					 folderinfo2.setFoldeID((int)(seqId-1l));
					 folderinfo2.setFoldename("资源费用估算");		
					 // Fixed folders get four-character keys counting up from 1000, so they sort
					 // as top level beside each other.
					 folderinfo2.setSequencekey("1000");
					 folderinfo2.setModifyDate(sysdate);
					 folderinfo2.setModifyPerson(staffId);
					 folderinfo2.setObjecttype(objectType);
					 folderinfo2.setObjectID(objectID);
					 String sql=addFloderSql(manager,folderinfo2,"资源费用估算");
					 sql_list.add(sql);
					 
					 
					 folderinfo2.setFoldename("风险评估");		
					 folderinfo2.setSequencekey("1001");
					 folderinfo2.setFoldeID((int)(seqId-2l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"风险评估"));
					 
					 folderinfo2.setFoldename("范围矩阵");		
					 folderinfo2.setSequencekey("1002");
					 folderinfo2.setFoldeID((int)(seqId-3l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"范围矩阵"));
					 
					 folderinfo2.setFoldename("成本");		
					 folderinfo2.setSequencekey("1003");
					 folderinfo2.setFoldeID((int)(seqId-4l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"成本"));
					 
					 folderinfo2.setFoldename("收益");		
					 folderinfo2.setSequencekey("1004");
					 folderinfo2.setFoldeID((int)(seqId-5l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"收益"));
					 
					 folderinfo2.setFoldename("人头");		
					 folderinfo2.setSequencekey("1005");
					 folderinfo2.setFoldeID((int)(seqId-6l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"人头"));
					 
					 folderinfo2.setFoldename("风险");		
					 folderinfo2.setSequencekey("1006");
					 folderinfo2.setFoldeID((int)(seqId-7l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"风险"));
					 
					 folderinfo2.setFoldename("问题");		
					 folderinfo2.setSequencekey("1007");
					 folderinfo2.setFoldeID((int)(seqId-8l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"问题"));
					 
					 folderinfo2.setFoldename("质量不符合项");		
					 folderinfo2.setSequencekey("1008");
					 folderinfo2.setFoldeID((int)(seqId-9l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"质量不符合项"));
					 
					 folderinfo2.setFoldename("过程审计");		
					 folderinfo2.setSequencekey("1009");
					 folderinfo2.setFoldeID((int)(seqId-10l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"过程审计"));
					
					 folderinfo2.setFoldename("项目文档库");		
					 folderinfo2.setSequencekey("1010");
					 folderinfo2.setFoldeID((int)(seqId-11l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"项目文档库"));//父目录
					 FileACLService aclService=new FileACLService(manager);
					 
					 // initInheritACL returns statements that join the same batch. The library
					 // folder passes 0, 0 as the last two arguments, while copied folders pass 1
					 // and their new parent ID.
					 List acllist=aclService.initInheritACL(1,folderinfo2.getFoldeID(),0,0);
					 sql_list.addAll(acllist);
					 foldeIDMap.put("0", String.valueOf((int)(seqId-11l)));
					 
					 // Template rows arrive parent-first from getfolders, so a parent already has
					 // entries in both maps when its child is reached. A missing entry makes
					 // foldeIDMap.get return null and toString throw.
					 for(int k=0;k<v.size();k++){
						 FloderInfoVO f1 = (FloderInfoVO) v.get(k);
						 // Template k gets the new ID seqId-12-k, so this block runs from seqId-12
						 // down to seqId-11-v.size().
						 foldeIDMap.put(String.valueOf(f1.getFoldeID()), String.valueOf((int)(seqId-12l-k)));
						 folderPath="";
						 // Eight-character keys mark template top-level folders, whose path is
						 // 项目文档库/name; deeper folders extend their parent's new path.
						 if(f1.getSequencekey().length()==8){
							 folderPathMap.put(String.valueOf(f1.getFoldeID()), "项目文档库/"+f1.getFoldename());
							 folderPath = "项目文档库/"+f1.getFoldename();
						 }else{
							 folderPathMap.put(String.valueOf(f1.getFoldeID()), folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename());
							 folderPath = folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename();
						 }
						    
						 sequenceKey=folderinfo2.getSequencekey();
						 // The first four characters of the template key are replaced by the
						 // library folder's key. With 1010 here, template key 10000002 becomes
						 // 10100002 and 100000020003 becomes 101000020003, which keeps the copied
						 // tree under 1010.
						 orderNo=f1.getSequencekey().substring(4,f1.getSequencekey().length());
						 
						 f1.setSequencekey(sequenceKey+orderNo);
						 f1.setModifyDate(sysdate);
						 f1.setModifyPerson(staffId);
						 f1.setObjecttype(objectType);
						 f1.setObjectID(objectID);
						 f1.setFoldeID((int)(seqId-12l-k));
						 
						 // Reads the template parentID and replaces it with the mapped new ID. The
						 // path lookups above must run first, while parentID still holds the
						 // template value.
						 f1.setParentID(Integer.parseInt(foldeIDMap.get(String.valueOf(f1.getParentID())).toString()));
						 
						 String sql2=addFloderSql(manager,f1,folderPath);
						 sql_list.add(sql2);
						 
						 acllist=aclService.initInheritACL(1,f1.getFoldeID(),1,f1.getParentID());
						 sql_list.addAll(acllist);
					 }	
					 
					 folderinfo2.setFoldename("平衡记分");		
					 folderinfo2.setSequencekey("1011");
					 // 平衡记分 takes seqId-13-v.size(), below the last template ID.
					 folderinfo2.setFoldeID((int)(seqId-13L-v.size()));
					 sql=addFloderSql(manager,folderinfo2,"平衡记分");
			         sql_list.add(sql);  
				 }else if(objectType==1){
					 //主文件夹
					 FloderInfoVO folderinfo2 = new FloderInfoVO();
					 // Same scheme as type 0, with fourteen fixed folders before the library:
					 // 项目文档库 has key 1014 and ID seqId-15, templates take seqId-16-k, and 平衡记分
					 // (1015) takes seqId-17-v.size().
					 folderinfo2.setFoldeID((int)(seqId-1l));
					 folderinfo2.setFoldename("背景及定义");		
					 folderinfo2.setSequencekey("1000");
					 folderinfo2.setModifyDate(sysdate);
					 folderinfo2.setModifyPerson(staffId);
					 folderinfo2.setObjecttype(objectType);
					 folderinfo2.setObjectID(objectID);
					 String sql=addFloderSql(manager,folderinfo2,"背景及定义");
					 sql_list.add(sql);
					 
					 
					 folderinfo2.setFoldename("组织结构");		
					 folderinfo2.setSequencekey("1001");
					 folderinfo2.setFoldeID((int)(seqId-2l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"组织结构"));
					 
					 folderinfo2.setFoldename("干系人期待");		
					 folderinfo2.setSequencekey("1002");
					 folderinfo2.setFoldeID((int)(seqId-3l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"干系人期待"));
					 
					 folderinfo2.setFoldename("项目假设");		
					 folderinfo2.setSequencekey("1003");
					 folderinfo2.setFoldeID((int)(seqId-4l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"项目假设"));
					 
					 folderinfo2.setFoldename("资源费用估算");		
					 folderinfo2.setSequencekey("1004");
					 folderinfo2.setFoldeID((int)(seqId-5l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"资源费用估算"));
					 
					 folderinfo2.setFoldename("风险评估");		
					 folderinfo2.setSequencekey("1005");
					 folderinfo2.setFoldeID((int)(seqId-6l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"风险评估"));
					 
					 folderinfo2.setFoldename("范围矩阵");		
					 folderinfo2.setSequencekey("1006");
					 folderinfo2.setFoldeID((int)(seqId-7l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"范围矩阵"));
					 
					 folderinfo2.setFoldename("成本");		
					 folderinfo2.setSequencekey("1007");
					 folderinfo2.setFoldeID((int)(seqId-8l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"成本"));
					 
					 folderinfo2.setFoldename("收益");		
					 folderinfo2.setSequencekey("1008");
					 folderinfo2.setFoldeID((int)(seqId-9l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"收益"));
					 
					 folderinfo2.setFoldename("人头");		
					 folderinfo2.setSequencekey("1009");
					 folderinfo2.setFoldeID((int)(seqId-10l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"人头"));
					 
					 folderinfo2.setFoldename("风险");		
					 folderinfo2.setSequencekey("1010");
					 folderinfo2.setFoldeID((int)(seqId-11l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"风险"));
					 
					 folderinfo2.setFoldename("问题");		
					 folderinfo2.setSequencekey("1011");
					 folderinfo2.setFoldeID((int)(seqId-12l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"问题"));
					 
					 folderinfo2.setFoldename("质量不符合项");		
					 folderinfo2.setSequencekey("1012");
					 folderinfo2.setFoldeID((int)(seqId-13l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"质量不符合项"));
					 
					 folderinfo2.setFoldename("过程审计");		
					 folderinfo2.setSequencekey("1013");
					 folderinfo2.setFoldeID((int)(seqId-14l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"过程审计"));
					
					 folderinfo2.setFoldename("项目文档库");		
					 folderinfo2.setSequencekey("1014");
					 folderinfo2.setFoldeID((int)(seqId-15l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"项目文档库"));//父目录
					 
					 foldeIDMap.put("0", String.valueOf((int)(seqId-15l))); 
					 FileACLService aclService=new FileACLService(manager);
					 List acllist=aclService.initInheritACL(1,folderinfo2.getFoldeID(),0,0);
					 sql_list.addAll(acllist);
					 for(int k=0;k<v.size();k++){
						
						 FloderInfoVO f1 = (FloderInfoVO) v.get(k);
						 foldeIDMap.put(String.valueOf(f1.getFoldeID()), String.valueOf((int)(seqId-16l-k))); 
						 folderPath="";
						 if(f1.getSequencekey().length()==8){
							 folderPathMap.put(String.valueOf(f1.getFoldeID()), "项目文档库/"+f1.getFoldename());
							 folderPath = "项目文档库/"+f1.getFoldename();
						 }else{
							 folderPathMap.put(String.valueOf(f1.getFoldeID()), folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename());
							 folderPath = folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename();
						 }
						    
						 sequenceKey=folderinfo2.getSequencekey();
						 orderNo=f1.getSequencekey().substring(4,f1.getSequencekey().length());
						 
						 f1.setSequencekey(sequenceKey+orderNo);
						 f1.setModifyDate(sysdate);
						 f1.setModifyPerson(staffId);
						 f1.setObjecttype(objectType);
						 f1.setObjectID(objectID);
						 f1.setFoldeID((int)(seqId-16l-k));
						 
						 f1.setParentID(Integer.parseInt(foldeIDMap.get(String.valueOf(f1.getParentID())).toString()));
						 
						 String sql2=addFloderSql(manager,f1,folderPath);
						 sql_list.add(sql2);
						 
						 acllist=aclService.initInheritACL(1,f1.getFoldeID(),1,f1.getParentID());
						 sql_list.addAll(acllist);
					 }
					 
					 folderinfo2.setFoldename("平衡记分");		
					 folderinfo2.setSequencekey("1015");
					 folderinfo2.setFoldeID((int)(seqId-17L-v.size()));
					 sql=addFloderSql(manager,folderinfo2,"平衡记分");
			         sql_list.add(sql);  
				 } else if(objectType==3){
					 //主文件夹
					 FloderInfoVO folderinfo2 = new FloderInfoVO();
				     // Same scheme with only 风险 and 问题 before the library: 项目文档库 has key 1002 and
				     // ID seqId-3, templates take seqId-4-k, and 平衡记分 (1003) takes
				     // seqId-5-v.size().
				     folderinfo2.setFoldeID((int)(seqId-1l));
					 folderinfo2.setFoldename("风险");		
					 folderinfo2.setSequencekey("1000");
					 folderinfo2.setModifyDate(sysdate);
					 folderinfo2.setModifyPerson(staffId);
					 folderinfo2.setObjecttype(objectType);
					 folderinfo2.setObjectID(objectID);
					 String sql=addFloderSql(manager,folderinfo2,"风险");
					 sql_list.add(sql);
					 
					 
					 folderinfo2.setFoldename("问题");		
					 folderinfo2.setSequencekey("1001");
					 folderinfo2.setFoldeID((int)(seqId-2l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"问题")); 
					 
					 folderinfo2.setFoldename("项目文档库");		
					 folderinfo2.setSequencekey("1002");
					 folderinfo2.setFoldeID((int)(seqId-3l));
					 sql_list.add(addFloderSql(manager,folderinfo2,"项目文档库"));//父目录
					 FileACLService aclService=new FileACLService(manager);
					 List acllist=aclService.initInheritACL(1,folderinfo2.getFoldeID(),0,0);
					 sql_list.addAll(acllist);
					 foldeIDMap.put("0", String.valueOf((int)(seqId-3l)));
					 for(int k=0;k<v.size();k++){
						 FloderInfoVO f1 = (FloderInfoVO) v.get(k);
						 foldeIDMap.put(String.valueOf(f1.getFoldeID()), String.valueOf((int)(seqId-4l-k))); 
						 folderPath="";
						 if(f1.getSequencekey().length()==8){
							 folderPathMap.put(String.valueOf(f1.getFoldeID()), "项目文档库/"+f1.getFoldename());
							 folderPath = "项目文档库/"+f1.getFoldename();
						 }else{
							 folderPathMap.put(String.valueOf(f1.getFoldeID()), folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename());
							 folderPath = folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename();
						 }
							    
						 sequenceKey=folderinfo2.getSequencekey();
						 orderNo=f1.getSequencekey().substring(4,f1.getSequencekey().length());
						 
						 f1.setSequencekey(sequenceKey+orderNo);
						 f1.setModifyDate(sysdate);
						 f1.setModifyPerson(staffId);
						 f1.setObjecttype(objectType);
						 f1.setObjectID(objectID);
						 f1.setFoldeID((int)(seqId-4l-k));
						 
						 f1.setParentID(Integer.parseInt(foldeIDMap.get(String.valueOf(f1.getParentID())).toString()));
						 
						 String sql2=addFloderSql(manager,f1,folderPath);
						 sql_list.add(sql2);
						 
						 acllist=aclService.initInheritACL(1,f1.getFoldeID(),1,f1.getParentID());
						 sql_list.addAll(acllist);
					 }
					 
					 folderinfo2.setFoldename("平衡记分");		
					 folderinfo2.setSequencekey("1003");
					 folderinfo2.setFoldeID((int)(seqId-5L-v.size()));
					 sql=addFloderSql(manager,folderinfo2,"平衡记分");
			         sql_list.add(sql);  
				 }else if(objectType==4){
                     FloderInfoVO folderinfo2 = new FloderInfoVO();
                     // Same scheme: 项目文档库 has key 1006 and ID seqId-8, templates take seqId-9-k,
                     // and 平衡记分 (1007) takes seqId-10-v.size().
                     folderinfo2.setFoldeID((int)(seqId-1l));
                     folderinfo2.setFoldename("资源费用估算");       
                     folderinfo2.setSequencekey("1000");
                     folderinfo2.setModifyDate(sysdate);
                     folderinfo2.setModifyPerson(staffId);
                     folderinfo2.setObjecttype(objectType);
                     folderinfo2.setObjectID(objectID);
                     String sql=addFloderSql(manager,folderinfo2,"资源费用估算");
                     sql_list.add(sql);
                     
                     folderinfo2.setFoldename("成本");        
                     folderinfo2.setSequencekey("1001");
                     folderinfo2.setFoldeID((int)(seqId-2l));
                     sql_list.add(addFloderSql(manager,folderinfo2,"成本"));
                     
                     folderinfo2.setFoldename("收益");        
                     folderinfo2.setSequencekey("1002");
                     folderinfo2.setFoldeID((int)(seqId-3l));
                     sql_list.add(addFloderSql(manager,folderinfo2,"收益"));
                     
                     folderinfo2.setFoldename("人头");        
                     folderinfo2.setSequencekey("1003");
                     folderinfo2.setFoldeID((int)(seqId-4l));
                     sql_list.add(addFloderSql(manager,folderinfo2,"人头"));
                     
                     folderinfo2.setFoldename("风险");        
                     folderinfo2.setSequencekey("1004");
                     folderinfo2.setFoldeID((int)(seqId-5l));
                     sql_list.add(addFloderSql(manager,folderinfo2,"风险"));
                    
                     folderinfo2.setFoldename("问题");        
                     folderinfo2.setSequencekey("1005");
                     folderinfo2.setFoldeID((int)(seqId-7l));
                     sql_list.add(addFloderSql(manager,folderinfo2,"问题"));
                     
                     folderinfo2.setFoldename("项目文档库");      
                     folderinfo2.setSequencekey("1006");
                     folderinfo2.setFoldeID((int)(seqId-8l));
                     sql_list.add(addFloderSql(manager,folderinfo2,"项目文档库"));//父目录
                     FileACLService aclService=new FileACLService(manager);
                     List acllist=aclService.initInheritACL(1,folderinfo2.getFoldeID(),0,0);
					 sql_list.addAll(acllist);
					 foldeIDMap.put("0", String.valueOf((int)(seqId-8l)));
                     for(int k=0;k<v.size();k++){
                         FloderInfoVO f1 = (FloderInfoVO) v.get(k);
                         foldeIDMap.put(String.valueOf(f1.getFoldeID()), String.valueOf((int)(seqId-9l-k))); 
                         folderPath="";
                         if(f1.getSequencekey().length()==8){
                             folderPathMap.put(String.valueOf(f1.getFoldeID()), "项目文档库/"+f1.getFoldename());
                             folderPath = "项目文档库/"+f1.getFoldename();
                         }else{
                             folderPathMap.put(String.valueOf(f1.getFoldeID()), folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename());
                             folderPath = folderPathMap.get(String.valueOf(f1.getParentID()))+"/"+f1.getFoldename();
                         }
                            
                         sequenceKey=folderinfo2.getSequencekey();
                         orderNo=f1.getSequencekey().substring(4,f1.getSequencekey().length());
                         
                         f1.setSequencekey(sequenceKey+orderNo);
                         f1.setModifyDate(sysdate);
                         f1.setModifyPerson(staffId);
                         f1.setObjecttype(objectType);
                         f1.setObjectID(objectID);
                         f1.setFoldeID((int)(seqId-9l-k));
                         
                         f1.setParentID(Integer.parseInt(foldeIDMap.get(String.valueOf(f1.getParentID())).toString()));
                         
                         String sql2=addFloderSql(manager,f1,folderPath);
                         sql_list.add(sql2);
                         
						 acllist=aclService.initInheritACL(1,f1.getFoldeID(),1,f1.getParentID());
						 sql_list.addAll(acllist);
                     }
                     
                     folderinfo2.setFoldename("平衡记分");       
                     folderinfo2.setSequencekey("1007");
                     folderinfo2.setFoldeID((int)(seqId-10l-v.size()));
                     String sql2=addFloderSql(manager,folderinfo2,"平衡记分");
                     sql_list.add(sql2);
				 }
				 
				 // All statements, folder inserts and ACL entries alike, are sent together here.
				 // For an objectType outside 0, 1, 3 and 4 the list is empty.
				 manager.executeBatch(sql_list);
				 
		    }catch (Exception e) {
			// The error is only logged, and the method returns normally.
			log.error("插入文件夹失败"+e.toString());
      		}
	}
	public String addFloderSql(DBManager manager,FloderInfoVO folderinfo,String folderpath) throws Exception
	{
		   	 // Builds, without executing, the insert for one folder from the VO's own ID, key,
		   	 // parent and object fields and the given folderpath, with delflag fixed at 0. Name,
		   	 // remark and path go through escapeSql, while sequencekey is quoted as is.
		   	 StringBuffer sbBuf=new StringBuffer();
			 sbBuf.append("insert into cfg_folde(foldeID,foldename").append(",remark,sequencekey,ismantory,delflag,parentfoldeID,objectID,modifyDate,modifyPerson,objecttype,foldepath) values(")
			 .append(folderinfo.getFoldeID()).append(",").append("'").append(escapeSql(folderinfo.getFoldename())).append("'").append(",").append("'").append(escapeSql(folderinfo.getRemark()))
			 .append("'").append(",").append("'").append(folderinfo.getSequencekey()).append("'").append(",").append(folderinfo.getIsmantory()).append(",").append(0).append(",")
			 .append(folderinfo.getParentID()).append(",").append(folderinfo.getObjectID()).append(",").append(dateUtil.convertDate(folderinfo.getModifyDate())).append(",")
			 .append(folderinfo.getModifyPerson()).append(",").append(folderinfo.getObjecttype()).append(",").append("'").append(escapeSql(folderpath)).append("'").append(")");
		    
		    return sbBuf.toString();
			
            }
	
	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil inside a quoted literal. null stays
		// null, and the StringBuffer callers append it as the four letters null.
		return value==null?null:value.replace("'","''");
	}
	
}
