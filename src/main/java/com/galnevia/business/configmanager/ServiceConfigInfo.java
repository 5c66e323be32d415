/*
 * Record of one TranConfig entry; ServiceConfig.load fills its four string fields from child
 * elements of the same names.
 */
package com.galnevia.business.configmanager;

import java.util.ArrayList;
import java.util.List;

public class ServiceConfigInfo {
    public  String sid = null;
    public  String classname = null;
    public  String isActived = null;
    public  String description = null;
    public  List allProperties = new ArrayList();
}
