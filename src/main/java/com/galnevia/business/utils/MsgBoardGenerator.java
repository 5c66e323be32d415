/*
 * Turns pending alerts into message-board posts, per-user subscriptions and optional mails, and
 * also offers addMsg and addMail for callers that post one message directly. gen opens the shared
 * DBManager connection and clears the project-type cache. It then loads alerts joined to their
 * enabled schedule rows and reserves a block of message ids. For each alert, MsgAlert.setMsg works
 * out recipients: ModuleInfo maps the trigger type to permission components, TrigerUser gathers
 * and narrows users, and MsgVarList fills placeholders in the text. Each alert collects its own
 * SQL and mail list, which gen then executes and sends one alert at a time.
 */
package com.galnevia.business.utils;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.business.utils.mail.MailInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 消息板生成器
 */
public class MsgBoardGenerator {
    private static ILogger log = LoggerManager.getInstance().create(
            MsgBoardGenerator.class.getName());

    /**
     * Every query made by the nested classes goes through this one DBManager, so they only work
     * while gen holds its connection open.
     */
    private DBManager dbm = new DBManager();
    private AccessChecker ac = AccessChecker.getInstance();
    private MailHandler mail;
    /**
     * Captured when the generator is built. getMsg keeps only alerts created before it, and sj
     * schedules the next escalation level relative to it.
     */
    private Date endDate = new Date();

    /**
     * An alert's module kind decides whether projectid or contractid identifies its record and
     * which permission key ("project" or "finance") is used. MODULE_NONE leaves both unset.
     */
    private final int MODULE_NONE = 0;
    private final int MODULE_PROJECT = 1;
    private final int MODULE_CONTRACT = 2;

