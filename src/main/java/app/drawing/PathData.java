/*
 * Pairs a Path with the stroke width it is drawn at; the width is a boxed Float and stays null
 * until it is set.
 */
package app.drawing;

import android.graphics.Path;

public class PathData {

    private Path path;
    private Float strokeWidth;

    public Path getPath() {
        return path;
    }

    public Float getStrokeWidth() {
        return strokeWidth;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public void setStrokeWidth(Float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
}
