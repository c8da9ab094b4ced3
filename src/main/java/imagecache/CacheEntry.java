package imagecache;

/**
 * A value kept in the picture cache under its URL; for SVG URLs the value is the SVG text.
 */
public class CacheEntry {

    private final Object value;

    public CacheEntry(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
