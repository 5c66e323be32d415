package com.galnevia.eis.vss;

import java.util.List;

/**
 * Failures come back through the return value, not as exceptions. String methods return "ok", a
 * status word, or the exception message. The other methods return null. Callers must compare
 * against these literals.
 */
public interface IVSSUtils {
    /**
     * 添加Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:添加成功，执行添加过程中出现异常时返回异常信息（e.getMessage()）。
     */
    String addItem(String user,String passwd,VSSItem item);
    /**
     * Checkin Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:检入成功，isNotCheckout:Item未被Checkout，执行过程中出现异常时返回异常信息。
     */
    String checkinItem(String user,String passwd,VSSItem item);
    /**
     * CheckOut Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:checkOut成功，isCheckout:该item已被checkout，执行checkout过程中出现异常时返回异常信息。
     */
    String checkoutItem(String user,String passwd,VSSItem item);
    /**
     * 删除Item
     * @param user
     * @param passwd
     * @param item
     * @return ok:删除成功，执行删除过程中出现异常时将异常信息在返回值中返回（使用e.getMessage()）
     */
    String deleteItem(String user,String passwd,VSSItem item);
    /**
     * 获取指定Item到本地文件
     * @param user
     * @param passwd
     * @param item
     * @return 获取成功返回item，执行的过程中出现异常返回null
     */
    VSSItem getItem(String user,String passwd,VSSItem item);
    /**
     * 获取Item的历史版本
     * @param user
     * @param passwd
     * @param item
     * @param version
     * @return 获取成功返回item，执行的过程中出现异常返回null
     */
    VSSItem getItemByVersion(String user,String passwd,VSSItem item,int version);
    /**
     * 获取指定目录下的文件列表
     * @param user
     * @param passwd
     * @param item
     * @return list of VSSItem，出现异常返回null
     */
    List getItems(String user,String passwd,VSSItem item);
}
