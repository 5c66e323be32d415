/*
 * Keeps one DateUtil per DAO instance and exposes copyTask, which takes a caller-supplied
 * DBManager, a project ID and an int source, and may pass any checked Exception up to its caller.
 */
package com.galnevia.process.wbs.matrix.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CopyTaskDAO {
    private DateUtil dateUtil = new DateUtil();   //声明日期处理类

    public void copyTask(DBManager dbm, long projectID, int source) throws Exception {
    }
}
