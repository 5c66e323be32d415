/*
 * Holds the schedule data of one WBS node: the scheduled start and finish, a duration measured in
 * vptimeunit, a workload, and two more date pairs, the earliest (first) and latest (last)
 * positions found by dependency passes. Constructors and setters pass dates through a
 * CalendarUtil, and duration is recomputed from the dates with that calendar. Roll-up runs as
 * initRollup, which snapshots the old values and clears the node, then rollup once per child, then
 * hasChanged to compare with the snapshot. Scheduling calls computeForward or computeBackward per
 * dependency, then endSchedForward or endSchedBackward to settle start and finish by schedule
 * type.
 */
package com.galnevia.process.wbs;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.jschd.date.CalendarUtil;
import org.jschd.date.Duration;
import org.jschd.date.StandardCalendar;
import org.jschd.date.TimeUnit;
import org.jschd.date.WorkTime;
import org.jschd.util.Dependency;
import org.jschd.util.DependencyType;
import org.jschd.util.IMetaData;


public class WBSMetaData implements IMetaData {
	/**
	 * Constructors and setters store start and finish after calutil.formatStart and formatFinish.
	 */
	private Date start = null;
	private Date finish = null;
	/**
	 * Measured in vptimeunit, so with the default MINUTE an eight-hour working day gives 480.
	 */
	private double duration = 0;
	private double workload = 0;
	/**
	 * The first pair only moves later, through computeForward; the last pair only moves earlier,
	 * through computeBackward.
	 */
	private Date firststart = null;
	private Date firstfinish = null;
	private Date laststart = null;
	private Date lastfinish = null;
	/**
	 * Epoch milliseconds of the snapshot, with -1 standing for a null date, as produced by
	 * getOldDate.
	 */
	private long oldstart = 0L;
	private long oldfinish = 0L;
	/**
	 * -1 marks a missing snapshot; initRollup fills these only while they are negative, so a value
	 * given to a constructor survives it.
	 */
	private double oldduration = -1;
	private double oldworkload = -1;
	/**
	 * Latches in rollup4ACT after the first child whose finish is null, so later children with
	 * finishes cannot set one.
	 */
	private boolean nullfinish = false;
	/**
	 * Selects the roll-up rule; DIR_NONE turns initRollup's clearing and rollup off entirely.
	 */
	private int dir = 2;
	private TimeUnit vptimeunit = TimeUnit.MINUTE;
	/**
	 * Each instance owns its calendar, so setWorkDay here affects only this node.
	 */
	private CalendarUtil calutil = new CalendarUtil(new StandardCalendar());
	/**
	 * Starts at 0, which equals FIXDATE.
	 */
	private int sched = 0;

	public static final int DIR_NONE = 0;
	public static final int DIR_ACT = 1;
	public static final int DIR_PLAN = 2;

	public static final int FIXDATE = 0;

	public static final int ASAP = 1;

	public static final int ALAP = 2;

	/**
	 * Once sched holds this value, setSchdType no longer changes it.
	 */
	public static final int ACTUALFIX = 4;

	public WBSMetaData(int dir) {
		this.dir = dir;
	}

	/**
	 * When finish is before start, finish becomes a copy of start, so duration is computed over an
	 * empty span rather than a negative one. The old-date snapshot is taken from the arguments as
	 * passed in, not from the formatted fields.
	 */
	public WBSMetaData(int dir, Date start, Date finish) {
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		oldduration = duration;
		oldworkload = workload;
	}

	/**
	 * The work days are set before formatting, so formatting and the duration both use the
	 * supplied working times.
	 */
	public WBSMetaData(int dir, Date start, Date finish, List<WorkTime>workday) {
		if(workday!=null) calutil.setWorkDay(workday);
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		oldduration = duration;
		oldworkload = workload;
	}

	/**
	 * Workload scales with the computed duration; for example, 480 minutes at a rate of 0.5 gives
	 * 240.
	 */
	public WBSMetaData(int dir, Date start, Date finish, double workloadPerDay) {
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();
		workload = duration * workloadPerDay;

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		oldduration = duration;
		oldworkload = workload;
	}

	/**
	 * The work days are applied first, so both the duration and the derived workload follow the
	 * supplied working times.
	 */
	public WBSMetaData(int dir, Date start, Date finish, double workloadPerDay, List<WorkTime>workday) {
		if(workday!=null) calutil.setWorkDay(workday);
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();
		workload = duration * workloadPerDay;

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		oldduration = duration;
		oldworkload = workload;
	}

