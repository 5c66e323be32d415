/*
 * Builds hierarchical, fixed-width sequence keys for tree-structured rows, where each tree level
 * appends a zero-padded segment of levalKeyLen digits to its parent's key. newSequenceKey asks
 * currSequenceKey for the largest key under a parent through dbm. It then either starts a first
 * child segment or increments the last segment of that maximum, padding with buildCharSeq.
 * updateSequenceKeyForDelete only builds and returns SQL text that shifts later siblings' segment
 * down by one; it does not run it. The table and column names held in the fields are concatenated
 * into the queries of currSequenceKey and newSequenceKey.
 */
package com.galnevia.process.system.report.utils;

import com.galnevia.business.utils.DBManager;

/**
 * <p>
 * Title: 序列号工具
 * </p>
 * <p>
 * Description: {业务支持层}
 * </p>
 */
public class SequenceKeyUtils {
	/**
	 * 序列号表名
	 */
	private String tabName;

	/**
	 * 数据库管理器
	 */
	private DBManager dbm;

	/**
	 * 主键 字段名称
	 */
	private String idFieldName;
	// 上级记录id
	private String parentIdFieldName;
	// 序列号
	private String sequenceKeyFieldName = "sequencekey";
	// 层级序列号长度
	private int levalKeyLen = 4;

	/**
	 * The argument replaces the default sequenceKeyFieldName even when it is null; levalKeyLen
	 * stays 4 until setLevalKeyLen is called.
	 */
	public SequenceKeyUtils(DBManager dbm, String tabName, String idFieldName,
			String parentIdFieldName, String sequenceKeyFieldName) {
		this.dbm = dbm;
		this.tabName = tabName;
		this.idFieldName = idFieldName;
		this.parentIdFieldName = parentIdFieldName;
		this.sequenceKeyFieldName = sequenceKeyFieldName;
	}

	/**
	 * 当前树节点下的最大的sequenceKey
	 * 
	 * @param parentId
	 * @throws Exception
	 * @return String
	 */
	public String currSequenceKey(Integer parentId) throws Exception {
		String sql = null;
		// A null or 0 parentId both mean the root level, matched as rows whose parent column is
		// null or 0.
		if (parentId == null || 0 == parentId.intValue()) {
			sql = "select max(" + sequenceKeyFieldName + ") maxSequenceKey"
					+ " from " + tabName + " where " + parentIdFieldName
					+ " is null or " + parentIdFieldName + " = 0";
		} else {
			sql = "select max(" + sequenceKeyFieldName + ") maxSequenceKey"
					+ " from " + tabName + " where " + parentIdFieldName + " = "
					+ parentId;
		}
		// The maximum key comes back as text; newSequenceKey reads a null result as the parent
		// having no children yet.
		String sequenceKey = dbm.executeQueryString(sql);

		return sequenceKey;
	}

