/*
 * Marks a parenthesis token whose name is "(" or ")". Converter compares brackets by that text, so
 * new instances work the same as the constants.
 */
package com.galnevia.process.share.express;

public class Bracket {
	private String name;

	public final static Bracket LEFT_BRACKET = new Bracket("(");
	public final static Bracket RIGHT_BRACKET = new Bracket(")");

	public Bracket(String n) {
		this.name = n;
	}

	public String toString() {
		return this.name;
	}
}
