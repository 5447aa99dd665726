package org.conqat.engine.index.configuration.project;

import java.util.Collection;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.ProjectConfigurationException;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.index.configuration.model.ConnectorValidationException;
import org.conqat.engine.index.configuration.model.EIssueTracker;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.StorageException;

/** Stand-in for the engine's helpers of connectors. */
public class ConnectorUtils {

	/** Fails unless each of the patterns of the named field is a valid regular expression. */
	public static void validateRegexPattern(String fieldName, Collection<String> patterns)
			throws ConnectorValidationException {
		for (String pattern : patterns) {
			try {
				Pattern.compile(pattern);
			} catch (PatternSyntaxException e) {
				throw new ConnectorValidationException(
						"Invalid regular expression in field '" + fieldName + "': " + e.getMessage(), e);
			}
		}
	}

	/** Returns the project's connector of the issue tracker as its configuration stores it; fails if there is none. */
	public static ConnectorConfiguration loadIssueTrackerConnectorFromStorage(String projectId, IndexLayer indexLayer,
			EIssueTracker issueTracker) throws ProjectConfigurationException, StorageException {
		ProjectConfiguration configuration = indexLayer.openProjectStorageSystem(projectId)
				.openIndex(MetaIndex.class, null).getValue(ProjectConfiguration.class);
		if (configuration != null) {
			for (ConnectorConfiguration connector : configuration.getConnectors()) {
				if (connector.getType().equals(issueTracker.getReadableName())) {
					return connector;
				}
			}
		}
		throw new ProjectConfigurationException(
				"Project " + projectId + " has no " + issueTracker.getReadableName() + " connector.");
	}
}