    /**
     * Filled by getMsg and processed in list order by gen.
     */
    private ArrayList msgList = new ArrayList();
    /**
     * Stays null until the first MsgVarList.getVar(int). After that it maps each Integer alertid
     * to a map of that alert's variable names and values, loaded once per generator.
     */
    private HashMap varhmlist = null;

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal, for example
        // O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    // 将数值型参数规范为SQL数值字面量
    private static String sqlNumber(String value) {
        // Re-renders the trimmed text as a long, for example " 0042" becomes "42". Empty or
        // non-numeric text throws NumberFormatException before any statement is run.
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * 添加消息
     */
    public void addMsg(DBManager dbm, int createUserId, String title,
                       String content, String userIds, String moduleName, String moduleIds,
                       Date createDate) throws Exception {
        // The message id comes from the "msgID" sequence and is shared by the board row and every
        // subscription row.
        long moduleID = -1;

        try {
            UIDGenerator uidg = new UIDGenerator();
            moduleID = uidg.getNewID(dbm, "msgID");

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        // All statements for this message are collected here and sent together in one executeBatch
        // call.
        List sqllist = new ArrayList();
        StringBuffer businessSQL = new StringBuffer();
        businessSQL.append("INSERT INTO comm_msgboard ");
        businessSQL.append(
                "(msgid, title, publishpersonid, msgtype, publishdate,");
        businessSQL.append("publiccontent, relatemsgid, sumreply, ");
        businessSQL.append(" projectid,contractid,resid,");
        businessSQL.append(
                "trigertype, relatedid, msgfrom, objtype, objid) ");
        businessSQL.append("VALUES (");
        // Values follow the column order. msgtype, relatemsgid, trigertype and relatedid are -1,
        // sumreply and the project, contract and resource ids are 0, and msgfrom is 1. The parsed
        // moduleName and moduleIds go into objtype and objid.
        businessSQL.append(moduleID + ",");
        businessSQL.append("'" + escapeSql(title) + "',");
        businessSQL.append(createUserId);
        businessSQL.append(", -1,");
        businessSQL.append(DateUtil.convertDate(createDate) + ",");
        businessSQL.append("'" + escapeSql(content) + "',");
        businessSQL.append(-1).append(", 0,");
        businessSQL.append("0,");
        businessSQL.append("0,");
        businessSQL.append("0,");
        businessSQL.append("-1,");
        businessSQL.append("-1,");
        businessSQL.append(1).append(", ");
        businessSQL.append(sqlNumber(moduleName) + ",");
        businessSQL.append(sqlNumber(moduleIds)).append(")");
        sqllist.add(businessSQL.toString());

        Vector paramVector = null;
        // Each comma-separated id yields one subscription row with readflag 0. An empty userIds
        // string splits into one empty element, so sqlNumber throws. Trailing commas are dropped
        // by split.
        String moduleRelateIds[] = userIds.split(",");

        for (int i = 0; i < moduleRelateIds.length; i++) {
            StringBuffer businessSQL1 = new StringBuffer();
            businessSQL1.append("INSERT INTO comm_msgSubScribe ");
            businessSQL1.append("(msgid, subscribeperson, readflag) ");
            businessSQL1.append("VALUES (");
            businessSQL1.append(moduleID + ",");
            businessSQL1.append(sqlNumber(moduleRelateIds[i]) + ",")
                    .append("0")
                    .append(")");
            sqllist.add(businessSQL1.toString());
        }

        try {
            dbm.executeBatch(sqllist);
        } catch (Exception sqle) {
            // The failure is logged and rethrown unchanged, so the caller sees the original
            // exception.
            log.error("[message]:" + sqle.getMessage());
            throw sqle;
        }

    }

    /**
     * 添加邮件
     */
    public void addMail(DBManager dbm, String title,
                        String content, String userIds) throws Exception {
        List mailList = new ArrayList();

        // If the system.url lookup fails, url stays empty and the "details" line of the mail
        // carries no link.
        String url = "";

        try {
            url = Environment.getInstance().getParameter("system.url").
                    getValue();
            url = "<a href=\"" + url + "\">" + url + "</a>";
        } catch (Exception e) {
            log.error("获取system.url错误:" + e.getMessage());
        }

        // 取出邮件内容
        MailInfo mailinfo = new MailInfo();

        // 邮件主题
        mailinfo.setTitle("[VisualProject]" + title);

        // 邮件内容
        StringBuffer mailContent = new StringBuffer();
        // The body is HTML. Each line ends in <br> for display, plus a tab and newline.
        mailContent
                .append(
                        "VisualProject系统通知,请不要回复此消息!<br>" + "\t\n");
        mailContent.append("\t\n");
        mailContent.append(
                "点击查看详情:    " + url + "    <br>" + "\t\n");
        mailContent.append("\t\n");
        mailContent.append(
                "-----------------------------------------------------------<br>" +
                        "\t\n");
        mailContent.append("内容:" + content + "<br>" + "\t\n");
        mailContent.append("\t\n");
        mailContent.append("触发人:系统");

        mailinfo.setContent(mailContent.toString());

        // Recipients are passed exactly as given. The alert path converts its comma list to
        // semicolons before calling setTo.
        mailinfo.setTo(userIds);
        mailList.add(mailinfo);

        // 发送邮件
        MailHandler.createMailHandler().sendMail(dbm, mailList);
    }

    /**
     * 做完所有的动作
     */
    public void gen() throws Exception {
        try {
            // The connection must be open before AccessChecker receives the DBManager and before
            // any query runs.
            dbm.newConnection();
            ac.setDBM(dbm);
            mail = MailHandler.createMailHandler();
            // Clearing the static cache forces project types to be reread during this run instead
            // of reusing an earlier run's map.
            ProjectInfo.phm = null;

            getMsg();

            UIDGenerator uidg = new UIDGenerator();
            // One id is reserved per queued alert and handed out counting down from the returned
            // value. For example, if 100 is returned, three alerts get 100, 99 and 98. An alert
            // that ends with no recipients still consumes its id.
            long msgid = uidg.getNewID(dbm, "msgID", msgList.size());

            MsgAlert msg;
            for (int i = 0; i < msgList.size(); i++) {
                msg = (MsgAlert) msgList.get(i);
                msg.setMsg(msgid--);

                // Each alert's statements run as their own batch before its mail is sent. An
                // exception here or in setMsg skips every later alert.
                dbm.executeBatch(msg.sqlList);

                if (msg.sendmail) {
                    mail.sendMail(dbm, msg.mailList);
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.error(
                    "系统消息通知触发异常: [message]:" + ex.getMessage() + " [String]:" +
                            ex.toString());
            // Both catch blocks log the error and wrap it in a plain Exception that keeps the
            // message but not the original type.
            throw new Exception("系统消息通知触发异常: " + ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            log.error(
                    "系统消息通知触发异常: [message]:" + ex.getMessage() + " [String]:" +
                            ex.toString());
            throw new Exception("系统消息通知触发异常: " + ex.getMessage());
        } finally {
            // Runs on success and failure, so the connection opened at the start of gen is closed
            // either way.
            dbm.closeConnection(dbm.conn);
        }
    }

    /* 获得所有预警 */
    private void getMsg() throws Exception {
        // Reads each alert with its schedule row (timetriger, mailflag and five level role and
        // delay pairs), matched on alert trigger type equal to schedule title and limited to
        // schedules with isUse = 1.
        MsgAlert m;
        StringBuffer sql = new StringBuffer();
        sql.append(
                "select a.alertID,a.title,a.remark,a.createDate")
                .append(",a.createuserid,a.relatedID,a.moduleName,a.levelID")
                .append(
                        ",a.trigerType,a.projectid,a.status,a.contractid,a.resid")
                .append(",a.relateperson,");
        sql.append(
                "c.timetriger,c.mailflag,c.notifyrole,c.time1,c.notifyRole1")
                .append(
                        ",c.time2,c.notifyRole2,c.time3,c.notifyRole3,c.time4,c.notifyRole4");
        sql.append(", a.objtype, a.objid");
        // NVL falls back to '系统' when createuserid matches no user, so the mail's trigger-person
        // line always has a name.
        sql.append(
                ", NVL((select u.username from org_userinfo u where u.userid = a.createuserid), '系统') crtusrname");
        sql.append(
                " from pj_alert a, cfg_msgSchedule c");
        sql.append(
                " where a.trigerType = c.title and c.isUse = 1");

        log.debug(sql.toString());

        // Rows come back as Hashtables keyed by upper-case column names, which is why every lookup
        // below upper-cases its key.
        Vector result = dbm.executeQueryVector3(sql.toString());
        for (int i = 0; i < result.size(); i++) {
            Hashtable hm = (Hashtable) result.get(i);

            m = new MsgAlert();
            m.alertid = Integer.parseInt(hm.get("alertID".toUpperCase())
                    .toString());
            m.title = hm.get("title".toUpperCase()).toString();
            m.content = hm.get("remark".toUpperCase()).toString();
            m.createdate = DateUtil.convertStringToDate(hm.get(
                    "createdate".toUpperCase()).toString());
            m.createusrid = Integer.parseInt(hm.get("createuserid".toUpperCase())
                    .toString());
            m.createusrname = hm.get("crtusrname".toUpperCase()).
                    toString();
            m.relateid = Integer.parseInt(hm.get("relatedid".toUpperCase())
                    .toString());
            m.modulename = hm.get("modulename".toUpperCase()).toString();
            m.levelid = Integer.parseInt(hm.get("levelid".toUpperCase())
                    .toString());
            m.trigerid = Integer.parseInt(hm.get("trigertype".toUpperCase())
                    .toString());
            m.projectid = Long.parseLong(hm.get("projectid".toUpperCase())
                    .toString());
            m.status = Integer.parseInt(hm.get("status".toUpperCase())
                    .toString());

            m.contractid = Long.parseLong(hm.get("contractid"
                    .toUpperCase()).toString());
            m.resid = Long.parseLong(hm.get("resid".toUpperCase())
                    .toString());
            m.relateperson = hm.get("relateperson".toUpperCase())
                    .toString();
            m.timetriger = Integer.parseInt(hm.get("timetriger".toUpperCase())
                    .toString());
            // Level 0 uses notifyrole with no delay, and levels 1 to 4 take their delay from
            // time1..time4 and their role from notifyRole1..notifyRole4. setMsg indexes this array
            // with levelid.
            m.linfo[0].durday = 0;
            m.linfo[0].notifyrole = Integer.parseInt(hm.get("notifyrole".toUpperCase())
                    .toString());

            m.linfo[1].durday = Integer.parseInt(hm.
                    get("time1".toUpperCase()).toString());
            m.linfo[1].notifyrole = Integer.parseInt(hm.get("notifyrole1".toUpperCase())
                    .toString());
            m.linfo[2].durday = Integer.parseInt(hm.
                    get("time2".toUpperCase()).toString());
            m.linfo[2].notifyrole = Integer.parseInt(hm.get("notifyrole2".toUpperCase())
                    .toString());
            m.linfo[3].durday = Integer.parseInt(hm.
                    get("time3".toUpperCase()).toString());
            m.linfo[3].notifyrole = Integer.parseInt(hm.get("notifyrole3".toUpperCase())
                    .toString());
            m.linfo[4].durday = Integer.parseInt(hm.
                    get("time4".toUpperCase()).toString());
            m.linfo[4].notifyrole = Integer.parseInt(hm.get("notifyrole4".toUpperCase())
                    .toString());
            // An empty OBJTYPE or OBJID value is read as 0 instead of failing Integer.parseInt.
            m.objtype = Integer.parseInt(
                    (hm.get("OBJTYPE").toString().equals("") ? "0" :
                            hm.get("OBJTYPE").toString()));
            m.objid = Integer.parseInt(
                    (hm.get("OBJID").toString().equals("") ? "0" :
                            hm.get("OBJID").toString()));
            // An alert with status 0 has not been sent yet, so it always starts at level 0
            // whatever levelID holds.
            if (m.status == 0) {
                m.levelid = 0;
            }
            m.sendmail = hm.get("mailflag".toUpperCase()).toString()
                    .equals("1");
            // after() is strict, so an alert whose createDate equals endDate or lies later waits
            // for a later run. sj uses this to delay escalations.
            if (endDate.after(m.createdate)) {
                msgList.add(m);
            }
        }
    }

    /**
     * Static cache from projectid text to project type text. gen sets it to null each run, and the
     * first lookup reloads it.
     */
    private static class ProjectInfo {
        private static HashMap phm = null;


        private static void getProjectType(DBManager dbm) throws Exception {
            // Loads only projects with delflag = 0, so a deleted project's id later looks like an
            // unknown project.
            phm = new HashMap();

            StringBuffer sql = new StringBuffer();
            sql.append(
                    "select projectid, type from pj_baseinfo where delflag = 0");

            log.debug(sql.toString());
            Vector result = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < result.size(); i++) {
                Hashtable hm = (Hashtable) result.get(i);

                phm.put(hm.get("projectid".toUpperCase()).toString(), hm
                        .get("type".toUpperCase()).toString());
            }
        }

        private static int getProjectType(DBManager dbm, long projectid) throws
                Exception {
            // Loads lazily on first use. A projectid missing from the map returns -1, which
            // setModule treats as "not a project".
            if (phm == null) {
                getProjectType(dbm);
            }

            int projecttype = -1;
            Object obj = phm.get(String.valueOf(projectid));
            if (obj != null) {
                projecttype = Integer.parseInt((String) obj);
            }

            // 未找到项目时为 -1
            return projecttype;
        }
    }

    /**
     * One escalation level: how many days after the run the next level is scheduled (durday) and
     * which notify-role code selects recipients (notifyrole).
     */
    private class LevelInfo {
        private int durday;
        private int notifyrole;
    }

    /**
     * Holds the module kind and up to four candidate component ids chosen by setModule. The
     * getters then pick one id from the project type. Any unset id stays -1.
     */
    private class ModuleInfo {
        private int moduletype = MODULE_NONE;
        private int projecttype = -1;
        private int componentid = -1;
        private int componentid1 = -1;
        private int componentid2 = -1;
        private int componentid3 = -1;

        /**
         * A contract alert uses componentid. A project alert picks by project type: 0 gives
         * componentid1, 1 gives componentid, 3 gives componentid2 and 4 gives componentid3. Any
         * other type, including -1, gives -1. For example, trigger 12 on a type 3 project yields
         * 90419.
         */
        private int getComponentid() {
            int componentid = -1;

            // 合同变更
            if (moduletype == MODULE_CONTRACT) {
                componentid = this.componentid;
            }

            // 项目变更
            if (moduletype == MODULE_PROJECT) {
                switch (projecttype) {
                    case 0:
                        componentid = componentid1;
                        break;
                    case 1:
                        componentid = this.componentid;
                        break;
                    case 3:
                        componentid = componentid2;
                        break;
                    case 4:
                        componentid = componentid3;
                }
            }

            return componentid;
        }

        /**
         * 按模块类型和项目类型取汇总权限的组件
         */
        private int getHZComponentid() {
            // Gives the summary component checked in getHZRoleUsrs: 80401 for contracts, 80101 for
            // project types 0, 1 and 3, 80105 for type 4, and -1 otherwise, in which case no
            // summary users are fetched.
            int componentid = -1;

            // 合同变更
            if (moduletype == MODULE_CONTRACT) {
                componentid = 80401;
            }

            // 项目变更
            if (moduletype == MODULE_PROJECT) {
                switch (projecttype) {
                    case 0:
                        componentid = 80101;
                        break;
                    case 1:
                        componentid = 80101;
                        break;
                    case 3:
                        componentid = 80101;
                        break;
                    case 4:
                        componentid = 80105;
                }
            }

            return componentid;
        }

        private void setModule(int trigerid, String gjtype, long projectid) throws
                Exception {
            // The project type is looked up before the switch because both the override below and
            // getComponentid depend on it.
            projecttype = ProjectInfo.getProjectType(dbm, projectid);

            switch (trigerid) {
                case 10:
                case 11:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40411;
                    break;
                case 12:
                case 13:
                case 14:
                case 15:
                case 57:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40419;
                    this.componentid1 = 30502;
                    this.componentid2 = 90419;
                    this.componentid3 = 100419;
                    break;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 58:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40420;
                    break;
                case 21:
                case 22:
                case 23:
                    this.moduletype = MODULE_PROJECT;
                    break;
                case 24:
                case 59:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40701;
                    this.componentid1 = 31204;
                    break;
                case 27:
                case 28:
                case 60:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40208;
                    this.componentid1 = 31202;
                    break;
                case 30:
                case 31:
                case 32:
                case 33:
                case 61:
                case 101:
                case 136:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40202;
                    this.componentid1 = 31402;
                    break;
                case 34:
                case 35:
                case 63:
                case 64:
                    this.moduletype = MODULE_PROJECT;
                    // gjtype is the alert's "进度计划类型" variable. Any other value, including an empty
                    // one when the variable is missing, leaves every component id at -1.
                    if (gjtype.equalsIgnoreCase("高层计划")) {
                        this.componentid = 40202;
                        this.componentid1 = 31402;
                    } else if (gjtype.equalsIgnoreCase("任务计划")) {
                        this.componentid = 40201;
                        this.componentid2 = 90201;
                    }
                    break;
                case 36:
                case 37:
                case 38:
                case 39:
                case 40:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40201;
                    this.componentid2 = 90201;
                    this.componentid3 = 100201;
                    break;
                case 41:
                case 42:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40411;
                    this.componentid1 = 30201;
                    this.componentid3 = 100411;
                    break;
                case 43:
                case 44:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40302;
                    this.componentid1 = 30202;
                    this.componentid3 = 100302;
                    break;
                case 45:
                case 46:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 40417;
                    this.componentid1 = 30501;
                    this.componentid2 = 90417;
                    this.componentid3 = 100417;
                    break;
                case 47:
                case 48:
                case 49:
                    this.moduletype = MODULE_CONTRACT;
                    this.componentid = 70103;
                    break;
                case 51:
                    this.moduletype = MODULE_PROJECT;
                    break;
                case 71:
                case 72:
                case 73:
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 44111;
                    this.componentid3 = 104111;
                    break;
                default:
                    break;
            }

            // 触发类型大于500或为66时按是否属于项目区分模块
            if (trigerid > 500 || trigerid == 66) {
                // Applied after the switch, so for these triggers it replaces the switch's result.
                // A projectid with no live project marks the alert as contract-based with
                // component 70104.
                if (this.projecttype == -1) {
                    this.moduletype = MODULE_CONTRACT;
                    this.componentid = 70104;
                } else {
                    this.moduletype = MODULE_PROJECT;
                    this.componentid = 41301;
                    this.componentid1 = 30701;
                    this.componentid2 = -1;
                    this.componentid3 = 101301;
                }
            }
        }
    }

    /**
     * Collects users for one trigger type. tulist0 holds role candidates, FKulist holds users with
     * project access, HZulist holds summary-role users and tulist holds the final permitted users.
     * Lists only grow, so each instance serves one getUser call.
     */
    private class TrigerUser {
        private int trigerid;
        private ArrayList tulist0 = new ArrayList();
        private ArrayList FKulist = new ArrayList();
        private ArrayList HZulist = new ArrayList();
        private ArrayList tulist = new ArrayList();

        private TrigerUser(int trigerid) {
            this.trigerid = trigerid;
        }

        /**
         * With a component list, a user qualifies when one of their roles is configured for this
         * trigger and notify role and has access level of at least 1 to any listed component. With
         * an empty list the role configuration alone decides. GROUP BY keeps each user once.
         */
        private void getRoleUsrs(int notifyrole, String componentidstr) throws Exception {
            StringBuffer sql = new StringBuffer();
            Vector result;

            if (!componentidstr.equals("")) {
                sql.append(
                        "select a.userid from org_userroleinfo a, org_roleaccess b, cfg_msgnotifyrole c where a.RoleID = b.roleid");
                sql.append(" and b.roleid = c.roleid");
                sql.append(" and c.title = ").append(trigerid).append(
                        " and c.notifyrole = ").
                        append(notifyrole);
                sql.append(" and b.ComponentID in( ").append(componentidstr)
                        .
                        append(") and b.AccessLevel >= 1 ");
            } else {
                sql.append(
                        "select a.userid from org_userroleinfo a, cfg_msgnotifyrole c where a.RoleID = c.roleid");
                sql.append(" and c.title = ").append(trigerid).append(
                        " and c.notifyrole = ").
                        append(notifyrole);
            }
            sql.append(" group by a.userid");
            log.debug(sql.toString());

            result = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < result.size(); i++) {
                Hashtable hm = (Hashtable) result.get(i);

                tulist0.add(hm.get("userid".toUpperCase()).toString());
            }
        }

        /**
         * Same role query restricted to the single summary component. It does nothing when there
         * is no summary component.
         */
        private void getHZRoleUsrs(int notifyrole, String componentidstr) throws
                Exception {
            StringBuffer sql = new StringBuffer();
            Vector result;

            if (componentidstr.equals("")) {
                return;
            }

            sql.append(
                    "select a.userid from org_userroleinfo a, org_roleaccess b, cfg_msgnotifyrole c where a.RoleID = b.roleid");
            sql.append(" and b.roleid = c.roleid");
            sql.append(" and c.title = ").append(trigerid).append(
                    " and c.notifyrole = ").
                    append(notifyrole);
            sql.append(" and b.ComponentID in( ").append(componentidstr)
                    .
                    append(") and b.AccessLevel >= 1 ");

            sql.append(" group by a.userid");
            log.debug(sql.toString());

            result = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < result.size(); i++) {
                Hashtable hm = (Hashtable) result.get(i);

                HZulist.add(hm.get("userid".toUpperCase()).toString());
            }
        }


        /**
         * Finds users granted access to projectid through a role configured for this trigger and
         * notify role. Only project alerts use the result, when getModuleUsrs intersects with it.
         */
        private void getFKUsers(int notifyrole, long projectid) throws Exception {
            StringBuffer sql = new StringBuffer();
            Vector result;

            sql.append(
                    "select a.userid from pj_projectaccess a, org_role b, cfg_msgnotifyrole c where a.RoleID = b.roleid");
            sql.append(" and b.roleid = c.roleid");
            sql.append(" and c.title = ").append(trigerid).append(
                    " and c.notifyrole = ").
                    append(notifyrole);
            sql.append(" and a.projectid = ").append(projectid);

            sql.append(" group by a.userid");
            log.debug(sql.toString());

            result = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < result.size(); i++) {
                Hashtable hm = (Hashtable) result.get(i);

                FKulist.add(hm.get("userid".toUpperCase()).toString());
            }
        }

        /**
         * For project alerts, role candidates are first narrowed to users with access to the
         * project. Summary users are then added without that narrowing.
         */
        private void getModuleUsrs(String component, int moduletype, long mouleid) throws
                Exception {
            if (moduletype == MODULE_PROJECT) {
                tulist0 = filter(tulist0, FKulist);
            }

            tulist0 = combin(tulist0, HZulist);
            if (tulist0.size() == 0) {
                return;
            }

            // With no component, the collected users are accepted without any AccessChecker call.
            if (component.equals("")) {
                tulist.addAll(tulist0);
                return;
            }

            // The permission check is scoped to the alert's record, keyed "project" or "finance".
            // For MODULE_NONE the map stays empty.
            HashMap id2mouleid = new HashMap();
            switch (moduletype) {
                case MODULE_PROJECT:
                    id2mouleid.put("project", new Long(mouleid));
                    break;
                case MODULE_CONTRACT:
                    id2mouleid.put("finance", new Long(mouleid));
                    break;
                default:
                    break;
            }

            ArrayList componentlist = new ArrayList();
            // getComponent puts the parent first. A lone id is checked itself, but with children
            // present the parent is skipped and only the children are checked, for example
            // "40419,40420,40421" checks 40420 and 40421.
            String componentid[] = component.split(",");
            if (componentid.length == 1) {
                FunctionListItem li = new FunctionListItem();
                li.setComponentID(Integer.parseInt(componentid[0]));
                li.setAccessLevel(1);
                componentlist.add(li);
            } else {
                //排除最上层的请求
                for (int i = 1; i < componentid.length; i++) {
                    FunctionListItem li = new FunctionListItem();
                    li.setComponentID(Integer.parseInt(componentid[i]));
                    li.setAccessLevel(1);
                    componentlist.add(li);
                }
            }

            int userid;
            String sUserid;
            ArrayList accesslist;
            for (int i = 0; i < tulist0.size(); i++) {
                sUserid = (String) tulist0.get(i);
                userid = Integer.parseInt(sUserid);

                // 如果有多个Componentid区分各自的项目类型
                if (componentlist.size() > 1) {
                    // Each child component is checked on its own, and the first one that permits
                    // adds the user once and stops the loop, so a user needs access to any one
                    // child, not all.
                    for (int index = 0; index < componentlist.size(); index++) {
                        accesslist = new ArrayList();
                        accesslist.add(componentlist.get(index));
                        if (ac.isPermit(userid, accesslist, id2mouleid)) {
                            tulist.add(String.valueOf(userid));
                            break;
                        }
                    }

                } else if (ac.isPermit(userid, componentlist, id2mouleid)) {
                    tulist.add(String.valueOf(userid));
                }
            }
        }

        private String getComponent(int parentid) throws Exception {
            // A negative id means no component applies, and the empty result turns off component
            // filtering in the queries above.
            if (parentid < 0) {
                return "";
            }

            // Result is the parent id followed by its non-deleted direct children, for example
            // "40419,40420,40421". With no children it is just "40419".
            StringBuffer result = new StringBuffer();
            result.append(String.valueOf(parentid));

            StringBuffer sql = new StringBuffer();
            sql.append(
                    "select componentid from org_FunctionComponent where delflag = 0");
            sql.append(" and parentcomponentid = ").append(parentid);
            log.debug(sql.toString());

            Vector result1 = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < result1.size(); i++) {
                Hashtable hm = (Hashtable) result1.get(i);

                result.append(",").append(hm.get("componentid".toUpperCase())
                        .toString());
            }

            return result.toString();
        }

        private String getUser(int level, int componentid, int moduleType,
                               long mouleid,
                               int componentid_hz) throws Exception {
            StringBuffer result = new StringBuffer();
            int i;
            String compent = getComponent(componentid);
            String compent_hz = "";

            if (componentid_hz > 0) {
                compent_hz = String.valueOf(componentid_hz);
            }

            // The three lookups must finish before getModuleUsrs, which merges and filters their
            // lists. level is the notify-role code passed by setMsg.
            getRoleUsrs(level, compent);
            getHZRoleUsrs(level, compent_hz);
            getFKUsers(level, mouleid);
            getModuleUsrs(compent, moduleType, mouleid);

            for (i = 0; i < tulist.size(); i++) {
                if (result.length() > 0) {
                    result.append(",");
                }
                result.append((String) tulist.get(i));
            }

            return result.toString();
        }

        // 取并集
        private ArrayList combin(ArrayList source, ArrayList target) {
            // Union that keeps source order, then appends target items not already in source.
            // Duplicates inside target are not removed, which the GROUP BY in the queries
            // prevents.
            ArrayList res = new ArrayList();
            HashMap hm = new HashMap();
            int i;

            for (i = 0; i < source.size(); i++) {
                hm.put((String) source.get(i), (String) source.get(i));
            }

            res.addAll(source);
            for (i = 0; i < target.size(); i++) {
                if (!hm.containsKey((String) target.get(i))) {
                    res.add((String) target.get(i));
                }
            }

            return res;
        }

        // 取交集
        private ArrayList filter(ArrayList source, ArrayList target) {
            // Intersection returned in target order, for example source [1,2,3] and target [3,1,5]
            // give [3,1].
            ArrayList res = new ArrayList();
            HashMap hm = new HashMap();
            int i;

            for (i = 0; i < source.size(); i++) {
                hm.put((String) source.get(i), (String) source.get(i));
            }

            for (i = 0; i < target.size(); i++) {
                if (hm.containsKey((String) target.get(i))) {
                    res.add((String) target.get(i));
                }
            }
            return res;
        }

        // 取差集
        private String filter(String userid) {
            // Returns the ids from a comma list that are not already in tulist. For example,
            // tulist [5,7] with "7,9" gives "9". An empty input gives an empty result.
            HashMap hm = new HashMap();
            int i;

            for (i = 0; i < tulist.size(); i++) {
                hm.put((String) tulist.get(i), (String) tulist.get(i));
            }

            StringBuffer userobj = new StringBuffer();
            String u[] = userid.split(",");
            for (i = 0; i < u.length; i++) {
                if (!hm.containsKey(u[i])) {
                    if (userobj.length() > 0) {
                        userobj.append(",");
                    }
                    userobj.append(u[i]);
                }
            }

            return userobj.toString();
        }
    }

