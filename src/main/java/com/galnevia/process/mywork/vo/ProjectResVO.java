/*
 * Public-field record of a user id, name, description and integer status.
 */
package com.galnevia.process.mywork.vo;

public class ProjectResVO
{
    public String username;
    public int userid;
    public String description ;
    public int status;
}