	/**
	 * 根据上级id，生成子sequenceKey
	 * 
	 * @param parentId
	 * @throws Exception
	 * @return String
	 */
	public String newSequenceKey(Integer parentId) throws Exception {
		String newSequenceKey = null;
		String maxSequenceKey = "";

		maxSequenceKey = currSequenceKey(parentId);
		if (maxSequenceKey == null) { // 当前此节点无子节点
			if (parentId == null || 0 == parentId.intValue()) {
				// First root key with levalKeyLen 4 is "1" + "000" = "1000".
				newSequenceKey = "1" + this.buildCharSeq("0", "",
						levalKeyLen - 1);
			} else {
				// 当前节点id如果下没有子节点，则取上级的sequenceKey，如： parentId=1的sequenceKey=1000,
				// 则parentId=1下的子节点的newSequenceKey= 该sequenceKey+ "1000"(若levalKeyLen为4)
				String parentSequenceKeySql = "select " + sequenceKeyFieldName
						+ " parentSeqKey from " + tabName + " where "
						+ idFieldName + " = " + parentId;
				String parentSequenceKey = dbm
						.executeQueryString(parentSequenceKeySql);

				// The parent must have a key with at least one full segment, otherwise no child
				// prefix can be built.
				if (parentSequenceKey == null
						|| parentSequenceKey.length() < levalKeyLen) {
					throw new RuntimeException(
							"没有找到上级记录的序列号，或上级记录序列号有误！");
				}

				// Example: a parent key "1000" gives a first child key "1000" + "1" + "000" =
				// "10001000".
				newSequenceKey = parentSequenceKey + "1"
						+ this.buildCharSeq("0", "", levalKeyLen - 1);
			}
		} else { // 查找该节点最大子节点并生成下一个序号
			int tmpLen = maxSequenceKey.length();
			String maxSequenceKeyTmp = null;
			// Deeper keys keep their prefix and increment only the last segment: max "10001002"
			// splits into "1000" and "1002", 1002+1 = 1003, giving "10001003"; a last segment of
			// "9999" becomes 10000 and buildCharSeq throws.
			if (tmpLen > levalKeyLen) {
				maxSequenceKeyTmp = maxSequenceKey.substring(tmpLen
						- levalKeyLen);
				int maxSibKey = Integer.parseInt(maxSequenceKeyTmp);
				maxSibKey++;
				newSequenceKey = maxSequenceKey.substring(0, tmpLen
						- levalKeyLen)
						+ this.buildCharSeq("0", String.valueOf(maxSibKey),
								levalKeyLen);
			} else {
				// At the root level the whole key is the segment, e.g. "1000" becomes 1001 and is
				// padded to "1001".
				int maxSibKey = Integer.parseInt(maxSequenceKey);
				maxSibKey++;
				newSequenceKey = this.buildCharSeq("0", String
						.valueOf(maxSibKey), levalKeyLen);
			}
		}

		return newSequenceKey;
	}
	/**
	 * Increments only the last levalKeyLen digits and returns them without prefix or padding:
	 * "10000009" gives "0009", then 10, returned as "10"; it throws only when the result has more
	 * digits than the segment, as "9999" to 10000.
	 */
	public String nextKey(String currKey) {
		if(currKey.length() > levalKeyLen) {
			currKey = currKey.substring(currKey.length() - this.levalKeyLen);
		}
		long curr = Long.parseLong(currKey);
		curr++;
		String result = String.valueOf(curr);
		if(result.length() > currKey.length()) {
			throw new RuntimeException("序列号溢出！原序列号："+currKey);
		}
		return result;
	}
	/**
	 * 删除记录时的序列号变更
	 * <p>
	 * 模拟sql：
	 * update rpt_reginfo
	 *    set sequenceKey = concat(concat( substr(sequencekey, 1, len-levalKeyLen),
	 *                             to_char(to_number(substr(sequenceKey, len-levalKeyLen+1, levalKeyLen))-1)),
	 *                             substr(sequenceKey, len+1, length(sequenceKey)))
	 *  where to_number(substr(sequenceKey, 1, len)) > lastDeleteSequenceKey
	 * </p>
	 * @param level
	 *            记录级别(从0开始)
	 * @param lastDeleteSequenceKey 已删除记录中序列号最大者，在此条记录之后的所有记录的序列号减1
	 * @return String
	 */
	public String updateSequenceKeyForDelete(int level, String lastDeleteSequenceKey) throws Exception {
		// Only a non-null, all-digit key passes, since it is placed unquoted into the generated
		// SQL as a number.
		if (lastDeleteSequenceKey == null || !lastDeleteSequenceKey.matches("\\d+")) {
			throw new RuntimeException("序列号格式有误！");
		}
		int len = lastDeleteSequenceKey.length();
		// tmpLen is the prefix length before the deleted key's last segment: for "10001003" it is
		// 4, the decremented segment is characters 5 to 8, and the filter keeps rows whose first 8
		// digits exceed 10001003 and whose first 4 are "1000"; for a root key tmpLen is 0 and the
		// prefix filter is dropped.
		int tmpLen = len - this.levalKeyLen;
		return "update rpt_reginfo set sequenceKey = "
				+ "concat("
				      + "concat( substr(sequencekey, 1, " + tmpLen + "),"
				      +" to_char(to_number(substr(sequenceKey, " +( tmpLen+1) + ", "+ this.levalKeyLen+"))-1)),"
				      +" substr(sequenceKey, " + (len+1) + ", length(sequenceKey)))"
				      +" where to_number(substr(sequenceKey, 1, "+len+")) > "+lastDeleteSequenceKey
				      + (tmpLen > 0 ? " and substr(sequenceKey, 1, " + tmpLen + ") = '" + lastDeleteSequenceKey.substring(0, tmpLen) + "'" : "");
	}

	/**
	 * 指定树节点下的所有记录的sequenceKey，尚未实现，始终返回null
	 * 
	 * @param level
	 *            当前树节点的记录级别(从0开始)
	 * @param parentId
	 * @return String
	 */
	public String updateSequenceKey(int level, Integer parentId) {

		return null;
	}

	/**
	 * 构造指定长度的字符序列
	 * 
	 * @param resourceStr
	 *            用于填充的字符
	 * @param inputStr
	 *            目标串
	 * @param charSizeInt
	 *            结果字符串的长度
	 * @return 长度为charSizeInt的字符串
	 * <p>
	 * eg: 字符'0'和字符串0011，结果串长度为6 ==> "00"+"0011" = "000011"
	 * </p>
	 */
	private String buildCharSeq(String resourceStr, String inputStr,
			int charSizeInt) {
		// A value longer than the target length throws instead of being truncated.
		if (charSizeInt < inputStr.length()) {
			throw new RuntimeException("Length of sequenceKey overflow!");
		}
		StringBuffer temp = new StringBuffer(inputStr);
		int i = charSizeInt - inputStr.length();
		// Prepends the fill string once per missing character: "" with length 3 becomes "000",
		// "1003" with length 4 gets nothing added.
		while (i-- > 0) {
			temp.insert(0, resourceStr);
		}
		return temp.toString();
	}

	public String getTabName() {
		return tabName;
	}

	public void setTabName(String tabName) {
		this.tabName = tabName;
	}

	public String getIdFieldName() {
		return idFieldName;
	}

	public void setIdFieldName(String idFieldName) {
		this.idFieldName = idFieldName;
	}

	public String getParentIdFieldName() {
		return parentIdFieldName;
	}

	public void setParentIdFieldName(String parentIdFieldName) {
		this.parentIdFieldName = parentIdFieldName;
	}

	public String getSequenceKeyFieldName() {
		return sequenceKeyFieldName;
	}

	public void setSequenceKeyFieldName(String sequenceKeyFieldName) {
		this.sequenceKeyFieldName = sequenceKeyFieldName;
	}

	public int getLevalKeyLen() {
		return levalKeyLen;
	}

	public void setLevalKeyLen(int levalKeyLen) {
		// Values of 1 and below are rejected; the new length changes how every later call splits a
		// key into segments.
		if (levalKeyLen <= 1)
			throw new RuntimeException("不能小于1");

		this.levalKeyLen = levalKeyLen;
	}
}
