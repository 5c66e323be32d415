/*
 * Stand-in written for this project for the unpublished org.jschd scheduling library
 * (only the members its callers in process.wbs use).
 */
package org.jschd.util;

import org.jschd.date.TimeUnit;

/** A link between two tasks: its type and its lag. */
public interface Dependency {
	DependencyType getType();

	double getLag();

	TimeUnit getLagType();
}
