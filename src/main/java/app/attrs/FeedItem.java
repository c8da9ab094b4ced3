package app.attrs;

/**
 * A picked picture as handed back from the gallery: its EXIF orientation and its rotation in
 * degrees.
 */
public class FeedItem {
    public int orientation;
    public float rotation;
}
