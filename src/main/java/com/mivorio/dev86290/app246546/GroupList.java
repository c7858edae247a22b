/*
 * Owns its group list; addGroup builds each Group with a reference back to this list and appends
 * it.
 */
package com.mivorio.dev86290.app246546;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups of a grouped list, in the order they were added.
 */
final class GroupList {
	final List groups = new ArrayList();

	Group addGroup() {
		final Group group = new Group(this);
		groups.add(group);
		return group;
	}
}
