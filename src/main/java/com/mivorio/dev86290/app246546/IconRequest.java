/*
 * One queued icon load: the index into the icon array and the callback to notify.
 */
package com.mivorio.dev86290.app246546;

final class IconRequest {
	public int iconId;
	public DrawableCallback callback;
	final IconLoader loader;

	IconRequest(final IconLoader loader) {
		super();
		this.loader = loader;
	}
}
