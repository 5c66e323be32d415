/*
 * Contract for defect actions, each run through a passed DBManager: status change, assignment,
 * acceptance and archiving a list.
 */
package com.galnevia.linkalm.defect;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;

public interface IBug {
	public void chgStat(DBManager dbm, int targetstatus);

	public void assignBug(DBManager dbm, int userId);

	public void acceptBug(DBManager dbm, int bugId);

	public void achiveBug(DBManager dbm, ArrayList bugList);
}
