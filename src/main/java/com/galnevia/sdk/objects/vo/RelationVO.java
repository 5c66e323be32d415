/*
 * Describes one entity's side of a relation in public mutable fields; REL_1N and REL_MN are the
 * type codes.
 */
package com.galnevia.sdk.objects.vo;

/**
 * 实体之间的关系
 */
public class RelationVO {
	// 关系类型：1 一对多，2 多对多（与entity_rel_entityRelation.relationType一致）
	public static final int REL_1N = 1;
	public static final int REL_MN = 2;

	public int entityid;
	public int relationid;
	public int relatetype;
	public String relationName;
	// 1：当前实体为主实体
	public int ismainentity;
}
