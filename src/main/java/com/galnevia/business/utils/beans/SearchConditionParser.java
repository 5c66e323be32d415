/*
 * Turns encoded search filters into SQL WHERE fragments, one field at a time. parse picks a
 * handler from the numeric field-type code. Each handler splits the underscore-separated input
 * into an operator code followed by value-type and value parts. It returns an array of field name,
 * condition fragment and a comma-separated list of referenced field names. When a condition needs
 * grouping, the handler prefixes the field name with opening parentheses that the fragment closes,
 * so the two must be joined in that order. A null result means the filter adds no condition, and
 * the date, person and department handlers use the stored DBManager and user id to resolve the
 * current user, departments and date variables.
 */
package com.galnevia.business.utils.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class SearchConditionParser implements ConditionParser{

	/**
	 * Used only by the date and person or department handlers, for department lookups and date
	 * variables.
	 */
	protected DBManager dbm = null; 
	protected Integer userId = null;
	/**
	 * Used by getDateSql both to parse constant dates and to print shifted ones, so every date
	 * literal uses the yyyy-MM-dd pattern that the generated to_date calls name.
	 */
	protected SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	
	public SearchConditionParser(DBManager dbm, Integer userId) {
		super();
		this.dbm = dbm;
		this.userId = userId;
	}

	/**
	 * Accepts every field, so this parser is applied whatever the name, type or input.
	 */
	@Override
	public boolean ifHandle(String fieldName, String fieldType, String str) {
		return true;
	}

	@Override
	public String[] parse(String fieldName, String fieldType, String str) throws Exception {
		// Wrapping the code in commas makes each check an exact list match: type 1 gives ",1,",
		// which is found in ",0,1," but not in ",11,15,110,", so codes that share digits cannot be
		// confused.
		String key =  ","+fieldType+",";
		//字符串,文本,多行文本
		if(",0,1,".indexOf(key)>=0){
			return this.parseStrCondition(fieldName, fieldType, str);
		}
		//数字,千分位
		else if(",2,4,".indexOf(key)>=0){
			return this.parseNumCondition(fieldName, fieldType, str);
		}
		//日期
		else if(",8,".indexOf(key)>=0){
			return this.parseDateCondition(this.dbm, this.userId, fieldName, fieldType, str);
		}
		//单选
		else if(",11,15,110,".indexOf(key)>=0){
			return this.parseSingleSelCondition(fieldName, fieldType, str);
		}
		//复选
		else if(",12,16,".indexOf(key)>=0){
			return this.parseMultSelCondition(fieldName, fieldType, str);
		}
		//人员,部门,角色
		else if(",999,91,92,93,94,97,98,112,9001,".indexOf(key)>=0){
			return this.parseSelObjCondition(this.userId, this.dbm, fieldName, fieldType, str);
		}
		//多人员
		else if(",81,82,83,".indexOf(key)>=0){
			return this.parseSelMultObjCondition(this.userId, this.dbm, fieldName, fieldType, str);
		}
		//附件
		else if(",85,95,".indexOf(key)>=0){
			return this.parseFileCondition(fieldName, fieldType, str);
		}else {
			// Unlisted types fall back to plain equality with the whole input quoted as a string
			// literal and no referenced fields.
			return new String[]{fieldName, "="+this.quote(str), ""};
		}
	}

	/**
	 * Input is operator_valueType_value. The appended "_Temp" keeps the value slot present when it
	 * is empty, because String.split drops trailing empty strings: "6_1_" splits to 6, 1, "",
	 * Temp. Operators 1 to 3 build LIKE patterns, 4 and 5 equality with nulls treated as equal, 6
	 * and 7 null checks, and any other operator returns null.
	 */
	protected String[] parseStrCondition(String fieldName, String fieldType, String str){
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		int valueType = this.parseInt(arr[1], -1);
		String value = arr[2];
		String op = "";
		// Underscores inside the value arrive as the token VPTOKENUnderLine because "_" separates
		// the parts. For a constant the token becomes an escaped underscore and an escape clause
		// is appended, so LIKE matches a literal underscore rather than any one character; a field
		// reference just gets its underscore back as part of the name.
		if(value.contains("VPTOKENUnderLine")){
			if(valueType==1){
				//常量
				value = value.replaceAll("VPTOKENUnderLine", "\\\\_");
				op = " escape '\\'";
			}else{
				//变量
				value = value.replaceAll("VPTOKENUnderLine", "_");
			}
		}
		
		String[] strs = this.getStrValue(valueType,value);
		String temp = strs[0];
		String sql = "";
		//包含
		if(type==1){
			// Example: the constant abc gives " like concat(concat('%','abc'), '%') and 'abc' is
			// not null", a contains match; with a field reference the column's value is the
			// pattern and rows where it is null are excluded.
			sql = " like concat(concat('%',"+temp+"), '%')"+op+" and "+temp+" is not null";
		} 
		//开头是
		else if (type==2){
			sql = " like concat("+temp+", '%')"+op+" and "+temp+" is not null";
		}
		//结尾是
		else if (type==3){
			sql = " like concat('%', "+temp+")"+op+" and "+temp+" is not null";
		}
		//等于
		else if (type==4){
			// Lets a null field match a null reference value; the parenthesis moved onto fieldName
			// closes at the end of this fragment, giving "(f like v or (f is null and v is
			// null))".
			sql = " like "+temp+op+" or ("+fieldName+" is null and "+temp+" is null))";
			fieldName = "("+fieldName ;
		}
		//不等于
		else if (type==5){
			// Rows also count as different when exactly one side is null, which NOT LIKE alone
			// does not report.
			sql = " not like "+temp+op+" or ("+fieldName+" is null and "+temp+" is not null)"+
				" or ("+fieldName+" is not null and "+temp+" is null))";
			fieldName = "("+fieldName ;
		}
		//为空值
		else if (type==6){
			sql = " is null";
		}
		//不为空值
		else if (type==7){
			sql = " is not null";
		}else{
			return null;
		}
		
		return new String[]{fieldName,sql, this.fromArr(strs, 1)};
	}
	
	/**
	 * Returns the element at index, or an empty string when the array is too short; an element
	 * that is itself null comes back as null.
	 */
	protected String fromArr(String[] arr,int index){
		String temp = "";
		if(arr.length>index){
			temp = arr[index];
		}
		return temp;
	}
	

	/**
	 * @param str
	 * @return [值, 参数名]；valueType为2时是变量字段,否则为常量
	 */
	protected String[] getStrValue(int valueType,String str){
		// For a field reference the part after the first dot is both the raw SQL expression and
		// the reported parameter name, so "form.amount" yields amount twice and a name without a
		// dot is kept whole; a constant becomes a quoted literal with embedded single quotes
		// doubled.
		String[] strs = new String[]{};
		if(valueType==2){
			//变量/系统/流程办理人
			String param = str.substring(str.indexOf(".")+1);
			strs = new String[]{param , param}; 
		}else{
			strs = new String[]{"'"+str.replace("'", "''")+"'", ""};
		}
		return strs;
	}

	/**
	 * Uses the same input format and underscore handling as parseStrCondition. Operator 1 is a
	 * plain LIKE, 2 a NOT LIKE that also treats one-sided nulls as different, 3 and 4 test
	 * membership in the field's comma-separated list, 5 and 6 are null checks, and other operators
	 * return null.
	 */
	protected String[] parseFileCondition(String fieldName, String fieldType, String str){
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		int valueType = this.parseInt(arr[1], -1);
		String value = arr[2];
		String op = "";
		if(value.contains("VPTOKENUnderLine")){
			if(valueType==1){
				//常量
				value = value.replaceAll("VPTOKENUnderLine", "\\\\_");
				op = " escape '\\'";
			}else{
				//变量
				value = value.replaceAll("VPTOKENUnderLine", "_");
			}
		}
		
		String[] strs = this.getStrValue(valueType, value);
		String temp = strs[0];
		String sql = "";
		//包含
		if(type==1){
			sql = " like "+temp+op;
		} 
		//不包含
		else if (type==2){
			sql = " not like "+temp+op+" or ("+fieldName+" is null and "+temp+" is not null)" +
				" or ("+fieldName+" is not null and "+temp+" is null))";
			fieldName = "("+fieldName;
		}
		//包括
		else if (type==3){
			// "(f is null or 1=1)" is always true; it only consumes the opened parenthesis so the
			// membership test can follow as a separate conjunct.
			sql = " is null or 1=1) and "+
			this.isIncludeSql(fieldName, temp)+"";
			fieldName = "("+fieldName ;
		}
		//不包括
		else if (type==4){
			// Exclusion also keeps rows whose field is null, for which the negated membership test
			// would not be true.
			sql = " is null or 1=1) and (not "+this.isIncludeSql(fieldName, temp)+" or "+fieldName+" is null)";
			fieldName = "("+fieldName ;
		}
		//空值
		else if (type==5){
			sql = " is null";
		}
		//不为空值
		else if (type==6){
			sql = " is not null";
		}else{
			return null;
		}
		
		return new String[]{fieldName, sql, this.fromArr(strs, 1)};
	}
	
	/**
	 * Input is operator_valueType1_value1_valueType2_value2, where value type 2 marks a field
	 * reference. Both references are cut to the part after their first dot and collected,
	 * comma-separated, as the returned parameter list. Operators 1 to 6 compare with value1, 7 is
	 * a BETWEEN range, and 8 or any unknown operator yields null.
	 */
	protected String[] parseNumCondition(String fieldName, String fieldType, String str){
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		//参数1 valueType 0无 1常量 2变量
		int valueType = this.parseInt(arr[1], -1);
		String temp1 = arr[2]; 
		StringBuffer paramStr = null;
		if(valueType==2){
			if(temp1.contains("VPTOKENUnderLine")){
				temp1 = temp1.replaceAll("VPTOKENUnderLine", "_");
			}
			temp1 = temp1.substring(temp1.indexOf(".")+1);
			paramStr = new StringBuffer(temp1);
		}
		
		int valueType2 = this.parseInt(arr[3], -1);
		String temp2 = arr[4];
		if(valueType2==2){
			if(temp2.contains("VPTOKENUnderLine")){
				temp2 = temp2.replaceAll("VPTOKENUnderLine", "_");
			}
			temp2 = temp2.substring(temp2.indexOf(".")+1);
			if(paramStr==null){
				paramStr = new StringBuffer(temp2);
			}else{
				paramStr.append(","+temp2);
			}
		}
		String param = "";
		//区间
		if(type==7){
			if("".equals(temp1)){
				type = 4;
				temp1 = temp2;
				valueType = valueType2;
			}else if("".equals(temp2)){
				type = 2;
			}
		}
		// An empty first value after that adjustment means no filter: operator 8 falls through to
		// the null return.
		if(type!=8 && "".equals(temp1)){
			type = 8;
		}
		if(type>=1 && type<=7){
			if(valueType!=2){
				// Constants are normalized through BigDecimal, so " 1e3 " becomes 1000 and a
				// non-numeric constant throws NumberFormatException; field references stay as
				// column names.
				temp1 = this.toNumberLiteral(temp1);
			}
			if(type==7 && valueType2!=2){
				temp2 = this.toNumberLiteral(temp2);
			}
		}
		
		String sql = "";
		if(type==1){
			sql = " >"+temp1;
		}else if(type==2){
			sql = " >="+temp1;
		}
		else if (type==3){
			sql = " <"+temp1;
		}
		else if (type==4){
			sql = " <="+temp1;
		}
		else if (type==5){
			// Null fields match when the compared value is also null; the parenthesis added to
			// fieldName is closed at the end of the fragment.
			sql = " ="+temp1+" or ("+fieldName+" is null and "+temp1+" is null))";
			fieldName = "("+fieldName ;
		}
		else if (type==6){
			sql = "!="+temp1+" or ("+fieldName+" is null and "+temp1+" is not null) or ("+fieldName+" is not null and "+temp1+" is null))";
			fieldName = "("+fieldName;
		}
		else if (type==7){
			sql = " between "+temp1+" and "+temp2;
		}else{
			return null;
		}
		
		return new String[]{fieldName, sql, paramStr==null?"":paramStr.toString()};
	}
	
	/**
	 * Input starts operator_valueType_value, while operator 7 carries a range instead. Each bound
	 * goes through getDateSql, which resolves it to the start of a day, optionally shifted one day
	 * later, so comparisons cover whole days even when the column holds times.
	 */
	protected String[] parseDateCondition(DBManager dbm, Integer userId, String fieldName, String fieldType, String str) throws Exception{
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		int valueType = -1;
		String value = "";
		Object length = null;
		String param = null;
		//特殊情况
		if(type==7 && this.parseInt(arr[1])==3){
			if(!"".equals(arr[2]) && !"".equals(arr[3])){
				if("".equals(arr[4]) || "".equals(arr[5])){
					type = 4;
					arr[1] = arr[2];
					arr[2] = arr[3];
				}
			}else{
				type = 2;
				arr[1] = arr[4];
				arr[2] = arr[5];
			}
		}
		String sql = "";
		switch(type){
		//小于
		case 1 :{
			valueType = this.parseInt(arr[1]);
			value = arr[2];
			String[] strs = this.getDateSql(dbm, userId, valueType, value, 0);
			param = this.fromArr(strs, 1);
			sql = " < "+strs[0];
			break;
		}
		//小于等于
		case 2 :{
			valueType = this.parseInt(arr[1]);
			value = arr[2];
			// Less than or equal to day D is written as < D+1, so times anywhere within day D
			// still match.
			String[] strs = this.getDateSql(dbm, userId, valueType, value, 1);
			param = this.fromArr(strs, 1);
			sql = " < "+strs[0];
			break;
		}
		//大于
		case 3 :{
			valueType = this.parseInt(arr[1]);
			value = arr[2];
			// Greater than day D starts at D+1, skipping the whole of day D.
			String[] strs = this.getDateSql(dbm, userId, valueType, value, 1);
			param = this.fromArr(strs, 1);
			sql = " >= "+strs[0];
			break;
		}
		//大于等于
		case 4 :{
			valueType = this.parseInt(arr[1]);
			value = arr[2];
			String[] strs = this.getDateSql(dbm, userId, valueType, value, 0);
			param = this.fromArr(strs, 1);
			sql = " >= "+strs[0];
			break;
		}
		//等于
		case 5 : {
			valueType = this.parseInt(arr[1]);
			value = arr[2];
			String[] strs = this.getDateSql(dbm, userId, valueType, value, 0);
			param = this.fromArr(strs, 1);
			String[] strs1 = this.getDateSql(dbm, userId, valueType, value, 1);
			// Equality to day D becomes the half-open span D <= f < D+1.
			sql = " >= "+strs[0]+" and "+fieldName+" < "+strs1[0]+")";
			fieldName = "("+fieldName ;
			break;
		}
		//不等于
		case 6 : {
			valueType = this.parseInt(arr[1]);
			value = arr[2];
			String[] strs = this.getDateSql(dbm, userId, valueType, value, 0);
			param = this.fromArr(strs, 1);
			String[] strs1 = this.getDateSql(dbm, userId, valueType, value, 1);
			// Not equal is the complement of that span, and null dates also count as not equal.
			sql = " < "+strs[0]+" or " +
				fieldName+" >= "+strs1[0]+" or " +
				fieldName+" is null)";
			fieldName = "("+fieldName ;
			break;
		}
		//区间
		case 7 : {
			//天数
			valueType = this.parseInt(arr[1]);
			StringBuffer paramStr = null;
			// Kind 3 is an explicit range: the lower bound at the start of its day, the upper
			// bound pushed one day later so its whole day is included; referenced field names from
			// both bounds are joined with a comma.
			if(valueType==3){
				int valueType2 = this.parseInt(arr[2]);
				String value2 = arr[3];
				int valueType3 = this.parseInt(arr[4]);
				String value3 = arr[5];
				String[] strs = this.getDateSql(dbm, userId, valueType2, value2, 0);
				// getDateSql reports null as the name for constant and variable bounds, so only
				// field references reach the list.
				if(this.fromArr(strs, 1)!=null){
					paramStr = new StringBuffer(this.fromArr(strs, 1));
				}
				String[] strs2 = this.getDateSql(dbm, userId, valueType3, value3, 1);
				if(this.fromArr(strs2, 1)!=null){
					if(paramStr==null){
						paramStr = new StringBuffer(this.fromArr(strs2, 1));
					}else{
						paramStr.append(","+this.fromArr(strs2, 1));
					}
				}
				param = paramStr==null?"":paramStr.toString();
				sql = " >= "+strs[0]+" and "+fieldName+" < "+strs2[0]+")";
				fieldName = "("+fieldName ;
			}else{
				// Any other kind treats slot 2 as a days-variable code that DateVarParser turns
				// into a start and end date; the column must lie in [start, end).
				int typeTemp = this.parseInt(arr[2]);
				DateVarParser dvp = new DateVarParser(dbm);
				Date[] dates = dvp.parseDaysVar(typeTemp);
				if(dates!=null){
			    	sql = " >= "+DateUtil.convertDateShort(dates[0]) + " and "+fieldName+" < "+DateUtil.convertDateShort(dates[1])+")";
				}else{
					// When no dates come back, "(f is null and 1=2)" is always false, so no row
					// matches.
					sql = " is null and 1=2)";
				}
				
				fieldName = "("+fieldName;
			}
			break;
		}
		
		//为空
		case 8 :{
			sql = " is null";
			break;
		}
		//不为空
		case 9 :{
			sql = " is not null";
			break;
		}
		default : {
			return null;
		}
		}
		return new String[]{fieldName, sql,param==null?"":param};
	}
	
	/**
	 * @return [字段名, 条件sql, 参数]
	 */
	protected String[] parseSingleSelCondition(String fieldName, String fieldType, String str){
		// Input is operator_values; for operator 1 values is a comma-separated list in which the
		// token null stands for an empty choice, which the fragments treat as either SQL null or
		// 0.
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		String sql = "";
		//包括
		if(type==1){
			//[null]
			String content = arr[1];
			boolean isIncludeNull = content.contains("null");
			// Strips every null token wherever it sits: "a,null,b" becomes "a,b", giving "(f in
			// ('a','b') or f is null or f=0)".
			content = content.replace("null,", "").replace(",null", "").replace("null", "");
			if(content.length()>0){
				sql = " in ("+this.quoteList(content)+")";
				if(isIncludeNull){
					sql += " or "+fieldName+" is null or "+fieldName+"=0";
				}
				sql += ")";
			}else{
				// With only null selected the filter becomes the empty-choice test; an empty list
				// without null adds no condition.
				if(isIncludeNull){
					sql = " is null or "+fieldName+"=0)";
				}else{
					return null;
				}
			}
			fieldName = "("+fieldName;
		} 
		//等于
		else if (type==2){
			if("null".equals(arr[1])){
				sql = " is null or "+fieldName+"=0)";
				fieldName = "("+fieldName;
			}else{
				sql = " = "+this.quote(arr[1]);
			}
		}
		//不等于
		else if (type==3){
			if("null".equals(arr[1])){
				sql = " is not null and "+fieldName+"<>0)";
			}else{
				// Rows with no value count as different from any concrete value.
				sql = " <>"+this.quote(arr[1])+" or "+fieldName+" is null)";
			}
			fieldName = "("+fieldName;
		}
		//为空值
		else if (type==4){
			sql = " is null or "+fieldName+"=0)";
			fieldName = "("+fieldName;
		}
		//不为空值
		else if (type==5){
			sql = " is not null and "+fieldName+"<>0)";
			fieldName = "("+fieldName;
		}
		else if (type==6){
			return null;
		} 
		
		return new String[]{fieldName, sql, ""};
	}
	
	/**
	 * @return [字段名, 条件sql, 参数]
	 */
	protected String[] parseMultSelCondition(String fieldName, String fieldType, String str){
		// The field holds a comma-separated list of chosen values; operators 1 and 2 test each
		// wanted value with isIncludeSql, 3 and 4 are null checks, and 5 adds no condition.
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		String sql = "";
		
		//包括任一
		if(type==1){
			String[] strs = arr[1].split(",");
			// "(f is null and 1=2)" is always false and only consumes the opening parentheses, so
			// the result is true when some wanted value is in the list: "((f is null and 1=2) or
			// <a in f> or <b in f>)".
			StringBuffer temp = new StringBuffer(" is null and 1=2)");
			for(int i=0;i<strs.length;i++){
				temp.append(" or ")
				.append(this.isIncludeSql(fieldName, this.quote(strs[i])));
			}
			sql = temp.toString()+")";
			fieldName = "(("+fieldName;
			
		} 
		//包括所有
		else if (type==2){
			String[] strs = arr[1].split(",");
			// Starts from an always-true term so each wanted value can be added as a required
			// conjunct.
			StringBuffer temp = new StringBuffer(" is null or 1=1)");
			for(int i=0;i<strs.length;i++){
				temp.append(" and ")
				.append(this.isIncludeSql(fieldName, this.quote(strs[i])));
			}
			sql = temp.toString()+")";
			fieldName = "(("+fieldName;
		}
		//为空值
		else if (type==3){
			sql = " is null";
		}
		//不为空值
		else if (type==4){
			sql = " is not null";
		}else if (type==5) {
			return null;
		} 
		
		return new String[]{fieldName, sql, ""};
	}
	
	/**
	 * Operators 1 and 2 are in and not in, 3 and 4 equal and not equal, 5 and 6 empty checks, and
	 * 7 adds no condition. The wanted value comes from parseObjCondition; for operators 1 to 3 a
	 * value that resolves to nothing becomes the always-false "(f is null and 1=2)".
	 */
	protected String[] parseSelObjCondition(Integer userId, DBManager dbm, String fieldName, String fieldType, String str) throws SQLException, Exception{
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		String sql = "";
		String param = null;
		//包括
		if(type==1){
			
			int valueType = this.parseInt(arr[1]);
			String[] temp = this.parseObjCondition(valueType,arr[2], userId, dbm);
			String cond = temp[0];
			param = this.fromArr(temp, 1);
			// For a field reference the roles swap: the other column holds a comma-separated list
			// and the row matches when this field's value is one of its items; both sides must be
			// set and not '0'.
			if(valueType == 4){
				sql = " <>'0' "+" and "+cond+"<>'0' "
				 +" and "+this.isIncludeSql(cond, fieldName);
			}else {
				if(cond!=null){
					// Constant lists are quoted item by item; IDs resolved from the database are
					// inserted as they are.
					sql = " in ("+(valueType == 1 ? this.quoteList(cond) : cond)+")";
				}else{
					sql = " is null and 1=2)";
					fieldName = "("+fieldName;
				}
			}
		} 
		//不包括,打散
		else if (type==2){
			int valueType = this.parseInt(arr[1]);
			String[] temp = this.parseObjCondition(valueType, arr[2], userId, dbm);
			String cond = temp[0];
			param = this.fromArr(temp, 1);
			if(valueType == 4){
				sql = " <>'0' "+" and "+cond+"<>'0' "
				 +" and "+"not "+this.isIncludeSql(cond, fieldName);
			}else {
				if(cond!=null){
					sql = " not in ("+(valueType == 1 ? this.quoteList(cond) : cond)+")";
				}else{
					sql = " is null and 1=2)";
					fieldName = "("+fieldName;
				}
			}
		}
		//等于
		else if (type==3){
			int valueType = this.parseInt(arr[1]);
			String[] temp = this.parseObjCondition(valueType, arr[2], userId, dbm);
			String cond = temp[0];
			param = this.fromArr(temp, 1);
			if(cond!=null && valueType == 1){
				cond = this.quote(cond);
			}
			if(cond!=null){
				// Equality requires both sides to be set and not '0'.
				sql = " <>'0' "+" and "+cond+"<>'0' "
				 +" and "+fieldName+"="+cond;
			}else{
				sql = " is null and 1=2)";
				fieldName = "("+fieldName;
			}
		}
		//不等于
		else if (type==4){
			int valueType = this.parseInt(arr[1]);
			String[] temp = this.parseObjCondition(valueType, arr[2], userId, dbm);
			String cond = temp[0];
			param = this.fromArr(temp, 1);
			if(cond!=null && valueType == 1){
				cond = this.quote(cond);
			}
			if(cond!=null){
				// Differs when the values differ or exactly one side is unset, where unset means
				// null or '0'.
				sql = "!="+cond+" or ((" +
				fieldName+" is not null and "+fieldName+"!='0') and (" +
				cond+" is null or "+cond+"='0'))" +
				" or ((" +
				fieldName+" is null or "+fieldName+"='0') and " +
				"("+cond+" is not null and "+cond+" !='0')))";
				fieldName = "("+fieldName;
			}else{
				// An unresolvable value gives an always-false condition, so no row is reported as
				// different.
				sql = " = 1 and 1=2)";
				fieldName = "("+fieldName;
			}
		}
		//为空值
		else if (type==5){
			// Empty means null, 0 or an empty string.
			sql = " is null or "+fieldName+"=0 or "+fieldName+"='')";
			fieldName = "("+fieldName;
		}
		//不为空值
		else if (type==6){
			sql = " is not null and "+fieldName+"<>0)";
			fieldName = "("+fieldName;
		}
		else if (type==7) {
			return null;
		} 
		 
		return new String[]{fieldName, sql,param==null?"":param.toString()};
	}
	
	/**
	 * The field holds a comma-separated list of people or departments. Operators 1 and 2 test
	 * whether any or all wanted items appear in it, 3 and 4 are empty checks in which '0' counts
	 * as empty, and 5 adds no condition.
	 */
	protected String[] parseSelMultObjCondition(Integer userId, DBManager dbm, String fieldName, String fieldType, String str) throws SQLException, Exception{
		String[] arr = (str+"_Temp").split("_");
		int type = this.parseInt(arr[0]);
		String sql = "";
		String param = null;
		//包括任一
		if(type==1){
			int valueType = this.parseInt(arr[1]);
			String[] temp = this.parseObjCondition(valueType, arr[2], userId, dbm);
			String value = temp[0];
			param = this.fromArr(temp, 1);
			StringBuffer buffer = null;
			if(value!=null){
				if(valueType==4){
					buffer = new StringBuffer(" is not null and "+fieldName+" <> '0'");
					buffer.append(" and "+value+" is not null and "+value+" <> '0'");
					// With a field reference the other column is passed to fn_split with a comma,
					// and the row matches when at least one resulting column_value is found in
					// this field's list.
					buffer.append(" and exists(select 1 from table(fn_split("+value+",',')) where "+this.isIncludeSql(fieldName, "column_value")+")");
					buffer.append(")");
					fieldName = "("+fieldName;
					sql = buffer.toString();
				}else {
					String[] strs = value.split(",");
					// The "(1=2" seed lets each item be added with "or" and keeps the fragment
					// balanced without prefixing fieldName.
					buffer = new StringBuffer(" is not null and (1=2");
					for(int i=0;i<strs.length;i++){
						buffer.append(" or ").append(this.isIncludeSql(fieldName, this.quote(strs[i])));
					}
					sql = buffer.toString()+")";
				}
			}else{
				sql = " is null and 1=2)";
				fieldName = "("+fieldName;
			}
			
			
		} 
		//包括所有
		else if (type==2){
			int valueType = this.parseInt(arr[1]);
			String[] temp = this.parseObjCondition(valueType, arr[2], userId, dbm);
			String value = temp[0];
			param = this.fromArr(temp, 1);
			StringBuffer buffer = null;
			if(value!=null){
				if(valueType==4){
					buffer = new StringBuffer(" is not null and "+fieldName+" <> '0'");
					buffer.append(" and "+value+" is not null and "+value+" <> '0'");
					// All items are present when the count of split items found in this field's
					// list equals the total count of split items.
					buffer.append(" and (select count(1) from table(fn_split("+value+",',')) where "+this.isIncludeSql(fieldName, "column_value")
						+")=(select count(1) from table(fn_split("+value+",',')))");
					sql = buffer.toString();
				}else {
					String[] strs = value.split(",");
					// Constant or resolved list: every item must be present.
					buffer = new StringBuffer(" is not null and "+fieldName+" <> '0' ");
					for(int i=0;i<strs.length;i++){
						buffer.append(" and ").append(this.isIncludeSql(fieldName, this.quote(strs[i])));
					}
					sql = buffer.toString();
				}
			}else{
				sql = " is null and 1=2)";
				fieldName = "("+fieldName;
			}
		}
		//为空值
		else if (type==3){
			sql = " is null or "+fieldName+"='0')";
			fieldName = "("+fieldName;
		}
		//不为空值
		else if (type==4){
			sql = " is not null and "+fieldName+"<>'0')";
			fieldName = "("+fieldName;
		}
		else if (type==5) {
			return null;
		} 
		
		return new String[]{fieldName, sql,param==null?"":param};
	}
	
	
	/**
	 * @param type 值类型,1-常量,2-当前用户,3-部门,4-字段
	 * @return String[] [条件值, 参数]
	 * @throws SQLException
	 * @throws Exception
	 */
	@SuppressWarnings({ "unchecked" })
	protected String[] parseObjCondition(int type, String param, Integer userId, DBManager dbm) throws SQLException, Exception{
		// Type 1 returns the text unchanged; type 2 with code 1 gives the current user id; type 3
		// resolves departments by code, 2 own, 3 parents, 4 descendants, 5 part-time; type 4 is a
		// field reference. Unmatched codes leave the value null.
		String cond = null;
		if(type==1){
			cond = param;
		}else if(type==2){
			if("1".equals(param)){
				cond = userId + "";
			}
		}else if(type==3){
			if("2".equals(param)){
				//自己部门
				int deptId = dbm.executeQueryInt("select attachdepartmentid from org_userinfo where userid="+userId);
				// A user without a department gets null rather than ID 0.
				if(deptId==0){
					cond = null;
				}else{
					cond = deptId+"";
				}
			}else if("3".equals(param)) {
				//自己的上级部门
				String seq = dbm.executeQueryString("select sequencekey from dpt_department where departmentid = (select attachdepartmentid from org_userinfo where userid = "+userId+")");
				if(seq!=null && !"".equals(seq)){
					StringBuffer buffer = new StringBuffer();
					// Collects the prefixes of 4, 8 and so on characters, excluding the full key:
					// a 12-character key yields its 4- and 8-character prefixes, while a
					// 4-character key yields none and returns nulls.
					for(int i=4;i<seq.length();i+=4){
						buffer.append(seq.substring(0,i) + ",");
					}
					if(buffer.length()==0){
						return new String[]{null,null};
					}
					buffer.deleteCharAt(buffer.length()-1);
					Vector<Hashtable<String, String>> temp = dbm.executeQueryVector3LowerCase("select departmentid from dpt_department where sequencekey in (" + buffer+")");
					StringBuffer buffer2 = new StringBuffer();
					for(int i=0;i<temp.size();i++){
						Hashtable<String, String> ht = temp.get(i);
				    	buffer2.append(ht.get("departmentid")+",");
				    }
					
					if(buffer2.length()==0){
						return new String[]{null,null};
					}
					buffer2.deleteCharAt(buffer2.length()-1);
			    	cond = buffer2.toString();
			    	return new String[]{cond, null};
				}else{
					return new String[]{null,null};
				}
			}else if("4".equals(param)) {
				//自己的下级部门
				String seq = dbm.executeQueryString("select sequencekey from dpt_department where departmentid = (select attachdepartmentid from org_userinfo where userid = "+userId+")");
				if(seq!=null && !"".equals(seq)){
					// Takes every department whose key starts with the user's key, except the
					// user's own department.
					Vector<Hashtable<String, String>> temp = dbm.executeQueryVector3LowerCase("select departmentid from dpt_department where sequencekey like '"+seq+"%' and sequencekey <> '"+seq+"'");

					StringBuffer buffer = new StringBuffer();
					for(int i=0;i<temp.size();i++){
						Hashtable<String, String> ht = temp.get(i);
				    	buffer.append(ht.get("departmentid")+",");
				    }
					if(buffer.length()==0){
						return new String[]{null,null};
					}
					buffer.deleteCharAt(buffer.length()-1);
					cond = buffer.toString();
			    	return new String[]{cond, null};
				}else{
					return new String[]{null,null};
				}
			}else if("5".equals(param)){
				//兼职部门
				Vector<Hashtable<String, String>> temp = dbm.executeQueryVector3LowerCase("select sequencekey from dpt_department where departmentid in (select departmentid from org_userworkdepartment where userid ="+userId+")");
				// The " 1=2 " seed keeps the WHERE clause valid when the user has no part-time
				// departments, in which case nothing is found and nulls are returned; otherwise
				// those departments and all departments under their keys are collected.
				StringBuffer buffer = new StringBuffer(" 1=2 ");
				for(int i=0;i<temp.size();i++){
					Hashtable<String, String> ht = temp.get(i);
					buffer.append(" or sequencekey like '" + ht.get("sequencekey")+"%' ");
				}
				Vector<Hashtable<String, String>> temp2 = dbm.executeQueryVector3LowerCase("select departmentid from dpt_department where "+buffer.toString()+"");
				StringBuffer buffer2 = new StringBuffer();
				for(int i=0;i<temp2.size();i++){
					Hashtable<String, String> ht = temp2.get(i);
			    	buffer2.append(ht.get("departmentid")+",");
			    }
				if(buffer2.length()==0){
					return new String[]{null,null};
				}
				buffer2.deleteCharAt(buffer2.length()-1);
				cond = buffer2.toString();
				return new String[]{cond, null};
			}
		}else if(type==4){
			// The part after the first dot is returned both as the SQL value and as the parameter
			// name.
			if(param.contains("VPTOKENUnderLine")){
				param = param.replaceAll("VPTOKENUnderLine", "_");
			}
			String param2 = param.substring(param.indexOf(".")+1);
			return new String[]{param2, param2};
		}
		return new String[]{cond, null};
	}
	
	/**
	 * Tests whether str is one item of the comma-separated list in key: the whole value, first,
	 * last or a middle item; for 'b' the list a,b,c matches '%,b,%'. The bare text null switches
	 * to an is-null test.
	 */
	protected String isIncludeSql(String key, String str){
		return (!"null".equals(str)?"("+key+" like "+str+
				" or "+key+" like concat("+str+", ',%') or "+key+" like concat('%,', "+str+")" +
				" or "+key+" like concat('%,', concat("+str+", ',%')))"
			:key+" is null");
	}
	
	/**
	 * Returns the SQL date expression and the referenced field name, or nulls for an unresolved
	 * variable. Value type 1 is a yyyy-MM-dd constant, 2 a variable code resolved by DateVarParser
	 * for the user, 3 a field reference wrapped in to_date; addOne shifts the result one day
	 * later.
	 */
	protected String[] getDateSql(DBManager dbm, Integer userId, int valueType, String value, int addOne) throws Exception{
		String sql = "";
		Date date = null;
		try {
			if(valueType == 1){
				date = df.parse(value);
			}else if(valueType == 2){
				DateVarParser dvp = new DateVarParser(dbm);
				date = dvp.parseVar(this.parseInt(value), userId);
			}else if(valueType==3){
				if(value.contains("VPTOKENUnderLine")){
					value = value.replaceAll("VPTOKENUnderLine", "_");
				}
				String fieldName = value.substring(value.indexOf(".")+1);
				return new String[]{"to_date("+fieldName + ", 'yyyy-MM-dd')"+(addOne == 0 ? "" : "+"+addOne),fieldName};
				
			}
			if(date == null){
				return new String[]{null,null};
			}
			
			Calendar cal =  Calendar.getInstance();
			cal.setTime(date);
			// Calendar rolls over month and year ends, and formatting back through df drops any
			// time part.
			cal.add(Calendar.DAY_OF_MONTH, addOne);
			String temp = df.format(cal.getTime());
			sql = "to_date('"+temp+"', 'yyyy-MM-dd')";
		} catch (ParseException e) {
			e.printStackTrace();
			throw e;
		}
		return new String[]{sql,null};
	}
	
	/**
	 * Any parse failure, including null input, gives the default.
	 */
	protected Integer parseInt(String str,Integer defaultV){
		Integer temp = defaultV;
		try {
			temp = Integer.parseInt(str);
		} catch (Exception e) {
			
		}
		return temp;
	}
	
	/**
	 * Returns null when str is not an integer.
	 */
	protected Integer parseInt(String str){
		return this.parseInt(str, null);
	}
	
	/**
	 * Doubles embedded single quotes: it's becomes 'it''s'.
	 */
	private String quote(String str){
		return "'"+str.replace("'", "''")+"'";
	}
	
	/**
	 * "a,b" becomes 'a','b'; items are not trimmed.
	 */
	private String quoteList(String str){
		String[] items = str.split(",");
		StringBuffer buffer = new StringBuffer();
		for(int i=0;i<items.length;i++){
			if(i>0){
				buffer.append(",");
			}
			buffer.append(this.quote(items[i]));
		}
		return buffer.toString();
	}
	
	/**
	 * toPlainString avoids exponent notation, so 1E+3 prints as 1000.
	 */
	private String toNumberLiteral(String str){
		return new BigDecimal(str.trim()).toPlainString();
	}
}
