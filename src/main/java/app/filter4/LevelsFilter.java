/*
 * Applies per-channel levels (input black and white points, gamma, output range) and then a
 * luminance-based shadow and highlight pass as a GLSL fragment filter. buildShader splices that
 * GLSL into a host shader for four option types and sets each type's starting levels.
 * initWithProgram then resolves the uniform locations, onInitialized pushes the stored values, and
 * updateStrength re-derives gamma from a strength value. Five three-element arrays are the shared
 * state: every setter edits them and uploadUniforms sends them whole. Values reach the shader only
 * once initWithProgram has resolved the locations, so onInitialized sends them again.
 */
package app.filter4;

import android.opengl.GLES20;

import com.lanmero.util.FilterCreater;

public class LevelsFilter extends BaseFilter {
 /**
  * Uniform locations filled by initWithProgram; until then each holds Java's default 0.
  */
 private int minInputLocation;
 private int gammaLocation;
 private int maxInputLocation;
 private int minOutputLocation;
 private int maxOutputLocation;

 private int highlightsLocation;
 /**
  * Gamma offset for the light and dark types: it gives gamma 1.2 or 0.8 in buildShader and is
  * scaled by strength in updateStrength.
  */
 private float adjustRange = 0.2f;

 /**
  * Index 0 is red, 1 green and 2 blue, matching the component order of the vec3 uniforms; the
  * initial values leave a color unchanged.
  */
 private float[] minInputValues = {0.0f, 0.0f, 0.0f};
 private float[] gammaValues = {1.0f, 1.0f, 1.0f};
 private float[] maxInputValues = {1.0f, 1.0f, 1.0f};
 private float[] minOutputValues = {0.0f, 0.0f, 0.0f};
 private float[] maxOutputValues = {1.0f, 1.0f, 1.0f};

 public LevelsFilter(FilterHost host) {
  super(host);

  // Identity levels: min 0, gamma 1, max 1 and output 0 to 1 give c for any c in [0, 1]. Option
  // types that buildShader does not match keep these values.
  setAllChannels(0.0f, 1.0f, 1.0f, 0.0f, 1.0f);
 }

 /**
  * Records the type, then swaps an exact placeholder (including its leading space) for the levels
  * GLSL. String.replace returns the input unchanged if that text is absent, and any type other
  * than the four matched here also gets the shader back untouched.
  */
 @Override
 public String buildShader(String shader, FilterCreater.OptionType type) {
  optionType = type;
  if (type == FilterCreater.OptionType.FILTER_NATURE) {
   // Levels: (c - min) / (max - min), capped at 1, raised to 1/gamma, then mapped into [minOut,
   // maxOut]. max must exceed min and gamma must not be 0. Example: c 0.25 with gamma 1.2 gives
   // about 0.31. Luminance is 0.3·(r+g+b), and the result scales the color by (luminance + shadow
   // + highlight) / luminance; a pure black pixel (luminance 0) is left as is. With highlightsFilter at 1
   // and shadowsFilter at 0, both terms are 0 and the pass returns the levels output.
   shader = shader.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}",
           "uniform mediump vec3 levelMinimumFilter;\n" +
                   " uniform mediump vec3 levelMiddleFilter;\n" +
                   " uniform mediump vec3 levelMaximumFilter;\n" +
                   "uniform mediump vec3 minOutputFilter;\n" +
                   " uniform mediump vec3 maxOutputFilter;\n" +
                   " \n" +
                   " uniform lowp float filterStrength;" +
                   "uniform lowp float shadowsFilter;" +
                   "uniform lowp float highlightsFilter;" +

                   "lowp vec4 filter(lowp vec4 textureColor){" +
                   "   lowp vec4 outColorNew = vec4( mix(minOutputFilter, maxOutputFilter, pow(min(max(textureColor.rgb -levelMinimumFilter, vec3(0.0)) / (levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), 1.0 /levelMiddleFilter)) , textureColor.a);\n" +


                   //SHADOWS AND HIGHLIGHTS SHADER
                   "    lowp float luminance = dot(outColorNew.rgb, vec3(0.3, 0.3, 0.3));\n" +

                   "   lowp float shadow = clamp((pow(luminance, 1.0/(shadowsFilter+1.0)) + (-0.76)*pow(luminance, 2.0/(shadowsFilter+1.0))) - luminance, 0.0, 1.0);\n" +
                   "   lowp float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsFilter)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlightsFilter)))) - luminance, -1.0, 0.0);\n" +
                   "   lowp vec3 result = luminance > 0.0 ? vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((outColorNew.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0)) : outColorNew.rgb;\n" +

                   "   return vec4(result.rgb, outColorNew.a);\n" +
                   "}");

