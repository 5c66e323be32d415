package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Project data access: resource rates and project cost records built from timesheets.
 */
public class ProjectDAO {
		private static ILogger log=LoggerManager.getInstance().create(ProjectDAO.class.getName());

		/**
		 Calculates the resource rate. Returns {rate, finance type}.
		 */
		private float[] getResourceRate(DBManager manager,
				long projectid,
				long departmentid,
				long userid,
				int cyear,
				int cnumber,
				Vector resourceFeeList,
				int feeFromType /*0or1or2*/,
				int laborType,
				int resourceTypeFree
				,Vector alldepartments)
		{
			String departmentTreeStr="";//所在部门的序列键
			//if feeFromType==0 取系统费率
			//if feeFromType==1 按资源类型费率
			//if feeFromType==2 按人设定
			//return float[2]--->[rate,financeType]
			Hashtable aRec=null;
			Hashtable aRow=null;
			String[] rateRecord=null;
			List rateList=null;
			try
			{
				// A project of type "3" is priced with its parent's rates. A blank parent becomes
				// project 0.
				aRec=manager.executeQueryHashtable("select parentprojectid,type from pj_baseinfo where projectid='"+projectid+"'");
				String parentprojectid=(String)aRec.get("PARENTPROJECTID");
				String type=(String)aRec.get("TYPE");
				if(type!=null && type.equals("3"))
				{
					//类型为3时使用父项目的费率
					if (parentprojectid==null || parentprojectid.equals(""))
					{
						parentprojectid="0";
					}
					projectid=Long.parseLong(parentprojectid);
				}
			}
			catch(Exception e)
			{
				// On any failure the projectid passed in is kept.
				log.error("计算项目费率时，获取项目类型出错误！"+e.getMessage());
			}
			rateList=new ArrayList();

			// Finds the sequence key of the user's department. The key stays "" when the
			// department is not in the list.
			for (int i=0;i<alldepartments.size();i++)
			{
				aRec=(Hashtable)alldepartments.get(i);
				String departmentIdTemp=(String)aRec.get("DEPARTMENTID");
				String sequencekey=(String)aRec.get("SEQUENCEKEY");
				if (departmentIdTemp.equals(String.valueOf(departmentid)))
				{
					departmentTreeStr=sequencekey;
					break;
				}
			}

			//收集所在部门及其上级部门
			for (int i=0;i<alldepartments.size();i++)
			{
				aRec=(Hashtable)alldepartments.get(i);
				String departmentRate="";
				String departmentRateFinance="";
				String departmentSequencekey=(String)aRec.get("SEQUENCEKEY");
				// The ancestors are the departments whose sequence key is a prefix of the user's
				// key. For "001002003" that means "001", "001002" and the user's own department.
				if (departmentTreeStr.startsWith(departmentSequencekey))
				{
					rateRecord=new String[4];
					rateRecord[0]=(String)aRec.get("DEPARTMENTID");
					rateRecord[1]=departmentSequencekey;
					rateRecord[2]=departmentRate;
					rateRecord[3]=departmentRateFinance;
					rateList.add(rateRecord);
				}	

			}
			//把自己加上
			rateRecord=new String[4];
			rateRecord[0]=String.valueOf(departmentid);
			rateRecord[1]=departmentTreeStr;
			rateRecord[2]="";
			rateRecord[3]="";
			rateList.add(rateRecord);

			// Holds {rate, finance type}, with the finance type kept as a float. It stays {0,0}
			// when nothing matches.
			float[] r=new float[2];
			r[0]=r[1]=0;
			float[] rateInProject=new float[3];
			rateInProject[0]=rateInProject[1]=rateInProject[2]=0;
			float[] rateInDepartment=new float[3];
			rateInDepartment[0]=rateInDepartment[1]=rateInDepartment[2]=0;
			float[] rateInUser=new float[3];
			rateInUser[0]=rateInUser[1]=rateInUser[2]=0;

			float defaultrate=0;
			float rateFinance=0;
			// Mode 1 reads only rows that carry a resource type. Mode 2 reads only rows that do
			// not, so the two modes split one fee list.
			if (feeFromType==1)
			{
				for (int i=0;i<resourceFeeList.size();i++)
				{
					aRow=(Hashtable)resourceFeeList.get(i);

					if (((String)aRow.get("RESOURCETYPEID")).equals(""))
						continue;

					int resourceType=Integer.parseInt((String)aRow.get("RESOURCETYPEID"));
					String ThisDepartmentId=(String)aRow.get("DEPARTMENTID");
					long aprojectid=0;
					if (((String)aRow.get("PROJECTID")).equals(""))
						aprojectid=0;
					else
						aprojectid=Long.parseLong((String)aRow.get("PROJECTID"));



					int startYear=0;//开始年度
					if (!((String)aRow.get("STARTYEAR")).equals(""))
					{
						startYear=Integer.parseInt((String)aRow.get("STARTYEAR"));	
					}
					int startNumber=0;//开始期别
					if (!((String)aRow.get("STARTNUMBER")).equals(""))
					{
						startNumber=Integer.parseInt((String)aRow.get("STARTNUMBER"));	
					}
					int endYear=0;//终止年度
					if (!((String)aRow.get("ENDYEAR")).equals(""))
					{
						endYear=Integer.parseInt((String)aRow.get("ENDYEAR"));	
					}
					int endNumber=0;//终止期别
					if (!((String)aRow.get("ENDNUMBER")).equals(""))
					{
						endNumber=Integer.parseInt((String)aRow.get("ENDNUMBER"));	
					}

					// HOURRATE and FINANCETYPEID are parsed with no blank check. They must be
					// numeric in every row of this resource type.
					float resourceRate=Float.parseFloat((String)aRow.get("HOURRATE"));
					long resourceRateFinanceType=Long.parseLong((String)aRow.get("FINANCETYPEID"));

					// Only rows for the given resource type take part. The result is worked out
					// again after each such row, and a zero rate counts as unset and falls through
					// to the next level. If no row matches, {0,0} is returned.
					if (resourceTypeFree==resourceType)
					{
						// A blank end year makes the range open-ended by placing the end one year
						// past the period.
						if (endYear==0)
							endYear=cyear+1;

						// The window runs from (startYear, startNumber) to (endYear, endNumber),
						// both ends inclusive. With start 10/3 and end 12/2, year 10 number 2 is
						// out, any number in year 11 is in, and year 12 number 3 is out. An empty
						// start year reads as 0, which leaves the start open.
						if ((cyear > startYear && cyear < endYear) || (cyear == startYear && cyear < endYear && cnumber>=startNumber)
								|| (cyear == endYear && cyear > startYear && cnumber<=endNumber)
								|| (cyear == endYear && cyear == startYear && cnumber>=startNumber && cnumber<=endNumber))
						{

							if (aprojectid==projectid){
								rateInProject[0]=resourceRate;
								rateInProject[1]=resourceRateFinanceType;}
							else
							{
								boolean matchDepartment=true;
								for (int j=0;j<rateList.size();j++)
								{
									String[] arec=(String[])rateList.get(j);
									// The rate is written to every matching entry, including both
									// copies of the own department.
									if (arec[0].equals(ThisDepartmentId))
									{
										matchDepartment=false;
										arec[2]=String.valueOf(resourceRate);
										arec[3]=String.valueOf(resourceRateFinanceType);
									}
								}
								if (matchDepartment)
								{
									// A default rate is a row with neither project nor department.
									// Rows for departments outside the user's chain are ignored.
									if (aprojectid==0 && ThisDepartmentId.equals(""))
									{
										defaultrate=resourceRate;
										rateFinance=resourceRateFinanceType;
									}
								}
							}
						}
						//优先项目费率，其次部门费率，最后默认费率
						if (rateInProject[0]!=0)
						{
							r[0]=rateInProject[0];
							r[1]=rateInProject[1];
						}
						else
						{
							//属性走部门
							String lastdepartmentsequencekey="";
							// Picks the rate of the nearest department that has one. A key is
							// taken only if it starts with the last key taken, so a deeper key can
							// replace a shallower one but never the reverse. With "001" and
							// "001002" both rated, "001002" wins in either list order.
							for (int j=0;j<rateList.size();j++)
							{
								String[] arec=(String[])rateList.get(j);
								if (!arec[1].equals("") && arec[1].startsWith(lastdepartmentsequencekey) && !arec[2].equals(""))
								{
									rateInDepartment[0]=Float.parseFloat(arec[2]);
									rateInDepartment[1]=Float.parseFloat(arec[3]);
									lastdepartmentsequencekey=arec[1];
								}					
							}
							if (rateInDepartment[0]!=0)
							{
								r[0]=rateInDepartment[0];
								r[1]=rateInDepartment[1];

							}
							else if (defaultrate!=0)
							{
								r[0]=defaultrate;
								r[1]=rateFinance;
							}
						}

					}
				}
			}
			else if (feeFromType==2)
			{
				// With no labor finance type set, mode 2 returns {0,0} and reads no rates.
				if (laborType==0)
				{
					r[0]=0;
					r[1]=0;
					return r;
				}
				for (int i=0;i<resourceFeeList.size();i++)
				{
					aRow=(Hashtable)resourceFeeList.get(i);
					if (((String)aRow.get("RESOURCETYPEID")).equals(""))
					{
						String ThisDepartmentId=(String)aRow.get("DEPARTMENTID");
						long aprojectid=0;
						if (((String)aRow.get("PROJECTID")).equals(""))
							aprojectid=0;
						else
							aprojectid=Long.parseLong((String)aRow.get("PROJECTID"));

						int startYear=0;//开始年度
						if (!((String)aRow.get("STARTYEAR")).equals(""))
						{
							startYear=Integer.parseInt((String)aRow.get("STARTYEAR"));	
						}
						int startNumber=0;//开始期别
						if (!((String)aRow.get("STARTNUMBER")).equals(""))
						{
							startNumber=Integer.parseInt((String)aRow.get("STARTNUMBER"));	
						}
						int endYear=0;//终止年度
						if (!((String)aRow.get("ENDYEAR")).equals(""))
						{
							endYear=Integer.parseInt((String)aRow.get("ENDYEAR"));	
						}
						int endNumber=0;//终止期别
						if (!((String)aRow.get("ENDNUMBER")).equals(""))
						{
							endNumber=Integer.parseInt((String)aRow.get("ENDNUMBER"));	
						}


						float resourceRate=Float.parseFloat((String)aRow.get("HOURRATE"));
						int resourceRateUser=0;

						// A blank USERID reads as 0.
						if (!((String)aRow.get("USERID")).equals(""))
							resourceRateUser=Integer.parseInt((String)aRow.get("USERID"));

						if (endYear==0)
							endYear=cyear+1;

						if ((cyear > startYear && cyear < endYear) || (cyear == startYear && cyear < endYear && cnumber>=startNumber)
								|| (cyear == endYear && cyear > startYear && cnumber<=endNumber)
								|| (cyear == endYear && cyear == startYear && cnumber>=startNumber && cnumber<=endNumber))
						{
							//优先用户费率，其次项目费率，再次部门费率
							if (resourceRateUser==userid){
								rateInUser[0]=resourceRate;
								// In this mode the finance type is always the system labor finance
								// type, never a value from the row.
								rateInUser[1]=laborType;
							}
							else if (aprojectid==projectid)
							{

								rateInProject[0]=resourceRate;
								rateInProject[1]=laborType;
							}
							else
							{
								boolean matchDepartment=true;
								for (int j=0;j<rateList.size();j++)
								{
									String[] arec=(String[])rateList.get(j);
									if (arec[0].equals(ThisDepartmentId))
									{
										matchDepartment=false;
										arec[2]=String.valueOf(resourceRate);
										arec[3]=String.valueOf(laborType);
									}
								}
								if (matchDepartment)
								{
									if (aprojectid==0 && ThisDepartmentId.equals(""))
									{
										defaultrate=resourceRate;
										rateFinance=laborType;
									}
								}
							}
						}
						// The order of priority is user rate, then project rate, then department
						// rate, then the default rate.
						if (rateInUser[0]!=0)
						{
							r[0]=rateInUser[0];
							r[1]=rateInUser[1];
						}
						else if (rateInProject[0]!=0)
						{
							r[0]=rateInProject[0];
							r[1]=rateInProject[1];
						}
						else
						{
							//属性走部门
							String lastdepartmentsequencekey="";
							for (int j=0;j<rateList.size();j++)
							{
								String[] arec=(String[])rateList.get(j);
								if (!arec[1].equals("") && arec[1].startsWith(lastdepartmentsequencekey) && !arec[2].equals(""))
								{
									rateInDepartment[0]=Float.parseFloat(arec[2]);
									rateInDepartment[1]=Float.parseFloat(arec[3]);
									lastdepartmentsequencekey=arec[1];
								}					
							}
							if (rateInDepartment[0]!=0)
							{
								r[0]=rateInDepartment[0];
								r[1]=rateInDepartment[1];

							}
							else if (defaultrate!=0)
							{
								r[0]=defaultrate;
								r[1]=rateFinance;
							}
						}

					}
				}
			}
			else if (feeFromType==0)
			{
				// Mode 0 uses the single system rate. A blank, null or failed read gives 0, and
				// the finance type is the labor type.
				String rate="";
				try
				{
					rate=manager.executeQueryString("select resfeerate " +
					" from cfg_system");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				if (rate==null|| rate.equals(""))
					rate="0";
				r[0]=Float.parseFloat(rate);
				r[1]=laborType;
			}
			// Any feeFromType other than 0, 1 or 2 returns {0,0}.
			return r;					
		}

		/**
		 * Builds ProjectCostVO records from timesheet rows.
		 * Overtime is counted when dictionary parameter 801112 is true.
		 * @param manager
		 * @param timeSheets
		 * @param costFeeMethod
		 * @param canNoResourceRateProject "0" when a missing finance type is an error
		 * @return list of ProjectCostVO
		 * @throws Exception
		 */
		private  List timesheetCostFee(DBManager manager,
				Vector timeSheets,
				int costFeeMethod,String canNoResourceRateProject) throws Exception
		{
			List createGlideList=new ArrayList();

			ProjectCostVO vo=null;

			FiscalYearPara yearPara=null;
			SystemPara systemPara=null;

			ParameterManager paraManager=ParameterManager.getInstance();
			yearPara=(FiscalYearPara)paraManager.getPara("FiscalYearPara");
			yearPara.getAllValue();

			systemPara=(SystemPara)paraManager.getPara("SystemPara");
			List systemInfo=systemPara.getAllValue();
			// Only the last SystemInfo record counts. An empty list leaves this null, and reading
			// from it throws.
			SystemInfo systemInfoRec=null;
			for (int m=0;m<systemInfo.size();m++)
			{
				systemInfoRec=(SystemInfo)systemInfo.get(m);
			}
			Float.parseFloat(systemInfoRec.dayofmonth);

			// The labor finance type id is 0 when blank. getResourceRate uses it as the finance
			// type in modes 0 and 2.
			int iLaborType=0;
			if (!systemInfoRec.laborFinanceTypeId.equals(""))
				iLaborType=Integer.parseInt(systemInfoRec.laborFinanceTypeId);

			//--------------人力成本，从哪里拿到费率--------------------
			Vector resourcefeeV=null;
			resourcefeeV=getResourceFeeList(manager,costFeeMethod);//取得费率设置


			Hashtable localRow=null;
			long taskid=0;
			long userid=0;
			float handlemanhour=0;
			long localprojectid=0;

			String SQL="select departmentid,sequencekey from dpt_department where delflag=0";
			Vector alldepartments=null;
			StringBuffer buffer=null;
			buffer=new StringBuffer();
			buffer.append(SQL);

			try
			{
				// Only departments that are not deleted form the tree. Rates set on deleted
				// departments never apply.
				alldepartments=manager.executeQueryVector3(buffer.toString());

				for (int i=0;i<timeSheets.size();i++)
				{
					// Every column read below must be present as a string, with "" meaning no
					// value. A missing key throws.
					localRow=(Hashtable)timeSheets.get(i);

					int iresourcetypeid=0;
					if (((String)localRow.get("resourcetypeid".toUpperCase())).equals(""))
						iresourcetypeid=0;
					else
						iresourcetypeid=Integer.parseInt((String)localRow.get("resourcetypeid".toUpperCase()));

					int idepartmentid=0;
					String departmentidStr=(String)localRow.get("DEPARTMENTID");
					if (!departmentidStr.equals(""))
						idepartmentid=Integer.parseInt(departmentidStr);

					if (((String)localRow.get("PROJECTID")).equals(""))
						localprojectid=0;
					else
						localprojectid=Long.parseLong((String)localRow.get("PROJECTID"));
					if (((String)localRow.get("TASKID")).equals(""))
						taskid=0;
					else
						taskid=Long.parseLong((String)localRow.get("TASKID"));
					if (((String)localRow.get("USERID")).equals(""))
						userid=0;
					else
						userid=Long.parseLong((String)localRow.get("USERID"));

					handlemanhour=0;
					boolean hourincludeOT=false;
					// Overtime is added only when the value is "true" in any case. Null or any
					// other value counts regular hours only.
					String includeFlag=manager.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801112");
					if ("true".equalsIgnoreCase(includeFlag))
						hourincludeOT=true;

					if (!localRow.get("MANHOUR").equals(""))
						handlemanhour=Float.parseFloat((String)localRow.get("MANHOUR"));
					if(hourincludeOT && !localRow.get("MANOVERTIME").equals(""))
						handlemanhour+=Float.parseFloat((String)localRow.get("MANOVERTIME"));

					int fiscalYear=0;
					int fiscalNumber=0;
					if (!localRow.get("FISCALYEAR").equals(""))
						fiscalYear=Integer.parseInt((String)localRow.get("FISCALYEAR"));
					if (!localRow.get("FISCALNUMBER").equals(""))
						fiscalNumber=Integer.parseInt((String)localRow.get("FISCALNUMBER"));


					if (!localRow.get("TIMESTARTDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMESTARTDATE"));
					if (!localRow.get("TIMEENDDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMEENDDATE"));

					// A row with zero hours gives no record and no rate lookup.
					if (handlemanhour!=0)
					{
						vo=new ProjectCostVO();

						float[] rate=getResourceRate(manager,
								localprojectid,
								idepartmentid,
								userid,
								fiscalYear,
								fiscalNumber,
								resourcefeeV,
								costFeeMethod,
								iLaborType,
								getUserResourceType(manager,userid,DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE")),iresourcetypeid),
								alldepartments
								);

						//rate[1]为财务科目
						int financeTypeId=new Float(rate[1]).intValue();
						// The float finance type is cut to an int.
						vo.financeTypeId=financeTypeId;
						// A zero finance type in strict mode aborts the whole batch, and no
						// records are returned. The message names the user and uses <p> breaks.
						if (vo.financeTypeId==0 && canNoResourceRateProject.equals("0"))
						{
							String userName=manager.executeQueryString("select username from org_userinfo where userid='"+userid+"'");
							throw new Exception(userName+"没有找到指定的人力成本科目,请检查:<p>1.资源费率设置<p>2.默认人力成本科目<p>3.资源所属资源类型<p>4.资源类型费率" +
									"<p>5.资源类型所属人力成本科目<p>6.如果是按照精确费率，则检查用户是否设置了费率");
						}
						vo.fiscalyear=fiscalYear;
						vo.fiscalnumber=fiscalNumber;
						// For example, 7.5 hours plus 1.5 overtime counted, at a rate of 40, gives
						// 9 × 40 = 360.
						vo.totalFinanceValue=handlemanhour*rate[0];
						vo.projectId=localprojectid;
						vo.taskId=taskid;
						vo.userId=userid;
						vo.manHour=handlemanhour;
						vo.timesheetDate=DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE"));

						createGlideList.add(vo);
					}
				}//end for i loop
			}
			catch (Exception e)
			{
				throw e;
			}

			return createGlideList;
		}//--------end method---------------

		/**
		 * Builds ProjectCostVO records from timesheet rows without checking for a missing finance type.
		 * Overtime is counted when dictionary parameter 801111 is true.
		 * @param manager
		 * @param timeSheets
		 * @param costFeeMethod
		 * @param canNoResourceRateProject
		 * @return list of ProjectCostVO
		 * @throws Exception
		 */
		private  List timesheetCostFee2(DBManager manager,
				Vector timeSheets,
				int costFeeMethod,String canNoResourceRateProject) throws Exception
		{
			List createGlideList=new ArrayList();

			ProjectCostVO vo=null;

			FiscalYearPara yearPara=null;
			SystemPara systemPara=null;

			ParameterManager paraManager=ParameterManager.getInstance();
			yearPara=(FiscalYearPara)paraManager.getPara("FiscalYearPara");
			yearPara.getAllValue();

			systemPara=(SystemPara)paraManager.getPara("SystemPara");
			List systemInfo=systemPara.getAllValue();
			SystemInfo systemInfoRec=null;
			for (int m=0;m<systemInfo.size();m++)
			{
				systemInfoRec=(SystemInfo)systemInfo.get(m);
			}
			Float.parseFloat(systemInfoRec.dayofmonth);

			int iLaborType=0;
			if (!systemInfoRec.laborFinanceTypeId.equals(""))
				iLaborType=Integer.parseInt(systemInfoRec.laborFinanceTypeId);

			Vector resourcefeeV=null;
			resourcefeeV=getResourceFeeList(manager,costFeeMethod);//取得费率设置


			Hashtable localRow=null;
			long taskid=0;
			long userid=0;
			float handlemanhour=0;
			long localprojectid=0;

			String SQL="select departmentid,sequencekey from dpt_department where delflag=0";
			Vector alldepartments=null;
			StringBuffer buffer=null;
			buffer=new StringBuffer();
			buffer.append(SQL);

			try
			{
				alldepartments=manager.executeQueryVector3(buffer.toString());

				for (int i=0;i<timeSheets.size();i++)
				{
					localRow=(Hashtable)timeSheets.get(i);

					int iresourcetypeid=0;
					if (((String)localRow.get("resourcetypeid".toUpperCase())).equals(""))
						iresourcetypeid=0;
					else
						iresourcetypeid=Integer.parseInt((String)localRow.get("resourcetypeid".toUpperCase()));

					int idepartmentid=0;
					String departmentidStr=(String)localRow.get("DEPARTMENTID");
					if (!departmentidStr.equals(""))
						idepartmentid=Integer.parseInt(departmentidStr);

					if (((String)localRow.get("PROJECTID")).equals(""))
						localprojectid=0;
					else
						localprojectid=Long.parseLong((String)localRow.get("PROJECTID"));
					if (((String)localRow.get("TASKID")).equals(""))
						taskid=0;
					else
						taskid=Long.parseLong((String)localRow.get("TASKID"));
					if (((String)localRow.get("USERID")).equals(""))
						userid=0;
					else
						userid=Long.parseLong((String)localRow.get("USERID"));

					handlemanhour=0;
					boolean hourincludeOT=false;
					// This variant reads parameter 801111 rather than 801112.
					String includeFlag=manager.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
					if ("true".equalsIgnoreCase(includeFlag))
						hourincludeOT=true;

					if (!localRow.get("MANHOUR").equals(""))
						handlemanhour=Float.parseFloat((String)localRow.get("MANHOUR"));
					if(hourincludeOT && !localRow.get("MANOVERTIME").equals(""))
						handlemanhour+=Float.parseFloat((String)localRow.get("MANOVERTIME"));

					int fiscalYear=0;
					int fiscalNumber=0;
					if (!localRow.get("FISCALYEAR").equals(""))
						fiscalYear=Integer.parseInt((String)localRow.get("FISCALYEAR"));
					if (!localRow.get("FISCALNUMBER").equals(""))
						fiscalNumber=Integer.parseInt((String)localRow.get("FISCALNUMBER"));


					if (!localRow.get("TIMESTARTDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMESTARTDATE"));
					if (!localRow.get("TIMEENDDATE").equals(""))
						DateUtil.convertStringToDate((String)localRow.get("TIMEENDDATE"));

					if (handlemanhour!=0)
					{
						vo=new ProjectCostVO();

						float[] rate=getResourceRate(manager,
								localprojectid,
								idepartmentid,
								userid,
								fiscalYear,
								fiscalNumber,
								resourcefeeV,
								costFeeMethod,
								iLaborType,
								getUserResourceType(manager,userid,DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE")),iresourcetypeid),
								alldepartments
								);

						//rate[1]为财务科目
						int financeTypeId=new Float(rate[1]).intValue();
						// A zero finance type is stored as it is, and no error is raised.
						vo.financeTypeId=financeTypeId;
						vo.fiscalyear=fiscalYear;
						vo.fiscalnumber=fiscalNumber;
						vo.totalFinanceValue=handlemanhour*rate[0];
						vo.projectId=localprojectid;
						vo.taskId=taskid;
						vo.userId=userid;
						vo.manHour=handlemanhour;
						vo.timesheetDate=DateUtil.convertStringToDate((String)localRow.get("TIMESHEETDATE"));

						createGlideList.add(vo);
					}
				}//end for i loop
			}
			catch (Exception e)
			{
				throw e;
			}

			return createGlideList;
		}//--------end method---------------

}
