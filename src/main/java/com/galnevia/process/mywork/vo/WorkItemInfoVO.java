/*
 * Keeps string field values in a hashtable under upper-cased names, so setting "name" and reading
 * "Name" match; an absent name reads as the empty string.
 */
package com.galnevia.process.mywork.vo;

import java.util.Hashtable;

public class WorkItemInfoVO
{
    private Hashtable htData = new Hashtable();

    public Hashtable getData()
    {
        return htData;
    }

    public void setData(Hashtable htData)
    {
        this.htData = htData;
    }

    public void setFieldValue(String fieldName, String fieldValue)
    {
        htData.put(fieldName.toUpperCase(), fieldValue);
    }

    public String getFieldValue(String fieldName)
    {
        String value = (String) htData.get(fieldName.toUpperCase());
        if (value == null)
            value = "";
        return value;
    }
}
