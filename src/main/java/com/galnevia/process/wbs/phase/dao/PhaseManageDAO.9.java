package com.galnevia.process.wbs.phase.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Builds the WBS XML for a project or project group. It adds one Task per project under the root's
 * SEQUENCEKEY, followed by that project's phases. It also adds predecessor links between phases of
 * the related projects.
 */
public class PhaseManageDAO
{

    private ILogger log = LoggerManager.getInstance().create(getClass().getName());
    
    private DateUtil            dateUtil        = new DateUtil();
    
    /**
     * 获取项目树信息(包含关联项目问题)
     * @param manager
     * @param baseid 要查询的项目ID或项目群组
     * @return
     * @throws Exception
     */
    public String getmilestonelink(DBManager manager,String baseid,String calendar) throws Exception
    {
        Document document = DocumentHelper.createDocument();
        
        try 
        {
            StringBuffer sql = new StringBuffer();
            
            //记录获取的项目ID(包括关联和被关联)
           ArrayList list=new ArrayList();
           ArrayList tasklist=new ArrayList();
           list.add(baseid);
           
           // The root row supplies SEQUENCEKEY, which scopes every later query. baseid must be
           // numeric once trimmed, or parseLong throws.
           Hashtable root= manager.executeQueryHashtable("select * from pj_baseinfo pb where pb.projectid="+Long.parseLong(baseid.trim()));
           
           // Relations count only when both projects lie under the root's SEQUENCEKEY prefix and
           // are not deleted. The post side also excludes types 3 and 4. Rows from tk_taskrelation
           // and wbs_map are merged with union all.
           sql.append("select PREPROJECTID,POSTPROJECTID,pretaskid,posttaskid from tk_taskrelation where RELATETYPE=3 and PREPROJECTID in (select projectid from pj_baseinfo where delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%')");
           sql.append("and POSTPROJECTID in (select projectid from pj_baseinfo where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') ");
           sql.append(" union all ");
           sql.append("select PREPROJECTID,POSTPROJECTID,prewbsid pretaskid,postwbsid posttaskid from wbs_map where prewbstype=3 and PREPROJECTID in (select projectid from pj_baseinfo where delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and postwbstype=3 ");
           sql.append("and POSTPROJECTID in (select projectid from pj_baseinfo where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') ");
           
            for (Hashtable ht:(Vector<Hashtable>)manager.executeQueryVector3(sql.toString()))
            {
               
                String pre=ht.get("PREPROJECTID".toUpperCase()).toString();
                if(!list.contains(pre))
                {
                    list.add(pre);
                }
                String pos=ht.get("POSTPROJECTID".toUpperCase()).toString();
                if(!list.contains(pos))
                {
                    list.add(pos);
                }
                
                String pret=ht.get("pretaskid".toUpperCase()).toString();
                if(!tasklist.contains(pret))
                {
                    tasklist.add(pret);
                }
                String post=ht.get("posttaskid".toUpperCase()).toString();
                if(!tasklist.contains(post))
                {
                    tasklist.add(post);
                }
                
            }
            
            Element root_node = document.addElement("WBS").addAttribute("readonly", "3").addAttribute("interval", "0").addAttribute("style", "1");
            root_node.addElement("Type").addText("0");
            root_node.addElement("id").addText((String) root.get("PROJECTID"));
            root_node.addElement("Name").addText((String) root.get("PROJECTNAME"));
           
            
			// A type 0 row contributes its REQUIRESTARTDATE, and every other type contributes its
			// PLANSTARTDATE. The earliest of all of them is taken.
			StringBuffer planstart_sql = new StringBuffer();
			planstart_sql.append("select min(PLANSTARTDATE) from (")
					.append("select REQUIRESTARTDATE PLANSTARTDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type=0")
					.append(" union all ").append("select PLANSTARTDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type!=0 )");

			String minplanstart = manager.executeQueryString(planstart_sql.toString());
		
			minplanstart=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(minplanstart));

			StringBuffer planend_sql = new StringBuffer();
			planend_sql.append("select max(PLANENDDATE) from (")
					.append("select REQUIREENDDATE PLANENDDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type=0")
					.append(" union all ").append("select PLANENDDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type!=0 )");

			String maxplanend = manager.executeQueryString(planend_sql.toString());
			
			maxplanend=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(maxplanend));
			
			
			
