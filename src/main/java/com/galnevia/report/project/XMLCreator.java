package com.galnevia.report.project;

import org.jdom.Element;

/**
 * initXMLStr gives the skeleton, and toXMLStr fills its parsed root.
 */
public interface XMLCreator {
	/**
	 * 初始化 XML 报表格式框架
	 * @return XML 报表框架字符串
	 */
	public String initXMLStr();
	
    /**
     * 填充XML报表框架数据
     * @param element 报表框架根节点
     * @param data 报表数据
     * @return 填充后的根节点
     */
	public Element toXMLStr(Element element,Object data);
}
