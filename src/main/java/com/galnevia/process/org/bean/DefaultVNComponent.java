/*
 * Builds component IDs as 1900000 + EntityID*100 + a type code, with one static getter per
 * component kind. Each getter passes its code to getCompsId. getRelation and getCreate use other
 * codes for entity IDs 211 to 215 and 222, so those entities get different numbers than the
 * constants alone would give.
 */
package com.galnevia.process.org.bean;

public class DefaultVNComponent {
    /*VN*/
    private static final int VN_ENTITY_MATRIX = 1;
    private static final int VN_ENTITY_DEL = 2;
    private static final int VN_ENTITY_PROPERTY = 3;
    private static final int VN_ENTITY_ACCESSCONTROL = 4;
    private static final int VN_ENTITY_RELATION = 5;
    private static final int VN_ENTITY_CREATE = 6;
    
    /**
     * 获得矩阵
     * @return
     */
    public static int getMatrix(int EntityID)
    {
        return getCompsId(EntityID, VN_ENTITY_MATRIX).intValue();
    }
    /**
     * 获得删除
     * @return
     */
    public static int getDelete(int EntityID)
    {
    	return getCompsId(EntityID, VN_ENTITY_DEL).intValue();
    }
    
    /**
     * 获得属性
     * @return
     */
    public static int getProperty(int EntityID)
    {
    	return getCompsId(EntityID, VN_ENTITY_PROPERTY).intValue();
    }
    
    /**
     * 获得访问控制
     * @return
     */
    public static int getAccessControl(int EntityID)
    {
    	return getCompsId(EntityID, VN_ENTITY_ACCESSCONTROL).intValue();
    }
    
    /**
     * 获得关联
     * @return
     */
    public static int getRelation(int EntityID)
    {
    	// For 211 to 215 the code is 15, for example 213 gives 1900000+21300+15 = 1921315. For 222
    	// the code is 4, giving 1922204, which is the same ID getAccessControl(222) returns. Every
    	// other entity uses code 5.
    	if(EntityID>=211 && EntityID<=215)
    	{
    		return getCompsId(EntityID, 15).intValue();
    	}
    	else if(EntityID==222)
    	{
    		return getCompsId(EntityID, VN_ENTITY_ACCESSCONTROL).intValue();
    	}
    	else
    	{
    		return getCompsId(EntityID, VN_ENTITY_RELATION).intValue();
    	}
    }
    
    /**
     * 获得创建
     * @return
     */
    public static int getCreate(int EntityID)
    {
    	// For 211 to 215 the code is 16, for example 211 gives 1921116. For 222 the code is 5,
    	// giving 1922205. Every other entity uses code 6.
    	if(EntityID>=211 && EntityID<=215)
    	{
    		return getCompsId(EntityID, 16).intValue();
    	}
    	else if(EntityID==222)
    	{
    		return getCompsId(EntityID, VN_ENTITY_RELATION).intValue();
    	}
    	else
    	{
    		return getCompsId(EntityID, VN_ENTITY_CREATE).intValue();
    	}
    }
    /**
     * 组件ID = 1900000 + 实体ID*100 + 组件类型
     */

    private static Integer getCompsId(int EntityID, int compsType)
    {

        // There is no entity-type check here: the same 1900000 offset applies to every ID, so the
        // result depends only on the two arguments.
        return new Integer(1900000 + EntityID * 100 + compsType);
    }

}
