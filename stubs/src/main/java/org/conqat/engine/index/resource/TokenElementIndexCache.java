package org.conqat.engine.index.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.uniformpath.UniformPath;

/**
 * Stand-in for the engine's cache of the content index: reads the given paths at once, and any other path when it is
 * first asked for.
 */
public class TokenElementIndexCache {

	/** The content index. */
	private final TokenElementIndex contentIndex;

	/** The element infos read so far, by uniform path. */
	private final Map<String, TokenElementInfo> elements = new HashMap<>();

	/** Constructor. */
	public TokenElementIndexCache(TokenElementIndex contentIndex, Collection<UniformPath> preloadedPaths)
			throws StorageException {
		this.contentIndex = contentIndex;
		List<String> paths = new ArrayList<>();
		preloadedPaths.forEach(path -> paths.add(path.toString()));
		List<TokenElementInfo> values = contentIndex.getValues(paths);
		for (int i = 0; i < paths.size(); i++) {
			elements.put(paths.get(i), values.get(i));
		}
	}

	/** Returns the element info of the path, or null if the content index holds none. */
	public TokenElementInfo getTokenElementInfo(UniformPath path) throws StorageException {
		if (!elements.containsKey(path.toString())) {
			elements.put(path.toString(), contentIndex.getValue(path.toString()));
		}
		return elements.get(path.toString());
	}
}
