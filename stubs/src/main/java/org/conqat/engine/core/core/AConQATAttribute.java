package org.conqat.engine.core.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the engine's attribute of a method parameter. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface AConQATAttribute {

	/** The attribute. */
	String name();

	/** The description. */
	String description() default "";
}
