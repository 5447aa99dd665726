package org.conqat.engine.index.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the engine's step parameter: the host sets the field from the block parameter. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface StepParameter {

	/** The block parameter. */
	String value();

	/** Whether the parameter may be left out. */
	boolean optional() default false;
}
