/*
 * Holds the two-level approval record of one timesheet entry, keeping a result, an approver and a
 * date for the project manager and for the department manager, and derives an overall result from
 * them. newApproval records one approver's decision, then mirrors it to the other level or clears
 * that level, depending on the system-wide approval mode and on isOpitem, and marks the record
 * changed. getApproval then recomputes the result from the two levels, or returns the stored
 * approvalState untouched if nothing changed. The mode is read lazily from the SystemPara
 * parameter and cached per instance. approvalState should be set before newApproval runs, since it
 * decides both whether the levels are reset and whether the record counts as changed.
 */
package com.galnevia.process.timesheet.vo;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;

import java.text.ParseException;
import java.util.Date;

public class ApprovalInfo {
    private int timesheetid;
    private int timesheetdetailid=-1;

    private int pjMgrApproval=0;
    private int pjMgrApprovalPerson=0;
    private Date pjMgrApprovalDate=null;

    private int dptMgrApproval=0;
    private int dptMgrApprovalPerson=0;
    private Date dptMgrApprovalDate=null;

    /**
     * The value 2 makes newApproval accept only level-2 decisions and makes getApproval judge by
     * the department result alone.
     */
    private int isOpitem=0;

    /**
     * Overall result held before any new approval; -1 until set. A value of 0 makes newApproval
     * blank both levels first, and getApproval returns this value as is until newApproval marks
     * the record changed.
     */
    private int approvalState=-1;
    private boolean changed=false;
    /**
     * Cache for getApprovalMode; any value of 0 or less means not loaded yet.
     */
    private int apprivalMode=-1;

    public void setApprovalState(int approvalState) {
        this.approvalState = approvalState;
    }


    public int getTimesheetid() {
        return timesheetid;
    }

    public void setTimesheetid(int timesheetid) {
        this.timesheetid = timesheetid;
    }

    public int getTimesheetdetailid() {
        return timesheetdetailid;
    }

    public void setTimesheetdetailid(int timesheetdetailid) {
        this.timesheetdetailid = timesheetdetailid;
    }

    public int getPjMgrApproval() {
        return pjMgrApproval;
    }

    public void setPjMgrApproval(int pjMgrApproval) {
        this.pjMgrApproval = pjMgrApproval;
    }

    public int getPjMgrApprovalPerson() {
        return pjMgrApprovalPerson;
    }

    public void setPjMgrApprovalPerson(int pjMgrApprovalPerson) {
        this.pjMgrApprovalPerson = pjMgrApprovalPerson;
    }

    public Date getPjMgrApprovalDate() {
        return pjMgrApprovalDate;
    }

    public void setPjMgrApprovalDate(String pjMgrApprovalDate,String inputpattern)throws ParseException {
        // Null or empty input clears the date; a null pattern uses DateUtil's default conversion,
        // and a ParseException from either form reaches the caller.
        if (pjMgrApprovalDate!=null&&!"".equals(pjMgrApprovalDate))
            this.pjMgrApprovalDate = inputpattern==null?DateUtil.convertStringToDate(pjMgrApprovalDate):DateUtil.convertStringToDate(inputpattern,pjMgrApprovalDate);
        else
            this.pjMgrApprovalDate = null;
    }

    public void setPjMgrApprovalDate(Date pjMgrApprovalDate) {
        this.pjMgrApprovalDate = pjMgrApprovalDate;
    }

    public int getDptMgrApproval() {
        return dptMgrApproval;
    }

    public void setDptMgrApproval(int dptMgrApproval) {
        this.dptMgrApproval = dptMgrApproval;
    }

    public int getDptMgrApprovalPerson() {
        return dptMgrApprovalPerson;
    }

    public void setDptMgrApprovalPerson(int dptMgrApprovalPerson) {
        this.dptMgrApprovalPerson = dptMgrApprovalPerson;
    }

    public Date getDptMgrApprovalDate() {
        return dptMgrApprovalDate;
    }

    public void setDptMgrApprovalDate(String dptMgrApprovalDate,String inputpattern) throws ParseException{
        // Same null, empty and pattern handling as the project-manager date setter taking a
        // string.
        if (dptMgrApprovalDate!=null&&!"".equals(dptMgrApprovalDate))
            this.dptMgrApprovalDate = inputpattern==null?DateUtil.convertStringToDate(dptMgrApprovalDate):DateUtil.convertStringToDate(inputpattern,dptMgrApprovalDate);
        else
            this.dptMgrApprovalDate = null;
    }

    public void setDptMgrApprovalDate(Date dptMgrApprovalDate) {
        this.dptMgrApprovalDate = dptMgrApprovalDate;
    }

    public int getIsOpitem() {
        return isOpitem;
    }

    public void setIsOpitem(int isOpitem) {
        this.isOpitem = isOpitem;
    }

