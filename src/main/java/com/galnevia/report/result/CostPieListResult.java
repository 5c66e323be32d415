/*
 * Adds a percentage-share column to CostListResult. addResult keeps a running total of the data
 * column, and getResult writes each row's share of that total into the pie column. setDataCol must
 * be called before rows are added, since the total is summed only at add time.
 */
package com.galnevia.report.result;

import com.galnevia.report.result.inf.IPieResult;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;

public class CostPieListResult extends CostListResult implements IPieResult {
	private String dataColname = "";
	private String pieColname = "";

	public void setDataCol(String dataColname) {
		this.dataColname = dataColname.toUpperCase();
	}

	public void setPieCol(String pieColname) {
		this.pieColname = pieColname.toUpperCase();
	}

	private double total = 0;

	public void addResult(Object obj) {
		super.addResult(obj);
		Hashtable rec = (Hashtable) obj;
		// 统计各记录
		if (rec.get(this.dataColname) != null) {
			String str = rec.get(this.dataColname).toString();
			// Non-numeric text throws NumberFormatException; rows without the value add nothing.
			total += Double.parseDouble(str);
		}
	}

	public List getResult() {
		DecimalFormat df = new DecimalFormat("#.##"); 
		// 计算百分比
		for (int i = 0; i < this.reclist.size(); i++) {
			Hashtable rec = (Hashtable) reclist.get(i);
			// 统计各记录
			double subtotal = 0;
			if (rec.get(this.dataColname) != null) {
				String str = rec.get(this.dataColname).toString();
				subtotal = Double.parseDouble(str);
			}
			String percent = "";
			// Rows of 1 and 3 give a total of 4 and the shares "25%" and "75%"; a zero total
			// leaves "". The share is recomputed on every call, overwriting the earlier value.
			if (total != 0)
				percent = df.format(subtotal * 100 / total) + "%";
			// The pie column shows up in output only if it is also in the column list.
			rec.put(pieColname, percent);
		}

		return super.getResult();
	}

}
