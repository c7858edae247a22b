package com.mivorio.dev86290.app246546;

/**
 * Per-item cache state keyed by string id. setItemProgress updates used space and status together.
 */
public interface CacheStore {
	CacheItem getItem(String Id);
	CacheStatus getItemStatus(String id);
	int getItemSize(String id);
	
	boolean hasItem(String id);
	boolean isCached(String id);
	
	void setItemStatus(String id,
			CacheStatus status);
	void setItemProgress(String id, int usedSpace,
			CacheStatus status);
	void setItemSize(String id, int usedSpace);
	void setItemPath(String id, String path);
	void setItemFlag(String id, boolean flag);
	void setListener(CacheListener listener);
	
	String getCacheFolder();
	String getItemPath(String id);
	String getItemTitle(String id);
	String createItemPath(String id);
}
