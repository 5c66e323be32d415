package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.project.vo.ProjectResourceVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectDAO { 

	/**
	 * 查询所有资源类别的费率
	 */
	public Vector getAllResourceTypeFee(DBManager dbManager,long projectId) throws Exception{
		StringBuffer sbsql = new StringBuffer();
		String sql="";
		Vector rate= new Vector();  
		try{
			sbsql.append("select rate.rateid,rate.resourcetypeid,rate.departmentid,rate.projectid,");
			sbsql.append("rate.startyear,rate.startnumber,rate.endyear,rate.endnumber,rate.hourrate,rt.financetypeid");
			sbsql.append("  from res_rate rate,cfg_resourcetype rt where rate.delflag=0");
			sbsql.append(" and rate.resourcetypeid=rt.resourcetypeid ");
			  sql=sbsql.toString();
			  rate = dbManager.executeQueryVector3(sql); 
		} catch (Exception e) {
		   throw e;
		} 
		return rate;
	}
	
	//获取项目的费用
	public List getProjectResource(DBManager dbManager,int tempyear,int moduleid,long projectid,int projectresourcetype,String actuallytablename,String fieldname) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		String deptsql=" ,fb.departmentid ";
		String fieldn="";
		if(moduleid==1)
			fieldn="userdefine1";
		else if(moduleid==2)
			fieldn="userdefine2";
		else if(moduleid==3)
			fieldn="userdefine3";
		else if(moduleid==4)
			fieldn="userdefine4";
		else if(moduleid==5)
			fieldn="userdefine5";
		else if(moduleid==6)
			fieldn="userdefine6";
		else if(moduleid==7)
			fieldn="userdefine7";
		else if(moduleid==8)
			fieldn="userdefine8";
		else if(moduleid==9)
			fieldn="userdefine9";
		else if(moduleid==10)
			fieldn="userdefine10";
		else if(moduleid==11)
			fieldn="firstcost";
		else if(moduleid==12)
			fieldn="previouscost";
		else if(moduleid==13)
			fieldn="basecost";
		else if(moduleid==14)
			fieldn="plancost"; 
		else if(moduleid==15)
			fieldn="actualcost";
		else	
			fieldn="plancost"; 
		//取出已经设置过费用的资源类别分类
		sb.append("select resourcebudgetid,fb.resourcetypeid,fp.name,fiscalyear,");
		sb.append("fiscalnumber,"+fieldn+",fp.financetypeid "+deptsql+" from "+actuallytablename+" fb,cfg_resourcetype fp where fb.resourcetypeid=fp.resourcetypeid ");
		sb.append(" and fiscalyear='").append(tempyear).append("' and "+fieldname+"='").append(projectid).append("'");
		//取出未指定资源类别的费用记录
		sb.append(" union all  select resourcebudgetid,fb.resourcetypeid,'' name,fiscalyear,fiscalnumber,"+fieldn+",0 financetypeid");
		sb.append(deptsql+" from "+actuallytablename+" fb where fiscalyear='"+tempyear+"' and projectid='"+projectid+"' and resourcetypeid=0");
		ProjectResourceDAO rd = new ProjectResourceDAO(dbManager);
		ProjectResourceVO tempvo=null;
		List list=null;
		if(fieldname.equals("departmentid")) //部门设置费率
			list=rd.getProjectResourceAccount(projectid,0,projectresourcetype, "dpt_resourcerefence",fieldname,-1L);
		else
			list=rd.getProjectResourceAccount(projectid,0,projectresourcetype, "pj_resourcerefence",fieldname,-1L);
		try
		{
			Iterator iframe = dbManager.executeQueryVector3(sb.toString()).iterator();
			while(iframe.hasNext())
			{
				tempvo=new ProjectResourceVO();
				Hashtable ht=(Hashtable)iframe.next();
				if(((String)ht.get("DEPARTMENTID")).equals(""))
					tempvo.departmentID=0;
				else
					tempvo.departmentID=Integer.parseInt((String)ht.get("DEPARTMENTID"));
				if(((String)ht.get("RESOURCEBUDGETID")).equals(""))
					tempvo.resourceBudgetId=0;
				else
					tempvo.resourceBudgetId=Long.parseLong((String)ht.get("RESOURCEBUDGETID"));
				if(((String)ht.get("RESOURCETYPEID")).equals(""))
					tempvo.resourceTypeId=0;
				else
					tempvo.resourceTypeId=Long.parseLong((String)ht.get("RESOURCETYPEID"));
				tempvo.resourceTypeName=(String)ht.get("NAME");
				if(((String)ht.get("FISCALYEAR")).equals(""))
					tempvo.fiscalyear=0;
				else
					tempvo.fiscalyear=Integer.parseInt((String)ht.get("FISCALYEAR"));
				if(((String)ht.get("FISCALNUMBER")).equals(""))
					tempvo.fiscalnumber=0;
				else
					tempvo.fiscalnumber=Integer.parseInt((String)ht.get("FISCALNUMBER"));
				tempvo.projectId=projectid;
				for(int i=0;i<list.size();i++)
				{
					ProjectResourceVO tempvo1=(ProjectResourceVO)list.get(i);
					
					if(tempvo1.resourceTypeId==tempvo.resourceTypeId && tempvo1.departmentID==tempvo.departmentID)
					{
						tempvo1.fiscalyear=tempvo.fiscalyear;
						tempvo1.projectId=projectid;
						tempvo1.fiscalnumber=tempvo.fiscalnumber;
						tempvo1.departmentID=tempvo.departmentID;
						if(((String)ht.get("FINANCETYPEID")).equals(""))
							tempvo1.financeTypeId=0;
						else
							tempvo1.financeTypeId=Long.parseLong((String)ht.get("FINANCETYPEID"));

						if(((String)ht.get(fieldn.toUpperCase())).equals(""))
							tempvo1.financeNumberValue[tempvo.fiscalnumber]=0;
						else
							tempvo1.financeNumberValue[tempvo.fiscalnumber]=Float.parseFloat((String)ht.get(fieldn.toUpperCase()));
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		return list;		
	}
	
	
	
	/*
	 * 取资源类别在指定期间的小时费率:项目费率优先,其次部门费率,最后全公司费率
	 */
	public double getResourceTypeRate(long projectId, Vector departmentVec, long resourceTypeId, int year,
			int quarter, Vector allrates) {
		double rate1 = 0.0;
		double rate2 = 0.0;
		double rate3 = 0.0;
		double rate4 = 0.0;

		if (resourceTypeId == 0) {
			return 0.0;
		}
		List resourceVORate = new ArrayList();
		String[][] departmentidkey = new String[departmentVec.size()][3];
		for (int i = 0; i < departmentVec.size(); i++) {
			Hashtable del_ht = (Hashtable) departmentVec.get(i);
			departmentidkey[i][0] = (String) del_ht.get("DEPARTMENTID");
			departmentidkey[i][1] = (String) del_ht.get("SEQUENCEKEY");
			departmentidkey[i][2] = "";
		}

		
		for (int i = 0; i < allrates.size(); i++) {
			Hashtable rates = (Hashtable) allrates.get(i);
			int resourcetypeid = 0;
			boolean isallcompany = false;
			if (((String) rates.get("RESOURCETYPEID")).equals(""))
				resourcetypeid = 0;
			else
				resourcetypeid = Integer.parseInt((String) rates.get("RESOURCETYPEID"));

			
			if (resourcetypeid == resourceTypeId) {
				String keystring = "";
				String departmentid = (String) rates.get("DEPARTMENTID");

				long ratesprojectId = 0;
				if (((String) rates.get("PROJECTID")).equals(""))
					ratesprojectId = 0;
				else
					ratesprojectId = Long.parseLong((String) rates.get("PROJECTID"));

				int ratesstartyear = 0;
				if (((String) rates.get("STARTYEAR")).equals(""))
					ratesstartyear = 0;
				else
					ratesstartyear = Integer.parseInt((String) rates.get("STARTYEAR"));

				int ratesstartnumber = 0;
				if (((String) rates.get("STARTNUMBER")).equals(""))
					ratesstartnumber = 0;
				else
					ratesstartnumber = Integer.parseInt((String) rates.get("STARTNUMBER"));

				int ratesendyear = 0;
				if (((String) rates.get("ENDYEAR")).equals(""))
					ratesendyear = 0;
				else
					ratesendyear = Integer.parseInt((String) rates.get("ENDYEAR"));

				int ratesendnumber = 0;
				if (((String) rates.get("ENDNUMBER")).equals(""))
					ratesendnumber = 0;
				else
					ratesendnumber = Integer.parseInt((String) rates.get("ENDNUMBER"));

				double ratesrate = 0;
				if (((String) rates.get("HOURRATE")).equals(""))
					ratesrate = 0;
				else
					ratesrate = Double.parseDouble((String) rates.get("HOURRATE"));

				long ratefinancetypeid = 0;
				
				if (((String) rates.get("FINANCETYPEID")).equals(""))
					ratefinancetypeid = 0;
				else
					ratefinancetypeid = Long.parseLong((String) rates.get("FINANCETYPEID"));
				if (ratesendyear == 0)
					ratesendyear = year + 1;
				if ((year > ratesstartyear && year < ratesendyear) || (year == ratesstartyear && year < ratesendyear && quarter >= ratesstartnumber)
						|| (year == ratesendyear && year > ratesstartyear && quarter <= ratesendnumber) || (year == ratesendyear && year == ratesstartyear && quarter >= ratesstartnumber && quarter <= ratesendnumber)) {
					if (ratesprojectId == projectId) {
						rate1 = ratesrate;
					} else {
						boolean is4 = true;
						for (int k = 0; k < departmentidkey.length; k++) {
							if (departmentidkey[k][0].equals(departmentid)) {
								is4 = false;
								departmentidkey[k][2] = String.valueOf(ratesrate);
							}
						}
						if (is4 && ratesprojectId == 0 && departmentid.equals("")) {
							rate4 = ratesrate;
						}
					}
				}
			}
		}

		if (rate1 != 0) {
			return rate1;
		}

		
		String keystry = "";
		for (int i = 0; i < departmentidkey.length; i++) {
			if (!departmentidkey[i][1].equals("")) {
				if (departmentidkey[i][1].startsWith(keystry) && !departmentidkey[i][2].equals("")) {
					rate2 = Float.parseFloat(departmentidkey[i][2]);
					keystry = departmentidkey[i][1];
				}
			}
		}
		if (rate2 != 0) {
			return rate2;
		}

		
		if (rate4 != 0) {
			return rate4;
		}
		return 0;
	}
	
	public boolean trackPortfolio(DBManager dbManager,long projectId)
	throws Exception {   
		StringBuffer sbsql =new StringBuffer();
		sbsql.append("select pj1.projectid,pj1.planstartdate,pj1.planenddate,pj1.actualstartdate,pj1.actualenddate,pj1.sequencekey from pj_baseinfo pj")
		.append(" ,(select projectid,planstartdate,planenddate,actualstartdate,actualenddate,sequencekey from pj_baseinfo where type=1)  pj1")
		.append(" where pj.projectid='"+projectId+"' and pj.type=0 and ")
		.append(" pj1.sequencekey like concat(pj.sequencekey,'%')");  
		try
		{				
			Vector v=dbManager.executeQueryVector3(sbsql.toString());	
			ProjectVO pm=new ProjectVO();
			for(int i=0;i<v.size();i++)
			{
				boolean is=false;
				Hashtable ht=(Hashtable)v.get(i);
				long pid=Long.parseLong((String)ht.get("PROJECTID"));
				is=trackProject(dbManager,pid);			//项目的进度信息汇总
				this.recurProjectSchedule(pm,ht);
				sumProjectPlanworkload(dbManager,pid);  //项目计划工作量
			}
			
			//组合项目的计划工时汇总
			StringBuffer sb=new StringBuffer();
			sb.append("select pj1.projectid,pj1.planstartdate,pj1.planenddate,pj1.actualstartdate,pj1.actualenddate,pj1.sequencekey from pj_baseinfo pj")
			.append(" ,(select projectid,planstartdate,planenddate,actualstartdate,actualenddate,sequencekey from pj_baseinfo where type=0)  pj1")
			.append(" where pj.projectid='"+projectId+"' and pj.type=0 and ")
			.append(" pj1.sequencekey like concat(pj.sequencekey,'%') order by pj1.sequencekey desc");
			Vector v1=dbManager.executeQueryVector3(sb.toString());
			for(int i=0;i<v1.size();i++)
			{
				Hashtable ht=(Hashtable)v1.get(i);
				long pid=Long.parseLong((String)ht.get("PROJECTID"));
				String sql="update pj_baseinfo aa set aa.planwork=(select sum(planwork) from pj_baseinfo b where parentprojectid=aa.projectid) where projectid="+pid;
				dbManager.update(sql);
			}
			StringBuffer sql =new StringBuffer();
			sql.append("update pj_baseinfo set ")
			.append(" planstartdate=").append(pm.planstartdate==null?null:""+DateUtil.convertDate(pm.planstartdate)+"").append(",")
			.append(" planenddate=").append(pm.planenddate==null?null:""+DateUtil.convertDate(pm.planenddate)+"").append(",")
			.append(" actualstartdate=").append(pm.actualstartdate==null?null:""+DateUtil.convertDate(pm.actualstartdate)+"").append(",")
			.append(" actualenddate=").append(pm.actualenddate==null?null:""+DateUtil.convertDate(pm.actualenddate)+"")
			.append(" where projectid='").append(projectId).append("'");	 
			int temp = dbManager.update(sql.toString());
			if(temp!=0)
				return true;
			else
				return false;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	
	/*
	 * 项目计划工作量:叶子节点的计划工作量相加
	 */
	public void sumProjectPlanworkload(DBManager dbManager,long projectid)
		throws Exception {
		StringBuffer sbsql = new StringBuffer();

		sbsql.append("select min(actualstartdate) actualstartdate,max(actualenddate) actualenddate,sum(actualworkload)/60 actualworkload ").
		append(",sum(planworkload)/60 planworkload ").
		append(" from tk_baseinfo where projectid='"+projectid+"'  ").
		append(" AND taskid NOT IN (SELECT parenttaskid  FROM tk_baseinfo  WHERE projectid = '"+projectid+"' and timesheetflag=0 and delflag=0 and parenttaskid is not  null) AND delflag = 0 ");
		try {
			Hashtable task = dbManager.executeQueryHashtable(sbsql.toString());
			String planworkload=(String)task.get("PLANWORKLOAD");
			if(planworkload!=null&&!planworkload.equals(""))
			{
				double workload = Double.parseDouble(planworkload);
				String sql="update pj_baseinfo set planwork="+workload+" where projectid="+projectid;
				dbManager.update(sql);
			}
		} catch (Exception e) {
			throw e;
		}
	}
			
	/**
	 * 计算项目进度
	 */
	private ProjectVO recurProjectSchedule(ProjectVO pm, Hashtable ht)
	throws Exception {
	try {
		Date planstartdate =null;
		if(!((String)ht.get("PLANSTARTDATE")).equals(""))
			planstartdate=(Date)DateUtil.convertStringToDate((String)ht.get("PLANSTARTDATE"));
		Date planenddate =null;
		if(!((String)ht.get("PLANENDDATE")).equals(""))
			planenddate=(Date)DateUtil.convertStringToDate((String)ht.get("PLANENDDATE"));
		Date actualstartdate =null;
		if(!((String)ht.get("ACTUALSTARTDATE")).equals(""))
			actualstartdate=(Date)DateUtil.convertStringToDate((String)ht.get("ACTUALSTARTDATE"));
		Date actualenddate =null;
		if(!((String)ht.get("ACTUALENDDATE")).equals(""))
			actualenddate=(Date)DateUtil.convertStringToDate((String)ht.get("ACTUALENDDATE"));
			if (pm.planstartdate == null) {
				pm.planstartdate = planstartdate;
			} else if (planstartdate != null) {
				if (pm.planstartdate.getTime() >= planstartdate.getTime()) {
					pm.planstartdate = planstartdate;
				}
			}
			
			if (pm.planenddate == null) {
				pm.planenddate = planenddate;
			} else if (planenddate != null) {
				if (pm.planenddate.getTime() <= planenddate.getTime()) {
					pm.planenddate = planenddate;
				}
			}
			
			if(pm.actualstartdate == null){
				pm.actualstartdate = actualstartdate;
			}else if(actualstartdate != null){
				if (pm.actualstartdate.getTime() >= actualstartdate.
						getTime()) {
					pm.actualstartdate = actualstartdate;
				}
			}
			
			if(pm.actualenddate == null){
				pm.actualenddate = actualenddate;
			}else if(actualenddate!=null){
				if(pm.actualenddate.getTime() <= actualenddate.getTime())
				{
					pm.actualenddate = actualenddate;
				}
			}			
			return pm;
		} catch (Exception e) {
			throw e;
		}
	} //recurProjectSchedule
  
	public void recurProjectCost(DBManager dbManager,List list,long projectid)
	throws Exception {
	try {
		StringBuffer sb = new StringBuffer();
		sb.append("select financetypeid,planbudget,fiscalyear,fiscalnumber,sequencekey from pj_financebudget where delflag=0 ")
			.append("");
			sb.append("");
			Vector v=dbManager.executeQueryVector3(sb.toString());
		} catch (Exception e) {
			throw e;
		}
	} //recurProjectCost
  
}
