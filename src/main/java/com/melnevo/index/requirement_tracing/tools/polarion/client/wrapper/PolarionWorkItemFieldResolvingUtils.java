package com.melnevo.index.requirement_tracing.tools.polarion.client.wrapper;

import com.polarion.ws.ProjectWebService_types.User;
import com.polarion.ws.TrackerWebService_types.Category;
import com.polarion.ws.TrackerWebService_types.LinkedWorkItem;
import com.polarion.ws.TrackerWebService_types.WorkItem;
import com.polarion.ws.types.Text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.conqat.lib.commons.string.StringUtils;

/**
 * Util class to ease resolving data attributes of {@link com.polarion.ws.TrackerWebService_types.WorkItem}'s
 */
public class PolarionWorkItemFieldResolvingUtils {

	/**
	 * The parent id is the part of the URI after the last occurrence of this marker, trimmed.
	 */
	private static final String WORK_ITEM_ID_SEPARATOR = "${WorkItem}";

	/**
	 * Gets a list of assignee usernames for the given polarion work item. As the "assignee" field is a list we need to map it accordingly.
	 *
	 * @param item the Polarion work item
	 * @return A list containing assignee usernames
	 */
	public static List<String> resolveWorkItemAssignees(WorkItem item) {
		User[] assignees = item.getAssignee();
		List<String> usernames = new ArrayList<>();

		// Null and empty assignee arrays both give an empty list, never null.
		if (assignees != null && assignees.length > 0) {
			usernames.addAll(Arrays.stream(assignees).map(User::getId).collect(Collectors.toList()));
		}

		return usernames;
	}

	/**
	 * Get list of categories for the given polarion work item. As the "category" field is a list we need to map it accordingly.
	 *
	 * @param item the Polarion work item
	 * @return A list containing work item categories
	 */
	public static List<String> resolveWorkItemComponents(WorkItem item) {
		Category[] categories = item.getCategories();
		List<String> components = new ArrayList<>();
		if (categories != null) {
			components.addAll(Arrays.stream(categories).map(Category::getName).collect(Collectors.toList()));
		}
		return components;
	}

	/**
	 * Get work item description. As Polarion Text descriptions have an extra field that indicates the type of the description (i.e. plain text, HTML etc.) we need to remap it accordingly. Also, we handle null descriptions by returning an empty
	 * string.
	 *
	 * @param item the Polarion work item
	 * @return Polarion work item description or empty string if null
	 */
	public static String resolveWorkItemDescription(WorkItem item) {
		Text description = item.getDescription();
		String melnevoDescription = "";
		if (description != null) {
			// The content is returned as is, whatever its type; only a missing description becomes
			// "".
			melnevoDescription = description.getContent();
		}

		return melnevoDescription;
	}

	/**
	 * Get the parent id for the given Polarion work item (if any).
	 *
	 * @param item the Polarion work item
	 * @return parent work item id
	 */
	public static Optional<String> resolveWorkItemParentId(WorkItem item) {
		Optional<String> parentId = Optional.empty();

		LinkedWorkItem[] linkedWorkItems = item.getLinkedWorkItems();
		if (linkedWorkItems == null) {
			return parentId;
		}

		// Only links with the role id "parent" count; when there are several, the first in array
		// order wins.
		List<LinkedWorkItem> parents = Arrays.stream(linkedWorkItems)
				.filter(workItem -> workItem.getRole().getId().equals("parent")).collect(Collectors.toList());
		if (!parents.isEmpty()) {
			String parentUri = parents.get(0).getWorkItemURI();
			parentId = Optional.of(StringUtils.getLastPart(parentUri, WORK_ITEM_ID_SEPARATOR).trim());
		}

		return parentId;
	}
}
