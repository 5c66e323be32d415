/*
 * Keeps a Lucene index of files in step with files on disk. addIndex walks a file or directory
 * tree through indexDocs, which hands each readable regular file and five metadata strings to
 * FileIndexer; it then optimizes and closes the writer. removeIndex deletes documents whose
 * "filename" field equals a file's canonical path, and rebuildAllIndex empties the index directory
 * and writes a new empty index. Each public method first reloads the index location from the
 * "FileIndexPath" configuration parameter into rootFileIndex, and errors are printed rather than
 * thrown.
 */
package com.galnevia.business.utils.searchengine.framework;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;

/**
 * Adds files to and removes files from the Lucene file index.
 */
public class IndexFiles {
    /**
     * Index location used when the "FileIndexPath" lookup throws; each public method overwrites it
     * on a successful lookup, so later calls on the same instance also use the configured path.
     */
    String rootFileIndex = "d:/testindex";

    /**
     * Document root that rebuildAllIndex checks before it clears the index.
     */
    String rootFileData = "";

    /**
     * f may be a single file or a directory tree; the five strings are passed unchanged to the
     * FileIndexer created for every file found under it.
     */
    public void addIndex(File f , String scopeObj,String relateObj,String fileType,String fileStatus,String modifyPerson){
        File docDir = f;
        if (!docDir.exists() || !docDir.canRead()) {
            System.out.println("文档目录'" + docDir.getAbsolutePath() + "' 不存在或者不能读");
        }else{
            //获得系统配置
            try {
                // If the lookup throws, the stack trace is printed and the previous value of
                // rootFileIndex stays in use.
                rootFileIndex = Environment.getInstance().getParameter("FileIndexPath").getValue();
            } catch (SystemConfigException e1) {
                e1.printStackTrace();
            }
            File  indexDir= new File(rootFileIndex); 
            Date start = new Date();
            IndexWriter writer = null;
            try {
                // listFiles gives null when indexDir is missing or not a directory, so both a
                // missing and an empty directory lead to a newly created index; any existing entry
                // means the writer opens in append mode.
                File[] existing = indexDir.listFiles();
                if (existing != null && existing.length > 0) {
                    //index already has been created
                    writer = new IndexWriter(indexDir, new StandardAnalyzer(), false);
                } else {
                    // needs to create a new index
                    writer = new IndexWriter(indexDir, new StandardAnalyzer(), true);
                }
                System.out.println("为目录创建索引 '" + indexDir + "'...");
                indexDocs(writer, docDir,scopeObj,relateObj,fileType,fileStatus,modifyPerson);
    
                System.out.println("开始优化索引...");
                // Segments are merged once, after the whole tree has been added, rather than after
                // each file.
                writer.optimize();
                writer.close();
                // Clearing the reference stops the finally block from closing the writer a second
                // time.
                writer = null;
    
                Date end = new Date();
                System.out.println(end.getTime() - start.getTime() + " total milliseconds");
    
            } catch (Exception e) {
                // Any failure here stops the whole add; the finally block still closes the writer
                // if it was opened.
                System.out.println(" caught a " + e.getClass() + "\n with message: " + e.getMessage());
            } finally {
                if (writer != null) {
                    try{writer.close();}catch(Exception e){}
                }
            }
        }
    }

    /**
     * Pairs with addIndex: main removes a file's entries before adding it again, so repeated adds
     * do not leave duplicate documents.
     */
    public void removeIndex(File f){
        File docDir = f;
        if (!docDir.exists() || !docDir.canRead()) {
            System.out.println("文档目录'" + docDir.getAbsolutePath() + "' 不存在或者不能读");
        }else{
            //获得系统配置
            try {
                rootFileIndex = Environment.getInstance().getParameter("FileIndexPath").getValue();
            } catch (SystemConfigException e1) {
                e1.printStackTrace();
            }
            File  indexDir= new File(rootFileIndex); 
            Date start = new Date();
            
        	IndexReader reader = null;
        	try {
                reader = IndexReader.open(indexDir);
               
                // maxDoc counts deleted slots too, so each index is checked with isDeleted before
                // its document is read.
                for(int  i=0;i<reader.maxDoc();i++){
                	if (!reader.isDeleted(i)) {
                        // Matching uses the canonical path, so a directory argument only matches a
                        // document stored under that directory's own path, not documents for the
                        // files inside it.
                        if ( reader.document(i) != null
                            && reader.document(i).get("filename").equals(f.getCanonicalPath())) {
                            reader.deleteDocument(i);
                        } 
                    }           	                    	
                } 
                
               
                }catch (Exception e) {
                    System.out.println(" caught a " + e.getClass() + "\n with message: " + e.getMessage());
                }finally{
                    // Closing the reader also writes out the deletions made in the loop above.
                    try{reader.close();}catch(Exception e){}
                }
          
        }
    }
    
