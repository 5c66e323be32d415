/*
 * Handles the step-edit command of a workflow: depending on the request data it either reads one
 * step back, updates an existing step, or creates a new step with its companion rows. It then
 * returns the step row joined with its form settings. service dispatches on the action name and
 * reports any exception through the response's fail flag and message instead of throwing.
 * saveFiles stores uploaded files under a given root and records each path against the step's form
 * rows. The two private helpers escape text and normalise numeric ids before they are concatenated
 * into SQL.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

public class FlowStepInfoService extends AbstractService {
	/**
	 * The returned data map holds "Flowstep" (the vector from executeQueryVector3, possibly empty)
	 * and "n"; an empty or unrecognised action name yields only the fail flag and a message.
	 */
	public CommandResponse service(Command com) throws CommandException {
		CommandRequest req = (CommandRequest) com;
		CommandResponse cr = new CommandResponse();
		String actionName = req.getActionName();
		HashMap data = req.getData();

		if (actionName == null || actionName.equals("")) {

			cr.setRetMsg("此命令不存在");

			cr.setFailFlag(true);

			return cr;
		}

		try {
			if (actionName.equals("/flow/flowStepInfoAction")) {
				String userID = (String) data.get("userID");

				String stepname = (String) data.get("stepname");

				String stepcode = (String) data.get("stepcode");

				String description = (String) data.get("description");

				String steptype = (String) data.get("steptype");

				String flowid = (String) data.get("flowid");

				String objecttype = (String) data.get("objecttype");

				String stepid = (String) data.get("stepid");

				String u = (String) data.get("u");

				// Stays "0" in read mode and becomes "1" only once a save path finishes without an
				// exception.
				String n = "0";

				String viewdata = (String) data.get("viewdata"); // 浏览时自动加载的表单

				String indata = (String) data.get("indata"); // 录入时自动加载的表单

				String className = (String) data.get("className");// 表单类名

				String functionName = (String) data.get("functionName");// 表单方法名

				Vector vStep = new Vector();

				// When u is "1" nothing is written: the step is fetched only if stepid is present
				// and not the text "null", otherwise vStep stays empty.
				if (u != null && u.equals("1")) {
					if (stepid != null && !stepid.equals("null")
							&& !stepid.equals("")) {
						// sqlNumber throws NumberFormatException for a non-numeric id, which the
						// catch below turns into a failed response before any SQL runs.
						flowid = sqlNumber(flowid);
						stepid = sqlNumber(stepid);
						// Each NVL subquery pulls one column from the step's form row into the
						// aliases indate, viewdate and className.
						vStep = dbm
								.executeQueryVector3("select a.*,NVL((select inputformurl from cfg_wfstep_form where flowid="
										+ flowid
										+ " and stepid="
										+ stepid
										+ "),'') indate,"
										+ "NVL((select readformurl from cfg_wfstep_form where flowid="
										+ flowid
										+ " and stepid="
										+ stepid
										+ "),'') viewdate, "
										+ "NVL((select readclass from cfg_wfstep_form where flowid="
										+ flowid
										+ " and stepid="
										+ stepid
										+ "),'') className "
										+ "from cfg_wfstep a "
										+ "where stepid="
										+ stepid
										+ " and flowid="
										+ flowid
										+ " "
										+ " order by replace(replace(stepname,'开始','0'),'结束','')");
					}
				} else {
					// flowid is normalised once here because both the update and the insert
					// branches build SQL from it.
					flowid = sqlNumber(flowid);
					if (stepid != null && !stepid.equals("null")
							&& !stepid.equals("")) {

						stepid = sqlNumber(stepid);
						// The key columns stepid and flowid are kept, and modifydate is stamped
						// with the database clock via sysdate.
						String sql = "update cfg_wfstep set stepname='"
								+ sqlText(stepname) + "'," + "stepcode='" + sqlText(stepcode)
								+ "',description='" + sqlText(description) + "'"
								+ ",steptype='" + sqlText(steptype) + "',"
								+ "modifydate=sysdate,modifyperson='" + sqlText(userID)
								+ "' " + "where stepid=" + stepid
								+ " and flowid=" + flowid;

						dbm.update(sql);

						String sql1 = "select count(*) from cfg_wfstep_form where flowid="
								+ flowid + " and stepid=" + stepid;
						// The count decides between insert and update of the form row; on this
						// path the row is written even when all three form values are empty.
						int bo = dbm.executeQueryInt(sql1);

						// Null form values become empty strings, since sqlText would otherwise
						// store the four-letter text "null".
						if (indata == null)
							indata = "";
						if (viewdata == null)
							viewdata = "";
						if (className == null)
							className = "";
						if (bo == 0) {
							sql = "insert into cfg_wfstep_form "
									+ "(flowid,stepid,formtype,inputformurl,"
									+ "readformurl,readclass,modifydate,modifyperson) values ("
									+ flowid + "," + stepid + ",1,'" + sqlText(indata)
									+ "','" + sqlText(viewdata) + "'" + ",'" + sqlText(className)
									+ "',sysdate,'" + sqlText(userID) + "')";
							dbm.insert(sql);
						} else {
							// Only the formtype 1 row is touched here; rows with other formtypes,
							// written by saveFiles, keep their values.
							sql = "update cfg_wfstep_form set inputformurl='"
									+ sqlText(indata) + "'," + "modifydate=sysdate,"
									+ "modifyperson='" + sqlText(userID)
									+ "',readformurl='" + sqlText(viewdata)
									+ "',readclass='" + sqlText(className) + "' "
									+ "where flowid=" + flowid + " and stepid="
									+ stepid + " and formtype=1";
							dbm.update(sql);

						}

						n = "1";
					} else {

						// The new id is one more than the highest id in this flow, ignoring 10001:
						// a maximum of 7 gives 8, and a null or empty result starts numbering at
						// 2. Integer.parseInt throws if the maximum exceeds the int range.
						stepid = dbm
								.executeQueryString("select max(stepid) from cfg_wfstep where stepid!=10001 and flowid="
										+ flowid);
						if (stepid != null && !stepid.equals("")) {
							stepid = String.valueOf(Integer.parseInt(stepid)
									+ 1);
						} else {
							stepid = "2";
						}
						String sql = "insert into cfg_wfstep "
								+ "(flowid,stepid,stepcode,stepname,steptype,description,"
								+ "modifydate,modifyperson) values ('" + flowid
								+ "','" + stepid + "','" + sqlText(stepcode) + "','"
								+ sqlText(stepname) + "'," + "'" + sqlText(steptype) + "','"
								+ sqlText(description) + "',sysdate,'" + sqlText(userID) + "')";
						dbm.insert(sql);

						// Step types 4, 8, 2 and 6 get a default user row with the fixed values
						// '0','0','0','1'.
						if (steptype.equals("4") || steptype.equals("8")
								|| steptype.equals("2") || steptype.equals("6")) { // 自动加一条步骤用户信息
							sql = "insert into cfg_wfstep_user"
									+ "(flowid, stepid,"
									+ "initusertype,inituserid,inituserflag,lastuserflag,"
									+ "modifydate,modifyperson) "
									+ "values('"
									+ flowid
									+ "','"
									+ stepid
									+ "',"
									+ "'0','0','0','1'"
									+ ",sysdate,'"
									+ sqlText(userID)
									+ "')";
							dbm.insert(sql);
						}

						// Step type 10 gets a pre-step row with jointype 1 and joincfg 1.
						if (steptype.equals("10")) { // 自动加一条前置步骤信息
							sql = "insert into cfg_wfstep_pre "
									+ "(flowid,stepid,jointype,joincfg,modifydate,modifyperson) values "
									+ "(" + flowid + "," + stepid + ",1,1"
									+ ",sysdate,'" + sqlText(userID) + "')";
							dbm.insert(sql);
						}

						// Only objecttype values 0, 1, 4 and 9 map to a domainid; any other value
						// leaves it empty, and the check before the insert then skips the access
						// row.
						if (objecttype != null) {
							// 按对象类型确定访问域
							String domainid = "";
							if (objecttype.equals("0"))
								domainid = "30701";

							if (objecttype.equals("1"))
								domainid = "41301";

							if (objecttype.equals("4"))
								domainid = "101301";

							if (objecttype.equals("9"))
								domainid = "70104";

							sql = "insert into cfg_wfstep_access (flowid,stepid,"
									+ "accesstype,accessid,domainid,flag) values "
									+ "('"
									+ flowid
									+ "','"
									+ stepid
									+ "','0','-1','"
									+ domainid
									+ "','1')";
							if (!domainid.equals("")) {
								dbm.insert(sql);
							}

						}

						String sql1 = "select count(*) from cfg_wfstep_form where flowid="
								+ flowid + " and stepid=" + stepid;
						int bo = dbm.executeQueryInt(sql1);

						if (indata == null)
							indata = "";
						if (viewdata == null)
							viewdata = "";
						if (className == null)
							className = "";
						// Unlike the update path, a new step gets a form row only if at least one
						// of the three form values is non-empty.
						if (!className.equals("") || !indata.equals("")
								|| !viewdata.equals("")) {
							if (bo == 0) { // 该步骤尚无表单记录时新增
								sql = "insert into cfg_wfstep_form "
										+ "(flowid,stepid,formtype,inputformurl,"
										+ "readformurl,readclass,modifydate,modifyperson) values ("
										+ flowid + "," + stepid + ",1,'"
										+ sqlText(indata) + "','" + sqlText(viewdata) + "'"
										+ ",'" + sqlText(className) + "',sysdate,'"
										+ sqlText(userID) + "')";
								dbm.insert(sql);
							} else {
								sql = "update cfg_wfstep_form set inputformurl='"
										+ sqlText(indata) + "',modifydate=sysdate,"
										+ "modifyperson='"
										+ sqlText(userID)
										+ "',readformurl='"
										+ sqlText(viewdata)
										+ "',readclass='"
										+ sqlText(className)
										+ "' where flowid="
										+ flowid
										+ " and stepid=" + stepid + " and formtype=1";
								dbm.update(sql);
							}
						}

						n = "1";
					}

					// Re-reading the saved step makes the response reflect what the database now
					// holds, including the sysdate stamps.
					vStep = dbm
							.executeQueryVector3("select a.*,NVL((select inputformurl from cfg_wfstep_form where flowid="
									+ flowid
									+ " and stepid="
									+ stepid
									+ "),'') indate,"
									+ "NVL((select readformurl from cfg_wfstep_form where flowid="
									+ flowid
									+ " and stepid="
									+ stepid
									+ "),'') viewdate,"
									+ "NVL((select readclass from cfg_wfstep_form where flowid="
									+ flowid
									+ " and stepid="
									+ stepid
									+ "),'') className  "
									+ "from cfg_wfstep a "
									+ "where stepid="
									+ stepid
									+ " and flowid="
									+ flowid
									+ " "
									+ " order by replace(replace(stepname,'开始','0'),'结束','')");
				}

				HashMap hm = new HashMap();

				hm.put("Flowstep", vStep);
				hm.put("n", n);
				cr.setData(hm);
			} else {
				cr.setRetMsg("此命令不存在");
				cr.setFailFlag(true);
			}
		} catch (Exception ex) {

			// Every exception, including parse failures from sqlNumber, is reported as the message
			// with the fail flag set.
			cr.setRetMsg(ex.getMessage());

			cr.setFailFlag(true);
		}
		return cr;
	}

	/**
	 * Returns how many files failed while being written or recorded; null or nameless entries are
	 * skipped and not counted. Array index i maps to formtype i+1, so files[0] is stored as
	 * formtype 1.
	 */
	public int saveFiles(FormFile[] files, String root, String stepid,
			String flowid, String userid) {
		int result = 0;
		String name = "", name2 = "";
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				FormFile file2 = files[i];
				if (file2 == null || file2.getFileName() == null
						|| file2.getFileName().equals("")) {
					continue;
				}
				// Backslashes become slashes and only the part after the last slash is kept, so
				// "C:\docs\a.doc" becomes "a.doc".
				name = file2.getFileName().replaceAll("\\\\", "/");
				name = name.substring(name.lastIndexOf("/") + 1, name.length());
				if (name == null || name.equals(""))
					continue;
				WebUtil wUtil = new WebUtil();
				// Each file gets its own folder, named from the current time in milliseconds
				// followed by a value from WebUtil.getRandom(10000).
				String filePath = String.valueOf(new Date().getTime())
						+ wUtil.getRandom(10000);
				name2 = root + "/custom/" + filePath;
				filePath = name2 + "/" + name;
				try {
					if (files != null) {
						File file3 = new File(name2);
						if (!file3.exists()) {
							file3.mkdirs();
						}
						File file = new File(filePath);

						FileOutputStream fout = new FileOutputStream(file);

						InputStream fin = file2.getInputStream();

						int b;

						// Copies one byte at a time until read returns -1 at the end of the
						// upload.
						while ((b = fin.read()) != -1) {
							fout.write(b);
						}

						if (dbm.executeQueryInt("") == 0) {
							// The stored path goes into formurl with formtype i+1; the update
							// branch below matches the same formtype.
							String sql = "insert into cfg_wfstep_form "
									+ "(flowid,stepid,formtype,formurl,modifydate,modifyperson) values ("
									+ sqlNumber(flowid) + "," + sqlNumber(stepid) + "," + (i + 1)
									+ ",'" + sqlText(filePath) + "'" + ",sysdate,'"
									+ sqlText(userid) + "')";
							dbm.insert(sql);
						} else {
							String sql = "update cfg_wfstep_form set formurl='"
									+ sqlText(filePath) + "',modifydate=sysdate,"
									+ "modifyperson='" + sqlText(userid) + "' "
									+ "where flowid=" + sqlNumber(flowid)
									+ " and stepid=" + sqlNumber(stepid)
									+ " and formtype=" + (i + 1);
							dbm.update(sql);
						}

						fin.close();
						fout.close();
					}
				} catch (Exception e) {
					// A failure is counted and the loop moves on to the next file, so one bad
					// upload does not stop the others.
					e.printStackTrace();
					result++;
				}
			}
		}
		return result;
	}

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null becomes the text "null" through String.valueOf.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Trims the value and reparses it as a long, so " 42 " becomes "42"; null becomes the SQL
	 * keyword null, and non-numeric or out-of-range text throws NumberFormatException.
	 */
	private static String sqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
