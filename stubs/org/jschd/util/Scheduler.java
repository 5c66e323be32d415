/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Forward and backward passes over the dependency graph, in link order (tasks on a cycle come
 * last, in load order). Summary tasks are skipped: the tree roll-up gives their dates. The root
 * data anchors every task through the given dependency (project start or finish).
 */
public class Scheduler {
	private final DirectedGraph g;

	public Scheduler(DirectedGraph g) {
		this.g = g;
	}

	/** Earliest dates; returns the data of the tasks that changed. */
	public List<INodeData> scheduleForward(Dependency anchor, INodeData root) {
		List<INodeData> changed = new ArrayList<INodeData>();
		for (Point p : order()) {
			INodeData d = p.getPoint();
			d.schedForwardBegin();
			if (root != null) d.computeForward(anchor, root);
			for (Edge e : p.in) if (holds(e)) d.computeForward(e.getDependency(), e.getFromPoint().getPoint());
			d.schedForwardEnd();
			if (d.hasUpdated()) changed.add(d);
		}
		return changed;
	}

	/** Latest dates; returns the data of the tasks that changed. */
	public List<INodeData> scheduleBackward(Dependency anchor, INodeData root) {
		List<INodeData> changed = new ArrayList<INodeData>();
		List<Point> l = order();
		for (int i = l.size() - 1; i >= 0; i--) {
			Point p = l.get(i);
			INodeData d = p.getPoint();
			d.schedBackwardBegin();
			if (root != null) d.computeBackward(anchor, root);
			for (Edge e : p.out) if (holds(e)) d.computeBackward(e.getDependency(), e.getToPoint().getPoint());
			d.schedBackwardEnd();
			if (d.hasUpdated()) changed.add(d);
		}
		return changed;
	}

	/**
	 * A link from a summary's start (SS, SF) holds only for the leaf below it that starts first:
	 * the summary's start is the earliest start of its leaves.
	 */
	private boolean holds(Edge e) {
		DependencyType t = e.getDependency().getType();
		if (e.getOriginal() == e || t == DependencyType.FS || t == DependencyType.FF) return true;
		Date s = start(e);
		for (Edge o : g.getEdgeList())
			if (o.getOriginal() == e.getOriginal() && o.getToPoint() == e.getToPoint() && start(o) != null && (s == null || start(o).before(s))) return false;
		return true;
	}

	/** Earliest start of the link's predecessor in the scheduled dates (type 2). */
	private static Date start(Edge e) {
		return e.getFromPoint().getPoint().getMetaData(2).getPossibleFirstStart();
	}

	/** Leaf points in topological order (Kahn); points left on cycles are appended. */
	private List<Point> order() {
		Tree t = g.getTree();
		Map<INodeData, TreeNode> nodes = new HashMap<INodeData, TreeNode>();
		if (t != null) for (TreeNode n : t.nodes()) if (n.getData() != null) nodes.put(n.getData(), n);
		List<Point> all = new ArrayList<Point>();
		for (Point p : g.getPointList()) if (!g.isSummary(p, nodes)) all.add(p);
		Map<Point, Integer> indeg = new HashMap<Point, Integer>();
		ArrayDeque<Point> q = new ArrayDeque<Point>();
		for (Point p : all) {
			indeg.put(p, p.in.size());
			if (p.in.isEmpty()) q.add(p);
		}
		Set<Point> done = new LinkedHashSet<Point>();
		while (!q.isEmpty()) {
			Point p = q.poll();
			done.add(p);
			for (Edge e : p.out) {
				Point w = e.getToPoint();
				Integer n = indeg.get(w);
				if (n == null) continue;
				indeg.put(w, n - 1);
				if (n - 1 == 0) q.add(w);
			}
		}
		List<Point> res = new ArrayList<Point>(done);
		for (Point p : all) if (!done.contains(p)) res.add(p);
		return res;
	}
}
