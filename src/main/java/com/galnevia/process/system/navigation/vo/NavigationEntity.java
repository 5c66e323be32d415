/*
 * Pairs an entity id with a navigation product, which starts as a new empty instance until setNp
 * replaces it.
 */
package com.galnevia.process.system.navigation.vo;

public class NavigationEntity {
	private int entityId;
	private NavigationProduct np = new NavigationProduct();
	public int getEntityId() {
		return entityId;
	}
	public void setEntityId(int entityId) {
		this.entityId = entityId;
	}
	public NavigationProduct getNp() {
		return np;
	}
	public void setNp(NavigationProduct np) {
		this.np = np;
	}
}
