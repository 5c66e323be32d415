package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Data access for phase relations and for the projects and milestones offered as relation targets.
 * Every method builds its SQL as text, so every id passes through toId and every free-text value
 * through quote before it is appended.
 */
public class PhaseManageDAO {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
	private DateUtil dateUtil = new DateUtil();
	
	/**
	 * With sonfather "1" the given phase is the successor and the list shows its predecessors,
	 * otherwise it is the predecessor and the list shows its successors. sonfather must not be
	 * null.
	 */
	public List phaserelation(DBManager dbManager, String projectid, String phaseid, String sonfather, String sortKey, String sortType, int offset, int pagesize)
			throws Exception {
		List result = new ArrayList();
		StringBuffer sql =new StringBuffer();
		try {
			projectid = toId(projectid);
			phaseid = toId(phaseid);
			if (sonfather.equals("1")) {
				sql.append("select taskrelationid,pretaskid,preprojectid,posttaskid,postprojectid,relatetype");
				sql.append(",(select projectname from pj_baseinfo where projectID=tk.preprojectid) as projectname ");
				sql.append("from tk_taskrelation tk where postprojectid=" + projectid + " and posttaskid=" + phaseid);
				// A relation is listed only when both projects and both phases still have delflag
				// 0.
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.preprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.postprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.posttaskid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.pretaskid AND pj.delflag=0)");
			} else {
				sql.append("select taskrelationid, pretaskid,preprojectid,posttaskid,postprojectid,relatetype,");
				sql.append("(select projectname from pj_baseinfo where projectID=tk.postprojectid) as projectname ");
				sql.append("from tk_taskrelation tk where preprojectid=" + projectid + " and pretaskid=" + phaseid);
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.preprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.postprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.posttaskid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.pretaskid AND pj.delflag=0)");
			}
			// Rows are counted before the ORDER BY is appended, so the count wraps the unordered
			// query. The unaliased derived table and NVL both follow Oracle syntax.
			int rowTotal = dbManager.executeQueryInt("select count(*) from (" + sql.toString() + ")");
			setPageTotal(rowTotal, pagesize);
			sql.append(orderBy(sortKey, sortType, "taskrelationid"));
			Vector taskRelations = dbManager.executeQueryVector4(sql.toString(),offset,pagesize);

