/*
 * Loads font typefaces and applies them to TextViews from two sources. Template fonts are resolved
 * by name, either from "template/" in the app assets or from files under the image folder's
 * "template/font" directory. Both loaders share one cache keyed by the requested name, so a name
 * loaded by one loader is returned by the other. The fixed interface fonts come from "fonts/"
 * assets and are each created once, on first use, into their own static field. applyFont and
 * applyDefaultFont map a Fonts value onto one of five apply methods, and the recursive variants
 * walk a view tree to reach every TextView.
 */
package com.lanmero.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import app.core.FileStorage;

/**
 * Contains utility method to set font(s) for given text views
 */
public class FontUtils {
  /**
   * LANMERO_FONT_REGULAR is applied with the Marcellus asset; the other constants map to Lato
   * weights.
   */
  public enum Fonts {
    CUSTOM_FONT_BOLD, CUSTOM_FONT_LIGHT, CUSTOM_FONT_REGULAR, CUSTOM_FONT_SEMIBOLD, LANMERO_FONT_REGULAR
  }

  /**
   * Final and set to semibold, so applyDefaultFont and applyDefaultFontRecursively always end in
   * applySemiboldFont.
   */
  private static final FontUtils.Fonts defaultFont = FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD;
  /**
   * Each of these five fields is filled by its own apply method on first call and then reused for
   * the life of the process.
   */
  private static Typeface boldTypeface = null;
  private static Typeface lightTypeface = null;
  private static Typeface regularTypeface = null;
  private static Typeface semiboldTypeface = null;
  private static Typeface marcellusTypeface = null;
  /**
   * Keys are names exactly as callers passed them, not the names of the files that were actually
   * opened. Only successful loads are stored, so a name that fails is retried on every call.
   */
  private static Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

  /**
   * URL-encoding keeps the name to one path segment: "My Font/B" becomes "My+Font%2FB", so a slash
   * cannot reach another directory. The directory is created as a side effect, and the File is
   * returned whether or not it exists.
   */
  public static File getTemplateFontFile(String fileName) {
    fileName = URLEncoder.encode(fileName);

    String directoryPath = FileStorage.getInstance().getImagesFolder() + "/template/font";
    File parentDir = new File(directoryPath);

    if(parentDir.exists()==false)
      parentDir.mkdirs();

    File image = new File(parentDir, fileName);

    return image;
  }

  /**
   * Tries "template/<name>.ttf", then "template/<name>-Regular.ttf", unless the name already has
   * "-Regular". For example, "Roboto" tries "Roboto.ttf" and then "Roboto-Regular.ttf". Returns
   * null when neither asset loads.
   */
  public static Typeface loadAssetTypeface(String fileName) {
    Typeface s = typefaceCache.get(fileName);
    if (s != null)
      return s;

    try {
    // createFromAsset throws when the asset is missing, which is the signal that starts the
    // "-Regular" fallback.
    s = Typeface.createFromAsset(BaseApplication.getBaseApplication().getAssets(), "template/"+fileName+".ttf");
    } catch (Exception ex) {
      ex.printStackTrace();
      try {
        if (fileName.contains("-Regular")==false)
          s = Typeface.createFromAsset(BaseApplication.getBaseApplication().getAssets(), "template/"+fileName+"-Regular.ttf");
      } catch (Exception ex2) {
        ex2.printStackTrace();
      }
    }

    // The typeface is stored under the requested name even when the "-Regular" asset supplied it.
    if (s != null) {
      typefaceCache.put(fileName, s);
    }

    return s;
  }

  /**
   * Fallback chain over downloaded font files: the exact name, then the name with underscores
   * removed. If loading throws, it tries "<name>-Regular", then the part before the first
   * underscore. For example, "Open_Sans" tries "Open_Sans", then "OpenSans", then
   * "Open_Sans-Regular", then "Open". Returns null when all of them fail.
   */
  public static Typeface loadTypeface(String fileName) {
    Typeface s = typefaceCache.get(fileName);
    if (s != null)
      return s;

    try {
      if (getTemplateFontFile(fileName).exists())
        s = Typeface.createFromFile(getTemplateFontFile(fileName));
      else {
        // For a name with no underscores this is the same name, so the same missing file is tried
        // again and the call throws into the catch below.
        String strippedName = fileName.replace("_", "");
        // A hit here is returned without being stored under the original name, so the next call
        // repeats this lookup.
        if (typefaceCache.containsKey(strippedName))
          return typefaceCache.get(strippedName);

        s = Typeface.createFromFile(getTemplateFontFile(strippedName));
      }
    } catch (Exception ex) {
      try {
        ex.printStackTrace();
        // Same as above: a cached "-Regular" entry is returned but not stored under the requested
        // name.
        if (typefaceCache.containsKey(fileName+"-Regular"))
          return typefaceCache.get(fileName+"-Regular");

        File file = getTemplateFontFile(fileName + "-Regular");
        if (file.exists())
          s = Typeface.createFromFile(file);
        else {
          // "Open_Sans_Bold" splits into three parts and only "Open" is tried. A name without
          // underscores leaves s null.
          String fn[] = fileName.split("_");
          if (fn.length > 1)
            s = Typeface.createFromFile(getTemplateFontFile(fn[0]));
        }
      } catch (Exception ex2) {
        ex2.printStackTrace();
      }
    }

    if (s != null) {
      typefaceCache.put(fileName, s);
    }

    return s;
  }

