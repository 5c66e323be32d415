/*
 * Performs one step transition of a workflow for the "/flow/customFormSubmitAction" command,
 * choosing the operation by processType: "0" start, "1" agree, "2" refuse, "3" complete, "4" pass,
 * "5" conditional pass, "6" no pass. Each branch first asks VPWFExcutor for the StepUserVO list
 * its operation yields. It then writes, for every listed step that has a configured initial user,
 * an obj_wfstep_exp row under wfid '-2' naming that user. Finally it calls the matching exec
 * method. Errors inside this sequence are logged and returned under "error" in a response not
 * flagged as failed.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.vo.StepUserVO;

import java.util.HashMap;
import java.util.List;

public class CustomFormSubmitService extends AbstractService {
    /**
     * Returns a map with the single key "error", which holds an empty string when the chosen
     * operation finished without an exception.
     */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest CRequest = (CommandRequest)command;
        CommandResponse CResponse = new CommandResponse();
        HashMap vhm=new HashMap();
        ILogger LOGGER = LoggerManager.getInstance().create(CustomFormSubmitService.class.getName());
        String actionName = CRequest.getActionName();
        HashMap hm = CRequest.getData();
        if(actionName!=null && !actionName.equals("")){
            try{
                if (actionName.equals("/flow/customFormSubmitAction")) {
                String customStepType=(String)hm.get("customStepType");//步骤类型
                String objectID=(String)hm.get("objectID");
                String objecttype=(String)hm.get("objecttype");
                String flowid=(String)hm.get("flowid");
                String stepid=(String)hm.get("stepid");

 //后台审批数据
                String processType=(String)hm.get("processType");
                // The acting user is both the executor's user and the modifyperson written on
                // every pre-assignment row.
                String userID=(String)hm.get("userID");
                String simple=(String)hm.get("simple");
                String zxflag=(String)hm.get("zxflag");
                String zxstepid=(String)hm.get("zxstepid");
                // A single executor serves the optional step selection, the list query and the
                // exec call, all under this user and the shared dbm.
                VPWFExcutor myExcutor = new VPWFExcutor(userID,dbm);
                List fv=null;

               // Stays "" unless the inner catch replaces it with an exception message, so callers
               // test "error" for emptiness rather than relying on the fail flag.
               String submitInfoString = "";
                if(processType==null)
                    try {
                        Integer.parseInt(processType);
                    } catch (Exception e) {
                        throw new Exception("骤处理类型错误:0:发起 1:批准 2:拒绝 3:处理"+"  processType="+processType);
                    }

                try {
                  // When zxflag is exactly "1", the next step zxstepid is selected on flowid
                  // before the operation runs. A non-numeric zxstepid throws here, and neither the
                  // operation nor any pre-assignment takes place.
                  if(zxflag!=null && !zxflag.equals("") && zxflag.equals("1"))
                   myExcutor.selNextStep(Integer.parseInt(flowid),
                                                  Integer.parseInt(zxstepid));
                    // The seven branches are separate ifs on exact strings, and at most one can
                    // match. A processType outside "0"–"6" performs nothing and returns an empty
                    // "error".
                    if (processType.equals("0")) {
                        // Only the start branch treats flowid as a configured flow id: it passes
                        // it to start and uses it directly against cfg_wfstep_user. The other
                        // branches treat flowid as an instance id and look up its configured flow
                        // id first.
                        fv=myExcutor.start(Integer.parseInt(objecttype), Integer.parseInt(objectID),Integer.parseInt(flowid) );
                        // Round-tripping through parseInt normalises the ids before they are
                        // quoted into SQL, e.g. "007" becomes "7" and "+7" becomes "7".
                        // Non-numeric input throws here, before any row is written.
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));

                        // Pre-assignment loop: for each step the operation returned, it reads the
                        // initial user configured with inituserflag=1. A result of 0 leaves the
                        // step without a pre-assigned handler.
                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            String sil="select inituserid from cfg_wfstep_user where flowid="+flowid+" "
                                       +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0){
                                // Counts existing rows for this object, wfid '-2' and step, so
                                // repeated submissions keep one row per step. With no row, one is
                                // inserted; otherwise its userid, modifydate and modifyperson are
                                // overwritten.
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                            +"and wfid='-2' and stepid="+cu.stepid);
                               if(rowcount==0) {
                                // In the inserted row, the wfstepid column receives the acting
                                // userID and stepid the step from the list. modifydate is filled
                                // from the database clock via sysdate.
                                sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                  "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                dbm.insert(sil);
                               }
                               else  dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                               +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                               +"and objectID='"+objectID+"' "
                               +"and wfid='-2' and stepid="+cu.stepid);
                            }
                        }
                        // startAction runs only after every pre-assignment for the listed steps
                        // has been written. An exception in the loop skips it.
                        myExcutor.startAction(Integer.parseInt(objecttype), Integer.parseInt(objectID),Integer.parseInt(flowid));
                    }

                    if (processType.equals("1")) {
                        // agree returns the step users for the approval path of the given instance
                        // and step. The transition itself happens only in execAgreeAction below.
                        fv=myExcutor.agree(Integer.parseInt(flowid), Integer.parseInt(stepid));
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));
                        // Maps the instance id to its configured flow id. For example, wfid 35
                        // whose obj_workflow row has flowid 4 makes the lookups below query
                        // cfg_wfstep_user with flowid=4.
                        String cid = dbm.executeQueryString("select flowid from obj_workflow where wfid="+flowid);

                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            // Unlike the start branch, this branch and the later ones look up
                            // cfg_wfstep_user by the configured flow id cid.
                            String sil="select inituserid from cfg_wfstep_user where flowid="+cid+" "
                                       +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0){
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                                if(rowcount==0){
                                   sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                   "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                   dbm.insert(sil);
                                }
                                else dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                                +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                                +"and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                            }
                        }
                        // The agree transition is applied only after the pre-assignment rows are
                        // in place.
                        myExcutor.execAgreeAction(Integer.parseInt(flowid), Integer.parseInt(stepid));
                    }

                    if (processType.equals("2")) {
                        // refuse yields the steps reached on rejection. Their initial users are
                        // pre-assigned exactly as in the agree branch.
                        fv=myExcutor.refuse(Integer.parseInt(flowid), Integer.parseInt(stepid));
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));
                        // Same instance-to-flow lookup as for agree. If obj_workflow has no row
                        // for this wfid, cid takes whatever executeQueryString returns for an
                        // empty result.
                        String cid = dbm.executeQueryString("select flowid from obj_workflow where wfid="+flowid);

                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            String sil="select inituserid from cfg_wfstep_user where flowid="+cid+" "
                                        +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0){
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                                if(rowcount==0) {
                                   sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                                                                             "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                   dbm.insert(sil);
                                }
                                else dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                                               +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                                               +"and objectID='"+objectID+"' "
                                               +"and wfid='-2' and stepid="+cu.stepid);

                            }
                        }
                        // Performs the rejection once its steps have handlers recorded.
                        myExcutor.execRefuseAction(Integer.parseInt(flowid), Integer.parseInt(stepid));
                    }

                    if (processType.equals("3")) {
                        // complete corresponds to the "处理" (handle) type named in the error text
                        // above. Its returned steps get the same pre-assignment treatment.
                        fv=myExcutor.complete(Integer.parseInt(flowid), Integer.parseInt(stepid));
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));
                        // Same lookup from instance id to configured flow id as in the branches
                        // above.
                        String cid = dbm.executeQueryString("select flowid from obj_workflow where wfid="+flowid);

                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            String sil="select inituserid from cfg_wfstep_user where flowid="+cid+" "
                                        +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0){
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                                if(rowcount==0) {
                                    sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                    "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                    dbm.insert(sil);
                                }
                                else dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                                +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                                +"and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);

                            }
                        }
                       // Executes the completed step after pre-assignment, mirroring agree and
                       // refuse.
                       myExcutor.execAction(Integer.parseInt(flowid), Integer.parseInt(stepid));
                    }

                    if (processType.equals("4")) {
                        // pass is matched by processType "4", a value beyond the four listed in
                        // the error text. It follows the same query, pre-assign, execute order.
                        fv=myExcutor.pass(Integer.parseInt(flowid), Integer.parseInt(stepid));
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));
                        // Same lookup from instance id to configured flow id.
                        String cid = dbm.executeQueryString("select flowid from obj_workflow where wfid="+flowid);

                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            String sil="select inituserid from cfg_wfstep_user where flowid="+cid+" "
                                        +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0){
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                                if(rowcount==0){
                                    sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                    "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                    dbm.insert(sil);
                                }
                                else dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                                +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                                +"and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);

                            }
                        }
                        // The pass transition runs last, after all pre-assignment rows for the
                        // returned steps exist.
                        myExcutor.execPassAction(Integer.parseInt(flowid), Integer.parseInt(stepid));
                    }

                    if (processType.equals("5")) {
                        // passwithcond, matched by processType "5", yields the steps for a
                        // conditional pass. Its pre-assignment logic is identical to the other
                        // branches.
                        fv=myExcutor.passwithcond(Integer.parseInt(flowid), Integer.parseInt(stepid));
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));
                        // Same lookup from instance id to configured flow id.
                        String cid = dbm.executeQueryString("select flowid from obj_workflow where wfid="+flowid);

                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            String sil="select inituserid from cfg_wfstep_user where flowid="+cid+" "
                                        +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0)
                            {
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                                if(rowcount==0){
                                    sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                    "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                    dbm.insert(sil);
                                }
                                else dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                                +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                                +"and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);

                            }
                        }
                        // Applies the conditional pass after pre-assignment.
                        myExcutor.execPasswithcondAction(Integer.parseInt(flowid), Integer.parseInt(stepid));
                    }

                    if (processType.equals("6")) {
                        // nopass, matched by processType "6", returns the steps reached when a
                        // step is not passed. Their initial users are recorded the same way.
                        fv=myExcutor.nopass(Integer.parseInt(flowid), Integer.parseInt(stepid));
                        objecttype = String.valueOf(Integer.parseInt(objecttype));
                        objectID = String.valueOf(Integer.parseInt(objectID));
                        userID = String.valueOf(Integer.parseInt(userID));
                        // Same lookup from instance id to configured flow id.
                        String cid = dbm.executeQueryString("select flowid from obj_workflow where wfid="+flowid);

                        for (int i=0; i<fv.size(); i++) {
                            StepUserVO cu=(StepUserVO)fv.get(i);
                            String sil="select inituserid from cfg_wfstep_user where flowid="+cid+" "
                                        +"and stepid="+cu.stepid+" and inituserflag=1";
                            int useristr = dbm.executeQueryInt(sil);
                            if(useristr!=0){
                                int rowcount=dbm.executeQueryInt("select count(*) from obj_wfstep_exp where objecttype='"+objecttype+"' and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);
                                if(rowcount==0){
                                    sil="insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values ('"+objecttype+"','"+objectID+"','-2','"+userID+"',"+
                                    "'"+cu.stepid+"','"+useristr+"',sysdate,'"+userID+"')";
                                    dbm.insert(sil);
                                }
                                else dbm.update("update obj_wfstep_exp set userid='"+useristr+"',modifydate=sysdate"
                                +",modifyperson='"+userID+"' where objecttype='"+objecttype+"' "
                                +"and objectID='"+objectID+"' "
                                +"and wfid='-2' and stepid="+cu.stepid);

                            }
                        }
                        // Applies the no-pass transition after pre-assignment.
                        myExcutor.execNopassAction(Integer.parseInt(flowid), Integer.parseInt(stepid));
                    }
                } catch (Exception e) {
                    // The message is logged and returned under "error", while the fail flag stays
                    // false. Rows already written by a pre-assignment loop before the exception
                    // are not undone by this code.
                    submitInfoString = e.getMessage();
                    LOGGER.error(e.getMessage());
                }
                // Put even on success, so the key is always present for this action, with ""
                // meaning no error.
                vhm.put("error", submitInfoString);
                CResponse.setData(vhm);
                }else{
                    CResponse.setRetMsg("此命令不存在");
                    CResponse.setFailFlag(true);
                }
            }catch(Exception e){
                // Only exceptions outside the inner try reach this point, for example from
                // creating the executor. These do set the fail flag and the message.
                CResponse.setRetMsg(e.getMessage());
                CResponse.setFailFlag(true);
            }
        }else{
            CResponse.setRetMsg("此命令不存在");
            CResponse.setFailFlag(true);
        }
        return CResponse;
    }
}
