/*
 * Copies data from several external JDBC databases into the local schema that DBManager connects
 * to: sales projects, employees, departments, project KPIs, monthly work effort, project
 * assignments, actual costs and defect records. Each public import method reads userName,
 * password, driver and url from one of the config maps, opens its own JDBC connection, and reads
 * the source rows into value objects. It closes that connection before it opens a DBManager
 * connection, which it uses to resolve local IDs and write the rows. Most writes are gathered as
 * SQL strings and run through executeBatch, and literal text is quoted through sqlText. The object
 * keeps no state across calls except the config maps and the static logger.
 */
package com.galnevia.business.utils.synchronization;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypePara;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.process.org.dao.DeptStructrueDAO;
import com.galnevia.process.org.dao.UserManageDAO;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.system.vo.CharacVO;
import com.galnevia.process.wbs.financeReport.vo.PJ_ReportManhourVO;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.projectKPI.vo.ProjectKPIVO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Each config map must hold the keys userName, password, driver and url before the import method
 * that reads it is called. A missing key fails with a NullPointerException on its toString call,
 * and that happens before any connection is opened.
 */
public class DataSynchronization 
{
	private static ILogger log = LoggerManager.getInstance().create(DataSynchronization.class.getName());
	/**
	 * Connection settings for the source that crmProject reads. The empty default map has no keys,
	 * so setCrmConfig must be called first.
	 */
	private HashMap crmConfig = new HashMap();
	/**
	 * Shared by userInfo, department, reportManhour and pj_Assignment, which all read the same
	 * source database.
	 */
	private HashMap weekreportConfig = new HashMap();
	/**
	 * Read only by projectKPI.
	 */
	private HashMap szsjConfig = new HashMap();
	/**
	 * The three actual-cost maps are chosen by the ds argument of getActualCostList, and
	 * actualCost reads all three in turn.
	 */
	private HashMap actualCostConfig_ds1 = new HashMap();
	private HashMap actualCostConfig_ds2 = new HashMap();
	private HashMap actualCostConfig_ds3 = new HashMap();
	/**
	 * Holds the base url of the defect databases. getbuginfo appends each database name from its
	 * fixed list to this url.
	 */
	private HashMap trTDConfig = new HashMap();
	
	/**
	 * Replaces the whole map reference, so the keys must already be in the map that is passed in.
	 */
	public void setCrmConfig(HashMap crmConfig) 
	{
		this.crmConfig = crmConfig;
	}
	
	public void setSzsjConfig(HashMap szsjConfig) 
	{
		this.szsjConfig = szsjConfig;
	}
	
	public void setWeekreportConfig(HashMap weekreportConfig) 
	{
		this.weekreportConfig = weekreportConfig;
	}
	
	public void setActualCostConfig_ds2(HashMap actualCostConfig_ds2) 
	{
		this.actualCostConfig_ds2 = actualCostConfig_ds2;
	}
	
	public void setTrTDConfig(HashMap trTDConfig) 
	{
		this.trTDConfig = trTDConfig;
	}
	
