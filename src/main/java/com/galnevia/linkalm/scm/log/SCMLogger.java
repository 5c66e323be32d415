/*
 * An in-memory Logger that keeps appended text in a StringBuffer until clean swaps it for an empty
 * one.
 */
package com.galnevia.linkalm.scm.log;

public class SCMLogger implements Logger{
	
	private StringBuffer sbuf;

	public SCMLogger(){
		sbuf = new StringBuffer();
	}
	
	/** (non-Javadoc)
	 * @see com.galnevia.linkalm.scm.log.Logger#append(java.lang.String)
	 */
	public void append(String str) {
		sbuf.append(str);
	}

	/** (non-Javadoc)
	 * @see com.galnevia.linkalm.scm.log.Logger#getLog()
	 */
	public String getLog(){
		return sbuf.toString();
	}
	
	public void clean(){
		sbuf = new StringBuffer();
	}
}
