/*
 * Sends timeout messages for workflow step instances that have been open past the limit configured
 * for their flow and step. send checks and sets a class-wide running flag and start time under a
 * lock, so overlapping calls return at once. Then doWork loads the limit rules and, when there are
 * any, caches user-to-department and department-to-user mappings before handing each rule to
 * setMsg. setMsg finds overdue, not-yet-messaged step instances and builds the message objects;
 * getOwner turns the rule's infomode string into a comma-separated recipient list. The name and
 * role caches are instance fields, so they persist across repeated send calls on the same object.
 */
package com.galnevia.bpm.process;

import com.galnevia.bpm.config.dao.WorkFlowMsgDAO;
import com.galnevia.bpm.config.vo.WStepLimit;
import com.galnevia.bpm.process.dao.WorkflowDAO;
import com.galnevia.bpm.process.vo.ObjectVO;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.EntityUtils;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TimeoutMsg
{
    /**
     * Static, so the flag and start time are shared by every instance; the check and the set
     * happen inside the class lock in send, while the clear happens in stop.
     */
    private static boolean running = false;
    private static Date lastrun = null;
    private DBManager dbm;
    /**
     * Reference time for every delay check in one run, set by isRunning before start copies it
     * into lastrun.
     */
    private Date now = null;
    /**
     * Caches object names under the key "objtype_objid", so each object's name is fetched once per
     * instance.
     */
    private Map<String,String> objnameMap = new HashMap<String,String>();
    /**
     * Filled by getRole: key is objtype plus "_" plus a role row's ID, value is a comma-separated
     * list of distinct user ids.
     */
    private Map<String,String> objroleMap = new HashMap<String,String>();
    private Map<String,String> userMap = new HashMap<String,String>();//userid,departmentid
    private Map<String,String> dptroleMap = new HashMap<String,String>();//departmentid,userid
    public TimeoutMsg(DBManager dbm)
    {
        this.dbm = dbm;
    }
    
    /*
     * 判断是否已运行
     * */
    public void send() throws SQLException, Exception
    {
        // Only the check and the flag set are locked; doWork runs outside the lock, so a
        // concurrent caller returns at once instead of waiting.
        synchronized(TimeoutMsg.class)
        {
            if(isRunning())
                return;
            start();
        }
        try
        {
            doWork();
        } catch(Exception e)
        {
            // Any failure in doWork is passed on to the caller; finally still clears the running flag.
            throw e;
        } finally
        {
            stop();
        }
    }
    
    /*
     * 判断任务是否已经在执行，如上次未执行完或无需执行则返回true，否则返回false
     * */
    private boolean isRunning()
    {
        try
        {
            // If parsing fails, the trace is printed and now keeps its earlier value, which is
            // null on a fresh instance; getDelay then returns 1, so the run goes ahead.
            now = DateUtil.getToday().getTime();//当前时间
        } catch(ParseException e)
        {
            e.printStackTrace();
        }
        
        // Returns true only while a run is marked active and getDelay(1, ...) is below 1. A
        // null now or lastrun makes getDelay return 1.
        if(running && getDelay(1,now,lastrun)<1)
            return true;
        return false;
    }
    
    /*
     * 设置开始时间和是否运行标志
     * */
    private void start()
    {
        running = true;
        // A run that stays marked active blocks new runs only until getDelay's hour count since
        // lastrun reaches 1; after that a new run may start even while the old one is still
        // flagged.
        lastrun = now;
    }
    
    /*
     * 工作内容
     * */
    private void doWork() throws SQLException, Exception
    {
        WorkFlowMsgDAO dao = new WorkFlowMsgDAO(dbm);
        List<WStepLimit> list = getLimit();
        // The user and department caches are loaded only when at least one rule exists, since only
        // getOwner reads them.
        if(list.size()>0)
        {
            initUser();//userid,departmentid
            initDpt();//departmentid,userid
        }
        Iterator<WStepLimit> it = list.iterator();
        while(it.hasNext())
        {
            setMsg(dao,it.next());
        }
    }
    
    /*
     * 设置是否执行标志
     * */
    private void stop()
    {
        // Called from send's finally block, so the flag is cleared even when doWork throws.
        running = false;
    }
    
    private void initUser() throws Exception
    {
        // Maps each USERID to its ATTACHDEPARTMENTID; a user listed twice keeps the department
        // from the last row.
        Vector<Hashtable> v = dbm.executeQueryVector3("select userid, AttachDepartmentID from org_userinfo");
        Iterator<Hashtable> it = v.iterator();
        while(it.hasNext())
        {
            Hashtable h = it.next();
            userMap.put(h.get("USERID").toString(),h.get("ATTACHDEPARTMENTID").toString());
        }
    }
    
    private void initDpt() throws Exception
    {
        // Builds, per department, a comma-separated list of users whose access rows carry a role
        // with NamedRole=0. Rows (10,u1), (10,u2), (10,u1) give "u1,u2", because the exist list
        // drops the repeated "10_u1".
        Vector<Hashtable> v = dbm.executeQueryVector3("select departmentid, userid from dpt_departmentaccess where roleid in (select roleid from org_role where NamedRole=0)");
        Iterator<Hashtable> it = v.iterator();
        Vector<String> exist = new Vector<String>();
        while(it.hasNext())
        {
            Hashtable h = it.next();
            String userid = h.get("USERID").toString();
            String dpt = h.get("DEPARTMENTID").toString();
            if(dptroleMap.containsKey(dpt))
            {
                String s = dptroleMap.get(dpt);
                if(s != null && s.length()>0)
                {
                    if(!exist.contains(dpt+"_"+userid))
                    {
                        dptroleMap.put(dpt,s+","+userid);
                        exist.add(dpt+"_"+userid);
                    }
                } else
                {
                    dptroleMap.put(dpt,userid);
                    exist.add(dpt+"_"+userid);
                }
            } else
            {
                dptroleMap.put(dpt,userid);
                exist.add(dpt+"_"+userid);
            }
        }
    }
    
    /*
     * 处理流程步骤限制信息，为每条超期且未发送过的记录发送消息
     * */
    private void setMsg(WorkFlowMsgDAO dao,WStepLimit ws) throws Exception
    {
        // Each row is one active step instance of the rule's flow and step.
        Vector<Hashtable> v = getInfo(ws.flowid,ws.stepid);
        Iterator<Hashtable> it = v.iterator();
        
        int objtype,objid,wfid,wfstepid,realuserid;
        String username = "";
        while(it.hasNext())
        {
            Hashtable h = it.next();
            objtype = Integer.parseInt(h.get("ENTITYID").toString());
            objid = Integer.parseInt(h.get("ITEMID").toString());
            wfid = Integer.parseInt(h.get("WFID").toString());
            wfstepid = Integer.parseInt(h.get("WFSTEPID").toString());
            realuserid = Integer.parseInt(h.get("REALUSERID").toString());
            // getInfo maps a null REALUSERID to -1, so in that case the principal comes from the
            // USERID column; otherwise the real user id is used.
            if(realuserid<0)
                username = h.get("USERID").toString();
            else
                username = String.valueOf(realuserid);
            //判断是否超期
            int delay = getDelay(ws.limittype,now,DateUtil.convertStringToDate(h.get("STARTDATE").toString()));
            if(delay<ws.limitnum)
                continue;
            //判断是否发送过
            if(dao.hasWorkFlowMsg(wfid,wfstepid,3))
            continue;
            
            WorkflowVO vo = new WorkflowVO();
            ObjectVO obj = new ObjectVO();
            obj.entityid = objtype;
            obj.objectid = objid;
            String key = objtype+"_"+objid;
            if(objnameMap.containsKey(key))
                obj.objectname = objnameMap.get(key);
            else
            {
                obj.objectname = EntityUtils.getNameByID(dbm,obj.entityid,obj.objectid);
                objnameMap.put(key,obj.objectname);
            }
            // The object code is loaded on every pass; only the name is cached.
            obj.initObjCode(dbm);
            vo.object = obj;
            vo.flowInsID = wfid;
            vo.flowid = ws.flowid;
            vo.flowname = h.get("FLOWNAME").toString();
            
            StepVO svo = new StepVO();
            svo.stepid = ws.stepid;
            svo.stepInsID = wfstepid;
            svo.stepname = h.get("STEPNAME").toString();
            svo.startdate = h.get("STARTDATE").toString();
            svo.setUnit(ws.limittype);
            svo.limit = ws.limitnum;
            svo.setPrincipal(username);
            
            // The recipient list is built for each message, though role lookups inside getOwner
            // are cached per object.
            dao.sendWorkFlowMsg(1,vo,svo,3,getOwner(objtype,objid,ws.infomode,username,key,h.get("INITPERSON").toString()));
        }
    }
    
    /*
     * 查询，相同流程，相同步骤，且在处理状态的记录
     * 
     * */
    private Vector getInfo(int flowid,int stepid) throws Exception
    {
        StringBuffer bfSQL = new StringBuffer();
        // Joins step instances to their workflow instances. Both must have status 1, the workflow
        // must not be deleted, and steps in handover (realuserid -2) are left out.
        bfSQL.append("select a.entityid,a.itemid,a.flowname,a.wfid,a.initperson,b.wfstepid,b.stepname,b.startdate,b.userid,nvl(b.realuserid,-1) realuserid from obj_wfs_info b,obj_wf_info a");
        bfSQL.append(" where b.flowid=").append(flowid);
        bfSQL.append(" and b.stepid=").append(stepid);
        bfSQL.append(" and b.status=1");
        bfSQL.append(" and a.wfid=b.wfid");
        bfSQL.append(" and a.status=1 and a.delflag=0 and nvl(b.realuserid,-1)<>-2");//realuserid=-2 交接
        return dbm.executeQueryVector3(bfSQL.toString());
    }
    
    /**
     * limittype 1 counts hours and every other value counts days; a missing date gives 1, not 0.
     */
    private int getDelay(int limittype,Date now,Date start)
    {
        if(now==null||start==null)
            return 1;
        int delay = 0;
        if(limittype==1)
            delay = DateUtil1.getDays(start,now,"H");
        else
            delay = DateUtil1.getDays(start,now,"D");
        return delay;
    }
    
    /*
     * 获取收件人 infomode 格式 "类别:值;..."，类别1:直接指定的接收人；类别0:按类型获取（0：发起人；1：步骤责任人；2：工作人员所在部门人员）
     * */
    private String getOwner(int objtype,int objid,String infomode,String user,String objstr,String initperson) throws Exception
    {
        // For infomode "1:101,102;0:0,2" the result is "101,102", then initperson, then the user
        // lists of the workers' departments, all comma-joined. No deduplication is done across
        // categories, so a user can appear more than once.
        StringBuffer bf = new StringBuffer();
        String[] s = infomode.split(";");
        for(int i=0;i<s.length;i++)
        {
            String[] sin = s[i].split(":");
            // An entry without a colon is ignored; a non-numeric category or type makes
            // Integer.parseInt throw and aborts the whole run.
            if(sin.length>1)
            {
                int left = Integer.parseInt(sin[0]);
                if(left==1)
                {
                    if(bf.length()>0)
                        bf.append(",");
                    bf.append(sin[1]);
                } else if(left==0)
                {
                    String[] right = sin[1].split(",");
                    for(int j=0;j<right.length;j++)
                    {
                        int type = Integer.parseInt(right[j]);
                        if(type==0)//发起人
                        {
                            if(bf.length()>0)
                                bf.append(",");
                            bf.append(initperson);
                        } else if(type==1)//步骤责任人
                        {
                            Vector<Hashtable> v = null;
                            // Roles are fetched for an object only on first use and then read from
                            // objroleMap under objstr.
                            if(!objroleMap.containsKey(objstr))
                                getRole(objtype,objid);
                            String s1 = objroleMap.get(objstr);
                            // continue skips only this type code; the remaining codes in the entry
                            // are still processed.
                            if(s1==null||s1.length()==0)
                                continue;
                            
                            if(bf.length()>0)
                                bf.append(",");
                            bf.append(s1);
                        } else if(type==2)//工作人员
                        {
                            // The principal may be a comma list. Their departments are collected
                            // without repeats; a user missing from userMap yields a null
                            // department, which matches no key in dptroleMap.
                            String[] us = user.split(",");
                            Vector<String> dpt = new Vector<String>();
                            for(int m=0;m<us.length;m++)
                            {
                                String departmentid = userMap.get(us[m]);
                                if(!dpt.contains(departmentid))
                                    dpt.add(departmentid);
                            }
                            Iterator<String> it = dpt.iterator();
                            while(it.hasNext())
                            {
                                String departmentid = it.next();
                                if(dptroleMap.containsKey(departmentid))
                                {
                                    if(bf.length()>0)
                                        bf.append(",");
                                    bf.append(dptroleMap.get(departmentid));
                                }
                            }
                        }
                    }
                }
            }
        }
        return bf.toString();
    }
    
    private void getRole(int objtype,int objid) throws Exception
    {
        // Each role row adds its USERID to the list kept under objtype plus "_" plus the row's ID,
        // skipping a user already listed for that role.
        Vector<Hashtable> v = EntityUtils.getRoleByID(dbm,objtype,objid);
        Iterator<Hashtable> it1 = v.iterator();
        Vector<String> exist = new Vector<String>();
        while(it1.hasNext())
        {
            Hashtable h = it1.next();
            String userid = h.get("USERID").toString();
            String roleid = objtype+"_"+h.get("ID").toString();
            if(objroleMap.containsKey(roleid))
            {
                String s = objroleMap.get(roleid);
                if(s != null && s.length()>0)
                {
                    if(!exist.contains(roleid+"_"+userid))
                    {
                        objroleMap.put(roleid,s+","+userid);
                        exist.add(roleid+"_"+userid);
                    }
                } else
                {
                    objroleMap.put(roleid,userid);
                    exist.add(roleid+"_"+userid);
                }
            } else
            {
                objroleMap.put(roleid,userid);
                exist.add(roleid+"_"+userid);
            }
        }
    }
    
    /**
     * Turns each time-limit row into a WStepLimit carrying flow, step, unit type, limit count and
     * infomode; a missing column makes toString throw.
     */
    private List<WStepLimit> getLimit() throws Exception
    {
        WorkflowDAO dao = new WorkflowDAO(dbm);
        List<WStepLimit> list = new ArrayList<WStepLimit>();
        List<Hashtable> v = dao.getTimeLimitMsg();
        for(Hashtable h: v)
        {
            WStepLimit ws = new WStepLimit(Integer.parseInt(h.get("FLOWID").toString()),Integer.parseInt(h.get("STEPID").toString()));
            ws.limittype = Integer.parseInt(h.get("LIMITTYPE").toString());
            ws.limitnum = Integer.parseInt(h.get("LIMITNUM").toString());
            ws.infomode = h.get("INFOMODE").toString();
            list.add(ws);
        }
        return list;
    }
    
}
