/*
 * Maps a status code string to a label: "1" gives 变更, "2" gives 跟踪, and anything else gives an
 * empty string.
 */
package com.galnevia.process.mywork.vo;

/**
 * 我的变更：项目变更/跟踪状态
 */
public class MyChangeVO {

    public static String changeNameID = "1"; // 变更
    public static String followNameID = "2"; // 跟踪

    public String getChangeStatusName(String iStatus) {

        // Calling equals on iStatus means a null argument throws NullPointerException. The two
        // codes are public and non-final, so reassigning them changes the mapping for every
        // caller.
        if (iStatus.equals(changeNameID) ) {
            return "变更";
        } else if (iStatus.equals(followNameID) ) {
            return "跟踪";
        }

        return "";
    }
}
