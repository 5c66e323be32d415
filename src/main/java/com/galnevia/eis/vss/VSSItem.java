/*
 * Mutable holder for one item in a version-control repository, pairing its repository path with a
 * local File, a comment, a version number and a version list.
 */
package com.galnevia.eis.vss;

import java.io.File;
import java.util.List;

/**
 * VSS中的一个项目（文件或目录）：spec为VSS路径（如$/test/a.txt），file为本地文件
 */
public class VSSItem {

	private String spec;
	private File file;
	private String comment;
	private int versionNumber;
	/**
	 * Raw List whose element type is not fixed here; it stays null until set, and the setter keeps
	 * the caller's list.
	 */
	private List versions;

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public List getVersions() {
		return versions;
	}

	public void setVersions(List versions) {
		this.versions = versions;
	}

}
