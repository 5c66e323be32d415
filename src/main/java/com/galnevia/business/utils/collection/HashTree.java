/*
 * Stores objects in a tree of nodes keyed by slash-separated path segments, each node holding one
 * value and an insertion-ordered child map. put creates missing nodes, find walks existing ones,
 * and get returns either the value or, for a trailing slash, the node itself. Each node created by
 * put records the tree's top node as its root.
 */
package com.galnevia.business.utils.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 按路径（用"/"分隔，如 "1/5/8"）存放数据的树，子节点保持插入顺序。
 * get("1/5") 取节点上的数据，get("1/5/") 取该节点的子树（没有子节点时为null）。
 */
public class HashTree {

	private final HashTree root;

	private Object value;

	private final Map<String, HashTree> children = new LinkedHashMap<String, HashTree>();

	public HashTree() {
		this.root = this;
	}

	private HashTree(HashTree root) {
		this.root = root;
	}

	public HashTree getRoot() {
		return root;
	}

	/** 按路径存放数据，路径上缺少的节点自动建立 */
	public void put(String path, Object obj) {
		HashTree node = this;
		String[] names = path.split("/");
		for (int i = 0; i < names.length; i++) {
			// Empty segments from leading, trailing or doubled slashes are skipped, so /1//5 and
			// 1/5 reach the same node, and an empty path stores on this node.
			if (names[i].length() == 0) {
				continue;
			}
			HashTree child = node.children.get(names[i]);
			if (child == null) {
				child = new HashTree(root);
				node.children.put(names[i], child);
			}
			node = child;
		}
		node.value = obj;
	}

	private HashTree find(String path) {
		HashTree node = this;
		String[] names = path.split("/");
		// Stops with null as soon as a segment has no child, so a missing path yields null.
		for (int i = 0; i < names.length && node != null; i++) {
			if (names[i].length() > 0) {
				node = node.children.get(names[i]);
			}
		}
		return node;
	}

	public Object get(String path) {
		HashTree node = find(path);
		if (node == null) {
			return null;
		}
		if (path.endsWith("/")) {
			// A leaf asked for its subtree gives null, just like a missing path.
			return node.children.isEmpty() ? null : node;
		}
		return node.value;
	}

	/** 最后一段等于name的所有节点的完整路径 */
	public Iterator getKeysEndingWith(String name) {
		List<String> keys = new ArrayList<String>();
		collectKeys(this, "", name, keys);
		return keys.iterator();
	}

	private static void collectKeys(HashTree node, String prefix, String name, List<String> keys) {
		for (Map.Entry<String, HashTree> e : node.children.entrySet()) {
			String key = prefix + e.getKey();
			if (e.getKey().equals(name)) {
				keys.add(key);
			}
			// Depth-first in insertion order, so parents are listed before their descendants;
			// paths are relative to this node.
			collectKeys(e.getValue(), key + "/", name, keys);
		}
	}

	/** 直接子节点：Map.Entry（节点名，节点数据） */
	public Iterator getContents() {
		Map<String, Object> contents = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, HashTree> e : children.entrySet()) {
			// Values may be null for nodes that put created only as steps on a longer path.
			contents.put(e.getKey(), e.getValue().value);
		}
		return contents.entrySet().iterator();
	}
}
