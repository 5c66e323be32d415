/*
 * Satisfies IBug with four methods that take a DBManager and a bug id or list of ids and do
 * nothing, so calls through this class leave the database unchanged.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.utils.DBManager;
import com.galnevia.linkalm.defect.IBug;

import java.util.ArrayList;

public class BugImpl implements IBug {

  public void acceptBug(DBManager db, int bugId)
  {
  }

  public void assignBug(DBManager db, int bugId)
  {
  }

  public void chgStat(DBManager db, int bugId) {
  }

  public void achiveBug(DBManager db, ArrayList bugIdList) {
  }
}
