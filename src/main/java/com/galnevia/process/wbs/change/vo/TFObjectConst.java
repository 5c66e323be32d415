/*
 * Defines a type code in a static field that is read through the class name.
 */
package com.galnevia.process.wbs.change.vo;

public class TFObjectConst {
	/**
	 * TYPEREQ is static but not final, so it is a single value for the loaded class that any code
	 * can reassign at run time.
	 */
	public static int TYPEREQ = 11; //需求
}