	/**
	 * The caller supplies the snapshot of duration and workload, so hasChanged compares against
	 * those values instead of the fresh ones.
	 */
	public WBSMetaData(int dir, Date start, Date finish, double workloadPerDay, double oldduration, double oldworkload) {
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();
		workload = duration * workloadPerDay;

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		this.oldduration = oldduration;
		this.oldworkload = oldworkload;

	}

	/**
	 * Combines custom work days with a caller-supplied duration and workload snapshot.
	 */
	public WBSMetaData(int dir, Date start, Date finish, double workloadPerDay, double oldduration, double oldworkload, List<WorkTime>workday) {
		if(workday!=null) calutil.setWorkDay(workday);
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();
		workload = duration * workloadPerDay;

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		this.oldduration = oldduration;
		this.oldworkload = oldworkload;

	}

	/**
	 * Workload is taken as given and also stored as its own snapshot, so only a duration differing
	 * from oldduration or a date change makes hasChanged report a change.
	 */
	public WBSMetaData(int dir, Date start, Date finish, double oldduration, double workload) {
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();
		this.workload = workload;

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		this.oldduration = oldduration;
		oldworkload = workload;
	}

	/**
	 * Same as the constructor above, but with the supplied working times applied before any date
	 * is formatted.
	 */
	public WBSMetaData(int dir, Date start, Date finish, double oldduration, double workload, List<WorkTime>workday) {
		if(workday!=null) calutil.setWorkDay(workday);
		this.dir = dir;
		this.start = calutil.formatStart(start);
		this.finish = calutil.formatFinish(finish);
		if(this.finish!=null && this.start!=null && this.finish.before(this.start)){
			Calendar c = Calendar.getInstance();
			c.setTime(this.start);
			this.finish = c.getTime();
		}

		duration = getDays();
		this.workload = workload;

		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		this.oldduration = oldduration;
		oldworkload = workload;
	}

	public void initRollup() {
		initRollup(true);
	}

	/**
	 * The snapshot is taken before the fields are cleared so hasChanged can compare the rolled-up
	 * result with it. For DIR_ACT with clear false the workload is kept, which matches rollup
	 * adding child workload only when clear is true.
	 */
	public void initRollup(boolean clear) {
		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		if(oldduration<0)oldduration = duration;
		if(oldworkload<0)oldworkload = workload;
		if(dir!=DIR_NONE){
			start = null;
			finish = null;
			duration = 0;
			if(!(dir==DIR_ACT && clear==false)) workload = 0;
		}
	}

	public void setWorkDay(List<WorkTime> workdays) {
		calutil.setWorkDay(workdays);
	}

	@Override
	public void setSchdType(int schdtype) {
		// Any other type overwrites sched, but ACTUALFIX is never replaced.
		if(this.sched!=ACTUALFIX)this.sched = schdtype;
	}

	public int getSchdType() {
		return sched;
	}

	/**
	 * Workload and duration are compared exactly as doubles, while dates are compared to the whole
	 * second through equalDate.
	 */
	public boolean hasChanged() {
		if(oldworkload != workload){
			return true;
		}
		if(oldduration != duration){
			return true;
		}
		if(!equalDate(oldfinish, finish)){
			return true;
		}
		if(!equalDate(oldstart, start)){
			return true;
		}
		return false;
	}

	public void rollup(WBSMetaData child) {
		rollup(child, true);
	}

	/**
	 * DIR_ACT widens only start and finish; DIR_PLAN and any other non-zero dir also widen both
	 * first and last pairs. For example, children spanning days 1–3 and 2–5 leave the parent at
	 * days 1–5. Duration is then recomputed from the widened dates.
	 */
	public void rollup(WBSMetaData child, boolean clear) {
		if(dir==DIR_NONE) return;

		switch(dir){
		case DIR_ACT :
			rollup4ACT(child.start, child.finish);
			break;
		case DIR_PLAN :
			rollup4PLAN(child.start, child.finish);
			rollup4PLANFirst(child.firststart, child.firstfinish);
			rollup4PLANLast(child.laststart, child.lastfinish);
			break;
		default :
			rollup4PLAN(child.start, child.finish);
			rollup4PLANFirst(child.firststart, child.firstfinish);
			rollup4PLANLast(child.laststart, child.lastfinish);
			break;
		}

		duration = getDays();

		if(clear){
			workload += child.workload;
		}
	}

	public void setWorkload(double workload) {
		this.workload = workload;
	}

