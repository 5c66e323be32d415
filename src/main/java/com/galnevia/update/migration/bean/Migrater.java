package com.galnevia.update.migration.bean;

import java.util.List;

/**
 * Implementations return SQL strings in execution order and do not run them.
 */
public interface Migrater {
	/**
	 * 执行迁移程序，返回SQL语句列表
	 * @return
	 * @throws Exception
	 */
	public List migrate() throws Exception;
}
