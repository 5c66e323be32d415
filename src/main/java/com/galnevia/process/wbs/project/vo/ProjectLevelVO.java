/*
 * Pairs a level string with its ID, both as plain public strings.
 */
package com.galnevia.process.wbs.project.vo;

public class ProjectLevelVO {
  public ProjectLevelVO() {
  }
public String ID;
public String level;
}
