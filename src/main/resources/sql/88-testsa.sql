-- 用户技能保存（saveUserSkillCharacAction）把多选列表特性的值ID以“_”连接写入（如 3_7），CharacDAO 再按“_”拆分：该列存文本
ALTER TABLE org_userinfocharac MODIFY COLUMN characvalueid VARCHAR2(255);
