/*
 * Dispatches risk-configuration commands by action name, each to a fresh RiskConfigDAO built on
 * the inherited dbm connection, and turns the result into a CommandResponse. Read actions put
 * their result in a new map under a fixed key such as "vo", "list" or "xmlStr". Write actions
 * either return nothing or set the fail flag with a message when the DAO returns false. Inserts
 * draw a new id from UIDGenerator before calling the DAO, and both item insert and item update
 * read the stored sequencekey back to build a combined id for the client. Any exception becomes a
 * failed response instead of propagating.
 */
package com.galnevia.process.system.riskConfig;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.riskConfig.bean.RiskConfigXML;
import com.galnevia.process.system.riskConfig.dao.RiskConfigDAO;
import com.galnevia.process.system.riskConfig.vo.InitRiskVO;
import com.galnevia.process.system.riskConfig.vo.RiskItemListVO;
import com.galnevia.process.system.riskConfig.vo.RiskItemVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class RiskConfigService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(RiskConfigService.class.getName());
	
    @Override
    public CommandResponse service(Command cmd) throws CommandException
    {
        CommandRequest request = (CommandRequest) cmd;
        CommandResponse resp = new CommandResponse();
        // Stays null for actions that return no data, such as updateInitRiskVO, activeRisk and
        // delRiskItemList, so those responses carry no data map.
        HashMap hm  = null;
        String strAction = request.getActionName();
        HashMap hmData = request.getData();
        try{
            // A null action name makes equals throw, and the generic catch below turns that into a
            // failed response.
            if(strAction.equals("getTreeXML")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
//				获取树结构数据
            	List lstlever = CommonUtilFunction.getLever(dbm,"cfg_riskitem","riskitemid","" );
//				获取风险项目数据
				List lstriskItem = riskConfigDAO.getRiskItemList();
//				获取初始风险设置
            	InitRiskVO vo = riskConfigDAO.getInitRiskVO();
            	// Builds the tree XML from three inputs: the level list read from cfg_riskitem by
            	// riskitemid with an empty last argument, the risk item list, and the initial risk
            	// settings.
            	String xmlStr = new RiskConfigXML().getXMLData(lstlever,lstriskItem,vo);            	
               	hm = new HashMap();
               	hm.put("xmlStr", xmlStr);
               	resp.setData(hm);
            }else if(strAction.equals("updateInitRiskVO")){            	
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	// Payloads are read by fixed keys and cast directly. A missing key yields null and
            	// a wrong type throws ClassCastException, and both end in the generic catch.
            	InitRiskVO vo = (InitRiskVO) hmData.get("vo");
            	riskConfigDAO.updateInitRiskVO(vo);
            }else if(strAction.equals("getInitRiskVO")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	InitRiskVO vo = riskConfigDAO.getInitRiskVO();
            	hm = new HashMap();
            	hm.put("vo", vo);
            	resp.setData(hm);
            }else if(strAction.equals("getRiskItemVO")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	String strRiskItemID = (String) hmData.get("riskitemID");
            	RiskItemVO vo = riskConfigDAO.getRiskItemVO(strRiskItemID);
            	hm = new HashMap();
            	hm.put("vo",vo);
            	resp.setData(hm);
            	
            }else if(strAction.equals("activeRisk")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	if(!riskConfigDAO.activeRisk()){
            		resp.setRetMsg("激活失败，数据有误请重新修改");
            		resp.setFailFlag(true);
            	}
            }else if(strAction.equals("delRiskItem")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	RiskItemVO vo = (RiskItemVO) hmData.get("vo");
            	/**
            	 * 有子节点的不允许删除
            	 */
            	if(!riskConfigDAO.delRiskItem(vo)){
            		resp.setRetMsg("删除节点失败，请确认是否还有子节点");
            		resp.setFailFlag(true);
            	}
            }else if(strAction.equals("updateRiskItem")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	RiskItemVO vo = (RiskItemVO) hmData.get("vo");
            	riskConfigDAO.updateRiskItem(vo);
            	/** 拼接项目编号,动态排序用 */
            	hm = new HashMap();
            	// Must run after updateRiskItem so the reply reflects the stored row; if item 42
            	// has sequencekey S, the client receives "42-S".
            	String strSequenceKey = dbm.executeQueryString("select sequencekey from cfg_riskitem where riskitemid='" + vo.getRiskItemID() + "'");
            	hm.put("riskitemID",vo.getRiskItemID() + "-" + strSequenceKey);
            	resp.setData(hm);
            }else if(strAction.equals("insertRiskItem")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	RiskItemVO vo = (RiskItemVO) hmData.get("vo");
            	// The generated id is narrowed to int, keeping only its low 32 bits, and is set on
            	// the VO before insertion so the DAO writes that key.
            	int strKey = (int) new UIDGenerator().getNewID(dbm,"riskitemid");
            	vo.setRiskItemID(strKey);
            	riskConfigDAO.insertRiskItem(vo);
            	/** 拼接项目编号,动态排序用 */
            	hm = new HashMap();
            	// Read only after the insert so the row exists; the reply uses the same
            	// "id-sequencekey" form as the update branch.
            	String strSequenceKey = dbm.executeQueryString("select sequencekey from cfg_riskitem where riskitemid='" + strKey + "'");
            	hm.put("riskitemID",strKey + "-" + strSequenceKey);
            	resp.setData(hm);
            }else if(strAction.equals("getRiskItemList")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	String riskItemID = (String) hmData.get("riskItemID");
            	List lst = riskConfigDAO.getRiskItemListList(riskItemID);
                hm = new HashMap();
                hm.put("list",lst);
                resp.setData(hm);	
            }else if(strAction.equals("delRiskItemList")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	String[] strIDS = (String[]) hmData.get("listIDS");
            	riskConfigDAO.delRiskItemList(strIDS);

            }else if(strAction.equals("updateRiskItemList")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	RiskItemListVO vo = (RiskItemListVO)hmData.get("vo");
            	// A false return is reported as the score total exceeding 100, and the response
            	// carries no data either way.
            	if(!riskConfigDAO.updateRiskItemList(vo)){
            		resp.setRetMsg("更新失败,风险评估数据维护总分值合计超过100");
            		resp.setFailFlag(true);
            	}
            }else if(strAction.equals("insertRiskItemList")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	RiskItemListVO vo = (RiskItemListVO) hmData.get("vo");
            	int strKey = (int) new UIDGenerator().getNewID(dbm,"listid");
            	vo.setListID(strKey);
            	// The new listID is already set on the VO when the DAO refuses the row, and the
            	// response does not return it.
            	if(!riskConfigDAO.insertRiskItemList(vo)){
            		resp.setRetMsg("新增失败,风险评估数据维护总分值合计超过100");
            		resp.setFailFlag(true);
            	}
            }else if(strAction.equals("getRiskItemListByID")){
            	RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
            	String strRiskItemListID = (String) hmData.get("listID");
            	RiskItemListVO vo = riskConfigDAO.getRiskItemListByID(strRiskItemListID);
            	hm = new HashMap();
            	hm.put("vo", vo);
            	resp.setData(hm);
            }else{
                // Unknown actions are logged and reported as failures instead of throwing.
                log.error("无效的动作名称["+strAction+"]");
                resp.setRetMsg("无效的动作名称["+strAction+"]");
                resp.setFailFlag(true);
            }
        }
        catch(SQLException e){
        	log.error("RiskConfigService [message]" + e.getMessage() + " [String]" + e.toString());
            resp.setRetMsg(e.getMessage());
            resp.setFailFlag(true);
        }catch(Exception ex){
        	log.error("RiskConfigService [message]" + ex.getMessage() + " [String]" + ex.toString());
        	resp.setRetMsg(ex.getMessage());
            resp.setFailFlag(true);
        }
        return resp;
    }

}
