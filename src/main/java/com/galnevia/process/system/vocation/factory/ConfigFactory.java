/*
 * Maps an action name to the IVocationConfig step that carries it out. Each step gets the same
 * vocation data, database manager and vocation id that were passed to the constructor. Callers
 * pick a step by name and then run its doConfig.
 */
package com.galnevia.process.system.vocation.factory;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.inf.IVocationConfig;
import com.galnevia.process.system.vocation.inf.impl.DependentObjectsConfigImpl;
import com.galnevia.process.system.vocation.inf.impl.EntityObjectConfigImpl;
import com.galnevia.process.system.vocation.inf.impl.NaviConfigImpl;
import com.galnevia.process.system.vocation.inf.impl.ReportConfigImpl;
import com.galnevia.process.system.vocation.inf.impl.SystemChecker;
import com.galnevia.process.system.vocation.inf.impl.VocationVersionConfigImpl;
import com.galnevia.process.system.vocation.vo.VocationVO;

/**
 *配置工厂类<br>
 *用于配置行业组件的生产地
 */

public class ConfigFactory {
    private VocationVO vo = null;

    private DBManager dbm = null;

    private String id = null;

    public ConfigFactory(VocationVO vo, DBManager dbm, String id) {
        this.vo = vo;
        this.dbm = dbm;
        this.id = id;
    }

    /**
     * The name is matched exactly and is case-sensitive. A null or unknown name returns null, so
     * callers must check the result before calling doConfig. "checkVersion" is the only step built
     * without the vocation id.
     */
    public IVocationConfig doVocationConfig(String method) {
        IVocationConfig ivcc = null;

        if ("checkVersion".equals(method))
            ivcc = new SystemChecker(vo, dbm);
        else if ("doEntityConfig".equals(method))
            ivcc = new EntityObjectConfigImpl(vo, dbm, id);
        else if ("doReportConfig".equals(method))
            ivcc = new ReportConfigImpl(vo, dbm, id);
        else if ("doVersionConfig".equals(method))
            ivcc = new VocationVersionConfigImpl(vo, dbm, id);
        else if ("doNaviConfig".equals(method))
            ivcc = new NaviConfigImpl(vo, dbm, id);
        else if ("doDependentObjects".equals(method))
            ivcc = new DependentObjectsConfigImpl(vo, dbm, id);
        return ivcc;
    }
}
