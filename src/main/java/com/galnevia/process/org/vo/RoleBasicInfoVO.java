/*
 * Declares an empty class with only a no-argument constructor and no fields.
 */
package com.galnevia.process.org.vo;

//====================================================
//Bean 说明：
//      RoleBasicInfo 的映射bean
//====================================================
public class RoleBasicInfoVO {
    public RoleBasicInfoVO() {
    }
}
