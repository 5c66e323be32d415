package com.adventnet.swissqlapi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SwisSQL API, the SQL dialect translator that no public registry serves.
 * DBHelper.toSQL hands it every statement when jdbc.dbtype is mysql; convert(5) returns the
 * statement in a form that MariaDB in Oracle mode runs, computed from the statement itself:
 * DELETE without FROM gets its FROM, DELETE FROM with a table alias names the alias
 * (DELETE a FROM t a), FULL JOIN becomes the union of a left and a right join, Oracle (+) joins
 * become LEFT JOINs, the reserved words used as column names (repeat, interval, change, key,
 * maxvalue) are quoted, a number run into a keyword (=0and) and a full-width space are spaced,
 * "in 1" gets its parentheses, to_char of one argument becomes a cast to text, and the date
 * arithmetic of Oracle is spelt out: a date minus a date is the difference in days, a date plus or
 * minus a number is moved by that many days. A date is sysdate, to_date(...), trunc of a date or a
 * column whose name ends in "date". Text inside quoted literals and quoted names is left alone.
 * Other targets get the statement unchanged.
 */
public class SwisSQLAPI {

	private static final char LIT = '\ue001', GRP = '\ue002', PLUS = '\ue003', DAY = '\ue004';

	private static final Pattern NUMBER_KEYWORD = Pattern.compile(
			"(?i)(?<![\\w.$#\\ue001])(\\d+(?:\\.\\d+)?)(?=(?:and|or|union|order|group|minus|from|where|having)\\b)");
	private static final Pattern IN_ONE = Pattern.compile(
			"(?i)(\\bin)\\s+(-?\\d+(?:\\.\\d+)?\\b|\\ue001\\d+\\ue001)");
	private static final Pattern RESERVED = Pattern.compile(
			"(?i)(?<![.\\w`])(repeat|change|maxvalue|key|interval)\\b(?!\\s*\\()");
	private static final Pattern KEY_IN_DDL = Pattern.compile("(?i)(primary|unique|foreign)\\s+$");
	private static final Pattern INTERVAL_COLUMN = Pattern.compile(
			"(?i)\\s*(?:$|[,)=<>!]|(?:from|where|and|or|as|is|not|in|like|between|desc|asc|then|else|end)\\b)");
	private static final Pattern DELETE = Pattern.compile("(?i)^(\\s*delete)\\s++(?!from\\b)");
	private static final Pattern DELETE_ALIAS = Pattern.compile(
			"(?i)^(\\s*delete)\\s+from\\s+([\\w.$#]+)\\s++(?!where\\b)(\\w+)(?=\\s+where\\b|\\s*$)");
	private static final Pattern TO_CHAR = Pattern.compile("(?i)(?<![\\w.])to_char\\s*\\(");
	private static final Pattern INNER = Pattern.compile("\\(([^()]*)\\)");
	private static final Pattern SET_OPERATOR = Pattern.compile("(?i)\\b(?:union(?:\\s+all)?|minus|intersect)\\b");
	private static final Pattern FULL_JOIN = Pattern.compile("(?i)\\bfull\\s+(?:outer\\s+)?join\\b");
	private static final Pattern FROM = Pattern.compile("(?i)\\bfrom\\b");
	private static final Pattern WHERE = Pattern.compile("(?i)\\bwhere\\b");
	private static final Pattern WHERE_END = Pattern.compile(
			"(?i)\\b(?:group\\s+by|order\\s+by|having|connect\\s+by|start\\s+with)\\b");
	private static final Pattern ORDER_BY = Pattern.compile("(?i)\\border\\s+by\\b");
	private static final Pattern AND = Pattern.compile("(?i)\\band\\b");
	private static final Pattern OR_JOIN = Pattern.compile("(?i)\\b(?:or|join)\\b");
	private static final Pattern BETWEEN = Pattern.compile("(?i)\\bbetween\\b");
	private static final Pattern ALIASED = Pattern.compile("(?i)^(.*?)\\s+(?:as\\s+)?(\\w+)$");
	private static final Pattern OPTIONAL_COLUMN = Pattern.compile("(\\w+)\\s*\\.\\s*\\w+\\s*\\ue003");
	private static final Pattern QUALIFIER = Pattern.compile("(\\w+)\\s*\\.\\s*\\w");
	private static final String DATE = "(?:\\ue004\\d+\\ue004|sysdate\\b(?!\\s*\\()|(?:[a-z_][\\w$#]*\\.)?[a-z_][\\w$#]*date\\b(?!\\s*\\())";
	private static final Pattern DATE_CALL = Pattern.compile("(?i)(?<![\\w.])(to_date|trunc)\\s*\\(");
	private static final Pattern DATE_ONLY = Pattern.compile("(?i)\\s*" + DATE + "\\s*");
	private static final String OPERAND_START = "(?i)(?<![-+*/|]\\s{0,9})(?<![\\w$#.\\ue004])(" + DATE + ")\\s*";
	private static final Pattern DATE_MINUS_DATE = Pattern.compile(OPERAND_START + "-\\s*(" + DATE + ")(?![\\w$#.(]|\\s*[*/])");
	private static final Pattern DATE_PLUS_DAYS = Pattern.compile(OPERAND_START + "([-+])\\s*(\\d+(?:\\.\\d+)?)(?![\\w.]|\\s*[*/(])");

