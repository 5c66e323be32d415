/*
 * Handles navigation-tree commands by matching the request's action name to one private handler.
 * Each handler reads typed values from the request data map, calls a new NavigationManageDAO or
 * EntityRelationManageDAO with the shared dbm, and puts the results into a new map on the
 * response. The tree is kept as a flat ordered list of NavigationProduct nodes: business type 1 is
 * an area, type 2 sits under an area, and any other type sits under a type-2 node. Their parent
 * ids and sequence keys encode the hierarchy. Reorder actions first validate a drag with check
 * against the pre-move keys, then renumber every node with schduleKeys, and only then persist the
 * list. Exceptions raised during dispatch become an error response instead of propagating.
 */
package com.galnevia.process.system.navigation;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.navigation.dao.NavigationManageDAO;
import com.galnevia.process.system.navigation.vo.NavigationProduct;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityRelation;

import java.util.HashMap;
import java.util.List;

/**
 * Holds no per-request state of its own; every handler builds its own DAO, so nothing carries over
 * between commands apart from the inherited dbm.
 */
public class NavigationManageService extends AbstractService {
    
    private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

    @Override
    public CommandResponse service(Command command) throws CommandException {
        // The cast runs before the try block, so a command that is not a CommandRequest throws
        // ClassCastException out of service rather than becoming an error response.
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        request.getUserInfo();
        String actionName = request.getActionName();
        HashMap data = request.getData();
        // Only filled in the catch block.
        HashMap errorData = new HashMap();
        try {
            // The loop makes a single pass and each matching branch returns at once, so the first
            // equal name wins. An unknown action name leaves the loop and returns a response with
            // no data set. A null action name throws NullPointerException at the first equals,
            // which the catch turns into an error response.
            for (int i = 1; i < 2; i++) {
                // 加载产品导航树
                if (actionName.equals("loadProductNavigation")) {
                    getProductNavigation(data, response);
                    return response;
                }
                // 加载分类符关系列表
                if (actionName.equals("loadRelations")) {
                    loadRelations(data, response);
                    return response;
                }
                // 更新分类符关系
                if (actionName.equals("updateRelation")) {
                    updateRelation(data, response);
                    return response;
                }
                // 更新所有节点
                if (actionName.equals("updateNavList")) {
                    updateNavList(data, response);
                    return response;
                }
                // 创建第一级导航
                if (actionName.equals("creatNP1")) {
                    creatNP1(data, response);
                    return response;
                }
                // 编辑第一级导航
                if (actionName.equals("editNP1")) {
                    editNP1(data, response);
                    return response;
                }
                // 创建第二级导航
                if (actionName.equals("creatNP2")) {
                    creatNP2(data, response);
                    return response;
                }
                if (actionName.equals("creatMYNP2")) {
                    creatMYNP2(data, response);
                    return response;
                }
                // 编辑第二级导航
                if (actionName.equals("editNP2")) {
                    editNP2(data, response);
                    return response;
                }
                if (actionName.equals("editMYNP2")) {
                    editMYNP2(data, response);
                    return response;
                }
                if (actionName.equals("editNP3")) {
                    editNP3(data, response);
                    return response;
                }
                if (actionName.equals("creatNP3")) {
                    creatNP3(data, response);
                    return response;
                }
                if (actionName.equals("creatMYNP3")) {
                    creatMYNP3(data, response);
                    return response;
                }
                if (actionName.equals("creatMYNP3New")) {
                    creatMYNP3New(data, response);
                    return response;
                }
                if (actionName.equals("deleteNavs")) {
                    deleteNavs(data, response);
                    return response;
                }
                if (actionName.equals("deleteEntityNavs")) {
                    deleteEntityNavs(data, response);
                    return response;
                }
                if (actionName.equals("deleteMyworkNavs")) {
                    deleteMyworkNavs(data, response);
                    return response;
                }
                
                if (actionName.equals("loadSingleNP")) {
                    loadSingleNP(data, response);
                    return response;
                }
                
                if (actionName.equals("loadSingleMYNP")) {
                    loadSingleMYNP(data, response);
                    return response;
                }
                
                if (actionName.equals("loadSingleNE")) {
                    loadSingleNE(data, response);
                    return response;
                }
                if (actionName.equals("loadSystemMyworkNavigation")) {
                    loadSystemMyworkNavigation(data, response);
                    return response;
                }
                
                if (actionName.equals("loadMyworkNavigation")) {
                    loadMyworkNavigation(data, response);
                    return response;
                }

                if (actionName.equals("loadLinks")) {
                    loadLinks(data, response);
                    return response;
                }

                if (actionName.equals("loadMyworkLinks")) {
                    loadMyworkLinks(data, response);
                    return response;
                }

                if (actionName.equals("delIcon")) {
                    delIcon(data, response);
                    return response;
                }
                
                if (actionName.equals("loadEntityNavigation")) {
                    loadEntityNavigation(data, response);
                    return response;
                }
                if (actionName.equals("updateEntityNavList")) {
                    updateEntityNavList(data, response);
                    return response;
                }
                if (actionName.equals("updateMyworkNavList")) {
                    updateMyworkNavList(data, response);
                    return response;
                }
                if (actionName.equals("editEntityNP1")) {
                    editEntityNP1(data, response);
                    return response;
                }
                if (actionName.equals("creatEntityNP1")) {
                    creatEntityNP1(data, response);
                    return response;
                }
                if (actionName.equals("checkAreaName")) {
                    checkAreaName(data, response);
                    return response;
                }
                if (actionName.equals("loadUserMyWorkCfg")) {
                    loadUserMyWorkCfg(data, response);
                    return response;
                }
                
                if (actionName.equals("setUserMyWorkCfg")) {
                    setUserMyWorkCfg(data, response);
                    return response;
                }
                if (actionName.equals("useSelfCfg")) {
                    useSelfCfg(data, response);
                    return response;
                }
                if (actionName.equals("resetMyworkNavigation")) {
                    resetMyworkNavigation(data, response);
                    return response;
                }
               
               if (actionName.equals("loadMyworkLinksNew")) {
                    loadMyworkLinksNew(data, response);
                    return response;
                }


            }
        } catch (Exception e) {
            // Replaces any data a handler set before failing with a map holding the exception
            // object under errorMsg. errorCode and retMsg both get the exception message, which
            // can be null, as it often is for NullPointerException. Missing map keys fail the
            // Integer unboxing in the handlers and end up here.
            errorData.put("errorMsg", e);
            response.setData(errorData);
            response.setIsException(true);
            response.setErrorCode(e.getMessage());
            response.setRetMsg(e.getMessage());

        }
        return response;
    }

