/*
 * Reads and writes workflow process-type configuration in cfg_processtype, together with its
 * transition items in cfg_procconvert, and builds a component tree from org_functioncomponent.
 * Every query is a SQL string built by hand, with text passed through escape() and ids through
 * number(), and run on a DBManager. Results come back as Vectors of Hashtables and are copied into
 * VOs. The insert and update methods collect their statements into one list for a single
 * executeBatch call. That list comes from getInsertProcessConvertList, which always starts with a
 * delete for the type. Most readers log errors and return what they have built so far, while
 * getPjStatusVo, getComponentName and the tree methods rethrow.
 */
package com.galnevia.process.system.flow.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.org.vo.RoleInfoVO;
import com.galnevia.process.system.flow.vo.PjStatusVO;
import com.galnevia.process.system.flow.vo.ProcConverTypeVO;
import com.galnevia.process.system.flow.vo.ProcessConvertVO;
import com.galnevia.process.system.flow.vo.ProcessTypeVO;
import com.galnevia.process.system.flow.vo.TableVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ProcessTypeDAO
{
	/**
	 * Connection helper used by the instance methods and passed to getComponentName and
	 * UIDGenerator; getRoleInfoTree and getSequencekeyList take their own DBManager argument
	 * instead.
	 */
	private DBManager     dbm ;
	private static ILogger log;
	public ProcessTypeDAO(DBManager dbm)
	{
		 this.dbm=dbm;
	}
	/**
	 * One logger is shared by all instances and created once, when the class loads.
	 */
	static
	{
		log=LoggerManager.getInstance().create(ProcessTypeDAO.class.getName());
	}
	/**
	 * Doubles single quotes for a SQL string literal, so O'Neil becomes O''Neil; callers add the
	 * surrounding quotes themselves. String.valueOf turns a null value into the text null, so a
	 * null field is stored as that word inside quotes.
	 */
	private static String escape(Object value)
	{
		return String.valueOf(value).replace("'", "''");
	}
	/**
	 * Renders a numeric SQL literal. Null or blank input gives the keyword null; otherwise the
	 * trimmed text is parsed as a long, so ' 007 ' becomes 7. Non-numeric text throws
	 * NumberFormatException, and most callers call this while building SQL before their try block,
	 * so that exception reaches their caller.
	 */
	private static String number(String value)
	{
		if(value==null||value.trim().length()==0)
			return "null";
		return String.valueOf(Long.parseLong(value.trim()));
	}
	/**
	 * 根据类型编码拿出流程配置项对象
	 * @param type
	 */
	public ProcessTypeVO getProcessType(String type) throws Exception
	{
		// The VO is returned even when no row matches or parsing fails. With no match, the type is
		// left unset and every field keeps its default, so callers cannot test the result for
		// null.
		ProcessTypeVO vo=new ProcessTypeVO();
		StringBuffer sql=new StringBuffer();
		// A blank type renders as 'type=null', which matches no row under SQL null comparison.
		sql.append("select ")
		.append("name,")
		.append("description,")
		.append("relatedobject,")
		.append("executenumber,")
		.append("preconditiona,")
		.append("preconditionb,")
		.append("preconditionc")
		.append(",prephase,execcondition")
		.append(",lockobject")
		.append(" from  cfg_processtype where type=")
		.append(number(type));
		try
		{
			Vector v=new Vector();
			// Rows come back as Hashtables keyed by upper-case column names, which is why the
			// lookups below upper-case their keys.
			v=dbm.executeQueryVector3(sql.toString());
			 Iterator it=v.iterator();
			 // Only the first row returned is read.
			 if(it.hasNext())
			 {
				 Hashtable h=(Hashtable)it.next();
				 // A type with surrounding spaces passes number() but fails Integer.parseInt here;
				 // that exception is caught and only logged below.
				 vo.setType(Integer.parseInt(type));
				 vo.setDescription(h.get("description".toUpperCase()).toString());
				 vo.setName(h.get("name".toUpperCase()).toString());
				 String  relatedObject=h.get("relatedobject".toUpperCase()).toString();
				 if(relatedObject!=null&&relatedObject.length()>0)
					 vo.setRelatedObject(Integer.parseInt(relatedObject));
				 String executeNumber=h.get("executenumber".toUpperCase()).toString();
			     if(executeNumber!=null&&executeNumber.length()>0)
					 vo.setExecuteNumber(Integer.parseInt(executeNumber));
			     vo.setPreConditionA(h.get("preConditionA".toUpperCase()).toString());
			     vo.setPreConditionB(h.get("preConditionB".toUpperCase()).toString());
			     vo.setPreConditionC(h.get("preConditionC".toUpperCase()).toString());
				 String prePhase=h.get("prePhase".toUpperCase()).toString();
			     if(prePhase!=null&&prePhase.length()>0)
			    	 vo.setPrePhase(Integer.parseInt(prePhase));
			     vo.setExecCondition(h.get("ExecCondition".toUpperCase()).toString());
			     
			     // lockobject holds ';'-separated component ids. The raw value is kept as is, and
			     // the names resolved from the ids are stored as a separate string.
			     String lockobjectValue = h.get("LOCKOBJECT".toUpperCase()).toString();
			     vo.setLockobjectValue(lockobjectValue);
			     if(lockobjectValue==null||lockobjectValue.equals(""))
			     {}
			     else
			     {
			    	 String lockobjectName="";
				     // Each id costs one getComponentName query, and the names are joined with ';'
				     // in the same order. For example, '12;34' becomes 'NameA;NameB'. An id with
				     // no live component yields an empty name, so '12;99' gives 'NameA;'.
				     String[] arr = lockobjectValue.split(";");
				     for(int i=0;i<arr.length;i++)
				     {
				    	 if(i==0)
				    	 {
				    		 lockobjectName = getComponentName(dbm,arr[i]);
				    	 }
				    	 else
				    	 {
				    		 lockobjectName=lockobjectName+";"+getComponentName(dbm,arr[i]);
				    	 }
				     }
				     vo.setLockobjectName(lockobjectName);
			     }
			 }
		}
		catch(Exception e)
		{
			
	    	// A column key missing from the Hashtable makes toString() throw NullPointerException.
	    	// That and any other failure is only logged, and the VO filled so far is returned.
	    	log.info("Erroe occur while ProcessTypeDAO:getProcessTypeVO:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
		}
		return vo;
	}
	/**
	 * Lists every configured type in ascending type order, running one getProcessType call, and so
	 * one query, per id row. An exception from any of those calls ends the loop, and the types
	 * loaded so far are returned.
	 */
	public List getProcessTypeList()
	{
		List list=new ArrayList();
		StringBuffer sql=new StringBuffer();
		sql.append("select ")
		.append("type")
		.append(" from  cfg_processtype order by  type ");
		try
		{
			Vector v=new Vector();
			ProcessTypeVO vo=null;
			v=dbm.executeQueryVector3(sql.toString());
			 for(Iterator it=v.iterator();it.hasNext();)
			 {
				 Hashtable h=(Hashtable)it.next();
				 vo=null;
				 vo=getProcessType(h.get("type".toUpperCase()).toString());
				 list.add(vo);
			 }
		}
		catch(Exception e)
		{
	    	log.info("Erroe occur while ProcessTypeDAO:getProcessTypeList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());		
		}
		return list;
		
	}
	/**
	 * 插入一条流程配置项
	 * @param vo
	 * @return boolean
	 */
	public boolean insertProcessType(ProcessTypeVO vo,String[] array,String[] array2,String[] idarr) throws Exception
	{
	   // Text fields are quoted through escape(). Type, relatedObject, executeNumber, prePhase,
	   // modifyPerson and the DateUtil.convertDate result are appended unquoted, so they must
	   // already form valid SQL literals.
	   StringBuffer sql=new StringBuffer();
	   sql.append("insert into cfg_processtype(")
       .append("type,")
       .append("name,")
       .append("description,")
       .append("relatedobject,")
       .append("executenumber,")
       .append("preconditiona,")
       .append("preconditionb,")
       .append("preconditionc,")
       .append("modifydate,")
       .append("modifyperson")
       .append(",prephase,execcondition")
       .append(",lockobject")
       .append(") ")
       .append("values(")
       .append(vo.getType()).append(",")
       .append("'").append(escape(vo.getName())).append("'").append(",")
       .append("'").append(escape(vo.getDescription())).append("'").append(",")
       .append(vo.getRelatedObject()).append(",")
       .append(vo.getExecuteNumber()).append(",")
       .append("'").append(escape(vo.getPreConditionA())).append("'").append(",")
       .append("'").append(escape(vo.getPreConditionB())).append("'").append(",")
       .append("'").append(escape(vo.getPreConditionC())).append("'").append(",")
       .append(DateUtil.convertDate(vo.getModifyDate())).append(",")
       .append(vo.getModifyPerson()).append(",")
       .append(vo.getPrePhase()).append(",")
       .append("'").append(escape(vo.getExecCondition())).append("'").append(",")
       .append("'").append(escape(vo.getLockobjectValue())).append("'")
       .append(")");
	   // The type row goes first, followed by the transition statements. Those begin with a delete
	   // of all cfg_procconvert rows for this type, so saving replaces the whole transition set.
	   List sqllist=new ArrayList();
	   sqllist.add(sql.toString());
		
		// The statements are built outside the try. A failure while building them, such as
		// getPjStatusVo throwing or a non-numeric id, propagates to the caller instead of
		// returning false.
		List sqlups = getInsertProcessConvertList(array,idarr,vo,array2);
		if(sqlups!=null)
		{
			for(int i=0;i<sqlups.size();i++)
			{
				sqllist.add(sqlups.get(i).toString());
			}
		}
			
		try
		{
			dbm.executeBatch(sqllist);
		}
		catch(java.sql.SQLException e)
		{
			// SQL errors are logged with the full batch and rethrown carrying only their message.
			// Any other exception is logged and reported as false.
			log.error("insertProcessType()"+" [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sqlBatch]:"+sqllist.toString());
			throw new Exception(e.getMessage());
		}
		catch(Exception e)
		{
			
			log.info("Erroe occur while (insertProcessType):sqlBatch String is:"+sqllist.toString()+" and Exception info is:"+e.toString());	
			return false;
		}
		return true;
		
	}
	/**
	 * 更新一条流程配置项
	 * @param vo
	 * @return boolean
	 */
	public boolean updateProcessType(ProcessTypeVO vo,String[] array,String[] array2,String[] idarr) throws Exception
	{
	   // Uses the same literal rules as insertProcessType: escaped text in quotes, numeric getters
	   // and the converted date appended raw.
	   StringBuffer sql=new StringBuffer();
	   sql.append("update cfg_processtype set ")
	   .append("name=").append("'").append(escape(vo.getName())).append("'").append(",")
	   .append("description=").append("'").append(escape(vo.getDescription())).append("'").append(",")
	   .append("relatedobject=").append(vo.getRelatedObject()).append(",")
	   .append("ExecuteNumber=").append(vo.getExecuteNumber()).append(",")
	   .append("PreConditionA=").append("'").append(escape(vo.getPreConditionA())).append("'").append(",")
	   .append("PreConditionB=").append("'").append(escape(vo.getPreConditionB())).append("'").append(",")
	   .append("PreConditionC=").append("'").append(escape(vo.getPreConditionC())).append("'").append(",")
	   .append("ModifyDate=").append(DateUtil.convertDate(vo.getModifyDate())).append(",")
	   .append("ModifyPerson=").append(vo.getModifyPerson()).append(",")
	   .append("execcondition=").append("'").append(escape(vo.getExecCondition())).append("'").append(",")
	   .append("PrePhase=").append(vo.getPrePhase()).append(",")
	   .append("lockobject=").append("'").append(escape(vo.getLockobjectValue())).append("'")
	   .append(" where Type=").append(vo.getType());
	   List sqlups=new ArrayList();
	    
		List sqlups2 = getInsertProcessConvertList(array,idarr,vo,array2);
		if(sqlups2!=null)
			sqlups=sqlups2;
		
		// The update is appended after the transition statements, so the delete and inserts on
		// cfg_procconvert run first. If no cfg_processtype row has this type, the update changes
		// nothing, but the transition rows are still replaced.
		sqlups.add(sql.toString());
		try
		{
			dbm.executeBatch(sqlups);
		}
		catch(java.sql.SQLException e)
		{
			log.error("insertProcessType()"+" [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sqlBatch]:"+sqlups.toString());
			throw new Exception(e.getMessage());
		}
		catch(Exception e)
		{
	    	log.info("Erroe occur while 更新流程配置项(updateProcessType):sql String is:"+sql.toString()+" and Exception info is:"+e.toString());	
			return false;
		}
		return true;	
	}
	/**
	 * Refuses, by returning false without deleting anything, while cfg_process still has rows of
	 * this type. Otherwise it deletes the type row and its transition rows in one batch, and every
	 * failure is rethrown.
	 */
	public boolean delProcessType(String type) throws Exception
	{
	   // The type is normalised once so that the count and both deletes use the same literal. A
	   // blank type becomes null, which matches no rows, so the method deletes nothing and returns
	   // true.
	   type = number(type);
	   int i = CommonUtilFunction.getRowCountOfTable(dbm,"cfg_process "," where type="+type);
	   if(i>0)
		   return false;

	   //----------- 删除当前流程配置 ------------
	   StringBuffer builder = new StringBuffer();
	   builder.append("delete from  cfg_processtype where type= ").append(type);
	   
	   // Only cfg_processtype and cfg_procconvert are touched; template rows in
	   // cfg_procconverttemp are kept.
	   List sqls=new ArrayList();
	   sqls.add(builder.toString());
	   
	   //------------删除流程项配置 ------------
	   String sql2="delete from cfg_procconvert where type="+type;
	   sqls.add(sql2);
		try
		{
			dbm.executeBatch(sqls);
		}
		catch(java.sql.SQLException e)
		{
			log.error("delProcessType()"+" [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+builder.toString());
			throw new Exception(e.getMessage());
		}
		catch(Exception e)
		{
			log.info("Erroe occur while delProcessType:sql String is:"+builder.toString()+" and Exception info is:"+e.toString());
			throw new Exception(e.getMessage());				
		}
		return true;
	}
    /**
     * Reads one template item from cfg_procconverttemp, not cfg_procconvert, keyed by
     * tempconvertid.
     */
    public ProcessConvertVO getProcessConvertVO(String id)
    {
    	// An empty id becomes null, so the query finds no row and an empty VO is returned. A null
    	// id throws NullPointerException on equals.
    	if(id.equals(""))
    		id=null;
    	
    	ProcessConvertVO vo=new ProcessConvertVO();
    	StringBuffer sql=new StringBuffer();	
    	sql.append("select ")
    	.append("objectname,")
    	.append("objecttype,")
    	.append("objtablename,")
    	.append(" description,")
    	.append("relatedobject,")
    	.append("typename,optType")
    	.append(" from  cfg_procconverttemp where  tempconvertid= ")
    	.append(number(id));
		try
		{
			Vector v=new Vector();
			v=dbm.executeQueryVector3(sql.toString());
			 // Every matching row is visited, so if several share the id, the last row's values
			 // win.
			 for(Iterator it=v.iterator();it.hasNext();)
			 {
				 Hashtable h=(Hashtable)it.next();
			     // convertID receives the template id, not an id from cfg_procconvert.
			     vo.setConvertID(Integer.parseInt(id));
                 vo.setObjectName(h.get("objectName".toUpperCase()).toString());
                 String objType=h.get("objectType".toUpperCase()).toString();
                 if(objType!=null&&objType.length()>0)
				      vo.setObjectType(Integer.parseInt(objType));
                 vo.setObjTableName(h.get("objTableName".toUpperCase()).toString());
                 vo.setDescription(h.get("description".toUpperCase()).toString());
                 String  relatedObject=h.get("relatedobject".toUpperCase()).toString();
				 if(relatedObject!=null&&relatedObject.length()>0)
					 vo.setRelatedObject(Integer.parseInt(relatedObject));
				 String typeName=h.get("typename".toUpperCase()).toString();
			     vo.setTypeName(typeName);
			     String optType=h.get("optType".toUpperCase()).toString();
                 if(optType!=null&&optType.length()>0)
				      vo.setOptType(Integer.parseInt(optType));
			 }
		}
		catch(Exception e)
		{
			
	    	// Errors are logged and the partly filled VO is returned. A non-numeric id has already
	    	// thrown from number() above the try.
	    	log.info("Erroe occur while ProcessTypeDAO:getProcessConvertVO:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
		}
		return vo;
    	
    }
	/**
	 * Groups the saved transition rows of one type by typename into TableVO entries, running one
	 * extra query per distinct typename.
	 */
	public List getProcessConvertList(String type)
	{
		List list=new ArrayList();
		StringBuffer sql=new StringBuffer();
		sql.append("select distinct(typename) as typename ")
		.append(" from  cfg_procconvert where  type= ")
		.append(number(type));
		try
		{
			Vector v=new Vector();
			 v=dbm.executeQueryVector3(sql.toString());
			 for(Iterator it=v.iterator();it.hasNext();)
			 {
				 Hashtable h=(Hashtable)it.next();
				 	
				 TableVO tablevo = new TableVO();
				    //--------------- 类型名称----------
				 String typename = h.get("typename".toUpperCase()).toString();
				 StringBuffer sql2=new StringBuffer();
				 sql2.append("select tempconvertid ")
				    .append(",objectname")
				    .append(",sequencekey")
				    .append(",typename")
				    .append(" from   cfg_procconvert where  type= ").append(number(type))
				    .append(" and typename='").append(escape(typename)).append("'");
				 
				 Vector convert = new Vector();
				 convert = dbm.executeQueryVector3(sql2.toString());
				 String tempconvertid = "";
				 String objectnames= "";
				 String seqkey="";
				 for(Iterator iterator=convert.iterator();iterator.hasNext();)
				 {
					 Hashtable hashtable=(Hashtable)iterator.next();
					 // The ids and names are each followed by ';'. For example, rows (5,A) and
					 // (7,B) give typeValue '5;7;' and retNames 'A;B;'. The trailing separator
					 // disappears when getInsertProcessConvertList splits on ';', because
					 // String.split drops trailing empty strings.
					 tempconvertid=tempconvertid + hashtable.get("tempconvertid".toUpperCase()).toString()+";";
					 objectnames=objectnames+ hashtable.get("objectname".toUpperCase()).toString()+";";
					 // sequencekey is overwritten on each row, so the last row returned wins. The
					 // inner query has no order by, so which row comes last is up to the database.
					 seqkey=hashtable.get("sequencekey".toUpperCase()).toString();
				 }
				 
				 tablevo.key=seqkey;
				 tablevo.typeName=typename;
				 tablevo.typeValue=tempconvertid;
				 tablevo.retNames=objectnames;
				 // The numeric type id is looked up from the typename through
				 // ProcConverTypeVO.getTypeID.
				 tablevo.typeNameID=ProcConverTypeVO.getTypeID(typename);
				 list.add(tablevo);
			 }
		}
		catch(Exception e)
		{
	    	// A failure in any group ends processing, and the groups already added are returned.
	    	log.info("Erroe occur while ProcessTypeDAO:getProcessConvertList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());		
		}
		return list;
		
	}
	
	/**
	 * Only statuses with delflag=0 are listed, each loaded by its own getPjStatusVo query. The
	 * exception that call rethrows is caught here, and the statuses loaded so far are returned.
	 */
	public List getProjectStatusList(String type)
	{
		List list=new ArrayList();
		StringBuffer sql=new StringBuffer();
		sql.append("select projectstatusid  ")
		.append(" from  cfg_projectstatus  where  delflag=0 and type=")
		.append(number(type));
		
		try
		{
			Vector v=new Vector();
			PjStatusVO vo=null;
			v=dbm.executeQueryVector3(sql.toString());
			 for(Iterator it=v.iterator();it.hasNext();)
			 {
				 Hashtable h=(Hashtable)it.next();
				 vo=null;
				 vo=getPjStatusVo(h.get("projectStatusID".toUpperCase()).toString());
				 list.add(vo);
			 }
		}
		catch(Exception e)
		{
	    	log.info("Erroe occur while ProcessTypeDAO:getProjectStatusList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());		
		}
		return list;
	}
	
    /**
     * 读取全部流程表单，按 WFTYPE 分组
     * @return  key 为 WFTYPE，value 为该类型的表单记录 list
     */
    public Map getProcessFormsLists(){
        StringBuffer sql = new StringBuffer();
        sql.append("select wff.* from  workflow_form wff");
        
        // Groups every workflow_form row by its WFTYPE value, and each list keeps the query order.
        // For example, rows with WFTYPE A, B, A give {A=[row1,row3], B=[row2]}. A row without
        // WFTYPE is filed under the null key, which HashMap allows.
        Map map = new HashMap();
        try
        {
            Vector formpkidsVector = dbm.executeQueryVector3(sql.toString());
            
            for(int i = 0; i < formpkidsVector.size(); i++){
                Hashtable hashtable = (Hashtable)formpkidsVector.get(i);
                // A WFTYPE value that is not a String throws ClassCastException. This ends the
                // grouping, and the partial map is returned.
                String wftype = (String)hashtable.get("WFTYPE");
                List list = (List)map.get(wftype);
                if(list == null){
                    List templist = new ArrayList();
                    templist.add(hashtable);
                    map.put(wftype, templist);
                }else{
                    list.add(hashtable);
                }
            }  
        }
        catch (Exception e)
        {
            log.info("Erroe occur while ProcessTypeDAO:getProjectFormsList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
        }
        return map;
    }
	
	
	/**
	 * Unlike most readers here, this method logs and then rethrows failures, so callers such as
	 * getInsertProcessConvertList stop building statements.
	 */
	public PjStatusVO getPjStatusVo(String id) throws Exception
	{
		PjStatusVO vo=new PjStatusVO();
		StringBuffer sql=new StringBuffer();
		sql.append("select type,statusname,description from  cfg_projectstatus where projectStatusID=").append(number(id));
		
		try
		{
			Vector v=new Vector();
			v=dbm.executeQueryVector3(sql.toString());
	
			 Iterator it=v.iterator();
			 // Only the first row is used. With no match, the VO keeps its defaults and
			 // projectStatusID stays unset.
			 if(it.hasNext())
			 {
				 Hashtable h=(Hashtable)it.next();
				 vo.setProjectStatusID(Integer.parseInt(id));
				 vo.setDescription(h.get("description".toUpperCase()).toString());
				 vo.setStatusName(h.get("statusName".toUpperCase()).toString());
				 String  type=h.get("type".toUpperCase()).toString();
				 if(type!=null&&type.length()>0)
				     vo.setType(Integer.parseInt(type));
				 
				 vo.setProjectStatusID(Integer.parseInt(id));
			 }
		}
		catch(Exception e)
		{
			
	    	log.info("Erroe occur while ProcessTypeDAO:getPjStatusVo:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
	    	throw new Exception(e.getMessage());
		}
		return vo;
	}
	
	
	/**
	 * 生成流程项配置的 SQL：array 为 sequencekey，idarr 为以分号分隔的 id，array2 为类型编码
	 */
	private List getInsertProcessConvertList(String[] array,String[] idarr,ProcessTypeVO tvo,String[] array2)throws Exception
	{
		// Builds, without running them, the statements that replace a type's transition rows. The
		// branch taken depends on tvo.getRelatedObject().
		List   SQLList=new  ArrayList();
		String sqlcom ="";
		
		// The delete always comes first in the returned list. With idarr null, the list holds only
		// this delete, so saving then clears every transition row of the type.
		sqlcom = "delete from cfg_procconvert where type="+tvo.getType();
		SQLList.add(sqlcom);
		
		if(idarr==null)
    		return  SQLList;
		
		
		// Each inserted row takes a new id from UIDGenerator.getNewID(dbm,"convertid") while the
		// list is built, before any batch runs.
		UIDGenerator uuid=new UIDGenerator();
		long   maxconvertid;
		
		// array, idarr and array2 are read in parallel by index i, so array and array2 need at
		// least idarr.length entries or ArrayIndexOutOfBoundsException is thrown. An empty
		// idarr[i] splits into a single empty id.
		for(int i=0;i<idarr.length;i++)
		{
			String seqkey = array[i];
			String[] ids = idarr[i].split(";");
			
			long maxid = 0;
 
			// relatedObject 0, 1 and 5 share this branch. A typename that is a status switch
			// inserts one row from a project status; any other typename inserts one row per
			// template id.
			if(tvo.getRelatedObject()==0||tvo.getRelatedObject()==1||tvo.getRelatedObject()==5)
			{
				// The choice depends on whether the name ProcConverTypeVO returns for array2[i]
				// ends with the suffix 状态切换.
				if(ProcConverTypeVO.getTypeChineseName(array2[i]).endsWith("状态切换"))
				{
					maxid=uuid.getNewID(dbm,"convertid");
					StringBuffer builder = new StringBuffer();
					
					// Only ids[0] is used, and any further ids in idarr[i] are ignored. objecttype
					// is fixed at 0, and tempconvertid stores the status id read back from the VO.
					PjStatusVO pjstatusvo = getPjStatusVo(ids[0]);
					builder.append(" insert into cfg_procconvert(")
					       .append("convertid,")
					       .append("objectname,")
					       .append("objecttype,")
					       .append("description,")
					       .append("relatedobject,")
					       .append("typename,")
					       .append("sequencekey,")
					       .append("tempconvertid,")
					       .append("type")
					       .append(") values(")
					       .append(maxid)
					       .append(",").append("'").append(escape(pjstatusvo.getStatusName())).append("'")
					       .append(",").append("0")
					       .append(",").append("'").append(escape(pjstatusvo.getDescription())).append("'")
					       .append(",").append(tvo.getRelatedObject())
					       .append(",").append("'").append(escape(ProcConverTypeVO.getTypeChineseName(array2[i]))).append("'")
					       .append(",").append("'").append(escape(seqkey)).append("'")
					       .append(",").append(pjstatusvo.getProjectStatusID())
					       .append(",").append(tvo.getType())
					       .append(")");
						       SQLList.add(builder.toString());    
				}
				else
				{
					// One row is inserted per id. For example, idarr[i]='5;7' with array[i]='K'
					// adds two inserts, both with sequencekey 'K', with tempconvertid 5 and 7.
					for(int j=0;j<ids.length;j++)
					{
						StringBuffer sqlbuffer=new StringBuffer();
					
						maxconvertid=uuid.getNewID(dbm,"convertid");
						
						// The template is read before the empty-id check below, and
						// getProcessConvertVO turns an empty id into a miss by itself. The null
						// assigned next makes number() write SQL null for tempconvertid.
						ProcessConvertVO convertvo = getProcessConvertVO(ids[j]);
						if(ids[j].equals(""))
				    		ids[j]=null;
						sqlbuffer.append(" insert into cfg_procconvert(")
					    .append("convertid,")
					    .append("objectname,")
					    .append("objecttype,")
					    .append("objtablename,")
					    .append("description,")
					    .append("relatedobject,")
					    .append("typename,")
					    .append("sequencekey,")
					    .append("tempconvertid,")
					    .append("type)")
					    .append(" values(")
					    .append(maxconvertid)
					    .append(",").append("'").append(escape(convertvo.getObjectName())).append("'")
					    .append(",").append(convertvo.getObjType())
					    .append(",").append("'").append(escape(convertvo.getObjTableName())).append("'")
					    .append(",").append("'").append(escape(convertvo.getDescription())).append("'")
					    .append(",").append(convertvo.getRelatedObject())
					    .append(",").append("'").append(escape(ProcConverTypeVO.getTypeChineseName(array2[i]))).append("'")
					    .append(",").append("'").append(escape(seqkey)).append("'")
					    .append(",").append(number(ids[j]))
					    .append(",").append(tvo.getType())
					    .append(")");
					    SQLList.add(sqlbuffer.toString());    
					}
				}
			}
			else if(tvo.getRelatedObject()==11||tvo.getRelatedObject()==12||tvo.getRelatedObject()==119)
			{
				maxid = uuid.getNewID(dbm,"convertid");
				WorkFlowDAO wfdao=new WorkFlowDAO();
				
				// WorkFlowDAO.getStatusinfo receives the id and relatedObject as strings. Its
				// statname becomes objectname, and description is stored empty.
				StatusVO statusvo = wfdao.getStatusinfo(dbm,ids[0],String.valueOf(tvo.getRelatedObject()));
				StringBuffer builder = new StringBuffer();
				
				builder.append(" insert into cfg_procconvert(")
				       .append("convertid,")
				       .append("objectname,")
				       .append("objecttype,")
				       .append("description,")
				       .append("relatedobject,")
				       .append("typename,")
				       .append("sequencekey,")
				       .append("tempconvertid,")
				       .append("type")
				       .append(") values(")
				       .append(maxid)
				       .append(",").append("'").append(escape(statusvo.getStatname())).append("'")
				       .append(",").append("0")
				       .append(",").append("''")
				       .append(",").append(tvo.getRelatedObject())
				       .append(",").append("'").append(tvo.getRelatedObject()==11?"变更":tvo.getRelatedObject()==12?"维护":"发布").append("状态切换'")
				       .append(",").append("'").append(escape(seqkey)).append("'")
				       .append(",").append(number(ids[0]))
				       .append(",").append(tvo.getType())
				       .append(")");
					SQLList.add(builder.toString());   					
			}
			else if(tvo.getRelatedObject()==21)
			{
				maxconvertid=uuid.getNewID(dbm,"convertid");
			    String xmmc = "";
			    if(ids[0].equals("0"))
			    	xmmc = "开启";
			    else if(ids[0].equals("1"))
			    	xmmc = "未开启";
			    else if(ids[0].equals("2"))
			    	xmmc = "关闭";
			    StringBuffer builder = new StringBuffer();
			    builder.append(" insert into cfg_procconvert(")
			    .append("convertid,")
			    .append("objectname,")
			    .append("objecttype,")
			    .append("description,")
			    .append("relatedobject,")
			    .append("typename,")
			    .append("sequencekey,")
			    .append("tempconvertid,")
			    .append("type)")
			    .append(" values(")
			    .append(maxconvertid)
			    .append(",").append("'").append(xmmc).append("'")
			    .append(",").append("0")
			    .append(",").append("''")
			    .append(",").append(tvo.getRelatedObject())
			    .append(",").append("'").append("WBS元素管控状态切换").append("'")
			    .append(",").append("'").append(escape(seqkey)).append("'")
			    .append(",").append(number(ids[0]))
			    .append(",").append(tvo.getType())
			    .append(")");
			    SQLList.add(builder.toString());
			}
			else
			{
				// Every other relatedObject inserts one template-based row per id, as the
				// non-status path above does.
				for(int j=0;j<ids.length;j++)
				{
					StringBuffer sqlbuffer=new StringBuffer();
				
					maxconvertid=uuid.getNewID(dbm,"convertid");
					
					ProcessConvertVO convertvo=getProcessConvertVO(ids[j]);
					if(ids[j].equals(""))
			    		ids[j]=null;
					sqlbuffer.append(" insert into cfg_procconvert(")
				    .append("convertid,")
				    .append("objectname,")
				    .append("objecttype,")
				    .append("objtablename,")
				    .append("description,")
				    .append("relatedobject,")
				    .append("typename,")
				    .append("sequencekey,")
				    .append("tempconvertid,")
				    .append("type)")
				    .append(" values(")
				    .append(maxconvertid)
				    .append(",").append("'").append(escape(convertvo.getObjectName())).append("'")
				    .append(",").append(convertvo.getObjType())
				    .append(",").append("'").append(escape(convertvo.getObjTableName())).append("'")
				    .append(",").append("'").append(escape(convertvo.getDescription())).append("'")
				    .append(",").append(convertvo.getRelatedObject())
				    .append(",").append("'").append(escape(ProcConverTypeVO.getTypeChineseName(array2[i]))).append("'")
				    .append(",").append("'").append(escape(seqkey)).append("'")
				    .append(",").append(number(ids[j]))
				    .append(",").append(tvo.getType())
				    .append(")");
				   SQLList.add(sqlbuffer.toString());
				}
			}
	
		}
		
		return   SQLList;
	}
	/**
	 * Lists distinct template typenames for one relatedobject, leaving out the names in values, a
	 * ';'-separated string. The exclusion list comes from CommonUtilFunction.getBatchSqlForString
	 * and is placed after 'not in'.
	 */
	public List getDownList(String values, String relatedobject)
	{
		List list=new ArrayList();
		StringBuffer sql=new StringBuffer();
		String uuids = values;
		// Both arguments must be non-null, since equals and length are called on them directly. An
		// empty relatedobject renders as 'relatedobject=null', which matches nothing, so an empty
		// list comes back.
		if(relatedobject.equals(""))
			relatedobject = null;
		// An empty values string drops the exclusion clause entirely.
		if(uuids.length()>0)
		{
			
			sql.append("select distinct(typename) as typename ")
			   .append(" from  cfg_procconverttemp ")
			   .append(" where  typename not in").append(CommonUtilFunction.getBatchSqlForString(uuids.split(";"))).append("")
			   .append(" and relatedobject=").append(number(relatedobject));
		}
		else
		{
			sql.append("select distinct(typename) as typename ")
			   .append(" from  cfg_procconverttemp ")
			   .append(" where  relatedobject=").append(number(relatedobject));
		}
		
		
		try
		{
			Vector v=new Vector();
			v=dbm.executeQueryVector3(sql.toString());
			 for(Iterator it=v.iterator();it.hasNext();)
			 {
				 Hashtable h=(Hashtable)it.next();
				 list.add(h.get("typename".toUpperCase()).toString());
			 }
		}
		catch(Exception e)
		{
	    	log.info("Erroe occur while ProcessTypeDAO:getDownList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());		
		}
		return list;
	}
	/**
	 * Lists the template items of one typename and relatedObject in tempconvertid order, one
	 * ProcessConvertVO per row.
	 */
	public List getProcessConvertTempList(String typename, String relatedObject)
	{
		List list=new ArrayList();
		StringBuffer sql=new StringBuffer();	
		sql.append("select ")
		.append("tempconvertid,")
		.append("objectname,")
		.append("objecttype,")
    	.append("objtablename,")
    	.append("opttype")
    	.append(" from  cfg_procconverttemp where  typename=").append("'").append(escape(typename)).append("'")
    	.append(" and relatedObject=").append(number(relatedObject))
    	.append(" order by  tempconvertid ");

		try
		{
			Vector v=new Vector();
			v=dbm.executeQueryVector3(sql.toString());
			 for(Iterator it=v.iterator();it.hasNext();)
			 {
				 
				 Hashtable h=(Hashtable)it.next();
				 ProcessConvertVO vo=new ProcessConvertVO();
			     vo.setConvertID(Integer.parseInt(h.get("tempconvertid".toUpperCase()).toString()));
                 vo.setObjectName(h.get("objectName".toUpperCase()).toString());
                 // objectType is parsed without the blank check that optType gets. A blank value
                 // ends the loop through the catch, returning the rows read so far.
                 int objectType = Integer.parseInt(h.get("objectType".toUpperCase()).toString());
                 vo.setObjectType(objectType);
                 // An objectType of 0 gets the first label, and every other value gets the second.
                 vo.setObjTypeName(objectType==0?"估算":"计划");
                 vo.setObjTableName(h.get("objTableName".toUpperCase()).toString());
                 String optType=h.get("optType".toUpperCase()).toString();
                 if(optType!=null&&optType.length()>0)
				      vo.setOptType(Integer.parseInt(optType));
			     list.add(vo);
			 }
		}
		catch(Exception e)
		{
			
	    	log.info("Erroe occur while ProcessTypeDAO:getProcessConvertTempList:sql String is:"+sql.toString()+" and Exception info is:"+e.toString());
		}
		return list;
	}
	
	  /**
	  *  得到资源树组织结构名称
	  */
	  public RoleInfoVO getRoleInfoTree(DBManager dbm,int popedom,String rootname)throws Exception 
	  {
		 // Builds the component tree for componentType=popedom under a synthetic root named
		 // rootname. It queries through the dbm argument, not the field.
		 Vector v = null;
		 Map map = new HashMap();
		 StringBuffer builder = new StringBuffer();
		 builder.append("select componentID,componentName,parentComponentID,description,componentType,")
		          .append("sequencekey,modifyPerson,modifydate,islock from org_functioncomponent ")
		          .append("where componentType=").append(popedom);
		 // Each popedom excludes one fixed component id, both as a node and as a parent. Popedom 4
		 // and 3 have their own id, and all other values share a third.
		 if (popedom == 4)
		   builder.append(" and delflag=0 and parentComponentID!=415 and componentID!=415");
		 else if (popedom == 3)
		   builder.append(" and delflag=0 and parentComponentID!=308 and componentID!=308");
		 else
		   builder.append(" and delflag=0 and parentComponentID!=1015 and componentID!=1015");
		
		  RoleInfoVO orgvo = null;
		  try 
		  {
		   v = dbm.executeQueryVector3(builder.toString());
		   for(Iterator iterator = v.iterator(); iterator.hasNext(); )
		   {
			    Hashtable hash = (Hashtable)iterator.next();
			    // A component is kept when its id string is contained in
			    // GlobalVariable.global_componentid, or is not contained in global_allcomponentid.
			    if (GlobalVariable.global_componentid.contains(hash.get("COMPONENTID").toString()) || !GlobalVariable.global_allcomponentid.contains(hash.get("COMPONENTID").toString())) {
			     orgvo = new RoleInfoVO();
			     orgvo.setComponentID(Integer.parseInt(hash.get("COMPONENTID").toString()));
			     orgvo.setComponentName(hash.get("COMPONENTNAME").toString());
			     orgvo.setParentComponentID(Integer.parseInt(hash.get("PARENTCOMPONENTID").toString()));
			     
			     orgvo.setSequenceKey(hash.get("SEQUENCEKEY").toString());
			     orgvo.setIsLock(Integer.parseInt(hash.get("ISLOCK").toString()));
			     // The map is keyed by sequencekey, so when two kept rows share a sequencekey,
			     // only the later one survives.
			     map.put(orgvo.getSequenceKey(), orgvo);
			     
			    }
		   }
		
		   List list = new ArrayList();
		   // The ordered key list sets the sibling order of the tree. Only components found both
		   // in the map and in this list reach the tree.
		   ArrayList arr = getSequencekeyList(dbm,popedom);
		   for(int i = 0;i < arr.size();i++){
		    RoleInfoVO vvo = (RoleInfoVO)map.get((String)arr.get(i));
		    if(vvo!=null){
		     list.add(vvo);
		    }
		   }
		
		   return  convert(list,rootname);
		  }
		  catch(Exception e)
		  {
		   log.error(e.getMessage());
		   throw new Exception(e.getMessage());
		  }
	  }
	
	  /**
	  *  得到定义的资源树组织结构中所有sequencekey
	  */
	  
	  public ArrayList getSequencekeyList(DBManager dbm,int popedom)throws Exception 
	  {
		 // Returns the sequencekeys for componentType=popedom in ascending order. Popedom 4
		 // excludes its own fixed id, and every other value excludes the id that getRoleInfoTree
		 // excludes for popedom 3.
		 ArrayList list = new ArrayList();
		 StringBuffer builder = new StringBuffer();
		 builder.append("select sequencekey from org_functioncomponent ")
		          .append("where componentType="+popedom);
		 if (popedom == 4)
		  builder.append(" and delflag=0 and parentComponentID!=415 and componentID!=415 order by sequencekey");
		 else
		  builder.append(" and delflag=0 and parentComponentID!=308 and componentID!=308 order by sequencekey");
		
		 Vector v = null;
		
		 try
		 {
		  v = dbm.executeQueryVector3(builder.toString());
		  for(Iterator iterator = v.iterator(); iterator.hasNext();)
		  {
		   Hashtable hash = (Hashtable)iterator.next();
		   list.add(hash.get("SEQUENCEKEY").toString());
		  }
		 }
		 catch(Exception e)
		 {
		  log.error(e.getMessage());
		  throw new Exception(e.getMessage());
		 }
		
		 return list;
	  }
	
	  private RoleInfoVO convert(List v,String name)
	  {
		 // The synthetic root has componentID 0, so components whose parentComponentID is 0 become
		 // its top-level children.
		 RoleInfoVO ckvo = new RoleInfoVO();
		 ckvo.setComponentID(0);
		 ckvo.setComponentName(name);
		 ckvo.setPopedom(0);
		 ckvo.setIsLock(0);
		 return getRootOrg(ckvo, v);
	  }
	
	  private RoleInfoVO getRootOrg(RoleInfoVO parentOrg, List allOrg)
	  {
		 RoleInfoVO parent = null;
	
		 // Walks the tree depth-first. Each matching child is copied, filled with its own children
		 // by recursion, then added to parentOrg.allChild in list order. Every call scans the
		 // whole list, so the cost grows with the square of its size. A component whose parent is
		 // not in the list is never attached, and parent links must not form a cycle.
		 for (int i = 0; i < allOrg.size(); i++) 
		 {
		  RoleInfoVO rv = (RoleInfoVO)allOrg.get(i);
		  if (parentOrg.getComponentID() == rv.getParentComponentID())
		  {
		   parent = new RoleInfoVO();
		   parent.setComponentID(rv.getComponentID());
		   parent.setComponentName(rv.getComponentName());
		   parent.setParentComponentID(rv.getParentComponentID());
		   parent.setPopedom(rv.getPopedom());
		   parent.setSequenceKey(rv.getSequenceKey());
		   parent.setIsLock(rv.getIsLock());
		   parent = getRootOrg(parent, allOrg);
		   parentOrg.allChild.add(parent);
		  }
		 }
	
		 return parentOrg;
	  }
	  
	  /**
	   * Returns the name of the first live component with this id, or an empty string when none
	   * matches. A non-numeric id throws from number() before the query, and query errors are
	   * logged and rethrown.
	   */
	  public String getComponentName(DBManager dbm,String componentid) throws Exception
	  {
		 String name = "";
		 StringBuffer builder = new StringBuffer();
		 builder.append("select componentName from org_functioncomponent ")
		 	.append("where delflag=0 and  componentID="+number(componentid));
		
		 Vector v = null;
		 
		 try 
		 {
		  v = dbm.executeQueryVector3(builder.toString());
		  for(Iterator iterator = v.iterator(); iterator.hasNext(); )
		  {
		   Hashtable h = (Hashtable)iterator.next();
		   
		   name = h.get("COMPONENTNAME").toString();
		   break;
		  }
		 }
		 catch(Exception e)
		 {
		  log.error(e.getMessage());
		  throw new Exception(e.getMessage());
		 }
		
		 return name;
	  }
    
	public static void main(String[] args)
	{
	}

}
