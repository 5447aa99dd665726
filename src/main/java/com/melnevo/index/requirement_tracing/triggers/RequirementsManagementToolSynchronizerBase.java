/*
 * Base for synchronizer steps that import requirements from an external tool. It declares the
 * shared account parameter and index handles so each subclass gets them the same way.
 */
package com.melnevo.index.requirement_tracing.triggers;

import com.melnevo.index.requirement_tracing.index.RequirementsIndex;

import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.core.annotations.EIndexAccessMode;
import org.conqat.engine.index.core.annotations.GlobalIndexAccess;
import org.conqat.engine.index.core.annotations.IndexAccess;
import org.conqat.engine.index.core.annotations.StepParameter;
import org.conqat.engine.index.core.step.AnalysisStepBase;

/**
 * Base class of a requirements management tool synchronizer to ensure unique parameters / annotations.
 */
public abstract class RequirementsManagementToolSynchronizerBase extends AnalysisStepBase {

	/**
	 * Key that subclasses use to look up the account's credentials in externalCredentialsIndex.
	 */
	@StepParameter("account-identifier")
	protected String accountIdentifier;

	@GlobalIndexAccess(EIndexAccessMode.READ_ONLY)
	protected ExternalCredentialsIndex externalCredentialsIndex;

	/**
	 * Read-write so subclasses can store imported requirements here.
	 */
	@IndexAccess(EIndexAccessMode.READ_WRITE)
	protected RequirementsIndex requirementsIndex;

}
