/*
 * Pairs the component ID that governs relating to an entity with the one that governs creating it;
 * both are fixed at construction.
 */
package com.galnevia.process.workitem.auth;

/**
 * 主页视图访问权限的实体类
 *
 */
public class RelationComponent {

	// 关联视图权限
	private int relate = 0;

	// 创建权限
	private int create = 0;

	public RelationComponent(int relate_id, int create_id)
	{
		relate = relate_id;
		create = create_id;
	}

	public int getRelate() {
		return relate;
	}

	public int getCreate() {
		return create;
	}
}
