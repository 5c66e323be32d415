/*
 * Works out which user or group executes a workflow status for an object type, on top of a
 * VPStatUserDAO built from the given DBManager. The userid passed to the constructor goes to the
 * DAO on add, update and read calls. getStatSetUserList also uses it as the party id when it
 * resolves each stored definition. The resolving itself is done by getStatUserByDef, which turns a
 * StatUserDefVO into a StatUserExecVO.
 */
package com.galnevia.workflow;

import com.galnevia.business.utils.DBManager;
import com.galnevia.workflow.dao.VPStatUserDAO;
import com.galnevia.workflow.vo.StatUserDefVO;
import com.galnevia.workflow.vo.StatUserExecVO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VPStatUserUtil {
	private int userid;

	private VPStatUserDAO dao;

	public VPStatUserUtil(DBManager dbm ,int userid) {
		super();
		this.userid = userid;
		this.dao = new VPStatUserDAO(dbm);
	}

	public List addStatUser(int objecttype ,int statid ,StatUserDefVO userDefVO) {
		return dao.addStatUser(userid ,objecttype ,statid,userDefVO);
	}

	public List uptStatUser(int objecttype ,int statid ,StatUserDefVO userDefVO) {
		return dao.uptStatUser(userid ,objecttype ,statid,userDefVO);
	}

	public List delStatUser(int objecttype ,int statid) {
		return dao.delStatUser(objecttype ,statid);
	}

	public StatUserDefVO getStatUser(int objecttype ,int statid) {
		return dao.getStatUser(userid ,objecttype ,statid);
	}

	/**
	 * Loads the definition for the status, then resolves it against the supplied party id.
	 */
	public StatUserExecVO getStatExecUser(int objecttype ,int statid ,int partyid) {
		StatUserDefVO userDefVO = getStatUser(objecttype ,statid);
		return getStatUserByDef(statid ,userDefVO ,partyid);
	}

	/**
	 * 取执行用户/组
	 */
	public List getStatSetUserList(int objecttype) {
		List resultList = new ArrayList();
		List userDefList = dao.getStatUserList(objecttype);
		for(Iterator it = userDefList.iterator();it.hasNext();) {
			StatUserDefVO userdef = (StatUserDefVO)it.next();
			resultList.add(getStatUserByDef(userdef.getStatid() ,userdef ,userid));
		}


		return resultList;
	}

	/**
	 * The rules are checked in order. With lastuserflag 0 and a positive partyid, partyid wins and
	 * the result is SELTYPE_UNSEL. With initusertype 1, inituserflag 1 and partyid 0, the stored
	 * inituserid is used, also SELTYPE_UNSEL. Otherwise a positive partyid is set first, and
	 * initusertype 1 overwrites it with inituserid; e.g. lastuserflag 1, partyid 7, initusertype 1
	 * and inituserid 5 give userid 5 and SELTYPE_USER. initusertype 3 sets the group and
	 * SELTYPE_GROUP.
	 */
	private StatUserExecVO getStatUserByDef(int statid ,StatUserDefVO userdef ,int partyid) {
		StatUserExecVO returnVO = new StatUserExecVO();
		returnVO.setStatid(statid);
		returnVO.setStatname(userdef.getStatname());
		if(userdef.getLastuserflag() == 0 && partyid > 0) {
			returnVO.setUserid(partyid);
			returnVO.setSeltype(StatUserExecVO.SELTYPE_UNSEL);
			return returnVO;
		}
		if(userdef.getInitusertype() == 1 && userdef.getInituserflag() == 1 && partyid == 0) {
			returnVO.setUserid(userdef.getInituserid());
			returnVO.setSeltype(StatUserExecVO.SELTYPE_UNSEL);
			return returnVO;
		}
		if(partyid > 0) {
			returnVO.setUserid(partyid);
		}

		if (userdef.getInitusertype() == 3)
			returnVO.setGroupid(userdef.getInituserid());

		if (userdef.getInitusertype() == 1) {
			returnVO.setUserid(userdef.getInituserid());
		}
		if (userdef.getInitusertype() == 3) {
			returnVO.setSeltype(StatUserExecVO.SELTYPE_GROUP);
		}else {
			returnVO.setSeltype(StatUserExecVO.SELTYPE_USER);
		}
		return returnVO;
	}

}
