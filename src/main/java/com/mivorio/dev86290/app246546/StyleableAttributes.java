/*
 * Exposes the generated SlidingPanel attribute array under this holder's name; the private
 * constructor prevents instances.
 */
package com.mivorio.dev86290.app246546;

/**
 * Attribute sets read by the app's custom views. SlidingPanel's index 0 is its duration in ms.
 */
final class StyleableAttributes {
    static final int[] SlidingPanel = R.styleable.SlidingPanel;

    private StyleableAttributes() {
    }
}
