package org.conqat.engine.index.core.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stand-in for the engine's delta source: the host sets the field to the key delta of the index in this commit. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DeltaSource {

	/** The index class. */
	Class<?> value();

	/** The index name (empty: the index class's name). */
	String indexName() default "";
}
