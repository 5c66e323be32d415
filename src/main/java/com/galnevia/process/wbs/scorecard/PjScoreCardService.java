/*
 * Handles project scorecard commands by branching on the request's action name. The branches build
 * the group-level tree XML, page a project's score items, insert or delete an item, render a
 * project's items as a tree table, or save edited scores. Each branch reads its inputs from the
 * request data map, creates its own DAO and uses the inherited dbm connection. Results go into a
 * new map set on the response. Any exception, including a null action name, is logged and returned
 * as a failure flag carrying the exception message.
 */
package com.galnevia.process.wbs.scorecard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.business.utils.collection.HashTree;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.bean.ScoreCardXML;
import com.galnevia.process.system.scorecard.dao.ScoreCardDAO;
import com.galnevia.process.wbs.scorecard.bean.PjScoreCardXML;
import com.galnevia.process.wbs.scorecard.dao.PjScoreCardDAO;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 项目KPI决策指标系统的Service类，负责KPI指标表的展现，插入，及修改。
 */
public class PjScoreCardService extends AbstractService{
    private static ILogger log = LoggerManager.getInstance().create(PjScoreCardService.class.getName());
    public PjScoreCardService(){
        super();
    }
	/**
	 * 功能描述
	 * <p>service函数，实现项目评价明细表的查询与修改。
	 * <p><p>
	 * @param command 详见{@link Command}
	 * @throws CommandException
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException{
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap reqData = request.getData();		
		try{
			// An action name that matches no branch returns an empty response that is not flagged
			// as failed.
			if(actionName.equals("getFirstTree")){
				PjScoreCardDAO pjscoreDAO = new PjScoreCardDAO();
                ScoreCardDAO scoreCardDAO = new ScoreCardDAO();
				String projectid = (String)reqData.get("projectid");
                // A missing or non-numeric projectid makes parseInt throw, which ends in the
                // failure response below.
                List grouplist = pjscoreDAO.getGroupInfo(dbm,Integer.parseInt(projectid));
				String resultStr=new ScoreCardXML().getXMLDataProject(scoreCardDAO.getAllRowCount(dbm),grouplist);
				HashMap resultMap = new HashMap(); 
				resultMap.put("xmlStr", resultStr);
				response.setData(resultMap);
			}else if(actionName.equals("viewPjCard")){
				PjScoreCardDAO pjscoreDAO = new PjScoreCardDAO();
				int pageSize = Integer.parseInt((String)reqData.get("pageSize"));
				int currentPage = Integer.parseInt((String)reqData.get("currentPage"));
				String projectid = (String)reqData.get("projectid");
				int totalCount = pjscoreDAO.getTotalCount(dbm, Integer.parseInt(projectid));
				List resultList = pjscoreDAO.getIteminfo(dbm,Integer.parseInt(projectid),currentPage,pageSize);
				
				HashMap resultMap = new HashMap(); 
				resultMap.put("scoreCardList",resultList);
				// The value under totalPage is the item count from getTotalCount, the same number
				// given in the success message.
				resultMap.put("totalPage",String.valueOf(totalCount));
				response.setData(resultMap);
				response.setRetMsg("成功查询"+totalCount+	"条记录");
			} else if (actionName.equals("insertPjCard")) {
				PjScoreCardDAO pjscoreDAO = new PjScoreCardDAO();
				PjScoreCardVO pjCard = (PjScoreCardVO) reqData.get("vo");
                pjscoreDAO.insertItem(dbm,pjCard);
				response.setData(new HashMap());
			}else if (actionName.equals("delPjCard")) {
				PjScoreCardDAO pjscoreDAO = new PjScoreCardDAO();
				PjScoreCardVO vo = (PjScoreCardVO) reqData.get("vo");
                pjscoreDAO.delItem(dbm,vo);
				response.setData(new HashMap());
			}else if (actionName.equals("getSecondTree")) {
				PjScoreCardVO vo = (PjScoreCardVO) reqData.get("vo");
                List list=new PjScoreCardDAO().getIteminfoList(dbm,vo);
                HashTree  tree=new HashTree();
                // Keys are slash-joined id paths. An item whose parent id is 0 goes under its own
                // id; any other item goes under each key the tree returns for its parent id, with
                // its own id appended. For example, item 3 (parent 0) gives "3", item 7 (parent 3)
                // gives "3/7" and item 9 (parent 7) gives "3/7/9". Lookups only see keys already
                // put, so a parent must come before its children in the list.
                for(int i=0;i<list.size();i++){
                    PjScoreCardVO inVO = (PjScoreCardVO)list.get(i);
                    if(inVO.getParentscoreitemid()==0)
                    {
                        tree.put(Integer.toString(inVO.getScoreitemId()),inVO);
                    }else{
                        Iterator it= tree.getKeysEndingWith(Integer.toString(inVO.getParentscoreitemid()));
                        int k=1;
                        while(it.hasNext()){
                            String treeNodeKey=(String)it.next();
                            tree.put(treeNodeKey+"/"+Integer.toString(inVO.getScoreitemId()),inVO);
                            k++;
                        }
                    }
                }
                StringBuffer sbf=new StringBuffer();
                // The keyed tree is rendered from an empty prefix into sbf, which is returned
                // under root.
                WebUITools.treeTable(tree,"", sbf);
				HashMap resultMap = new HashMap(); 
				resultMap.put("root", sbf.toString());
				response.setData(resultMap);
			}  else if (actionName.equals("saveSecondTree")) {
				PjScoreCardVO vo = (PjScoreCardVO) reqData.get("vo");
                List pjScoreCardList =(List)reqData.get("pjScoreCardList");
                PjScoreCardDAO pjscoreDAO = new PjScoreCardDAO();
                // If xmlStr is present, the edited tree-table XML becomes UPDATE statements, with
                // vo supplying the modify date, person and project id. Otherwise the submitted
                // item list is saved. Neither path sets response data.
                if (reqData.get("xmlStr") != null)
                    pjscoreDAO.saveXmlSql(dbm, new PjScoreCardXML().parseCardXML((String) reqData.get("xmlStr"), vo));
                else
                    pjscoreDAO.saveSecondTree(dbm,pjScoreCardList);
			}
		} catch (Exception ex){
			log.error("PjScoreCardService [message]"+ex.getMessage()+" [String]"+ex.toString());
			response.setRetMsg(ex.getMessage());
			response.setFailFlag(true);
		}
        return response;
	}
}
