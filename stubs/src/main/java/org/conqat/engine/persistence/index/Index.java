package org.conqat.engine.persistence.index;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.conqat.engine.persistence.index.schema.EStorageOption;

/** Stand-in for the engine's index annotation: the name of the index's store. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Index {

	/** The name of the index. */
	String name();

	/** The storage options. */
	EStorageOption[] options() default {};
}
