package svgpath;

import android.graphics.Path;

/**
 * One sub-path of a parsed shape with its measured length.
 */
public class PathPart {
    public Path path;
    public float length;

    public PathPart(Path path, float length) {
        this.path = path;
        this.length = length;
    }
}
