/*
 * Drives a chain of fallback banner networks from static state shared by every instance. setup
 * stores a weak layout and a main-looper Handler. onStart then posts a new AdManager whose run
 * calls loadNextFallback for the next network, and the lifecycle hooks reset or clear that state.
 * fallbackIndex is the shared cursor into the chain: banner listeners advance it on failure and
 * zero it on success. setup must run first, since onStart posts nothing while refreshHandler is
 * null.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public final class AdManager implements AdFallbackHandler, Runnable {

	private static FirstFallbackAd firstFallbackAd = null;
	private static NoOpAdBanner noOpBanner = null;
	private static ThirdFallbackAd thirdFallbackAd = null;
	private static LeadBoltAd leadBoltAd = null;
	private static FifthFallbackAd fifthFallbackAd = null;
	private static SixthFallbackAd sixthFallbackAd = null;
	private static SeventhFallbackAd seventhFallbackAd = null;
	/**
	 * Cursor into the chain. setup, onStop and resetIndex set it to 0, and each loadNextFallback
	 * call with a non-null view raises it by one.
	 */
	private static int fallbackIndex = 0;
	private static final boolean leadBoltEnabled = false;
	private static final boolean secondaryEnabled = false;

	private static int firstNetworkIndex = -1;
	private static int secondNetworkIndex = -1;
	private static int thirdNetworkIndex = -1;
	private static int fourthNetworkIndex = 0;
	private static int fifthNetworkIndex = -1;
	private static int sixthNetworkIndex = -1;
	private static int seventhNetworkIndex = -1;
	private static int eighthNetworkIndex = -1;
	private static int ninthNetworkIndex = -1;
	private static int tenthNetworkIndex = -1;
	private static int eleventhNetworkIndex = -1;
	private static int twelfthNetworkIndex = -1;
	private static int thirteenthNetworkIndex = -1;
	private static int fourteenthNetworkIndex = -1;
	private static boolean alternateEnabled = false;
	/**
	 * With leadBoltEnabled false this is max(0, 7) = 7, the highest index loadNextFallback will
	 * try.
	 */
	private static final int maxFallbacks = Math.max(leadBoltEnabled ? 1 : 0, 7);

	/**
	 * Weak, so a destroyed activity's views can be collected while this static field remains.
	 */
	private static WeakReference<View> adLayoutRef = null;
	private static Handler refreshHandler = null;

	/**
	 * Keeps the layout the banner containers are looked up in (the activity's content view when
	 * null) and starts the chain from the top.
	 */
	static void setup(final Activity activity, final ViewGroup layout) {
		final View v = (null != layout) ? layout : activity.findViewById(android.R.id.content);
		adLayoutRef = new WeakReference<View>(v);
		// Drops anything an earlier setup posted before the handler is replaced, so old requests
		// do not run after the layout changes.
		stopRefresh();
		refreshHandler = new Handler(Looper.getMainLooper());
		fallbackIndex = 0;
	}

	/**
	 * Asks for a banner once the screen is visible. The primary network's SDK can't be had, so
	 * the request goes to the fallback chain.
	 */
	static void onStart() {
		if (null != refreshHandler) {
			refreshHandler.post(new AdManager());
		}
	}

	@Override
	public void run() {
		// Before setup adLayoutRef is null, and loadNextFallback then does nothing.
		final View v = (null != adLayoutRef) ? adLayoutRef.get() : null;
		loadNextFallback(v);
	}

	static void onResume(final Activity activity) {
		resumeNetworks();
	}

	static void onPause() {
		pauseNetworks();
	}

	/**
	 * Drops a banner request that has not run yet.
	 */
	static void stopRefresh() {
		if (null != refreshHandler) {
			// A null token removes every pending callback and message on this handler.
			refreshHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The next start asks the chain from the top again.
	 */
	static void onStop() {
		fallbackIndex = 0;
	}

	static void onBackPressed(final Activity activity) {
		stopRefresh();
		destroyNetworks();
	}

	static void pauseNetworks() {
		if(null != firstFallbackAd) {
			FirstFallbackAd network = firstFallbackAd;
		}
		if(null != noOpBanner) {
			NoOpAdBanner network = noOpBanner;
		}
		if(null != thirdFallbackAd) {
			ThirdFallbackAd network = thirdFallbackAd;
		}
		if(null != leadBoltAd) {
			LeadBoltAd network = leadBoltAd;
		}
		if(null != fifthFallbackAd) {
			FifthFallbackAd network = fifthFallbackAd;
		}
		if(null != sixthFallbackAd) {
			SixthFallbackAd network = sixthFallbackAd;
		}
		if(null != seventhFallbackAd) {
			SeventhFallbackAd network = seventhFallbackAd;
		}
	}

	static void resumeNetworks() {
		if(null != firstFallbackAd) {
			FirstFallbackAd network = firstFallbackAd;
		}
		if(null != noOpBanner) {
			NoOpAdBanner network = noOpBanner;
		}
		if(null != thirdFallbackAd) {
			ThirdFallbackAd network = thirdFallbackAd;
		}
		if(null != leadBoltAd) {
			LeadBoltAd network = leadBoltAd;
		}
		if(null != fifthFallbackAd) {
			FifthFallbackAd network = fifthFallbackAd;
		}
		if(null != sixthFallbackAd) {
			SixthFallbackAd network = sixthFallbackAd;
		}
		if(null != seventhFallbackAd) {
			SeventhFallbackAd network = seventhFallbackAd;
		}
	}

	static void destroyNetworks() {
		if(null != firstFallbackAd) {
			FirstFallbackAd network = firstFallbackAd;
		}
		if(null != noOpBanner) {
			NoOpAdBanner network = noOpBanner;
		}
		if(null != thirdFallbackAd) {
			ThirdFallbackAd network = thirdFallbackAd;
		}
		if(null != leadBoltAd) {
			LeadBoltAd network = leadBoltAd;
		}
		if(null != fifthFallbackAd) {
			FifthFallbackAd network = fifthFallbackAd;
		}
		if(null != sixthFallbackAd) {
			SixthFallbackAd network = sixthFallbackAd;
		}
		if(null != seventhFallbackAd) {
			SeventhFallbackAd network = seventhFallbackAd;
		}
	}

	@Override
	public void resetIndex() {
		fallbackIndex = 0;
	}

	@Override
	public void loadNextFallback(final View v) {
		if (null != v) {
			// The cursor advances before the search, so the first call after a reset starts
			// looking at index 1.
			int i = fallbackIndex + 1;
			fallbackIndex = i;

			SlidingBanner adBannerView;
			// Only LeadBolt can be chosen as a fallback network
			while (true) {
				// Past maxFallbacks no banner is picked and nothing loads. Example: from
				// fallbackIndex 0, i starts at 1; with leadBoltEnabled false each index up to 7 is
				// skipped, i reaches 8, and the result is null.
				if (i > maxFallbacks) {
					adBannerView = null;
					break;
				}
				if (!leadBoltEnabled || (i != -1)) {
					++i;
					continue;
				}
				if (null == leadBoltAd) {
					leadBoltAd = new LeadBoltAd();
				}
				adBannerView = leadBoltAd;
				break;
			}

			if (null != adBannerView) {
				// The chosen banner gets this manager as its handler and is flagged as a fallback
				// before it is loaded.
				adBannerView.fallbackHandler = this;
				adBannerView.isFallback = true;
			}
			if (null != adBannerView) {
				// The banner loads only when its container id is found under the stored layout.
				final View container = AdViews.findContainer(v, adBannerView.getContainerId());
				if (null != container) {
					adBannerView.loadInto(container);
				}
			}
		}
	}
}
