/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

/** Makes the key of a link from the ids of its two ends. */
public interface KeyGenerator {
	String genKey(String from, String to);
}
