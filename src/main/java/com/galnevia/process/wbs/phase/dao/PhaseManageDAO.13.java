package com.galnevia.process.wbs.phase.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * @description WBS结构类
 */
public class PhaseManageDAO {
    private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
    private DateUtil dateUtil = new DateUtil();
    /**
     * -1 marks jhys as not yet loaded; countPhasePlanDate fills it on first use.
     */
    private int jhys = -1;

    /**
     * 计算部分
     *
     * mode 3,4: 起止日期取同一天，工作量为0
     * type 1,2,3,4 取 PJ_PHASE；11,12,13,14 取 TK_BASEINFO；其他取 PJ_BASEINFO
     */
    public HashMap countPhasePlanDate(DBManager dbManager, HashMap phaseStep,int projectid, int preid, int mode, int type) throws Exception {
        // Merges the row of a phase, task or project, chosen by type, with the dates and workload
        // already in phaseStep. The result uses the keys planstartdate, planenddate, planworkload,
        // forecaststartdate, forecastenddate, actualstratdate and actualenddate. Only the branches
        // that apply set keys, so any key may be absent. phaseStep is only read, never written.
        StringBuffer sql = new StringBuffer("");
        ArrayList parameters = new ArrayList();
        HashMap result = new HashMap();
        try {
            //取父阶段或任务的起止时间
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                // For types 1-4 the plan and forecast columns are swapped by alias. forecastdate
                // and forecastenddate come back as planstartdate and planenddate, and
                // planstartdate and planenddate come back as forecaststartdate and
                // forecastenddate. ACUTALENDDATE is also renamed to ACTUALENDDATE. Everything
                // below reads only the aliases, so changing an alias here changes which pj_phase
                // column feeds each result key.
                sql.append("select phasename,forecastdate planstartdate,forecastenddate planenddate,PHASEORSTEP,PLANWORKLOAD,ACTUALSTARTDATE,ACUTALENDDATE ACTUALENDDATE,planstartdate forecaststartdate,planenddate forecastenddate from pj_phase ");
                sql.append("where projectid=" + projectid + " and phaseid=" + preid);
            } else if (type == 11 || type == 12 || type == 13 || type == 14) {
                // PLANWORKLOAD is divided by 60 in the query, so a stored 120 arrives here as 2.
                // The other two queries return the stored value unchanged.
                sql.append("select taskname,planstartdate,planenddate,METATYPE,PLANWORKLOAD/60 PLANWORKLOAD,ACTUALSTARTDATE,ACTUALENDDATE,forecaststartdate,forecastenddate ");
                sql.append(" from tk_baseinfo where delflag=0 ");
                sql.append("and projectid=" + projectid + " and taskid=" + preid);
            } else {
                // Any type outside 1-4 and 11-14 reads the project row itself, with
                // requirestartdate and requireenddate used as the forecast dates.
                sql.append("select projectid,type,projectname,planstartdate,planenddate,planwork PLANWORKLOAD,ACTUALSTARTDATE,ACTUALENDDATE,requirestartdate forecaststartdate,requireenddate forecastenddate from pj_baseinfo where projectid=" + projectid);
            }
            // jhys is read from cfg_system once per DAO instance and then reused, so a later
            // change in cfg_system is not seen by this instance. Only the value 1 turns on the
            // forecast merging below.
            if (jhys < 0) {
                jhys = dbManager.executeQueryInt("select jhys from cfg_system");
            }
            // Only the first returned row is used; with no row the method returns an empty map.
            Iterator itr = dbManager.executeQueryVector3(sql.toString()).iterator();
            if (itr.hasNext()) {
                Hashtable row = (Hashtable) itr.next();
                // Row keys are looked up in upper case, so the SQL column names and aliases above
                // must match these names.
                String planstartdate = row.get("planstartdate".toUpperCase()).toString();
                String planenddate = row.get("planenddate".toUpperCase()).toString();
                String actualstartdate = row.get("ACTUALSTARTDATE".toUpperCase()).toString();
                String actualenddate = row.get("ACTUALENDDATE".toUpperCase()).toString();
                String forecaststartdate = row.get("forecaststartdate".toUpperCase()).toString();
                String forecastenddate = row.get("forecastenddate".toUpperCase()).toString();

                double planworkload = Double.parseDouble(row.get("PLANWORKLOAD").toString());
                int cont = 0;
                //判断事项下是否有子项目，或阶段，步骤，任务工作量
                if (type == 1 || type == 2 || type == 3 || type == 4) {
                    cont = dbManager.executeQueryInt("select count(*) from wbs_map where preprojectid=" + projectid + " and prewbsid=" + preid);
                }
                // With children, the figures to merge come from countPhasePlan for this project
                // and preid rather than from the row read above.
                if (cont != 0) {
                    HashMap r = countPhasePlan(dbManager,String.valueOf(projectid),String.valueOf(preid));
                    if (phaseStep.get("planenddate") != null && !phaseStep.get("planenddate").toString().equals("")) {
                        // Modes 3 and 4 collapse the range to one day. Both start and end become
                        // the later of the two end dates, and the workload becomes "0". On equal
                        // dates phaseStep's value is kept.
                        if (mode == 3 || mode == 4) {
                            // Dates are compared by appending " 00:00:00", so both maps must hold
                            // date-only "yyyy-MM-dd" text.
                            if (DateUtil.convertStringToDate(r.get("planenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("planenddate").toString() + " 00:00:00"))) {
                                result.put("planenddate", r.get("planenddate").toString());
                                result.put("planstartdate", r.get("planenddate").toString());
                                result.put("planworkload", "0");
                            } else {
                                result.put("planenddate", phaseStep.get("planenddate").toString());
                                result.put("planstartdate", phaseStep.get("planenddate").toString());
                                result.put("planworkload", "0");
                            }
                        } else {
                            // Outside modes 3 and 4 the result spans both ranges: the later end
                            // date and the earlier start date. Ties keep phaseStep's value.
                            if (DateUtil.convertStringToDate(r.get("planenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("planenddate").toString() + " 00:00:00"))) {
                                result.put("planenddate", r.get("planenddate").toString());
                            } else {
                                result.put("planenddate", phaseStep.get("planenddate").toString());
                            }
                            Date sd = DateUtil.convertStringToDate(r.get("planstartdate").toString() + " 00:00:00");

                            if (DateUtil.convertStringToDate(phaseStep.get("planstartdate").toString() + " 00:00:00").after(sd)) {
                                result.put("planstartdate", r.get("planstartdate").toString());
                            } else {
                                result.put("planstartdate", phaseStep.get("planstartdate").toString());
                            }
                            // Workloads are added as doubles and stored as text, so "8" plus "16"
                            // gives "24.0".
                            result.put("planworkload", String.valueOf(Double.parseDouble(phaseStep.get("planworkload").toString()) + Double.parseDouble(r.get("planworkload").toString())));
                        }
                    } else {
                        // When phaseStep has no plan end date the child figures are copied as they
                        // are. If the child map has none either, no plan keys are set.
                        if (r.get("planenddate") != null) {
                            result.put("planenddate", r.get("planenddate").toString());
                            result.put("planstartdate", r.get("planstartdate").toString());
                            result.put("planworkload", r.get("planworkload").toString());
                        }
                    }
                    // Forecast dates follow the same later-end, earlier-start and single-day rules
                    // as plan dates, but only when jhys is 1. Otherwise no forecast keys are
                    // written.
                    if (jhys == 1) {
                        if (phaseStep.get("forecastenddate") != null && !phaseStep.get("forecastenddate").toString().equals("")) {
                            if (mode == 3 || mode == 4) {
                                if (DateUtil.convertStringToDate(r.get("forecastenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("forecastenddate").toString() + " 00:00:00"))) {
                                    result.put("forecastenddate", r.get("forecastenddate").toString());
                                    result.put("forecaststartdate", r.get("forecastenddate").toString());
                                } else {
                                    result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                    result.put("forecaststartdate", phaseStep.get("forecastenddate").toString());
                                }
                            } else {
                                if (DateUtil.convertStringToDate(r.get("forecastenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("forecastenddate").toString() + " 00:00:00"))) {
                                    result.put("forecastenddate", r.get("forecastenddate").toString());
                                } else {
                                    result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                }
                                Date sd = DateUtil.convertStringToDate(r.get("forecaststartdate").toString() + " 00:00:00");

                                if (DateUtil.convertStringToDate(phaseStep.get("forecaststartdate").toString() + " 00:00:00").after(sd)) {
                                    result.put("forecaststartdate", r.get("forecaststartdate").toString());
                                } else {
                                    result.put("forecaststartdate", phaseStep.get("forecaststartdate").toString());
                                }
                            }
                        } else {
                            if (r.get("forecastenddate") != null) {
                                result.put("forecastenddate", r.get("forecastenddate").toString());
                                result.put("forecaststartdate", r.get("forecaststartdate").toString());
                            }
                        }
                    }
                    // The key is spelled actualstratdate throughout and must match the callers'
                    // maps. This branch runs when phaseStep carries either actual date.
                    if ((phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) || (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals(""))) {
                        if (mode == 3 || mode == 4) {
                            if (r.get("actualenddate") != null && !r.get("actualenddate").toString().equals("")) {
                                if (DateUtil.convertStringToDate(r.get("actualenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("actualenddate").toString() + " 00:00:00"))) {
                                    result.put("actualenddate", r.get("actualenddate").toString());
                                    result.put("actualstratdate", r.get("actualenddate").toString());
                                } else {
                                    result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    result.put("actualstratdate", phaseStep.get("actualenddate").toString());
                                }
                            } else {
                                // In modes 3 and 4, a missing or empty child actual end clears
                                // both actual dates, even when phaseStep had them.
                                result.put("actualenddate", "");
                                result.put("actualstratdate", "");
                            }
                        } else {
                            if (phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) {
                                if (r.get("actualenddate") != null && !r.get("actualenddate").toString().equals("")) {
                                    if (DateUtil.convertStringToDate(r.get("actualenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("actualenddate").toString() + " 00:00:00"))) {
                                        result.put("actualenddate", r.get("actualenddate").toString());
                                    } else {
                                        result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    }
                                } else {
                                    // A child map with no actualenddate key keeps phaseStep's end.
                                    // A key holding an empty string clears the end instead.
                                    if (r.get("actualenddate") == null) {
                                        result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    } else {
                                        result.put("actualenddate", "");
                                    }
                                }
                            } else {
                                result.put("actualenddate", "");
                            }
                            if (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals("")) {
                                if (r.get("actualstratdate") != null && !r.get("actualstratdate").toString().equals("")) {
                                    // The earlier of the two actual start dates wins; ties keep
                                    // phaseStep's value.
                                    if (DateUtil.convertStringToDate(r.get("actualstratdate").toString() + " 00:00:00").before(DateUtil.convertStringToDate(phaseStep.get("actualstratdate").toString() + " 00:00:00"))) {
                                        result.put("actualstratdate", r.get("actualstratdate").toString());
                                    } else {
                                        result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                    }
                                } else {
                                    result.put("actualstratdate", phaseStep.get("actualenddate").toString());
                                }
                            } else {
                                if (r.get("actualstratdate") != null && !r.get("actualstratdate").toString().equals("")) {
                                    result.put("actualstratdate", r.get("actualstratdate").toString());
                                }
                            }
                        }
                    } else {
                        // Only a missing actualenddate key in phaseStep lets the child's end
                        // through. A key holding an empty string always yields an empty end.
                        if (phaseStep.get("actualenddate") == null) {
                            if (r.get("actualenddate") != null && !r.get("actualenddate").toString().equals("")) {
                                result.put("actualenddate", r.get("actualenddate").toString());
                            } else {
                                result.put("actualenddate", "");
                            }
                        } else {
                            result.put("actualenddate", "");
                        }
                        if (r.get("actualstratdate") != null && !r.get("actualstratdate").toString().equals("")) {
                            result.put("actualstratdate", r.get("actualstratdate").toString());
                        }
                    }
                } else {
                    if (mode == 3 || mode == 4) {
                        if (phaseStep.get("planenddate") != null && !phaseStep.get("planenddate").toString().equals("")) {
                            if (planenddate != null && !planenddate.equals("")) {
                                // Row dates are parsed and formatted again as "yyyy-MM-dd" before
                                // comparing, which drops any time part from the database.
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                                String oldplandate = phaseStep.get("planenddate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("planenddate", newplandate);
                                    result.put("planstartdate", newplandate);
                                    result.put("planworkload", "0");
                                } else {
                                    result.put("planenddate", phaseStep.get("planenddate").toString());
                                    result.put("planstartdate", phaseStep.get("planenddate").toString());
                                    result.put("planworkload", "0");
                                }
                            } else {
                                result.put("planenddate", phaseStep.get("planenddate").toString());
                                result.put("planstartdate", phaseStep.get("planenddate").toString());
                                result.put("planworkload", "0");
                            }


                        } else {
                            if (planenddate != null && !planenddate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                                result.put("planenddate", newplandate);
                                result.put("planstartdate", newplandate);
                                result.put("planworkload", "0");
                            }
                        }
                        if (jhys == 1) {
                            if (phaseStep.get("forecastenddate") != null && !phaseStep.get("forecastenddate").toString().equals("")) {
                                if (forecastenddate != null && !forecastenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                    String oldplandate = phaseStep.get("forecastenddate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("forecastenddate", newplandate);
                                        result.put("forecaststartdate", newplandate);
                                    } else {
                                        result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                        result.put("forecaststartdate", phaseStep.get("forecastenddate").toString());
                                    }
                                } else {
                                    result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                    result.put("forecaststartdate", phaseStep.get("forecastenddate").toString());
                                }
                            } else {
                                if (forecastenddate != null && !forecastenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                    result.put("forecastenddate", newplandate);
                                    result.put("forecaststartdate", newplandate);
                                }
                            }
                        }
                        // Without children, modes 3 and 4 apply the same single-day rule to the
                        // row's actual dates: the later end wins and is also used as the start.
                        if ((phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) || (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals(""))) {
                            if (actualenddate != null && !actualenddate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                String oldplandate = phaseStep.get("actualenddate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("actualenddate", newplandate);
                                    result.put("actualstratdate", newplandate);
                                } else {
                                    result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    result.put("actualstratdate", phaseStep.get("actualenddate").toString());
                                }
                            } else {
                                result.put("actualenddate", "");
                                result.put("actualstratdate", "");
                            }
                        } else {
                            // If phaseStep holds an actualenddate key with an empty string,
                            // neither actual key is written here.
                            if (phaseStep.get("actualenddate") == null) {
                                if (actualenddate != null && !actualenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                    result.put("actualenddate", newplandate);
                                    result.put("actualstratdate", newplandate);
                                } else {
                                    result.put("actualenddate", "");
                                    result.put("actualstratdate", "");
                                }
                            }
                        }
                    } else {

                        // Outside modes 3 and 4 the row's range is merged with phaseStep's: later
                        // end, earlier start, and summed workloads. Without a phaseStep plan end,
                        // the row's dates and workload are taken alone.
                        if (phaseStep.get("planenddate") != null && !phaseStep.get("planenddate").toString().equals("")) {
                            if (planenddate != null && !planenddate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                                String oldplandate = phaseStep.get("planenddate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("planenddate", newplandate);
                                } else {
                                    result.put("planenddate", phaseStep.get("planenddate"));
                                }
                            }
                            if (planstartdate != null && !planstartdate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planstartdate));
                                String oldplandate = phaseStep.get("planstartdate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").before(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("planstartdate", newplandate);
                                } else {
                                    result.put("planstartdate", phaseStep.get("planstartdate"));
                                }
                            }
                            // A task row stored at 150 contributes 2.5, so a phaseStep workload of
                            // "1" becomes "3.5".
                            result.put("planworkload", String.valueOf(Double.parseDouble(phaseStep.get("planworkload").toString()) + planworkload));
                        } else {
                            String enddate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                            String startdate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planstartdate));
                            result.put("planstartdate", startdate);
                            result.put("planenddate", enddate);
                            result.put("planworkload", String.valueOf(planworkload));
                        }
                        if (jhys == 1) {
                            if (phaseStep.get("forecastenddate") != null && !phaseStep.get("forecastenddate").toString().equals("")) {
                                if (forecastenddate != null && !forecastenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                    String oldplandate = phaseStep.get("forecastenddate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("forecastenddate", newplandate);
                                    } else {
                                        result.put("forecastenddate", phaseStep.get("forecastenddate"));
                                    }
                                }
                                if (forecaststartdate != null && !forecaststartdate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecaststartdate));
                                    String oldplandate = phaseStep.get("forecaststartdate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").before(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("forecaststartdate", newplandate);
                                    } else {
                                        result.put("forecaststartdate", phaseStep.get("forecaststartdate"));
                                    }
                                }
                            } else {
                                String enddate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                String startdate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecaststartdate));
                                result.put("forecaststartdate", startdate);
                                result.put("forecastenddate", enddate);
                            }
                        }
                        if ((phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) || (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals(""))) {
                            // The row's actual end is compared only when phaseStep has an actual
                            // end. If phaseStep has only a start, no actualenddate key is written
                            // unless the row's end is empty, in which case it is cleared.
                            if (actualenddate != null && !actualenddate.equals("")) {
                                if (phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                    String oldplandate = phaseStep.get("actualenddate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("actualenddate", newplandate);
                                    } else {
                                        result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    }
                                }
                            } else {
                                result.put("actualenddate", "");
                            }
                            if (actualstartdate != null && !actualstartdate.equals("")) {
                                if (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualstartdate));
                                    String oldplandate = phaseStep.get("actualstratdate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").before(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("actualstratdate", newplandate);
                                    } else {
                                        result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                    }
                                } else {
                                    // Here the row's actual start is stored as read, not
                                    // reformatted to "yyyy-MM-dd".
                                    result.put("actualstratdate", actualstartdate);
                                }
                            } else {
                                if (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals("")) {
                                    result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                }
                            }
                        } else {
                            if (phaseStep.get("actualenddate") == null) {
                                if (actualenddate != null && !actualenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                    result.put("actualenddate", newplandate);
                                } else {
                                    result.put("actualenddate", "");
                                }
                            }
                            // The row's actual start is taken whenever present, because phaseStep
                            // has no actual dates to compare it with in this branch.
                            if (actualstartdate != null && !actualstartdate.equals("")) {
                                String enddate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualstartdate));
                                result.put("actualstratdate", enddate);
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Both SQL and other failures are logged and rethrown as a plain Exception carrying
            // only the message. Callers cannot tell the two apart, and the original exception is
            // not attached as the cause.
            log.error("countPhasePlanDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("countPhasePlanDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        return result;
    }
}
