/*
 * Turns the slider values kept in an AdjustmentValues into filter parameters, reading each raw
 * value as v = value/100. The scalar getters map v to a filter input. The red, green and blue
 * values bend three-point tone curves, which a natural cubic spline turns into 256-entry offset
 * tables. setSelectedOption picks which field setValue writes: red, green, blue and gamma
 * recompute curves or levels at once, while other options are read later through the getters.
 * getShadow and getHighlight also update shadowAmount and highlightScale, which reach the level
 * arrays only at the next refreshAll or gamma change.
 */
package adjustment;

import android.graphics.Point;
import android.graphics.PointF;

import com.lanmero.util.FilterCreater;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class ImageAdjuster extends AdjustmentBase {

    /**
     * Three slots each, index 0 low, 1 mid and 2 high. reset, refreshAll and a gamma change fill
     * all three slots of an array with one value.
     */
    private float[] redLevels,greenLevels,blueLevels,highlightLevels,masterLevels;
    /**
     * Shadow and highlight amounts are set by getShadow and getHighlight. exposureOffset and
     * contrastScale keep their constructor values of 0 and 1, because nothing in this class
     * reassigns them.
     */
    private float shadowAmount,highlightScale, exposureOffset, contrastScale;
    /**
     * Scratch value shared by the scalar getters; each getter overwrites it before returning.
     */
    private float lastValue;
    /**
     * Control points in 0..1 space. reset sets identity points, and updateCurves rebuilds red,
     * green and blue.
     */
    private PointF[] masterCurvePoints,greenCurvePoints,redCurvePoints,blueCurvePoints;
    /**
     * Per-level offset tables built by buildCurveValues from the matching point arrays.
     */
    private ArrayList<Float> masterCurve,greenCurve,redCurve,blueCurve;
    /**
     * Scales how far a slider moves a curve point and how large the shadow and highlight amounts
     * get: at v = 1 the offset is 0.3.
     */
    private float curveStrength = 0.3f;
    private AdjustmentValues adjustments;
    /**
     * setValue writes the field for this option; NONE writes no field.
     */
    private FilterCreater.OptionType selectedOption = FilterCreater.OptionType.NONE;
    private int defaultLevel = 50;

    public ImageAdjuster() {
        shadowAmount = 0.0f;
        exposureOffset = 0.0f;
        contrastScale = 1.0f;
        highlightScale = 1.0f;
        // Runs while adjustments is still null, so reset creates the AdjustmentValues instance.
        reset();
    }

    // Moves the middle control point of each color curve along the 45 degree diagonal.
    private void updateCurves(){
        // cos45 = sin45 ≈ 0.7071, so x and y move by equal amounts in opposite directions.
        int degrees = 45;
        PointF moveTo;
        PointF control1;
        PointF control2;
        double radians = Math.toRadians(degrees);
        float normX, normY;

        // For v > 0 the middle point moves up and left, above the identity line, which lifts the
        // curve: red 100 gives 0.3·1·0.7071 ≈ 0.2121, so the point is (0.2879, 0.7121). For v = 0
        // the else branch runs and keeps (0.5, 0.5).
        if (getRed() > 0) {
            normX = 0.5f - (curveStrength * getRed() * ((float) Math.cos(radians)));
            normY = 0.5f + (curveStrength * getRed() * ((float) Math.sin(radians)));
            control2 = new PointF(0.0f, 0.0f);
            control1 = new PointF(1.0f, 1.0f);
            moveTo = new PointF(normX, normY);
            // The points are listed out of x order; buildCurveValues sorts them before
            // interpolating.
            redCurvePoints = new PointF[]{control2, control1, moveTo};
        } else {
            // For v < 0 the point moves down and right, below the identity line: red -100 gives
            // (0.7121, 0.2879).
            normX = 0.5f + (curveStrength * Math.abs(getRed()) * ((float) Math.cos(radians)));
            normY = 0.5f - (curveStrength * Math.abs(getRed()) * ((float) Math.sin(radians)));
            control2 = new PointF(0.0f, 0.0f);
            control1 = new PointF(1.0f, 1.0f);
            moveTo = new PointF(normX, normY);
            redCurvePoints = new PointF[]{control2, control1, moveTo};
        }

        if (getGreen() > 0) {
            normX = 0.5f - (curveStrength * getGreen() * ((float) Math.cos(radians)));
            normY = 0.5f + (curveStrength * getGreen() * ((float) Math.sin(radians)));
            control2 = new PointF(0.0f, 0.0f);
            control1 = new PointF(1.0f, 1.0f);
            moveTo = new PointF(normX, normY);
            greenCurvePoints = new PointF[]{control2, control1, moveTo};
        } else {
            normX = 0.5f + (curveStrength * Math.abs(getGreen()) * ((float) Math.cos(radians)));
            normY = 0.5f - (curveStrength * Math.abs(getGreen()) * ((float) Math.sin(radians)));
            control2 = new PointF(0.0f, 0.0f);
            control1 = new PointF(1.0f, 1.0f);
            moveTo = new PointF(normX, normY);
            greenCurvePoints = new PointF[]{control2, control1, moveTo};
        }

        // The blue setting moves blueCurvePoints. masterCurvePoints keep the identity set in
        // reset().
        if (getBlue() > 0) {
            normX = 0.5f - (curveStrength * getBlue() * ((float) Math.cos(radians)));
            normY = 0.5f + (curveStrength * getBlue() * ((float) Math.sin(radians)));
            control2 = new PointF(0.0f, 0.0f);
            control1 = new PointF(1.0f, 1.0f);
            moveTo = new PointF(normX, normY);
            blueCurvePoints = new PointF[]{control2, control1, moveTo};
        } else {
            normX = 0.5f + (curveStrength * Math.abs(getBlue()) * ((float) Math.cos(radians)));
            normY = 0.5f - (curveStrength * Math.abs(getBlue()) * ((float) Math.sin(radians)));
            control2 = new PointF(0.0f, 0.0f);
            control1 = new PointF(1.0f, 1.0f);
            moveTo = new PointF(normX, normY);
            blueCurvePoints = new PointF[]{control2, control1, moveTo};
        }
    }

    /**
     * Reads the current red, green and blue values from adjustments. Each setter then rebuilds its
     * table from the new points, and the master table is rebuilt from its unchanged points.
     */
    private void refreshCurves(){
        updateCurves();
        setRedCurvePoints(redCurvePoints);
        setGreenCurvePoints(greenCurvePoints);
        setBlueCurvePoints(blueCurvePoints);
        setMasterCurvePoints(masterCurvePoints);
    }

    /**
     * Levels get shadowAmount and highlightScale as last computed by getShadow and getHighlight;
     * this method does not recompute them.
     */
    private void refreshAll(){
        float gammaVal = gamma();
        setAllLevels(shadowAmount,gammaVal,highlightScale,exposureOffset,contrastScale);
        refreshCurves();
    }

    // Solves the tridiagonal system of a natural cubic spline for its second derivatives.
    private ArrayList<Double> computeSplineCoefficients(Point[] points) {
        int numPoints = points.length;
        if (numPoints <= 1) {
            return null;
        }
        int i;
        // Row i holds the sub-diagonal, diagonal and super-diagonal coefficients. Rows 0 and n-1
        // pin the second derivative to 0, the natural end condition.
        double[][] equlations = (double[][])Array.newInstance(Double.TYPE, new int[]{numPoints, 3});
        double[] rhs = new double[numPoints];
        equlations[0][1] = 1.0d;
        equlations[0][0] = 0.0d;
        equlations[0][2] = 0.0d;
        i = 1;
        // Interior rows only; each one couples points i-1, i and i+1.
        while (i < numPoints - 1) {
            Point P1 = points[i - 1];
            Point P2 = points[i];
            Point P3 = points[i + 1];
            equlations[i][0] = ((double) (P2.x - P1.x)) / 6.0d;
            equlations[i][1] = ((double) (P3.x - P1.x)) / 3.0d;
            equlations[i][2] = ((double) (P3.x - P2.x)) / 6.0d;
            // The difference of the slopes on either side of point i, which divides by x gaps, so
            // x values must be distinct. For (0,0),(127,127),(255,255) it is 128/128 - 127/127 =
            // 0, so every second derivative is 0 and the spline is the line y = x.
            rhs[i] = (((double) (P3.y - P2.y)) / ((double) (P3.x - P2.x))) - (((double) (P2.y - P1.y)) / ((double) (P2.x - P1.x)));
            i++;
        }
        rhs[0] = 0.0d;
        rhs[numPoints - 1] = 0.0d;
        equlations[numPoints - 1][1] = 1.0d;
        equlations[numPoints - 1][0] = 0.0d;
        equlations[numPoints - 1][2] = 0.0d;
        i = 1;
        // Forward elimination clears the sub-diagonal row by row.
        while (i < numPoints) {
            double ratio = equlations[i][0] / equlations[i - 1][1];
            equlations[i][1] = equlations[i][1] - (equlations[i - 1][2] * ratio);
            equlations[i][0] = 0.0d;
            rhs[i] = rhs[i] - (rhs[i - 1] * ratio);
            i++;
        }
        i = numPoints - 2;
        // The backward pass clears the super-diagonal, leaving a diagonal system, so each unknown
        // is its rhs divided by its diagonal.
        while (i >= 0) {
            double ratio = equlations[i][2] / equlations[i + 1][1];
            equlations[i][1] = equlations[i][1] - (equlations[i + 1][0] * ratio);
            equlations[i][2] = 0.0d;
            rhs[i] = rhs[i] - (rhs[i + 1] * ratio);
            i--;
        }
        ArrayList<Double> coeffs = new ArrayList(numPoints);
        int row = 0;
        while (row < numPoints) {
            coeffs.add(Double.valueOf(rhs[row] / equlations[row][1]));
            row++;
        }
        return coeffs;
    }

    private ArrayList<Float> buildCurveValues(PointF[] controlPoints){
        // Null or empty input gives a null table.
        if (controlPoints == null || controlPoints.length <= 0) {
            return null;
        }
        // Sorts a copy by x, so the caller's array keeps its order; the spline needs increasing x.
        PointF[] sortedPoints = controlPoints.clone();
        Arrays.sort(sortedPoints,new Comparator<PointF>(){
            @Override
            public int compare(PointF p1, PointF p2) {
                if (p1.x < p2.x) {
                    return -1;
                }
                if (p1.x > p2.x) {
                    return 1;
                }
                return 0;
            }
        });
        Point[] transPoints = new Point[sortedPoints.length];
        for (int i = 0; i < controlPoints.length; i++) {
            PointF pt = sortedPoints[i];
            // Scales 0..1 to 0..255 and truncates: 0.5 becomes 127, and 0.7121 becomes 181.
            transPoints[i] = new Point((int) (255.0f * pt.x), (int) (255.0f * pt.y));
        }
        ArrayList<Point> splinePoints = interpolateCurve(transPoints);
        int firstPoint = splinePoints.get(0).x;
        // Pads a missing start with 0s and a missing end with 255s, so the table spans x 0..255.
        // Curves from (0,0) to (255,255), as built here, need no padding.
        if (firstPoint > 0) {
            for (int x = firstPoint - 1; x >= 0; x--) {
                splinePoints.add(0, new Point(x, 0));
            }
        }
        int lastPoint = splinePoints.get(splinePoints.size() - 1).x;
        if (lastPoint < 255) {
            for (int x = lastPoint + 1; x <= 255; x++) {
                splinePoints.add(new Point(x, 255));
            }
        }
        // Signed distance of each curve point from the identity line.
        ArrayList<Float> verticalMotions = new ArrayList(splinePoints.size());
        for (Point p : splinePoints) {
            // The distance from (x,x) to (x,y) reduces to |y - x| and is negated when the curve
            // lies below the line, so each entry is y - x. At x 100 and y 120 it is 20; identity
            // points give all zeros.
            Point current = new Point(p.x, p.x) ;
            double b=Math.pow(((double) current.y) - ((double) p.y), 2.0d);
            double a=Math.pow(((double) current.x) - ((double) p.x), 2.0d);
            float change = (float) Math.sqrt(a + b);
            if (current.y > p.y) change = -change;
            verticalMotions.add(Float.valueOf(change));
        }
        return verticalMotions;
    }

    private ArrayList<Point> interpolateCurve(Point[] controlPoints) {
        int i;
        // One second derivative per control point.
        ArrayList<Double> coeffs = computeSplineCoefficients(controlPoints);
        int size = coeffs.size();
        if (size < 1) {
            return null;
        }
        double[] s = new double[size];
        for (i = 0; i < size; i++) {
            s[i] = coeffs.get(i).doubleValue();
        }
        ArrayList<Point> splinePoints = new ArrayList(size + 1);
        for (i = 0; i < size - 1; i++) {
            Point P1 = controlPoints[i];
            Point P2 = controlPoints[i + 1];
            // Each segment runs from its start x up to, but not including, its end x, so a point
            // shared by two segments is emitted once.
            for (int x = P1.x; x < P2.x; x++) {
                double t = ((double) (x - P1.x)) / ((double) (P2.x - P1.x));
                double a = 1.0d - t;
                double h = P2.x - P1.x;
                // The linear blend of P1 and P2 plus h²/6 times the second-derivative terms; when
                // s is all zero this is a straight line.
                double y = P1.y * a + P2.y * t
                        + h * h / 6.0d * ((a * a * a - a) * s[i] + (t * t * t - t) * s[i + 1]);
                // Clamped to the 0..255 level range before rounding.
                if (y > 255.0d) {
                    y = 255.0d;
                } else if (y < 0.0d) {
                    y = 0.0d;
                }
                splinePoints.add(new Point(x, (int) Math.round(y)));
            }
        }
        // Because segments stop before their end x, a curve from 0 to 255 has 255 points here.
        // Adding the last control point makes 256.
        if (splinePoints.size() == 255) {
            splinePoints.add(controlPoints[controlPoints.length - 1]);
        }
        return splinePoints;
    }

    /**
     * Negative values set shadowAmount to 0.3 × |v|: -50 gives 0.15. Other values set it
     * to 0.
     */
    public float getShadow() {
        // The returned v is unchanged by the shadowAmount update.
        lastValue = normalize(adjustments.shadow);
        if (lastValue < 0) {
            shadowAmount = curveStrength * Math.abs(lastValue);
        } else {
            shadowAmount = 0.0f;
        }
        return lastValue;
    }

    public void reset() {
        // Null only on the call from the constructor.
        if(adjustments==null){
            adjustments = new AdjustmentValues();
        }else {
            adjustments.reset();
        }
        // These literals only give each array its length of three. setAllLevels then writes 0, 1,
        // 1, exposureOffset and contrastScale into every slot.
        masterLevels = new float[]{0.0f, 0.0f, 0.0f};
        redLevels = new float[]{1.0f, 1.0f, 1.0f};
        greenLevels = new float[]{1.0f, 1.0f, 1.0f};
        blueLevels = new float[]{0.0f, 0.0f, 0.0f};
        highlightLevels = new float[]{1.0f, 1.0f, 1.0f};
        shadowAmount = 0.0f;
        highlightScale = 1.0f;
        setAllLevels(shadowAmount,1.0f,highlightScale,exposureOffset,contrastScale);

        // Red, green and master share these three PointF objects, while blue gets its own. Each
        // identity set maps to an all-zero offset table.
        PointF moveTo = new PointF(0.0f, 0.0f);
        PointF control1 = new PointF(0.5f, 0.5f);
        PointF control2 = new PointF(1.0f, 1.0f);
        blueCurvePoints =new PointF[]{new PointF(0.0f, 0.0f),new PointF(0.5f, 0.5f),new PointF(1.0f, 1.0f)};
        redCurvePoints = new PointF[]{moveTo, control1, control2};
        greenCurvePoints = new PointF[]{moveTo, control1, control2};
        masterCurvePoints = new PointF[]{moveTo, control1, control2};

        setBlueCurvePoints(blueCurvePoints);
        setRedCurvePoints(redCurvePoints);
        setGreenCurvePoints(greenCurvePoints);
        setMasterCurvePoints(masterCurvePoints);
    }

    public void copyAdjustments(AdjustmentValues adjustments) {
        // Copies the values, so later setValue calls don't write into the caller's object. The
        // copy has no currentValue, so selecting the option again fills it from the copied field.
        this.adjustments = adjustments.copy();
        this.adjustments.selectOption(selectedOption);
        // Rebuilds levels and curves from the copied values.
        refreshAll();
    }

    public void setSelectedOption(FilterCreater.OptionType option){
        selectedOption=option;
        // Loads the chosen option's stored value into currentValue.
        applySelectedOption();
    }

    public void setMasterCurvePoints(PointF[] points) {
        masterCurvePoints = points;
        // Keeps the caller's array and rebuilds the table at once. Later edits to those points
        // don't reach the table until the next set call.
        masterCurve = buildCurveValues(this.masterCurvePoints);
    }

    public void setLevelsHigh(float masterLevels, float redLevels, float greenLevels, float blueLevels, float highlightLevels) {
        // Writes slot 2 of each array. The arrays already exist, because the constructor's reset
        // creates them.
        this.masterLevels[2] = masterLevels;
        this.redLevels[2] = redLevels;
        this.greenLevels[2] = greenLevels;
        this.blueLevels[2] = blueLevels;
        this.highlightLevels[2] = highlightLevels;
    }

    public void setGreenCurvePoints(PointF[] points) {
        greenCurvePoints = points;
        greenCurve = buildCurveValues(this.greenCurvePoints);
    }

    public void setLevelsMid(float masterLevels, float redLevels, float greenLevels, float blueLevels, float highlightLevels) {
        // Writes slot 1 of each array.
        this.masterLevels[1] = masterLevels;
        this.redLevels[1] = redLevels;
        this.greenLevels[1] = greenLevels;
        this.blueLevels[1] = blueLevels;
        this.highlightLevels[1] = highlightLevels;
    }

    /**
     * As reset, refreshAll and the gamma case call it, masterLevels gets shadowAmount, redLevels
     * gamma, greenLevels highlightScale, blueLevels exposureOffset and highlightLevels
     * contrastScale, each in all three slots.
     */
    public void setAllLevels(float masterLevels, float redLevels, float greenLevels, float blueLevels, float highlightLevels) {
        setLevelsLow(masterLevels, redLevels, greenLevels, blueLevels, highlightLevels);
        setLevelsMid(masterLevels, redLevels, greenLevels, blueLevels, highlightLevels);
        setLevelsHigh(masterLevels, redLevels, greenLevels, blueLevels, highlightLevels);
    }

    public void setRedCurvePoints(PointF[] points) {
        redCurvePoints = points;
        redCurve = buildCurveValues(this.redCurvePoints);
    }

    public void setLevelsLow(float masterLevels, float redLevels, float greenLevels, float blueLevels, float highlightLevels) {
        // Writes slot 0 of each array.
        this.masterLevels[0] = masterLevels;
        this.redLevels[0] = redLevels;
        this.greenLevels[0] = greenLevels;
        this.blueLevels[0] = blueLevels;
        this.highlightLevels[0] = highlightLevels;
    }

    public void setBlueCurvePoints(PointF[] points) {
        blueCurvePoints = points;
        blueCurve = buildCurveValues(this.blueCurvePoints);
    }

    public void setValue(int value){
        // Writes the field first, so refreshCurves and gamma() inside applyValue see the new
        // value. It then mirrors the value into currentValue, which happens even for NONE.
        applyValue(selectedOption,value);
        adjustments.setCurrentValue(value);
    }

    private void applyValue(FilterCreater.OptionType option, int value){
        // Only red, green, blue and gamma take effect here. The other options are just stored and
        // read later by their getters.
        switch (option){
            case EXPOSURE:
                adjustments.exposure=value;
                break;
            case BRIGHTNESS:
                adjustments.brightness=value;
                break;
            case CONTRAST:
                adjustments.contrast=value;
                break;
            case SATURATION:
                adjustments.saturation=value;
                break;
            case GREEN:
                adjustments.green=value;
                refreshCurves();
                break;
            case RED:
                adjustments.red=value;
                refreshCurves();
                break;
            case BLUE:
                adjustments.blue=value;
                refreshCurves();
                break;
            case WARMTH:
                adjustments.warmth=value;
                break;
            case GAMMA:
                adjustments.gamma=value;
                float gammaVal = gamma();
                // Uses shadowAmount and highlightScale as last computed; this change does not
                // refresh them.
                setAllLevels(shadowAmount,gammaVal,highlightScale,exposureOffset,contrastScale);
                break;
            case TINT:
                adjustments.tint=value;
                break;
            case HUE:
                adjustments.hue=value;
                break;
            case HIGHLIGHT:
                adjustments.highlight=value;
                break;
            case SHADOW:
                adjustments.shadow=value;
                break;
        }
    }

    private void applySelectedOption(){
        adjustments.selectOption(selectedOption);
    }

    public static ImageAdjuster create(){
        // Identical to the constructor: the instance is already reset.
        ImageAdjuster adjustment = new ImageAdjuster();
        return adjustment;
    }

    public float normalize(int value){
        // Divides by 100: 50 gives 0.5, and -100 gives -1.
        return value/100.0f;
    }

    public int getValue(FilterCreater.OptionType option){
        return adjustments.getValue(option);
    }

    public float getSaturation(){
        // Equals 1 + v: -100 gives 0, 0 gives 1, and 100 gives 2.
        return (adjustments.saturation + 100)*2.0f/200.0f;
    }

    public AdjustmentValues getAdjustments(){
        return adjustments;
    }

    public float getContrast(){
        lastValue= normalize(adjustments.contrast);
        // Negative values are halved, so -100 gives 0.5, 0 gives 1, and 100 gives 2.
        if (lastValue < 0.0f) {
            lastValue = lastValue * 0.5f + 1.0f;
        } else {
            lastValue = lastValue + 1.0f;
        }
        return lastValue;
    }

    private float getRed(){
        return normalize(adjustments.red);
    }

    private float getGreen(){
        return normalize(adjustments.green);
    }

    private float getBlue(){
        return normalize(adjustments.blue);
    }

    public float getTemperature(){
        int value = getValue(FilterCreater.OptionType.WARMTH);
        float normValue = value/100.0f;
        // The base is 5000. The cooler side moves 1000 per unit and the warmer side 2000, so -100
        // gives 4000 and 100 gives 7000.
        float temperature = 5000.0f + normValue * ((normValue < 0.0f ? 1000.0f : 2000.0f));
        return temperature;
    }

    public float getTint(){
        int value = getValue(FilterCreater.OptionType.TINT);
        float normValue = value/100.0f;
        // Twice the raw value: 50 gives 100.
        return normValue * 200.0f;
    }

    public float getExposure(){
        return normalize(adjustments.exposure);
    }

    public float getBrightness(){
        lastValue = normalize(adjustments.brightness);
        // Halved: 100 gives 0.5.
        lastValue = lastValue*0.5f;
        return lastValue;
    }

    public float gamma(){
        lastValue = normalize(adjustments.gamma);
        // Both branches give 1 + v: 50 gives 1.5, -50 gives 0.5, and 0 gives 1.
        if (lastValue > 0.0){
            lastValue = lastValue + 1.0f;
        } else {
            lastValue = 1.0f - Math.abs(lastValue);
        }
        return lastValue;
    }

    public float getHue(){
        // Returns the raw value without dividing by 100.
        return adjustments.hue;
    }

    /**
     * A positive value sets highlightScale = 1 - 0.3v (50 gives 0.85) and returns 1. Other
     * values return 1 + v and set the scale to 1.
     */
    public float getHighlight(){
        // As with shadowAmount, the new highlightScale reaches the level arrays only at the next
        // refreshAll or gamma change.
        lastValue = normalize(adjustments.highlight);
        if (lastValue > 0) {
            highlightScale = (float) (1.0 - curveStrength * lastValue);
            lastValue = 1.0f;
        } else {
            highlightScale = 1.0f;
            lastValue = lastValue + 1.0f;
        }
        return lastValue;
    }

    public float[] getMasterLevels(){
        // Returns the internal array itself, so writes by the caller change this object's levels.
        // The same holds for the other level getters.
        return masterLevels;
    }

    public float[] getRedLevels(){
        return redLevels;
    }

    public float[] getGreenLevels(){
        return greenLevels;
    }

    public float[] getBlueLevels(){
        return blueLevels;
    }

    public float[] getHighlightsLevels(){
        return highlightLevels;
    }

    public ArrayList<Float> getMasterCurve(){
        // Each table holds y - x per input level; identity curves give all zeros.
        return masterCurve;
    }

    public ArrayList<Float> getRedCurve(){
        return redCurve;
    }

    public ArrayList<Float> getGreenCurve(){
        return greenCurve;
    }

    public ArrayList<Float> getBlueCurve(){
        return blueCurve;
    }

}
