/*
 * Dispatches a command by its action name to read or write the cfg_system settings through
 * CommonsetDAO, and reports the outcome in a CommandResponse message and fail flag. "getCommonset"
 * returns the loaded object under "commonsetValues". "updataCommonset" passes "newCommonsetValues"
 * and "toWhere" to the DAO; on success it may write an audit entry and then reloads
 * ParameterManager so later readers see the new values. Every exception is turned into a failed
 * response rather than thrown.
 */
package com.galnevia.process.system.commonset;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.commonset.dao.CommonsetDAO;
import com.galnevia.process.system.commonset.vo.CommonsetVO;

import java.sql.SQLException;
import java.util.HashMap;

public class CommonsetService extends AbstractService{
	
	 private static ILogger log = LoggerManager.getInstance().create(CommonsetService.class.getName()); 

	 
	/**
	 * A null action name throws inside the try, so the generic catch turns it into a failed
	 * response.
	 */
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest)cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap params = request.getData();
	
		try{
			CommonsetDAO dao = new CommonsetDAO();
			if (actionName.equals("getCommonset")) {
				CommonsetVO vo = new CommonsetVO();
				// The new object from the line above is discarded and replaced by the DAO's
				// result.
				vo = dao.getCommonset(dbm);
				HashMap d = new HashMap();
				d.put("commonsetValues", vo);
				response.setData(d);
				response.setRetMsg("成功查询");
			}else if (actionName.equals("updataCommonset")) {
				CommonsetVO vo = (CommonsetVO)params.get("newCommonsetValues");
				//保存/更新
				String toWhere = (String) params.get("toWhere");
				int res = dao.updataCommonset(dbm,vo,toWhere);
				
				// Only -100 and -150 are rejected; any other result, 0 included, counts as
				// success.
				if(res == -100)
				{
					response.setRetMsg("本科目是资源类型中已有的成本科目的儿子");
					response.setFailFlag(true);
					
				}else if(res == -150)
				{
					response.setRetMsg("本科目是其他已占用人力成本科目的父亲");
					response.setFailFlag(true);
					
				}else {
					
					// With dayofMonth 21.5, hourofweek 40 and hoursofDay 8, the entry reads
					// "每月平均工作日：21.5 每周工作时间：40.0 每天工作时间8.0".
					if(vo.getPeriodYear() == 0){
						String resourceSetting = "每月平均工作日："+(String.valueOf(vo.getDayofMonth()))+" 每周工作时间："+vo.getHourofweek()+" 每天工作时间"+vo.getHoursofDay();
						BizLogger.getInstance().info("系统管理", "系统配置", "资源设定：" + resourceSetting,request.getUserInfo(),dbm);
					}
					
					//重新加载ParameterManager的参数
					ParameterManager.reload();
					response.setRetMsg("成功保存/更新");
					
				}
			}else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		}catch(SQLException e){
			// Both catch branches log the error and return its message to the caller as the
			// failure text.
			log.error("CommonsetService [message]"+e.getMessage() +" [String]"+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}catch(Exception e){
			log.error("CommonsetService [message]"+e.getMessage() +" [String]"+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}

		return response;
	}

}
