package app.attrs;

import org.json.JSONArray;
import org.json.JSONException;

import org.opencv.core.Point;

import java.util.ArrayList;

/**
 * Four corners of a layer or mask placed on an image, in fractions of the image size (0..1),
 * kept in the order top-left, top-right, bottom-right, bottom-left. The perspective filters map
 * these corners onto the unit square.
 */
public class PerspectiveQuad {
    private static final int TOP_LEFT = 0;
    private static final int TOP_RIGHT = 1;
    private static final int BOTTOM_RIGHT = 2;
    private static final int BOTTOM_LEFT = 3;

    private final ArrayList<Point> corners = new ArrayList<>();

    public PerspectiveQuad() {
        for (int i = 0; i < 4; i++) {
            corners.add(new Point(0, 0));
        }
    }

    public void setTopLeft(Point point) {
        corners.set(TOP_LEFT, point);
    }

    public void setTopRight(Point point) {
        corners.set(TOP_RIGHT, point);
    }

    public void setBottomRight(Point point) {
        corners.set(BOTTOM_RIGHT, point);
    }

    public void setBottomLeft(Point point) {
        corners.set(BOTTOM_LEFT, point);
    }

    public ArrayList<Point> getCorners() {
        return corners;
    }

    /**
     * The corners as stored in a project: a JSON array of [x, y] pairs in corner order.
     */
    public String getPoints() {
        JSONArray array = new JSONArray();
        try {
            for (Point point : corners) {
                JSONArray pair = new JSONArray();
                pair.put(point.x);
                pair.put(point.y);
                array.put(pair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Reads corners written by getPoints. Null or unreadable text leaves the corners as they are.
     */
    public void setPoints(String points) {
        if (points == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(points);
            for (int i = 0; i < 4 && i < array.length(); i++) {
                JSONArray pair = array.getJSONArray(i);
                corners.set(i, new Point(pair.getDouble(0), pair.getDouble(1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rotates by angle (radians) and scales by scale around the corners' centre. aspectRatio is
     * the image's height / width, so the turn is measured in pixels, not in fractions.
     */
    public void rotateAndScale(float angle, float scale, float aspectRatio) {
        double centerX = 0;
        double centerY = 0;
        for (Point point : corners) {
            centerX += point.x / 4;
            centerY += point.y / 4;
        }
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        for (Point point : corners) {
            double dx = point.x - centerX;
            double dy = (point.y - centerY) * aspectRatio;
            double x = (dx * cos - dy * sin) * scale;
            double y = (dx * sin + dy * cos) * scale;
            point.x = centerX + x;
            point.y = centerY + y / aspectRatio;
        }
    }

    /**
     * Moves one corner, or the whole quad when index is -1, by the given fractions.
     */
    public void moveCorner(float dx, float dy, int index) {
        for (int i = 0; i < corners.size(); i++) {
            if (index == -1 || index == i) {
                Point point = corners.get(i);
                point.x += dx;
                point.y += dy;
            }
        }
    }
}
