/*
 * Builds the data for a workflow step detail view. For the action "/flow/appendFlowStepAction" it
 * loads a flow's step list through VPWFExcutor. When tolist is "1" it also loads per-step details
 * and passes chosen steps through addStepInfo to attach custom form data. The result map also gets
 * a displayFlag from DemandAccessCtl for four object type codes and a canHaltFlow flag from
 * VPWorkFlowAct. Any exception in the action ends in a failed response carrying the exception
 * message, and an empty or unknown action name gets a fixed failure message.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.inf.WorkStepDetailVO;
import com.galnevia.workflow.inf.WorkStepVO;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: 流程步骤详情显示Service</p>
 */
public class AppendFlowStepService extends AbstractService{


	public CommandResponse service(Command cmd) throws CommandException {
	    CommandRequest request = (CommandRequest) cmd;
	    CommandResponse response = new CommandResponse();
	    ILogger logger = LoggerManager.getInstance().create(AppendFlowStepService.class.getName());
	    String actionName = request.getActionName();
	    HashMap paramMap = request.getData();
	    // A null or empty action name returns at once, before any parameter is read.
	    if(actionName==null||actionName.equals(""))
	    {
		    response.setRetMsg("此命令不存在");
		    response.setFailFlag(true);
	    	 return response;
	    }else{
	    	 try{
//	    		 显示流程步骤信息
	    		 if(actionName.equals("/flow/appendFlowStepAction"))
	    		 {
	    			 String userId =(String)paramMap.get("userID");
	    			 String wfid=(String)paramMap.get("flowid");
	    			 String objectType=(String)paramMap.get("objecttype");
	    			 String objectId=(String)paramMap.get("objectID");
	    			 VPWFExcutor wfexcutor=new VPWFExcutor(userId,dbm);
	    			 List steplist=null;
	    			 List stepdlist=new ArrayList();
	    			 String tolist=(String)paramMap.get("tolist");
	    			 String stepids=(String)paramMap.get("stepids");
	    			 String objectName="";
	    			 List oriStepList=new ArrayList();
	    			 try{
	    				 // A null or non-numeric flowid makes parseInt throw here; the inner catch
	    				 // logs and rethrows, and the outer catch turns it into a failed response.
	    				 steplist = wfexcutor.getStepList(Integer.parseInt(wfid));
	   	    			// Only an exact "1" fills stepdlist and oriStepList; otherwise both stay
	   	    			// empty lists, while steplist is still returned.
	   	    			if(tolist!=null&&tolist.equals("1"))
	   	    			{
	   	   	    			// Collects every step's instance id as a string so the details of all
	   	   	    			// steps come back in one getStepInfo call.
	   	   	    			Vector stepids2=new Vector();
	   	   	    			for(int i2=0;i2<steplist.size();i2++)
	   	   	    			{
	   	   	    				WorkStepVO step = (WorkStepVO) steplist.get(i2);
	   						  	stepids2.add(step.stepInsID+"");
	   	   	    			}
	    					List slist2=wfexcutor.getStepInfo(Integer.parseInt(wfid),stepids2);
	    					// A stepids of "0" is treated like a missing one, so stepdlist stays
	    					// empty.
	    					if(stepids!=null&&!stepids.equals("")&&!stepids.equals("0"))
	    					{
	    						stepdlist = addStepInfo(wfid, stepids, wfexcutor,slist2);
	    					}
	    					// Takes the first detail whose step has status 1 and at least one
	    					// operation button. After addStepInfo filters by that step's id,
	    					// oriStepList holds a single enriched map rather than the raw
	    					// WorkStepDetailVO; with no such step it stays empty.
	    					for(int k=0;k<slist2.size();k++)
	    					{
	    						WorkStepDetailVO wfs=(WorkStepDetailVO)slist2.get(k);
				    			WorkStepVO s=wfs.step;
				    			if(s.status==1 && wfs.getOperBtn().size()>0){
	//			    				该参数作为获取没分岔前所在的步骤的处理信息的依据
				    				oriStepList.add(slist2.get(k));
				    				oriStepList=addStepInfo(wfid, s.stepInsID+"", wfexcutor,oriStepList);
				    				break;
				    			}
	    					}
	   	    			}
	    			 }catch(Exception e){
	    					System.out.println(e.getMessage());
	    					logger.error(e.getMessage());
	    					throw e;
	    				}
	  	    		 HashMap mapResult=new HashMap();
	    			 mapResult.put("steplist",steplist);
	    			 mapResult.put("stepdlist",stepdlist);
	    			 mapResult.put("oriStepList",oriStepList);
	    			 String componentId=String.valueOf(20501);
	    			 mapResult.put("componentid",componentId);
	    			 mapResult.put("objectName", objectName);

	    			////需求表
	    			 if(objectType.equals("11"))
	    			 {
	    					DemandAccess access = new DemandAccess();
	    					access = DemandAccessCtl.getChangeInfo(dbm,Integer.parseInt(userId), Integer.parseInt(objectId));
	    					mapResult.put("displayFlag", access.getFlowLevel()+"");
	    			 }
	    			 //运维需求表
	    			 if(objectType.equals("12"))
	    			 {
	    				 DemandAccess access = new DemandAccess();
	    				 access = DemandAccessCtl.getMaintainInfo(dbm,Integer.parseInt(userId), Integer.parseInt(objectId));
	    				 mapResult.put("displayFlag", access.getFlowLevel()+"");
	    			 }
	    			 if(objectType.equals("90"))
	    			 {
	    				 DemandAccess access = new DemandAccess();
	    				 access = DemandAccessCtl.getBugInfo(dbm,Integer.parseInt(userId), Integer.parseInt(objectId));
	    				 mapResult.put("displayFlag", access.getFlowLevel()+"");
	    			 }
	    			 if(objectType.equals("91"))
	    			 {
	    				 DemandAccess access = new DemandAccess();
	    				 access = DemandAccessCtl.getProblemInfo(dbm,Integer.parseInt(userId), Integer.parseInt(objectId));
	    				 mapResult.put("displayFlag", access.getFlowLevel()+"");
	    			 }
	    			// Needs numeric objecttype and objectID; a parse failure here is caught below
	    			// and reported as a failed response.
	    			boolean haltflag=new VPWorkFlowAct(userId,dbm).canHaltFlow(Integer.parseInt(objectType),Integer.parseInt(objectId));
	  	    		mapResult.put("canHaltFlow",String.valueOf(haltflag));
	    			response.setData(mapResult);
	    		 }else{
		    		response.setRetMsg("此命令不存在");
		    		response.setFailFlag(true);
	    		 }

	    	 }catch(Exception e){
	    			response.setRetMsg(e.getMessage());
	    			response.setFailFlag(true);
	    		}
	    }



		 return response;
	}

