/*
 * Exposes list, save, lookup-by-id, delete and sort actions over work-item entity filters. Each
 * method reads its inputs from the params map, opens a new EntityFilterDao on the inherited dbm
 * with false as the second argument, and calls one DAO method. Results go into a fresh HashMap
 * under a fixed key; the save, delete and sort actions return that map empty. Any exception is
 * printed, logged under the method name and rethrown through convertException as a
 * CommandException.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.service.DispatchService;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.system.workitem.dao.EntityFilterDao;
import com.galnevia.process.system.workitem.vo.EntityFilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

/**
 * 工作项实体过滤器 Service
 */
public class EntityFilterService extends DispatchService {
	
	/**
	 * 加载实体过滤器列表
	 */
	public HashMap getList(Map params, CommandRequest request) throws CommandException {
		HashMap dataMap = new HashMap();
		try {
			EntityFilterDao filterDao = null;
			// MapUtils.getInteger yields null when "entityId" is absent or not convertible, and
			// unboxing that null throws a NullPointerException, which the catch turns into a
			// CommandException.
			int entityId = MapUtils.getInteger(params, "entityId");
			filterDao = new EntityFilterDao(dbm, false);
			List<EntityFilter> list = filterDao.getList(entityId, false);
			dataMap.put("filterList", list);
		} catch (Exception e) {
			e.printStackTrace();
			logError("getList", e);
			throw convertException(e);
		}
		return dataMap;
	}
	
	/**
	 * 保存实体过滤器
	 */
	public HashMap saveCfg(Map params, CommandRequest request) throws CommandException {
		HashMap dataMap = new HashMap();
		try {
			EntityFilterDao filterDao = null;
			// The value under "entityFilter" must already be an EntityFilter object; anything else
			// fails the cast here.
			EntityFilter filter = (EntityFilter)params.get("entityFilter");
			filterDao = new EntityFilterDao(dbm, false);
			filterDao.saveFilter(filter, null);
		} catch (Exception e) {
			e.printStackTrace();
			logError("saveCfg", e);
			throw convertException(e);
		}
		return dataMap;
	}
	
	/**
	 * 根据ID获取实体过滤器
	 */
	public HashMap getFilterById(Map params, CommandRequest request) throws CommandException {
		HashMap dataMap = new HashMap();
		try {
			EntityFilterDao filterDao = null;
			EntityFilter filter = null;
			int filterId = MapUtils.getInteger(params, "filterId");
			int entityId = MapUtils.getInteger(params, "entityId");
			// A filterId of 0 skips the DAO, so "filter" is put into the map with a null value
			// rather than left out.
			if (filterId != 0) {
				filterDao = new EntityFilterDao(dbm, false);
				filter = filterDao.getById(filterId, entityId);
			}
			dataMap.put("filter", filter);
		} catch (Exception e) {
			e.printStackTrace();
			logError("getFilterById", e);
			throw convertException(e);
		}
		return dataMap;
	}
	
	/**
	 * 删除实体过滤器
	 */
	public HashMap delete(Map params, CommandRequest request) throws CommandException {
		HashMap dataMap = new HashMap();
		try {
			EntityFilterDao filterDao = null;
			// Both values are cast directly: "idArr" must be an int[] and "entityId" an Integer,
			// so a missing entityId fails on unboxing and ends in the catch.
			int[] idArr = (int[])params.get("idArr");
			int entityId = (Integer) params.get("entityId");
			filterDao = new EntityFilterDao(dbm, false);
			filterDao.delete(idArr, entityId);
		} catch (Exception e) {
			e.printStackTrace();
			logError("delete", e);
			throw convertException(e);
		}
		return dataMap;
	}
	
	/**
	 * 工作项过滤器排序
	 */
	public HashMap sort(Map params, CommandRequest request) throws CommandException {
		HashMap dataMap = new HashMap();
		try {
			EntityFilterDao filterDao = null;
			// The id array is handed to the DAO as is, in whatever order the caller built it.
			int[] idArr = (int[])params.get("idArr");
			int entityId = (Integer) params.get("entityId");
			filterDao = new EntityFilterDao(dbm, false);
			filterDao.sort(idArr, entityId);
		} catch (Exception e) {
			e.printStackTrace();
			logError("sort", e);
			throw convertException(e);
		}
		return dataMap;
	}
}
