/*
 * Builds the XML text for a weekly timesheet grid in three views: the user's own editable sheet,
 * an approver's read-only sheet walked project by project and then user by user, and a resource
 * manager's read-only sheet walked user by user and then project by project. Each public builder
 * parses the fixed skeleton from getTimeSheetStructrue and overwrites root attributes. It then
 * appends one Task element per task row, each with seven Normal and seven Over day values, and
 * fills the Phases, UserLists, Projects and TypeList containers before serializing.
 * initWorktimeUserdefines has to run before the task loop, because it attaches the UserList
 * template element and the pipe-joined tid/tvalue strings to each definition Hashtable, and
 * addUserLists and addTaskULists read them later. Drop-down options are written as matching
 * pipe-joined Id and Value strings, and most of them start with a blank placeholder entry.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.vo.MyApprovalTimesheetVO;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class TimeSheetXML {
    private static ILogger log = LoggerManager.getInstance().create(TimeSheetXML.class.getName());
    
    /**
     * Returns the skeleton text: a TimeSheet root with default Edit, Date, Mode, TraceMode,
     * TaskType, Phase, DayWork and StartDay attributes, plus empty Tasks, Phases, TypeList,
     * UserLists and Projects containers. The builders find these by name through getAttribute and
     * getChild. Renaming any of them here makes the lookup return null, and the setValue or
     * addContent call that follows then throws NullPointerException.
     */
    private String getTimeSheetStructrue(){
        StringBuffer sb=new StringBuffer();
        sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        sb.append("<TimeSheet xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TimeSheet.xsd\" Edit=\"1\" Date=\"2006-3-28\" Mode=\"0\" TraceMode=\"1\" TaskType=\"0\" Phase=\"0\" DayWork=\"0\" StartDay=\"0\">");
        sb.append("<Tasks>");
        sb.append("</Tasks>");
        sb.append("<Phases>");
        sb.append("</Phases>");
        sb.append("<TypeList>");
        sb.append("</TypeList>");
        sb.append("<UserLists/><Projects>");
        sb.append("</Projects>");
        sb.append("</TimeSheet>");
        return sb.toString();
    }
     
    /**
     * 获得我的工时详细信息
     * @param timesheetvo
     * @param Mode
     * @param Date
     * @param startDay
     * @param userid
     * @return
     * @throws Exception
     */
    public String getMyTimeSheetXML(MyTimesheetVO timesheetvo,int Mode,Date Date,Integer startDay,int userid)throws Exception{
            new DateUtil2();
            XMLUtils xmlutil=new  XMLUtils();
            // Each call parses a fresh skeleton, so no document is shared between calls and the
            // class keeps no per-request state.
            Document doc= xmlutil.createDocument(this.getTimeSheetStructrue());
            Element elroot=xmlutil.getRootElement(doc);
        
            //初始化个人工时单模板模板
            List usDescriptions=this.initWorktimeUserdefines(timesheetvo.worktimeUserdefines);
            
           /*
            设置可编并且设置Date、StartDay、TaskType、Phase、DayWork属性
            */
            Attribute ele=elroot.getAttribute("Edit");
            // Edit is 1 only in this builder; both approval builders set it to 0. The root Mode
            // attribute keeps the skeleton default 0 here, even though the Mode parameter decides
            // the Flag2/Flag3 layout further down.
            ele.setValue("1");
            ele = elroot.getAttribute("Date");
            ele.setValue(DateUtil2.getDateDayFormat( Date));
            ele = elroot.getAttribute("StartDay");
            // StartDay is taken from the caller here, while the approval builders compute it from
            // the date. A null startDay throws NullPointerException on toString.
            ele.setValue(startDay.toString());
            // Only the exact string "true" switches the TaskType or Phase column to 1; any other
            // value keeps the skeleton's 0. Because equals is called on the returned value, a null
            // setting throws.
            if (timesheetvo.getTaskTypeDisplay().equals("true")){ 
            	ele = elroot.getAttribute("TaskType");
            	ele.setValue("1");
            }
            if (timesheetvo.getPhaseDisplay().equals("true")){ 
            	ele = elroot.getAttribute("Phase");
            	ele.setValue("1");
            }
            elroot.getAttribute("DayWork").setValue(timesheetvo.getDayWorkHour());
            
            
            /*
            设置Tasks属性
            */
            Element elTasks=elroot.getChild("Tasks");           
            ArrayList tasKS=timesheetvo.getTaskArray();
         
            // Projects receives at most one Project element per project id, and only for task rows
            // handled by the isopitem 1 and timesheetmode 1 branches below.
            Element elProjects = elroot.getChild("Projects");
            for(int i=0;i<tasKS.size();i++){
                MyTaskTimesheetVO mttsvo= (MyTaskTimesheetVO)tasKS.get(i);
                Element elChild=xmlutil.createElement("Task");
                elChild.setAttribute("Name",mttsvo.taskname);
                // RowId joins task id, project id and timesheet id with underscores; for example
                // task 15 in project 7 on timesheet 302 gives "15_7_302". The approval builders
                // append the user id and user name to this key.
                String rowID =String.valueOf(mttsvo.taskid) + "_" + String.valueOf(mttsvo.projectid) + "_" + String.valueOf(mttsvo.timesheetid);
                elChild.setAttribute("RowId",rowID);
                String pjName =mttsvo.projectname;
                // User is left empty because every row in this view belongs to the one viewing
                // user.
                elChild.setAttribute("User","");

                // Plan dates are written only when isopitem is 0, and a null date becomes an empty
                // string rather than a missing attribute.
                if(mttsvo.isopitem==0){
                	 elChild.setAttribute("planstart",mttsvo.planstartdate!=null?mttsvo.planstartdate:"");
                     elChild.setAttribute("planend",mttsvo.planenddate!=null?mttsvo.planenddate:"");
                }
                // The work totals appear only for timesheetmode 2. Icon "10" is added only when
                // the task's userid equals the userid argument.
                if (mttsvo.timesheetmode==2){
					elChild.setAttribute("actualwork",Long.toString(mttsvo.actualwork));
					elChild.setAttribute("assignwork",Long.toString(mttsvo.assignwork));
					elChild.setAttribute("weekwork",Long.toString(mttsvo.weekwork));
					if(userid == mttsvo.userid){
						elChild.setAttribute("icon","10");	//复核打回的图标
					}
                }
                elChild.setAttribute("Project", pjName);

                // isopitem is tested before the modes. isopitem 1 gives pjmode 3 and registers
                // project mode "4", and isopitem 2 gives pjmode 4. Otherwise timesheetmode 2 with
                // effortmode 2 gives 0, timesheetmode 2 with any other effortmode gives 1, and
                // timesheetmode 1 gives 2 and registers project mode "3". Any other combination
                // leaves pjmode unset. For example, isopitem 0, timesheetmode 2 and effortmode 1
                // yields pjmode "1".
                if (mttsvo.isopitem == 1) {
                    elChild.setAttribute("pjmode", "3");
                    this.addProjectsProject(elProjects, mttsvo, pjName, "4");
                } else if (mttsvo.isopitem == 2) {
                    elChild.setAttribute("pjmode", "4");
                }else if(mttsvo.timesheetmode == 2 && mttsvo.effortmode == 2){  //有任务计划，自动跟踪
                   elChild.setAttribute("pjmode","0");
                }else if(mttsvo.timesheetmode == 2 && mttsvo.effortmode != 2 ) {
                      elChild.setAttribute("pjmode", "1");
                 }else if(mttsvo.timesheetmode == 1 ){ //关联按工作量责任人填报工时的项目（填报到项目）
                 	elChild.setAttribute("pjmode", "2");
                 	this.addProjectsProject(elProjects, mttsvo, pjName, "3");
                 }
                
                // A percent of 0 is written as an empty string rather than "0". Remain below
                // follows the same rule, whereas the approval builders write Remain as the number
                // even when it is zero.
                if(mttsvo.percent!=0){//完成度
                	elChild.setAttribute("Complete",String.valueOf(mttsvo.percent));
                }else{
                	elChild.setAttribute("Complete","");
                }
                
                // A null forecast finish date becomes an empty EndDate; otherwise the date is
                // formatted by DateUtil2.getDateDayFormat, as the root Date is.
                Date forecastfinish=mttsvo.forecastfinish;//预计完成时间
                if(forecastfinish!=null){
                	elChild.setAttribute("EndDate",DateUtil2.getDateDayFormat(forecastfinish));
                }else{
                	elChild.setAttribute("EndDate","");
                }
                if(mttsvo.remainwork!=0){ 
                elChild.setAttribute("Remain",String.valueOf(mttsvo.remainwork));//剩余工时
                }else{
                	elChild.setAttribute("Remain","");
                }
                if(mttsvo.remark!=null){
                	elChild.setAttribute("Remark",mttsvo.remark);//备注
                }else{
                	elChild.setAttribute("Remark","");
                }
/*                Flag1 0，该行未保存【不可提交，没有值可填】  1，该行已保存，未提交【可提交】  2，该行已提交，未复核【不可提交】
                Flag2 0，该行已复核【复核按钮的态灰】      2，该行未复核  【复核按钮的态亮】
                Flag3 0，该行已复核【不可复核】         2，该行未复核【可复核】   */        
                if(mttsvo.submitstat==1){//Flag1
                	// submitstat 1 gives Flag1 1, and both 2 and 0 give Flag1 2 in the branches
                	// below. Any other submitstat leaves Flag1 unset on this row.
                	elChild.setAttribute("Flag1",String.valueOf(1));
                }else if(mttsvo.submitstat==2){
                	elChild.setAttribute("Flag1",String.valueOf(2));
                }else if (mttsvo.submitstat == 0){//是否保存
                	elChild.setAttribute("Flag1",String.valueOf(2));
                }
                
                
                // In Mode 2, Flag2 is fixed at 2 and approvalstat is mapped onto Flag3: 2 gives 0,
                // 1 gives 1, anything else gives 2. In every other mode the same mapping goes onto
                // Flag2 and Flag3 is fixed at 2. Either way exactly one of the two flags carries
                // the approval state.
                if(Mode==2){//当为复合填报的时候
                	elChild.setAttribute("Flag2",String.valueOf(2));//未复核
                	if(mttsvo.approvalstat == 2){
                        elChild.setAttribute("Flag3","0");//已经复核
                    }else if(mttsvo.approvalstat == 1){
                        elChild.setAttribute("Flag3","1");//被打回了，但是也可以复核一次
                    }
                    else{
                        elChild.setAttribute("Flag3","2");
                    }
                }else
                {
                    if(mttsvo.approvalstat == 2){
                        elChild.setAttribute("Flag2","0");//已经复核
                    }else if(mttsvo.approvalstat == 1){
                        elChild.setAttribute("Flag2","1");//被打回了
                    }
                    else{
                        elChild.setAttribute("Flag2","2");
                    }
                    elChild.setAttribute("Flag3","2");
                }
                
                 /*
                   设置Normal属性
                   */
                for(int n=1;n<=7;n++){
                    // Ids run from 1 to 7 and the same index is passed to getNormalTime, so each
                    // Id stays paired with its day's value. Normal children are appended before
                    // the Over children, which come before TaskULists.
                    Element elNormal=xmlutil.createElement("Normal");
                    elNormal.setAttribute("Id",String.valueOf(n));
                    elNormal.setAttribute("Value",String.valueOf(mttsvo.getNormalTime(n)));
                    elChild.addContent(elNormal);
                }
                
                
                /*
                 设置TaskType、Phase属性
                 */
                
                elChild.setAttribute("TaskType", String.valueOf(mttsvo.taskType));
                // TaskType and Phase are written as the raw ids. Their labels come from the
                // TypeList and Phases option strings built later.
                elChild.setAttribute("Phase", String.valueOf(mttsvo.taskPhase));
                
                /*
                 设置Over属性
                 */          
                for(int n=1;n<=7;n++){
                    Element elOver=xmlutil.createElement("Over");
                    elOver.setAttribute("Id",String.valueOf(n));
                    // Overtime per day uses the same 1 to 7 indexing as Normal, through
                    // getOverTime.
                    elOver.setAttribute("Value",String.valueOf(mttsvo.getOverTime(n)));
                    elChild.addContent(elOver);
                }
                
                elChild.setAttribute("Project",pjName);
                // The Task is attached to Tasks before its TaskULists child is added. JDOM
                // elements are live, so the later addContent still lands inside the attached
                // element.
                elTasks.addContent(elChild);

                /*
                 设置"扩展项TaskULists"属性
                 */
                this.addTaskULists(usDescriptions,mttsvo,elChild);

            }
            
            /*
             设置Phases属性
             */
            Element elPhases=elroot.getChild("Phases");
            // Builds one Phases List per project. Id starts with "0" and Value with a space, and
            // each phase appends "|id" and "|name". For example, phases (11, Design) and (12,
            // Build) give Id "0|11|12" and Value " |Design|Build", where position 0 is the blank
            // option.
            ArrayList pjs=timesheetvo.getProjectArray();
            for(int i=0;i<pjs.size();i++){
                Element elList=xmlutil.createElement("List");
                MyProjectTimesheetVO pjvo=(MyProjectTimesheetVO)pjs.get(i);
                List phases=timesheetvo.getPhaseList(pjvo.projectid);
                String phasesID = "0";
                String phasesName = " ";
                for(int m=0;m<phases.size();m++){
                    PhaseVO phasevo=(PhaseVO)phases.get(m);
                    phasesID = phasesID  + "|" + phasevo.phaseid;
                    phasesName = phasesName  + "|" + phasevo.phasename;
                }
                
                // The label suffix is taken only from the project's first task. A project without
                // tasks keeps taskmode 0 and falls through to the plain name.
                boolean flag = false;
                int taskmode = 0;
                int effortmode = 0;
                if(pjvo.getTaskArray() != null && pjvo.getTaskArray().size()>0) flag = true;
                if(flag){
                    taskmode = ((MyTaskTimesheetVO)pjvo.getTaskArray().get(0)).timesheetmode;
                    effortmode = ((MyTaskTimesheetVO)pjvo.getTaskArray().get(0)).effortmode;
                }
                if(taskmode == 2 && effortmode == 2){
                    elList.setAttribute("Project",pjvo.projectname+"（报工到任务，自动跟踪）");
                }else if(taskmode == 2 && effortmode != 2){
                    elList.setAttribute("Project",pjvo.projectname+"（报工到任务，手动跟踪）");
                }else if(taskmode == 1){
                    elList.setAttribute("Project",pjvo.projectname+"（报工到项目）");
                 }else{
                    elList.setAttribute("Project",pjvo.projectname);   
                }       
                elList.setAttribute("Id",phasesID);
                elList.setAttribute("Value",phasesName);
                elPhases.addContent(elList);

                /*
                设置该项目的Phases普通文本是否显示字段           begin
                */
                this.addUserLists(elroot,usDescriptions,elList.getAttributeValue("Project"));
                /*
                设置该项目的Phases普通文本是否显示字段           end
                */
            }


            /*
           设置"任务分类"属性
           */
            Element elTypeList=elroot.getChild("TypeList");
            // TypeList uses the same format as Phases: a leading "0" and a space, then "|value"
            // and "|name" for each ParaInfo entry of the task-type list.
            List typeLists=timesheetvo.getTaskType();
            String typeID="0";
            String typeName=" ";
            for(int i=0;i<typeLists.size();i++){
                ParaInfo paraInfo=(ParaInfo)typeLists.get(i);
                typeID = typeID  + "|" + paraInfo.value;
                typeName = typeName  + "|" + paraInfo.name;
            }
            elTypeList.setAttribute("Id",typeID);
            elTypeList.setAttribute("Value",typeName);
            
            return xmlutil.getString(doc,true);
    }

    /*
        设置"扩展项普通文本UserList"的属性
     * @attributeValue　项目名称
    */
     private void addUserLists(Element root,List usDescriptions,String attributeValue) throws JDOMException {
        Element elUserLists=root.getChild("UserLists");
        for (int i = 0; i < usDescriptions.size(); i++) {
            Hashtable ht=(Hashtable)usDescriptions.get(i);
            List listusDes=null;
            Element elUserList=null;
            // The description is bound as an XPath variable rather than concatenated into the
            // expression, so quotes or brackets in it cannot change the query.
            XPath userListPath = XPath.newInstance("UserList[@name=$name]");
            userListPath.setVariable("name", ht.get("DESCRIPTION"));
            listusDes = userListPath.selectNodes(elUserLists);
            if (listusDes.size() <= 0) {
                // The template stays in the Hashtable and is reused for every project, and a JDOM
                // element can have only one parent, so a clone is attached instead of the template
                // itself.
                elUserList=(Element)((Element)ht.get("Element")).clone();
                elUserLists.addContent(elUserList);
            }else{
                elUserList=(Element)listusDes.get(0);
            }

            XPath pListPath = XPath.newInstance("PList[@Project=$project]");
            pListPath.setVariable("project", attributeValue);
            List listPLists = pListPath.selectNodes(elUserList);


            if (listPLists.size() <= 0) {
                // The Id and Value prefixes "0|" and " |" put a blank first option in front of the
                // dictionary entries. This matches the Phases and TypeList format.
                Element elPList=new Element("PList")
                    .setAttribute("Id", "0|"+(String)ht.get("tid"))
                    .setAttribute("Value", " |" + (String)ht.get("tvalue"))
                    .setAttribute("Project", attributeValue);

                elUserList.addContent(elPList);

            }
        }
    }
    
    /**
     * 两层。最外层为 'TaskULists',第二层是   'TaskUList' , 由传入的 usDefineList List的第个 Hashtable决定
     * 'nn':手工报工建立的“扩展普通文本1”的“QS04”,'name':手工报工建立的“扩展普通文本1”的“扩展普通文本1”的名称
     * @param taskUserDefines
     * @param taskVO
     * @param elTask
     */
    private void addTaskULists(List taskUserDefines ,MyTaskTimesheetVO taskVO,Element elTask){
        Element elTaskULists =new Element("TaskULists");
        for(int i=0;i<taskUserDefines.size();i++){
            Element elTaskUList=new Element("TaskUList");
            Hashtable ht=(Hashtable)taskUserDefines.get(i);
            String nn=ht.get("PARATYPENAME").toString();
            // Definitions that reach here have a non-blank DESCRIPTION, because
            // initWorktimeUserdefines skips the others.
            String name=ht.get("DESCRIPTION").toString();
            elTaskUList.setAttribute("nn",nn)
                        .setAttribute("name",name)
                        .setAttribute("value",taskVO.worktimeUserdefine.get(nn)==null?"":(String)taskVO.worktimeUserdefine.get(nn));
            elTaskULists.addContent(elTaskUList);
        }
        elTask.addContent(elTaskULists);

    }
    
    /**
     * 各个Hashtable的键值对包括 PARATYPENAME：手工报工建立的“扩展普通文本1”的“QS04”、DESCRIPTION:手工报工建立的“扩展普通文本1”的“扩展普通文本1”的名称
    */
    private List initWorktimeUserdefines(List wtUserdefines){
        List usDefine=new ArrayList();
        // The option lists come from the DictionaryPara parameter, fetched once through the
        // ParameterManager singleton and then queried per PARATYPENAME.
        DictionaryPara dp=(DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
        for(int i=0;i<wtUserdefines.size();i++){
            Hashtable hm =(Hashtable)wtUserdefines.get(i);
            String PARATYPENAME=(String)hm.get("PARATYPENAME");
            String DESCRIPTION=(String)hm.get("DESCRIPTION");
            if(DESCRIPTION == null || DESCRIPTION.trim().equals("")){
                continue;
            }
            //设置Element键值对象
            hm.put("Element", new Element("UserList").setAttribute("name", DESCRIPTION)
                .setAttribute("before", "nd1"));
            //设置tvalue的键值对象
            String tid = "";
            String tvalue = "";
            List ls = dp.getValue(PARATYPENAME);
            for (int m = 0; m < ls.size(); m++) {
                ParaInfo pf = (ParaInfo) ls.get(m);
                // The first entry is written without a separator so that the joined strings do not
                // start with "|"; addUserLists adds the blank prefix itself.
                if (m == 0) {
                    tvalue = tvalue + pf.name;
                    tid = tid + pf.value;
                }else {
                    tvalue = tvalue + "|" + pf.name;
                    tid = tid + "|" + pf.value;
                }
            }
            hm.put("tid",tid);
            hm.put("tvalue",tvalue);
            usDefine.add(hm);
        }
        return usDefine;

    }

    /**
    * 给itemXmlString应该Project参数增加项目id,项目mode属性
    * @param parent
    * @param mttsvo
    * @param projectname
    * @param eleID
    * @throws JDOMException
    */
    private void addProjectsProject(Element parent,MyTaskTimesheetVO mttsvo,String projectname,String eleID) throws JDOMException{
        List listusDes=null;
        listusDes = XPath.newInstance("Project[@id='" + mttsvo.projectid + "']").
                     selectNodes(parent);
        if (listusDes.size() <= 0) {
             Element elProject=new Element("Project").setAttribute("id",Long.toString(mttsvo.projectid))
                    .setAttribute("name",projectname)
                    .setAttribute("mode",eleID);
            parent.addContent(elProject);
        }
    }
    
    /**
     * 获得审批工时详细信息
     * @param timesheetvo
     * @param Date
     * @param mode
     * @return
     * @throws Exception
     */
    public String getApprovalTimeSheetXML(MyApprovalTimesheetVO timesheetvo,Date Date,Integer mode)throws Exception{
    	// Mode 1 hands the whole request to the resource-manager builder. Any other mode is
    	// written to the root Mode attribute, and a null mode throws NullPointerException on
    	// intValue.
    	if(mode.intValue() == 1) return this.getResApprovalTimeSheetXML(timesheetvo,Date);
        new DateUtil2();
        XMLUtils xmlutil=new  XMLUtils();
        Document doc= xmlutil.createDocument(this.getTimeSheetStructrue());
        Element elroot=xmlutil.getRootElement(doc);

        List usDescriptions=this.initWorktimeUserdefines(timesheetvo.worktimeUserdefines);
       
        /*
        设置不可编并且设置Mode、Date、StartDay、TaskType、Phase属性
        */
        Attribute ele=elroot.getAttribute("Edit");
        ele.setValue("0");
        ele=elroot.getAttribute("Mode");
        ele.setValue(mode.toString());
        ele = elroot.getAttribute("Date");
        ele.setValue(DateUtil2.getDateDayFormat(Date));
        // StartDay is derived from the weekday of Date instead of being passed in.
        this.setTimeSheetXMLStartDate(Date,elroot);
        
        // The TaskType and Phase display switches here, and the TypeList options at the end, come
        // from a newly constructed MyTimesheetVO rather than from the approval VO passed in.
        MyTimesheetVO timesheetVO = new MyTimesheetVO();
        if (timesheetVO.getTaskTypeDisplay().equals("true")){ 
        	ele = elroot.getAttribute("TaskType");
        	ele.setValue("1");
        }
        if (timesheetVO.getPhaseDisplay().equals("true")){ 
        	ele = elroot.getAttribute("Phase");
        	ele.setValue("1");
        }
        
        /*
       设置Tasks属性
       */
        Element elTasks=elroot.getChild("Tasks");
        // Rows are produced project by project, then by each user within the project, then by each
        // of that user's tasks. The Long from getID is both unboxed for the RowId and passed as
        // the key to getUserList.
        ArrayList pjsVO=timesheetvo.getProjectList();

        for(int i=0;i<pjsVO.size();i++){
            long projectid=((Long)timesheetvo.getID(pjsVO,i)).longValue();
            String projectname=timesheetvo.getName(pjsVO,i);
            ArrayList usersVO=timesheetvo.getUserList(timesheetvo.getID(pjsVO,i));
            for(int j=0;j<usersVO.size();j++){
                MyTimesheetVO mttVO =(MyTimesheetVO) usersVO.get(j);
                for(int k=0;k<mttVO.getTaskArray().size();k++){
                    MyTaskTimesheetVO mttsvo=(MyTaskTimesheetVO)mttVO.getTaskArray().get(k);
                    Element elTask=xmlutil.createElement("Task");
                    elTask.setAttribute("Name",mttsvo.taskname);
                    // RowId has five parts: task, project, timesheet, user id and user name. For
                    // example, "15_7_302_42_" is followed by the name.
                    String rowid=String.valueOf(mttsvo.taskid)+"_"+String.valueOf(projectid)+"_"+String.valueOf(mttsvo.timesheetid)+"_"+String.valueOf(mttVO.userid)+"_"+mttVO.username;
                    elTask.setAttribute("RowId",rowid);
                    elTask.setAttribute("User",mttVO.username);
                    elTask.setAttribute("Complete",String.valueOf(mttsvo.percent));
                    Date forecastfinish=mttsvo.forecastfinish;                  
                    
                    // Project starts as the plain name and is overwritten with a tracking suffix
                    // in the timesheetmode branches. Rows with isopitem 1 or 2 keep the plain
                    // name.
                    elTask.setAttribute("Project",projectname);

                    // For isopitem 0 the work totals are written whatever the timesheetmode,
                    // unlike the own-sheet view, which requires timesheetmode 2.
                    if(mttsvo.isopitem==0){
                    	   elTask.setAttribute("planstart",mttsvo.planstartdate!=null?mttsvo.planstartdate:"");
                           elTask.setAttribute("planend",mttsvo.planenddate!=null?mttsvo.planenddate:"");
                           elTask.setAttribute("actualwork",Long.toString(mttsvo.actualwork));
                		   elTask.setAttribute("assignwork",Long.toString(mttsvo.assignwork));
                		   elTask.setAttribute("weekwork",Long.toString(mttsvo.weekwork));
                    }
                    
                    if (mttsvo.isopitem == 1) {
                        elTask.setAttribute("pjmode", "3");
                    } else if (mttsvo.isopitem == 2) {
                        elTask.setAttribute("pjmode", "4");
                    }else if(mttsvo.timesheetmode == 2 && mttsvo.effortmode == 2){
                        elTask.setAttribute("pjmode","0");
                        elTask.setAttribute("Project",projectname+"（报工到任务，自动跟踪）");
                    }else if(mttsvo.timesheetmode == 2 && mttsvo.effortmode != 2 ){
                        elTask.setAttribute("pjmode","1");
                        elTask.setAttribute("Project",projectname+"（报工到任务，手动跟踪）");
                    }else if(mttsvo.timesheetmode == 1 ){ //关联按工作量责任人填报工时的项目（填报到项目）
                    	elTask.setAttribute("pjmode", "2");
                        elTask.setAttribute("Project",projectname+"（报工到项目）");
                    }else{
                        elTask.setAttribute("Project",projectname);
                    }
                    
                    
                    if(forecastfinish!=null){
                        elTask.setAttribute("EndDate",DateUtil2.getDateDayFormat(forecastfinish));
                    }else{
                        elTask.setAttribute("EndDate","");
                    }
                    // Remain is written as the number even when it is 0.
                    elTask.setAttribute("Remain",String.valueOf(mttsvo.remainwork));
                    if(mttsvo.remark!=null){
                        elTask.setAttribute("Remark",mttsvo.remark);
                    }else{
                    	elTask.setAttribute("Remark","");
                    }
                    /*
                Flag1 0，该行未保存【不可提交，没有值可填】  1，该行已保存，未提交【可提交】  2，该行已提交，未复核【不可提交】
                Flag2 0，该行已复核【复核按钮的态灰】      2，该行未复核  【复核按钮的态亮】
                Flag3 0，该行已复核【不可复核】         2，该行未复核【可复核】   */
                    if(mttsvo.submitstat==0){
                    	// submitstat 0 gives Flag1 2 and every other value gives 1, so Flag1 is
                    	// always set in this view.
                    	elTask.setAttribute("Flag1",String.valueOf(2));
                    }else{
                    	elTask.setAttribute("Flag1",String.valueOf(1));
                    }
                    // approvalstat goes onto Flag2 (2 gives 0, 1 gives 1, anything else gives 2)
                    // and Flag3 is fixed at 2. This is the same layout the own-sheet builder uses
                    // outside Mode 2.
                    if(mttsvo.approvalstat == 2){
                        elTask.setAttribute("Flag2","0");//已经复核
                    }else if(mttsvo.approvalstat == 1){
                    	elTask.setAttribute("Flag2","1");//被打回了
                    }
                    else{
                        elTask.setAttribute("Flag2","2");
                    }
                    elTask.setAttribute("Flag3","2");
                    
                    
                    /*
                     设置TaskType、Phase
                     */
                    
                    elTask.setAttribute("TaskType", String.valueOf(mttsvo.taskType));
                    elTask.setAttribute("Phase", String.valueOf(mttsvo.taskPhase));
                        
                    /*
                   设置Normal属性
                   */
                    for(int m=1;m<=7;m++){
                        Element elNormal=xmlutil.createElement("Normal");
                        elNormal.setAttribute("Id",String.valueOf(m));
                        elNormal.setAttribute("Value",String.valueOf(mttsvo.getNormalTime(m)));
                        elTask.addContent(elNormal);
                    }

                    
                    /*
                     设置Over属性
                     */
                    for(int m=1;m<=7;m++){
                        Element elOver=xmlutil.createElement("Over");
                        elOver.setAttribute("Id",String.valueOf(m));
                        elOver.setAttribute("Value",String.valueOf(mttsvo.getOverTime(m)));
                        elTask.addContent(elOver);
                    }
                    /*
                      设置"扩展项TaskULists"属性
                     */
                    this.addTaskULists(usDescriptions,mttsvo,elTask);

                    // The Task is appended after its children, so the child order matches the
                    // own-sheet view: Normal, then Over, then TaskULists.
                    elTasks.addContent(elTask);
                }
            }
        }
        
        /*
        设置Phases属性
        */
        Element elPhases=elroot.getChild("Phases");
        // A second pass over the same projects builds the Phases Lists. Each label is derived from
        // the first task of the first user listed for that project.
        for(int i=0;i<pjsVO.size();i++){
            Element elList=xmlutil.createElement("List");
            long projectid=((Long)timesheetvo.getID(pjsVO,i)).longValue();
            String projectname=timesheetvo.getName(pjsVO,i);
            boolean flag = false;
            // flag becomes true only when that first user has at least one task; otherwise the
            // plain project name is used.
            if(((MyTimesheetVO)timesheetvo.getUserList(timesheetvo.getID(pjsVO,i)).get(0)).getTaskArray() != null && ((MyTimesheetVO)timesheetvo.getUserList(timesheetvo.getID(pjsVO,i)).get(0)).getTaskArray().size()>0) flag = true;
            int taskmode = 0;
            int effortmode = 0;
            if(flag){
                taskmode = ((MyTaskTimesheetVO)((MyTimesheetVO)timesheetvo.getUserList(timesheetvo.getID(pjsVO,i)).get(0)).getTaskArray().get(0)).timesheetmode;
                effortmode = ((MyTaskTimesheetVO)((MyTimesheetVO)timesheetvo.getUserList(timesheetvo.getID(pjsVO,i)).get(0)).getTaskArray().get(0)).effortmode;                
            }
              if(taskmode == 2 && effortmode == 2){
                   elList.setAttribute("Project",projectname+"（报工到任务，自动跟踪）");
              }else if(taskmode == 2 && effortmode != 2){
                   elList.setAttribute("Project",projectname+"（报工到任务，手动跟踪）");
              }else if(taskmode == 1){
                   elList.setAttribute("Project",projectname+"（报工到项目）");
              }else{
                   elList.setAttribute("Project",projectname);   
            }  
            // Phase options are built per project id in the same "0|id…" and " |name…" format as
            // in the own-sheet view.
            List phases=timesheetvo.getPhaseList(projectid);
            String phasesID = "0";
            String phasesName = " ";
            for(int m=0;m<phases.size();m++){
                PhaseVO phasevo=(PhaseVO)phases.get(m);
                phasesID = phasesID  + "|" + phasevo.phaseid;
                phasesName = phasesName  + "|" + phasevo.phasename;
            }
            elList.setAttribute("Id",phasesID);
            elList.setAttribute("Value",phasesName);
            elPhases.addContent(elList);
            /*
            设置该项目的Phases普通文本是否显示字段           begin
            */
            this.addUserLists(elroot,usDescriptions,elList.getAttributeValue("Project"));
            /*
            设置该项目的Phases普通文本是否显示字段           end
            */
        }

        /*
       设置"任务分类"属性
       */
        Element elTypeList=elroot.getChild("TypeList");
        // Task-type options come from the locally constructed MyTimesheetVO, with the same leading
        // "0" and space entry.
        List typeLists=timesheetVO.getTaskType();
        String typeID="0";
        String typeName=" ";
        for(int i=0;i<typeLists.size();i++){
            ParaInfo paraInfo=(ParaInfo)typeLists.get(i);
            typeID = typeID  + "|" + paraInfo.value;
            typeName = typeName  + "|" + paraInfo.name;
        }
        elTypeList.setAttribute("Id",typeID);
        elTypeList.setAttribute("Value",typeName);
        return xmlutil.getString(doc,true);
    }
    
    /**
     * 按日期的星期几（0为星期日）设置StartDay属性
     * @param _Date
     * @param elroot
     */
    private void setTimeSheetXMLStartDate(Date _Date,Element elroot) {
       Calendar cal = Calendar.getInstance();
       cal.setTime(_Date);
       int dayofweek = cal.get(Calendar.DAY_OF_WEEK);
       dayofweek = dayofweek - 1;

       elroot.getAttribute("StartDay").setValue(Integer.toString(dayofweek));
    }
    
    /**
     * 资源经理待处理工时记录审批
     * @param timesheetvo
     * @param Date
     * @return
     * @throws Exception
     */

	public String getResApprovalTimeSheetXML(MyApprovalTimesheetVO timesheetvo, Date Date) throws Exception
	{
		new DateUtil2();
		XMLUtils xmlutil = new XMLUtils();
		Document doc = xmlutil.createDocument(this.getTimeSheetStructrue());
		Element elroot = xmlutil.getRootElement(doc);
		List usDescriptions = this.initWorktimeUserdefines(timesheetvo.worktimeUserdefines);
		
		/*
		 * 设置不可编并且设置Mode,Date、StartDay、TaskType、Phase属性
		 */
		Attribute ele = elroot.getAttribute("Edit");
		ele.setValue("0");
		ele = elroot.getAttribute("Mode");
		ele.setValue("1");
		ele = elroot.getAttribute("Date");
		ele.setValue(DateUtil2.getDateDayFormat(Date));
		this.setTimeSheetXMLStartDate(Date, elroot);

		MyTimesheetVO timesheetVO = new MyTimesheetVO();
		if (timesheetVO.getTaskTypeDisplay().equals("true"))
		{
			ele = elroot.getAttribute("TaskType");
			ele.setValue("1");
		}
		if (timesheetVO.getPhaseDisplay().equals("true"))
		{
			ele = elroot.getAttribute("Phase");
			ele.setValue("1");
		}

		/*
		 * 设置Tasks属性
		 */
		Element elTasks = elroot.getChild("Tasks");
		ArrayList usersVO = timesheetvo.getUserList();
		// project_id holds project ids as strings, and projectVOList holds the chosen VO at the
		// same index. contains and indexOf work on those strings, and the two lists must stay the
		// same length.
		List project_id = new ArrayList(0);
		List projectVOList = new ArrayList(0);
		for (int j = 0; j < usersVO.size(); j++)
		{
			MyTimesheetVO mttVO = (MyTimesheetVO) usersVO.get(j);
			for (int m = 0; m < mttVO.getProjectArray().size(); m++)
			{
				MyProjectTimesheetVO pjVO = (MyProjectTimesheetVO) mttVO.getProjectArray().get(m);
				long projectid = pjVO.projectid;
				String projectname = pjVO.projectname;
				if (!project_id.contains(String.valueOf(pjVO.projectid)))
				{
					project_id.add(String.valueOf(pjVO.projectid));
					projectVOList.add(pjVO);
				}
				else if (pjVO.getTaskArray().size() > 0 && ((MyProjectTimesheetVO) projectVOList.get(project_id.indexOf(String.valueOf(pjVO.projectid)))).getTaskArray().size() == 0)
				{
					// When the stored VO for this id has no tasks and the current one has some,
					// the current one replaces it. The Phases label can then use a task's modes.
					// For example, if user A's project 7 is empty and user B's project 7 has
					// tasks, B's VO is kept.
					projectVOList.set(project_id.indexOf(String.valueOf(pjVO.projectid)), pjVO);
				}
				for (int i = 0; i < pjVO.getTaskArray().size(); i++)
				{
					MyTaskTimesheetVO mttsvo = (MyTaskTimesheetVO) pjVO.getTaskArray().get(i);
					Element elTask = xmlutil.createElement("Task");
					elTask.setAttribute("Name", mttsvo.taskname);
					String rowid = String.valueOf(mttsvo.taskid) + "_" + String.valueOf(projectid) + "_" + String.valueOf(mttsvo.timesheetid) + "_" + String.valueOf(mttVO.userid) + "_" + mttVO.username;
					elTask.setAttribute("RowId", rowid);
					elTask.setAttribute("User", mttVO.username);
					// Set to the plain name first, then overwritten with a suffix in the
					// timesheetmode branches below, as in the approver view.
					elTask.setAttribute("Project", projectname);
					
					elTask.setAttribute("Complete", String.valueOf(mttsvo.percent));
                    if(mttsvo.isopitem==0)
                    {
                    	 elTask.setAttribute("planstart",mttsvo.planstartdate!=null?mttsvo.planstartdate:"");
                         elTask.setAttribute("planend",mttsvo.planenddate!=null?mttsvo.planenddate:"");
                         elTask.setAttribute("actualwork",Long.toString(mttsvo.actualwork));
                		 elTask.setAttribute("assignwork",Long.toString(mttsvo.assignwork));
                		 elTask.setAttribute("weekwork",Long.toString(mttsvo.weekwork));
                    }

                    if (mttsvo.isopitem == 1) {
                        elTask.setAttribute("pjmode", "3");
                    } else if (mttsvo.isopitem == 2) {
                        elTask.setAttribute("pjmode", "4");
                    }else if(mttsvo.timesheetmode == 2 && mttsvo.effortmode == 2){
                        elTask.setAttribute("pjmode","0");
                        elTask.setAttribute("Project", projectname + "（报工到任务，自动跟踪）");
                    }else if(mttsvo.timesheetmode == 2 && mttsvo.effortmode != 2 ){
                        elTask.setAttribute("pjmode","1");
                        elTask.setAttribute("Project", projectname + "（报工到任务，手动跟踪）");
                    }else if(mttsvo.timesheetmode == 1 ){ //关联按工作量责任人填报工时的项目（填报到项目）
                    	elTask.setAttribute("pjmode", "2");
                        elTask.setAttribute("Project", projectname + "（报工到项目）");
                    }else{
                        elTask.setAttribute("Project", projectname);
                    }
					Date forecastfinish = mttsvo.forecastfinish;
					if (forecastfinish != null)
					{
						elTask.setAttribute("EndDate", DateUtil2.getDateDayFormat(forecastfinish));
					}
					else
					{
						elTask.setAttribute("EndDate", "");
					}
					elTask.setAttribute("Remain", String.valueOf(mttsvo.remainwork));
					if (mttsvo.remark != null)
					{
						elTask.setAttribute("Remark", mttsvo.remark);
					}
					else
					{
						elTask.setAttribute("Remark", "");
					}

					/*
					 * Flag1 0，该行未保存【不可提交，没有值可填】  1，该行已保存，未提交【可提交】  2，该行已提交，未复核【不可提交】
					 * Flag2 0，该行已复核【复核按钮的态灰】      2，该行未复核  【复核按钮的态亮】
					 * Flag3 0，该行已复核【不可复核】         2，该行未复核【可复核】
					 */
					if (mttsvo.submitstat == 0)
					{
						// submitstat 0 gives Flag1 2 and every other value gives 1.
						elTask.setAttribute("Flag1", String.valueOf(2));
					}
					else
					{
						elTask.setAttribute("Flag1", String.valueOf(1));
					}
					if (mttsvo.approvalstat == 2)
					{
						// Here approvalstat goes onto Flag3 (2 gives 0, 1 gives 1, anything else
						// gives 2) and Flag2 is fixed at 2, the same layout as the own sheet in
						// Mode 2.
						elTask.setAttribute("Flag3", "0");//已经复核
					}
					else if (mttsvo.approvalstat == 1)
					{
						elTask.setAttribute("Flag3", "1");
					} //被打回了
					else
					{
						elTask.setAttribute("Flag3", "2");
					}
					elTask.setAttribute("Flag2", "2");

					/*
					 * 设置TaskType、Phase
					 */

					elTask.setAttribute("TaskType", String.valueOf(mttsvo.taskType));
					elTask.setAttribute("Phase", String.valueOf(mttsvo.taskPhase));

					/*
					 * 设置Normal属性
					 */
					for (int n = 1; n <= 7; n++)
					{
						Element elNormal = xmlutil.createElement("Normal");
						elNormal.setAttribute("Id", String.valueOf(n));
						elNormal.setAttribute("Value", String.valueOf(mttsvo.getNormalTime(n)));
						elTask.addContent(elNormal);
					}

					/*
					 * 设置Over属性
					 */
					for (int n = 1; n <= 7; n++)
					{
						Element elOver = xmlutil.createElement("Over");
						elOver.setAttribute("Id", String.valueOf(n));
						elOver.setAttribute("Value", String.valueOf(mttsvo.getOverTime(n)));
						elTask.addContent(elOver);
					}

	

					/*
					 * 设置"扩展项TaskULists"属性
					 */
					this.addTaskULists(usDescriptions, mttsvo, elTask);

	

					elTasks.addContent(elTask);
				}
			}
		}

		/*
		 * 设置Phases属性
		 */
		Element elPhases = elroot.getChild("Phases");
		// Iterates the de-duplicated project VOs, so each project id is considered once however
		// many users report on it.
		for (int i = 0; i < projectVOList.size(); i++)
		{
			Element elList = xmlutil.createElement("List");
			MyProjectTimesheetVO pjVO = (MyProjectTimesheetVO) projectVOList.get(i);

			String projectname = pjVO.projectname;
			String pjeleName = projectname;
			boolean flag = false;
			if (pjVO.getTaskArray() != null && pjVO.getTaskArray().size() > 0)
				flag = true;
			int taskmode = 0;
			int effortmode = 0;
			// Here the suffix also requires the first task's isopitem to be 0. A project whose
			// first task has isopitem 1 or 2 keeps its plain name, which the other two views do
			// not check.
			int isopitem = 0;
			if (flag)
			{
				taskmode = ((MyTaskTimesheetVO) pjVO.getTaskArray().get(0)).timesheetmode;
				effortmode = ((MyTaskTimesheetVO) pjVO.getTaskArray().get(0)).effortmode;
				isopitem = ((MyTaskTimesheetVO) pjVO.getTaskArray().get(0)).isopitem ;
			}
			if (isopitem == 0 && taskmode == 2 && effortmode == 2)
			{
				pjeleName = projectname + "（报工到任务，自动跟踪）";
			}
			else if (isopitem == 0 && taskmode == 2 && effortmode != 2)
			{
				pjeleName = projectname + "（报工到任务，手动跟踪）";
			}
			else if (isopitem == 0 && taskmode == 1)
			{
				pjeleName = projectname + "（报工到项目）";
			}

			elList.setAttribute("Project", pjeleName);
			List phases = timesheetvo.getPhaseList(pjVO.projectid);
			String phasesID = "0";
			String phasesName = " ";
			for (int m = 0; m < phases.size(); m++)
			{
				PhaseVO phasevo = (PhaseVO) phases.get(m);
				phasesID = phasesID + "|" + phasevo.phaseid;
				phasesName = phasesName + "|" + phasevo.phasename;
			}
			elList.setAttribute("Id", phasesID);
			elList.setAttribute("Value", phasesName);
			// The List is added only when its label is non-blank and no List with the same Project
			// label exists yet. Two different project ids that share a name and tracking mode
			// therefore produce a single List. addUserLists runs afterwards either way.
			if (pjeleName != null && !pjeleName.trim().equals(""))
			{
				List listusDes = null;
				XPath phaseListPath = XPath.newInstance("List[@Project=$project]");
				phaseListPath.setVariable("project", pjeleName);
				listusDes = phaseListPath.selectNodes(elPhases);
				if (listusDes.size() <= 0)
					elPhases.addContent(elList);

			}
			/*
			 * 设置该项目的Phases普通文本是否显示字段           begin
			 */
			this.addUserLists(elroot, usDescriptions, elList.getAttributeValue("Project"));
			/*
			 * 设置该项目的Phases普通文本是否显示字段           end
			 */
		}

		/*
		 * 设置"任务分类"属性
		 */
		Element elTypeList = elroot.getChild("TypeList");
		// TypeList is built from the locally constructed MyTimesheetVO in the same pipe format as
		// the other two builders.
		List typeLists = timesheetVO.getTaskType();
		String typeID = "0";
		String typeName = " ";
		for (int i = 0; i < typeLists.size(); i++)
		{
			ParaInfo paraInfo = (ParaInfo) typeLists.get(i);
			typeID = typeID + "|" + paraInfo.value;
			typeName = typeName + "|" + paraInfo.name;
		}

		elTypeList.setAttribute("Id", typeID);
		elTypeList.setAttribute("Value", typeName);
		return xmlutil.getString(doc, true);
	}
}
