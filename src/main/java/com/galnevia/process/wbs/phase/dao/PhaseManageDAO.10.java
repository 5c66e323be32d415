package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PhaseManageDAO {
	private DateUtil dateUtil = new DateUtil();
	
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	/**
	 * Round-trips through long so that only a plain signed integer reaches the SQL text.
	 * Surrounding spaces are trimmed and leading zeros are dropped, so " 007 " becomes "7". Null,
	 * non-numeric or out-of-long-range input throws.
	 */
	private static String toId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	private static String orderColumns(String order) {
		String columns = order.trim();
		// Accepts only comma-separated identifiers such as "type, projectname" or "tk.taskname".
		// Input like "name desc" fails here, so the direction has to come through orderType.
		if (!columns.matches("[A-Za-z_][A-Za-z0-9_$#.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_$#.]*)*")) {
			throw new IllegalArgumentException("invalid order column: " + order);
		}
		return columns;
	}
	
	private static String orderDirection(String orderType) {
		// Null or blank gives an empty direction, which leaves the database default order.
		if (orderType == null || orderType.trim().equals("")) {
			return "";
		}
		String direction = orderType.trim();
		// Only asc or desc, in any letter case, is allowed. Anything else throws before the query
		// runs.
		if (!direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
			throw new IllegalArgumentException("invalid order type: " + orderType);
		}
		return direction;
	}
	
	/***
	 * 获取相关的项目阶段关联列表
	 */
	public List phasemap(DBManager manager,String projectId, String phaseid, String phasetype, String phaseOrder, String orderType, int intStart, int intEnd) throws Exception 
	{
		List<PhaseRelationMapVO> alm = new ArrayList<PhaseRelationMapVO>();
		StringBuffer strSQL = new StringBuffer();
		try 
		{	
			projectId = toId(projectId);
			phaseid = toId(phaseid);
			// A phasetype of "1" lists links where the given phase is the predecessor and names
			// the successor project. Any other value lists links where it is the successor and
			// names the predecessor project. A null phasetype throws.
			if (phasetype.equals("1"))
			{
				// Links whose project or phase on either side has a nonzero delflag are left out
				// of both the list and the count.
				strSQL.append("select wbs_map.*")
					.append(",(select projectname from pj_baseinfo where projectID=wbs_map.postprojectid) as projectname ")
					.append(",(select type from pj_baseinfo where projectID=wbs_map.postprojectid) as type ")
					.append(" from wbs_map where delflag=0 and preprojectid="+ projectId+" and prewbsid="+ phaseid +"")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.preprojectid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.postprojectid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.postwbsid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.prewbsid AND pj.delflag=0)");
			}
			else
			{		
				strSQL.append("select wbs_map.*")
					.append(",(select projectname from pj_baseinfo where projectID=wbs_map.preprojectid) as projectname ")
					.append(",(select type from pj_baseinfo where projectID=wbs_map.preprojectid) as type ")
					.append(" from wbs_map where delflag=0 and postprojectid="+ projectId+" and postwbsid="+ phaseid +"")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.preprojectid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.postprojectid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.postwbsid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.prewbsid AND pj.delflag=0)");
			}

			// 设置分页信息
			setPageTotal(manager.executeQueryInt("select count(*) from ("
					+ strSQL.toString() + ")"), intEnd);

			// The count above wrapped the query before this order by was appended, so sorting
			// never enters the count subquery.
			if(phaseOrder != null && !"".equals(phaseOrder)){
				strSQL.append(" order by "+orderColumns(phaseOrder)+" "+orderDirection(orderType));
			}else{
				strSQL.append(" order by type,projectname");
			}
			
			Vector vec = manager.executeQueryVector4(strSQL.toString(), intStart,intEnd);
			
			Iterator it = vec.iterator();		
			while (it.hasNext())
			{
				PhaseRelationMapVO plVO = new PhaseRelationMapVO();
				Hashtable data = (Hashtable) it.next();
				// Columns are looked up by upper-case name. A null column makes toString throw,
				// and a non-integer value makes parseInt throw, which aborts the whole list.
				plVO.setWbsmapid(Integer.parseInt(data.get("wbsmapid".toUpperCase()).toString()));
				plVO.setPrephaseid(Integer.parseInt(data.get("prewbsid".toUpperCase()).toString()));
				plVO.setPreprojectid(Integer.parseInt(data.get("preprojectid".toUpperCase()).toString()));
				plVO.setPostphaseid(Integer.parseInt(data.get("postwbsid".toUpperCase()).toString()));
				plVO.setProjectName(data.get("projectname".toUpperCase()).toString());
				plVO.setPostprojectname(data.get("projectname".toUpperCase()).toString());
				plVO.setPostprojectid(Integer.parseInt(data.get("postprojectid".toUpperCase()).toString()));
				plVO.setPrewbstype(Integer.parseInt(data.get("prewbstype".toUpperCase()).toString()));
				plVO.setPostwbstype(Integer.parseInt(data.get("postwbstype".toUpperCase()).toString()));
				plVO.setPostprojecttype(Integer.parseInt(data.get("type".toUpperCase()).toString()));
				alm.add(plVO);
			}
			
			String phaseDate = "";
			if (phasetype.equals("1"))
			{
				// Runs one extra query per listed row to fill names and dates. If that query finds
				// no row, the link keeps only its first-pass fields.
				for (int i=0; i<alm.size(); i++)
				{
					PhaseRelationMapVO plVOSub = (PhaseRelationMapVO)alm.get(i);
					// Rebuilt for each row, so a failure logs the query last built rather than the
					// list query.
					strSQL = new StringBuffer();
					// Successor types 1-4 are read from pj_phase with plantype 1, types 11-14 from
					// tk_baseinfo with plantype 2, and any other type from pj_baseinfo with
					// plantype 0.
					if (plVOSub.getPostwbstype() == 1 || plVOSub.getPostwbstype() == 2 || plVOSub.getPostwbstype() == 3 || plVOSub.getPostwbstype() == 4)
					{
						strSQL.append("select phasename,planstartdate,planenddate,forecastdate,forecastenddate,actualstartdate,acutalenddate,PHASEORSTEP,(select statname from workprocess_stat where statid=phasestatus and objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))phasestatusname from pj_phase ")
							.append("where projectid="+ plVOSub.getPostprojectid()+" and phaseid="+ plVOSub.getPostphaseid() +"");
						
						Vector vecSub = manager.executeQueryVector3(strSQL.toString());
						
						Iterator itSub = vecSub.iterator();		
						if (itSub.hasNext())
						{
							Hashtable data = (Hashtable) itSub.next();
							plVOSub.setPhasename(data.get("phasename".toUpperCase()).toString());
							
							phaseDate = data.get("planstartdate".toUpperCase()).toString();
							// Each date is reparsed and reformatted as yyyy-MM-dd. A null column
							// makes toString throw.
							plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("planenddate".toUpperCase()).toString();
							plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("forecastdate".toUpperCase()).toString();
							plVOSub.setForecastdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("forecastenddate".toUpperCase()).toString();
							plVOSub.setForecastenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("actualstartdate".toUpperCase()).toString();
							plVOSub.setActualstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("acutalenddate".toUpperCase()).toString();
							plVOSub.setAcutalenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							plVOSub.setPostphasetype(Integer.parseInt(data.get("PHASEORSTEP".toUpperCase()).toString()));
							plVOSub.setPlantype(1);
							plVOSub.setPhaseStatusName(data.get("PHASESTATUSNAME").toString());
						}	
					}
					else if(plVOSub.getPostwbstype() == 11 || plVOSub.getPostwbstype() == 12 || plVOSub.getPostwbstype() == 13 || plVOSub.getPostwbstype() == 14)
					{
						strSQL.append("select taskname,planstartdate,planenddate,METATYPE ")
							  .append(" from tk_baseinfo where delflag=0 ")
							  .append("and projectid="+ plVOSub.getPostprojectid()+" and taskid="+ plVOSub.getPostphaseid() +"");
						
						
						Vector vecSub = manager.executeQueryVector3(strSQL.toString());
						
						Iterator itSub = vecSub.iterator();		
						if (itSub.hasNext())
						{
							Hashtable data = (Hashtable) itSub.next();
							plVOSub.setPhasename(data.get("taskname".toUpperCase()).toString());
							
							phaseDate = data.get("planstartdate".toUpperCase()).toString();
							plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("planenddate".toUpperCase()).toString();
							plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							plVOSub.setPostphasetype(Integer.parseInt(data.get("METATYPE".toUpperCase()).toString()));
							plVOSub.setPlantype(2);
						}	
					}
					else
					{
						strSQL.append("select projectid,type,projectname,planstartdate,planenddate from pj_baseinfo where projectid="+ plVOSub.getPostprojectid());
						
						Vector vecSub = manager.executeQueryVector3(strSQL.toString());
						
						Iterator itSub = vecSub.iterator();	
						
						if (itSub.hasNext())
						{
							Hashtable data = (Hashtable) itSub.next();
							phaseDate = data.get("planstartdate".toUpperCase()).toString();
							plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("planenddate".toUpperCase()).toString();
							plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							plVOSub.setPostprojecttype(Integer.parseInt(data.get("type".toUpperCase()).toString()));
							plVOSub.setPlantype(0);
						}
					}
				}
			}
			else
			{
				// When phasetype is not "1", the predecessor is always read from pj_phase,
				// whatever its wbs type.
				for (int i=0; i<alm.size(); i++)
				{
					PhaseRelationMapVO plVOSub = (PhaseRelationMapVO)alm.get(i);
					strSQL = new StringBuffer();
					strSQL.append("select phasename,planstartdate,planenddate,forecastdate,forecastenddate,actualstartdate,acutalenddate,PHASEORSTEP,(select statname from workprocess_stat where statid=phasestatus and objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))phasestatusname from pj_phase ")
						  .append("where projectid="+ plVOSub.getPreprojectid()+" and phaseid="+ plVOSub.getPrephaseid() +"");
					
					Vector vecSub = manager.executeQueryVector3(strSQL.toString());
					
					Iterator itSub = vecSub.iterator();		
					if (itSub.hasNext())
					{
						Hashtable data = (Hashtable) itSub.next();
						plVOSub.setPhasename(data.get("phasename".toUpperCase()).toString());
						
						phaseDate = data.get("planstartdate".toUpperCase()).toString();
						plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("planenddate".toUpperCase()).toString();
						plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("forecastdate".toUpperCase()).toString();
						plVOSub.setForecastdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("forecastenddate".toUpperCase()).toString();
						plVOSub.setForecastenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("actualstartdate".toUpperCase()).toString();
						plVOSub.setActualstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("acutalenddate".toUpperCase()).toString();
						plVOSub.setAcutalenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						plVOSub.setPlantype(1);
						plVOSub.setPostphasetype(Integer.parseInt(data.get("PHASEORSTEP".toUpperCase()).toString()));
						plVOSub.setPhaseStatusName(data.get("PHASESTATUSNAME").toString());
					}					
				}
			}
		}
		catch (SQLException e)
		{
			log.error("phasemap() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+strSQL);
			// Callers receive a new Exception that carries only the message. The original type and
			// stack are not attached.
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			log.error("phasemap() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		
		return alm;
	}
	
	/**
	 * 阶段活动的关联任务明细
	 */
	public List getRelateTaskList(DBManager manager,String projectId, String phaseId, int intStart, int intEnd, String order, String orderType) throws Exception {
		// Lists the tasks linked as successors of the given phase, one page bounded by intStart
		// and intEnd.
		List<PhaseRelationMapVO> relateTaskList = new ArrayList<PhaseRelationMapVO>();	
		StringBuffer sql = new StringBuffer();
		try {
			projectId = toId(projectId);
			phaseId = toId(phaseId);
			// taskManager falls back to '' when no user name is found. taskstatus falls back to 3
			// when no schedule indicator of type 1 or 3 exists.
			sql.append("select wm.wbsmapid,tk.taskid,tk.taskname,tk.completepercent,tk.forecastStartDate,tk.forecastEndDate,")
			.append("nvl((select username from org_userinfo ou where ou.userid = tk.INCHARGEPERSONID), '') as taskManager,")
			.append("planstartdate,planenddate,actualstartdate,actualenddate,description,")
			.append("NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskID and (psi.type=1 or psi.type=3)),3) taskstatus")
			.append(" from wbs_map wm,tk_baseinfo tk where preprojectid = "+projectId+" and prewbsid = "+phaseId+" and wm.delflag = 0")
			.append(" and tk.taskid = wm.postwbsid");
			
			StringBuffer sBpage = new StringBuffer();
			// Copied before the order by is added, so the count query below counts the same rows
			// without sorting.
			sBpage.append(sql);
			
			// A null order throws here. An empty one falls back to tk.sequencekey.
			if (!order.equals(""))
				sql.append( " order by " + orderColumns(order) + " " + orderDirection(orderType) );
			else
			    sql.append( " order by tk.sequencekey" ); 

			Vector vector = manager.executeQueryVector4( sql.toString(), intStart, intEnd );
			
			Iterator iterator = vector.iterator();
			while( iterator.hasNext()) {
				PhaseRelationMapVO vo = new PhaseRelationMapVO();
				Hashtable data = (Hashtable)iterator.next();
				vo.wbsMapID = data.get("wbsmapid".toUpperCase()).toString();
				vo.taskID = data.get("taskid".toUpperCase()).toString();
				vo.taskName = data.get("taskname".toUpperCase()).toString();
				vo.taskStatus = data.get("taskstatus".toUpperCase()).toString();
				// Scaled by 100, so a stored 0.35 becomes 35.0.
				vo.completePercent = Float.parseFloat(data.get("completepercent".toUpperCase()).toString()) * 100;
				vo.taskManager = data.get("taskManager".toUpperCase()).toString();
				vo.planStartDate = data.get("planstartdate".toUpperCase()).toString();
				vo.planEndDate = data.get("planenddate".toUpperCase()).toString();
				vo.actualStartDate = data.get("actualstartdate".toUpperCase()).toString();
				vo.actualEndDate = data.get("actualenddate".toUpperCase()).toString();
				
				//1、去掉时间，只显示yyyy-MM-dd；2、如果为空，不进行截取操作；
				if(!vo.planStartDate.equals(""))
					vo.planStartDate = new DateUtil().interceptDate(vo.planStartDate);
				
				if(!vo.planEndDate.equals(""))
					vo.planEndDate = new DateUtil().interceptDate(vo.planEndDate);		
				
				if(!vo.actualStartDate.equals(""))
					vo.actualStartDate = new DateUtil().interceptDate(vo.actualStartDate);
				
				if(!vo.actualEndDate.equals(""))
					vo.actualEndDate = new DateUtil().interceptDate(vo.actualEndDate);	
				
				// A null forecast value becomes an empty string instead of throwing, and the empty
				// check below then skips it.
				vo.forecastStartDate = data.get("forecastStartDate".toUpperCase()) == null ? "" : data.get("forecastStartDate".toUpperCase()).toString();
				vo.forecastEndDate = data.get("forecastEndDate".toUpperCase()) == null ? "" : data.get("forecastEndDate".toUpperCase()).toString();
				
				if(!vo.forecastStartDate.equals(""))
					vo.forecastStartDate = new DateUtil().interceptDate(vo.forecastStartDate);
				
				if(!vo.forecastEndDate.equals(""))
					vo.forecastEndDate = new DateUtil().interceptDate(vo.forecastEndDate);	
				
				relateTaskList.add(vo);
			}
			StringBuffer countSB = new StringBuffer();
			countSB.append("select count(*) as rowTotal from (");
			countSB.append(sBpage.toString());
			countSB.append(")");
			// The count runs after the page is fetched and is handed to setPageTotal together with
			// intEnd.
			int totalrows = manager.executeQueryInt(countSB.toString());
			setPageTotal(totalrows, intEnd);
		} catch (SQLException e) {
			log.error("getRelateTaskList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception (e.getMessage());
		}catch (Exception e) {
			log.error("getRelateTaskList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception (e.getMessage());
		}
		return relateTaskList;
	}	
	
}
