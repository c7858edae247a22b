package com.mivorio.dev86290.app246546;

/**
 * Maps {@link ErrorType} and {@link RepeatMode} constants to switch case numbers.
 */
final class EnumSwitchMaps {
	/**
	 * Maps each ErrorType ordinal to a switch case number, 1 to 3; any ordinal left unset stays 0,
	 * which takes the default branch.
	 */
	final static int[] $SwitchMap$com$mivorio$dev86290$app246546$ErrorType = new int[ErrorType.values().length];
	final static int[] $SwitchMap$com$mivorio$dev86290$app246546$RepeatMode;

	static {
		// Each lookup is guarded separately, so a constant missing at run time (NoSuchFieldError)
		// leaves only its own slot at 0.
		try {
			$SwitchMap$com$mivorio$dev86290$app246546$ErrorType[ErrorType.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev86290$app246546$ErrorType[ErrorType.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev86290$app246546$ErrorType[ErrorType.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// Same scheme for RepeatMode: OFF=1, ONE_TRACK=2, ALL_TRACKS=3.
		$SwitchMap$com$mivorio$dev86290$app246546$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$mivorio$dev86290$app246546$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev86290$app246546$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$mivorio$dev86290$app246546$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
	}
}
