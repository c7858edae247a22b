package com.mivorio.dev86290.app246546;

/**
 * Callback to handle the results of a stream check before playback starts.
 */
final class StreamReadyCallback implements StreamInfoListener {
    final AudioService service;

    StreamReadyCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStreamResolved(final StreamInfo info) {
        // Missing info and an offline stream each end in the error state, with different messages.
        if ((null == info) || (StreamInfo.none() == info)) {
            service.handleError(service.getString(R.string.error_accessing_audio_file));
        } else if (!info.isOnline()) {
            // go to error state
            service.handleError(service.getString(R.string.shoutcast_stream_offline));
        } else if (!service.hasError) {
            // Playback starts only if no error was recorded meanwhile. The first tick runs 100 ms
            // later; the metadata timer and the stream start at once.
            service.handler.postDelayed(service.tickRunnable, 100L);
            service.metadataTimer.start();
            service.startStream();
        } else {
            // go to error state
            service.handleError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
