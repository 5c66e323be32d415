/*
 * A fixed ten-slot ranking. The constructor fills ten empty entries, and add writes a name and
 * count into the next slot, in call order, through the index cursor.
 */
package com.galnevia.process.cmmi.report.change;

import java.util.ArrayList;

public class CMMIRegChgTopten {
    public int monthid; //注意此变量在本类中没有被使用
    /**
     * Next slot to fill; it only moves forward, and nothing resets it.
     */
    private int index=0;
    public  ArrayList topten;
    public CMMIRegChgTopten() {
        topten =new ArrayList();
        for(int ix=0;ix<10;ix++){
            Topitem item=new Topitem();
            topten.add(item);
        }

    }
    /**
     * An eleventh call reads slot 10 of a ten-element list and throws IndexOutOfBoundsException.
     */
    public void add(String name,int cnum){
        Topitem item=(Topitem)topten.get(index);
        item.name=name;
        item.num=cnum;
        index++;
    }

    /**
     * Slots that were never filled return "" here and 0 from getNum.
     */
    public String getName(int index){
       Topitem item=(Topitem)topten.get(index);
       return item.name;
    }

    public int getNum(int index){
        Topitem item=(Topitem)topten.get(index);
        return item.num;
    }
    private class Topitem{
        private String name="";
        private int num=0;
        public Topitem() {
        }
    }

}
