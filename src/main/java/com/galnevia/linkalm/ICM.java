package com.galnevia.linkalm;

import java.util.Map;

/**
 * 联接CM工具的接口
 */
public interface ICM
{	
	/**
	 * 将某个文件加入管控--添加带有版本号的文件<br>
	 * paramsMap删除内容需要在这个方法中转换
	 * @param paramsMap
	 * @throws LinkALMException
	 */
	public void addControl(Map paramsMap) throws LinkALMException;
	
	/**
	 * 检入文件<br>
	 * 这个方法执行成功，必须检入产生新版本号,之后的tag,baseline等相关依赖于版本号的方法，施行之前
	 * 这个工作需要执行成功，否则日志会报错，本方法返回错误提示信息
	 * @param paramsMap
	 * @throws LinkALMException
	 */
	public void checkIn(Map paramsMap) throws LinkALMException;
	
	/**
	 * 检出文件<br>
	 * 获取的产品名称，是重新构建后的产品名称，而不是进行过transfer之前的产品名称
	 * @param paramsMap
	 * @throws LinkALMException
	 */
	public void checkOut(Map paramsMap)throws LinkALMException;
	
	/**
	 * 撤销检出,如果本次操作添加了文件，那么这时要进行缓存
	 * @param paramsMap
	 * @throws LinkALMException
	 */
	public void uncheckOut(Map paramsMap)throws LinkALMException;
	
	/**
	 * 删除某个文件<br>
	 * 需要的参数有如下
	 * 1、版本库路径
	 * 2、删除文件名称---->如果delversion为true,那么这个文件名称为第一项文件名称，否则就是无版本号文件名称
	 * 3、是否带有版本号
	 * 4、操作人员
	 * 5、版本库账号
	 * 6、顶层生产库路径
	 * 以上情况需要检出的时候写入本地目录，如果是非附件，文件版本状态就可以从working切换到checkout，最后
	 * 执行完成有一个check in操作
	 * @param paramsMap
	 * @throws LinkALMException
	 */
	public void deleteFile(Map paramsMap) throws LinkALMException;
	
	/**
	 * 返回执行成功的提示信息
	 * @return 提示信息
	 * @throws LinkALMException
	 */
	public String getSuc_mes() throws LinkALMException;
	
	/**
	 * 返回执行失败的错误信息
	 * @return 错误信息
	 * @throws LinkALMException
	 */
	public String getErr_mes() throws LinkALMException;
	
	/**
	 * 这个方法在任何方法执行之后都可以做判断使用
	 * @return 是否执行成功
	 */
	public boolean isSucess() throws LinkALMException;

	/**
	 * 取得某一个文件的版本
	 * @param params
	 * @return 文件版本
     * @throws LinkALMException
	 */
	public String getFileVersion(Map params) throws LinkALMException;
	
	/**
	 * 改变文件名
	 * @param params 参数列表
     * @throws LinkALMException
	 */
	public void changeFileName(Map params) throws LinkALMException;
}
