/*
 * Reads a help index from the spreadsheet help.xls in a given directory with the jxl library and
 * turns it into text for a web page. From the first sheet it builds a nested tree of nodes, and
 * from the second a comma-joined list of JSON search entries. Each reader matches columns by the
 * header text in row 0 (ID, NAME, PAGE, PARENTID) and reads data from row 1 on. Each one closes
 * the workbook and stream in finally. readExcel groups rows by parent id and hands the groups to
 * treeStr, which recurses through them, and readXml returns TreeTable.xml from the same directory
 * as text.
 */
package com.galnevia.web.utils;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.business.utils.XMLUtils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import net.sf.json.util.JSONUtils;

import org.jdom.Document;

public class ReadHelp {
    /**
     * Builds the tree text for sheet 0: the top level is the group of rows whose PARENTID is "0",
     * and each node's children are the rows whose PARENTID equals its ID, kept in sheet order.
     */
    public String readExcel(String path) throws Exception {
       String result = "";
       InputStream in = null;
       in = new FileInputStream(path+"/help.xls");
       Sheet sheet = null;
       int rows = 0;
       Workbook workbook = null;
       String id = "";
       String name = "";
       String parentid = "";
       String page="";
       Cell cell = null;
       PageVO pagevo = null;
       ArrayList list = null;
       // Maps each parentid string to the list of PageVO rows under it; rows with a blank PARENTID
       // share one group keyed by the empty string.
       HashMap map = new HashMap();
       try {
           workbook = Workbook.getWorkbook(in);
           sheet = workbook.getSheet(0);
           rows = sheet.getRows();
           for(int i = 1 ; i < rows; i++){
               pagevo = new PageVO();
               // Reset per row so a column missing from a short row reads as empty instead of
               // keeping the previous row's value.
               id = "";
               name = "";
               parentid = "";
               page="";
               // Only the first four columns are examined; the header cell in row 0 decides which
               // field each column fills, so the columns may appear in any order.
               for(int k = 0 ; k < 4; k++){
                   cell = sheet.getCell(k, 0);
                   Cell tempcell[] = sheet.getRow(i);
                   // getRow may return fewer cells than the header has, so indexes past its length
                   // are skipped and that field stays empty.
                   if(k < tempcell.length){
                       if(cell.getContents().equals("ID")){
                           id = tempcell[k].getContents().trim();
                       }else if(cell.getContents().equals("NAME")){
                           name = tempcell[k].getContents().trim();
                       }else if(cell.getContents().equals("PAGE")){
                           page = tempcell[k].getContents().trim();
                       }else if(cell.getContents().equals("PARENTID")){
                           parentid = tempcell[k].getContents().trim();
                       }
                   }
               }
               pagevo.id = id;
               pagevo.name = name;
               pagevo.parentid = parentid;
               pagevo.page = page;
               // Appends to the existing sibling group, or starts a new group for a parent id seen
               // for the first time.
               if(map.containsKey(parentid)){
                   list = (ArrayList)map.get(parentid);
                   list.add(pagevo);
                   map.put(parentid,list);
               }else{
                   list = new ArrayList();
                   list.add(pagevo);
                   map.put(parentid,list);
               }
           }
           if(!map.isEmpty() && map.size()>0){
               list = (ArrayList)map.get("0");
               result = treeStr(list,map);
           }
       }catch (Exception ex) {
           ex.printStackTrace();
           // The rethrown Exception carries only the message, so callers see neither the original
           // exception type nor its stack.
           throw new Exception(ex.getMessage());
       }finally {
           if(workbook != null){
               workbook.close();
           }
           // The stream is opened before try, so it is non-null here; the workbook is closed
           // before it.
           in.close();
       }
       return result;
    }
    
    /**
     * Renders one PageVO in the same format treeStr uses: a non-leaf with children from treeStr
     * when map holds a group under the node's id, otherwise a leaf. The name goes through
     * WebUITools.escapeJs, while id and page are joined with "__", so id 5 and page intro.htm give
     * '5__intro.htm'.
     */
    public String childStr(PageVO pagevo,HashMap map){
        String str = "";
        String childstr = "";
        if(map.containsKey(pagevo.id)){
            childstr = treeStr((ArrayList)map.get(pagevo.id),map);
            str = "{'text':'"+WebUITools.escapeJs(pagevo.name)+"','id':'"+pagevo.id+"__"+pagevo.page+"','leaf':false,'children':["+childstr+"]}";
        }else{
            str = "{'text':'"+WebUITools.escapeJs(pagevo.name)+"','id':'"+pagevo.id+"__"+pagevo.page+"','leaf':true}";
        }
        return str;
    }
    
