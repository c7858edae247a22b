package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base class for banners that are shown in a view stub or added to a view group,
 * optionally sliding out after a while.
 */
public abstract class SlidingBanner {
    /**
     * Subclasses supply the layout, the stub id, whether the banner may show now, and the setup of
     * the inflated view. The result of onViewInflated decides whether showInStub reports the
     * banner as shown.
     */
    protected abstract int getLayoutId();

    protected abstract int getStubId();

    protected abstract boolean canShow();

    protected abstract boolean onViewInflated(View v);

    boolean shown = false;
    BannerHost host;
    AdFallbackHandler fallbackHandler;
    boolean isFallback = false;

    /**
     * The id of the view this banner is loaded into: its stub, or a group to add it to.
     */
    int getContainerId() {
        return getStubId();
    }

    /**
     * Shows the banner in the container found for it. A fallback banner that cannot show asks its
     * handler for the next network.
     */
    void loadInto(final View container) {
        shown = false;
        if (container.getContext() instanceof Activity) {
            final Activity activity = (Activity) container.getContext();
            host = new BannerHost(activity, container);
            if (container instanceof ViewStub) {
                shown = showInStub(activity);
            } else if (container instanceof ViewGroup) {
                shown = showInGroup(activity, (ViewGroup) container, AdRequestListener.DOWN);
            }
        }
        if (!shown && isFallback && (null != fallbackHandler)) {
            fallbackHandler.loadNextFallback(container.getRootView());
        }
    }

    /**
     * Inflates the view for this banner. If the banner can be shown now, the
     * inflated view is returned. Otherwise null is returned.
     *
     * @return the inflated view, or null
     */
    public View inflateView(final LayoutInflater inflater) {
        // The layout is inflated without a parent, so layout parameters on its root are not
        // applied. The result of onViewInflated is ignored here.
        View result = null;
        final int layoutId = getLayoutId();
        if (canShow() && (null != inflater)) {
            result = inflater.inflate(layoutId, null);
            if (null != result) {
                onViewInflated(result);
            }
        }
        return result;
    }

    /**
     * Use this form if the layout has a stub for this banner. If you don't have a
     * stub ready, use {@link #showInGroup(android.app.Activity, android.view.ViewGroup, AdRequestListener)}
     *
     * @param activity the host Activity for this banner
     * @return true if the banner was shown; false if it wasn't
     */
    public boolean showInStub(final Activity activity) {
        // This local shadows the shown field, which this method never sets.
        boolean shown = false;

        if (canShow() && (null != activity)) {
            final ViewStub stub = (ViewStub) activity.findViewById(getStubId());
            if ((null != activity) && (null != stub)) {
                if (StubBannerCheck.isEnabled(activity)) {
                    float density = (null != activity) ? activity.getResources().getDisplayMetrics().density : 1.0f;
                    // Minimum height is 50 dp rounded to whole pixels. For example, density 1.5
                    // gives 75 px and density 2.0 gives 100 px.
                    int standardHeightPx = (int) ((50.0f * density) + 0.5f);

                    stub.setLayoutResource(getLayoutId());
                    // With NO_ID the inflated view keeps the id from its own layout.
                    stub.setInflatedId(View.NO_ID);
                    View inflated = stub.inflate();
                    if (null != inflated) {
                        if (standardHeightPx > 0) {
                            inflated.setMinimumHeight(standardHeightPx);
                        }
                        shown = onViewInflated(inflated);
                    }
                }
                // This is also reached after inflation when onViewInflated returns false. The stub
                // then forwards GONE to the inflated view.
                if (!shown) {
                    // make sure we don't hold up space
                    stub.setVisibility(View.GONE);
                }
            }
        }
        return shown;
    }

    /**
     * Use this form if you don't have a stub for the banner.
     *
     * @param activity the host Activity
     * @param group the group to which to add the banner
     * @param dir the direction in which the banner slides out
     * @return true if the banner was shown; false if it wasn't
     */
    public boolean showInGroup(final Activity activity, final ViewGroup group,
                               AdRequestListener dir) {
        // dir must not be null, since switching on a null enum throws NullPointerException.
        if ((null == activity) || (null == group)) return false;
        boolean shown = false;

        final View inflated = inflateView(activity.getLayoutInflater());
        if (null != inflated) {
            // The banner is added to the group before any animation is scheduled, and it stays
            // there even without one.
            group.addView(inflated);

            Handler handler;
            TranslateAnimation anim;
            switch (dir) {
                case DOWN:
                    if (SlideAnimationCheck.isEnabled(activity)) {
                        handler = new Handler();
                        // The banner slides by its own height over 500 ms, starting 20 seconds
                        // later, on a handler for the calling thread.
                        anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, // from x
                                Animation.RELATIVE_TO_SELF, 0.0f, // to x
                                Animation.RELATIVE_TO_SELF, 0.0f, // from y
                                Animation.RELATIVE_TO_SELF, +1.0f); // to y
                        anim.setDuration(500);
                        anim.setInterpolator(new AccelerateInterpolator(1.0f));
                        anim.setAnimationListener(
                                new SlideOutListener(inflated));
                        handler.postDelayed(new AnimationStarter(inflated, anim), 20000);
                        shown = true;
                    }
                    break;
                case UP:
                    if (SlideAnimationCheck.isEnabled(activity)) {
                        handler = new Handler();
                        anim = new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, // from x
                                Animation.RELATIVE_TO_SELF, 0.0f, // to x
                                Animation.RELATIVE_TO_SELF, 0.0f, // from y
                                Animation.RELATIVE_TO_SELF, -1.0f); // to y
                        anim.setDuration(500);
                        anim.setInterpolator(new AccelerateInterpolator(1.0f));
                        anim.setAnimationListener(
                                new SlideOutListener(inflated));
                        handler.postDelayed(new AnimationStarter(inflated, anim), 20000);
                    }
                    break;
                // Other directions add the banner without any slide-out.
                default:
                    break;
            }

            // The result is true whenever a view was inflated and added, whatever the direction or
            // the animation setting.
            shown = true;
        }

        return shown;
    }
}
