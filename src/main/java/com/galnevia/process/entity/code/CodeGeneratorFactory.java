/*
 * Loads a work item through WorkitemConfiguration and picks the code generator its autoCode
 * setting asks for.
 */
package com.galnevia.process.entity.code;

import com.galnevia.process.entity.code.beans.CodeGenerator;
import com.galnevia.process.entity.code.beans.DefaultGenerator;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

public class CodeGeneratorFactory {
	public CodeGenerator getCodeGenerator(int workitemId)
			throws Exception {
		CodeGenerator codeGenerator = null;
		WorkitemConfiguration wc = new WorkitemConfiguration();
		WorkItem wi = wc.getWorkitem(workitemId);
		// 1: prefix + date + entity id, 2: generator class configured on the work item
		if (wi.getAutoCode()==1){
			codeGenerator = new DefaultGenerator();
		}
		else if (wi.getAutoCode()==2) {
			// The named class needs a public no-argument constructor and must implement
			// CodeGenerator. Otherwise reflection or the cast throws out of this method.
			codeGenerator = (CodeGenerator) Class.forName(wi.getCodeClass())
				.newInstance();
		}
		// Any other autoCode value leaves null, which CodeUtils treats as having no generator.
		return codeGenerator;
	}
}
