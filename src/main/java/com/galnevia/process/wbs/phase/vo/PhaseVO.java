package com.galnevia.process.wbs.phase.vo;

/**
 * 阶段实体
 * 
 */
public class PhaseVO {
	/**
	 * Public fields with no accessors. Only some text fields start as ""; the date, key and modify
	 * strings start as null, so readers must handle both.
	 */
	public long phaseid;
	// 父阶段ID
	public long parentphaseid;

	// 阶段或步骤名称
	public String phasename = "";
	// 负责人ID
	public int contactid;
	// 是否为必填阶段
	public int ismantory;
	// 全局序号
	public String sequencekey;
	// 完成百分比
	public double completepercent;
	// 审批状态
	public int approvalstatus;
	// 描述信息
	public String description = "";
	// 备注信息
	public String remark = "";
	// 修改时间
	public String modifydate;
	// 修改人员
	public int modifyperson;
	// 计划开始时间
	public String planstartdate;
	// 计划结束时间
	public String planenddate;
	// 预期开始时间
	public String forecastdate;
	// 预期结束日期
	public String forecastenddate;
	// 实际开始时间
	public String actualstartdate;
	// 实际完成时间
	public String acutalenddate;
	// 初始版本计划开始
	public String firststartdate;
	// 初始版本计划结束
	public String firstenddate;
	// 基础版本计划开始
	public String previousstartdate;
	// 基础版本计划结束
	public String previousenddate;
	// 备份版本计划开始
	public String basestartdate;
	// 备份版本结束时间
	public String baseenddate;
	//初始工作日
	public int firstWorkDay = 0;
	//基础工作日
	public int previousWorkDay = 0;
	//备份工作日
	public int baseWorkDay = 0;
	//计划工作日
	public int planWorkDay = 0;
	//实际工作日
	public int actualWorkDay = 0;
	// 项目ID
	public long projectid;
	// 类型
	public int phaseorstep;
	// 是否被删除的标记
	public int delflag;
	// 是否草稿的标记
	public int draftflag;
	// 是否工作流的标记
	public int fixworkflow;
	// 关联到的方法模板ID
	public int methodtemplateid;
	// 计划工作量
	public double planworkload;
	// 实际工作量
	public double actualWorkload;
	//基础工作量
	public double baseWorkload;
	//起始工作量
    public double previousWorkload;
    //第一次工作量
    public double firstWorkload;
    //计划完成百分比
    public double planpercent;
    //实际完成百分比
    public double actualpercent;
    //基础完成百分比
    public double basepercent;
    //起始完成百分比
    public double previouspercent;
    //第一次完成百分比
    public double firstpercent;
	// 是否可以编辑
	public boolean isCanEdit = false;
	
	public int scheduleIndicator;

	// 延期原因
	public String delayreason = "";
	// 阶段处理策略
	public String strategy = "";
	// 备注2
	public String remark2 = "";
	//附件流程flag
	public int attachFlag = 0;
	//批复流程flag
	public int completeFlag = 0;
	//处理流程flag
	public int processFlag = 0;
	// 阶段状态，0可用。1禁用
	public int phasestatus = 0;
	//任务关联里程碑(仅前台使用,标记)
	public int relateFlag = 0;
	public int initphase = 0;
	//当前阶段
	public int currentphase = 0;
	//完成百分比
	public double percent;
	//负责人ID（逗号分隔）
	public String userIDList = "";
	//类型编号
	public int phasetype = 0;
	//类型名称
	public String phasetypename = "";
	//状态名称
	public String phasestatusname = "";
	//预期工期
	public int forecastWorkDay;
	/**
	 * A float kept apart from the string schedulevaristr below. Nothing here keeps the two in
	 * step.
	 */
	public float schedulevariable;
	//阶段类型编号
	public int phasetypenew=0;
	// 做了项目级映射的标志
	public int mapable=0;
	//排期策略
	public String schedulename="";
	//排期策略的值
	public String  schedulevaristr="";
}
