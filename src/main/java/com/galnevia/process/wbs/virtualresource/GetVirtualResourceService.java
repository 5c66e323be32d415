/*
 * Serves two virtual-resource screens. getVirtualResourceAction may first apply an add, delete or
 * update carried in the request's res map. It then settles the display mode and returns the
 * project's virtual resources along with the stopOrNo value from VirtualResourceDAO.getFee.
 * addResourceAction returns the resource types, the department list when stopOrNo is "1", and one
 * resource's details when query is "1". Changes go through a VirtualResDAO bound to the project,
 * and lists are read through VirtualResourceDAO. Exceptions become a failed response carrying
 * their message, and any other action name is reported as an unknown command.
 */
package com.galnevia.process.wbs.virtualresource;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.dao.VirtualResDAO;
import com.galnevia.process.wbs.virtualresource.dao.VirtualResourceDAO;

import java.util.HashMap;
import java.util.Vector;

public class GetVirtualResourceService extends AbstractService {
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest req = (CommandRequest) command;
        CommandResponse res = new CommandResponse();

        String actionName = req.getActionName();
        HashMap reqData = req.getData();
        if (actionName == null || actionName.equals("")) {
            res.setRetMsg("此命令不存在");
            res.setFailFlag(true);
            return res;
        }
        try {
            HashMap resData = new HashMap();
            String projectID = (String) reqData.get("projectID");
            VirtualResourceDAO vResDao = new VirtualResourceDAO();

            //虚拟资源修改界面
            if (actionName.equals("getVirtualResourceAction")) {
                String event = (String) reqData.get("event");
                // stopOrNo is read once per request; "0" adds resources without a department and
                // "1" passes resDpt as well, while any other value makes add do nothing.
                String stopOrNo = vResDao.getFee();
                if (event != null) {
                    VirtualResDAO myVResDao = new VirtualResDAO(dbm, Integer
                            .parseInt(projectID));
                    // When event is set the res map must be present. For add, all five fields must
                    // be present even if unused, because each is read with toString and a missing
                    // one throws, ending as a failed response.
                    HashMap myHashMap = (HashMap) reqData.get("res");
                    if (event.equals("add")) {
                        String addType = myHashMap.get("addType").toString();
                        String resName = myHashMap.get("resName").toString();
                        String resType = myHashMap.get("resType").toString();
                        String resDpt = myHashMap.get("resDpt").toString();
                        String resNum = myHashMap.get("resNum").toString();
                        // resType has the form teamid_teamname: for "3_QA_East" the id is "3", the
                        // text before the first underscore, and the name is "QA_East", the rest.
                        String sTeamid = resType.split("_")[0];
                        String sTeamname = resType.replaceFirst(sTeamid + "_",
                                "");
                        // addType "0" adds one named resource; "1" adds resNum resources in a
                        // batch and also passes the team name.
                        if (addType != null) {
                            if (addType.equals("0")) {
                                if (stopOrNo.equals("0")) {
                                    myVResDao.addVRes(resName, Integer
                                            .parseInt(sTeamid));
                                }
                                if (stopOrNo.equals("1")) {
                                    myVResDao.addVRes(resName, Integer
                                            .parseInt(sTeamid), Integer
                                            .parseInt(resDpt));
                                }
                            }
                            if (addType.equals("1")) {
                                if (stopOrNo.equals("0")) {
                                    myVResDao.addVResByBatch(Integer
                                            .parseInt(sTeamid), Integer
                                            .parseInt(resNum), sTeamname);
                                }
                                if (stopOrNo.equals("1")) {
                                    myVResDao.addVResByBatch(Integer
                                            .parseInt(sTeamid), Integer
                                            .parseInt(resNum), Integer
                                            .parseInt(resDpt), sTeamname);
                                }
                            }
                        }
                    }

                    if (event.equals("del")) {
                        myVResDao.delVRes(myHashMap.get("resUserID").toString());
                    }
                    if (event.equals("update")) {
                        String resName = myHashMap.get("resName").toString();
                        String resType = myHashMap.get("resType").toString();
                        String resDpt = myHashMap.get("resDpt").toString();
                        String sTeamid = resType.split("_")[0];
                        String resUserID = myHashMap.get("resUserID")
                                .toString();

                        // A department of "0", empty or the text "null" counts as none and uses
                        // the update without a department.
                        if (resDpt == null || resDpt.equals("0") || resDpt.equals("") || resDpt.equals("null")) {
                            myVResDao.uptVRes(Integer.parseInt(resUserID),
                                    resName, Integer.parseInt(sTeamid));
                        } else {
                            myVResDao.uptVRes(Integer.parseInt(resUserID),
                                    resName, Integer.parseInt(sTeamid), Integer
                                            .parseInt(resDpt));
                        }
                    }
                }

                //判断当前操作模式
                int nCurMode = getDisplayFlag();
                // Modes of 2 or more drop to 1 when the project's checkoutflag is non-zero, with
                // null counted as 0 through nvl; for example, mode 3 with checkoutflag 1 gives 1.
                if (nCurMode >= 2) {
                    String nChecked = dbm
                            .executeQueryInt("select nvl(checkoutflag, 0) from pj_baseinfo where projectid="
                                    + Integer.parseInt(projectID))
                            + "";
                    if (nChecked != null && !(nChecked.equals("0"))) {
                        nCurMode = 1;
                    }
                }

                Vector myVector = new Vector();
                // The list is read after any change above, so the response reflects that change.
                myVector = vResDao.getVirtualResList(dbm, projectID);
                resData.put("stopOrNo", stopOrNo);
                resData.put("virtualResList", myVector);
                resData.put("displayFlag", String.valueOf(nCurMode));
                res.setData(resData);
                res.setRetMsg("成功查询虚拟资源");
                return res;
            }
            //虚拟资源添加人员界面
            else if (actionName.equals("addResourceAction")) {
                // Here stopOrNo comes from the request, not from getFee, and it must be present
                // because equals is called on it.
                String stopOrNo = (String) reqData.get("stopOrNo");
                Vector resTypeList = vResDao.getResType(dbm);
                if (stopOrNo.equals("1")) {
                    resData.put("dptList", vResDao.getDptList(dbm));
                }
                String query = (String) reqData.get("query");
                // query "1" together with resUserID loads that resource's current details for
                // editing.
                if (query != null && query.equals("1")) {
                    String resUserID = (String) reqData.get("resUserID");
                    resData.put("resInfo", vResDao.getVirtualResInfo(dbm,
                            resUserID, projectID));
                }
                resData.put("resTypeList", resTypeList);
                res.setData(resData);
                res.setRetMsg("添加虚拟资源");
                return res;
            }

            res.setRetMsg("此命令不存在");
            res.setFailFlag(true);
        } catch (Exception e) {
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
        }
        return res;
    }

}
