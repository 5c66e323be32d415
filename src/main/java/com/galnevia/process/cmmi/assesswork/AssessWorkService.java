/*
 * Dispatches a command by its action name to one branch, which parses string fields from the
 * request's data map, calls AssessWorkDAO methods with the inherited dbm, and puts the results in
 * the response's data map with a status message. The branches handle the workload-assessment task
 * tree (sent back as XML), productivity rates, task-type classification, CMMI info and
 * configuration items. Any exception inside the dispatch is printed, its message becomes the
 * return message and the fail flag is set. The response is returned in every case. An action name
 * that matches no branch gets a response with no data or message set.
 */
package com.galnevia.process.cmmi.assesswork;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.cmmi.assesswork.been.AssessWorkXML;
import com.galnevia.process.cmmi.assesswork.dao.AssessWorkDAO;
import com.galnevia.process.cmmi.assesswork.vo.AssessWork;
import com.galnevia.process.cmmi.assesswork.vo.AssesstypeVO;
import com.galnevia.process.cmmi.assesswork.vo.CmmiCfgitemVO;
import com.galnevia.process.cmmi.assesswork.vo.CmmiinfoVO;
import com.galnevia.process.cmmi.assesswork.vo.ProductivityVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves the workload-assessment actions. It has no state of its own apart from a DAO handle that
 * is rebuilt on every call.
 */
public class AssessWorkService extends AbstractService
{

    /**
     * Reassigned at the start of each service call rather than built once, so every dispatch works
     * with a fresh DAO.
     */
    private AssessWorkDAO dao;

