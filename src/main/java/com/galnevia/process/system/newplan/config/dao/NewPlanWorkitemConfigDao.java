/*
 * Stores and rebuilds a work item configuration kept in three tables: a config table holding two
 * comma-separated lists, and a sequence table plus its _copy twin, where each row's sequencekey
 * encodes its tree position in 4-character segments. Editing happens in the copy: copytable
 * snapshots the main table into it, addcopy overwrites it from the edited JSON tree, and addmodel
 * saves the lists and replaces the main table with the copy. getnewplanjson turns either table
 * into rows of name/value pairs. updateworkiteminfo compares those pre-edit rows with the edited
 * JSON and clears phase or parent fields in the per-item phaseworkitem_<id> tables. The oldseqid
 * and newseqid maps are instance state rebuilt by updateworkiteminfo and read only by
 * checkupttype.
 */
package com.galnevia.process.system.newplan.config.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.newplan.config.vo.NewPlanConfigVo;
import com.galnevia.process.system.newplan.config.vo.NewPlanWorkiteminfoVo;
import com.galnevia.process.system.newplan.config.vo.NewPlanjsonVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class  NewPlanWorkitemConfigDao {
	
	private ILogger log  = LoggerManager.getInstance().create(getClass().getName());
	
	/**
	 * Supplied by the constructor; every query and batch in this class runs through it.
	 */
	DBManager dbm = null;

	  /**
	   * Maps each sequencekey before the edit to its entity id (both as strings); filled by
	   * updateworkiteminfo and used by checkupttype to resolve parent keys.
	   */
	  HashMap  oldseqid=new HashMap();
	  /**
	   * Same mapping taken from the edited JSON.
	   */
	  HashMap  newseqid=new HashMap();
	
	public NewPlanWorkitemConfigDao(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * 获取项目类型列表
	 */
	public LinkedList getprojecttypelist() throws Exception{
		  LinkedList list=new LinkedList();
	      StringBuffer sql=new StringBuffer();
	      // Each returned row becomes a vo with its class id and name, in classid order; an empty
	      // result gives an empty list.
	      sql.append("select classid,classname from workprocess where objectid=1 and delflag=0 order by classid");
	      Vector v=this.dbm.executeQueryVector3(sql.toString());
	      if(v.size()>0){
	    	  for(int i=0;i<v.size();i++){
	    		  Hashtable h=(Hashtable)v.get(i);
	    		  NewPlanConfigVo ncvo=new NewPlanConfigVo();
	    		  // Row maps are keyed by upper-case column names, and Integer.valueOf throws
	    		  // NumberFormatException on a non-numeric id.
	    		  ncvo.setId(Integer.valueOf(h.get("CLASSID").toString()));
	    		  ncvo.setDisplayName((h.get("CLASSNAME").toString()));
	    		  list.add(ncvo);
	    	  }
	      }
		return list;
	}
	/**
	 * 获取定制计划新增的工作项列表
	 * @throws Exception
	 */
	public LinkedList getnewplanworkitemlist() throws Exception{
		  LinkedList list=new LinkedList();
	      StringBuffer sql=new StringBuffer();
	      // Only these five entity ids are offered, in entityid order.
	      sql.append("select entityid,displayname from entity_info where entityid in(151,152,153,154,155) and delflag=0 order by entityid");
	      Vector v=this.dbm.executeQueryVector3(sql.toString());
	      if(v.size()>0){
	    	  for(int i=0;i<v.size();i++){
	    		  Hashtable h=(Hashtable)v.get(i);
	    		  NewPlanConfigVo ncvo=new NewPlanConfigVo();
	    		  ncvo.setId(Integer.valueOf(h.get("ENTITYID").toString()));
	    		  ncvo.setDisplayName((h.get("DISPLAYNAME").toString()));
	    		  list.add(ncvo);
	    	  }
	      }
		return list;
	}
	
	/**
	 * 获取左侧已选项
	 */
	public LinkedList getcheckedlist() throws Exception{
		LinkedList list=new LinkedList();
	    StringBuffer sql=new StringBuffer();
	    StringBuffer sql1=new StringBuffer();
	    sql.append("select modelstat from newplanworkitemconfig");
	    String typestr=this.dbm.executeQueryString(sql.toString());
	    // Null or empty values are stored as "", so the result always has exactly two entries:
	    // index 0 the type list, index 1 the work item list.
	    if(null!=typestr&&!typestr.equals("")){
	    	list.add(typestr);
	    }
	    else{
	    	list.add("");
	    }
	    
	    sql1.append("select workitemstr from newplanworkitemconfig");
	    String workitemstr=this.dbm.executeQueryString(sql1.toString());
	    if(null!=workitemstr&&!workitemstr.equals("")){
	    	list.add(workitemstr);
	    }
	    else{
	    	list.add("");
	    }
		return list;
	}
	
	
	/**
	 * 保存模型
	 */
	public void addmodel(String typestr,String workitemstr,String datajson) throws Exception{
		List list=new ArrayList();
		StringBuffer sql=new StringBuffer();
		// No where clause, so every row of the config table gets both lists; quotes are doubled by
		// escapeSql.
		sql.append("update newplanworkitemconfig set modelstat='"+escapeSql(typestr)+"',workitemstr='"+escapeSql(workitemstr)+"'");
		String sql0="delete from newplanworkitemconfigseq";//删除主表
		list.add(sql.toString());
		list.add(sql0);
		//从备份表复制
		list.add("delete from newplanworkitemconfigseq");//删除主表
		// The main table is replaced by whatever the copy holds, so addcopy or copytable must run
		// first; all statements go to the database in one executeBatch call.
		list.add("insert into newplanworkitemconfigseq  select * from newplanworkitemconfigseq_copy");//备份表中复制过来
		this.dbm.executeBatch(list);
	}
	
	/**
	 * 判断项目类型是否存在
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public int checktype(String id) throws Exception{
		    int returnint=0;//默认项目类型在系统配置中不存在
			StringBuffer sql=new StringBuffer();
			sql.append("select modelstat from newplanworkitemconfig");
			String typestr=this.dbm.executeQueryString(sql.toString());
			if(null!=typestr&&!typestr.equals("")){
				// Exact element match after splitting on commas: "12,3" contains "3" but not "1",
				// and nothing is trimmed, so in "1, 2" the element is " 2".
				if(Arrays.asList(typestr.split(",")).contains(id)){
					returnint=1;
				}
			}
			return returnint;
		}
	
	
	/**
	 * 判断工作项是否存在
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public int checkworkitem(String id) throws Exception{
		    int returnint=0;//默认工作项在系统配置中不存在
			StringBuffer sql=new StringBuffer();
			sql.append("select  workitemstr from newplanworkitemconfig");
			String workitemstr=this.dbm.executeQueryString(sql.toString());
			if(null!=workitemstr&&!workitemstr.equals("")){
				// Same exact-element rule as checktype, applied to the work item list.
				if(Arrays.asList(workitemstr.split(",")).contains(id)){
					returnint=1;
				}
			}
			return returnint;
		}
	
	
	/**
	 * 获取工作项相关
	 * @return
	 * @throws Exception 
	 */
	public NewPlanWorkiteminfoVo getworkiteminfo(int entityid) throws Exception{
		NewPlanWorkiteminfoVo nvo=new NewPlanWorkiteminfoVo();
		String beforeid="";//模板内上一个工作项id
		String afterid="";//其下级工作项id集合，多个以逗号隔开
		int top=0;//是否主节点（0，否  1，是）
		int usable=0;//是否启用（0，否  1，是）
		// -1 stands for the root: the result lists every enabled first-level id, while top, usable
		// and beforeid keep their defaults.
		if(entityid==-1){//获取主节点下工作项
			// A 4-character key is a first-level node; the root's own row is excluded.
			Vector v=this.dbm.executeQueryVector3("select * from newplanworkitemconfigseq where usable=1 and length(sequencekey)=4 and entityid!=-1");
			if(v.size()>0){
				for(int i=0;i<v.size();i++){
					Hashtable h=(Hashtable)v.get(i);
					afterid=afterid+h.get("ENTITYID").toString();
					// Commas go only between ids, giving e.g. "151,152".
					if(i!=v.size()-1){
						afterid=afterid+",";
					}
				}
			}
		}else{//非主节点
			String sqlinfo="select usable from newplanworkitemconfigseq where entityid="+entityid;
			// Zero means disabled, so a disabled item returns all defaults without reading its
			// position.
			if(this.dbm.executeQueryInt(sqlinfo)!=0){//0为不启用
				usable=1;//获取选中工作项的是否启用
				String sequ="select sequencekey from newplanworkitemconfigseq where entityid="+entityid;
			    String se=this.dbm.executeQueryString(sequ);
			    if(se.length()==4){//如果是主节点
			    	top=1;
			    	// A top-level key such as "0001" has children whose keys are "0001" plus one
			    	// segment, i.e. length 8.
			    	String sql="select entityid from newplanworkitemconfigseq where sequencekey like '"+escapeSql(se)+"%' and length(sequencekey)=8 ";
			    	sql=sql+" and entityid!="+entityid;
			    	Vector v=this.dbm.executeQueryVector3(sql);
			    	if(v.size()>0){
						for(int i=0;i<v.size();i++){
							Hashtable h=(Hashtable)v.get(i);
							afterid=afterid+h.get("ENTITYID").toString();
							if(i!=v.size()-1){
								afterid=afterid+",";
							}
						}
					}
			    }else{
			    	//获取上一个工作项id
				    String keyu=se.substring(0, se.length()-4);
				    String sqlu="select entityid from newplanworkitemconfigseq where sequencekey='"+escapeSql(keyu)+"'";
				    beforeid=this.dbm.executeQueryString(sqlu);
			    	// Direct children only: keys starting with se and exactly one segment longer,
			    	// so "00010002" matches "00010002xxxx" but not deeper descendants.
			    	String sql="select entityid from newplanworkitemconfigseq where sequencekey like '"+escapeSql(se)+"%' and length(sequencekey)="+(se.length()+4)+"";
			    	sql=sql+"  and entityid!="+entityid;
			    	Vector v=this.dbm.executeQueryVector3(sql);
			    	if(v.size()>0){
						for(int i=0;i<v.size();i++){
							Hashtable h=(Hashtable)v.get(i);
							afterid=afterid+h.get("ENTITYID").toString();
							if(i!=v.size()-1){
								afterid=afterid+",";
							}
						}
					}
			    }
			 }
		}
		nvo.setBeforeid(beforeid);
		nvo.setAfterid(afterid);
		nvo.setTop(top);
		nvo.setUsable(usable);
		return nvo;
	}
	
	/**
	 * 查询json数据
	 * @return
	 * @throws Exception 
	 */
	public List getnewplanjson(String type) throws Exception{
		String nullinfo="";
		String tableb="";
		// "0" reads the main table; any other value reads the copy.
		if(type.equals("0")){
			tableb="newplanworkitemconfigseq";
		}else{
			tableb="newplanworkitemconfigseq_copy";
		}
		// The count leaves out the -1 and -2 placeholder ids, and a result of 5 is handled as all
		// enabled.
		int check=checknull(tableb);//启用的工作项数量
		List dllist=new ArrayList<List>();//用于存放所有工作项集合
		  StringBuffer sql=new StringBuffer();
		  sql.append("select a.*,b.displayname from "+tableb+" a,entity_info b where  a.entityid=b.entityid order by a.sequencekey");
		 Vector v=dbm.executeQueryVector3(sql.toString());
		 int length=0;
		  // Row layout: with 0 enabled, root (-1), "无" (-2), then table rows; with 5, root, table
		  // rows, then a disabled "无" (-3); otherwise root then table rows. Example: 4 table rows
		  // and 2 enabled give 5 rows.
		  if(check==0||check==5){//如果没有启用的或全部启用，多一个空节点
			  length=v.size()+2;
		  }else{
			  length=v.size()+1;
		  }
		  for(int i=0;i<length;i++){
			  // Each row is six name/value pairs in the fixed order id, name, sequencekey,
			  // _is_leaf, expanded, usable; updateworkiteminfo reads positions 0, 2 and 5, so this
			  // order must not change.
			  List listobj=new ArrayList();//用于存放工作项信息的集合
			  NewPlanjsonVo nid=new NewPlanjsonVo();
			  NewPlanjsonVo nname=new NewPlanjsonVo();
			  NewPlanjsonVo nkey=new NewPlanjsonVo();
			  NewPlanjsonVo nleaf=new NewPlanjsonVo();
			  NewPlanjsonVo nexpan=new NewPlanjsonVo();
			  NewPlanjsonVo nuse=new NewPlanjsonVo();
			  nid.setName("id");
			  nname.setName("name");
			  nkey.setName("sequencekey");
			  nleaf.setName("_is_leaf");
			  nexpan.setName("expanded");
			  nuse.setName("usable");
			  
			  if(check==0){//没有启用的工作项
				  if(i==0){//第一个为根节点
					  nid.setValue("-1");
					  nname.setValue("可用");
					  nkey.setValue("0001");
					  nleaf.setValue("true");
					  nexpan.setValue("true");
					  nuse.setValue("1");
				  }else if(i==1){//第二个为空节点
					  nid.setValue("-2");
					  nname.setValue("无");
					  nkey.setValue("0002");
					  nleaf.setValue("true");
					  nexpan.setValue("true");
					  nuse.setValue("1");
				  }else{//其余为表中数据
					  // Offset by two because the root and empty rows come first.
					  Hashtable h=(Hashtable)v.get(i-2);
					  nid.setValue(h.get("ENTITYID").toString());
					  // Entity id 0 always gets the fixed label, whatever name the join returned.
					  if(h.get("ENTITYID").toString().equals("0")){
						  nname.setValue("不可用");
					  }else{
						  nname.setValue(h.get("DISPLAYNAME").toString());
					  }
					  nkey.setValue(h.get("SEQUENCEKEY").toString());
					  nleaf.setValue(getleaf(h.get("ENTITYID").toString(),tableb));
					  nexpan.setValue("true");
					  nuse.setValue(h.get("USABLE").toString());
				  }
			  }else if(check==5){//全部启用
				  if(i==0){//第一个为根节点
					  nid.setValue("-1");
					  nname.setValue("可用");
					  nkey.setValue("0001");
					  nleaf.setValue("true");
					  nexpan.setValue("true");
					  nuse.setValue("1");
				  }else if(i==length-1){//最后一个为不启用的空节点
					  nid.setValue("-3");
					  nname.setValue("无");
					  nkey.setValue("0099");
					  nleaf.setValue("true");
					  nexpan.setValue("true");
					  nuse.setValue("0");
				  }else{//全正常种类呈现
					  // Offset by one for the root row.
					  Hashtable h=(Hashtable)v.get(i-1);
					  nid.setValue(h.get("ENTITYID").toString());
					  if(h.get("ENTITYID").toString().equals("0")){
						  nname.setValue("不可用");
					  }else{
						  nname.setValue(h.get("DISPLAYNAME").toString());
					  }
					  nkey.setValue(h.get("SEQUENCEKEY").toString());
					  nleaf.setValue(getleaf(h.get("ENTITYID").toString(),tableb));
					  nexpan.setValue("true");
					  nuse.setValue(h.get("USABLE").toString());
				  }
			  }else{//存在启用或不启用
				  if(i==0){//第一个为根节点
					  nid.setValue("-1");
					  nname.setValue("可用");
					  nkey.setValue("0001");
					  nleaf.setValue("true");
					  nexpan.setValue("true");
					  nuse.setValue("1");
				  }else{//全正常种类呈现
					  // Same row building as above, with only the root row prepended.
					  Hashtable h=(Hashtable)v.get(i-1);
					  nid.setValue(h.get("ENTITYID").toString());
					  if(h.get("ENTITYID").toString().equals("0")){
						  nname.setValue("不可用");
					  }else{
						  nname.setValue(h.get("DISPLAYNAME").toString());
					  }
					  nkey.setValue(h.get("SEQUENCEKEY").toString());
					  nleaf.setValue(getleaf(h.get("ENTITYID").toString(),tableb));
					  nexpan.setValue("true");
					  nuse.setValue(h.get("USABLE").toString());
				  }
			  }
			  listobj.add(nid);
			  listobj.add(nname);
			  listobj.add(nkey);
			  listobj.add(nleaf);
			  listobj.add(nexpan);
			  listobj.add(nuse);
			  dllist.add(listobj);
		  }
		return dllist;
	}
	
	
	/** 
	 * 统计启用的工作项数量
	 * @param tableb
	 * @return   0  没有启用的
	 *              5全部启用
	 *               
	 * @throws Exception
	 */
	private int checknull(String tableb) throws Exception{
		 StringBuffer sql=new StringBuffer();
		 // Counts enabled rows, ignoring the placeholder ids.
		 sql.append("select count(*) from "+tableb+" where usable=1 and entityid!=-1 and entityid!=-2");
		 return dbm.executeQueryInt(sql.toString());
	}
	
	
	/**
	 * 判断是否为叶子节点
	 * 
	 */
	private String getleaf(String id,String tableb) throws SQLException, Exception{
		 //如果存在下级就不是叶子节点
		String leaf="true";
		String seqid=this.dbm.executeQueryString("select sequencekey from "+tableb+" where entityid="+id);
		StringBuffer sql=new StringBuffer();
		 // Prefix match counts descendants at any depth, so "0001" is not a leaf if "00010003"
		 // exists; the result is the string "true" or "false".
		 sql.append("select count(*) from "+tableb+" where sequencekey like '"+escapeSql(seqid)+"%'  and entityid!="+id);
		 if(this.dbm.executeQueryInt(sql.toString())>0){
			 leaf="false";
		 }
		 return leaf;
	}

	
	/**
	 * 保存之后
	 * 更新相关任务分组信息
	 */
	public void updateworkiteminfo(String datajson,List list) throws Exception{
		// datajson must be a JSON array of objects each having sequencekey, id and usable.
		JSONArray jsonarray = JSONArray.fromObject(datajson);
		oldseqid=new HashMap();//数据库原始
		newseqid=new HashMap();//修改后
		String sql="";
		int id=0;
		
		
		// list is expected in the row format returned by getnewplanjson before the edit,
		// placeholder rows included; a later row with a repeated key overwrites the earlier one in
		// the map.
		for(int i=0;i<list.size();i++){
			NewPlanjsonVo nid=new NewPlanjsonVo();
			NewPlanjsonVo nkey=new NewPlanjsonVo();
			List listobj=(List)list.get(i);
			nid=(NewPlanjsonVo)listobj.get(0);
			 nkey=(NewPlanjsonVo)listobj.get(2);
			 oldseqid.put(nkey.getValue(),nid.getValue());
		}
		//修改后信息
		for(int i=0;i<jsonarray.size();i++){
			 JSONObject jsonobject = jsonarray.getJSONObject(i);
			 newseqid.put(jsonobject.get("sequencekey").toString(),jsonobject.get("id").toString());
		}
		
		  //遍历修改前的节点，到修改后的数据中按id比对
			for(int i=0;i<list.size();i++){
				NewPlanjsonVo nid=new NewPlanjsonVo();
				NewPlanjsonVo nkey=new NewPlanjsonVo();
				NewPlanjsonVo nuse=new NewPlanjsonVo();
				List listobj=(List)list.get(i);
				nid=(NewPlanjsonVo)listobj.get(0);
				 nkey=(NewPlanjsonVo)listobj.get(2);
				 nuse=(NewPlanjsonVo)listobj.get(5);
				//根据id到修改后的中查询
				for(int j=0;j<jsonarray.size();j++){
					JSONObject jsonobject = jsonarray.getJSONObject(j);
					if(nid.getValue().equals(jsonobject.get("id").toString())){
						String newsequencekey=jsonobject.get("sequencekey").toString();
						int newusable=jsonobject.getInt("usable");
						checkupdate(Integer.parseInt(nid.getValue()),nkey.getValue(),newsequencekey,Integer.parseInt(nuse.getValue()),newusable);
					}
				}
			} 
	 	
	}
	
	/**
	 * 检查信息后判断对相关任务分组进行操作
	 */
	private void checkupdate(int id,String okey,String nkey,int useold,int usenew) throws SQLException{
		//如果原始为不启用，不用修改
		if(useold!=0){
			// Only items that were enabled are processed. Disabling a top-level item clears its
			// phase and parent; disabling a nested one clears only its parent.
			if(usenew==0){//改为不启用
				if(okey.length()==4){
					 //变为不启用
					updateup(id);
				}else{
					updatebefore(id);
				}
			}else{//仍为启用
				// Still enabled: a top-level item moved under another clears phase and parent, a
				// nested item promoted to top level clears its parent, and a nested item staying
				// nested clears its parent only if its parent changed.
				if(okey.length()<=4){//如果本身是主节点
					if(nkey.length()>4){//如果改为非主节点
						updateup(id);
					}
				}else{
					//如果原来的不是主节点
					if(nkey.length()<=4){//如果改为主节点
						updatebefore(id);
					}else{//如果原来不是主节点，也不是改为主节点，判断上级是否变化，变化修改
						if(this.checkupttype(okey, nkey)){
							updatebefore(id);
						}
					}
				}
			}
		}
		
		
	}
	/**
	 * 清空阶段和父工作项
	 */
	private void updateup(int wid) throws SQLException{
		StringBuffer sql=new StringBuffer();
 		// The table name is built from the id, one table per work item; all rows with delflag=0
 		// are cleared.
 		sql.append("update phaseworkitem_"+wid+" set phaseid=null,parentworkitemid=null,parent=null where delflag=0");
 		this.dbm.update(sql.toString());
	}
	
	/**
	 * 清空父工作项
	 */
	private void updatebefore(int wid) throws SQLException{
		StringBuffer sql=new StringBuffer();
 		// Like updateup but keeps phaseid.
 		sql.append("update phaseworkitem_"+wid+" set parentworkitemid=null,parent=null where delflag=0");
 		this.dbm.update(sql.toString());
	}

	/**
	 * 判断节点关系有无变化
	 * @param okey 原数据库key值
	 * @param nkey   修改后key值
	 * @return  有变化返回true，无返回false
	 * @throws SQLException 
	 */
	private boolean checkupttype(String okey,String nkey) throws SQLException{
		boolean change=false;
		// Parents are compared by entity id, not by key: old "00010002" has parent "0001" mapped
		// to 151, new "00020001" has parent "0002" mapped to 152, so the result is true; a parent
		// key missing from either map throws NullPointerException.
		String oldkey=okey.substring(0, okey.length()-4);
		String newkey=nkey.substring(0, nkey.length()-4);
		if(!oldseqid.get(oldkey).toString().equals(newseqid.get(newkey).toString())){
			change=true;//如果上级之前与现在上级不一致，就变化
		}
		return change;
	}

	

	//保存序列配置到备份表
	public void addcopy(String datajson) throws Exception{
		List list=new ArrayList();
		// The copy is emptied first, then one insert per kept object, all in one batch.
		list.add("delete from newplanworkitemconfigseq_copy");
		JSONArray jsonarray = JSONArray.fromObject(datajson);
		for(int i=0;i<jsonarray.size();i++){
			 JSONObject jsonobject = jsonarray.getJSONObject(i);
			 // Values are positional in the order id, sequencekey, usable; numbers pass through
			 // sqlNumber and the key is quote-escaped.
			 String addsql=" insert into  newplanworkitemconfigseq_copy values("+sqlNumber(jsonobject.get("id"))+",'"+escapeSql(String.valueOf(jsonobject.get("sequencekey")))+"',"+sqlNumber(jsonobject.get("usable"))+")";
			 // The -2 and -3 placeholder rows are not stored; the -1 root row is.
			 if(!jsonobject.get("id").toString().equals("-2")&&!jsonobject.get("id").toString().equals("-3")){
				 list.add(addsql);
			 }
		}
		this.dbm.executeBatch(list);
	}
	
	
	//从主表复制进备份表
	public void copytable() throws Exception{
		List list=new ArrayList();
		list.add("delete from newplanworkitemconfigseq_copy");
		// Makes the copy an exact snapshot of the main table, so edits start from the saved state.
		list.add("insert into newplanworkitemconfigseq_copy select * from newplanworkitemconfigseq");
		this.dbm.executeBatch(list);
	}

	//转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote, e.g. a'b becomes a''b; null stays null and then concatenates
		// as the text "null".
		return value==null?null:value.replace("'", "''");
	}

	//只允许数字或null拼入SQL
	private static String sqlNumber(Object value){
		String text=String.valueOf(value);
		// Accepts an optional minus sign, digits and an optional fraction: "-2" and "3.5" pass,
		// "1e3" and "" throw; a null value yields "null", inserted as SQL NULL.
		if(!text.equals("null")&&!text.matches("-?\\d+(\\.\\d+)?")){
			throw new IllegalArgumentException("invalid number: "+text);
		}
		return text;
	}
}
