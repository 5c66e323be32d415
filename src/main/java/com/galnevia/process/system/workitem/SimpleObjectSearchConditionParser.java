/*
 * Parses search conditions like its parent, but diverts principal conditions into a table that is
 * read afterwards through cond4Outside.
 */
package com.galnevia.process.system.workitem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.beans.SearchConditionParser;

import java.util.Hashtable;

/**
 * <p><b>简单实体查询条件解析类</b></p>
 */
public class SimpleObjectSearchConditionParser extends SearchConditionParser {
	private Hashtable outSide = new Hashtable();
	
	public SimpleObjectSearchConditionParser(DBManager dbm, Integer userId) {
		super(dbm, userId);
	}

	public Hashtable cond4Outside(){
		return this.outSide;
	}
	/**
	 * 条件解析规则
	 * <li> principal 字段的条件放入 outSide，并返回恒真条件
	 * 
	 * @param fieldName
	 * @param operator
	 * @param value
	 * @return
	 * @throws Exception
	 */
	@Override
	public String[] parse(String fieldName, String operator, String value) 
	throws Exception{
		String buff[] = super.parse(fieldName, operator, value);
		if(buff == null)return buff;
		if(fieldName.equals("principal")){			
			// The parent's first two result elements become key and value here, so a repeated key
			// overwrites the earlier entry.
			this.outSide.put(buff[0], buff[1]);
			// The always-true 3=3 condition keeps the query valid, and the parent's third element
			// is kept.
			return new String[]{"3","=3",buff == null ? null : buff[2]};
		}
		
		return buff;
	}

}