    /**
     * One alert row plus the SQL statements and mails it produces. setMsg fills sqlList and
     * mailList, and gen executes and sends them.
     */
    private class MsgAlert {
        private List sqlList = new ArrayList();
        private List mailList = new ArrayList();
        // 消息的基本信息
        private int alertid;
        private String title;
        private String content;
        private Date createdate;
        private int createusrid;
        private String createusrname;
        private int relateid;
        private String modulename;
        private int levelid;
        private int trigerid;
        private long projectid;
        private int status;
        private long contractid;
        private long resid;
        private int objtype;
        private long objid;

        private String relateperson;
        private int timetriger;
        private boolean sendmail;

        /**
         * Five escalation levels, indexed 0 to 4 by levelid. The constructor creates every element
         * so getMsg can assign their fields directly.
         */
        private LevelInfo linfo[] = new LevelInfo[5];

        public MsgAlert() {
            this.linfo[0] = new LevelInfo();
            this.linfo[1] = new LevelInfo();
            this.linfo[2] = new LevelInfo();
            this.linfo[3] = new LevelInfo();
            this.linfo[4] = new LevelInfo();
        }

        private long getMouleid(int moduletype) {
            // The id of the record the alert concerns: projectid for project alerts, contractid
            // for contract alerts, and -1 otherwise.
            long mouleid = -1;

            switch (moduletype) {
                case MODULE_PROJECT:
                    mouleid = this.projectid;
                    break;
                case MODULE_CONTRACT:
                    mouleid = this.contractid;
                    break;
                default:
                    break;
            }

            return mouleid;
        }

