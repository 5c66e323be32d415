/*
 * Returns one user's work items for a week. service accepts only getMyWeekWorkItem and checks the
 * display flag. The handler then reads userId and an optional date range from the request and asks
 * MyWorkItemDAO for the list. All failures reach the caller as a response with the fail flag set
 * and a message.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.MyWorkItemDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.MapUtils;

public class MyWeekWorkItemService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(MyWeekWorkItemService.class.getName());

    @Override
    public CommandResponse service(Command command) throws CommandException {

        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();

        try {
            if ("getMyWeekWorkItem".equals(actionName)) {
                // A display flag below 1 throws here, before any data is read.
                accessCheck(1);
                return getMyWeekWorkItem(command);
            } else {
                throw new CommandException(actionName + "命令不存在");
            }
        } catch (CommandException ce) {
            // Unknown actions and handler failures both arrive as CommandException, so callers see
            // failFlag and the message rather than an exception.
            log.debug("Exception occur on process action '" + actionName + "'! "
                    + "Error message is:" + ce.getMessage());
            response.setFailFlag(true);
            response.setRetMsg(ce.getMessage());
            return response;
        }
    }

    /**
     * 获取某个成员一周的工作列表, 未指定日期时取本周
     *
     * @param command Command
     * @return CommandResponse
     */
    private CommandResponse getMyWeekWorkItem(Command command) throws CommandException {

        CommandRequest request = (CommandRequest) command;
        CommandResponse retCMDRes = new CommandResponse();
        HashMap retMap = new HashMap();
        retCMDRes.setData(retMap);

        try {
            HashMap inMap = request.getData();

            // A missing or unconvertible userId falls back to 0, which is rejected below.
            int userId = MapUtils.getInteger(inMap, "userId", new Integer(0));
            if (0 == userId) {
                throw new CommandException("获取用户信息失败！");
            }

            Date startDate = (Date) inMap.get("startDate");
            Date endDate = (Date) inMap.get("endDate");
            // Both dates must be given; if either is missing, both are replaced by the current
            // week's first and last day. Formatting and then parsing with yyyy-MM-dd sets each one
            // to midnight.
            if (null == startDate || null == endDate) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date curDate = new Date();
                startDate = dateFormat.parse(dateFormat.format(DateUtil.getFirstDayOfWeek(curDate)));
                endDate = dateFormat.parse(dateFormat.format(DateUtil.getLastDayOfWeek(curDate)));
            }

            MyWorkItemDAO dao = new MyWorkItemDAO();
            List myWeekItemList = dao.getWorkItemList(dbm, userId,
                    startDate, endDate);
            retMap.put("myWeekItemList", myWeekItemList);
        } catch (CommandException ce) {
            // CommandException is rethrown before the general catch so its own message survives;
            // other errors are printed and replaced by a generic message.
            throw ce;
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("获取数据时发生错误！");
        }

        return retCMDRes;
    }

    private int accessCheck(int requiredFlag) throws CommandException {
        int flag = this.getDisplayFlag();
        if (flag < requiredFlag) {
            throw new CommandException("没有足够的权限！");
        } else {
            return flag;
        }
    }
}
