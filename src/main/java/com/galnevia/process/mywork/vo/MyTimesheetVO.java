/*
 * Groups one user's timesheet tasks by project, keyed by project id in the order projects are
 * first added, and keeps phase lists for each project. It also reads task types, display labels,
 * the daily work hours and the timesheet mode from the shared parameter manager. Callers add tasks
 * with addProjectTimesheet, which creates a project entry the first time it sees an id and appends
 * to that entry afterwards. A second instance can be merged in the same way. Task reads walk the
 * projects in their stored order.
 */
package com.galnevia.process.mywork.vo;

import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class MyTimesheetVO {
    public int userid;
    public String username;

    public List worktimeUserdefines;

    private ParameterManager pm = ParameterManager.getInstance();
    /**
     *
     * 我承担的项目列表
     */
    private LinkedHashMap pjlist;

    /**
     * Filled by addPhaseList with whatever key it receives, but getPhaseList looks keys up as
     * String.valueOf(projectid), so only String keys are found: addPhaseList("42", list) is found
     * by getPhaseList(42), while a Long key 42 is not.
     */
    private HashMap phaseList;

    public MyTimesheetVO() {
        pjlist = new LinkedHashMap();
        phaseList = new HashMap();
    }

    /**
     * For a project id already present, the descriptive arguments are ignored and only the task is
     * added. A null vo registers the project with no task.
     */
    public void addProjectTimesheet(long projectid, String projectname, int projecttype, int effortmode, String pjname, String projectcode, String parentprojectname, String principal, MyTaskTimesheetVO vo) {
        MyProjectTimesheetVO pjVO;
        if (isExistProjectTimesheet(projectid)) {
            pjVO = getProjectTimesheet(projectid);
        } else {
            pjVO = new MyProjectTimesheetVO();
            pjVO.projectid = projectid;
            pjVO.projectname = projectname;
            pjVO.projecttype = projecttype;
            pjVO.effortmode = effortmode;
            pjVO.pjname = pjname;
            pjVO.parentprojectname = parentprojectname;
            pjVO.principal = principal;
            pjVO.projectcode = projectcode;
            pjlist.put(new Long(projectid), pjVO);
        }
        if (vo != null) {
            pjVO.addTask(vo);
        }
    }

    /**
     * Projects with new ids are stored as the very objects held by vo, so later changes through
     * either instance are shared. Projects already present receive vo's tasks instead.
     */
    public void addProjectTimesheet(MyTimesheetVO vo) {
        Iterator iterator = vo.iterator();
        while (iterator.hasNext()) {
            MyProjectTimesheetVO pjVO = (MyProjectTimesheetVO) iterator.next();
            MyProjectTimesheetVO inlistpjVO = getProjectTimesheet(pjVO.projectid);
            if (inlistpjVO == null) {
                pjlist.put(new Long(pjVO.projectid), pjVO);
            } else {
                inlistpjVO.addTask(pjVO.getTaskArray());
            }
        }
    }

    public MyProjectTimesheetVO getProjectTimesheet(long projectid) {
        if (!isExistProjectTimesheet(projectid)) {
            return null;
        }
        return (MyProjectTimesheetVO) pjlist.get(new Long(projectid));
    }

    public boolean isExistProjectTimesheet(long projectid) {
        return pjlist.containsKey(new Long(projectid));
    }

    public Iterator iterator() {
        return pjlist.values().iterator();
    }

    /**
     * Returns null rather than an empty iterator when the project is unknown.
     */
    public Iterator iterator(long projectid) {
        MyProjectTimesheetVO pjVO = getProjectTimesheet(projectid);
        if (pjVO == null) {
            return null;
        }
        return pjVO.iterator();
    }

    public ArrayList getProjectArray() {
        return new ArrayList(pjlist.values());
    }

    /**
     * Tasks come out grouped by project, in project insertion order.
     */
    public ArrayList getTaskArray() {
        ArrayList list = new ArrayList();
        for (MyProjectTimesheetVO pjVO : (Collection<MyProjectTimesheetVO>) pjlist.values()) {
            list.addAll(pjVO.getTaskArray());
        }
        return list;
    }

    /**
     * Never returns null; a missing entry yields a new empty list that is not stored.
     */
    public List getPhaseList(long projectid) {
        List templist = (List) phaseList.get(String.valueOf(projectid));
        if (templist == null) {
            templist = new ArrayList(0);
        }
        return templist;
    }

    public void addPhaseList(Object projectid, Object _phaselist) {
        phaseList.put(projectid, _phaselist);
    }
    /**
     * 任务类型
     * @return List
     */
	public List getTaskType() {
		DictionaryPara dpt = (DictionaryPara)pm.getPara("DictionaryPara");
		return dpt.getValue("TK_TASKTYPE");
	}

    public String getDayWorkHour(){
        SystemPara sp = (SystemPara)pm.getPara("SystemPara");
        List vp = sp.getAllValue();
        SystemInfo si = null;
        // Each pass overwrites si, so only the last SystemInfo's hoursofday is returned.
        for(int i=0;i<vp.size();i++){
            si = (SystemInfo)vp.get(i);
        }
        return si.hoursofday;
    }

    public String getTaskTypeDisplay(){
        DictionaryPara dpt = (DictionaryPara)pm.getPara("DictionaryPara");
        List taskTypesDisplays = dpt.getValue("TK_TASKTYPE_DISPLAY");
        ParaInfo pi = null;
        // Only the last entry of the TK_TASKTYPE_DISPLAY list supplies the returned value.
        for(int i=0;i<taskTypesDisplays.size();i++){
            pi = (ParaInfo)taskTypesDisplays.get(i);
        }
		return pi.value;
    }

    public String getPhaseDisplay(){
        DictionaryPara dpt = (DictionaryPara)pm.getPara("DictionaryPara");
        List phaseDisplays = dpt.getValue("TK_PHASE_DISPLAY");
        ParaInfo pi = null;
        // As with task types, only the last TK_PHASE_DISPLAY entry counts.
        for(int i=0;i<phaseDisplays.size();i++){
            pi = (ParaInfo)phaseDisplays.get(i);
        }
		return pi.value;
    }


	public int getTimesheetMode() {
		int timesheetmode = 0;
		SystemPara sp = (SystemPara)pm.getPara("SystemPara");
        List vp = sp.getAllValue();
        // The last SystemInfo's timesheetmode wins. The result is 0 when there are no entries, and
        // Integer.valueOf throws NumberFormatException on non-numeric text.
        for(int i=0;i<vp.size();i++){
        	SystemInfo si = (SystemInfo)vp.get(i);
        	timesheetmode = Integer.valueOf(si.timesheetmode);
        }
        return timesheetmode;
	}
}
