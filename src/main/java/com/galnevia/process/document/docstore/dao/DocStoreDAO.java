/*
 * Creates, updates, deletes and lists document stores in doc_store. SQL is built by string
 * concatenation, with text values passed through escapeSql and comma-separated id lists through
 * toIdList. Each public method works on the DBManager the caller passes in. Write methods run a
 * batch of one or two statements, then call ContainerAccesserDAO so that access records follow the
 * change. Listing methods turn each result Hashtable, read by upper-case column name, into a
 * DocStore through covert2Store.
 */
package com.galnevia.process.document.docstore.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.document.dao.DocumentViewDAO;
import com.galnevia.process.document.docstore.model.DocStore;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Has no fields, so a fresh instance can be created for each call.
 */
public  class DocStoreDAO {
	
	//添加文档仓库
	public String addStore(DBManager dbm,DocStore store){
		long storeId=0;
		try{
			storeId=new UIDGenerator().getNewID(dbm,"docStoreId");
			
			store.setId((int)storeId);
			// Both dates come from sysdate and delflag starts at 0, which is the value loadStores
			// filters on.
			String sql="insert into doc_Store(id,name,creator,owner,lastUpdater,createDate,lastUpdate,description,delflag) values ("
					+store.getId()+",'"+escapeSql(store.getName())+"',"+store.getCreator()+","+store.getOwner()+","+store.getLastUpdater()+",sysdate,sysdate,'"+escapeSql(store.getDescription())+"',0)";
			List sqlList=new ArrayList();
			sqlList.add(sql);
			dbm.executeBatch(sqlList);sqlList=null;
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Runs after the try, so the creator is made store manager only if the insert succeeded.
		new ContainerAccesserDAO().setStoreMgr(dbm, store, store.getCreator()+"");
		return storeId+"";
	}
	
	//根据仓库名统计仓库数量
		public int getStoreCountByName(DBManager dbm,int storeId,String name){
			// With a nonzero storeId the store itself is excluded: storeId 5 and name "A" counts
			// other stores named "A", which suits rename checks. Rows with delflag=1 are counted
			// too.
			String sql="select count(*) from doc_store ds where ds.name='"+escapeSql(name)+"' ";
			if(storeId!=0)
				sql+=" and ds.id!="+storeId;
			int storeCount=0;
			try{
				storeCount=dbm.executeQueryInt(sql);
			}catch(Exception e){
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		
			return storeCount;
		}
	
	
	
	//删除文档仓库
	public void delStores(DBManager dbm,String userId,String storeIds,boolean flag){
		
		// A null or blank id list is a no-op.
		if(storeIds==null||storeIds.trim().equals(""))
			return;
		// Any non-numeric part, as in "3,x", makes toIdList throw, and the whole delete is skipped
		// without notice.
		try{
			storeIds=toIdList(storeIds.trim());
		}catch(NumberFormatException e){
			return;
		}
		ContainerAccesserDAO caDao=new ContainerAccesserDAO();
		// Every statement below is limited to ids that are in both lists, so requested stores the
		// user cannot delete are left alone.
		String storeIds2=caDao.getContainerIds(dbm, userId, 1, 1);//获得用户有权限删除的仓库
		String sql="";
		// A true flag only marks the rows with delflag=1, while false removes them; the
		// container_folder rows are deleted in either case.
		if(flag)
			sql="update doc_store set delflag=1 where id in("+storeIds+") and id in("+storeIds2+") ";
		else 
			sql="delete from doc_store where id in("+storeIds+") and id in("+storeIds2+") ";
		List sqls=new ArrayList();
		sqls.add(sql);
		sql="delete from container_folder where containid in("+storeIds+") and containid in("+storeIds2+") and containtype=2";
		sqls.add(sql);
		try{
			dbm.executeBatch(sqls);sqls=null;
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		caDao.delAccessersByContainer(dbm,storeIds,storeIds2);
		//删除在本仓库中的文档
		try{
			// Document ids are joined into one list: rows with DOCID 7 and 9 give "7,9", which is
			// passed to delDocument in a single call.
			String sql2="select docid from doc_BaseInfo where containid in("+storeIds+") and containid in("+storeIds2+") and containtype=2";
			Vector vec=dbm.executeQueryVector3(sql2);
			Iterator it=vec.iterator();
			String docIds="";
			while(it.hasNext()){
				Hashtable t=(Hashtable)it.next();
				if(docIds.equals(""))
					docIds+=t.get("DOCID").toString();
				else docIds+=","+t.get("DOCID").toString();
			}
			if(!docIds.equals(""))
				new DocumentViewDAO(dbm).delDocument(docIds);
		}catch(Exception e){
			// Unlike the earlier steps, this step prints no stack trace before rethrowing.
			throw new RuntimeException(e);
			
		}
	}
	
	//更新文档仓库信息
	public void updateStore(DBManager dbm,DocStore store){
		String sql="update doc_store set name='"+escapeSql(store.getName())+"' ,owner="+store.getOwner()+",lastUpdater="+store.getLastUpdater()
				+",lastUpdate=sysdate,description='"+escapeSql(store.getDescription())+"' where id="+store.getId();
		List batchSqls=new ArrayList();
		batchSqls.add(sql);
		try{
			dbm.executeBatch(batchSqls);batchSqls=null;
		}catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		// Called after the update commits, so the access records pick up the new owner.
		new ContainerAccesserDAO().updateContainerOwner(dbm, store);
	}
	
	// 更新仓库更新人和更新时间
	public void setLastUpdator(DBManager dbm,int storeId,String userId){
		// userId goes in unquoted, so it must be numeric text.
		String sql="update doc_store set lastUpdater="+userId+",lastUpdate=sysdate  where id="+storeId;
		List batchSqls=new ArrayList();
		batchSqls.add(sql);
		try{
			dbm.executeBatch(batchSqls);batchSqls=null;
		}catch(Exception e){
			// Failures are only printed and never thrown, unlike the other write methods.
			e.printStackTrace();
		}
	}
	
	//查询文档仓库列表
	public List loadStores(DBManager dbm,String userId,String ids,String keyword,int filter){
		
		// If any step fails, the catch below returns whatever stores had been added so far.
		List storeList = new ArrayList();
		try
		{
			// doc_store is joined to itself three times on the same id, each copy left-joined to
			// org_userinfo, so one row carries the owner, creator and last-updater names.
			String sql=" select d1.* ,u1.username ownerName ,u2.username creatorName,u3.username lastupdatername from doc_store d1 left join  org_userinfo u1 on d1.owner=u1.userid,doc_store d2 left join org_userinfo u2 on d2.creator=u2.userid ,doc_store d3 left join org_userinfo u3 on d3.lastupdater=u3.userid where d1.delflag=0 and d1.id=d2.id and d1.id=d3.id ";
			// Only null skips the limit; an empty string reaches toIdList, which throws, so the
			// result is an empty list.
			if(ids!=null)//限制范围
				sql+="  and d1.id in ("+toIdList(ids)+") ";
			if(keyword!=null)//关键字筛选
				sql+="  and d1.name like '%"+escapeSql(keyword)+"%'";
			sql+=getSqlByFilter(userId,filter);
			
			Vector vec=dbm.executeQueryVector3(sql+" order by d1.name ");
			Iterator it=vec.iterator();
			// Date columns are parsed as text in this pattern.
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//14:27:48
			
			while(it.hasNext()){
				Hashtable t=(Hashtable)it.next();
				DocStore store=covert2Store(t,f);
				storeList.add(store);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return storeList;
	}
	
	
	//按所有者或创建者筛选的条件
	private String getSqlByFilter(String userId,int filter){
		String sql="";
		// Filter 2 keeps stores the user owns, and 3 keeps those the user owns or created; any
		// other value adds no condition.
		if(filter==2)
			sql+=" and d1.owner="+userId+" ";
		else if(filter==3)
			sql+=" and (d1.owner="+userId+" or d1.creator="+userId+") ";
		return sql;
	}
	
	
	//按指定仓库、所有者或用户权限筛选的条件
	private String getUserFilterSql(DBManager dbm,String userId,int filter,String ids){
		
		String sql="";
		// An explicit id list takes precedence over the filter here, and an empty string counts as
		// absent, unlike in loadStores.
		if(ids!=null&&!ids.equals(""))
			sql=" and d1.id in("+toIdList(ids)+") ";
		else if(filter==2){
			sql+=" and d1.owner="+userId+" ";
		}else {
			int filter2=0;
			// Filter 3 asks getContainerIds for category 1 and any other filter asks for 0, always
			// with 2 as the last argument.
			if(filter==3){
				filter2=1;
			}
			ContainerAccesserDAO caDao=new ContainerAccesserDAO();
			String ids2=caDao.getContainerIds(dbm, userId, filter2, 2);
			sql+=" and d1.id in ("+ids2+") ";
			
		}
		return sql;
	}
	
	//查询文件柜分组
	 public JSONArray loadUserGroups(DBManager dbm,String name){
		 
		 JSONArray  groupArray = new JSONArray();
		 
		 try
			{
				String sql="select groupid,groupname,description from filemgr_group where ";
				
				// Lists only groups with objecttype 40 and objectid -1 or 0, optionally narrowed
				// by a name substring.
				sql+="objecttype=40 and (objectid=-1 or objectid=0)   ";
				if(name!=null&&!name.equals(""))
					sql+=" and groupname like '%"+escapeSql(name)+"%'";
				
				Vector vec=dbm.executeQueryVector3(sql+" order by groupname");
				
				Iterator it=vec.iterator();
				while(it.hasNext())
				{
					Hashtable t=(Hashtable)it.next();
					// A column that is absent leaves its key (id, name or desc) out of the JSON
					// object.
					groupArray.add(convert2Group(t));
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		 return groupArray;
	 }
	 
	 //查询用户可见仓库
	 public List loadUserStores(DBManager dbm,String userId,String ids,String keyword,int filter){
		List storeList = new ArrayList();
		try
		{
			ContainerAccesserDAO daoa=new ContainerAccesserDAO();
			String dids=daoa.getUserDptIds(dbm, userId);
			
			// A store matches if an access entry names the user (usertype 0), a group whose
			// filemgr_group_user rows with objecttype 40 include the user (usertype 1), or one of
			// the user's department ids (usertype 2). A store can match several entries and so
			// return several rows.
			String sql=" select d1.*,ca.usertype,cra.accessLevel,u1.username ownerName ,u2.username creatorName,u3.username lastupdatername from container_access ca join container_role_access cra on ca.roleid=cra.roleid , doc_store d1 left join  org_userinfo u1 on d1.owner=u1.userid,doc_store d2 left join org_userinfo u2 on d2.creator=u2.userid ,doc_store d3 left join org_userinfo u3 on d3.lastupdater=u3.userid where ca.containerid=d1.id and  cra.componentid=1 and ((ca.usertype=0 and  ca.userid="+userId+" )or " +
					" (ca.usertype=1 and ca.userid in( select ug.groupid from filemgr_group ug where ug.groupid in(select distinct(gu.groupid) from filemgr_group_user gu where gu.objecttype=40 and gu.userid="+userId+"))) or " +
					" (ca.usertype=2 and ca.userid in("+dids+"))) and d1.delflag=0 and d1.id=d2.id and d1.id=d3.id ";
			if(keyword!=null)//关键字筛选
				sql+="  and d1.name like '%"+escapeSql(keyword)+"%'";
			sql+=getUserFilterSql(dbm, userId, filter, ids);
			
			
			// Sorting by name, then id, then accesslevel in descending order groups each store's
			// rows together, with the highest access level first.
			Vector vec=dbm.executeQueryVector3(sql+" order by d1.name,d1.id,cra.accesslevel desc");
			Iterator it=vec.iterator();
			SimpleDateFormat f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//14:27:48
			String storeIds="";
			while(it.hasNext()){
				Hashtable t=(Hashtable)it.next();
				DocStore store=covert2Store(t,f);
				// Only the first row of each group is kept, so store 4 with rows at levels 3 and 1
				// keeps level 3. The check compares with the previous row only, which works
				// because of the sort.
				if(storeList.size()>0&&((DocStore)storeList.get(storeList.size()-1)).getId()==store.getId())
					continue;
				if(!storeIds.equals(""))
					storeIds+=","+store.getId();
				else storeIds+=store.getId();
				storeList.add(store);
			}
			// A store is marked not deletable if it has a live folder whose parentid is not 0,
			// meaning below a root folder like the one creatRootFolder makes, or if any document
			// row points to it.
			if(storeIds.length()>0){//含有子目录或文档的仓库不可删除
				sql="select containid from (select distinct containid from container_folder where containid in("+
					storeIds+") and parentid!=0 and containtype=2 and delflag=0 union select distinct containid from doc_baseinfo where containid in("+storeIds+") and containtype=2)";
				vec=dbm.executeQueryVector3(sql);
				it=vec.iterator();
				List list=new ArrayList();
				while(it.hasNext()){
					Hashtable t=(Hashtable)it.next();
					// For each returned id, the store list is scanned in a linear search.
					int storeId=Integer.valueOf(t.get("CONTAINID").toString()).intValue();
					for(int i=0;i<storeList.size();i++){
						DocStore store=(DocStore)storeList.get(i);
						if(storeId==store.getId()){
							store.setCanDel(0);
							break;
						}
					}
				}
			}
				
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return storeList;
	}
	
//	 转换
	private JSONObject convert2Group(Hashtable t) throws ParseException{
		JSONObject groupObject=new JSONObject();
		if(t.get("groupid".toUpperCase())!=null)
			groupObject.put("id",t.get("groupid".toUpperCase()).toString());
		if(t.get("groupname".toUpperCase())!=null)
			groupObject.put("name",t.get("groupname".toUpperCase()).toString());
		if(t.get("description".toUpperCase())!=null)
			groupObject.put("desc",t.get("description".toUpperCase()).toString());
		
		return groupObject;	
	}
	
	//将查询结果转换为仓库对象
	private DocStore covert2Store(Hashtable t,DateFormat f) throws ParseException{
		DocStore store=new DocStore();
		if(t.get("id".toUpperCase())!=null)
			store.setId(Integer.parseInt(t.get("id".toUpperCase()).toString()));
		if(t.get("name".toUpperCase())!=null)
			store.setName(t.get("name".toUpperCase()).toString());
		if(t.get("creator".toUpperCase())!=null)
			store.setCreator(Integer.parseInt(t.get("creator".toUpperCase()).toString()));
		if(t.get("owner".toUpperCase())!=null)
			store.setOwner(Integer.parseInt(t.get("owner".toUpperCase()).toString()));
		if(t.get("lastUpdater".toUpperCase())!=null)
			store.setLastUpdater(Integer.parseInt(t.get("lastUpdater".toUpperCase()).toString()));
		if(t.get("delflag".toUpperCase())!=null)
			store.setDelflag(Integer.parseInt(t.get("delflag".toUpperCase()).toString()));
		if(t.get("description".toUpperCase())!=null)
			store.setDescription(t.get("description".toUpperCase()).toString());
		if(t.get("createDate".toUpperCase())!=null)
			store.setCreateDate(f.parse(t.get("createDate".toUpperCase()).toString()));
		if(t.get("lastUpdate".toUpperCase())!=null)
			store.setLastUpdate(f.parse(t.get("lastUpdate".toUpperCase()).toString()));
		if(t.get("ownerName".toUpperCase())!=null)
			store.setOwnerName(t.get("ownerName".toUpperCase()).toString());
		if(t.get("creatorName".toUpperCase())!=null)
			store.setCreatorName(t.get("creatorName".toUpperCase()).toString());
		if(t.get("lastUpdaterName".toUpperCase())!=null)
			store.setLastUpdaterName(t.get("lastUpdaterName".toUpperCase()).toString());
		// The accessLevel column appears only in loadUserStores rows.
		if(t.get("accessLevel".toUpperCase())!=null)
			store.setAccessLevel(Integer.parseInt(t.get("accessLevel".toUpperCase()).toString()));
		return store;
	}
	
	
	//创建根目录
	public  int creatRootFolder(DBManager dbm,String containType,String containId,String userId){
        //最上面一级目录
        long folderId2= 0;
        UIDGenerator uid=new UIDGenerator();
        try{
        	folderId2= uid.getNewID(dbm,"docFolderId");
			 String sql="insert into container_folder(containtype,containid,id,name,folderpath,creatdate,creator,modifyperson,modifydate,sequencekey,delflag,parentId)"
					 	+" values ("+containType+","+containId+","+folderId2+",'','',sysdate,"+userId+","+userId+",sysdate,'1001',0,0)";
			 List sqls=new ArrayList();
			 sqls.add(sql);
			 dbm.executeBatch(sqls);
        }catch(Exception e){
			e.printStackTrace();
			throw new RuntimeException(e);
        }
        return (int)folderId2;
	}
	
	//转义SQL字符串中的单引号
	private String escapeSql(String value){
		// O'Neil becomes O''Neil. A null comes back as null, and concatenation then writes the
		// text 'null' into the SQL.
		return value==null?null:value.replace("'","''");
	}
	
	//将逗号分隔的编号列表规范为数字列表
	private String toIdList(String ids){
		// " 3, 12 " becomes "3,12" and "007" becomes "7". A trailing comma is dropped by split,
		// but "" or an empty middle part throws NumberFormatException.
		StringBuffer sb=new StringBuffer();
		String[] parts=ids.split(",");
		for(int i=0;i<parts.length;i++){
			if(sb.length()>0)
				sb.append(",");
			sb.append(Long.parseLong(parts[i].trim()));
		}
		return sb.toString();
	}
}
