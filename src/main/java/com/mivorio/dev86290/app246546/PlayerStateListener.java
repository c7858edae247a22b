/*
 * Listener type for player state changes; it declares no methods.
 */
package com.mivorio.dev86290.app246546;

public interface PlayerStateListener {
}
