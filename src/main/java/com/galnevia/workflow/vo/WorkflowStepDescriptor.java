/*
 * Describes one workflow step: its id, names, type and join type, plus predecessor step ids and
 * outgoing transitions. Transitions are stored as private NextStep records. They are read back
 * field by field through index-based getters that follow the order of the addNextSteps calls.
 */
package com.galnevia.workflow.vo;

import java.util.ArrayList;
import java.util.List;

public class WorkflowStepDescriptor {

	public int id;
	public String name = "";
	public String dspname = "";
	
	public int steptype;
	public int jointype = 1;//默认串签

	private List nextsteps = new ArrayList();
	private List presteps = new ArrayList();
	
	/**
	 * Predecessor ids are kept as strings in call order, duplicates included.
	 */
	public void addPreSteps( String preid )  {
	    presteps.add( preid );
	}
	
	/**
	 * Returns the live list, so changes made by the caller alter this descriptor.
	 */
	public List getPreStep()   {
	    return presteps;
	}
	
	public int getPreStepSize()    {
	    return presteps.size();
	}
	
	public String getPreStep( int index )   {
	    return (String)presteps.get( index );
	}
	
	/**
	 * The steps argument is stored as one string and is not split into ids here.
	 */
	public void addNextSteps(int nexttype, int seq, String cond, String steps) {
		NextStep nextstep = new NextStep();
		nextstep.nexttype = nexttype;
		nextstep.seq = seq;
		nextstep.cond = cond;
		nextstep.steps = steps;

		nextsteps.add(nextstep);
	}

	public int getNextStepSize() {
		return nextsteps.size();
	}

	/**
	 * Each indexed getter throws IndexOutOfBoundsException for an index outside 0 to
	 * getNextStepSize()-1.
	 */
	public int getNextStepType(int index) {
		NextStep ns = (NextStep) nextsteps.get(index);
		return ns.nexttype;
	}

	public int getNextStepSeq(int index) {
		NextStep ns = (NextStep) nextsteps.get(index);
		return ns.seq;
	}

	public String getNextStepCond(int index) {
		NextStep ns = (NextStep) nextsteps.get(index);
		return ns.cond;
	}

	public String getNextStepList(int index) {
		NextStep ns = (NextStep) nextsteps.get(index);
		return ns.steps;
	}

	private class NextStep {
		private int nexttype;
		private int seq;
		private String cond;
		private String steps;
	}
}
