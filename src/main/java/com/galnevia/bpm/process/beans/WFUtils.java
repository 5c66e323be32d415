/*
 * Holds a process-wide static flag, off by default, that selects the old workflow mode, read by
 * LinkProcesser.
 */
package com.galnevia.bpm.process.beans;

public class WFUtils {
	
	private static boolean useOldWF = false;
	
	public static boolean isUseOldWF() {
		return useOldWF;
	}

	public static void setOldWF(boolean useOldWF) {
		WFUtils.useOldWF = useOldWF;
	}

}
