package com.melnevo.index.requirement_tracing.connectors.polarion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.model.AccountCredentials;
import org.conqat.engine.index.configuration.model.ConnectorValidationException;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.trigger.ESchedulingParameter;
import org.conqat.engine.index.core.trigger.ETriggerConcurrency;
import org.conqat.lib.commons.collections.PairList;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.example.Host;
import com.melnevo.index.requirement_tracing.index.RequirementsIndex;
import com.melnevo.index.requirement_tracing.model.Requirement;
import com.melnevo.index.requirement_tracing.triggers.polarion.PolarionSynchronizer;
import com.polarion.ws.server.PolarionServer;

/** Tests validating, setting up and synchronizing the Polarion connector against the stand-in Polarion. */
class PolarionRequirementsManagementToolConnectorDescriptorTest {

	/** The Polarion stand-in, loaded with the example's users and projects. */
	private PolarionServer server;

	/** The host. */
	private Host host;

	/** The global credentials index, holding the accounts "alice" and "bob" (who may not read work items). */
	private ExternalCredentialsIndex credentials;

	/** Starts the server and stores the accounts. */
	@BeforeEach
	void setUp() throws Exception {
		// Only the "server" part of the example input is passed, as JSON text.
		server = PolarionServer.start(
				new ObjectMapper().readTree(new File("example/inputs/polarion.json")).get("server").toString());
		host = new Host();
		credentials = host.getIndexLayer().openGlobalStorageSystem().openIndex(ExternalCredentialsIndex.class, null);
		PairList<String, ExternalCredentials> accounts = new PairList<>();
		accounts.add("alice", new ExternalCredentials(server.getUri(), "alice", "secret"));
		// This URL ends in a slash while alice's does not, so both URL forms pass through the
		// connector.
		accounts.add("bob", new ExternalCredentials(server.getUri() + "/", "bob", "hunter2"));
		credentials.setValues(accounts);
	}

	/** Returns the connector of the account for the project DRIVE. */
	private static PolarionRequirementsManagementToolConnectorDescriptor connector(String account) {
		PolarionRequirementsManagementToolConnectorDescriptor connector = new PolarionRequirementsManagementToolConnectorDescriptor(
				new AccountCredentials(account));
		// The other settings keep their defaults: location "Requirements" and document "System
		// Requirement Specification", as configuresProject shows.
		connector.setPolarionProjectId("DRIVE");
		return connector;
	}

	/** Asserts that validating the connector fails with a message that starts with the prefix. */
	private void assertInvalid(String messagePrefix, PolarionRequirementsManagementToolConnectorDescriptor connector) {
		String message = assertThrows(ConnectorValidationException.class, () -> connector.validate(credentials))
				.getMessage();
		// The full message is the failure text, so a mismatch shows what validation actually
		// reported.
		assertTrue(message.startsWith(messagePrefix), message);
	}

	/** Sets the project up with the connector and runs its trigger. */
	private void synchronize(PolarionRequirementsManagementToolConnectorDescriptor connector) throws Exception {
		ProjectCreationProxy proxy = new ProjectCreationProxy();
		connector.configureProject(proxy);
		host.run(proxy.getTriggers().get(0));
	}

	/** Good settings pass (and end the session); each broken setting fails with its message. */
	@Test
	void validatesConnector() throws Exception {
		connector("alice").validate(credentials);
		// Validation must log out even on success, leaving no session open.
		assertEquals(0, server.getOpenSessionCount());

		assertInvalid("User missing the required permission: com.polarion.persistence.object.WorkItem.read for "
				+ "project DRIVE", connector("bob"));
		PolarionRequirementsManagementToolConnectorDescriptor connector = connector("alice");
		connector.setPolarionProjectId("NOPE");
		assertInvalid("Provided project name could not be found", connector);
		connector = connector("alice");
		// The unclosed group makes the pattern fail to compile.
		connector.setIncludedDocumentRegexps(List.of("System ("));
		assertInvalid("Invalid regular expression in field 'Document name'", connector);
		connector = connector("alice");
		connector.setRequirementSpaceName("Specifications");
		assertInvalid("Provided document location could not be found", connector);
		connector = connector("alice");
		connector.setIncludedDocumentRegexps(List.of("system requirement specification"));
		assertInvalid("No documents in the given location", connector);
	}

	/** Setting up a project creates the requirements index and the polling synchronizer trigger. */
	@Test
	void configuresProject() throws Exception {
		ProjectCreationProxy proxy = new ProjectCreationProxy();
		connector("alice").configureProject(proxy);

		assertEquals(List.of(RequirementsIndex.class), proxy.getProjectIndexes());
		assertEquals(1, proxy.getTriggers().size());
		TriggerBuilder trigger = proxy.getTriggers().get(0);
		assertEquals(PolarionSynchronizer.class, trigger.getStepClass());
		// OUTPUT_ISOLATED is the concurrency the connector sets for the synchronizer trigger.
		assertEquals(ETriggerConcurrency.OUTPUT_ISOLATED, trigger.getConcurrency());
		assertEquals(Map.of("account-identifier", List.of("alice"), "project-id", List.of("DRIVE"), "document-location",
				List.of("Requirements"), "document-names", List.of("System Requirement Specification")),
				trigger.getBlockParameters());
		// The trigger polls every 600 seconds (10 minutes) and is skipped on rollback.
		assertEquals(Map.of(ESchedulingParameter.PERIOD_SECONDS, "600", ESchedulingParameter.IGNORE_FOR_ROLLBACK,
				"true"), trigger.getSchedulingParameters());
	}

	/**
	 * The trigger stores the requirements of the matching documents once each (two patterns match one document),
	 * with all their fields, and ends the session.
	 */
	@Test
	void synchronizesRequirements() throws Exception {
		PolarionRequirementsManagementToolConnectorDescriptor connector = connector("alice");
		connector.setIncludedDocumentRegexps(List.of("System Requirement Specification", "system requirement.*"));
		synchronize(connector);

		RequirementsIndex index = host.index(RequirementsIndex.class);
		// Both patterns match the same document, yet each work item is stored once and the keys
		// come back sorted.
		assertEquals(List.of("DRIVE-1", "DRIVE-2", "DRIVE-3"), index.getAllKeys());
		Requirement requirement = index.getValue("DRIVE-2");
		assertEquals("Emergency braking", requirement.getSubject());
		assertEquals("Draft", requirement.getStatus());
		// Additional field names and values are matched by position.
		assertEquals(List.of("Components", "Severity", "Resolution"), requirement.getAdditionalFieldNames());
		assertEquals(List.of("Safety, Brakes", "Should have", "Later"), requirement.getAdditionalFieldValues());
		assertEquals("bob", requirement.getAssignee());
		assertEquals("alice", requirement.getAuthor());
		assertEquals("DRIVE-1", requirement.getParentId());
		assertEquals("The car shall brake within 40 m.", requirement.getDescription());
		// The work item link is built from the server URI the account was stored with.
		assertEquals(server.getUri() + "#/project/DRIVE/workitem?id=DRIVE-2", requirement.getUrl());
		assertEquals(0, server.getOpenSessionCount());
	}

	/** A server error (bob may not read work items) is logged, ends the step and the session, and stores nothing. */
	@Test
	void serverErrorEndsSession() throws Exception {
		// The permission error must not escape the step. It is logged, nothing is stored and the
		// session is closed.
		synchronize(connector("bob"));

		assertEquals(List.of(), host.index(RequirementsIndex.class).getAllKeys());
		assertEquals(0, server.getOpenSessionCount());
	}
}