				StringBuffer phasestart_sql = new StringBuffer();
				phasestart_sql.append("select min(PLANSTARTDATE) mindate from pj_phase where delflag=0 and PHASEORSTEP=3 and PLANSTARTDATE is not null and ")
				.append("projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%')");
				
				String minphasestart = manager.executeQueryString(phasestart_sql.toString());
				

				// StartDate is the earlier of the project start and the earliest phase start. Both
				// are compared at midnight, so only the day counts. When no phase has a start, the
				// project start is used alone.
				if(minphasestart!=null && !minphasestart.equals(""))
				{
					
				
					minphasestart=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(minphasestart));

					
					if(dateUtil.convertStringToDate(minplanstart+" 00:00:00").before(dateUtil.convertStringToDate(minphasestart+" 00:00:00")))
					{
						root_node.addElement("StartDate").addText(minplanstart);
					}else{
						root_node.addElement("StartDate").addText(minphasestart);
					}
				}else{
					root_node.addElement("StartDate").addText(minplanstart);
				}
				
				
				
				StringBuffer phaseend_sql = new StringBuffer();
				phaseend_sql.append("select max(PLANSTARTDATE) maxdate from pj_phase where delflag=0 and PHASEORSTEP=3 and PLANSTARTDATE is not null and ")
				.append("projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%')");
				
				String maxphaseend = manager.executeQueryString(phaseend_sql.toString());
				
				
				// EndDate is the later of the project end and the date from phaseend_sql. When
				// that query returns nothing, the project end is used alone.
				if(maxphaseend!=null && !maxphaseend.equals(""))
				{
					maxphaseend=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(maxphaseend));

					if(dateUtil.convertStringToDate(maxplanend+" 00:00:00").before(dateUtil.convertStringToDate(maxphaseend+" 00:00:00")))
					{
						root_node.addElement("EndDate").addText(maxphaseend);
					}else{
						root_node.addElement("EndDate").addText(maxplanend);
					}
				}else{
					root_node.addElement("EndDate").addText(maxplanend);
				}
			
            root_node.addElement("DayWork").addText("8");
            root_node.addAttribute("Mode", "0");
            
            int temp_uid=0;
            String temp_wbscode="1";
            
            HashMap wbscodemap=new HashMap();
            
            Element Tasks=root_node.addElement("Tasks");
            StringBuffer sql1 = new StringBuffer();

            
            sql1.append("select * from pj_baseinfo where delflag=0 and ");
            sql1.append(" projectid in (select projectid from pj_baseinfo where type!=3 and type!=4 and delflag=0 and SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') order by SEQUENCEKEY");
            
            for (Hashtable base:(Vector<Hashtable>)manager.executeQueryVector3(sql1.toString()))
            {
                String projectid=base.get("projectid".toUpperCase()).toString();
                String type=(String)base.get("TYPE");
                
                // UIDs are numbered one after another across projects and their phases. addTaskEls
                // continues from this value and hands back the last UID it used.
                temp_uid=temp_uid+1;
                Element task = Tasks.addElement("Task");
                task.addElement("UID").addText(String.valueOf(temp_uid));
                // Project tasks end in "_0" and phase tasks end in "_1". Because of this,
                // predecessor links, which always append "_1", can only point at phases.
                task.addElement("TaskID").addText(projectid+"_0");
                task.addElement("Name").addText((String) base.get("PROJECTNAME"));
                
                
                
                task.addElement("CompletePercent").addText(base.get("CompletePercent".toUpperCase()).toString());
                
                wbsDateGroup(task, base, "Actual");
                
                
               // Rows of type "0" take their REQUIRE dates but still write them into a Plan
               // element. Every other type uses its Plan dates and gets a calendar-based Duration.
               if(!type.equals("0"))
               {
                   if(type.equals("1"))
                   {//项目
                       wbsDateGroup(task, base, "Plan",manager,baseid);

                       task.addElement("Phase").addText("项目");
                   }else{//日常
                       wbsDateGroup(task, base, "Plan",manager,baseid);

                       task.addElement("Phase").addText("日常运作");
                   }
               }else{
                   wbsDateGroup(task, base, "REQUIRE",manager,baseid);

                   task.addElement("Phase").addText("项目群组");
               }
               
                task.addElement("isSubp").addText("false");
                // The first row is recognised only by temp_wbscode still being "1". After that,
                // addTaskEls always returns a longer code such as "1.3" or "1.0", so this branch
                // is never taken again.
                if(!temp_wbscode.equals("1"))
                {
                    String parent_projectid=base.get("PARENTPROJECTID".toUpperCase()).toString();
                    
                    // This relies on the ORDER BY SEQUENCEKEY visiting a parent before its
                    // children. If the parent is not yet in wbscodemap, get returns null and
                    // toString throws.
                    String parent_wbscode=wbscodemap.get(parent_projectid).toString();
                    
                    //父节点编码的末位加一
                    temp_wbscode=parent_wbscode.substring(0,parent_wbscode.lastIndexOf("."))+"."+(Integer.parseInt(parent_wbscode.substring(parent_wbscode.lastIndexOf(".")+1,parent_wbscode.length()))+1);
                    wbscodemap.put(parent_projectid, temp_wbscode);
                    
                }
                else 
                {//第一个元素
                    // If the first row is the requested project, it keeps code "1" and all its
                    // phases are added. Otherwise that row becomes "1.1", and baseid is still
                    // mapped to it.
                    if(baseid.equals(projectid)) //第一个元素就是被调的项目【项目群组】
                    {
                        
                    }else 
                    {//被调的项目是另外项目,该项目作为第一个
                        temp_wbscode="1.1";
                    }
                    
                    wbscodemap.put(baseid, temp_wbscode);
                }
                
                task.addElement("WBSCode").addText(temp_wbscode);
                
                if(!temp_wbscode.equals("1"))
                {
                    
                    // For every project except one coded "1", the parsed calendar value is passed
                    // as the type. Only the value 1 adds all phases; any other value adds only the
                    // phases found in tasklist.
                    HashMap result=addTaskEls(manager,projectid,Tasks, temp_uid, temp_wbscode,list,tasklist,Integer.parseInt(calendar));
                    
                    temp_uid= Integer.parseInt(result.get("UID").toString());
                    temp_wbscode=result.get("WBSCODE").toString();
                }else {
                    
                    HashMap result=addTaskEls(manager,projectid,Tasks, temp_uid, temp_wbscode,list,tasklist,1);
                    
                    temp_uid=Integer.parseInt(result.get("UID").toString());
                    temp_wbscode=result.get("WBSCODE").toString();
                }
                
                wbscodemap.put(projectid, temp_wbscode);
            }
        }catch (SQLException e)
        {
            // Both handlers log the error and rethrow a plain Exception that carries only the
            // message.
            log.error("projecttype() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }catch (Exception e)
        {
            log.error("projecttype() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        return document.asXML();
    }
    
    
    
    /**
     * 添加项目下的阶段任务
     * @param manager
     * @param baseid
     * @param parent
     * @param uid_num
     * @return
     * @throws SQLException
     * @throws Exception
     */
    private HashMap addTaskEls(DBManager manager ,String baseid, Element parent,int uid_num ,String wbscode,ArrayList list,ArrayList tasklist, int type) throws SQLException, Exception
    {
        HashMap result=new HashMap();
        
        int temp_int=uid_num;
        
        String temp_wbscode=wbscode;
        
        // Phases come in plan-start order, and only those with a plan start are included. A phase
        // with no schedule indicator row gets 0 through NVL.
        List phases=manager.executeQueryVector3("select tb.*,NVL((select scheduleIndicator from pj_schedule_indicator where id=tb.phaseID and type=0),0) as scheduleIndicator  from pj_phase tb where  tb.PHASEORSTEP=3 and tb.delflag=0 and tb.planSTARTDATE is not null and tb.projectid="+Long.parseLong(baseid.trim())+" order by tb.PLANSTARTDATE ");       
        // This counter advances only for emitted phases, so the phase codes stay contiguous (.1,
        // .2, …) even when phases are filtered out.
        int task_int=1;
        for(int i=0;i<phases.size();i++)
        {
            Hashtable phase=(Hashtable)phases.get(i);
            String phaseid=(String)phase.get("PHASEID");
            
            if(type==1)
            {//阶段
                temp_int++;
                uid_num=temp_int;
                Element task = parent.addElement("Task");
                task.addElement("UID").addText(String.valueOf(uid_num));
                task.addElement("TaskID").addText(phaseid+"_1");
                task.addElement("Name").addText((String)phase.get("PHASENAME"));
                
                task.addElement("WBSCode").addText(wbscode+"."+task_int);
                
                wbsDateGroup(task, phase, "Plan");
                wbsDateGroup(task, phase, "Actual");  
                wbsDateGroup(task, phase, "Base");
                
                String BASEdate=(String)phase.get("BASESTARTDATE");
                
                // A phase with no baseline start gets mcolor 5. Indicators 0, 1 and 2 map to 4, 3
                // and 2. Any other indicator adds no mcolor at all.
                if(BASEdate==null||BASEdate.equals(""))
                {
                    task.addElement("mcolor").addText("5");
                }else{
                    
                    String indicator=(String)phase.get("scheduleIndicator".toUpperCase());
                    if(indicator.equals("0"))
                    {
                        task.addElement("mcolor").addText("4");
                    }else if(indicator.equals("1"))
                    {
                        task.addElement("mcolor").addText("3");
                    }else if(indicator.equals("2"))
                    {
                        task.addElement("mcolor").addText("2");
                    }
                   
                }
                
                String ACDATE=(String)phase.get("ACTUALSTARTDATE");
                
                // Completion is all or nothing: 100 once there is an actual start date, otherwise
                // 0.
                if(ACDATE==null||ACDATE.equals(""))
                {
                    task.addElement("CompletePercent").addText("0");
                }else{
                    task.addElement("CompletePercent").addText("100");
                }
                
               
               
                task.addElement("isSubp").addText("false");
                addTaskPrecessorLinks(manager,phase,task,list);
                temp_wbscode=wbscode+"."+task_int;
                task_int=task_int+1;
                
            }else 
            {//只添加存在关联关系的阶段
              // Outside type 1, a phase is added only if it appears on one side of a collected
              // relation.
              if(tasklist.contains(phaseid))
              {
                  temp_int++;
                  uid_num=temp_int;
                  Element task = parent.addElement("Task");
                  task.addElement("UID").addText(String.valueOf(uid_num));
                  task.addElement("TaskID").addText((String)phase.get("PHASEID")+"_1");
                  task.addElement("Name").addText((String)phase.get("PHASENAME"));
                  
                  task.addElement("WBSCode").addText(wbscode+"."+task_int);
                  
                  wbsDateGroup(task, phase, "Plan");
                  wbsDateGroup(task, phase, "Actual");
                  wbsDateGroup(task, phase, "Base");
                  
                  
                  String BASEdate=(String)phase.get("BASESTARTDATE");
                  
                  if(BASEdate==null||BASEdate.equals(""))
                  {
                      task.addElement("mcolor").addText("5");
                  }else{
                      String indicator=(String)phase.get("scheduleIndicator".toUpperCase());
                      if(indicator.equals("0"))
                      {
                          task.addElement("mcolor").addText("4");
                      }else if(indicator.equals("1"))
                      {
                          task.addElement("mcolor").addText("3");
                      }else if(indicator.equals("2"))
                      {
                          task.addElement("mcolor").addText("2");
                      }
                      
                  }
                  
                  String ACDATE=(String)phase.get("ACTUALSTARTDATE");
                  
                  if(ACDATE==null||ACDATE.equals(""))
                  {
                      task.addElement("CompletePercent").addText("0");
                  }else{
                      task.addElement("CompletePercent").addText("100");
                  }
                  
                  task.addElement("isSubp").addText("false");
                  addTaskPrecessorLinks(manager,phase,task,list);
                  
                  temp_wbscode=wbscode+"."+task_int;
                  task_int=task_int+1;                          
              }
            }     
        }
        // This returns the last UID used. If no phase was emitted, it returns the UID that was
        // passed in, so the caller's numbering continues without gaps.
        result.put("UID", String.valueOf(uid_num));
        
       // When no phase was emitted, the code ends in ".0" so that the caller's last-segment
       // increment gives the first child ".1". Example: wbscode "1.2" with no phases returns
       // "1.2.0", and the first child gets "1.2.1".
       if(temp_wbscode.equals(wbscode))
       {
           temp_wbscode=wbscode+".0";
       }               
        
        
        result.put("WBSCODE", temp_wbscode);
        
        return result;
    }
    
    
    
    
    
    /**
     * This variant writes Work and Duration as 0 and does not consult a calendar.
     */
    private void wbsDateGroup(Element task, Hashtable phase, String tag)
    {
       String newtag=tag;
       if(tag.equals("REQUIRE"))
       {
           newtag="Plan";
       }
       
       Element Plan = task.addElement(newtag);
       // A ParseException is only logged here. The element added above stays in the task, either
       // empty or holding only Start.
       try {

             String Start = (String) phase.get(tag.toUpperCase() + "STARTDATE");
             Start = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(Start));          
             Plan.addElement("Start").addText(Start);
             String End = (String) phase.get(tag.toUpperCase() + "ENDDATE");
             End = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(End));
             Plan.addElement("Finish").addText(End);
             Plan.addElement("Work").addText("0");
             Plan.addElement("Duration").addText(String.valueOf(0));
         }catch (ParseException e)
         {
             e.printStackTrace();
         }     
    }
    
    /**
     * Duration is the working-day count between start and end, taken from Tools. The last argument
     * receives baseid and is parsed as a long.
     */
    private void wbsDateGroup(Element task, Hashtable phase, String tag,DBManager manage,String planstart)
    {
       String newtag=tag;
       if(tag.equals("REQUIRE"))
       {
           newtag="Plan";
       }
       
       Element Plan = task.addElement(newtag);
       try {

             String Start = (String) phase.get(tag.toUpperCase() + "STARTDATE");
             
             Start = (dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(Start)));
             Tools tool=new Tools();
             String end = (String) phase.get(tag.toUpperCase() + "ENDDATE");
             
             end = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(end)) ;
             
             long workinterval=tool.getWorkDaysFromCalendar(manage, dateUtil.convertStringToDate(Start+" 00:00:00"), dateUtil.convertStringToDate(end+" 00:00:00"), Long.parseLong(planstart));
             
             Plan.addElement("Start").addText(Start);
             Plan.addElement("Finish").addText(end);
             Plan.addElement("Work").addText("0");
             Plan.addElement("Duration").addText(String.valueOf(workinterval));
         }catch (ParseException e)
         {
             log.error(e);
             e.printStackTrace();
         }     
    }
    
    private void addTaskPrecessorLinks(DBManager manager, Hashtable phase, Element task,ArrayList list) throws SQLException, Exception {
		Element links = task.addElement("PrecessorLinks");
		StringBuffer link_sql = new StringBuffer();
		
		// The list starts with one value so that every collected id can be appended after a comma,
		// and the IN list is never empty.
		String idlist="-100";
		
		for(int i=0;i<list.size();i++)
		{
		     idlist=idlist+","+list.get(i).toString();
		}

		// These are predecessors recorded in tk_taskrelation with this phase as the post task, and
		// they are marked relatype 0.
		link_sql.append("select pretaskid,taskrelation,bufferdays ")
				.append("from tk_taskrelation tt where tt.postprojectid="+(String) phase.get("PROJECTID")+" and tt.RELATETYPE=3 and  tt.posttaskid =" + (String) phase.get("PHASEID"))
                .append(" and tt.preprojectid in ("+idlist+")");
		
		
		List links_list = manager.executeQueryVector3(link_sql.toString());
		for (int i = 0; i < links_list.size(); i++) {
			Hashtable link_List = (Hashtable) links_list.get(i);
			Element link = links.addElement("PrecessorLink");
			link.addElement("PrecessorTaskID").addText((String) link_List.get("PRETASKID")+"_1");
			link.addElement("Type").addText("FS");
			link.addElement("relatype").addText("0");
			link.addElement("LinkLag").addText((String) link_List.get("BUFFERDAYS"));
		}
		
		link_sql = new StringBuffer();

		// These are wbs_map rows where this phase is the pre side, and they are marked relatype 1.
		// In both queries, BUFFERDAYS becomes the lag.
		link_sql.append("select postwbsid,postprojectid,bufferdays ")
				.append("from wbs_map tt where tt.preprojectid="+(String) phase.get("PROJECTID")+" and tt.postwbstype=3 and  tt.prewbsid =" + (String) phase.get("PHASEID"))
				.append(" and tt.postprojectid in ("+idlist+")");

		links_list = manager.executeQueryVector3(link_sql.toString());
		for (int i = 0; i < links_list.size(); i++) {
			Hashtable link_List = (Hashtable) links_list.get(i);
			Element link = links.addElement("PrecessorLink");
			link.addElement("PrecessorTaskID").addText((String) link_List.get("POSTWBSID")+"_1");
			link.addElement("Type").addText("FS");
			link.addElement("relatype").addText("1");
			link.addElement("LinkLag").addText((String) link_List.get("BUFFERDAYS"));
			
		}
	}
    
    
}
