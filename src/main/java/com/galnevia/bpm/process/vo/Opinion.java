package com.galnevia.bpm.process.vo;

/**
 * Lists the opinions a step can record, each with a stored id such as "SYS_AGREE" and a display
 * text. toString returns the text, fromString turns a stored id back into a constant, and isRight
 * checks whether an opinion suits a step type.
 */
public enum Opinion
{
    /** opinion. **/
    NULL("SYS_NULL", "无"), PROCESS("SYS_PROCESS", "已处理"), AGREE("SYS_AGREE", "批准"), REFUSE("SYS_REFUSE", "拒绝"),
    PASS("SYS_PASS", "通过"), PASSLESS("SYS_PASSLESS", "不通过"), PASSCOND("SYS_PASSCOND", "有条件通过");

    /** 描述。. **/
    private String desc = "";

    /** ID. **/
    private String id = "SYS_NULL";

    /**
     *构造函数。 <br>
     *
     * @param id 业务代码
     * @param desc 业务代码描述
     */
    private Opinion(final String id, final String desc)
    {
        this.desc = desc;
        this.id = id;
    }

    /**
     * 返回显示的意见。<br>
     *
     * @return 显示的意见
     */
    public String toString()
    {
        return this.desc;
    }

    public String getId()
    {
        return this.id;
    }

    public boolean isNull()
    {
        return NULL == this;
    }

    /**
     * 正确的业务代码。 <br>
     *
     * @param steptype 业务流程类型
     * @return 是否符合要求
     */
    public boolean isRight(int steptype)
    {
        // Uses the same step type codes that StepUserDefVO.getStepType labels. Type 8 accepts only
        // PROCESS, type 4 accepts AGREE or REFUSE, and type 6 accepts the three PASS values; for
        // example, PASSCOND.isRight(6) is true and PASSCOND.isRight(4) is false. Every other type,
        // and NULL for every type, gives false.
        if (8 == steptype)
        {
            return PROCESS == this;
        }
        if (4 == steptype)
        {
            return AGREE == this || REFUSE == this;
        }
        if (6 == steptype)
        {
            return PASS == this || PASSLESS == this || PASSCOND == this;
        }
        return false;
    }

    /**
     * 根据id得实例。 <br>
     *
     * @param id id
     * @return 对应业务对象集
     */
    public static Opinion fromString(final String id)
    {
        // Comparing from the literal side makes a null id safe; null, "SYS_NULL" and any unknown
        // id all give NULL.
        if ("SYS_PROCESS".equals(id))
        {
            return PROCESS;
        }
        if ("SYS_AGREE".equals(id))
        {
            return AGREE;
        }
        if ("SYS_REFUSE".equals(id))
        {
            return REFUSE;
        }
        if ("SYS_PASS".equals(id))
        {
            return PASS;
        }
        if ("SYS_PASSLESS".equals(id))
        {
            return PASSLESS;
        }
        if ("SYS_PASSCOND".equals(id))
        {
            return PASSCOND;
        }
        return Opinion.NULL;
    }
}