   // Nature preset: red gamma 0.85 and green 1.15, so c 0.5 becomes about 0.44 in red and 0.55 in
   // green; blue stays at identity.
   setRedLevels(0.0f, 0.85f, 1f);
   setGreenLevels(0.0f, 1.15f, 1f);
  }else if (type == FilterCreater.OptionType.FILTER_PEACH) {
   shader = shader.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}",
           "uniform mediump vec3 levelMinimumFilter;\n" +
                   " uniform mediump vec3 levelMiddleFilter;\n" +
                   " uniform mediump vec3 levelMaximumFilter;\n" +
                   "uniform mediump vec3 minOutputFilter;\n" +
                   " uniform mediump vec3 maxOutputFilter;\n" +
                   " \n" +
                   " uniform lowp float filterStrength;" +
                   "uniform lowp float shadowsFilter;" +
                   "uniform lowp float highlightsFilter;" +

                   "lowp vec4 filter(lowp vec4 textureColor){" +
                   "   lowp vec4 outColorNew = vec4( mix(minOutputFilter, maxOutputFilter, pow(min(max(textureColor.rgb -levelMinimumFilter, vec3(0.0)) / (levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), 1.0 /levelMiddleFilter)) , textureColor.a);\n" +


                   //SHADOWS AND HIGHLIGHTS SHADER
                   "    lowp float luminance = dot(outColorNew.rgb, vec3(0.3, 0.3, 0.3));\n" +

                   "   lowp float shadow = clamp((pow(luminance, 1.0/(shadowsFilter+1.0)) + (-0.76)*pow(luminance, 2.0/(shadowsFilter+1.0))) - luminance, 0.0, 1.0);\n" +
                   "   lowp float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsFilter)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlightsFilter)))) - luminance, -1.0, 0.0);\n" +
                   "   lowp vec3 result = luminance > 0.0 ? vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((outColorNew.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0)) : outColorNew.rgb;\n" +

                   "   return vec4(result.rgb, outColorNew.a);\n" +
                   "}");

   // Peach preset mirrors nature on other channels: green is darkened with gamma 0.85, blue
   // brightened with 1.15, and red stays at identity.
   setGreenLevels(0.0f, 0.85f, 1f);
   setBlueLevels(0.0f, 1.15f, 1f);
  }else if (type == FilterCreater.OptionType.FILTER_LIGHT) {
   shader = shader.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}",
           "uniform mediump vec3 levelMinimumFilter;\n" +
                   " uniform mediump vec3 levelMiddleFilter;\n" +
                   " uniform mediump vec3 levelMaximumFilter;\n" +
                   "uniform mediump vec3 minOutputFilter;\n" +
                   " uniform mediump vec3 maxOutputFilter;\n" +
                   " \n" +
                   " uniform lowp float filterStrength;" +
                   "uniform lowp float shadowsFilter;" +
                   "uniform lowp float highlightsFilter;" +

                   "lowp vec4 filter(lowp vec4 textureColor){" +
                   "   lowp vec4 outColorNew = vec4( mix(minOutputFilter, maxOutputFilter, pow(min(max(textureColor.rgb -levelMinimumFilter, vec3(0.0)) / (levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), 1.0 /levelMiddleFilter)) , textureColor.a);\n" +


                   //SHADOWS AND HIGHLIGHTS SHADER
                   "    lowp float luminance = dot(outColorNew.rgb, vec3(0.3, 0.3, 0.3));\n" +

                   "   lowp float shadow = clamp((pow(luminance, 1.0/(shadowsFilter+1.0)) + (-0.76)*pow(luminance, 2.0/(shadowsFilter+1.0))) - luminance, 0.0, 1.0);\n" +
                   "   lowp float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsFilter)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlightsFilter)))) - luminance, -1.0, 0.0);\n" +
                   "   lowp vec3 result = luminance > 0.0 ? vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((outColorNew.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0)) : outColorNew.rgb;\n" +

                   "   return vec4(result.rgb, outColorNew.a);\n" +
                   "}");

   // Light preset: gamma 1.2 with max 0.9. Input 0.45 becomes 0.5 after scaling and about 0.56
   // after gamma; any input at or above 0.9 clips to 1.
   setAllChannels(0.0f, 1.0f+ adjustRange, 0.9f, 0.0f, 1f);
  }else if (type == FilterCreater.OptionType.FILTER_DARK) {
   shader = shader.replace(" uniform lowp float filterStrength;lowp vec4 filter(lowp vec4 textureColor){return textureColor;}",
           "uniform mediump vec3 levelMinimumFilter;\n" +
                   " uniform mediump vec3 levelMiddleFilter;\n" +
                   " uniform mediump vec3 levelMaximumFilter;\n" +
                   "uniform mediump vec3 minOutputFilter;\n" +
                   " uniform mediump vec3 maxOutputFilter;\n" +
                   " \n" +
                   " uniform lowp float filterStrength;" +
                   "uniform lowp float shadowsFilter;" +
                   "uniform lowp float highlightsFilter;" +

                   "lowp vec4 filter(lowp vec4 textureColor){" +
                   "   lowp vec4 outColorNew = vec4( mix(minOutputFilter, maxOutputFilter, pow(min(max(textureColor.rgb -levelMinimumFilter, vec3(0.0)) / (levelMaximumFilter - levelMinimumFilter  ), vec3(1.0)), 1.0 /levelMiddleFilter)) , textureColor.a);\n" +


                   //SHADOWS AND HIGHLIGHTS SHADER
                   "    lowp float luminance = dot(outColorNew.rgb, vec3(0.3, 0.3, 0.3));\n" +

                   "   lowp float shadow = clamp((pow(luminance, 1.0/(shadowsFilter+1.0)) + (-0.76)*pow(luminance, 2.0/(shadowsFilter+1.0))) - luminance, 0.0, 1.0);\n" +
                   "   lowp float highlight = clamp((1.0 - (pow(1.0-luminance, 1.0/(2.0-highlightsFilter)) + (-0.8)*pow(1.0-luminance, 2.0/(2.0-highlightsFilter)))) - luminance, -1.0, 0.0);\n" +
                   "   lowp vec3 result = luminance > 0.0 ? vec3(0.0, 0.0, 0.0) + ((luminance + shadow + highlight) - 0.0) * ((outColorNew.rgb - vec3(0.0, 0.0, 0.0))/(luminance - 0.0)) : outColorNew.rgb;\n" +

                   "   return vec4(result.rgb, outColorNew.a);\n" +
                   "}");

   // Dark preset: gamma 0.8 makes the exponent 1.25, so c 0.5 becomes about 0.42.
   setAllChannels(0.0f, 1.0f- adjustRange, 1f, 0.0f, 1f);
  }
  return shader;
 }

 @Override
 public void initWithProgram(int shaderProgram) {
  super.initWithProgram(shaderProgram);

  // glGetUniformLocation returns -1 for a name absent from the linked program, which is the case
  // for all six when buildShader injected nothing.
  minInputLocation = GLES20.glGetUniformLocation(shaderProgram, "levelMinimumFilter");
  gammaLocation = GLES20.glGetUniformLocation(shaderProgram, "levelMiddleFilter");
  maxInputLocation = GLES20.glGetUniformLocation(shaderProgram, "levelMaximumFilter");
  minOutputLocation = GLES20.glGetUniformLocation(shaderProgram, "minOutputFilter");
  maxOutputLocation = GLES20.glGetUniformLocation(shaderProgram, "maxOutputFilter");
  highlightsLocation = GLES20.glGetUniformLocation(shaderProgram, "highlightsFilter");
 }

 @Override
 public void onInitialized() {
  super.onInitialized();

  // The constructor's uploads ran before initWithProgram, while every location was still 0. This
  // sends the stored arrays and the pinned highlights value to the real locations.
  uploadUniforms();
  getHost().setFloat(highlightsLocation, 1f);
 }


 /**
  * Maps strength to gamma by option type, rewriting only the channels named in each branch.
  */
 @Override
 public void updateStrength(float strength) {
  super.updateStrength(strength);

  // For any strength of 0 or more, midValue is negative, so the else branch yields 1 + midValue:
  // strength 0 gives 0.9 and strength 1 gives 0.7. Only the final else branch uses it.
  float midValue = -0.1f - (0.2f * strength);
  // Sends 1 again on every call, keeping the highlight term at zero.
  getHost().setFloat(highlightsLocation, 1f );
  if(midValue > 0)
   midValue = midValue + 1;
  else midValue = 1 - Math.abs(midValue);

  if(optionType == FilterCreater.OptionType.FILTER_NATURE){
   // Red gamma runs from 0.8 at strength 0 to 0.5 at strength 1. Green keeps buildShader's 1.15
   // because only red is rewritten, and at strength 0 red moves from the preset's 0.85 to 0.8.
   setRedLevels(0.0f, 0.8f - strength*0.3f, 1f);
  }else if(optionType == FilterCreater.OptionType.FILTER_PEACH) {
   // Green gamma runs from 0.9 to 0.75; blue keeps 1.15 from buildShader.
   setGreenLevels(0.0f, 0.9f - strength*0.15f, 1f);
  }else if(optionType == FilterCreater.OptionType.FILTER_DARK) {
   // Strength 0 gives gamma 1.0 (identity) and strength 1 gives 0.8, matching the dark preset.
   setAllChannels(0.0f, 1.0f- adjustRange * strength, 1f, 0.0f, 1f);
  }else if(optionType == FilterCreater.OptionType.FILTER_LIGHT) {
   // Gamma runs from 1.0 to 1.2, but max input is reset to 1 rather than the preset's 0.9.
   setAllChannels(0.0f, 1.0f+ adjustRange * strength, 1f, 0.0f, 1f);
  }else
   setAllChannels(0.0f, midValue, 1f, 0.0f, 1f);
 }

 /**
  * Writes index 2 of each array, then re-uploads all five vectors, including the other channels'
  * unchanged values.
  */
 public void setBlueChannel(float rMin, float rMid, float rMax, float rMinOut, float rMaxOut)
 {
  minInputValues[2] = rMin;
  gammaValues[2] = rMid;
  maxInputValues[2] = rMax;
  minOutputValues[2] = rMinOut;
  maxOutputValues[2] = rMaxOut;

  uploadUniforms();
 }

 public void setGreenChannel(float rMin, float rMid, float rMax, float rMinOut, float rMaxOut)
 {
  minInputValues[1] = rMin;
  gammaValues[1] = rMid;
  maxInputValues[1] = rMax;
  minOutputValues[1] = rMinOut;
  maxOutputValues[1] = rMaxOut;

  uploadUniforms();
 }

 /**
  * Each of the three calls uploads all five vectors, so one call sends them three times; only the
  * last upload's values remain.
  */
 public void setAllChannels(float rMin, float rMid, float rMax, float rMinOut, float rMaxOut)
 {
  setRedChannel(rMin, rMid, rMax, rMinOut, rMaxOut);
  setGreenChannel(rMin, rMid, rMax, rMinOut, rMaxOut);
  setBlueChannel(rMin, rMid, rMax, rMinOut, rMaxOut);
 }

 public void setRedChannel(float rMin, float rMid, float rMax, float rMinOut, float rMaxOut)
 {
  minInputValues[0] = rMin;
  gammaValues[0] = rMid;
  maxInputValues[0] = rMax;
  minOutputValues[0] = rMinOut;
  maxOutputValues[0] = rMaxOut;

  uploadUniforms();
 }

 /**
  * Sends every array through the host's vec3 setter; this reaches the shader only after
  * initWithProgram has resolved the locations.
  */
 public void uploadUniforms()
 {
  getHost().setFloatVec3(minInputLocation, minInputValues);
  getHost().setFloatVec3(gammaLocation, gammaValues);
  getHost().setFloatVec3(maxInputLocation, maxInputValues);
  getHost().setFloatVec3(minOutputLocation, minOutputValues);
  getHost().setFloatVec3(maxOutputLocation, maxOutputValues);
 }

 /**
  * The Levels helpers pin the output range to 0 to 1, so only the input points and gamma change.
  */
 public void setBlueLevels(float rMin, float rMid, float rMax)
 {
  setBlueChannel(rMin, rMid, rMax, 0f, 1f);
 }

 public void setGreenLevels(float rMin, float rMid, float rMax)
 {
  setGreenChannel(rMin, rMid, rMax, 0f, 1f);
 }

 public void setAllLevels(float rMin, float rMid, float rMax)
 {
  setAllChannels(rMin, rMid, rMax, 0f, 1f);
 }

 public void setRedLevels(float rMin, float rMid, float rMax)
 {
  setRedChannel(rMin, rMid, rMax, 0f, 1f);
 }
}
