/*
 * Holds one mutable static boolean, Indicator.FLAG, which starts false and is shared by all code
 * that reads it.
 */
package com.galnevia.process.system.indicator.vo;

public class Indicator {

	public static boolean FLAG = false;
}
