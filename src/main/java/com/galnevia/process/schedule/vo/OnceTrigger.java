/*
 * Trigger rule built on Quartz SimpleTrigger. Without repeat it fires once at the start time. With
 * repeat it fires every interval minutes from the start time until the end time.
 */
package com.galnevia.process.schedule.vo;

import java.util.Date;

import org.quartz.SimpleTrigger;
import org.quartz.Trigger;

/**
 * 一次或重复性任务
 * 
 * 
 */
public class OnceTrigger extends TriggerRule {
	
	private boolean repeat = false;

	/** 如果是重复性任务，表明执行间隔 */
	private long interval = 0;// 单位：分钟

	@Override
	public Trigger genQuartzTrigger() {
		SimpleTrigger trigger = null;
		Date startTime = this.getStartTime();
		// 一次性任务执行
		if (!isRepeat()) {
			// The end time is not used in this branch; only the start time decides the single
			// firing.
			trigger = new SimpleTrigger(this.genTriggerName(), this
					.genGroupName(), // 触发器的名字和组名
					startTime);
		}
		/** * 重复性任务处理 */
		else {
			// Minutes become milliseconds for Quartz: an interval of 15 gives 15 * 60 * 1000 =
			// 900000 ms.
			trigger = new SimpleTrigger(this.genTriggerName(), this
					.genGroupName(), startTime, this.getEndTime(),
					SimpleTrigger.REPEAT_INDEFINITELY, // 无限次重复
					this.getInterval() * 60l * 1000l);
		}
		trigger.setMisfireInstruction(5);// 错过后等待下一次触发
		return trigger;
	}

	public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}
}
