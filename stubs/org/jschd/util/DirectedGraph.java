/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Dependency graph: points are tasks, edges are links. */
public class DirectedGraph {
	private final Map<Integer, Point> points = new LinkedHashMap<Integer, Point>();
	private final List<Edge> edges = new ArrayList<Edge>();
	private Tree tree;

	public void addPoint(Point p) {
		points.put(p.getID(), p);
	}

	public Point getPoint(int id) {
		return points.get(id);
	}

	public List<Point> getPointList() {
		return new ArrayList<Point>(points.values());
	}

	public List<Edge> getEdgeList() {
		return edges;
	}

	public void addEdge(Edge e) {
		edges.add(e);
		e.getFromPoint().out.add(e);
		e.getToPoint().in.add(e);
	}

	public void setTree(Tree tree) {
		this.tree = tree;
	}

	public Tree getTree() {
		return tree;
	}

	/**
	 * Replaces each link that starts or ends on a summary task by links between the leaf tasks
	 * below it (a summary's dates are only the roll-up of its leaves). The new links keep the
	 * original link, so cycles are reported on the links the user made. The leaves that a link to
	 * a summary now reaches take schedule type b in their dates of type a, as the caller marks the
	 * task a link reaches (2, 1: forecast, as soon as possible); c is not used.
	 */
	public void simplify(Map<INodeData, TreeNode> nodes, KeyGenerator gen, int a, int b, int c) {
		List<Edge> old = new ArrayList<Edge>(edges);
		for (Edge e : old) {
			List<Point> from = leafPoints(nodes, e.getFromPoint());
			List<Point> to = leafPoints(nodes, e.getToPoint());
			if (from.size() == 1 && to.size() == 1 && from.get(0) == e.getFromPoint() && to.get(0) == e.getToPoint()) continue;
			edges.remove(e);
			e.getFromPoint().out.remove(e);
			e.getToPoint().in.remove(e);
			for (Point t : to)
				if (t != e.getToPoint()) t.getPoint().getMetaData(a).setSchdType(b);
			for (Point f : from)
				for (Point t : to)
					addEdge(new Edge(gen.genKey(String.valueOf(f.getID()), String.valueOf(t.getID())), f, t, e));
		}
	}

	private List<Point> leafPoints(Map<INodeData, TreeNode> nodes, Point p) {
		List<Point> l = new ArrayList<Point>();
		TreeNode n = nodes.get(p.getPoint());
		if (n == null) {
			l.add(p);
			return l;
		}
		List<TreeNode> ls = new ArrayList<TreeNode>();
		Tree.leaves(n, ls);
		for (TreeNode t : ls) {
			Point q = points.get(t.getID());
			if (q != null) l.add(q);
		}
		return l;
	}

	/** True when the point's task is a summary task in the tree. */
	boolean isSummary(Point p, Map<INodeData, TreeNode> nodes) {
		TreeNode n = nodes == null ? null : nodes.get(p.getPoint());
		return n != null && !n.children.isEmpty();
	}
}
