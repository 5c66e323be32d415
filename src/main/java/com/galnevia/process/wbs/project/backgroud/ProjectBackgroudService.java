/*
 * Runs one project-background command, picked by its action name, against ProjectBackgroudDAO and
 * hands the resulting ProjectBackgroudVO back in the response data under the key "vo". Insert
 * gives the incoming VO a fresh id before writing it. Update writes the VO as it stands. Lookup
 * parses a project id and a version type from string request data. Any exception inside the
 * dispatch is logged and turned into a response with the fail flag set and the exception message
 * as its message.
 */
package com.galnevia.process.wbs.project.backgroud;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.backgroud.dao.ProjectBackgroudDAO;
import com.galnevia.process.wbs.project.backgroud.vo.ProjectBackgroudVO;

import java.util.HashMap;

public class ProjectBackgroudService extends AbstractService {
    private ILogger log = LoggerManager.getInstance().create(ProjectBackgroudService.class.getName());

    public CommandResponse service(Command command) throws CommandException {
        CommandRequest commandrequest = (CommandRequest) command;
        CommandResponse commandresponse = new CommandResponse();
        String actionName = commandrequest.getActionName();
        HashMap _data = commandrequest.getData();
        // This parse sits outside the try, so a non-numeric user id throws NumberFormatException
        // straight out of service rather than producing a fail-flagged response.
        int userId = Integer.parseInt(commandrequest.getUserInfo().getUserID());

        try {

            if (actionName.equals("insertProjectBackgroud")) {
                ProjectBackgroudVO vo = (ProjectBackgroudVO) _data.get("vo");
                // The id comes from the generator keyed "backgroudid" and is narrowed to int. It
                // is set on the VO before the insert, so the stored row and the returned VO carry
                // the same id.
                int seq = (int) new UIDGenerator().getNewID(dbm, "backgroudid");
                vo.setBackgroudId(seq);
                ProjectBackgroudDAO pdao = new ProjectBackgroudDAO(dbm);
                boolean result = pdao.insertProjectBackgroud(vo);
                // The DAO returns true or throws. A throw skips both messages here and ends in the
                // catch below.
                if (result) {
                    commandresponse.setRetMsg("成功保存");
                } else {
                    commandresponse.setRetMsg("插入项目背景失败");
                }
                HashMap map = new HashMap();
                map.put("vo", vo);
                commandresponse.setData(map);
                return commandresponse;
            } else if (actionName.equals("updateProjectBackgroud")) {
                ProjectBackgroudVO vo = (ProjectBackgroudVO) _data.get("vo");
                ProjectBackgroudDAO pdao = new ProjectBackgroudDAO(dbm);
                boolean result = pdao.updateProjectBackgroud(vo);
                if (result) {
                    commandresponse.setRetMsg("成功更新");
                } else {
                    commandresponse.setRetMsg("更新项目背景失败");
                }
                HashMap map = new HashMap();
                map.put("vo", vo);
                commandresponse.setData(map);
                return commandresponse;
            } else if (actionName.equals("getProjectBackgroudByID")) {
                // Both values arrive as strings. A missing or non-numeric one throws here and is
                // reported through the catch. The type value chooses between history versions and
                // current data, as the DAO describes.
                int projectID = Integer.parseInt((String) _data.get("projectID"));
                int type = Integer.parseInt((String) _data.get("type"));
                ProjectBackgroudDAO pdao = new ProjectBackgroudDAO(dbm);
                ProjectBackgroudVO vo = (ProjectBackgroudVO) _data.get("vo");
                vo = pdao.getProjectBackgroudByID(projectID, type);
                HashMap map = new HashMap();

                map.put("vo", vo);
                // Unlike the write branches, this one does not return here; it falls through to
                // the return after the try.
                commandresponse.setRetMsg("成功查询");
                commandresponse.setData(map);
            } else if (actionName.equals("getProjectBackgroud")) {
                return commandresponse;
            } else {
                return commandresponse;
            }
        } catch (Exception e) {
            // The failure is reported to the caller only through the fail flag and the exception
            // message; nothing is rethrown.
            log.error("[" + e + "]", e.fillInStackTrace());
            commandresponse.setRetMsg(e.getMessage());
            commandresponse.setFailFlag(true);
        }
        return commandresponse;
    }
}
