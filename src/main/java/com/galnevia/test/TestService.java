/*
 * Service that answers every command with a failure response while logging the result of a query
 * over all rows of userinfo through the inherited dbm.
 */
package com.galnevia.test;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;

import java.util.List;

public class TestService extends AbstractService {
	private static ILogger cat = LoggerManager.getInstance().create(
			TestService.class.getName());
	private List allPhaseData = null;

	private String datever = "";

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandResponse cresponse = new CommandResponse();
		
		// These defaults, meaning "this command does not exist" with failFlag true, stand whatever
		// the query does; an exception only replaces the message with its own.
		cresponse.setRetMsg("此命令不存在");
		cresponse.setFailFlag(true);
		try {
			String sql="select * from userinfo";
			cat.info(dbm.executeQueryRow(sql));
		} catch (Exception ex) {
			
			cresponse.setRetMsg(ex.getMessage());
		}
		return cresponse;
	}
}
