/*
 * Reads a workbook from an input stream with the jxl library and turns its rows into value objects
 * for bulk import of users, user roles, project-manager terms, AverageOrderVO and TesterOrderVO
 * figures, finance budgets, projects and contracts. The constructor parses the stream once into
 * the shared book field. Every read method then takes a sheet, walks its rows and closes the
 * workbook in its finally block, so a fresh instance is needed for each read. The methods that
 * take a DBManager match header labels in row 0, resolve codes with SQL lookups and add
 * row-numbered error records to a caller-supplied list instead of stopping. The other methods read
 * fixed column positions.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ProjectStatusPara;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.mywork.vo.ErrorVO;
import com.galnevia.process.org.vo.ErrorUserVO;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.process.org.vo.UserRoleInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.system.vo.AverageOrderVO;
import com.galnevia.process.system.vo.CharacVO;
import com.galnevia.process.system.vo.FinanceVO;
import com.galnevia.process.system.vo.TesterOrderVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.wbs.project.vo.ErrorProjectVO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.projectManagerTerm.vo.PMAssignmentVO;
import com.galnevia.web.utils.ExcelUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

/***
 * 
 * <p>读取Excel文件中的记录信息
 */
public class ReadExcelFileBean {

	/**
	 * Shared by all instances; each method logs its failure here before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			ReadExcelFileBean.class.getName());

	/**
	 * Helper used for reading cell text, numbers and dates by column and row index, in that
	 * argument order.
	 */
	private ExcelUtil util = new ExcelUtil();

	/**
	 * Set once by the constructor and closed by whichever read method runs first.
	 */
	private Workbook book = null;

