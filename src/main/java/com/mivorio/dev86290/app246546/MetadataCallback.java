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
        // Only real metadata replaces the current item; a field it leaves empty keeps the item's
        // own. finishMetadataUpdate runs either way, so the update always ends.
        if ((metadata != null) && (metadata != TrackMetadata.none())) {
            // create a new AudioItem with the new metadata
            AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
            if (metadata.getUrl().length() > 0) builder.url = metadata.getUrl();
            if (metadata.getTitle().length() > 0) builder.title = metadata.getTitle();
            if (metadata.getArtist().length() > 0) builder.artist = metadata.getArtist();
            if (metadata.getAlbum().length() > 0) builder.album = metadata.getAlbum();
            service.currentItem = builder.build();
            service.setMetadata(service.buildMetadata());
            service.updatePlaybackState();
        }
        service.finishMetadataUpdate();
    }
}
