package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectIndicatorVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Builds cost summaries per project and turns indicator data into
 * bubble-chart XML.
 */
public class ProjectCostDAO {

	private DBManager dbm = null;

	/**
	 * Fills each row with one value per fiscal period, then adds the budgets of all type 1
	 * projects whose sequence key starts with the key of pjid. The returned rows are the objects
	 * from impls, so the caller's objects are changed in place.
	 */
	public List getPjSmltRes(long pjid, List impls, int resType, int type,
			int smltType, int summaryTime, int smltFrom, int smltTo)
			throws Exception {

		List pjCost = new ArrayList();

		ProjectCostVO pjCostVO = null;

		Vector fiscals = this.getFiscalVector(summaryTime, smltFrom, smltTo);

		int pos = 0;

		// Give every row one zeroed value per fiscal period
		for (int i = 0; i < impls.size(); i++) {
			// The row keeps the order of fiscals, so value pos belongs to fiscal period pos.
			pjCost.add(impls.get(i));
			((ProjectCostVO) pjCost.get(i)).fiscalname = new String[fiscals
					.size()];
			((ProjectCostVO) pjCost.get(i)).financeNumberValue = new double[fiscals
					.size()];
			for (pos = 0; pos < fiscals.size(); pos++) {
				Hashtable ht = (Hashtable) fiscals.get(pos);
				((ProjectCostVO) pjCost.get(i)).fiscalname[pos] = (String) ht
						.get("FISCALNAME");
				((ProjectCostVO) pjCost.get(i)).financeNumberValue[pos] = 0;
			}
		}

		// Cost column to read for the requested simulation type
		String fieldName = "";
		// Stays empty when resType is zero or below, so no resource filter is added.
		String conditionSql = "";
		// Only 0, 1, 3, 4 and 10 to 19 select a column; any other smltType returns the rows still
		// zero-filled. Example: smltType 12 reads USERDEFINE3.
		if (smltType == 0)
			fieldName = "BASECOST";
		else if (smltType == 1)
			fieldName = "PLANCOST";
		else if (smltType == 3)
			fieldName = "FIRSTCOST";
		else if (smltType == 4)
			fieldName = "PREVIOUSCOST";
		else if (smltType >= 10 && smltType <= 19)
			fieldName = "USERDEFINE" + (smltType - 9);
		else
			return pjCost;

		// Sequence key of the project; its sub-projects share this prefix
		StringBuffer _sql = new StringBuffer();
		_sql.append("select SEQUENCEKEY from pj_baseinfo where projectid = "
				+ pjid);
		// With several matching rows the last one wins.
		String sequencekey = "";
		try {
			Vector vt = dbm.executeQueryVector3(_sql.toString());
			Hashtable ht = null;
			for (int i = 0; i < vt.size(); i++) {
				ht = (Hashtable) vt.get(i);
				sequencekey = (String) ht.get("SEQUENCEKEY");
			}
		} catch (Exception ex) {
			throw ex;
		}

		// Optional filter on resource type
		if (resType > 0) {
			conditionSql = " and A.resourcetypeid = '" + resType + "'";
		}

		// Budgets booked directly on projects
		StringBuffer pjHourSql = new StringBuffer();

		// Any summaryTime other than 0 or 1 leaves both queries empty.
		if (summaryTime == 0) { // by fiscal year and period
			// Versioned costs are read from the history table
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				// History rows are always summed from plancost; the cost type only decides which
				// version is kept. Example: versions 1, 2 and 3 give 3 for BASECOST, 1 for
				// FIRSTCOST and 2 for PREVIOUSCOST. A project with a single version has no
				// PREVIOUSCOST rows, so its values stay zero.
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";

				// One sum per project and fiscal period; periods with delflag 1 are left out.
				pjHourSql.append(
						"select A.projectid, C.sequencekey, B.fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(epParams)
						.append(" group by A.projectid, C.sequencekey, B.fiscalname");
			}
			else {
				pjHourSql.append(
						"select A.projectid, C.sequencekey, B.fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(" group by A.projectid, C.sequencekey, B.fiscalname");
			}
		}
		else if (summaryTime == 1) { // by fiscal year
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";

				// The fiscal year is aliased as fiscalname so both modes return the same column
				// names. This mode does not join the fiscal table, so delflag plays no part here.
				pjHourSql
						.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'").append(epParams)
						.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			} else {
				pjHourSql
						.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, pj_baseinfo  C")
						.append(" where A.projectid is not null")
						.append(conditionSql)
						.append(" and C.projectid = A.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			}
		}

		// Budgets booked on the projects' tasks
		StringBuffer pjCostSql = new StringBuffer();

		if (summaryTime == 0) { // by fiscal year and period
			// Versioned costs are read from the history table
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				// Task budgets are tied to their project through tk_baseinfo and grouped per task,
				// so one project can yield several rows per period.
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(epParams)
						.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			} else {
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" and B.fiscalyear = A.fiscalyear")
						.append(" and B.fiscalnumber = A.fiscalnumber")
						.append(" and B.delflag <> 1")
						.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			}
		}
		else if (summaryTime == 1) { // by fiscal year
			if (fieldName.equals("BASECOST") || fieldName.equals("FIRSTCOST")
					|| fieldName.equals("PREVIOUSCOST")) {
				String epParams = "";
				// Pick the latest, the first or the previous version
				if (fieldName.equals("BASECOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("FIRSTCOST"))
					epParams = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				else if (fieldName.equals("PREVIOUSCOST"))
					epParams = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid "
							+ "and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.plancost) budget")
						.append(" from pj_resourcebudget_his  A, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(epParams)
						.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			} else {
				pjCostSql
						.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A."
								+ fieldName + ") budget")
						.append(" from pj_resourcebudget  A, pj_baseinfo  C, tk_baseinfo  D")
						.append(" where A.taskid is not null")
						.append(conditionSql)
						.append(" and D.taskid = A.taskid")
						.append(" and C.projectid = D.projectid")
						.append(" and C.type = 1")
						.append(" and C.sequencekey like '" + sequencekey
								+ "%'")
						.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			}
		}

		// vt1 holds project-level budgets and vt2 task-level budgets.
		try {
			Vector vt1 = dbm.executeQueryVector3(pjHourSql.toString());
			Vector vt2 = dbm.executeQueryVector3(pjCostSql.toString());

			// Task costs go to every row, project costs only to type 1 rows
			for (int i = 0; i < pjCost.size(); i++) {
				pjCostVO = (ProjectCostVO) pjCost.get(i);
				sumMyCost(pjCostVO, vt2, fiscals);

				if (pjCostVO.type == 1)
					sumMyCost(pjCostVO, vt1, fiscals);
			}
		} catch (Exception ex) {
			throw ex;
		}
		return pjCost;
	}

	/**
	 * Reads the configured limits of the bubble-chart indicators.
	 */
	public ProjectIndicatorVO getProjectCfgIndicator() throws Exception {

		// The arrays are filled by row position in indicatortype order, so they need a slot for
		// every active indicator row.
		ProjectIndicatorVO indicatorVO = new ProjectIndicatorVO();

		StringBuffer _sql = new StringBuffer();
		_sql.append("select pjindicatormode from cfg_system");
		int indicatorMode = dbm.executeQueryInt(_sql.toString());
		_sql = new StringBuffer();
		_sql.append("select ").append(
				" minrestrict, maxrestrict, minvalue, maxvalue, sort").append(
				" from cfg_indicator ").append(" where type = 0 and delFlag = 0").append(
				" order by indicatortype");
		try {
			// A null or non-numeric column makes parseFloat or parseInt throw and ends the read.
			Vector vt = dbm.executeQueryVector3(_sql.toString());

			Hashtable ht = null;
			for (int i = 0; i < vt.size(); i++) {
				ht = (Hashtable) vt.get(i);
				// Mode 0 uses fixed default limits instead of the configured ones
				if (indicatorMode == 0) {
					// Mode 0 ignores the configured limits but still reads SORT from the table.
					indicatorVO.minrestrict[i] = Float.parseFloat("-0.5");
					indicatorVO.maxrestrict[i] = Float.parseFloat("2.5");
					indicatorVO.minvalue[i] = Float.parseFloat("0.5");
					indicatorVO.maxvalue[i] = Float.parseFloat("1.5");
					indicatorVO.statsort[i] = Integer.parseInt((String) ht
							.get("SORT"));

				} else {
					indicatorVO.minrestrict[i] = Float
							.parseFloat((String) ht.get("MINRESTRICT"));
					indicatorVO.maxrestrict[i] = Float
							.parseFloat((String) ht.get("MAXRESTRICT"));
					indicatorVO.minvalue[i] = Float.parseFloat((String) ht
							.get("MINVALUE"));
					indicatorVO.maxvalue[i] = Float.parseFloat((String) ht
							.get("MAXVALUE"));
					indicatorVO.statsort[i] = Integer.parseInt((String) ht
							.get("SORT"));
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		return indicatorVO;
	}

	/**
	 * Builds an axis with three state zones.
	 */
	private Element getXYLine(String elmtName, int smltType,
			ProjectIndicatorVO indicatorVO, List impls) {
		// The axis runs from the smaller of minrestrict and the lowest value to the larger of
		// maxrestrict and the highest value. Example: limits -0.5 to 2.5 and values 0.2 and 3.1
		// give an axis from -0.5 to 3.1.
		Element obj = new Element(elmtName);

		float maxval = indicatorVO.maxrestrict[smltType];
		float minval = indicatorVO.minrestrict[smltType];

		// Widen the range so every value fits on the axis
		for (int i = 0; i < impls.size(); i++) {
			ProjectIndicatorVO iVO = (ProjectIndicatorVO) impls.get(i);
			maxval = Math.max(maxval, iVO.value[smltType]);
			minval = Math.min(minval, iVO.value[smltType]);
		}

		// Three state labels, kept in zone order.
		String[] statStrings = { "\u6b63\u5e38", "\u8b66\u544a", "\u5371\u9669" };
		String start = null;
		String middle = null;
		String end = null;

		// The sort order decides which end of the axis is the good one
		if (indicatorVO.statsort[smltType] == 0) {
			// A sort of 0 keeps the labels in order; any other sort reverses them. The middle
			// label never moves.
			start = statStrings[0];
			middle = statStrings[1];
			end = statStrings[2];
		} else {
			start = statStrings[2];
			middle = statStrings[1];
			end = statStrings[0];
		}

		Element obj1 = new Element("Point");
		obj1.setAttribute("Name", start);
		// The first zone starts at the axis minimum; the next two start at minvalue and maxvalue.
		obj1.setAttribute("Min", String.valueOf(minval));
		obj.addContent(obj1);

		Element obj2 = new Element("Point");
		obj2.setAttribute("Name", middle);
		obj2.setAttribute("Min", String.valueOf(indicatorVO.minvalue[smltType]));
		obj.addContent(obj2);

		Element obj3 = new Element("Point");
		obj3.setAttribute("Name", end);
		obj3.setAttribute("Min", String.valueOf(indicatorVO.maxvalue[smltType]));
		obj.addContent(obj3);

		obj.setAttribute("Max", String.valueOf(maxval));
		obj.setAttribute("Name", indicatorVO.names[smltType]);
		return obj;
	}

	// Width of the value range of one indicator along an axis
	private float getMargin(int smltType, ProjectIndicatorVO indicatorVO,
			List impls) {
		// Uses the same range rule as getXYLine. Example: limits -0.5 to 2.5 with all values
		// inside give 3.0.
		float maxval = indicatorVO.maxrestrict[smltType];
		float minval = indicatorVO.minrestrict[smltType];

		for (int i = 0; i < impls.size(); i++) {
			ProjectIndicatorVO iVO = (ProjectIndicatorVO) impls.get(i);
			maxval = Math.max(maxval, iVO.value[smltType]);
			minval = Math.min(minval, iVO.value[smltType]);
		}
		return (maxval - minval);
	}

	/**
	 * Builds an axis with one section per department.
	 */
	private Element getXYLine(String elmtName, int smltType,
			ProjectIndicatorVO indicatorVO, List impls, List deptImpls) {
		Element obj = new Element(elmtName);

		float maxval = indicatorVO.maxrestrict[smltType];
		float minval = indicatorVO.minrestrict[smltType];

		// Widen the range so every value fits on the axis
		for (int i = 0; i < impls.size(); i++) {
			ProjectIndicatorVO iVO = (ProjectIndicatorVO) impls.get(i);
			maxval = Math.max(maxval, iVO.value[smltType]);
			minval = Math.min(minval, iVO.value[smltType]);
		}

		// Each department gets one range width
		float tong = maxval - minval;

		// Each department section is as wide as the whole single-axis range. Example: min -0.5,
		// width 3.0 and three departments give Max 8.5 and sections starting at -0.5, 2.5 and 5.5.
		// No departments give Max equal to min.
		maxval = minval + tong * deptImpls.size();

		obj.setAttribute("Max", String.valueOf(maxval));
		obj.setAttribute("Name", indicatorVO.names[smltType]);

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < deptImpls.size(); i++)
			buffer.append(((ProjectCostVO) deptImpls.get(i)).deptname + ",");
		buffer.delete(buffer.length(), buffer.length());

		for (int i = 0; i < deptImpls.size(); i++) {
			Element cella = new Element("Point");
			// Names are read back by splitting on commas, so a department name must not contain
			// one.
			cella.setAttribute("Name", buffer.toString().split(",")[i]);
			cella.setAttribute("Min", String.valueOf(minval + tong * i));
			obj.addContent(cella);
		}
		return obj;
	}

	/**
	 * proInfo, indicatorList and pjimpl are read by the same index, so they must be parallel and
	 * at least as long as proInfo. sresType indexes names and stat; smltSize indexes valnames.
	 */
	public String toPPXML(int smlt1, int smlt2, int sresType, int smltSize,
			List proInfo, List indicatorList, List pjimpl) throws Exception {

		ProjectIndicatorVO indicatorVO = getProjectCfgIndicator();

		XMLUtils fctXML = new XMLUtils();
		Document doc = fctXML.createDocument();

		final Element root = new Element("Bubble");
		root.setAttribute("Color", indicatorVO.names[sresType]);
		root.setAttribute("Dia", indicatorVO.valnames[smltSize]);

		doc.setRootElement(root);

		root.addContent(getXYLine("XLine", smlt1, indicatorVO, indicatorList));
		root.addContent(getXYLine("YLine", smlt2, indicatorVO, indicatorList));

		Element obj = new Element("Items");
		root.addContent(obj);

		// Even an early return yields both axes and an empty Items element.
		if (proInfo.size() <= 0)
			return fctXML.getString(doc);
		// The check covers every pjimpl row, including rows that are skipped below for payback 1.
		boolean r = hasValidItem(pjimpl);
		if (!r)
			return fctXML.getString(doc);

		Element item = null;
		for (int i = 0; i < proInfo.size(); i++) {
			item = new Element("Item");
			ProjectCostVO proVO = (ProjectCostVO) proInfo.get(i);
			// Rows with payback 1 never appear as items.
			if (proVO.payback == 1) {
				continue;
			}
			item.setAttribute("ID", String.valueOf(proVO.projectId));

			ProjectIndicatorVO info = (ProjectIndicatorVO) indicatorList.get(i);
			item.setAttribute("X", String.valueOf(info.value[smlt1]));
			item.setAttribute("Y", String.valueOf(info.value[smlt2]));
			item
					.setAttribute("R", String
							.valueOf(((ProjectCostVO) pjimpl.get(i)).financeNumberValue[0]));
			item.setAttribute("C", String.valueOf(info.stat[sresType]));
			item.setAttribute("Text", String.valueOf(proVO.projectName));

			obj.addContent(item);
		}
		return fctXML.getString(doc);
	}

	/**
	 * Same layout as the single-axis version, but each axis is split into department sections and
	 * items are shifted into theirs.
	 */
	public String toPPXML(int smlt1, int smlt2, int sresType, int smltSize,
			List proInfo, List indicatorList, List pjimpl, List dept1,
			List dept2) throws Exception {
		ProjectIndicatorVO indicatorVO = getProjectCfgIndicator();

		XMLUtils fctXML = new XMLUtils();
		Document doc = fctXML.createDocument();

		final Element root = new Element("Bubble");

		root.setAttribute("Color", indicatorVO.names[sresType]);
		root.setAttribute("Dia", indicatorVO.valnames[smltSize]);
		doc.setRootElement(root);

		root.addContent(getXYLine("XLine", smlt1, indicatorVO, indicatorList,
				dept1));
		root.addContent(getXYLine("YLine", smlt2, indicatorVO, indicatorList,
				dept2));

		// Offset per department section on each axis
		float widthX = getMargin(smlt1, indicatorVO, indicatorList);
		// widthX and widthY must use the same range rule as the department axes, or items land
		// outside their sections.
		float widthY = getMargin(smlt2, indicatorVO, indicatorList);

		Element obj = new Element("Items");
		root.addContent(obj);

		if (proInfo.size() <= 0)
			return fctXML.getString(doc);
		boolean r = hasValidItem(pjimpl);
		if (!r)
			return fctXML.getString(doc);

		Element item = null;
		for (int i = 0; i < proInfo.size(); i++) {
			item = new Element("Item");
			ProjectCostVO proVO = (ProjectCostVO) proInfo.get(i);
			if (proVO.payback == 1) {
				continue;
			}
			item.setAttribute("ID", String.valueOf(proVO.projectId));

			ProjectIndicatorVO info = (ProjectIndicatorVO) indicatorList.get(i);
			for (int j = 0; j < dept1.size(); j++) {
				if (((ProjectCostVO) dept1.get(j)).departmentId
						.equals(String.valueOf(proVO.status))) {
					// X is set only when a dept1 entry matches; with no match the item has no X
					// attribute. Example: value 1.2, widthX 3.0 and a match at j = 2 give X 7.2.
					item.setAttribute("X", String.valueOf(info.value[smlt1]
							+ widthX * j));
					break;
				}
			}

			for (int j = 0; j < dept2.size(); j++) {
				if (((ProjectCostVO) dept2.get(j)).departmentId
						.equals(proVO.departmentId)) {
					// Same rule for Y: without a matching dept2 entry the item has no Y attribute.
					item.setAttribute("Y", String.valueOf(info.value[smlt2]
							+ widthY * j));
					break;
				}
			}

			item
					.setAttribute("R", String
							.valueOf(((ProjectCostVO) pjimpl.get(i)).financeNumberValue[0]));
			item.setAttribute("C", String.valueOf(info.stat[sresType]));
			item.setAttribute("Text", String.valueOf(proVO.projectName));

			obj.addContent(item);
		}
		return fctXML.getString(doc);
	}

	/**
	 * Tells whether any row has a positive first value.
	 */
	private boolean hasValidItem(List pjimpl) {
		// An empty list gives false. A row with an empty value array throws.
		boolean r = false;

		for (int i = 0; i < pjimpl.size(); i++) {
			if (((ProjectCostVO) pjimpl.get(i)).financeNumberValue[0] > 0) {
				r = true;
				break;
			}
		}
		return r;
	}

}
