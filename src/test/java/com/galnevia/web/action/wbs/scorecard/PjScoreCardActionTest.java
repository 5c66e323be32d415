package com.galnevia.web.action.wbs.scorecard;

import com.galnevia.web.action.wbs.RecordTestSupport;

/**
 * The balanced scorecard of a project, built from a configured card (a dimension in the
 * dictionary, a card in it, and one scored item of the card with its choices): taking the card into the project,
 * the list, the scoring tree and saving the scores.
 */
public class PjScoreCardActionTest extends RecordTestSupport {

	public void testTakeCardScoreAndSave() throws Exception {
		// 评分项编号在代码中按 int 读取, 取自已有评分项及项目编号(即维度编号)之后, 免得卡片与维度同号
		long top = Long.parseLong(queryOne("select greatest(nvl(max(scoreitemid),0),100000," + projectid + ") from cfg_scoreitem"));
		String group = projectid, card = String.valueOf(top + 1), item = String.valueOf(top + 2);
		exec("insert into cfg_dictionarypara(paraid,paraname,description,paratypename,paravalue,delflag) values(?,'客户','客户维度','CMN_SCOREITEM_TYPE','1',0)", group);
		exec("insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,pjtype,delflag)"
				+ " values(?,0,'客户满意','1000','满意度',?,100,100,1,'0,1',0)", card, group);
		exec("insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,pjtype,delflag)"
				+ " values(?,?,'投诉次数','10000001','投诉',?,50,50,1,'0,1',0)", item, card, card);
		exec("insert into cfg_scoreitemlist(listid,listscore,listvalue,scoreitemid) values(?,50,'无投诉',?)", item + "1", item);
		exec("insert into cfg_scoreitemlist(listid,listscore,listvalue,scoreitemid) values(?,10,'多次',?)", item + "2", item);

		post("/wbs/scorecard/insertPjCardAction.do", "projectid", projectid, "scoreitemid", card);
		assertEquals(2, count("select count(*) from pj_scorecard where projectid=?", projectid));
		assertEquals(2, count("select count(*) from pj_scoreitemlist where scoreitemid=?", item));
		String number = queryOne("select scorenumber from pj_scorecard where projectid=? and scoreitemid=?", projectid, card);

		String page = post("/wbs/scorecard/viewCardAction.do", "projectid", projectid);
		assertTrue(page, page.contains("成功查询1条记录") && page.contains("客户满意"));
		page = post("/wbs/scorecard/getSecondTreeAction.do", "projectid", projectid, "scoreitemid", card, "scorenumber", number);
		assertTrue(page, page.contains("投诉次数") && page.contains("无投诉") && page.contains("score" + item));

		post("/wbs/scorecard/saveSecondTreeAction.do", "projectid", projectid, "scoreitemid", card, "scorenumber", number,
				"score" + item, "50", "remark" + item, "全年无投诉", "score" + card, "0");
		assertEquals("50", queryOne("select score from pj_scorecard where projectid=? and scoreitemid=?", projectid, item));
		assertEquals("全年无投诉", queryOne("select remark from pj_scorecard where projectid=? and scoreitemid=?", projectid, item));
		// the card taken out of the project takes its items with it
		post("/wbs/scorecard/delPjCardAction.do", "projectid", projectid, "scorenumber", number, "id", card);
		assertEquals(0, count("select count(*) from pj_scorecard where projectid=?", projectid));
	}

	/** The scoring grid's XML (one row per item: nodeid, then its cells) is saved as the items' scores and remarks. */
	public void testSaveScoresFromGridXml() throws Exception {
		String card = String.valueOf(Long.parseLong(queryOne("select greatest(nvl(max(scoreitemid),0),100000) from cfg_scoreitem")) + 1);
		exec("insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,pjtype,delflag)"
				+ " values(?,0,'进度','1000','进度',?,100,100,1,'0,1',0)", card, projectid);
		post("/wbs/scorecard/insertPjCardAction.do", "projectid", projectid, "scoreitemid", card);
		String xml = "<Root><TableData><RowData><NodeData nodeid=\"" + card + "\"/><CellData><Cell colid=\"description\">进度</Cell>"
				+ "<Cell colid=\"totalscore\">100</Cell><Cell colid=\"score\">80</Cell><Cell colid=\"remark\">按期</Cell><Cell colid=\"x\"/></CellData></RowData></TableData></Root>";
		String page = post("/wbs/scorecard/saveXMLAction.do", "projectid", projectid, "scoreitemid", card, "xmlStr", xml);
		assertFalse(page, page.contains("调用错误信息"));
		assertEquals("80", queryOne("select score from pj_scorecard where projectid=? and scoreitemid=?", projectid, card));
		assertEquals("按期", queryOne("select remark from pj_scorecard where projectid=? and scoreitemid=?", projectid, card));
	}

	/** A score left blank on the scoring form is skipped; the scores filled in beside it are saved. */
	public void testBlankScoreLeftOut() throws Exception {
		String card = String.valueOf(Long.parseLong(queryOne("select greatest(nvl(max(scoreitemid),0),100000," + projectid + ") from cfg_scoreitem")) + 1);
		String item = String.valueOf(Long.parseLong(card) + 1);
		exec("insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,pjtype,delflag)"
				+ " values(?,0,'进度','1000','进度',?,100,100,1,'0,1',0)", card, projectid);
		exec("insert into cfg_scoreitem(scoreitemid,parentscoreitemid,itemname,sequencekey,description,groupid,totalscore,workpercent,inputtype,pjtype,delflag)"
				+ " values(?,?,'里程碑','10000001','里程碑',?,50,50,1,'0,1',0)", item, card, card);
		post("/wbs/scorecard/insertPjCardAction.do", "projectid", projectid, "scoreitemid", card);
		String number = queryOne("select scorenumber from pj_scorecard where projectid=? and scoreitemid=?", projectid, card);
		post("/wbs/scorecard/saveSecondTreeAction.do", "projectid", projectid, "scoreitemid", card, "scorenumber", number,
				"score" + item, "40", "remark" + item, "按期", "score" + card, "");
		assertEquals("40", queryOne("select score from pj_scorecard where projectid=? and scoreitemid=?", projectid, item));
	}

	/** The project's scorecard tree carries its right-click menus (CM1 for groups, CM2 for cards) and the default menu. */
	public void testScoreCardTreeCarriesItsContextMenus() throws Exception {
		// 维度下的计分卡查询在 MariaDB 上不能执行, 故只看无维度时的空树
		exec("update cfg_dictionarypara set delflag=9 where paratypename='CMN_SCOREITEM_TYPE' and delflag=0");
		try {
			String page = post("/wbs/scorecard/prepareNewCardAction.do", "projectid", projectid);
			assertTrue(page, page.contains("&lt;ContextMenu id=\"CM2\"&gt;") && page.contains("&lt;ContextMenu id=\"CM1\"&gt;")
					&& page.contains("&lt;DefaultCM&gt;CM1&lt;/DefaultCM&gt;"));
		} finally {
			exec("update cfg_dictionarypara set delflag=0 where paratypename='CMN_SCOREITEM_TYPE' and delflag=9");
		}
	}
}
