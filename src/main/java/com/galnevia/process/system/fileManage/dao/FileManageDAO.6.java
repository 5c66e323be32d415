package com.galnevia.process.system.fileManage.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * 文档管理业务处理类
 */
public class FileManageDAO {

	/**
	 * Shared by every instance; the catch blocks report through it before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(FileManageDAO.class.getName());

	
	/**
	 * 取得显示权限码
	 * 
	 * @param dbm
	 *            数据库管理器
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public int getDisplayFlag(DBManager dbm, int type, int id,
			int functionId, int personId, int fileStatus) throws Exception {
		int flag = -1;
		try {
			// 业务对象
			AccessChecker accesschecker = AccessChecker.getInstance();
			accesschecker.setDBM(dbm);
			if (type == 1) {
				// 查询项目权限
				if(functionId != 0 && functionId != 41811){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						// Counts the active CFG_FILE_STATUS entries whose value is at most
						// fileStatus, which gives the 1-based rank of that status. For example,
						// with active values 0, 10 and 20 and fileStatus 10, the count is 2, so
						// 41812 is checked. A count of 0 or above 10 leaves flag at -1.
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus +" ");
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 41811, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 41812, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 41813, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 41814, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 41815, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 41816, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 41817, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 41818, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 41819, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 41820, hashFuncInfo);
						}						
					}else{
						// With no status given (-1), the level is the highest of the ten status
						// functions, 41811 to 41820. It is never below the starting -1.
						int f0 = accesschecker.getAccessLevel(personId, 41811, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 41812, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 41813, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 41814, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 41815, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 41816, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 41817, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 41818, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 41819, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 41820, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			} else if (type == 2) {
				// 查询合同权限
				if(functionId != 0){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("finance", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
							hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("finance", new Long(id));
					// Without a functionId, the result is the higher of 70102 and 80401 for the
					// contract.
					flag = accesschecker.getAccessLevel(personId, 70102,
							hashFuncInfo);
					int flag1= accesschecker.getAccessLevel(personId, 80401,
							hashFuncInfo);
					if (flag1>flag) {
						flag = accesschecker.getAccessLevel(personId, 80401,
								hashFuncInfo);
					}
				}
			} else if (type == 3) {
				// 查询公共
				AccessCheckerDAO accdao = new AccessCheckerDAO(dbm);
				HashMap funclist = accdao.getUserFuncList(personId);
				// The user's function list is keyed by the function id as a String, so the key is
				// converted before the lookup.
				FunctionListItem flitem = (FunctionListItem) funclist.get(String.valueOf(10108));
				if (flitem != null) {
					// Uses >= against the starting -1, so a present item's level is always taken,
					// whatever it is.
					if (flitem.getAccessLevel() >= flag) {
						flag = flitem.getAccessLevel();
					}
				}
			} else if (type == 4){
				// Same status mapping as type 1, with the consecutive ids 30412 to 30421.
				if(functionId != 0 && functionId != 30412){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus );
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 30412, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 30413, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 30414, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 30415, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 30416, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 30417, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 30418, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 30419, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 30420, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 30421, hashFuncInfo);
						}						
					}else{
						int f0 = accesschecker.getAccessLevel(personId, 30412, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 30413, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 30414, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 30415, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 30416, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 30417, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 30418, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 30419, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 30420, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 30421, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			}else if (type == 5){
				// Same status mapping as type 1, with the consecutive ids 91811 to 91820.
				if(functionId != 0 && functionId != 91811){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus );
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 91811, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 91812, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 91813, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 91814, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 91815, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 91816, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 91817, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 91818, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 91819, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 91820, hashFuncInfo);
						}						
					}else{
						int f0 = accesschecker.getAccessLevel(personId, 91811, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 91812, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 91813, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 91814, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 91815, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 91816, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 91817, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 91818, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 91819, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 91820, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			}else if (type == 6){
				// Same status mapping as type 1, with the consecutive ids 101811 to 101820.
				if(functionId != 0 && functionId != 101811){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus );
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 101811, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 101812, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 101813, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 101814, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 101815, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 101816, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 101817, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 101818, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 101819, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 101820, hashFuncInfo);
						}						
					}else{
						int f0 = accesschecker.getAccessLevel(personId, 101811, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 101812, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 101813, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 101814, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 101815, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 101816, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 101817, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 101818, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 101819, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 101820, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			}else {
				// 查询公共
				AccessCheckerDAO accdao = new AccessCheckerDAO(dbm);
				HashMap funclist = accdao.getUserFuncList(personId);
				FunctionListItem flitem = (FunctionListItem) funclist.get(String.valueOf(20811));
				if (flitem != null) {
					if (flitem.getAccessLevel() >= flag) {
						flag = flitem.getAccessLevel();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfiles() [message]:"+e.getMessage()
					+" [String]:"+e.toString());
			// Callers receive a plain Exception carrying only the message. The original exception
			// type is not passed on.
			throw new Exception(e.getMessage());
		}
		return flag;
	}

	/**
	 * 判断用户是否拥有创建目录权限
	 * 
	 * @param dbm
	 *            数据库管理器
	 * @param personId
	 *            用户Id
	 * @return 权限级别
	 * @throws Exception
	 */
	public int insertfolderFlag(DBManager dbm, String pathName,
			String rootPath, int personId) throws Exception {
		int flag = 1; // 权限标记
		try {
			// String.split drops trailing empty segments. A path too short for the indexes below
			// throws ArrayIndexOutOfBoundsException, which is rethrown as Exception.
			String[] path = pathName.split("/");
			String[] root = rootPath.split("/");

			Iterator enu;
			// The segment at root.length + 1 is the category folder, and root.length + 2 is the
			// contract or project folder. For example, with rootPath "r" (one segment) and
			// pathName "r/x/公共文档", index 2 is "公共文档".
			if (path[root.length+1].equals("公共文档")) {
				// Type -1 goes to the fallback branch of getDisplayFlag (function 20811). The
				// status argument 1 is not read there.
				flag = getDisplayFlag(dbm, -1, 0, 0, personId,1);
			} else {
				// 目录名中的单引号需转义后再拼入SQL
				String folderName = path[root.length+2].replace("'", "''");
				// Folder names have the form NAME(CODE), so the same string is built from the
				// contract columns to match them.
				String sql = "select contractID from (select CONTRACTNAME||'('||CONTRACTCODE||')' a,contractID from fin_cbs_baseInfo where delFlag=0) where a='"
						+ folderName + "'";
				enu = dbm.executeQueryVector3(sql).iterator();
				// Only the first matching contract is used.
				if (enu.hasNext()) {
					Hashtable hashtemp = (Hashtable) enu.next();
					// Row maps are read with upper-case column names. Integer.parseInt throws when
					// an id exceeds the int range.
					flag = getDisplayFlag(dbm, 2, Integer.parseInt(hashtemp
							.get("contractID".toUpperCase()).toString()), 0,personId,-1);
				} else {
					// Only projects with ISOPITEM 0 or 1 are matched, using the same NAME(CODE)
					// form.
					sql = "select projectid,type from (select projectname||'('||projectcode||')' a,projectid,type from pj_baseinfo where delFlag=0 and ISOPITEM in (0,1)) where a='"
							+ folderName + "'";
					enu = dbm.executeQueryVector3(sql).iterator();
					// 依次查找可识别类型的项目，未找到时按公共权限处理
					while (enu.hasNext()) {
						Hashtable hashtemp = (Hashtable) enu.next();
						String key = hashtemp.get("projectid".toUpperCase())
								.toString();
						String value = hashtemp.get("type".toUpperCase())
								.toString();
						// Project type to scope: 0 gives 4, 1 gives 1, 3 gives 5, 4 gives 6. Rows
						// of any other type are skipped, and the first recognised row returns at
						// once.
						if (Integer.parseInt(value) == 0) {
							return getDisplayFlag(dbm, 4, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						} else if (Integer.parseInt(value) == 1) {
							return getDisplayFlag(dbm, 1, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						}else if (Integer.parseInt(value) == 3) {
							return getDisplayFlag(dbm, 5, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						}else if (Integer.parseInt(value) == 4) {
							return getDisplayFlag(dbm, 6, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						}
					}
					// 查询公共
					AccessCheckerDAO accdao = new AccessCheckerDAO(dbm);
					HashMap funclist = accdao.getUserFuncList(personId);
					FunctionListItem flitem = (FunctionListItem) funclist
							.get(String.valueOf(10108));
					if (flitem != null) {
						// Here flag starts at 1, so this fallback never returns less than 1. It
						// returns 1 when the item is missing or its level is lower.
						if (flitem.getAccessLevel() >= flag) {
							flag = flitem.getAccessLevel();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("insertfolder() [message]:"+e.getMessage()
					+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return flag;
	}

	/**
	 * Maps a form to the function id that guards it. For fileNum "1", the result is the id plus
	 * "_" plus the project's type code; for example, type 1 with projectType 22 gives "41811_1".
	 * Case 22 in each table yields the first status id of that group. getDisplayFlag treats that
	 * id as status-based.
	 */
	public String getProjectType(DBManager dbm, String FormID, String projectType, String fileNum)
			throws Exception {
		String functionID = "";
		try {
			// A null fileNum throws NullPointerException. A non-numeric projectType or FormID
			// throws NumberFormatException; both are rethrown as Exception.
			if (fileNum.equals("1")) {
				int typeCode = dbm
						.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectID="
								+ Long.parseLong(FormID));
				if (typeCode == 1) {
					switch (Integer.parseInt(projectType)) {
					case 1:
						functionID = "40103";
						break;
					case 2:
						functionID = "40218";
						break;
					case 3:
						functionID = "40206";
						break;
					case 4:
						functionID = "40207";
						break;
					case 5:
						functionID = "40208";
						break;
					case 6:
						functionID = "40416";
						break;
					case 7:
						functionID = "40701";
						break;
					case 8:
						functionID = "40209";
						break;
					case 9:
						functionID = "40213";
						break;
					case 10:
						functionID = "40202";
						break;
					case 11:
						functionID = "40201";
						break;
					case 12:
						functionID = "40301";
						break;
					case 13:
						functionID = "40302";
						break;
					case 14:
						functionID = "40303";
						break;
					case 15:
						functionID = "40418";
						break;
					case 16:
						functionID = "40419";
						break;
					case 17:
						functionID = "40601";
						break;
					case 18:
						functionID = "40424";
						break;
					case 19:
						functionID = "40220";
						break;
					case 20:
						functionID = "40801";
						break;
					// No table has a case 21, so it yields "0".
					case 22:
						functionID = "41811";
						break;
					case 23:
						functionID = "40214";
						break;
					default:
						functionID = "0";
						break;
					}
				} else if (typeCode == 0) {
					switch (Integer.parseInt(projectType)) {
					case 5:
						functionID = "31202";
						break;
					case 6:
						functionID = "31203";
						break;
					case 7:
						functionID = "31204";
						break;
					case 8:
						functionID = "31301";
						break;
					case 9:
						functionID = "31302";
						break;
					case 10:
						functionID = "31402";
						break;
					case 12:
						functionID = "30201";
						break;
					case 13:
						functionID = "30202";
						break;
					case 14:
						functionID = "30203";
						break;
					case 15:
						functionID = "30501";
						break;
					case 16:
						functionID = "30502";
						break;
					case 17:
						functionID = "30512";
						break;	
					case 18:
						functionID = "30424";
						break;
					case 19:
						functionID = "30214";
						break;
					case 20:
						functionID = "31001";
						break;
					case 22:
						functionID = "30412";
						break;
					case 23:
						functionID = "30901";
						break;
					default:
						functionID = "0";
						break;
					}
				} else if (typeCode == 3) {
					switch (Integer.parseInt(projectType)) {
					case 11:
						functionID = "90201";
						break;
					case 15:
						functionID = "90418";
						break;
					case 16:
						functionID = "90419";
						break;
					case 20:
						functionID = "90801";
						break;
					case 22:
						functionID = "91811";
						break;
					default:
						functionID = "0";
						break;
					}
				} else if (typeCode == 4) {
					switch (Integer.parseInt(projectType)) {
					case 8:
						functionID = "100209";
						break;
					case 11:	
						functionID = "100201";
						break;
					case 12:
						functionID = "100301";
						break;
					case 13:
						functionID = "100302";
						break;
					case 14:
						functionID = "100303";
						break;
					case 15:
						functionID = "100418";
						break;
					case 16:
						functionID = "100419";
						break;
					case 20:
						functionID = "100801";
						break;
					case 22:
						functionID = "101811";
						break;
					default:
						functionID = "0";
						break;
					}
				}
				// A type code outside 0, 1, 3 and 4 leaves functionID empty, so the result is only
				// "_" plus the code, for example "_2".
				functionID = functionID + "_" +typeCode;
			}else if (fileNum.equals("9")) {
				// Results for fileNum "9" carry no type-code suffix.
				switch (Integer.parseInt(projectType)) {
				case 1:
					functionID = "70103";
					break;
				case 2:
					functionID = "70102";
					break;
				default:
					functionID = "0";
					break;
				}
			}else {
				functionID = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("insertfolder() [message]:"+e.getMessage()
					+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return functionID;
	}
}
