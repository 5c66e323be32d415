/*
 * Contract for a named configuration source that is initialised with a file name, loaded, then
 * read as a list.
 */
package com.galnevia.business.configmanager;

import java.util.List;

public abstract interface Config {
	public void init(String fileName);
	
	
	public String getConfigName();

	public void load();
	
	public void setData(List data);
	
	public List getData();

}
