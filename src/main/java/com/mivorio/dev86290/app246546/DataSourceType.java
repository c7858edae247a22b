package com.mivorio.dev86290.app246546;

/**
 * setDataSource sets PATH_OR_URL; recreate returns the wrapper to NONE.
 */
public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
