/*
 * Builds the data a filter screen needs for one entity: the named form from the entity's workitem
 * configuration, the workitem itself, and the system field types for that entity. Any failure,
 * including a missing form, is passed through convertException and rethrown rather than reported
 * in the map.
 */
package com.galnevia.process.share;

import com.galnevia.business.service.DispatchService;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.share.bean.SysFieldsType;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class SearchFormService extends DispatchService {

    
    public HashMap getFilterForm(Map params, CommandRequest commandRequest) throws CommandException {
        HashMap rspMap = new HashMap();
        try {
            // getInteger returns an Integer that is unboxed here, so a missing entityId throws
            // NullPointerException, which is converted below.
            int entityId = MapUtils.getInteger(params, "entityId");
            String formName = MapUtils.getString(params, "formName");
            boolean isPreview = MapUtils.getBoolean(params, "preview", false);
    
            WorkItem workItem = null;
            WorkitemConfiguration workitemConfig = new WorkitemConfiguration();
            // preview defaults to false. A preview loads the workitem through dbm; otherwise it is
            // looked up by entity ID alone.
            if(isPreview) workItem = workitemConfig.getPreviewWorkitem(dbm, entityId);
            else workItem = workitemConfig.getWorkitem(entityId);
            WorkitemForm form = workItem.getForm(formName);
            if (form == null) {
                throw new RuntimeException("没有发现表单，请确认表单已配置，并且实体已发布。");
            }
            SysFieldsType sysFields = SysFieldsType.getInstance(dbm, entityId, 2);
    
            rspMap.put("form", form);
            rspMap.put("workItemConfig", workItem);
            rspMap.put("sysFieldsType", sysFields);
        }
        catch (Exception ex) {
            throw convertException(ex);
        }
        return rspMap;
    }
    
    
}
