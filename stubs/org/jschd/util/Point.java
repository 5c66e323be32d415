/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.ArrayList;
import java.util.List;

/** A vertex of the dependency graph. */
public class Point {
	private final INodeData data;
	private final int id;
	final List<Edge> in = new ArrayList<Edge>();
	final List<Edge> out = new ArrayList<Edge>();

	public Point(INodeData data, int id) {
		this.data = data;
		this.id = id;
	}

	public INodeData getPoint() {
		return data;
	}

	public int getID() {
		return id;
	}
}