	private final String sql;

	public SwisSQLAPI(String sql) {
		this.sql = sql;
	}

	public String convert(int targetDatabase) {
		if (targetDatabase != 5 || sql == null)
			return sql;
		List<String> quoted = new ArrayList<String>();
		String s = mask(sql, quoted).replace('\u3000', ' ');
		s = NUMBER_KEYWORD.matcher(s).replaceAll("$1 ");
		s = IN_ONE.matcher(s).replaceAll("$1 ($2)");
		s = quoteReserved(s);
		s = DELETE.matcher(s).replaceFirst("$1 from ");
		s = deleteAlias(s);
		s = toChar(s);
		if (s.contains("(+)") || FULL_JOIN.matcher(s).find())
			s = joins(s);
		s = dates(s);
		for (int i = quoted.size() - 1; i >= 0; i--)
			s = s.replace(LIT + String.valueOf(i) + LIT, quoted.get(i));
		return s;
	}

	/** Puts each quoted literal or name aside, leaving a numbered mark in its place. */
	private static String mask(String s, List<String> quoted) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (c != '\'' && c != '"' && c != '`') {
				out.append(c);
				i++;
				continue;
			}
			int j = i + 1;
			while (j < s.length()) {
				if (s.charAt(j) == c) {
					if (c == '\'' && j + 1 < s.length() && s.charAt(j + 1) == c)
						j += 2;
					else
						break;
				} else
					j++;
			}
			j = Math.min(j + 1, s.length());
			quoted.add(s.substring(i, j));
			out.append(LIT).append(quoted.size() - 1).append(LIT);
			i = j;
		}
		return out.toString();
	}

	private static String quoteReserved(String s) {
		Matcher m = RESERVED.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String word = m.group(1);
			boolean column = true;
			if (word.equalsIgnoreCase("key"))
				column = !KEY_IN_DDL.matcher(s.substring(0, m.start())).find();
			else if (word.equalsIgnoreCase("interval"))
				column = INTERVAL_COLUMN.matcher(s.substring(m.end())).lookingAt();
			m.appendReplacement(sb, column ? "`" + word + "`" : word);
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * DELETE FROM t a WHERE ... names its alias: DELETE a FROM t a. Where a subquery reads t
	 * itself, which MariaDB refuses in that form, the alias goes and t takes its place.
	 */
	private static String deleteAlias(String s) {
		Matcher d = DELETE_ALIAS.matcher(s);
		if (!d.find())
			return s;
		String table = d.group(2), rest = s.substring(d.end());
		if (!Pattern.compile("(?i)\\bfrom\\s+" + Pattern.quote(table) + "\\b").matcher(rest).find())
			return d.replaceFirst("$1 $3 from $2 $3");
		Pattern reference = Pattern.compile("(?i)(?<![\\w.])" + Pattern.quote(d.group(3)) + "\\s*\\.");
		Pattern declared = Pattern.compile("(?i)[\\w.]+\\s+(?:as\\s+)?" + Pattern.quote(d.group(3)) + "\\b(?!\\s*\\.)");
		return d.group(1) + " from " + table + rename(rest, reference, declared, table + ".");
	}

	/** Renames the references outside the subqueries that declare the same alias. */
	private static String rename(String s, Pattern reference, Pattern declared, String name) {
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < s.length()) {
			int open = s.indexOf('(', i), close = open, depth = 0;
			for (; open >= 0 && close < s.length(); close++)
				if (s.charAt(close) == '(')
					depth++;
				else if (s.charAt(close) == ')' && --depth == 0)
					break;
			if (open < 0 || close >= s.length())
				open = close = s.length();
			out.append(reference.matcher(s.substring(i, open)).replaceAll(Matcher.quoteReplacement(name)));
			if (open < s.length()) {
				String group = s.substring(open + 1, close);
				out.append('(').append(declared.matcher(group).find() ? group : rename(group, reference, declared, name)).append(')');
			}
			i = close + 1;
		}
		return out.toString();
	}

	/** to_char(x) of one argument: MariaDB's to_char takes no number, a cast takes all. */
	private static String toChar(String s) {
		Matcher m = TO_CHAR.matcher(s);
		int from = 0;
		while (m.find(from)) {
			int depth = 1, comma = -1, j = m.end();
			for (; j < s.length() && depth > 0; j++) {
				char c = s.charAt(j);
				if (c == '(')
					depth++;
				else if (c == ')')
					depth--;
				else if (c == ',' && depth == 1)
					comma = j;
			}
			if (depth > 0)
				break;
			if (comma < 0) {
				String arg = s.substring(m.end(), j - 1);
				s = s.substring(0, m.start()) + "cast(" + arg + " as varchar(4000))" + s.substring(j);
				from = m.start() + 5;
			} else
				from = m.end();
			m = TO_CHAR.matcher(s);
		}
		return s;
	}

	/**
	 * Oracle's date arithmetic: date - date is a number of days (MariaDB subtracts the DATETIMEs as
	 * numbers), date + n and date - n move the date by n days (MariaDB adds to the number).
	 */
	private static String dates(String s) {
		List<String> calls = new ArrayList<String>();
		Matcher m = DATE_CALL.matcher(s);
		int from = 0;
		while (m.find(from)) {
			int depth = 1, j = m.end();
			for (; j < s.length() && depth > 0; j++)
				if (s.charAt(j) == '(')
					depth++;
				else if (s.charAt(j) == ')')
					depth--;
			if (depth > 0)
				break;
			if (m.group(1).equalsIgnoreCase("trunc") && !DATE_ONLY.matcher(s.substring(m.end(), j - 1)).matches()) {
				from = m.end();
				continue;
			}
			calls.add(s.substring(m.start(), j));
			s = s.substring(0, m.start()) + DAY + (calls.size() - 1) + DAY + s.substring(j);
			from = 0;
			m = DATE_CALL.matcher(s);
		}
		s = DATE_MINUS_DATE.matcher(s).replaceAll("(timestampdiff(second, $2, $1)/86400)");
		m = DATE_PLUS_DAYS.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String days = m.group(3);
			m.appendReplacement(sb, "(" + m.group(1) + " " + m.group(2) + " interval "
					+ (days.indexOf('.') < 0 ? days + " day)" : days + "*86400 second)"));
		}
		m.appendTail(sb);
		s = sb.toString();
		for (int i = calls.size() - 1; i >= 0; i--)
			s = s.replace(DAY + String.valueOf(i) + DAY, calls.get(i));
		return s;
	}

	/** Rewrites (+) and FULL JOIN in every query, innermost parentheses first. */
	private static String joins(String s) {
		s = s.replaceAll("\\(\\s*\\+\\s*\\)", String.valueOf(PLUS));
		List<String> groups = new ArrayList<String>();
		Matcher m;
		while ((m = INNER.matcher(s)).find()) {
			StringBuffer sb = new StringBuffer();
			do {
				groups.add(queries(m.group(1)));
				m.appendReplacement(sb, GRP + String.valueOf(groups.size() - 1) + GRP);
			} while (m.find());
			m.appendTail(sb);
			s = sb.toString();
		}
		s = queries(s);
		for (int i = groups.size() - 1; i >= 0; i--)
			s = s.replace(GRP + String.valueOf(i) + GRP, "(" + groups.get(i) + ")");
		return s.replace(String.valueOf(PLUS), "(+)");
	}

	/** The queries of one parenthesis level, parted by UNION, MINUS and INTERSECT. */
	private static String queries(String s) {
		Matcher m = SET_OPERATOR.matcher(s);
		StringBuilder out = new StringBuilder();
		int start = 0;
		while (m.find()) {
			out.append(query(s.substring(start, m.start()))).append(m.group());
			start = m.end();
		}
		return out.append(query(s.substring(start))).toString();
	}

	private static String query(String q) {
		if (q.indexOf(PLUS) >= 0)
			q = outerJoins(q);
		if (!FULL_JOIN.matcher(q).find())
			return q;
		Matcher order = ORDER_BY.matcher(q);
		String body = order.find() ? q.substring(0, order.start()) : q;
		return FULL_JOIN.matcher(body).replaceFirst("left join") + " union "
				+ FULL_JOIN.matcher(body).replaceFirst("right join") + " " + q.substring(body.length());
	}

	/** FROM a, b WHERE a.x = b.x(+) becomes FROM a LEFT JOIN b ON a.x = b.x. */
	private static String outerJoins(String q) {
		Matcher from = FROM.matcher(q);
		if (!from.find())
			return q;
		Matcher where = WHERE.matcher(q);
		if (!where.find(from.end()))
			return q;
		Matcher whereEnd = WHERE_END.matcher(q);
		int end = whereEnd.find(where.end()) ? whereEnd.start() : q.length();
		String tables = q.substring(from.end(), where.start());
		String condition = q.substring(where.end(), end);
		if (OR_JOIN.matcher(tables).find() || OR_JOIN.matcher(condition).find())
			return q;
		Map<String, String> items = new LinkedHashMap<String, String>();
		for (String item : tables.split(",")) {
			item = item.trim();
			Matcher a = ALIASED.matcher(item);
			String alias = a.matches() ? a.group(2) : item.substring(item.lastIndexOf('.') + 1);
			items.put(alias.toLowerCase(), item);
		}
		List<String> conditions = new ArrayList<String>();
		boolean between = false;
		for (String part : AND.split(condition, -1)) {
			if (between)
				conditions.set(conditions.size() - 1, conditions.get(conditions.size() - 1) + "and" + part);
			else
				conditions.add(part);
			between = !between && BETWEEN.matcher(part).find();
		}
		Map<String, List<String>> on = new LinkedHashMap<String, List<String>>();
		List<String> rest = new ArrayList<String>();
		for (String c : conditions) {
			c = c.trim();
			Matcher o = OPTIONAL_COLUMN.matcher(c);
			if (c.indexOf(PLUS) < 0) {
				rest.add(c);
				continue;
			}
			if (!o.find() || !items.containsKey(o.group(1).toLowerCase()))
				return q;
			String alias = o.group(1).toLowerCase();
			if (!on.containsKey(alias))
				on.put(alias, new ArrayList<String>());
			on.get(alias).add(c.replace(String.valueOf(PLUS), ""));
		}
		StringBuilder joined = new StringBuilder();
		Set<String> placed = new HashSet<String>();
		for (Map.Entry<String, String> e : items.entrySet())
			if (!on.containsKey(e.getKey())) {
				joined.append(placed.isEmpty() ? " " : " cross join ").append(e.getValue());
				placed.add(e.getKey());
			}
		if (placed.isEmpty())
			return q;
		while (!on.isEmpty()) {
			String next = null;
			for (String alias : on.keySet()) {
				boolean ready = true;
				Matcher r = QUALIFIER.matcher(on.get(alias).toString());
				while (r.find()) {
					String ref = r.group(1).toLowerCase();
					if (!ref.equals(alias) && items.containsKey(ref) && !placed.contains(ref))
						ready = false;
				}
				if (ready) {
					next = alias;
					break;
				}
			}
			if (next == null)
				next = on.keySet().iterator().next();
			joined.append(" left join ").append(items.get(next)).append(" on ");
			joined.append(String.join(" and ", on.remove(next)));
			placed.add(next);
		}
		joined.append(" ");
		if (!rest.isEmpty())
			joined.append("where ").append(String.join(" and ", rest)).append(" ");
		return q.substring(0, from.end()) + joined + q.substring(end);
	}
}
