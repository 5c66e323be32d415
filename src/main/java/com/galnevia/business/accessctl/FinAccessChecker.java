/*
 * Maps each requested component id to an access level for one employee and fee by asking
 * FinanceAccessChecker once per component, with the entity id and flow flag fixed at construction.
 * The five-argument overload ignores getAllAuth and delegates to the four-argument one.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.bean.FinanceAccessChecker;

import java.util.HashMap;
import java.util.List;

public class FinAccessChecker implements IAccessChecker
{
    private int entityid = -1;
    private boolean flowflag = true;

    public FinAccessChecker( final int entityid, final boolean flowflag )
    {
        this.entityid = entityid;
        this.flowflag = flowflag;
    }

    public HashMap<String,String> getAccessLevel( final DBManager db, final int employeeid,
        final List<String> componentids, final String feeid ) throws Exception
    {
        HashMap<String,String> hm = new HashMap();
        FinanceAccessChecker fac = new FinanceAccessChecker();

        for ( int i = 0; i < componentids.size(); i++ )
        {
            // Parsing and then re-rendering normalises keys, so "07" is stored as "7". A
            // non-numeric component id or feeid throws NumberFormatException and no map is
            // returned.
            final int component = Integer.parseInt( componentids.get( i ) );
            final int level = fac.getAccessLevel( db, entityid, employeeid, Integer
                .parseInt( feeid ), component, flowflag );
            hm.put( String.valueOf( component ), String.valueOf( level ) );
        }
        return hm;
    }

    public HashMap<String,String> getAccessLevel( final DBManager db, final int employeeid,
        final List<String> componentids,     final String feeid,
        boolean getAllAuth  ) throws Exception
    {
        return this.getAccessLevel( db, employeeid, componentids, feeid );
    }
}
