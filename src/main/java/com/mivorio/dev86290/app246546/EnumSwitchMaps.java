/*
 * Each array is indexed by an enum constant's ordinal and holds 1, 2 or 3 for the listed constants
 * and 0 for any other. Catching NoSuchFieldError lets the class still load if a listed constant is
 * absent at run time.
 */
package com.mivorio.dev86290.app246546;

/**
 * Maps {@link ErrorType} and {@link RepeatMode} constants to switch case numbers.
 */
final class EnumSwitchMaps {
	final static int[] ERROR_TYPE = new int[ErrorType.values().length];
	final static int[] REPEAT_MODE;

	static {
		try {
			ERROR_TYPE[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			ERROR_TYPE[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			ERROR_TYPE[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
