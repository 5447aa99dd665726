package org.conqat.engine.index.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the engine's project index access: the host sets the field to the index of the field's type. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IndexAccess {

	/** The access mode. */
	EIndexAccessMode value();

	/** The index name (empty: the index class's name). */
	String indexName() default "";
}
