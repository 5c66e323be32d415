/*
 * Builds three XML strings for task screens from task value objects: a tree-table list of a
 * project's WBS tasks, a Gantt chart of bars for those tasks, and a two-entry view selector. Each
 * builder starts from a fixed skeleton string made by its matching structure method and builds a
 * jdom Document from it through XMLUtils. It then appends generated elements under an empty
 * container in the skeleton and serializes the document back to a string. Depth in both the table
 * and the chart comes from the length of each task's sequence key, four characters per level.
 * Hours per day from the SystemPara parameter set turn hour figures into days, and
 * getDiscrepancyDay turns working days into calendar days that skip Saturdays and Sundays for the
 * chart's progress bars.
 */
package com.galnevia.process.wbs.task.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Holds no instance state, only static fields, so the public methods can be called in any order on
 * any instance; each builder makes its own XMLUtils and does its own parameter lookup per call.
 */
public class TaskXML {	
	/**
	 * Shared by the three builders to record the message of a failure before it is rethrown.
	 */
	private static ILogger log = LoggerManager.getInstance().create(TaskXML.class.getName());
	/**
	 * Milliseconds in one day: 1000 * 60 * 60 * 24 = 86,400,000, which the int multiplication
	 * holds without overflow before it widens to long.
	 */
	static private long oneDay = 1000 * 60 * 60 * 24;
    
    //生成某结构的xml字符串
	public String getXMLData(ArrayList arrTaskInfos,ArrayList arrTaskAssignment,HashMap menuMap,String strProjectName) throws Exception
    {
        //得到每天多少小时
        String hoursofday = "";
        // Builds the tree-table XML: a level legend under NodeTypes, one summary row for the
        // project, then one RowData per task with cells keyed to the column ids declared in
        // getDeptStructrue. Each SystemPara entry overwrites hoursofday in turn, so the last entry
        // wins, and a null or empty value becomes "0". With no entries the value stays "", and the
        // first task's duration cell then throws NumberFormatException when it parses it.
        List allValue = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
       
        for (int i = 0; i < allValue.size(); i++){
        	SystemInfo systemInfo = (SystemInfo) allValue.get(i);
        	hoursofday = systemInfo.hoursofday;
        	if(hoursofday == null || hoursofday.equals("")){
        		hoursofday = "0";
        	}
        }
        
    	XMLUtils xmlUtils=new XMLUtils();	    	
    	try{
    		String  strXMLStructure = getDeptStructrue();
    		// The skeleton carries empty NodeTypes and TableData containers, so the steps below
    		// only append and never replace anything.
    		Document document=xmlUtils.createDocument(strXMLStructure);
    		Element rootElement=xmlUtils.getRootElement(document); 
    		Element elemNodeTypes=xmlUtils.getChild(rootElement,"NodeTypes");
    		// NodeType 0 serves the project summary row added below, whose NodeData uses
    		// nodetypeid 0.
    		Element elemNodeType=xmlUtils.createElement("NodeType");
            xmlUtils.setAttribute(elemNodeType,"id",String.valueOf(0));
            Element elem0ForNodeTypeLevel=xmlUtils.createElement("Level");
            xmlUtils.setText(elem0ForNodeTypeLevel,String.valueOf(0));
            xmlUtils.addContent(elemNodeType,elem0ForNodeTypeLevel);
            xmlUtils.addContent(elemNodeTypes,elemNodeType);  
            
            //存放最深层数
            int listLength=0;
            for(int i=0;i<arrTaskInfos.size();i++)
            {
            	TaskInfoVO levelTaskInfo=(TaskInfoVO)arrTaskInfos.get(i);
            	TaskManageDAO ad = new TaskManageDAO();
                // Four sequence-key characters make one level, so a 12-character key gives level
                // 3; integer division drops a remainder, so a 10-character key gives level 2.
                int realLevel = levelTaskInfo.getSequenceKey().length()/4;
            	// A NodeType is added only when a task is deeper than every task before it, so
            	// each level id appears at most once; for levels arriving as 1, 3, 2 the legend
            	// gets ids 1 and 3.
            	if(listLength<realLevel){
            		listLength=realLevel;
                    Element elemNodeTypeLevel=xmlUtils.createElement("NodeType");
                    xmlUtils.setAttribute(elemNodeTypeLevel,"id",String.valueOf(realLevel));
                    Element elem2ForNodeTypeLevel=xmlUtils.createElement("Level");
                    xmlUtils.setText(elem2ForNodeTypeLevel,String.valueOf(realLevel));
                    xmlUtils.addContent(elemNodeTypeLevel,elem2ForNodeTypeLevel);
                    xmlUtils.addContent(elemNodeTypes,elemNodeTypeLevel);    
            	}            	
            }        
        
        //得到表格数据的根元素的引用
            Element elemTableDatas=xmlUtils.getChild(rootElement,"TableData");
            // Summary row for the whole project: it carries the project name and fills every
            // column t0 to t11, t0 and t1 with a single space and the rest with empty text, so it
            // has the same cells as a task row.
            Element elemTableData=xmlUtils.createElement("RowData");
            
            Element elemName = xmlUtils.createElement("name");
            xmlUtils.setText(elemName,strProjectName);
            xmlUtils.addContent(elemTableData,elemName);            
            
            Element elemNodeData=xmlUtils.createElement("NodeData");
            xmlUtils.setAttribute(elemNodeData,"nodeid",String.valueOf(0));
            xmlUtils.setAttribute(elemNodeData,"nodetypeid",String.valueOf(0));
            // Image "09" marks the project node; the task nodes below use "03", "30" or "29".
            xmlUtils.setAttribute(elemNodeData,"image","09");
            xmlUtils.addContent(elemTableData,elemNodeData);            
                    
            Element elemCellData = xmlUtils.createElement("CellData");
            
            Element elemt00 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt00," ");
            xmlUtils.setAttribute(elemt00,"colid", "t0");
            xmlUtils.addContent(elemCellData,elemt00);
            
            Element elemt0 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt0," ");
            xmlUtils.setAttribute(elemt0,"colid", "t1");
            xmlUtils.addContent(elemCellData,elemt0);
            