			Iterator iter = taskRelations.iterator();
			while (iter.hasNext()) {
				PhaseRelationVO pr = new PhaseRelationVO();
				Hashtable task = (Hashtable) iter.next();
				
				// Row values are looked up by upper-case column name. A null column fails at
				// toString or parseInt and aborts the whole call.
				pr.setPhaseid(Integer.parseInt(task.get("posttaskid".toUpperCase()).toString()));
				pr.setPrephaseid(Integer.parseInt(task.get("pretaskid".toUpperCase()).toString()));
				pr.setPreprojectid(Integer.parseInt(task.get("preprojectid".toUpperCase()).toString()));
				pr.setProjectid(Integer.parseInt(task.get("postprojectid".toUpperCase()).toString()));
				pr.setProjectName(task.get("projectname".toUpperCase()).toString());
				pr.setTaskrelationid(Integer.parseInt(task.get("taskrelationid".toUpperCase()).toString()));
				pr.setRelatetype(Integer.parseInt(task.get("relatetype".toUpperCase()).toString()));
			
				result.add(pr);
			}
			// Fill in name, dates and status of the predecessor
			if (sonfather.equals("1")) {
				for (int i = 0; i < result.size(); i++) {
					PhaseRelationVO phaserelation = (PhaseRelationVO) result.get(i);
					sql = new StringBuffer();
					// For relatetype 0, 2 or 4 the predecessor id is read as a milestone row of
					// tk_baseinfo with indicator type 1. For any other relatetype it is read from
					// pj_phase with indicator type 0.
					if(phaserelation.getRelatetype()==0 ||phaserelation.getRelatetype()==4 || phaserelation.getRelatetype()==2){
						// NVL turns a missing schedule indicator row into 0, so the parseInt
						// further down always receives a number.
						sql.append("select taskname,planstartdate,actualstartdate,completepercent,")
						   .append("NVL((select scheduleIndicator from ")
						   .append("pj_schedule_indicator where id=" + phaserelation.getPrephaseid() +" and type=1),0) as scheduleIndicator ")
						   .append("from tk_baseinfo where delflag=0 ").append("and milestoneortask=1 and projectid=" + phaserelation.getPreprojectid() + " and taskid="
										+ phaserelation.getPrephaseid());
						Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
						// When no row matches, the relation keeps only its ids and project name,
						// and its name, dates and flags stay unset.
						if(iter2.hasNext()){
							boolean flag=false;
							Hashtable task = (Hashtable) iter2.next();
							phaserelation.setPhasename(task.get("taskname".toUpperCase()).toString());
							String date=task.get("planstartdate".toUpperCase()).toString();					
							phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
							String adate=task.get("actualstartdate".toUpperCase()).toString();
							phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));
							double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
							// completepercent is a fraction, so 1.0 counts as complete and 0.95
							// does not.
							if(percent>=1){
								flag=true;
							}
							phaserelation.setCompleteflag(flag?1:0);
							phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));						
						} 						
					} else{
					sql.append("select phasename,completepercent,planstartdate,actualstartdate,")
					   .append("NVL((select scheduleIndicator from ")
					   .append("pj_schedule_indicator where id="+phaserelation.getPrephaseid()+" and type=0),0) as scheduleIndicator ")
					   .append("from pj_phase where delflag=0 and ")
							   .append(" projectid=" + phaserelation.getPreprojectid() + " and phaseid=" + phaserelation.getPrephaseid());
					Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
					if (iter2.hasNext()) {
						Hashtable task = (Hashtable) iter2.next();
						phaserelation.setPhasename(task.get("phasename".toUpperCase()).toString());
						String date=task.get("planstartdate".toUpperCase()).toString();					
						phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
						String adate=task.get("actualstartdate".toUpperCase()).toString();
						phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));

						String cdate=task.get("actualstartdate".toUpperCase()).toString();
						boolean flag=cdate==null||cdate.equals("")?false:true;
						phaserelation.setCompleteflag(flag?1:0);
						phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));
					}
				}
				}
			} else {
				// Fill in name, dates and status of the successor
				for (int i = 0; i < result.size(); i++) {
					PhaseRelationVO phaserelation = (PhaseRelationVO) result.get(i);
					sql = new StringBuffer();
					// For successors only relatetype 0 or 1 reads from tk_baseinfo. This is not
					// the same set of values as for predecessors.
					if(phaserelation.getRelatetype()==0 ||phaserelation.getRelatetype()==1){
						sql.append("select taskname,planstartdate,actualstartdate,completepercent,")
						.append("NVL((select scheduleIndicator from ")
						.append("pj_schedule_indicator where id=" + phaserelation.getPhaseid() +" and type=1),0) as scheduleIndicator ")
						   .append("from tk_baseinfo where delflag=0 ")
										   .append("and milestoneortask=1 and projectid=" + phaserelation.getProjectid() + " and taskid="
										+ phaserelation.getPhaseid());
						Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
						if(iter2.hasNext()){
							boolean flag=false;
							Hashtable task = (Hashtable) iter2.next();
							phaserelation.setPhasename(task.get("taskname".toUpperCase()).toString());
							String date=task.get("planstartdate".toUpperCase()).toString();					
							phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
							String adate=task.get("actualstartdate".toUpperCase()).toString();
							phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));
							double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
							if(percent>=1){
								flag=true;
							}
							phaserelation.setCompleteflag(flag?1:0);
							phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));						
						} 
					}else{
					sql.append("select phasename,completepercent,planstartdate,actualstartdate,")
					   .append("NVL((select scheduleIndicator from ")
					   .append("pj_schedule_indicator where id="+phaserelation.getPhaseid()+" and type=0),0) as scheduleIndicator ")
					   .append("from pj_phase where delflag=0 and  projectid=" + phaserelation.getProjectid() + " and phaseid=" + phaserelation.getPhaseid());
					Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
					if (iter2.hasNext()) {
						Hashtable task = (Hashtable) iter2.next();
						phaserelation.setPhasename(task.get("phasename".toUpperCase()).toString());
						String date=task.get("planstartdate".toUpperCase()).toString();					
						phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
						String adate=task.get("actualstartdate".toUpperCase()).toString();
						phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));

						double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
						boolean flag=false;
						if(percent>=1){
							flag=true;
						}
						phaserelation.setCompleteflag(flag?1:0);
						phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));
					}
				}
				}
			}
			return result;
		} catch (SQLException sqle) {
			// The statement logged here is the last one assigned to sql, which may be a per-row
			// detail query. Callers receive a plain Exception carrying only the message, not the
			// original exception or its type.
			log.error("phaserelation() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns an empty PhaseRelationVO when no row matches. The join with pj_phase means only
	 * relations whose predecessor is a phase are found, and the dates stay in the database's
	 * string form.
	 */
	public PhaseRelationVO relationinfo(DBManager dbManager, String relationid) throws Exception {
		PhaseRelationVO phaserelation=new PhaseRelationVO();
		StringBuffer sql =new StringBuffer();
		try {
			relationid = toId(relationid);
			sql.append("select tk.taskrelationid, tk.pretaskid,tk.preprojectid,tk.posttaskid,tk.postprojectid,pj.phasename,pj.completepercent,")
			   .append("pj.planstartdate,pj.actualstartdate,(select projectname from pj_baseinfo where projectID=tk.preprojectid) as projectname,")
			   .append("NVL((select scheduleIndicator from ")
			   .append("pj_schedule_indicator where id=tk.pretaskid and type=0),0) as scheduleIndicator ")
			   .append("from tk_taskrelation tk,pj_phase pj ").append("where taskrelationid=" + relationid + " and pj.phaseID=tk.pretaskid and pj.projectID=tk.preprojectid");
			Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
			if (iter2.hasNext()) {
				Hashtable task = (Hashtable) iter2.next();
				// 完成标志
				String cdate=task.get("actualstartdate".toUpperCase()).toString();
				phaserelation.setActualdate(cdate);
				double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
				boolean flag=false;
				if(percent>=1){
					flag=true;
				}
				int projectid=Integer.parseInt(task.get("postprojectid".toUpperCase()).toString());
				int preprojectid=Integer.parseInt(task.get("preprojectid".toUpperCase()).toString());
				phaserelation.setCompleteflag(flag?1:0);
				phaserelation.setPhaseid(Integer.parseInt(task.get("posttaskid".toUpperCase()).toString()));
				phaserelation.setPhasename(task.get("phasename".toUpperCase()).toString());
				phaserelation.setPlandate(task.get("planstartdate".toUpperCase()).toString());
				phaserelation.setPrephaseid(Integer.parseInt(task.get("pretaskid".toUpperCase()).toString()));
				phaserelation.setPreprojectid(preprojectid);
				phaserelation.setProjectid(projectid);
				phaserelation.setProjectName(task.get("projectname".toUpperCase()).toString());
				phaserelation.setTaskrelationid(Integer.parseInt(task.get("taskrelationid".toUpperCase()).toString()));
				// Myselfproject is 1 only when the two projects differ and the predecessor project
				// has no pj_baseinfo child with type 3.
				int flag2=0;
				if(projectid!=preprojectid){
					int num=dbManager.executeQueryInt("select count(projectid) from pj_baseinfo where type=3 and parentprojectid="+preprojectid);
					if(num==0){
						flag2=1;
					} 
				}
				phaserelation.setMyselfproject(flag2);
			}
			return phaserelation;
		}  catch (SQLException sqle) {
			log.error("phaserelation() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Pages through candidate projects, then keeps only the ones in the user's project list. The
	 * result follows the order of that list, not sortKey, and can hold fewer than pagesize
	 * entries.
	 */
	public List relationproject(DBManager dbManager, String projectid, String phaseid, String sonfather, int userid, String sortKey, String sortType, int offset, int pagesize)
			throws Exception {
		List result = new ArrayList();
		StringBuffer sql =new StringBuffer();
		try {
			projectid = toId(projectid);
			ProjectDAO dao=new ProjectDAO();
			List con=dao.getProjectList(dbManager,userid,"allproject","0");
			List con1=new ArrayList();
			if (sonfather.equals("1")) {
				// With sonfather "1" or "4" every project whose sequencekey starts with the given
				// project's key matches, including the given project itself.
				String after=dbManager.executeQueryString("select sequencekey from pj_baseinfo where projectid="+projectid);
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo  ").append("where sequencekey like '"+quote(after)+"%'");
			} else if (sonfather.equals("2")) {
				// With sonfather "2" the candidates are all type 0 or 1 projects other than the
				// given one. Any sonfather value not handled above selects type 3 or 1 projects
				// other than the given one.
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo ").append("where  projectid!="+projectid+" and (type=0 or type=1)");
			} else if (sonfather.equals("4")) {
				String after=dbManager.executeQueryString("select sequencekey from pj_baseinfo where projectid="+projectid);
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo  ").append("where (type=3 or type=1) and sequencekey like '"+quote(after)+"%'");
			} else {
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo ").append("where  (type=3 or type=1) and projectid !="+projectid);
			}
			int rowTotal = dbManager.executeQueryInt("select count(*) from (" + sql.toString() + ")");
			setPageTotal(rowTotal, pagesize);
			sql.append(orderBy(sortKey, sortType, "projectid"));
			Vector projects = dbManager.executeQueryVector4(sql.toString(),offset,pagesize);

			Iterator iter = projects.iterator();
			while (iter.hasNext()) {
				PhaseRelationVO pr = new PhaseRelationVO();
				Hashtable proj = (Hashtable) iter.next();
				// Ids are compared as strings, so the database value must print exactly as
				// projectid+"" does.
				con1.add(proj.get("projectid".toUpperCase()).toString());
			}
			// Keep only visible projects that are on the current page
			for(int i=0;i<con.size();i++){
				ProjectVO project=(ProjectVO)con.get(i);
				// Projects with isRead 1 are always left out, even when they are on the page.
				if(project.isRead==1){
					
				}else if(con1.contains(project.projectid+"")){
					result.add(project);
				}				
			}
			return result;
		}  catch (SQLException sqle) {
			log.error("phaserelation() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	public List relationMilestone(DBManager dbManager, String projectid, String phaseid, String sonfather, int userid, String projectid2, String sortKey, String sortType, int offset, int pagesize)
			throws Exception {
		List result = new ArrayList();
		StringBuffer sql =new StringBuffer();
		try {
			projectid2 = toId(projectid2);
			// With sonfather "2", "0" or "4" milestones come from tk_baseinfo, and taskid and
			// taskname are aliased so that the same row mapping and the default sort on phaseid
			// work for both sources.
			if (sonfather.equals("2") || sonfather.equals("0")  || sonfather.equals("4")) {
				sql.append("select taskid as phaseid,planstartdate,taskname as phasename from tk_baseinfo where projectid="+projectid2+" and milestoneortask=1");
			} else {
				sql.append("select phaseid,phasename,planstartdate from pj_phase where delflag=0 and phaseorstep=3 and projectid=" + projectid2);
			}
			int rowTotal = dbManager.executeQueryInt("select count(*) from (" + sql.toString() + ")");
			setPageTotal(rowTotal, pagesize);
			sql.append(orderBy(sortKey, sortType, "phaseid"));
			Vector projects = dbManager.executeQueryVector4(sql.toString(),offset,pagesize);

			Iterator iter = projects.iterator();
			while (iter.hasNext()) {
				PhaseVO pr2 = new PhaseVO();
				Hashtable proj = (Hashtable) iter.next();

				pr2.phaseid = Long.parseLong(proj.get("phaseid".toUpperCase()).toString());
				pr2.phasename=proj.get("phasename".toUpperCase()).toString();
				
				String date=proj.get("planstartdate".toUpperCase()).toString();					
				String date2=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				// planstartdate is stored exactly as the database returns it.
				pr2.planstartdate=proj.get("planstartdate".toUpperCase()).toString();
				
				result.add(pr2);
			}
			return result;
		}  catch (SQLException sqle) {
			log.error("relationMilestone() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("relationMilestone() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Parsing and re-formatting means only a plain decimal long reaches the SQL text, for example
	 * " 007 " becomes "7". Null throws NullPointerException and non-numeric text throws
	 * NumberFormatException, and the callers rethrow either one as Exception.
	 */
	private String toId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}

	/**
	 * Doubling single quotes keeps the value inside its SQL string literal, so O'Neil becomes
	 * O''Neil. A null value becomes the text "null".
	 */
	private String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Sort input is appended to the SQL, so the key must look like a plain or dotted column name,
	 * otherwise defaultKey is used. The direction is kept only when it is asc or desc in any case,
	 * otherwise the database default applies.
	 */
	private String orderBy(String sortKey, String sortType, String defaultKey) {
		if (sortKey == null || !sortKey.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return " order by " + defaultKey;
		}
		String type = sortType == null ? "" : sortType.trim();
		if ("asc".equalsIgnoreCase(type) || "desc".equalsIgnoreCase(type)) {
			return " order by " + sortKey + " " + type;
		}
		return " order by " + sortKey;
	}
}
