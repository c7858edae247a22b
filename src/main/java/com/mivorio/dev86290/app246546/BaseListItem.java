/*
 * Package-visible fields let same-package code fill rows directly.
 */
package com.mivorio.dev86290.app246546;

/**
 * A list row with two lines of text. Text fields start as empty strings, so none is null.
 */
public abstract class BaseListItem {
	String text1 = "";
	String text2 = "";
}
