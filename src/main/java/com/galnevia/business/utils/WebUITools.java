/*
 * Renders a scorecard tree as HTML table rows appended to a caller-supplied StringBuffer.
 * treeTable walks one level of a HashTree and checks the root tree for the entry's key plus "/" to
 * choose a leaf row or a branch row. A branch row recurses into its subtree with the extended
 * path, so rows come out depth-first. getInputTypeSelect fills each row's score cell, using ids
 * that share a prefix built from the parent path. escapeHtml and escapeJs escape text for HTML and
 * for quoted script strings.
 */
package com.galnevia.business.utils;

import com.galnevia.business.utils.collection.HashTree;
import com.galnevia.process.wbs.scorecard.vo.PjScoreCardVO;

import java.util.Iterator;
import java.util.Map;

public class WebUITools {
	/**
	* 把HashTree转变成html树形结构
	* @param tree 需要变化的树(已经是当前用户所能看到的树)
	* @param preFatherPath 父节点路径，根目录为空
	* @param sb 输出的html
	 */
    public static void treeTable(HashTree tree,String preFatherPath,StringBuffer sb) {
    	// Every lookup goes to the root tree, not the current subtree: it holds each item's value
    	// under its full path, and the child subtree under that path plus "/".
    	HashTree Tree = tree.getRoot();
    	String fathersign = "/";
    	String firstSign = "";
    	String backColor = "#ffffff";
    	Iterator it = tree.getContents();
    	PjScoreCardVO vo = null;
    	while(it.hasNext()) {
    		Map.Entry  map = (Map.Entry)it.next();
    		Object v = map.getValue();
    		String key = preFatherPath + map.getKey();
    		/*
    		  * 比较复杂那个用处是处理当选中那一行时所要显示的区别行号的脚本，如 a_b_c ,当前节点为 b ,要得到的当前节点id,
    		  */
    		 
    		  String scoreId = "";
    		  
    		  // Turns the parent path into an id segment, e.g. "a/b/" loses its trailing slash and
    		  // becomes "a_b"; a null or empty parent path leaves it empty.
    		  if(preFatherPath!=null&&preFatherPath.length()>0){  
    		    scoreId = preFatherPath.substring(0,preFatherPath.length()-1);
    		    scoreId = scoreId.replaceAll("/","_");
    		  }  
    		  
    		/* 以下内容功能  如：key为/a/b/c,要得到树那层深度，得到3；
    		  * 此代码的功能是为treetable找规律时所用
    		  */
    		  char keyChars[] = key.toCharArray();
    		  int cId=0;  //那层
    		  // Depth is the count of '/' in the full key, e.g. "a/b/c" gives 2 and a key without
    		  // slashes gives 0.
    		  for(int i=0;i<keyChars.length;i++){
    		    if(keyChars[i] == '/'){
    		      cId = cId + 1;
    		    }
    		  }
    		  /* 功能结束 */
    		
    		String name = key + fathersign;
    		// No subtree under key + "/" means no children, so the item gets a leaf row and its
    		// value comes straight from the iterated entry.
    		if(Tree.get(name)==null){
    			vo = (PjScoreCardVO)v;
    			sb.append("<TR bgcolor=\""+backColor+"\" class=outList onmouseover=\"this.className="+"'moveList'"+"\"");
    			sb.append(" onmouseout=\""+"this.className="+"'outList'"+"\""+" bgColor=#f5f5f5>");
    			sb.append("<TD>");
    			sb.append("<TABLE cellSpacing=0 cellPadding=0 border=0>");
    			sb.append("<TBODY>");
    			sb.append("<TR>");
    			sb.append("<TD noWrap>");
    			//重要内容 追入空格像树形那样体现深度。
    			sb.append("<img src=\"/project/images/menu_blank.gif\">");
    			// The indent is one blank image and then cId-1 bar images, e.g. depth 2 gives a
    			// blank plus one bar, and depth 0 or 1 gives only the blank.
    			for(int a = cId-1;a>0;a--){//减1 的意思是到上一层，相对于当前层没变化
    				sb.append("<img src=\"/project/images/menu_bar.gif\">");
    			}
    			sb.append("<IMG height=18 src=\"/project/images/menu_tee.gif\">"+"<IMG alt='"+escapeHtml(vo.getCfgDescription())+
    					"' height=18 src=\"/project/images/tree/folderopen.gif\">"+
    				"</td><td><A title='"+escapeHtml(vo.getItemName())+"'>"+escapeHtml(vo.getItemName())+"</A></TD>"+
    				"</TD>");
    			sb.append("</TR>");
    			sb.append("</TBODY>");
    			sb.append("</TABLE>");
    			sb.append("");
    			sb.append("</TD>");
    			// Ids look like percent_a_b_12, so rows under the same parent share the a_b part;
    			// getInputTypeSelect builds its input ids from the same scoreId.
    			sb.append("<TD><p id='percent_"+scoreId+"_"+vo.getScoreitemId()+"'>"+vo.getWorkpercent()+"%</p></TD>");
    			sb.append("<TD><p id='totalscore_"+scoreId+"_"+vo.getScoreitemId()+"'>"+vo.getTotalscore()+"</p></TD>");
    			sb.append("<TD>");
    			  //调用打分类型
    			 WebUITools.getInputTypeSelect(sb,vo,scoreId);
    			sb.append("</TD>");
    			sb.append("<TD><INPUT name='remark"+vo.getScoreitemId()+"' value='"+escapeHtml(vo.getRemark())+"' class=row2 onblur=\"inputBlur(this,'#f5f5f5')\"");
    			sb.append(" onfocus=inputFocus(this) name=supBugdescription></TD>"); 
    			sb.append("</TR>");
    			sb.append(firstSign+"\r\n");
    		}else{
    			String fatherPath = key + fathersign;
    			// A branch takes its own value from the root tree under its path without the
    			// trailing slash, not from the iterated entry.
    			vo = (PjScoreCardVO)Tree.get(fatherPath.substring(0, fatherPath.length()-1));
    			sb.append("<TR bgcolor=\"" + backColor + "\" class=outList onmouseover=\"this.className="+"'moveList'"+"\"");
    			sb.append(" onmouseout=\""+"this.className="+"'outList'"+"\""+" bgColor=#f5f5f5>");
    			sb.append("<TD>");
    			sb.append("<TABLE cellSpacing=0 cellPadding=0 border=0>");
    			sb.append("<TBODY>");
    			sb.append("<TR>");
    			sb.append("<TD noWrap>");
    			// Unlike a leaf, a branch at depth 0 gets no blank image; from depth 1 on its
    			// indent matches the leaf rule.
    			if(cId>0){
    				sb.append("<img src=\"/project/images/menu_blank.gif\">");
    			}
    			for(int a=1;a<cId;a++){
    				sb.append("<img src=\"/project/images/menu_bar.gif\">");
    			}
    			// The onclick passes s plus the scoreitemId, which is the id of the SPAN opened
    			// below around this item's child rows.
    			sb.append("<IMG style=\"CURSOR: hand\""+
    					" onclick=\"foldOrExtend( s"+vo.getScoreitemId()+")\" height=18" +
    					" src=\"/project/images/menu_tee_minus.gif\"  border=no>"+
    					"<IMG alt='"+escapeHtml(vo.getCfgDescription())+
    					"' height=18 src=\"/project/images/tree/folderopen.gif\"></TD><TD><A title='"+escapeHtml(vo.getItemName())+"'>"+escapeHtml(vo.getItemName())+"</A></TD>"+
    					"</TD>");
    			sb.append("</TR>");
    			sb.append("</TBODY>");
    			sb.append("</TABLE>");
    			sb.append("");
    			sb.append("</TD>");
    			sb.append("<TD><p id='percent_"+scoreId+"_"+vo.getScoreitemId()+"'>"+vo.getWorkpercent()+"%</p></TD>");
    			sb.append("<TD><p id='totalscore_"+scoreId+"_"+vo.getScoreitemId()+"'>"+vo.getTotalscore()+"</p></TD>");
    			sb.append("<TD>");
    			  //调用打分类型
    			 WebUITools.getInputTypeSelect(sb,vo,scoreId);
    			 sb.append("</TD>");
    			  sb.append("<TD><INPUT name='remark"+vo.getScoreitemId()+"' value='"+escapeHtml(vo.getRemark())+"' class=row2 onblur=\"inputBlur(this,'#f5f5f5')\"");
    			  sb.append(" onfocus=inputFocus(this) name=supBugdescription></TD>"); 
    			sb.append("</TR>"+"\r\n");
    			sb.append("<SPAN id=s"+vo.getScoreitemId()+">"+"\r\n");
    			// The children's rows go into the same buffer inside the SPAN. The subtree and the
    			// slash-terminated path are passed on, so the children's keys and scoreId extend
    			// this item's path.
    			WebUITools.treeTable((HashTree)Tree.get(fatherPath),fatherPath,sb);
    			sb.append("</SPAN>"+"\r\n");
    		}
    		if(!it.hasNext()){
    			scoreId = "";
    		}
    	}
    }
    /*
	 * 根据传入的score,total,inputtype,isLever得出打分在页面上的显示
	 */
    
