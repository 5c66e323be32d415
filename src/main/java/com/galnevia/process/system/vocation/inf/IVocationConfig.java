/*
 * A single vocation configuration step; doConfig returns whether it succeeded.
 */
package com.galnevia.process.system.vocation.inf;

/**
 *行业组件配置接口类<br>
 *用户配置行业组件内容
 */

public interface IVocationConfig {
	public boolean doConfig() throws Exception;
}
