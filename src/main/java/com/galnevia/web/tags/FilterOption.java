/*
 * Renders HTML option elements for a filter drop-down inside a JSP page, writing them straight to
 * the page output before the tag body. doStartTag picks the source: with no entityId it walks the
 * userFilters list of hashtables, otherwise it reads the filter map of the work item with that id
 * from WorkitemConfiguration. Both paths use the selected attribute to mark options, and both
 * return EVAL_BODY_INCLUDE when options exist and SKIP_BODY when there are none.
 */
package com.galnevia.web.tags;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class FilterOption extends BodyTagSupport {
	private static final long serialVersionUID = 6864058536609244945L;
	private Integer entityId;
	private Integer selected;
	/**
	 * Each element must be a Hashtable holding FILTERID, FILTERNAME and LASTACCESSED, all read
	 * with toString, so each key must be present.
	 */
	private List userFilters;

	public List getUserFilters() {
		return userFilters;
	}

	public void setUserFilters(List userFilters) {
		this.userFilters = userFilters;
	}

	public Integer getEntityId() {
		return entityId;
	}

	public void setEntityId(Integer entityId) {
		this.entityId = entityId;
	}

	public Integer getSelected() {
		return selected;
	}

	public void setSelected(Integer selected) {
		this.selected = selected;
	}

	/**
	 * Setting entityId switches the tag from the userFilters list to the configured filters, and
	 * userFilters is then ignored.
	 */
	public int doStartTag() throws JspException {
		if (getEntityId() == null) {
			return printFilterList();
		} else {
			return printEntityFilter();
		}
	}

	private int printFilterList() throws JspException {
		if (getUserFilters() == null || getUserFilters().size() == 0) {
			return SKIP_BODY;
		}
		JspWriter out = pageContext.getOut();
		try {
			String bSelected = "0";
			int iLen = getUserFilters().size();
			Hashtable vo = null;
			String filterId = "";
			String filterName = "";
			for (int i = 0; i < iLen; i++) {
				vo = (Hashtable)getUserFilters().get(i);
				filterId = vo.get("FILTERID").toString();
				filterName = vo.get("FILTERNAME").toString();				
				// An explicit selected value wins and is compared as text, so selected 5 marks
				// only the row whose FILTERID reads "5". Without it, a LASTACCESSED value of "1"
				// marks the row, which preselects the last used filter.
				if(getSelected() != null){
					bSelected = (getSelected()+"").equals(filterId) ? "1" : "0";
				}else{
					bSelected = vo.get("LASTACCESSED").toString();
				}
				// Filter names pass through escapeHtml on this path, and each option ends with a
				// carriage return.
				out.write("<option value="+filterId+" "+ (bSelected.equals("1") ? "selected=\"selected\"":"")+">" + WebUITools.escapeHtml(filterName)+ "</option>\r");
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new JspException(e);
		}
		return EVAL_BODY_INCLUDE;
	}

	private int printEntityFilter() throws JspException {
		WorkitemConfiguration entities = new WorkitemConfiguration();
		WorkItem entity = entities.getWorkitem(getEntityId());
		// Options come out in the map's iteration order, which for a LinkedHashMap is its
		// insertion order.
		LinkedHashMap filters = entity.getFilterList();

		Iterator keys = filters.keySet().iterator();
		try {
			while (keys.hasNext()) {
				Object key = keys.next();
				EntityFilter filter = (EntityFilter)filters.get(key);
				printOption(filter);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw new JspException(e);
		}
		// An empty map writes nothing and skips the body, matching the empty-list case in
		// printFilterList.
		if (filters.size() > 0) {
			return EVAL_BODY_INCLUDE;
		} else {
			return SKIP_BODY;
		}
	}

	private void printOption(EntityFilter filter) throws IOException {
		// The match is on the int value, so a selected value of 7 marks the filter whose id is 7.
		pageContext.getOut().write("<option value=\""+filter.getFilterId()+"\" "+ (getSelected() != null && getSelected().intValue() == filter.getFilterId() ? "selected=\"selected\"":"")+">"+filter.getFilterName()+"</option>\r");
	}
}