        private void setMsg(long msgid) throws Exception {
            MsgVarList msgvar = new MsgVarList();
            // Variables must be loaded first, because setModule reads one of them and convert
            // substitutes them into the content.
            msgvar.getVar(this.alertid);

            StringBuffer alertuserids = new StringBuffer();

            ModuleInfo mc = new ModuleInfo();
            mc.setModule(this.trigerid, msgvar.getVarVal("进度计划类型"),
                    this.projectid);
            TrigerUser tu = new TrigerUser(this.trigerid);
            // Recipients come from the notify role of the current level. levelid comes from the
            // database, or is 0 when status is 0, and must be between 0 and 4.
            alertuserids.append(tu.getUser(this.linfo[this.levelid].notifyrole,
                    mc.getComponentid(), mc.moduletype,
                    getMouleid(mc.moduletype), mc.getHZComponentid()));

            // The comma is added before related persons are appended. If none remain, the trailing
            // comma is dropped later by split, for example "5,7," becomes ids 5 and 7.
            if (alertuserids.length() != 0) {
                alertuserids.append(",");
            }
            //去掉已分配过的用户
            alertuserids.append(tu.filter(this.relateperson
                    .replace(';', ',')));
            // With no recipients at all, the alert and its variables are deleted and no message is
            // posted.
            if (alertuserids.length() == 0) {
                this.sqlList.add(
                        "delete from pj_alert where alertID=" + this.alertid);
                this.sqlList.add(
                        "delete from pj_msgvariable where alertID=" + this.alertid);
                return;
            }

            this.content = msgvar.convert(this.content);
            addMsgBoard(msgid);
            addMsgSub(alertuserids.toString(), msgid);
            if (this.sendmail) {
                // Mail recipients are the same ids separated by semicolons.
                addMail(this.title, this.content,
                        alertuserids.toString().replace(',', ';'));
            }

            //处理排程时间
            if (this.timetriger == 0) {
                // A timed alert moves from status 0 to 1 on its first send, then escalates through
                // the levels. It is deleted once sj finds no later level.
                if (this.status == 0) {
                    this.sqlList.add(
                            "update pj_alert set status=1 where alertID=" +
                                    this.alertid);
                }

                if (sj(this.createdate, this.alertid, this.levelid) >=
                        this.linfo.length) {
                    this.sqlList.add(
                            "delete from pj_alert where alertID=" + this.alertid);
                    this.sqlList.add(
                            "delete from pj_msgvariable where alertID=" +
                                    this.alertid);
                }
            } else {
                // A non-timed alert is sent once and then removed together with its variables.
                this.sqlList.add(
                        "delete from pj_alert where alertID=" + this.alertid);
                this.sqlList.add(
                        "delete from pj_msgvariable where alertID=" + this.alertid);
            }
        }

