/*
 * Wraps a COM version-control server through JACOB so callers can add, check in, check out,
 * destroy, fetch and list repository items. Each item operation resolves its target through
 * getVSSItem, then calls one COM method on the returned handle and releases the COM thread in a
 * finally block. getVSSItem initialises the COM thread, creates a fresh component, opens the
 * database at srcSafeIni and looks up the item's spec. setSrcSafeIni must therefore be called
 * first. Failures come back as return values (an error message or null) rather than as exceptions.
 */
package com.galnevia.eis.vss;

import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.EnumVariant;
import com.jacob.com.Variant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VSSUtils implements IVSSUtils{
    /**
     * COM class identifier passed to ActiveXComponent. Every getVSSItem call and demo build a new
     * component from it, so no connection is kept between operations.
     */
    final String clsid="clsid:783cd4e4-9d54-11cf-b8ee-00608cc9a71f";
    /**
     * Ini path passed as the first argument to open. Nothing in the class sets it except
     * setSrcSafeIni and demo.
     */
    String srcSafeIni;
    /**
     * 添加Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:添加成功，执行添加过程中出现异常时返回异常信息（e.getMessage()）。
     */
    public String addItem(String user, String passwd, VSSItem item) {
        try {
        // For add, the spec names the target project rather than the file (the test passes
        // "$/test/"), and the local file supplies the content.
        Dispatch versionedItem=getVSSItem(user,passwd,item);
       
          Dispatch.call(versionedItem, "add", item.getFile().getPath(),item.getComment(),new Integer(0)).toDispatch();
        }catch (Exception e) {
            return e.getMessage();
        }finally{
            // Pairs the InitMTA call inside getVSSItem, so the thread is released whether "ok" or
            // an error message is returned; the message itself can be null if the exception has
            // none.
            ComThread.Release();
        }
        return "ok";
    }
    /**
     * The steps must run in this order: InitMTA, then component creation, then open, then vssitem.
     * vssitem needs an open database. The COM thread is left initialised, so every caller must
     * call ComThread.Release.
     */
    private Dispatch getVSSItem(String user,String passwd,String VssPath,boolean isDeleted) {
        ComThread.InitMTA(true);
        ActiveXComponent vss = new ActiveXComponent(clsid);
        vss.invoke("open", new Variant(srcSafeIni),new Variant(user),new Variant(passwd)).toString();
        return vss.invoke("vssitem", new Variant(VssPath),new Variant(isDeleted)).toDispatch();
    }
    /**
     * 获取VSS的Item，本方法没有关键字参数isDeleted,即该Item不处于删除状态。如果需要指定该形参，请使用
     * {@link #getVSSItem(String, String, VSSItem,boolean)}方法。
     * @param user
     * @param passwd
     * @param item
     * @return Dispatch
     */
    private Dispatch getVSSItem(String user,String passwd,VSSItem item){
        return getVSSItem(user,passwd,item,false);
    }
    private Dispatch getVSSItem(String user,String passwd,VSSItem item,boolean isDeleted){
        return getVSSItem(user,passwd,item.getSpec(),isDeleted);
    }
    /**
     * Checkin Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:检入成功，isNotCheckout:Item未被Checkout，执行过程中出现异常时返回异常信息。
     */
    public String checkinItem(String user, String passwd, VSSItem item) {
        try {
            Dispatch versionedItem=getVSSItem(user,passwd,item);
            // is checked out or not
            int isCheckedIn= Dispatch.call(versionedItem,"IsCheckedOut").toInt();

            // Only a positive IsCheckedOut value allows check-in. For example, 0 returns
            // "isNotCheckout" without calling checkin.
            if(isCheckedIn>0){
                // checkin takes the comment first and the local path second, the reverse of add's
                // argument order.
                Dispatch.call(versionedItem, "checkin",item.getComment(), item.getFile().getPath(),new Integer(0));
            }else{
                return "isNotCheckout";
            }
            
        }catch (Exception e) {
            return e.getMessage();
        }finally{
            ComThread.Release();
        }
        return "ok";
    }
    /**
     * CheckOut Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:checkOut成功，isCheckout:该item已被checkout，执行checkout过程中出现异常时返回异常信息。
     */
    public String checkoutItem(String user, String passwd, VSSItem item) {
        try {
            Dispatch versionedItem=getVSSItem(user,passwd,item);
            // is checked out or not
            int isCheckedOut= Dispatch.call(versionedItem,"IsCheckedOut").toInt();
            // This is the inverse of checkinItem's test. An item whose IsCheckedOut value is
            // positive returns "isCheckout" instead of being checked out again.
            if(isCheckedOut<=0){
                Dispatch.call(versionedItem, "checkout",item.getComment(), item.getFile().getPath(),new Integer(0));
            }else{
                return "isCheckout";
            }
        }catch (Exception e) {
            return e.getMessage();
        }finally{
            ComThread.Release();
        }
        return "ok";
    }
    /**
     * 删除Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:删除成功，执行删除过程中出现异常时将异常信息在返回值中返回（使用e.getMessage()）
     */
    public String deleteItem(String user, String passwd, VSSItem item) {
        try {
            Dispatch versionedItem=getVSSItem(user,passwd,item);
            // Destroy acts on the item resolved with isDeleted false. Its result is ignored, and
            // only an exception changes the "ok" reply.
            Dispatch.call(versionedItem, "Destroy");
        }catch (Exception e) {
            return e.getMessage();
        }finally{
            ComThread.Release();
        }
        return "ok";
    }
    /**
     * 获取指定Item到本地文件
     * @param user
     * @param passwd
     * @param item
     * @return 获取成功返回item，执行的过程中出现异常返回null
     */
    public VSSItem getItem(String user, String passwd, VSSItem item) {
        try {
            Dispatch versionedItem=getVSSItem(user,passwd,item);
            // Writes the current version to the item's local path. The same argument object is
            // returned, with none of its fields filled from the repository.
            Dispatch.call(versionedItem, "get", item.getFile().getPath());
        }catch (Exception e) {
            return null;
        }finally{
            ComThread.Release();
        }
        return item;
    }
    /**
     * 获取Item的历史版本
     * @param user
     * @param passwd
     * @param item
     * @param version
     * @return 获取成功返回item，执行的过程中出现异常返回null
     */
    public VSSItem getItemByVersion(String user, String passwd, VSSItem item,
            int version) {
        try {
        Dispatch versionedItem=getVSSItem(user,passwd,item);
           // The requested version is written to the item's local file path. On success the
           // argument item is returned as it came in.
           Dispatch olderItem=Dispatch.call(versionedItem, "Version", new Integer(version)).toDispatch();
           // get is called on the version handle, not on versionedItem, so the local file receives
           // that revision rather than the latest.
           Dispatch.call(olderItem, "get", item.getFile().getPath());
        }catch (Exception e) {
            return null;
        }finally{
            ComThread.Release();
        }
        return item;
    }
    /**
     * 获取指定目录下的VSSItem
     * @param user
     * @param passwd
     * @param item
     * @return list of VSSItem，出现异常返回null
     */
    public List getItems(String user, String passwd, VSSItem item) {
    	// Created before the try so a folder with no children yields an empty list. Null means an
    	// exception occurred, and any partial list is then dropped.
    	List itemList=new ArrayList();
        try {
            Dispatch versionedItem = getVSSItem(user,passwd,item);
            // items is the spec's child collection, so the spec should name a folder such as
            // "$/test/". Each child becomes one VSSItem.
            Dispatch items= Dispatch.call(versionedItem, "items").toDispatch();
            EnumVariant enumItems =Dispatch.call(items, "_NewEnum").toEnumVariant(); 
            while (enumItems.hasMoreElements()){
                Dispatch itemDispatch = enumItems.Next().toDispatch();
                VSSItem getItem=new VSSItem();
                getItem.setSpec(Dispatch.call(itemDispatch, "spec").toString());
                // Each version in the child's own versions enumeration fills one VSSVersion with
                // Action, Comment, VersionNumber and Username, kept in enumeration order.
                EnumVariant enumitemVersions =Dispatch.call(Dispatch.call(itemDispatch, "versions").toDispatch(), "_NewEnum").toEnumVariant();
                List versions=new ArrayList();
                while (enumitemVersions.hasMoreElements()){
                    VSSVersion version=new VSSVersion();
                    Dispatch itemVersionDis= enumitemVersions.Next().toDispatch();
                    version.setAction(Dispatch.call(itemVersionDis, "Action").toString());
                    version.setComment(Dispatch.call(itemVersionDis,"Comment").toString());
                    version.setVersion(Dispatch.call(itemVersionDis,"VersionNumber").toInt());
                    version.setUserName(Dispatch.call(itemVersionDis,"Username").toString());
                    versions.add(version);
                }
                getItem.setVersions(versions);
                // The resulting VSSItem carries only the spec, the version list and this current
                // number; it has no file or comment.
                getItem.setVersionNumber(Dispatch.call(itemDispatch, "VersionNumber").toInt());
                itemList.add(getItem);
            }
            
        }catch (Exception e) {
            e.printStackTrace();
            return null;
        }finally{
            
            ComThread.Release();
        }
        return itemList;
    }
    /**
     * Standalone walkthrough with fixed paths and account. It opens the database directly rather
     * than through getVSSItem and prints the root's child names. It then checks out one file,
     * appends text to the local copy and checks it back in, printing IsCheckedOut at each stage.
     * COM and IO exceptions propagate after the thread is released.
     */
    public void demo() throws IOException{
        setSrcSafeIni("D:\\scm\\SourceSafe6.0d\\VSS\\srcsafe.ini");
        String user="vssuser";
        String password="password";
        String VssPath="$/test/sample123.txt";
        String localFile="D:\\scm\\test\\sample123.txt";
        
        ComThread.InitMTA(true);
        try {
        ActiveXComponent vss = new ActiveXComponent(clsid);
        vss.invoke("open", new Variant(srcSafeIni),new Variant(user),new Variant(password)).toString();
        String vssuser=vss.getProperty("username").toString();
        
        System.out.println("db opended and user is "+vssuser);
        Dispatch items = vss.invoke("vssitem", new Variant("$/"),new Variant(false)).toDispatch();
        items = Dispatch.call(items, "items").toDispatch();
        EnumVariant enumItems =Dispatch.call(items, "_NewEnum").toEnumVariant(); 
        while (enumItems.hasMoreElements()){
            Dispatch itemDispatch = enumItems.Next().toDispatch();
            System.out.println("item name is "+Dispatch.call(itemDispatch, "name").toString());
        }
        Object version=null;
        Dispatch versionedItem = vss.invoke("vssitem", new Variant(VssPath),new Variant(false)).toDispatch();
        // is checked out or not
        int isCheckedOutBefore= Dispatch.call(versionedItem,"IsCheckedOut").toInt();
        System.out.println("is check out "+isCheckedOutBefore);
        Dispatch.call(versionedItem, "checkout",
        "This is a Test comment", localFile,new Integer(0));
        
        File f=new File(localFile);
        // Both FileUtils calls omit a charset, so the platform default encoding decides how the
        // appended non-ASCII text is written.
        String content=FileUtils.readFileToString(f);
        System.out.println("in:"+content);
        FileUtils.writeStringToFile(f,content+" SSAPI SSAPI SSAPI \n 中文中文中文");
        
        int isCheckedOut= Dispatch.call(versionedItem,"IsCheckedOut").toInt();
        System.out.println("is check out "+isCheckedOut);
        Dispatch.call(versionedItem, "checkin",
        "This is a Test comment 22222", localFile,new Integer(0));
        int isCheckedIn= Dispatch.call(versionedItem,"IsCheckedOut").toInt();
        
        System.out.println("is check out "+isCheckedIn);
        } finally {
            ComThread.Release();
        }
    }
    public String getSrcSafeIni() {
        return srcSafeIni;
    }
    public void setSrcSafeIni(String srcSafeIni) {
        this.srcSafeIni = srcSafeIni;
    }
}
