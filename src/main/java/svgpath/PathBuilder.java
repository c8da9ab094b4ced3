package svgpath;

import android.graphics.Path;
import android.graphics.PathMeasure;

import androidx.core.graphics.PathParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a PathShape from SVG path data. The input is either plain path data ("M0 0L10 10Z") or an
 * SVG document, in which case every d attribute and every rect element becomes one part.
 */
public class PathBuilder {
    private static final Pattern PATH_DATA = Pattern.compile("\\sd\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final Pattern RECT = Pattern.compile("<rect\\b[^>]*>");

    private final List<String> pathData = new ArrayList<>();

    public void parse(String data) {
        pathData.clear();
        if (data == null) {
            return;
        }
        if (data.contains("<")) {
            Matcher matcher = PATH_DATA.matcher(data);
            while (matcher.find()) {
                pathData.add(matcher.group(1));
            }
            Matcher rects = RECT.matcher(data);
            while (rects.find()) {
                String rect = rects.group();
                float width = attribute(rect, "width");
                float height = attribute(rect, "height");
                pathData.add("M" + attribute(rect, "x") + " " + attribute(rect, "y") + "h" + width + "v" + height + "h" + (-width) + "Z");
            }
        } else {
            pathData.add(data);
        }
    }

    /**
     * A number attribute of an element, 0 when absent ("24px" reads as 24).
     */
    private static float attribute(String element, String name) {
        Matcher matcher = Pattern.compile("\\s" + name + "\\s*=\\s*[\"']([-0-9.]+)").matcher(element);
        return matcher.find() ? Float.parseFloat(matcher.group(1)) : 0;
    }

    public PathShape build() {
        return build(null);
    }

    /**
     * A direction of CCW reverses every part, so a path follower runs the other way round.
     */
    public PathShape build(Path.Direction direction) {
        List<PathPart> parts = new ArrayList<>();
        for (String data : pathData) {
            Path path = PathParser.createPathFromPathData(data);
            if (path == null) {
                continue;
            }
            if (direction == Path.Direction.CCW) {
                path = reverse(path);
            }
            parts.add(new PathPart(path, new PathMeasure(path, false).getLength()));
        }
        return new PathShape(parts);
    }

    private static Path reverse(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        Path reversed = new Path();
        float[] pos = new float[2];
        do {
            float length = measure.getLength();
            int steps = Math.max(2, (int) length);
            for (int i = 0; i <= steps; i++) {
                measure.getPosTan(length - length * i / steps, pos, null);
                if (i == 0) reversed.moveTo(pos[0], pos[1]);
                else reversed.lineTo(pos[0], pos[1]);
            }
        } while (measure.nextContour());
        return reversed;
    }
}
