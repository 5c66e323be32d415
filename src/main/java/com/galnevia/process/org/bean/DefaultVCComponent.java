/*
 * Turns an entity ID and one of seven fixed component-type codes into a single integer component
 * ID. Each public getter passes its own code to getCompsId, which picks an offset from three
 * EntityUtils checks and adds EntityID*100 plus the code. Every member is static and nothing is
 * stored between calls.
 */
package com.galnevia.process.org.bean;

import com.galnevia.business.utils.EntityUtils;

public class DefaultVCComponent
{
    /*VC*/
    private static final int VC_ENTITY_CREATE = 1;
    private static final int VC_ENTITY_DEL = 2;
    private static final int VC_ENTITY_PROPERTY = 3;
    private static final int VC_ENTITY_DOC = 4;
    private static final int VC_ENTITY_FLOW = 5;
    private static final int VC_ENTITY_ACCESSCONTROL = 6;
    /**
     * Code 7 is not used, so the type codes in play are 1 to 6 and 8.
     */
    private static final int VC_ENTITY_RELATION = 8;
    
    /**
     * 获得创建
     * @return
     */
    public static int getCreate(int EntityID)
    {
        return getCompsId(EntityID, VC_ENTITY_CREATE).intValue();

    }
    
    /**
     * 获得删除
     * @return
     */
    public static int getDelete(int EntityID)
    {
    	return getCompsId(EntityID, VC_ENTITY_DEL).intValue();
    }
    
    /**
     * 获得属性
     * @return
     */
    public static int getProperty(int EntityID)
    {
    	return getCompsId(EntityID, VC_ENTITY_PROPERTY).intValue();
    }
    
    /**
     * 获得文档
     * @return
     */
    public static int getDocument(int EntityID)
    {
    	return getCompsId(EntityID, VC_ENTITY_DOC).intValue();
    }
    
    /**
     * 获得流程
     * @return
     */
    public static int getFlow(int EntityID)
    {
    	return getCompsId(EntityID, VC_ENTITY_FLOW).intValue();
    }
    
    /**
     * 获得访问控制
     * @return
     */
    public static int getAccessControl(int EntityID)
    {
    	return getCompsId(EntityID, VC_ENTITY_ACCESSCONTROL).intValue();
    }
    
    /**
     * 获得关联
     * @return
     */
    public static int getRelation(int EntityID)
    {
    	return getCompsId(EntityID, VC_ENTITY_RELATION).intValue();
    }
    
    /**
     * 按实体类型计算组件ID：工作项类实体加4000000，特殊简单对象加8000000，其余为 实体ID*100+组件类型
     */
    private static Integer getCompsId(int EntityID, int compsType)
    {
        // The work-item checks are tested first, so they win if the simple-object check would also
        // pass. Example for EntityID 12 and property (3): a work-item entity gives 4000000+1200+3
        // = 4001203, a simple object gives 8001203, and any other entity gives 1203. Because every
        // code is below 100, the last two digits hold the type and the digits above them hold the
        // entity. Around EntityID 21,400,000 and above, EntityID*100 passes the int limit and
        // wraps.
        if (EntityUtils.isWorkItem4SpecialVoc(EntityID)||EntityUtils.isWorkitemObject4phase(EntityID))
        {
        	return new Integer(4000000 + EntityID * 100 + compsType);
        }
        else if(EntityUtils.isSimpObj4SpecialVoc(EntityID))
        {   
            return new Integer(8000000 + EntityID * 100 + compsType);
        }
        else
        {
            return new Integer(EntityID * 100 + compsType);
        }
    }

}
