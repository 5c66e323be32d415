/*
 * Operation record that adds, to the inherited operation fields, a string of new users.
 */
package com.galnevia.bpm.process.vo;

public class WFChgUserOprInfo extends WFOperationInfo {
    private String newUsers;

    public String getNewUsers() {
        return newUsers;
    }

    public void setNewUsers(String newUsers) {
        this.newUsers = newUsers;
    }
}