	  /**
	   * 添加步骤其它信息
	   * @param wfid 工作流ID
	   * @param stepsids 步骤ID
	   * @param wfexcutor
	   * @param steplist
	   */
	  public List addStepInfo(String wfid,String stepsids,VPWFExcutor wfexcutor,List steplist)
	  {
		  List stepList=null;
		  List stepdinfo=new ArrayList();
		  CustomFlowStepFunction wfact=new CustomFlowStepFunction();
			// A null or empty step list yields an empty result list.
			if (steplist == null||steplist.size()==0) {}
			else {
				for(int k=0;k<steplist.size();k++)
				{
					HashMap hv= new HashMap();
					WorkStepDetailVO wfs=(WorkStepDetailVO)steplist.get(k);
					WorkStepVO s=wfs.step;
					boolean flag=false;
					// stepsids is comma separated and matched by exact string equality, so "12,15"
					// against steps 12, 13 and 15 selects 12 and 15. A piece with a space, such as
					// " 15", matches nothing.
					String[] idsa=stepsids.split(",");
					for(int i=0;i<idsa.length;i++)
					{
						if(idsa[i].equals(s.stepInsID+""))flag=true;
					}
					if(flag)
					{
						hv.put("WorkStepDetailVO", wfs);
						// If any custom form lookup throws, the step's map is still added but
						// holds only the WorkStepDetailVO, because the form keys are put only
						// after all lookups succeed.
						try{
						 Vector v = wfact.returnCustomForm(wfid,s.stepInsID+"",dbm);
						 String customformurl = wfact.returnCustomFormURL(wfid,s.stepInsID+"",dbm);
						 String customreadurl = wfact.returnReadCustomFormURL(wfid,s.stepInsID+"",dbm);;
						  String className = wfact.returnclassName(wfid,s.stepInsID+"",dbm);
						  //返回定制表单数量
						  int num = wfact.returnCustomFormNumber(wfid,s.stepInsID+"",dbm);
						  if(customformurl != null){
							  // The regex "\\\\" matches one backslash, so "a\b\c.jsp" becomes
							  // "a/b/c.jsp".
							  customformurl = customformurl.replaceAll("\\\\", "/");
						  }
						  if(customreadurl != null){
							  customreadurl = customreadurl.replaceAll("\\\\", "/");
							  }
							hv.put("customform",v);
							hv.put("customformurl",customformurl);
							hv.put("customreadurl",customreadurl);
							hv.put("className",className);
							hv.put("num",String.valueOf(num));
							// Only steps with steptype 1 get isStart set to "true"; other steps
							// have no isStart key.
							if(s.steptype==1){
								String[] ids=stepsids.split(",");
								for(int i=0;i<ids.length;i++)
								{
									if(ids[i].equals(s.stepInsID+""))
									{
										hv.put("isStart","true");
									}
								}
							}
						 }catch(Exception e){
							}
						stepdinfo.add(hv);
					}
				}
			}
		    return stepdinfo;
	  }

}
