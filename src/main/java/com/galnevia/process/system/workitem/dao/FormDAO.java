/*
 * Reads and writes form definitions kept in five tables keyed by entity id and form name:
 * form_info, form_section, form_field, form_event and form_field_event. Every method builds its
 * SQL by string concatenation and runs it on a DBManager the caller passes in. Text values go
 * through esc to double single quotes, while ids, event ids, sequence keys and flags are spliced
 * in unquoted and must be numeric text. Reads turn each row Hashtable into a VO through the
 * convertHas helpers. Loading a form also loads its event list, and loading a field also calls
 * EntityFieldDAO for its display name, description and data type. Renames, copies and deletes
 * touch the child tables as batches, and the deletes remove child rows before the parent row.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.FormEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldEventVO;
import com.galnevia.process.system.workitem.vo.FormFieldVO;
import com.galnevia.process.system.workitem.vo.FormSectionVO;
import com.galnevia.process.system.workitem.vo.FormVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Description: The DAO is Handle data access between Form
 *
 */
public class FormDAO
{
	
	/**
	 * Shared by every method. Most catch blocks print the stack trace, log the message, the
	 * exception text and usually the SQL, then rethrow a plain Exception carrying only the
	 * message.
	 */
	private static ILogger log = LoggerManager.getInstance()
    .create(EntityDAO.class.getName());
    
	/**
	 * Holds no state; each method gets the DBManager from its caller, so the caller decides which
	 * connection the statements run on.
	 */
	public FormDAO()
	{
		
	}
	
