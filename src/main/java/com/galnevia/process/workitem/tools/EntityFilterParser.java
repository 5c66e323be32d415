/*
 * Turns a numeric list-filter code into one of the filter-type constants for a given entity type.
 * parseFilter first checks whether the code falls in the entity's own block of ten and returns its
 * last digit. Otherwise EntityUtils decides the entity category, and the code is read by its last
 * digit through the work-item or simple-object rules. An unsupported category throws
 * IllegalArgumentException.
 */
package com.galnevia.process.workitem.tools;

import com.galnevia.business.utils.EntityUtils;

/**
 * @description 实体条目过滤条件解析类
 */
public class EntityFilterParser {
	// 工作项分类常量
	public static final String[] FILTER_NAME_WORKITEM = { "所有", "所有可用", "所有禁用",
			"我拥有的", "分配给我的", "我已处理" };
	// 简单类分类常量
	public static final String[] FILTER_NAME_SIMPOBJ = { "所有可用", "所有禁用", "我拥有的",
			"部门拥有" };

	// 工作项分类常量
	/**
	 * 所有
	 */
	public static final int FILTERTYPE_WORKITEM_ALL = 0;
	/**
	 * 所有可用
	 */
	public static final int FILTERTYPE_WORKITEM_USEABLE = 1;
	/**
	 * 所有禁用
	 */
	public static final int FILTERTYPE_WORKITEM_UNUSABLE = 2;
	/**
	 * 我拥有的
	 */
	public static final int FILTERTYPE_WORKITEM_MYOWN = 3;
	/**
	 * 分配给我的
	 */
	public static final int FILTERTYPE_WORKITEM_ASIGNTOME = 4;
	/**
	 * 我已处理
	 */
	public static final int FILTERTYPE_WORKITEM_DEALT = 5;

	// 简单类分类常量
	/**
	 * 所有可用
	 */
	public static final int FILTERTYPE_SIMPOBJ_USEABLE = 0;
	/**
	 * 所有禁用
	 */
	public static final int FILTERTYPE_SIMPOBJ_UNUSABLE = 1;
	/**
	 * 我拥有的
	 */
	public static final int FILTERTYPE_SIMPOBJ_MYOWN = 2;
	/**
	 * 部门拥有
	 */
	public static final int FILTERTYPE_SIMPOBJ_DEPT = 3;

	// 版本管理的分类常量
	/**
	 * 所有
	 */
	public static final int FILTERTYPE_VN_ALL = 1;
	/**
	 * 只显示未归档的
	 */
	public static final int FILTERTYPE_VN_NOTCLOSED = 2;
	/**
	 * 只显示已归档的
	 */
	public static final int FILTERTYPE_VN_CLOSED = 3;

	/**
	 * 根据对象分类代号和实体类型返回相应的过滤器代码.
	 * 
	 * @param filter
	 *            对象分类代号:不同的对象类型，命名代号不同。
	 * @param entityId
	 *            实体代号
	 * @return 过滤器代码: 参照<b>FILTERTYPE_WORKITEM_*</b>
	 * @throws IllegalArgumentException
	 *             实体类型不支持时
	 */
	public static int parseFilter(int filter, int entityId) {
		// Each entity owns the codes (90000 + entityId) * 10 to that plus 9; for entityId 6,
		// filter 900063 gives temp 3, which is returned as is.
		int temp = filter - (90000 + entityId) * 10;
		if (0 <= temp && temp < 10) {
			return temp;
		}

		if (EntityUtils.isWorkitemObject(entityId)
				|| EntityUtils.isWorkItem4vn(entityId)
				|| EntityUtils.isWorkitemObject4phase(entityId)) {
			return parseWorkItemFilter(filter, entityId);
		}
		if (EntityUtils.isSimpleObject(entityId)
				|| EntityUtils.isSimpObj4vn(entityId)) {
			return parseSimpObjFilter(filter, entityId);
		}
		throw new IllegalArgumentException("错误的实体类型！entityId：" + entityId);
	}

	/**
	 * 工作项目 分类解释 <br>
	 *
	 */
	private static int parseWorkItemFilter(int filter, int entityId) {
		// The listed code ranges return "all" before the digit is checked, so 603 gives ALL rather
		// than MYOWN. Otherwise digits pair up: 1/6, 2/7, 3/8, 4/9 and 5/0 map to the same type. A
		// negative filter leaves a negative remainder and so returns -1.
		int temp = filter % 10;
		// 特定编号区间的list一律按“所有”处理
		if (filter >= 601 && filter <= 616 || filter >= 30111
				&& filter <= 30130) {
			return EntityFilterParser.FILTERTYPE_WORKITEM_ALL;
		}
		switch (temp) {
		case 1:
		case 6:
			return EntityFilterParser.FILTERTYPE_WORKITEM_USEABLE;
		case 2:
		case 7:
			return EntityFilterParser.FILTERTYPE_WORKITEM_UNUSABLE;
		case 3:
		case 8:
			return EntityFilterParser.FILTERTYPE_WORKITEM_MYOWN;
		case 4:
		case 9:
			return EntityFilterParser.FILTERTYPE_WORKITEM_ASIGNTOME;
		case 5:
		case 0:
			return EntityFilterParser.FILTERTYPE_WORKITEM_DEALT;
		default:
			return -1;
		}
	}

	/**
	 * 简单类过滤解释
	 */
	private static int parseSimpObjFilter(int filter, int entityId) {
		// Digits 0 and 5 have no simple-object meaning and return -1; for example, 24 maps to
		// DEPT.
		int temp = filter % 10;
		switch (temp) {
		case 6:
		case 1:
			return FILTERTYPE_SIMPOBJ_USEABLE;
		case 2:
		case 7:
			return FILTERTYPE_SIMPOBJ_UNUSABLE;
		case 3:
		case 8:
			return FILTERTYPE_SIMPOBJ_MYOWN;
		case 4:
		case 9:
			return FILTERTYPE_SIMPOBJ_DEPT;
		default:
			return -1;
		}
	}

	/**
	 * 版本管理分类解释
	 */
	private static int parseVNFilter(int filter, int entityId) {
		// Unlike the other sets, version filter constants start at 1, so digits 1 to 3 map
		// directly and any other digit returns -1.
		int temp = filter % 10;
		if (temp == 1) {
			return FILTERTYPE_VN_ALL;
		}
		if (temp == 2) {
			return FILTERTYPE_VN_NOTCLOSED;
		}
		if (temp == 3) {
			return FILTERTYPE_VN_CLOSED;
		}
		return -1;
	}
}
