/*
 * Handles login-related commands by action name, using the inherited dbm. The actions fetch the
 * side and header navigation, log in with a license check, look up or mail a user's login details,
 * reset a password and record the login date. Each branch puts its results in a HashMap set on the
 * CommandResponse. An empty or unknown action, or any exception inside the dispatch, sets the fail
 * flag with a message.
 */
package com.galnevia.process.login;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.business.utils.mail.MailInfo;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.login.dao.LoginDAO;
import com.galnevia.process.share.DisplayModule;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆
 *
 *
 */
public class LoginService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			LoginService.class.getName());

	public CommandResponse service(Command cmd) throws CommandException {

		CommandRequest request = (CommandRequest) cmd;
		CommandResponse resp = new CommandResponse();

		String actionName = request.getActionName();

		// An empty action is rejected before the user id is parsed.
		if (actionName == null || actionName.equals("")) {
			resp.setRetMsg("此命令不存在");
			resp.setFailFlag(true);
			return resp;
		}

		// This runs outside the try block, so a non-numeric user id throws NumberFormatException
		// to the caller instead of giving a fail response.
		int userid = Integer.parseInt(request.getUserInfo().getUserID());
		HashMap mapData = request.getData();

		try {
			// 显示OutlookBar
			if (actionName.equals("showbar")) {
				String json = new OutlookBar().getOutlookBarNew(dbm, userid);

				HashMap r = new HashMap();
				r.put("jsonStr", json);

				// 返回值
				resp.setData(r);

				resp.setData(r);
				// 返回信息
				resp.setRetMsg("");

				return resp;
			} else if (actionName.equals("login")) {
				// 登陆
				// LoginName
				String loginName = (String) mapData.get("loginName");
				// 密码
				String password = (String) mapData.get("password");
				// 登录来源
				String frompage = (String) mapData.get("frompage");
				// 位置信息
				String location = (String) mapData.get("params");

				// Location defaults to "" so the DAO login never receives null.
				if (location == null) {
					location = "";
				}
				UserInfo user = null;
				LoginDAO dao = new LoginDAO();

				// 以下代码为从U8登录
				if (frompage != null && frompage.equals("u8")) {
					// The "u8" frompage path does not use location.
					user = dao.loginU8(dbm, loginName, password);
				} else
					user = dao.login(dbm, loginName, password, location);

				List allData = DisplayModule.getInstance().getDisplayModule(
						dbm);

				// 返回值
				HashMap r = new HashMap();
				r.put("userInfo", user);
				r.put("allData", allData);
				// The password-expiry flag is looked up separately by login name.
				r.put("isPasswordOutOfDate", dao.isPasswordOutOfDate(dbm,
						loginName));

				// 添加有效性检查
				String sRt = "";

				// standard version需要进行有效性检查
				if (GlobalVariable.standardVersion) {
					// 先进行用户个数检查，然后进行时间限制检查
					sRt = dao.isValidUser(dbm);
					// A non-empty result from isValidUser starts a grace period. fd comes from
					// GlobalVariable.startDate (parsed as yyyy-MM-dd) only when that value is
					// non-empty and starts with "2"; otherwise it comes from dao.getFirstDay.
					if (sRt.length() > 0) {
						Date fd = null;
						if (GlobalVariable.startDate != null
								&& GlobalVariable.startDate.length() != 0
								&& GlobalVariable.startDate.startsWith("2"))
							fd = DateUtil.convertStringToDate("yyyy-MM-dd",
									GlobalVariable.startDate);
						else
							fd = dao.getFirstDay();
						Date td = DateUtil.getToday().getTime();

						// The deadline is fd plus 10 days. With fd at day D, today D+3 yields
						// "Warning:" and today D+11 yields "Error:". If today is not after fd, the
						// message is cleared.
						if (td.after(fd)) {
							Date ed = DateUtil.addDays(fd, 10);
							// java.util.Date counts years from 1900 and months from zero, hence
							// the +1900 and +1 for display.
							String w = "    警告！\n\n        您所使用的软件（VisualProject组织级项目管理软件产品），已经违反了软件许可授权协议，实际应用人数已经超过了软件许可授权人数。\n\n        请在10个自然日之内("
									+ (ed.getYear() + 1900)
									+ "年"
									+ (ed.getMonth() + 1)
									+ "月"
									+ (ed.getDate())
									+ "日前)，联系供应商重新申请新的软件许可，或者削减实际使用的人数。\n\n        否则，系统将拒绝您使用本软件。";

							if (td.after(ed))
								sRt = "Error:" + w;
							else
								sRt = "Warning:" + w;
						} else
							sRt = "";

					}
				}

				// An empty "validuser" means no license message for the client.
				r.put("validuser", sRt);

				// 返回值
				resp.setData(r);

				return resp;
			} else if (actionName.equals("forgetPassword")) {
				// 登陆名
				String loginName = (String) mapData.get("loginName");
				// 密码
				String password = (String) mapData.get("password");

				LoginDAO dao = new LoginDAO();

				Map u = dao.getUserInfoByLoginName(dbm, loginName);

				// 返回值
				HashMap r = new HashMap();
				// The looked-up user map is returned without its PASSWORD entry.
				r.put("u", withoutPassword(u));
				resp.setData(r);

				return resp;
			} else if (actionName.equals("sendPassword")) {
				// 登陆名
				String loginName = (String) mapData.get("loginName");

				LoginDAO dao = new LoginDAO();

				Map u = dao.getUserInfoByLoginName(dbm, loginName);
				// 发邮件
				try {
					MailHandler mailHandler = MailHandler.createMailHandler();
					MailInfo mail = new MailInfo();
					mail.setTitle("VisualProject系统登录信息");
					StringBuffer sb = new StringBuffer();
					sb.append("VisualProject系统登录信息：<br>\t\n\t\n");
					sb.append("-----------------------------------------------------------<br>\t\n");
					sb.append("用户登录名：" + loginName + "<br>\t\n\t\n");
					// The stored PASSWORD value is Base64-decoded for the mail; a null or empty
					// value is shown as "空".
					String pwd = (String) u.get("PASSWORD");
					if (pwd != null && !pwd.equals("")) {
						pwd = new String(Base64Encode.decode(pwd));
					} else {
						pwd = "空";
					}
					sb.append("登录密码：" + pwd + "<br>\t\n\t\n");
					mail.setContent(sb.toString());
					// The recipient is the user map's USERID value.
					mail.setTo((String) u.get("USERID"));

					List list = new ArrayList(0);
					list.add(mail);
					mailHandler.sendMail(dbm, list);

					// 返回值
					HashMap r = new HashMap();
					r.put("sendPassword", "1");
					r.put("u", withoutPassword(u));
					resp.setData(r);

				} catch (Exception re) {
					// 返回值
					HashMap r = new HashMap();
					r.put("sendPassword", "-1");
					r.put("u", withoutPassword(u));
					resp.setData(r);
				}

				return resp;
			} else if (actionName.equals("initResetPassword")) {
				// 返回值：原密码不再返回，由用户自行输入
				HashMap r = new HashMap();
				r.put("resetPassword", "");
				resp.setData(r);
				return resp;
			} else if (actionName.equals("resetPassword")) {
				// 登陆
				// LoginName
				String loginName = (String) mapData.get("loginName");
				// 密码
				String password = (String) mapData.get("password");
				String oldPassword = (String) mapData.get("oldPassword");
				// 位置信息
				String location = (String) mapData.get("params");
				if (location == null) {
					location = "";
				}

				int ret = 0;
				// The old password is checked by counting matching rows with delflag=0, comparing
				// its Base64 form. An empty old password matches only rows whose password is empty
				// or null.
				if (oldPassword != null && !oldPassword.equals("")) {
					ret = dbm
							.executeQueryInt("select count(*) from org_userinfo where loginname='"
									+ escapeSql(loginName)
									+ "' and password='"
									+ Base64Encode.encode(oldPassword) + "' and delflag=0");
				} else {
					ret = dbm
							.executeQueryInt("select count(*) from org_userinfo where loginname='"
									+ escapeSql(loginName)
									+ "' and (password='' or password is null) and delflag=0");
				}
				// No matching row means the login name and old password do not agree, so nothing
				// is updated.
				if (ret == 0) {
					resp.setFailFlag(true);
					resp.setRetMsg("原密码和登陆名不符");
					return resp;
				}

				LoginDAO dao = new LoginDAO();
				// 更改密码
				int count = dao.updatePasswordByLoginName(dbm, loginName,
						password);
				// 返回值
				HashMap r = new HashMap();
				r.put("ret", count);

				// Logs in again with the new password so the reply carries the same userInfo and
				// allData as a normal login.
				UserInfo user = dao.login(dbm, loginName, password, location);

				List allData = DisplayModule.getInstance().getDisplayModule(
						dbm);

				r.put("userInfo", user);
				r.put("allData", allData);

				resp.setData(r);

				return resp;
			} else if (actionName.equals("headerBar")) {
				// The header XML string is returned under "barxml".
				String json = new HeaderBar().getHeaderBar(dbm, userid);

				HashMap r = new HashMap();
				r.put("barxml", json);

				// 返回值
				resp.setData(r);

				resp.setData(r);
				// 返回信息
				resp.setRetMsg("");

				return resp;
			} else if (actionName.equals("updateLoginDate")) {
				LoginDAO dao = new LoginDAO();
				// This branch falls through to the final return, giving a response with no data
				// and no fail flag.
				dao.updateLoginDate(dbm, userid);
			} else {
				resp.setRetMsg("此命令不存在");
				resp.setFailFlag(true);
				return resp;
			}

		} catch (Exception ex) {
			// Any exception from a branch becomes a fail response carrying its message.
			resp.setRetMsg(ex.getMessage());
			resp.setFailFlag(true);
			return resp;
		}
		return resp;
	}

	// 转义SQL字符串字面量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote for an SQL literal, for example O'Neil becomes O''Neil; null
		// stays null.
		return value == null ? null : value.replace("'", "''");
	}

	// 返回不含密码字段的用户信息副本
	private static Map withoutPassword(Map u) {
		// A null map passes through as null; otherwise a copy is made so the caller's map keeps
		// its PASSWORD entry.
		if (u == null) {
			return null;
		}
		Map copy = new HashMap(u);
		copy.remove("PASSWORD");
		return copy;
	}

}