        /**
         * Same column layout as the outer addMsg, but filled from the alert. relatemsgid holds
         * alertid, and the project, contract, resource, trigger, related and object ids come from
         * the alert row.
         */
        private void addMsgBoard(long msgid) throws Exception {
            StringBuffer businessSQL = new StringBuffer();
            businessSQL.append("INSERT INTO comm_msgboard ");
            businessSQL.append(
                    "(msgid, title, publishpersonid, msgtype, publishdate,");
            businessSQL.append("publiccontent, relatemsgid, sumreply, ");
            businessSQL.append(" projectid,contractid,resid,");
            businessSQL.append(
                    "trigertype, relatedid, msgfrom, objtype, objid) ");
            businessSQL.append("VALUES (");
            businessSQL.append(msgid + ",");
            businessSQL.append("'" + escapeSql(this.title) + "',");
            businessSQL.append(this.createusrid);
            businessSQL.append(", -1,");
            businessSQL.append(DateUtil.convertDate(this.createdate) + ",");
            businessSQL.append("'" + escapeSql(this.content) + "',");
            businessSQL.append(this.alertid).append(", 0,");
            businessSQL.append(this.projectid + ",");
            businessSQL.append(this.contractid + ",");
            businessSQL.append(this.resid + ",");
            businessSQL.append(this.trigerid + ",");
            businessSQL.append(this.relateid + ",");
            businessSQL.append(1).append(", ");
            businessSQL.append(this.objtype + ",");
            businessSQL.append(this.objid).append(")");

            this.sqlList.add(businessSQL.toString());
        }

