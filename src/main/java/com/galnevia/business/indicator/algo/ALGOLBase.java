/*
 * Shared grading and storage step for the indicator algorithms: a subclass fills hm in init with
 * one value per object id, and calc(LimitVO) looks up the current object's value, grades it
 * against the limit bands as 0, 1 or 2, and hands a summary plus SQL statements to the inherited
 * context. hm is reloaded on every call in realtime mode, otherwise only while it is null.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.imp.PJIndictorContext;
import com.galnevia.business.indicator.inf.AbstractCalc;
import com.galnevia.business.indicator.vo.LimitVO;
import com.galnevia.business.indicator.vo.SchdVO;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;

public abstract class ALGOLBase extends AbstractCalc
{
  /**
   * Maps an object id string to a numeric string; stays null when init loads nothing for this
   * object type.
   */
  protected HashMap hm = null;

  public boolean validDate(String val) {
    boolean ret = true;
    if ((val == null) || (val.equals("")) || (val.equalsIgnoreCase("null")))
      ret = false;
    return ret;
  }

  public double getDur(String st, String et) {
    // -1 marks a missing date.
    double dur = -1.0D;
    if ((validDate(st)) && (validDate(et))) {
      dur = SchdVO.getDays(st, et);
    }
    return dur;
  }

  public double getDur(String st, Date et) {
    double dur = -1.0D;
    if (validDate(st)) {
      dur = SchdVO.getDays(st, et);
    }
    return dur;
  }

  /**
   * Director 0: with lower 5 and upper 10, 5 gives 0, 7 gives 1, 11 gives 2. Director 1 reverses
   * the bands; any other director gives 0.
   */
  public int getIndicator(LimitVO lmtvo, double valfc)
  {
    int indicator = 0;

    if (lmtvo.director == 0) {
      if (valfc <= lmtvo.lower)
        indicator = 0;
      else if (valfc > lmtvo.upper)
        indicator = 2;
      else
        indicator = 1;
    }
    else if (lmtvo.director == 1) {
      if (valfc >= lmtvo.upper)
        indicator = 0;
      else if (valfc < lmtvo.lower)
        indicator = 2;
      else {
        indicator = 1;
      }
    }
    return indicator;
  }

  protected abstract void init();

  public void calc(Object limitVO)
  {
    if ((limitVO instanceof LimitVO))
      calc((LimitVO)limitVO);
  }

  public void calc(LimitVO lmtvo) {

    if ((this.hm == null) || (this.realtime)) {
      init();
    }

    if (this.hm == null) return;

    double valfc = 0.0D;
    int indicator = 0;

    // An object missing from hm is reported as 0 with indicator 0.
    if (this.hm.get(String.valueOf(this.obj.objectid)) != null) {
      valfc = Double.parseDouble(this.hm.get(String.valueOf(this.obj.objectid)).toString());

      indicator = getIndicator(lmtvo, valfc);
    }
    StringBuffer varistr = new StringBuffer();
    // Two decimals at most, so 3.0 shows as 3; valtypes 0 to 2 append a unit suffix, and other
    // valtypes append none.
    varistr.append(new DecimalFormat("#.##").format(valfc));
    switch (lmtvo.valtype) {
    case 0:
      varistr.append("%");
      break;
    case 1:
      varistr.append("天");
      break;
    case 2:
      varistr.append("个");
    }

    StringBuffer appbuffer = new StringBuffer();
    appbuffer.append("variance=").append(valfc).append(",indicator=").append(indicator).append(",description='").append(lmtvo.description).append("'").append(",varistr='").append(varistr).append("'").append(",indiname='").append(lmtvo.indicatorname).append("'");

    this.context.setValList(appbuffer.toString());

    // Object types 21 to 24 delete and reinsert a type-0 row, 31 and 32 a type-1 row; other types
    // get their statement from PJIndictorContext.
    if ((this.obj.objecttype != 21) && (this.obj.objecttype != 22) && (this.obj.objecttype != 23) && (this.obj.objecttype != 24))
    {
      if ((this.obj.objecttype == 31) || (this.obj.objecttype == 32))
      {
        this.context.setClrClause("delete from pj_schedule_indicator where id=" + this.obj.objectid + " and type=1");

        this.context.setSrcName("insert into pj_schedule_indicator values('" + this.obj.objectid + "', 1," + "''," + indicator + "," + valfc + ")");
      } else {
        PJIndictorContext dtccontext = PJIndictorContext.getInstance();

        this.context.setSrcName(dtccontext.getProjectIndicator(this.obj.objectid, this.sorttype, indicator, valfc));
      }

    }
    else
    {
      this.context.setClrClause("delete from pj_schedule_indicator where id=" + this.obj.objectid + " and type=0");

      this.context.setSrcName("insert into pj_schedule_indicator values('" + this.obj.objectid + "', 0," + "''," + indicator + "," + valfc + ")");
    }
  }

  public void calc()
  {
  }

  public void calcStandard(int indicator)
  {
  }
}
