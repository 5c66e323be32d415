/*
 * Interface with no code: initialise, add or set objects, return a String.
 */
package com.galnevia.workflow.inf;

/**
 * <p>
 * Title:市场XML接口
 * </p>
 */
public interface XMLBuilderInterface {
	public void initXMLStr();

	public String getString();

	public void addContent(Object obj);

	public void setAllObject(Object obj);

}
