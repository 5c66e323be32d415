/*
 * Decides whether a workflow transition line may be taken by checking its configured conditions
 * against the current process instance, and keeps named lists of user ids. Callers set the process
 * definition id, the process instance id, the task id and, optionally, a DBManager, then call
 * check with a line id. check maps the engine ids to internal flow and step ids through FlowMap
 * and FlowInsMap, parses the line's JSON condition list and routes each condition to a typed
 * comparator: string, number, date or list. Values come from form data stored on the workflow
 * step, from the business entity, from recorded approval operations or from workflow globals. The
 * dbm field is cleared at the end of every check, so a supplied manager serves a single call.
 */
package com.galnevia.bpm.engine.service;

import com.galnevia.bpm.config.WorkflowManager;
import com.galnevia.bpm.config.vo.WLineInfoChange;
import com.galnevia.bpm.engine.EngineGenerator;
import com.galnevia.bpm.engine.FlowMap;
import com.galnevia.bpm.engine.OperManager;
import com.galnevia.bpm.engine.imp.IWorkflow;
import com.galnevia.bpm.engine.imp.WorkflowImpFactory;
import com.galnevia.bpm.form.vo.GlobalVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.bpm.process.FlowInsMap;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.TaskService;
import org.activiti.engine.impl.variable.SerializableType;
import org.activiti.engine.task.Task;

public class ConditionService extends SerializableType implements Serializable{
	
	protected static ILogger log  = LoggerManager.getInstance().create(MainPageService.class.getName());	
	protected static final long serialVersionUID = 1L;
	protected static final List<String> emptyUserList = Arrays.asList("-1");
	protected List<String> testUsers = Arrays.asList("1","2","3");
	/**
	 * Engine-side ids. check and getObjValue translate them into internal flow and step ids before
	 * any lookup.
	 */
	protected String processDefId;
	protected String processInsanceId;
	protected String taskInstanceId;
	
	/**
	 * Created lazily by either setUsers overload; getUsers(String) dereferences it, so one
	 * setUsers call must come before it.
	 */
	protected Map<String,List<String>> usersMap;
	
	/**
	 * Per entity category, these property names are read directly from the business object as
	 * strings or dates. Any other property name goes through the work-item field definitions
	 * instead.
	 */
	private static final List<String> contractNames = Arrays.asList("contractcode","contractname","a_part","b_part","enduser");
	private static final List<String> contractDateNames = Arrays.asList("subscribedate");
	private static final List<String> pjNames = Arrays.asList("projectcode","projectname");
	private static final List<String> pjDateNames = Arrays.asList("requirestartdate","requireenddate");
	private static final List<String> simpNames = Arrays.asList("code","name");
	private static final List<String> simpDateNames = Arrays.asList("createdate");
	private static final List<String> finNames = Arrays.asList("code","name");
	private static final List<String> finDateNames = Arrays.asList("createdate","occurdate");
	private static final List<String> phaseNames = Arrays.asList("phasename");
	private static final List<String> taskNames = Arrays.asList("taskname");
	
	/**
	 * When null, check opens its own connection and closes it afterwards; check resets this to
	 * null in every case.
	 */
	private DBManager dbm = null;
	
	/**
	 * 获取流程实例ID
	 * @return
	 */
	public String getProcessInstanceId() {
		return processInsanceId;
	}
	
	/**
	 * 获取任务实例ID
	 * @return
	 */
	public String getTaskInstanceId() {
		return taskInstanceId;
	}
	
	
	/**
	 * 设置任务实例ID
	 * @param tId
	 */
	public void setTaskInstanceId(String tId) {
		this.taskInstanceId =  tId;
	}
	
	/**
	 * 设置流程实例ID
	 * @param pii
	 */
	public void setProcessInsanceId(String pii) {
		this.processInsanceId = pii;
	}
	
	/**
	 * 设置dbmanager
	 * @param dbm
	 */
	public void setDBManager(DBManager dbm){
		this.dbm = dbm;
	}
	
