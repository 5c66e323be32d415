/*
 * Wraps a related object's id in one public field with no accessors.
 */
package com.galnevia.sdk.objects.vo;

/**
 * 关联的对象
 */
public class RelationObjectVO {
	public int objectid;
}
