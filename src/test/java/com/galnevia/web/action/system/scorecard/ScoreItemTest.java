package com.galnevia.web.action.system.scorecard;

import com.galnevia.WebTestCase;

/**
 * The score card's score items: items added under a top item, and an update the database refuses.
 */
public class ScoreItemTest extends WebTestCase {

	/** An item save the database refuses at an option (past listvalue's 500 characters) is rolled back whole: name and options stay. */
	public void testRefusedUpdateKeepsTheItem() throws Exception {
		login();
		long top = Long.parseLong(queryOne("select nvl(max(scoreitemid),0)+1000 from cfg_scoreitem")), item = top + 1;
		try {
			exec("insert into cfg_scoreitem(scoreitemid,itemname,groupid,sequencekey,parentscoreitemid,delflag,inputtype) values(?,'拒改顶',?,'1000',0,0,0)", top, top);
			exec("insert into cfg_scoreitem(scoreitemid,itemname,groupid,sequencekey,parentscoreitemid,totalscore,workpercent,delflag,inputtype)"
					+ " values(?,'拒改项',?,'10000001',?,10,50,0,1)", item, top, top);
			exec("insert into cfg_scoreitemlist(listid,listvalue,listscore,scoreitemid) values(?,'高',5,?)", item, item);
			String page = post("/system/scorecard/updateScoreAction.do", "itemname", "拒改项新", "description", "", "scoreitemid", "" + item,
					"isLever", "true", "workpercent", "50", "totalscore", "10", "inputtype", "1",
					"listvalue1", new String(new char[501]).replace('\0', '中'), "listscore1", "3");
			assertTrue(page, page.contains("Data too long"));
			assertEquals("拒改项", queryOne("select itemname from cfg_scoreitem where scoreitemid=?", item));
			assertEquals("高", queryOne("select listvalue from cfg_scoreitemlist where scoreitemid=?", item));
		} finally {
			exec("delete from cfg_scoreitemlist where scoreitemid=?", item);
			exec("delete from cfg_scoreitem where scoreitemid in (?,?)", top, item);
		}
	}

	/** Items added under a top item are keyed one after the other below its key, with their options. */
	public void testSubItemsAdded() throws Exception {
		login();
		String n = "卡" + System.currentTimeMillis() % 100000;
		post("/system/scorecard/insertGroupAction.do", "paraname", n, "description", "d");
		String group = queryOne("select paraid from cfg_dictionarypara where paratypename='CMN_SCOREITEM_TYPE' and paraname=?", n);
		post("/system/scorecard/insertItemTopAction.do", "itemname", n + "顶", "description", "d", "paraid", group);
		String top = queryOne("select scoreitemid from cfg_scoreitem where itemname=?", n + "顶");
		for (String item : new String[] { "甲", "乙" })
			post("/system/scorecard/insertScoreAction.do", "itemname", n + item, "description", "d", "parentscoreitemid", top,
					"workpercent", "50", "totalscore", "10", "inputtype", "1", "listvalue1", "高", "listscore1", "5");
		assertEquals("10000001 10000002", queryOne("select group_concat(sequencekey order by sequencekey separator ' ') from cfg_scoreitem"
				+ " where parentscoreitemid=? and delflag=0", top));
		assertEquals("高", queryOne("select listvalue from cfg_scoreitemlist where scoreitemid=(select scoreitemid from cfg_scoreitem where itemname=?)", n + "乙"));
	}
}
