/*
 * Contract for a cached parameter table: load fills it, and getName gives its registry key.
 */
package com.galnevia.parameter;

/**
 * 参数项的接口
 * 
 * 
 */
public interface Para {
	
	/**
	 * 加载本参数表的参数
	 */
	public void load( );
	
	
	
	public String getName();
}
