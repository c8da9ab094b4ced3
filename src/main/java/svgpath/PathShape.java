/*
 * Holds the parts of a parsed path, each a Path with a stored length. It can return the box around
 * all parts, or a copy of the shape scaled about the origin with every part measured again.
 */
package svgpath;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * The parts of a parsed path and their joint bounds.
 */
public class PathShape {
    private final List<PathPart> parts;

    public PathShape(List<PathPart> parts) {
        this.parts = parts;
    }

    public List<PathPart> getParts() {
        return parts;
    }

    public RectF getBounds() {
        RectF bounds = new RectF();
        RectF partBounds = new RectF();
        // The first part's box is copied rather than unioned, so the result does not depend on how
        // union treats the empty start rectangle; with no parts, an empty RectF at zero comes
        // back.
        boolean first = true;
        for (PathPart part : parts) {
            part.path.computeBounds(partBounds, true);
            if (first) {
                bounds.set(partBounds);
                first = false;
            } else {
                bounds.union(partBounds);
            }
        }
        return bounds;
    }

    /**
     * A new shape with every part scaled about the origin; lengths are measured again.
     */
    public static PathShape scale(PathShape shape, float scaleX, float scaleY) {
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);
        List<PathPart> scaled = new ArrayList<>();
        for (PathPart part : shape.getParts()) {
            // The transform acts on a copy, so the source shape's paths stay as they were.
            Path path = new Path(part.path);
            path.transform(matrix);
            scaled.add(new PathPart(path, new PathMeasure(path, false).getLength()));
        }
        return new PathShape(scaled);
    }
}
