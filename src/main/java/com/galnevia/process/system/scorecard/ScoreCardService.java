/*
 * Dispatches a scorecard request by its action name: each branch creates a ScoreCardDAO, reads the
 * ScoreCardVO stored under "vo" in the request data where it needs one, runs DAO calls against the
 * inherited dbm, and puts any result into a map set as the response data. Tree actions turn DAO
 * lists into an XML string through ScoreCardXML, while item actions return the root node id for
 * the affected item. The DAO codes -100 and -200 become failure messages, and every exception is
 * logged and turned into a failed response that carries the exception message.
 */
package com.galnevia.process.system.scorecard;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.scorecard.bean.ScoreCardXML;
import com.galnevia.process.system.scorecard.dao.ScoreCardDAO;
import com.galnevia.process.system.scorecard.vo.ScoreCardVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class ScoreCardService extends AbstractService {
    /**
     * One static logger named after this class, shared by all instances.
     */
    private static ILogger log = LoggerManager.getInstance().create(ScoreCardService.class.getName());
    
    @Override
    public  CommandResponse service(Command command) throws CommandException {
        CommandRequest req = (CommandRequest) command;
        CommandResponse res = new CommandResponse();
        // Compared with equals on this value, so a null action name throws a NullPointerException
        // inside the try and ends in the generic catch as a failed response; a name that matches
        // no branch returns res with no data and no fail flag.
        String actionName = req.getActionName();
        // Stays null unless a branch builds a map to return.
        HashMap retMap = null;
        HashMap map = req.getData();
        try {
            if(actionName.equals("getTree")){
                ScoreCardDAO dao = new ScoreCardDAO();
                List list = dao.getGroupInfo(dbm);
                ScoreCardXML xml = new ScoreCardXML();
                // The total row count comes from a second query, separate from the group list, and
                // both go into the tree XML.
                String xmlStr = xml.getXMLData(dao.getAllRowCount(dbm), list);
                retMap = new HashMap();
                retMap.put("xmlStr", xmlStr);
                res.setData(retMap);
            }else if(actionName.equals("insertGroup")){
                ScoreCardDAO dao = new ScoreCardDAO();
                // A "vo" entry of another type throws a ClassCastException, which ends as a failed
                // response; a missing entry casts to null and the DAO receives null.
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                dao.addGroup(dbm, vo);
                res.setData(new HashMap());
            }else if(actionName.equals("delGroup")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                int num = dao.delGroup(dbm, vo);
                retMap = new HashMap();
                // -100 means the group still holds scorecards, so deletion is refused with a fail
                // flag and no data.
                if(num == -100){
                    res.setRetMsg("分组下还有计分卡，不能删除");
                    res.setFailFlag(true);
                    return res;
                }
                res.setData(retMap);
            }else if(actionName.equals("updateGroup")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                dao.updateGroup(dbm, vo);
                res.setData(new HashMap());
            }else if(actionName.equals("getGroupDetail")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                ScoreCardVO detailVO = dao.getGroup(dbm, vo);
                retMap = new HashMap();
                retMap.put("vo", detailVO);
                res.setData(retMap);
            }else if(actionName.equals("insertItemTop")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                dao.addItemTop(dbm, vo);
                res.setData(new HashMap());
            }else if(actionName.equals("getSecondTree")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                // Levels and items come from two queries and are merged into one XML string by
                // getCardXML.
                List levelData = dao.getLever(dbm, vo);
                List itemData = dao.getIteminfo(dbm, vo);
                ScoreCardXML xml = new ScoreCardXML();
                String xmlStr = xml.getCardXML(levelData, itemData);
                retMap = new HashMap();
                retMap.put("xmlStr", xmlStr);
                res.setData(retMap);
            }else if(actionName.equals("insertItem")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                // 返回计分卡ID
                long retValue = dao.addScoreItem(dbm, vo);
                // -200 means the scorecard is used by a project, so no node may be added; any
                // other value is treated as the new id.
                if(retValue == -200L){ 
                    res.setRetMsg("该计分卡被项目使用，不能增加任何节点");
                    res.setFailFlag(true);
                    return res;
                }              
                // 返回根节点ID
                String scoreItemId = dao.getRootId(dbm,retValue);
                retMap = new HashMap();
                retMap.put("scoreitemid",scoreItemId );
                res.setData(retMap);                
            }else if(actionName.equals("getScoreDetail")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                ScoreCardVO detailVO = dao.getScoreDetail(dbm, vo.getScoreItemId());
                retMap = new HashMap();
                retMap.put("vo", detailVO);
                res.setData(retMap);
            }else if(actionName.equals("delScore")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                // The root id is read before the delete runs, from the node about to be removed,
                // and it is returned only on success.
                String scoreItemId = dao.getRootId(dbm,vo.getScoreItemId());
                int num = dao.delScoreItem(dbm, vo);
               
                // -100 means root nodes remain under this one and -200 means the node is in use;
                // any other value counts as success.
                if(num == -100){
                    res.setRetMsg("还有根节点，不能删除");
                    res.setFailFlag(true);
                    return res;
                    }
                if(num == -200){
                    res.setRetMsg("该节点被项目管理平衡计分卡使用,不能删除");
                    res.setFailFlag(true);
                    return res;
                    }
                else{
                    retMap = new HashMap();
                    retMap.put("scoreitemid",scoreItemId );
                    res.setData(retMap); 
                    }
                
            }else if(actionName.equals("delTopScore")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                // On success no data is set, so the response keeps the default data of a new
                // CommandResponse.
                int num = dao.delTopScoreItem(dbm, vo);
                if(num == -100){
                    res.setRetMsg("还有根节点，不能删除");
                    res.setFailFlag(true);
                    return res;
                }
            } else if(actionName.equals("updateItem")){
                ScoreCardDAO dao = new ScoreCardDAO();
                ScoreCardVO vo = (ScoreCardVO)map.get("vo");
                dao.updateScoreItem(dbm, vo);
                // Read after the update has run, so the lookup sees the updated row.
                String scoreItemId = dao.getRootId(dbm,vo.getScoreItemId());
                retMap = new HashMap();
                retMap.put("scoreitemid",scoreItemId );
                res.setData(retMap); 
            }
        } catch (SQLException e) {
            log.error("ScoreCardService [message]" + e.getMessage() + " [String]" + e.toString());
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
            return res;
        }catch (Exception e) {
            log.error("ScoreCardService [message]" + e.getMessage() + " [String]" + e.toString());
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
            return res;
        }
        // Reached by every successful branch and by any unmatched action name.
        return res;
    }

}
