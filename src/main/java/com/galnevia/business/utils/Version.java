/*
 * Produces the next revision label from the current one. makeNewVersion uses getLastStr to split
 * the label into a prefix and the trailing run of same-class characters: digits, capitals or
 * lower-case letters. NextLetter then raises that run, digits as a BigInteger plus one and letters
 * as a base-26 counter over arrUpper or arrLower with carry. The label's last character picks the
 * alphabet: a capital selects arrUpper and anything else arrLower. The no-argument makers return
 * the fixed labels "0" and "1".
 */
package com.galnevia.business.utils;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能：生成版本（项目或图纸），支持按字母顺序升级，可支持数字，包括字母。
 */
public class Version {
	private static char arrUpper[] = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
			'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
			'V', 'W', 'X', 'Y', 'Z' };
	
	private static char arrLower[] = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
		'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u',
		'v', 'w', 'x', 'y', 'z' };

	private static String patternStartUpper = "[A-Z]*";	//设置开始匹配大写字母
	private static String patternStartLower = "[a-z]*";	//设置开始匹配小写字母
	/**
	 * Matches one or more digits; the optional group adds nothing beyond that.
	 */
	private static String patternStartNum = "[0-9]+([0-9]+)?";	//设置开始大数字
	private BigInteger bigInc = new BigInteger("1");
	private String END = "end";
	private String START = "start";
	private String VER_START = "0";
	private String VER_NEW = "1";

	/**
	 * 取得起始版本
	 * @return "0"
	 */
	public String makeStartVersion(){
		return VER_START;
	}

	/**
	 * 始次版本
	 * @return "1"
	 */
	public String makeNewVersion(){
		return VER_NEW;
	}

	/**
	 * 目前版本向下升级
	 * @param ver 待升级的版本
	 * @return 升级后的新版本
	 */
	public String makeNewVersion(String ver) {
		// Null or empty input starts at "1". Examples: "A" gives "B", "AZ" gives "BA", "Z" gives
		// "AA", "ab" gives "ac" and "1.9" gives "1.10".
		if(ver == null || ver.length()==0) return VER_NEW;
		String lastChar = ver.substring(ver.length()-1, ver.length());
		char[] arr=null;
		// Only the final character picks the alphabet, so a digit or any other character selects
		// arrLower, which a digit run never uses.
		if(Pattern.compile(patternStartUpper).matcher(lastChar).matches()){
			arr = arrUpper;
		}else{
			arr = arrLower;
		}
		Map map = getLastStr(ver);
		String last = map.get(END).toString();
		String start =  map.get(START).toString();
		return start + NextLetter(last,arr);
	}

	/**
	 * 将版本拆分为末尾同类字符段(END)与其前缀(START)
	 */
	private Map getLastStr(String s){
		Map map = new HashMap();
		String start = s;
		char[] c = s.toCharArray();
		StringBuffer end = new StringBuffer("");
		Pattern p = Pattern.compile(patternStartNum);
		Pattern up = Pattern.compile(patternStartUpper);
		Pattern lw = Pattern.compile(patternStartLower);
		String le = s.substring(s.length()-1,s.length());
		Matcher m = p.matcher(le);
		Matcher um = up.matcher(le);
		Matcher lm = lw.matcher(le);
		boolean result = m.matches();
		boolean uper = um.matches();
		boolean lowwer = lm.matches();
		//如果是整数，向前匹配整数
		if(result){
			for(int i=c.length-1;i>=0;i--){
				if(p.matcher(String.valueOf(c[i])).matches()){
					end.append(c[i]);
					//去掉最后一个字符
					start = start.substring(0,start.length()-1);
				}else{
					break;
				}
			}
		//如果是大写字母，向前匹配大写字母
		}else if(uper){
			for(int i=c.length-1;i>=0;i--){
				if(up.matcher(String.valueOf(c[i])).matches()){
					end.append(c[i]);
					//去掉最后一个字符
					start = start.substring(0,start.length()-1);
				}else{
					break;
				}
			}
		//如果是小写字母，向前匹配小写字母
		}else if(lowwer){
			for(int i=c.length-1;i>=0;i--){
				if(lw.matcher(String.valueOf(c[i])).matches()){
					end.append(c[i]);
					//去掉最后一个字符
					start = start.substring(0,start.length()-1);
				}else{
					break;
				}
 			}
		}
		map.put(END, end.reverse().toString());
		map.put(START, start);
		return map;
	}
	
	/**
	 * Returns the position of letter in arr, or arr.length (26) when it is absent.
	 */
	private int LetterIndex(char letter,char[] arr){
		int i=0;
		for(i=0;i<arr.length;i++){
			if(letter==arr[i]){
				break;
			}
		}
		return i;
	}
	
	//返回下一个版本串：数字加1，字母按arr（26个字母组成的数组）进位
	private String NextLetter(String s,char[] arr){
		boolean result = Pattern.compile(patternStartNum).matcher(String.valueOf(s)).matches();
		if(result){
			return String.valueOf(new BigInteger(s).add(bigInc));
		}else{
			char[] c = s.toCharArray();
			// num holds the letter indexes least significant first, plus one spare slot for a
			// carry; slots still at -1 are skipped when the label is rebuilt.
			int[] num = new int[c.length+1];
			for(int j=0;j<num.length;j++){
				num[j] = -1;
			}
			int i=0;
			for(int j=c.length-1;j>=0;j--){
				num[i]= LetterIndex(c[j],arr);
				i++;
			}
			int pos = 0;
			// Adds one to the lowest slot and carries while a slot reaches 26: "AZ" gives [25, 0],
			// then [26, 0]; the 26 wraps to 0 and the next slot becomes 1, read back as "BA". A
			// carry out of the top turns the spare -1 into 0, an extra A, so "Z" becomes "AA".
			num[pos] = num[pos]+1;
			while(num[pos]%26==0 && pos < c.length){
				num[pos] = num[pos]%26;
				pos = pos+1;
				if(num[pos-1]==0){
					num[pos] = num[pos]+1;
				}
			}
			String out = "";
			// The label is rebuilt from the most significant slot down.
			for(i=num.length-1;i>=0;i--){
				if(num[i]>=0){
					out = out+ arr[num[i]];
				}
			}
			return out.toString();
		}
	}
}
