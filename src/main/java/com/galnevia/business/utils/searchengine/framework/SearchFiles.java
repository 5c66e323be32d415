/*
 * Builds a Lucene query from optional file search criteria, runs it against the index whose
 * directory comes from the FileIndexPath configuration parameter, and returns a page of matching
 * documents. search turns each null argument into an empty string, and each non-empty criterion
 * becomes one required clause of a single BooleanQuery, so a hit must satisfy every criterion
 * given. Hits are sorted by modifydate, cut to the window beginning at start, and reduced to one
 * document per filename. The reader and searcher are opened on each call and closed in a finally
 * block, and main runs one sample content search and prints the stored fields.
 */
package com.galnevia.business.utils.searchengine.framework;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.FilterIndexReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.RangeQuery;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

/**
 * 文件搜索类
 * 支持的查询条件包含：<br>
 *    文件名、
 *     内容、
 *     文件类型、
 *     范围对象、
 *     关联对象、
 *     状态、
 *     创建者
 *     创建时间区间
 */
public class SearchFiles {
    /**
     * Overwritten from configuration at the start of every search call; if that lookup fails, the
     * value left by the previous call (initially empty) is used as the index path.
     */
    String rootFileIndex = "";
    String rootFileData = "";
    
    public SearchFiles() {}    