        /**
         * One unread subscription row per comma-separated user id. sqlNumber rejects any id that
         * is not a whole number.
         */
        private void addMsgSub(String userids, long msgid) throws Exception {
            Vector paramVector = null;
            String moduleRelateIds[] = userids.split(",");

            for (int i = 0; i < moduleRelateIds.length; i++) {
                StringBuffer businessSQL1 = new StringBuffer();
                businessSQL1.append("INSERT INTO comm_msgSubScribe ");
                businessSQL1.append("(msgid, subscribeperson, readflag) ");
                businessSQL1.append("VALUES (");
                businessSQL1.append(msgid + ",");
                businessSQL1.append(sqlNumber(moduleRelateIds[i]) + ",")
                        .append("0")
                        .append(")");

                this.sqlList.add(businessSQL1.toString());
            }
        }

        /**
         * Same mail layout as the outer addMail, but it names the alert's creator as the trigger
         * person and queues the mail for gen instead of sending it.
         */
        private void addMail(String title, String content, String users) throws Exception {
            String url = "";

            try {
                url = Environment.getInstance().getParameter(
                        "system.url").getValue();
                url = "<a href=\"" + url + "\">" + url + "</a>";
            } catch (Exception e) {
                log.error("获取system.url错误:" + e.getMessage());
            }

            // 取出邮件内容
            MailInfo mailinfo = new MailInfo();

            // 邮件主题
            mailinfo.setTitle("[VisualProject]" + title);

            // 邮件内容
            StringBuffer mailContent = new StringBuffer();
            mailContent.append(
                    "VisualProject系统通知,请不要回复此消息!<br>" + "\t\n");
            mailContent.append("\t\n");
            mailContent.append(
                    "点击查看详情:    " + url + "    <br>" + "\t\n");
            mailContent.append("\t\n");
            mailContent.append(
                    "-----------------------------------------------------------<br>" +
                            "\t\n");
            mailContent.append("内容:" + content + "<br>" + "\t\n");
            mailContent.append("\t\n");
            mailContent.append("触发人:" + this.createusrname);

            mailinfo.setContent(mailContent.toString());

            mailinfo.setTo(users);
            this.mailList.add(mailinfo);
        }

