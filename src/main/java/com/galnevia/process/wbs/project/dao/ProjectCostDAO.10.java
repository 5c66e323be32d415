package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds queries for project cost figures and adds up budget amounts across a
 * project's sequence keys and departments.
 */
public class ProjectCostDAO {
	private DBManager dbm = null;
    /*----------------------------------------------------------------------------------
     * arg: projectid,finance account paraid
     * return: List (one ProjectCostVO per budget kind)
     *----------------------------------------------------------------------------------*/
	public List getProjectCost(long projectID,int paraID)throws Exception
	{
	    List resultValue=new ArrayList();
	    StringBuffer sb=new StringBuffer();
	    String sequenceKey="";
	    sb.append("select SEQUENCEKEY from pj_baseinfo where projectid = "+projectID);
	    try
	    {
	        Vector vector=dbm.executeQueryVector3(sb.toString());
	        Hashtable ht=null;
	        for(int i=0;i<vector.size();i++)
	        {
	            ht=(Hashtable)vector.get(i);
	            // The last row wins. If no row is found, sequenceKey stays empty, so LIKE matches
	            // every key and startsWith always returns true.
	            sequenceKey=(String)ht.get("SEQUENCEKEY");
	        }
	    }
	    catch(Exception e)
		{
		    throw e;
		}
		// This overload applies no labor or fiscal-year filter. Both strings stay empty.
		String str_labor="";
		String str_fy="";
	    StringBuffer sql1=new StringBuffer();
		sql1.append("select projectid, projectname, type, sequencekey, departmentid")
			.append(" from pj_baseinfo")
			.append(" where projectid = "+projectID)
			.append(" order by sequencekey");
		
		//PlanBudget=transfer budget; ActualBudget=received budget
		StringBuffer sql2=new StringBuffer();
		sql2.append("select A.projectid,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")//original budget
		  .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
		  .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")//first budget
		  .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
		  .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")//previous budget
		  .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
		  .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
		  .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
		  .append("sum(A.userdefine10) user10,")
		  .append("B.type, B.sequencekey")
		  .append(" from pj_financebudget  A, pj_baseinfo  B ")
		  .append(" where A.projectid is not null")
		  .append(" and A.financetypeid in (")
		  .append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
		  .append(str_labor).append(")")
		  .append(" and B.projectid = A.projectid")
		  .append(" and B.sequencekey like '"+sequenceKey+"%'")
		  .append(" and B.type = 1")
		  .append(str_fy)
		  .append(" group by A.projectid, B.type, B.sequencekey");

	    StringBuffer sql3=new StringBuffer();
		sql3.append("select A.taskid,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")//original budget
		  .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
		  .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
		  .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")//first budget
		  .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
		  .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
		  .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")//previous budget
		  .append("sum(A.userdefine1) user1, sum(A.userdefine2) user2, sum(A.userdefine3) user3,")
		  .append("sum(A.userdefine4) user4, sum(A.userdefine5) user5, sum(A.userdefine6) user6,")
		  .append("sum(A.userdefine7) user7, sum(A.userdefine8) user8, sum(A.userdefine9) user9,")
		  .append("sum(A.userdefine10) user10,")
		  .append("C.projectid, B.type, B.sequencekey")
		  .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
		  .append(" where A.taskid is not null")
		  .append(" and A.financetypeid in (")
		  .append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
		  .append(str_labor).append(")")
		  .append(" and C.taskid = A.taskid")
		  .append(" and B.projectid = C.projectid")
		  .append(" and B.sequencekey like '"+sequenceKey+"%'")
		  .append(" and B.type = 1")
		  .append(str_fy)
		  .append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
	    
	    try
		{
	        /*-----------------------------------------------------------*
			 * resultValue[i]object sortRule:
			 * [0] base budget
			 * [1] plan budget
			 * [2] actual budget
			 * [3] first budget
			 * [4] previous budget
			 * [5] ~ [9] this is default value
			 * [10] user defined 1
			 * [11] user defined 2
			 * [12] user defined 3
			 * [13] user defined 4
			 * [14] user defined 5
			 * [15] user defined 6
			 * [16] user defined 7
			 * [17] user defined 8
			 * [18] user defined 9
			 * [19] user defined 10
			 *1.setBaseInfo and initial:
			 * 2.cost = project budget + sub-project budgets + task budgets
			 *-----------------------------------------------------------*/
			Vector vector1=dbm.executeQueryVector3(sql1.toString());
			// All three queries run before any parsing. A failure in any of them aborts the call
			// through the rethrow below.
			Vector vector2=dbm.executeQueryVector3(sql2.toString());
			Vector vector3=dbm.executeQueryVector3(sql3.toString());
			//initial resultValue[{i}]object
			int countC=1;
			//money sort		
			String [] moneySort = {"BASEBUDGET","PLANBUDGET","ACTUALBUDGET","FIRSTBUDGET","PREVIOUSBUDGET","","","","","","USER1","USER2","USER3","USER4","USER5","USER6","USER7","USER8","USER9","USER10"};
			// Shared project fields come from the first row of sql1. An empty result makes
			// Vector.get throw, so an unknown projectID fails here.
			Hashtable ht=(Hashtable)vector1.get(0);
			for(int j=0;j<moneySort.length;j++)
			{
				ProjectCostVO projectCostVO=new ProjectCostVO();
				projectCostVO.projectId=Long.parseLong((String)ht.get("PROJECTID"));
				projectCostVO.sequenceKey=(String)ht.get("SEQUENCEKEY");
				projectCostVO.projectName=(String)ht.get("PROJECTNAME");
				projectCostVO.departmentId=(String)ht.get("DEPARTMENTID");
				projectCostVO.type=Integer.parseInt((String)ht.get("TYPE"));
				// Each kind gets a single slot. Only index 0 is ever written below, because j is
				// never advanced.
				projectCostVO.financeNumberValue=new double[countC];
				for(int m=0;m<countC;m++)
				{
					projectCostVO.financeNumberValue[m]=0;
				}
				resultValue.add(projectCostVO);
			}
			//projectbase & project financial data
			if(((String)ht.get("TYPE")).equals("1"))
			{
			    for(int i=0;i<vector2.size();i++)
		        {
		            Hashtable ht2=(Hashtable)vector2.get(i);
		            if(Long.parseLong((String)ht2.get("PROJECTID"))==projectID)
		            {
		            	int j=0;
		            	for(int k=0;k<moneySort.length;k++)
		            	{
		            		if(!moneySort[k].equals(""))
		            		{
		            			// An empty value means no amount. Skipping it keeps
		            			// Double.parseDouble from throwing NumberFormatException on an
		            			// empty string.
		            			if(!((String)ht2.get(moneySort[k])).equals(""))
		    	            	{
		    	            	    ((ProjectCostVO)resultValue.get(k)).financeNumberValue[j]=Double.parseDouble((String)ht2.get(moneySort[k]));
		    	            	}
		            		}	
		    	        }
		            }
			    }
			}
			//subproject financial data	
			for(int i=0;i<vector2.size();i++)
	        {
	            Hashtable ht2=(Hashtable)vector2.get(i);
	            // Sub-projects are rows other than the project itself whose sequence key begins
	            // with the project's key.
	            if((Long.parseLong((String)ht2.get("PROJECTID")))!=projectID
	               &&!((String)ht2.get("TYPE")).equals("0")
	               &&((String)ht2.get("SEQUENCEKEY")).startsWith(sequenceKey))
	            {
	            	for(int k=0;k<moneySort.length;k++)
	            	{
	            		if(!moneySort[k].equals(""))
	            		{
	            			if(!((String)ht2.get(moneySort[k])).equals(""))
	        	    		{
	            				((ProjectCostVO)resultValue.get(k)).financeNumberValue[0]+=Double.parseDouble((String)ht2.get(moneySort[k]));
	        	    		}
	            		}
	            		
	            	}
	            }
	        }
			//task financial data
			for(int i=0;i<vector3.size();i++)
	        {
	            Hashtable ht3=(Hashtable)vector3.get(i);
	            // Task rows have no project-id exclusion, so tasks of the project itself and of
	            // its sub-projects are both added.
	            if(!((String)ht3.get("TYPE")).equals("0")
		               	&&((String)ht3.get("SEQUENCEKEY")).startsWith(sequenceKey))
		        {
	            	for(int k=0;k<moneySort.length;k++)
	            	{
	            		if(!moneySort[k].equals(""))
	            		{
	            			if(!((String)ht3.get(moneySort[k])).equals(""))
	    	    		    {
	    	    		    	((ProjectCostVO)resultValue.get(k)).financeNumberValue[0]+=Double.parseDouble((String)ht3.get(moneySort[k]));
	    	    		    }
	            		}
	            		
	                }
		        }
	        }
		}
		catch(Exception e)
		{
		    throw e;
		}
		// The list always holds 20 value objects, one per moneySort position, in that order.
		return resultValue;
	}
	
