/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

/** The data of a task node: scheduled by Scheduler, summed up by Tree. */
public interface INodeData {
	String getID();

	String getName();

	IMetaData getMetaData(int typeid);

	void computeForward(Dependency dep, INodeData pre);

	void computeBackward(Dependency dep, INodeData post);

	void schedForwardBegin();

	void schedForwardEnd();

	void schedBackwardBegin();

	void schedBackwardEnd();

	void rollupBegin();

	void rollup(INodeData child);

	void rollupEnd();

	boolean hasUpdated();

	boolean isLeaf();

	int getLevel();

	boolean isImpactData();
}
