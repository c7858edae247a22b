package com.mivorio.dev86290.app246546;

/**
 * Callback to handle the results of a metadata retrieval.
 */
final class MetadataCallback implements MetadataListener {
    final AudioService service;

    MetadataCallback(final AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(final TrackMetadata metadata) {
        // Only real metadata replaces the current item, and only its URL is taken.
        // finishMetadataUpdate runs either way, so the update always ends.
        if ((metadata != null) && (metadata != TrackMetadata.none())) {
            // create a new AudioItem with the new metadata
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            builder.url = metadata.getUrl();
            service.currentItem = builder.build();
            service.setMetadata(service.buildMetadata());
            service.updatePlaybackState();
        }
        service.finishMetadataUpdate();
    }
}
