/*
 * Dispatches notice commands by action name to handler methods after a permission check, and turns
 * any CommandException into a failed response instead of letting it escape. Each handler casts the
 * command to a CommandRequest, reads its inputs from the request's data map, calls a new NoticeDao
 * with the inherited dbm, and puts results into a fresh data map on its own response. Level 0
 * guards the list query, level 1 the read actions, and level 2 save, delete and publish-state
 * changes. Handlers rewrap any failure as a CommandException, so errors reach the caller through
 * the same fail-flag path.
 */
package com.galnevia.process.system.notice;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.notice.dao.NoticeDao;
import com.galnevia.process.system.notice.vo.NoticeVO;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeService extends AbstractService
{
    private static ILogger log = LoggerManager.getInstance().create(NoticeService.class.getName());
    //列表可排序的列（NoticeDao.getList查询出的列）
    private static final List SORT_COLUMNS = Arrays.asList(new String[] {"id", "topic", "content", "pubusername", "pubdate",
    		"pubdateoforder", "state", "statename", "modifyuserid", "modifyusername", "modifydate"});

    /**
     * The response made here is the one returned when the action is unknown, the check fails or a
     * handler throws, because a handler's response is only assigned on success; in those cases the
     * fail flag and message are set on this empty response.
     */
    public CommandResponse service(Command cmd) throws CommandException
    {
    	CommandRequest cmdReq = (CommandRequest)cmd;
    	CommandResponse response = new CommandResponse();
    	String action = cmdReq.getActionName();
    	try{
    		if("toListToobar".equals(action)){
    			this.accessCheck(1);
    			response = this.toListToobar(cmd);
    	    }else if("getById".equals(action)){
    	    	this.accessCheck(1);
    	    	response = this.getById(cmd);
    	    }else if("save".equals(action)){ 		    	
    	    	this.accessCheck(2);
    	    	response = this.save(cmd);
    	    }else if("getNoticeList".equals(action)){
    	    	this.accessCheck(0);
    	    	response = this.getNoticeList(cmd);
    	    }else if("deleteByIds".equals(action)){
    	    	this.accessCheck(2);
    	    	response = this.deleteByIds(cmd);
    	    }else if("updatePublishState".equals(action)){
    	    	this.accessCheck(2);
    	    	response = this.updatePublishState(cmd);
    	    }else {
    	    	// An unknown action is caught just below, so the caller gets a fail flag and this
    	    	// message rather than an exception.
    	    	throw new CommandException(action+"命令不存在");
    	    }
    	}catch(CommandException e){
    		log.debug("Exception occur on process action '" + action + "'! Error message is:" + e.getMessage());
    		response.setFailFlag(true);
    		response.setRetMsg(e.getMessage());
    	}
    	return response;
    }
    
    /**
     * Returns an empty response, so this action only reports whether the caller passes the level-1
     * check.
     */
    private CommandResponse toListToobar(Command cmd) throws CommandException{
    	return new CommandResponse();
    }
    
    private CommandResponse getById(Command cmd) throws CommandException{
    	CommandRequest cmdReq = (CommandRequest)cmd;
    	CommandResponse response = new CommandResponse();
    	try{
       		this.getDisplayFlag();
       		HashMap hs= cmdReq.getData();
       		Integer id = (Integer)hs.get("id");

       		NoticeVO vo = null; 
       		// An id of 0 skips the DAO and puts a null NoticeVO in the output. A missing id causes
       		// a NullPointerException, which is reported as the fetch error.
       		if(id.intValue()!=0){
       			NoticeDao dao = new NoticeDao();
       			vo = dao.getById(dbm, id);
       		}
	
    		HashMap out = new HashMap();
    		out.put("NoticeVO", vo);
    		response.setData(out);
    	}catch(Exception e){
    		e.printStackTrace();
    		throw new CommandException("获取公告时发生错误！" + e.getMessage());
    	}
    	return response;
    }    
    
    private CommandResponse save(Command cmd) throws CommandException
    {
    	CommandRequest cmdReq = (CommandRequest)cmd;
    	CommandResponse response = new CommandResponse();
    	try{
    		HashMap hs= cmdReq.getData();
    		NoticeVO vo = (NoticeVO)hs.get("NoticeVO");
    		
    		NoticeDao dao = new NoticeDao(); 
    		// A null or zero id means a new notice whose id the DAO assigns; any other id updates
    		// that row, which the DAO refuses once the notice is published. Either way the VO
    		// returned is re-read from the database.
    		if(vo.getId()==null || vo.getId().intValue() == 0){
    			//新建
    			vo = dao.add(dbm, vo);
    		}else{
    			//更新
    			vo = dao.update(dbm, vo);
    		}
    		
    		HashMap out = new HashMap();
    		out.put("NoticeVO", vo);
    		response.setData(out);
    	}catch(Exception e){
    		e.printStackTrace();
    		throw new CommandException("保存公告时发生错误！" + e.getMessage());
    	}
    	return response;
    }    
    
    private CommandResponse getNoticeList(Command cmd) throws CommandException
    {
		CommandRequest cmdReq = (CommandRequest)cmd;
		CommandResponse response = new CommandResponse();
		try{

			NoticeDao dao = new NoticeDao();
			HashMap hs = cmdReq.getData();
			String sortName = (String)hs.get("sortName");
			String sortDir = (String)hs.get("sortDir");
			// pageNo and pageSize must be present as Integer; a missing one raises a
			// NullPointerException that becomes the list error.
			int pageno = ((Integer)hs.get("pageNo")).intValue();
			int pagesize = ((Integer)hs.get("pageSize")).intValue();
			String whereSubSql = (String)hs.get("whereSubSql");
			// The default order puts the newest publication date first; notices without one sort
			// last because the DAO gives them an early fixed date.
			String orderby = " pubDateOfOrder desc ";
			// The lowercase name is checked against SORT_COLUMNS, but the name is inserted as
			// given. Example: sortName "Topic" with sortDir "DESC" gives " Topic desc, modifydate
			// desc"; any other sortDir, including null, gives asc.
			if(sortName!=null && SORT_COLUMNS.contains(sortName.toLowerCase())){
				orderby = " "+ sortName +" " + ("desc".equalsIgnoreCase(sortDir) ? "desc" : "asc") + ", modifydate desc";
			}
			Map ret = dao.getList(dbm, whereSubSql, orderby, pageno, pagesize);

			HashMap out = new HashMap();
			// If the DAO found no row vector, both entries are null here.
			out.put("NoticeList", ret.get("NoticeList"));
			out.put("recordCount", ret.get("recordCount"));
			response.setData(out);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("获得列表时发生错误！" + e.getMessage());
		}
	
        return response;
    }
    
    private CommandResponse deleteByIds(Command cmd) throws CommandException{
    	CommandRequest cmdReq = (CommandRequest)cmd;
    	CommandResponse response = new CommandResponse();
    	try{
    		NoticeDao dao = new NoticeDao(); 
    		HashMap hs= cmdReq.getData();
    		// The list goes to the DAO unchanged; a null or empty list is rejected there.
    		List idList = (List)hs.get("idList");
    		dao.deleteByIds(dbm, idList);
    	}catch(Exception e){
    		e.printStackTrace();
    		throw new CommandException("删除时发生错误！" + e.getMessage());
    	}
    	return response;
    }
    
    private CommandResponse updatePublishState(Command cmd) throws CommandException{
    	CommandRequest cmdReq = (CommandRequest)cmd;
    	CommandResponse response = new CommandResponse();
    	try{
    		NoticeDao dao = new NoticeDao(); 
    		HashMap hs= cmdReq.getData();
    		List idList = (List)hs.get("idList");
    		// state is required as an Integer; 1 publishes, any other value unpublishes in the
    		// DAO.
    		int state = ((Integer)hs.get("state")).intValue();
    		dao.updatePublishStates(dbm, idList, state);
    	}catch(Exception e){
    		e.printStackTrace();
    		throw new CommandException(e.getMessage());
    	}
    	return response;
    }
    
    //传入所需的权限级别，0表示不限制；权限不足时抛出异常，否则返回当前权限
    private int accessCheck(int accessNum) throws CommandException{
    	
    	// Example: with a flag of 1, levels 0 and 1 pass and level 2 throws. Every call in service
    	// ignores the returned value.
    	int iTmp = this.getDisplayFlag();
    	if(iTmp < accessNum) throw new CommandException("没有足够的权限！");
    	return iTmp;
    }
}