	/**
	 * Adds only those source projects in state 4 whose codes are not yet in pj_salesBaseInfo.
	 * Existing rows are never updated. The inserts are gathered while the source result is read
	 * and are run after the source connection closes.
	 */
	public void crmProject() throws Exception
	{
		log.info("开始导入CRM项目数据");
		Connection connection = null;
		// These lookups sit outside any try block, so a missing key escapes as a plain
		// NullPointerException and is not wrapped in the import failure message.
		String userName = crmConfig.get("userName").toString();
		String password = crmConfig.get("password").toString();
		String driver = crmConfig.get("driver").toString();
		String url = crmConfig.get("url").toString();
		try 
		{
			// Loads the configured driver class so that DriverManager can find a driver for the
			// url.
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立CRM系统数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			// The password is masked in both the log entry and the thrown message, but the user
			// name, driver and url appear in full.
			log.error("建立CRM系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立CRM系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立CRM系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立CRM系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		String sql = "select project_number,project_name,cost_center,custom_ad from v_crm_sellproject where state_id = 4";
		// Holds complete insert statements. It stays empty when every source code is already
		// known.
		List sqlBatch = new ArrayList(0);
		try
		{
			statement = connection.createStatement();
			
			// getCrmProjectList opens and closes its own DBManager connection, so the local codes
			// are read once, before the source rows are scanned.
			List projectList = getCrmProjectList();
			ResultSet rs = statement.executeQuery(sql);
			while(rs.next())
			{
				String projectCode = rs.getString("project_number");
				// The trimmed source code is compared with the stored codes exactly as they are
				// stored. projectList is not updated inside this loop, so a code that appears
				// twice in the source result produces two insert statements.
				if (projectCode != null && !projectCode.equals("") && !projectList.contains(projectCode.trim()))
				{
					// A null source column becomes an empty string, so the insert always gets a
					// quoted literal and never the text null.
					String projectName = rs.getString("project_name") == null ? "" : rs.getString("project_name");
					String costCenter = rs.getString("cost_center") == null ? "" : rs.getString("cost_center");
					String customerName = rs.getString("custom_ad") == null ? "" : rs.getString("custom_ad");
					StringBuffer insertSql = new StringBuffer();
					insertSql.append("insert into pj_salesBaseInfo (projectCode,projectName,customerName,costCenter)");
					// sqlText doubles each single quote, so a name such as O'Neil is written into
					// the literal as O''Neil.
					insertSql.append(" values" + " ('"+sqlText(projectCode.trim()) + "',");
					insertSql.append(" '"+sqlText(projectName.trim()) + "',");
					insertSql.append(" '"+sqlText(customerName.trim()) + "',");
					insertSql.append(" '"+sqlText(costCenter.trim())+ "')");
					log.info("导入新增项目:["+projectName+"]");		
					sqlBatch.add(insertSql.toString());
				}
			}
			// Closing the Statement in the finally block also closes this ResultSet under JDBC
			// rules, so that block covers the failure path as well.
			rs.close();
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入CRM项目失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入CRM项目失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入CRM项目失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入CRM项目失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			// The statement is closed before the connection. An SQLException raised while closing
			// leaves the method unwrapped, because the method declares throws Exception.
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭CRM系统数据库连接");
				connection.close();
			}
		}
		
		log.info("执行批处理SQL......");
		
		try
		{
			// The batch runs on a separate local connection opened by udpate, and only after the
			// CRM connection has been closed.
			udpate(sqlBatch);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("导入CRM项目失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入CRM项目失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		
		log.info("导入CRM项目数据完毕");
	} 
	
	/**
	 * Runs in two phases: it reads employees from the source into UserInfoVOs, then matches each
	 * one by email against org_userInfo to update or add it. All DAO statements run in a single
	 * batch at the end.
	 */
	public void userInfo() throws Exception
	{
		log.info("开始导入员工信息");
		Connection connection = null;
		String userName = weekreportConfig.get("userName").toString();
		String password = weekreportConfig.get("password").toString();
		String driver = weekreportConfig.get("driver").toString();
		String url = weekreportConfig.get("url").toString();
		try 
		{
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立报派工系统数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		// The column name eployee_id is spelled as the source view defines it, and the getString
		// calls below must use the same spelling.
		String sql = "select eployee_id,department_name,name,grade_name,email,telephone,userID,valid_flag,status,online_status,base,online_date,offline_date,tech_flag from vo_employeeList";
		// The list is declared raw, so each element is cast back to UserInfoVO when it is read.
		List userList = new ArrayList<UserInfoVO>(0);
		try
		{
			statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery(sql);
			while(rs.next())
			{
				UserInfoVO userInfo = new UserInfoVO();
				userInfo.setEmployeeCode(rs.getString("eployee_id"));
				userInfo.setDepartmentName(rs.getString("department_name") == null ? "" : rs.getString("department_name"));
				userInfo.setUserName(rs.getString("name"));
				// Rows without a name are dropped before any characteristic is built, so they
				// never reach the local database.
				if (userInfo.getUserName() == null || userInfo.getUserName().equals("")) continue;
				userInfo.setEmail(rs.getString("email") == null ? "" : rs.getString("email"));
				// Email is required because it becomes the login name and is the key that matches
				// a user to an existing org_userInfo row.
				if (userInfo.getEmail().equals("")) continue;
				userInfo.setPhoneNumber(rs.getString("telephone") == null ? "" : rs.getString("telephone"));
				userInfo.setLoginName(userInfo.getEmail());
				// The password is set to empty for both new and updated users.
				userInfo.setPassword("");
				// valid_flag 0 maps to delFlag 1, and any other value maps to delFlag 0. getInt
				// returns 0 for SQL NULL, so a null flag also marks the user deleted.
				userInfo.setDelFlag(rs.getInt("valid_flag") == 0 ? 1 : 0);
				
				//员工类型
				CharacVO employeeTypeCharac = new CharacVO();
				// The name must equal cfg_charac.name, and the value must equal
				// cfg_characValue.stringValue, because setUserInfo resolves both by exact text. A
				// value with no match drops that characteristic.
				employeeTypeCharac.setName("员工类型");
				employeeTypeCharac.setStringValue(rs.getString("status") == null ? "" : rs.getString("status"));
				userInfo.getCharacList().add(employeeTypeCharac);
				
				//员工等级
				CharacVO employeelevelCharac = new CharacVO();
				employeelevelCharac.setName("员工等级");
				employeelevelCharac.setStringValue(rs.getString("grade_name") == null ? "" : rs.getString("grade_name"));
				userInfo.getCharacList().add(employeelevelCharac);
				
				//平台
				CharacVO platformCharac = new CharacVO();
				platformCharac.setName("平台");
				platformCharac.setStringValue(rs.getString("base") == null ? "" : rs.getString("base"));
				userInfo.getCharacList().add(platformCharac);
				
				//入职时间
				CharacVO onlineDateCharac = new CharacVO();
				// The hire and leave date characteristics are resolved only by name in
				// setUserInfo. Their raw text is then carried over as the date value instead of
				// being matched to a listed value.
				onlineDateCharac.setName("入职时间");
				onlineDateCharac.setStringValue(rs.getString("online_date") == null ? "" : rs.getString("online_date"));
				userInfo.getCharacList().add(onlineDateCharac);
				
				//离职时间
				CharacVO offlineDateCharac = new CharacVO();
				offlineDateCharac.setName("离职时间");
				offlineDateCharac.setStringValue(rs.getString("offline_date") == null ? "" : rs.getString("offline_date"));
				userInfo.getCharacList().add(offlineDateCharac);
				
				//员工技术标志
				CharacVO techFlagCharac = new CharacVO();
				techFlagCharac.setName("员工技术标志");
				techFlagCharac.setStringValue(rs.getString("tech_flag") == null ? "" : rs.getString("tech_flag"));
				userInfo.getCharacList().add(techFlagCharac);
				
				// setUserInfo looks this role name up in org_role.roleName. When a live role of
				// that name exists, it becomes the user's only role.
				userInfo.setRoleName("个人周报");
				// The work department is the same name as the attached department, so both resolve
				// through the same department-name map in setUserInfo.
				userInfo.setWorkDepartment(userInfo.getDepartmentName());
				userInfo.setRankName("");
				userInfo.setIsSelfManage(0);
				userInfo.setUserFrom(0);
				userInfo.setDescription("");
				userInfo.setResourceTypeName("");
				userList.add(userInfo);
			}
			rs.close();
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入员工信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭报派工系统数据库连接");
				connection.close();
			}
		}
		
		// The second phase starts only after the source connection is closed. It uses one local
		// connection for the lookups, the characteristic resolution and the final batch.
		DBManager dbManager = new DBManager();
		try
		{
			dbManager.newConnection();
			// This map, keyed by email, covers every org_userInfo row, including those with a
			// delete flag. It differs from userList only in letter case: this one is the map,
			// userList is the list of imported users.
			HashMap userlist = getUserList(dbManager);
			// This must run before the loop. It sets the department, role, rank and resource IDs
			// on each VO and swaps each characteristic list for the resolved TeamCharacVOs that
			// the DAO calls receive.
			setUserInfo(dbManager,userList);
			// A single DAO gathers statements for every user, and getSqlBatch hands all of them to
			// executeBatch at once.
			UserManageDAO dao = new UserManageDAO();
			for (int i = 0;i < userList.size();i++)
			{
				UserInfoVO info = (UserInfoVO)userList.get(i);
				if(userlist.get(info.getEmail()) != null)
				{
					// The stored userID is turned from its string form in the map into an int for
					// the update.
					info.setUserID(Integer.parseInt(userlist.get(info.getEmail()).toString()));
					dao.importUpdateUserInfo(dbManager,info,info.getCharacList());
				}
				else
				{
					log.info("导入新增员工:["+info.getUserName()+"]");
					dao.importAddUserInfo(dbManager,info,info.getCharacList());
				}
			}
			// Nothing is written until every user has been processed. An exception before this
			// line leaves the local tables untouched by this run.
			dbManager.executeBatch(dao.getSqlBatch());
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入员工信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			// The local connection is closed whether the import succeeded or failed.
			dbManager.closeConnection();
			log.info("关闭系统数据库连接");
		} 
	}
	
	/**
	 * Reads departments from the source and then updates or adds each one locally by department
	 * code. Each department's statements run before the next department is handled, so departments
	 * added earlier in the loop can be found as superiors of later ones.
	 */
	public void department() throws Exception
	{
		log.info("开始导入部门信息");
		Connection connection = null;
		String userName = weekreportConfig.get("userName").toString();
		String password = weekreportConfig.get("password").toString();
		String driver = weekreportConfig.get("driver").toString();
		String url = weekreportConfig.get("url").toString();
		try 
		{
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立报派工系统数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		String sql = "select department_id,parent_dept_id,manager_eployee_id,department_name,cost_center_number,valid_flag from vo_dept_curr";
		List deptList = new ArrayList<DeptInfoVO>(0);
		try
		{
			statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery(sql);
			while(rs.next())
			{
				DeptInfoVO deptInfo = new DeptInfoVO();
				deptInfo.setDepartmentName(rs.getString("department_name"));
				deptInfo.setDepartmentCode(rs.getString("department_id"));
				deptInfo.setDescription("");
				// A missing parent becomes the code 0.
				deptInfo.setParentDepartmentCode(rs.getString("parent_dept_id") == null ? "0":rs.getString("parent_dept_id"));
				deptInfo.setAccountCode(rs.getString("cost_center_number") == null ? "" : rs.getString("cost_center_number"));
				// The source can deliver the literal text null as a cost center, which is stored
				// as an empty account code.
				if(deptInfo.getAccountCode().equals("null"))
				{
					deptInfo.setAccountCode("");
				}
				// Same inversion as for users: valid_flag 0 gives delFlag 1, and a SQL NULL also
				// reads as 0.
				deptInfo.setDelFlag(rs.getInt("valid_flag") == 0 ? 1 : 0);
				deptInfo.setModifyPerson("1");
				// An absent manager becomes an empty code. The userID lookup below then finds no
				// live user for it, so no manager access row is added.
				deptInfo.setManagerCode(rs.getString("manager_eployee_id") == null ? "" : rs.getString("manager_eployee_id"));
				deptList.add(deptInfo);
			}
			rs.close();
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入部门信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入部门信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("导入部门信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入部门信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭报派工系统数据库连接");
				connection.close();
			}
		}
		
		DBManager dbManager = new DBManager();
		try
		{
			dbManager.newConnection();
			// Built once before the loop, so departments added during this run are not in it. A
			// code that appears twice in the source is therefore added twice.
			HashMap deptlist = getDeptList(dbManager);
			for (int i = 0;i < deptList.size();i++)
			{
				// A fresh DAO for each department means that the executeBatch call at the end of
				// the iteration runs only this department's statements.
				DeptStructrueDAO dao = new DeptStructrueDAO();
				DeptInfoVO info = (DeptInfoVO)deptList.get(i);
				// Department code "1" gets no superior lookup. Every other department's superior
				// is found by its parent code as dpt_department stands at that moment. Statements
				// collected in dao.getSqlBatch() are executed at the end of each department.
				if(!info.getDepartmentCode().equals("1"))
				{
					info.setSuperiorDepartmentID(dbManager.executeQueryLong("select departmentID from dpt_department where departmentCode = '"+sqlText(info.getParentDepartmentCode())+"'"));
				}
				// The manager role ID is the same for every department but is queried on each
				// pass. The code treats a result of 0 as not found and then grants no access row.
				long roleID = dbManager.executeQueryLong("select roleID from org_role where roleTypeID = 5 and roleName ='部门经理' and delflag=0");
				List deptAccessList = new ArrayList(0);
				if(roleID != 0)
				{
					DeptAccessVO accessVo = new DeptAccessVO();
					accessVo.setRoleID(roleID);
					// The manager is matched by employee code among users whose delflag is 0.
					accessVo.setUserID(dbManager.executeQueryLong("select userID from org_userInfo where delflag=0 and employeeCode = '"+sqlText(info.getManagerCode())+"'"));
					accessVo.setModifyPerson(1L);
					// A manager with no matching live user is left out, and the access list stays
					// empty.
					if(accessVo.getUserID() != 0)
					{
						deptAccessList.add(accessVo);
					}
				}
				// A department code already present locally means update. Otherwise the department
				// is added.
				if(deptlist.get(info.getDepartmentCode()) != null)
				{
					info.setDepartmentID(Long.parseLong(deptlist.get(info.getDepartmentCode()).toString()));
					dao.updateDept(dbManager,info);
					if(!deptAccessList.isEmpty())
					{
						((DeptAccessVO)deptAccessList.get(0)).setDepartmentID(info.getDepartmentID());
						// The single access row receives the department ID before
						// updateDeptRoleList writes the role assignments for that department.
						dao.updateDeptRoleList(dbManager,deptAccessList,info.getDepartmentID());
					}
					else
					{
						// With no manager found, any existing access rows for the department are
						// removed, so a manager removed at the source is also removed locally.
						dao.getSqlBatch().add("delete from dpt_departmentAccess where departmentID = "+info.getDepartmentID());
					}
				}
				else
				{
					log.info("导入新增部门:["+info.getDepartmentName()+"]");
					// New departments receive the access list gathered above and an empty list for
					// the last argument of addDept.
					dao.addDept(dbManager,info,deptAccessList,new ArrayList(0));
				}
				// Running the batch here, inside the loop, is what makes a newly added department
				// visible to the superior lookup of later departments.
				dbManager.executeBatch(dao.getSqlBatch());
			}
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入部门信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入部门信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("导入部门信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入部门信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			dbManager.closeConnection();
			log.info("关闭系统数据库连接");
		} 
	}

	/**
	 * Fully replaces pj_kpi with satisfaction scores from the source. Each row combines the
	 * customer and employee scores for a project, fiscal year and issue number, and rows whose
	 * project code has no local project are skipped.
	 */
	public void projectKPI() throws Exception
	{
		log.info("开始导入员工满意度信息");
		Connection connection = null;
		String userName = szsjConfig.get("userName").toString();
		String password = szsjConfig.get("password").toString();
		String driver = szsjConfig.get("driver").toString();
		String url = szsjConfig.get("url").toString();
		try 
		{
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立数字神经系统数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			log.error("建立数字神经系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立数字神经系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立数字神经系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立数字神经系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		StringBuffer querySql = new StringBuffer();
		querySql.append("select ");
		// The full join keeps periods that only one side has. Each key column takes whichever side
		// is present, and nvl turns a missing score into 0.
		querySql.append("(case when a.projectID is null then b.projectID else a.projectID end) as projectID,");
		querySql.append("(case when a.projectName is null then b.projectName else a.projectName end) as projectName,");
		querySql.append("(case when a.issueNo is null then b.issueNo else a.issueNo end) as issueNo,");
		querySql.append("(case when a.fYear is null then b.fYear else a.fYear end) as fYear,");
		querySql.append("nvl(a.satisFactor,0) as customermod,nvl(b.satisFactor,0) as employeemod");
		querySql.append(" from ");
		querySql.append(" v_customer_kpi a"+"  full join v_employee_kpi b ");
		querySql.append(" on a.projectID = b.projectID and a.fYear = b.fYear and a.issueNo = b.issueNo");
		List projectList = new ArrayList(0);
		try
		{
			statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery(querySql.toString());
			while(rs.next())
			{
				ProjectKPIVO info = new ProjectKPIVO();
				info.setProjectCode(rs.getString("projectID"));
				// Takes the characters from index 2 onward and adds 2000, so a value like FY19 or
				// 2019 gives 2019. A null year throws, and the general catch rewraps it. Column
				// labels in JDBC are case-insensitive, so fyear matches the alias fYear.
				info.setFiscalYear(2000 + Integer.parseInt(rs.getString("fyear").substring(2)));
				info.setFiscalNumber(rs.getInt("issueNo"));
				info.setEmployeeMod(rs.getFloat("employeemod"));
				info.setCustomerMod(rs.getFloat("customermod"));
				projectList.add(info);
			}
			rs.close();	
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入员工满意度信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
			throw new Exception("导入员工满意度信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("导入员工满意度信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
			throw new Exception("导入员工满意度信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭数字神经系统数据库连接");
				connection.close();
			}
		}
		
		DBManager dbManager = new DBManager();
		try
		{
			dbManager.newConnection();
			List sqlbatch = new ArrayList(0);
			// The delete is the first statement in the same batch as the inserts, so it runs
			// before any new row is inserted.
			sqlbatch.add("delete from pj_kpi");
			UIDGenerator uid = new UIDGenerator();
			// getNewID is asked for one ID per source row. IDs are handed out counting down from
			// the value it returns, so a return of 500 gives 500, 499 and 498 to three kept rows.
			int kpiID = (int)uid.getNewID(dbManager,"kpiid",projectList.size());
			for (int i = 0;i< projectList.size();i++)
			{
				ProjectKPIVO info = (ProjectKPIVO)projectList.get(i);
				// The local projectID is looked up by code for each row. A result of 0 skips the
				// row, and that row uses up no ID.
				info.setProjectID(dbManager.executeQueryInt("select projectID from pj_baseInfo where projectCode = '"+sqlText(info.getProjectCode())+"'"));
				if(info.getProjectID() != 0)
				{
					info.setKpiID(kpiID--);
					StringBuffer sql = new StringBuffer();
					sql.append("insert into pj_kpi (kpiID,projectID,fiscalYear,fiscalNumber,customerMod,employeeMod,processWrap) values(");
					sql.append(info.getKpiID()+",");
					sql.append(info.getProjectID()+",");
					sql.append(info.getFiscalYear()+",");
					sql.append(info.getFiscalNumber()+",");
					sql.append(info.getCustomerMod()+",");
					sql.append(info.getEmployeeMod()+",");
					// processWrap is written as the VO holds it. No source column sets it.
					sql.append(info.getProcessWrap()+")");
					sqlbatch.add(sql.toString());
				}
			}
			dbManager.executeBatch(sqlbatch);
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("员工满意度信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
			throw new Exception("员工满意度信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("员工满意度信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
			throw new Exception("员工满意度信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + querySql);
		}
		finally
		{
			dbManager.closeConnection();
			log.info("关闭系统数据库连接");
		} 
	}
	
	/**
	 * 获取已导入部门数据
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	private HashMap getDeptList(DBManager dbManager) throws Exception
	{
		// Maps every departmentCode in dpt_department to its departmentID, including deleted
		// departments, both as strings. A duplicate code keeps the last row read.
		StringBuffer sql = new StringBuffer();
		HashMap result = new HashMap();
		try
		{
			sql.append("select departmentID,departmentCode from dpt_department");
			Vector deptList = dbManager.executeQueryVector3(sql.toString());
			for (int i = 0;i < deptList.size();i++)
			{
				Hashtable hash = (Hashtable)deptList.get(i);
				// The result Hashtables are read with upper-case column names. A null code or ID
				// raises a NullPointerException here, which the SQLException catch does not
				// handle.
				result.put(hash.get("departmentCode".toUpperCase()).toString(),hash.get("departmentID".toUpperCase()).toString());
			}
			return result;
		} 
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("getDeptList()"+" [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			// Only the message is rethrown. The stack trace is printed, and the SQL goes to the
			// log.
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 获取已导入用户数据
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	private HashMap getUserList(DBManager dbManager) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		HashMap result = new HashMap();
		try
		{
			// Maps each email to its userID as strings across all users, including deleted ones.
			// With duplicate emails, the last row read wins the match.
			sql.append("select userID,email from org_userInfo");
			Vector userList = dbManager.executeQueryVector3(sql.toString());
			for (int i = 0;i < userList.size();i++)
			{
				Hashtable hash = (Hashtable)userList.get(i);
				result.put(hash.get("email".toUpperCase()).toString(),hash.get("userID".toUpperCase()).toString());
			}
			return result;
		} 
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("getUserList()"+" [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 获取CRM已导入项目数据
	 * @return
	 * @throws Exception
	 */
	private List getCrmProjectList() throws Exception
	{
		// Opens its own local connection, separate from crmProject's connection to the CRM source,
		// and closes it before returning the list of codes.
		DBManager dbManager = new DBManager();
		StringBuffer sql = new StringBuffer();
		List result = new ArrayList(0);
		try
		{
			sql.append("select projectCode from pj_salesBaseInfo");
			dbManager.newConnection();
			Vector projectList = dbManager.executeQueryVector3(sql.toString());
			for (int i = 0;i < projectList.size();i++)
			{
				Hashtable hash = (Hashtable)projectList.get(i);
				// Codes are stored as returned, with no trimming. crmProject compares trimmed
				// source codes against them.
				result.add(hash.get("projectCode".toUpperCase()).toString());
			}
		} 
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("getCrmProjectList()"+" [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		finally
		{
			dbManager.closeConnection();
		}
		return result;
	}
	
	/**
	 * 批量更新
	 * @param sqlBatch
	 * @throws Exception
	 */
	private void udpate(List sqlBatch) throws Exception
	{
		// Runs the whole list on a newly opened local connection and closes that connection in the
		// finally block even when the batch fails.
		DBManager dbManager = new DBManager();
		StringBuffer sql = new StringBuffer();
		try
		{
			dbManager.newConnection();
			dbManager.executeBatch(sqlBatch);
		} 
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("udpate()"+" [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		finally
		{
			dbManager.closeConnection();
		}
	}
	
	/**
	 * 更新单条
	 * @param sql
	 * @throws Exception
	 */
	private void udpate(String sql) throws Exception
	{
		// Runs one statement through DBManager.update on its own connection.
		DBManager dbManager = new DBManager();
		StringBuffer sqlbf = new StringBuffer();
		try
		{
			dbManager.newConnection();
			dbManager.update(sql);
		} 
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("udpate()"+" [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlbf);
			throw new Exception(e.getMessage());
		}
		finally
		{
			dbManager.closeConnection();
		}
	}
	
	/**
	 * 关联系统用户属性信息
	 * @param userList
	 * @throws Exception
	 */
	private void setUserInfo(DBManager dbManager,List userList) throws Exception
	{
		// Resolves each imported user's names to local IDs. Department, role, rank and resource
		// type names are each loaded once into a map from name to ID, and each user's
		// characteristics are then resolved with one query apiece.
		HashMap deptList = new HashMap();
		HashMap roleList = new HashMap();
		HashMap rankList = new HashMap();
		HashMap resourceList = new HashMap();
		try
		{
			// Only departments whose delFlag is 0 are mapped, so a user whose department is marked
			// deleted gets no attached or work department. A duplicate department name keeps the
			// last ID read.
			Vector deptInfoList = dbManager.executeQueryVector3("select departmentID,departmentName from dpt_department where delFlag = 0");
			for (int i = 0;i < deptInfoList.size();i++)
			{
				Hashtable hash = (Hashtable)deptInfoList.get(i);
				deptList.put(hash.get("departmentName".toUpperCase()).toString(),hash.get("departmentID".toUpperCase()).toString());
			}
			Vector roleInfoList = dbManager.executeQueryVector3("select roleName,roleID from org_role where delFlag = 0");
			for (int i = 0;i < roleInfoList.size();i++)
			{
				Hashtable hash = (Hashtable)roleInfoList.get(i);
				roleList.put(hash.get("roleName".toUpperCase()).toString(),hash.get("roleID".toUpperCase()).toString());
			}
			ParameterManager manager = ParameterManager.getInstance();
			// The rank names come from the ORG_USER_RANK dictionary entry of the DictionaryPara
			// parameter, mapped from each ParaInfo name to its value.
			List rankInfoList = ((DictionaryPara)manager.getPara("DictionaryPara")).getValue("ORG_USER_RANK");
			for (int i = 0;i < rankInfoList.size();i++)
			{
				ParaInfo info = (ParaInfo)rankInfoList.get(i);
				rankList.put(info.name,info.value);
			}
			// Resource types are mapped from name to the text form of resourcetypeid, so the
			// parseInt below can read them back.
			List resourceTypeList = ((ResourceTypePara)manager.getPara("ResourceTypePara")).getAllValue();
			for (int i = 0;i < resourceTypeList.size();i++)
			{
				ResourceTypeParaInfo info = (ResourceTypeParaInfo)resourceTypeList.get(i);
				resourceList.put(info.name,String.valueOf(info.resourcetypeid));
			}
			for (int i = 0;i < userList.size();i++)
			{
				UserInfoVO userInfo = (UserInfoVO)userList.get(i);
				// If no live department has this name, the attached department ID is left as the
				// VO already held it.
				if(deptList.get(userInfo.getDepartmentName()) != null)
				{
					userInfo.setAttachDeptmentID(Integer.parseInt(deptList.get(userInfo.getDepartmentName()).toString()));
				}
				List userDeptList = new ArrayList();
				if(deptList.get(userInfo.getWorkDepartment()) != null)
				{
					ParaInfo info = new ParaInfo();
					info.id = (deptList.get(userInfo.getWorkDepartment()).toString());
					userDeptList.add(info);
				}
				// The work and role lists are always replaced, and a name with no match leaves an
				// empty list.
				userInfo.setUserWork(userDeptList);
				List userRoleList = new ArrayList();
				if(roleList.get(userInfo.getRoleName()) != null)
				{
					ParaInfo info = new ParaInfo();
					info.id = (roleList.get(userInfo.getRoleName()).toString());
					userRoleList.add(info);
				}
				userInfo.setUserRole(userRoleList);
				if(rankList.get(userInfo.getRankName()) != null)
				{
					userInfo.setUserRankID(Integer.parseInt(rankList.get(userInfo.getRankName()).toString()));
				}
				if(resourceList.get(userInfo.getResourceTypeName()) != null)
				{
					userInfo.setResourceTypeID(Integer.parseInt(resourceList.get(userInfo.getResourceTypeName()).toString()));
				}
				List usercharacList = userInfo.getCharacList();
				List characList = new ArrayList();
				for (int j = 0;j < usercharacList.size();j++)
				{
					CharacVO usercharac = (CharacVO)usercharacList.get(j);
					String characSql = "";
					// Listed characteristics need a value row whose stringValue equals the
					// imported text. The two date characteristics need only their cfg_charac row.
					if(!usercharac.getName().equals("入职时间") && !usercharac.getName().equals("离职时间"))
					{
						characSql = "select c.charaID,characValueID,characValue from cfg_charac c,cfg_characValue cv  where name='"+sqlText(usercharac.getName())+"' and c.charaID=cv.charaID"
									+" and cv.stringValue = '"+sqlText(usercharac.getStringValue())+"'";
					}
					else
					{
						characSql = "select c.charaID from cfg_charac c where name='"+sqlText(usercharac.getName())+"'";
					}
					TeamCharacVO charainfo = new TeamCharacVO();
					// When the query returns no rows, nothing is added, so that characteristic is
					// dropped from the user.
					Vector characInfoList = dbManager.executeQueryVector3(characSql);
					for (int m = 0;m < characInfoList.size();m++)
					{
						Hashtable hash = (Hashtable)characInfoList.get(m);
						// The charaID from the query row becomes the characteristic ID. The branch
						// below then sets either the listed value or the raw date text.
						charainfo.setCharacID(Integer.parseInt(hash.get("charaID".toUpperCase()).toString()));
						if(!usercharac.getName().equals("入职时间") && !usercharac.getName().equals("离职时间"))
						{
							// characvalueid of a user's characteristic holds the listed characValue, as the
							// characteristic form posts it and CharacDAO reads it back.
							charainfo.setCharacValueID(hash.get("characValue".toUpperCase()).toString());
						}
						else
						{
							// The date text is passed on unchanged from the source column.
							charainfo.setDateTimeValue(usercharac.getStringValue());
						}
						charainfo.setModifyPerson(1);
						characList.add(charainfo);
					}
				}
				// The user's CharacVO list is replaced by the resolved TeamCharacVOs, which the
				// DAO import calls in userInfo then receive.
				userInfo.setCharacList(characList);
				userInfo.setModifyPerson("1");
			}
		}
		catch(SQLException ex)
		{
			// Both catches rethrow a new Exception carrying only the original message, and the log
			// records both the message and the toString form.
			ex.printStackTrace();
			log.error("关联系统用户属性信息失败"	+ " [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			log.error("关联系统用户属性信息失败"	+ " [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * Replaces PJ_ReportManhour with the source's work days for each project and month. The delete
	 * and all inserts go into one batch on the local connection.
	 */
	public void reportManhour() throws Exception
	{
		log.info("开始导入项目报工实际工作量");
		Connection connection = null;
		String userName = weekreportConfig.get("userName").toString();
		String password = weekreportConfig.get("password").toString();
		String driver = weekreportConfig.get("driver").toString();
		String url = weekreportConfig.get("url").toString();
		try 
		{
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立报派工系统数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		String sql = "select project_id,project_name,Wrr_year,Wrr_month,Wrr_days from VO_WeekRepByPrjAndMonth";
		List reUsWorkList = new ArrayList<PJ_ReportManhourVO>(0);
		try
		{
			statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery(sql);
			while(rs.next())
			{
				PJ_ReportManhourVO userWorkVoinfo = new PJ_ReportManhourVO();
				userWorkVoinfo.setProjectCode(rs.getString("project_id"));			//项目编号
				userWorkVoinfo.setProjectName(rs.getString("project_name"));		//项目名称
				userWorkVoinfo.setYear(rs.getInt("Wrr_year"));						//报表年份
				userWorkVoinfo.setMonth(rs.getInt("Wrr_month"));					//报表月份
				userWorkVoinfo.setManhour(rs.getFloat("Wrr_days"));				//项目明细报工工作量统计
				// The report time is built as year-month-1 text. The month is not zero-padded and
				// the day is always 1, and DateUtil.convertDate later turns this text into the
				// inserted value.
				userWorkVoinfo.setReportTime(userWorkVoinfo.getYear()+"-"+userWorkVoinfo.getMonth()+"-"+"1");//报工日期
				reUsWorkList.add(userWorkVoinfo);
			}
			rs.close();
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入项目报工实际工作量信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报工实际工作量信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入项目报工实际工作量信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报工实际工作量信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭数字神经系统数据库连接");
				connection.close();
			}
		}
		
		
		DBManager dbManager = new DBManager();
		try
		{
			dbManager.newConnection();
			List sqlbatch = new ArrayList(0);
			// The delete is always queued, so an empty source result still clears the table when
			// the batch runs.
			sqlbatch.add("delete from PJ_ReportManhour");
			if (reUsWorkList != null && !reUsWorkList.isEmpty() && reUsWorkList.size() > 0)
			{
				for (int i = 0; i < reUsWorkList.size(); i++)
				{
					PJ_ReportManhourVO projectWorkVO = (PJ_ReportManhourVO)reUsWorkList.get(i);
					StringBuffer insetSql = new StringBuffer();
					
					insetSql.append("insert into PJ_ReportManhour (PROJECTCODE,PROJECTNAME,REPORTYEAR,REPORTMONTH,REPORTTIME,MANHOUR) values(");
					// The project code and name are quoted through sqlText. A null value from the
					// source is written as the text null.
					insetSql.append("'"+sqlText(projectWorkVO.getProjectCode())+"',");		//项目编号
					insetSql.append("'"+sqlText(projectWorkVO.getProjectName())+"',");		//项目名称
					insetSql.append(projectWorkVO.getYear()+",");					//报表年份
					insetSql.append(projectWorkVO.getMonth()+",");					//报表月份
					// The convertDate result is appended without quotes, so the text it returns is
					// used as a complete SQL value expression.
					insetSql.append(DateUtil.convertDate(projectWorkVO.getReportTime())+",");	//报工日期
					insetSql.append(projectWorkVO.getManhour()+")");				//项目明细报工工作量统计
					
					sqlbatch.add(insetSql.toString());
				}

			}
			dbManager.executeBatch(sqlbatch);
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入项目报工实际工作量信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报工实际工作量信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入项目报工实际工作量信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报工实际工作量信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			// Closed in finally on both the success path and the failure path.
			dbManager.closeConnection();
			log.info("关闭系统数据库连接");
		} 
	}
	
	/**
	 * Imports assignments of users to projects. Each source row is resolved to a local project and
	 * user. It updates the matching pj_assignment row, found by project, user and plan start date,
	 * or inserts a new one, and it marks the project's resourcesubstatus as 1.
	 */
	public void pj_Assignment() throws Exception
	{
		log.info("开始导入项目报派工信息");
		Connection connection = null;
		String userName = weekreportConfig.get("userName").toString();
		String password = weekreportConfig.get("password").toString();
		String driver = weekreportConfig.get("driver").toString();
		String url = weekreportConfig.get("url").toString();
		try 
		{
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立报派工系统数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立报派工系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		// Rows with a null itcode, or with the literal text null, are excluded in the query.
		// itcode is the email used later to find the user.
		String sql = "select * from VO_MissionOfPrj where itcode is not null and itcode  != 'null'";
		List assignmentList = new ArrayList<PJ_AssignmentVO>(0);
		try
		{
			statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery(sql);
			while(rs.next())
			{
				PJ_AssignmentVO assignmentInfo = new PJ_AssignmentVO();
				assignmentInfo.setProject_id(rs.getString("project_id"));	//项目编号
				assignmentInfo.setItcode(rs.getString("itcode"));			//用户邮箱
				// The date columns are read as java.sql.Date, whose toString has the form
				// yyyy-mm-dd, and interceptDate turns that text into the value the VO keeps. A
				// null date leaves that VO field unset.
				if(rs.getDate("plan_appint_date") != null && !rs.getDate("plan_appint_date").toString().equals(""))
				{
					assignmentInfo.setPlan_appint_date(new DateUtil().interceptDate(rs.getDate("plan_appint_date").toString()));	//计划开始日期
				}
				if(rs.getDate("plan_dism_date") != null && !rs.getDate("plan_dism_date").toString().equals(""))
				{
					assignmentInfo.setPlan_dism_date(new DateUtil().interceptDate(rs.getDate("plan_dism_date").toString()));//计划结束日期
				}
				if(rs.getDate("actual_appint_date") != null && !rs.getDate("actual_appint_date").toString().equals(""))
				{
					assignmentInfo.setActual_appint_date(new DateUtil().interceptDate(rs.getDate("actual_appint_date").toString()));	//实际开始日期
				}
				if(rs.getDate("actual_dism_date") != null && !rs.getDate("actual_dism_date").toString().equals(""))
				{
					assignmentInfo.setActual_dism_date(new DateUtil().interceptDate(rs.getDate("actual_dism_date").toString()));//实际结束日期
				}
				// The float ratio is widened to double. getFloat returns 0 for SQL NULL.
				assignmentInfo.setDevote_ratio(new Float(rs.getFloat("devote_ratio")).doubleValue());	//投入比例
				assignmentList.add(assignmentInfo);
			}
			rs.close();
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入项目报派工信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报派工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入项目报派工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报派工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭数字神经系统数据库连接");
				connection.close();
			}
		}
		
		DBManager dbManager = new DBManager();
		try
		{
			dbManager.newConnection();
			List sqlbatch = new ArrayList(0);
			// Computed once, so every row written in this run carries the same modify date.
			String date = DateUtil.convertDate(new Date());
			if(assignmentList != null && !assignmentList.isEmpty() && assignmentList.size() > 0)
			{
				for(int i = 0; i < assignmentList.size(); i++)
				{
					// transformVO fills projectid, resourcesubstatus and userid from local tables.
					// Fields with no match are left as they were, and the check below filters out
					// any row whose projectid or userid is 0.
					PJ_AssignmentVO vo = transformVO((PJ_AssignmentVO)assignmentList.get(i),dbManager);
					// A row is skipped when its project code isn't in pj_baseinfo or its itcode
					// matches no live user's email (delflag 0).
					if(vo.getProjectid() != 0 && vo.getUserid() != 0)
					{
						// Checks whether an assignment with this project, user and plan start date
						// already exists. The result decides between update and insert.
						String sign = checkAssignment(vo,dbManager);
						String sql_a = "";				//sql语句
						vo.setModifyDate(date);			//更新时间
						vo.setModifyPerson("1");		//修改人
						if(sign.equals("update"))
						{
							sql_a = updateAssignment(vo);
						}
						else
						{
							UIDGenerator uid = new UIDGenerator();
							// Each inserted assignment takes one new ID from the pj_assignmentid
							// sequence, and the ID is narrowed to int.
							long id = uid.getNewID(dbManager, "pj_assignmentid");
							vo.setAssignmentid(new Long(id).intValue());
							sql_a = insertAssignment(vo);
						}
						sqlbatch.add(sql_a);
						// resourcesubstatus is the value read before any batch runs. Every kept
						// row of such a project queues the same update, and repeating it has no
						// further effect.
						if(vo.getResourcesubstatus() != 1)
						{
							StringBuffer udpateSql = new StringBuffer();
							udpateSql.append("update pj_baseinfo ").append(" set resourcesubstatus = 1").append(
							" where projectid = " + vo.getProjectid());
							sqlbatch.add(udpateSql.toString());
						}
					}
				}
			}
			// All assignment statements are queued and run here together, after every source row
			// has been resolved.
			dbManager.executeBatch(sqlbatch);
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入项目报派工信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报派工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			log.error("导入项目报派工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入项目报派工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			dbManager.closeConnection();
			log.info("关闭系统数据库连接");
		} 
	}
	
	/**
	 * Reads cost totals from the source chosen by ds: ds1 and ds2 select their own maps, and any
	 * other value selects actualCostConfig_ds3. It adds ProjectCostVOs to the caller's list, so
	 * repeated calls accumulate into the same list.
	 */
	private void getActualCostList(List resultList,String ds) throws Exception
	{
		Connection connection = null;
		HashMap config = new HashMap();
		if(ds.equals("ds1"))
		{
			config = actualCostConfig_ds1;
		}
		else if(ds.equals("ds2"))
		{
			config = actualCostConfig_ds2;
		}
		else
		{
			config = actualCostConfig_ds3;
		}
		String userName = config.get("userName").toString();
		String password = config.get("password").toString();
		String driver = config.get("driver").toString();
		String url = config.get("url").toString();
		try 
		{
			Class.forName(driver);
			Properties props = new Properties();
			props.setProperty("user", userName);
			props.setProperty("password", password);

			log.info("建立实际成本系统["+ds+"]数据库连接");
			connection = DriverManager.getConnection(url, props);
		} 
		catch (ClassNotFoundException ce) 
		{
			ce.printStackTrace();
			log.error("建立实际成本系统["+ds+"]数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立实际成本系统["+ds+"]数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		catch (SQLException e) 
		{
			e.printStackTrace();
			log.error("建立实际成本系统["+ds+"]数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
			throw new Exception("建立实际成本系统["+ds+"]数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
		} 
		
		Statement statement = null;
		// Totals are summed per project code, project name, account name, fiscal year and fiscal
		// period, so each result row is one cost per category and period.
		String sql = "select gja01 as projectCode,gja02 as projectName,aag02 as financeTypeName,tc_pjq02 as fiscalYear,tc_pjq03 as fiscalNumber,sum(tc_pjq11) as actualCost from V_PPG_FILE group by gja01,gja02,aag02,tc_pjq02,tc_pjq03";
		try
		{
			statement = connection.createStatement();
			
			ResultSet rs = statement.executeQuery(sql);
			while(rs.next())
			{
				ProjectCostVO info = new ProjectCostVO();
				// The projectName field receives the project code. actualCost later looks projects
				// up by this field.
				info.projectName = rs.getString("projectCode");
				// Rows without a project code or account name are skipped.
				if(info.projectName == null || info.projectName.equals("")) continue;
				info.financeTypeName = rs.getString("financeTypeName");
				if(info.financeTypeName == null || info.financeTypeName.equals("")) continue;
				info.fiscalyear = rs.getInt("fiscalYear");
				info.fiscalnumber = rs.getInt("fiscalNumber");
				info.totalFinanceValue = rs.getDouble("actualCost");
				resultList.add(info);
			}
			rs.close();
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("导入实际成本["+ds+"]信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入实际成本["+ds+"]信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("导入实际成本["+ds+"]信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception("导入实际成本["+ds+"]信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
		}
		finally
		{
			if (statement != null)
			{
				statement.close();
			}
				
			if(connection != null)
			{
				log.info("关闭实际成本系统["+ds+"]数据库连接");
				connection.close();
			}
		}
	}
	
	/**
	 * Writes actual costs into pj_financeBudget. All three cost sources are read first, and each
	 * cost row is then matched to a local project and finance type. Each row updates or inserts
	 * its period's actualBudget directly instead of queuing a batch.
	 */
	public void actualCost() throws Exception
	{
		log.info("开始导入实际成本数据");
		List costList = new ArrayList(0);
		DBManager dbManager = new DBManager();
		try
		{
			// The sources are read one after another and each connection is closed before the next
			// opens. A failure in any of them stops the run before the local connection is opened.
			getActualCostList(costList,"ds1");
			getActualCostList(costList,"ds2");
			getActualCostList(costList,"ds3");
			dbManager.newConnection();
			// Holds the IDs, as strings, of projects whose actual budgets have already been reset
			// in this run.
			List projectList = new ArrayList(0);
			for (int i = 0;i < costList.size();i++)
			{
				ProjectCostVO costVo = (ProjectCostVO)costList.get(i);
				costVo.projectId = dbManager.executeQueryLong("select projectID from pj_baseInfo where projectCode = '"+sqlText(costVo.projectName)+"'");
				if(costVo.projectId != 0)
				{
					// The order of these checks matters. A name ending in the non-labor suffix
					// also ends in the shorter labor suffix, so it has to be tested first. Names
					// that match no suffix keep their original text.
					if(costVo.financeTypeName.trim().endsWith("非人工"))
					{
						costVo.financeTypeName = "非人工成本财务导入";
					}
					else if(costVo.financeTypeName.trim().endsWith("人工"))
					{
						costVo.financeTypeName = "客户现场人工";
					}
					else if(costVo.financeTypeName.trim().endsWith("基地分包"))
					{
						costVo.financeTypeName = "基地分包人工";
					}
					else if(costVo.financeTypeName.trim().endsWith("项目组奖金"))
					{
						costVo.financeTypeName = "项目组奖金";
					}
					else if(costVo.financeTypeName.trim().endsWith("工程外包"))
					{
						costVo.financeTypeName = "工程外包财务导入";
					}
					// The finance type must be named as mapped, have payback 0 and delFlag 0, and
					// be referenced by this project with isused 2 or 5. Only the first matching
					// row is used.
					Vector financeTypeList = dbManager.executeQueryVector3("select financeTypeID,feeRate from cfg_financeAccountPara where name='"+sqlText(costVo.financeTypeName)+"' and payback = 0 and delFlag = 0 and financeTypeID in (select financeTypeID from pj_financerefence where projectID = "+costVo.projectId+" and (isused = 2 or isused = 5))");
					Iterator it = financeTypeList.iterator();
					int feeType = 0;
					if(it.hasNext())
					{
						Hashtable hash = (Hashtable)it.next();
						feeType = Integer.parseInt(hash.get("financeTypeID".toUpperCase()).toString());
					}
					// A cost that resolves to no finance type is not written.
					if(feeType != 0)
					{
						// The first cost row seen for a project sets all of that project's actual
						// budgets to 0. Periods with no source cost in this run therefore end at
						// zero instead of keeping earlier values.
						if(!projectList.contains(String.valueOf(costVo.projectId)))
						{
							dbManager.update("update pj_financeBudget set actualBudget = 0 where projectID = "+costVo.projectId);
							projectList.add(String.valueOf(costVo.projectId));
						}
						StringBuffer sql = new StringBuffer();
						// The period row is matched by project, fiscal year, fiscal period and
						// finance type.
						sql.append("select * from pj_financebudget where projectID = "+costVo.projectId+" and fiscalYear = "+costVo.fiscalyear+" and fiscalNumber = "+costVo.fiscalnumber+" ");
						sql.append(" and financeTypeID = "+feeType);
						Vector vob = dbManager.executeQueryVector3(sql.toString());
						Iterator it1 = vob.iterator(); 
						if(it1.hasNext())
						{
							StringBuffer sql_udpate = new StringBuffer();
							// The value is replaced, not added. If two cost rows map to the same
							// project, period and type, such as rows from two sources, the one
							// processed last is the value that remains.
							sql_udpate.append("update pj_financebudget set actualBudget = "+costVo.totalFinanceValue);
							sql_udpate.append(" where projectID = "+costVo.projectId+" and fiscalYear = "+costVo.fiscalyear+" and fiscalNumber = "+costVo.fiscalnumber+" ");
							sql_udpate.append(" and financeTypeID = "+feeType);
							dbManager.update(sql_udpate.toString());
						}
						else
						{
							StringBuffer sb = new StringBuffer();
							UIDGenerator uid = new UIDGenerator(); 
							// A missing period row gets a new benefitid from the sequence.
							long id = uid.getNewID(dbManager,"benefitid");
							// Every value is quoted, numbers included. Fee rate, budget unit, para
							// ID, delete flag and draft flag are all 0, modify person is 1, and
							// the date from convertDate is appended unquoted.
							sb.append("insert into pj_financebudget (benefitid,financetypeid,").append("projectID,fiscalyear,fiscalnumber,").append("actualBudget,").append("feerate,").append("budgetunit,").append(
									"paraid,modifydate,modifyperson,").append("delflag,draftflag").append(") values(").append("'").append(id).append("',").append("'").append(feeType).append("',").append(
									"'").append(costVo.projectId).append("',").append("'").append(costVo.fiscalyear).append("',").append("'").append(costVo.fiscalnumber).append("',")
									.append("'").append(costVo.totalFinanceValue).append("',").append("'").append(0).append("',").append("'").append(0).append("',").append("'").append("0")
									.append("',").append(DateUtil.convertDate(new Date())).append(",").append("'").append(1).append("',").append("'").append("0").append("',").append("'")
									.append(0).append("'").append(")");
							dbManager.insert(sb.toString());
						}
					}
				}
			}
		}	
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("实际成本信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception("实际成本信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			log.error("实际成本信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception("实际成本信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		finally
		{
			dbManager.closeConnection();
			log.info("关闭系统数据库连接");
		} 
	}
	
	/**
	 * Resolves the assignment's project code and itcode. From the first pj_baseinfo row it takes
	 * the projectID and resourcesubstatus. From the first live user whose email equals the itcode
	 * it takes the userID. Empty or absent values leave the VO fields as they were.
	 */
	private PJ_AssignmentVO transformVO(PJ_AssignmentVO vo, DBManager dbmanager) throws Exception{
		try {
			StringBuffer getProSql = new StringBuffer();
			// The project is matched by projectCode alone and is not filtered by any delete flag.
			getProSql.append("select projectID,resourcesubstatus from pj_baseinfo where projectCode='").append(sqlText(vo.getProject_id())).append("'");
			Vector getproVec = dbmanager.executeQueryVector3(getProSql.toString());
			Iterator it = getproVec.iterator();
			if (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				if(hash.get("projectID".toUpperCase()) != null && !hash.get("projectID".toUpperCase()).toString().equals(""))
				{
					vo.setProjectid(Integer.parseInt(hash.get("projectID".toUpperCase()).toString()));
				}
				if(hash.get("resourcesubstatus".toUpperCase()) != null && !hash.get("resourcesubstatus".toUpperCase()).toString().equals(""))
				{
					vo.setResourcesubstatus(Integer.parseInt(hash.get("resourcesubstatus".toUpperCase()).toString()));
				}
			}
			StringBuffer getUserSql = new StringBuffer();
			// Only users with delflag 0 count, so an assignment for a deleted user resolves to no
			// userid and is skipped by pj_Assignment.
			getUserSql.append("select userID from org_userinfo where email='").append(sqlText(vo.getItcode())).append("' and delflag=0");
			Vector getuserVec = dbmanager.executeQueryVector3(getUserSql.toString());
			Iterator it1 = getuserVec.iterator();
			if (it1.hasNext())
			{
				Hashtable hash = (Hashtable) it1.next();
				if(hash.get("userID".toUpperCase()) != null && !hash.get("userID".toUpperCase()).toString().equals(""))
				{
					vo.setUserid(Integer.parseInt(hash.get("userID".toUpperCase()).toString()));
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			// Both catches wrap the original message and toString form in a new Exception after
			// printing the stack trace.
			throw new Exception(ex.getMessage() + " [String]:" + ex.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage() + " [String]:" + ex.toString());
		}
		return vo;
	}

	/**
	 * Builds one insert. The forecast start and end dates copy the plan dates, and approvalstatus
	 * and ismatch are both 1. Each date goes through DateUtil.convertDate and is appended
	 * unquoted, like modifyPerson and modifyDate.
	 */
	private String insertAssignment(PJ_AssignmentVO vo) throws Exception {
		StringBuffer insertSql = new StringBuffer();
		try {
			insertSql.append("insert into pj_assignment (assignmentid,projectid,userid,planstartdate,planenddate,forecaststartdate,")
					.append("forecastenddate,actualstartdate,actualenddate,assignmentpercent,approvalstatus,ismatch,modifyPerson,modifyDate) values(").append(vo.getAssignmentid()).append(",")
					.append(vo.getProjectid()).append(",").append(vo.getUserid()).append(",").append(DateUtil.convertDate(vo.getPlan_appint_date())).append(",").append(
							DateUtil.convertDate(vo.getPlan_dism_date())).append(",").append(DateUtil.convertDate(vo.getPlan_appint_date())).append(",").append(
							DateUtil.convertDate(vo.getPlan_dism_date())).append(",").append(DateUtil.convertDate(vo.getActual_appint_date())).append(",").append(
							DateUtil.convertDate(vo.getActual_dism_date())).append(",").append(vo.getDevote_ratio()).append(",").append("1").append(",").append("1").append(",").append(
							vo.getModifyPerson()).append(",").append(vo.getModifyDate()).append(")");
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage() + " [String]:" + e.toString() + " [insertSql]:" + insertSql);
		}
		return insertSql.toString();
	}

	/**
	 * Updates the end dates, actual dates, percentage and modify fields of the row matched by
	 * project, user and plan start date. The plan start date is part of the match, so it is never
	 * changed here, and the forecast end follows the plan end.
	 */
	private String updateAssignment(PJ_AssignmentVO vo) throws Exception {
		StringBuffer updateSql = new StringBuffer();
		try {
			updateSql.append("update pj_assignment set ").
				append("planenddate=").append(DateUtil.convertDate(vo.getPlan_dism_date())).append(",").
				append("forecastenddate=").append(DateUtil.convertDate(vo.getPlan_dism_date())).append(",").	//预计结束日期和计划结束日期一致
				append("actualstartdate=").append(DateUtil.convertDate(vo.getActual_appint_date())).append(",").
				append("actualenddate=").append(DateUtil.convertDate(vo.getActual_dism_date())).append(",").
				append("assignmentpercent=").append(vo.getDevote_ratio()).append(",").
				append("modifyPerson=").append(vo.getModifyPerson()).append(",").
				append("modifyDate=").append(vo.getModifyDate()).
						append(" where projectid=").append(vo.getProjectid()).							//项目id
						append(" and userid=").append(vo.getUserid()).									//员工id
						append(" and planstartdate=To_date('").append(vo.getPlan_appint_date()).append("','YYYY-MM-DD')");	//计划开始时间
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage() + " [String]:" + e.toString() + " [updateSql]:" + updateSql);
		}
		return updateSql.toString();
	}
	
	/**
	 * 判断当前数据是否存在判断标准：
	 * projectID,userID,planstartdate
	 * @param vo
	 * @param dbmanager
	 * @return
	 * @throws Exception
	 */
	private String checkAssignment(PJ_AssignmentVO vo, DBManager dbmanager) throws Exception {
		// Returns update when a row exists with the same project, user and plan start date, and
		// insert otherwise. Its where clause must stay identical to the one in updateAssignment,
		// or an update could match no row.
		try {
			StringBuffer sql = new StringBuffer();
			// The plan start text is compared through To_date with the YYYY-MM-DD pattern, so it
			// must be in that form, as interceptDate produces it in pj_Assignment.
			sql.append("select assignmentID from pj_assignment where projectID=").append(vo.getProjectid()).append(" and userID=").append(vo.getUserid())
					.append(" and planstartdate=To_date('").append(vo.getPlan_appint_date()).append("','YYYY-MM-DD')");
			Vector vec = dbmanager.executeQueryVector3(sql.toString());
			Iterator it = vec.iterator();
			if (it.hasNext()) {
				return "update";
			} else {
				return "insert"; //不存在记录添加
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage() + " [String]:" + ex.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage() + " [String]:" + ex.toString());
		}
	}

	/**
	 * Settings for the source read when getActualCostList receives any ds other than ds1 or ds2.
	 */
	public void setActualCostConfig_ds3(HashMap actualCostConfig_ds3) {
		this.actualCostConfig_ds3 = actualCostConfig_ds3;
	}

	public void setActualCostConfig_ds1(HashMap actualCostConfig_ds1) {
		this.actualCostConfig_ds1 = actualCostConfig_ds1;
	}
	
	/**
	 * Refreshes the local defect and status-history tables for every open project in the
	 * department subtree found by getProjectList. It queries each project in each of twelve named
	 * databases and gathers every row in memory. Then one batch deletes each project's old rows
	 * and inserts the new ones.
	 */
	public void getbuginfo() throws Exception 
	{
		log.info("开始同步TD缺陷信息信息");
		List list = new ArrayList();
		DBManager dbmanager = new DBManager();
		try 
		{
			//获取所有要同步数据的项目
			dbmanager.newConnection();
			// Uses the local connection opened just above. That connection stays open while all
			// the source databases are queried.
			List projectList = getProjectList(dbmanager);
			// With no projects, nothing is queried or deleted, and the method only closes its
			// connection.
			if(projectList.size() > 0)
			{
				List dataBaseList = new ArrayList();
				dataBaseList.add("cp_wh_defects_db");
				dataBaseList.add("xm_zc_gsxm_db");
				dataBaseList.add("xm_zc_psxm_db");
				dataBaseList.add("xm_zc_jtxm_db");
				dataBaseList.add("xm_zc_java_db");
				dataBaseList.add("xm_zc_hrxm_db");
				dataBaseList.add("xm_zc_hyxm_db");
				dataBaseList.add("xm_zc_zclxm_db");
				dataBaseList.add("xm_zc_zhbhy_db");
				dataBaseList.add("cp_fb_fb_gs_db");
				dataBaseList.add("cp_fb_fb_ps_db");
				dataBaseList.add("cp_fb_fb_java_db");
				List buglist = new ArrayList();
				List buglogList = new ArrayList();
				
				// One connection is opened and closed for each pair of project and database, so
				// five projects mean sixty connections. Any failure stops the run before any local
				// delete.
				for(int i=0;i<projectList.size();i++)
				{
					for(int d = 0;d < dataBaseList.size();d++)
					{
						Connection connection = null;
						String userName = trTDConfig.get("userName").toString();
						String password = trTDConfig.get("password").toString();
						String driver = trTDConfig.get("driver").toString();
						// The database name is appended directly to the configured url, so that
						// url must end where a database name can follow.
						String url = trTDConfig.get("url").toString()+dataBaseList.get(d);
						try 
						{
							Class.forName(driver);
							Properties props = new Properties();
							props.setProperty("user", userName);
							props.setProperty("password", password);

							log.info("建立浪潮通软TD系统数据库连接");
							connection = DriverManager.getConnection(url, props);
						} 
						catch (ClassNotFoundException ce) 
						{
							ce.printStackTrace();
							log.error("建立浪潮通软TD系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
							throw new Exception("建立浪潮通软TD系统数据库连接失败:"+ce+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
						} 
						catch (SQLException e) 
						{
							e.printStackTrace();
							log.error("建立浪潮通软TD系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
							throw new Exception("建立浪潮通软TD系统数据库连接失败:"+e+" userName:["+userName+"] password:[******] driver:["+driver+"] url:["+url+"]");
						} 
						
						Statement statement = null;
						String sql = "";
						String historySql = "";
						// The == compares references. The list holds the same string literals used
						// in these comparisons, and literals are interned, so the match holds for
						// every entry in the list.
						if(dataBaseList.get(d) == "cp_wh_defects_db")
						{
							// The Oracle-style substr is 1-based. For a value of length 10 it
							// starts at position 4 and returns the last seven characters, which
							// are compared with the project code. The history query uses the same
							// filter to pick the status changes of those bugs.
							sql = "select BG_bug_id,bg_detected_by,bg_detection_date,bg_detection_version,bg_status,bg_dev_comments,bg_summary,bg_priority,bg_user_05,bg_user_06,BG_USER_10,BG_USER_17,BG_USER_09  from td.bug where substr(bg_user_04,length(bg_user_04) - 6,length(bg_user_04))='"+sqlText(projectList.get(i))+"'";
							historySql = "select * from td.history where HS_TABLE_NAME='BUG' and HS_COLUMN_NAME='BG_STATUS' and HS_KEY in (select BG_BUG_ID from td.bug where substr(bg_user_04,length(bg_user_04) - 6,length(bg_user_04))='"+sqlText(projectList.get(i))+"')";
						}
						else if(dataBaseList.get(d) == "cp_fb_fb_gs_db" || dataBaseList.get(d) == "cp_fb_fb_ps_db" || dataBaseList.get(d) == "cp_fb_fb_java_db")
						{
							// The three fb databases share one column layout. Every other database
							// in the list, apart from cp_wh_defects_db, uses the layout in the
							// else branch.
							sql = "select BG_BUG_ID,BG_DETECTED_BY,BG_DETECTION_DATE,BG_STATUS,BG_SUMMARY,BG_DEV_COMMENTS,BG_PRIORITY," +
									"BG_DETECTION_VERSION,BG_USER_01,BG_USER_08,BG_USER_09,BG_USER_10,BG_USER_06 " +
									" from td.bug where substr(BG_PROJECT,length(BG_PROJECT) - 6,length(BG_PROJECT))='"+sqlText(projectList.get(i))+"'";
							historySql = "select * from td.history where HS_TABLE_NAME='BUG' and HS_COLUMN_NAME='BG_STATUS' and HS_KEY in (select BG_BUG_ID from td.bug where substr(BG_PROJECT,length(BG_PROJECT) - 6,length(BG_PROJECT))='"+sqlText(projectList.get(i))+"')";
						}
						else
						{
							sql = "select BG_BUG_ID,BG_DETECTED_BY,BG_DETECTION_DATE,BG_STATUS,BG_SUMMARY,BG_RESPONSIBLE,BG_USER_15," +
									"BG_PRIORITY,BG_SEVERITY,BG_USER_13,BG_USER_09,BG_USER_10,BG_DETECTION_VERSION,BG_DEV_COMMENTS " +
									" from td.bug where substr(BG_PROJECT,length(BG_PROJECT) - 6,length(BG_PROJECT))='"+sqlText(projectList.get(i))+"'";
							historySql = "select * from td.history where HS_TABLE_NAME='BUG' and HS_COLUMN_NAME='BG_STATUS' and HS_KEY in (select BG_BUG_ID from td.bug where substr(BG_PROJECT,length(BG_PROJECT) - 6,length(BG_PROJECT))='"+sqlText(projectList.get(i))+"')";
						}
						
						try
						{
							// One Statement serves both queries.
							statement = connection.createStatement();
							//查询BUG信息
							ResultSet rs = statement.executeQuery(sql);
							while(rs.next())
							{
								BugVO bugVo = new BugVO();
								// The same BugVO fields are filled from different source columns
								// in each layout. Priority is always empty, and type or severity
								// comes from whichever column that layout provides.
								if(dataBaseList.get(d) == "cp_wh_defects_db")
								{
									bugVo.setBug_id(rs.getInt("BG_bug_id"));
									bugVo.setDetected_by(rs.getString("bg_detected_by"));
									bugVo.setDetection_date(rs.getString("bg_detection_date"));
									bugVo.setDetection_version(rs.getString("bg_detection_version"));
									bugVo.setDev_comments(rs.getString("bg_dev_comments"));
									bugVo.setDevelopment(rs.getString("BG_USER_17"));
									bugVo.setModule(rs.getString("BG_USER_09"));
									bugVo.setPlandate(rs.getString("bg_user_06"));
									bugVo.setPriority("");
									bugVo.setProjectcode(projectList.get(i).toString());
									bugVo.setRemark(rs.getString("bg_user_05"));
									bugVo.setSeverity("");
									bugVo.setStatus(rs.getString("bg_status"));
									bugVo.setSummary(rs.getString("bg_summary"));
									bugVo.setTester(rs.getString("BG_USER_10"));
									bugVo.setType(rs.getString("bg_priority"));
									// The database name is stored with each bug, so the same bug
									// ID coming from two databases can be told apart.
									bugVo.setBug_from(dataBaseList.get(d).toString());
									buglist.add(bugVo);
								}
								else if(dataBaseList.get(d) == "cp_fb_fb_gs_db" || dataBaseList.get(d) == "cp_fb_fb_ps_db" || dataBaseList.get(d) == "cp_fb_fb_java_db")
								{
									bugVo.setBug_id(rs.getInt("BG_BUG_ID"));
									bugVo.setDetected_by(rs.getString("BG_DETECTED_BY"));
									bugVo.setDetection_date(rs.getString("BG_DETECTION_DATE"));
									bugVo.setDetection_version(rs.getString("BG_DETECTION_VERSION"));
									bugVo.setDev_comments(rs.getString("BG_DEV_COMMENTS"));
									bugVo.setDevelopment(rs.getString("BG_USER_08"));
									bugVo.setModule(rs.getString("BG_USER_01"));
									bugVo.setPlandate(rs.getString("BG_USER_10"));
									bugVo.setPriority("");
									bugVo.setProjectcode(projectList.get(i).toString());
									bugVo.setRemark(rs.getString("BG_USER_06"));
									bugVo.setSeverity(rs.getString("BG_PRIORITY"));
									bugVo.setStatus(rs.getString("BG_STATUS"));
									bugVo.setSummary(rs.getString("BG_SUMMARY"));
									bugVo.setTester(rs.getString("BG_USER_09"));
									bugVo.setType("");
									bugVo.setBug_from(dataBaseList.get(d).toString());
									buglist.add(bugVo);
								}
								else
								{
									bugVo.setBug_id(rs.getInt("BG_BUG_ID"));
									bugVo.setDetected_by(rs.getString("BG_DETECTED_BY"));
									bugVo.setDetection_date(rs.getString("BG_DETECTION_DATE"));
									bugVo.setDetection_version(rs.getString("BG_DETECTION_VERSION"));
									bugVo.setDev_comments(rs.getString("BG_DEV_COMMENTS"));
									bugVo.setDevelopment(rs.getString("BG_RESPONSIBLE"));
									bugVo.setModule(rs.getString("BG_USER_13"));
									bugVo.setPlandate(rs.getString("BG_USER_10"));
									bugVo.setPriority("");
									bugVo.setProjectcode(projectList.get(i).toString());
									bugVo.setRemark(rs.getString("BG_USER_09"));
									bugVo.setSeverity(rs.getString("BG_SEVERITY"));
									bugVo.setStatus(rs.getString("BG_STATUS"));
									bugVo.setSummary(rs.getString("BG_SUMMARY"));
									bugVo.setTester(rs.getString("BG_USER_15"));
									bugVo.setType("");
									bugVo.setBug_from(dataBaseList.get(d).toString());
									buglist.add(bugVo);
								}
							}
							
							//查询BUG变更信息
							ResultSet rs_history = statement.executeQuery(historySql);
							// Running the history query on the same Statement closes the earlier
							// bug ResultSet, which has already been fully read by this point.
							while(rs_history.next())
							{
								BugHistoryVO vo = new BugHistoryVO();
								vo.setKey(rs_history.getInt("HS_KEY"));
								vo.setTable_name("BUG");
								vo.setBug_from(dataBaseList.get(d).toString());
								vo.setChange_date(rs_history.getString("HS_CHANGE_DATE"));
								vo.setChanger(rs_history.getString("HS_CHANGER"));
								// Only status changes are selected, so the table and column names
								// are fixed values instead of being read from the row.
								vo.setColumn_name("BG_STATUS");
								vo.setNew_value(rs_history.getString("HS_NEW_VALUE"));
								vo.setProjectcode(projectList.get(i).toString());
								buglogList.add(vo);
							}
							rs_history.close();
						}	
						catch(SQLException e)
						{
							e.printStackTrace();
							log.error("导入TD信息失败:"+"[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
							throw new Exception("导入员工信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
						}
						catch(Exception e)
						{
							log.error("导入TD信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
							throw new Exception("导入TD信息失败:" + "[message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
						}
						finally
						{
							if (statement != null)
							{
								statement.close();
							}
								
							if(connection != null)
							{
								log.info("关闭TD系统数据库连接");
								connection.close();
							}
						}
					}
				}
				//删除并重新导入缺陷信息
				List sqlbatch = new ArrayList(0);
				for(int i = 0;i < projectList.size();i++)
				{
					// The deletes are queued before any insert, so each project's old rows are
					// removed before the new set is written. A project whose queries return
					// nothing still has its rows cleared.
					sqlbatch.add("delete from pj_bug_inspur where projectcode='"+sqlText(projectList.get(i))+"'");
					sqlbatch.add("delete from pj_history_inspur where projectcode='"+sqlText(projectList.get(i))+"'");
				}
				for (int i = 0;i < buglist.size();i++)
				{
					BugVO vo = (BugVO)buglist.get(i);
					StringBuffer buginsertsql = new StringBuffer();
					// In DEVELOPMENT, apostrophes are replaced with a typographic quote before
					// sqlText runs. DEV_COMMENTS is written as an empty literal, and the dates
					// from convertDate are appended unquoted.
					buginsertsql.append("insert into pj_bug_inspur(BUG_ID,DETECTED_BY,DETECTION_DATE,DETECTION_VERSION,STATUS,DEV_COMMENTS,")
							.append("SUMMARY,PLANDATE,REMARK,TESTER,DEVELOPMENT,SEVERITY,MODULE,TYPE,BUG_FROM,PROJECTCODE,PRIORITY )values(")
							.append(vo.getBug_id()+",")
							.append("'"+sqlText(vo.getDetected_by())+"',")
							.append(DateUtil.convertDate(vo.getDetection_date())+",")
							.append("'"+sqlText(vo.getDetection_version())+"',")
							.append("'"+sqlText(vo.getStatus())+"',")
							.append("'"+""+"',")
							.append("'"+sqlText(vo.getSummary())+"',")
							.append(DateUtil.convertDate(vo.getPlandate())+",")
							.append("'"+sqlText(vo.getRemark())+"',")
							.append("'"+sqlText(vo.getTester())+"',")
							.append("'"+sqlText(vo.getDevelopment() == null ? null : vo.getDevelopment().replaceAll("'","\u2018"))+"',")
							.append("'"+sqlText(vo.getSeverity())+"',")
							.append("'"+sqlText(vo.getModule())+"',")
							.append("'"+sqlText(vo.getType())+"',")
							.append("'"+sqlText(vo.getBug_from())+"',")
							.append("'"+sqlText(vo.getProjectcode())+"',")
							.append("'"+sqlText(vo.getPriority())+"')");
							sqlbatch.add(buginsertsql.toString());
				}
				for (int i = 0;i < buglogList.size();i++)
				{
					BugHistoryVO vo = (BugHistoryVO)buglogList.get(i);
					StringBuffer buglogInsertSql = new StringBuffer();
					// The column TABLE_NAEM is written with the spelling the target table uses.
					buglogInsertSql.append("insert into pj_history_inspur(KEY,TABLE_NAEM,COLUMN_NAME,CHANGE_DATE,CHANGER,NEW_VALUE,BUG_FROM,")
							.append("PROJECTCODE )values(")
							.append(vo.getKey()+",")
							.append("'"+sqlText(vo.getTable_name())+"',")
							.append("'"+sqlText(vo.getColumn_name())+"',")
							.append(DateUtil.convertDate(vo.getChange_date())+",")
							.append("'"+sqlText(vo.getChanger())+"',")
							.append("'"+sqlText(vo.getNew_value())+"',")
							.append("'"+sqlText(vo.getBug_from())+"',")
							.append("'"+sqlText(vo.getProjectcode())+"')");
							sqlbatch.add(buglogInsertSql.toString());
				}
				// Every delete and insert for all projects runs in this one batch on the
				// connection opened at the start.
				dbmanager.executeBatch(sqlbatch);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			// The SQL text is not included. The SQLException path prints a stack trace and the
			// other path does not, and neither logs before rethrowing.
			throw new Exception("查询需要同步TD的项目失败:" + "[message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:");
		} catch (Exception ex) {
			throw new Exception("查询需要同步TD的项目失败:" + "[message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:");
		}
		finally 
		{
			dbmanager.closeConnection();
			log.info("关闭系统数据库连接");
		}
	}
	
	/**
	 * 转换SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String sqlText(Object value)
	{
		// String.valueOf turns null into the text null, and each single quote is doubled, so it's
		// becomes it''s for use inside a quoted SQL literal.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Returns the codes of projects whose department lies in the subtree of the department named
	 * in the query, excluding any project whose current status is a close status in
	 * cfg_projecttypestatus.
	 */
	private List getProjectList(DBManager manager) throws Exception
	{
		StringBuffer sql = new StringBuffer();
		List result = new ArrayList(0);
		try
		{
			// The named department's sequencekey is used as a prefix in the LIKE below, so every
			// department whose key starts with it, the department itself included, is covered.
			String SEQUENCEKEY = manager.executeQueryString("select sequencekey from dpt_department where departmentname='科技部'");
			sql.append("select projectcode from pj_baseinfo where departmentid in (select departmentid from dpt_department where sequencekey like '"+sqlText(SEQUENCEKEY)+"%') and currentstatus not in (select DISTINCT(closestatusid) from cfg_projecttypestatus )");
			Vector vec = manager.executeQueryVector3(sql.toString());
			for (int i = 0;i < vec.size();i++)
			{
				Hashtable hash = (Hashtable)vec.get(i);
				result.add(hash.get("projectCode".toUpperCase()).toString());
			}
		} 
		catch(SQLException e)
		{
			e.printStackTrace();
			log.error("查询需要同步TD的项目失败"	+ " [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return result;
	}
}
