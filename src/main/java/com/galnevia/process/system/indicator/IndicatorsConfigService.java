/*
 * Handles two request actions for indicator settings by delegating to IndicatorsConfigDAO with the
 * inherited dbm connection. A read action returns the group types, the object type list and the
 * configured indicators for a type and optional category. A write action either replaces the
 * submitted values or resets them to the default category. Any exception is logged and returned as
 * a failure flag with its message instead of being thrown.
 */
package com.galnevia.process.system.indicator;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.dao.IndicatorsConfigDAO;

import java.util.HashMap;
import java.util.Vector;

/**
 * 查询预警值设置
 */
public class IndicatorsConfigService extends AbstractService {
	private static ILogger log = LoggerManager
			.getInstance().create(IndicatorsConfigService.class.getName());

	/**
	 * An action name other than the two handled ones returns an empty response with no data and no
	 * failure flag.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String commandName = request.getActionName();
		HashMap oRequestData = request.getData();
		try {
			if (commandName.equals("getIndicatorConfig")) {
				IndicatorsConfigDAO dao = new IndicatorsConfigDAO();
				String type = (String) oRequestData.get("type");
				String fcategory = (String) oRequestData.get("fcategory");
				HashMap map = new HashMap();
				int category = -1;
				// A missing or empty fcategory leaves category at -1, which the DAO treats as
				// "pick the first type". A non-numeric value throws NumberFormatException, which
				// the catch below turns into a failed response.
				if (fcategory != null && !fcategory.equals(""))
					category = Integer.parseInt(fcategory);
				Vector indicatorsConfig = dao.getIndicatorsConfig(dbm, type, category);
				map.put("groupType", dao.getGroupType(dbm, type));
				map.put("typeList", dao.getTypeList(dbm, type));
				map.put("indicatorInfo", indicatorsConfig);
				response.setData(map);
				response.setRetMsg("查询指示器配置成功");
			} else if (commandName.equals("updateIndicatorConfig")) {
				String typeName = (String) oRequestData.get("typeName");
				String userId = (String) oRequestData.get("userID");
				String def = (String) oRequestData.get("def");
				Vector valueList = (Vector) oRequestData.get("valueList");
				IndicatorsConfigDAO dao = new IndicatorsConfigDAO();
				// Only the presence of a "def" entry matters, not its value. With no "def" the
				// submitted rows replace the stored configuration; with "def" present, even as an
				// empty string, they are reset from category -1.
				if (def == null) {
					dao.UpdateIndicator(dbm, valueList, userId);
				} else {
					dao.setDefaultValue(dbm, valueList, userId);
				}
				response.setData(new HashMap());
				response.setRetMsg("修改指示器配置["+typeName+"]成功");
			}
		} catch (Exception e) {
			log.error("IndicatorConfigService [message]" + e.getMessage() +
			          " [String]" + e.toString());
			// The client sees only the exception message; the class name and stack go to the log
			// alone.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