    /**
     * Sets no response data; the caller can only tell success from the absence of the exception
     * flag.
     */
    private void resetMyworkNavigation(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        dao.resetMyworkNavigation(dbm, userId);
    }

    /**
     * theVal is forwarded unchanged; its meaning is decided inside the DAO.
     */
    private void setUserMyWorkCfg(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        int theVal = (Integer) map.get("theVal");
        dao.setUserMyWorkCfg(dbm, userId, theVal);
    }


    
    private void useSelfCfg(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        dao.setToSelfMywork(dbm, userId);
    }

    /**
     * The DAO's int result is returned under useSelfdefiningMywork.
     */
    private void loadUserMyWorkCfg(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        int cfg = dao.loadUserMyWorkCfg(dbm, userId);
        HashMap result = new HashMap();
        result.put("useSelfdefiningMywork", cfg);
        response.setData(result);
    }

    /**
     * The DAO's verdict on the name within entity eid is returned under right. A null name is
     * passed on as is.
     */
    private void checkAreaName(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int eid = (Integer) map.get("eid");
        String name = (String) map.get("name");
        boolean right = dao.checkName(dbm, eid, name);
        HashMap result = new HashMap();
        result.put("right", right);
        response.setData(result);
    }
    
    /**
     * The DAO's boolean is returned under deled.
     */
    private void delIcon(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int iconId = (Integer) map.get("iconId");
        boolean deled = dao.delIcon(dbm, iconId);
        HashMap result = new HashMap();
        result.put("deled", deled);
        response.setData(result);
    }