	public double getDuration() {
		return this.duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public Date getFinish() {
		return finish;
	}

	public void setFinish(Date finish) {
		this.finish = calutil.formatFinish(finish);
	}

	public Date getStart() {
		return start;
	}

	public void setStart(Date start) {
		this.start = calutil.formatStart(start);
	}

	public double getWorkload() {
		return workload;
	}

	/**
	 * True when the earliest and latest starts lie within one second of each other, so the node
	 * has no room to move.
	 */
	public boolean isKeyWBS() {
		if(firststart==null || laststart==null) return false;
		if(laststart.getTime()-firststart.getTime()>1000L)return false;
		return true;
	}

	/**
	 * Unlike initRollup, this overwrites every snapshot value and clears nothing.
	 */
	public void initSched() {
		oldstart = getOldDate(start);
		oldfinish = getOldDate(finish);
		oldduration = duration;
		oldworkload = workload;
	}

	/**
	 * On the first call the current dates seed the earliest pair. Later, ASAP adopts the earliest
	 * pair, FIXDATE keeps whichever start is later, ACTUALFIX records the current dates, and ALAP
	 * leaves both pairs unchanged.
	 */
	public void endSchedForward() {
		if(firststart==null){
			firststart = start;
			firstfinish = finish;
		}else{
			if(sched==ASAP){
				start = firststart;
				finish = firstfinish;
			}else if(sched==FIXDATE){
				if(start.before(firststart)){
					start = firststart;
					finish = firstfinish;
				}else{
					firststart = start;
					firstfinish = finish;
				}
			}else if(sched==ACTUALFIX){
				firststart = start;
				firstfinish = finish;
			}
		}
	}

	/**
	 * On the first call the current dates seed the latest pair. Later, ALAP adopts the latest pair
	 * and FIXDATE records its own dates only when its finish is past lastfinish.
	 */
	public void endSchedBackward() {
		if(lastfinish==null){
			laststart = start;
			lastfinish = finish;
		}else{
			if(sched==ALAP){
				start = laststart;
				finish = lastfinish;
			}else if(sched==FIXDATE){
				if(finish.after(lastfinish)){
					laststart = start;
					lastfinish = finish;
				}
			}
		}
	}

	/**
	 * Finish-based types read the head's possible first finish and start-based types its first
	 * start. The date is shifted by the lag through the calendar and applied with the duration,
	 * and the setters keep the latest constraint from all heads.
	 */
	public void computeForward(Dependency dependency, IMetaData head) {
		if(head==null) return;

		Date date = null;

		DependencyType t = dependency.getType();
		if(t==DependencyType.FS){
			date = head.getPossibleFirstFinish();
			date = calutil.computeDate(date, new Duration(dependency.getLag(), dependency.getLagType()),true, true, duration);
			setFirstStartWithAuto(date);
		}else if(t==DependencyType.FF){
			date = head.getPossibleFirstFinish();
			date = calutil.computeDate(date, new Duration(dependency.getLag(), dependency.getLagType()),false, false, duration);
			setFirstFinishWithAuto(date);
		}else if(t==DependencyType.SF){
			date = head.getPossibleFirstStart();
			date = calutil.computeDate(date, new Duration(dependency.getLag(), dependency.getLagType()),true, false, duration);
			setFirstFinishWithAuto(date);
		}else if(t==DependencyType.SS){
			date = head.getPossibleFirstStart();
			date = calutil.computeDate(date, new Duration(dependency.getLag(), dependency.getLagType()),false, true, duration);
			setFirstStartWithAuto(date);
		}
	}

	/**
	 * Mirrors computeForward with the lag negated and the tail's possible last dates. The setters
	 * keep the earliest constraint from all tails.
	 */
	public void computeBackward(Dependency dependency, IMetaData tail) {
		if(tail==null) return;

		Date date = null;

		DependencyType t = dependency.getType();
		if(t==DependencyType.FS){
			date = tail.getPossibleLastStart();
			date = calutil.computeDate(date, new Duration(-dependency.getLag(), dependency.getLagType()),true, false, duration);
			setLastFinishWithAuto(date);
		}else if(t==DependencyType.FF){
			date = tail.getPossibleLastFinish();
			date = calutil.computeDate(date, new Duration(-dependency.getLag(), dependency.getLagType()),false, false, duration);
			setLastFinishWithAuto(date);
		}else if(t==DependencyType.SF){
			date = tail.getPossibleLastFinish();
			date = calutil.computeDate(date, new Duration(-dependency.getLag(), dependency.getLagType()),true, true, duration);
			setLastStartWithAuto(date);
		}else if(t==DependencyType.SS){
			date = tail.getPossibleLastStart();
			date = calutil.computeDate(date, new Duration(-dependency.getLag(), dependency.getLagType()),false, true, duration);
			setLastStartWithAuto(date);
		}
	}

	@Override
	public Date getPossibleFirstStart(){
		return firststart==null? start : firststart;
	}
	@Override
	public Date getPossibleFirstFinish(){
		return firstfinish==null? finish : firstfinish;
	}
	@Override
	public Date getPossibleLastStart(){
		return laststart==null? start : laststart;
	}
	@Override
	public Date getPossibleLastFinish(){
		return lastfinish==null ? finish : lastfinish;
	}

	/**
	 * Keeps the maximum over calls and derives firstfinish by adding duration on the calendar.
	 */
	private void setFirstStartWithAuto(Date date) {
		if(date==null) return;

		if(firststart==null || date.after(firststart)){
			firststart = date;
			firstfinish = this.calutil.add(firststart, new Duration(duration, this.vptimeunit));
		}
	}

	/**
	 * Keeps the maximum finish and works back to firststart by subtracting duration on the
	 * calendar.
	 */
	private void setFirstFinishWithAuto(Date date) {
		if(date==null) return;

		if(firstfinish==null || date.after(firstfinish)){
			firstfinish = date;
			firststart = this.calutil.dec(firstfinish, new Duration(duration, this.vptimeunit));
		}
	}

	/**
	 * Keeps the minimum over calls, so the tightest successor wins, and derives lastfinish
	 * forward.
	 */
	private void setLastStartWithAuto(Date date) {
		if(date==null) return;

		if(laststart==null || date.before(laststart)){
			laststart = date;
			lastfinish = this.calutil.add(laststart, new Duration(duration, this.vptimeunit));
		}
	}

	/**
	 * Keeps the minimum finish and derives laststart by subtracting duration.
	 */
	private void setLastFinishWithAuto(Date date) {
		if(date==null) return;

		if(lastfinish==null || date.before(lastfinish)){
			lastfinish = date;
			laststart = this.calutil.dec(lastfinish, new Duration(duration, this.vptimeunit));
		}
	}

	/**
	 * Builds the union of spans: earliest start and latest finish, ignoring null child dates.
	 */
	private void rollup4PLAN(Date start, Date finish) {

		if(start!=null){
			if(this.start==null || start.before(this.start)) this.start=start;
		}
		if(finish!=null){
			if(this.finish==null || finish.after(this.finish)) this.finish = finish;
		}

	}
	private void rollup4PLANFirst(Date firststart, Date firstfinish) {

		if(firststart!=null){
			if(this.firststart==null || firststart.before(this.firststart)) this.firststart=firststart;
		}
		if(firstfinish!=null){
			if(this.firstfinish==null || firstfinish.after(this.firstfinish)) this.firstfinish = firstfinish;
		}
	}
	private void rollup4PLANLast(Date laststart, Date lastfinish) {

		if(laststart!=null){
			if(this.laststart==null || laststart.before(this.laststart)) this.laststart=laststart;
		}
		if(lastfinish!=null){
			if(this.lastfinish==null || lastfinish.after(this.lastfinish)) this.lastfinish = lastfinish;
		}
	}

	/**
	 * A child with a null finish leaves the parent finish null for good, through nullfinish, while
	 * starts still take the earliest value.
	 */
	private void rollup4ACT(Date start, Date finish) {

		if(start!=null){
			if(this.start==null || start.before(this.start)) this.start=start;
		}
		if(!nullfinish){
			if(finish == null){
				this.finish = null;			
				nullfinish= true;
			}else if(this.finish==null || finish.after(this.finish)) this.finish = finish;
		}
	}

	/**
	 * Working time between start and finish per the calendar, converted to vptimeunit.
	 */
	private double getDays() {
		return this.calutil.getDuration(start, finish).getDuration(vptimeunit);
	}

	private long getOldDate(Date date) {
		return (date==null) ? -1:date.getTime();
	}

	/**
	 * Both sides are truncated to whole seconds, so 12:00:00.200 and 12:00:00.900 compare equal; a
	 * null date matches only the -1 sentinel.
	 */
	private boolean equalDate(long oldtime, Date date) {
		if(date==null) return oldtime==-1;
		return oldtime/1000L == date.getTime()/1000L;
	}
}
