package com.mivorio.dev86290.app246546;

/**
 * Animation class for easing when animating values.
 */
public final class Easing {
    /**
     * Ease out a value, starting from zero.
     * @param time Current time in milliseconds.
     * @param delta Change in value.
     * @param duration Duration of animation in milliseconds.
     * @return New value.
     */
    public static float easeOutCubic(float time, float delta, float duration) {
        // Duration must be non-zero. Zero time gives 0 and time equal to duration gives delta.
        // Halfway, time becomes -0.5 and the result is 0.875 * delta.
        time = time / duration - 1;
        return delta * (time * time * time + 1) + 0.0f;
    }
}