    /*-----------------------------------------------------------*
	 * arg: projectid,budget type,account paraid,labor value,fiscalYear
	 * Cost = project budget + sum(sub-project budgets) + sum(task budgets)
	 * labor: all=0;labor=1-----------------------------------------------------------*/
	public ProjectCostVO getProjectCost(long projectID,int budgetType,int paraID,int labor,int fiscalYear)throws Exception
	{
	    ProjectCostVO projectCostVO=new ProjectCostVO();
	    StringBuffer sb=new StringBuffer();
	    String sequenceKey="";
	    sb.append("select SEQUENCEKEY from pj_baseinfo where projectid = "+projectID);
	    try
	    {
	        Vector vector=dbm.executeQueryVector3(sb.toString());
	        Hashtable ht=null;
	        for(int i=0;i<vector.size();i++)
	        {
	            ht=(Hashtable)vector.get(i);
	            sequenceKey=(String)ht.get("SEQUENCEKEY");
	        }
	    }
	    catch(Exception e)
		{
		    throw e;
		}
		String str_labor="";
		// The labor filter sits inside the financetypeid subquery. It narrows which finance types
		// qualify, not which budget rows.
		if(labor==1)
		{
		    str_labor=" and labor = 1";
		}
		String str_year="";
		if(fiscalYear>0)
		{
		    str_year=" and fiscalyear = "+fiscalYear;
		}
		String str_fy="";
		// A fiscal year of 0 or less adds no year condition, so all years are summed.
		if(fiscalYear>0)
		{
		    str_fy=" and A.fiscalyear = "+fiscalYear;
		}
		String projectField="";
		if(budgetType==0)//original budget
		{
			projectField="BASEBUDGET";
		}
		else if(budgetType==1)//transfer
		{
		    projectField="PLANBUDGET";
		}
		else if(budgetType==2)//receive
		{
		    projectField="ACTUALBUDGET";
		}
		else if(budgetType>=10&&budgetType<=19)//user defined
		{
		    // Types 10 to 19 map to USERDEFINE1 to USERDEFINE10, for example 10 gives USERDEFINE1
		    // and 19 gives USERDEFINE10.
		    projectField="USERDEFINE"+(budgetType-9);
		}
		
	    StringBuffer sql1=new StringBuffer();
		sql1.append("select projectid, projectname, type, sequencekey, departmentid")
			.append(" from pj_baseinfo")
			.append(" where projectid = "+projectID)
			.append(" order by sequencekey");
		
		//PlanBudget=transfer budget; ActualBudget=received budget
		StringBuffer sql2=new StringBuffer();
		// The base budget is read from the history table at the latest projectVer rather than from
		// pj_financebudget.
		if(projectField.equals("BASEBUDGET"))
		{
			sql2.append("select A.projectid, sum(A.planBudget) budget,")
				.append("B.type, B.sequencekey")
				.append(" from pj_financebudget_his  A, pj_baseinfo  B ")
				.append(" where A.projectid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and B.projectid = A.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)")
				.append(" group by A.projectid, B.type, B.sequencekey");
		}
		else
		{
			sql2.append("select A.projectid, sum(A.").append(projectField).append(") budget,")
				.append("B.type, B.sequencekey")
				.append(" from pj_financebudget  A, pj_baseinfo  B ")
				.append(" where A.projectid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and B.projectid = A.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" group by A.projectid, B.type, B.sequencekey");
		}
	    
	    StringBuffer sql3=new StringBuffer();
		// For tasks, the latest version is taken per project and task, not per project as in sql2.
		if(projectField.equals("BASEBUDGET"))
		{
			sql3.append("select A.taskid, sum(A.planBudget) budget,")
				.append("C.projectid, B.type, B.sequencekey")
				.append(" from pj_financebudget_his  A, pj_baseinfo  B, tk_baseinfo  C ")
				.append(" where A.taskid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and C.taskid = A.taskid")
				.append(" and B.projectid = C.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid and his_b.taskid=A.taskid)")
				.append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
		}
		else
		{
			sql3.append("select A.taskid, sum(A.").append(projectField).append(") budget,")
				.append("C.projectid, B.type, B.sequencekey")
				.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
				.append(" where A.taskid is not null")
				.append(" and A.financetypeid in (")
				.append("select financetypeid from cfg_financeaccountpara where paraid = "+paraID)
				.append(str_labor).append(")")
				.append(" and C.taskid = A.taskid")
				.append(" and B.projectid = C.projectid")
				.append(" and B.sequencekey like '"+sequenceKey+"%'")
				.append(" and B.type = 1")
				.append(str_fy)
				.append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
		}
	    
	    try
		{
	        /*-----------------------------------------------------------*
			 * Cost field:
			 * [0] Cost
			 *-----------------------------------------------------------*/
			Vector vector1=dbm.executeQueryVector3(sql1.toString());
			Vector vector2=dbm.executeQueryVector3(sql2.toString());
			Vector vector3=dbm.executeQueryVector3(sql3.toString());
			//initial resultValue[{i}]object
			int countC=1;
			String budgetField="BUDGET";
			// The value object is refilled for each sql1 row, so the last row's figures are
			// returned. With no rows the object keeps its defaults.
			for(int i=0;i<vector1.size();i++)
	        {
				Hashtable ht=(Hashtable)vector1.get(i);
	            /*-------Cost=all sub budget of project budget addition;----------------------------------------------*/
	            projectCostVO.projectId=Long.parseLong((String)ht.get("PROJECTID"));
	            projectCostVO.sequenceKey=(String)ht.get("SEQUENCEKEY");
	            projectCostVO.projectName=(String)ht.get("PROJECTNAME");
	            projectCostVO.departmentId=(String)ht.get("DEPARTMENTID");
	            projectCostVO.type=Integer.parseInt((String)ht.get("TYPE"));
				// The cost slot is reset for each row before the three passes add into it.
				projectCostVO.financeNumberValue=new double[countC];
				for(int m=0;m<countC;m++)
				{
					projectCostVO.financeNumberValue[m]=0;
				}
				if(((String)ht.get("TYPE")).equals("1"))
				{
				    for(int l=0;l<vector2.size();l++)
		            {
		                Hashtable ht2=(Hashtable)vector2.get(l);
		                // The project's own row is assigned, not added, so this pass must run
		                // before the sub-project and task passes add onto slot 0.
		                if(Long.parseLong((String)ht2.get("PROJECTID"))==projectCostVO.projectId)
		                {
		                	int n=0;
		                	if(!((String)ht2.get(budgetField)).equals(""))
		                	{
		                	    /*-------the project's own budget----------------------------------------------*/
		                	    projectCostVO.financeNumberValue[n]=Double.parseDouble((String)ht2.get(budgetField));
		                	}
		                }
				    }
				}
				for(int k=0;k<vector2.size();k++)
		        {
		            Hashtable ht2=(Hashtable)vector2.get(k);
		            if((Long.parseLong((String)ht2.get("PROJECTID")))!=projectCostVO.projectId
		               &&!((String)ht2.get("TYPE")).equals("0")
		               &&((String)ht2.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
		            {
		            	// Sub-project amounts are added on top of the project's own budget. Type 0
		            	// rows are excluded.
		            	if(!((String)ht2.get(budgetField)).equals(""))
		            	{
		            	    /*-------add sub-project budgets (the project itself excluded)----------------------------------------------*/
		            		projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht2.get(budgetField));
		            	}
		            }
		        }
				for(int p=0;p<vector3.size();p++)
		        {
		            Hashtable ht3=(Hashtable)vector3.get(p);
		            // Tasks under the node's key are added, including tasks of the project itself.
		            if(!((String)ht3.get("TYPE")).equals("0")
		               	&&((String)ht3.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
		        	{
		            	if(!((String)ht3.get(budgetField)).equals(""))
		            	{
		            		/*-------add task budgets----------------------------------------------*/
		            	    projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht3.get(budgetField));
		            	}
		        	}
		        }
	        }
		}
		catch(Exception e)
		{
		    throw e;
		}
		return projectCostVO;
	}
	/*------------------------------------------------------------------------------------------------
	 * adds the budgets of all rows under the node's sequence key:
	 * [0] ~ [4] base, plan, actual, first, previous budget
	 *------------------------------------------------------------------------------------------------*/
	private void sumDeptCost(ProjectCostVO projectCostVO,Vector vector1,Vector vector2)
	{
		for(int l=0;l<vector1.size();l++)
        {
            Hashtable ht=(Hashtable)vector1.get(l);
            // A row counts when its sequence key begins with the node's key, so the node's own row
            // is included. All five amounts need financeNumberValue to hold at least five slots.
            if(((String)ht.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
            {
                if(!((String)ht.get("BASEBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
            	}
                if(!((String)ht.get("PLANBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("PLANBUDGET"));
            	}
                if(!((String)ht.get("ACTUALBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[2]+=Double.parseDouble((String)ht.get("ACTUALBUDGET"));
            	}
                if(!((String)ht.get("FIRSTBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("FIRSTBUDGET"));
            	}
                if(!((String)ht.get("PREVIOUSBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[4]+=Double.parseDouble((String)ht.get("PREVIOUSBUDGET"));
            	}
            }
        }
        // The second vector is summed the same way, and its amounts add onto those from the first.
        for(int l=0;l<vector2.size();l++)
        {
            Hashtable ht2=(Hashtable)vector2.get(l);
            if(((String)ht2.get("SEQUENCEKEY")).startsWith(projectCostVO.sequenceKey))
            {
            	if(!((String)ht2.get("BASEBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[0]+=Double.parseDouble((String)ht2.get("BASEBUDGET"));
            	}
            	if(!((String)ht2.get("PLANBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht2.get("PLANBUDGET"));
            	}
            	if(!((String)ht2.get("ACTUALBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[2]+=Double.parseDouble((String)ht2.get("ACTUALBUDGET"));
            	}
            	if(!((String)ht2.get("FIRSTBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht2.get("FIRSTBUDGET"));
            	}
            	if(!((String)ht2.get("PREVIOUSBUDGET")).equals(""))
            	{
            	    projectCostVO.financeNumberValue[4]+=Double.parseDouble((String)ht2.get("PREVIOUSBUDGET"));
            	}
            }
        }
	}
	
	/*------------------------------------------------------------------------------------------------
	 * adds the base budget of the direct child departments into [1]
	 *------------------------------------------------------------------------------------------------*/
	private void sumDeptMoney(ProjectCostVO projectCostVO,Vector vector1)
	{
		for(int l=0;l<vector1.size();l++)
        {
            Hashtable ht=(Hashtable)vector1.get(l);
            // Only direct children count: PARENTID must equal the node's department and the node's
            // own row is left out. Deeper descendants are not added.
            if(!((String)ht.get("DEPARTMENTID")).equals(projectCostVO.departmentId)
               &&((String)ht.get("PARENTID")).equals(projectCostVO.departmentId))
            {
                if(!((String)ht.get("BASEBUDGET")).equals(""))
            	{
                	projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
            	}
            }
        }
	}
	/*------------------------------------------------------------------------------------------------
	 * true if an ancestor row (by sequence key) of type 0 belongs to the given department
	 *------------------------------------------------------------------------------------------------*/
	private boolean relateDP(String curSequencekey,Vector vector,String departmentID)
	{
		boolean relateDP=false;
		for(int l=0;l<vector.size();l++)
        {
            Hashtable ht=(Hashtable)vector.get(l);
            // The row's own key is skipped, so only strict prefixes, that is ancestors, count. The
            // loop stops at the first type 0 ancestor of the same department.
            if(!curSequencekey.equals((String)ht.get("SEQUENCEKEY"))
               &&curSequencekey.startsWith((String)ht.get("SEQUENCEKEY"))
               &&((String)ht.get("TYPE")).equals("0")
               &&((String)ht.get("DEPARTMENTID")).equals(departmentID))
            {
            	relateDP=true;
            	break;
            }
        }
	    return relateDP;
	}
	/*------------------------------------------------------------------------------------------------
	 * adds base budgets for a department node:
	 * [1] the department's own budget
	 * [3] the budget of the department and its sub-departments
	 *------------------------------------------------------------------------------------------------*/
	private void sumDeptMoney(ProjectCostVO projectCostVO,Vector vector1,Vector vector2,Vector vectorDeptProject)
	{
		for(int l=0;l<vector1.size();l++)
        {
            Hashtable ht=(Hashtable)vector1.get(l);
            if(!((String)ht.get("DEPARTMENTID")).equals(projectCostVO.departmentId))
            {
            	// A row of another department counts toward [3] only when it is type 1 and its
            	// DEPTSEQUENCEKEY begins with the node's sequence key.
            	if(((String)ht.get("DEPTSEQUENCEKEY")).startsWith(projectCostVO.sequenceKey)
            		&&((String)ht.get("TYPE")).equals("1")
            		&&!((String)ht.get("BASEBUDGET")).equals(""))
            	{
            		projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
            	}
            }
            else
            {
            	if(!((String)ht.get("BASEBUDGET")).equals(""))
            	{
            		if(((String)ht.get("TYPE")).equals("1"))
            		{
            			projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));//all
            			// Every type 1 row of the node's own department goes into the total at
            			// [3]. It goes into [1] only when no type 0 ancestor of the same
            			// department holds it.
            			if(!relateDP((String)ht.get("SEQUENCEKEY"),vectorDeptProject,projectCostVO.departmentId))
	            		{
	            			projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));//self
	            		}
            			
            		}
            		else
            		{
            			// Own-department rows of other types add nothing to [3], only to [1], and
            			// under the same ancestor rule.
            			if(!relateDP((String)ht.get("SEQUENCEKEY"),vectorDeptProject,projectCostVO.departmentId))
            			{
            				projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));//self
            			}
            		}
            	}
            }
        }
        for(int l=0;l<vector2.size();l++)
        {
            Hashtable ht=(Hashtable)vector2.get(l);
            // Type 0 rows of this vector are ignored for both [1] and [3].
            if(!((String)ht.get("TYPE")).equals("0"))
            {
	            if(!((String)ht.get("DEPARTMENTID")).equals(projectCostVO.departmentId))
	            {
	            	if(((String)ht.get("DEPTSEQUENCEKEY")).startsWith(projectCostVO.sequenceKey)
	            		&&((String)ht.get("TYPE")).equals("1"))
	            	{
	            		if(!((String)ht.get("BASEBUDGET")).equals(""))
	            		{
	            			projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
	            		}
	            	}
	            }
	            else
	            {
	            	// An own-department row always adds to the total at [3]. It adds to [1] only
	            	// when no type 0 ancestor of the same department holds it.
	            	if(!((String)ht.get("BASEBUDGET")).equals(""))
	            	{
	            		projectCostVO.financeNumberValue[3]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
	            		if(!relateDP((String)ht.get("SEQUENCEKEY"),vectorDeptProject,projectCostVO.departmentId))
	            		{
	            			projectCostVO.financeNumberValue[1]+=Double.parseDouble((String)ht.get("BASEBUDGET"));
	            		}
	            	}
	            }
            }
        }
	}	
}
