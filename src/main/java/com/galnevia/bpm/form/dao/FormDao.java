/*
 * Reads and writes form layout configuration: sections (cfg_wfs_form_node rows keyed by formid and
 * nodename), the fields placed in them (cfg_wfs_form_field), and per-field activation events
 * (cfg_wfs_field_event). Every statement is built as SQL text, with many string values passed
 * through esc and many numeric ids through num before concatenation. Sections, fields and events
 * are linked by formid plus names rather than by generated ids, so renaming or deleting a section
 * or field also has to rewrite or remove the dependent rows in the same call. Sequence keys for
 * new rows come from a max(sequencekey)+1 query run just before the insert. Most methods use the
 * DBManager passed to them; the constructor's dbm and userid feed getNextNodeid and the
 * modifyperson columns.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.form.vo.FormFieldVO;
import com.galnevia.bpm.form.vo.FormSelectVO;
import com.galnevia.bpm.form.vo.FromFieldEventVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class FormDao {
	
	/**
	 * One logger shared by every instance; each catch block below logs the message and the
	 * exception text before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FormDao.class.getName());
	
	/**
	 * Used only by getNextNodeid; every other method works on the DBManager handed in as a
	 * parameter.
	 */
	private DBManager dbm = null;
	
	/**
	 * Concatenated unquoted into modifyperson columns, so it must be numeric text.
	 */
	private String userid = null;
	
	public FormDao(DBManager dbm,String userid){
		this.dbm = dbm;
		this.userid = userid;
	}
	
	/**
	 * 保存节段信息
	 * @param dbm
	 * @param vo
	 * @return
	 */
	public FormSelectVO saveFormSectionInfo(DBManager dbm,FormSelectVO vo)throws Exception{
		// nvl turns an empty form into 0, so the first section gets key 1; with existing keys 1, 2
		// and 3 the new section gets 4. The value is computed on both branches but only the insert
		// uses it.
		int max = dbm.executeQueryInt(" select nvl(max(t.sequencekey),0) from cfg_wfs_form_node t where t.formid=" +vo.getFormid());
		max = max + 1;
		StringBuffer sb = new StringBuffer();
		List l = new ArrayList();
		// A non-blank old name marks an edit of an existing section; null, empty or
		// whitespace-only means a new section is inserted.
		if(null != vo.getOldnodeName() && ! vo.getOldnodeName().trim().equals("")){
			sb.append("update cfg_wfs_form_node set");
			// The nodename clause is emitted only on rename and ends with a comma because the
			// viewable, wrapable and defaultwrap assignments always follow it.
			if(!vo.getNodeName().equals(vo.getOldnodeName())){
				sb.append(" nodename='"+esc(vo.getNodeName())+"',");
			}
			sb.append(" viewable="+vo.getViewable()+","); //是否可视
			sb.append(" wrapable="+vo.getWrapable()+","); //换行
            sb.append(" defaultwrap="+vo.getDefaultwrap()+",");
			sb.append(" modifydate="+DateUtil.convertDate(WFFormUtils.getTime())+",");
			sb.append(" modifyperson="+userid);
			sb.append(" where formid="+vo.getFormid()+" and nodename='"+esc(vo.getOldnodeName())+"'");
			// Fields point at their section by name, so a rename must move them too; both
			// statements go to the database in one executeBatch call, section row first.
			String sqlSection = "update cfg_wfs_form_field set nodename='"+esc(vo.getNodeName())+"' where nodename='"+esc(vo.getOldnodeName())+"' and formid="+vo.getFormid();
			l.add(sb.toString());
			l.add(sqlSection);
			dbm.executeBatch(l);
		}else{
			long nodeid =  getNextNodeid("cfg_form_node");
			sb.append("insert into cfg_wfs_form_node(entityid,formid,nodename,sequencekey,viewable,wrapable,defaultwrap,modifydate,modifyperson)");
			sb.append(" values(");
			sb.append(vo.getEntityid()+",");
			sb.append(vo.getFormid()+",");
			sb.append("'"+esc(vo.getNodeName())+"',");
			sb.append(max+",");
			sb.append(vo.getViewable()+",");
			sb.append(vo.getWrapable()+",");
            sb.append(vo.getDefaultwrap()+",");
			sb.append(DateUtil.convertDate(WFFormUtils.getTime())+",");
			sb.append(userid);
			sb.append(" )");
			int resultCode = dbm.insert(sb.toString());
			// The new sequence key is written back to the VO only when the insert reports affected
			// rows; on the edit path the VO is returned as passed in.
			if(resultCode > 0){
				vo.setSequencekey(String.valueOf(max));
			}
		}
		return vo;
	}
	
	/**
	 * Builds a map from each section to its field list, ordered by the section's numeric
	 * sequencekey. The comparator parses sequencekey with Integer.parseInt, so a null or
	 * non-numeric key throws. Two sections with the same key compare as equal, so the second put
	 * replaces the first section's field list and only one entry survives.
	 */
	public TreeMap getSectionMapField(DBManager dbm,String formid,String flowid) throws Exception{
		//按顺序存放节段对应的元数据
		TreeMap treeMap = new TreeMap( new Comparator(){
			public int compare(Object o1, Object o2) {
				return Integer.parseInt(((FormSelectVO)o1).getSequencekey())-Integer.parseInt(((FormSelectVO)o2).getSequencekey());
			}
        });
		try {
			// Sections are loaded unordered and the TreeMap sorts them; each section then costs
			// one more query through getSectionOfField.
			List secL = this.getSectionList(dbm,formid);
			for(int i=0;i<secL.size();i++){
				FormSelectVO formSecVO = (FormSelectVO)secL.get(i);
				treeMap.put(formSecVO, this.getSectionOfField(dbm,formid, flowid, formSecVO.getNodeName()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFieldAndSection() [message]:"+e.getMessage()+" [String]:"+e.toString());
			// Callers receive a plain Exception carrying only the message text; the original type
			// is visible only in the log and the printed stack trace.
			throw new Exception(e.getMessage());
		}
		return treeMap;
	} 
	
	/**
	 * 获取属于节段的元数据
	 * @param dbm
	 * @param formid
	 * @param flowid
	 * @param nodeName
	 * @return
	 * @throws Exception
	 */
	public List getSectionOfField(DBManager dbm,String formid,String flowid,String nodeName) throws Exception{
		FormFieldVO vo = new FormFieldVO();
	    List l = new ArrayList();
		 try {
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT A.*,B.Datatype Datatype,B.TITLE  FROM cfg_wfs_form_field A left join cfg_wfs_model B");
			// The left join to cfg_wfs_model supplies datatype and title. A field without a model
			// row is still returned, with null DATATYPE and TITLE, and rows come back in field
			// sequencekey order.
			sb.append(" on A.flowid=B.flowid and A.fieldname=b.name where A.flowid="+num(flowid)+" and formid="+num(formid)+" and nodename='"+esc(nodeName)+"' order by sequencekey asc ");
			Vector v = dbm.executeQueryVector3(sb.toString());
			String fieldName = "";
			String entityids = "";
			String systype = "";
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				FormFieldVO vo2 = new FormFieldVO();
				Hashtable h = (Hashtable) iterator.next();
				fieldName = (String)h.get("FIELDNAME");
				vo2.setFieldname(fieldName);
				vo2.setEntityid((String)h.get("ENTITYID"));
				vo2.setDspcol((String)h.get("DSPCOL"));
				vo2.setLabname((String)h.get("LABNAME"));
				vo2.setInputtype((String)h.get("INPUTTYPE"));
				vo2.setSequencekey((String)h.get("SEQUENCEKEY"));
				vo2.setTitle((String)h.get("TITLE"));
				vo2.setNodename((String)h.get("NODENAME"));
				vo2.setFormid((String)h.get("FORMID"));
				entityids = (String)h.get("ENTITYID");
				vo2.setEntityid(entityids);
				systype = (String)h.get("SYSTYPE");
				//对于系统属性字段重新设置数据类型
				if("1".equals(systype)){
					Vector sysv = dbm.executeQueryVector3("SELECT * FROM cfg_wfs_entityOrflow where entityid=16 and name='"+fieldName+"'");
					for (Iterator iterator2 = sysv.iterator(); iterator2.hasNext();) {
						Hashtable h2 = (Hashtable) iterator2.next();
						if(((String)h2.get("NAME")).equals("nextstep")){
							vo2.setDatatype("81");//81就是代表流程
						}else{
							vo2.setDatatype("0");
						}
						vo2.setTitle((String)h2.get("DISNAME"));
					}
				}else if("2".equals(systype)){//对于系统主实体属性字段重新设置数据类型
					// Main-entity fields (systype 2) take datatype and display name from
					// field_type joined on this row's own ENTITYID and the field name.
					Vector sysv = dbm.executeQueryVector3("SELECT B.datatype,A.Disname FROM cfg_wfs_entityOrflow A left join field_type B on A.Entityid=B.Entityid and A.Name=B.Name  where A.Entityid="+entityids+" and B.name='"+fieldName+"'");
					for (Iterator iterator2 = sysv.iterator(); iterator2.hasNext();) {
						Hashtable h2 = (Hashtable) iterator2.next();
						vo2.setDatatype((String)h2.get("DATATYPE"));
						vo2.setTitle((String)h2.get("DISNAME"));
					}
					// A systype 2 field with no match in field_type is dropped from the result,
					// unlike a systype 1 field with no match, which is kept.
					if(sysv.size()==0){
						//没有数据则跳过
						continue;
					}
				}else{
					// Any other systype, including null, uses the datatype from the cfg_wfs_model
					// join.
					vo2.setDatatype((String)h.get("DATATYPE"));
				}
				l.add(vo2);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFieldAndSection() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return l;
	}
	
	/**
	 * 获取表单关联的节段
	 * @param dbm
	 * @param formid
	 * @return
	 */
	public List getSectionList(DBManager dbm,String formid ) throws Exception{
		List listsection = new ArrayList();
		// There is no ORDER BY, so sections arrive in database order; callers that need display
		// order sort by sequencekey, as getSectionMapField does.
		String sql = " select formid, entityid, nodename, sequencekey, viewable, wrapable, defaultwrap from cfg_wfs_form_node where formid="+formid+" ";
		try {
			Vector v = dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				FormSelectVO vo = new FormSelectVO();
				Hashtable h = (Hashtable)iterator.next();
				vo.setEntityid((String)h.get("ENTITYID"));
				vo.setFormid((String)h.get("FORMID"));
				vo.setNodeName((String)h.get("NODENAME"));
				vo.setSequencekey((String)h.get("SEQUENCEKEY"));
				vo.setViewable((String)h.get("VIEWABLE"));
                vo.setDefaultwrap((String)h.get("DEFAULTWRAP"));
				vo.setWrapable((String)h.get("WRAPABLE"));
				listsection.add(vo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSectionList() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return listsection;
	}
	
	/**
	 * 获取节段信息实体类
	 * @param dbm
	 * @param nodeName
	 * @param formid
	 * @return
	 * @throws Exception
	 */
	public FormSelectVO getSectionInfo( DBManager dbm,String nodeName,String formid) throws Exception{
		 // sequencekey is not selected, so it stays unset. With no matching row the VO comes back
		 // empty; with several rows the last one's values remain.
		 FormSelectVO vo = new FormSelectVO();
		 String sql = "SELECT formid,entityid,nodename,viewable,wrapable,defaultwrap FROM cfg_wfs_form_node where formid="+formid+" and nodename='"+esc(nodeName)+"'";
		 try {
			Vector v = dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable h = (Hashtable) iterator.next();
				vo.setFormid((String)h.get("FORMID"));
				vo.setEntityid((String)h.get("ENTITYID"));
				vo.setNodeName((String)h.get("NODENAME"));
				vo.setViewable((String)h.get("VIEWABLE"));
                vo.setDefaultwrap((String)h.get("DEFAULTWRAP"));
				vo.setWrapable((String)h.get("WRAPABLE"));
			}
		 } catch (Exception e) {
				e.printStackTrace();
				log.error("getSectionList() [message]:"+e.getMessage()+" [String]:"+e.toString());
				throw new Exception(e.getMessage());
		}
		return vo;
	}

	 
	 /**
	  * 判断节段是否存在
	  * @param dbm
	  * @param formid
	  * @param nodeName
	  * @return
	  * @throws Exception
	  */
	 public int isSectionExist(DBManager dbm,String formid,String nodeName) throws Exception{
		// The -1 is never returned because any failure is rethrown; the result is the row count,
		// normally 0 or 1 for one form and name.
		int x = -1;
		String sql = "select count(*) from cfg_wfs_form_node where formid="+formid+" and nodename='"+esc(nodeName)+"'";
		try {
			x = dbm.executeQueryInt(sql);
		}catch (Exception e) {
			e.printStackTrace();
			log.error("isSectionExist() [message]:"+e.getMessage()+" [String]:"+e.toString()+"[sql:]"+sql);
			throw new Exception(e.getMessage());
		}
		return x;
	}
	
	public int isSectionFieldExist(DBManager dbm,String flowid,String fieldname,String formid) throws Exception{
		int x = -1;
		// Counts fields with this name whose nodeid appears among the form's section rows. The
		// match runs through the section table rather than the field row's own formid, unlike
		// checkSectionFieldIsExistOfBatch.
		String sql = "select count(*) from cfg_wfs_form_field where nodeid in( SELECT nodeid FROM cfg_wfs_form_node where formid="+formid+") and fieldname='"+fieldname+"' ";
		try {
			x = dbm.executeQueryInt(sql);
		}catch (Exception e) {
			e.printStackTrace();
			log.error("isSectionFieldExist() [message]:"+e.getMessage()+" [String]:"+e.toString()+"[sql:]"+sql);
			throw new Exception(e.getMessage());
		}
		return x;
	}
	
	/**
	 * 获取输入流的字段并且它们所属的节段信息
	 * @param dbm
	 * @param entityId
	 * @param formid
	 * @param flowid
	 * @return
	 * @throws Exception
	 */
	public Hashtable getFieldAndSection(DBManager dbm,String entityId,String formid,String flowid) throws Exception{
		// Returns a Hashtable with two entries: "fieldList", the data fields fetched from
		// DataModelDao with the literal type argument "9", and "sectionList", the form's sections
		// as loaded by getSectionList.
		DataModelDao dao = null;
		//字段
		List fields = new ArrayList();
		//节段
		List sections = new ArrayList();
		Hashtable data = new Hashtable(); 
		try {
		     dao = new DataModelDao(dbm);
		     /* 获取输入流*/
		     fields = dao.getDataFieldList(entityId, flowid, "9");
		      //获取节段信息.并把它放到hashtable里面
		     sections = getSectionList(dbm,formid);
		     data.put("fieldList", fields);
		     data.put("sectionList", sections);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFieldAndSection() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return data;
	}
	
	/**
	 * 修改或添加表单字段
	 * @param vo
	 * @return
	 */
	public FormFieldVO saveFormFieldInfo(DBManager dbm,FormFieldVO vo)throws Exception{
		StringBuffer sb = new StringBuffer();
		// Field sequence keys are numbered per flow, not per form: if the flow's highest key is
		// 12, a new field gets 13 whichever form it joins.
		int max = dbm.executeQueryInt(" select nvl(max(t.sequencekey),0) from cfg_wfs_form_field t where t.flowid=" +vo.getFlowid());
		max = max + 1;
		//如果不为空，表明为修改
		if(!vo.getOldfieldname().equals("")){
		/* 先判断是不是改了字段名*/
			if(vo.getFieldname().equals(vo.getOldfieldname()) ){
				sb.append("update cfg_wfs_form_field set ");
				sb.append(" nodename='"+esc(vo.getNodename())+"' ,labname='"+esc(vo.getLabname())+"',inputtype="+vo.getInputtype()+",dspcol="+vo.getDspcol());
				sb.append(",modifydate="+DateUtil.convertDate(WFFormUtils.getTime())+",");
				sb.append("modifyperson="+userid);
				sb.append(" where formid="+vo.getFormid()+" and fieldname='"+esc(vo.getFieldname())+"'");
			}else{
				sb.append("update cfg_wfs_form_field set fieldname='"+esc(vo.getFieldname())+"'");
				sb.append(",  nodename='"+esc(vo.getNodename())+"',labname='"+esc(vo.getLabname())+"',inputtype="+vo.getInputtype()+",dspcol="+vo.getDspcol());
				sb.append(",modifydate="+DateUtil.convertDate(WFFormUtils.getTime())+",");
				sb.append("modifyperson="+userid);
				sb.append(" where formid="+vo.getFormid()+" and fieldname='"+esc(vo.getOldfieldname())+"'");
				log.info("[saveFormFieldInfo]"+sb.toString());
			}
			dbm.update(sb.toString());
			// Events are keyed by formid and fieldname, so a rename must carry them along. This
			// runs only after the field row has been updated, and it passes values as bound
			// parameters instead of concatenating them.
			if(!vo.getFieldname().equals(vo.getOldfieldname())){
				// 字段改名时其激活事件随字段改名
				dbm.update("update cfg_wfs_field_event set fieldname=? where formid=? and fieldname=?", vo.getFieldname(), vo.getFormid(), vo.getOldfieldname());
			}
		}else{
			long nodeid =  getNextNodeid("cfg_form_nodefield");
			sb.append("insert into cfg_wfs_form_field(fieldname,labname,nodename,sequencekey,inputtype,dspcol,modifydate,modifyperson,flowid,entityid,formid,systype)");
			sb.append("values('");
			sb.append(esc(vo.getFieldname())+"','"+esc(vo.getLabname())+"','"+esc(vo.getNodename())+"',");
			// inputtype, dspcol, flowid, entityid, formid and systype are concatenated unquoted,
			// so each must be numeric text.
			sb.append(max+","+vo.getInputtype()+","+vo.getDspcol()+",");
			sb.append(DateUtil.convertDate(WFFormUtils.getTime())+","+userid+","+vo.getFlowid());
			sb.append(","+vo.getEntityid()+","+vo.getFormid()+","+vo.getSystype()+")");
			dbm.insert(sb.toString());
			log.info("[saveFormFieldInfo]"+sb.toString());
		}
		return vo;
	}
	
	/**
	 * 批量保存表单信息
	 * @param dbm
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public int batchSaveFormFieldInfo(DBManager dbm,List<FormFieldVO> list)throws Exception{
		List l = new ArrayList();
		StringBuffer sb = null;
		dbm.newConnection();
		int max = 0;
		try {
		for (int i = 0; i < list.size(); i++) {
			sb = new StringBuffer();
			FormFieldVO vo = list.get(i);
			// The base key is queried only for the first entry's flowid and then incremented per
			// entry. If the flow's max is 7, three entries get 8, 9 and 10. Entries are expected
			// to share one flowid.
			if(0 == i){
				max = dbm.executeQueryInt(" select nvl(max(t.sequencekey),0) from cfg_wfs_form_field t where t.flowid=" +vo.getFlowid());
				max = max + 1;
				
			}else{
				max++;
			}
			sb.append("insert into cfg_wfs_form_field(fieldname,labname,nodename,sequencekey,inputtype,dspcol,modifydate,modifyperson,flowid,entityid,formid,systype)");
			sb.append("values('");
			sb.append(esc(vo.getFieldname())+"','"+esc(vo.getLabname())+"','"+esc(vo.getNodename())+"',");
			sb.append(max+","+vo.getInputtype()+","+vo.getDspcol()+",");
			sb.append(DateUtil.convertDate(WFFormUtils.getTime())+","+userid+","+vo.getFlowid());
			sb.append(","+vo.getEntityid()+","+vo.getFormid()+","+vo.getSystype()+")");
			l.add(sb.toString());
			sb.setLength(0);
		}
			dbm.executeBatch3(l);
		} catch (Exception e) {
			// Unlike the other methods, this one does not log; only the message text is rethrown.
			throw new Exception(e.getMessage());
		}finally{
			dbm.closeConnection();
		}
		// Returns 1 whenever no exception occurs, whatever the list size, including an empty list.
		return 1;
	}
	
	
	/**
	 * 删除节段信息
	 * @param dbm
	 * @param feilds
	 * @return
	 * @throws Exception
	 */
	public int deleteFormSectionInfo(DBManager dbm,List feilds)throws Exception{
		// Each entry is "formid,nodename", split on commas, so a section name containing a comma
		// would be cut at the comma. The formid part must parse as a number in num.
		List l = new ArrayList();
		List l2 = new ArrayList();
		List l1 = new ArrayList();
		try {
			if(feilds != null && feilds.size() > 0){
				for (Iterator iterator = feilds.iterator(); iterator.hasNext();) {
					String str = (String) iterator.next();
					String[] arrStr = str.split(",");
					String sql = "delete from cfg_wfs_form_node where formid="+num(arrStr[0])+" and nodename='"+esc(arrStr[1])+"'";
					String sql2 = "delete from cfg_wfs_form_field where formid="+num(arrStr[0])+" and nodename='"+esc(arrStr[1])+"'";
					// The event delete finds the section's fields through a subquery on
					// cfg_wfs_form_field, so it only matches while those field rows still exist.
					String sql3 = "delete  from cfg_wfs_field_event where formid="+num(arrStr[0])+" and fieldname in(select fieldname from cfg_wfs_form_field where formid="+num(arrStr[0])+" and nodename='"+esc(arrStr[1])+"')";
					l2.add(sql2);
					l1.add(sql3);
					l.add(sql);
				}
				// The order is events, then fields, then sections. If the field batch ran first,
				// the event subquery would find nothing and the section's events would remain.
				dbm.executeBatch(l1);
				dbm.executeBatch(l2);
				dbm.executeBatch(l);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteFormSectionInfo() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		// Returns the number of sections requested, not the number of rows deleted; returns 0 for
		// a null or empty list.
		return l.size();
	}
	
	/**
	 * 删除字段信息
	 * @param dbm
	 * @param feilds
	 * @return
	 * @throws Exception
	 */
	public int deleteFormFieldInfo(DBManager dbm,List feilds)throws Exception{
		// Each entry is "formid,nodename,fieldname". The field delete matches all three parts,
		// while the event delete matches only formid and fieldname.
		List l = new ArrayList();
		List l1 = new ArrayList();
		try {
			if(feilds != null && feilds.size() > 0){
				for (Iterator iterator = feilds.iterator(); iterator.hasNext();) {
					String str = (String) iterator.next();
					String[] arrStr = str.split(",");
					String sql = "delete from cfg_wfs_form_field where formid="+num(arrStr[0])+" and nodename='"+esc(arrStr[1])+"' and fieldname='"+esc(arrStr[2])+"'";
					String sql1 = "delete from cfg_wfs_field_event where formid="+num(arrStr[0])+" and fieldname='"+esc(arrStr[2])+"'";
					l.add(sql);
					l1.add(sql1);
				}
				dbm.executeBatch(l);
				dbm.executeBatch(l1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("deleteFormInfo() [message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		// Returns the number of entries processed, which equals the number of event deletes
		// issued.
		return l1.size();
	}
	
	/**
	 * Loads one field with model datatype, description and title, then applies the same systype 1
	 * and 2 overrides as getSectionOfField. Here a systype 2 field with no field_type match keeps
	 * its model values instead of being skipped. With no matching row an empty VO is returned.
	 */
	public FormFieldVO getFormFieldInfo(DBManager dbm,String formid,String fieldname)throws Exception{
		FormFieldVO vo = new FormFieldVO();
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT A.*,B.Datatype Datatype,B.description,B.title FROM cfg_wfs_form_field A left join cfg_wfs_model B");
		sb.append(" on A.flowid=B.flowid and A.fieldname=b.name where A.formid="+formid+" and fieldname='"+fieldname+"'");
		Vector v = dbm.executeQueryVector3(sb.toString());
		String fieldName = "";
		String entityids = "";
		String systype = "";
		for (Iterator iterator = v.iterator(); iterator.hasNext();) {
			Hashtable h = (Hashtable) iterator.next();
			vo.setFormid((String)h.get("FORMID"));
			fieldName = (String)h.get("FIELDNAME");
			entityids =  (String)h.get("ENTITYID");
			vo.setFieldname(fieldName);
			vo.setDatatype((String)h.get("DATATYPE"));
			vo.setEntityid((String)h.get("ENTITYID"));
			vo.setNodename((String)h.get("NODENAME"));
			vo.setDspcol((String)h.get("DSPCOL"));
			vo.setLabname((String)h.get("LABNAME"));
			vo.setInputtype((String)h.get("INPUTTYPE"));
			vo.setSequencekey((String)h.get("SEQUENCEKEY"));
			vo.setDescription((String)h.get("DESCRIPTION"));
			vo.setTitle((String)h.get("TITLE"));
			systype = (String)h.get("SYSTYPE");
			vo.setSystype(systype);
			//对于系统属性字段重新设置数据类型
			if("1".equals(systype)){
				Vector sysv = dbm.executeQueryVector3("SELECT * FROM cfg_wfs_entityOrflow where entityid=16 and name='"+fieldName+"'");
				for (Iterator iterator2 = sysv.iterator(); iterator2.hasNext();) {
					Hashtable h2 = (Hashtable) iterator2.next();
					if(((String)h2.get("NAME")).equals("nextstep")){
						vo.setDatatype("81");//81就是代表流程
					}else{
						vo.setDatatype("0");
					}
					vo.setTitle((String)h2.get("DISNAME"));
					// Re-reads DESCRIPTION from the outer field row, so the value set a few lines
					// earlier is unchanged.
					vo.setDescription((String)h.get("DESCRIPTION"));
				}
			}else if("2".equals(systype)){//对于系统主实体属性字段重新设置数据类型
				Vector sysv = dbm.executeQueryVector3("SELECT B.datatype,A.Disname FROM cfg_wfs_entityOrflow A left join field_type B on A.Entityid=B.Entityid and A.Name=B.Name  where A.Entityid="+entityids+" and B.name='"+fieldName+"'");
				for (Iterator iterator2 = sysv.iterator(); iterator2.hasNext();) {
					Hashtable h2 = (Hashtable) iterator2.next();
					vo.setDatatype((String)h2.get("DATATYPE"));
					vo.setTitle((String)h2.get("DISNAME"));
				}
			}
		}
		return vo;
		
	}
	
	 /**
	  * Returns every event row for the field, one VO per row, or an empty list when none exist.
	  */
	 public List getFormFieldEventVOList(DBManager dbm,String formid,String fieldname)  throws Exception{
		List formEvent = new ArrayList();
		String sql = " SELECT * FROM cfg_wfs_field_event where formid="+formid+" and fieldname='"+fieldname+"'";
		try {
			Vector v = dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				FromFieldEventVO vo = new FromFieldEventVO();
				Hashtable h = (Hashtable)iterator.next();
				vo.setFormid((String)h.get("FORMID"));
				vo.setEntityid((String)h.get("ENTITYID"));
				vo.setFieldname((String)h.get("FIELDNAME"));
				vo.setNodename((String)h.get("NODENAME"));
				vo.setFormname((String)h.get("FORMNAME"));
				vo.setEventtype((String)h.get("EVENTTYPE"));
				vo.setOpenstat((String)h.get("OPENSTAT"));
				formEvent.add(vo);
			} 
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFormEventVO() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}
		return formEvent;
	}
	 
	 /**
	  * 保存字段激活状态信息
	  * @param dbm
	  * @param vo
	  * @return
	  * @throws Exception
	  */
	public int saveFormFieldEventInfo(DBManager dbm,FromFieldEventVO vo)throws Exception{
		// Inserts or updates depending on whether an event row already exists for formid and
		// fieldname. An update changes only openstat and the info text; entityid and eventtype
		// keep their stored values.
		String sql = "";
		long nodeid = -1;
		int count = -1;
		// A count of 0 takes the insert branch; any other count, including a duplicate above 1,
		// updates every matching row.
		count = dbm.executeQueryInt("SELECT count(*) FROM  cfg_wfs_field_event where formid="+vo.getFormid()+" and fieldname='"+esc(vo.getFieldname())+"'");
		StringBuffer sb = new StringBuffer();
		if( count == 0 ){
			/* 获取节点ID*/
			nodeid =  getNextNodeid("cfg_form_fieldevent");
			sb.append("insert into cfg_wfs_field_event(entityid,formid,fieldname,eventtype,openstat,evevtinfo)");
			sb.append(" values(");
			sb.append(vo.getEntityid()+","+vo.getFormid()+",'"+esc(vo.getFieldname())+"',"+vo.getEventtype());
			sb.append(","+vo.getOpenstat()+",'"+esc(vo.getEventinfo())+"'");
			sb.append(")");
		}else{
			sb.append("update cfg_wfs_field_event set openstat="+vo.getOpenstat()+",evevtinfo='"+esc(vo.getEventinfo())+"'");
			sb.append(" where formid="+vo.getFormid()+" and fieldname='"+esc(vo.getFieldname())+"' ");
		}
		try {
			// Both the insert and the update statements run through dbm.update, so the return
			// value is that call's result in either case.
			return  dbm.update(sb.toString());
		} catch (SQLException e) {
			e.printStackTrace();
			log.error("saveFormFieldEventInfo() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sb.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Reads the event for one field. With several rows the last one's values remain, and with none
	 * an empty VO is returned. The info text comes from the EVEVTINFO column.
	 */
	public FromFieldEventVO getFormFieldEventInfo(DBManager dbm,String formid,String fieldname) throws Exception{
		String sql = "SELECT * FROM cfg_wfs_field_event where formid="+formid+"  and fieldname='"+fieldname+"' ";
		FromFieldEventVO vo = new FromFieldEventVO();
		try {
			Vector v = dbm.executeQueryVector3(sql);
			for (Iterator iterator = v.iterator(); iterator.hasNext();) {
				Hashtable h = (Hashtable) iterator.next();
				vo.setFormid((String)h.get("FORMID"));
				vo.setEntityid((String)h.get("ENTITYID"));
				vo.setFieldname((String)h.get("FIELDNAME"));
				vo.setEventtype((String)h.get("EVENTTYPE"));
				vo.setOpenstat((String)h.get("OPENSTAT"));
				vo.setEventinfo((String)h.get("EVEVTINFO"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFormEventVO() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception(e.getMessage());
		}		
		return vo;
	}
	
		/**
		 * 修改表单字段宽度和是否激活事件
		 * @param dbm
		 * @param holdField
		 * @param activeField
		 */
		public void updateHoldColWidth(DBManager dbm,List holdField,List activeField)throws Exception{
			List l = new ArrayList();
			try{
				if(holdField != null && holdField.size() > 0){
					for (Iterator iterator = holdField.iterator(); iterator.hasNext();) {
						String types = (String) iterator.next();
						String sql = "update cfg_wfs_form_field set dspcol="+num(types.split(",")[2])+",modifydate="+DateUtil.convertDate(WFFormUtils.getTime())+",modifyperson="+userid+" where formid="+num(types.split(",")[0])+" and fieldname='"+esc(types.split(",")[1])+"'";
					 l.add(sql);
					}
				}
				if(activeField != null && activeField.size() > 0){
					for (Iterator iterator = activeField.iterator(); iterator.hasNext();) {
						String types = (String) iterator.next();
						String sql = "update cfg_wfs_form_field set inputtype="+num(types.split(",")[2])+",modifydate="+DateUtil.convertDate(WFFormUtils.getTime())+",modifyperson="+userid+" where formid="+num(types.split(",")[0])+" and fieldname='"+esc(types.split(",")[1])+"'";
						 l.add(sql);
					}
				}
				dbm.executeBatch(l);
			}catch(Exception ex){
				ex.printStackTrace();
			    log.error("updateFieldSequence() [message]:"+ex.getMessage()+" [String]:"+ex.toString()+" [sql]:"+l.toString()); 
				throw new Exception(ex.getMessage());
		    }
		}
		
		/**
		 * 更新节段顺序
		 * @param dbm
		 * @param l1
		 * @throws Exception
		 */
		
		public void updateSectionSequence(DBManager dbm,List l1 )throws Exception{
			List l = new ArrayList();
			try{
				if(l1 != null && l1.size() > 0){
					for (Iterator iterator = l1.iterator(); iterator.hasNext();) {
						String types = (String) iterator.next();
						String sql = "update cfg_wfs_form_node set sequencekey="+num(types.split(",")[2])+" where formid="+num(types.split(",")[1])+" and nodename='"+esc(types.split(",")[0])+"'";
					 l.add(sql);
					}
					dbm.executeBatch(l);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			    log.error("updateSectionSequence() [message]:"+ex.getMessage()+" [String]:"+ex.toString()+" [sql]:"+l.toString()); 
				throw new Exception(ex.getMessage());
		    }	
		}
		
		/**
		 * 保存拖动的字段
		 * @param dbm
		 * @param l2
		 * @param oldSource
		 * @param ischanged
		 * @throws Exception
		 */
		public void saveDragActiveOfField(DBManager dbm,List l2,String oldSource,boolean ischanged)throws Exception{
			List l1 = new ArrayList();
			try{
				if(l2 != null && l2.size() > 0){
					//判断节段是否更换
					if(ischanged){
						String[] oldSections = oldSource.split(",");
						if(!oldSections[2].equals(oldSections[0])){
							String sql1 = " update cfg_wfs_form_field set nodename='"+esc(oldSections[3])+"' where nodename='"+esc(oldSections[0])+"' and fieldname='"+esc(oldSections[2])+"' and formid="+num(((String) l2.get(0)).split(",")[3]);
							// The move is queued before the reorder statements, so in the batch it
							// runs first. The following sequence updates, which match on nodename,
							// then find the field under its new section.
							l1.add(sql1);
						}
					}
					for (Iterator iterator = l2.iterator(); iterator.hasNext();) {
						String types = (String) iterator.next();
						String sql = "update cfg_wfs_form_field set sequencekey="+num(types.split(",")[2])+" where nodename='"+esc(types.split(",")[0])+"' and fieldname='"+esc(types.split(",")[1])+"'"+" and formid="+num(types.split(",")[3]);
					    l1.add(sql);
					}
					dbm.executeBatch(l1);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			    log.error("saveDragActiveOfField() [message]:"+ex.getMessage()+" [String]:"+ex.toString()+" [sql]:"+l1.toString()); 
				throw new Exception(ex.getMessage());
		    }	
		}
        
    /**
     * 判断批量导入字段是否已存在
     */
 public int checkSectionFieldIsExistOfBatch(DBManager dbm,String formid,String fieldname)throws Exception{
    int x = -1;
    String sql = "select count(*) from cfg_wfs_form_field where formid\t="+formid+" and fieldname='"+fieldname+"'";
    try {
        x = dbm.executeQueryInt(sql);
    }catch (Exception e) {
        e.printStackTrace();
        log.error("isSectionFieldExist() [message]:"+e.getMessage()+" [String]:"+e.toString()+"[sql:]"+sql);
        throw new Exception(e.getMessage());
    }
    return x;
}
	
	/**
	 * 获取节点ID
	 * 
	 * @param tbname
	 */
	public long getNextNodeid(String tbname) {
		long id = 0;
		UIDGenerator idGenerator = new UIDGenerator();
		try {
			id = idGenerator.getNewID(dbm,tbname);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}

	/**
	 * Doubling single quotes keeps the value inside one SQL string literal; for example O'Neil
	 * becomes O''Neil. A null input yields null, which concatenates as the text null between the
	 * quotes.
	 */
	private static String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Trims, then parses with BigDecimal, so non-numeric text throws NumberFormatException before
	 * any SQL runs. toPlainString avoids exponent form; for example " 1E3 " becomes 1000. A null
	 * input concatenates as the bare word null.
	 */
	private static String num(String s) {
		return s == null ? null : new BigDecimal(s.trim()).toPlainString();
	}


}
