/*
 * A BaseListItem subtype that adds nothing of its own.
 */
package com.mivorio.dev86290.app246546;

public final class DefaultListItem extends BaseListItem {
}
