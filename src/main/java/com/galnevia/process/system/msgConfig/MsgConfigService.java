/*
 * Handles message-configuration commands by dispatching on the request's action name: reading one
 * message's settings with its roles and variables, switching scheduled messages on or off and then
 * listing them, or adding a configuration. Each branch reads its inputs from the request's data
 * map and works through a new MsgConfigDAO and the inherited dbm handle. It puts its results in a
 * new map that becomes the response data. Any exception is caught, its message becomes the
 * response message and the fail flag is set; an unknown action name fails the same way.
 */
package com.galnevia.process.system.msgConfig;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.msgConfig.dao.MsgConfigDAO;
import com.galnevia.process.system.msgConfig.vo.MsgConfigInfo;
import com.galnevia.process.system.msgConfig.vo.MsgConfigVO;
import com.galnevia.process.system.msgConfig.vo.MsgVariableVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MsgConfigService extends AbstractService
{
	private static ILogger log = LoggerManager.getInstance().create(MsgConfigService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap hm = request.getData();
		try {
			MsgConfigDAO mcdao = new MsgConfigDAO();

			if (actionName.equals("getMsgConfig")) {
				// msgtitle must be present and parse as an int; a missing key or a non-numeric
				// value throws and ends as a failed response.
				int msgtitle = Integer.parseInt(hm.get("msgtitle").toString());
				MsgConfigVO mcvo = mcdao.getMsgConfig(dbm, msgtitle);
				HashMap role = mcdao.getRoleList(dbm, msgtitle);
				HashMap hmData = new HashMap();
				MsgConfigInfo msgcinfo = new MsgConfigInfo(dbm);
				msgcinfo = msgcinfo.getMsgConfig(msgtitle);
				MsgVariableVO mvo = new MsgVariableVO(dbm);
				List ml = mvo.getMsgVariableVO(msgtitle);
				// These four keys are the names under which the caller reads the results back.
				hmData.put("configInfo", mcvo);
				hmData.put("mcinfo", msgcinfo);
				hmData.put("mvo", ml);
				hmData.put("role", role);
				response.setData(hmData);
				response.setRetMsg("获取消息详细信息成功");
			} else if (actionName.equals("getMsgConfigList")) {
				String[] msgTitle = (String[])hm.get("msgTitle");
			    String title=(String)hm.get("title");
			    //如sql为空则msgTitle全部为0
			    List filterMsg = new ArrayList();
			    // A selected title that is in this list is skipped by the loop below, so it stays
			    // at isuse 0 after the reset.
			    filterMsg.add("范围");
			    filterMsg.add("进度");
			    filterMsg.add("成本");
			    filterMsg.add("收益");
			    filterMsg.add("风险");
			    filterMsg.add("问题");
			    filterMsg.add("事故");
			    filterMsg.add("合同");
			    filterMsg.add("报告");
			    filterMsg.add("报工");
			    filterMsg.add("资源分配");
			    filterMsg.add("权限变动");
			    filterMsg.add("请求管理");
			    filterMsg.add("设备管理");
			    filterMsg.add("管理流程");
			    String sql="";
			    // A title of 10 skips every update and log entry and only returns the list; any
			    // other non-null title rewrites the isuse flags from msgTitle.
			    if(title!=null&&!title.equals("10")){//说明是全部消息不希望首页可以看到
			    	if(msgTitle!=null){
			    		for(int i=0;i<msgTitle.length;i++){
			    		    if(!filterMsg.contains(msgTitle[i])){
			    		    	//值作为带引号的字面量拼入，单引号转义
			    		    	sql+="'"+String.valueOf(msgTitle[i]).replace("'", "''")+"',";
			    		    }
			    		}
			    		//将msgTitle中的所有选择项的isuser置0
			    		dbm.update("update cfg_msgschedule set isuse='0'");
				    	// The reset to 0 runs first so that only the titles selected now end at 1.
				    	// For msgTitle {"进度","X","Y"}, sql becomes 'X','Y', with its trailing
				    	// comma cut here; if every selection was filtered out, nothing is switched
				    	// on.
				    	if(!sql.equals("")){
				    		sql = sql.substring(0,sql.length()-1);
				    		dbm.update("update cfg_msgschedule set isuse='1' where title in ("+sql+")");
				    	}
			    	}else{
			    		//如msgTitle==null则msgTitle中的所有选择项的isuser置为0
			    		dbm.update("update cfg_msgschedule set isuse='0'");
			    	}
			    }
			    		
				// The list is read after the updates, so it shows the flags just written.
				List mcl = mcdao.getMsgConfigList(dbm);
				String str="";
				
				// These conditions mirror the update branches above, logging enable-all when
				// titles were given and disable-all when msgTitle was null.
				if(title!=null&&!title.equals("10")&&msgTitle!=null){
					BizLogger.getInstance().info("系统管理", "系统消息", "启动/禁用全部消息："+"全部启用", request.getUserInfo(), dbm);
				}else if(title!=null&&!title.equals("10")&&msgTitle==null){
					BizLogger.getInstance().info("系统管理", "系统消息", "启动/禁用全部消息："+"全部禁用", request.getUserInfo(), dbm);
				}
				HashMap hmData = new HashMap();
				hmData.put("configInfolist", mcl);
				response.setData(hmData);
				response.setRetMsg("获取消息列表成功");
			} else if (actionName.equals("addMsgConfig")) {
				MsgConfigVO vo = (MsgConfigVO) hm.get("configInfo");
				int msgID = mcdao.addMsgConfig(dbm, vo);
				// Looks up the dictionary display name of the message title so the log note shows
				// a name rather than the raw value.
				String paraName = dbm.executeQueryString(
						"select paraname from cfg_dictionarypara where  delflag=0 and paratypename='SYSTEM_MSG_TITLE' and paravalue='"
						+ String.valueOf(vo.getTitle()).replace("'", "''") + "'");
				String strNote="主题:" + paraName + " 内容:" + vo.getContent();
				BizLogger.getInstance().info("系统管理", "系统消息","修改系统消息配置："+ strNote, request.getUserInfo(), dbm);
				HashMap hmData = new HashMap();
				// The new schedule ID returned by the DAO is sent back as a string.
				hmData.put("msgScheduleID", String.valueOf(msgID));
				response.setData(hmData);
				
				response.setRetMsg("增加消息成功");
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			log.error("MsgConfigSerivce" + " [" + "message" + "]" + e.getMessage() + " [" + "String" + "]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

}
