/*
 * Each JUnit 3 test calls one VSSUtils operation against a live repository and fixed local files.
 * It asserts either "ok" or a non-null result. Every test uses its own fresh VSSUtils instance.
 */
package com.galnevia.eis.vss;

import java.io.File;
import java.io.IOException;

import junit.framework.TestCase;

public class VSSUtilsTest extends TestCase {
    public void testDemo(){
        VSSUtils utils=new VSSUtils();
        try {
            utils.demo();
        } catch (IOException e) {
            fail(e.toString());
        }
    }
    public void testAddItem(){
        VSSUtils utils=new VSSUtils();
        VSSItem item=new VSSItem();
        item.setComment("just a add item comment!");
        item.setFile(new File("D:\\scm\\test\\sample123.txt"));
        // add takes a folder spec, while the checkin and delete tests name the file itself;
        // testDeleteItem destroys the same file the other tests act on.
        item.setSpec("$/test/");
        assertEquals(utils.addItem("vssuser","password",item),"ok");
    }
    public void testCheckinItem(){
        VSSUtils utils=new VSSUtils();
        VSSItem item=new VSSItem();
        item.setComment("just a checkin comment!");
        item.setFile(new File("D:\\scm\\test\\sample123.txt"));
        item.setSpec("$/test/sample123.txt");
        assertEquals(utils.checkinItem("vssuser","password",item),"ok");
    }
    public void testDeleteItem(){
        VSSUtils utils=new VSSUtils();
        VSSItem item=new VSSItem();
        item.setComment("just a checkin comment!");
        item.setFile(new File("D:\\scm\\test\\sample123.txt"));
        item.setSpec("$/test/sample123.txt");
        assertEquals(utils.deleteItem("vssuser","password",item),"ok");
    }
    public void testGetItem(){
        VSSUtils utils=new VSSUtils();
        VSSItem item=new VSSItem();
        item.setComment("just a get comment!");
        // The local file for get differs from the one used by checkin and delete, so the fetched
        // copy is written beside it rather than over it.
        item.setFile(new File("D:\\scm\\test\\sample1234.txt"));
        item.setSpec("$/test/sample123.txt");
        assertNotNull(utils.getItem("vssuser","password",item));
    }
    public void testGetItemByVersion(){
        VSSUtils utils=new VSSUtils();
        VSSItem item=new VSSItem();
        item.setComment("just a get comment!");
        item.setFile(new File("D:\\scm\\test\\sample1234.txt"));
        item.setSpec("$/test/sample123.txt");
        assertNotNull(utils.getItemByVersion("vssuser","password",item,1));
    }
    public void testGetItems(){
        VSSUtils utils=new VSSUtils();
        VSSItem item=new VSSItem();
        item.setComment("just a get comment!");
        item.setFile(new File("D:\\scm\\test\\sample1234.txt"));
        item.setSpec("$/test/");
        assertNotNull(utils.getItems("vssuser","password",item));
    }
}
