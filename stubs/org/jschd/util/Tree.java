/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The task tree: finds nodes and sums children up into their parents (roll-up). */
public class Tree {
	private final TreeNode root;

	public Tree(TreeNode root) {
		this.root = root;
	}

	public TreeNode getRoot() {
		return root;
	}

	/** All nodes, parents before children. */
	List<TreeNode> nodes() {
		List<TreeNode> l = new ArrayList<TreeNode>();
		l.add(root);
		for (int i = 0; i < l.size(); i++) l.addAll(l.get(i).children);
		return l;
	}

	public TreeNode getNodeByID(int id) {
		for (TreeNode n : nodes()) if (n.getID() == id) return n;
		return null;
	}

	/** Rolls up every summary node, children first. */
	public void rollup() {
		List<TreeNode> l = nodes();
		for (int i = l.size() - 1; i >= 0; i--) rollupNode(l.get(i));
	}

	/** Rolls up the given nodes (if they are summaries) and all their ancestors, deepest first. */
	public void rollup(List<TreeNode> changed) {
		Set<TreeNode> s = new LinkedHashSet<TreeNode>();
		for (TreeNode n : changed) for (TreeNode p = n; p != null; p = p.getParent()) s.add(p);
		List<TreeNode> l = nodes();
		for (int i = l.size() - 1; i >= 0; i--) if (s.contains(l.get(i))) rollupNode(l.get(i));
	}

	private void rollupNode(TreeNode n) {
		if (n.children.isEmpty() || n.getData() == null) return;
		INodeData d = n.getData();
		d.rollupBegin();
		for (TreeNode c : n.children) if (c.getData() != null) d.rollup(c.getData());
		d.rollupEnd();
	}

	/** Nodes whose data has changed, parents before children. */
	public List<TreeNode> getNodesForUpdated() {
		List<TreeNode> l = new ArrayList<TreeNode>();
		for (TreeNode n : nodes()) if (n.getData() != null && n.getData().hasUpdated()) l.add(n);
		return l;
	}

	/** Leaf nodes below n (n itself when it is a leaf). */
	static void leaves(TreeNode n, Collection<TreeNode> out) {
		if (n.children.isEmpty()) out.add(n);
		else for (TreeNode c : n.children) leaves(c, out);
	}
}