    /**
     * linkName is passed as read and may be null if the client sent none.
     */
    private void loadLinks(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int areaId = (Integer) map.get("areaId");
        String linkName = (String) map.get("linkName");
        List links = dao.loadLinks(dbm, areaId, linkName);
        HashMap result = new HashMap();
        result.put("links", links);
        response.setData(result);
    }

    private void loadMyworkLinks(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        List links = dao.loadMyworkLinks(dbm, userId);
        HashMap result = new HashMap();
        result.put("links", links);
        response.setData(result);
    }

    /**
     * Same shape as loadMyworkLinks but uses the DAO's New variant. Both put their list under
     * links, so the client reads either one the same way.
     */
    private void loadMyworkLinksNew(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        List links = dao.loadMyworkLinksNew(dbm, userId);
        HashMap result = new HashMap();
        result.put("links", links);
        response.setData(result);
    }



      
    /**
     * Ignores the request map. It uses the productNav key shared with loadMyworkNavigation and
     * getProductNavigation, so one client reader serves all three.
     */
    private void loadSystemMyworkNavigation(HashMap map, CommandResponse response){
        List productNav = new NavigationManageDAO().loadSystemMywork(dbm);
        HashMap result = new HashMap();
        result.put("productNav", productNav);
        response.setData(result);
    }



    
    private void loadMyworkNavigation(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int userId = (Integer) map.get("userId");
        List productNav = dao.loadMyworkNavigation(dbm, userId);
        HashMap result = new HashMap();
        result.put("productNav", productNav);
        response.setData(result);
    }

    /**
     * The entity's navigation list is returned under entityNav.
     */
    private void loadEntityNavigation(HashMap map, CommandResponse response){
        NavigationManageDAO dao = new NavigationManageDAO();
        int eid = (Integer) map.get("eid");
        List entityNavs = dao.getEntityNavs(dbm,eid);
        HashMap result = new HashMap();
        result.put("entityNav", entityNavs);
        response.setData(result);
    }
    