	/**
	 * Description:Get FormVO List by entityid And System Type.
	 * 
	 * @param entityID
	 * @param sysType
	 * @return List
	 * @throws Exception
	 */
	public List getFormInfoList(DBManager db, String entityID,String sysType)
	throws Exception
	{
		// Replaced by the converted result. An empty Vector yields this same kind of empty list,
		// so callers see an empty list rather than null when no form matches.
		List formList = new ArrayList();
		// entityID is spliced in without quotes, so it must be numeric text; for example "12"
		// gives "where entityid=12".
		String sql = "select "
				+ "entityid, name, description, displayname, systype "
				+ "from form_info "
				+ "where entityid=" + entityID;
		// The system type filter is appended only for a non-null, non-empty value; for example "1"
		// adds " and sysType=1". With null or "" every form of the entity is returned.
		if(null!=sysType&&!sysType.equals(""))
		{
			sql+=" and sysType="+sysType;
		}
		try
		{
			// Each Vector element is one row as a Hashtable. convertVectorToFormList also runs an
			// event query per form, so N forms cost N+1 queries.
			Vector v = db.executeQueryVector3LowerCase(sql);
			formList = convertVectorToFormList(db, v);
		}
		catch (Exception e)
		{
			e.printStackTrace();
       		log.error("getFormInfoList() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	// Only the message survives the rethrow; the original exception type and cause are
       	// dropped, so the printed trace and the log line are the record of the failure.
       	throw new Exception(e.getMessage());
		}
		return formList;
	}

	/**
	 * Description:Get FormVO List By entityID And sysType
	 * 
	 * @param entityID
	 * @param sysType
	 * @return List
	 * @throws Exception
	 */
	public List getFormInfoListNoSearch(DBManager db,String entityID,String sysType)
	throws Exception
	{
		List formList = new ArrayList();
		// Same query as getFormInfoList, except that the forms named searchform and findform are
		// filtered out by name.
		String sql = "select "
				+ "entityid, name, description, displayname, systype "
				+ "from form_info "
				+ "where name not in ('searchform','findform') and  entityid=" + entityID;
		if(null!=sysType&&!sysType.equals(""))
		{
			sql+=" and sysType="+sysType;
		}
		try
		{
			Vector v = db.executeQueryVector3LowerCase(sql);
			// Each resulting FormVO carries its event list, because the row converter queries
			// form_event for it.
			formList = convertVectorToFormList(db, v);
		}
		catch (Exception e)
		{
			e.printStackTrace();
       		log.error("getFormInfoList() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
			// Rethrown with the message only, as in getFormInfoList.
			throw new Exception(e.getMessage());
		}
		return formList;
	}
	
	/**
	 * Description:To Get FormVo by entityID And FormName.
	 * 
	 * @param entityID
	 * @param formName
	 * @return FormVO
	 * @throws Exception
	 */
	public FormVO getFormVO(DBManager db,String entityID,String formName)throws Exception
	{
		// Only a placeholder; it is replaced by the converted row or the method throws.
		FormVO formVO = new FormVO();
		String sql = "select "
				+ "entityid, name, description, displayname, systype "
				+ "from form_info "
				+ "where entityid=" + entityID
				+ " and name='" + esc(formName)+"'";
		try
		{
			Hashtable ht = db.executeQueryHashtableLowerCase(sql);
			// Unlike getFormEventInfo, there is no size check here. A result lacking the entityid
			// key makes the converter fail on toString, and that failure is rethrown as Exception.
			formVO = convertHasToFormVO(db, ht);
		}
		catch (Exception e)
		{
			e.printStackTrace();
       		log.error("getFormVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return formVO;
	}
	
	/**
	 * Description Copy the form
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param newFormName
	 * @throws Exception
	 */
	public void copyForm(DBManager db,String entityID,String formName,String newFormName)
	throws Exception
	{
		// Collects the copy statements so they run together in one executeBatch call.
		List sql = new ArrayList();
		
		try
		{
			
			// INSERT ... SELECT copies the source form's row. It writes newFormName into both the
			// name and displayname positions, keeps the description and sets systype to the
			// literal 0.
			String sqlFormInfo = "insert into form_info "
					+ "select entityid, '" + esc(newFormName) + "', description, '" + esc(newFormName) + "', 0 "
					+ "from form_info "
					+ "where entityid=" + entityID 
					+ " and name='" + esc(formName) + "'";
			
			// The column list is positional, so the select order must match form_section's column
			// order. The seventh value, 0, lands in systype, matching the column order that
			// saveFormSectionInfo uses for its inserts.
			String sqlFormSection = "insert into form_section "
					+ "select entityid, '" + esc(newFormName) + "', secname, description, sequencekey, displayname, 0, viewable, wrapable, defaultwrap "
					+ "from form_section "
					+ "where entityid=" + entityID 
					+ " and name='" + esc(formName) + "'";
			
			// Copies every field of the source form under the new name, keeping section, sequence
			// key, display name, column width and input type.
			String sqlFormField = "insert into form_field "
					+ "select entityid, '" + esc(newFormName) + "', secname, fldname, sequencekey, displayname, dspcol, inputtype "
					+ "from form_field "
					+ "where entityid=" + entityID
					+ " and name='" + esc(formName) + "'";
			
			// Copies the form-level events with their open state and event info.
			String sqlFormEvent = "insert into form_event "
					+ "select entityid, '" + esc(newFormName) + "', eventid, openstat, eventinfo "
					+ "from form_event "
					+ "where entityid=" + entityID
					+ " and name='" + esc(formName) + "'";
			
			// Copies the field-level events, keeping the section and field each belongs to.
			String sqlFormFieldEvent="insert into form_field_event "
				+"select entityid, '"+esc(newFormName)+"', secname, fldname, eventid, openstat, eventinfo "
				+"from form_field_event "
				+"where entityid=" + entityID
				+" and name='" + esc(formName) + "'";
			
			// form_info is copied first, then sections, fields, field events and form events, all
			// in one batch.
			sql.add(sqlFormInfo);
			sql.add(sqlFormSection);
			sql.add(sqlFormField);
			sql.add(sqlFormFieldEvent);
			sql.add(sqlFormEvent);
			
			
			// Any failure in the batch lands in the catch below, where the whole statement list is
			// logged.
			db.executeBatch(sql);
		}
		catch (Exception e)
		{
			e.printStackTrace();
       		log.error("getFormVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ "[sql]List:"+sql.toString());
       	throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Description:Get formEventVO By entityID and formName And EventID
	 * 
	 * @param entityID
	 * @param formName
	 * @param eventID
	 * @return FormEventVO
	 * @throws Exception
	 */
	public FormEventVO getFormEventInfo(DBManager db, String entityID,String formName,String eventID)
	throws Exception
	{
		// Returned as an empty VO, not null, when no row matches. The ht.size() check below keeps
		// the converter from reading missing keys.
		FormEventVO formEventVO=new FormEventVO();;
		String sql = "select "
				+ "entityid, name, eventid, openstat, eventinfo "
				+ "from form_event  where entityid=" + entityID
				+" and name='"+esc(formName)+"' and eventid="+eventID;
		try
		{
			Hashtable ht=db.executeQueryHashtableLowerCase(sql);
			if(ht.size()>0)
			{
				// Reached only for a non-empty result, so every key the converter reads comes from
				// the selected columns.
				formEventVO = convertHasToFormEventVO(ht);
			}
		}
		catch (Exception e)
		{
       		// This catch logs and rethrows without printing the stack trace.
       		log.error("getFormVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return formEventVO;
	}
	
	/**
	 * Description:Get formFieldEventVO By entityID and formName And EventID
	 * 
	 * @param entityID
	 * @param formName
	 * @param fieldName
	 * @param eventID
	 * @return FormFieldEventVO
	 * @throws Exception
	 */
	public FormFieldEventVO getFormFieldEventInfo(DBManager db, String entityID,String formName,String fieldName,String eventID)
	throws Exception
	{
		// Returned empty rather than null when no row matches.
		FormFieldEventVO formFieldEventVO=new FormFieldEventVO();;
		String sql = "select "
				+ "entityid,name,secname,fldname,eventid,openstat,eventinfo "
				+ "from FORM_FIELD_EVENT  where entityid=" + entityID
				+" and name='"+esc(formName)+"' and fldname = '"+esc(fieldName)+"' and eventid="+eventID;
		try
		{
			Hashtable ht=db.executeQueryHashtableLowerCase(sql);
			if(ht.size()>0)
			{
				// The size check guards the converter, which calls toString on each key it reads.
				formFieldEventVO = convertHasToFormFieldEventVO(ht);
			}
		
		}
		catch (Exception e)
		{
       		log.error("getFormVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return formFieldEventVO;
	}
	
	/**
	 * Description:Saved The Form Baseinfo 
	 * 
	 * @param db
	 * @param formVO
	 * @return int
	 * @throws Exception
	 */
	public int saveFormBaseInfo(DBManager db,FormVO formVO)throws Exception
	{
		// Only a placeholder; a normal return always carries the length of the array executeBatch
		// returns, which is 5 statements on the rename path and 1 on the insert path.
		int result=-1;
		String sql = "";
		List sqlList = new ArrayList();
		// A non-blank old name (after trim) selects the rename path; a null or blank one selects
		// an insert. For example, old "orderform" and new "orderform2" issues five updates that
		// move every child row to the new name.
		if(null!=formVO.getFormOldName()&&!formVO.getFormOldName().trim().equals(""))
		{
		  // The child tables are renamed from the old name to the new one so their rows stay
		  // attached to the form through the (entityid, name) key.
		  String sqlFormFiled="update form_field "
			   +"set name='" + esc(formVO.getFormName()) + "' "
			   +"where entityid = "+formVO.getEntityID()+" "
			   +"and name = '"+esc(formVO.getFormOldName())+"'";
		String sqlFormSection = "update form_section "
			+ "set name='" + esc(formVO.getFormName()) + "' "
			+ "where entityid = "+formVO.getEntityID()+" "
			+ "and name = '"+esc(formVO.getFormOldName())+"'";
		String sqlFormEvent="update form_event "
			+"set  name='" + esc(formVO.getFormName()) + "' "
			+"where entityid = "+formVO.getEntityID()+" "
			+"and name = '"+esc(formVO.getFormOldName())+"'";
		String sqlFormFieldEvent="update form_field_event "
			+"set  name='" + esc(formVO.getFormName()) + "' "
			+"where entityid = "+formVO.getEntityID()+" "
			+"and name = '"+esc(formVO.getFormOldName())+"'";
		 // The form_info row is matched by the old name and gets the new name together with
		 // description, display name and system type; entityid is set to the same value it is
		 // matched on.
		 sql = " update form_info "
			+"set entityid = "+formVO.getEntityID()+","
			+" name = '"+esc(formVO.getFormName())+"',"
			+" description = '"+esc(formVO.getDescription())+"',"
			+" displayname = '"+esc(formVO.getDisplayName())+"',"
			+" systype = "+formVO.getSysType()+" "
			+"where entityid = "+formVO.getEntityID()+" "
			+"and name = '"+esc(formVO.getFormOldName())+"'";
			//try update formfield formevent               
			sqlList.add(sqlFormFieldEvent);
			// The batch order is field events, form events, fields, sections and finally
			// form_info.
			sqlList.add(sqlFormEvent);
			sqlList.add(sqlFormFiled);
			sqlList.add(sqlFormSection);
			sqlList.add(sql);
				
		}
		else
		{
			// Insert path: systype goes in unquoted, so getSysType() must return numeric text.
			sql="insert into form_info"
           +"(entityid, name, description, displayname, systype) "
           +"values("+formVO.getEntityID()
           +",'"+esc(formVO.getFormName())
           +"','"+esc(formVO.getDescription())
           +"','"+esc(formVO.getDisplayName())
           +"',"+formVO.getSysType()
           +")" ;
			sqlList.add(sql);
		}
		try
		{
		// Only SQLException is caught here; any other exception from executeBatch passes through
		// without being logged.
		result= db.executeBatch(sqlList).length;
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
	       	// The logged sql is the form_info statement only, not the whole list.
	       	log.error("saveFormBaseInfo() [message]:" + sqle.getMessage() + " [String]:"
	                    + sqle.toString()+ " [sql]:"+sql);
	       	throw new Exception(sqle.getMessage());
		}
		return result;
	}
	
	/**
	 * Description:Save FormEventInfo By EntityID and formName And EventID
	 * 
	 * @param db
	 * @param formEventVO
	 * @return int
	 * @throws Exception
	 */
	public int saveFormEventInfo(DBManager db, FormEventVO formEventVO)throws Exception
	{
		// A normal return carries whatever db.update returns.
		int result=-1;
		String sql = "";
			// Two steps: a count query decides between update and insert, then the write runs as a
			// separate statement.
			if(isFormEventExist(db,formEventVO))
			{
				// eventid is set to the same value the WHERE clause matches on, so only openstat
				// and eventinfo really change.
				sql = "  "
			 		+"update form_event " 
			 		+"set " 
			 		+" eventid = "+formEventVO.getEventID()+","
			 		+" openstat = "+formEventVO.getOpenstat()+","
			 		+" eventinfo = '"+esc(formEventVO.getEventInfo())+"'"
			 		+" where entityid="+formEventVO.getEntityID()
			 		+" and name='"+esc(formEventVO.getFormName())+"' and eventid="+formEventVO.getEventID();
			}
			else
			{
				
				// Insert path for an event the form does not have yet; openstat goes in unquoted
				// and must be numeric text.
				sql=" insert into form_event(entityid, name, eventid, openstat, eventinfo) "    
					+"values("+formEventVO.getEntityID()+",'"+esc(formEventVO.getFormName())       
					+"',"+formEventVO.getEventID()+","+formEventVO.getOpenstat()             
					+",'"+esc(formEventVO.getEventInfo())+"' "     
					+")";
			}
		try
		{
			// Only SQLException is caught and logged; other exceptions propagate as they are.
			result =db.update(sql);
		}catch (SQLException sqle)
		{
			sqle.printStackTrace();
       		log.error("saveFormBaseInfo() [message]:" + sqle.getMessage() + " [String]:"
                    + sqle.toString()+ " [sql]:"+sql);
       	    throw new Exception(sqle.getMessage());
		}
	
		return result;
	}
	
	/**
	 * Description:Save FormFieldEventInfo By EntityID and formName And EventID
	 * 
	 * @param db
	 * @param formEventVO
	 * @return int
	 * @throws Exception
	 */
	public int saveFormFieldEventInfo(DBManager db, FormFieldEventVO formEventVO)throws Exception
	{
		// A normal return carries whatever db.update returns.
		int result=-1;
		String sql = "";
			// The existence check matches on form, field and event id but ignores the section.
			if(isFormFieldEventExist(db,formEventVO))
			{
				// The update changes only openstat and eventinfo for the row with this form, field
				// and event id.
				sql = "  "
			 		+"update FORM_FIELD_EVENT "
			 		+"set " 
			 		+" openstat = "+formEventVO.getOpenstat()+","
			 		+" eventinfo = '"+esc(formEventVO.getEventInfo())+"'"
			 		+" where entityid="+formEventVO.getEntityID()
			 		+" and name='"+esc(formEventVO.getFormName())+"' and fldname = '"+esc(formEventVO.getFieldName())+"'"
			 		+" and eventid="+formEventVO.getEventID();
			}
			else
			{
				// On insert, the section is looked up from form_field through getFieldSec, and the
				// result overwrites any secname already set on the VO, so the event row follows
				// the section the field currently sits in.
				formEventVO.setSecnNme(this.getFieldSec(db, formEventVO.getEntityID(), formEventVO.getFormName(),
						formEventVO.getFieldName()));
				
				// The secname written here is the one just looked up, not one supplied by the
				// caller.
				sql=" insert into FORM_FIELD_EVENT(entityid, name, secname,fldname,eventid, openstat, eventinfo) "    
					+"values("+formEventVO.getEntityID()+",'"+esc(formEventVO.getFormName())   
					+"','"+esc(formEventVO.getSecnNme())+"','"+esc(formEventVO.getFieldName()) 
					+"',"+formEventVO.getEventID()+","+formEventVO.getOpenstat()             
					+",'"+esc(formEventVO.getEventInfo())+"' "     
					+")";
			}
		try
		{
			// Only SQLException is caught; the log names saveFormFieldEventInfo.
			result =db.update(sql);
		}catch (SQLException sqle)
		{
			sqle.printStackTrace();
       		log.error("saveFormFieldEventInfo() [message]:" + sqle.getMessage() + " [String]:"
                    + sqle.toString()+ " [sql]:"+sql);
       	    throw new Exception(sqle.getMessage());
		}
	
		return result;
	}
	
	
	/**
	 * Description:Save Form Section Info
	 * 
	 * @param db
	 * @param formSectionVO
	 * @throws Exception
	 */
	public FormSectionVO saveFormSectionInfo(DBManager db,FormSectionVO formSectionVO)throws Exception 
	{
		
		// Holds the rename statements, which run as one batch.
		List sql = new ArrayList();
		String sqlSection = "";
		String sqlField="";
		
		// Next key = highest sequencekey among this form's sections + 1, with nvl making it 1 for
		// a form with no sections; keys 1, 2 and 5 give 6. It is computed on both paths but used
		// only by the insert.
		int seqKey = db.executeQueryInt(
				" select nvl(max(t.sequencekey),0) from form_section t where t.entityId="
						+ formSectionVO.getEntityID() + " and t.name='"
						+ esc(formSectionVO.getFormName()) + "'") + 1;
		// A non-empty old section name selects the rename/update path; null or "" selects an
		// insert.
		if (formSectionVO.getSecnOldNme() != null
				&& !formSectionVO.getSecnOldNme().equals(""))
		{
			
			// Moves the section's field events from the old section name to the new one; name is
			// set to the same form name it is matched on.
			sqlField="update form_field_event "
			+"set  name='" + esc(formSectionVO.getFormName()) + "',secname='"+
			esc(formSectionVO.getSecnNme())+"' "
			+"where entityid = "+formSectionVO.getEntityID()+" "
			+"and name = '"+esc(formSectionVO.getFormName())+"' and secname='"+esc(formSectionVO.getSecnOldNme())+"'";
			sql.add(sqlField);
			// Moves the fields of the old section to the new section name in the same way.
			sqlField="update form_field " 
			+"set name='" + esc(formSectionVO.getFormName()) + "',secname='" +
			esc(formSectionVO.getSecnNme()) + "' "
			+"where entityid = "+formSectionVO.getEntityID()+" "
			+"and name = '"+esc(formSectionVO.getFormName())+"' and secname='" +
					esc(formSectionVO.getSecnOldNme())+"'";
			sql.add(sqlField);
			// Updates the section row itself, matched by the old name. sequencekey comes from the
			// VO, not from seqKey, so an update keeps the caller's ordering.
			sqlSection = 
				" update form_section "
				+"set entityid = "+formSectionVO.getEntityID()+","
				+" name = '"+esc(formSectionVO.getFormName())+"',"
				+" secname = '"+esc(formSectionVO.getSecnNme())+"',"
				+" description = '"+esc(formSectionVO.getDescription())+"',"
				+" sequencekey = "+formSectionVO.getSequencekey()+","
				+" displayname = '"+esc(formSectionVO.getDisplayName())+"',"
				+" systype = "+formSectionVO.getSysType()+","
				+" viewable = "+formSectionVO.getViewable()+","
				+" wrapable = "+formSectionVO.getWrapable()+","
				+" defaultwrap = "+formSectionVO.getDefaultwrap()
				+" where entityid = "+formSectionVO.getEntityID()+" "
				+"and name = '"+esc(formSectionVO.getFormName())+"' "
				+"and  secname = '"+esc(formSectionVO.getSecnOldNme())+"'";
			sql.add(sqlSection);
			
			// Order is field events, fields, then the section row. On this path the VO is returned
			// unchanged.
			db.executeBatch(sql);
		}
		else
		{
			// Insert path: the computed seqKey puts the new section after all existing ones.
			sqlSection="insert into form_section"
				+"(entityid, name, secname, description, sequencekey, displayname, systype, viewable, wrapable, defaultwrap) "
				+" values("
				+formSectionVO.getEntityID()
				+",'"+esc(formSectionVO.getFormName())
				+"','"+esc(formSectionVO.getSecnNme())
				+"','"+esc(formSectionVO.getDescription())
				+"',"+seqKey
				+",'"+esc(formSectionVO.getDisplayName())
				+"',"+formSectionVO.getSysType()
				+","+formSectionVO.getViewable()
				+","+formSectionVO.getWrapable()
				+","+formSectionVO.getDefaultwrap()
				+")";
			// Only when db.insert returns a positive value does the VO get the stored key, so
			// callers can read back where the section landed.
			int result = db.insert(sqlSection);
			if (result > 0)
				formSectionVO.setSequencekey(String.valueOf(seqKey));
		}
		
		return formSectionVO;
	}
	
	/**
	 * Description:Change Section Sequence
	 * 
	 * @param db
	 * @param list
	 * @throws Exception
	 */
	public void updateSectionSequence(DBManager db,List list)throws Exception 
	{
		// Filled with one update per entry and run as one batch.
		List SQLlist=new ArrayList();
			try{
				// A null or empty list runs nothing and returns quietly.
				if(list!=null&&list.size()>0)
				{	
					for(String s:(List<String>)list)
					{
						// Each entry is "entityid,formname,secname,sequencekey";
						// "12,orderform,header,3" sets key 3 on section header. Fewer than four
						// parts throws an index exception, which is rethrown as Exception, and a
						// comma inside a name shifts every position.
						SQLlist.add("update form_section set sequencekey="+s.split(",")[3]+" where entityid="+
								s.split(",")[0]+" and name='"+esc(s.split(",")[1])+"' and secname='"+
								esc(s.split(",")[2])+"'") ;
					}
					// All renumbering statements run in one batch.
					db.executeBatch(SQLlist);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
	       		log.error("updateSectionSequence() [message]:" + e.getMessage() + " [String]:"
	                    + e.toString()+ " [sql]:"+SQLlist.toString());
	       	throw new Exception(e.getMessage());
			}
			
	}
	
	/**
	 * Description:Change Form Field Sequence
	 * 
	 * @param db
	 * @param list
	 * @throws Exception
	 */
	public void updateFieldSequence(DBManager db,List list)throws Exception 
	{
		// Holds one update per entry, run as one batch.
		List SQLlist=new ArrayList();
			try{
				if(list!=null&&list.size()>0)
				{
					for(String s:(List<String>)list)
					{
						// Each entry is "entityid,formname,secname,fldname,sequencekey";
						// "12,orderform,header,amount,4" sets key 4 on that field.
						SQLlist.add("update form_field set sequencekey="+s.split(",")[4]+
								" where entityid="+s.split(",")[0]+" and name='"+esc(s.split(",")[1])+	"'"
								+" and secname='"+esc(s.split(",")[2])+"'"	+" and fldname='"+esc(s.split(",")[3])+	"'") ;
					}
					// Runs only when the list has entries; a null or empty list does nothing.
					db.executeBatch(SQLlist);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
	       		log.error("updateFieldSequence() [message]:" + e.getMessage() + " [String]:"
	                    + e.toString()+ " [sql]:"+SQLlist.toString());
	       		throw new Exception(e.getMessage());
			}
			
	}
	
	/**
	 * Description:Save drag active of the field
	 * 
	 * @param db
	 * @param list
	 * @param target
	 * @param moveTarget
	 * @throws Exception
	 */
	public void saveDragActiveOfField(DBManager db,List list,String target,boolean moveTarget)throws Exception 
	{
		// Combines a field renumbering with an optional move of the dragged field into another
		// section.
		List SQLlist=new ArrayList();
			try{
				if(list!=null&&list.size()>0)
				{
					for(String s:(List<String>)list)
					{
						// Same five-part entry format as updateFieldSequence.
						SQLlist.add("update form_field set sequencekey="+s.split(",")[4]+
								" where entityid="+s.split(",")[0]+" and name='"+esc(s.split(",")[1])+	"'"
								+" and secname='"+esc(s.split(",")[2])+"'"	+" and fldname='"+esc(s.split(",")[3])+	"'") ;
					}
					// The move is done only inside the non-empty-list block, so an empty list
					// skips it even when moveTarget is true; target is split only when moveTarget
					// is true.
					if(moveTarget)
					{
						String[] t=target.split(",");
						// target is "entityid,formname,oldsecname,fldname,newsecname,sequencekey".
						// The row is matched by the old section name and moved to position 5's
						// key. It is appended last, so it runs after the renumbering statements in
						// the same batch.
						SQLlist.add(" update form_field set sequencekey="+t[5]+" ,secname='"+esc(t[4])+"'" +
								" where entityid="+t[0]+
								" and name='"+esc(t[1])+"'"+
								" and secname='"+esc(t[2])+"'"+
								" and fldname='"+esc(t[3])+"'");
					}
					// One batch carries both the renumbering and the move.
					db.executeBatch(SQLlist);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
	       		log.error("saveDragActiveOfField() [message]:" + e.getMessage() + " [String]:"
	                    + e.toString()+ " [sql]:"+SQLlist.toString());
	       		throw new Exception(e.getMessage());
			}
			
	}
	
	/**
	 * Description:Save Form Field Column Width
	 * 
	 * @param db
	 * @param dspColList
	 * @param inputTypeList
	 * @throws Exception
	 */
	public void updateHoldColWidth(DBManager db,List dspColList,List inputTypeList)throws Exception 
	{
		// Shared by both lists, so the column-width and input-type updates run in a single batch.
		List SQLlist=new ArrayList();
			try{
				if(dspColList!=null&&dspColList.size()>0)
				{
					for(String field:(List<String>)dspColList)
					{
						// dspColList entries are "entityid,formname,secname,fldname,dspcol";
						// "12,orderform,header,amount,2" sets column width 2.
						SQLlist.add("update form_field set dspcol="+field.split(",")[4]+
								" where entityid="+field.split(",")[0]+" and name='"+esc(field.split(",")[1])+"'"
								+" and secname='"+esc(field.split(",")[2])+"'"
								+" and fldname='"+esc(field.split(",")[3])+"'");
					}
					
				}
				
				if(inputTypeList!=null&&inputTypeList.size()>0)
				{
					for(String field:(List<String>)inputTypeList)
					{
						// inputTypeList entries use the same layout, with the input type in
						// position 4.
						String[] fields=field.split(",");
						String temp = "";
						// map display name a / b to field name a_part / b_part
						if (fields[3].equals("a"))
						{
							// Per the mapping comment above, the names a and b stored as a_part
							// and b_part; any other name is used as given.
							temp = "a_part";
						}
						else if (fields[3].equals("b"))
						{
							temp = "b_part";
						}
						else
						{
							temp = fields[3];
						}
						
						// Matches on the mapped name in temp, while the other parts are read from
						// the raw entry again.
						SQLlist.add("update form_field set inputtype="+field.split(",")[4]+
								" where entityid="+field.split(",")[0]+" and name='"+esc(field.split(",")[1])+"'"
								+" and secname='"+esc(field.split(",")[2])+"'"
								+" and fldname='"+esc(temp)+"'");
					}
					
				}
				// The batch runs when either list has entries; width updates come before
				// input-type updates because they were added first.
				if(dspColList!=null&&dspColList.size()>0||inputTypeList!=null&&inputTypeList.size()>0)
				{
					db.executeBatch(SQLlist);
				}
			}catch(Exception e)
			{
				e.printStackTrace();
	       		log.error("updateFieldSequence() [message]:" + e.getMessage() + " [String]:"
	                    + e.toString()+ " [sql]:"+SQLlist.toString());
	       		throw new Exception(e.getMessage());
			}
			
	}
	
	
	/**
	 * Description:Save the Field By (CREATE or UPDATE)
	 * 
	 * @param db
	 * @param fieldVO
	 * @throws Exception
	 */
	public FormFieldVO saveFormFieldInfo(DBManager db,FormFieldVO fieldVO)throws Exception
	{
	// Next key = highest sequencekey over all fields of the form + 1 (1 for an empty form); it
	// counts across sections, so a max of 7 gives 8. It is computed on both paths but used only by
	// the insert.
	int seqKey = db.executeQueryInt(" select nvl(max(t.sequencekey),0) from form_field " +
			"t where t.entityId="+fieldVO.getEntityID()+" and t.name='"+esc(fieldVO.getFormName())+"'")+1;
	// A non-empty getFieldOldName() selects the update path, but the WHERE clauses below match on
	// getFieldName() and getSecOldName().
	if(fieldVO.getFieldOldName()!=null&&!fieldVO.getFieldOldName().equals(""))
	{
		// Moves this field's event rows from the old section to the new section.
		String sqlFormEvent="update form_field_event "
			+"set  secname='" + esc(fieldVO.getSecnNme()) + "' "
			+"where entityid = "+fieldVO.getEntityID()+" "
			+"and name = '"+esc(fieldVO.getFormName())+"' and secname='"+esc(fieldVO.getSecOldName())+"'"
			+" and fldname='"+esc(fieldVO.getFieldName())+"'";
		
		
		// Updates the row found under the old section. displayname is taken from getLableName()
		// here, while the insert path uses getDisplayName().
		String sql = 
			"update form_field "
			+"set entityid = "+fieldVO.getEntityID()+","
			+" name = '"+esc(fieldVO.getFormName())+"',"
			+" secname = '"+esc(fieldVO.getSecnNme())+"',"
			+" fldname = '"+esc(fieldVO.getFieldName())+"',"
			+" sequencekey = "+fieldVO.getSequencekey()+","
			+" displayname ='"+esc(fieldVO.getLableName())+"',"
			+" dspcol = "+fieldVO.getHoldColNum()+","
			+" inputtype = "+fieldVO.getInputType()+" "
			+"where entityid = "+fieldVO.getEntityID()+" "
			+"and name = '"+esc(fieldVO.getFormName())+"' and "
			+" fldname = '"+esc(fieldVO.getFieldName())+"'"
			+" and secname='"+esc(fieldVO.getSecOldName())+"'";
		
		
		// Two separate updates, not a batch: the field row first, then its events.
		db.update(sql);
		db.update(sqlFormEvent);
	}
	else
	{
		// Looks up the field's field_sel settings. On a query failure getFieldValue returns an
		// empty table, so both values are null and the VO's own values stay.
		Hashtable<String, String> readonlyAndColable = getFieldValue(db, fieldVO.getEntityID(), fieldVO.getFieldName());
		// Keys are read in upper case here, unlike the lowercase keys the converters read from the
		// LowerCase query variants.
		String readonly = readonlyAndColable.get("READONLY");
		String colable = readonlyAndColable.get("COLABLE");
		
		String formName = fieldVO.getFormName();
		String dspcol = fieldVO.getHoldColNum();
		String inputtype = fieldVO.getInputType();
		// A read-only field gets input type "0" on any form except searchform and findform.
		if (!"searchform".equals(formName) && !"findform".equals(formName) && "1".equals(readonly))
		{
			inputtype = "0";
		}
		// A non-null colable other than "0" replaces the requested width; colable "2" stores
		// dspcol 2.
		if (colable != null && !"0".equals(colable))
		{
			dspcol = colable;
			
		}
		
		// The insert uses seqKey and getDisplayName(); dspcol and inputtype go in unquoted.
		String sql=" insert into form_field(entityid, name, secname, fldname, sequencekey, displayname, dspcol, inputtype) "
			+"values("+fieldVO.getEntityID()+",'"
			+esc(formName)
			+"','"+esc(fieldVO.getSecnNme())+"','"+esc(fieldVO.getFieldName())
			+"',"+seqKey
			+",'"+esc(fieldVO.getDisplayName())+"',"+dspcol
			+","+inputtype+")";
		int result=db.insert(sql);
		// Only on a positive insert result does the VO get the stored key.
		if(result>0)
		fieldVO.setSequencekey(String.valueOf(seqKey));
	}
		return fieldVO;
	}
	
	/**
	 * Description:Double single quotes for use inside a SQL string literal
	 * 
	 * @param s
	 * @return String
	 */
	private String esc(String s)
	{
		// Doubles each single quote: a'b becomes a''b. Null is passed through, and Java string
		// concatenation then writes the text null between the quotes.
		return s == null ? null : s.replace("'", "''");
	}
	/**
	 * Function description: get field value
	 * 
	 * @param db
	 * @param entityid
	 * @param fldname
	 * @return
	 */
	private Hashtable getFieldValue(DBManager db, String entityid, String fldname)
	{
		// Returned as is when the query fails, so callers get an empty table rather than an
		// exception.
		Hashtable fieldValue = new Hashtable();
		// entityid is quoted here, unlike the unquoted ids elsewhere in the class.
		String sqlString = "select colable,readonly from field_sel where entityid = '" + esc(entityid) + "' and name = '" + esc(fldname) + "'";
		try
		{
			// Uses the non-LowerCase query variant; the caller reads keys READONLY and COLABLE.
			fieldValue = db.executeQueryHashtable(sqlString);
		}
		catch (Exception e)
		{
			 // Errors are logged and swallowed here instead of being rethrown.
			 e.printStackTrace();
	       	 log.error("isFormEventExist() [message]:" + e.getMessage() + " [String]:"
	                + e.toString()+ " [sql]:"+sqlString);
		}
		return fieldValue;
	}
	
	/**
	 * Description:Determine object Exists,By entityid and formName and EventID
	 * 
	 * @param db
	 * @param formEventVO
	 * @return boolean
	 * @throws Exception
	 */
	private boolean isFormEventExist(DBManager db,FormEventVO formEventVO) throws Exception
	{
		boolean result;
		// Counts events matching form and event id; any count above zero means the event exists.
		String sql="select count(*) from form_event "
				+"where entityid="+formEventVO.getEntityID()
				+" and name='"+esc(formEventVO.getFormName())+"' "
				+"and eventid="+formEventVO.getEventID();
		int i =-1;
		try
		{
			i=db.executeQueryInt(sql);
        	// A count of 1 or more gives true, 0 gives false.
        	result = i>0?true:false;
		}
		catch (Exception e)
		{
      		 e.printStackTrace();
       		log.error("isFormEventExist() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Description:Determine object Exists,By entityid and formName and EventID
	 * 
	 * @param db
	 * @param formEventVO
	 * @return boolean
	 * @throws Exception
	 */
	private boolean isFormFieldEventExist(DBManager db,FormFieldEventVO formEventVO) throws Exception
	{
		boolean result;
		// Counts by form, field name and event id; the section is not part of the match.
		String sql="select count(*) from FORM_FIELD_EVENT "
				+"where entityid="+formEventVO.getEntityID()
				+" and name='"+esc(formEventVO.getFormName())+"' and fldname = '"+esc(formEventVO.getFieldName())+"' "
				+"and eventid="+formEventVO.getEventID();
		int i =-1;
		try
		{
			i=db.executeQueryInt(sql);
        	// Same rule: a positive count means the event exists.
        	result = i>0?true:false;
		}
		catch (Exception e)
		{
      		 e.printStackTrace();
       		log.error("isFormEventExist() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Description:Get FormEventVO list By entityID amd formName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @return List
	 * @throws Exception
	 */
	public List getFormEventVOList(DBManager db,String entityID,String formName)
	throws Exception
	{
		List formList = new ArrayList();
		// Ordered by eventid, so the list comes back in event id order.
		String sql = " select "
			+"entityid, name, eventid, openstat, eventinfo "
			+"from form_event where  entityid="+entityID
			+" and name='"+esc(formName)+"' order by eventid";

		try
		{
			Vector v = db.executeQueryVector3LowerCase(sql);
			// Each row becomes a FormEventVO; an empty Vector gives an empty list.
			formList = this.convertVectorToFormEventList(v);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFormEventVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return formList;
	}
	
	/**
	 * Description:Get FormFieldEventVO List By EntityID,FormName And FieldName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param fieldName
	 * @return List
	 * @throws Exception
	 */
	public List getFormFieldEventVOList(DBManager db,String entityID,String formName,String fieldName)
	throws Exception
	{
		List formList = new ArrayList();
		// Ordered by eventid; secname and fldname are selected too.
		String sql = " select "
			+"entityid, name, secname, fldname, eventid, openstat, eventinfo "
			+"from form_field_event where  entityid="+entityID
			+" and name='"+esc(formName)+"' and fldname='"+esc(fieldName)+"' order by eventid";

		try
		{
			Vector v = db.executeQueryVector3LowerCase(sql);
			// Rows go through convertVectorToFormEventList, so the result holds FormEventVO
			// objects and the section and field columns are not copied into them.
			formList = this.convertVectorToFormEventList(v);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFormEventVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return formList;
	}
	
	/**
	 * Description:Get FormEventVO By EntityID,FormName And EventID
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param eventID
	 * @return FormEventVO
	 * @throws Exception
	 */
	public FormEventVO getFormEventVO(DBManager db,String entityID,String formName,String eventID)
	throws Exception
	{
		// Returned only if the converter succeeds.
		FormEventVO formEventVO=new FormEventVO();
		String sql = " select "
				+"entityid, name, eventid, openstat, eventinfo "
				+"from form_event where entityid="+entityID
				+" and name='"+esc(formName)+"' and eventid="+eventID;
		try
		{
			Hashtable ht=db.executeQueryHashtableLowerCase(sql);
			// There is no size check, unlike getFormEventInfo. A result without the expected keys
			// fails inside the converter and is rethrown as Exception.
			formEventVO=convertHasToFormEventVO(ht);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFormEventVO() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+ " [sql]:"+sql);
       	throw new Exception(e.getMessage());
		}
		return formEventVO;
	}
	
	/**
	 * Description:Get Every Section And Field By EntityID And FormName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @return Hashtable
	 * @throws Exception
	 */
	public Hashtable getFieldAndSection(DBManager db,String entityId,String formName)throws Exception
	{
		List fieldList = new ArrayList();
		List sectionList = new ArrayList();
		Hashtable ht=new Hashtable();
		EntityFieldDAO efDAO = new EntityFieldDAO();
		try
		{		
			// Fields come from EntityFieldDAO.getEntityFieldList and sections from getSectionList.
			List fList = efDAO.getEntityFieldList(db, entityId, formName);
			List sList = getSectionList(db, entityId, formName);
			
			// The result table uses the keys fieldList and sectionList.
			ht.put("fieldList", fList);
			ht.put("sectionList", sList);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFieldAndSection() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       		throw new Exception(e.getMessage());
		}
		return ht;
	}
	
	/**
	 * Description:get section to field list map by entityID And formName, ordered by section sequence
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @return TreeMap
	 * @throws Exception
	 */
	public TreeMap getSectionMapField(DBManager db,String entityId,String formName)throws Exception
	{
		// Sorts sections by numeric sequencekey, so every key must parse as an int or parseInt
		// throws NumberFormatException.
		TreeMap fieldMap=new TreeMap(new Comparator() {
			  public int compare(Object object1, Object object2) {
		          int c = Integer.parseInt(((FormSectionVO) object1).getSequencekey()) -
		            Integer.parseInt(((FormSectionVO) object2).getSequencekey());
		          // Equal keys fall back to the section name, so sections (2,"b") and (2,"a") both
		          // stay in the map with a before b; without this, the second section would
		          // overwrite the first.
		          return c != 0 ? c : ((FormSectionVO) object1).getSecnNme().compareTo(((FormSectionVO) object2).getSecnNme());
		        }
		});
		List sectionList;
		try
		{		
			// Sections arrive in sequencekey order, but the TreeMap imposes its own ordering
			// anyway.
			sectionList = getSectionList(db, entityId, formName);
			for(int i=0;i<sectionList.size();i++)
			{
				FormSectionVO section=(FormSectionVO)sectionList.get(i);
				// One field query per section, each value being that section's FormFieldVO list.
				fieldMap.put(section, this.getSectionOfField(db, entityId, formName,section.getSecnNme()));
			}
				
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFieldAndSection() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       		throw new Exception(e.getMessage());
		}
		return fieldMap;
		
	}
	
	/**
	 * Description:Get Section (may be has no section)
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param secnNme
	 * @return List
	 * @throws Exception
	 */
	public List getSectionOfField(DBManager db,String entityId,String formName,String secnNme)
			throws Exception
	{
		FormFieldVO formFieldVO = new FormFieldVO();
		
		List formFieldVOList = new ArrayList();
		try
		{
			// The left join keeps fields that have no field_sel row; their colable, readonly and
			// mustinit come back null and the converter turns them into "". Rows are ordered by
			// sequencekey.
			Vector ve = db.executeQueryVector3LowerCase("select form_field.*,colable,readonly,mustinit from "
								+"form_field left join field_sel on "
								+"form_field.entityid = field_sel.entityid and "
								+"form_field.fldname = field_sel.name "
								+"where "
								+"form_field.entityid="+entityId+" and form_field.name='"+esc(formName)+"' and "
								+"secname='"+esc(secnNme)+"' order by sequencekey");
			// Each row also triggers an EntityFieldDAO.getEntityField lookup, so the number of
			// queries grows with the field count.
			formFieldVOList =convertVectorToFormFieldList(db,ve);
			
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFieldAndSection() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       		throw new Exception(e.getMessage());
		}
		return formFieldVOList;
	}
	
	/**
	 * Description:Get FormSectionVO List By EntityID And FormName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @return List
	 * @throws Exception
	 */
	public List getSectionList(DBManager db,String entityId,String formName)
	throws Exception
	{
		List secnList = new ArrayList();
		// description and displayname are aliased back to their own column names so the converter
		// finds them under those keys; rows are ordered by sequencekey.
		String sql = " select "
				+"entityid, name, secname, nvl(description,'') description, sequencekey, "
				+"nvl(displayname,'') displayname, systype, viewable, wrapable, defaultwrap "
				+"from form_section where entityid="+entityId
				+" and name='"+esc(formName)+"' order by sequencekey ";
		try
		{
			Vector v = db.executeQueryVector3LowerCase(sql);
			// An empty Vector gives an empty list.
			secnList = convertVectorToFormSectionList(v);
		}
		catch (Exception e)
		{
       		e.printStackTrace();
       		log.error("getSectionList() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       	throw new Exception(e.getMessage());
		}
		return secnList;
	}
	
	/**
	 * Description:Get FromSectionVO By EnityID And FormName And SectionName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param sectionName
	 * @return FormSectionVO
	 * @throws Exception
	 */
	public FormSectionVO getSectionInfo(DBManager db,String entityId,String formName,String sectionName)
	throws Exception
	{
		FormSectionVO sectionVO = new FormSectionVO();
		// Same columns as getSectionList, narrowed to one section by name.
		String sql = " select "
				+"entityid, name, secname, nvl(description,'') description, sequencekey, "
				+"nvl(displayname,'') displayname, systype, viewable, wrapable, defaultwrap "
				+"from form_section where entityid="+entityId
				+" and name='"+esc(formName)+"' and secname='"+esc(sectionName)+"'";
		try
		{
			Hashtable ht = db.executeQueryHashtableLowerCase(sql);
			// There is no size check. A result without the expected keys fails in the converter
			// and is rethrown as Exception.
			sectionVO = convertHasToFormSectionVO(ht);
		}
		catch (Exception e)
		{
       		e.printStackTrace();
       		log.error("getSectionList() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       	throw new Exception(e.getMessage());
		}
		return sectionVO;
	}
	
	/**
	 * Description:get FormFieldVO by EntityID And Field
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param sectionName
	 * @param fieldName
	 * @return FormFieldVO
	 * @throws Exception
	 */
	public FormFieldVO getFormFieldInfo(DBManager db,String entityId,String formName,String sectionName,String fieldName)
	throws Exception
	{
		FormFieldVO ffVO = new FormFieldVO();
		// mustinit is not selected here, so the converter leaves it as "". readonly and colable
		// come from the left-joined field_sel row and may be null.
		String sql = "select form_field.entityid, form_field.name, form_field.secname, "
				+"form_field.fldname, form_field.sequencekey, "
				+"nvl(form_field.displayname,'') displayname, "
				+"form_field.dspcol, "
				+"form_field.inputtype,"
				+"field_sel.readonly,field_sel.colable "
				+"from form_field left join field_sel on "
				+"form_field.entityid = field_sel.entityid and "
				+"form_field.fldname = field_sel.name "
				+"where "
				+"form_field.entityid="+entityId+" and form_field.name='"+esc(formName)+"' and "
				+"form_field.fldname='"+esc(fieldName)+"' and form_field.secname='"+esc(sectionName)+"'";
		try
		{
			Hashtable ht = db.executeQueryHashtableLowerCase(sql);
			// Also calls EntityFieldDAO for display name, description and data type.
			ffVO = convertHasToFormFieldVO(db,ht);
		}
		catch (Exception e)
		{
       		e.printStackTrace();
       		log.error("getSectionList() [message]:" + e.getMessage() + " [String]:"
                   + e.toString()+sql);
       	throw new Exception(e.getMessage());
		}
		return ffVO;
	}
	
	/**
	 * Description:Delete Some Object By List
	 * 
	 * @param list
	 * @return int
	 * @throws Exception
	 */
	public int deleteFormInfo(DBManager db,List list)
	throws Exception
	{
		// One list per table, because each table's deletes run as their own batch.
		List sqlList = new ArrayList();
		List eventSqlList = new ArrayList();
		List secSqlList = new ArrayList();
		List fieldSqlList = new ArrayList();
		List fieldEventSqlList = new ArrayList();
		try
		{
		if(list!=null&&list.size()>0)
		{
			// Each entry is "entityid,formname"; "12,orderform" removes that form and all its
			// children.
			for(String form:(List<String>)list)
			{
			String[] forms=form.split(",");
			String sql="delete  from form_info"
				+" where entityid="+forms[0]
			    +" and name='"+esc(forms[1])+"'";
			String sqlEvent="delete  from form_event"
				+" where entityid="+forms[0]
			    +" and name='"+esc(forms[1])+"'";
			String sqlSec="delete  from form_section"
				+" where entityid="+forms[0]
			    +" and name='"+esc(forms[1])+"'";
			String sqlField="delete  from form_field"
				+" where entityid="+forms[0]
			     +" and name='"+esc(forms[1])+"'";
			String sqlFieldEvent="delete  from form_field_event"
				+" where entityid="+forms[0]
			     +" and name='"+esc(forms[1])+"'";
			eventSqlList.add(sqlEvent);
			sqlList.add(sql);
			secSqlList.add(sqlSec);
			fieldSqlList.add(sqlField);
			fieldEventSqlList.add(sqlFieldEvent);
			}
			// Delete order is field events, fields, sections, form events and finally form_info,
			// as five separate batches.
			db.executeBatch(fieldEventSqlList);
			db.executeBatch(fieldSqlList);
			db.executeBatch(secSqlList);
			db.executeBatch(eventSqlList);
			db.executeBatch(sqlList);
		}
		}
		catch (Exception e)
		{
       		e.printStackTrace();
       		log.error("deleteFormInfo() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       		throw new Exception(e.getMessage());
		}
		// Returns the number of form entries processed, which is 0 for a null or empty list.
		return sqlList.size();
	}
	
	/**
	 * Description:Delete FormSectionInfo By List
	 * 
	 * @param list
	 * @return int
	 * @throws Exception
	 */
	public int deleteFormSectionInfo(DBManager db,List list)
	throws Exception
	{
		List secSqlList = new ArrayList();
		List fieldSqlList = new ArrayList();
		List fieldEventSqlList = new ArrayList();
		try
		{
		if(list!=null&&list.size()>0)
		{
			for(String form:(List<String>)list)
			{
			// Each entry is "entityid,formname,secname".
			String[] forms=form.split(",");
			
			String sqlSec="delete  from form_section"
				+" where entityid="+forms[0]
			    +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"'";
			String sqlField="delete  from form_field"
				+" where entityid="+forms[0]
			     +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"'";
			String sqlFieldEvent="delete  from form_field_event"
				+" where entityid="+forms[0]
			     +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"'";
			fieldSqlList.add(sqlField);
			fieldEventSqlList.add(sqlFieldEvent);
			secSqlList.add(sqlSec);
			}
			// Field events, then fields, then the section rows.
			db.executeBatch(fieldEventSqlList);
			db.executeBatch(fieldSqlList);
			db.executeBatch(secSqlList);
		}
		}
		catch (Exception e)
		{
       		e.printStackTrace();
       		log.error("deleteFormInfo() [message]:" + e.getMessage() + " [String]:"
                   + e.toString());
       		throw new Exception(e.getMessage());
		}
		// Returns the number of section entries, which is 0 for a null or empty list.
		return secSqlList.size();
	}
	
	/**
	 * Description:Determine section If Exists by EntityID And FormName And 
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param sectionName
	 * @return int
	 * @throws Exception
	 */
	public int isSectionExist(DBManager db,String entityId,String formName,String sectionName)
		throws Exception
	{
		// Returns the raw count, not a boolean; callers test it against zero.
		int result = -1;
		String sql="select count(*) from form_section where entityID="+entityId
				+" and name='"+esc(formName)+"' and secname='"+esc(sectionName)+"'";
		try
		{
			// Any query failure is logged and rethrown with the message only.
			result = db.executeQueryInt(sql);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("isSectionExist() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+"[sql:]"+sql);
       		throw new Exception(e.getMessage());
		}
		
		
		return result;
	}
	
	/**
	 * Description:Detemine Field IS Exist By EntityID And FormName And SectionName And FiledName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param sectionName
	 * @param fieldName
	 * @return int
	 * @throws Exception
	 */
	public int isSectionFieldExist(DBManager db,String entityId,String formName,String sectionName,String fieldName)
	throws Exception
{
	// Returns the raw count of matching rows.
	int result = -1;
	//We need a entityID 
	String sql="select count(*) from form_field where entityID="+entityId
			+" and name='"+esc(formName)+"' and fldname='"+esc(fieldName)+"'";
	try
	{
		// The query counts the field anywhere in the form, across all sections, since only form
		// and field name are in the filter.
		result = db.executeQueryInt(sql);
	}
	catch (Exception e)
	{
  		e.printStackTrace();
   		log.error("isSectionFieldExist() [message]:" + e.getMessage() + " [String]:"
                + e.toString()+"[sql:]"+sql);
   		throw new Exception(e.getMessage());
	}
	return result;
	
}
	
	/**
	 * Description:Determine Object Is Exists By entityID and formName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @return int
	 * @throws Exception
	 */
	public int isFormExist(DBManager db,String entityId,String formName)throws Exception
	{
		// Returns the raw count of form_info rows for this entity and name.
		int result = -1;
		//We need a entityID 
		String sql="select count(*) from form_info where entityID="+entityId
				+" and name='"+esc(formName)+"'";
		try
		{
			result = db.executeQueryInt(sql);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("isFormExist() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+"[sql:]"+sql);
       		throw new Exception(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Description:Get Field Section by entityID And formName And FieldName
	 * 
	 * @param db
	 * @param entityID
	 * @param formName
	 * @param fieldname
	 * @return String
	 * @throws Exception
	 */
	private String getFieldSec(DBManager db, String entityId, String formName,String fieldName)throws Exception
	{
		// The secname returned here is what saveFormFieldEventInfo writes into a new field event
		// row.
		String result = "";
		//We need a entityID 
		String sql="select secname from FORM_FIELD where entityID="+entityId
				+" and name='"+esc(formName)+"' and fldname='"+esc(fieldName)+"'";
		try
		{
			// Takes the single string executeQueryString returns for the field's secname.
			result = db.executeQueryString(sql);
		}
		catch (Exception e)
		{
      		e.printStackTrace();
       		log.error("getFieldSec() [message]:" + e.getMessage() + " [String]:"
                    + e.toString()+"[sql:]"+sql);
       		throw new Exception(e.getMessage());
		}
		return result;
	}
	
	/**
	 * Description:Delete Object By List(for Field)
	 * 
	 * @param list
	 * @return int
	 * @throws Exception
	 */
	public int deleteFormFieldInfo(DBManager db,List list)
	throws Exception
	{
		List fieldSqlList = new ArrayList();
		List eventFieldSqlList = new ArrayList();
		try
		{
		if(list!=null&&list.size()>0)
		{
			for(String form:(List<String>)list)
			{
			// An entry with three parts, such as "12,orderform,header", deletes every field of
			// that section. An entry with four parts, such as "12,orderform,header,amount",
			// deletes one field.
			String[] forms=form.split(",");
			if(forms!=null&&forms.length==3)
			{
				
			String sqlSec="delete  from form_field"
				+" where entityid="+forms[0]
			    +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"'";
			String sqlFieldEvent="delete  from form_field_event"
				+" where entityid="+forms[0]
		     +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"'";
			fieldSqlList.add(sqlSec);
			eventFieldSqlList.add(sqlFieldEvent);
			// Skips the single-field statements for whole-section entries.
			continue;
			}
			String sqlField="delete  from form_field"
				+" where entityid="+forms[0]
			    +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"' and fldname='"+esc(forms[3])+"'";
			String sqlFieldEvent="delete  from form_field_event"
				+" where entityid="+forms[0]
		     +" and name='"+esc(forms[1])+"' and secname='"+esc(forms[2])+"' and fldname='"+esc(forms[3])+"'";
			// Delete filter detail
			if ("searchform".equals(forms[1]))
			{
			    // On searchform, the field's filter_detail rows for the entity are removed too,
			    // queued before the field delete.
			    String sqlFilterDetail = "delete from filter_detail where entityid = "+forms[0]+" and fieldname = '"+esc(forms[3])+"'";
				fieldSqlList.add(sqlFilterDetail);
			}
			fieldSqlList.add(sqlField);
			eventFieldSqlList.add(sqlFieldEvent);
			}
			// Field events run as one batch first, then fields and filter details as a second
			// batch.
			db.executeBatch(eventFieldSqlList);
			db.executeBatch(fieldSqlList);
		}
		}
		catch (Exception e)
		{
       		e.printStackTrace();
       		log.error("deleteFormInfo() [message]:" + e.getMessage() + " [String]:"+ e.toString());
       		throw new Exception(e.getMessage());
		}
		// The count includes any filter_detail statements, so two searchform field entries return
		// 4.
		return fieldSqlList.size();
	}
	/**
	 * Description:Convert Vector To FormEventlist
	 * 
	 * @param v
	 * @return List
	 */
	private List convertVectorToFormEventList(Vector v)
	{
		List formEventList= new ArrayList();
		// Preserves the Vector's row order.
		Iterator ite = v.iterator();
		while(ite.hasNext())
		{
			Hashtable ht = (Hashtable)ite.next();
			// Each row must hold every key the converter reads.
			formEventList.add(convertHasToFormEventVO(ht));
		}
		return formEventList;
	}
	
	/**
	 * Description:Convert Vector To FormFieldEventlist
	 * 
	 * @param v
	 * @return List
	 */
	private List convertVectorToFormFieldEventList(Vector v)
	{
		List formFieldEventList= new ArrayList();
		Iterator ite = v.iterator();
		while(ite.hasNext())
		{
			Hashtable ht = (Hashtable)ite.next();
			// Same row-by-row conversion, producing FormFieldEventVO objects.
			formFieldEventList.add(convertHasToFormFieldEventVO(ht));
		}
		return formFieldEventList;
	}
	
	/**
	 * Description:Convert Vector To FormList
	 * 
	 * @param v
	 * @return List
	 */
	private List convertVectorToFormList(DBManager db,Vector v)throws Exception
	{
		List formList= new ArrayList();
		Iterator ite = v.iterator();
		while(ite.hasNext())
		{
			Hashtable ht = (Hashtable)ite.next();
			// Each conversion runs its own event query.
			formList.add(convertHasToFormVO(db,ht));
		}
		return formList;
	}
	
	/**
	 * Description:Convert Vector To SectionList
	 * 
	 * @param v
	 * @return List
	 */
	private List convertVectorToFormSectionList(Vector v)throws Exception
	{
		List formList= new ArrayList();
		Iterator ite = v.iterator();
		while(ite.hasNext())
		{
			Hashtable ht = (Hashtable)ite.next();
			// The order of the Vector, and so the sequencekey order from the query, is kept.
			formList.add(convertHasToFormSectionVO(ht));
		}
		return formList;
	}
	
	
	
	/**
	 * Description:Convert Vector To Field List
	 * 
	 * @param v
	 * @return List
	 */
	private List convertVectorToFormFieldList(DBManager db,Vector v)throws Exception
	{
		List formList= new ArrayList();
		Iterator ite = v.iterator();
		while(ite.hasNext())
		{
			Hashtable ht = (Hashtable)ite.next();
			// Each conversion performs an EntityFieldDAO lookup.
			formList.add(convertHasToFormFieldVO(db,ht));
		}
		return formList;
	}
	
	/**
	 * Description:Convert Hashtable To FormEventVO
	 * 
	 * @param ht
	 * @return FormEventVO
	 */
	private FormEventVO convertHasToFormEventVO(Hashtable ht)
	{
		FormEventVO formEventVO = new FormEventVO();
		// Each key must be present and non-null, or toString throws NullPointerException.
		formEventVO.setEntityID(ht.get("entityid").toString());
		formEventVO.setFormName(ht.get("name").toString());
		formEventVO.setEventID(ht.get("eventid").toString());
		formEventVO.setEventInfo(ht.get("eventinfo").toString());
		formEventVO.setOpenstat(ht.get("openstat").toString());
		return formEventVO;
	}
	
	/**
	 * Description:Convert Hashtable To FormFieldEventVO
	 * 
	 * @param ht
	 * @return FormFieldEventVO
	 */
	private FormFieldEventVO convertHasToFormFieldEventVO(Hashtable ht)
	{
		FormFieldEventVO formEventVO = new FormFieldEventVO();
		formEventVO.setEntityID(ht.get("entityid").toString());
		formEventVO.setFormName(ht.get("name").toString());
		// secname and fldname are required here, which is why rows from form_event alone cannot
		// use this converter.
		formEventVO.setSecnNme(ht.get("secname").toString());
		formEventVO.setFieldName(ht.get("fldname").toString());
		formEventVO.setEventID(ht.get("eventid").toString());
		formEventVO.setEventInfo(ht.get("eventinfo").toString());
		formEventVO.setOpenstat(ht.get("openstat").toString());
		return formEventVO;
	}
	
	/**
	 * Description:Convert Hashtable To SectionVO
	 * 
	 * @param ht
	 * @return FormSectionVO
	 */
	private FormSectionVO convertHasToFormSectionVO(Hashtable ht)
	{
		FormSectionVO sectionVO = new FormSectionVO();
		sectionVO.setEntityID(ht.get("entityid").toString());
		sectionVO.setFormName(ht.get("name").toString());
		sectionVO.setSecnNme(ht.get("secname").toString());
		sectionVO.setSysType(ht.get("systype").toString());
		// sequencekey is kept as a String; getSectionMapField later parses it as an int.
		sectionVO.setSequencekey(ht.get("sequencekey").toString());
		sectionVO.setViewable(ht.get("viewable").toString());
		sectionVO.setDefaultwrap(ht.get("defaultwrap").toString());
		sectionVO.setWrapable(ht.get("wrapable").toString());
		sectionVO.setDescription(ht.get("description").toString());
		sectionVO.setDisplayName(ht.get("displayname").toString());
		return sectionVO;
	}
	
	/**
	 * Description:Convert Hashtable To FormVO
	 * 
	 * @param ht
	 * @return FormVO
	 * @throws Exception
	 */
	private FormVO convertHasToFormVO(DBManager db, Hashtable ht)throws Exception
	{
		FormVO formVO = new FormVO();
		formVO.setEntityID(ht.get("entityid").toString());
		formVO.setFormName(ht.get("name").toString());
		formVO.setDisplayName(ht.get("displayname").toString());
		formVO.setSysType(ht.get("systype").toString());
		formVO.setDescription(ht.get("description").toString());
		// Loads the form's events with a further query, ordered by eventid.
		formVO.setFormEventList(getFormEventVOList(db,ht.get("entityid").toString(),ht.get("name").toString()));
		return formVO;
	}
	
	/**
	 * Description:Convert Hashtable To FormFieldVO
	 * 
	 * @param ht
	 * @return FormFieldVO
	 * @throws Exception
	 */
	private FormFieldVO convertHasToFormFieldVO(DBManager db,Hashtable ht)
			throws Exception
	{
		FormFieldVO formFieldVO = new FormFieldVO();
		EntityFieldDAO dao = new EntityFieldDAO();
		// The entity-level field definition supplies display name, description and data type.
		EntityFieldVO efVO = dao.getEntityField(db, ht.get("entityid").toString(), ht.get("fldname").toString());
		formFieldVO.setEntityID(ht.get("entityid").toString());
		formFieldVO.setFormName(ht.get("name").toString());
		formFieldVO.setFieldName(ht.get("fldname").toString());
		formFieldVO.setDisplayName(efVO.getDisplayName());
		// The form-level displayname column goes into LableName, while DisplayName comes from the
		// entity field.
		formFieldVO.setLableName(ht.get("displayname").toString());
		formFieldVO.setSecnNme(ht.get("secname").toString());
		formFieldVO.setDescription(efVO.getDescription());
		formFieldVO.setHoldColNum(ht.get("dspcol").toString());
		formFieldVO.setSequencekey(ht.get("sequencekey").toString());
		formFieldVO.setInputType(ht.get("inputtype").toString());
		// These columns come from a left join or may not be selected at all, so a missing value
		// becomes "" instead of throwing.
		formFieldVO.setColable(ht.get("colable") != null ? ht.get("colable").toString() : "");
		formFieldVO.setReadonly(ht.get("readonly") != null ? ht.get("readonly").toString() : "");
		formFieldVO.setMustinit(ht.get("mustinit") != null ? ht.get("mustinit").toString() : "");
		formFieldVO.setDataType(efVO.getDataType());
		return formFieldVO;
	}
}
