/*
 * Passes each status change on to the service, first as a broadcast and then to the service's own
 * listener when one is set.
 */
package com.mivorio.dev86290.app246546;

final class CacheServiceListener implements CacheListener {
	final AudioCacheService service;
	
	CacheServiceListener(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(final String trackId, final CacheStatus status) {
		service.broadcastStatusChange(trackId, status);
		if(null != service.listener) {
			service.listener.onStatusChanged(trackId, status);
		}
	}
}