    public void rebuildAllIndex() {
        File docDir = new File( rootFileData );
        if (!docDir.exists() || !docDir.canRead()) {
            System.out.println("文档目录'" + docDir.getAbsolutePath() + "' 不存在或者不能读");
        }else{
            //获得系统配置
            try {
                rootFileIndex = Environment.getInstance().getParameter("FileIndexPath").getValue();
            } catch (SystemConfigException e1) {
                e1.printStackTrace();
            }
            File  indexDir= new File(rootFileIndex); 
            //删除所有索引
            if  (indexDir.isDirectory()){
                String[] children=indexDir.list();
                for  (int i = 0; i < children.length; i++){
                new File(indexDir, children[i]). delete();                
               }
            }
            
            Date start = new Date();
            try {
                // Passing true creates a new, empty index in the cleared directory.
                IndexWriter writer  = new IndexWriter(indexDir, new StandardAnalyzer(), true);
                System.out.println("Indexing to directory '" + indexDir + "'...");
    
                System.out.println("Optimizing...");
                writer.optimize();
                writer.close();
    
                Date end = new Date();
                System.out.println(end.getTime() - start.getTime() + " total milliseconds");
    
            } catch (IOException e) {
                System.out.println(" caught a " + e.getClass() + "\n with message: " + e.getMessage());
            }
        }
    }
    

    /**
     * Recurses depth-first; unreadable files and directories are skipped without a message.
     */
    static void indexDocs(IndexWriter writer, File file,String scopeObj,String relateObj,String fileType,String fileStatus,String modifyPerson) throws IOException {
        if (file.canRead()) {
            if (file.isDirectory()) {
                String[] files = file.list();
                // an IO error could occur
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        indexDocs(writer, new File(file, files[i]),scopeObj,relateObj,fileType,fileStatus,modifyPerson);
                    }
                }
            } else {
                System.out.println("增加文件 " + file);
             
                try {
                    // A file that FileIndexer fails on is skipped so the rest of the tree is still
                    // indexed.
                    new FileIndexer(scopeObj,relateObj,fileType,fileStatus,modifyPerson).index(writer, file);
                } // files that cannot be indexed are skipped
                catch (Exception e) {
                }
            }
        }
    }

    /**
     * For each of four sample files, removes the old entry and then adds the file again, which
     * replaces its index entry in place.
     */
    public static void main(String[] args) {
       
       IndexFiles ii = new  IndexFiles();
       File removeFile = new File("D:\\test2\\质量经理报告.xls");
       ii.removeIndex(removeFile);
       File addFile = new File("D:\\test2\\质量经理报告.xls");
       ii.addIndex(addFile,"项目","项目编号","质量报告","未发布","张三");
           
       removeFile = new File("D:\\test2\\示例公司项目验收报告0427.doc");
       ii.removeIndex(removeFile);
       addFile = new File("D:\\test2\\示例公司项目验收报告0427.doc");
       ii.addIndex(addFile,"项目","a3","质量报告","未发布","张三");
       
       removeFile = new File("D:\\test2\\CMMI型软件项目管理解决方案V3.6.ppt");
       ii.removeIndex(removeFile);
       addFile = new File("D:\\test2\\CMMI型软件项目管理解决方案V3.6.ppt");
       ii.addIndex(addFile,"项目","a3","质量报告","未发布","张三");
       
       removeFile = new File("D:\\test2\\GCCRM_Gb.pdf");
       ii.removeIndex(removeFile);
       addFile = new File("D:\\test2\\GCCRM_Gb.pdf");
       ii.addIndex(addFile,"项目","a3","质量报告","未发布","张三");
    }
}