            Element elemt1 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt1,"");
            xmlUtils.setAttribute(elemt1,"colid", "t2");
            xmlUtils.addContent(elemCellData,elemt1);
            
            Element elemt2 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt2,"");
            xmlUtils.setAttribute(elemt2,"colid", "t3");
            xmlUtils.addContent(elemCellData,elemt2);

            Element elemt3 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt3,"");
            xmlUtils.setAttribute(elemt3,"colid", "t4");
            xmlUtils.addContent(elemCellData,elemt3);
            
            Element elemt4 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt4,"");
            xmlUtils.setAttribute(elemt4,"colid", "t5");
            xmlUtils.addContent(elemCellData,elemt4);
            
            Element elemt5 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt5,"");
            xmlUtils.setAttribute(elemt5,"colid", "t6");
            xmlUtils.addContent(elemCellData,elemt5);
            
            Element elemt6 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt6,"");
            xmlUtils.setAttribute(elemt6,"colid", "t7");
            xmlUtils.addContent(elemCellData,elemt6);
            
            Element elemt7 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt7,"");
            xmlUtils.setAttribute(elemt7,"colid", "t8");
            xmlUtils.addContent(elemCellData,elemt7);
            
            Element elemt8 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt8,"");
            xmlUtils.setAttribute(elemt8,"colid", "t9");
            xmlUtils.addContent(elemCellData,elemt8);
            
            Element elemt9 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt9,"");
            xmlUtils.setAttribute(elemt9,"colid", "t10");
            xmlUtils.addContent(elemCellData,elemt9);
            
            Element elemt10 = xmlUtils.createElement("Cell");
            xmlUtils.setText(elemt10,"");
            xmlUtils.setAttribute(elemt10,"colid", "t11");
            xmlUtils.addContent(elemCellData,elemt10);
            
            xmlUtils.addContent(elemTableData,elemCellData);
                                    
            xmlUtils.addContent(elemTableDatas,elemTableData);        
            
            // Task rows are siblings under TableData in the order of arrTaskInfos; depth is
            // carried only by each row's nodetypeid attribute.
            for(int i=0;i<arrTaskInfos.size();i++){
                //创建deptData子元素
            	TaskInfoVO ti=(TaskInfoVO)arrTaskInfos.get(i);
            	Element elemTableData_dept=xmlUtils.createElement("RowData");
            	//当前系统日期
                java.util.Date dateEnd = DateUtil.getToday().getTime();
        		SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // This pattern requires a time part, so a planned start or end without one throws
                // ParseException and the catch below aborts the whole build.
                java.util.Date dpStart = sdf.parse(ti.getPlanStartDate());
                long tmpStart = DateUtil1.getDays(dpStart,dateEnd)+1;
                //计划工期
                java.util.Date dpEnd = sdf.parse(ti.getPlanEndDate());
                long planStart = DateUtil1.getDays(dpStart,dpEnd)+1;
                
                double planCompetePerc=0f;
                planCompetePerc =planStart*ti.getCompletePercent();
                //进度偏差
                double distributePerc = 0;
                if(planCompetePerc<0){
                	distributePerc = 0;
                }
                else{
                	distributePerc = 0;
                }
                
                //添加FlagData_dept元素,添加其子元素
                Element elemFlagData_dept=xmlUtils.createElement("FlagData");
                //根据任务类型显示不同的进度图标
                Element elemFlag_dept=xmlUtils.createElement("Flag");
                xmlUtils.setAttribute(elemFlag_dept,"colid","FLAG1");
                // The task's scheduleIndicator value goes straight into imageid of the FLAG1
                // column declared in the skeleton.
                xmlUtils.setAttribute(elemFlag_dept,"imageid",String.valueOf(ti.scheduleIndicator));
                xmlUtils.addContent(elemFlagData_dept,elemFlag_dept);	

                xmlUtils.addContent(elemTableData_dept,elemFlagData_dept);
                
                Element elemName_dept = xmlUtils.createElement("name");
                xmlUtils.setText(elemName_dept,ti.getTaskName());
                xmlUtils.addContent(elemTableData_dept,elemName_dept);
                //获得节点层数,返回结果和字符串的长度有关
                TaskManageDAO taskdao = new TaskManageDAO();
                // Same four-characters-per-level rule as the legend loop above.
                int realLevel = ti.getSequenceKey().length()/4;
                 
                Element elemNodeData_dept=xmlUtils.createElement("NodeData");
                // Node ids join the task id and the milestone flag with an underscore, so task 57
                // as a milestone becomes "57_1"; the project row keeps id "0".
                xmlUtils.setAttribute(elemNodeData_dept,"nodeid",String.valueOf(ti.getTaskID())+"_"+ti.milestoneOrTask);
                xmlUtils.setAttribute(elemNodeData_dept,"nodetypeid",String.valueOf(realLevel));
                // Milestone is checked first, so a milestone whose task type is 1 still gets image
                // "03"; only non-milestones are split by task type.
                if(ti.milestoneOrTask==1){ //任务或里程碑时
           			xmlUtils.setAttribute(elemNodeData_dept,"image","03");//里程碑
           		} else if(ti.getTaskTypeID() == 1){
	           		xmlUtils.setAttribute(elemNodeData_dept,"image","30");//关键路经任务
	           	} else{
	           		xmlUtils.setAttribute(elemNodeData_dept,"image","29");
	           	}		           		           		
	           		           		
                xmlUtils.addContent(elemTableData_dept,elemNodeData_dept);
                
                // Cells must use the colids declared in getDeptStructrue: t0 is the WBS code, t1
                // the duration in days, and so on through t11, the remaining hours.
                Element elemCellData_dept=xmlUtils.createElement("CellData");
                
                Element elemt00_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt00_dept,ti.getWbsCode());
                xmlUtils.setAttribute(elemt00_dept,"colid", "t0");
                xmlUtils.addContent(elemCellData_dept,elemt00_dept);
                
                Element elemt0_dept = xmlUtils.createElement("Cell");
            	// Duration in days is planned hours divided by hours per day, rounded half up to
            	// one decimal: 20 hours at "8" gives 2.5. A configured 0 leaves the cell empty
            	// rather than dividing by zero.
            	xmlUtils.setText(elemt0_dept,Double.parseDouble(hoursofday)==0?"":String.valueOf(new BigDecimal(ti.planDuration/Double.parseDouble(hoursofday)).setScale(1,BigDecimal.ROUND_HALF_UP)));
            	// The numeric cells t1, t4, t7, t10 and t11 each carry type Decimal.
            	xmlUtils.setAttribute(elemt0_dept,"type", "Decimal");
            	xmlUtils.setAttribute(elemt0_dept,"colid", "t1");
                xmlUtils.addContent(elemCellData_dept,elemt0_dept);
                
                Element elemt1_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt1_dept,new DateUtil().interceptDate(ti.getPlanStartDate()));
                xmlUtils.setAttribute(elemt1_dept,"colid", "t2");
                xmlUtils.addContent(elemCellData_dept,elemt1_dept);
                
                Element elemt2_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt2_dept,new DateUtil().interceptDate(ti.getPlanEndDate()));
                xmlUtils.setAttribute(elemt2_dept,"colid", "t3");
                xmlUtils.addContent(elemCellData_dept,elemt2_dept);

                Element elemt3_dept = xmlUtils.createElement("Cell");
                // new BigDecimal(double) takes the double's exact binary value before rounding
                // half up to one decimal, so 12.34 shows as 12.3.
                xmlUtils.setText(elemt3_dept,String.valueOf(new BigDecimal(ti.getPlanWorkload()).setScale(1,BigDecimal.ROUND_HALF_UP)));
                xmlUtils.setAttribute(elemt3_dept,"colid", "t4");
                xmlUtils.setAttribute(elemt3_dept,"type", "Decimal");
                xmlUtils.addContent(elemCellData_dept,elemt3_dept);
                
                Element elemt4_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt4_dept,ti.inChargePerson);
                xmlUtils.setAttribute(elemt4_dept,"colid", "t5");
                xmlUtils.addContent(elemCellData_dept,elemt4_dept);
                
                String assignmentName="";
                // Collects the user name of every assignment whose taskid equals this task's id,
                // in list order and comma-joined, so two matches give "userA,userB" and none gives
                // an empty cell. The whole assignment list is scanned once per task.
                for(int j=0;j<arrTaskAssignment.size();j++){
                	TkAssignmentVO taInfo=(TkAssignmentVO)arrTaskAssignment.get(j);
                	if(taInfo.taskid==ti.taskID){
                		if(assignmentName.equals(""))
                        	assignmentName=taInfo.userName;
                        else
                        	assignmentName =assignmentName+ ","+taInfo.userName;
                	}
                }
                
                Element elemt5_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt5_dept,assignmentName);
                xmlUtils.setAttribute(elemt5_dept,"colid", "t6");
                xmlUtils.addContent(elemCellData_dept,elemt5_dept);
                
                Element elemt6_dept = xmlUtils.createElement("Cell");
                // Completion is held as a fraction and shown as a percentage: 0.456 becomes 45.6.
                xmlUtils.setText(elemt6_dept,String.valueOf(new BigDecimal(ti.getCompletePercent()*100).setScale(1,BigDecimal.ROUND_HALF_UP)));
                xmlUtils.setAttribute(elemt6_dept,"colid", "t7");
                xmlUtils.setAttribute(elemt6_dept,"type", "Decimal");
                xmlUtils.addContent(elemCellData_dept,elemt6_dept);
                
              //实际开始时间             
                String acatualStartDate=ti.getActualStartDate();
                // Only a non-empty actual date is reformatted; null or empty passes to the cell
                // unchanged.
                if(acatualStartDate!=null&&!acatualStartDate.equals("")){
                	acatualStartDate = new DateUtil().interceptDate(ti.getActualStartDate());
                }
                Element elemt7_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt7_dept,acatualStartDate);
                xmlUtils.setAttribute(elemt7_dept,"colid", "t8");
                xmlUtils.addContent(elemCellData_dept,elemt7_dept);
                
              //实际结束时间          
                String acatualEndDate=ti.getActualEndDate();
                // Same handling as the actual start date.
                if(acatualEndDate!=null&&!acatualEndDate.equals("")){
                	acatualEndDate = new DateUtil().interceptDate(ti.getActualEndDate());
                }
                Element elemt8_dept = xmlUtils.createElement("Cell");
                xmlUtils.setText(elemt8_dept,acatualEndDate);
                xmlUtils.setAttribute(elemt8_dept,"colid", "t9");
                xmlUtils.addContent(elemCellData_dept,elemt8_dept);
                
            	Element elemt9_dept = xmlUtils.createElement("Cell");
            	//设置type值,表明数据为双精度值
            	xmlUtils.setText(elemt9_dept,String.valueOf(new BigDecimal(ti.getActualWorkload()).setScale(1,BigDecimal.ROUND_HALF_UP)));
            	xmlUtils.setAttribute(elemt9_dept,"colid", "t10");
            	xmlUtils.setAttribute(elemt9_dept,"type", "Decimal");
                xmlUtils.addContent(elemCellData_dept,elemt9_dept);
                
            	double i1;
            	//达成值目前默认为0.0
            	i1 = 0.0;
            	// 剩余工时 = 计划工时 - 实际工时
            	double jianyi = ti.planWorkload - ti.actualWorkload;
            	
                // Remaining hours are planned minus actual workload, rounded to one decimal: 16
                // planned and 10.5 actual give 5.5, and an overrun such as 16 and 20 shows -4.0.
                BigDecimal bb1 = new BigDecimal(jianyi);
                BigDecimal pianc = bb1.setScale(1,BigDecimal.ROUND_HALF_UP);
	            Element elemt11 = xmlUtils.createElement("Cell");
	            xmlUtils.setText(elemt11,String.valueOf(pianc));
	        	xmlUtils.setAttribute(elemt11,"colid","t11");
	        	xmlUtils.setAttribute(elemt11,"type", "Decimal");
	            xmlUtils.addContent(elemCellData_dept,elemt11);
	            
                xmlUtils.addContent(elemTableData_dept,elemCellData_dept);
                // A task with no menuMap entry under its id string gets context menu CM1; a task
                // that has an entry gets no CMenu element at all.
                if((String)menuMap.get(String.valueOf(ti.taskID))==null) {
                	Element elemCMenu_dept=xmlUtils.createElement("CMenu");
                    xmlUtils.setText(elemCMenu_dept,"CM1");                    
                    xmlUtils.addContent(elemTableData_dept,elemCMenu_dept);                	
                }   
                
                xmlUtils.addContent(elemTableDatas,elemTableData_dept);
            }
            // CM1 offers only MenuItem0 from the skeleton's Menus list, CM2 has no items, and
            // DefaultCM names CM2.
            Element elemMenu=xmlUtils.createElement("Menu");
            xmlUtils.setAttribute(elemMenu,"item","MenuItem0");
            
            Element elemContextMenu1=xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(elemContextMenu1,"id","CM1");
            xmlUtils.addContent(elemContextMenu1,elemMenu);
            
            Element elemContextMenu2=xmlUtils.createElement("ContextMenu");
            xmlUtils.setAttribute(elemContextMenu2,"id","CM2");
            
            Element elemContextMenus=xmlUtils.createElement("ContextMenus");
            xmlUtils.addContent(elemContextMenus,elemContextMenu1);
            xmlUtils.addContent(elemContextMenus,elemContextMenu2);
            
            Element elemDefaultCM=xmlUtils.createElement("DefaultCM");
            xmlUtils.setText(elemDefaultCM,"CM2");
            xmlUtils.addContent(elemContextMenus,elemDefaultCM);                       
            
            // Context menus are attached after all rows, so they follow TableData inside the root
            // element.
            xmlUtils.addContent(rootElement,elemContextMenus);
    		return xmlUtils.getString(document, true);
    	}catch(Exception ex){
    		// Only the message goes on: the rethrown Exception has no cause attached, so callers
    		// do not receive the original exception type or stack trace.
    		log.error(ex.getMessage());
    		throw new Exception(ex.getMessage());
    	}    	
    }
    
	
    //定义xml结构
    public String getDeptStructrue(){
    	// Fixed skeleton for the tree table: column titles, the menu item list, and the empty
    	// NodeTypes and TableData containers that getXMLData fills. The column ids declared here,
    	// FLAG1 and t0 to t11, must match the colid values written for each row, and the declared
    	// encoding is GB2312.
    	StringBuffer xmlObj=new StringBuffer();
    	xmlObj.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
        xmlObj.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
        xmlObj.append("<Title>");
        xmlObj.append("<FlagCol>");//进度状态列
        xmlObj.append("<col id=\"FLAG1\" width=\"18\" image=\"icon49\">进度状态</col>");
        xmlObj.append("</FlagCol>");             
        xmlObj.append("<TableCol>");//WBS编号
        xmlObj.append("<col id=\"t0\" width=\"150\">WBS编号</col>");
        xmlObj.append("</TableCol>");
        xmlObj.append("<TreeCol>");//WBS名称
        xmlObj.append("<col id=\"HTJE\" width=\"150\">WBS名称</col>");
        xmlObj.append("</TreeCol>");        
        xmlObj.append("<TableCol>");
        xmlObj.append("<col id=\"t1\" width=\"50\">工期</col>");
        xmlObj.append("<col id=\"t2\" width=\"80\">计划开始</col>");
        xmlObj.append("<col id=\"t3\" width=\"80\">计划结束</col>");
        xmlObj.append("<col id=\"t4\" width=\"80\">工时</col>");
        xmlObj.append("<col id=\"t5\" width=\"80\">负责人</col>");
        xmlObj.append("<col id=\"t6\" width=\"150\">资源</col>");
        xmlObj.append("<col id=\"t7\" width=\"50\">完成比</col>");
        xmlObj.append("<col id=\"t8\" width=\"80\">实际开始</col>");
        xmlObj.append("<col id=\"t9\" width=\"80\">实际结束</col>");
        xmlObj.append("<col id=\"t10\" width=\"80\">实际工时</col>");
        xmlObj.append("<col id=\"t11\" width=\"80\">剩余工时</col>");
        xmlObj.append("</TableCol>");
        xmlObj.append("</Title>");
        xmlObj.append("<Menus>");
        xmlObj.append("<MenuItem id=\"MenuItem0\">停用/启用</MenuItem>");
        xmlObj.append("<MenuItem id=\"MenuItem1\">新增状态</MenuItem>");
        xmlObj.append("<MenuItem id=\"MenuItem2\">删除</MenuItem>");
        xmlObj.append("<MenuItem id=\"MenuItem3\">Menu3</MenuItem>");
        xmlObj.append("<MenuItem id=\"MenuItem4\">Menu4</MenuItem>");
        xmlObj.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
        xmlObj.append("</Menus>");
        xmlObj.append("<NodeTypes>");
        xmlObj.append("</NodeTypes>");
        xmlObj.append("<TableData>");
        xmlObj.append("</TableData>");
        xmlObj.append("</TreeTable>");
    	return xmlObj.toString();
    }
    
    //生成某结构的xml字符串 gantt
	public String getXMLData2(DBManager dbManager,ArrayList arrTaskInfos,long projectID)throws Exception{
		SimpleDateFormat fd = new SimpleDateFormat();
		// Date-only pattern; DateFormat.parse(String) ignores text after the matched pattern, so a
		// value with a trailing time part still parses here.
		fd.applyPattern("yyyy-MM-dd");
		
		XMLUtils xmlUtils=new XMLUtils();		
		try{
			String strXMLStructure = getDeptStructrue2();
    		Document document=xmlUtils.createDocument(strXMLStructure);
    		Element rootElement=xmlUtils.getRootElement(document); 
	    	
	        //得到每天多少小时
	        String hoursofday = "";
	        // Same last-entry-wins lookup of hours per day as in getXMLData; here it only affects
	        // the projected progress bars below.
	        List allValue = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
	       
	        for (int i = 0; i < allValue.size(); i++){
	        	SystemInfo systemInfo = (SystemInfo) allValue.get(i);
	        	hoursofday = systemInfo.hoursofday;
	        	if(hoursofday == null || hoursofday.equals("")){
	        		hoursofday = "0";
	        	}
	        }
    		
			Element elemTableDatas=xmlUtils.getChild(rootElement,"TableDatas");
			
			//父任务
			TaskManageDAO tdao = new TaskManageDAO();
			// Any task whose id string has a non-null value in this map is drawn as a Type 5 bar;
			// the value itself is never read.
			HashMap map = tdao.getTaskParentID(dbManager, projectID);			
			
			for(int i=0;i<arrTaskInfos.size();i++){
				TaskInfoVO ti=(TaskInfoVO)arrTaskInfos.get(i);
				
            	Element elemTableData=xmlUtils.createElement("RowData"); 
            	
            	// NodeID is the bare task id here, without the milestone suffix used in the tree
            	// table.
            	xmlUtils.setAttribute(elemTableData,"NodeID",String.valueOf(ti.getTaskID()));
                //获得节点层数,返回结果和字符串的长度有关
                int realLevel = ti.getSequenceKey().length()/4;
            	// Depth goes into a Level attribute on flat sibling rows, using the same
            	// four-characters-per-level rule.
            	xmlUtils.setAttribute(elemTableData,"Level",String.valueOf(realLevel));
            	
            	 if(map.get(String.valueOf(ti.getTaskID()))!=null){
            		 // The bar spans planned start to planned end with full fill at both ends.
            		 Element elemSlice=xmlUtils.createElement("Slice");
                     xmlUtils.setAttribute(elemSlice,"Start",new DateUtil().interceptDate(ti.getPlanStartDate()));
                     xmlUtils.setAttribute(elemSlice,"Finish",new DateUtil().interceptDate(ti.getPlanEndDate()));
                     xmlUtils.setAttribute(elemSlice,"Type","5"); //父任务      
                     xmlUtils.setAttribute(elemSlice,"First","100");
                     xmlUtils.setAttribute(elemSlice,"Last","100");
                     xmlUtils.addContent(elemTableData,elemSlice);
            	 }else if(ti.milestoneOrTask==1){
            		// 里程碑
            		 Element elemSlice=xmlUtils.createElement("Slice");
                     xmlUtils.setAttribute(elemSlice,"Start",new DateUtil().interceptDate(ti.getPlanStartDate()));
                     // Start and Finish both come from the planned start, so the milestone is a
                     // single-day mark and the planned end is not used.
                     xmlUtils.setAttribute(elemSlice,"Finish",new DateUtil().interceptDate(ti.getPlanStartDate()));
                     xmlUtils.setAttribute(elemSlice,"Type","6"); //计划到期日    
                     xmlUtils.setAttribute(elemSlice,"First","100");   
                     xmlUtils.setAttribute(elemSlice,"Last","100");
                     xmlUtils.addContent(elemTableData,elemSlice);
                     
                     String comparedstartdate = ti.comparedstartdate;                    
                     // The compared marker needs only a compared start date, while the target bars
                     // of key and ordinary tasks need both compared dates.
                     if (comparedstartdate != null && !comparedstartdate.equals("")) {
                    	 Element elemSlice1 = xmlUtils.createElement("Slice");
                         xmlUtils.setAttribute(elemSlice1,"Start", new DateUtil().interceptDate(comparedstartdate));
                         xmlUtils.setAttribute(elemSlice1,"Finish", new DateUtil().interceptDate(comparedstartdate));
                         xmlUtils.setAttribute(elemSlice1,"Type", "7");          
                         xmlUtils.setAttribute(elemSlice1,"First", "100");   
                         xmlUtils.setAttribute(elemSlice1,"Last", "100");
                         xmlUtils.addContent(elemTableData,elemSlice1);
                     }                     
            	 }else if(ti.keyTask==1){ // 关键路径任务
            		 // Key tasks draw the planned span as Type 4, then an optional Type 2 target
            		 // bar and a Type 8 progress bar.
            		 Element elemSlice=xmlUtils.createElement("Slice");
                     xmlUtils.setAttribute(elemSlice,"Start",new DateUtil().interceptDate(ti.getPlanStartDate()));
                     xmlUtils.setAttribute(elemSlice,"Finish",new DateUtil().interceptDate(ti.getPlanEndDate()));
                     xmlUtils.setAttribute(elemSlice,"Type","4"); //关键路经 
                     xmlUtils.setAttribute(elemSlice,"First","100");
                     xmlUtils.setAttribute(elemSlice,"Last","100");
                     xmlUtils.addContent(elemTableData,elemSlice);
                     //目标时间
                     String comparedstartdate = ti.comparedstartdate;
                     String comparedenddate = ti.comparedenddate;
                     // A Type 2 target bar is added only when both compared dates are non-empty.
                     if (comparedstartdate != null && !comparedstartdate.equals("")&& comparedenddate != null && !comparedenddate.equals("")) {
                    	 Element elemSlice1 = xmlUtils.createElement("Slice");
                         xmlUtils.setAttribute(elemSlice1,"Start", new DateUtil().interceptDate(comparedstartdate));
                         xmlUtils.setAttribute(elemSlice1,"Finish", new DateUtil().interceptDate(comparedenddate));
                         xmlUtils.setAttribute(elemSlice1,"Type", "2"); //目标
                         xmlUtils.setAttribute(elemSlice1,"First", "100");
                         xmlUtils.setAttribute(elemSlice1,"Last", "100");
                         xmlUtils.addContent(elemTableData,elemSlice1);
                     }
                     // If the actual end is known, the progress bar runs from planned start to
                     // that end with full fill; otherwise its length is projected from the
                     // completion fraction. A task without a planned start gets no progress bar.
                     String planStartDate = ti.planStartDate;
                     String acatualEndDate=ti.actualEndDate;
                     //实际工时
                     double actualWorkload = ti.actualWorkload;
                     //计划杠——向后延伸
                     if (planStartDate != null && !planStartDate.equals("")&& acatualEndDate != null && !acatualEndDate.equals("")) {
	                     Element elemSlice2 = xmlUtils.createElement("Slice");   
	                     xmlUtils.setAttribute(elemSlice2,"Start",new DateUtil().interceptDate(planStartDate));
	                     xmlUtils.setAttribute(elemSlice2,"Finish", new DateUtil().interceptDate(acatualEndDate));
	                     xmlUtils.setAttribute(elemSlice2,"Type","8"); //计划线
	                     xmlUtils.setAttribute(elemSlice2,"First", "100");
	                     xmlUtils.setAttribute(elemSlice2,"Last", "100");
	                     xmlUtils.addContent(elemTableData,elemSlice2);
                     }else if (planStartDate != null && !planStartDate.equals("")){
                    	 // Working days already done are the completion times the planned days: 40
                    	 // planned hours at 8 per day is 5 days, and at 0.5 complete that is 2.5.
                    	 // A configured 0 gives 0.
                    	 double workDays = new Double(hoursofday).doubleValue()==0 ? 0 : ti.getCompletePercent()*(ti.planDuration/new Double(hoursofday)); //计划完成比
                    	 double tmp1 = Math.ceil(workDays);
                    	 double tmp2 = workDays;
                    	 // Percentage of the last started day that is filled: for 2.5, ceil is 3
                    	 // and 100 - (3 - 2.5) * 100 = 50; a whole number of days gives 100.
                    	 double tmp = 100-(tmp1 - tmp2)*100;
                    	 Date d = fd.parse(planStartDate);
                     	Date startDate = fd.parse(planStartDate); //计划开始时间
                     	Calendar c = Calendar.getInstance();
                     	c.setTime(startDate);
                     	// getDiscrepancyDay moves c forward while it counts, which is why c1 is
                     	// set from the start date separately. Partial days round up, so 2.5 passes 3.
                     	int discrepancyDay = getDiscrepancyDay(c,(int)Math.ceil(workDays)); //需要耗费天数(包括周末) 
                     	Calendar c1 = Calendar.getInstance(); 
                     	c1.setTime(startDate);
                     	// As for ordinary tasks, progress of less than one day ends the bar on the start day.
                     	if(discrepancyDay<0 && ti.getCompletePercent()!=0){
                     		discrepancyDay =0;
                     	}
                     	// From a Monday start with 2.5 days, getDiscrepancyDay gets 3 and returns
                     	// 2, so the bar finishes Wednesday; from a Friday start it returns 4 and
                     	// the bar finishes the next Tuesday.
                     	c1.add(Calendar.DAY_OF_MONTH, discrepancyDay);
                     	Date date = c1.getTime();//计划延伸结束日期
                    	Element elemSlice2 = xmlUtils.createElement("Slice");   
	                     xmlUtils.setAttribute(elemSlice2,"Start",new DateUtil().interceptDate(planStartDate));
	                     xmlUtils.setAttribute(elemSlice2,"Finish", fd.format(date));
	                     xmlUtils.setAttribute(elemSlice2,"Type","8"); //计划线
	                     // Within one day the partial fill goes on First, the bar's only day;
	                     // longer bars keep First full and put the partial fill on Last. With 0.4
	                     // days, ceil is 1 and First is about 40.
	                     if(workDays<=1){  //一天以内    	 
		                     xmlUtils.setAttribute(elemSlice2,"First",String.valueOf(tmp));
		                     xmlUtils.setAttribute(elemSlice2,"Last", "100");
	                     }else{
	                    	 xmlUtils.setAttribute(elemSlice2,"First","100");
		                     xmlUtils.setAttribute(elemSlice2,"Last",String.valueOf(tmp));
	                     }
	                     xmlUtils.addContent(elemTableData,elemSlice2);
                     } 	                     
            	 }else{ // 普通任务
            		
            		 // Ordinary tasks follow the key-task layout with Type 1 for the planned bar
            		 // and Type 3 for the progress bar, so a change to the progress rules has to
            		 // be made in both branches.
            		 Element elemSlice=xmlUtils.createElement("Slice");
                     xmlUtils.setAttribute(elemSlice,"Start",new DateUtil().interceptDate(ti.getPlanStartDate()));
                     xmlUtils.setAttribute(elemSlice,"Finish",new DateUtil().interceptDate(ti.getPlanEndDate()));
                     xmlUtils.setAttribute(elemSlice,"Type","1"); //普通任务      
                     xmlUtils.setAttribute(elemSlice,"First","100");
                     xmlUtils.setAttribute(elemSlice,"Last","100");
                     xmlUtils.addContent(elemTableData,elemSlice);
                     //目标时间
                     String comparedstartdate = ti.comparedstartdate;
                     String comparedenddate = ti.comparedenddate;
                     if (comparedstartdate != null && !comparedstartdate.equals("")&& comparedenddate != null && !comparedenddate.equals("")) {
                    	 Element elemSlice1 = xmlUtils.createElement("Slice");
                         xmlUtils.setAttribute(elemSlice1,"Start", new DateUtil().interceptDate(comparedstartdate));
                         xmlUtils.setAttribute(elemSlice1,"Finish", new DateUtil().interceptDate(comparedenddate));
                         xmlUtils.setAttribute(elemSlice1,"Type", "2"); //目标
                         xmlUtils.setAttribute(elemSlice1,"First", "100");
                         xmlUtils.setAttribute(elemSlice1,"Last", "100");
                         xmlUtils.addContent(elemTableData,elemSlice1);
                     }       
                     String planStartDate = ti.planStartDate;
                     String acatualEndDate=ti.actualEndDate;
                     //实际工时
                     double actualWorkload = ti.actualWorkload;
                     //计划杠——向后延伸
                     if (planStartDate != null && !planStartDate.equals("")&& acatualEndDate != null &&!acatualEndDate.equals("")) {	   
	                     Element elemSlice2 = xmlUtils.createElement("Slice");   
	                     xmlUtils.setAttribute(elemSlice2,"Start", new DateUtil().interceptDate(planStartDate));
	                     xmlUtils.setAttribute(elemSlice2,"Finish", new DateUtil().interceptDate(acatualEndDate));
	                     xmlUtils.setAttribute(elemSlice2,"Type", "3"); //计划线  
	                     xmlUtils.setAttribute(elemSlice2,"First", "100");
	                     xmlUtils.setAttribute(elemSlice2,"Last", "100");
	                     xmlUtils.addContent(elemTableData,elemSlice2);
                     }else if (planStartDate != null && !planStartDate.equals("")){
                    	 // Same projection as for key tasks: completion fraction times planned
                    	 // hours over hours per day.
                    	 double workDays = new Double(hoursofday).doubleValue()==0 ? 0 : ti.getCompletePercent()*(ti.planDuration/new Double(hoursofday)); //计划完成比
                    	 double tmp1 = Math.ceil(workDays);
                    	 double tmp2 = workDays;
                    	 double tmp = 100-(tmp1 - tmp2)*100;
                    	 Date startDate = fd.parse(planStartDate);
                     	Date startDate1 = fd.parse(planStartDate); //计划开始时间
                     	Calendar c = Calendar.getInstance();
                     	c.setTime(startDate);
                     	int discrepancyDay = getDiscrepancyDay(c,(int)Math.ceil(workDays)); //需要耗费天数(包括周末)       
                        //有完成比，但小于1天的情况
                     	if(discrepancyDay<0 && ti.getCompletePercent()!=0){
                     		discrepancyDay =0;
                     	}
                        
                     	Calendar c1 = Calendar.getInstance(); 
                     	c1.setTime(startDate1);
                     	c1.add(Calendar.DAY_OF_MONTH, discrepancyDay);
                     	Date date = c1.getTime();//计划延伸结束日期
                    	Element elemSlice2 = xmlUtils.createElement("Slice");   
	                     xmlUtils.setAttribute(elemSlice2,"Start",new DateUtil().interceptDate(planStartDate));
	                     xmlUtils.setAttribute(elemSlice2,"Finish", fd.format(date));
	                     xmlUtils.setAttribute(elemSlice2,"Type","3"); //计划线	 
	                     // Same fill split as for key tasks; for example 2.5 days gives First
	                     // "100" and Last "50.0".
	                     if(workDays<=1){  //一天以内    	 
		                     xmlUtils.setAttribute(elemSlice2,"First",String.valueOf(tmp));
		                     xmlUtils.setAttribute(elemSlice2,"Last", "100");
	                     }else{
	                    	 xmlUtils.setAttribute(elemSlice2,"First","100");
		                     xmlUtils.setAttribute(elemSlice2,"Last", String.valueOf(tmp));
	                     }
	                     xmlUtils.addContent(elemTableData,elemSlice2);
                     }                     
            	 }
                 // Rows are appended in arrTaskInfos order; nothing here sorts them.
                 xmlUtils.addContent(elemTableDatas,elemTableData);
			}   
    		return xmlUtils.getString(document, true);
		}catch(Exception ex){
    		log.error(ex.getMessage());
    		throw new Exception(ex.getMessage());
    	}    	
	}
    
    //定义xml结构
    public String getDeptStructrue2(){
    	// Gantt skeleton with an empty TableDatas container that getXMLData2 fills; cell size, row
    	// height and display mode are fixed attributes on the root, and the declared encoding is
    	// UTF-8.
    	StringBuffer xmlObj=new StringBuffer();
    	xmlObj.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlObj.append("<GridChart xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"GridChart.xsd\" CellWidth=\"20\" DisplayMode=\"1\" CellHeight=\"20\" Height=\"20\">"); //DisplayMode：显示模式
        xmlObj.append("<TableDatas>");
        xmlObj.append("</TableDatas>");
        xmlObj.append("</GridChart>");
        return xmlObj.toString();
    }
    
    //生成下拉combox区
	public String getXMLData3()throws Exception{
		// Fills the view selector's Items with two fixed entries, IDs 0 and 1; no input is read,
		// so every call returns the same document.
		XMLUtils xmlUtils=new XMLUtils();		
		try{
			String strXMLStructure = getDeptStructrue3();
    		Document document=xmlUtils.createDocument(strXMLStructure);
    		Element rootElement=xmlUtils.getRootElement(document); 

			Element elemItems=xmlUtils.getChild(rootElement,"Items");
			
			Element elemItem1=xmlUtils.createElement("Item");
			xmlUtils.setAttribute(elemItem1,"ID",String.valueOf(0));
			xmlUtils.setAttribute(elemItem1,"Name","项目视图");
			xmlUtils.addContent(elemItems,elemItem1);
			
			Element elemItem2=xmlUtils.createElement("Item");
			xmlUtils.setAttribute(elemItem2,"ID",	String.valueOf(1));
			xmlUtils.setAttribute(elemItem2,"Name","高层计划");
			xmlUtils.addContent(elemItems,elemItem2);
			
    		return xmlUtils.getString(document, true);
		}catch(Exception ex){
    		log.error(ex.getMessage());
    		throw new Exception(ex.getMessage());
    	}    	
	}
    
    //定义xml结构
    public String getDeptStructrue3(){
    	// Selector skeleton with an empty Items container for getXMLData3 to fill.
    	StringBuffer xmlObj=new StringBuffer();
    	xmlObj.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
        xmlObj.append("<comboBox xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"comboBox.xsd\" Des=\"WBS视图\">");
        xmlObj.append("<Items>");
        xmlObj.append("</Items>");
        xmlObj.append("</comboBox>");
        return xmlObj.toString();
    }
    
    
