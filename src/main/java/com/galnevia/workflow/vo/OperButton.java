/*
 * Pairs a numeric id with a display name, both given to the constructor.
 */
package com.galnevia.workflow.vo;

public class OperButton {
    
    public int id;
    
    public String name;
    
    public OperButton( int id , String name )   {
        this.id     = id;
        this.name   = name;
    }
    
}
