/*
 * Builds a WBS XML document, returned as a string, that follows each change in a list to the
 * workflow states it passes through and to the projects, sub-projects or tasks it was turned into.
 * getReqTransFollowXML adds, under one flat Tasks element, a Task per change, one per distinct
 * state of that change and one per transform record, so the hierarchy is carried only by dotted
 * WBSCode values. When a record matches the given project or task id, getChild appends that
 * project's or task's task rows. A single uid counter is passed into getChild and taken back from
 * its return value. getDuration supplies working-day counts, and customFields appends TEXT1 to
 * TEXT7 fields.
 */
package com.galnevia.process.wbs.reqGrp;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.process.wbs.change.vo.TransformVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class ReqFollowUtils {

	/**
	 * A projectid or taskid of zero or less turns off child-task expansion for that kind of match.
	 * The returned XML also gets StartDate and EndDate elements holding the earliest and latest
	 * requirement dates seen.
	 */
	public static String getReqTransFollowXML(DBManager dbm,ChangeDAO dao,List changeList,int projectid,int taskid) throws DocumentException, Exception, SQLException {
		//返回的关联，所涉及的参数
		int uid=1;
	    // Both ends of the overall range start at today's date, so the range always includes today
	    // even when every requirement date is later or earlier.
	    String StartDate = DateUtil.convertDateToString2(new Date());
	    String EndDate = StartDate;
	    Tools tools = new Tools();
	    String XMLTemplate = "<?xml version=\"1.0\" encoding=\"gb2312\"?><WBS readonly=\"3\" interval=\"0\" style=\"2\"><Tasks/></WBS>";
	    Document doc = DocumentHelper.parseText(XMLTemplate);
	    Element root =doc.getRootElement();
	    Element eleTasks = root.element("Tasks");

	    for(int i=0; i< changeList.size();i++)
		{
	    	ChangeVO changeVO=(ChangeVO)changeList.get(i);
	        Element ele = eleTasks.addElement("Task");
	        // A change's WBS code is its 1-based position in changeList, and every row below it
	        // uses it as a prefix.
	        String tempWbsid=Integer.toString(i+1);
	        String tempChangeid=Integer.toString(changeVO.getChangeID());  //主要字段
	        Element eleuid=ele.addElement("UID");
	        eleuid.addText(Integer.toString(uid++));
	        Element ele2=ele.addElement("TaskID");
	        ele2.addText(Integer.toString(uid++));
	        // ele now points at Name, so the remaining siblings are added through ele2.getParent()
	        // or ele.getParent(), which both lead back to the Task element.
	        ele=ele.addElement("Name");
	        ele.addText(changeVO.getChangeName());
	        ele=ele2.getParent().addElement("WBSCode");
	        ele.addText(tempWbsid);
	        ele=ele.getParent().addElement("Phase");
	        ele.addText("新需求");
	        ele=ele.getParent().addElement("CompletePercent");
	        // Change rows get an empty CompletePercent. Only state, transform and child rows get a
	        // value.
	        ele.addText("");
            Element ele_plan = ele.getParent().addElement("Plan");
            
            //获取日期之间的工作日
            long intervalDays =	getDuration(dbm,tools,changeVO.getReqstartdate(),changeVO.getReqenddate());
            ele = ele_plan.addElement("Start");
            ele.addText(changeVO.getReqstartdate());
            ele = ele.getParent().addElement("Finish");
            ele.addText(changeVO.getReqenddate());
            ele = ele.getParent().addElement("Duration");
            ele.addText(Long.toString(intervalDays));
        	//计算整体的起止日期
            if(changeVO.getReqstartdate()!= null &&!changeVO.getReqstartdate().equals(""))
            {
            	// The dates are compared as strings, which gives date order only while both sides
            	// use the same zero-padded yyyy-MM-dd form.
            	if(StartDate.compareToIgnoreCase(changeVO.getReqstartdate())>0)
            	{
            		StartDate = changeVO.getReqstartdate();
            	}
            }
            if(changeVO.getReqenddate()!= null &&!changeVO.getReqenddate().equals(""))
            {
            	if(EndDate.compareToIgnoreCase(changeVO.getReqenddate())<0)
            	{
            		EndDate =changeVO.getReqenddate();
            	}  
            }
	    	// Slot order maps to TEXT1 to TEXT7. Here the change number, project name and group
	    	// name go to TEXT1 to TEXT3 and the principal to TEXT7. The empty slots produce no
	    	// CustomField.
	    	customFields(ele_plan.getParent(), new String[]{changeVO.getChangeNumber(),changeVO.getProjectname(),changeVO.getGrpname(),"","","",changeVO.getPrincipalIdName()});
	        
	    	//获取变更关联的WBS
	    	List wts = dao.getTransformList(tempChangeid, "2");
	    	TransformVO wt = null; 
	        //WBS关联存在
	    	for (int j = 0; j < wts.size() - 1; j++)
	    	   {
		            wt = (TransformVO)wts.get(j);
		            //创建状态节点
		            int oristat=10000000+Integer.parseInt(tempWbsid)*10000+wt.getOristat();
		            int type = wt.getTransform();
		            
		            String subwbsid=tempWbsid+"."+oristat;
		    		//该状态还没有在TASK节点里
				    ele=(Element) doc.selectSingleNode("//WBS/Tasks/Task/TaskID[text()='"+oristat+"']");
		            if(ele ==null)
		            {
				        ele = eleTasks.addElement("Task");
		                ele = ele.addElement("UID");
		                ele.addText(Integer.toString(uid++));
		                ele = ele.getParent().addElement("TaskID");
		                ele.addText(Integer.toString(oristat));  //TaskID
		                // nvl keeps the name from being null in the database. A null result is
		                // still turned into an empty Name below.
		                String str=dbm.executeQueryString("select nvl(ws.statname,'') from workprocess_stat ws where ws.statid="+wt.getOristat());
		                ele = ele.getParent().addElement("Name");
		                ele.addText(str==null?"":str);  //节点名称
		                ele = ele.getParent().addElement("WBSCode");
		                ele.addText(subwbsid);
		                ele = ele.getParent().addElement("Phase");
		                ele.addText("状态");
		                
		    			Map wpms = dao.getPlanworkload(tempChangeid, "2", wt.getOristat());
				        ele = ele.getParent().addElement("CompletePercent");
				        ele.addText((String )wpms.get("percent"));
				        
				        
		                //根据日期计算工期
		                long intervalDays1 =	getDuration(dbm,tools,(String) wpms.get("planstartdate"),(String) wpms.get("planenddate"));
		                Element ele_plan2 = ele.getParent().addElement("Plan");
		                ele = ele_plan2.addElement("Start");
		                ele.addText((String) wpms.get("planstartdate"));
		                ele = ele.getParent().addElement("Finish");
		                ele.addText((String) wpms.get("planenddate"));
		                ele = ele.getParent().addElement("Duration");
		                ele.addText(Long.toString(intervalDays1));
		                
		                //自定义字段
			    		customFields(ele_plan2.getParent(), new String[]{"","","","","","",""});
		            }
		            //继续添加当前节点
		            
		            ele = eleTasks.addElement("Task");
		            ele = ele.addElement("UID");
		            ele.addText(Integer.toString(uid++));
		            ele = ele.getParent().addElement("TaskID");
		            ele.addText(Integer.toString(uid++));
		            ele = ele.getParent().addElement("Name");
		            ele.addText(wt.getObjName());  //节点名称
		            ele = ele.getParent().addElement("WBSCode");
		            // For example, "2.10020005.3" for the third record of change 2 in state 5.
		            ele.addText(subwbsid+"."+Integer.toString(j+1));
		            ele = ele.getParent().addElement("Phase");
		            ele.addText(type==4?"任务":(type==3 ? "子项目" : "项目"));
		            String tempIsSub="";
		            String tempAveWorkload="0";
		            //计算日期，在项目或任务下的子节点
		            if(type == 4){
		            	int isSub=dbm.executeQueryInt("select count(*) from tk_baseinfo where parenttaskid="+wt.getTaskid());
		            	if(isSub>0){
		            		tempIsSub="Y";
		            	}
		    	    	//任务计划工期
		            	tempAveWorkload=dbm.executeQueryString("select planduration/(select hoursofday*60 from cfg_system) planduration from tk_baseinfo where taskid="+wt.getTaskid());
		            }else{
		            	int isSub=dbm.executeQueryInt("select count(*) from tk_baseinfo where projectid="+wt.getProjectid());
		            	if(isSub>0){
		            		tempIsSub="Y";
		            	}
		        		tempAveWorkload=Long.toString(getDuration(dbm,tools,wt.getStartdate(),wt.getEnddate()));
		            }
		            Element ele_plan2 = ele.getParent().addElement("CompletePercent");
		            ele_plan2.addText(Double.toString(wt.getPercent()));

		            ele_plan2 = ele.getParent().addElement("Plan");
		            ele = ele_plan2.addElement("Start");
		            ele.addText(wt.getStartdate());
		            ele = ele.getParent().addElement("Finish");
		            ele.addText(wt.getEnddate());
		            ele = ele.getParent().addElement("Duration");
		            ele.addText(tempAveWorkload);

		            String parentname = "";
		            // The parent name is the task's project for a task, the parent project's name
		            // for a sub-project, and empty for other types.
		            if(type==4)
		            	parentname= dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+wt.getProjectid()+"");
		            else if(type==3)
		            	parentname= dbm.executeQueryString("select projectname from pj_baseinfo where projectid=(select pb.parentprojectid from pj_baseinfo pb where  pb.projectid="+wt.getProjectid()+")");

		    		// TEXT4 holds the project id for non-task rows and TEXT5 the task id for task
		    		// rows. TEXT6 carries the has-children flag.
		    		customFields(ele_plan2.getParent(), new String[]{wt.getCode(),parentname,"",type!=4?Integer.toString(wt.getProjectid()):"",type==4?Integer.toString(wt.getTaskid()):"",tempIsSub,""});
		            
		            // A project match is checked first. A task match selects that task and every
		            // row whose sequencekey starts with its own, in the same project. The returned
		            // uid must replace the local one so that later UIDs do not collide.
		            if (projectid > 0 && wt.getProjectid() == projectid) {
		            	String sqlwhere="where projectid="+projectid;
		            	uid=getChild(dbm, eleTasks, uid, wt, subwbsid, Integer.toString(j+1), sqlwhere);
		            }else if (taskid > 0 && wt.getTaskid() ==taskid) {
		            	String sqlwhere="where projectid=(select projectid from tk_baseinfo where taskid="+taskid+") and sequencekey like (select tb.sequencekey||'%' from tk_baseinfo tb where taskid="+taskid+")";
		            	uid=getChild(dbm, eleTasks, uid, wt, subwbsid, Integer.toString(j+1), sqlwhere);
		            }
	    	   }
		}
		//创建起始节点日期StartDate、EndDate
        Element ele2 = root.addElement("StartDate");
        ele2.addText(StartDate);
        ele2 = root.addElement("EndDate");
        ele2.addText(EndDate);
        
		 return doc.asXML();
	}
	
	/**
	 * Counts working days between two yyyy-MM-dd strings through the Tools calendar lookup. It
	 * returns 0 when either string is null or empty, and throws ParseException when a non-empty
	 * string does not parse.
	 */
	private static long getDuration(DBManager dbm, Tools tools, String start, String end)
			throws ParseException {
		long intervalDays;
		if(start!= null &&!start.equals("")&&end!= null &&!end.equals("")){
	    	java.util.Date actualStartDate = DateUtil.convertStringToDate("yyyy-MM-dd",start);
	    	java.util.Date actualEndDate = DateUtil.convertStringToDate("yyyy-MM-dd",end);    	
	        //获取日期之间的工作日
	        intervalDays = tools.getWorkDaysFromCalendar(dbm, actualStartDate,actualEndDate,0L);
		}else{
	        intervalDays = 0;
		}
		return intervalDays;
	}
	/**
	 * Appends one Task per tk_baseinfo row matched by sqlwhere and returns uid advanced by the
	 * number of rows. Each child uses the same value for UID and TaskID, and its WBSCode is
	 * subwbsid.parentWbscode.rowWbscode.
	 */
	private static int  getChild(DBManager dbm, Element eleTasks, int uid,TransformVO wt,
			String subwbsid,String parentWbscode, String sqlwhere) throws SQLException, Exception {
		Element ele;
		Vector vt=dbm.executeQueryVector3LowerCase(
				"select taskname,wbscode,completepercent," +
				"planstartdate,planenddate,planworkload/60 planworkload," +
				"planduration/(select hoursofday*60 from cfg_system) planduration from tk_baseinfo "+sqlwhere);
		Map map=null;
		for(int i=0;i<vt.size();i++){
			map=(Map)vt.elementAt(i);
            ele = eleTasks.addElement("Task");
            ele = ele.addElement("UID");  //全局id
            String tempUID = Integer.toString(uid++);  //UID
            ele.addText(tempUID);
            ele = ele.getParent().addElement("TaskID");  //ID
            ele.addText(tempUID);  //TaskID
            ele = ele.getParent().addElement("Name");  //节点名称
            ele.addText((String)map.get("taskname"));  //节点名称
            ele = ele.getParent().addElement("WBSCode");
            ele.addText(subwbsid+"."+parentWbscode + "."+map.get("wbscode"));
            ele = ele.getParent().addElement("Phase");
            ele.addText("任务");
	         String temptask=(String)map.get("completepercent");
		     String averate="0";
		     // A stored fraction becomes a percentage here, so "0.35" becomes "35.0". An empty
		     // value stays "0".
		     if(!temptask.equals(""))
			     averate=Double.toString(Double.parseDouble(temptask)*100);
		     Element ele_plan2 = ele.getParent().addElement("CompletePercent");
		     ele_plan2.addText(averate);
		     ele_plan2 = ele.getParent().addElement("Plan");
		     ele = ele_plan2.addElement("Start");
		     // Removes a trailing time part such as " 00:00:00.0", leaving only the date. The last
		     // dot in the pattern matches any character.
		     ele.addText(((String)map.get("planstartdate")).replaceAll(" \\d\\d:\\d\\d:\\d\\d.\\d",""));
		     ele = ele.getParent().addElement("Finish");
		     ele.addText(((String)map.get("planenddate")).replaceAll(" \\d\\d:\\d\\d:\\d\\d.\\d",""));

            ele = ele.getParent().addElement("Duration");
            ele.addText((String)map.get("planduration"));        	
            // Only child task rows get a Work element, holding planworkload divided by 60.
            ele = ele.getParent().addElement("Work");
            ele.addText((String)map.get("planworkload"));
            
            customFields(ele_plan2.getParent(), new String[]{(String)map.get("wbscode"),wt.getObjName(),"","","","",""});
		}
		return uid;
	}
	

	
    /**
     * Appends a CustomFields element with one Name/Value CustomField for each non-null, non-empty
     * slot. Slot index i is named TEXT(i+1), slots beyond index 6 are ignored, and a shorter array
     * simply yields fewer fields.
     */
    private static Element customFields(Element element, String[] csF)
    {
        Element eleFields = element.addElement("CustomFields");
        if (csF.length > 0 && csF[0] != null && !csF[0].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT1");
            element.getParent().addElement("Value").addText(csF[0]);
        }
        if (csF.length > 1 && csF[1] != null && !csF[1].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT2");
            element.getParent().addElement("Value").addText(csF[1]);
        }
        if (csF.length > 2 && csF[2] != null && !csF[2].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT3");
            element.getParent().addElement("Value").addText(csF[2]);
        }
        if (csF.length > 3 && csF[3] != null && !csF[3].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT4");
            element.getParent().addElement("Value").addText(csF[3]);
        }
        if (csF.length > 4 && csF[4] != null && !csF[4].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT5");
            element.getParent().addElement("Value").addText(csF[4]);
        }
        if (csF.length > 5 && csF[5] != null && !csF[5].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT6");
            element.getParent().addElement("Value").addText(csF[5]);
        }
        if (csF.length > 6 && csF[6] != null && !csF[6].equals("")) {
            element = eleFields.addElement("CustomField").addElement("Name");
            element.addText("TEXT7");
            element.getParent().addElement("Value").addText(csF[6]); 
        }
     return eleFields;
    }
	

}
