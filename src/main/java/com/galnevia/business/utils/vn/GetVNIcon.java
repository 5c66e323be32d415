/*
 * Builds the icon name or path for a validation entity type by putting the icon type number in
 * front of a file name chosen for each entity.
 */
package com.galnevia.business.utils.vn;

/**
 * <p>Title: 验证需求图标File类</p>
 */

public class GetVNIcon {

    public GetVNIcon() {
    }
    /**
     * 
     * 获取entityID图片地址
     * @param entityID
     * @param entityIconType
     * @return
     */
    public static String getVNEntityIcon(int entityID, int entityIconType) {
        String relativePath = "/project/vn/img/";
        String entityIcon = "";
        // Types 231–235 and any unlisted type leave the name empty; for example, entity 212 with
        // type 16 gives "16R2.png".
        switch(entityID) {
        case 201: entityIcon = entityIconType + "xqk.gif"; break;
        case 211: entityIcon = entityIconType + "R1.png"; break;
        case 212: entityIcon = entityIconType + "R2.png"; break;
        case 213: entityIcon = entityIconType + "R3.png"; break;
        case 221: entityIcon = entityIconType + "bgqq.gif"; break;
        case 222: entityIcon = entityIconType + "bgsj.gif"; break;
        case 231: entityIcon = ""; break;
        case 232: entityIcon = ""; break;
        case 233: entityIcon = ""; break;
        case 234: entityIcon = ""; break;
        case 235: entityIcon = ""; break;
        case 214: entityIcon = entityIconType+"R4.png"; break;
        case 215: entityIcon = entityIconType+"R5.png"; break;
        }
        // Type 16 returns a full path such as "/project/vn/img/16R2.png", or a generic work icon
        // when the name is empty. Type 52 returns the bare name, or "open_work.gif" when it is
        // empty. Any other type returns the bare name, which may be empty.
        switch(entityIconType){
            case 16: {
            	if("".equals(entityIcon)){
            		entityIcon = "/project/images/icon_work.gif";
            	}else{
            		entityIcon = relativePath + entityIcon;
            	}
                break;
            }
            case 52: {
            	if("".equals(entityIcon)){
                    entityIcon = "open_work.gif";
                }
            	break;
            }
        }
        return entityIcon;
    }


}