    private static void getInputTypeSelect(StringBuffer sb,PjScoreCardVO vo,String scoreId) {
    	String idPrefix;
    	int type = vo.getInputtype();
    	/*
		 *在本方法里的id="input_"+id
		 *说明开头的"_"的重要性
		 */
    	if(scoreId!=null&&scoreId.length()>0){
	       	 idPrefix = "_"+scoreId;
	       	idPrefix = idPrefix + "_";
	       	 }else{
	       		idPrefix = "_";
	       	 }
    	// Type 1 with scoring allowed becomes a drop-down: map keys are the labels and map values
    	// are the option values. The values must be numeric strings, since they are cast and
    	// parsed as floats, and the one equal to the score is preselected.
    	if(type==1&&vo.getIsLever()){//1,代表为下拉打分,true,代表可以打分;
       		  Map m = vo.getList();
       		  sb.append("<SELECT onchange=\"cal( '"+scoreId+"' );\" class='input' style=\"width:100%\" name='score"+vo.getScoreitemId()+"' id='input"+idPrefix+vo.getScoreitemId()+"'>");
       		  for(Iterator it = m.entrySet().iterator();it.hasNext();){
       			  Map.Entry ey = (Map.Entry)it.next();
       			  sb.append("<OPTION value=").append(ey.getValue());
       			  if(Float.parseFloat((String)ey.getValue())==vo.getScore()){
       				  sb.append(" selected");
       			  }
       			  sb.append(">"+escapeHtml(ey.getKey())+"</OPTION>");
       		  }
       		  sb.append("</SELECT>");
          }else if(vo.getIsLever()){//判断打分权限 
        	 // For free entry, the onchange script caps the typed value at the item's total score
        	 // before calling cal with the parent's scoreId.
        	 sb.append("<INPUT onchange=\"if(this.value>"+vo.getTotalscore()+"){alert('填报数值大于上限');this.value="+vo.getTotalscore()+";} cal( '"+scoreId+"' );\" id='input"+idPrefix+vo.getScoreitemId()+"' name='score"+vo.getScoreitemId()+"' class=row1 onblur=\"inputBlur(this,'#f5f5f5')\"");
             sb.append("onfocus=inputFocus(this) value="+vo.getScore()+" >");
          }else{//不可打分，只读显示
        	  // Read-only items use the id prefix inputread instead of input.
        	  sb.append("<INPUT onchange=\"cal( '"+scoreId+"' );\" readonly id='inputread"+idPrefix+vo.getScoreitemId()+"' name='score"+vo.getScoreitemId()+"' class=row1 onblur=\"inputBlur(this,'#f5f5f5')\"");
              sb.append("onfocus=inputFocus(this) value="+vo.getScore()+" >"); 
          }
    }