	/**
	 * 获取流程定义ID
	 * @return
	 */
	public String getProcessDefId(){
		return processDefId;
	}


	
	/**
	 * Reads a variable local to the process instance execution from the Activiti runtime service.
	 */
	private Object getPIVal(String key) {
		return EngineGenerator.genEngine().getRuntimeService()
		.getVariableLocal(this.getProcessInstanceId(), key);
	}
	
	
		
	/**
	 * Form data recorded on the current workflow step takes precedence; the entity's own value is
	 * read only when the form has none. A task id that matches no task makes singleResult return
	 * null and the next line throw, which check turns into a false result.
	 */
	private String getObjValue(DBManager dbm, int etype,int oid,String objName, boolean b)throws Exception{
		FlowMap flowMap = new FlowMap(dbm);
		
		FlowInsMap flowInsMap = new FlowInsMap(dbm);
		
		int flowId = flowMap.toVPFlow(getProcessDefId());
		int flowInsId = flowInsMap.toVPFlow(this.processInsanceId);
		
		TaskService taskService = EngineGenerator.genEngine().getTaskService();
		Task task = taskService.createTaskQuery().taskId(getTaskInstanceId()).singleResult();
        
		// The task definition key locates the configured flow step, while the task id locates the
		// instance step.
		String taskRefId = task.getTaskDefinitionKey();

		
		int flowStepId = flowMap.toVPFlowStep(flowId,taskRefId);
		int flowInsStepId = flowInsMap.toVPFlowStep(flowInsId, this.getTaskInstanceId());
		
		
		String value = new WFFormUtils().getObjectValue(dbm, etype+"", flowId+"", flowInsId+"", 
				flowStepId+"", flowInsStepId, objName);
		if (value==null){
			value = EntityUtils.getValue(dbm,etype,oid,objName,b);
		}
		return value;	
	}
	
	
	/**
	 * All conditions on the line must hold, and the loop stops at the first false one. On any
	 * exception the error is logged and false is returned.
	 */
	public boolean check(String taskDefKey,String linedefId){
		
		String pdId = getProcessDefId();
		
		// With no process definition, the line passes without any condition being read.
		if (pdId==null) return true;
		
		// Records whether this call owns the connection, so the finally block closes only a
		// connection it opened.
		boolean inner = false;
		if (dbm==null){
			inner =true;
		}		
		
		boolean bval = true;
		try {
			//未传入连接时自行创建
			if (dbm==null) {
				dbm=new DBManager();
				dbm.newConnection();
			}
			
			// A supplied manager whose connection was closed is reconnected rather than rejected.
			if (dbm.conn.isClosed()){
				dbm.newConnection();
			}
		
			
			
			

		
		//先定位工作流流程配置的step和流程实例表的step	
		
		FlowMap flowMap = new FlowMap(dbm);
		
		FlowInsMap flowInsMap = new FlowInsMap(dbm);
		
		int flowId = flowMap.toVPFlow(pdId);
		int flowInsId = flowInsMap.toVPFlow(this.processInsanceId);
		
		WorkflowManager wfm = new WorkflowManager(dbm);
		
		
		
		//流程变量中的实体类型和对象ID
		int entityId =Integer.valueOf(getPIVal("ENTITYID").toString());
		int objectId =Integer.valueOf(getPIVal("OBJECTID").toString());
		
		// An empty condition array skips the loop, leaving bval true.
		WLineInfoChange[] lics = WLineInfoChange.jsonArrayToBean(wfm.getWLine(flowId, linedefId).linecond);
		WFFormUtils utils = new WFFormUtils();
		WorkitemConfiguration wc = new WorkitemConfiguration();
		WorkItem item = wc.getWorkitem(entityId);
		
		for (int i=0;i<lics.length;i++){
			
			WLineInfoChange lic = lics[i];
			
			//xzbl 0:全局变量，1：审批意见及流转率，2：表单对象
			String xzbl = lic.getXzbl();
			String prop = lic.getJtblz();
			String pvVal = lic.getParavalue();
			String op = lic.getTj();
			
			// The entity type chooses which property lists apply, for example entity 9 uses the
			// contract lists. If the entity type matches no branch, otherObj stays false and this
			// condition leaves bval unchanged.
			if ("2".equals(xzbl)) {
			boolean otherObj = false;
			if (entityId ==9 ){
				if (contractNames.contains(prop)){
					bval = this.checkStringCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);				
				}else if (contractDateNames.contains(prop)){
					bval = this.checkDateCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);
				}else{
					otherObj = true;
				}
			}else if (EntityUtils.isFinObject(entityId)){
				if (finNames.contains(prop)){
					bval = this.checkStringCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);				
				}else if (finDateNames.contains(prop)){
					bval = this.checkDateCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);
				}else{
					otherObj = true;
				}				
			}else if (EntityUtils.isPhaseObject(entityId)){
				if (phaseNames.contains(prop)){
					bval = this.checkStringCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);				
				}else{
					otherObj = true;
				}				
			}else if (EntityUtils.isSimpleObject(entityId)){
				if (simpNames.contains(prop)){
					bval = this.checkStringCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);				
				}else if (simpDateNames.contains(prop)){
					bval = this.checkDateCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);
				}else{
					otherObj = true;
				}				
			}else if (EntityUtils.isWBSObject(entityId)){
				if (taskNames.contains(prop)){
					bval = this.checkStringCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);				
				}else{
					otherObj = true;
				}				
			}else if (entityId==0||entityId==1){
				//项目级别的生命周期和项目
				if (pjNames.contains(prop)){
					bval = this.checkStringCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);				
				}else if (pjDateNames.contains(prop)){
					bval = this.checkDateCond(getObjValue(dbm,entityId,objectId,prop,true), op, pvVal);
				}else{
					otherObj = true;
				}				
			}else if (EntityUtils.isDocObject(entityId)){	
				otherObj=true;				
			}
			
			// A property that is not read directly is typed by its work-item field. Datatype 0
			// compares as a string, 2 and 4 as numbers, 8 as a date, and 11, 12, 15 and 16 as
			// lists. A missing field or any other datatype leaves bval unchanged.
			if (otherObj){
				WorkitemField field = item.getField(prop);
				if (field!=null){
					String wfVal = null;
					// The value stored on the current instance step overrides the entity value
					// whenever it is non-null.
					if (this.getTaskInstanceId()!=null){
						int flowInsStepId = flowInsMap.toVPFlowStep(flowInsId, this.getTaskInstanceId());
						wfVal = utils.getWorkFlowObjVal(dbm, 
								"", String.valueOf(flowId), String.valueOf(flowInsId), flowInsStepId, prop);
					}
					
					switch (field.getType().getDatatype()) {
					case 0:
						bval = this.checkStringCond(wfVal==null?getObjValue(dbm,entityId,objectId,prop,false):wfVal, op, pvVal);				
						break;
					case 2:
					case 4:
						bval = this.checkNumCondDouble(wfVal==null?getObjValue(dbm,entityId,objectId,prop,false):wfVal, op, pvVal);	
						break;
					case 8:
						bval = this.checkDateCond(wfVal==null?getObjValue(dbm,entityId,objectId,prop,false):wfVal, op, pvVal);
						break;
					case 11:
					case 12:
					case 15:
					case 16:
						bval = this.checkListCond(wfVal==null?getObjValue(dbm,entityId,objectId,prop,false):wfVal, op, pvVal);
						break;
					}
				}
			}
			
			
			}else if ("1".equals(xzbl)){
				// Without a task, check returns the current result at once, so the remaining
				// conditions are not evaluated.
				if (getTaskInstanceId()==null) return bval;
				if ("opinion".equalsIgnoreCase(prop)){
					IWorkflow wrf = WorkflowImpFactory.getWorkflowImp();
					wrf.setDBManager(dbm);
					// The operation is stored against the top-level task. It is read directly when
					// the current task is that task, and as a process variable otherwise.
					String topId = EngineGenerator.genEngine().getTopLevelId(getTaskInstanceId());
					String oper;
					if (topId.equals(getTaskInstanceId())){
						oper = wrf.getOper(processInsanceId, topId, "WF.OPER");
					}else{
						oper = wrf.getPVariableValue(processInsanceId, topId, "WF.OPER");
					}
					// An empty operation is mapped to SYS_NULL, so a list condition can match an
					// explicit no-opinion value.
					if (oper==null||oper.length()==0) oper = "SYS_NULL";
					bval = this.checkListCond(new OperManager(dbm).getOperString(oper), op, pvVal);
				}else if ("passport".equalsIgnoreCase(prop)){
					// The pass rate covers the engine tasks that feed this line plus the current
					// task. Only tasks with a recorded operation count, and any operation other
					// than SYS_REFUSE or SYS_PASSLESS counts as passed.
					List<String> defids = EngineGenerator.genEngine().getLineFromTaskDefIds(processDefId, linedefId);
					// 从vp工作流获取当前流程的任务实例
					WFProductor productor = new WFProductor("1",dbm);
					List<String> tInsIds = productor.getEngTasks(flowId,flowInsId,defids);
					tInsIds.add(getTaskInstanceId());
					if (tInsIds.size() > 0) {
						double val=0.0;
						int tmpVal = 0;
						int finishedCnt = 0;
						IWorkflow wrf = WorkflowImpFactory.getWorkflowImp();
						for (int j = 0; j < tInsIds.size(); j++) {
							String str = wrf.getOper(processInsanceId, tInsIds.get(j), "WF.OPER");
							if (str!=null){
								++tmpVal;
								if ((!"SYS_REFUSE".equalsIgnoreCase(str)) && !"SYS_PASSLESS".equalsIgnoreCase(str)){
									++finishedCnt;
								}
							}
						}
						
						// When no task has an operation, this condition is skipped and bval
						// keeps its current value.
						if (new Double(tmpVal).doubleValue()==0) continue;
						
						// Example: three tasks with operations, one of them SYS_REFUSE, gives 2/3
						// ≈ 0.667, which is then compared numerically with the condition value.
						double perVal =new Double(finishedCnt).doubleValue()/new Double(tmpVal).doubleValue(); 
						bval = this.checkNumCondDouble(String.valueOf(perVal), op, pvVal);	
					}else{
						bval =true;
					}					
				}
			}else if ("0".equals(xzbl)){
			
				// A global-variable condition without a task fails the whole line, unlike the
				// approval branch.
				if (this.getTaskInstanceId() ==null) return false;
				int flowInsStepId = flowInsMap.toVPFlowStep(flowInsId, this.getTaskInstanceId());
				GlobalVO gv = utils.getWorkFlowGlobal(dbm, 
							"", String.valueOf(flowId), String.valueOf(flowInsId), flowInsStepId, prop);
				
				// The global's type code uses the same numbering as the work-item datatypes above.
				// An unknown type leaves bval unchanged.
				if ("0".equals(gv.getType())){
					bval = this.checkStringCond(gv.getValue(), op, pvVal);
				}else if ("2".equals(gv.getType())||"4".equals(gv.getType())){
					bval = this.checkNumCondDouble(gv.getValue(), op, pvVal);	
				}else if ("8".equals(gv.getType())){
					bval = this.checkDateCond(gv.getValue(), op, pvVal);
				}else if ("11".equals(gv.getType())||"12".equals(gv.getType())||"15".equals(gv.getType())||"16".equals(gv.getType())){
					bval = this.checkListCond(gv.getValue(), op, pvVal);
				}
			}
			
			// The first false condition ends the loop, so later conditions are never evaluated.
			if (!bval) break;
		}

		} catch (Exception e) {
			log.error("条件判断：", e);
			bval = false;
		} 
		finally{  //关闭资源
			if (inner && dbm!=null) {
				dbm.closeConnection();
			}
			// Cleared even when the caller supplied the manager, so the next check opens its own
			// connection unless setDBManager is called again.
			dbm = null;			
		}
		return bval;		 
	}
	
    
	/**
	 * Returns the fixed testUsers list, whatever setUsers has stored.
	 */
	public List<String> getUsers(){
		return this.testUsers;
	}
	
	/**
	 * 返回指定模板编号的人员列表
	 * @param tplId
	 * @return List<String> of user id
	 */
	public List<String> getUsers(String tplId){
		// An unknown template id and an empty stored list both give a new empty list, never null.
		List<String> users = usersMap.get(tplId);
		if (users!=null && users.size()>0 ){
			return users;
		}else {
			return new ArrayList<String>();
		}
	}

	public boolean getTrue () {return true;}
	public boolean getFalse () {return false;}

	
	
	public void setProcessDefId(String pdid) {
		
		processDefId = pdid;
		
	}
	
	/**
	 * args[0] templateId
	 * args[1] list<string> as user group*/
	public void setUsers(String name, List<String> users) {
		
		// A later call with the same name replaces the earlier list, and the list is stored as
		// given.
		if ( null== this.usersMap) {
			this.usersMap = new HashMap<String,List<String>>();
		}
		
		this.usersMap.put(name, users);
		
	}
	

	/**
	 * Operator "4" is a case-insensitive equality test and "9" its negation. Any other operator
	 * passes, and a null value fails.
	 */
	private boolean checkStringCond(String value,String op,String pvValue){
		boolean ret = true;
		if (value==null) return false;
		
		if ("4".equalsIgnoreCase(op)){
			ret = value.equalsIgnoreCase(pvValue);
		}else if ("9".equalsIgnoreCase(op)){
			ret = !value.equalsIgnoreCase(pvValue);
		}
		
		return ret;
	}
	
	
    /**
     * Operators "4" and "9" compare the text as it stands; "5" to "8" parse both sides as int, and
     * a non-numeric value throws NumberFormatException to the caller.
     */
    private boolean checkNumCond(String value,String op,String pvValue){
        boolean ret = true;
        
        if (value==null||value.length()==0) return false;

        if ("4".equalsIgnoreCase(op)){
            ret = value.equalsIgnoreCase(pvValue);
        }else if ("9".equalsIgnoreCase(op)){
            ret = !value.equalsIgnoreCase(pvValue);
        }else if ("5".equalsIgnoreCase(op)){
            ret = Integer.parseInt(value) > Integer.parseInt(pvValue);
        }else if ("6".equalsIgnoreCase(op)){
            ret = Integer.parseInt(value) >= Integer.parseInt(pvValue);
        }else if ("7".equalsIgnoreCase(op)){
            ret = Integer.parseInt(value) < Integer.parseInt(pvValue);
        }else if ("8".equalsIgnoreCase(op)){
            ret = Integer.parseInt(value) <= Integer.parseInt(pvValue);
        }
        return ret;
    }
    
    /**
     * Strips grouping commas so that formatted amounts parse, for example "1,234.5" becomes
     * "1234.5".
     */
    private String decoStr(String s){
      return  s.replaceAll(",", "");
    }
    
    /**
     * Example: value "1,200", operator "5" and condition "1000" give 1200 > 1000, so true.
     * Unparsable text throws to check, which fails the line, and an unknown operator passes.
     */
    private boolean checkNumCondDouble(String value,String op,String pvValue){
        boolean ret = true;
        
        if (value==null||value.length()==0) return false;
        double v = Double.valueOf(decoStr(value));
        double pv = Double.valueOf(decoStr(pvValue));
        
        if ("4".equalsIgnoreCase(op)){
            ret = v==pv;
        }else if ("9".equalsIgnoreCase(op)){
            ret = v!=pv;
        }else if ("5".equalsIgnoreCase(op)){
            ret = v > pv;
        }else if ("6".equalsIgnoreCase(op)){
            ret = v >= pv;
        }else if ("7".equalsIgnoreCase(op)){
            ret = v < pv;
        }else if ("8".equalsIgnoreCase(op)){
            ret = v <= pv;
        }
        return ret;
    }

    /**
     * Only the first ten characters, the date part, are compared, both set to midnight, so times
     * of day are ignored. An empty condition value passes. A string shorter than ten characters
     * throws StringIndexOutOfBoundsException, which is not caught here and so reaches check.
     */
    private boolean checkDateCond(String value,String op,String pvValue){
        
        boolean ret = true;
        if (value==null||value.length()==0) return false;
        if (pvValue==null||pvValue.length()==0) return true;
        
        try{
            Date d1 = DateUtil.convertStringToDate(value.substring(0,10)+" 00:00:00");
            Date d2 = DateUtil.convertStringToDate(pvValue.substring(0,10)+" 00:00:00");
            

            // Operators "0" to "4" mean before, not after, after, not before and equal; any other
            // operator passes.
            if ("0".equalsIgnoreCase(op)){ //日期早于条件日期
                ret = d1.before(d2);
            }else if ("1".equalsIgnoreCase(op)){  //日期不晚于条件日期
                ret = !d1.after(d2);
            }else if ("2".equalsIgnoreCase(op)){  //日期晚于条件日期
                ret = d1.after(d2);
            }else if ("3".equalsIgnoreCase(op)){  //日期不早于条件日期
                ret = !d1.before(d2);
            }else if ("4".equalsIgnoreCase(op)) {
                ret = d1.equals(d2);
            }
                
        }catch(ParseException pe){
            pe.printStackTrace();
            ret = false;
        }
        return ret;
    }

    
    /**
     * Only operator "10" is evaluated: it passes if any comma-separated item of pvValue is among
     * the items of value. Example: value "A,B" and condition "c,b" pass through "b". Other
     * operators pass.
     */
    private boolean checkListCond(String value,String op,String pvValue){
        boolean ret = true;
        
        if (value==null||value.length()==0) return false;

        if ("10".equalsIgnoreCase(op)){ //包含多选串
            
            String[] a = pvValue.split(",");
            
            for (int i=0;i<a.length;i++){
                ret = contains(value,a[i]);
                if (ret) return ret;
            }
            ret = false;            
        }

        return ret;
    }
    
    /**
     * Matches whole comma-separated items, ignoring case but not surrounding spaces, so "ab" does
     * not match an item "abc".
     */
    private boolean contains(String hostStr,String sub){
        
        String[] a = hostStr.split(",");
        boolean ret = false;
        for (int i=0;i<a.length;i++){
            if (sub.equalsIgnoreCase(a[i])){
                ret = true;
                break;
            }            
        }
  
        return ret;
    }
    
	
	/**
	 * All spaces are removed and runs of commas act as one separator, so " u1, u2,,u3 " gives [u1,
	 * u2, u3]. A leading comma still yields an empty first element. The returned list has a fixed
	 * size.
	 */
	private List<String> convert2StringList(String csvStr){
		
		if (csvStr.trim().equals("")) return new ArrayList<String>();
		String str =csvStr.trim().replaceAll(" ", "");
		String[] subStr = str.split(",+");
		
		return Arrays.asList(subStr);
	}

	public void setUsers(String name, String cvsUserGroup) {

		// Blank text stores an empty list under the name, replacing any earlier list.
		List<String> ulist = this.convert2StringList(cvsUserGroup);
		if ( null== this.usersMap) {
			this.usersMap = new HashMap<String,List<String>>();
		}
		usersMap.put(name, ulist);
		
	}

	public static void main(String[] args) {
		for (String s: Arrays.asList("-1")) {
			System.out.println(s);
			
		}
	}

}
