/*
 * Serves two commands that load and save field mappings between the source and destination
 * entities of a relation. Both read an EntityRelationMappingVO from the request data and load the
 * field lists of the two entities. changeDeslist then pairs each destination field with the source
 * fields whose data type codes are compatible, and the reply carries those pairs with the relation
 * vector and the already mapped rules. The save command writes the VO first and then rebuilds the
 * same reply. Failures do not propagate: they are packed into the response as an exception flag
 * and message.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.dao.EntityRelRegulationMappingDAO;
import com.galnevia.process.system.workitem.vo.EntityFieldVOForRelationMapping;
import com.galnevia.process.system.workitem.vo.EntityRelationMappingVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class EntityRelRegulationMappingService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(EntityRelRegulationMappingService.class.getName());

    /**
     * Dispatches on the action name; any other action returns a response with no data set and no
     * error flag.
     */
    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        request.getUserInfo();
        String actionName = request.getActionName();
        HashMap actionData = request.getData();
        HashMap responseData = new HashMap();

        try {
            if(actionName.equals("getEntityRelRegulationMappingList")) {
                EntityRelRegulationMappingDAO dao = new EntityRelRegulationMappingDAO();
                List tmpList = null;
                List desfieldList = null;
                Vector tmpVec = null;
                EntityRelationMappingVO dataVO = (EntityRelationMappingVO)actionData.get("entityRelationMappingVO");
                // The source entity's fields go into desfieldList and the destination's into
                // tmpList, so changeDeslist receives source fields first and destination fields
                // second, whatever the variable names suggest.
                desfieldList = dao.getEntityFieldListSys(this.dbm, dataVO.getSrcEntityID());
                tmpList = dao.getEntityFieldListSys(this.dbm, dataVO.getDesEntityID());
                desfieldList = this.changeDeslist(desfieldList, tmpList);
                tmpVec = dao.getEntityRelRegulationMappingVector(dataVO.getRelationID(), dataVO.getIsMainEntity(), this.dbm);
                responseData.put("entityRelVector", dao.getEntityRelVector(this.dbm, dataVO));
                responseData.put("entityRelMappedVector", tmpVec);
                responseData.put("desFieldList", desfieldList);
                response.setData(responseData);
            } else if("saveEntityRelRegulationMapping".equals(actionName)) {
                EntityRelationMappingVO dataVO = (EntityRelationMappingVO)actionData.get("entityRelationMappingVO");
                EntityRelRegulationMappingDAO dao = new EntityRelRegulationMappingDAO();
                // Saving runs before any reads, so the lists built below are loaded after the
                // write and the reply has the same three keys as the load action.
                dao.saveEntityRelMapping(this.dbm, dataVO);
                List tmpList = null;
                List desfieldList = null;
                Vector tmpVec = null;
                desfieldList = dao.getEntityFieldListSys(this.dbm, dataVO.getSrcEntityID());
                tmpList = dao.getEntityFieldListSys(this.dbm, dataVO.getDesEntityID());
                desfieldList = this.changeDeslist(desfieldList, tmpList);
                tmpVec = dao.getEntityRelRegulationMappingVector(dataVO.getRelationID(), dataVO.getIsMainEntity(), this.dbm);
                responseData.put("entityRelVector", dao.getEntityRelVector(this.dbm, dataVO));
                responseData.put("entityRelMappedVector", tmpVec);
                responseData.put("desFieldList", desfieldList);
                response.setData(responseData);
            }
        } catch (Exception e) {
            // The exception object itself goes under "errorMsg", and its message, which may be
            // null, becomes both the error code and the return message.
            responseData.put("errorMsg", e);
            response.setData(responseData);
            response.setIsException(true);
            response.setErrorCode(e.getMessage());
            response.setRetMsg(e.getMessage());
        }
        return response;
    }

    /**
     * Returns the destination field VOs in their original order, each given a new list of the
     * source fields it may map to; the VOs themselves are modified, not copied. With an empty
     * source list every destination field gets an empty list.
     */
    private List changeDeslist(List srcList, List deslist) throws Exception {
        ArrayList newlist = new ArrayList();
        EntityFieldVOForRelationMapping desdataVO = null;

        for(int i = 0; i < deslist.size(); ++i) {
            desdataVO = (EntityFieldVOForRelationMapping)deslist.get(i);
            String desdataType = null;
            ArrayList srcnewlist = null;
            srcnewlist = new ArrayList();

            for(int j = 0; j < srcList.size(); ++j) {
                EntityFieldVOForRelationMapping srcdataVO = (EntityFieldVOForRelationMapping)srcList.get(j);
                desdataType = desdataVO.getDataType();
                String srcdataType = srcdataVO.getDataType();
                // Because && binds tighter than ||, the else branch runs only when the destination
                // type is "0" and the source type is "0" or "4", and the source field is then
                // added unchecked. A destination "0" with any other source type enters the chain
                // below, where nothing matches: des "0" with src "4" is kept, des "0" with src "8"
                // is dropped.
                if(!desdataType.equals("0") || !srcdataType.equals("0") && !srcdataType.equals("4")) {
                    // Otherwise a source field is kept only when both type codes are equal and
                    // listed in this chain; des "4" with src "8" matches no branch and is dropped.
                    if(desdataType.equals("4") && srcdataType.equals("4")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("8") && srcdataType.equals("8")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataVO.getEntityID().equals(srcdataVO.getEntityID()) && desdataType.equals("11") && srcdataType.equals("11") && srcdataVO.getFieldName().equals(desdataVO.getFieldName())) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataVO.getEntityID().equals(srcdataVO.getEntityID()) && desdataType.equals("12") && srcdataType.equals("12") && srcdataVO.getFieldName().equals(desdataVO.getFieldName())) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataVO.getEntityID().equals(srcdataVO.getEntityID()) && desdataType.equals("15") && srcdataType.equals("15") && srcdataVO.getFieldName().equals(desdataVO.getFieldName())) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataVO.getEntityID().equals(srcdataVO.getEntityID()) && desdataType.equals("16") && srcdataType.equals("16") && srcdataVO.getFieldName().equals(desdataVO.getFieldName())) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("91") && srcdataType.equals("91")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("92") && srcdataType.equals("92")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("93") && srcdataType.equals("93")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("99") && srcdataType.equals("99")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("2") && srcdataType.equals("2")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("81") && srcdataType.equals("81")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("82") && srcdataType.equals("82")) {
                        srcnewlist.add(srcdataVO);
                    } else if(desdataType.equals("83") && srcdataType.equals("83")) {
                        srcnewlist.add(srcdataVO);
                    }
                } else {
                    srcnewlist.add(srcdataVO);
                }
            }

            // The list is attached even when empty, so every destination field appears in the
            // result.
            desdataVO.setSrcEntityFieldNameList(srcnewlist);
            newlist.add(desdataVO);
        }

        return newlist;
    }
}
