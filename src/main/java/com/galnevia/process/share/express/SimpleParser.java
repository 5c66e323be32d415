/*
 * Evaluates project formulas written as space-separated tokens, optionally in IF cond THEN value
 * ELSE ... END form. assessExp splits off the ELSE or END tail, picks one comparison operator, and
 * sends each side and the THEN value through parseExpress. parseExpress tokenizes with parse, then
 * hands the tokens to Converter and Calculator. While tokenizing, bracketed [name] tokens are
 * replaced by project characteristic values and braced {name} tokens by factor values. Both
 * lookups go through the shared DBManager, and results land in the instance's shared retValue
 * array.
 */
package com.galnevia.process.share.express;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.dao.ExpressionDAO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;


public class SimpleParser implements Parser {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	/**
	 * The same array is returned by every call on this instance, including the ELSE recursion, and
	 * its match flag is cleared at the start of each call. Callers must copy it before calling again.
	 */
	public float retValue[] = new float[2];
	/**
	 * Passed to every ExpressionDAO created in getFactorValue and used directly for characteristic
	 * queries, so it must be usable before any expression is evaluated.
	 */
	DBManager dbm = null;

	public SimpleParser(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Returns a mix of Operator, Bracket and Float objects in source order, e.g. "3 * ( 4 - 2 )"
	 * gives Float 3, Operator *, Bracket (, Float 4, Operator -, Float 2, Bracket ).
	 */
	private Object[] parse(long projectId, String command) throws Exception {
		ArrayList list = new ArrayList();
		// Tokens are split on single spaces only, so "3*8" stays one token, fails the Float
		// conversion below, and the whole expression evaluates to 0 in parseExpress. For the same
		// reason a [name] or {name} containing a space is split apart.
		StringTokenizer st = new StringTokenizer(command, " ");
		while (st.hasMoreElements()) {
			String element = (String) st.nextElement();
			// The name is taken up to the first "]", so "[a]" looks up characteristic a and the
			// token becomes its value as text, e.g. "12.0".
			if (element.startsWith("[") && element.endsWith("]")) {
				float characValue = getCharacValue(projectId, element.substring(1, element.indexOf("]")));
				element = new Float(characValue).toString();
			} else if (element.startsWith("[") && (!element.endsWith("]"))) {
				log.info(element + "\u8868\u8fbe\u5f0f\u5b9a\u4e49\u4e0d\u5b8c\u6574");
			}
			// A factor lookup failure propagates out of parse; parseExpress then yields 0.
			if (element.startsWith("{") && element.endsWith("}")) {
				double factorValue = getFactorValue(projectId, element);
				element = new Float(factorValue).toString();
			} else if (element.startsWith("{") && (!element.endsWith("}"))) {
				log.info(element + "\u8ba1\u7b97\u56e0\u5b50\u5b9a\u4e49\u4e0d\u5b8c\u6574");
			}
			if ((element == null) && (element.equals(""))) {
				continue;
			}
			// Only the four single-character arithmetic operators and round brackets become
			// program objects. "=", "<" and ">" tokens are dropped, so a comparison left inside an
			// arithmetic part is silently ignored.
			if ((element.equals("+")) || (element.equals("-")) || (element.equals("*")) || (element.equals("/"))) {
				list.add(new Operator(element));
			} else if ((element.equals("(")) || (element.equals(")"))) {
				list.add(new Bracket(element));
			} else if ((element.equals("=")) || (element.equals("<")) || (element.equals(">"))) {
				// comparison signs are not part of the arithmetic program
			} else {
				// Every other token must parse as a float; an unfinished [ or { token reaches here
				// too and throws NumberFormatException.
				list.add(new Float(element));
			}

		}
		return list.toArray();
	}

	/**
	 * Any exception from parsing, conversion, lookup or evaluation is printed and turned into 0,
	 * so a wrong formula cannot be told apart from a true zero by the caller.
	 */
	private float parseExpress(long projectId, String expression) {
		float retValue = (float) 0;
		try {
			Object[] program = parse(projectId, expression);
			Converter converter1 = new Converter();
			Object[] convert = converter1.convert(program);
			Calculator calculator1 = new Calculator();
			Number rc = calculator1.eval(convert);
			retValue = rc.floatValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retValue;
	}

	/**
	 * Worked example: "IF 3 * 8 > 300 THEN 5 ELSE IF 2 * 9 > 500 THEN 2 ELSE 3 END" tests 24 >
	 * 300, fails, and recurses on "IF 2 * 9 > 500 THEN 2 ELSE 3 END". That tests 18 > 500, fails,
	 * and recurses on "3 END", which has no operator and returns {1, 3}.
	 */
	public float[] assessExp(long projectId, String expression) throws Exception {
		expression = expression.trim();
		if (expression.equals("")) {
			retValue[0] = (float) 0;
			retValue[1] = (float) 0;
			return retValue;
		}
		retValue[0] = (float) 0;
		String strThen = "";
		// Only the first ELSE splits, so nested IF/ELSE chains are handled one level per recursive
		// call. END is looked for only when no ELSE remains, and text after it becomes the next
		// expression.
		if (expression.indexOf("ELSE") >= 0) {
			strThen = expression.substring(expression.indexOf("ELSE") + 4).trim();
			expression = expression.substring(0, expression.indexOf("ELSE")).trim();
		} else if ((expression.indexOf("ELSE") < 0) && (expression.indexOf("END") >= 0)) {
			strThen = expression.substring(expression.indexOf("END") + 3).trim();
			expression = expression.substring(0, expression.indexOf("END")).trim();
		}
		// A leading IF is dropped; an expression without IF is still checked for a comparison.
		if (expression.trim().startsWith("IF")) {
			expression = expression.trim();
			expression = expression.substring(2, expression.length()).trim();
		} else {
			expression = expression.trim();
		}
		String strA = "";
		String strB = "";
		String strFun = "";

		// The checks run in a fixed order so that two-character operators win. ">" is taken only
		// when neither ">=" nor "<>" is present, and "<" only when neither "<=" nor "<>" is. An
		// operator at position 0 is not recognised in any branch.
		if ((expression.indexOf(">") > 0) && (expression.indexOf(">=") == -1) && (expression.indexOf("<>") == -1))
		{
			strA = expression.substring(0, expression.indexOf(">")).trim();
			// THEN must follow the operator; without it indexOf gives -1, substring throws, and
			// the exception leaves assessExp.
			strB = expression.substring(expression.indexOf(">") + 1, expression.indexOf("THEN")).trim();
			strFun = expression.substring(expression.indexOf("THEN") + 4).trim();
			float strAValue = parseExpress(projectId, strA);
			float strBValue = parseExpress(projectId, strB);
			float strFunValue = parseExpress(projectId, strFun);
			if (strAValue > strBValue) {
				retValue[1] = strFunValue;
				retValue[0] = (float) 1;
			}
		} else if ((expression.indexOf(">=") > 0)) {
			strA = expression.substring(0, expression.indexOf(">=")).trim();
			strB = expression.substring(expression.indexOf(">=") + 2, expression.indexOf("THEN")).trim();
			strFun = expression.substring(expression.indexOf("THEN") + 4).trim();

			float strAValue = parseExpress(projectId, strA);
			float strBValue = parseExpress(projectId, strB);
			float strFunValue = parseExpress(projectId, strFun);
			if (strAValue >= strBValue)
			{
				retValue[1] = strFunValue;
				retValue[0] = (float) 1;
			}
		} else if ((expression.indexOf("<") > 0) && (expression.indexOf("<=") == -1) && (expression.indexOf("<>") == -1)) {
			strA = expression.substring(0, expression.indexOf("<"));
			strB = expression.substring(expression.indexOf("<") + 1, expression.indexOf("THEN"));
			strFun = expression.substring(expression.indexOf("THEN") + 4);

			float strAValue = parseExpress(projectId, strA);
			float strBValue = parseExpress(projectId, strB);
			float strFunValue = parseExpress(projectId, strFun);
			if (strAValue < strBValue) {
				retValue[1] = strFunValue;
				retValue[0] = (float) 1;
			}
		} else if ((expression.indexOf("<=") > 0)) {
			strA = expression.substring(0, expression.indexOf("<="));
			strB = expression.substring(expression.indexOf("<=") + 2, expression.indexOf("THEN"));
			strFun = expression.substring(expression.indexOf("THEN") + 4);

			float strAValue = parseExpress(projectId, strA);
			float strBValue = parseExpress(projectId, strB);
			float strFunValue = parseExpress(projectId, strFun);
			if (strAValue <= strBValue)
			{
				retValue[1] = strFunValue;
				retValue[0] = (float) 1;
			}
		} else if ((expression.indexOf("==") > 0)) {
			strA = expression.substring(0, expression.indexOf("=="));
			strB = expression.substring(expression.indexOf("==") + 2, expression.indexOf("THEN"));
			strFun = expression.substring(expression.indexOf("THEN") + 4);

			float strAValue = parseExpress(projectId, strA);
			float strBValue = parseExpress(projectId, strB);
			float strFunValue = parseExpress(projectId, strFun);
			if (strAValue == strBValue)
			{
				retValue[1] = strFunValue;
				retValue[0] = (float) 1;
			}
		} else if ((expression.indexOf("<>") > 0)) {
			strA = expression.substring(0, expression.indexOf("<>"));
			strB = expression.substring(expression.indexOf("<>") + 2, expression.indexOf("THEN"));
			strFun = expression.substring(expression.indexOf("THEN") + 4);

			float strAValue = parseExpress(projectId, strA);
			float strBValue = parseExpress(projectId, strB);
			float strFunValue = parseExpress(projectId, strFun);
			if (strAValue != strBValue)
			{
				retValue[1] = strFunValue;
				retValue[0] = (float) 1;
			}
		} else {
			float expressValue = 0;
			expressValue = parseExpress(projectId, expression);
			retValue[1] = expressValue;
			retValue[0] = (float) 1;
		}
		// On a failed test the tail is evaluated into the same array, and its result is what this
		// call returns. An empty tail ends the chain with {0, 0}.
		if (retValue[0] == 0)
		{
			assessExp(projectId, strThen);
		}
		return retValue;
	}

	/**
	 * Each recognised name maps to a fixed factor id; a name matching none keeps id 0, the same id
	 * as the first name in the list. The double returned is narrowed to float by the caller.
	 */
	private double getFactorValue(long projectId, String factorName) throws Exception {
		double factorValue = 0;
		int factorId = 0;
		if (factorName.equals("{\u8fdb\u5ea6\u504f\u5dee\u7387}"))
			factorId = 0;
		if (factorName.equals("{\u6210\u672c\u504f\u5dee\u7387}"))
			factorId = 1;
		if (factorName.equals("{\u6536\u76ca\u504f\u5dee\u7387}"))
			factorId = 2;
		if (factorName.equals("{\u98ce\u9669\u504f\u5dee\u7387}"))
			factorId = 3;
		if (factorName.equals("{\u6c47\u603b\u57fa\u51c6\u9884\u7b97}"))
			factorId = 10;
		if (factorName.equals("{\u6c47\u603b\u5b9e\u9645\u6210\u672c}"))
			factorId = 12;

		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c1}"))
			factorId = 20;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c2}"))
			factorId = 21;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c3}"))
			factorId = 22;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c4}"))
			factorId = 23;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c5}"))
			factorId = 24;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c6}"))
			factorId = 25;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c7}"))
			factorId = 26;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c8}"))
			factorId = 27;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c9}"))
			factorId = 28;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6210\u672c10}"))
			factorId = 29;
		if (factorName.equals("{\u6c47\u603b\u57fa\u51c6\u4eba\u5934}"))
			factorId = 30;
		if (factorName.equals("{\u6c47\u603b\u5b9e\u9645\u4eba\u5934}"))
			factorId = 32;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59341}"))
			factorId = 40;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59342}"))
			factorId = 41;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59343}"))
			factorId = 42;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59344}"))
			factorId = 43;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59345}"))
			factorId = 44;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59346}"))
			factorId = 45;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59347}"))
			factorId = 46;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59348}"))
			factorId = 47;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u59349}"))
			factorId = 48;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u4eba\u593410}"))
			factorId = 49;
		if (factorName.equals("{\u6c47\u603b\u57fa\u51c6\u6536\u76ca}"))
			factorId = 50;
		if (factorName.equals("{\u6c47\u603b\u5b9e\u9645\u6536\u76ca}"))
			factorId = 52;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca1}"))
			factorId = 60;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca2}"))
			factorId = 61;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca3}"))
			factorId = 62;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca4}"))
			factorId = 63;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca5}"))
			factorId = 64;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca6}"))
			factorId = 65;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca7}"))
			factorId = 66;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca8}"))
			factorId = 67;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca9}"))
			factorId = 68;
		if (factorName.equals("{\u6c47\u603b\u81ea\u5b9a\u4e49\u7c7b\u578b\u6536\u76ca10}"))
			factorId = 69;
		if (factorName.equals("{\u8981\u6c42\u5de5\u671f}"))
			factorId = 80;
		if (factorName.equals("{\u8ba1\u5212\u5de5\u671f}"))
			factorId = 81;
		// A new DAO is built for every factor token, so repeated factors query again each time.
		ExpressionDAO expressionDAO = new ExpressionDAO(dbm);
		try {
			factorValue = expressionDAO.getExpressionFactorValue(projectId, factorId);
		} catch (Exception e) {
			throw e;
		}
		return factorValue;
	}

	/**
	 * projectId is written into the query as a quoted literal, and single quotes in the name are
	 * doubled. Any failure is printed and the value held so far is returned, 0 if no row was read.
	 */
	private float getCharacValue(long projectId, String characName) {
		String strSql = "select pj.*,cfg.datatype from pj_projectcharac pj,cfg_charac cfg where pj.characid=cfg.charaid and pj.projectid=\'" + projectId + "\' and cfg.name=\'" + characName.replace("'", "''") + "\'";
		float characValue = (float) 0;
		try {
			Vector v = dbm.executeQueryVector3(strSql);
			// If several rows match, each overwrites characValue, so the last row's value is used.
			for (int i = 0; i < v.size(); i++) {
				Hashtable h = (Hashtable) v.get(i);
				if (((String) h.get("DATATYPE")).equals("C") || ((String) h.get("DATATYPE")).equals("L")) {
					String characID = (String) h.get("CHARACVALUEID");
					// An id with "_" after its first character is rejected, e.g. "3_5" throws,
					// while "_5" passes this test and then fails the float conversion.
					if (characID.indexOf("_") > 0) {
						throw new Exception(characName + "\u8be5\u5b57\u6bb5\u4e3a\u591a\u503c\u5f55\u5165\u65e0\u6cd5\u81ea\u52a8\u8ba1\u7b97");
					}
					characValue = new Float(characID).floatValue();
				} else if (((String) h.get("DATATYPE")).equals("I")) {
					String characID = (String) h.get("INTVALUE");
					characValue = new Float(characID).floatValue();
				} else if (((String) h.get("DATATYPE")).equals("S")) {
					String characID = (String) h.get("STRINGVALUE");
					characValue = new Float(characID).floatValue();
				} else {
					throw new Exception(characName + "\u8be5\u6bb5\u4e3a\u65e5\u671f\u7c7b\u578b\uff0c\u65e0\u6cd5\u53c2\u52a0\u8ba1\u7b97");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return characValue;
	}

	/**
	 * Runs only the arithmetic sample through parseExpress, and the result is not printed. That
	 * sample has no [..] or {..} tokens, so no query is issued.
	 */
	public static void main(String[] args) {
		String strExpress[] = { " 3 * ( ( ( 4 - 2 ) * 3 ) / ( 3 - 1 ) )" };
		String str = "IF {\u6c47\u603b\u57fa\u51c6\u9884\u7b97} < 300 THEN 1 ELSE IF {\u6c47\u603b\u57fa\u51c6\u9884\u7b97} < 500 THEN 2 ELSE 3 END";
		try {
			DBManager dbm = new DBManager();
			SimpleParser rc = new SimpleParser(dbm);
			String strCommand = "IF 3 * 8 > 300 THEN 5 ELSE IF 2 * 9 > 500 THEN 2 ELSE 3 END";
			rc.parseExpress(0, strExpress[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
