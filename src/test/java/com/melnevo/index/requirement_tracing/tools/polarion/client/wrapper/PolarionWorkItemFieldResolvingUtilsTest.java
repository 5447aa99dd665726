package com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import com.polarion.ws.ProjectWebService_types.User;
import com.polarion.ws.TrackerWebService_types.Category;
import com.polarion.ws.TrackerWebService_types.EnumOptionId;
import com.polarion.ws.TrackerWebService_types.LinkedWorkItem;
import com.polarion.ws.TrackerWebService_types.WorkItem;

/** Tests resolving the fields of Polarion work items. */
class PolarionWorkItemFieldResolvingUtilsTest {

	/** Returns a link of the role to the work item URI. */
	private static LinkedWorkItem link(String role, String uri) {
		return new LinkedWorkItem(new EnumOptionId(role), uri);
	}

	/**
	 * The parent id is the trimmed text after the last work item marker of the first "parent" link; assignees and
	 * components are listed in order, and missing ones give empty results.
	 */
	@Test
	void resolvesParentAssigneesAndComponents() {
		WorkItem item = new WorkItem();
		// An item without links, assignees, categories or description yields empty results, never
		// null.
		assertEquals(Optional.empty(), PolarionWorkItemFieldResolvingUtils.resolveWorkItemParentId(item));
		assertEquals(List.of(), PolarionWorkItemFieldResolvingUtils.resolveWorkItemAssignees(item));
		assertEquals(List.of(), PolarionWorkItemFieldResolvingUtils.resolveWorkItemComponents(item));
		assertEquals("", PolarionWorkItemFieldResolvingUtils.resolveWorkItemDescription(item));

		// The relates_to link is ignored and the first parent link wins over the second. Only the
		// text after the last marker, "P-1 " trimmed to "P-1", becomes the id, so the "a" between
		// markers is dropped.
		item.setLinkedWorkItems(new LinkedWorkItem[] { link("relates_to", "x/P${WorkItem}P-9"),
				link("parent", "x/P${WorkItem}a${WorkItem}P-1 "), link("parent", "x/P${WorkItem}P-2") });
		item.setAssignee(new User[] { new User("bob"), new User("carol") });
		item.setCategories(new Category[] { new Category("Safety"), new Category("Brakes") });
		assertEquals(Optional.of("P-1"), PolarionWorkItemFieldResolvingUtils.resolveWorkItemParentId(item));
		assertEquals(List.of("bob", "carol"), PolarionWorkItemFieldResolvingUtils.resolveWorkItemAssignees(item));
		assertEquals(List.of("Safety", "Brakes"), PolarionWorkItemFieldResolvingUtils.resolveWorkItemComponents(item));
	}
}
