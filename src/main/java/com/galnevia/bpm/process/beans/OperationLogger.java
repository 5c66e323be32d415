/*
 * Event handler that saves the WFOperationInfo passed as the first event argument through a
 * ProcessDao built on the event's DBManager, and does nothing when there are no arguments. Any
 * failure, including a first argument of another type, is printed and rethrown wrapped in
 * HandleException.
 */
package com.galnevia.bpm.process.beans;

import com.galnevia.bpm.process.dao.ProcessDao;
import com.galnevia.bpm.process.vo.WFOperationInfo;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.handler.EntityHandler;
import com.galnevia.process.event.vo.Event;

public class OperationLogger implements EntityHandler {

	@Override
	public Object handle(Event event, Object... args) throws HandleException {
		try {
			if (args == null || args.length == 0)
				return null;
			WFOperationInfo info = (WFOperationInfo) args[0];
			ProcessDao dao = new ProcessDao(event.getDBManager());
			dao.saveOperationInfo(info, null);
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			throw new HandleException(e);
		}
	}
}
