/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import java.util.ArrayList;
import java.util.List;

/** A node of the task tree (WBS). */
public class TreeNode {
	private final int id;
	private final String name;
	private INodeData data;
	private TreeNode parent;
	final List<TreeNode> children = new ArrayList<TreeNode>();

	public TreeNode(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setData(INodeData data) {
		this.data = data;
	}

	public INodeData getData() {
		return data;
	}

	public void addChildNode(TreeNode child) {
		child.parent = this;
		children.add(child);
	}

	public TreeNode getParent() {
		return parent;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}
}