    public CommandResponse service(Command command) throws CommandException
    {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        // This lookup runs before the try block, so a failure here propagates to the caller
        // instead of setting the fail flag. Only the getTasksAssesswork branch reads the
        // dictionary.
        DictionaryPara des = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");

        String actionName = request.getActionName();
        HashMap data = request.getData();

        try
        {
            dao = new AssessWorkDAO();
            if (actionName.equals("getTasksAssesswork"))
            {
                // A missing or non-numeric projectID throws NumberFormatException, which the catch
                // below turns into a failed response. The same holds for every parsed field in the
                // other branches.
                long projectID = Long.parseLong((String) data.get("projectID"));
                //查询该项目中所有任务
                String projectName = "100000";
                // displayFlag is used only by the XML builder.
                int displayFlag = Integer.parseInt((String) data.get("displayFlag"));
                int fromType = Integer.parseInt((String) data.get("fromtype"));
                List tasklist = dao.getworkList(dbm, projectID, projectName, fromType);
                // When fromType is 0 and the project has no rows yet, a root row is inserted with
                // parent 0, the fixed name, and ifleave and addtype both 0. The list is then
                // re-queried so the XML includes that row. For any other fromType an empty list
                // stays empty.
                if (fromType == 0 && tasklist.size() < 1)
                {
                    dao.insertasswork(dbm, projectID, 0, "工作产品", 0, 0, projectName);
                    tasklist = dao.getworkList(dbm, projectID, projectName, fromType);
                }
                //查询同级节点
                List leavellist = dao.getworkLevel(dbm, projectID, projectName, fromType);
                //查询产率表
                ArrayList productivitylist = dao.getproductivity(dbm, projectID);
                //查询项目阶段
                ArrayList phases = dao.getphaselist(dbm, projectID);
                //查询产率类别列表
                ArrayList assessworktype = dao.getproductivitylist(dbm, projectID);
                //查询类型和优先级 下拉列表
                ArrayList type = (ArrayList) des.getValue("TK_BASEINFO_TYPE");
                ArrayList priority = (ArrayList) des.getValue("TK_BASEINFO_PRIORITY");
                //查询模块,单元
                ArrayList moduleunit = dao.getmoduleunitlist(dbm, projectID);
                // Collects the lookup lists the XML builder needs. The tree rows, productivity
                // rates and module/unit list are passed to it as separate arguments.
                AssessWork assesswork = new AssessWork();
                assesswork.setPhases(phases);
                assesswork.setType(type);
                assesswork.setPriority(priority);
                assesswork.setAssessworktype(assessworktype);
                //生成XML
                AssessWorkXML eq = new AssessWorkXML();
                String xmlStr = eq.getAssessWorkData(leavellist, tasklist, assesswork, productivitylist, displayFlag,
                    fromType, moduleunit);
                // Removing newlines, tabs and carriage returns makes the XML a single line. This
                // also strips those characters from any text values inside it.
                xmlStr = xmlStr.replaceAll("\n", "");
                xmlStr = xmlStr.replaceAll("\t", "");
                xmlStr = xmlStr.replaceAll("\r", "");
                HashMap map = new HashMap();
                map.put("xmlStr", xmlStr);
                // The phase list is returned as objects as well as being embedded in the XML.
                map.put("assessphase", phases);
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("getassessworkinfo"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                //查询是否有阶段
                String phasername = dao.getphasename(dbm, projectID);
                //查询项目阶段
                ArrayList phases = dao.getphaselist(dbm, projectID);
                //查询经验产率
                List productivitylist = dao.getproductivity(dbm, projectID);
                HashMap map = new HashMap();
                map.put("phasename", phasername);
                map.put("assessphase", phases);
                //查询任务中是否有没设定资源的
                List list = dao.getworkList(dbm, projectID, phasername, 1);
                if (list.size() > 0)
                {
                    map.put("nonumber", "1");
                }
                else
                {
                    map.put("nonumber", "0");
                }
                // Only the first row is checked. For example, three rows whose first has projectid
                // 0 give "0", and three rows whose first has projectid 7 give "3". An empty list
                // also gives "0".
                if (productivitylist.size() > 0)
                {
                    ProductivityVO productivityvo = (ProductivityVO) productivitylist.get(0);
                    if (productivityvo.getProjectid() == 0)
                    {
                        map.put("produclistsize", "0");
                    }
                    else
                    {
                        map.put("produclistsize", String.valueOf(productivitylist.size()));
                    }
                }
                else
                {
                    map.put("produclistsize", "0");
                }
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("insertassesswork"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                // The request's taskID becomes the parent id, updatetype becomes ifleave and
                // taskname becomes the stored name. Because it is parsed as int, a value above
                // Integer.MAX_VALUE fails the request.
                int pid = Integer.parseInt((String) data.get("taskID"));
                int ifleave = Integer.parseInt((String) data.get("updatetype"));
                String projectname = (String) data.get("taskname");
                String projectName = "100000";
                int addtype = Integer.parseInt((String) data.get("addtype"));
                dao.insertasswork(dbm, projectID, pid, projectname, ifleave, addtype, projectName);
                response.setData(new HashMap());
                response.setRetMsg("成功保存");
            }
            else if (actionName.equals("updateasswork"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                int type = Integer.parseInt((String) data.get("type"));
                String phase = (String) data.get("phasename");
                String userID = (String) data.get("userID");
                // The list is passed straight through uncast. Its element type is whatever the
                // DAO's update expects.
                List list = (List) data.get("list");
                dao.updateasswork(dbm, projectID, list, type, phase, userID);
                response.setData(new HashMap());
                response.setRetMsg("成功更新");
            }
            else if (actionName.equals("deleteasswork"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                long taskID = Long.parseLong((String) data.get("taskID"));
                // This DAO call takes taskID before projectID, unlike the other calls, which put
                // projectID first.
                dao.deleteasswork(dbm, taskID, projectID);
                response.setData(new HashMap());
                response.setRetMsg("成功删除");
            }
            else if (actionName.equals("getproductivity"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                //查询经验产率
                ArrayList productivitylist = dao.getproductivity(dbm, projectID);
                //查询系统经验产率
                ArrayList sysproduclist = dao.getproductivity(dbm, 0);
                HashMap map = new HashMap();
                map.put("productivitylist", productivitylist);
                map.put("sysproduclist", sysproduclist);
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("insertproductivity"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                // This cast requires an ArrayList. Any other List implementation throws
                // ClassCastException and fails the request.
                ArrayList list = (ArrayList) data.get("list");
                dao.insertproductivity(dbm, projectID, list);
                response.setData(new HashMap());
                response.setRetMsg("成功保存");
            }
            else if (actionName.equals("deleteproductivity"))
            {
                int id = Integer.parseInt((String) data.get("assessworkid"));
                int size = dao.deleteproductivity(dbm, id);
                HashMap map = new HashMap();
                // deldisplayFlag is "0" only when the DAO reports 0. Any other return value gives
                // "1".
                if (size == 0)
                {
                    map.put("deldisplayFlag", "0");
                }
                else
                {
                    map.put("deldisplayFlag", "1");
                }
                response.setData(map);
                response.setRetMsg("成功删除");
            }
            else if (actionName.equals("updateproductivity"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                List list = (List) data.get("list");
                String type = (String) data.get("fromtype");
                // A missing fromtype makes Integer.parseInt throw, which fails the whole update.
                dao.updateproductivity(dbm, projectID, list, Integer.parseInt(type));
                response.setData(new HashMap());
                response.setRetMsg("成功更新");
            }
            else if (actionName.equals("gettasktype"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                //查询产率类别列表
                ArrayList assessworktype = dao.getproductivitylist(dbm, projectID);
                //查询项目阶段
                ArrayList phases = dao.getphaselist(dbm, projectID);
                //得到当前的任务分类计算节点
                AssesstypeVO vo = dao.getcounttype(dbm, projectID);
                //查询任务分类
                ArrayList tasktype = dao.gettasktype(dbm, projectID, vo.getPhasename());
                //查询同级节点有多少
                List leavellist = dao.getworkLevel(dbm, projectID, "", 1);
                //查询总工作量
                double projectworkload = dao.getassessworkload(dbm, projectID);
                // The double goes through a string into a float, so precision is narrowed. For
                // example, 12.5 becomes "12.5" and then 12.5f, while digits beyond float precision
                // are lost. The map still gets the full double string.
                vo.setActualtotalworkload(Float.parseFloat(String.valueOf(projectworkload)));
                HashMap map = new HashMap();
                int countex = dao.getcounttypeCoount(dbm, projectID);
                if (countex > 0)
                {
                    //有产率设定缺失
                    map.put("nonumber", "1");
                }
                else
                {
                    map.put("nonumber", "0");
                }
                map.put("tasktypeList", tasktype);
                map.put("assessworktype", assessworktype);
                map.put("assessphase", phases);
                map.put("assessworkload", String.valueOf(projectworkload));
                map.put("count", String.valueOf(leavellist.size()));
                map.put("vo", vo);
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("updatetasktype"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                // vr and list arrive as objects in the data map, not as strings, and go to the DAO
                // unchanged.
                AssesstypeVO vr = (AssesstypeVO) data.get("vr");
                String userID = (String) data.get("userID");
                List list = (List) data.get("list");
                dao.updatetasktyep(dbm, projectID, vr, list, userID);
                response.setData(new HashMap());
                response.setRetMsg("成功更新");
            }
            else if (actionName.equals("getcmmiinfo"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                // userID is parsed as int here for the access check, while other branches pass it
                // on as a string.
                int userID = Integer.parseInt((String) data.get("userID"));
                int flag = Integer.parseInt((String) data.get("type"));
                int newall = -1;
                //查询权限级别
                AccessChecker ac = AccessChecker.getInstance();
                ac.setDBM(dbm);
                HashMap param = new HashMap();
                param.put("project", new Long(projectID));
                // type 1 and type 2 each query a different fixed permission code for the project.
                // Any other type uses the inherited display flag. The starting value of -1 is
                // overwritten on every path.
                if (flag == 1)
                {
                    newall = ac.getAccessLevel(userID, 40701, param);
                }
                else if (flag == 2)
                {
                    newall = ac.getAccessLevel(userID, 42503, param);
                }
                else
                {
                    newall = getDisplayFlag();
                }
                //查询cmmiinfo的信息
                CmmiinfoVO vo = dao.getcmmiinfo(dbm, projectID);
                HashMap map = new HashMap();
                map.put("vo", vo);
                map.put("newDisplayFlag", String.valueOf(newall));
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("updatecmmiinfo"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                CmmiinfoVO vo = (CmmiinfoVO) data.get("vo");
                String type = (String) data.get("type");
                // type is passed as the raw string, without the numeric parsing used by other
                // branches.
                dao.updatecmmiinfo(dbm, projectID, vo, type);
                response.setData(new HashMap());
                response.setRetMsg("成功更新");
            }
            else if (actionName.equals("gettaskname"))
            {
                // Returns only the name of the given task. Its id is parsed as int, like the
                // parent id in insertassesswork.
                int taskID = Integer.parseInt((String) data.get("taskID"));
                String taskname = dao.getassworkname(dbm, taskID);
                HashMap map = new HashMap();
                map.put("taskname", taskname);
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            //查询某节点下总工作量
            else if (actionName.equals("getAssessworkload"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                // assesstype is used as the parent node id and assessworktype as the flag. The
                // DAO's getAssessworkload differs from getassessworkload, which the gettasktype
                // branch calls for the whole project.
                int pid = Integer.parseInt((String) data.get("assesstype"));
                int flag = Integer.parseInt((String) data.get("assessworktype"));
                double init = dao.getAssessworkload(dbm, projectID, pid, flag);
                HashMap map = new HashMap();
                // The double is sent as a string, so a whole number such as 40 arrives as "40.0".
                map.put("assessworkload", String.valueOf(init));
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("getcmmiCfgitem"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                CmmiCfgitemVO vo = dao.getcmmicfgitem(dbm, projectID);
                HashMap map = new HashMap();
                map.put("vo", vo);
                response.setData(map);
                response.setRetMsg("成功查询");
            }
            else if (actionName.equals("updatecmmiCfgitem"))
            {
                long projectID = Long.parseLong((String) data.get("projectID"));
                String userID = (String) data.get("userID");
                CmmiCfgitemVO vo = (CmmiCfgitemVO) data.get("vo");
                // The config-item object from the data map is saved together with the acting
                // user's id string.
                dao.updatecmmicfgitem(dbm, projectID, vo, userID);
                response.setData(new HashMap());
                response.setRetMsg("成功更新");
            }
        }
        catch (Exception ex)
        {
            // Some exceptions, such as NullPointerException, can carry a null message, so the
            // return message may be null even though the fail flag is set.
            ex.printStackTrace();
            response.setRetMsg(ex.getMessage());
            response.setFailFlag(true);

        }
        // On failure the data map is normally left unset, because setData is called only after
        // each branch's DAO calls succeed.
        return response;

    }
}
