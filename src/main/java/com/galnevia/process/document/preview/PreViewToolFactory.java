/*
 * Builds a new preview tool on each call, chosen from the os.name system property.
 */
package com.galnevia.process.document.preview;

/**
 * 按操作系统选择预览工具
 */
public class PreViewToolFactory {

	public static PreviewTool getPreviewTool() {
		String os = System.getProperty("os.name");
		// The prefix match ignores case; a null property falls through to the Linux tool.
		if (os != null && os.toLowerCase().startsWith("windows")) {
			return new WindowPreviewTool();
		}
		return new LinuxPreviewTool();
	}
}
