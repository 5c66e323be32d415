/*
 * Describes one link between two tasks: a dependency type defaulting to finish-to-start and a lag
 * kept with its own time unit, defaulting to zero days.
 */
package com.galnevia.process.wbs;

import org.jschd.date.TimeUnit;
import org.jschd.util.Dependency;
import org.jschd.util.DependencyType;

/**
 * 任务逻辑关系
 */
public class WBSDependency implements Dependency {

    private DependencyType type = DependencyType.FS; //依赖类型 
    private double lag = 0.0d;	//依赖时差
    private TimeUnit lagtype = TimeUnit.DAY;	//依赖时差时间单位

    public void setType(DependencyType type) {
        this.type = type;
    }

    public DependencyType getType() {
        return type;
    }

    /**
     * Unit and amount are set together so the stored lag always matches its unit.
     */
    public void setLag(TimeUnit unit, double lag) {
        this.lagtype = unit;
        this.lag = lag;
    }

    /**
     * Raw value in lagtype units, with no conversion.
     */
    public double getLag() {
        return lag;
    }

    /**
     * 获取时差,若其单位同参数单位不一致,需进行转换
     *
     * @param unit
     * @return 依赖时差
     */
    public double getLag(TimeUnit unit) {
        if (unit == this.lagtype) return lag;
        // Scales by the ratio of unit values: if the stored unit's value is three times the
        // requested one's, a lag of 2 returns 6.
        return lag * this.lagtype.getValue() / unit.getValue();
    }

    public TimeUnit getLagType() {
        return lagtype;
    }
}