        /* 处理排程时间 */
        private int sj(Date createtime, int alertid, int levelid) throws Exception {
            // Searches the levels after levelid for the first one with a positive delay. Levels
            // with durday 0 are skipped.
            int i;

            for (i = levelid + 1; i < this.linfo.length; i++) {
                if (this.linfo[i].durday > 0) {
                    break;
                }
            }

            // For example, at levelid 0 with delays [0,0,3,0,5], i becomes 2, so levelID is set to
            // 2 and createDate to three days after endDate. If no level qualifies, i equals 5 and
            // the caller deletes the alert.
            if (i < this.linfo.length) {
                this.sqlList.add(
                        "update pj_alert set levelID=" + i + ",createDate=" +
                                DateUtil.convertDate(DateUtil.addDays(endDate,
                                        this.linfo[i].durday)) +
                                " where alertID=" + alertid);
            }

            return i;
        }
    }

    /**
     * Loads message variables for one alert and replaces {{name}} placeholders in text with their
     * values.
     */
    private class MsgVarList {
        private HashMap varhm = new HashMap();

        // 如果是第一条,获取所有消息
        private void getVar() throws Exception {
            // Reads pj_msgvariable for all alerts in one query and fills the generator-wide
            // varhmlist, so later alerts reuse it. A repeated name for the same alert keeps the
            // last value read.
            varhmlist = new HashMap();

            StringBuffer sql = new StringBuffer();
            sql.append(
                    "select variablename, variablevalue, alertid ");
            sql.append(" from pj_msgvariable order by alertid");

            log.debug(sql.toString());
            Vector result = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < result.size(); i++) {
                Hashtable hm = (Hashtable) result.get(i);

                Object obj = null;
                Integer key = Integer.valueOf(hm.get(
                        "alertid".toUpperCase()).toString());

                // Rows are grouped by alertid. A new inner map is created the first time an alert
                // appears, and later rows go into it.
                obj = varhmlist.get(key);
                if (obj == null) {
                    HashMap varhm = new HashMap();
                    varhm.put(hm.get("variablename".
                            toUpperCase()).toString(),
                            hm.get("variablevalue".toUpperCase()).toString());
                    varhmlist.put(key, varhm);
                } else {
                    HashMap varhm = (HashMap) obj;
                    varhm.put(hm.get("variablename".
                            toUpperCase()).toString(),
                            hm.get("variablevalue".toUpperCase()).toString());
                }
            }
        }

