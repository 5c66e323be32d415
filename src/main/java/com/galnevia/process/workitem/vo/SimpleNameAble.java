/*
 * Pairs an int id with a name as a mutable NameAble. The constructor sets both, and either can be
 * changed later through its setter.
 */
package com.galnevia.process.workitem.vo;

/**
 * NameAble的简单实现：id和名称
 */
public class SimpleNameAble implements NameAble {
	private int id;
	private String name;

	public SimpleNameAble(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
