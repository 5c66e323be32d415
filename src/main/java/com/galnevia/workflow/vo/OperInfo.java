/*
 * Records one operation on a workflow step as public strings, plus an original step id and a list
 * of attached file records. The file list can grow one record at a time or be taken over whole
 * from another instance.
 */
package com.galnevia.workflow.vo;

import com.galnevia.process.share.vo.FIleInfoVO;

import java.util.ArrayList;
import java.util.List;

public class OperInfo {

    public String operuser;

    public String operdate;

    public String oper;

    public String result;

    public String remark;
    
    private List fileinfo = new ArrayList();

    private String oriwfstepid;
    
    public String getOriwfstepid() {
        return oriwfstepid;
    }
    
    public void setOriwfstepid(String oriwfstepid) {
        this.oriwfstepid = oriwfstepid;
    }
    
    public void setFileInfo( FIleInfoVO file )  {
        fileinfo.add( file );
    }

    public List getFileInfo()    {
        return fileinfo;
    }
    
    /**
     * Shares the other instance's list rather than copying it, so later additions through either
     * object show in both.
     */
    public void setFileInfo( OperInfo oriinfo ) {
        this.fileinfo = oriinfo.fileinfo;
    }
}
