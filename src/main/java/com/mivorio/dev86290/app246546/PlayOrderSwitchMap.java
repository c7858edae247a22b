/*
 * Maps each PlayOrder ordinal to a case number: RANDOM 1, SEQUENTIAL 2, SHUFFLE 3, others 0. A
 * constant missing at run time leaves its slot at 0 through the NoSuchFieldError catch.
 */
package com.mivorio.dev86290.app246546;

/**
 * Maps {@link PlayOrder} constants to switch case indices.
 */
final class PlayOrderSwitchMap {

    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];

    static {
        try {
            PLAY_ORDER[PlayOrder.RANDOM.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }

}
