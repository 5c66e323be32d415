/*
 * Builds a WFOperationInfo record for each workflow action (start, stop, grab, submit, change
 * user, grant, release, print) and fires it through an EventManager under its opertype name. Each
 * record gets -1 as entity and item ids, the workflow id, the step id (-1 for whole-flow actions),
 * the acting user's id and the current time. fire passes the record as the single event argument,
 * the shape OperationLogger.handle reads as args[0]. Every fire method parses user.getUserID() as
 * an int, so a non-numeric id throws NumberFormatException before any event is fired.
 */
package com.galnevia.bpm.process.beans;

import com.galnevia.bpm.monitor.vo.GrantInfoVO;
import com.galnevia.bpm.process.vo.WFChgUserOprInfo;
import com.galnevia.bpm.process.vo.WFGrantOprInfo;
import com.galnevia.bpm.process.vo.WFOperationInfo;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.event.EventManager;
import com.galnevia.process.event.exceptions.FireException;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.web.action.UserInfo;

import java.util.Date;

/**
 * 工作流事件捕获器，在相应的业务函数处调用，
 * 注意：
 * 并不是所有的业务函数都需要调用WFEventHelper类，
 * 需根据操作记录中，是否需要有该业务动作的记录。
 * 
 *
 */
public class WFEventHelper {

	public static void fireStart(DBManager dbm,int wfId,UserInfo user)throws FireException, HandleException {
		WFOperationInfo info = newOperInfo(dbm, -1, -1, wfId, -1, user);
		info.setOpertype("WF_START");
		WFEventHelper.fire(dbm, info, user);
	}
	
	public static void fireStop(DBManager dbm,int wfId,UserInfo user)throws FireException, HandleException {
		WFOperationInfo info = newOperInfo(dbm, -1, -1, wfId, -1, user);
		info.setOpertype("WF_STOP");
		WFEventHelper.fire(dbm, info, user);
	}
	
	public static void fireGrab(DBManager dbm,int wfId,int wfStepId,UserInfo user)throws FireException, HandleException {
		WFOperationInfo info = newOperInfo(dbm, -1, -1, wfId, wfStepId, user);
		info.setOpertype("WFS_GRAB");
		WFEventHelper.fire(dbm, info, user);
	}
	
	/**
	 * Only submit carries the opinion and note text.
	 */
	public static void fireSubmit(DBManager dbm,int wfId,int wfStepId,UserInfo user,String opiniton,String note)throws FireException, HandleException {
		WFOperationInfo info = newOperInfo(dbm, -1, -1, wfId, wfStepId, user);
		info.setOpertype("WFS_SUBMIT");
		info.setOpiniton(opiniton);
		info.setNote(note);
		WFEventHelper.fire(dbm, info, user);
	}

	public static void fireChgUser(DBManager dbm, int wfId, int wfStepId, String newUsers, UserInfo user)throws FireException, HandleException {
		// Change-user and grant build their subclasses directly and set the same base fields that
		// newOperInfo sets, then add their own payload.
		WFChgUserOprInfo info  = new WFChgUserOprInfo();
		info.setEntityid(-1);
		info.setItemid(-1);
		info.setWfid(wfId);
		info.setWfstepid(wfStepId);
		info.setOperuser(Integer.parseInt(user.getUserID()));
		info.setOpertime(new Date());
		info.setNewUsers(newUsers);
		info.setOpertype("WFS_CHANGEUSER");
		WFEventHelper.fire(dbm, info, user);
	}

	public static void fireGrant(DBManager dbm, int wfId, int wfStepId, GrantInfoVO vo, UserInfo user)throws FireException, HandleException {
		// Only grant types "3" and "4" are recorded; a null vo or any other type fires nothing.
		if (vo != null && ("3".equals(vo.getGranttype())||"4".equals(vo.getGranttype()))) {
			WFGrantOprInfo info  = new WFGrantOprInfo();
			info.setEntityid(-1);
			info.setItemid(-1);
			info.setWfid(wfId);
			info.setWfstepid(wfStepId);
			info.setOperuser(Integer.parseInt(user.getUserID()));
			info.setOpertime(new Date());
			info.setGrantVo(vo);
			info.setOpertype("WFS_GRANT");
			WFEventHelper.fire(dbm, info, user);
		}
	}

	public static void fireRelease(DBManager dbm, int wfId, int wfStepId,UserInfo user)throws FireException, HandleException {
		WFOperationInfo info  = newOperInfo(dbm, -1, -1, wfId, wfStepId, user);
		info.setOpertype("WFS_RELEASE");
		WFEventHelper.fire(dbm, info, user);
	}

	public static void firePrint(DBManager dbm, int wfId, int wfStepId,UserInfo user)throws FireException, HandleException {
		WFOperationInfo info  = newOperInfo(dbm, -1, -1, wfId, wfStepId, user);
		info.setOpertype("WFS_PRINT");
		WFEventHelper.fire(dbm, info, user);
	}
	
	private static WFOperationInfo newOperInfo(DBManager dbm,
			int entityId, int itemId, int wfId, int wfStepId, UserInfo user) {
		WFOperationInfo info  = new WFOperationInfo();
		info.setEntityid(entityId);
		info.setItemid(itemId);
		info.setWfid(wfId);
		info.setWfstepid(wfStepId);
		info.setOperuser(Integer.parseInt(user.getUserID()));
		info.setOpertime(new Date());
		return info;
	}

	/**
	 * A new EventManager is created for each call, and the event name comes from the record's
	 * opertype, so the type must be set before calling.
	 */
	public static void fire(DBManager dbm, WFOperationInfo info, UserInfo user)throws FireException, HandleException{
		EventManager em = new EventManager(dbm, 5002, 0, user);
		em.fire(info.getOpertype(), info);
	}

}
