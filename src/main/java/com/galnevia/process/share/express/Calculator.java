/*
 * Evaluates a postfix program of Number and Operator objects on a stack, in float arithmetic, and
 * returns the single value left.
 */
package com.galnevia.process.share.express;

import java.util.Stack;

public class Calculator {

	public Number eval(Object[] program) throws Exception {
		return eval(program, 0, program.length);
	}

	/**
	 * Reads count elements starting at start. Each operator pops the right operand first, so [8,
	 * 2, /] gives 4 and [8, 2, -] gives 6. An operator name other than the four pushes 0. Popping
	 * an empty stack throws EmptyStackException, and a program that leaves zero or several values
	 * throws an exception.
	 */
	public Number eval(Object[] program, int start, int count) throws Exception {
		if (program.length - start < count)
			throw new IllegalArgumentException();
		Stack stack = new Stack();
		for (int i = start; i < start + count;) {
			Object obj = program[i++];
			if (obj instanceof Number) {
				stack.push(obj);
			} else if (obj instanceof Operator) {
				Operator op = (Operator) obj;
				Number n2 = (Number) stack.pop();
				Number n1 = (Number) stack.pop();
				float newValue = 0;
				if (op.toString().equals("*")) {
					newValue = n2.floatValue() * n1.floatValue();
				} else if (op.toString().equals("/")) {
					newValue = n1.floatValue() / n2.floatValue();
				} else if (op.toString().equals("+")) {
					newValue = n2.floatValue() + n1.floatValue();
				} else if (op.toString().equals("-")) {
					newValue = n1.floatValue() - n2.floatValue();
				}
				stack.push(new Float(newValue));
			} else {
				throw new Exception("Unknown element: " + obj);
			}
		}
		if (stack.size() != 1)
			throw new Exception("redundant operand(s)");
		else
			return (Number) stack.pop();
	}
}