        // 获取一个变量的值
        private String getVarVal(String varname) {
            // A variable that is not defined yields an empty string, so its placeholder disappears
            // from the text.
            String varval = "";
            Object obj = varhm.get(varname);

            if (obj != null) {
                varval = (String) obj;
            }

            return varval;
        }

        // 获取一个消息所有的变量
        private void getVar(int alertid) throws Exception {
            // Loads all variables on first use. An alert with no variables gets an empty map
            // rather than null.
            if (varhmlist == null) {
                getVar();
            }
            this.varhm = (HashMap) varhmlist.get(new Integer(alertid));
            if (this.varhm == null) {
                this.varhm = new HashMap();
            }
        }

        // 将一个变量转化成数值
        private String convertVar(String source) {
            // source is the text after a "{{". Its part before the first "}}" is a variable name,
            // replaced by its value, and the rest goes back through convert. With no "}}", the
            // text is returned as is, so for example "x{{abc" becomes "xabc".
            StringBuffer sb = new StringBuffer();
            String s[] = source.split("\\}\\}", 2);

            if (s.length < 2) {
                return source;
            }

            sb.append(getVarVal(s[0]));
            sb.append(convert(s[1]));

            return sb.toString();
        }

        // 转化消息中的内容为数值
        private String convert(String source) {
            // Copies text up to the first "{{" and hands the rest to convertVar. Together the two
            // methods recurse once per placeholder, for example "A{{n}}B{{m}}" with n=1 becomes
            // "A1B" plus m's value.
            StringBuffer sb = new StringBuffer();
            String s[] = source.split("\\{\\{", 2);

            sb.append(s[0]);
            if (s.length > 1) {
                sb.append(this.convertVar(s[1]));
            }

            return sb.toString();
        }
    }
}
