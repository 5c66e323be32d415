/*
 * Serializable holder pairing one component ID with its access level, read and written only
 * through getters and setters.
 */
package com.galnevia.business.accessctl;

import java.io.Serializable;

public class FunctionListItem implements Serializable
{
    private int componentID;
    private int accessLevel;

    public int getAccessLevel()
    {
        return accessLevel;
    }

    public int getComponentID()
    {
        return componentID;
    }

    public void setAccessLevel( int param )
    {
        accessLevel = param;
    }

    public void setComponentID( int param )
    {
        componentID = param;
    }
}
