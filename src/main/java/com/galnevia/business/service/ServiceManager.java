/*
 * Resolves a service bean by its id, works out how far the calling user may use the requested
 * action, and runs the service with that level attached. execute is the main path: it reads the
 * action's access expression from the service and builds a key map naming the request's project,
 * department, resource team, contract or work item. It evaluates the expression through
 * accessCheck, narrows the result with the workflow and status checks in isRead2 or isRead3, and
 * then calls service and destroy. ObjectDisPlayFlag does the same evaluation for menus from a
 * plain parameter map, through accessCheckMenu, getProjectStauts and the int-argument overloads,
 * and returns 0 instead of throwing on denial. And-terms take the lowest level, or-groups take the
 * highest, and the data checks can only lower the result.
 */
package com.galnevia.business.service;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.Monitor;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class ServiceManager{
	private Command data =null;
    private ILogger log = LoggerManager.getInstance().create(ServiceManager.class.getName());

    /**
     * Looks the bean up by sid in the application context held by ServiceManagerHelper and casts
     * it to AbstractService. Any exception from the lookup or the cast is rethrown as a
     * CommandException that carries only the cause's message.
     */
    public AbstractService getService(String sid) throws CommandException{
        try{
            return (AbstractService)ServiceManagerHelper.getInstance().getApplicationContext().getBean(sid);
        }catch(Exception e){
            throw new CommandException("无法获取ApplicationContext:"+e.getMessage());
        }
    }
    
    /**
     * Evaluates an access expression such as '101 or 202 and 303' to a level for the user. A null
     * or empty expression grants 2 outright. Otherwise each or-group yields the lowest level among
     * its and-terms, and the result is the highest group level. The value -2 means nothing has
     * been seen yet, so it is what comes back when every term was skipped.
     */
    public int accessCheck( String userID,DBManager dbm,String accessC,HashMap map,int type,boolean flowflag) throws Exception {
		if(accessC==null||accessC.equals("")){
			return 2;
		}
		int access=-2;
		// AccessChecker is one shared instance, so setDBM repoints it at this caller's DBManager
		// before any lookup; every level below is read through dbm.
		AccessChecker ac=AccessChecker.getInstance();
		ac.setDBM(dbm);
		
		// StringTokenizer treats each character of the delimiter string as a delimiter, so this
		// splits at every 'o' and every 'r' rather than at the word. Numeric ids contain neither
		// letter, so '101 or 202' gives '101 ' and ' 202'.
		StringTokenizer or=new StringTokenizer(accessC,"or");
		while(or.hasMoreTokens()){
			String orAccess=or.nextToken().trim();
			// Likewise splits on each of 'a', 'n' and 'd': '1:40202 and 50101' gives '1:40202 '
			// and ' 50101'.
			StringTokenizer and=new StringTokenizer(orAccess,"and");
			int tempaccess=-2;
			while(and.hasMoreTokens()){
				String andAccess=and.nextToken().trim();
				// A term written 'T:id' applies only when its one-character prefix T equals the
				// flow type. With type 1, '1:40202' becomes '40202' and '3:40202' is skipped
				// without touching tempaccess. Type -1 never matches, because the prefix is a
				// single character.
				if(andAccess.indexOf(":")>=0){
					//为走相应流程的权限
					if(!andAccess.substring(0,1).equals(String.valueOf(type))){
						continue;
					}
					andAccess=andAccess.substring(2);
				}
				// Both userID and the term must parse as integers; a NumberFormatException
				// propagates to the caller.
				int accesslevel=ac.getAccessLevel(Integer.parseInt(userID), Integer.parseInt(andAccess), map,flowflag);
				
				/**
				 * 带有hpp参数时，这两个功能给予最高权限
				 */
				if(andAccess.equals("40202")||andAccess.equals("31402")){
					// The override runs after the lookup, so it replaces whatever level
					// AccessChecker returned for these two ids. map may be null at this point.
					if(map!=null&&map.get("hpp")!=null){
						accesslevel=2;
					}
				}
				
				
				// Example: terms at levels 2 and then 1 leave tempaccess at 1, and a group holding
				// a single term at 0 gives 0.
				if(tempaccess==-2){
					tempaccess=accesslevel;
				}else if(tempaccess>accesslevel){
					//且关系是各个权限相互匹配的，有一个权限不匹配的话，则权限小
					tempaccess=accesslevel;
				}
			}
			
			// Example: or-groups at 1 and 0 give 1. A group whose terms were all skipped stays at
			// -2, which never beats another group's value; if it is the first group, the next
			// group's value replaces it.
			if(access==-2){
				access=tempaccess;
			}else if (access<tempaccess){
				//或关系是各个权限相互或者的关系，含有一个拥有权限的话，则权限大，各个权限相互独立
				access=tempaccess;
			}
		}
		
		return access;
	}
    
    /**
     * Menu variant of accessCheck, with the same parsing and the same min/max combination plus two
     * additions. A nonzero 'container' entry in map switches the lookup to container levels, where
     * -1 grants 2. For a project (type other than -1), every and-term must appear in statusList or
     * its group is forced to 0. map is read here before any null check, so callers must pass a
     * map.
     */
    public int accessCheckMenu( String userID,DBManager dbm,String accessC,HashMap map,int type,boolean flowflag,List statusList) throws Exception {
		if(accessC==null||accessC.equals("")){
			return 2;
		}
		int access=-2;
		AccessChecker ac=AccessChecker.getInstance();
		ac.setDBM(dbm);
		
		StringTokenizer or=new StringTokenizer(accessC,"or");
		while(or.hasMoreTokens()){
			String orAccess=or.nextToken().trim();
			StringTokenizer and=new StringTokenizer(orAccess,"and");
			int tempaccess=-2;
			while(and.hasMoreTokens()){
				String andAccess=and.nextToken().trim();
				if(andAccess.indexOf(":")>=0){
					//为走相应流程的权限
					if(!andAccess.substring(0,1).equals(String.valueOf(type))){
						continue;
					}
					andAccess=andAccess.substring(2);
				}
				int accesslevel=0;
				int pObjectId=0;
				// The container value is parsed from its string form with Integer.valueOf, so a
				// value outside int range throws NumberFormatException.
				if(map.get("container")!=null){
					pObjectId=Integer.valueOf(map.get("container").toString());
				}
				if(pObjectId!=0){
					if(pObjectId==-1){
						//容器ID为-1时直接给予最高权限
						accesslevel=2;
					}else{
						accesslevel=ac.getContainerAccessLevel(Integer.parseInt(userID), Integer.parseInt(andAccess), map,flowflag);
					}
				}else{
					accesslevel=ac.getAccessLevel(Integer.parseInt(userID), Integer.parseInt(andAccess), map,flowflag);
				}
				/**
				 * 带有hpp参数时，这两个功能给予最高权限
				 */
				if(andAccess.equals("40202")||andAccess.equals("31402")){
					if(map!=null&&map.get("hpp")!=null){
						accesslevel=2;
					}
				}
				if(tempaccess==-2){
					tempaccess=accesslevel;
				}else if(tempaccess>accesslevel){
					//且关系是各个权限相互匹配的，有一个权限不匹配的话，则权限小
					tempaccess=accesslevel;
				}
				// The status filter runs after the min step and overrides it. With statusList
				// ['40202'], the group '40202 and 50101' at levels 2 and 2 ends at 0 because 50101
				// is absent. Once a group sits at 0, later terms cannot raise it, because only
				// lower levels replace tempaccess.
				if(type==-1){
					
				}else{
					if(!statusList.contains(andAccess)){
						tempaccess=0;
					}
				}
			}
			
			if(access==-2){
				access=tempaccess;
			}else if (access<tempaccess){
				//或关系是各个权限相互或者的关系，含有一个拥有权限的话，则权限大，各个权限相互独立
				access=tempaccess;
			}
		}
		
		return access;
	}
    
    /**
     * Runs one request end to end and returns the service's response stamped with the display
     * flag. Any exception inside the try block, including denied access or a failing service call,
     * is logged and rethrown as ServiceManagerException. The service is destroyed in finally
     * whether or not it ran, and the timing line is logged only on success.
     */
    public CommandResponse execute(Command commandData) throws ServiceManagerException{
        CommandResponse result=null;
        // The cast requires every Command passed to execute to be a CommandRequest.
        CommandRequest commandRequest=(CommandRequest)commandData;
        AbstractService service=null;
        String sid =commandRequest.getSid() ;
        Monitor m = new Monitor();
        m.start();
        
        // These checks throw before the try block, so they bypass the error log and the destroy in
        // finally.
        if(sid==null){
				log.info("sid为空");
				throw new ServiceManagerException("sid为空");
        }
        if(commandData==null){
				log.info("commandData没有数据");
				throw new ServiceManagerException("commandData没有数据");
        }
        try{
            service=getService(sid);
            if(service==null){
                log.info(sid+"定义的service为空");
                throw new CommandException(sid+"定义的service为空");
            }
            // The comparison with "true" is case-sensitive, so any other value, including "TRUE",
            // blocks the call.
            if(!service.getIsActived().equals("true")){
            	log.info("该服务方法没有被启动，所以不能访问");
            	throw new CommandException("该服务方法没有被启动，所以不能访问");
            }
            
            int displayFlag=0;//0:不可见、1:可见不可读、2:可读可见
            
            // While GlobalVariable marks a component installation in progress, only the user
            // recorded as the installer may proceed; every other user gets a CommandException.
            if(GlobalVariable.vocationComponentInstalling&&
            		!GlobalVariable.vocationComponentUserid.equals(commandRequest.getUserInfo().getUserID())){
            	throw new CommandException(commandRequest.getUserInfo().getUserName()+"正在安装行业组件，请稍后访问");
            }
            
            // init is called before the service's access map and its dbm are read below.
            service.init();
            
            // Maps action names to access expressions. An action with no entry leaves access null;
            // accessCheck treats that as level 2, and it also turns off flow mode and the data
            // checks further down.
            HashMap hm=(HashMap)service.getAccessCheck();
            String actionName=commandRequest.getActionName();
            if(actionName==null||actionName.equals("")){
                throw new CommandException(commandRequest.getSid()+"没有指定调用actionname名称");
            }
            String access=(String)hm.get(actionName);//得到当前的权限配置
            HashMap map=new HashMap();//检查权限的关键参数
            
			// Only the first nonzero id in this order becomes the key: project, department,
			// resource team, contract. A request with none of them is keyed by its work item as
			// 'simpleobject'. Example: project 0 and department 12 give 'department'→12 even when
			// a contract id is also set.
			if(commandRequest.getProjectId()!=0){
				map.put("project", new Long(commandRequest.getProjectId()));
			}else if(commandRequest.getDepartmentId()!=0){
				map.put("department",new Integer(commandRequest.getDepartmentId()));
			}else if(commandRequest.getResTeamId()!=0){
				map.put("resteam",new Integer(commandRequest.getResTeamId()));
			}else if(commandRequest.getContractId()!=0){
				map.put("finance",new Long(commandRequest.getContractId()));
			}else{
				map.put("simpleobject",new Long(commandRequest.getWorkItemID()));
				if(access!=null){
					// Only in the simpleobject case is each 'XXXX' in the expression replaced by
					// the request's object id; with object 57, 'XXXX or 300' becomes '57 or 300'.
					access=access.replaceAll("XXXX", String.valueOf(commandRequest.getObjectId()));
				}
			}
			
			// Reopens the service's connection when it is missing or closed, because the type
			// query and every access check below run through service.dbm.
			if(service.dbm.conn==null||service.dbm.conn!=null&&service.dbm.conn.isClosed()){
				service.dbm.newConnection();//断开的话，需要重新获取一个连接
			}
			
			int type=-1;//是项目的话，得到项目的流程方式，如果不是项目则类型为-1
			if(commandRequest.getProjectId()!=0){
				// Reads the project's type column as an int; the project id is quoted into the SQL
				// text.
				type=service.dbm.executeQueryInt("select type from pj_baseinfo where projectid='"+commandRequest.getProjectId()+"'");
			}
			
			// Flow mode turns on only when the action has an access expression and the request
			// came from the main page. For a contract without a project, that means channel
			// 'mainPage' or 'mainpage' in the request data. For a project without a contract, it
			// means 'mainPage' in the data or as the user's channel. A request naming both a
			// project and a contract, or neither, stays off.
			boolean flowflag=false;
			HashMap flowparams=commandRequest.getData();
			if(commandRequest.getContractId()!=0&&commandRequest.getProjectId()==0&&access!=null&&flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainPage")){
				//从主页进入时为走流程的方式
				flowflag=true;
			}
			if(commandRequest.getContractId()!=0&&commandRequest.getProjectId()==0&&access!=null&&flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainpage")){
				//从主页进入时为走流程的方式
				flowflag=true;
			}
			if(commandRequest.getContractId()==0&&commandRequest.getProjectId()!=0&&access!=null&&flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainPage")){
				//从主页进入时为走流程的方式
				flowflag=true;
			}
			if(commandRequest.getContractId()==0&&commandRequest.getProjectId()!=0&&access!=null&&commandRequest.getUserInfo().getChannel()!=null&&commandRequest.getUserInfo().getChannel().equals("mainPage")){
				//从主页进入时为走流程的方式
				flowflag=true;
			}
			// Bundle and flow flag are passed to SystemConfig through static setters before any
			// access check runs, so code that reads SystemConfig later sees this request's values.
			SystemConfig.setBundle(commandRequest.getUserInfo().getBundle());
			SystemConfig.setFlowflag(flowflag);
			int accessLevel=-1;
			// A positive object id arriving from the main page gets level 2 without evaluating the
			// expression. Otherwise the form's hpp value is copied into the key map so that
			// accessCheck can apply its override.
			if(commandRequest.getObjectId()>0&&flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainPage")){
				accessLevel=2;
			}else{
				if(flowparams!=null){
					//flowparams为表单提交过来的参数
					if(flowparams.get("hpp")!=null){
						map.put("hpp", flowparams.get("hpp"));
					}
				}
				accessLevel=accessCheck(commandRequest.getUserInfo().getUserID(),service.dbm,access,map,type,flowflag);//是否有对方法的操作权限
			}
			// Only -1 is refused here. accessCheck returns -2 when no term applied and 0 when the
			// user has no level; both leave displayFlag at 0, and the service is still called.
			if(accessLevel==-1){
				log.info("服务:"+sid+" 动作:"+commandRequest.getActionName()+" 系统没有操作权限，请检查该用户是否有代码的操作权限");
				throw new ServiceManagerException("用户没有本模块操作权限，请联系系统管理员");
			}else{
				if(accessLevel==1){
					displayFlag=1;
				}else if(accessLevel==2){
					displayFlag=2;
				}
			}
            // Outside flow mode the data check can only lower the level. Example: a function level
            // of 2 and an isRead2 result of 1 give 1.
            if(commandRequest.getProjectId()!=0&&access!=null&&!flowflag){
            	int displayFlag2=isRead2(service.dbm,commandRequest.getUserInfo().getUserID(),commandRequest,access,type);//是否有读的权限	
            	if(displayFlag>displayFlag2){
            		displayFlag=displayFlag2;//比较功能和数据双重权限后，最小的权限，表示不可读、可读不可写、可读可写
            	}
            }
            // Contracts use the same narrowing with a fixed type of 9, the same literal the
            // isRead3 queries filter on.
            if(commandRequest.getContractId()!=0&&commandRequest.getProjectId()==0&&access!=null&&!flowflag){
            	int displayFlag3=isRead3(service.dbm,commandRequest.getUserInfo().getUserID(),commandRequest,access,9);//是否有读的权限	
            	if(displayFlag>displayFlag3){
            		displayFlag=displayFlag3;//比较功能和数据双重权限后，最小的权限，表示不可读、可读不可写、可读可见
            	}
            }
            // The flag is set on the service before service() runs and again on the response, so
            // both the service code and the caller see the final level.
            service.setDisplayFlag(displayFlag);
            service.flowflag=flowflag;
            result=service.service(commandData);
            result.setDisplayFlag(displayFlag);
        }catch(Exception e){
            log.error(sid+"服务调用时失败:"+e.getMessage());
            // Only the message is kept; the original exception is not attached as a cause.
            throw new ServiceManagerException(e.getMessage());
        }finally{
            try{
                // Errors from destroy are discarded, including a NullPointerException when the
                // service was never assigned, so they cannot replace an exception that is already
                // on its way out.
                service.destroy();
                service=null;
            }catch(Exception e){
                
            }
        }
        m.end();
        log.debug("服务:"+sid+" 动作:"+commandRequest.getActionName()+" 用时："+m.timeSpend()+"ms");
        return result;
    }

	public Command getServiceContext() {
		return data;
	}

	public void setServiceContext(Command data) {
		this.data = data;
	}
	
	/**
	 * 判断项目有没有完成不可读的配置
	 */
	public int isRead(DBManager dbm,String userID,CommandRequest commandRequest,String access,int type) throws Exception{
		// Returns 2 or 1 for a project, and 2 at once when the project id is zero. It returns 1
		// when a running approval process locks one of the expression's function ids, or when the
		// current status's lock flag is anything but '2'. The terms are collected as in
		// accessCheck and also joined into an 'and (sf.functionid=... or ...)' filter for the
		// status query.
		int count=2;//2:有权限可读可见可操作、1:有权限可读可见、0:无权限不可见
		String temp2="";
		List funList=new ArrayList();
		if(commandRequest.getProjectId()!=0){
			StringTokenizer or=new StringTokenizer(access,"or");
			while(or.hasMoreTokens()){
				String orAccess=or.nextToken().trim();
				StringTokenizer and=new StringTokenizer(orAccess,"and");
				String temp4="";
				while(and.hasMoreTokens()){
					String andAccess=and.nextToken().trim();
					if(andAccess.indexOf(":")>=0){
						//为走相应流程的权限
						if(!andAccess.substring(0,1).equals(String.valueOf(type))){
							continue;
						}
						andAccess=andAccess.substring(2);
					}
					funList.add(andAccess);
					temp4=temp4+"or sf.functionid="+andAccess+" ";
				}
				// A group enters the filter through the terms that survived the type test. If none
				// survived, its raw text is added as an id only when it begins with the type
				// digit.
				if(orAccess.substring(0,1).equals(String.valueOf(type))||!temp4.equals("")){
					if(!temp4.equals("")){
						temp2=temp2+temp4;
					}else{
						temp2=temp2+"or sf.functionid="+orAccess+" ";//集成or的权限，例如project目录的or work目录权限
					}	
				}
			}
			// Strips the leading 'or' and wraps the rest: 'or sf.functionid=101 or
			// sf.functionid=202 ' becomes '( sf.functionid=101 or sf.functionid=202 )'.
			if(temp2.startsWith("or")){
				temp2="("+temp2.substring(2)+")";
			}
			if(!temp2.trim().equals("")){
				temp2=" and "+temp2;//用于区分下面代码中项目状态的权限配置
			}
			
			
			StringBuffer processS=new StringBuffer();
			String sphase = "";
			if(commandRequest.getPhaseId()!=0){
				sphase = " and projectphaseid='"+commandRequest.getPhaseId()+"'";
			}else{
				sphase = " and projectphaseid is null ";
			}
        	// Selects this project's approval processes with status 1 or 2, together with the lock
        	// object configured for each process type.
        	processS.append("select distinct pj.projectid,cfg_pt.lockobject from pj_process pj,pj_approvalinfo ai,cfg_process cfg_pj,cfg_processtype cfg_pt where pj.processid=ai.processid and (pj.processstatus=1 or (pj.processstatus=2))")
			.append(" and pj.processtemplateid=cfg_pj.processtemplateid and cfg_pj.type=cfg_pt.type and pj.projectid='")
			.append(commandRequest.getProjectId()).append("'");
        	
			StringBuffer tempAll1=new StringBuffer();
        	
			// Takes the highest lock flag among the status-function rows that match the project's
			// current status and the id filter, and gives '0' when no row matches.
			tempAll1.append("select nvl(max(sf.islock),'0') islock from pj_baseinfo bi,cfg_statusfunction sf ")
			.append(" where bi.currentstatus=sf.projectstatusid ").append(" and bi.projectid='")
			.append(commandRequest.getProjectId()).append("'").append(temp2);
			try{
				Enumeration projects=dbm.executeQueryVector3(processS.toString()).elements();
				String projectid="";
				String actionName="";
				// Only the last row's values survive the loop, so when there are several processes
				// just one lock object is tested.
				while(projects.hasMoreElements()){
					Hashtable item=(Hashtable)projects.nextElement();
					projectid=(String)item.get("PROJECTID");
					actionName=(String)item.get("LOCKOBJECT");
				}
				for(int i=0;i<funList.size();i++){
					String func=(String)funList.get(i);
					// indexOf makes this a substring test: a lock object of '40202,50101' contains
					// the function '40202', and it also contains '402'.
					if(projectid!=null&&!projectid.equals("")&&!actionName.equals("")&&func!=null&&!func.equals("")&&actionName.indexOf(func)>=0){
						count=1;
						break;
					}
				}	
				String temp2s=dbm.executeQueryString(tempAll1.toString());//得到当前状态下的权限标志
				if(type==3){//类型为3时按可操作处理
					temp2s="2";
				}
				// Flag '2' keeps the current count. '1', '0', an empty string or null all cap the
				// count at 1, so after a process match the result stays 1.
				if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("2")){
					String r2="2";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见可操作
					} 
				}else if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("1")){
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
					} 
				}else{
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
						
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
		return count;
	}
    
    /**
	 * 判断项目有没有完成不可读的配置
	 */
	public int isRead2(DBManager dbm,String userID,CommandRequest commandRequest,String access,int type) throws Exception{
		// Same shape as isRead, but keyed on domain ids. It returns 1 at once when an active
		// workflow step's access row lists one of the expression's ids. Otherwise it returns 1 or
		// 2 from the highest flag among the project's current-status rows, with 2 only for flag
		// '2' or for project type 3. A zero project id returns 2 without querying.
		int count=2;//2:有权限可读可见可操作、1:有权限可读可见、0:无权限不可见
		String temp2="";
		List funList=new ArrayList();
		if(commandRequest.getProjectId()!=0){
			StringTokenizer or=new StringTokenizer(access,"or");
			while(or.hasMoreTokens()){
				String orAccess=or.nextToken().trim();
				StringTokenizer and=new StringTokenizer(orAccess,"and");
				String temp4="";
				while(and.hasMoreTokens()){
					String andAccess=and.nextToken().trim();
					if(andAccess.indexOf(":")>=0){
						//为走相应流程的权限
						if(!andAccess.substring(0,1).equals(String.valueOf(type))){
							continue;
						}
						andAccess=andAccess.substring(2);
					}
					funList.add(andAccess);
					temp4=temp4+"or sf.domainid="+andAccess+" ";
				}
				if(orAccess.substring(0,1).equals(String.valueOf(type))||!temp4.equals("")){
					if(!temp4.equals("")){
						temp2=temp2+temp4;
					}else{
						temp2=temp2+"or sf.domainid="+orAccess+" ";//集成or的权限，例如project目录的or work目录权限
					}	
				}
			}
			if(temp2.startsWith("or")){
				temp2="("+temp2.substring(2)+")";
			}
			if(!temp2.trim().equals("")){
				temp2=" and "+temp2;//用于区分下面代码中项目状态的权限配置
			}
			
			
			StringBuffer processS=new StringBuffer();
			String sphase = "";
			if(commandRequest.getPhaseId()!=0){
				sphase = " and projectphaseid='"+commandRequest.getPhaseId()+"'";
			}else{
				sphase = " and projectphaseid is null ";
			}
			// GlobalVariable.isNewWorkFlow() picks which workflow tables are joined. Both branches
			// select the same two columns, so the loop below reads them the same way, and both
			// leave the same four domain ids out of the match.
			if(GlobalVariable.isNewWorkFlow()){
				processS.append("select distinct pj.projectid,cfg_pt.domainid lockobject from pj_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfs_info ows,obj_wf_info owf ");
				processS.append(" where pj.projectid='").append(commandRequest.getProjectId()).append("'");
				processS.append(" and owf.entityid=pj.type and owf.itemid=pj.projectid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.domainid not in (30701,41301,101301,70104)");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}else{			
	        	processS.append("select distinct pj.projectid,cfg_pt.domainid lockobject from pj_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfstep ows,obj_workflow owf ");
	        	processS.append(" where pj.projectid='").append(commandRequest.getProjectId()).append("'");
	        	processS.append(" and owf.objecttype=pj.type and owf.objectid=pj.projectid and owf.status=1 and owf.delflag=0");
	        	processS.append(" and ows.objecttype=pj.type and ows.objectid=pj.projectid and ows.wfid = owf.wfid and ows.status=1");
	        	processS.append(" and cfg_pt.domainid not in (30701,41301,101301,70104)");
	        	processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}
        	
			StringBuffer tempAll1=new StringBuffer();
        	
			// This max has no default. Unless the value comes back as '2', it ends in the branch
			// below that gives 1.
			tempAll1.append("select max(sf.flag) islock from pj_baseinfo bi,workprocess_access sf ")
			.append(" where sf.objectid = bi.type and sf.accesstype = 1")
			.append(" and bi.currentstatus=sf.accessid ").append(" and bi.projectid='")
			.append(commandRequest.getProjectId()).append("'").append(temp2);
			try{
				Enumeration projects=dbm.executeQueryVector3(processS.toString()).elements();
				String projectid="";
				Vector actionNames = new Vector();
				while(projects.hasMoreElements()){
					Hashtable item=(Hashtable)projects.nextElement();
					projectid=(String)item.get("PROJECTID");
					actionNames.add((String)item.get("LOCKOBJECT"));
				}
				// Here the match is exact: actionNames holds every row's domain id, and a function
				// id must equal one of them. Any match returns 1 before the status query runs.
				for(int i=0;i<funList.size();i++){
					String func=(String)funList.get(i);
					if(projectid!=null&&!projectid.equals("")&&func!=null&&!func.equals("")&&actionNames.contains(func)){
						return 1;
					}
				}	
				String temp2s=dbm.executeQueryString(tempAll1.toString());//得到当前状态下的权限标志
				if(type==3){//类型为3时按可操作处理
					temp2s="2";
				}
				if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("2")){
					String r2="2";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见可操作
					} 
				}else if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("1")){
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
					} 
				}else{
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
						
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
		return count;
	}
	
	
	/**
	 * 判断合同有没有完成不可读的配置
	 */
	public int isRead3(DBManager dbm,String userID,CommandRequest commandRequest,String access,int type) throws Exception{
		// Contract version of isRead2. The workflow rows belong to the contract in
		// fin_cbs_baseinfo with object type 9, and the status flag comes from the contract's
		// finstatus. A request without a contract id returns 2 without querying.
		int count=2;//2:有权限可读可见可操作、1:有权限可读可见、0:无权限不可见
		String temp2="";
		List funList=new ArrayList();
		if(commandRequest.getContractId()!=0){
			StringTokenizer or=new StringTokenizer(access,"or");
			while(or.hasMoreTokens()){
				String orAccess=or.nextToken().trim();
				StringTokenizer and=new StringTokenizer(orAccess,"and");
				String temp4="";
				while(and.hasMoreTokens()){
					String andAccess=and.nextToken().trim();
					if(andAccess.indexOf(":")>=0){
						//为走相应流程的权限
						if(!andAccess.substring(0,1).equals(String.valueOf(type))){
							continue;
						}
						andAccess=andAccess.substring(2);
					}
					funList.add(andAccess);
					temp4=temp4+"or sf.domainid="+andAccess+" ";
				}
				if(orAccess.substring(0,1).equals(String.valueOf(type))||!temp4.equals("")){
					if(!temp4.equals("")){
						temp2=temp2+temp4;
					}else{
						temp2=temp2+"or sf.domainid="+orAccess+" ";//集成or的权限，例如project目录的or work目录权限
					}	
				}
			}
			if(temp2.startsWith("or")){
				temp2="("+temp2.substring(2)+")";
			}
			if(!temp2.trim().equals("")){
				temp2=" and "+temp2;//用于区分下面代码中项目状态的权限配置
			}
			
			
			StringBuffer processS=new StringBuffer();
			if(GlobalVariable.isNewWorkFlow()){
				processS.append("select distinct pj.contractid projectid,cfg_pt.domainid lockobject from fin_cbs_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfs_info ows,obj_wf_info owf ");
				processS.append(" where pj.contractid='").append(commandRequest.getContractId()).append("'");
				processS.append(" and owf.entityid=9 and owf.itemid=pj.contractid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}else{
				processS.append("select distinct pj.contractid projectid,cfg_pt.domainid lockobject from fin_cbs_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfstep ows,obj_workflow owf ");
				processS.append(" where pj.contractid='").append(commandRequest.getContractId()).append("'");
				processS.append(" and owf.objecttype=9 and owf.objectid=pj.contractid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.objecttype=9 and ows.objectid=pj.contractid and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}
        	
			// Appended after either branch, so both workflow variants exclude the same domain ids.
			processS.append(" and cfg_pt.domainid not in (30701,41301,101301,70104)");
			
			StringBuffer tempAll1=new StringBuffer();
        	
			tempAll1.append("select max(sf.flag) islock from fin_cbs_baseinfo bi,workprocess_access sf ")
			.append(" where sf.objectid = 9 and sf.accesstype = 1")
			.append(" and bi.finstatus=sf.accessid ").append(" and bi.contractid='")
			.append(commandRequest.getContractId()).append("'").append(temp2);
			try{
				Enumeration projects=dbm.executeQueryVector3(processS.toString()).elements();
				String projectid="";
				Vector actionNames = new Vector();
				while(projects.hasMoreElements()){
					Hashtable item=(Hashtable)projects.nextElement();
					projectid=(String)item.get("PROJECTID");
					actionNames.add((String)item.get("LOCKOBJECT"));
				}
				for(int i=0;i<funList.size();i++){
					String func=(String)funList.get(i);
					if(projectid!=null&&!projectid.equals("")&&func!=null&&!func.equals("")&&actionNames.contains(func)){
						return 1;
					}
				}	
				String temp2s=dbm.executeQueryString(tempAll1.toString());//得到当前状态下的权限标志
				if(type==3){//类型为3时按可操作处理
					temp2s="2";
				}
				if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("2")){
					String r2="2";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见可操作
					} 
				}else if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("1")){
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
					} 
				}else{
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
						
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
		return count;
	}
	
	/**
	 * 判断两个权限后，决定显示方式
	 */
	public int ObjectDisPlayFlag(DBManager dbm,String userID,HashMap commandParams,String access) throws ServiceManagerException{
		// Computes the display level for a menu entry from a parameter map rather than a request,
		// following execute's steps without calling a service. It builds the key map from the
		// first nonzero id and evaluates access through accessCheckMenu with the project's open
		// function ids. It then narrows the result with the int overloads of isRead2 and isRead3.
		// Any exception is logged and wrapped in ServiceManagerException.
		int displayFlag=0;//0:不可见、1:可见不可读、2:可读可见
		try{
			String disaccess=access;
			HashMap map=new HashMap();
			
			int projectID=0;
			int processTemplateID=0;
			int teamID=0;
			Integer departmentId = 0;
			int contractID=0;
			int workItemId =0;
			int containerId = 0;
			// Ids are read by name, and the first present, nonzero one wins in this order:
			// projectID, departmentID, teamID, contractID, workItemID, containerId. workItemID is
			// also skipped when empty and adds nothing to the key map. Example: projectID '0' and
			// containerId '5' give 'container'→5, which makes accessCheckMenu use container
			// levels.
			if(commandParams.get("projectID")!=null&&!commandParams.get("projectID").toString().equals("0")){
				 projectID=Integer.parseInt(commandParams.get("projectID").toString());
				map.put("project", new Long(commandParams.get("projectID").toString()));
			}else if(commandParams.get("departmentID")!=null&&!commandParams.get("departmentID").toString().equals("0")){
				departmentId=Integer.parseInt(commandParams.get("departmentID").toString());
				map.put("department",new Integer(commandParams.get("departmentID").toString()));
			}else if(commandParams.get("teamID")!=null&&!commandParams.get("teamID").toString().equals("0")){
				map.put("resteam",new Integer(commandParams.get("teamID").toString()));
			}else if(commandParams.get("contractID")!=null&&!commandParams.get("contractID").toString().equals("0")){
				contractID=Integer.parseInt(commandParams.get("contractID").toString());
				map.put("finance",new Long(commandParams.get("contractID").toString()));
			}else if(commandParams.get("workItemID")!=null&&!commandParams.get("workItemID").toString().equals("")&&!commandParams.get("workItemID").toString().equals("0")){
				workItemId=Integer.parseInt(commandParams.get("workItemID").toString());
			}else if(commandParams.get("containerId")!=null&&!commandParams.get("containerId").toString().equals("0")){
				containerId=Integer.parseInt(commandParams.get("containerId").toString());
				map.put("container",new Long(commandParams.get("containerId").toString()));
			}
			
			// Stays empty unless a project id was given; type then stays -1, which turns off
			// accessCheckMenu's status filter.
			List projectStatus=new ArrayList();
			int type=-1;//是项目的话，得到项目的流程方式，如果不是项目则类型为-1
			if(projectID!=0){
				type=dbm.executeQueryInt("select type from pj_baseinfo where projectid='"+projectID+"'");
				// The project type is passed as the template id, so status rows are matched where
				// workprocess_access.objectid equals the type.
				projectStatus=this.getProjectStauts(dbm, projectID, type);
			}
			
			// Only 'mainPage' in the parameter map turns flow mode on here; the lower-case
			// spelling and the user's channel are not checked.
			boolean flowflag=false;
			HashMap flowparams=commandParams;
			if(contractID!=0&&projectID==0&&disaccess!=null&&flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainPage")){
				//从主页进入时为走流程的方式
				flowflag=true;
			}
			if(contractID==0&&projectID!=0&&disaccess!=null&&flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainPage")){
				//从主页进入时为走流程的方式
				flowflag=true;
			}
			int accessLevel=-1;
			// equals is called on the stored object, so only a String "0" counts as zero in this
			// shortcut.
			if(contractID==0&&projectID==0&&commandParams.get("workItemID")!=null&&!commandParams.get("workItemID").equals("0")&&
					flowparams.get("channel")!=null&&flowparams.get("channel").equals("mainPage")){
				accessLevel=2;
			}else{
				if(flowparams!=null){
					//flowparams为表单提交过来的参数
					if(flowparams.get("hpp")!=null){
						map.put("hpp", flowparams.get("hpp"));
					}
				}
				accessLevel=accessCheckMenu(userID,dbm,disaccess,map,type,flowflag,projectStatus);//是否有对方法的操作权限
			}
			// -1 maps to 0, and so do 0 and the -2 no-term result, because displayFlag starts at 0
			// and only levels 1 and 2 change it.
			if(accessLevel==-1){
				displayFlag=0;
			}else{
				if(accessLevel==1){
					displayFlag=1;
				}else if(accessLevel==2){
					displayFlag=2;
				}
			}
            if(projectID!=0&&access!=null&&!flowflag){
            	// Same narrowing as in execute, done through the int-argument overloads with 0 as
            	// the template id.
            	int displayFlag2=isRead2(dbm,userID,projectID,0,access,type);//是否有读的权限	
            	if(displayFlag>displayFlag2){
            		displayFlag=displayFlag2;//比较功能和数据双重权限后，最小的权限，表示不可读、可读不可写、可读可写
            	}
            }
            if(contractID!=0&&projectID==0&&access!=null&&!flowflag){
            	int displayFlag3=isRead3(dbm,userID,contractID,access,9);//是否有读的权限	
            	if(displayFlag>displayFlag3){
            		displayFlag=displayFlag3;//比较功能和数据双重权限后，最小的权限，表示不可读、可读不可写、可读可见
            	}
            }
        }catch(Exception e){
            log.error("服务调用时失败:"+e.getMessage());
            throw new ServiceManagerException(e.getMessage());
        }
        return displayFlag;
	}
	
	/**
	 * 判断项目有没有完成不可读的配置
	 */
	public int isRead2(DBManager dbm,String userID,int projectID,int processTemplateID,String access,int type) throws Exception{
		
		// Parameter-based twin of the request version of isRead2. The status flag query uses
		// nvl(...,'0'), so an empty match yields '0', which gives 1.
		int count=2;//2:有权限可读可见可操作、1:有权限可读可见、0:无权限不可见
		String temp2="";
		List funList=new ArrayList();
		if(projectID!=0){
			StringTokenizer or=new StringTokenizer(access,"or");
			while(or.hasMoreTokens()){
				String orAccess=or.nextToken().trim();
				StringTokenizer and=new StringTokenizer(orAccess,"and");
				String temp4="";
				while(and.hasMoreTokens()){
					String andAccess=and.nextToken().trim();
					if(andAccess.indexOf(":")>=0){
						//为走相应流程的权限
						if(!andAccess.substring(0,1).equals(String.valueOf(type))){
							continue;
						}
						andAccess=andAccess.substring(2);
					}
					funList.add(andAccess);
					temp4=temp4+"or sf.domainid="+andAccess+" ";
				}
				if(orAccess.substring(0,1).equals(String.valueOf(type))||!temp4.equals("")){
					if(!temp4.equals("")){
						temp2=temp2+temp4;
					}else{
						temp2=temp2+"or sf.domainid="+orAccess+" ";//集成or的权限，例如project目录的or work目录权限
					}	
				}
			}
			if(temp2.startsWith("or")){
				temp2="("+temp2.substring(2)+")";
			}
			if(!temp2.trim().equals("")){
				temp2=" and "+temp2;//用于区分下面代码中项目状态的权限配置
			}
			
			
			StringBuffer processS=new StringBuffer();
			String sphase = "";
			if(processTemplateID!=0){
				sphase = " and projectphaseid='"+processTemplateID+"'";
			}else{
				sphase = " and projectphaseid is null ";
			}
			if(GlobalVariable.isNewWorkFlow()){
				processS.append("select distinct pj.projectid,cfg_pt.domainid lockobject from pj_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfs_info ows,obj_wf_info owf ");
				processS.append(" where pj.projectid='").append(projectID).append("'");
				processS.append(" and owf.entityid=pj.type and owf.itemid=pj.projectid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.domainid not in (30701,41301,101301,70104)");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}else{		
	        	processS.append("select distinct pj.projectid,cfg_pt.domainid lockobject from pj_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfstep ows,obj_workflow owf ");
	        	processS.append(" where pj.projectid='").append(projectID).append("'");
				processS.append(" and owf.objecttype=pj.type and owf.objectid=pj.projectid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.objecttype=pj.type and ows.objectid=pj.projectid and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.domainid not in (30701,41301,101301,70104)");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}
        	
			StringBuffer tempAll1=new StringBuffer();
			tempAll1.append("select nvl(max(sf.flag),'0') islock from pj_baseinfo bi,workprocess_access sf ")
			.append(" where sf.objectid = bi.type and sf.accesstype = 1")
			.append(" and bi.currentstatus=sf.accessid ").append(" and bi.projectid='")
			.append(projectID).append("'").append(temp2);
			try{
				Enumeration projects=dbm.executeQueryVector3(processS.toString()).elements();
				String projectid="";
				Vector actionNames = new Vector<String>();
				while(projects.hasMoreElements()){
					Hashtable item=(Hashtable)projects.nextElement();
					projectid=(String)item.get("PROJECTID");
					actionNames.add((String)item.get("LOCKOBJECT"));
				}
				for(int i=0;i<funList.size();i++){
					String func=(String)funList.get(i);
					if(projectid!=null&&!projectid.equals("")&&func!=null&&!func.equals("")&&actionNames.contains(func)){
						return 1;
					}
				}	
				String temp2s=dbm.executeQueryString(tempAll1.toString());//得到当前状态下的权限标志
				if(type==3){//类型为3时按可操作处理
					temp2s="2";
				}
				if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("2")){
					String r2="2";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见可操作
					} 
				}else if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("1")){
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
					} 
				}else{
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
						
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
		return count;
	}
	
	
	/**
	 * 判断合同有没有完成不可读的配置
	 */
	public int isRead3(DBManager dbm,String userID,int contractID,String access,int type) throws Exception{
		
		// Parameter-based twin of the request version of isRead3, taking contractID in place of
		// the request's contract id; a zero id returns 2 without querying.
		int count=2;//2:有权限可读可见可操作、1:有权限可读可见、0:无权限不可见
		String temp2="";
		List funList=new ArrayList();
		if(contractID!=0){
			StringTokenizer or=new StringTokenizer(access,"or");
			while(or.hasMoreTokens()){
				String orAccess=or.nextToken().trim();
				StringTokenizer and=new StringTokenizer(orAccess,"and");
				String temp4="";
				while(and.hasMoreTokens()){
					String andAccess=and.nextToken().trim();
					if(andAccess.indexOf(":")>=0){
						//为走相应流程的权限
						if(!andAccess.substring(0,1).equals(String.valueOf(type))){
							continue;
						}
						andAccess=andAccess.substring(2);
					}
					funList.add(andAccess);
					temp4=temp4+"or sf.domainid="+andAccess+" ";
				}
				if(orAccess.substring(0,1).equals(String.valueOf(type))||!temp4.equals("")){
					if(!temp4.equals("")){
						temp2=temp2+temp4;
					}else{
						temp2=temp2+"or sf.domainid="+orAccess+" ";//集成or的权限，例如project目录的or work目录权限
					}	
				}
			}
			if(temp2.startsWith("or")){
				temp2="("+temp2.substring(2)+")";
			}
			if(!temp2.trim().equals("")){
				temp2=" and "+temp2;//用于区分下面代码中项目状态的权限配置
			}
			
			
			StringBuffer processS=new StringBuffer();
			if(GlobalVariable.isNewWorkFlow()){
				processS.append("select distinct pj.contractid projectid,cfg_pt.domainid lockobject from fin_cbs_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfs_info ows,obj_wf_info owf ");
				processS.append(" where pj.contractid='").append(contractID).append("'");
				processS.append(" and owf.entityid=9 and owf.itemid=pj.contractid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}else{		
	        	processS.append("select distinct pj.contractid projectid,cfg_pt.domainid lockobject from fin_cbs_baseinfo pj,cfg_wfstep_access cfg_pt,obj_wfstep ows,obj_workflow owf ");
	        	processS.append(" where pj.contractid='").append(contractID).append("'");
				processS.append(" and owf.objecttype=9 and owf.objectid=pj.contractid and owf.status=1 and owf.delflag=0");
				processS.append(" and ows.objecttype=9 and ows.objectid=pj.contractid and ows.wfid = owf.wfid and ows.status=1");
				processS.append(" and cfg_pt.flag>0 and cfg_pt.flowid = owf.flowid and cfg_pt.stepid=ows.stepid");
			}
        	
			processS.append(" and cfg_pt.domainid not in (30701,41301,101301,70104)");
			
			StringBuffer tempAll1=new StringBuffer();
			tempAll1.append("select max(sf.flag) islock from fin_cbs_baseinfo bi,workprocess_access sf ")
			.append(" where sf.objectid = 9 and sf.accesstype = 1")
			.append(" and bi.finstatus=sf.accessid ").append(" and bi.contractid='")
			.append(contractID).append("'").append(temp2);
			try{
				Enumeration projects=dbm.executeQueryVector3(processS.toString()).elements();
				String contractid="";
				Vector actionNames = new Vector<String>();
				while(projects.hasMoreElements()){
					Hashtable item=(Hashtable)projects.nextElement();
					// The contract id comes back under the PROJECTID alias set in the select, so
					// the same column name is read as in the project checks.
					contractid=(String)item.get("PROJECTID");
					actionNames.add((String)item.get("LOCKOBJECT"));
				}
				for(int i=0;i<funList.size();i++){
					String func=(String)funList.get(i);
					if(contractid!=null&&!contractid.equals("")&&func!=null&&!func.equals("")&&actionNames.contains(func)){
						return 1;
					}
				}	
				String temp2s=dbm.executeQueryString(tempAll1.toString());//得到当前状态下的权限标志
				if(type==3){//类型为3时按可操作处理
					temp2s="2";
				}
				if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("2")){
					String r2="2";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见可操作
					} 
				}else if(temp2s!=null&&!temp2s.equals("")&&temp2s.equals("1")){
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
					} 
				}else{
					String r2="1";
					if(count>Integer.parseInt(r2)){
						count=Integer.parseInt(r2);//表示当前项目是可读可见
						
					}
				}
			}catch(Exception e){
				throw e;
			}
		}
		return count;
	}
	
	/**
	 * Lists the function ids that are open in the project's current status, for use by
	 * accessCheckMenu. Rows are matched where workprocess_access.objectid equals
	 * processTemplateId, and rows whose TYPE is '3' are dropped. Any exception, including one from
	 * a row with a null TYPE, is printed and the ids gathered so far are returned. An empty list
	 * forces every checked group in accessCheckMenu to 0 for a project.
	 */
	public List getProjectStauts(DBManager dbm, int projectID,int processTemplateId){
		String sql="select distinct domainid functionid,flag type from pj_baseinfo base,workprocess_access statusfun where base.projectid='"+projectID+"' and "+
		"base.currentstatus = statusfun.accessid and statusfun.objectid= "+processTemplateId;
		List resultList=new ArrayList();
		try {
			Enumeration temp=dbm.executeQueryVector3(sql).elements();
			while(temp.hasMoreElements()){
				Hashtable item=(Hashtable)temp.nextElement();
				if(((String)item.get("TYPE")).equals("3")){
					continue;//过滤掉类型为3的状态权限
				}
				resultList.add((String)item.get("FUNCTIONID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultList;
	}
}
