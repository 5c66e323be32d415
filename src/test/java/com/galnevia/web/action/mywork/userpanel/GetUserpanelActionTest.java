package com.galnevia.web.action.mywork.userpanel;

import com.galnevia.WebTestCase;

/**
 * The user's panel of a work list (userpanelService): its stored filter and the labels of its controls.
 */
public class GetUserpanelActionTest extends WebTestCase {

	public void testPanelOfTheWorkList() throws Exception {
		login();
		String page = get("/mywork/userpanel/getUserpanelAction.do");
		assertTrue(page, page.contains("id=\"userpanel\"") && page.contains("id=\"ctls\""));
	}

	/** The stored panel comes back with the object type it was saved under. */
	public void testStoredPanelKeepsItsObjectType() throws Exception {
		login();
		get("/mywork/userpanel/getOprsAction.do?objtype=101&filter=91&ff1=5&ff2=9");
		String page = get("/mywork/userpanel/getUserpanelAction.do?objtype=101");
		assertTrue(page, page.contains("<th>objtype</th><td>101</td>"));
	}

	/** A timing from one week ago with no end still leaves out an item whose period ended long ago. */
	public void testTimingWithoutAnEndStillFilters() throws Exception {
		login();
		long id = System.currentTimeMillis() % 100000000L + 100000000L;
		String name = "opr" + id;
		exec("insert into etl_opr_view(oprtype,oprid,code,name,crtuserid,principalid,filterstartdate,filterenddate)"
				+ " values(91,?,?,?,1,1,to_date('2000-01-01','yyyy-mm-dd'),to_date('2000-02-01','yyyy-mm-dd'))", id, name, name);
		try {
			assertTrue(get("/mywork/userpanel/getOprsAction.do?objtype=101&filter=91&ff1=&ff2=").contains(name));
			String page = get("/mywork/userpanel/getOprsAction.do?objtype=101&filter=91&ff1=5&ff2=");
			assertTrue(page, page.contains("<td id=\"oprs\">") && !page.contains(name));
		} finally {
			exec("delete from etl_opr_view where oprid=?", id);
		}
	}
}
