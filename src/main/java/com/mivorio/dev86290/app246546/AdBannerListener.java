/*
 * Acts on a house banner and three ad-view callbacks. A click opens a fixed site. a(e) hides the
 * view with adViewId inside the held layout, asks the fallback handler for the next network, and
 * tracks a failure. b() tracks a click, and a() tracks a received ad and resets the handler's
 * index. The layout and handler are held weakly, so either may be gone when a callback runs.
 */
package com.mivorio.dev86290.app246546;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.c_2;

import java.lang.ref.WeakReference;

public final class AdBannerListener implements View.OnClickListener, c_2 {
	final WeakReference<View> viewRef;
	final int adViewId;
	final WeakReference<AdFallbackHandler> fallbackHandlerRef;
	final int fallbackCount;

	public AdBannerListener (final View layout, final int adViewId, final AdFallbackHandler adFallbackHandler) {
		viewRef = new WeakReference<View>(layout);
		fallbackCount = 0;
		this.adViewId = adViewId;
		fallbackHandlerRef = new WeakReference<AdFallbackHandler>(adFallbackHandler);
	}

	@Override
	public void onClick(final View v) {
		final Context context = v.getContext();
		if(null != context) {
			try {
				IntentUtils.openUrl(context, "http://www.mivorio.com");
			} catch (final ActivityNotFoundException e) {
				// A device with no app for the URL gets a short toast instead of a crash.
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void a(final com.google.ads.e error) {
		if(null != viewRef) {
			final View layout = viewRef.get();
			if(null != layout) {
				final View target = layout.findViewById(adViewId);
				if(null != target) {
					target.setVisibility(View.GONE);
				}

				final AdFallbackHandler adFallbackHandler = fallbackHandlerRef.get();
				if(null != adFallbackHandler) {
					adFallbackHandler.loadNextFallback(layout);
				}
			}
		}
		// The failure is tracked even when the layout has already been collected.
		Analytics.trackAdFailed();
	}

	@Override
	public void b() {
		Analytics.trackAdClick();
	}

	@Override
	public void a() {
		Analytics.trackAdReceived();
		final AdFallbackHandler adFallbackHandler = fallbackHandlerRef.get();
		if(null != adFallbackHandler) {
			// A success restarts the chain, so the next failure tries from the first fallback
			// again.
			adFallbackHandler.resetIndex();
		}
	}

}
