/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

/** A link from one point to another; an edge made by DirectedGraph.simplify keeps its original. */
public class Edge {
	private final Object key;
	private final Point from;
	private final Point to;
	private final Dependency dep;
	private Edge original = this;

	public Edge(Object key, Point from, Point to, Dependency dep) {
		this.key = key;
		this.from = from;
		this.to = to;
		this.dep = dep;
	}

	Edge(Object key, Point from, Point to, Edge original) {
		this(key, from, to, original.dep);
		this.original = original.original;
	}

	public Object getKey() {
		return key;
	}

	public Edge getOriginal() {
		return original;
	}

	public Point getFromPoint() {
		return from;
	}

	public Point getToPoint() {
		return to;
	}

	public Dependency getDependency() {
		return dep;
	}
}
