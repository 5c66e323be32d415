package com.galnevia.process.system.report.utils;

import com.galnevia.business.utils.EntityUtils;

/**
 * Decides whether bubble, Gantt or calendar views are offered for an entity id, by linear search
 * of fixed id tables.
 */
public class RptConfigUtils
{
	private final static int[] BUBBLE_ENABLE_ENTITY = new int[]{0, 1};
	private final static int[] GANTTE_ENABLE_ENTITY = new int[]{0, 1, 31, 21, 22, 23, 24};
	private final static int[] CALERDAR_ENABLE_ENTITY = new int[]{0, 1, 31, 91, 92};
	
	public static boolean bubbleIsEnable(int entityid)
	{
		for(int i=0;i<RptConfigUtils.BUBBLE_ENABLE_ENTITY.length;i++)
		{
			if(RptConfigUtils.BUBBLE_ENABLE_ENTITY[i] == entityid) return true;
		}
		
		return false;
	}

	public static boolean gantteIsEnable(int entityid)
	{
		for(int i=0;i<RptConfigUtils.GANTTE_ENABLE_ENTITY.length;i++)
		{
			if(RptConfigUtils.GANTTE_ENABLE_ENTITY[i] == entityid) return true;
		}
		
		return false;
	}
	
	public static boolean calerdarIsEnable(int entityid)
	{
		for(int i=0;i<RptConfigUtils.CALERDAR_ENABLE_ENTITY.length;i++)
		{
			if(RptConfigUtils.CALERDAR_ENABLE_ENTITY[i] == entityid) return true;
		}
		
		// Ids outside the calendar table are still enabled when EntityUtils.isWorkitemObject
		// accepts them.
		if(EntityUtils.isWorkitemObject(entityid)) return true;
		
		return false;
	}
}
