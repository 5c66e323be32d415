/*
 * Contract for a UCM client: set the host, log in, submit or update TR records as maps, fetch
 * attribute lists, then log out.
 */
package com.galnevia.linkalm.ucm;

import java.util.HashMap;
import java.util.Map;

public interface IUCM
{
    public void setHost(String server, int port);

    public boolean login(String userid, String password, String domain);

    public void logout();

    public Map submitTR(HashMap record) throws Exception;

    public Map submitUpdateTR(HashMap record) throws Exception;
    public String getAttrList(HashMap SysRt);

}
