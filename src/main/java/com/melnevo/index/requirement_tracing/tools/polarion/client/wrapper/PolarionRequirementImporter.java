package com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper;

import com.google.common.collect.Sets;
import com.polarion.ws.TrackerWebService_types.Module;
import com.polarion.ws.TrackerWebService_types.WorkItem;
import com.melnevo.index.requirement_tracing.index.RequirementsIndex;
import com.melnevo.index.requirement_tracing.model.Requirement;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionClientException;
import com.melnevo.index.requirement_tracing.tools.polarion.client.exception.PolarionServerException;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.EPolarionAdditionalFieldName;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.EPolarionDefaultRequirementResolution;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.EPolarionDefaultRequirementSeverity;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.EPolarionDefaultRequirementStatus;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.EPolarionExtractionField;
import com.melnevo.index.requirement_tracing.tools.polarion.model.polarion.PolarionDocumentLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.persistence.store.StorageException;

/**
 * Class to handle the high level business logic for Polarion requirements import
 */
public class PolarionRequirementImporter {

	private final String workItemBaseUrl;
	private final PolarionDocumentLocation polarionDocumentLocation;
	private final PolarionServiceClient polarionClient;

	public PolarionRequirementImporter(ExternalCredentials credentials,
									   PolarionDocumentLocation polarionDocumentLocation)
			throws PolarionClientException {
		this.polarionClient = new PolarionServiceClient(credentials);
		this.polarionDocumentLocation = polarionDocumentLocation;
		// Each requirement URL is this prefix plus its work item id, so the project id is fixed
		// for the life of the importer.
		this.workItemBaseUrl = credentials.uri + "#/project/" + polarionDocumentLocation.getProjectId() + "/workitem?id=";
	}

	/**
	 * Query Polarion work items from the configured document location and database. Queried work items are persisted in a persistent store for further processing (or already processed).
	 *
	 * @param requirementsIndex Requirements index
	 * @throws PolarionServerException When Polarion request fails
	 * @throws StorageException When storing the requirements fails
	 */
	public void importRequirements(RequirementsIndex requirementsIndex)
			throws PolarionServerException, StorageException {
		polarionClient.login();

		// Retrieve all modules that are under the provided location
		Module[] modules = polarionClient.getModules(polarionDocumentLocation.getProjectId(), polarionDocumentLocation.getLocation());

		List<WorkItem> requirementItems = new ArrayList<>();
		Map<String, Module> modulesById = new HashMap<>();

		// Create a HashMap containing all established modules
		for (Module module : modules) {
			// A later module with the same id replaces the earlier one in this map.
			modulesById.put(module.getId(), module);
		}

		// Iterate over all configured document names
		for (String documentNameRegex : Sets.newHashSet(polarionDocumentLocation.getDocumentNameRegexps())) {
			// Matching here ignores case, so ids the validator's case sensitive check rejects can
			// still be imported.
			Pattern documentNamePattern = Pattern.compile(documentNameRegex, Pattern.CASE_INSENSITIVE);

			// Iterate over all established modules not matched yet, so each module is fetched once
			for (String moduleId : new ArrayList<>(modulesById.keySet())) {
				// If the configured document name matches a module resolve its work items
				if (documentNamePattern.matcher(moduleId).matches()) {
					WorkItem[] polarionWorkItems = polarionClient.getModuleWorkItems(modulesById.remove(moduleId),
							EPolarionExtractionField.valuesAsArray());
					requirementItems.addAll(Arrays.asList(polarionWorkItems));
				}
			}
		}

		try {
			// Store requirements in persistent store  for further processing
			requirementsIndex.storeRequirements(buildRequirements(requirementItems));
		}
		finally {
			// Also reached when storing or building fails; a failing client call above closes the
			// session itself before it throws.
			polarionClient.endSession();
		}
	}

	/**
	 * Build requirement representation for work items
	 *
	 * @param requirementItems List of requirement items
	 * @return List of requirements
	 */
	private List<Requirement> buildRequirements(List<WorkItem> requirementItems) {
		List<Requirement> requirements = new ArrayList<>();
		List<String> additionalFieldNames = EPolarionAdditionalFieldName.readableNamesAsList();

		for (WorkItem item : requirementItems) {
			// Values are ordered to line up with additionalFieldNames: components joined with ", "
			// (for example "UI, Backend", or "" when there are none), then severity, then
			// resolution.
			List<String> additionalFieldValues = List.of(PolarionWorkItemFieldResolvingUtils.resolveWorkItemComponents(item).stream()
							.reduce((acc, next) -> acc + ", " + next)
							.orElse(""), EPolarionDefaultRequirementSeverity.resolve(item.getSeverity()).toString(),
					EPolarionDefaultRequirementResolution.resolve(item.getResolution()).toString());
			//retrieve assignees
			List<String> assignees = PolarionWorkItemFieldResolvingUtils.resolveWorkItemAssignees(item);
			// Create requirement object with mandatory attributes
			Requirement.RequirementBuilder builder = new Requirement.RequirementBuilder(item.getId(),
					item.getCreated().getTimeInMillis(), additionalFieldNames, additionalFieldValues,
					workItemBaseUrl + item.getId(),
					PolarionWorkItemFieldResolvingUtils.resolveWorkItemParentId(item).orElse(null));
			// add optional attributes
			builder = builder.assignee(assignees.stream().findFirst().orElse("")).author(item.getAuthor().getId())
					.updated(item.getUpdated().getTimeInMillis())
					.description(PolarionWorkItemFieldResolvingUtils.resolveWorkItemDescription(item))
					.status(EPolarionDefaultRequirementStatus.resolve(item.getStatus()).toString())
					.subject(item.getTitle());
			if (assignees.size() > 1) {
				builder = builder.additionalAssignees(new ArrayList<>(assignees.subList(1, assignees.size())));
			}

			requirements.add(builder.build());
		}

		return requirements;
	}
}
