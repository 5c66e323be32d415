/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Finds the cycles of a graph: one cycle per strongly connected part, reported one at a time. */
public class CircleChecker {
	private final List<List<Edge>> circles = new ArrayList<List<Edge>>();
	private int next = 0;
	private final Map<Point, Integer> index = new HashMap<Point, Integer>();
	private final Map<Point, Integer> low = new HashMap<Point, Integer>();
	private final ArrayDeque<Point> stack = new ArrayDeque<Point>();
	private final Set<Point> onStack = new HashSet<Point>();

	public CircleChecker(DirectedGraph g) {
		for (Point p : g.getPointList()) if (!index.containsKey(p)) strong(p);
	}

	public boolean hasCircle() {
		return next < circles.size();
	}

	public List<Edge> getCircle() {
		return circles.get(next++);
	}

	// Tarjan's algorithm (recursive; task graphs are shallow enough)
	private void strong(Point v) {
		index.put(v, index.size());
		low.put(v, index.get(v));
		stack.push(v);
		onStack.add(v);
		for (Edge e : v.out) {
			Point w = e.getToPoint();
			if (!index.containsKey(w)) {
				strong(w);
				low.put(v, Math.min(low.get(v), low.get(w)));
			} else if (onStack.contains(w)) {
				low.put(v, Math.min(low.get(v), index.get(w)));
			}
		}
		if (low.get(v).equals(index.get(v))) {
			Set<Point> comp = new HashSet<Point>();
			Point w;
			do {
				w = stack.pop();
				onStack.remove(w);
				comp.add(w);
			} while (w != v);
			List<Edge> c = cycle(v, comp);
			if (c != null) circles.add(c);
		}
	}

	/** A shortest cycle through v inside its component, or null if there is none. */
	private List<Edge> cycle(Point v, Set<Point> comp) {
		Map<Point, Edge> via = new HashMap<Point, Edge>();
		ArrayDeque<Point> q = new ArrayDeque<Point>();
		q.add(v);
		while (!q.isEmpty()) {
			Point u = q.poll();
			for (Edge e : u.out) {
				Point w = e.getToPoint();
				if (!comp.contains(w)) continue;
				if (w == v) {
					List<Edge> l = new ArrayList<Edge>();
					l.add(0, e);
					for (Point x = u; x != v; x = via.get(x).getFromPoint()) l.add(0, via.get(x));
					return l;
				}
				if (!via.containsKey(w)) {
					via.put(w, e);
					q.add(w);
				}
			}
		}
		return null;
	}
}
