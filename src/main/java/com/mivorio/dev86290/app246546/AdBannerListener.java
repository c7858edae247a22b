package com.mivorio.dev86290.app246546;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.ads.c_2;

import java.lang.ref.WeakReference;

/**
 * Banner listener holding the view and fallback handler weakly, so a pending callback does not
 * keep them alive.
 */
public final class AdBannerListener implements View.OnClickListener, c_2 {
	final WeakReference viewRef;
	final int viewId;
	final WeakReference listenerRef;
	final int fallbackCount;

	public AdBannerListener (final View creatorView, final int creatorViewId, final AdFallbackHandler adFallbackHandler) {
		viewRef = new WeakReference<View>(creatorView);
		fallbackCount = 0;
		viewId = creatorViewId;
		new StringBuilder("adFallbackHandler ").append(adFallbackHandler == null ? "" : "!").append("= null").toString();
		listenerRef = new WeakReference<AdFallbackHandler>(adFallbackHandler);
	}

	/**
	 * If no app can handle the URL, the user sees a toast instead of a crash.
	 */
	@Override
	public void onClick(final View v) {
		final Context context = v.getContext();
		if(null != context) {
			try {
				IntentUtils.openUrl(context, "http://www.mivorio.com");
			} catch (final ActivityNotFoundException e) {
				Toast.makeText(context, "Error loading URL", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void a(final com.google.ads.e error) {
		new StringBuilder("onFailedToReceiveAd error").append(error).toString();
		if(null != viewRef) {
			final View creatorView = (View) viewRef.get();
			if(null != creatorView) {
				final View target = creatorView.findViewById(viewId);
				if(null != target) {
					target.setVisibility(View.GONE);
				}

				final AdFallbackHandler adFallbackHandler = (AdFallbackHandler) listenerRef.get();
				if(null != adFallbackHandler) {
					adFallbackHandler.loadNextFallback(creatorView);
				}
			}
		}
		Analytics.trackAdFailed();
	}

	@Override
	public void b() {
		Analytics.trackAdClick();
	}

	@Override
	public void a() {
		Analytics.trackAdReceived();
		final AdFallbackHandler adFallbackHandler = (AdFallbackHandler) listenerRef.get();
		if(null != adFallbackHandler) {
			adFallbackHandler.resetIndex();
		}
	}

}
