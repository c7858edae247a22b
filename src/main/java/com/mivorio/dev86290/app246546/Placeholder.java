package com.mivorio.dev86290.app246546;

/**
 * PlaceholderHolder builds the one instance.
 */
public final class Placeholder {
	Placeholder() {}
}
