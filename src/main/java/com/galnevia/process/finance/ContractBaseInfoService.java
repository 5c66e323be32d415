/*
 * Dispatches contract commands by action name: listing contracts through saved user filters,
 * reading one contract with its traits, roles and workflow lists, adding, updating, deleting,
 * listing by project and importing. Each branch reads inputs from the request's data map, calls
 * DAOs and direct queries on the inherited dbm, and returns a HashMap set on one CommandResponse.
 * Add, update and delete also keep a folder named after the contract's name and code under the
 * configured FileManagerPath in step with the database, and changeContractName computes the folder
 * move and file-record path rewrite used on update. requireNumericId checks ids before they are
 * concatenated into SQL text.
 */
package com.galnevia.process.finance;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.ContractAccessDAO;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.finance.dao.ContractIncomeDAO;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.web.utils.StringConvert;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ContractBaseInfoService extends AbstractService {
    /**
     * Shared by all instances; the class writes to it only in service, for an unknown action name
     * and for any caught exception.
     */
    private static ILogger log = LoggerManager.getInstance().create(ContractBaseInfoService.class.getName());

    public ContractBaseInfoService() {
    }

    /**
     * Routes on req.getActionName() through an if/else chain. Every branch fills the same response
     * object, so getSearchContract's early return and the common return at the end hand back the
     * same thing. An exception thrown in any branch is logged, and its message becomes the retMsg
     * with failFlag set. A caller therefore sees a failed response rather than a thrown exception.
     * An unrecognised action name also yields failFlag true, with the name quoted in the message.
     */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest req = (CommandRequest)command;
        CommandResponse response = new CommandResponse();

        String actionName = req.getActionName();
        HashMap data = req.getData();

        // The caller's id as a string. Several branches pass it to Integer.parseInt, so a
        // non-numeric id fails those branches through the outer catch.
        String ParamUserID = req.getUserInfo().getUserID();

        try {
            // Prepares data for the search form: trait definitions queried with contract id 0,
            // workflow status and type lists, and an optional display flag. No contracts are
            // fetched here.
            if (actionName.equals("getSearchContract")) {
                String characTableName = "fin_contractcharac";
                // The fragment ends at "characid=" and is handed to CharacDAO unfinished.
                // getContractInfo builds the same fragment with a real contract id in place of 0.
                String characMainName = "where contractid=0 and characid=";
                Map u = (Map)data.get("userFilter");

                String parentID = null;

                CharacDAO characDAO = new CharacDAO();

                //查询维度
                ArrayList traitList = characDAO.getTrait(this.dbm, "CONTRACT", 0L, characTableName, characMainName, u);

                HashMap hashMap = new HashMap();
                hashMap.put("traitList", traitList);

                ContractAccessDAO caDao = new ContractAccessDAO();

                String flowid = (String)data.get("flowid");
                String stepid = (String)data.get("stepid");
                String DomainID = (String)data.get("domainID");

                String channel = (String)data.get("channel");
                String ContractID = (String)data.get("contractID");
                // The display flag is computed only for the "mainpage" channel. In that case
                // flowid and stepid must be present and numeric: Integer.parseInt throws
                // NumberFormatException on null or text, and the whole action then fails.
                if ((channel != null) && (channel.equals("mainpage"))) {
                    String funcChk = caDao.getDisplayFlag(this.dbm, ContractID, Integer.parseInt(flowid), Integer.parseInt(stepid), DomainID);
                    hashMap.put("displayFlag", funcChk);
                }
                WorkFlowDAO workFlowDao = new WorkFlowDAO();
                // Status and type lists are fetched for object id "9", the same object id that
                // getContractInfo writes into its own inline SQL.
                ArrayList statuslist = workFlowDao.getStatuslist(this.dbm, "9");
                ArrayList typelist = workFlowDao.getTypelist(this.dbm, "9");
                hashMap.put("statlist", statuslist);
                hashMap.put("typelist", typelist);
                response.setData(hashMap);

                return response;
            }if (actionName.equals("getContractList"))
            {
                Integer currentPage;
                // toString is called directly, so a request without contractType or contractID
                // fails with NullPointerException before any query runs.
                String contractType = data.get("contractType").toString();

                String contractID = data.get("contractID").toString();
                // Cast without a null check. A value of 0 or below is replaced by page 1 when the
                // search is called.
                currentPage = (Integer)data.get("currentPage");
                Integer pageTotal = new Integer(0);

                String displayType = (String)data.get("displayType");
                UserSort userSort = new UserSort();

                // Loads the user's panel settings for object type "2", using the requested sort
                // and display type. Its getSort() later decides the order of the search results.
                Userpanel userpanel = userSort.getUserpanelByObjtype(this.dbm, "2", Integer.parseInt(ParamUserID), (String)data.get("sort"), displayType);

                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();

                List level = dao.getContractLevel(this.dbm);

                List contractList = new ArrayList();
                HashMap hashMap = new HashMap();

                String userFilterid = (String)data.get("searchByFilterid");

                UserFilter userFilter = new UserFilter();

                // Filter id resolution happens in three steps. Example: searchByFilterid ""
                // becomes "0"; the user's last accessed filter for type 2 is then looked up; if
                // that returns null or "0", the fixed id "118" is used. A request carrying "512"
                // skips both fallbacks.
                if ((userFilterid == null) || (userFilterid.equals(""))) userFilterid = "0";

                if (userFilterid.equals("0")) {
                    userFilterid = userFilter.getLastaccessedUserFilter(this.dbm, Integer.parseInt(ParamUserID), 2);
                }

                if ((userFilterid == null) || (userFilterid.equals("0"))) {
                    userFilterid = "118";
                }
                if (userFilterid != null)
                {
                    // Integer.parseInt needs the resolved id to be numeric, whether it came from
                    // the request or from the last-accessed lookup.
                    Map userfilterMap = userFilter.getFiltercondMapList(this.dbm, Integer.parseInt(userFilterid));

                    // Stores the chosen id as last accessed, so the next request without
                    // searchByFilterid starts from the same filter.
                    userFilter.lastaccessedUserFilter(this.dbm, Integer.parseInt(ParamUserID), 2, userFilterid);

                    ContractBaseInfoVO vo = new ContractBaseInfoVO();
                    // Only ids above 500 copy saved conditions into the value object. Example:
                    // with id 118 the VO stays empty and the search depends on the tag conditions
                    // and the id; with id 612 every listed field is copied. Missing text
                    // conditions become "", the two flags become "0", and missing fees become 0.0.
                    // A fee that is present must parse as a double, or the action fails.
                    if (Integer.parseInt(userFilterid) > 500) {
                        vo.setContractName(userfilterMap.get("contractName") == null ? "" : userfilterMap.get("contractName").toString());

                        vo.setContractCode(userfilterMap.get("contractCode") == null ? "" : userfilterMap.get("contractCode").toString());

                        vo.setContractTypeID(userfilterMap.get("contractTypeID") == null ? "" : userfilterMap.get("contractTypeID").toString());

                        vo.setContractSortID(userfilterMap.get("contractSortID") == null ? "" : userfilterMap.get("contractSortID").toString());

                        vo.setFinstatus(userfilterMap.get("finstatus") == null ? "" : userfilterMap.get("finstatus").toString());

                        vo.setPartA(userfilterMap.get("partA") == null ? "" : userfilterMap.get("partA").toString());

                        vo.setPartB(userfilterMap.get("partB") == null ? "" : userfilterMap.get("partB").toString());

                        vo.setEnduser(userfilterMap.get("enduser") == null ? "" : userfilterMap.get("enduser").toString());

                        vo.setStartDate(userfilterMap.get("startDate") == null ? "" : userfilterMap.get("startDate").toString());

                        vo.setEndDate(userfilterMap.get("endDate") == null ? "" : userfilterMap.get("endDate").toString());

                        // The saved moneyTypeID condition is stored in the VO's totalCurrent
                        // field.
                        vo.setTotalCurrent(userfilterMap.get("moneyTypeID") == null ? "" : userfilterMap.get("moneyTypeID").toString());

                        vo.setDepartmentName(userfilterMap.get("departmentName") == null ? "" : userfilterMap.get("departmentName").toString());

                        vo.setSumFeeflag(userfilterMap.get("sumFeeflag") == null ? "0" : userfilterMap.get("sumFeeflag").toString());

                        vo.setSubscribeDateflag(userfilterMap.get("subscribeDateflag") == null ? "0" : userfilterMap.get("subscribeDateflag").toString());

                        vo.setSumFee1(userfilterMap.get("sumFee1") == null ? 0.0D : Double.parseDouble(userfilterMap.get("sumFee1").toString()));

                        vo.setSumFee2(userfilterMap.get("sumFee2") == null ? 0.0D : Double.parseDouble(userfilterMap.get("sumFee2").toString()));

                        vo.setDate1(userfilterMap.get("date1") == null ? "" : userfilterMap.get("date1").toString());

                        vo.setDate2(userfilterMap.get("date2") == null ? "" : userfilterMap.get("date2").toString());

                        vo.setAreaStr(userfilterMap.get("area") == null ? "" : userfilterMap.get("area").toString());

                        vo.setCallingStr(userfilterMap.get("calling") == null ? "" : userfilterMap.get("calling").toString());

                        vo.setPrincipalName(userfilterMap.get("principalName") == null ? "" : userfilterMap.get("principalName").toString());

                        vo.setDescription(userfilterMap.get("description") == null ? "" : userfilterMap.get("description").toString());

                        vo.setRelatePJ(userfilterMap.get("relatePJ") == null ? "" : userfilterMap.get("relatePJ").toString());
                    }

                    // This may be null when the saved filter has no characList entry; it is passed
                    // on unchanged.
                    List tagcondList = (List)userfilterMap.get("characList");

                    // The result array holds the contract list at index 0 and an Integer at index
                    // 1, which is returned as pageTotal.
                    Object[] objs = dao.searchContractList(this.dbm, vo, ParamUserID, tagcondList, userpanel.getSort(), currentPage.intValue() > 0 ? currentPage.intValue() : 1, userFilterid);

                    contractList = (List)objs[0];
                    pageTotal = (Integer)objs[1];
                }

                // Returns every type-2 filter of the caller, so the page can offer them alongside
                // the results.
                hashMap.put("userFilters", userFilter.getUserFiltersAll(this.dbm, Integer.parseInt(ParamUserID), 2));
                hashMap.put("level", level);
                hashMap.put("contractList", contractList);
                hashMap.put("userpanel", userpanel);
                hashMap.put("pageTotal", pageTotal);
                // getAllsum and getActualsum take no arguments, so they read values held by this
                // dao instance after searchContractList has run on it. The third figure is their
                // difference. Example: 1000 and 250 give "750.00"; the pattern "#,##0.00" turns
                // 1234567.5 into "1,234,567.50".
                hashMap.put("allsumfee", StringConvert.numberFormat(dao.getAllsum(), "#,##0.00"));

                hashMap.put("actualsumfee", StringConvert.numberFormat(dao.getActualsum(), "#,##0.00"));

                hashMap.put("shousumfee", StringConvert.numberFormat(dao.getAllsum() - dao.getActualsum(), "#,##0.00"));

                response.setData(hashMap);
                response.setRetMsg("获取合同列表成功");
            }
            else if ((actionName.equals("getContractInfo")) || (actionName.equals("getMainPageContractInfo"))) {
                String contractID = data.get("contractID").toString();
                boolean newInput = false;
                // When contractID is "0" and a non-zero parentID is given, the parent contract is
                // loaded as a template for a new child contract. Example: contractID "0" with
                // parentID "42" reads contract 42, then takes the newInput path below.
                if ((contractID.equals("0")) && (data.get("parentID") != null) && (!data.get("parentID").toString().equals("0"))) {
                    contractID = (String)data.get("parentID");
                    newInput = true;
                }
                // Validated here because the id is later concatenated into the trait WHERE
                // fragment.
                contractID = requireNumericId(contractID);

                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();

                ContractBaseInfoVO vo = dao.getContractInfo(this.dbm, contractID);

                // Runs before any reset, so in the newInput case the parent's role list is
                // returned for the new child.
                List roleList = dao.getContractRoleInfo(this.dbm, contractID);

                HashMap hashMap = new HashMap();

                // Clears the parent's identifying, date and money fields so the form opens as a
                // blank child that keeps only the parent's remaining attributes. The parent is
                // recorded as parentContractID. contractID becomes "0" afterwards, so traits and
                // the display flag below are read for id 0, not for the parent.
                if (newInput) {
                    vo.setContractID("0");
                    vo.setActualDate("");
                    vo.setActualfee(0.0D);
                    vo.setArrearage(0.0D);
                    vo.setContractCode("");
                    vo.setContractName("");
                    vo.setDescription("");
                    vo.setEndDate("");
                    vo.setModifyDate("");
                    vo.setModifyPerson("");
                    vo.setOrigialCapital(0.0D);
                    vo.setParentContractID((String)data.get("parentID"));
                    vo.setRemark("");
                    vo.setStartDate("");
                    vo.setSubscribeDate("");
                    vo.setSubscribeName("");
                    vo.setSumFee(0.0D);
                    vo.setWarpFee(0.0D);
                    vo.setFinstatus("");

                    contractID = "0";
                }

                hashMap.put("contractInfo", vo);

                String characTableName = "fin_contractcharac";
                String characMainName = "where contractid=" + contractID + " and characid=";

                CharacDAO characDAO = new CharacDAO();

                // Returns two lists: index 0 holds the trait list and index 1 holds the trait info
                // list.
                ArrayList[] traitList = characDAO.getTrait1(this.dbm, "CONTRACT", Long.parseLong(contractID), characTableName, characMainName);

                ArrayList traitList2 = traitList[0];
                ArrayList traitInfoList = traitList[1];

                hashMap.put("traitList", traitList2);
                hashMap.put("traitInfoList", traitInfoList);

                hashMap.put("contractRoleInfo", roleList);

                //状态和状态组
                List typelist = new ArrayList();
                // Lists the non-deleted workflow classes for object id 9, ordered by name. Each
                // row becomes a map with vid, vname and vdef. The row Hashtables are keyed by
                // upper-case column names, and a null value in any of the three columns throws on
                // toString.
                StringBuffer t_sql = new StringBuffer();
                t_sql.append("select distinct a.classid, a.classname,a.defaultstatid");
                t_sql.append(" from workprocess a");
                t_sql.append(" where a.delFlag = 0");
                t_sql.append(" and a.objectid=").append(9);
                t_sql.append(" order by a.classname");
                try {
                    List tlist = this.dbm.executeQueryVector3(t_sql.toString());
                    for (int j = 0; j < tlist.size(); j++) {
                        Hashtable ht = (Hashtable)tlist.get(j);
                        HashMap m = new HashMap();
                        String vid = ht.get("CLASSID").toString();
                        String vname = ht.get("CLASSNAME").toString();
                        String vdef = ht.get("DEFAULTSTATID").toString();
                        m.put("vid", vid);
                        m.put("vname", vname);
                        m.put("vdef", vdef);
                        typelist.add(m);
                    }
                }
                catch (Exception ex) {
                    throw ex;
                }
                List statlist = new ArrayList();

                StringBuffer s_sql = new StringBuffer();
                // NVL gives the description a fallback value. The row is then read under the
                // upper-case alias DESCRIPTION, and each row becomes a map with vid, vname and
                // vdes.
                s_sql.append("select distinct a.statid, a.statname, NVL(a.description, '') description");
                s_sql.append(" from workprocess_stat a");
                s_sql.append(" where a.delFlag = 0");
                s_sql.append(" and a.objectid=").append(9);
                s_sql.append(" order by a.statname");

                try {
                    List slist = this.dbm.executeQueryVector3(s_sql.toString());
                    for (int k = 0; k < slist.size(); k++) {
                        Hashtable ht = (Hashtable)slist.get(k);
                        HashMap m = new HashMap();
                        String vid = ht.get("STATID").toString();
                        String vname = ht.get("STATNAME").toString();
                        String vdes = ht.get("DESCRIPTION").toString();
                        m.put("vid", vid);
                        m.put("vname", vname);
                        m.put("vdes", vdes);
                        statlist.add(m);
                    }
                }
                catch (Exception ex) {
                    throw ex;
                }
                hashMap.put("statlist", statlist);
                hashMap.put("typelist", typelist);

                ContractAccessDAO caDao = new ContractAccessDAO();

                String flowid = (String)data.get("flowid");
                String stepid = (String)data.get("stepid");
                String DomainID = (String)data.get("domainID");

                String channel = (String)data.get("channel");
                // Here contractID is the resolved id, which is "0" for a new child, rather than
                // the raw request value.
                if ((channel != null) && (channel.equals("mainpage"))) {
                    String funcChk = caDao.getDisplayFlag(this.dbm, contractID, Integer.parseInt(flowid), Integer.parseInt(stepid), DomainID);
                    hashMap.put("displayFlag", funcChk);
                }

                response.setData(hashMap);
                response.setRetMsg("获取合同信息成功");
            }
            else if (actionName.equals("addContractInfo")) {
                // Creates a contract. The document folder is made first, then the base row, then
                // traits and roles, and finally one notification batch for all roles.
                ContractBaseInfoVO vo = (ContractBaseInfoVO)data.get("contractInfo");

                List characList = (List)data.get("characList");
                String FileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
                // The folder name is "<name>(<code>)" under the configured project-document
                // folder. Its canonical path must lie strictly inside that folder, or the action
                // fails before anything is created. Example: a name containing "../.." that
                // resolves outside the folder is rejected with the name-or-code message.
                File file = new File(FileManagerPath + "/文档管理/项目文档/" + vo.getContractName() + "(" + vo.getContractCode() + ")");
                String docRoot = new File(FileManagerPath + "/文档管理/项目文档").getCanonicalPath();
                if (!file.getCanonicalPath().startsWith(docRoot + File.separator)) {
                    throw new Exception("合同名称或编号无效");
                }
                new FileSearch().createFile(file.getCanonicalPath(), true);
                // The stored modifier is always the caller, whatever the incoming VO carried.
                vo.setModifyPerson(req.getUserInfo().getUserID());

                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();

                // Returns the new contract id as a string. It must be numeric, because
                // Long.parseLong is applied to it for the traits and the messages.
                String contractID = dao.addContractInfo(this.dbm, vo);

                dao.addCharac(this.dbm, Long.parseLong(contractID), characList);

                List roleList = (List)data.get("contractRoleList");
                // roleList must be non-null; it is both stored and iterated below.
                dao.addContractRole(this.dbm, roleList, contractID);

                List mylist = new ArrayList();
                for (int k = 0; k < roleList.size(); k++)
                {
                    RoleAccessVO md = (RoleAccessVO)roleList.get(k);
                    Hashtable<String, String> htc = new Hashtable();

                    // The role id is checked as numeric before being placed inside the quoted SQL
                    // literal.
                    String roleName = this.dbm.executeQueryString("select roleName from org_role where roleid='" + requireNumericId(String.valueOf(md.getRoleID())) + "'");

                    htc.put("角色类型", "命名");
                    htc.put("角色", roleName);
                    htc.put("业务对象", vo.getContractName());

                    // addSystemMsg returns a collection of statements for one role entry. They are
                    // collected rather than run, and the role's modifyPerson, converted to int, is
                    // passed as the sender.
                    mylist.addAll(new SystemMsgManager().addSystemMsg(this.dbm, new Long(md.getModifyPerson()).intValue(), "权限变动", 157, md.getUserID(), 0L, Long.parseLong(contractID), 0L, String.valueOf(md.getUserID()), htc));
                }

                // Runs every collected message statement in one batch, after the roles have been
                // stored.
                this.dbm.executeBatch(mylist);

                HashMap hashMap = new HashMap();
                hashMap.put("contractID", String.valueOf(contractID));

                ContractAccessDAO caDao = new ContractAccessDAO();

                String flowid = (String)data.get("flowid");
                String stepid = (String)data.get("stepid");
                String DomainID = (String)data.get("domainID");

                String channel = (String)data.get("channel");
                if ((channel != null) && (channel.equals("mainpage"))) {
                    String funcChk = caDao.getDisplayFlag(this.dbm, contractID, Integer.parseInt(flowid), Integer.parseInt(stepid), DomainID);
                    hashMap.put("displayFlag", funcChk);
                }

                response.setData(hashMap);
                response.setRetMsg("添加合同基本信息成功");
            }
            else if (actionName.equals("updateContractInfo")) {
                ContractBaseInfoVO vo = (ContractBaseInfoVO)data.get("contractInfo");

                // Must run before updateContractInfo, because it compares the stored name and code
                // with the new ones. It returns the path-rewrite SQL and the old and new folder
                // paths, which are all null when nothing changed.
                String[] fileManagerSqlPath = changeContractName(this.dbm, vo.getContractID(), vo.getContractName(), vo.getContractCode());

                vo.setModifyPerson(req.getUserInfo().getUserID());
                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();
                dao.updateContractInfo(this.dbm, vo, fileManagerSqlPath);
                new ContractIncomeDAO().updateWarp(this.dbm, vo.getContractID());

                List characList = (List)data.get("characList");
                // Long.parseLong requires the VO's contract id to be numeric.
                dao.updateCharac(this.dbm, Long.parseLong(vo.getContractID()), characList);

                List roleList = (List)data.get("contractRoleList");

                List mylist = new ArrayList();
                for (int k = 0; k < roleList.size(); k++)
                {
                    RoleAccessVO md = (RoleAccessVO)roleList.get(k);

                    // Counts existing access rows for this contract, user and role, restricted to
                    // roles with namedrole=0. An entry with a match gets no message. The count
                    // runs before deleteContractRole and addContractRole, so it reflects access as
                    // it stood before this update.
                    int roleCount = this.dbm.executeQueryInt("select count(*) from fin_contractAccess where contractID=" + requireNumericId(vo.getContractID()) + " and roleid in (select roleid from org_role where namedrole=0) and userid=" + requireNumericId(String.valueOf(md.getUserID())) + " and roleid=" + requireNumericId(String.valueOf(md.getRoleID())));

                    if (roleCount != 0) continue;
                    Hashtable htc = new Hashtable();

                    String roleName = this.dbm.executeQueryString("select roleName from org_role where roleid='" + requireNumericId(String.valueOf(md.getRoleID())) + "'");

                    htc.put("角色类型", "命名");
                    htc.put("角色", roleName);
                    htc.put("业务对象", vo.getContractName());

                    mylist.addAll(new SystemMsgManager().addSystemMsg(this.dbm, new Long(md.getModifyPerson()).intValue(), "权限变动", 157, md.getUserID(), 0L, Long.parseLong(vo.getContractID()), 0L, String.valueOf(md.getUserID()), htc));
                }

                // Roles are replaced as a whole: all roles of the contract are deleted, then the
                // submitted list is added.
                dao.deleteContractRole(this.dbm, vo.getContractID());
                dao.addContractRole(this.dbm, roleList, vo.getContractID());

                this.dbm.executeBatch(mylist);

                HashMap hashMap = new HashMap();

                ContractAccessDAO caDao = new ContractAccessDAO();

                String flowid = (String)data.get("flowid");
                String stepid = (String)data.get("stepid");
                String DomainID = (String)data.get("domainID");

                String channel = (String)data.get("channel");
                // The display flag uses the request's top-level contractID key, not the id inside
                // the submitted VO.
                String ContractID = (String)data.get("contractID");
                if ((channel != null) && (channel.equals("mainpage"))) {
                    String funcChk = caDao.getDisplayFlag(this.dbm, ContractID, Integer.parseInt(flowid), Integer.parseInt(stepid), DomainID);
                    hashMap.put("displayFlag", funcChk);
                }
                response.setData(hashMap);
                response.setRetMsg("更新合同基本信息成功");
            }
            else if (actionName.equals("deleteContractInfo")) {
                // The delete is gated on the caller's function entry "70101". An entry with access
                // level below 2 returns "cannotwrite" and deletes nothing. A missing entry (null)
                // lets the delete proceed.
                AccessChecker accl = AccessChecker.getInstance();
                accl.setDBM(this.dbm);

                FunctionListItem fvo = (FunctionListItem)accl.getUserFuncList(Integer.parseInt(ParamUserID)).get("70101");

                HashMap returnMap = new HashMap();
                if ((fvo != null) && (fvo.getAccessLevel() < 2)) {
                    returnMap.put("ret", "cannotwrite");
                }
                else {
                    String contractID = requireNumericId(data.get("contractID").toString());
                    String sql = "";
                    ContractBaseInfoDAO dao = new ContractBaseInfoDAO();
                    // The loop keeps the last matching row. If no row matches, both values stay
                    // null and the folder path becomes "null(null)".
                    Vector<Hashtable> vec = this.dbm.executeQueryVector3("select contractname,contractcode from fin_cbs_baseinfo where contractid='" + contractID + "'");

                    Hashtable htf = null;
                    String contractName = null; String contractCode = null;
                    for (Iterator iter = vec.iterator(); iter.hasNext(); ) {
                        htf = (Hashtable)iter.next();
                        contractName = (String)htf.get("CONTRACTNAME");
                        contractCode = (String)htf.get("CONTRACTCODE");
                    }

                    String FileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
                    File file = new File(FileManagerPath + "/文档管理/项目文档/" + contractName + "(" + contractCode + ")");
                    // The contract row is deleted first, then its folder, then the pj_fileinfo
                    // rows with relateobjecttype 2 for this contract. An exception in a later step
                    // reaches the outer catch, so data is never set on the response.
                    dao.deleteContractInfo(this.dbm, contractID);
                    returnMap.put("ret", "succ");
                    new FileSearch().deleteDirs(file.getCanonicalPath());

                    sql = "delete from pj_fileinfo where relateobjecttype='2'  and  busiobjectid='" + contractID + "'";
                    this.dbm.update(sql);
                }

                response.setData(returnMap);
            }
            else if (actionName.equals("searchContractList")) {
                // Stores the submitted conditions as a user filter; this branch returns no
                // contracts. With isFilter "1" it saves a named filter and returns refreshed
                // filter lists. Otherwise it stores a search filter and the data map stays empty.
                ContractBaseInfoVO vo = (ContractBaseInfoVO)data.get("contractInfo");

                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();
                List characList = (List)data.get("characList");

                HashMap hashMap = new HashMap();

                String rela = (String)data.get("relatePJ");

                // Object.equals is called on whatever value isFilter holds, so only a String "1"
                // selects the named-filter path.
                if ((data.get("isFilter") != null) && (data.get("isFilter").equals("1")))
                {
                    Hashtable ht = buildHT(data, rela);

                    UserFilter userFilter = new UserFilter();
                    String xml = userFilter.getFiltercondXML(ht);

                    int bobjtype = 2;
                    String filterid = (String)data.get("filterid");
                    // A non-empty filterid other than "0" updates that filter in place; otherwise
                    // a new filter of type 2 is added for the caller.
                    if ((filterid != null) && (!filterid.equals("")) && (!filterid.equals("0")))
                        userFilter.updateUserFilter(this.dbm, filterid, (String)data.get("filtername"), (String)data.get("filterdescription"), xml);
                    else {
                        userFilter.addUserFilter(this.dbm, Integer.parseInt(ParamUserID), bobjtype, (String)data.get("filtername"), (String)data.get("filterdescription"), xml);
                    }

                    hashMap.put("userFilters", userFilter.getUserFiltersA(this.dbm, Integer.parseInt(ParamUserID), 2));
                    hashMap.put("userFiltersSub", userFilter.getUserFiltersSub(this.dbm, Integer.parseInt(ParamUserID), 2));
                }
                else {
                    Hashtable ht = buildHT(data, rela);
                    UserFilter FT = new UserFilter();
                    String xml = FT.getFiltercondXML(ht);
                    FT.addSearcHUserFilter(this.dbm, Integer.parseInt(ParamUserID), 2, "查询结果", "", xml);
                }

                response.setData(hashMap);
                response.setRetMsg("");
            }
            else if (actionName.equals("projectContractList")) {
                String projectID = data.get("projectID").toString();

                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();

                // Uses the overload that takes an extra 0, unlike the no-argument call in
                // getContractList.
                List level = dao.getContractLevel(this.dbm, 0);

                List contractList = dao.projectContractList(this.dbm, projectID);

                HashMap hashMap = new HashMap();

                hashMap.put("level", level);
                hashMap.put("contractList", contractList);
                response.setData(hashMap);
                response.setRetMsg("");
            } else if (actionName.equals("importContract")) {
                ArrayList myList = (ArrayList)data.get("contractInfoList");
                // The importing user comes from the data map's userID, not from ParamUserID, and
                // it must be numeric.
                String userID = data.get("userID").toString();

                ContractBaseInfoDAO dao = new ContractBaseInfoDAO();

                dao.importContractInfo(this.dbm, myList, Integer.parseInt(userID));

                response.setData(new HashMap());
                response.setRetMsg("");
            } else {
                log.error("无效的动作名称[" + actionName + "]");
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
            }
        } catch (Exception ex) {
            // Both the message and toString are logged, because getMessage alone can be null.
            log.error("ContractBaseInfoService [message]" + ex.getMessage() + " [String]" + ex.toString());

            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);
        }

        return response;
    }

    /**
     * Checks the id only through Long.parseLong and returns the original string unchanged. Null,
     * "", "12a" or a value beyond the long range throw NumberFormatException. A sign is accepted,
     * so "-5" passes, and "007" passes and stays "007".
     */
    private static String requireNumericId(String id)
    {
        Long.parseLong(id);
        return id;
    }

    /**
     * Copies search conditions from the request into a Hashtable for getFiltercondXML. A Hashtable
     * rejects null values, so isCharac, the contract text fields, moneyTypeID, departmentName, the
     * two flags and rela must all be present, or put throws NullPointerException. characList and
     * the entries from sumFee1 down have defaults, and startDate and endDate are always stored as
     * "".
     */
    private Hashtable buildHT(HashMap data, String rela)
    {
        Hashtable ht = new Hashtable();
        ht.put("isCharac", (String)data.get("isCharac"));

        if (data.get("characList") == null) {
            ht.put("characList", new ArrayList());
        } else {
            ht.put("characList", (List)data.get("characList"));
        }
        ht.put("contractName", (String)data.get("contractName"));

        ht.put("contractCode", (String)data.get("contractCode"));

        ht.put("contractTypeID", (String)data.get("contractTypeID"));

        ht.put("contractSortID", (String)data.get("contractSortID"));

        ht.put("finstatus", (String)data.get("finstatus"));

        ht.put("partA", (String)data.get("partA"));

        ht.put("partB", (String)data.get("partB"));

        ht.put("enduser", (String)data.get("enduser"));

        ht.put("startDate", "");

        ht.put("endDate", "");

        ht.put("moneyTypeID", (String)data.get("moneyTypeID"));

        ht.put("departmentName", (String)data.get("departmentName"));

        ht.put("relatePJ", rela);

        ht.put("sumFeeflag", (String)data.get("sumFeeflag"));

        ht.put("subscribeDateflag", (String)data.get("subscribeDateflag"));
        ht.put("sumFee1", data.get("sumFee1") == null ? "0" : (String)data.get("sumFee1"));

        ht.put("sumFee2", data.get("sumFee2") == null ? "0" : (String)data.get("sumFee2"));

        ht.put("date1", data.get("date1") == null ? "" : (String)data.get("date1"));

        ht.put("date2", data.get("date2") == null ? "" : (String)data.get("date2"));

        ht.put("area", data.get("area") == null ? "" : (String)data.get("area"));

        ht.put("calling", data.get("calling") == null ? "" : (String)data.get("calling"));

        ht.put("principalName", data.get("principalName") == null ? "" : (String)data.get("principalName"));

        ht.put("description", data.get("description") == null ? "" : (String)data.get("description"));

        return ht;
    }

    // Returns {file path update SQL, old folder path, new folder path}; all null when name and code are unchanged
    public String[] changeContractName(DBManager dbm, String contractID, String ContractName, String ContractCode) throws Exception
    {
        // All three slots start as null and stay null when neither the name nor the code changes.
        String[] sql = new String[3];
        sql[0] = null;
        sql[1] = null;
        sql[2] = null;

        String sql2 = "";
        contractID = requireNumericId(contractID);
        // The id was checked above, because it is placed inside the quoted literal.
        Vector<Hashtable> vec = dbm.executeQueryVector3("select contractname,contractcode from fin_cbs_baseinfo where contractid='" + contractID + "'");

        Hashtable htf = null;
        String contractName = null; String contractCode = null;
        // Keeps the last row. If no row matches, contractName stays null and the comparison below
        // throws NullPointerException.
        for (Iterator iter = vec.iterator(); iter.hasNext(); ) {
            htf = (Hashtable)iter.next();
            contractName = (String)htf.get("CONTRACTNAME");
            contractCode = (String)htf.get("CONTRACTCODE");
        }

        // Comparison is exact and case-sensitive, and a change to either the name or the code is
        // enough. Example: code "A1" changed to "A2" with the same name triggers a rename.
        if ((!contractName.equals(ContractName)) || (!contractCode.equals(ContractCode)))
        {
            String FileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            File old = new File(FileManagerPath + "/文档管理/项目文档/" + contractName + "(" + contractCode + ")");

            File newFile = new File(FileManagerPath + "/文档管理/项目文档/" + ContractName + "(" + ContractCode + ")");
            String docRoot = new File(FileManagerPath + "/文档管理/项目文档").getCanonicalPath();
            // This is the same containment rule used on add; only the new folder is checked.
            if (!newFile.getCanonicalPath().startsWith(docRoot + File.separator)) {
                throw new Exception("合同名称或编号无效");
            }

            String sysPath = "";
            try {
                sysPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
            } catch (SystemConfigException ex) {
                ex.printStackTrace();
            }

            // Builds each path relative to FileManagerPath, with slashes normalised and quotes
            // doubled. The old folder prefix of every pj_fileinfo row for this contract is then
            // swapped for the new one. Example: with sysPath "/data", old folder "/data/p/A(1)"
            // and new "/data/p/B(2)", the old relative path "/p/A(1)" has length 7, so substr
            // starts at 8. A row "/p/A(1)/sub" then becomes "/p/B(2)" plus "/sub".
            sql2 = "update pj_fileinfo set parentpath='" + newFile.getCanonicalPath().replaceAll("\\\\", "/").substring(sysPath.length()).replace("'", "''") + "' || nvl(substr(parentpath," + (old.getCanonicalPath().replaceAll("\\\\", "/").substring(sysPath.length()).length() + 1) + "),'') where relateobjecttype='2' and  busiobjectid='" + contractID + "'";

            sql[0] = sql2;
            // Canonical old and new folder paths are returned with the SQL; updateContractInfo
            // receives all three.
            sql[1] = old.getCanonicalPath();
            sql[2] = newFile.getCanonicalPath();
        }

        return sql;
    }
}
