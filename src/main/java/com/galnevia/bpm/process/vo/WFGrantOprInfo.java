/*
 * Operation record for a grant action: it holds a GrantInfoVO and masks the inherited workflow and
 * step identifiers. When a grant is set and its type is not "4", the overridden getters return -1,
 * or an empty step name; otherwise they return the inherited values.
 */
package com.galnevia.bpm.process.vo;

import com.galnevia.bpm.monitor.vo.GrantInfoVO;

/**
 * 流程引擎模块
 */
public class WFGrantOprInfo extends WFOperationInfo
{
    private GrantInfoVO grantVo;

    public GrantInfoVO getGrantVo()
    {
        return grantVo;
    }

    public void setGrantVo(GrantInfoVO grantVo)
    {
        this.grantVo = grantVo;
    }

    /**
     * True when no grant is set or its grant type equals "4"; putting the constant first in equals
     * also copes with a null grant type.
     */
    private boolean isStepGrant()
    {
        return getGrantVo() == null || "4".equals(getGrantVo().getGranttype());
    }

    public int getWfid()
    {
        if (!isStepGrant())
        {
            return -1;
        }
        return super.getWfid();
    }

    public int getWfstepid()
    {
        if (!isStepGrant())
        {
            return -1;
        }
        return super.getWfstepid();
    }

    public int getStepid()
    {
        if (!isStepGrant())
        {
            return -1;
        }
        return super.getStepid();
    }

    public String getStepname()
    {
        if (!isStepGrant())
        {
            return "";
        }
        return super.getStepname();
    }

}