//  需要耗费天数(包括周末)
    public int getDiscrepancyDay(Calendar calendar,int discrepancyDay)
    {
    	// Returns a calendar-day offset from the start that covers discrepancyDay working days. Each
    	// Saturday or Sunday stepped over is counted and uses up no working day, and the passed
    	// calendar is moved forward past every day walked. From a Friday with 3, the walk sees
    	// Friday, Saturday, Sunday, Monday and Tuesday, count is 2, and the result is
    	// 3 + 2 - 1 = 4. With 0 or less the loop is skipped and the
    	// result is discrepancyDay - 1, so 0 gives -1.
    	int count = 0;	
        // i counts working days only: on a weekend day i-- cancels the loop's i++, so the loop
        // goes on until discrepancyDay weekdays have been passed.
        for (int i = 0; i < discrepancyDay; i++) {
            int today = calendar.get(Calendar.DAY_OF_WEEK); 
            switch (today) {
            // Case 1 has no break and falls through, so Sunday and Saturday share the weekend
            // handling.
            case 1: //星期天

            case 7: //星期六
            	count++;
            	i--;
                calendar.add(Calendar.DATE, +1);
                break;

            default:
                // A weekday only moves the calendar; the loop's own i++ counts it as one working
                // day.
                calendar.add(Calendar.DATE, +1);
            } 
        }
        // Subtracting 1 turns the number of days touched, start day included, into an offset from
        // the start: a Monday start with 1 gives 0, the same day.
        discrepancyDay = discrepancyDay + count-1;
        return discrepancyDay;
    }
}
