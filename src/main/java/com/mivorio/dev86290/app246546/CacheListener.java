/*
 * Callback told when a cached item's status changes, keyed by the item's id.
 */
package com.mivorio.dev86290.app246546;

public abstract interface CacheListener {
	public abstract void onStatusChanged (String id, CacheStatus state);
}
