/*
 * Holds request helpers that return fixed values, plus a generator of random indexes that hands
 * out each value of a range once before repeating. getRandom records drawn values in the instance
 * list allRandom. It uses allUsed to detect when the range is exhausted, so the same instance must
 * be reused across calls.
 */
package com.galnevia.web.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.ejb.EJBHome;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class WebUtil {
	/**
	 * 用户保存所有的随即数，供后面的随机动作查询， 因为随机会产生重复的数字在内，所以有所有的随机数表登出
	 */
	public ArrayList allRandom = new ArrayList();

	// proxy session methods
	public Object getSessionAttribute(HttpServletRequest request, String sessionKey) {
		return null;
	}

	public void setSessionAttribute(HttpServletRequest request, String sessionKey, Object value) {
	}

	public boolean isValid(HttpServletRequest request) {
		return true;
	}

	public void removeSessionAttribute(HttpServletRequest request, String sessionKey) {
	}

	// proxy ejb
	public EJBHome getEJB(HttpServletRequest request, String ejbKey) {
		return null;
	}

	public void setEJB(HttpServletRequest request, String ejbKey, EJBHome ejbHome) {
	}

	public HashMap getParameter(HttpServletRequest request) {
		return null;
	}

	public Cookie getCookie() {
		return null;
	}

	/**
	 * 产生随机数
	 */
	public int getRandom(int length) {
		int i = -1;
		Random r1 = new Random(new Double(Math.random() * 1000000000).longValue());
		i = r1.nextInt(length);// 随机产生i。
		// A value already drawn is drawn again, and when every value in 0..length-1 is taken they
		// are cleared first. For length 3, after 2, 0 and 1 the next call clears all three and
		// starts a new cycle. length must be positive, or nextInt throws IllegalArgumentException.
		if (allRandom.contains(new Integer(i))) {
			if (allUsed(length)) {
				for (int j = 0; j < length; j++) {
					allRandom.remove(new Integer(j));
				}
			}
			i = getRandom(length);
		} else {
			allRandom.add(new Integer(i));
		}
		return i;
	}

	private boolean allUsed(int length) {
		// Returns true only when every integer from 0 to length-1 is in allRandom; length 0 gives
		// true.
		for (int j = 0; j < length; j++) {
			if (!allRandom.contains(new Integer(j))) {
				return false;
			}
		}
		return true;
	}
}
