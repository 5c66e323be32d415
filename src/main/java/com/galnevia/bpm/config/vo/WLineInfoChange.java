/*
 * Carries one routing or decision condition as four strings and converts it to and from JSON with
 * json-lib. createParas takes a JSON array from the front end and parses it into beans through
 * jsonArrayToBean. It then rewrites each bean as four name/value entries in one flat list. For the
 * passport parameter, the value is scaled by 100 and trimmed by makeRuleString.
 */
package com.galnevia.bpm.config.vo;

import java.math.BigDecimal;

import com.galnevia.business.utils.WebUITools;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @desc 路由/判定条件参数
 *
 */
public class WLineInfoChange {
	
	private String xzbl; //参数左边
	private String jtblz; //参数
	private String tj; //参数条件
	private String paravalue; //参数值
	public String getXzbl() {
		return xzbl;
	}
	public void setXzbl(String xzbl) {
		this.xzbl = xzbl;
	}
	public String getJtblz() {
		return jtblz;
	}
	public void setJtblz(String jtblz) {
		this.jtblz = jtblz;
	}
	public String getTj() {
		return tj;
	}
	public void setTj(String tj) {
		this.tj = tj;
	}
	public String getParavalue() {
		return paravalue;
	}
	public void setParavalue(String paravalue) {
		this.paravalue = paravalue;
	}
	
	/**
	 * @desc json转换
	 * @return
	 */
	public JSONObject toJsonObject(){
		JSONObject res = new JSONObject();
		res.element("xzbl", xzbl);
		res.element("jtblz", jtblz);
		res.element("tj", tj);
		res.element("paravalue", paravalue);
		
		return res;
	}
	
	/**
	 * @desc json转对象
	 * @param param
	 * @return
	 */
	public static WLineInfoChange jsonToBean(String param){
		JSONObject jsonObj = JSONObject.fromObject(param);
		return (WLineInfoChange) JSONObject.toBean(jsonObj,WLineInfoChange.class);
	}

	/**
	 * @desc json数组转对象
	 * @param param
	 * @return
	 */
	public static WLineInfoChange[] jsonArrayToBean(String param){
		JSONArray jsonobj = JSONArray.fromObject(param);
		return (WLineInfoChange[]) JSONArray.toArray(jsonobj,WLineInfoChange.class);
	}
	
	/**
	 * @desc 从前台获取的数据进行处理
	 * @param param
	 * @return
	 */
	public static String createParas(String param){
		
		// Null or empty input returns "[]" without parsing.
		if(param!=null&&!param.equals(""))
			;
		else
			return "[]";
		WLineInfoChange[] paras = WLineInfoChange.jsonArrayToBean(param);
		StringBuffer sb = new StringBuffer();
		String res = "";
		// Keys are unquoted and values single-quoted, so the result is a JavaScript literal rather
		// than strict JSON; two beans give eight entries.
		sb.append("[");
		if(paras!=null&&paras.length>0){
			for (int i = 0; i < paras.length; i++) {
				WLineInfoChange tmp = paras[i];
				sb.append("{name:'xzbl',value:'"+WebUITools.escapeJs(tmp.getXzbl())+"'},");
				sb.append("{name:'jtblz',value:'"+WebUITools.escapeJs(tmp.getJtblz())+"'},");
				sb.append("{name:'tj',value:'"+WebUITools.escapeJs(tmp.getTj())+"'},");
				// For example, "0.5" times 100 gives BigDecimal 50.0, which makeRuleString trims
				// to "50"; a non-numeric value makes BigDecimal throw NumberFormatException.
				if(tmp.getJtblz()!=null&&tmp.getJtblz().equals("passport")){//护照类型特殊处理
					BigDecimal bd = new BigDecimal(tmp.getParavalue());
					BigDecimal b100= new BigDecimal(100);
					String res1 = tmp.makeRuleString((bd.multiply(b100))+"");
					sb.append("{name:'paravalue',value:'"+res1+"'},");
				}else{
					sb.append("{name:'paravalue',value:'"+WebUITools.escapeJs(tmp.getParavalue())+"'},");
				}
			}
			// Drops the comma left after the last entry.
			res = sb.substring(0, sb.length()-1);
		}else
			res = sb.toString();
		
		res+="]";
		return res;
	}
	
	/**
	 * @desc 规则string分析
	 * @param cond
	 * @return
	 */
	public String makeRuleString(String cond) {
		String R = "";
		String Object = cond;
		if (Object.indexOf(".") > 0) {
			String[] OB = Object.split("\\.");
			if(OB.length>1){
				String xsd = OB[1];
				int len = xsd.length();
				for(;len>0;len--){
					if(!xsd.substring(len-1).equals("0"))
						break;
					xsd = xsd.substring(0, len-1);
				}
				if(xsd.equals(""))
					R = OB[0];
				else
					R = OB[0]+"."+xsd;
			}else{
				R = OB[0];
			}
		} else {
			R = Object.replaceAll("\\.", "");
		}
		return R;
	}
}
