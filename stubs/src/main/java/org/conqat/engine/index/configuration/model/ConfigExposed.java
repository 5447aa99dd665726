package org.conqat.engine.index.configuration.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the engine's marker of configuration fields: {@link AnalysisConfigurationBase#autoExpose()} (and the
 * connectors' {@link CredentialsBasedConnectorDescriptorBase#autoExpose()}) makes an option of each marked field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ConfigExposed {

	/** The name of the option. */
	String name();

	/** The description of the option. */
	String description();

	/** Where the option is shown. */
	EConfigVisibility visibility() default EConfigVisibility.DEFAULT;

	/** Whether a change of the option requires the project to be analyzed anew. */
	boolean changeRequiresReAnalysis() default true;

	/** Whether the text option spans several lines (one list element per line). */
	boolean multilineText() default false;
}
