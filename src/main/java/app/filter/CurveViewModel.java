/*
 * Holds one photo Adjustment and turns its integer slider values, scaled by 1/100, into the
 * numbers a filter needs. These are per-tier arrays of brightness, gamma, contrast, exposure and
 * highlight, plus tone curves for red, green and blue. setOptionValue and setBase write the
 * Adjustment and recompute only what the touched option affects; getters such as getWarmth and
 * getHue convert other values on demand. Each curve is a few control points in 0..1 that
 * buildLookupTable sorts, scales to 0..255 and fits with a natural cubic spline, storing one
 * signed offset from the identity line per level. The result, brightness and contrast fields are
 * shared scratch state written by the scale methods.
 */
package app.filter;

import android.graphics.Point;
import android.graphics.PointF;

import com.lanmero.protools.models.Adjustment;
import com.lanmero.protools.models.Base;
import com.lanmero.util.FilterCreater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class CurveViewModel extends FilterViewModelBase {

   public static final FilterCreater.OptionType DEFAULT_OPTION = FilterCreater.OptionType.ADJUST;
   private Adjustment adjustment;
   /**
    * Scratch output of the scale methods; each call overwrites it.
    */
   private float result;
   private float exposure = 0.0F;
   private float gamma = 1.0F;
   private float brightness = 0.0F;
   private float contrast = 1.0F;
   /**
    * Weight applied to the red, green, blue, highlight and shadow values when they move curves,
    * contrast or brightness.
    */
   private float curveStrength = 0.3F;
   private FilterCreater.OptionType selectedType = FilterCreater.OptionType.NONE;
   private int selectedValue = 50;
   private PointF[] rgbCurve;
   private PointF[] redCurve;
   private PointF[] greenCurve;
   private PointF[] blueCurve;
   /**
    * Indexes 0, 1 and 2 hold the base, mid and high tiers, written by setBaseValues, setMidValues
    * and setHighValues.
    */
   private float[] brightnessValues;
   private float[] contrastValues;
   private float[] exposureValues;
   private float[] gammaValues;
   private float[] highlightValues;
   /**
    * Per-channel lookup tables rebuilt by each curve setter; entry i is the curve's offset at
    * input level i.
    */
   private ArrayList<Float> rgbLut;
   private ArrayList<Float> redLut;
   private ArrayList<Float> greenLut;
   private ArrayList<Float> blueLut;

   /**
    * reset creates the Adjustment and the tier arrays, which every other method expects to exist.
    */
   public CurveViewModel() {
      reset();
   }

   /**
    * Builds each color curve from the fixed end points plus one midpoint moved along the line x +
    * y = 1. The angle 0.785398 rad (π/4) gives equal cos and sin, so the x and y shifts are equal
    * and opposite.
    */
   private void updateCurves() {
      PointF[] curvePoints = new PointF[3];
      curvePoints[0] = new PointF(0.0F, 0.0F);
      curvePoints[1] = new PointF(1.0F, 1.0F);
      float x;
      float y;
      // A positive value lifts the midpoint above the identity line and a negative one lowers it.
      // For red 50, shift = 0.3 × 0.5 × 0.7071 ≈ 0.106, giving (0.394, 0.606); red 0 leaves (0.5,
      // 0.5).
      if (getRed() > 0.0F) {
         x = 0.5F - this.curveStrength * getRed() * (float) Math.cos(0.7853981633974483D);
         y = 0.5F + this.curveStrength * getRed() * (float) Math.sin(0.7853981633974483D);
      } else {
         x = 0.5F + this.curveStrength * Math.abs(getRed()) * (float) Math.cos(0.7853981633974483D);
         y = 0.5F - this.curveStrength * Math.abs(getRed()) * (float) Math.sin(0.7853981633974483D);
      }
      curvePoints[2] = new PointF(x, y);
      this.redCurve = curvePoints;
      curvePoints = new PointF[3];
      curvePoints[0] = new PointF(0.0F, 0.0F);
      curvePoints[1] = new PointF(1.0F, 1.0F);
      if (getGreen() > 0.0F) {
         x = 0.5F - this.curveStrength * getGreen() * (float) Math.cos(0.7853981633974483D);
         y = 0.5F + this.curveStrength * getGreen() * (float) Math.sin(0.7853981633974483D);
      } else {
         x = 0.5F + this.curveStrength * Math.abs(getGreen()) * (float) Math.cos(0.7853981633974483D);
         y = 0.5F - this.curveStrength * Math.abs(getGreen()) * (float) Math.sin(0.7853981633974483D);
      }
      curvePoints[2] = new PointF(x, y);
      this.greenCurve = curvePoints;
      curvePoints = new PointF[3];
      curvePoints[0] = new PointF(0.0F, 0.0F);
      curvePoints[1] = new PointF(1.0F, 1.0F);
      if (getBlue() > 0.0F) {
         x = 0.5F - this.curveStrength * getBlue() * (float) Math.cos(0.7853981633974483D);
         y = 0.5F + this.curveStrength * getBlue() * (float) Math.sin(0.7853981633974483D);
      } else {
         x = 0.5F + this.curveStrength * Math.abs(getBlue()) * (float) Math.cos(0.7853981633974483D);
         y = 0.5F - this.curveStrength * Math.abs(getBlue()) * (float) Math.sin(0.7853981633974483D);
      }
      curvePoints[2] = new PointF(x, y);
      this.blueCurve = curvePoints;
   }

   /**
    * Stores the value on the Adjustment. Hue, brightness, warmth, contrast, tint, saturation and
    * exposure need nothing more, because their getters and scale methods convert them when read.
    */
   private void applyAdjustment(FilterCreater.OptionType option, int value) {

      switch (option) {
         case HUE:
            this.adjustment.hue = value;
            break;

         case BRIGHTNESS:
            this.adjustment.brightness = value;
            break;

         case WARMTH:
            this.adjustment.warmth = value;
            break;

         case CONTRAST:
            this.adjustment.contrast = value;
            break;

         case RED:
            this.adjustment.red = value;
            // A change to any one color rebuilds all three curves and their lookup tables, since
            // updateCurves recomputes all three together.
            this.updateCurves();
            setRedCurve(this.redCurve);
            setGreenCurve(this.greenCurve);
            setBlueCurve(this.blueCurve);
            break;

         case TINT:
            this.adjustment.tint = value;
            break;

         case SATURATION:
            this.adjustment.saturation = value;
            break;

         case HIGHLIGHT:
            this.adjustment.highlight = value;
            // highlightScale rewrites the contrast field passed in the call below; its return
            // value is not needed here.
            highlightScale();
            setAllValues(this.brightness, gammaScale(), this.contrast, this.exposure, this.gamma);
            break;

         case GAMMA:
            this.adjustment.gamma = value;
            // gammaScale reads the new gamma, and the same five values are copied into all three
            // tiers.
            setAllValues(this.brightness, gammaScale(), this.contrast, this.exposure, this.gamma);
            break;

         case EXPOSURE:
            this.adjustment.exposure = value;
            break;

         case BLUE:
            this.adjustment.blue = value;
            this.updateCurves();
            setRedCurve(this.redCurve);
            setGreenCurve(this.greenCurve);
            setBlueCurve(this.blueCurve);
            break;

         case GREEN:
            this.adjustment.green = value;
            this.updateCurves();
            setRedCurve(this.redCurve);
            setGreenCurve(this.greenCurve);
            setBlueCurve(this.blueCurve);
            break;

         case SHADOW:
            this.adjustment.shadow = value;
            // Sets brightness from a negative shadow value, and to 0 otherwise.
            shadowScale();
            setAllValues(this.brightness, gammaScale(), this.contrast, this.exposure, this.gamma);
      }
   }

   /**
    * Rebuilds everything from the current Adjustment and is used after setBase swaps one in.
    * Highlight and shadow must run first, because they set the contrast and brightness fields
    * passed to setAllValues.
    */
   private void applyAllValues() {
      highlightScale();
      shadowScale();
      setAllValues(this.brightness, gammaScale(), this.contrast, this.exposure, this.gamma);
      this.updateCurves();
      setRedCurve(this.redCurve);
      setGreenCurve(this.greenCurve);
      setBlueCurve(this.blueCurve);
   }

   // Solves the tridiagonal system for the second derivatives of a natural cubic spline.
   private ArrayList<Double> computeSplineCoefficients(Point[] points) {

      
      // Points must be sorted by x with no repeated x; equal x values make the slope terms below
      // divide by zero. Fewer than two points return null.
      final int length = points.length;
      
      if (length <= 1) {
         return null;
      } 
      double[][] eq = new double[length][3];
      double[] result = new double[length];
      // The first and last rows are fixed to 1·M = 0, which makes the second derivative zero at
      // both ends.
      eq[0][1] = 1.0D;
      eq[0][0] = 0.0D;
      eq[0][2] = 0.0D;

      for (int i = 1; i < length - 1; i++) {
         
         final Point point = points[i - 1];
         final Point point1 = points[i];
         Point point2 = points[i + 1];
         // Row i reads h₀/6·M[i−1] + (h₀+h₁)/3·M[i] + h₁/6·M[i+1] = right slope − left slope,
         // where h₀ and h₁ are the widths of the neighboring intervals.
         eq[i][0] = ((point1.x - point.x) / 6.0D);
         eq[i][1] = ((point2.x - point.x) / 3.0D);
         eq[i][2] = ((point2.x - point1.x) / 6.0D);
         result[i] = ((double) (point2.y - point1.y) / (point2.x - point1.x) - (double) (
                 point1.y - point.y) / (point1.x - point.x));
      }

      result[0] = 0.0D;
      result[length - 1] = 0.0D;
      
      eq[length-1][1] = 1;
      eq[length-1][0] = 0;
      eq[length-1][2] = 0;

      // The forward sweep removes the sub-diagonal by folding each row into the next.
      for (int i = 1; i < length; i++) {
         double k = eq[i][0] / eq[i - 1][1];
         eq[i][1] -= k * eq[i - 1][2];
         eq[i][0] = 0.0D;
         result[i] -= k * result[i - 1];
      }

      // The backward sweep removes the super-diagonal, leaving a diagonal system that the final
      // loop divides out.
      for (int i = length - 2; i >= 0; i--) {
         double k = eq[i][2] / eq[i + 1][1];
         eq[i][1] -= k * eq[i + 1][0];
         eq[i][2] = 0.0D;
         result[i] -= k * result[i + 1];
      }

      ArrayList<Double> coefficients = new ArrayList<Double>(length);

      // Each entry is the second derivative at that point; with three points, both end entries are
      // 0.
      for (int i = 0; i < length; i++) {
         coefficients.add(result[i] / eq[i][1]);
      }
      return coefficients;
   }

   /**
    * Returns null for a null or empty array; otherwise it sorts a copy, so the caller's array
    * keeps its order.
    */
   private ArrayList<Float> buildLookupTable(PointF[] controlPoints) {
      if ((controlPoints == null) || (controlPoints.length <= 0)) {
         return null;
      }

      PointF[] tempArray = controlPoints.clone();
      Arrays.sort(tempArray, new Comparator<PointF>() {
         @Override
         public int compare(PointF a, PointF b) {
            if (a.x < b.x) {
               return -1;
            } 
            else if (a.x > b.x) {
               return 1;
            }
            return 0;
         }
      });
      Point[] pointArray = new Point[tempArray.length];

      for (int i = 0; i < controlPoints.length; i++) {
         PointF point = tempArray[i];
         // Scales 0..1 to 0..255 by truncation: 0.606 × 255 ≈ 154.5 becomes 154.
         pointArray[i] = new Point((int) (point.x * 255), (int) (point.y * 255));
      }

      ArrayList<Point> curvePoints = interpolateCurve(pointArray);
      int min = curvePoints.get(0).x;
      int max;
      // Pads the table so it covers every level from 0 to 255: levels before the first point map
      // to 0, and levels after the last map to 255.
      if (min > 0) {
         for (int i = min - 1; i >= 0; i--) {
            curvePoints.add(0, new Point(i, 0));
         }
      }

      max = curvePoints.get(curvePoints.size() - 1).x;
      if (max < 255) {
         for (int i = max + 1; i <= 255; i++) {
            curvePoints.add(new Point(i, 255));
         }
      }
      ArrayList<Float> valuesOutput = new ArrayList<Float>(
              curvePoints.size());

      // Distance of each curve point from the identity diagonal, negative below it.
      for (Point point : curvePoints) {
         Point diagonal = new Point(point.x, point.x);
         // diagonal.x equals point.x, so this is just |x − y|, and the sign below makes the stored
         // value y − x. For (100, 154) that is 54; an identity curve gives all zeros.
         float value = (float) Math.sqrt(Math.pow(diagonal.x - point.x, 2.0D) + Math.pow(diagonal.y - point.y, 2.0D));

         if (diagonal.y > point.y) {
            value = -value;
         }
         valuesOutput.add(value);
      }
      return valuesOutput;
   }

   /**
    * Evaluates the spline at every integer x from the first control point up to, but not
    * including, the last, one segment at a time.
    */
   private ArrayList<Point> interpolateCurve(Point[] points) {

      ArrayList<Double> coefficients = computeSplineCoefficients(points);

      final int length = coefficients.size();

      if (length < 1) {
         return null;
      }

      double[] coefs = new double[length];
      
      for (int i = 0; i < length; i++) {
         coefs[i] = coefficients.get(i);
      }

      ArrayList<Point> lookupTable = new ArrayList<Point>(length + 1);

      for (int i = 0; i < length - 1; i++) {
         Point point1 = points[i];
         Point point2 = points[(i + 1)];
         
         for (int x = point1.x; x < point2.x; x++) {
            // t runs from 0 at point1 toward 1 at point2; the cubic terms vanish at both ends, so
            // the curve passes through each control point.
            double value = (double) (x - point1.x) / (point2.x - point1.x);
            double divisor = point2.x - point1.x;
            double y = point1.y * (1.0D - value) + point2.y * value + (
                    divisor * divisor / 6.0D) * (
                    ((1.0D - value)
                            * (1.0D - value)
                            * (1.0D - value) - (1.0D - value)) * coefs[i]
                    + (value * value * value - value) * coefs[(i + 1)]);

            // Clamped to 0..255 so that overshoot near steep points stays a valid level.
            if (y > 255.0D) {
               y = 255.0D;
            } else if (y < 0.0D) {
               y = 0.0D;
            }
            lookupTable.add(new Point(x, (int) Math.round(y)));
         }
      }

      // The loops never reach the last control point's x, so a table of 255 entries (x from 0 to
      // 254) gets that point appended, e.g. (255, 255), making 256.
      if (lookupTable.size() == 255) {
         lookupTable.add(points[(points.length - 1)]);
      }
      return lookupTable;
   }

   /**
    * The first call, from the constructor, creates the Adjustment; later calls reset the existing
    * object in place.
    */
   public void reset() {

      if (this.adjustment == null) {
         this.adjustment = new Adjustment();
      } else {
         this.adjustment.reset();
      }

      this.brightnessValues = new float[]{0.0F, 0.0F, 0.0F};
      this.gammaValues = new float[]{1.0F, 1.0F, 1.0F};
      this.contrastValues = new float[]{1.0F, 1.0F, 1.0F};
      this.exposureValues = new float[]{0.0F, 0.0F, 0.0F};
      this.highlightValues = new float[]{1.0F, 1.0F, 1.0F};
      this.brightness = 0.0F;
      this.contrast = 1.0F;
      setAllValues(this.brightness, 1.0F, this.contrast, this.exposure, this.gamma);


      // Red, green and blue all point at this one array, while rgbCurve gets its own; each curve
      // setter then builds its identity lookup table.
      PointF[] curvePoints = new PointF[3];
      curvePoints[0] = new PointF(0.0F, 0.0F);
      curvePoints[1] = new PointF(0.5F, 0.5F);
      curvePoints[2] = new PointF(1.0F, 1.0F);

      this.rgbCurve = new PointF[3];
      this.rgbCurve[0] = new PointF(0.0F, 0.0F);
      this.rgbCurve[1] = new PointF(0.5F, 0.5F);
      this.rgbCurve[2] = new PointF(1.0F, 1.0F);

      this.redCurve = curvePoints;
      this.greenCurve = curvePoints;
      this.blueCurve = curvePoints;
      setRgbCurve(this.rgbCurve);
      setRedCurve(this.redCurve);
      setGreenCurve(this.greenCurve);
      setBlueCurve(this.blueCurve);
   }

   /**
    * Fills tier 2 of each array; setMidValues and setBaseValues do the same for tiers 1 and 0.
    */
   public void setHighValues(float brightness, float gamma, float contrast, float exposure, float highlight) {
      this.brightnessValues[2] = brightness;
      this.gammaValues[2] = gamma;
      this.contrastValues[2] = contrast;
      this.exposureValues[2] = exposure;
      this.highlightValues[2] = highlight;
   }

   public void setMidValues(float brightness, float gamma, float contrast, float exposure, float highlight) {
      this.brightnessValues[1] = brightness;
      this.gammaValues[1] = gamma;
      this.contrastValues[1] = contrast;
      this.exposureValues[1] = exposure;
      this.highlightValues[1] = highlight;
   }

   /**
    * Writes the same five values into every tier.
    */
   public void setAllValues(float brightness, float gamma, float contrast, float exposure, float highlight) {
      setBaseValues(brightness, gamma, contrast, exposure, highlight);
      setMidValues(brightness, gamma, contrast, exposure, highlight);
      setHighValues(brightness, gamma, contrast, exposure, highlight);
   }


   public void setBaseValues(float brightness, float gamma, float contrast, float exposure, float highlight) {
      this.brightnessValues[0] = brightness;
      this.gammaValues[0] = gamma;
      this.contrastValues[0] = contrast;
      this.exposureValues[0] = exposure;
      this.highlightValues[0] = highlight;
   }

   /**
    * Only an Adjustment is accepted, and it is stored through copy(); any other Base leaves this
    * model unchanged.
    */
   public void setBase(Base base) {

      if (base instanceof Adjustment) {
         this.adjustment = ((Adjustment) base).copy();
         applyAllValues();
         setEnabled(base.isInitialized());
      }
   }


   /**
    * Records which option was touched last, then applies the value.
    */
   public void setOptionValue(FilterCreater.OptionType option, int value) {
      this.selectedType = option;
      applyAdjustment(option, value);
   }

   /**
    * Slider 100 gives 1.0 × 0.5 = 0.5; −100 gives −0.5.
    */
   public float brightnessScale() {
      this.result = scaleValue(this.adjustment.brightness);

      this.result *= 0.5F;

      return this.result;
   }

   /**
    * The negative side is halved: −100 gives 0.5, 0 gives 1, and 100 gives 2.
    */
   public float contrastScale() {
      this.result = scaleValue(this.adjustment.contrast);

      if (this.result < 0.0F) {
         this.result *= 0.5F;
         this.result += 1.0F;
      } else {
         this.result += 1.0F;
      }
      return this.result;
   }

   /**
    * Maps around 1: 50 gives 1.5, −50 gives 0.5, and 0 gives 1.
    */
   public float gammaScale() {

      this.result = scaleValue(this.adjustment.gamma);

      if (this.result > 0.0D) {
         this.result += 1.0F;
      } else {
         this.result = (1.0F - Math.abs(this.result));
      }
      return this.result;
   }

   /**
    * Positive values lower the contrast field instead of moving the result: 100 gives contrast 0.7
    * and result 1. Negative values keep contrast at 1 and return 1 + value, so −40 gives 0.6.
    */
   public float highlightScale() {
      this.result = scaleValue(this.adjustment.highlight);

      if (this.result > 0.0F) {
         this.contrast = (1.0F - this.result * this.curveStrength);
         this.result = 1.0F;
      } else {
         this.contrast = 1.0F;
         this.result += 1.0F;
      }

      return this.result;
   }

   /**
    * Negative values set brightness: -50 sets it to 0.5 × 0.3 = 0.15. Other values set it to 0.
    * Always returns the plain scaled value.
    */
   public float shadowScale() {
      this.result = scaleValue(this.adjustment.shadow);
      if (this.result < 0.0F) {
         this.brightness = (1.0F * Math.abs(this.result) * this.curveStrength);
      } else {
         this.brightness = 0.0F;
      }
      return this.result;
   }
   
   public Adjustment getAdjustment() {
      return this.adjustment;
   }


   /**
    * Divides by 100: 50 becomes 0.5.
    */
   public float scaleValue(int value) {
      return value / 100.0F;
   }


   public float getExposure() {
      return scaleValue(this.adjustment.exposure);
   }


   private float getRed() {
      return scaleValue(this.adjustment.red);
   }


   private float getGreen() {
      return scaleValue(this.adjustment.green);
   }


   private float getBlue() {
      return scaleValue(this.adjustment.blue);
   }


   /**
    * Builds a value around 5000, with a steeper positive side: −100 gives 4000, 0 gives 5000, and
    * 100 gives 7000.
    */
   public float getWarmth() {
      float tempVal = this.adjustment.warmth / 100.0F;

      return 5000.0F + tempVal * (tempVal < 0.0F ? 1000.0F : 2000.0F);
   }


   /**
    * 0 gives 1; −100 gives 0 and 100 gives 2.
    */
   public float getSaturation() {
      return (this.adjustment.saturation + 100.0F) * 2.0F / 200.0F;
   }

   /**
    * 100 gives 180 and −50 gives −90.
    */
   public float getHue() {
      return this.adjustment.hue * 180 / 100.0F;
   }

   /**
    * 100 gives 200.
    */
   public float getTint() {
      return this.adjustment.tint / 100.0F * 200.0F;
   }

   /**
    * Returns the live array, so later setAllValues or tier calls change what any holder of it
    * sees.
    */
   public float[] getContrastValues() {
      return this.contrastValues;
   }

   public float[] getHighlightValues() {
      return this.highlightValues;
   }

   public float[] getGammaValues() {
      return this.gammaValues;
   }

   public float[] getBrightnessValues() {
      return this.brightnessValues;
   }

   public float[] getExposureValues() {
      return this.exposureValues;
   }

   /**
    * Each curve setter stores the points and rebuilds that channel's lookup table at once.
    */
   public void setRgbCurve(PointF[] curve) {
      this.rgbCurve = curve;
      this.rgbLut = buildLookupTable(curve);
   }

   public void setRedCurve(PointF[] curve) {
      this.redCurve = curve;
      this.redLut = buildLookupTable(curve);
   }

   public void setGreenCurve(PointF[] curve) {
      this.greenCurve = curve;
      this.greenLut = buildLookupTable(curve);
   }

   public void setBlueCurve(PointF[] curve) {
      this.blueCurve = curve;
      this.blueLut = buildLookupTable(curve);
   }

   @Override
   public FilterCreater.OptionType getOptionType() {
      return DEFAULT_OPTION;
   }

   @Override
   public Base getBase() {
      return this.adjustment;
   }
}
