/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

/** Link types: finish-to-start, start-to-start, finish-to-finish, start-to-finish. */
public enum DependencyType {
	FS, SS, FF, SF
}
