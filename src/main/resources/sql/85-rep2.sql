-- 项目周报邮件的收件人（vocation.schedule.PjWeekMail）：每个周报(rptid)、项目一行，muserid/cuserid为用户ID列表，iflag=1表示已发送
CREATE TABLE IF NOT EXISTS cdm_pjweek_sendeeuser (
  rptid NUMBER,
  projectid NUMBER,
  muserid VARCHAR2(1000),
  cuserid VARCHAR2(1000),
  iflag NUMBER
);