    //将审批情况初始化为未提交状态
    private void initStates() {
        // Runs only when the stored overall state is 0, so such a record starts each new approval
        // with both levels blank.
        if (approvalState==0) {
            setPjMgrApproval(0);
            setPjMgrApprovalDate(null);
            setPjMgrApprovalPerson(0);
            setDptMgrApproval(0);
            setDptMgrApprovalDate(null);
            setDptMgrApprovalPerson(0);
        }
    }


    /**
     * 更新该工时的审批情况
     *
     * @param approvalLevel 本次审批者的级别 1：项目经理, 2：部门经理
     * @param approvalState 本次审批的结果
     * @param approvalPerson 本次审批者
     * @param approvalDate 本次审批者的操作时间
     */
    public void newApproval(int approvalLevel,int approvalState,int approvalPerson,Date approvalDate) {
        // A decision below level 2 on an item with isOpitem 2 is dropped entirely: nothing is
        // reset and changed keeps its value.
        if (getIsOpitem()==2&&approvalLevel!=2) return;

        // The reset must come before the writes below, or it would erase the decision being
        // recorded.
        initStates();

        if(approvalLevel== 1) {
            this.setPjMgrApproval(approvalState);
            this.setPjMgrApprovalDate(approvalDate);
            this.setPjMgrApprovalPerson(approvalPerson);
            // In mode 1 a project-manager decision also fills the department level.
            if (getApprovalMode()==1) {
                this.setDptMgrApproval(approvalState);
                this.setDptMgrApprovalDate(approvalDate);
                this.setDptMgrApprovalPerson(approvalPerson);
            }
        } else if (approvalLevel== 2) {
            this.setDptMgrApproval(approvalState);
            this.setDptMgrApprovalDate(approvalDate);
            this.setDptMgrApprovalPerson(approvalPerson);
            // In mode 2 the department decision is copied to the project level.
            if (getApprovalMode()==2) {
                this.setPjMgrApproval(approvalState);
                this.setPjMgrApprovalDate(approvalDate);
                this.setPjMgrApprovalPerson(approvalPerson);
            }
        }

        // A result of 2 at one level clears the other level in modes 3 and 4; for example, in mode
        // 3 a project manager's 2 sets the department result, approver and date back to 0, 0 and
        // null.
        if (approvalState== 2&&getIsOpitem()!=2) {
            if (getApprovalMode()== 3&&approvalLevel== 1) {
                this.setDptMgrApproval(0);
                this.setDptMgrApprovalDate(null);
                this.setDptMgrApprovalPerson(0);
            } else if (getApprovalMode()== 4&&approvalLevel== 2) {
                this.setPjMgrApproval(0);
                this.setPjMgrApprovalDate(null);
                this.setPjMgrApprovalPerson(0);
            }
        }

        // The parameter shadows the field here: the record counts as changed unless both the
        // stored overall state and this decision are 1.
        if (this.approvalState!=1 || approvalState!=1) this.changed=true;
    }


    /**
     *  得出该工时的审批结果
     *
     * @return 审批结果
     */
    public int getApproval() {
        // Without a recorded change the stored state is returned, even if level fields were set
        // directly.
        if (!changed) return this.approvalState;

        int mode = getApprovalMode();
        // isOpitem 2 overrides the configured mode, so only the department result counts.
        if (getIsOpitem()==2) mode= 2;

        int state = this.approvalState;

        //只有项目经理需要审批
        if (mode==1) {
            state = getPjMgrApproval();
        } else if (mode==2) {
        //只有部门经理需要审批
            state = getDptMgrApproval();
        } else if (mode== 3 ||mode== 4) {

            // Modes 3 and 4 need both levels: both 1 gives 1, any 2 gives 2, a single 1 gives 3,
            // otherwise 0. For example, project 1 with department 0 gives 3, and project 1 with
            // department 2 gives 2.
            if (getPjMgrApproval()== 1 &&getDptMgrApproval()== 1) {
                state= 1;
            } else if ((getPjMgrApproval()== 2||getDptMgrApproval()== 2)){
                state= 2;
            } else if (getPjMgrApproval()== 1 ||getDptMgrApproval()== 1){
                state= 3;
            } else
                state= 0;
        }

        // Modes other than 1 to 4 fall through with the stored state.
        return state;
    }

    /**
     * 读取系统参数中的单条工时审批模式
     * @return 审批模式
     */
    private int getApprovalMode() {
        // Only positive values are cached, so a configured 0 or negative mode is read again on
        // every call.
        if (apprivalMode>0) 
            return apprivalMode;
        
        // Reads singleTimeSheetApprovalMode from the first SystemInfo of the SystemPara parameter;
        // a non-numeric value throws NumberFormatException out of newApproval or getApproval.
        apprivalMode =Integer.parseInt(((SystemInfo)((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue().get(0)).singleTimeSheetApprovalMode);
        return apprivalMode;
    }
}
