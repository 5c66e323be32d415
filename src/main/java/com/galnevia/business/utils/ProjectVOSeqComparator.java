/*
 * Sorts ProjectVO objects by the natural order of their sequencekey; any other object type causes
 * ClassCastException.
 */
package com.galnevia.business.utils;

import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.util.Comparator;

public class ProjectVOSeqComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		ProjectVO v1=(ProjectVO) o1;
		ProjectVO v2=(ProjectVO) o2;
		return v1.sequencekey.compareTo(v2.sequencekey);
	}

}
