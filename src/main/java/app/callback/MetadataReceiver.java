package app.callback;

import com.lanmero.models.Metadata;

/**
 * Holds the metadata of the item being edited and receives the updated metadata.
 */
public abstract class MetadataReceiver {
    public Metadata metadata;

    public abstract void setMetadata(Metadata metadata);
}
