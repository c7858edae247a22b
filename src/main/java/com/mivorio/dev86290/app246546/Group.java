/*
 * Holds four text fields, each empty by default, and an untyped child list, tied to the GroupList
 * that owns it.
 */
package com.mivorio.dev86290.app246546;

import java.util.ArrayList;
import java.util.List;

final class Group {
	final GroupList owner;
	String text1;
	String text2;
	String text3;
	String text4;
	List children;

	Group(final GroupList owner) {
		super();

		this.owner = owner;
		text1 = "";
		text2 = "";
		text3 = "";
		text4 = "";
		children = new ArrayList();
	}
}
