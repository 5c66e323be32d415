package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class PhaseManageDAO {
	
	private DateUtil dateUtil=new DateUtil();
	
	/**
	 * The Id counter lives on the instance, so a second call on the same object continues
	 * numbering from where the last call stopped.
	 */
	private int num=1;
	
	/**
	 * Maps each milestone iid to the Id it was given in the task JSON.
	 */
	private Map phaseidMnum=new HashMap();
	
	private Hashtable phaseidMpretid=new Hashtable();
	private Set phaseidSet=new HashSet();
	
	/**
	 * 生成里程碑JSON
	 * @param manager
	 * @param projectid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public String genMilestoneJson(DBManager manager,String projectid)throws SQLException, Exception{
		StringBuffer preJsonBuffer=new StringBuffer("");
		// Parsing as a long drops whitespace and leading zeros, and any non-numeric id throws
		// NumberFormatException before it is put into SQL.
		projectid=toNumericId(projectid);
		//取得其他工程ID
		Map retMap=getOtherProjectIDs(manager, projectid);
	   	String otherStr=retMap.get("otherStr").toString();
	   	List otherList=(List)retMap.get("otherList");
	   	//其他工程信息
	   	Vector otherV =new Vector();
	    StringBuffer sbufInfo=new StringBuffer("");
	   sbufInfo.append("select a.projectid,a.projectid AS iid,a.projectname AS nname,a.type,-1 as ptype,-1 as scheduleIndicator,")
	    .append("a.planstartdate AS startDate,a.planenddate AS endDate,a.requirestartdate as startDate2,a.requireenddate as endDate2,")
	    .append("a.actualstartdate as startDate3,a.actualenddate as endDate3,a.currentstatus as status,(select statname from Workprocess_Stat ")
	    .append("where delflag=0 and objectid=a.type and statid=a.currentstatus)statusname ")
	    .append("from pj_baseinfo a where a.projectid =").append(projectid);

	    // With no other projects the query is skipped and otherV stays empty.
	    if(otherList.size()!=0){
	     	otherV=manager.executeQueryVector3("select a.projectid,a.projectid AS iid,a.projectname AS nname,a.type,-1 as ptype,-1 as scheduleIndicator,"
		    		+"a.planstartdate AS startDate,a.planenddate AS endDate,a.requirestartdate as startDate2,a.requireenddate as endDate2,a.actualstartdate as startDate3,a.actualenddate as endDate3,a.currentstatus as status,"
		    		+"(select statname from Workprocess_Stat where delflag=0 and objectid=a.type and statid=a.currentstatus)statusname"
					+" from pj_baseinfo a where a.projectid in ("+otherStr.toLowerCase()+") order by a.projectid");
	    }
	    //对象工程信息
	    Vector tableV=manager.executeQueryVector3(sbufInfo.toString());
	    // The target project always comes first, followed by the other projects in projectid
	    // order.
	    tableV.addAll(otherV);
	    String preJson="";
	    StringBuffer jsonBuff=new StringBuffer("[");
	    for (int i = 0; i < tableV.size(); i++) {
	    	Hashtable tempHas=(Hashtable)tableV.get(i);
	    	Map m=parseSingleTask(manager, tempHas, num,otherList);
	    	// The counter is carried from one top-level project to the next, so Ids stay unique
	    	// across the whole tree.
	    	num=Integer.parseInt(m.get("num").toString());
	    	String tempJson=m.get("json").toString();
	    	
	    	preJson=m.get("preJson").toString();
	    	
	    	if(preJsonBuffer.length()==0){
	    		preJsonBuffer.append(preJson);
	    	}else{
	    		preJsonBuffer.append(",").append(preJson);
	    	}
	    	if (i != 0) {
				jsonBuff.append(",").append(tempJson);
			} else {
				jsonBuff.append(tempJson);
			}
	    	
	    }
	    jsonBuff.append("]");
	    
	    String tasks=jsonBuff.toString();
	    // phaseidMnum and phaseidSet are only filled while the tree above is built, so this call
	    // must stay after the loop.
	    String dependencies=queryPreOrPost(manager);
	    
	    // Each key in phaseidMpretid is replaced as plain text everywhere in the tasks string,
	    // including inside names or other values that contain it.
	    Enumeration keys=phaseidMpretid.keys();
	    while(keys.hasMoreElements()){
	    	String key=keys.nextElement().toString();
	    	tasks=tasks.replace(key, phaseidMpretid.get(key).toString());
	    }
	    
	    StringBuffer rebuff=new StringBuffer("{");
	    rebuff.append("\"tasks\":"+tasks).append(",")
	    .append("\"dependencies\":["+dependencies.toString()+"]")
	    .append("}");
		return rebuff.toString();
	}
	/**
	 * 解析单个工程为JSON格式
	 * @param manager
	 * @param table
	 * @param num
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private Map parseSingleTask(DBManager manager,Hashtable table,int num,List otherList)throws SQLException, Exception{
		// Numbering is depth-first: the project takes num, its milestones follow, then its
		// subprojects. For example, a project at 1 with two milestones gives them 2 and 3, and its
		// first subproject starts at 4.
		int cNum=num;
		
		String iid=table.get("IID").toString();
		StringBuffer json=new StringBuffer("");
		
		json.append(hashtable2JSON(table, cNum));
		
		cNum++;
		Map retM=genMilestoneJSON(manager, iid, cNum);
		int mNum=Integer.parseInt(retM.get("num").toString());
		String retM_json=retM.get("json").toString();
		
		String retM_preJson=retM.get("preJson").toString();
		
		StringBuffer preJson=new StringBuffer();
		preJson.append(retM_preJson);
		
		//查找是否有子工程
		Vector subV=manager.executeQueryVector3("select a.projectid,a.projectid AS iid,a.projectname AS nname,a.type,-1 as ptype,-1 as scheduleIndicator,a.planstartdate AS startDate,"
	    		+"a.planenddate AS endDate,a.requirestartdate as startDate2,a.requireenddate as endDate2,a.actualstartdate as startDate3,a.actualenddate as endDate3,"
	    		+"a.currentstatus as status,(select statname from Workprocess_Stat where delflag=0 and objectid=a.type and statid=a.currentstatus)statusname from pj_baseinfo a "
				+"where a.delflag=0 and a.TYPE IN (0,1) and a.parentprojectid="+iid);
		// A node is a leaf only when it has neither milestones nor subprojects.
		if(retM_json.length()==0&&subV.size()==0){
			json.append(",\"leaf\":true,\"expanded\":false,\"children\":[");
		}else{
			json.append(",\"leaf\":false,\"expanded\":true,\"children\":[");
		}
		if(retM_json.length()!=0){
			json.append(retM_json);
		}
		for(int s=0;s<subV.size();s++){
			Hashtable subT=(Hashtable)subV.get(s);
			
			Map subPhaseIds=new HashMap();
			
				// Subprojects of a project in otherList are not emitted, but leaf was already set
				// from the query count above.
				if(!otherList.contains(iid)){
					Map retS=parseSingleTask(manager, subT, mNum,otherList);
					mNum=Integer.parseInt(retS.get("num").toString());
					String preJson_r=retS.get("preJson").toString();
					
					if(preJson.length()==0){
						preJson.append(preJson_r);
					}else{
						preJson.append(","+preJson_r);
					}
					
					String r_json=retS.get("json").toString();
					// When milestones were written first, every subproject needs a leading comma.
					// Otherwise only the ones after the first do.
					if(retM_json.length()==0){
						if (s != 0) {
							json.append(",").append(r_json);
			    		} else {
			    			json.append(r_json);
			    		}
					}else{
	    				json.append(",").append(r_json);
	    			}
				}
		}
		//子工程结束
		json.append("]}");
		
		Map retNum=new HashMap();
		// The map returned by genMilestoneJSON is reused, and its three entries are overwritten
		// here.
		retM.put("preJson", preJson.toString());
		retM.put("json", json.toString());
		retM.put("num", mNum);
		return retM;
	}
	
	
	
	/**
	 * 生成里程碑JSON
	 * @param manager
	 * @param projectid
	 * @param pNum
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private Map genMilestoneJSON(DBManager manager,String projectid,int pNum)throws SQLException, Exception{
		// Only rows with phaseorstep=3 are read, and each one is emitted as a childless leaf of
		// type 2.
		int cNum=pNum;
		Map retNum=new HashMap();
		StringBuffer json=new StringBuffer("");//this json in container:children:[];
		StringBuffer preJson=new StringBuffer("");
	 	StringBuffer phasesSql=new StringBuffer("");	
	 	phasesSql.append("SELECT c.projectid,c.phaseid AS iid,c.phasename AS nname,2 AS TYPE,").append("NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id=c.phaseID and psi.type=0),0) as scheduleIndicator,")
	     .append("(select pjj.type from pj_baseinfo pjj where pjj.projectid=c.projectid) as ptype,").append("c.forecastdate as startDate,c.forecastenddate as endDate,")
	     .append("c.planstartdate as startDate2,c.planenddate as endDate2,").append("c.actualstartdate as startDate3,c.acutalenddate as endDate3,")
	 	 .append("  c.phasestatus as status,(select statname from Workprocess_Stat where delflag=0 and statid=c.phasestatus and objectid=(case c.phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))statusname")
	 	 .append(" FROM pj_phase c WHERE c.delflag=0 AND c.projectid=").append(projectid).append(" AND c.phaseorstep=3");
	 	 Vector phasesV=manager.executeQueryVector3(phasesSql.toString());
	 	 // With no milestones the counter comes back unchanged and both JSON strings are empty.
	 	 if(phasesV.size()==0){
	 		retNum.put("num", cNum);
	 		retNum.put("json", "");
	 		retNum.put("preJson", "");
	 		return retNum;
	 	 }
	 	 for(int p=0;p<phasesV.size();p++){
	 		Hashtable pTable=(Hashtable)phasesV.get(p);
	 		
	 		phaseidSet.add(pTable.get("IID").toString());
	 		
	 		if(p==0){
	 			json.append(hashtable2JSON(pTable, cNum)).append(",\"leaf\":true,\"expanded\":false,\"children\":[]}");
	 			
	 			phaseidMnum.put(pTable.get("IID").toString(),cNum);
	 			cNum++;
	 		}else{
	 			json.append(",").append(hashtable2JSON(pTable, cNum)).append(",\"leaf\":true,\"expanded\":false,\"children\":[]}");

	 			phaseidMnum.put(pTable.get("IID").toString(),cNum);
	 			cNum++;
	 		}
	 	 }
	 	retNum.put("num", cNum);
	 	retNum.put("json", json.toString());
	 	// preJson is never appended to here, so it is always empty.
	 	retNum.put("preJson", preJson.toString());
		return retNum;
	}
	/**
	 * 单条里程碑、工程数据转换为JSON
	 * @param pTable
	 * @param Num
	 * @return json
	 */
	@SuppressWarnings("deprecation")
	private String hashtable2JSON(Hashtable pTable,int Num)throws ParseException{
		String iid=pTable.get("IID").toString();
 		String phasename=pTable.get("NNAME").toString();
 		String phasestatus=pTable.get("STATUS").toString();
 		String statusname=pTable.get("STATUSNAME").toString();
 		String startDate=pTable.get("STARTDATE").toString();
 		
 		if(startDate!=null&&startDate.trim().length()!=0){
 			startDate=dateUtil.convertStringToString2(startDate);
 		}else{
 			startDate="";
 		}
 		
 		String endDate=pTable.get("ENDDATE").toString();
 		
 		if(endDate!=null&&endDate.trim().length()!=0){
 			endDate=dateUtil.convertStringToString2(endDate);
 		}else{
 			endDate="";
 		}
 		
 		String startDate2=pTable.get("STARTDATE2").toString();
 		if(startDate2!=null&&startDate2.trim().length()!=0){
 			startDate2=dateUtil.convertStringToString2(startDate2);
 		}else{
 			startDate2="";
 		}
 		
 		String endDate2=pTable.get("ENDDATE2").toString();
 		if(endDate2!=null&&endDate2.trim().length()!=0){
 			endDate2=dateUtil.convertStringToString2(endDate2);
 		}else{
 			endDate2="";
 		}
 		
 		String startDate3=pTable.get("STARTDATE3").toString();
 		if(startDate3!=null&&startDate3.trim().length()!=0){
 			startDate3=dateUtil.convertStringToString2(startDate3);
 		}else{
 			startDate3="";
 		}
 		
 		String endDate3=pTable.get("ENDDATE3").toString();
 		if(endDate3!=null&&endDate3.trim().length()!=0){
 			endDate3=dateUtil.convertStringToString2(endDate3);
 		}else{
 			endDate3="";
 		}
 		
 		String ptype=pTable.get("PTYPE").toString();
 		String projectid=pTable.get("PROJECTID").toString();
 		String type=pTable.get("TYPE").toString();
 		
 		String scheduleIndicator=pTable.get("SCHEDULEINDICATOR").toString();
 		
 		String pre="";
 		// Only milestones (type 2) get a pre key of the form PH_ followed by the iid.
 		if("2".equals(type)){
 			pre="PH_"+iid;
 		}
 		
 		//里程碑状态，0：非里程碑，1：结束日期在当前日期之后，2：有实际结束时间，
 		//3/4/5：结束日期不晚于当前日期，按进度指标(1→4，2→5，其他→3)
 		int mtype=0;
 		if("2".equals(type)){
 			if(endDate3!=null&&endDate3.trim().length()!=0){
 				mtype=2;
 			}else{
 				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
 				// Formatting and reparsing drops the time of day, so an end date equal to today
 				// counts as not after today.
 				Date currDate=sdf.parse(sdf.format(new Date()));//当前日期
 				// If a milestone has neither an actual end nor an end date, parsing the empty
 				// string throws ParseException.
 				Date mstartDate=sdf.parse(endDate);
 				if(mstartDate.after(currDate)){
 					mtype=1;
 				}else if(mstartDate.equals(currDate)||mstartDate.before(currDate)){
 					if("1".equals(scheduleIndicator)){
 						mtype=4;
 					}else if("2".equals(scheduleIndicator)){
 						mtype=5;
 					}else{
 						mtype=3;
 					}
 				}
 			}
 			
 		}
 		StringBuffer json=new StringBuffer("");
 		json.append("{\"Id\":\"").append(Num).append("\"")
 			.append(",\"iid\":\"").append(iid).append("\"")
 			.append(",\"projectid\":\"").append(projectid).append("\"")
 			.append(",\"ptype\":\"").append(ptype).append("\"")
 			.append(",\"mileStoneType\":\"").append(mtype).append("\"")
 			.append(",\"pre\":\"").append(pre).append("\"")
 			.append(",\"status\":\"").append(phasestatus).append("\"")
 			.append(",\"statusname\":\"").append(statusname).append("\"")
 			.append(",\"stype\":\"").append(type).append("\"")
 			.append(",\"Name\":\"").append(phasename).append("\"")
 			.append(",\"StartDate\":\"").append(startDate).append("\"")
 			.append(",\"EndDate\":\"").append(endDate+"\"")
 			.append(",\"StartDate2\":\"").append(startDate2).append("\"")
 			.append(",\"EndDate2\":\"").append(endDate2+"\"")
 			.append(",\"StartDate3\":\"").append(startDate3).append("\"")
 			.append(",\"EndDate3\":\"").append(endDate3+"\"");
 		return json.toString();
	}
    /**
     * 获取里程碑（工程，子工程）开始、结束日期，前后各延伸14天
     * @param manager
     * @param projectid
     * @return
     * @throws SQLException
     * @throws Exception
     */
	public Map getMilestionRelationDate(DBManager manager,String projectid)throws SQLException, Exception{
		projectid=toNumericId(projectid);
		//获取工程编码
		String sequencekey=manager.executeQueryString("select sequencekey from pj_baseinfo where projectid = "+projectid);
		// Single quotes are doubled so the key can sit inside the LIKE literal. A null key becomes
		// empty, and the pattern then matches every non-null sequencekey.
		sequencekey=sequencekey==null?"":sequencekey.replace("'", "''");
		StringBuffer selSub=new StringBuffer("");
		// The prefix match takes in the project and every project whose sequencekey starts with
		// its key. The outer MIN/MAX picks the earliest start and latest end across all the
		// unioned ranges.
		selSub.append("SELECT MIN(c.sd) as sdd,MAX(c.ed) as edd FROM ( ")
			.append("SELECT MIN(a.planstartdate) AS sd,max(a.planenddate) AS ed FROM pj_baseinfo a WHERE a.sequencekey LIKE '").append(sequencekey).append("%' " )
			.append("AND a.planstartdate IS NOT NULL AND a.planenddate IS NOT NULL")
			.append(" UNION")
			.append(" SELECT MIN(b.forecastdate) AS sd,max(b.forecastenddate) AS ed FROM pj_phase b")
			.append(" WHERE EXISTS (SELECT 1 FROM pj_baseinfo c WHERE c.delflag=0 AND c.sequencekey LIKE '").append(sequencekey).append("%' AND b.projectid=c.projectid)")
			.append(" AND b.forecastdate IS NOT NULL AND b.forecastenddate IS NOT NULL");
		
		Map retMap=getOtherProjectIDs(manager, projectid);
	   	String otherStr=retMap.get("otherStr").toString();
	    // Phases of the other projects widen the range as well, but only when there are any.
	    if(otherStr.length()>0){
	    	selSub.append(" UNION SELECT MIN(b.forecastdate) AS sd,max(b.forecastenddate) AS ed FROM pj_phase b")
			.append(" WHERE b.projectid in (").append(otherStr.toLowerCase()).append(")")
			.append(" AND b.forecastdate IS NOT NULL AND b.forecastenddate IS NOT NULL");
	    }
		selSub.append(" )c");
		Hashtable ht=manager.executeQueryHashtable(selSub.toString());
		Map m=new HashMap();
		
		// If no dates are found, the range falls back to the first and last day of the current
		// year.
		Date na=DateUtil2.getFirstDayOfYear(new Date());
		Date nb=DateUtil2.getLastDayOfYear(new Date());
		SimpleDateFormat sdfs=new SimpleDateFormat("yyyy-MM-dd");
		
		String start=ht.get("SDD").toString();
		if(start!=null&&!start.equals("")){
			Calendar sc=Calendar.getInstance();
			sc.setTime(sdfs.parse(start));
			// The range is widened by 14 days on each side. For example, a start on the 20th of a
			// month becomes the 6th of that month.
			sc.add(Calendar.DATE, -14);
			start=sdfs.format(sc.getTime());
		}else{
			start=sdfs.format(na);
		}
		
		String done=ht.get("EDD").toString();
		if(done!=null&&!done.equals("")){
			Calendar ec=Calendar.getInstance();
			ec.setTime(sdfs.parse(done));
			ec.add(Calendar.DATE, 14);
			done=sdfs.format(ec.getTime());
		}else{
	 		done=sdfs.format(nb);
		}
		m.put("startDate", start);
		m.put("endDate", done);
		return m;
	}
	
	private static String toNumericId(String id){
		return String.valueOf(Long.parseLong(id.trim()));
	}
}