    /**
     * Whatever the DAO returns, including null, is put under np unchanged.
     */
    private void loadSingleNP(HashMap map, CommandResponse response){
        
        int id = (Integer) map.get("id");

        NavigationProduct np = new NavigationManageDAO().loadSingleNP(dbm, id);
        
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    /**
     * Same as loadSingleNP but scoped to one user's own navigation, so both id and userId must be
     * present.
     */
    private void loadSingleMYNP(HashMap map, CommandResponse response){
        
        int id = (Integer) map.get("id");
        int userId = (Integer) map.get("userId");

        NavigationProduct np = new NavigationManageDAO().loadSingleMYNP(dbm, id, userId);
        
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    /**
     * Entity-level counterpart of loadSingleNP; the result also goes under np.
     */
    private void loadSingleNE(HashMap map, CommandResponse response){
        
        int id = (Integer) map.get("id") ;
        NavigationProduct np = new NavigationManageDAO().loadSingleNE(dbm, id);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    /**
     * right is set to true whenever the DAO call returns. A failed delete only shows up through
     * the exception path. The ids string is handed to the DAO unparsed.
     */
    private void deleteNavs(HashMap map, CommandResponse response){
        String ids = (String) map.get("ids");
        new NavigationManageDAO().deleteNavs(dbm, ids);
        
        HashMap result = new HashMap();
        result.put("right", true);
        response.setData(result);
    }
    
    /**
     * Entity-scoped delete; eid must be present or unboxing fails before any delete happens.
     */
    private void deleteEntityNavs(HashMap map, CommandResponse response){
        String ids = (String) map.get("ids");
        int eid = (Integer)map.get("eid");
        new NavigationManageDAO().deleteEntityNavs(dbm, ids, eid);
        
        HashMap result = new HashMap();
        result.put("right", true);
        response.setData(result);
    }
    
    /**
     * User-scoped delete; userId is unboxed first, so a missing value aborts before the DAO is
     * called.
     */
    private void deleteMyworkNavs(HashMap map, CommandResponse response){
        String ids = (String) map.get("ids");
        int userId = (Integer)map.get("userId");
        new NavigationManageDAO().deleteMyworkNavs(dbm, ids, userId);
        
        HashMap result = new HashMap();
        result.put("right", true);
        response.setData(result);
    }
    
    /**
     * The response returns the same object that was given to the DAO, so any change the DAO makes
     * to it is visible to the caller.
     */
    private void creatNP1(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        new NavigationManageDAO().creatNP1(dbm, np);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    private void creatEntityNP1(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int eid = (Integer)map.get("eid");
        new NavigationManageDAO().creatEntityNP1(dbm, np, eid);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    /**
     * withFile is forwarded as an int flag to the DAO together with the edited node.
     */
    private void editNP1(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int withFile = (Integer)map.get("withFile");
        
        new NavigationManageDAO().editNP1(dbm, np,withFile);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    /**
     * Entity counterpart of editNP1, routed to the DAO's editNE1.
     */
    private void editEntityNP1(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int withFile = (Integer)map.get("withFile");
        
        new NavigationManageDAO().editNE1(dbm, np,withFile);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    private void editNP2(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        new NavigationManageDAO().editNP2(dbm, np);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    private void editMYNP2(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int userId = (Integer)map.get("userId");
        new NavigationManageDAO().editMYNP2(dbm, np, userId);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    
    private void editNP3(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        new NavigationManageDAO().editNP3(dbm, np);
        HashMap result = new HashMap();
        result.put("np", np);
        response.setData(result);
    }
    
    /**
     * Sets no response data, unlike the edit handlers, which echo the node back.
     */
    private void creatNP2(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        new NavigationManageDAO().creatNP2(dbm, np);
    }
    
    /**
     * User-scoped creation; also leaves the response data empty.
     */
    private void creatMYNP2(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int userId = (Integer)map.get("userId");
        new NavigationManageDAO().creatMYNP2(dbm, np, userId);
    }
    
    private void creatNP3(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        new NavigationManageDAO().creatNP2(dbm, np);
    }
    
    /**
     * Saves the links listed in ids for the user and set. userId and setId must both be present,
     * because unboxing a missing value throws.
     */
    private void creatMYNP3(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int userId = (Integer)map.get("userId");
        int setId = (Integer) map.get("setId");
        String ids = (String) map.get("ids");
        new NavigationManageDAO().saveMyLinks(dbm, ids, userId, setId);
    }

    /**
     * Same inputs as creatMYNP3, persisted through the DAO's saveMyLinksNew.
     */
    private void creatMYNP3New(HashMap map, CommandResponse response){
        NavigationProduct np = (NavigationProduct)map.get("np");
        int userId = (Integer)map.get("userId");
        int setId = (Integer) map.get("setId");
        String ids = (String) map.get("ids");
        new NavigationManageDAO().saveMyLinksNew(dbm, ids, userId, setId);
    }
    


    
    /**
     * Entity-scoped reorder: validate the drag, renumber the list in place, then persist it for
     * entity eid.
     */
    private void updateEntityNavList(HashMap map, CommandResponse response){
        List navs = (List)map.get("navs");
        int curId = (Integer)map.get("curId");
        int drag = (Integer)map.get("drag");
        int eid = (Integer)map.get("eid");
        HashMap result = new HashMap();
        // check must run before schduleKeys, because its prefix tests compare the pre-move
        // sequence keys and parent ids, which schduleKeys overwrites.
        if(check(curId, navs, drag)){
            schduleKeys(navs);
            new NavigationManageDAO().updateEntityNavList(dbm, navs, eid);
            result.put("right", true);
            // navsList is the same list object now holding the recomputed keys and parent ids, so
            // the client can redraw without reloading.
            result.put("navsList", navs);
        }
        else{
            // A rejected move writes nothing and returns only right false.
            result.put("right", false);
        }
        response.setData(result);
    }


    
    /**
     * User-scoped counterpart of updateEntityNavList, with the same validate, renumber and persist
     * order.
     */
    private void updateMyworkNavList(HashMap map, CommandResponse response){
        List navs = (List)map.get("navs");
        int curId = (Integer)map.get("curId");
        int drag = (Integer)map.get("drag");
        int userId = (Integer)map.get("userId");
        HashMap result = new HashMap();
        if(check(curId, navs, drag)){
            schduleKeys(navs);
            new NavigationManageDAO().updateMyworkNavList(dbm, navs, userId);
            result.put("right", true);
            result.put("navsList", navs);
        }
        else{
            result.put("right", false);
        }
        response.setData(result);
    }
    
    /**
     * Global reorder. When the move passes check, it also calls deleteMyworkLinksForMoveOff for
     * the dragged node and user before renumbering. A rejected move therefore touches neither the
     * links nor the list.
     */
    private void updateNavList(HashMap map, CommandResponse response){
        List navs = (List)map.get("navs");
        int curId = (Integer)map.get("curId");
        int userId = (Integer)map.get("userId");
        int drag = (Integer)map.get("drag");
        HashMap result = new HashMap();
        if(check(curId, navs, drag)){
            NavigationManageDAO dao = new NavigationManageDAO();
            // Receives only the dragged id and user, not the list, so running it before
            // schduleKeys does not depend on the new keys.
            dao.deleteMyworkLinksForMoveOff(dbm, curId, userId);
            schduleKeys(navs);
            dao.updateNavList(dbm, navs);
            result.put("right", true);
            result.put("navsList", navs);
        }
        else{
            result.put("right", false);
        }
        response.setData(result);
    }
    
    /**
     * Decides whether dropping node curId at its new position in navs is allowed. It still reads
     * the old sequence keys and parent ids on every node, so key prefixes tell which nodes
     * belonged under which before the move.
     */
    private boolean check(int curId, List navs, int drag){
        // drag 0 or curId 0 means there is no drag to validate, so the list is accepted.
        if(drag == 0 || curId == 0)
            return true;
        int pos = 0;
        NavigationProduct cur = null;
        NavigationProduct area  =null;
        NavigationProduct areaF = null;
      
        // If the id appears more than once, the last occurrence sets cur and pos.
        for(int i=0;i<navs.size();i++){
            NavigationProduct n = (NavigationProduct)navs.get(i);
            if(curId == n.getId()){
                cur = n;
                pos = i;
            }
        }
        
        // area becomes the last area in the new order other than cur. areaF becomes the node whose
        // old key is exactly 0001, that is, the area that was first before the move.
        for(int i=0;i<navs.size();i++){
            NavigationProduct n = (NavigationProduct)navs.get(i);
            if(n.getBusinesstype()==1 && (cur == null || n.getId()!=cur.getId())){
                area = n;
            }
            if(n.getSequencekey().equals("0001")){
                areaF = n;
            }

        }
        
        // A dragged id that is not in the list is rejected.
        if(cur == null){
            return false;
        }
        int curPos = pos;
        // Moving an area. An area marked canMoved 0 can never move.
        if(cur.getBusinesstype()==1){
            //不可移动的一级分类
            if(cur.getCanMoved()==0){
                return false;
            }
            // Rejects dropping an area after the last other area when that area is fixed and was
            // not the old first area. Example: old [F 0001, G 0002 fixed], new [F, G, cur] gives
            // area G, which is fixed and not F, so the move is false.
            if(pos > 0){
              for(int j=pos-1;j>-1;j--){
                  NavigationProduct np = (NavigationProduct)navs.get(j);
                  if(np.getBusinesstype()==1){
                      if(np.getId() == area.getId() && (area.getCanMoved() == 0) && area.getId() != areaF.getId()){
                        return false;
                      }
                  } 
              }
            }
            // An area dropped last, with nothing after it, is accepted.
            if(curPos + 1 == navs.size()){
                return true;
            }
            
            // Only cur's own old children, whose keys start with cur's key, may follow it. The
            // first area after them decides: reject if it is the fixed old first area, else
            // accept. Example: old [A 0001, A1 00010001, B 0002], new [A, B, A1]: A1's key does
            // not start with 0002, so B landed inside A's children and the move is rejected. If
            // only children follow, the final return true applies.
            for(int j=pos+1;j<navs.size();j++){
                NavigationProduct np = (NavigationProduct)navs.get(j);
                if(np.getBusinesstype()==1){
                    if(np.getId() == areaF.getId() && (areaF.getCanMoved() == 0)){
                        return false;
                    }
                    return true;
                }
                else if(np.getSequencekey().indexOf(cur.getSequencekey())==0){
                    
                }
                else{
                    return false;
                }
                       
            }
            
        }
        else{
            // A non-area node cannot be at the top of the list.
            if( (pos == 0)){
                return false;
            }
            // A node with canMoveOff 0 is locked to its area. The nearest area above its new
            // position must have a key that prefixes the node's old key; for example, old key
            // 00020001 must sit under the area keyed 0002.
            if(cur.getCanMoveOff() == 0){
                for(int j=pos;j>-1;j--){
                    NavigationProduct np = (NavigationProduct)navs.get(j);
                    if(np.getBusinesstype()==1){
                        if(cur.getSequencekey().indexOf(np.getSequencekey())==0){
                            break;
                        }
                        else{
                            return false;
                        }
                    } 
                }
               
            }
            // A type-2 node dropped last is accepted. Scanning forward, reaching the next area or
            // type-2 node accepts. Every node in between must be cur's own old child by key
            // prefix, so a type-2 node cannot be dropped among another node's children.
            if(cur.getBusinesstype()==2){
                boolean b = false;
                if(curPos + 1 == navs.size()){
                    return true;
                }
                for(int j=curPos+1;j<navs.size();j++){
                    NavigationProduct np = (NavigationProduct)navs.get(j);
                    if(np.getBusinesstype()==1||np.getBusinesstype()==2){
                        return true;
                    }
                    else if((np.getCanMoveOff() == 0) && b==false){
                        for(int k = curPos -1;k>-1;k--){
                            NavigationProduct nq = (NavigationProduct)navs.get(k);
                            if(nq.getBusinesstype()==1){
                                if(cur.getParentId() == nq.getId()){
                                    b=true;
                                    break;
                                }
                                return false;
                            }
                        }
                    } 
                    if(np.getSequencekey().indexOf(cur.getSequencekey())==0){
                    
                    }
                    else{
                        return false;
                    }
                }
            }
            else{
                // For any other type, the node right above must not be an area; such a node can
                // only follow a type-2 node or another node of its own level.
                if(pos == 0)return false;
                NavigationProduct nq = (NavigationProduct)navs.get(pos-1);
                if(nq.getBusinesstype()==1)
                    return false;
                
            }
            
        }
        // Any case not rejected above is accepted, including an area followed only by its own
        // children.
        return true;
    }
    // 重新计算每个节点的父节点和序列键
    private void schduleKeys(List list){
        // ak counts areas, bk counts type-2 nodes within the current area, and ck counts lower
        // nodes within the current type-2 node. Each level resets the counters below it. The list
        // order alone therefore defines the tree.
        int parentid=0;
        int cp = 1;
        
        String sk = "";
        int ak = 0;
        int bk = 0;
        int ck = 0;
        int lastAreaId = -1;
        int lastBiId = -1;
        
        for(int i=0;i<list.size();i++){
            NavigationProduct np = (NavigationProduct)list.get(i);
            
            // A new area restarts both lower counters, and parent id -1 marks it as top level.
            if(np.getBusinesstype()==1){
                ak++;
                bk = 0;
                ck = 0;
                np.getCanMoveOff();
                parentid = -1;
                lastAreaId = np.getId();
            }
            else if(np.getBusinesstype()==2){
                bk++;
                ck = 0;
                parentid = lastAreaId;
                lastBiId = np.getId();
            }
            else{
                ck++;
                parentid = lastBiId;
            }
            np.setParentId(parentid);
            // Trace for [A area, B type 2, C, D, E area]: A 0001, B 00010001, C 000100010001, D
            // 000100010002, E 0002. B's parent is A, C and D's parent is B, and A and E get -1.
            sk = genSequenceKey(ak, bk, ck);
            np.setSequencekey(sk);
        }
    }
    /**
     * A counter of 0 contributes nothing, so area keys have 4 characters, type-2 keys 8 and leaf
     * keys 12. A leaf with no type-2 node before it in its area gets 8.
     */
    private String genSequenceKey(int ak, int bk, int ck){
        return genSingleKey(ak)+genSingleKey(bk)+genSingleKey(ck);
    }
    
    /**
     * Left-pads to four digits: 7 becomes 0007, 42 becomes 0042, 512 becomes 0512. 0 or less gives
     * an empty string, and values of 10000 or more come out with five or more digits.
     */
    private String genSingleKey(int bk){
        String sk = "";
        if(bk<1)
            return "";
        if(bk<10){
            sk = "000"+bk;
        }
        else if(bk<100){
            sk = "00"+bk;
        }
        else if(bk<1000){
            sk = "0"+bk;
        }
        else{
            sk = ""+bk;
        }
        return sk;
    }
    
    
    /**
     * Ignores the request map and returns the whole product tree under productNav.
     */
    private void getProductNavigation(HashMap map, CommandResponse response){
        List productNav = new NavigationManageDAO().getProductNavigation(dbm);
        HashMap result = new HashMap();
        result.put("productNav", productNav);
        response.setData(result);
    }

    /**
     * A nonzero DAO result is taken as the stored relation id and set on the object. A result of 0
     * leaves the object's id as it was. The same object is echoed back under relation.
     */
    private void saveRelation(HashMap map, CommandResponse response) {
        EntityRelationManageDAO dao = new EntityRelationManageDAO();
        EntityRelation relation = (EntityRelation)map.get("relation");
        int saveRelation = dao.saveRelation(dbm, relation);
        if (saveRelation != 0) {
            relation.setRelationId(saveRelation);
        }
        HashMap result = new HashMap();
        result.put("relation",relation);
        response.setData(result);
    }

    private void loadRelations(HashMap map, CommandResponse response) {
        // 加载参数
        int pageNo = Integer.parseInt(map.get("pageNo").toString());
        // pageNo and pageSize go through toString, so either an Integer or a String works; a
        // missing key throws NullPointerException into the error path.
        int pageSize = Integer.parseInt(map.get("pageSize").toString());
        // eid and rtype must arrive as Strings because of the casts. Integer.valueOf throws
        // NumberFormatException on non-numeric text, which becomes an error response.
        String eid = (String) map.get("eid");
        String rtype = (String) map.get("rtype");
        
        EntityRelationManageDAO dao = new EntityRelationManageDAO();
        List rs = dao.loadRelations(dbm, Integer.valueOf(eid), Integer.valueOf(rtype), pageNo, pageSize);

        // The totals are read from the same DAO instance that ran the query, after the query
        // returns.
        int pageTotal = dao.getPageTotal();
        int rowTotal = dao.getRowTotal();
        
        HashMap result = new HashMap();
        result.put("rs", rs);
        // Boxed explicitly so the response map holds Integer objects beside the row list.
        result.put("pageTotal", new Integer(pageTotal));
        result.put("rowTotal", new Integer(rowTotal));
        
        response.setData(result);
    }

    /**
     * Echoes the relation object that was passed to the DAO under relation.
     */
    private void updateRelation(HashMap map, CommandResponse response) {
        EntityRelation relation = (EntityRelation)map.get("relation");
        new EntityRelationManageDAO().updateRelation(dbm, relation);
        
        HashMap result = new HashMap();
        result.put("relation", relation);
        response.setData(result);
    }
}
