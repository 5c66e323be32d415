/*
 * Turns an infix sequence of Number, Operator and Bracket objects into postfix order for
 * Calculator, using an operator stack in the shunting-yard manner.
 */
package com.galnevia.process.share.express;

import java.util.ArrayList;
import java.util.Stack;

public class Converter {

	/**
	 * Returns 1 when the stacked operator sou must be output before dest is pushed: * and /
	 * always, + and - only ahead of another + or -. So 2 + 3 * 4 gives 2 3 4 * +, and 5 - 1 + 2
	 * gives 5 1 - 2 +.
	 */
	public int precedenceCompare(Operator sou, Operator dest) throws Exception {
		if ((sou.toString().equals("*")) || (sou.toString().equals("/"))) {
			return 1;
		} else {
			if ((sou.toString().equals("+")) || (sou.toString().equals("-"))) {
				if ((dest.toString().equals("+")) || (dest.toString().equals("-"))) {
					return 1;
				}
			}
		}
		return 0;
	}

	public Object[] convert(Object[] program) throws Exception {
		return convert(program, 0, program.length);
	}

	public Object[] convert(Object[] program, int start, int count) throws Exception {
		if (program.length - start < count)
			throw new IllegalArgumentException();
		ArrayList o = new ArrayList();
		Stack s = new Stack();
		label: for (int i = start; i < start + count;) {
			Object obj = program[i++];
			if (obj instanceof Number)
			{
				o.add(obj);
			} else if (obj instanceof Bracket)
			{
				Bracket aBracket = (Bracket) obj;
				if (aBracket.toString().equals(Bracket.LEFT_BRACKET.toString())) {
					s.push(obj);
				} else if (aBracket.toString().equals(Bracket.RIGHT_BRACKET.toString())) {
					// Pops into the output until a bracket turns up. That bracket is dropped and
					// the outer loop resumes. An emptied stack means no left bracket matched.
					while (!s.empty()) {
						Object element = s.pop();
						if (element instanceof Bracket) {
							continue label;
						} else
							o.add(element);
					}
					// no matching left bracket on the stack
					throw new Exception("bracket(s) mismatch");
				}
			} else if (obj instanceof Operator)
			{
				Operator op = (Operator) obj;
				while (!s.empty()) {
					Object element = s.peek();
					if (element instanceof Bracket)
						break;
					int mark = precedenceCompare((Operator) element, op);
					if (mark > 0) {
						s.pop();
						o.add(element);
					} else
						break;
				}
				s.push(obj);
			}
		}
		// Left brackets still on the stack are output as well, and Calculator then rejects them as
		// unknown elements.
		while (!s.empty())
			o.add(s.pop());
		return o.toArray();
	}
}