	/**
	 * The whole stream is parsed up front, so a malformed file fails here rather than inside a
	 * read method.
	 */
	public ReadExcelFileBean(InputStream is) throws Exception {
		super();
		try {
			book = Workbook.getWorkbook(is);

		} catch (BiffException e) {
			e.printStackTrace();
			log.error("ReadExcelFileBean() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			// Both jxl parse failures and stream failures leave as a plain Exception that carries
			// only the original message.
			throw new Exception(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			log.error("ReadExcelFileBean() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 功能：获取用户导入excel中用户信息
	 * 
	 * @return List userList，错误信息写入erroruserlist
	 * @throws Exception
	 *             异常
	 */
	public List getUserInfoList(DBManager db,List erroruserlist) throws Exception {
		// Each data row becomes a UserInfoVO, matched to fields by header text, so column order in
		// the sheet does not matter. Rows with problems are still returned; their problems go to
		// erroruserlist as ErrorUserVO entries, and a row can produce several.
		List userList = new ArrayList(0);
	
		try {
			//判断密码策略值
			ParameterManager pm = ParameterManager.getInstance();
			// Only the first entry of PJ_PASSWORd_POLICY is used; when the dictionary has no such
			// list, the freshly built ParaInfo is kept instead.
			DictionaryPara dp = (DictionaryPara) pm.getPara("DictionaryPara");
			//判断密码策略值,true:必须为字母+数字组合
			List paraList=dp.getValue("PJ_PASSWORd_POLICY");
			ParaInfo paraInfo  = new ParaInfo();
			if(paraList!=null){
				paraInfo = (ParaInfo)paraList.get(0);
			}
			
			
			// Only the first sheet is read, and row 0 holds the column titles that drive the field
			// mapping below.
			Sheet sheet = book.getSheet(0);

			int rows = sheet.getRows();

			int cols = sheet.getColumns();
			// 从第一行开始读取记录信息
			for (int i = 1; i < rows; i++) {
				// Data starts at row index 1, right after the title row.
				UserInfoVO user = new UserInfoVO();
				// Rows whose first or second column is blank are skipped before any field is read,
				// and they produce no error record.
				if(util.getText(0, i, sheet)==null || util.getText(0, i, sheet).equals("")){
					continue;
				}
				if(util.getText(1, i, sheet)==null || util.getText(1, i, sheet).equals("")){
					continue;
				}				
				for (int j = 0; j < cols; j++) {
					// The title for column j is re-read from row 0 for every cell, so the title
					// text alone decides the field.
					Cell cell = sheet.getCell(j, 0);
					String[] fags = null;
					// jxl returns only the cells up to the last filled one in a row, so a short
					// row can have fewer cells than the sheet has columns; the length check skips
					// the missing tail.
					Cell[] cellArray = sheet.getRow(i);
					if(j<cellArray.length){
						if (cell.getContents().equals("姓名")) {
							
							user.setUserName(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("描述")) {
							
							user.setDescription(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("来自")) {
							
							// Any value other than exactly 内部, blank included, becomes userFrom 1.
							if (cellArray[j].getContents().trim().equals("内部")) {
								user.setUserFrom(0);
							}
							else {
								user.setUserFrom(1);
							}
							
						} else if (cell.getContents().equals("登陆名")) {
							
							user.setLoginName(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("密码")) {
							
							user.setPassword(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("员工编号")) {
							
							user.setEmployeeCode(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("电子邮件")) {
							
							user.setEmail(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("联系电话")) {
							
							user.setPhoneNumber(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("隶属部门编号")) {
							
							user.setDepartmentName(cellArray[j].getContents()
									.trim());
							
						} else if (cell.getContents().equals("工作单位编号")) {
							
							user.setWorkDepartment(cellArray[j].getContents()
									.trim());
							
						} else if (cell.getContents().equals("角色")) {
							
							user.setRoleName(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("级别")) {
							
							user.setRankName(cellArray[j].getContents().trim());
							
						} else if (cell.getContents().equals("是否自管理")) {
							
							// Only the exact text 是 gives 1; blank or any other text gives 0. The
							// offline flag below follows the same rule.
							if (cellArray[j].getContents().trim().equals("是")) {
								user.setIsSelfManage(1);
								
							}
							else {
								user.setIsSelfManage(0);
							}
							
						}else if (cell.getContents().equals("是否离线资源")) {
							
							if (cellArray[j].getContents().trim().equals("是")) {
								user.setOfflineusr(1);
								
							}
							else {
								user.setOfflineusr(0);
							}
							
						} 
						else if (cell.getContents().equals("资源类型")) {
							
							user.setResourceTypeName(cellArray[j].getContents().trim());
						}else{
							
							// Any title not matched above is split on hyphens, so a title such as
							// 特性-X becomes the characteristic X.
							fags = cell.getContents().split("-");
							
							// String.split drops trailing empty parts, so a title made only of
							// hyphens yields an empty array, and that column is skipped.
							if(fags.length==0)continue;
							
							if(fags[0].equals("特性")){
								
								CharacVO characVO = new CharacVO();
								
								// The second hyphen-separated part is the characteristic name; any
								// parts after it are ignored.
								characVO.setName(fags[1]);
								
								characVO.setStringValue(cellArray[j].getContents().trim());
								
								user.getCharacList().add(characVO);
								
							}
						}
					}
				}                      
				//校验登陆名
				{
					// A login name is required. When one is given, it is checked against
					// non-deleted users (delflag=0).
					if(user.getLoginName()!=null&& !user.getLoginName().equals("") ){
						
						long userId =db.executeQueryInt("select userid from org_userinfo where delflag=0 and loginname='"+escapeSql(user.getLoginName())+"'") ;
						
						// Unlike the login query, this lookup has no delflag filter, so deleted
						// users with the same employee code count too.
						long employeeId =db.executeQueryInt("select userid from org_userinfo where employeecode='"+escapeSql(user.getEmployeeCode())+"'") ;
						
						// A result of 0 means no row was found. The row fails when the login
						// belongs to someone and the code matches nobody, or when both match
						// different users. For example, login and code both giving userid 10
						// passes, while login 10 with code 12 fails.
						if((userId>0&&employeeId==0 )|| (userId!=employeeId &&userId>0 && employeeId>0) ){
							UserInfoVO err = user;
							ErrorUserVO  error = new ErrorUserVO();
							
							// i is zero-based and row 0 is the title row, so i+1 is the row number
							// a spreadsheet user sees.
							error.setNumber(i+1);
							
							error.setUserName(err.getUserName());
							
							error.setEmployeeCode(err.getEmployeeCode());
							
							error.setLoginName(err.getLoginName());
							
							error.setErrorMsg("用户登陆名经存在,无法导入.");
							
							erroruserlist.add(error);
						}
					}else{
						UserInfoVO err = user;
						ErrorUserVO  error = new ErrorUserVO();
						error.setNumber(i+1);
						error.setUserName(err.getUserName());
						error.setEmployeeCode(err.getEmployeeCode());
						error.setLoginName(err.getLoginName());
						error.setErrorMsg("用户登陆名不能为空.");
						erroruserlist.add(error);
					}
					
				}
				//如果判断密码策略值为true
				if(paraInfo.value.equals("true")){
					// The pattern accepts exactly one run of digits followed by one run of
					// letters, or the reverse. So abc123 and 123abc pass, while a1b2c3 fails even
					// though it is long enough.
					if( user.getPassword().length()<6 || !user.getPassword().matches("(([0-9]+[a-zA-Z]+)|([a-zA-Z]+[0-9]+))")){
						UserInfoVO err = user;
						ErrorUserVO  error = new ErrorUserVO();
						error.setNumber(i+1);
						error.setUserName(err.getUserName());
						error.setEmployeeCode(err.getEmployeeCode());
						error.setLoginName(err.getLoginName());
						error.setErrorMsg("密码必须6位以上，并且由字母和数字组成。");
						erroruserlist.add(error);
					}
				}    
				//校验用户人员编号
				{
					// An empty employee code is always an error; a given one fails if any
					// non-deleted user already holds it.
					if(user.getEmployeeCode()!=null&& !user.getEmployeeCode().equals("") ){
						
						// Like the login name query, this one ignores deleted users (delflag=0).
						long userId =db.executeQueryInt("select userid from org_userinfo where delflag=0 and employeecode='"+escapeSql(user.getEmployeeCode())+"'") ;
						if(userId>0){
							UserInfoVO err = user;
							ErrorUserVO  error = new ErrorUserVO();
							error.setNumber(i+1);
							error.setUserName(err.getUserName());
							error.setEmployeeCode(err.getEmployeeCode());
							error.setLoginName(err.getLoginName());
							error.setErrorMsg("用户编号已经存在,无法导入.");
							erroruserlist.add(error);
						}
					}else{
						UserInfoVO err = user;
						ErrorUserVO  error = new ErrorUserVO();
						error.setNumber(i+1);
						error.setUserName(err.getUserName());
						error.setEmployeeCode(err.getEmployeeCode());
						error.setLoginName(err.getLoginName());
						error.setErrorMsg("用户编号不能为空.");
						erroruserlist.add(error);
					}
					
				}
				
				// Being both offline and self-managed is rejected regardless of the other checks.
				if(user.getOfflineusr()==1&&user.getIsSelfManage()==1){
					UserInfoVO err = user;
					ErrorUserVO  error = new ErrorUserVO();
					error.setNumber(i+1);
					error.setUserName(err.getUserName());
					error.setEmployeeCode(err.getEmployeeCode());
					error.setLoginName(err.getLoginName());
					error.setErrorMsg("离线用户不能设置为自管理.");
					erroruserlist.add(error);
				}
				
				// Added unconditionally; callers must consult erroruserlist to know which rows
				// failed.
				userList.add(user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserInfoList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			// The original stack trace is printed and logged, and only the message travels on to
			// the caller.
			throw new Exception(e.getMessage());
		} finally {

			// Runs on both success and failure, which ends this instance's usefulness for further
			// reads.
			book.close();
		}
		return userList;
	}

	/**
	 * 功能：获取用户角色信息
	 * 
	 * @return HashMap map 用户角色信息
	 * @throws Exception
	 *             异常
	 */
	public HashMap getUserRoleInfoMap(DBManager db,List erroruserlist) throws Exception {

		// Builds, per employee code, the list of role names found on that code's row, dated with
		// today's date. Codes with no matching user are reported to erroruserlist but are still
		// put in the map.
		HashMap map = new HashMap();
		try {

			Sheet sheet = book.getSheet(0);

			int rows = sheet.getRows();

			int cols = sheet.getColumns();
			// Computed once, so every role record from this import carries the same modify date.
			String nowDate = DateUtil.convertDate(new Date());
			// Despite their names, the outer index col walks data rows from row 1, and the inner
			// index row walks columns.
			for (int col = 1; col < rows; col++) {

				List list = new ArrayList(0);
				List tempList = new ArrayList(0);
				String userName = "";
				String employeeCode = "";
				for (int row = 0; row < cols; row++) {
					String tempString= "";
					
					// Every column whose title is neither 员工编号 nor 姓名 is treated as a role column,
					// whatever its title says.
					Cell cell = sheet.getCell(row, 0);
					if (cell.getContents().equals("员工编号")) {

						// The raw cell contents are used here, not util.getText, and they are not
						// trimmed.
						employeeCode = sheet.getCell(row, col).getContents();

					} else if (cell.getContents().equals("姓名")) {

						userName = util.getText(row, col, sheet);

					} else {

						

						// Role cells are ignored until the employee-code column has been read in
						// this row, so role columns to its left contribute nothing. Role records
						// also take whatever name had been read before them.
						if (employeeCode.equals(""))
							continue;
						// 用户角色名称
						tempString = util.getText(row, col, sheet);
						
						if(tempString.equals(""))
							continue;
						
						// tempList holds the role names already taken from this row, so the same
						// role typed twice yields one record.
						if (tempList.contains(tempString)) {
							continue;
						}
						tempList.add( tempString);

						UserRoleInfoVO userRole = new UserRoleInfoVO();

						userRole.setUserName(userName);

						userRole.setEmployeeCode(employeeCode);

						userRole.setRoleName(tempString);

						userRole.setModifyDate(nowDate);
						
						list.add(userRole);

					}                                                       
				}
				
				if(!employeeCode.equals("")){
					// Counts users of any delflag, so a code held only by a deleted user still
					// counts as existing.
					int count=db.executeQueryInt("select count(userid) from org_userinfo where employeeCode='"+escapeSql(employeeCode)+"'");
					if(count==0){
						ErrorUserVO  error = new ErrorUserVO();
						error.setNumber(col+1);
						error.setUserName(userName);
						error.setEmployeeCode(employeeCode);
						error.setErrorMsg( "用户编号不存在.系统中不存在该用户");
						erroruserlist.add(error);
					}
				}
				if(list.isEmpty())continue;
				if(list.size()>0){
					// A later row with the same employee code replaces the earlier row's list,
					// because HashMap.put overwrites the value.
					map.put(employeeCode, list);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserRoleInfoMap() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}
		return map;
	}

	/**
	 * 功能：获取项目经理导入excel中项目经理信息 输入：无
	 * 
	 * @return List 项目经理任期信息。
	 * 
	 */
	public List getPMAssginmentList() throws Exception {

		// Reads project-manager terms from the second sheet using fixed column positions. Each
		// field is filled only when the title in row 0 of its column matches the expected label.
		List list = new ArrayList(0);
		try {

			// Sheet index 1 is the second sheet; the other read methods use the first.
			Sheet sheet = book.getSheet(1);
			int rownum = sheet.getRows();
			// Data starts at row index 2, so rows 0 and 1 are both treated as headings.
			for (int i = 2; i < rownum; i++) {
				PMAssignmentVO pm = new PMAssignmentVO();

				Cell cell = null;
				cell = sheet.getCell(0, 0);
				if (cell.getContents().equals("项目号"))
					pm.setProjectCode(util.getText(0, i, sheet));

				// Rows without a project code are dropped silently.
				if (pm.getProjectCode().equals("")) {
					continue;
				}
				cell = sheet.getCell(1, 0);
				if (cell.getContents().equals("项目名称"))
					pm.setProjectname(util.getText(1, i, sheet));

				cell = sheet.getCell(2, 0);
				if (cell.getContents().equals("姓名"))
					pm.setPmname(util.getText(2, i, sheet));

				// Columns 3 and 4 are never read; the start and end dates come from columns 5 and
				// 6.
				cell = sheet.getCell(5, 0);
				if (cell.getContents().equals("项目经理任命起始日期")) {
					// The cell is read as a date through util.getDate and then formatted by
					// DateUtil.convertDateToString2 before it is stored as text.
					String strDate = DateUtil.convertDateToString2(util.getDate(
							5, i, sheet));
					pm.setStartdate(strDate);
				}

				cell = sheet.getCell(6, 0);
				if (cell.getContents().equals("项目经理任命终止日期")) {
					String strDate = DateUtil.convertDateToString2(util.getDate(
							6, i, sheet));

					pm.setEnddate(strDate);
				}
				list.add(pm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPMAssginmentList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			// The caller gets a fixed message; the original one reaches only the log.
			throw new Exception("获取项目经理任期excel信息错误！");
		} finally {
			book.close();
		}
		return list;
	}

	public List getAverageOrderList() throws Exception {

		// Reads AverageOrderVO records from fixed columns 2 to 7 of the first sheet, starting at
		// row index 2.
		List list = new ArrayList(0);

		try {

			Sheet sheet = book.getSheet(0);
			int rownum = sheet.getRows();
			int count = sheet.getColumns();
			for (int i = 2; i < rownum; i++) {
				AverageOrderVO average = new AverageOrderVO();
				// A blank project code in column 2 marks a row to skip.
				if (util.getText(2, i, sheet).equals(""))
					continue;
				average.setProjectCode(util.getText(2, i, sheet));
				average.setPrincipalName(util.getText(3, i, sheet));
				// Columns 4 to 6 are read as numbers through util.getDouble, and column 7 is kept
				// as text.
				average.setAverage(util.getDouble(4, i, sheet));
				average.setSeveriy(util.getDouble(5, i, sheet));
				average.setSums(util.getDouble(6, i, sheet));
				average.setMonth(util.getText(7, i, sheet));
				list.add(average);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getAverageOrderList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}
		return list;
	}

	public List getTesterOrderList() throws Exception {

		// Reads TesterOrderVO records from the first sheet, starting at row index 3, keyed by the
		// name in column 1.
		List list = new ArrayList(0);
		try {

			Sheet sheet = book.getSheet(0);
			int rownum = sheet.getRows();
			int count = sheet.getColumns();
			// Rows 0 to 2 are treated as headings.
			for (int i = 3; i < rownum; i++) {
				TesterOrderVO tester = new TesterOrderVO();
				if (util.getText(1, i, sheet) == null
						|| util.getText(1, i, sheet).equals(""))
					continue;

				tester.setName(util.getText(1, i, sheet));
				tester.setKey(util.getDouble(2, i, sheet));
				tester.setSeverity(util.getDouble(3, i, sheet));
				// Column 5 goes to feeblish and column 4 to average; the setter order here differs
				// from the column order.
				tester.setFeeblish(util.getDouble(5, i, sheet));
				tester.setAverage(util.getDouble(4, i, sheet));
				tester.setSums(util.getDouble(6, i, sheet));
				tester.setRemark(util.getText(8, i, sheet));
				tester.setMonth(util.getText(7, i, sheet));

				list.add(tester);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserInfoList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}

		return list;
	}

	public List getDeveloperOrderList() throws Exception {

		// Same layout idea as the tester list, but shifted one column to the right, with column 1
		// holding a project code. The results also use TesterOrderVO.
		List list = new ArrayList(0);
		try {

			Sheet sheet = book.getSheet(0);
			int rownum = sheet.getRows();
			int count = sheet.getColumns();
			for (int i = 3; i < rownum; i++) {
				TesterOrderVO developer = new TesterOrderVO();
				if (util.getText(2, i, sheet) == null
						|| util.getText(2, i, sheet).equals(""))
					continue;

				// The name now sits in column 2, and rows with a blank name are skipped.
				developer.setName(util.getText(2, i, sheet));
				developer.setKey(util.getDouble(3, i, sheet));
				developer.setSeverity(util.getDouble(4, i, sheet));
				developer.setFeeblish(util.getDouble(6, i, sheet));
				developer.setAverage(util.getDouble(5, i, sheet));
				developer.setSums(util.getDouble(7, i, sheet));
				developer.setProjectCode(util.getText(1, i, sheet));
				developer.setRemark(util.getText(9, i, sheet));
				developer.setMonth(util.getText(8, i, sheet));

				list.add(developer);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserInfoList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}

		return list;
	}

	public List getFinanceList() throws Exception {

		// Returns a list of groups, where each group is a list of FinanceVO from consecutive rows
		// sharing the project code in column 0. A blank row or a change of code closes the current
		// group. For example, codes A, A, B and then a blank row give [[A,A],[B]], while A, B, A
		// gives three groups.
		List list = new ArrayList(0);
		List list_Temp = new ArrayList(0);
		try {
			Sheet sheet = book.getSheet(0);
			int rownum = sheet.getRows();
			int count = sheet.getColumns();
			for (int i = 2; i < rownum; i++) {
				FinanceVO finance = new FinanceVO();
				// A row missing either code closes the group being built, so blank lines separate
				// groups even when the codes on both sides match.
				if (util.getText(0, i, sheet).equals("")
						|| util.getText(1, i, sheet).equals("")) {
					if (list_Temp.size() > 0) {
						list.add(list_Temp);
						list_Temp = new ArrayList(0);
					}
					continue;
				}
				// The first data row, at index 2, has no previous row to compare with, so it
				// always starts or joins the current group.
				if(i==2){
					finance.setProjectCode(util.getText(0, i, sheet));
					finance.setFinanceCode(util.getText(1, i, sheet));
					// Fiscal year and number are read as doubles and truncated to int by the cast.
					finance.setFiscalyear((int) util.getDouble(2, i,sheet));
					finance.setFiscalnumber((int) util.getDouble(3, i,sheet));
					finance.setActualbudget(util.getDouble(4, i, sheet));
					list_Temp.add(finance);
					// Each branch flushes the open group when it reaches the last row; otherwise
					// that group would never be added.
					if(i==rownum-1&&list_Temp.size()>0){
						list.add(list_Temp);
						list_Temp = new ArrayList(0);
					}

				}else{
					/**
					 * 判断上一条记录项目编号和当前记录的相同
					 */
					if(util.getText(0, i, sheet).equals(util.getText(0, i-1, sheet))){

						// The code matches the previous row's column 0, so this row joins the open
						// group.
						finance.setProjectCode(util.getText(0, i, sheet));
						finance.setFinanceCode(util.getText(1, i, sheet));
						finance.setFiscalyear((int) util.getDouble(2, i,sheet));
						finance.setFiscalnumber((int) util.getDouble(3, i,sheet));
						finance.setActualbudget(util.getDouble(4, i, sheet));
						list_Temp.add(finance);
						if(i==rownum-1&&list_Temp.size()>0){
							list.add(list_Temp);
							list_Temp = new ArrayList(0);
						}

					}else{
						// The code differs from the previous row, so the open group is closed
						// before a new one starts with this row.
						if (list_Temp.size() > 0) {
							list.add(list_Temp);
							list_Temp = new ArrayList(0);
						}
						finance.setProjectCode(util.getText(0, i, sheet));
						finance.setFinanceCode(util.getText(1, i, sheet));
						finance.setFiscalyear((int) util.getDouble(2, i,sheet));
						finance.setFiscalnumber((int) util.getDouble(3, i,sheet));
						finance.setActualbudget(util.getDouble(4, i, sheet));
						list_Temp.add(finance);
						if(i==rownum-1&&list_Temp.size()>0){
							list.add(list_Temp);
							list_Temp = new ArrayList(0);
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserInfoList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}

		return list;
	}

	public List getProjectInfoList(DBManager db, List errorProjectList) throws Exception {
		
		// Turns each data row into a ProjectVO, matching fields by the titles in row 0, and
		// collects its characteristic and role assignments. Every lookup failure becomes an
		// ErrorProjectVO in errorProjectList, but the row is still returned whenever it has a
		// project code.
		List projectList = new ArrayList(0);
		
		try {
			WorkFlowDAO wfdao = new WorkFlowDAO();
			
			Sheet sheet = book.getSheet(0);

			int rows = sheet.getRows();

			int cols = sheet.getColumns();
			
			
			
			//参数验证，项目类别
			ParameterManager parama = ParameterManager.getInstance();
			DictionaryPara dp = (DictionaryPara) parama.getPara("DictionaryPara");
			
			
			// Project types and statuses are loaded once, with the argument "1", and reused for
			// every row.
			List pjTypeList = wfdao.getTypelist(db, "1");
			List pjStatusList = wfdao.getStatuslist(db, "1");
			
			
			// 从第一行开始读取记录信息
			for (int i = 1; i < rows; i++) {

				// Defaults applied to every imported project before any column can override them.
				ProjectVO vo = new ProjectVO();
				
				vo.type = 1;
				vo.isopitem = 0;
				vo.remark="";
				vo.parentprojectid = 0;
				
				//项目登记特性需求
				ArrayList characList = new ArrayList();
				//角色需求
				ArrayList roleList = new ArrayList();
				
				// The title and data rows are re-fetched for every column.
				for (int j = 0; j < cols; j++) {
					// 标题行
					Cell[] dataTitleCell = sheet.getRow(0);
					// 数据行
					Cell[] dataLineCell = sheet.getRow(i);
					
					// Columns beyond the end of either the title row or the data row are skipped.
					// jxl rows end at the last filled cell, so a short data row leaves later
					// fields unset.
					if(j<dataLineCell.length && j<dataTitleCell.length){
						//项目编号和项目名称都不为空时才处理此条记录。
						if(dataLineCell[0].getContents().trim()==null|| dataLineCell[0].getContents().trim().equals("") ){
							// This check runs per column, so a row with a blank first or second
							// cell skips every column, leaves projectcode unset, and is dropped at
							// the end.
							continue;
						}
						if(dataLineCell[1].getContents().trim()==null|| dataLineCell[1].getContents().trim().equals("") ){
							continue;
						}
						if (dataTitleCell[j].getContents().trim().equals("项目编号")) {
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("") ){
								// Error records carry only the name and code read from earlier
								// columns of the row, so they may be null when those columns come
								// later.
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "项目编号不能为空");
								errorProjectList.add(error);
							}else{
								vo.projectcode = dataLineCell[j].getContents().trim();
								//项目编号，用来做修改
								long projectid = db.executeQueryInt("select projectid from pj_baseinfo where delflag=0 and projectcode='"+ escapeSql(dataLineCell[j].getContents().trim()) +"'" );
								// A code that matches a non-deleted project stores that project's
								// id, which later decides how the status is handled; 0 means a new
								// project.
								vo.projectid = projectid;
								if(projectid!=0){
									// The existing project's parent is kept; new projects get
									// parent 0.
									long pid = db.executeQueryInt("select parentprojectid from pj_baseinfo where delflag=0 and projectid=" + projectid);
									vo.parentprojectid = pid;
								}else{
									vo.parentprojectid = 0;
								}
							}
							
							//导入项目中有重复的项目编号的不让导入
							if(db.executeQueryInt("select count(*) from pj_baseinfo where projectcode = '"+escapeSql(vo.projectcode)+"'")>0){
								// This count has no delflag filter, so any code already in
								// pj_baseinfo, deleted or not, is reported here, including codes
								// that matched an existing project above.
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName("");
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "项目编号重复不允许导入");
								errorProjectList.add(error);
							}
							
						} else if (dataTitleCell[j].getContents().trim().equals("项目名称")) {
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")  ){
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "项目名称不能为空");
								errorProjectList.add(error);
							}else{
								vo.projectname = dataLineCell[j].getContents().trim();
							}
							//项目类别参数转化到类别主键
						} else if (dataTitleCell[j].getContents().trim().equals("项目类别")) {
							// Matches the cell against type class names. The last match wins, and
							// its class id is stored in projectstatusid.
							boolean falg = false;
							for(int k = 0;k<pjTypeList.size();k++){
								TypeVO type = (TypeVO)pjTypeList.get(k);
								if(type.getClassname().equals(dataLineCell[j].getContents().trim())){
									vo.projectstatusid = type.getClassid();
									falg = true;
								}
							}
							if(!falg){
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "项目类别不存在,无法导入");
								errorProjectList.add(error);
							}
						} else if (dataTitleCell[j].getContents().trim().equals("项目状态")) {
							// Only new projects take their status from the sheet; an existing
							// project keeps the currentstatus stored in the database.
							if(vo.projectid==0){
								//项目状态参数转化到状态主键
								ProjectStatusPara projectstatuspara = (ProjectStatusPara) parama.getPara("ProjectStatusPara");
								boolean falg = false;
								//查询所有的状态
								for(int k = 0;k<pjStatusList.size();k++){
									StatusVO statusvo = (StatusVO)pjStatusList.get(k);
									if(statusvo.getStatname().equals(dataLineCell[j].getContents().trim())){
										// A status name matches only when its flag is 1; a name
										// that exists with another flag is reported as not
										// existing.
										if( statusvo.getFlag()==1 ){
											vo.currentstatus = statusvo.getStatid();
											
											falg = true;
										}
									}
								}
								if(!falg){
									ErrorProjectVO error = new ErrorProjectVO();
									error.setNumber(i+1);
									error.setProjectName(vo.projectname);
									error.setProjectCode(vo.projectcode);
									error.setErrorMsg( "项目状态不存在,无法导入");
									errorProjectList.add(error);
								}
							}else{
								
								//已有项目沿用原状态
								int pjstatus = db.executeQueryInt("select currentstatus from pj_baseinfo where delflag=0 and projectid=" + vo.projectid);
								// The stored status is read again for the existing project id, and
								// the cell is ignored.
								vo.currentstatus = pjstatus;
							}
						} else if (dataTitleCell[j].getContents().trim().equals("项目描述")) {
							vo.description = dataLineCell[j].getContents().trim();
						} else if (dataTitleCell[j].getContents().trim().equals("优先级")) {
							// The cell must equal a priority name from the dictionary; the
							// matching entry's value is parsed as the int priority id.
							List pjPriorityList = dp.getValue("PJ_PROPERTY_PRIORITY");
							boolean  falg = false;
							for(int k=0;k<pjPriorityList.size();k++){
								ParaInfo para = (ParaInfo)pjPriorityList.get(k);
								if(para.name.equals(dataLineCell[j].getContents().trim())){
									vo.prioritytypeid = Integer.parseInt(para.value);
									falg = true;
								}
							}
							if(!falg){
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "项目优先级不存在,无法导入");
								errorProjectList.add(error);
							}
						} else if (dataTitleCell[j].getContents().trim().equals("所属部门")) {
							if(dataLineCell[j].getContents().trim()!=null && !dataLineCell[j].getContents().trim().equals("")){
								// The cell holds a department code. It must match a non-deleted
								// department, and the code text itself is stored as
								// departmentname.
								int departmentid = db.executeQueryInt("select departmentid from DPT_DEPARTMENT where departmentcode='"+escapeSql(dataLineCell[j].getContents().trim())+"' and delflag=0");
								if(departmentid>0){
									vo.departmentid = departmentid;
									vo.departmentname =dataLineCell[j].getContents().trim();
								}else{
									ErrorProjectVO error = new ErrorProjectVO();
									error.setNumber(i+1);
									error.setProjectName(vo.projectname);
									error.setProjectCode(vo.projectcode);
									error.setErrorMsg( "所属部门不存在,无法导入");
									errorProjectList.add(error);
								}
								
							}else{
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "所属部门不能为空");
								errorProjectList.add(error);
							}
							
						} else if (dataTitleCell[j].getContents().trim().equals("计划开始时间")) {
							
							String day = dataLineCell[j].getContents().trim();
							Date now = new Date();
							try{
								// Slashes become hyphens, any ;@ format residue is removed, and a
								// midnight time is appended before parsing. The same date fills
								// both the planned and the required start.
								now = DateUtil.convertStringToDate(day.replaceAll("/", "-").replaceAll(";@", "") + " 00:00:00");
								vo.planstartdate = now;
								vo.requirestartdate = now;
							}catch(Exception e){
								// When parsing fails, both dates stay unset and only an error is
								// recorded.
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "计划开始日期为空或者格式不正确,日期格式为YYYY-MM-DD");
								errorProjectList.add(error);
							}
						}else if (dataTitleCell[j].getContents().trim().equals("计划结束时间")) {
							
							String day = dataLineCell[j].getContents().trim();
							Date now = new Date();
							try{
								now = DateUtil.convertStringToDate(day.replaceAll("/", "-").replaceAll(";@", "") + " 00:00:00");
								vo.planenddate = now;
								vo.requireenddate = now;
							}catch(Exception e){
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "计划结束日期为空或者格式不正确,日期格式为YYYY-MM-DD");
								errorProjectList.add(error);
							}
						}else if (dataTitleCell[j].getContents().trim().equals("启动财年年度")) {
							try{
								// The fiscal year must parse as an integer; blank text fails too
								// and is reported.
								vo.startyear = Integer.parseInt(dataLineCell[j].getContents().trim());
							}catch(Exception e){
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( "启动财年不能为空或者格式不正确,格式为YYYY");
								errorProjectList.add(error);
							}
							
						} else if (dataTitleCell[j].getContents().trim().indexOf("（特性）")>0 ||dataTitleCell[j].getContents().trim().indexOf("(特性)")>0) {
							//获得特性名称
							String characstring = dataTitleCell[j].getContents().trim().substring(0,dataTitleCell[j].getContents().trim().length()-4);
							
							// A title such as 颜色（特性） or 颜色(特性) has its last four characters, the
							// bracketed marker, cut off to give the name. Both the id and the data
							// type are looked up among non-deleted characteristics whose module
							// name contains PJ.
							int characid = db.executeQueryInt("select charaid from CFG_CHARAC where modulename like '%PJ%' AND delflag=0 and name='"+escapeSql(characstring)+"'");
							//获得特性类型
							String datatype = db.executeQueryString("select datatype from CFG_CHARAC where modulename like '%PJ%' AND delflag=0 and name='"+escapeSql(characstring)+"'");
							
							// An unknown characteristic title produces an error on every data row
							// that reaches this column.
							if(characid>0){
								if(dataLineCell[j].getContents().trim()==null||dataLineCell[j].getContents().trim().equals("")){
									// Only this column is skipped; the rest of the row is still
									// processed.
									continue;
								}
								
								TeamCharacVO character = new TeamCharacVO();
								character.setCharacID(characid);
								
								
								if(datatype.equals("S") || datatype.equals("T")){
									character.setStringValue(dataLineCell[j].getContents().trim());
								}else if(datatype.equals("I")){
									//判断是能转化为整数
									try{
										int number = Integer.parseInt(dataLineCell[j].getContents().trim());
										character.setIntValue(number);
									}catch(Exception e){
										ErrorProjectVO error = new ErrorProjectVO();
										error.setNumber(i+1);
										error.setProjectName(vo.projectname);
										error.setProjectCode(vo.projectcode);
										error.setErrorMsg( characstring+"该特性为数据类型.");
										errorProjectList.add(error);
									}
									
								}else if(datatype.equals("D")){
									//判断日期是否转化
									String day = dataLineCell[j].getContents().trim();
									Date now = new Date();
									try{
										// The date is only validated here. The normalized text is
										// stored below whether or not it parsed.
										now = DateUtil.convertStringToDate(day.replaceAll("/", "-").replaceAll(";@", "") + " 00:00:00");
									}catch(Exception e){
										ErrorProjectVO error = new ErrorProjectVO();
										error.setNumber(i+1);
										error.setProjectName(vo.projectname);
										error.setProjectCode(vo.projectcode);
										error.setErrorMsg( characstring+"该特性为日期类型,日期格式为YYYY-MM-DD");
										errorProjectList.add(error);
									}
									
									character.setDateTimeValue(dataLineCell[j].getContents().trim().replaceAll("/", "-").replaceAll(";@", ""));
								}else if(datatype.equals("L")){
									//根据特性ID，查询特性值ID
									String characstring_s = dataLineCell[j].getContents().trim();
									
									// The cell text must equal a configured value's text; its
									// characvalue is stored as a string, and an unknown text
									// stores an empty string without an error.
									int characvalueid = db.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(characstring_s) +"'");
									if(characvalueid>0){
										int charac = db.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(characstring_s) +"'");
										
										character.setCharacValueID(charac+"");
									}else{
										character.setCharacValueID("");
									}
								}else if(datatype.equals("C")){
									//根据特性ID，查询特性值ID
									/**如果是多选那么需要用'_'处理多选*/
									String characvalueid = "";
									String characstring_s  = dataLineCell[j].getContents().trim();
									
									// Several choices are separated by underscores. Each known one
									// contributes its characvalue, and unknown ones are dropped
									// silently, so x_y with values 3 and 7 becomes 3_7.
									String[] ccs = characstring_s.split("_");
									for(int v = 0;v<ccs.length;v++){
										
										int characvalueid_c = db.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(ccs[v]) +"'");
										if(characvalueid_c>0){
											
											int chac = db.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(ccs[v]) +"'");
											if(characvalueid.equals("")){
												characvalueid = chac+"";
											}else{
												characvalueid += "_" + chac;
											}
										}
									}
									
									character.setCharacValueID(characvalueid);
								}
								// Added even when an integer or date conversion above failed,
								// since those failures only record an error.
								characList.add(character);
							}else{
								
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( dataTitleCell[j].getContents().trim()+"该特性不存在,请删除该列再导入");
								errorProjectList.add(error);
							}
						}else if(dataTitleCell[j].getContents().trim().indexOf("（角色）")>0 ||dataTitleCell[j].getContents().trim().indexOf("(角色)")>0){
							//获得角色名称
							String rolename = dataTitleCell[j].getContents().trim().substring(0,dataTitleCell[j].getContents().trim().length()-4);
							
							// The title minus its four-character marker names a role of type 4.
							// The cell must hold a non-deleted user's employee code.
							int roleid = db.executeQueryInt("select roleid from ORG_ROLE where roletypeid=4 and delflag=0 and rolename='"+escapeSql(rolename)+"'");
							
							if(roleid>0){
								//表示该角色是存在的。
								if(dataLineCell[j].getContents().trim()==null||dataLineCell[j].getContents().trim().equals("")){
									//该单元格数据为空不处理。
									continue;
								}else{
									//判断该用户员工编号是否存在。
									//如果存在，再判断该用户员工编号是不是有该角色的权限。
									//判断有误，则记录该行信息。
									ProjectAccessVO roleaccess = new ProjectAccessVO();
									int userid = db.executeQueryInt("select userid from org_userinfo where delflag=0 and employeecode='"+ escapeSql(dataLineCell[j].getContents().trim()) +"'");
									
									if(userid>0){
										
										roleaccess.setRoleID(roleid);
										roleaccess.setUserID(userid);
										// The user is added to the role list even when the check
										// below finds they do not hold the role; that case only
										// adds an error.
										roleaccess.setAccessType(1);
										
										roleList.add(roleaccess);
										
										//判断该用户是否存在该角色
										if(db.executeQueryInt("select count(userid) from ORG_USERROLEINFO where userid="+userid+" and roleid="+roleid)==0){
											
											ErrorProjectVO error = new ErrorProjectVO();
											error.setNumber(i+1);
											error.setProjectName(vo.projectname);
											error.setProjectCode(vo.projectcode);
											error.setErrorMsg( dataLineCell[j].getContents().trim()+"该用户没有"+rolename+"权限");
											errorProjectList.add(error);
										}
									}else{
										
										ErrorProjectVO error = new ErrorProjectVO();
										error.setNumber(i+1);
										error.setProjectName(vo.projectname);
										error.setProjectCode(vo.projectcode);
										error.setErrorMsg( dataLineCell[j].getContents().trim()+"该用户不存在");
										errorProjectList.add(error);
									}
								}
								
							}else{
								ErrorProjectVO error = new ErrorProjectVO();
								error.setNumber(i+1);
								error.setProjectName(vo.projectname);
								error.setProjectCode(vo.projectcode);
								error.setErrorMsg( dataTitleCell[j].getContents().trim()+"该角色不存在,请删除该列再导入");
								errorProjectList.add(error);
								
							}
							
							
						}
					}
				}
				// Both lists are attached before the skip test, so rows skipped for lacking a code
				// still leave their errors behind.
				vo.characlist=characList;
				vo.rolelist = roleList;
				if(vo.projectcode==null||vo.projectcode.equals("")){
					continue;
				}
				projectList.add(vo);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getUserInfoList() "+"[message]:"+e.getMessage()+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}

		return projectList;
	
	}

	public ArrayList getContract(DBManager db, ArrayList errList, String currentUserId) throws Exception {
		// getContract turns each data row into a ContractBaseInfoVO, matching fields by the titles
		// in row 0 and recording problems as ErrorVO entries in errList. Rows with a contract code
		// are returned even when they have errors.
		ArrayList realList = new ArrayList();
		// Holds every contract code seen so far in this sheet, across rows, to detect repeats
		// within the file.
		ArrayList currentList = new ArrayList();
		try {
			Sheet sheet = book.getSheet(0);
			int rownum = sheet.getRows();
			//参数验证，合同类别
			ParameterManager pm = ParameterManager.getInstance();
			DictionaryPara dictionary = (DictionaryPara)pm.getPara("DictionaryPara");
			
			// The contract categories (objectid 9) are loaded once; each Hashtable gives a class
			// id, a class name and a default status id under STATID.
			Vector classVec = db.executeQueryVector3("select classid, classname, defaultstatid STATID from workprocess where objectid = 9 and delflag = 0");
			
			// 从第一行开始读取记录信息
			for (int i = 1; i < rownum; i++) {
				
				// The column count is read again for every row.
				int colnum = sheet.getColumns();
				
				ContractBaseInfoVO cbsVO = new ContractBaseInfoVO();
				cbsVO.setCurrencyRate(1);
				cbsVO.setPartA("");
				cbsVO.setPartB("");
				//合同特性需求
				ArrayList characList = new ArrayList();
				//角色需求
				List roleList = new ArrayList();
				
				for (int j = 0; j < colnum; j++) {
					
					if(j>=colnum)
						break;
					
					// 数据行
					Cell[] dataLineCell = new Cell[colnum];
					// Built cell by cell with getCell for every column, so unlike getRow this
					// array always has colnum entries.
					for (int c = 0; c < colnum; c++) dataLineCell[c] = sheet.getCell(c, i);
					// 标题行
					Cell[] dataTitleCell = sheet.getRow(0); 
					
					// The first and second cells must both be filled, or every column of the row
					// is skipped and the row is later dropped for lacking a code.
					if(j<dataTitleCell.length && dataLineCell.length>0){
						if(dataLineCell[0].getContents().trim()==null || dataLineCell[0].getContents().trim().equals("")  ){
							continue;
						}
						if(dataLineCell[1].getContents().trim()==null || dataLineCell[1].getContents().trim().equals("")){
							continue;
						}
						
						if (dataTitleCell[j].getContents().trim().equals("合同编号")) {
							if( dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("") ){
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = "合同编号不能为空";
								errList.add(error);
							}else{
								// The id of the non-deleted contract with this code is stored as
								// text, so an existing code points the record at that contract.
								int contractid = db.executeQueryInt("select contractid from fin_cbs_baseInfo where delflag=0 and contractcode='"+ escapeSql(dataLineCell[j].getContents().trim()) +"'"  );
								cbsVO.setContractID(contractid+"");
								cbsVO.setContractCode(dataLineCell[j].getContents().trim());
								//判断导入的数据合同编号是不是有相同的
								if(currentList.contains(dataLineCell[j].getContents().trim())){
									// The second and later rows with a code already seen are
									// reported, but they are still added to the result.
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "一个模版不能具有两条相同合同编号的数据";
									errList.add(error);
								}
								currentList.add(dataLineCell[j].getContents().trim());
							}
							
						}else if (dataTitleCell[j].getContents().trim().equals("合同名称")){
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")){
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = "合同名称不能为空";
								errList.add(error);
							}else{
								cbsVO.setContractName(dataLineCell[j].getContents().trim());
							}
							
							
						}else if (dataTitleCell[j].getContents().trim().equals("收/付类型")){
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("") ){
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = "收/付类型不能为空,收/付类型为收入类或支出类";
								errList.add(error);
							}else{
								// 收入类 maps to type "0"; any other non-blank text maps to "1".
								if(dataLineCell[j].getContents().trim().equals("收入类")){
									cbsVO.setContractTypeID("0");
								}else{
									cbsVO.setContractTypeID("1");
								}
							}
						}else if (dataTitleCell[j].getContents().trim().equals("类别")) {
							// The last matching category wins and sets both the category id and
							// its default status.
							boolean b = false;
							for(int a = 0; a<classVec.size(); a++){
								Hashtable ht = (Hashtable)classVec.get(a);
								String calssname = ht.get("CLASSNAME").toString();
								if(calssname.equals(dataLineCell[j].getContents().trim())){
									
									cbsVO.setContractSortID(ht.get("CLASSID").toString());
									cbsVO.setFinstatus(ht.get("STATID").toString());
									
									b = true;
								}
							}
							if(!b){
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = "类别不存在,无法导入";
								errList.add(error);
							}
						} else if (dataTitleCell[j].getContents().trim().equals("状态")) {
							if(dataLineCell[j].getContents().trim()!=null && !dataLineCell[j].getContents().trim().equals("")){
								// A filled status overrides the category's default status only if
								// the status column comes after the category column; otherwise the
								// category overwrites it.
								int statid = db.executeQueryInt("select STATID from WORKPROCESS_STAT where OBJECTID=9 and STATNAME='"+escapeSql(dataLineCell[j].getContents().trim())+"' and delflag=0");
								if(statid>0){
									cbsVO.setFinstatus(statid+"");
								}else{
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "状态不存在,无法导入";
									errList.add(error);
								}
								
							}
							
						}else if (dataTitleCell[j].getContents().trim().equals("行业")) {
							if( dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")  ){
								
							}else{
								String callingvalue = "";
								// A blank industry is allowed. A filled one must match a
								// FIN_CALLING name, and the last match's value is parsed as an
								// int.
								List list = dictionary.getValue("FIN_CALLING");
								for(int k=0; k<list.size(); k++){
									ParaInfo param = (ParaInfo)list.get(k);
									if(param.name.equals(dataLineCell[j].getContents().trim())){
										callingvalue = param.value;
									}
								}
								if(callingvalue.length()>0){
									cbsVO.setCalling(Integer.parseInt(callingvalue));
								}else{
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "行业不存在,无法导入";
									errList.add(error);
								}
								
							}
						}else if (dataTitleCell[j].getContents().trim().equals("地区")) {
							if( dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")  ){
								
							}else{
								String areavalue = "";
								// Same rule as the industry, using the FIN_AREA list.
								List list = dictionary.getValue("FIN_AREA");
								for(int k=0; k<list.size(); k++){
									ParaInfo param = (ParaInfo)list.get(k);
									if(param.name.equals(dataLineCell[j].getContents().trim())){
										areavalue = param.value;
									}
								}
								if(areavalue.length()>0){
									cbsVO.setArea(Integer.parseInt(areavalue));
								}else{
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "地区不存在,无法导入";
									errList.add(error);
								}
								
								
							}
						}else if (dataTitleCell[j].getContents().trim().equals("甲方")) {
							// partA and partB were set to "" up front, so a missing column still
							// leaves empty text rather than null.
							cbsVO.setPartA(dataLineCell[j].getContents().trim());
						}else if (dataTitleCell[j].getContents().trim().equals("乙方")) {
							cbsVO.setPartB(dataLineCell[j].getContents().trim());
						}else if (dataTitleCell[j].getContents().trim().equals("最终用户")) {
							cbsVO.setEnduser(dataLineCell[j].getContents().trim());
						}else if (dataTitleCell[j].getContents().trim().equals("总金额")) {
							
							//判断总金额是否为数字
							double cap = 0;
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")){
								cap = 0;
							}else{
								try{
									// Thousands separators are removed first, so 1,234.5 becomes
									// 1234.5. Blank or unparsable text leaves 0.
									cap = Double.parseDouble(dataLineCell[j].getContents().trim().replaceAll(",", ""));
									
								}catch(Exception e){
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "合同金额应为数字";
									errList.add(error);
								}
							}
							cbsVO.setOrigialCapital(cap);
						}else if (dataTitleCell[j].getContents().trim().equals("结算汇率")) {
							
							//判断结算汇率是否为数字
							float cap = 1;
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")){
								cap = 1;
							}else{
								try{
									// Blank or unparsable text keeps the default rate of 1; the
									// latter also records an error.
									cap = Float.parseFloat(dataLineCell[j].getContents().trim().replaceAll(",", ""));
									
								}catch(Exception e){
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "结算汇率应为数字";
									errList.add(error);
								}
							}
							cbsVO.setCurrencyRate(cap);
						}else if (dataTitleCell[j].getContents().trim().equals("项目编号")) {
							if(dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("")  ){
								// With no project, the literal text "null" is stored as the
								// project id.
								cbsVO.setProjectID("null");
							}else{
								long projectid =  db.executeQueryInt("select projectid from pj_baseinfo where delflag=0 and projectcode='"+escapeSql(dataLineCell[j].getContents().trim())+"'");
								if(projectid==0){
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "关联的项目编号不存在,无法导入";
									errList.add(error);
								}else{
									cbsVO.setProjectID(projectid+"");
								}
							}
						} else if (dataTitleCell[j].getContents().trim().equals("隶属部门")) {
							if( dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("") ){
								
							}else{
								int deptid =  db.executeQueryInt("select departmentid from DPT_DEPARTMENT where departmentcode='"+escapeSql(dataLineCell[j].getContents().trim())+"' and delflag=0");
								if(deptid>0){
									cbsVO.setDepartmentID(deptid+"");
								}else{
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "隶属部门不存在,无法导入";
									errList.add(error);
								}
							}
						}else if (dataTitleCell[j].getContents().trim().equals("签署日期")) {
							
							// The cell is formatted through ExcelUtil.getDateText with yyyy-MM-dd,
							// validated, and then stored as normalized text even when validation
							// failed.
							String day = ExcelUtil.getDateText(dataLineCell[j], "yyyy-MM-dd").trim();
							Date now = new Date();
							try{
								now = DateUtil.convertStringToDate(day.replaceAll("/", "-").replaceAll(";@", "") + " 00:00:00");
							}catch(Exception e){
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = "签署日期为空或格式不正确,日期格式为YYYY-MM-DD";
								errList.add(error);
							}
							cbsVO.setSubscribeDate(day.replaceAll("/", "-").replaceAll(";@", ""));
						} else if (dataTitleCell[j].getContents().trim().equals("备注")) {
							if( dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("") ){
								
							}else{
								cbsVO.setRemark(dataLineCell[j].getContents().trim());
							}
						}else if (dataTitleCell[j].getContents().trim().equals("币种")){
							if( dataLineCell[j].getContents().trim()==null || dataLineCell[j].getContents().trim().equals("") ){
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = "币种不能为空.";
								errList.add(error);
							}else{
								List currentList2 = dictionary.getValue("CFG_MONEY_TYPE");
								// -100 marks that no CFG_MONEY_TYPE name has matched yet.
								String moneyValue = "-100";
								for(int a=0; a<currentList2.size(); a++){
									ParaInfo param = (ParaInfo)currentList2.get(a);
									if(dataLineCell[j].getContents().trim().equals(param.name)){
										cbsVO.setTotalCurrent(param.value);
										moneyValue = param.value;
									}
								}
								if(moneyValue.equals("-100")){
									ErrorVO error = new ErrorVO();
									error.rowNumber = (i+1)+"";
									error.contractName = cbsVO.getContractName();
									error.contractCode = cbsVO.getContractCode();
									error.info = "币种不存在.";
									errList.add(error);
								}
							}
						}else if (dataTitleCell[j].getContents().trim().indexOf("（特性）")>0 ||dataTitleCell[j].getContents().trim().indexOf("(特性)")>0) {
							//获得特性名称
							String characstring = dataTitleCell[j].getContents().trim().substring(0,dataTitleCell[j].getContents().trim().length()-4);
							
							// Same characteristic handling as for projects, but the names are
							// looked up among characteristics whose module name contains CONTRACT.
							int characid = db.executeQueryInt("select charaid from CFG_CHARAC where modulename like '%CONTRACT%' AND delflag=0 and name='"+escapeSql(characstring)+"'");
							//获得特性类型
							String datatype = db.executeQueryString("select datatype from CFG_CHARAC where modulename like '%CONTRACT%' AND delflag=0 and name='"+escapeSql(characstring)+"'");
							
							if(characid>0){
								if(dataLineCell[j].getContents().trim()==null||dataLineCell[j].getContents().trim().equals("")){
									continue;
								}
								
								TeamCharacVO character = new TeamCharacVO();
								character.setCharacID(characid);
								
								
								if(datatype.equals("S") || datatype.equals("T")){
									character.setStringValue(dataLineCell[j].getContents().trim());
								}else if(datatype.equals("I")){
									//判断是能转化为整数
									try{
										int number = Integer.parseInt(dataLineCell[j].getContents().trim());
										character.setIntValue(number);
									}catch(Exception e){
										ErrorVO error = new ErrorVO();
										error.rowNumber = (i+1)+"";
										error.contractName = cbsVO.getContractName();
										error.contractCode = cbsVO.getContractCode();
										error.info = characstring+"该特性为数据类型.";
										errList.add(error);
									}
									
								}else if(datatype.equals("D")){
									//判断日期是否转化
									String day = ExcelUtil.getDateText(dataLineCell[j], "yyyy-MM-dd").trim();
									Date now = new Date();
									try{
										now = DateUtil.convertStringToDate(day.replaceAll("/", "-").replaceAll(";@", "") + " 00:00:00");
									}catch(Exception e){
										ErrorVO error = new ErrorVO();
										error.rowNumber = (i+1)+"";
										error.contractName = cbsVO.getContractName();
										error.contractCode = cbsVO.getContractCode();
										error.info = characstring+"该特性为日期类型,日期格式为YYYY-MM-DD";
										errList.add(error);
									}
									
									character.setDateTimeValue(day.replaceAll("/", "-").replaceAll(";@", ""));
								}else if(datatype.equals("L")){
									//根据特性ID，查询特性值ID
									String characstring_s = dataLineCell[j].getContents().trim();
									
									int characvalueid = db.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(characstring_s) +"'");
									if(characvalueid>0){
										int charac = db.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(characstring_s) +"'");
										
										character.setCharacValueID(charac+"");
									}else{
										character.setCharacValueID("");
									}
								}else if(datatype.equals("C")){
									//根据特性ID，查询特性值ID
									/**如果是多选那么需要用'_'处理多选*/
									String characvalueid = "";
									String characstring_s  = dataLineCell[j].getContents().trim();
									
									String[] ccs = characstring_s.split("_");
									for(int v = 0;v<ccs.length;v++){
										
										int characvalueid_c = db.executeQueryInt("select characvalueid from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(ccs[v]) +"'");
										if(characvalueid_c>0){
											
											int chac = db.executeQueryInt("select characvalue from CFG_CHARACVALUE where charaid=" + characid +" and stringvalue='"+ escapeSql(ccs[v]) +"'");
											if(characvalueid.equals("")){
												characvalueid = chac+"";
											}else{
												characvalueid += "_" + chac;
											}
										}
									}
									
									character.setCharacValueID(characvalueid);
								}
								characList.add(character);
							}else{
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = dataTitleCell[j].getContents().trim()+"该特性不存在,请删除该列再导入";
								errList.add(error);
							}
						}else if(dataTitleCell[j].getContents().trim().indexOf("（角色）")>0 ||dataTitleCell[j].getContents().trim().indexOf("(角色)")>0){
							//获得角色名称
							String rolename = dataTitleCell[j].getContents().trim().substring(0,dataTitleCell[j].getContents().trim().length()-4);
							
							// Contract roles are limited to role type 7, where projects used type
							// 4.
							int roleid = db.executeQueryInt("select roleid from ORG_ROLE where roletypeid=7 and delflag=0 and rolename='"+escapeSql(rolename)+"'");
							
							if(roleid>0){
								//表示该角色是存在的。
								if(dataLineCell[j].getContents().trim()==null||dataLineCell[j].getContents().trim().equals("")){
									//该单元格数据为空不处理。
									continue;
								}else{
									//判断该用户员工编号是否存在。
									//如果存在，再判断该用户员工编号是不是有该角色的权限。
									//判断有误，则记录该行信息。
									RoleAccessVO roleaccess = new RoleAccessVO();
									int userid = db.executeQueryInt("select userid from org_userinfo where delflag=0 and employeecode='"+ escapeSql(dataLineCell[j].getContents().trim()) +"'");
									
									if(userid>0){
										
										roleaccess.setRoleID(roleid);
										roleaccess.setUserID(userid);
										
										// A currentUserId that is not a number makes
										// Long.parseLong throw, and the whole import then fails
										// through the catch below.
										roleaccess.setModifyPerson(Long.parseLong(currentUserId));
										roleList.add(roleaccess);
										
										//判断该用户是否存在该角色
										if(db.executeQueryInt("select count(userid) from ORG_USERROLEINFO where userid="+userid+" and roleid="+roleid)==0){
											
											ErrorVO error = new ErrorVO();
											error.rowNumber = (i+1)+"";
											error.contractName = cbsVO.getContractName();
											error.contractCode = cbsVO.getContractCode();
											error.info = dataLineCell[j].getContents().trim()+"该用户没有"+rolename+"权限";
											errList.add(error);
										}
									}else{
										
										ErrorVO error = new ErrorVO();
										error.rowNumber = (i+1)+"";
										error.contractName = cbsVO.getContractName();
										error.contractCode = cbsVO.getContractCode();
										error.info = dataLineCell[j].getContents().trim()+"该用户不存在";
										errList.add(error);
									}
								}
								
							}else{
								ErrorVO error = new ErrorVO();
								error.rowNumber = (i+1)+"";
								error.contractName = cbsVO.getContractName();
								error.contractCode = cbsVO.getContractCode();
								error.info = dataTitleCell[j].getContents().trim()+"该角色不存在,请删除该列再导入";
								errList.add(error);
								
							}
							
							
						}
					}

				}
				cbsVO.setCharaclist(characList);
				cbsVO.setRolelist(roleList);
				// Rows without a contract code are left out, but their errors stay in errList.
				if(cbsVO.getContractCode()==null||cbsVO.getContractCode().equals("")){
					continue;
				}
				
				realList.add(cbsVO);
				
			}
		} catch (Exception e) {
			// Unlike the other read methods, nothing is printed or logged; only the message is
			// passed on.
			throw new Exception(e.getMessage());
		} finally {
			book.close();
		}
		return realList;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so the value can sit inside a quoted SQL literal; for example
		// it's becomes it''s. A null comes back as null, and string concatenation then turns it
		// into the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
}
