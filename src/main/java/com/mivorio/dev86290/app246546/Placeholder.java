package com.mivorio.dev86290.app246546;

/**
 * The byte constructor lets PlaceholderHolder build the one instance.
 */
public final class Placeholder {
	Placeholder() {}
}
