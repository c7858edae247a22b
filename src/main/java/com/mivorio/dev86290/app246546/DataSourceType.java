package com.mivorio.dev86290.app246546;

/**
 * setDataSource(String) sets PATH_OR_URL, setDataSource(FileDescriptor, long, long) sets
 * FILE_DESCRIPTOR; recreate returns the wrapper to NONE.
 */
public enum DataSourceType {
    NONE,
    FILE_DESCRIPTOR,
    PATH_OR_URL,
    CONTENT_URI
}
