/*
 * Declares the calls a transfer type supplies to drive an optional selection page and the page
 * that follows it.
 */
package com.galnevia.interfaceService;

import java.util.List;

public interface TransformService{
	/*
	* 判断转储类型是否需要出现选择画面
	*/
	public boolean hasChoosePage();
	/* 选择源数据 */
	public void setSrcSelected(List list);
	/*取出模板配置编号*/
	public List getDstConfirmed();
	/*取得跳转页面*/
	public String getPage();
}