    /**
     * 文件搜索
     * @param strFileName String 文件名的关键字
     * @param strFileCont String 文件内容的关键字
     * @param strScope String 文件所属范围对象
     * @param strRela String 文件所关联的对象
     * @param strFileType String 文件类型
     * @param strFiletatus String 文件状态
     * @param strSize String 文件大小大于或小于（例如：">200"，"<200"）
     * @param createTimeBeg String 文件创建日期范围的起始 (yyyy-MM-dd)
     * @param createTimeEnd String 文件创建日期范围的终止 (yyyy-MM-dd)
     * @param creator String 文件创建人
     * @param start int 搜索的文件的起始下标
     * @param maxHits int 需要返回的最大文件数目
     * @return List 搜索得到的文件的信息列表
     */
    public List search(String strFileName, String strFileCont, String strScope, String strRela,
                       String strFileType, String strFiletatus, String strSize,
                       String createTimeBeg, String createTimeEnd, String creator,
                       int start, int maxHits) {
        // Holds the Lucene Document objects themselves, and stays empty if any step below throws
        // before hits are read.
        List resulList = new ArrayList();

        // When non-null, the reader is wrapped in OneNormsReader so scoring uses this one field's
        // norms for every field.
        String field = null; // 只读取该字段 norms 的字段名


        // 参数初始化
        if (strFileName == null) {
            strFileName = "";
        }
        if (strFileCont == null) {
            strFileCont = "";
        }
        if (strScope == null) {
            strScope = "";
        }
        if (strRela == null) {
            strRela = "";
        }
        if (strFileType == null) {
            strFileType = "";
        }
        if (strFiletatus == null) {
            strFiletatus = "";
        }
        if (strSize == null) {
            strSize = "";
        }
        if (creator == null) {
            creator = "";
        }
        if (createTimeBeg == null) {
            createTimeBeg = "";
        }
        if (createTimeEnd == null) {
            createTimeEnd = "";
        }
        
        //获得存放索引的路径
        try {
            // A SystemConfigException is only printed; the search then continues with whatever
            // rootFileIndex already holds.
            rootFileIndex = Environment.getInstance().getParameter("FileIndexPath").getValue();
        } catch (SystemConfigException ex3) {
            ex3.printStackTrace();
        }


        IndexReader reader = null;
        Searcher searcher = null;
        try {
            reader = IndexReader.open(rootFileIndex);
            if (field != null) {
                reader = new OneNormsReader(reader, field);
            }
            searcher = new IndexSearcher(reader);
            Analyzer analyzer = new StandardAnalyzer();

            // 组成 Lucene 查询语句
            BooleanQuery boolQuery = new BooleanQuery();


            // The AND default operator means every word of the keyword text must occur in
            // filename; for example "annual report" requires both terms rather than either.
            if (!strFileName.equals("")) {
                QueryParser parser = new QueryParser("filename", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(strFileName);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            if (!creator.equals("")) {
                QueryParser parser = new QueryParser("modifyperson", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(creator);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            if (!strFileCont.equals("")) {
                QueryParser parser = new QueryParser("contents", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(strFileCont);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            // Comma-separated ids become one OR group, so a file matches if its scopeobj holds any
            // listed id. For "a,b" the loop builds " OR a OR b", substring(3) drops the leading "
            // OR" to give " a OR b", and trimming and wrapping give " (a OR b) ". Input with no
            // tokens, such as ",", leaves an empty string, so substring(3) throws and the outer
            // catch returns an empty list.
            if (!strScope.equals("")) {
                StringTokenizer st = new StringTokenizer(strScope, ",");
                String querySubSql = new String("");
                while (st.hasMoreElements()) {
                    String scopeId = (String) st.nextElement();
                    querySubSql += " OR " + scopeId;
                }
                querySubSql = querySubSql.substring(3);
                querySubSql = " (" + querySubSql.trim() + ") ";

                QueryParser parser = new QueryParser("scopeobj", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(querySubSql);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            // Same OR-group construction as the scope criterion, applied to relateobj.
            if (!strRela.equals("")) {
                StringTokenizer st = new StringTokenizer(strRela, ",");
                String querySubSql = new String("");
                while (st.hasMoreElements()) {
                    String relationId = (String) st.nextElement();
                    querySubSql += " OR " + relationId;
                }
                querySubSql = querySubSql.substring(3);
                querySubSql = " (" + querySubSql.trim() + ") ";

                QueryParser parser = new QueryParser("relateobj", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(querySubSql);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            // Same OR-group construction, applied to filetype, so a file of any listed type
            // matches.
            if (!strFileType.equals("")) {

                StringTokenizer st = new StringTokenizer(strFileType, ",");
                String querySubSql = new String("");
                while (st.hasMoreElements()) {
                    String typeid = (String) st.nextElement();
                    querySubSql += " OR " + typeid;
                }
                querySubSql = querySubSql.substring(3);
                querySubSql = " (" + querySubSql.trim() + ") ";
                QueryParser parser = new QueryParser("filetype", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(querySubSql);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            // Same OR-group construction, applied to filestatus.
            if (!strFiletatus.equals("")) {
                StringTokenizer st = new StringTokenizer(strFiletatus, ",");
                String querySubSql = new String("");
                while (st.hasMoreElements()) {
                    String statusId = (String) st.nextElement();
                    querySubSql += " OR " + statusId;
                }
                querySubSql = querySubSql.substring(3);
                querySubSql = " (" + querySubSql.trim() + ") ";
                QueryParser parser = new QueryParser("filestatus", analyzer);
                parser.setDefaultOperator(QueryParser.AND_OPERATOR);
                Query query = parser.parse(querySubSql);
                boolQuery.add(query, BooleanClause.Occur.MUST);
            }

            // The first character is the comparison sign and the rest is the number, left-padded
            // with zeros to ten characters so that term order, which compares strings, agrees with
            // numeric order. For "<200" the bound becomes "0000000200" and the inclusive range
            // runs from "0000000000" up to it.
            if (!strSize.equals("")) {
                RangeQuery rangeQuery = null;
                String size = strSize.substring(1);
                while (size.length() < 10) {
                    size = "0" + size;
                }

                if (strSize.startsWith("<")) {
                    rangeQuery =
                        new RangeQuery(new Term("size", "0000000000"), new Term("size", size),
                                       true);

                }
                // For ">200" the padded "0000000200" becomes the inclusive lower bound, with the
                // upper bound built from 1024 * 1024 * 1024.
                if (strSize.startsWith(">")) {
                    rangeQuery =
                        new RangeQuery(new Term("size", size),
                                       new Term("size", String.valueOf(1024 * 1024 * 1024)), true);
                }
                boolQuery.add(rangeQuery, BooleanClause.Occur.MUST);
            }

            // A date range is added only when both ends are given, so a single bound adds nothing.
            // Removing hyphens turns yyyy-MM-dd into yyyyMMdd, and both end terms are included in
            // the range.
            if (!createTimeBeg.equals("") && !createTimeEnd.equals("")) {
                RangeQuery rangeQuery = new RangeQuery(new Term("modifydate",
                    createTimeBeg.replaceAll("-", "")),
                    new Term("modifydate", createTimeEnd.replaceAll("-", "")), true);
                boolQuery.add(rangeQuery, BooleanClause.Occur.MUST);
            }


            // 执行搜索查询
            Hits hits = searcher.search(boolQuery, new Sort(new SortField[]{new SortField("modifydate")}));

            // 提取查询得到的文件信息（同一文件名只保留一条）
            for (int i = 0; i < hits.length(); i++) {
                // Hits arrive in ascending modifydate order, and only positions start to start +
                // maxHits - 1 are kept; for start 10 and maxHits 10 that is positions 10 to 19.
                // Hits outside the window are skipped without loading their documents.
                if (i < start || i >= (start + maxHits)) {
                    continue;
                }
                Document doc = hits.doc(i);
                // Each hit in the window is compared with every kept document and added only if
                // none has the same filename, so the first one in sort order wins. Because
                // duplicates are removed after the window is cut, the list can hold fewer than
                // maxHits entries.
                Boolean isAdd = true;
                for (int j = 0; j < resulList.size(); j++) {
                    if (((Document) resulList.get(j)).get("filename").equals(doc.get("filename"))) {
                        isAdd = false;
                    }
                }
                if (isAdd) {
                    resulList.add(doc);
                }
            }
        } catch (Exception e) {
            // Any parse, index or I/O error is printed, and the documents gathered so far are
            // returned.
            e.printStackTrace();
        } finally {
            try {
                // The searcher is closed before the reader it was built on, and the null checks
                // cover a failure while opening either one.
                if (searcher != null) {
                    searcher.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resulList;
    }

    public static void main(String[] args) {
        // Sample run with only a content keyword, taking the first ten hits and printing each
        // stored field after its name.
        SearchFiles test = new SearchFiles();
        List resList = test.search("", "项目背景", "", "", "", "", "", "", "", "",
                                       0, 10);
        
        for(int i=0;i<resList.size();i++){
            Document doc = (Document)resList.get(i);
            System.out.println("fileName"+doc.get("filename"));
            System.out.println("size"+doc.get("size"));
            System.out.println("scopeobj"+doc.get("scopeobj"));
            System.out.println("relateobj"+doc.get("relateobj"));
            System.out.println("modifydate"+doc.get("modifydate"));
            System.out.println("modifyperson"+doc.get("modifyperson"));
            System.out.println("contents"+doc.get("contents"));
            System.out.println("filetype"+doc.get("filetype"));
            System.out.println("filestatus"+doc.get("filestatus"));

            System.out.println("====================================");                        
        }
    }

    /**
     * Inner class that returns the norms of a single field for every requested field.
     *
     */
    private static class OneNormsReader extends FilterIndexReader {
        /**
         * Name of the field whose norms are returned no matter which field is asked for.
         */
        private String field;

        public OneNormsReader(IndexReader reader, String field) {
            super(reader);
            this.field = field;
        }

        /**
         * The argument is ignored, and the wrapped reader in is always queried for the stored
         * field.
         */
        public byte[] norms(String field) throws IOException {
            return in.norms(this.field);
        }
    }

}
