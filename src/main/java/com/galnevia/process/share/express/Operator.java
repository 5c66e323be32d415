/*
 * Names an arithmetic operator token; Converter and Calculator act on its text, "+", "-", "*" or
 * "/".
 */
package com.galnevia.process.share.express;

public class Operator {
	private String name;

	protected Operator(String n) {
		this.name = n;
	}

	public String toString() {
		return this.name;
	}
}
