/*
 * Derives which operations may be offered on a file from one int of state bits plus the hasscm
 * flag. The block bit (64) overrides the rest: when it is set, every can method except canWrite
 * returns false. SCM actions need hasscm and depend on the controlled (4) and checked-out (8)
 * bits. canDel and canUpdate also allow plain local files that are outside SCM.
 */
package com.galnevia.process.system.fileManage.vo;

/**
 * 文件状态
 */
public class FileStatVO {

  public int filetype;//0:文件,1:文件夹
  public int fileid;
  public int filestat; //状态值
  public boolean hasscm = false; //是否在上传配置SCM的文件夹,且没有基线版本

  //基本状态：
  //锁定状态
  public static final int STAT_BLOCK = 1 << 6;

  //本地版本
  public static final int STAT_LOCAL = 1 << 0;

  //控制状态
  public static final int STAT_CTLED = 1<<2;

  //检出状态
  public static final int STAT_CHECKOUT = 1 << 3;

  //检入状态：在检出状态下，且控制中无此版本
  public static final int STAT_CHECKIN = 1 << 4;

  public boolean canAddSCM(){ //本地版本且尚未加入SCM控制
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_LOCAL) == FileStatVO.STAT_LOCAL && (filestat & FileStatVO.STAT_CTLED) != FileStatVO.STAT_CTLED;
  }

  public boolean canDelSCM(){ //已控制且未检出
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_CTLED) == FileStatVO.STAT_CTLED&& (filestat & FileStatVO.STAT_CHECKOUT) != FileStatVO.STAT_CHECKOUT;
  }

  /**
   * 只还原基线版本或从基线版本检出
   * @return boolean
   */
  public boolean canGetSCM(){
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_CTLED) == FileStatVO.STAT_CTLED&& (filestat & FileStatVO.STAT_CHECKOUT) != FileStatVO.STAT_CHECKOUT;
  }

  public boolean canCheckOut(){
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_CTLED) == FileStatVO.STAT_CTLED && (filestat & FileStatVO.STAT_CHECKOUT) != FileStatVO.STAT_CHECKOUT;
  }

  public boolean canCheckIn(){
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_CTLED) == FileStatVO.STAT_CTLED && (filestat & FileStatVO.STAT_CHECKOUT) == FileStatVO.STAT_CHECKOUT;
  }

  public boolean canUpdateSCM(){ //A. 配置了SCM（必须）,C. 已控制且已检出
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_CTLED) == FileStatVO.STAT_CTLED&& (filestat & FileStatVO.STAT_CHECKOUT) == FileStatVO.STAT_CHECKOUT;
  }

  public boolean canCancelCheckout(){//撤销检出--D
    return !isBlock()&& hasscm && (filestat & FileStatVO.STAT_CTLED) == FileStatVO.STAT_CTLED && (filestat & FileStatVO.STAT_CHECKOUT) == FileStatVO.STAT_CHECKOUT;
  }

  private boolean isBlock(){//--E
    return (filestat & FileStatVO.STAT_BLOCK) == FileStatVO.STAT_BLOCK;
  }

  /**
   * && binds tighter than ||, so this reads as (unblocked and local and not under SCM) or
   * canAddSCM or canDelSCM. For example, filestat 1 with hasscm false gives true, and filestat 4
   * with hasscm true also gives true.
   */
  public boolean canDel(){
    return !isBlock () && canWrite()&& !hasscm || canAddSCM()||canDelSCM();
  }

  public boolean canUpdate(){
    return !isBlock() && canWrite()&& !hasscm || canAddSCM()||canUpdateSCM();
  }

  public boolean canDownload(){
    return !isBlock();
  }

  public boolean canRead(){
    return !isBlock();
  }

  public boolean canWrite(){


    return (filestat & FileStatVO.STAT_LOCAL) == FileStatVO.STAT_LOCAL;
  }

  /**
   * Takes the first check that holds, in the order add, check out, check in, and returns a bit
   * naming it. For example, filestat 12 with hasscm true fails the first two checks and returns
   * STAT_CHECKOUT (8); any blocked state falls through to STAT_BLOCK.
   */
  public int getSCMOperable(){
    if(canAddSCM()){
      return FileStatVO.STAT_LOCAL;
    }else if(this.canCheckOut()){
      return FileStatVO.STAT_CTLED;
    }else if(this.canCheckIn()){
      return FileStatVO.STAT_CHECKOUT;
    }else{
      return FileStatVO.STAT_BLOCK;
    }
  }


}
