package org.conqat.engine.core.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the engine's method parameter: the host calls the method once per value set of the block parameter. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AConQATParameter {

	/** The block parameter. */
	String name();

	/** The minimal number of occurrences. */
	int minOccurrences() default 0;

	/** The maximal number of occurrences (-1: any). */
	int maxOccurrences() default -1;

	/** The description. */
	String description() default "";
}