    /**
     * Renders a sibling list as comma-joined node objects with single-quoted keys, and an empty
     * list gives "". Each node whose id is also a parent key recurses into map, so the parent
     * links must form a tree; a row whose ID equals its own PARENTID would recurse without end.
     * Rows A(id 1, parent 0) and B(id 2, parent 1) give
     * {'text':'A',...,'leaf':false,'children':[{'text':'B',...,'leaf':true}]}.
     */
    public String treeStr(ArrayList list,HashMap map){
        PageVO pagevo = null;
        String str = "";
        String realstr = "";
        String text = "";
        String allstr = "";
        String childstr = "";
        for(int i = 0 ; i < list.size(); i++){
            text = "";
            pagevo = (PageVO)list.get(i);
            if(map.containsKey(pagevo.id)){
                childstr = treeStr((ArrayList)map.get(pagevo.id),map);
                text = "{'text':'"+WebUITools.escapeJs(pagevo.name)+"','id':'"+pagevo.id+"__"+pagevo.page+"','leaf':false,'children':["+childstr+"]}";
            }else{              
                text = "{'text':'"+WebUITools.escapeJs(pagevo.name)+"','id':'"+pagevo.id+"__"+pagevo.page+"','leaf':true}";
            }
            // The first node gets no separator and later ones a leading comma; the result itself
            // has no enclosing brackets.
            if(str.equals("")){
                str = text;
            }else{
                str += ","+text;
            }
        }
        realstr = str;
        return realstr;
    }
    
