/*
 * Groups MyTimesheetVO entries for approval views in insertion order, either per project and then
 * per user, or per user alone. addProjectTimesheet wraps the project data in a NameIDVO key whose
 * equality rests only on the id, and stores users in an inner LinkedHashMap under an Integer user
 * id. The public addUserTimesheet instead puts users straight into the top-level map. The
 * index-based readers such as getName take a list from getProjectList, so they work only when the
 * project form was used. Phase lists sit in a separate map under whatever key the caller gives.
 */
package com.galnevia.process.mywork.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyApprovalTimesheetVO {
    /**
     *
     * 我承担的项目工时列表
     */
    private LinkedHashMap approvalList;

    /**
     * Held apart from approvalList; entries are added only through addPhaseList and read only
     * through getPhaseList.
     */
    private LinkedHashMap phaseList;

    public List worktimeUserdefines;

    //每个项目日任务数
    public int taskCount = 0;
    //每个项目周任务数
    public int theprojecttaskCount = 0;
    //超出任务限制的项目
    public String taskcountOverLimitProject = null;


    public MyApprovalTimesheetVO() {
        approvalList = new LinkedHashMap();
        phaseList = new LinkedHashMap();
    }

    public void addProjectTimesheet(Object projectid, String projectname, String pjname, String projectcode, String parentprojectname, String principal, MyTimesheetVO vo) {
        NameIDVO idvo = new NameIDVO();
        idvo.id = projectid;
        idvo.name = projectname;
        idvo.pjname = pjname;
        idvo.projectcode = projectcode;
        idvo.parentprojectname = parentprojectname;
        idvo.principal = principal;

        LinkedHashMap mylist;
        // Only the first call for an id creates the key, so its names, code and principal stay;
        // later calls with the same id but other names reuse that key.
        if (approvalList.containsKey(idvo)){
            mylist = (LinkedHashMap) approvalList.get(idvo);
        }else{
            mylist = new LinkedHashMap();
            approvalList.put(idvo, mylist);
        }

        addUserTimesheet(mylist, new Integer(vo.userid), vo);
    }

    public void addUserTimesheet(Object userid, String username, MyTimesheetVO vo) {
        addUserTimesheet(approvalList, userid, vo);
    }

    /**
     * A second entry for a user already in the map is merged into the first MyTimesheetVO through
     * its addProjectTimesheet, instead of replacing it.
     */
    private void addUserTimesheet(LinkedHashMap mylist, Object userid, MyTimesheetVO vo) {
        if (mylist.containsKey(userid)){
            MyTimesheetVO myvo = (MyTimesheetVO) mylist.get(userid);
            myvo.addProjectTimesheet(vo);
        }else{
            mylist.put(userid, vo);
        }
    }

    public LinkedHashMap getApprovalList() {
        return approvalList;
    }

    public ArrayList getUserList() {
        return new ArrayList(approvalList.values());
    }

    /**
     * The lookup key carries only the id, which is enough because NameIDVO compares by id. The id
     * must be of the same class as the one added, since for example a Long 5 does not equal an
     * Integer 5.
     */
    public ArrayList getUserList(Object projectid) {
        NameIDVO idvo = new NameIDVO();
        idvo.id = projectid;
        LinkedHashMap mylist = (LinkedHashMap) approvalList.get(idvo);
        return new ArrayList(mylist.values());
    }

    public ArrayList getProjectList() {
        return new ArrayList(approvalList.keySet());
    }

    /**
     * The list is expected to come from getProjectList, whose elements are NameIDVO keys; the
     * getters below read other fields of the same element.
     */
    public Object getID(ArrayList list, int index){
        NameIDVO idvo = (NameIDVO) list.get(index);
        return idvo.id;
    }

    public String getParentName(ArrayList list, int index){
        NameIDVO idvo = (NameIDVO) list.get(index);
        return idvo.parentprojectname;
    }

    public String getprincipal(ArrayList list, int index){
        NameIDVO idvo = (NameIDVO) list.get(index);
        return idvo.principal;
    }
    public String getprojectcode(ArrayList list, int index){
        NameIDVO idvo = (NameIDVO) list.get(index);
        return idvo.projectcode;
    }
    public String getpjname(ArrayList list, int index){
        NameIDVO idvo = (NameIDVO) list.get(index);
        return idvo.pjname;
    }
    public String getName(ArrayList list, int index){
        NameIDVO idvo = (NameIDVO) list.get(index);
        return idvo.name;
    }


    /**
     * Map key for one project. equals and hashCode use only id, so two keys with the same id and
     * different names count as one key, and id must be non-null.
     */
    private class NameIDVO{
        public Object id;
        public String name;
        public String parentprojectname = "";
        public String principal = "";
        public String projectcode = "";
        public String pjname = "";
        public boolean equals(Object o){
            return id.equals(((NameIDVO) o).id);
        }

        public int hashCode(){
            return id.hashCode();
        }
    }

    public List getPhaseList(long projectid) {
          // The lookup uses the decimal text of the id, so a list added under the key "42" is
          // found for 42, but one added under a Long 42 is not. A missing entry gives a new empty
          // list that is not stored.
          List templist = (List) phaseList.get(String.valueOf(projectid));
          if (templist == null) {
              templist = new ArrayList(0);
          }
          return templist;
      }

      public void addPhaseList(Object projectid, Object _phaselist) {
          phaseList.put(projectid, _phaselist);
      }
}
