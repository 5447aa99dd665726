package org.conqat.engine.core.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the engine's field parameter: the host sets the field from block parameter <parameter>.<attribute>. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AConQATFieldParameter {

	/** The block parameter. */
	String parameter();

	/** The attribute of the block parameter. */
	String attribute();

	/** The description. */
	String description() default "";

	/** Whether the parameter may be left out. */
	boolean optional() default true;
}