    /**
     * Flattens sheet 0 into strings "id__page__parentid", such as "3__faq.htm__1". The NAME column
     * is ignored, and rows with a blank ID or PAGE are skipped.
     */
    public ArrayList readExcellist(String path) throws Exception {
        InputStream in = null;
        in = new FileInputStream(path+"/help.xls");
        Sheet sheet = null;
        int rows = 0;
        Workbook workbook = null;
        String id = "";
        String parentid = "";
        String page="";
        Cell cell = null;
        ArrayList list = new ArrayList();      
        try {
            workbook = Workbook.getWorkbook(in);
            sheet = workbook.getSheet(0);
            rows = sheet.getRows();
            for(int i = 1 ; i < rows; i++){
                id = "";
                parentid = "";
                page="";
                for(int k = 0 ; k < 4; k++){
                    cell = sheet.getCell(k, 0);
                    Cell tempcell[] = sheet.getRow(i);
                    if(k < tempcell.length){
                        if(cell.getContents().equals("ID")){
                            id = tempcell[k].getContents().trim();
                        }else if(cell.getContents().equals("PAGE")){
                            page = tempcell[k].getContents().trim();
                        }else if(cell.getContents().equals("PARENTID")){
                            parentid = tempcell[k].getContents().trim();
                        }
                    }
                }
                if (!id.equals("") && !page.equals("")) {
                    list.add(id + "__" + page + "__" + parentid);
                }
                
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        }finally {
            if(workbook != null){
                workbook.close();
            }
            in.close();
        }
        return list;
    }
    
    /**
     * Searches sheet 1, matching its first three header cells against ID, PAGE and NAME. An empty
     * keyid keeps every row with both ID and PAGE, otherwise only rows whose name contains keyid
     * as a case-sensitive substring. Each kept row becomes
     * {"post_id":"id,page","topic_title":name}, with the name quoted by JSONUtils.quote, and
     * entries are joined by commas without brackets.
     */
    public String readExcellist1(String path,String keyid) throws Exception {
        InputStream in = null;
        in = new FileInputStream(path+"/help.xls");
        Sheet sheet = null;
        int rows = 0;
        Workbook workbook = null;
        String id = "";
        String name = "";
        String parentid = "";
        String page="";
        Cell cell = null;
        PageVO pagevo = null;
        ArrayList list = new ArrayList(); 
        StringBuffer result = new StringBuffer("");
        try {
            workbook = Workbook.getWorkbook(in);
            sheet = workbook.getSheet(1);
            rows = sheet.getRows();
            for(int i = 1 ; i < rows; i++){
                id = "";
                name = "";
                parentid = "";
                page="";
                for(int k = 0 ; k < 3; k++){
                    cell = sheet.getCell(k, 0);
                    Cell tempcell[] = sheet.getRow(i);
                    if(k < tempcell.length){
                        if(cell.getContents().equals("ID")){
                            id = tempcell[k].getContents().trim();
                        }else if(cell.getContents().equals("PAGE")){
                            page = tempcell[k].getContents().trim();
                        }else if(cell.getContents().equals("NAME")){
                            name = tempcell[k].getContents().trim();
                        }
                    } 
                }
                if (!id.equals("") && !page.equals("")) {
                    if(keyid.equals("")){
                        pagevo = new PageVO();
                        pagevo.id = id;
                        pagevo.name = name;
                        pagevo.page = page;
                        list.add(pagevo);
                    }else{
                        if(name.indexOf(keyid)>=0){
                            pagevo = new PageVO();
                            pagevo.id = id;
                            pagevo.name = name;
                            pagevo.page = page;
                            list.add(pagevo);
                        }
                    }
                }
            }
            for(int i=0; i<list.size(); i++){
                pagevo = (PageVO) list.get(i);
                // An empty buffer marks the first entry, which gets no leading comma.
                if(result.toString().equals("")){
                    result.append("{\"post_id\":\""+pagevo.id+","+pagevo.page+"\",\"topic_title\":"+JSONUtils.quote(pagevo.name)+"}");
                }
                else{
                    result.append(",{\"post_id\":\"" + pagevo.id+ "," + pagevo.page + "\",\"topic_title\":"+JSONUtils.quote(pagevo.name)+"}");
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        }finally {
            if(workbook != null){
                workbook.close();
            }
            in.close();
        }
        return result.toString();
    }
    /**
     * Reads every row of sheet 1 that has both ID and PAGE into PageVO objects without filtering.
     * Passing the list to readExcelPage gives the same text as readExcellist1, and one read can
     * then be filtered by several keys.
     */
    public ArrayList readExcelAllPage(String path) throws Exception {
        InputStream in = null;
        in = new FileInputStream(path+"/help.xls");
        Sheet sheet = null;
        int rows = 0;
        Workbook workbook = null;
        String id = "";
        String name = "";
        String parentid = "";
        String page="";
        Cell cell = null;
        PageVO pagevo = null;
        ArrayList list = new ArrayList();      
        try {
            workbook = Workbook.getWorkbook(in);
            sheet = workbook.getSheet(1);
            rows = sheet.getRows();
            for(int i = 1 ; i < rows; i++){
                id = "";
                name = "";
                parentid = "";
                page="";
                for(int k = 0 ; k < 3; k++){
                    cell = sheet.getCell(k, 0);
                    Cell tempcell[] = sheet.getRow(i);
                    if(k < tempcell.length){
                        if(cell.getContents().equals("ID")){
                            id = tempcell[k].getContents().trim();
                        }else if(cell.getContents().equals("PAGE")){
                            page = tempcell[k].getContents().trim();
                        }else if(cell.getContents().equals("NAME")){
                            name = tempcell[k].getContents().trim();
                        }
                    } 
                }
                if (!id.equals("") && !page.equals("")){
                    pagevo = new PageVO();
                    pagevo.id = id;
                    pagevo.name = name;
                    pagevo.page = page;
                    list.add(pagevo);
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        }finally {
            if(workbook != null){
                workbook.close();
            }
            in.close();
        }
        return list;
    }

    /**
     * Filters an already read list by keyid and formats it like readExcellist1, without opening
     * any file. An empty keyid matches every entry and, through the short-circuit, never reads the
     * name.
     */
    public String readExcelPage(ArrayList list,String keyid) throws Exception {
        PageVO pagevo = null;
        StringBuffer result = new StringBuffer("");
        try {
            for(int i=0; i<list.size(); i++){
                pagevo = (PageVO) list.get(i);
                if(keyid.equals("") || pagevo.name.indexOf(keyid)>=0){
                    if(result.toString().equals("")){
                        result.append("{\"post_id\":\""+pagevo.id+","+pagevo.page+"\",\"topic_title\":"+JSONUtils.quote(pagevo.name)+"}");
                    }
                    else{
                        result.append(",{\"post_id\":\"" + pagevo.id+ "," + pagevo.page + "\",\"topic_title\":"+JSONUtils.quote(pagevo.name)+"}");
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
            throw new Exception(ex.getMessage());
        }
        return result.toString();
    }
    
    /**
     * Loads TreeTable.xml through XMLUtils and returns it as a string. JDOM's clone makes a deep
     * copy, so getString receives a copy rather than the Document XMLUtils returned, and a null
     * document is passed on as null.
     */
    public String readXml(String path) throws Exception {
         String str = "";
         XMLUtils xmlUtils = new XMLUtils(path+"/TreeTable.xml");
         Document doc = xmlUtils.getDocument();
         if(doc!=null){
             doc = (Document) doc.clone();
         }
         return xmlUtils.getString(doc);
    }
}
