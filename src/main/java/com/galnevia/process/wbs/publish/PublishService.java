/*
 * Handles command requests for publish items (计划项) by dispatching on the request's action name to
 * paged listing, insert, delete, single-item load, dynamic-attribute load, menu permissions and
 * search. Each branch works through a PublishDAO built over the inherited dbm. Most branches
 * combine the DAO results with permission flags from AccessChecker and with status and type lists
 * from WorkFlowDAO for object type "119", then put everything into a HashMap on the response.
 * Permission levels come from the user's function entry "80106" and from the per-item codes
 * "120401" to "120405". Any exception inside the dispatch becomes a failed response that carries
 * the exception message.
 */
package com.galnevia.process.wbs.publish;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.publish.dao.PublishDAO;
import com.galnevia.process.wbs.publish.vo.PublishVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 计划项管理Service层
 */

public class PublishService extends AbstractService {
    /** 初始化Log日志 */
    private static ILogger log = LoggerManager.getInstance().create(PublishService.class.getName());

    /**
     * The cast of cmd happens before the try block, so a command that is not a CommandRequest
     * throws a ClassCastException out of this method instead of producing a failed response.
     */
    @Override
    public CommandResponse service(Command cmd) throws CommandException {

        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        // Request values arrive as Strings, and numeric ones are parsed with Integer.parseInt
        // inside the try, so a missing or non-numeric userID, pageSize or currentPage ends in the
        // failure response. A null actionName likewise fails at the first equals call.
        HashMap reqInfo = request.getData();

        try
        {
            // A new DAO is created for each call. getPageTotal takes no query arguments and is
            // read only after getPublishList has run on this same instance, so keep both calls on
            // one instance and in that order.
            PublishDAO pubDao = new PublishDAO(dbm);
            // 获取计划项列表
            if (actionName.equals("getPublishList")) {
                int iUserId = Integer.parseInt((String)reqInfo.get("userID"));
                HashMap hm = new HashMap();
                ArrayList characValList = new ArrayList(); //批量查询动态属性对象值列表
                int iPageSize = Integer.parseInt((String)reqInfo.get("pageSize"));    //每页记录数
                int iCurrentPage = Integer.parseInt((String)reqInfo.get("currentPage")); //当前页
                String sortS = (String)reqInfo.get("sort");
                // The same object type code drives both the user panel lookup and the status and
                // type lists returned with the grid.
                String objectType = "119";
                String actiontype = "grid";
                UserSort userSort = new UserSort();
                Userpanel userpanel = userSort.getUserpanelByObjtype(dbm, objectType, iUserId, sortS, actiontype);
                // A null or blank requested sort falls back to the sort saved on the user's panel;
                // for example, sort "" takes userpanel.getSort(), while "name" is passed through
                // unchanged.
                if (sortS==null || sortS.trim().equals("")){
                  sortS = userpanel.getSort();
                }

                List list;
                String jDisplayFlag = "-1";
                String delDisplayFlag = "-1";
                String newDisplayFlag = "-1";
                String seeDisplayFlag = "-1";
                // AccessChecker comes from getInstance, and setDBM is called before every lookup
                // so that the lookups run against this request's dbm.
                AccessChecker accesscheck = AccessChecker.getInstance();
                accesscheck.setDBM(dbm);
                ArrayList arrlist = new ArrayList();
                arrlist.add("120401");
                arrlist.add("120402");
                arrlist.add("120403");
                HashMap list1 = accesscheck.getUserFuncList(iUserId);
                // The result is keyed by the codes in arrlist, and each value is read with
                // toString, so the code expects all three codes to come back as keys.
                HashMap list2 = accesscheck.getAccessLevel(iUserId, arrlist, "", "80106");
                newDisplayFlag = list2.get("120401").toString();
                delDisplayFlag = list2.get("120402").toString();
                seeDisplayFlag = list2.get("120403").toString();

                // jDisplayFlag stays "-1" when the user's function list has no "80106" entry;
                // otherwise it becomes that entry's access level as text, for example level 2
                // gives "2".
                if (list1.get("80106") != null) {
                    FunctionListItem functionListItem = (FunctionListItem)list1.get("80106");
                    jDisplayFlag = functionListItem.getAccessLevel() + "";
                }

                // Level "1" or "2" selects mode 2 of getPublishList, and any other value,
                // including the default "-1", selects mode 1.
                if (jDisplayFlag.equals("1") || jDisplayFlag.equals("2")) {
                    list = pubDao.getPublishList(iUserId, 2, iCurrentPage,
                        iPageSize, sortS);
                } else {
                    list = pubDao.getPublishList(iUserId, 1, iCurrentPage,
                        iPageSize, sortS);
                }
                hm.put("publishList",list);

                WorkFlowDAO workFlowDAO = new WorkFlowDAO();
                ArrayList statlist = workFlowDAO.getStatuslist(dbm, objectType);
                ArrayList typelist = workFlowDAO.getTypelist(dbm, objectType);
                int pageTotal=pubDao.getPageTotal();
                hm.put("userpanel",userpanel);
                // The page total is stored as a String, like every flag in this map; only the
                // lists and the panel are objects.
                hm.put("pageTotal", String.valueOf(pageTotal));
                hm.put("statlist",statlist);
                hm.put("typelist",typelist);
                hm.put("newDisplayFlag",newDisplayFlag);
                hm.put("delDisplayFlag",delDisplayFlag);
                hm.put("jDisplayFlag",jDisplayFlag);
                hm.put("seeDisplayFlag",seeDisplayFlag);
                response.setData(hm);
                // The message counts only the rows returned for the current page, not the whole
                // result.
                response.setRetMsg("成功查询"+list.size()+"条记录");
                return response;
            }
            // 新增计划项
            else if (actionName.equals("insertPublish")) {
                // The insert must run first because the generated id it returns is the key under
                // which the "PUBLISH" dynamic attributes from characList are saved.
                int publishid =  pubDao.insertPublish((PublishVO)reqInfo.get("vo"));
                ObjectCharac.addCharac("PUBLISH", publishid,(ArrayList)reqInfo.get("characList"),dbm);
                HashMap hm = new HashMap();
                hm.put("publishid",String.valueOf(publishid));
                response.setData(hm);
                response.setRetMsg("成功保存");
                return response;
            }
            // 删除计划项
            else if (actionName.equals("delPublish")) {
                String publishID = (String) reqInfo.get("publishid");
                String userID = (String) reqInfo.get("userID");
                DateUtil dateUtil = new DateUtil();
                // The current time, formatted by DateUtil.getTimeNow, is passed to delPublish as
                // the cancel date.
                String cancelDate = DateUtil.getTimeNow(new Date());
                String jDisplayFlag = "-1";
                String delDisplayFlag = "-1";
                AccessChecker accesscheck = AccessChecker.getInstance();
                accesscheck.setDBM(dbm);
                ArrayList arrlist = new ArrayList();
                arrlist.add("120401");
                arrlist.add("120402");
                arrlist.add("120403");
                HashMap list1 = accesscheck.getUserFuncList(Integer.parseInt(userID));
                HashMap list2 = accesscheck.getAccessLevel(Integer.parseInt(userID), arrlist, "", "80106");
                delDisplayFlag = list2.get("120402").toString();

                if (list1.get("80106") != null) {
                    FunctionListItem functionListItem = (FunctionListItem)list1.get("80106");
                    jDisplayFlag = functionListItem.getAccessLevel() + "";
                }

                // Permission is checked in a fixed order: function level "2" deletes with mode 2;
                // otherwise item code "120402" at level "2" deletes with mode 1; anything else
                // returns "无删除权限" with the fail flag set and never calls the DAO. For example,
                // jDisplayFlag "1" with delDisplayFlag "2" deletes with mode 1. Unlike listing,
                // level "1" alone does not qualify here.
                if (jDisplayFlag.equals("2")) {
                    pubDao.delPublish(publishID, userID, cancelDate, 2);
                }
                else if (delDisplayFlag.equals("2")) {
                    pubDao.delPublish(publishID, userID, cancelDate, 1);
                }
                else {
                    response.setRetMsg("无删除权限");
                    response.setFailFlag(true);
                    return response;
                }
                response.setRetMsg("成功删除");
                return response;
            }
            // 获取单个计划项vo
            else if (actionName.equals("getPublishVo")) {
                String publishID = (String) reqInfo.get("publishid");
                String userID = (String) reqInfo.get("userID");
                // The VO is fetched even for id "0". In that case the attributes are loaded for
                // object id 0, the same call getPublishCharac makes. Any other id reads its
                // attribute key from the loaded VO, so that VO must exist.
                PublishVO vo = pubDao.getPublishVO(publishID);
                HashMap hm = new HashMap();
                hm.put("vo",vo);
                if (publishID.equals("0")) {
                    hm.put("traitList", ObjectCharac.getObjCharac("PUBLISH",0, dbm));
                } else {
                    // The id is converted through its String form to an int, so this works for
                    // whatever numeric type getPublishid returns, as long as the text parses as an
                    // int.
                    hm.put("traitList", ObjectCharac.getObjCharac("PUBLISH", Integer.parseInt(String.valueOf(vo.getPublishid())), dbm));
                }
                WorkFlowDAO workFlowDAO = new WorkFlowDAO();
                ArrayList statlist = workFlowDAO.getStatuslist(dbm, "119");
                ArrayList typelist = workFlowDAO.getTypelist(dbm, "119");
                hm.put("statlist",statlist);
                hm.put("typelist",typelist);
                String jDisplayFlag = "-1";
                String seeDisplayFlag = "-1";
                AccessChecker accesscheck = AccessChecker.getInstance();
                accesscheck.setDBM(dbm);
                ArrayList arrlist = new ArrayList();
                arrlist.add("120401");
                arrlist.add("120402");
                arrlist.add("120403");
                HashMap list1 = accesscheck.getUserFuncList(Integer.parseInt(userID));
                HashMap list2 = accesscheck.getAccessLevel(Integer.parseInt(userID), arrlist, "", "80106");
                // Only the view flag and the function level are returned here. The view flag is
                // already a String, so the String.valueOf at the put leaves its text unchanged.
                seeDisplayFlag = list2.get("120403").toString();

                if (list1.get("80106") != null) {
                    FunctionListItem functionListItem = (FunctionListItem)list1.get("80106");
                    jDisplayFlag = functionListItem.getAccessLevel() + "";
                }
                hm.put("seeDisplayFlag",String.valueOf(seeDisplayFlag));
                hm.put("jDisplayFlag",jDisplayFlag);
                response.setData(hm);
                response.setRetMsg("成功查询");
                return response;
            }
            // 获取计划项动态属性
            else if (actionName.equals("getPublishCharac")) {
                // No return message is set on this branch, unlike the other successful branches.
                HashMap hm = new HashMap();
                hm.put("traitList", ObjectCharac.getObjCharac("PUBLISH",0, dbm));
                WorkFlowDAO workFlowDAO = new WorkFlowDAO();
                ArrayList statlist = workFlowDAO.getStatuslist(dbm, "119");
                ArrayList typelist = workFlowDAO.getTypelist(dbm, "119");
                hm.put("statlist",statlist);
                hm.put("typelist",typelist);
                response.setData(hm);
                return response;
            }
            // 获取计划项菜单
            else if (actionName.equals("getPublishMenu")) {
                String publishId = (String) reqInfo.get("publishid");
                String userID = (String) reqInfo.get("userID");
                HashMap hm = new HashMap();
                AccessChecker accesscheck = AccessChecker.getInstance();
                accesscheck.setDBM(dbm);
                ArrayList arrlist = new ArrayList();
                arrlist.add("120401");
                arrlist.add("120402");
                arrlist.add("120403");
                arrlist.add("120404");
                arrlist.add("120405");
                // The whole access-level map for all five codes goes to the client under
                // "displayFlag", keyed by code, instead of as separate flags.
                hm.put("displayFlag",accesscheck.getAccessLevel(Integer.parseInt(userID), arrlist, "", "80106"));
                response.setData(hm);
                response.setRetMsg("成功查询");
                return response;
            }
            else if (actionName.equals("searchPublish")) {
                int iUserId = Integer.parseInt((String)reqInfo.get("userID"));
                HashMap hm = new HashMap();
                ArrayList characValList = new ArrayList(); //批量查询动态属性对象值列表
                String jDisplayFlag = "-1";
                String delDisplayFlag = "-1";
                String newDisplayFlag = "-1";
                String seeDisplayFlag = "-1";
                AccessChecker accesscheck = AccessChecker.getInstance();
                accesscheck.setDBM(dbm);
                ArrayList arrlist = new ArrayList();
                arrlist.add("120401");
                arrlist.add("120402");
                arrlist.add("120403");
                HashMap list1 = accesscheck.getUserFuncList(iUserId);
                HashMap list2 = accesscheck.getAccessLevel(iUserId, arrlist, "", "80106");
                newDisplayFlag = list2.get("120401").toString();
                delDisplayFlag = list2.get("120402").toString();
                seeDisplayFlag = list2.get("120403").toString();

                if (list1.get("80106") != null) {
                    FunctionListItem functionListItem = (FunctionListItem)list1.get("80106");
                    jDisplayFlag = functionListItem.getAccessLevel() + "";
                }
                List list;
                // This uses the same mode choice as the listing branch: level "1" or "2" gives
                // mode 2, anything else gives mode 1.
                if (jDisplayFlag.equals("1") || jDisplayFlag.equals("2")) {
                    list = pubDao.getSearchPublishList(iUserId, 2, reqInfo);
                } else {
                    list = pubDao.getSearchPublishList(iUserId, 1, reqInfo);
                }
                hm.put("publishList",list);
                WorkFlowDAO workFlowDAO = new WorkFlowDAO();
                ArrayList statlist = workFlowDAO.getStatuslist(dbm, "119");
                ArrayList typelist = workFlowDAO.getTypelist(dbm, "119");
                hm.put("statlist",statlist);
                hm.put("typelist",typelist);
                hm.put("newDisplayFlag",newDisplayFlag);
                hm.put("delDisplayFlag",delDisplayFlag);
                hm.put("jDisplayFlag",jDisplayFlag);
                hm.put("seeDisplayFlag",seeDisplayFlag);
                response.setData(hm);
                response.setRetMsg("成功查询"+list.size()+"条记录");
                return response;
            }
        }
        catch (Exception e)
        {
            log.error("PublishService [message]" + e.getMessage() + " [String]" + e.toString());
            // The client sees the raw exception message, which is null for exceptions created
            // without one.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        // This line is reached after a caught exception, or when the action name matches no
        // branch; in the second case the response has no data and the fail flag is not set.
        return response;

    }
}
