package com.galnevia.process.event.service;

import com.galnevia.business.service.DispatchService;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.event.dao.EventCfgDao;
import com.galnevia.process.event.vo.EventListener;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * Listener configuration actions. Doc ids 101–104 and attachment ids 111–114 are the only ids the
 * position check accepts.
 */
public  class  EventCfgService extends DispatchService {

	/**
	 * 文档类型
	 */
	private static int[] DOCROLES_ID = new int[]{101,102,103,104};
	
	/**
	 * 附件类型
	 */
	private static int[] ACCESSORIESROLES_ID = new int[]{111,112,113,114};
	
	/**
	 * 根据id获取监听器
	 * @param map 参数表
	 * @param req 请求对象
	 * @return HashMap 返回结果
	 * @throws CommandException
	 */
	public HashMap getDocRulesById(Map map,CommandRequest req) throws CommandException{
		HashMap retval = new HashMap();
		// MapUtils.getInteger gives null for a missing or unparsable id, and unboxing it to int
		// then throws; convertException reports that like any other failure.
		try {						
			//参数
			int id = MapUtils.getInteger(map, "id");
			
			//返回结果
			retval.put("rule", new EventCfgDao(dbm).getListenerById(id));
			
		} catch (Exception e) {
			// Every failure is printed and rethrown as a CommandException through
			// convertException.
			e.printStackTrace();
			throw convertException(e);
		} 
		return retval;
	}
	
	/**
	 * 修改事件处理器配置
	 * @param map 参数表
	 * @param req 请求对象
	 * @return HashMap 返回结果
	 * @throws CommandException
	 */
	public HashMap updateDocRules(Map map,CommandRequest req) throws CommandException{
		HashMap retval = new HashMap();
		try {
			//参数
			EventListener rules = (EventListener)map.get("rules");
			
			//修改配置信息
			EventCfgDao dao = new EventCfgDao(dbm);
			// Loads the stored row and copies only name, description, inuse and class name onto
			// it, so all other columns keep their stored values.
			EventListener el = dao.getListenerById(rules.getId());
			el.setName(rules.getName());
			el.setDescription(rules.getDescription());
			el.setInuse(rules.getInuse());
			el.setClassName(rules.getClassName());
			// The user id string must parse as an int; otherwise NumberFormatException is
			// converted like any other failure.
			dao.updateListener(el,Integer.parseInt(req.getUserInfo().getUserID()));
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		return retval;
	}
	
	
	/**
	 * 删除事件处理器配置
	 * @param map 参数表
	 * @param req 请求对象
	 * @return HashMap 返回结果
	 * @throws CommandException
	 */
	public HashMap delDocRules(Map map,CommandRequest req) throws CommandException{
		HashMap retval = new HashMap();
		try {
			//参数
			int id = MapUtils.getInteger(map, "id");
			
			//修改配置信息
			EventCfgDao dao = new EventCfgDao(dbm);
			// Deletion keeps the row: the text fields are blanked and inuse is set to 2.
			EventListener el = dao.getListenerById(id);
			el.setName("");
			el.setDescription("");
			el.setClassName("");
			el.setInuse(2);
			dao.updateListener(el,Integer.parseInt(req.getUserInfo().getUserID()));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		return retval;
	}
	
	/**
	 * 根据类型获取相关监听器列表
	 * @param map 参数表
	 * @param req 请求对象
	 * @return HashMap 返回结果
	 * @throws CommandException
	 */
	public HashMap getDocRules(Map map,CommandRequest req) throws CommandException{
		HashMap retval = new HashMap();
		try {
			//参数
			String type = (String)map.get("type");
			// Only "doc" or "accessories" are accepted; any other value, including null, is
			// rejected.
			int[] roleIds = new int[0];
			if("doc".equals(type)){
				roleIds = DOCROLES_ID;
			}else if("accessories".equals(type)){
				roleIds = ACCESSORIESROLES_ID;
			}else{
				throw new IllegalArgumentException("参数错误！type="+type+". ");
			}
			
			//返回结果			
			retval.put("rules", new EventCfgDao(dbm).getListenersById(roleIds));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		return retval;
	}
	
	
	/**
	 * 更改事件处理器位置
	 * @param map 参数表
	 * @param req 请求对象
	 * @return HashMap 返回结果
	 * @throws CommandException
	 */
	public HashMap changeDocRulesPosition(Map map,CommandRequest req) throws CommandException{
		HashMap retval = new HashMap();
		try {			
			//参数
			int[]idArr = (int[])map.get("idArr");				
			// Exactly four ids are required, matching the size of each id group.
			if(idArr==null||idArr.length!=4) throw new IllegalArgumentException("参数错误，idArr: "+idArr+". ");
			for(int i=0;i<idArr.length;i++){
				int id = idArr[i];
				// && binds tighter than ||, so this rejects ids below 101, ids 105–110 and ids
				// above 114. For example, 107 fails and 112 passes. Ids from both groups may be
				// mixed and repeated.
				if(id<101||id>104&&id<111||id>114) throw new IllegalArgumentException("参数错误，idArr["+i+"]: "+id+". ");
			}
		
			//更改位置
			new EventCfgDao(dbm).changePosition(idArr);
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		return retval;
	}
	
	/**
	 * 设置是否启用
	 * @param map 参数表
	 * @param req 请求对象
	 * @return HashMap 返回结果
	 * @throws CommandException
	 */
	public HashMap setDocRulesInuse (Map map,CommandRequest req) throws CommandException{
		HashMap retval = new HashMap();
		try {
			//参数
			int id = MapUtils.getInteger(map, "id");
			// Any integer passes through unchecked.
			int inUse = MapUtils.getInteger(map, "inUse");
			
			//设置启用状态
			new EventCfgDao(dbm).setInuse(id, inUse,Integer.parseInt(req.getUserInfo().getUserID()));
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		return retval;
	}
	
}
