package org.conqat.engine.index.resource.coverage;

import org.conqat.engine.persistence.index.Index;
import org.conqat.engine.persistence.store.IStore;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;

/** Stand-in for the engine's line coverage index: the line coverage of each uniform path per upload partition. */
@Index(name = "line-coverage")
public class LineCoverageIndex extends CoverageIndexBase<LineCoverageInfo> {

	/** Constructor. */
	public LineCoverageIndex(IStore store) {
		super(store);
	}
}