  public static void init() {
  }

  /**
   * Removes only the entry stored under exactly this name, so callers must pass the name they
   * loaded with. The next load call then reads the font again.
   */
  public static void removeCachedTypeface(String fileName) {
    if (typefaceCache!=null)
    {
      if (typefaceCache.containsKey(fileName))
        typefaceCache.remove(fileName);
    }
  }

  /**
   * Apply bold font for the text views.
   */
  public static void applyBoldFont(Context context, int textStyleFont, TextView... textViews) {
    // The context is used only on the first call, to reach the assets. Later calls reuse the
    // stored typeface.
    if (boldTypeface == null) {
      boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
    }

    for (TextView textView : textViews) {
      textView.setTypeface(boldTypeface);
    }
  }

  /**
   * Apply default font for the text views.
   */
  public static void applyDefaultFont(Context context, int textStyleFont, TextView... textViews) {
    // A chain of == checks on the enum. With defaultFont fixed at semibold, only the second branch
    // runs.
    if(defaultFont==FontUtils.Fonts.CUSTOM_FONT_BOLD)
      applyBoldFont(context, textStyleFont, textViews);
    else if(defaultFont==FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD)
      applySemiboldFont(context, textStyleFont, textViews);
    else if(defaultFont==FontUtils.Fonts.CUSTOM_FONT_REGULAR)
      applyRegularFont(context, textStyleFont, textViews);
    else if(defaultFont==FontUtils.Fonts.CUSTOM_FONT_LIGHT)
      applyLightFont(context, textStyleFont, textViews);
    else if(defaultFont==FontUtils.Fonts.LANMERO_FONT_REGULAR)
      applyMarcellusFont(context, textStyleFont, textViews);
  }

  /**
   * Apply font for the text views.
   */
  public static void applyFont(Context context, FontUtils.Fonts font, TextView... textViews) {
    int textStyleFont = R.style.text_style_font;

    // A null font matches no branch, and the views are left as they are.
    if(font==FontUtils.Fonts.CUSTOM_FONT_BOLD)
      applyBoldFont(context, textStyleFont, textViews);
    else if(font==FontUtils.Fonts.CUSTOM_FONT_SEMIBOLD)
      applySemiboldFont(context, textStyleFont, textViews);
    else if(font==FontUtils.Fonts.CUSTOM_FONT_REGULAR)
      applyRegularFont(context, textStyleFont, textViews);
    else if(font==FontUtils.Fonts.CUSTOM_FONT_LIGHT)
      applyLightFont(context, textStyleFont, textViews);
    else if(font==FontUtils.Fonts.LANMERO_FONT_REGULAR)
      applyMarcellusFont(context, textStyleFont, textViews);
  }

  /**
   * Apply Default font for all the TextViews in the given view.
   */
  public static void applyDefaultFontRecursively(Context context, View view) {
    // A ViewGroup is not styled itself; only its descendants are. Each recursive call has its own
    // try, so a failure on one TextView is logged and its siblings are still processed. Since the
    // typeface field stays null after a failed load, every later TextView retries the load.
    try {
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          applyDefaultFontRecursively(context, viewGroup.getChildAt(i));
        }

        return;
      }

      if (view instanceof TextView) {
        int textStyleFont = R.style.text_style_font;
        applyDefaultFont(context, textStyleFont, (TextView) view);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Apply font for all the TextViews in the given view.
   */
  public static void applyFontRecursively(Context context, FontUtils.Fonts font, View view) {
    // Same traversal as applyDefaultFontRecursively, but each TextView gets the given font.
    try {
      if (view instanceof ViewGroup) {
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
          applyFontRecursively(context, font, viewGroup.getChildAt(i));
        }

        return;
      }

      if (view instanceof TextView) {
        applyFont(context, font, (TextView) view);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Apply light font for the text views.
   */
  public static void applyLightFont(Context context, int textStyleFont, TextView... textViews) {
    // Created once from the assets on first call, like the other lazily created typefaces.
    if (lightTypeface == null) {
      lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Light.ttf");
    }

    for (TextView textView : textViews) {
      textView.setTypeface(lightTypeface);
    }
  }

  /**
   * Apply Marcellus Regular font for the text views.
   */
  public static void applyMarcellusFont(Context context, int textStyleFont, TextView... textViews) {
    // This is the typeface behind LANMERO_FONT_REGULAR.
    if (marcellusTypeface == null) {
      marcellusTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Marcellus-Regular.ttf");
    }

    for (TextView textView : textViews) {
      textView.setTypeface(marcellusTypeface);
    }
  }

  /**
   * Apply regular font for the text views.
   */
  public static void applyRegularFont(Context context, int textStyleFont, TextView... textViews) {
    if (regularTypeface == null) {
      regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
    }

    for (TextView textView : textViews) {
      textView.setTypeface(regularTypeface);
    }
  }

  /**
   * Apply semibold font for the text views.
   */
  public static void applySemiboldFont(Context context, int textStyleFont, TextView... textViews) {
    if (semiboldTypeface == null) {
      semiboldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Semi-Bold.ttf");
    }

    for (TextView textView : textViews) {
      textView.setTypeface(semiboldTypeface);
    }
  }
}
