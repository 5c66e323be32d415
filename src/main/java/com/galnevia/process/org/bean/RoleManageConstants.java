/*
 * Defines four named-role purview flags as the distinct bits 1, 2, 4 and 8, so one int can hold
 * any combination of them, with one test method per bit. NAMEDROLE_DISPLAYNAME and
 * NAMEDROLE_PURVIEW are parallel arrays: the same index gives a flag and its label.
 */
package com.galnevia.process.org.bean;

public class RoleManageConstants 
{
	public static final int NAMEDROLE_PURVIEW_NAMED = 1;
    /**
     * Each flag doubles the one before it, giving 2, 4 and 8, so no two flags share a bit.
     */
    public static final int NAMEDROLE_PURVIEW_VISIT = NAMEDROLE_PURVIEW_NAMED * 2;
    public static final int NAMEDROLE_PURVIEW_SUMMATION = NAMEDROLE_PURVIEW_VISIT * 2;
    public static final int NAMEDROLE_PURVIEW_CREATE = NAMEDROLE_PURVIEW_SUMMATION * 2;
    
    public static final String[] NAMEDROLE_DISPLAYNAME = {"命名","访客","汇总","创建"};
    public static final int[] NAMEDROLE_PURVIEW = { NAMEDROLE_PURVIEW_NAMED,
                                                    NAMEDROLE_PURVIEW_VISIT,
                                                    NAMEDROLE_PURVIEW_SUMMATION,
                                                    NAMEDROLE_PURVIEW_CREATE };
    
    public static final boolean isNamedRole(int purview)
    {
        // Example: a purview of 5 (1|4) makes isNamedRole and isSummation true and the other two
        // tests false. A purview of 0 makes all four false, and bits above 8 are ignored.
        return (purview & NAMEDROLE_PURVIEW_NAMED) == NAMEDROLE_PURVIEW_NAMED;
    }
    
    public static final boolean isVisitRole(int purview)
    {
        return (purview & NAMEDROLE_PURVIEW_VISIT) == NAMEDROLE_PURVIEW_VISIT;
    }
    
    public static final boolean isSummation(int purview)
    {
        return (purview & NAMEDROLE_PURVIEW_SUMMATION) == NAMEDROLE_PURVIEW_SUMMATION;
    }
    
    public static final boolean isCreate(int purview)
    {
        return (purview & NAMEDROLE_PURVIEW_CREATE) == NAMEDROLE_PURVIEW_CREATE;
    }
}
