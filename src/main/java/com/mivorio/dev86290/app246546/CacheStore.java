/*
 * Declares how cache code queries and updates each item's status, position, path and downloaded
 * flag, and how it resolves file names and the cache folder. setListener takes the CacheListener
 * that status changes are reported to.
 */
package com.mivorio.dev86290.app246546;

/**
 * Per-item cache state keyed by string id. setItemProgress updates position and status together.
 */
public interface CacheStore {
	CacheItem getItem(String id);
	CacheStatus getItemStatus(String id);
	int getItemPosition(String id);
	
	boolean hasItem(String id);
	boolean isCached(String id);
	
	void setItemStatus(String id,
			CacheStatus status);
	void setItemProgress(String id, int position,
			CacheStatus status);
	void setItemPosition(String id, int position);
	void setItemPath(String id, String path);
	void setItemDownloaded(String id, boolean downloaded);
	void setListener(CacheListener listener);
	
	String getCacheFolder();
	String getItemPath(String id);
	String getItemFileName(String id);
	String createItemPath(String id);
}
