package org.conqat.engine.index.resource.coverage;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.sourcecode.coverage.ProbeCoverageInfo;

/** Stand-in for the engine's probe coverage index: the probe coverage of each uniform path per upload partition. */
@Index(name = "probe-coverage")
public class ProbeCoverageIndex extends CoverageIndexBase<ProbeCoverageInfo> {

	/** Constructor. */
	public ProbeCoverageIndex(IStore store) {
		super(store);
	}
}
