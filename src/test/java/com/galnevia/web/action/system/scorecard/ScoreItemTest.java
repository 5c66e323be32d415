package com.galnevia.web.action.system.scorecard;

import com.galnevia.WebTestCase;

/**
 * The score card's score items. The items are written to the database here: the add's sequence-key query ("=1and")
 * is refused by MariaDB.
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
}
