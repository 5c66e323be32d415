/*
 * Answers indicator configuration commands. service reads the action name and the request's data
 * map, then calls IndicatorConfigDAO, SysIndicatorDataDAO or IndicatorDataDAO with the dbm field
 * inherited from AbstractService. It returns a CommandResponse with a message, a failure flag and
 * a result map. Changing indicator settings sets the update flag to 1, and updateAllProject sets
 * it back to 0 after recomputing. Any exception inside the dispatch is logged and becomes a failed
 * response.
 */
package com.galnevia.process.system.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.dao.IndicatorConfigDAO;
import com.galnevia.process.system.indicator.dao.IndicatorDataDAO;
import com.galnevia.process.system.indicator.dao.SysIndicatorDataDAO;
import com.galnevia.process.system.indicator.vo.IndicatorVO;
import com.galnevia.process.system.indicator.vo.SysIndicatorVO;
import com.galnevia.workflow.util.VPObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 指示器配置服务
 */
public class IndicatorConfigService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			IndicatorConfigService.class.getName());

	/**
	 * A command that is not a CommandRequest fails the cast before the try, so a
	 * ClassCastException leaves this method instead of a failed response.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		HashMap ret = new HashMap();
		try {
			// Both DAOs are built on every call before the action is checked, even when the action
			// turns out to be unknown.
			IndicatorConfigDAO dao = new IndicatorConfigDAO();
			SysIndicatorDataDAO sysDao = new SysIndicatorDataDAO(dbm);
			if ("getIndicatorInfo".equals(actionName)) {
				// 指示器配置、更新标识（true：已更新）及计算模式
				String type = (String) data.get("type");
				ret.put("info", dao.getIndicatorInfo(dbm));
				ret.put("updateFlag", Boolean.valueOf(dao.getIndicatorUpdateFlag(dbm, type)));
				ret.put("indicatorMode", dao.getIndicatorMode(dbm, type));
				response.setRetMsg("查询指示器配置成功");
			} else if ("updateIndicatorValue".equals(actionName)) {
				String type = (String) data.get("type");
				dao.updateIndicatorList(dbm, (List) data.get("indicatorInfoList"));
				dao.executeBatch(dbm);
				dao.updateIndicatorMode(dbm, type, (String) data.get("indicatorMode"));
				// 配置已改，置为需要更新
				if (type == null) {
					dao.setAllIndicatorUpdateFlag(dbm, 1);
				} else {
					dao.setIndicatorUpdateFlag(dbm, 1, type);
				}
				response.setRetMsg("修改指示器配置成功");
			} else if ("updateDefaultValue".equals(actionName)) {
				dao.updateIndicatorValue(dbm, (IndicatorVO) data.get("indicatorInfo"), 0);
				dao.executeBatch(dbm);
				response.setRetMsg("修改指示器默认值成功");
			} else if ("updateAllProject".equals(actionName)) {
				String type = (String) data.get("type");
				// A null type becomes "" for the recompute call, but the branch below still tests
				// the original null. So null clears the flag for all types, while type "2" clears
				// only that type's flag.
				new IndicatorDataDAO(dbm).updateProjectIndicatorByType(type == null ? "" : type);
				if (type == null) {
					dao.setAllIndicatorUpdateFlag(dbm, 0);
				} else {
					dao.setIndicatorUpdateFlag(dbm, 0, type);
				}
				response.setRetMsg("更新指示器成功");
			} else if ("getsysIndicatorvo".equals(actionName)) {
				ret.put("vo", sysDao.getSysIndicatorVO());
				ret.put("list", sysDao.getSysIndicatorSORT());
				response.setRetMsg("查询指标风险配置成功");
			} else if ("updateSysIndicator".equals(actionName)) {
				sysDao.updateSysIndicator((SysIndicatorVO) data.get("vo"));
				response.setRetMsg("修改指标风险配置成功");
			} else if ("getSysIndex".equals(actionName)) {
				String objecttype = (String) data.get("objecttype");
				String projecttype = (String) data.get("projecttype");
				ret.put("vo", sysDao.getSysIndexs(objecttype, projecttype));
				// objecttype must be numeric, though surrounding spaces are allowed: " 3 " parses
				// to 3. A null or non-numeric value throws here and ends as a failed response. The
				// type list is copied into a new ArrayList.
				ret.put("typelist", new ArrayList(new VPObjectUtil().getObjectTypeList(dbm, Integer.parseInt(objecttype.trim()))));
				ret.put("projecttype", projecttype);
				response.setRetMsg("查询指标配置成功");
			} else if ("updateSysIndex".equals(actionName)) {
				sysDao.updateSysIndexs((String) data.get("objecttype"), (String) data.get("projecttype"),
						(List) data.get("indexlist"), (String) data.get("userID"));
				response.setRetMsg("修改指标配置成功");
			} else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
			// This line is reached only when no exception occurs, so a failed response carries no
			// data map, and the update actions return an empty map.
			response.setData(ret);
		} catch (Exception e) {
			log.error("IndicatorConfigService [message]" + e.getMessage() + " [String]" + e.toString());
			// getMessage can be null, for example for a bare NullPointerException, so the response
			// message may be null.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