    /*
     * 对输出到html中的文本进行转义
     */
    public static String escapeHtml(Object value) {
    	// String.valueOf turns null into the text "null". Each of & < > " ' is replaced by its
    	// entity, and every other character is copied unchanged.
    	String s = String.valueOf(value);
    	StringBuffer out = new StringBuffer(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    			case '&': out.append("&amp;"); break;
    			case '<': out.append("&lt;"); break;
    			case '>': out.append("&gt;"); break;
    			case '"': out.append("&quot;"); break;
    			case '\'': out.append("&#39;"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }

    /*
     * 对输出到脚本字符串（单引号或双引号内）中的文本进行转义
     */
    public static String escapeJs(Object value) {
    	// A null value is written as the text "null".
    	String s = String.valueOf(value);
    	StringBuffer out = new StringBuffer(s.length());
    	for (int i = 0; i < s.length(); i++) {
    		char c = s.charAt(i);
    		switch (c) {
    			case '\\': out.append("\\\\"); break;
    			case '\'': out.append("\\'"); break;
    			case '"': out.append("\\\""); break;
    			case '\n': out.append("\\n"); break;
    			case '\r': out.append("\\r"); break;
    			// Angle brackets become unicode escapes so the output holds no literal tag text
    			// such as a closing script tag. U+2028 and U+2029 are escaped because script
    			// source can treat them as line breaks.
    			case '<': out.append("\\u003c"); break;
    			case '>': out.append("\\u003e"); break;
    			case '\u2028': out.append("\\u2028"); break;
    			case '\u2029': out.append("\\u2029"); break;
    			default: out.append(c);
    		}
    	}
    	return out.toString();
    }
}
