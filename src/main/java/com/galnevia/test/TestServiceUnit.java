/*
 * Calls TranUtil.doProcess three times for project 1 with the add operation, no user info and an
 * empty request map: first with transaction code testServiceabc, then twice with testService.
 */
package com.galnevia.test;

import com.galnevia.web.controller.TranUtil;

import java.util.HashMap;
import java.util.Map;

public class TestServiceUnit {
	public static void main(String[] args) {
		TranUtil tu = new TranUtil();
		tu.setProjectId(1);
		String operation = "add";
		String tranCode = "testServiceabc";
		Map requestData = new HashMap();
		try {
			tu.doProcess(requestData, operation, tranCode, null);
		} catch (Exception ex) {
			// Each failure is only printed, so the later calls still run.
			ex.printStackTrace();
		}
		
		tu.setProjectId(1);
		operation = "add";
		tranCode = "testService";
		requestData = new HashMap();
		try {
			tu.doProcess(requestData, operation, tranCode, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		tu.setProjectId(1);
		
		try {
			tu.doProcess(requestData, operation, tranCode, null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
