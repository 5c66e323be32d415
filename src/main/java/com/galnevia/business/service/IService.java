package com.galnevia.business.service;

import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;

/**
 * 服务接口
 * 服务的顶层接口IService，通过扩展IService来实现服务功能，
 * 调用其中的service函数进行逻辑处理后返回CommandResponse.
 * 
 */
public interface IService {
	
	/**
	 * 初始化服务对象
	 * 
	 * @throws CommandException
	 */
	public void init() throws CommandException;

	/**
	 * 服务方法，在子类中实现
	 * 
	 * @param po
	 * @return CommandResponse
	 * @throws CommandException
	 */

	public CommandResponse service(Command po) throws CommandException;

	/**
	 * 销毁方法
	 * @throws CommandException
	 */
	public void destroy() throws CommandException;
}
