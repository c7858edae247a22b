/*
 * Holds the one Placeholder, created when this class is first initialized.
 */
package com.mivorio.dev86290.app246546;

final class PlaceholderHolder {
	public static final Placeholder INSTANCE = new Placeholder();
}
