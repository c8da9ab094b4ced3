/*
 * Static helpers shared across the app, most reading global state through BaseApplication. Device
 * identity runs in a chain: getDeviceId builds a URL-encoded model and Android ID, getDeviceKey
 * hashes it with the preference name, and buildSignature hashes request fields with that key, all
 * as SHA-512 hex. Bitmap helpers copy, scale to a pixel budget, rotate by orientation and
 * rasterise drawables. Further groups cover hashing, dp-to-pixel conversion, screen size, locale
 * tags, package versions, keyboard control, connectivity, SVG colour checks, GPU capability checks
 * and constant feature flags.
 */
package com.lanmero.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.feed.adapter.ArrayAdapterFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

import androidx.collection.LruCache;

import org.apache.commons.codec.binary.Hex;

public class Utils {
  public enum ModesType {
    Normal, Word, Line, UpdateText, TEXT, FREESTYLE, COLOR
  }

  /**
   * Obtained lazily from the application context on the first isNetworkConnected call, then
   * reused.
   */
  private static ConnectivityManager connectivityManager;
  /**
   * The pixel budget used by scaleBitmapToDefault: 960 × 720 = 691,200 pixels.
   */
  private static int maxBitmapPixels = 960 * 720;

  /**
   * Hashes "uid|folderId|nonce|deviceKey" into 128 lowercase hex characters. Because the device
   * key is part of the input, the same uid, folder and nonce give a different signature on another
   * device or under another preference name. Returns null when SHA-512 is unavailable.
   */
  public static String buildSignature(String uid, String folderId, long nonce) {
    String device_key = getDeviceKey();

    String str_sig = uid + "|" + folderId + "|" + nonce + "|" + device_key;

    String signature = sha512Hex(str_sig);

    return signature;
  }

  /**
   * Requires both an OpenGL ES 3.0 device and the plain "armeabi" ABI; see isArmeabiSupported for
   * how narrow that match is.
   */
  public static boolean canUseGpuFilter(Context context) {
    return isGlEs30Supported(context) && isArmeabiSupported();
  }

  /**
   * Returns a mutable copy (the true flag) in the source's config, or ARGB_8888 when getConfig
   * reports none. A null bitmap gives null.
   */
  public static Bitmap copyBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      Bitmap.Config actualConfig = bitmap.getConfig();
      if (actualConfig != null) {
        return bitmap.copy(actualConfig, true);
      } else {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
      }
    }
    return null;
  }

  /**
   * Gson's exclusion list is replaced rather than extended, so static and protected fields are
   * skipped, while transient fields, which Gson skips by default, are serialised.
   */
  public static Gson createGson() {
    return new GsonBuilder()
      .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED)
      .registerTypeAdapterFactory(new ArrayAdapterFactory())
      .create();
  }

  /**
   * LruCache counts each entry as size 1 unless sizeOf is overridden, so maxSize is a number of
   * bitmaps, not bytes.
   */
  public static LruCache<String, Bitmap> createBitmapCache(int maxSize) {
    int cacheSize = maxSize;

    return new LruCache<>(cacheSize);
  }

  public static char degreeSymbol() {
    return '\u00B0';
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public static Bitmap vectorToBitmap(VectorDrawable vectorDrawable) {
    // Rasterises at the drawable's intrinsic size. Bitmap.createBitmap throws if either dimension
    // is not positive.
    Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    vectorDrawable.draw(canvas);
    return bitmap;
  }

  /**
   * Bitmap drawables return their own bitmap; vector drawables are drawn into a new ARGB_8888
   * bitmap at intrinsic size. Any other type, including null, throws IllegalArgumentException.
   */
  public static Bitmap drawableToBitmap(Context context, int drawableId) {
    Drawable drawable = ContextCompat.getDrawable(context, drawableId);
    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable b = (BitmapDrawable) drawable;
      return b.getBitmap();
    } else if ((drawable instanceof VectorDrawableCompat) || (drawable instanceof VectorDrawable)) {
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.draw(canvas);
      return bitmap;
    } else {
      throw new IllegalArgumentException("unsupported drawable type");
    }
  }

  public static int dpToPx(float dp) {
    // Scales by the physical horizontal dpi over 160, not by the density bucket. For example, with
    // xdpi 320, 10 dp gives 20 px. dpToPxFor and dpToPxValue apply the same formula.
    return Math.round(dp * ((BaseApplication.getBaseApplication().getResources().getDisplayMetrics().xdpi) / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  public static int dpToPxFor(Context context, int dp) {
    return Math.round(dp * ((context.getResources().getDisplayMetrics().xdpi) / (float) DisplayMetrics.DENSITY_DEFAULT));
  }

  public static int dpToPxValue(int dp) {
    float xdpi = BaseApplication.getBaseApplication().getResources().getDisplayMetrics().xdpi;
    float density = (float) DisplayMetrics.DENSITY_DEFAULT;
    return Math.round(dp * (xdpi / density));
  }

  public static Bitmap.Config getConfigOrDefault(Bitmap src) {
    Bitmap.Config config = src.getConfig();
    if (config == null) {
      config = Bitmap.Config.ARGB_8888;
    }
    return config;
  }

  /**
   * Builds "MODEL_ANDROIDID" and URL-encodes it as UTF-8, so a space in the model becomes "+".
   * String concatenation turns a null Android ID into "null". If encoding fails, the unencoded
   * string is kept.
   */
  public static String getDeviceId() {
    String deviceId = Build.MODEL + "_";
    String ANDROID_ID = Settings.Secure.getString(BaseApplication.getBaseApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    deviceId += (ANDROID_ID);

    try {
      deviceId = URLEncoder.encode(deviceId, "UTF-8");
    } catch (Exception ex) {
    }

    return deviceId;
  }

  /**
   * The SHA-512 hex of "deviceId|preferenceName", so the key changes if either part changes.
   */
  public static String getDeviceKey() {
    String device_id = getDeviceId();
    String device_key = BaseApplication.getBaseApplication().getPreferenceName();

    String str_sig = device_id + "|" + device_key;
    return Utils.sha512Hex(str_sig);
  }

  public static String getDeviceModel(Context context) {
    return Build.MODEL;
  }

  /**
   * Returns whatever OpenGlUtils reports; rotateBitmapByExif treats it as degrees, and 0 means no
   * rotation.
   */
  protected static int getExifOrientation(Uri uri) throws IOException {
    return OpenGlUtils.getImageOrientation(BaseApplication.getBaseApplication(), uri);
  }

  /**
   * The three Chinese regions map to Android resource-qualifier form, for example "zh_TW" to
   * "zh-rTW". Every other locale only swaps underscores for hyphens, so "pt_BR" becomes "pt-BR".
   * An empty locale string gives "en".
   */
  public static String getLocaleTag() {
    Locale locale = Locale.getDefault();
    if (locale != null && !TextUtils.isEmpty(locale.toString())) {
      if (locale.toString().startsWith("zh_HK")) {
        return "zh-rHK";
      } else if (locale.toString().startsWith("zh_TW")) {
        return "zh-rTW";
      } else if (locale.toString().startsWith("zh_CN")) {
        return "zh-rCN";
      } else {
        return locale.toString().replace("_", "-");
      }
    }

    return "en";
  }

  public static String getOsVersion(Context context) {
    return Build.VERSION.RELEASE;
  }

  /**
   * Returns -1 when there is no default display. getScreenWidth follows the same rule.
   */
  public static int getScreenHeight(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    if (display != null) {
      Point size = new Point();
      display.getSize(size);
      return size.y;
    } else {
      return -1;
    }
  }

  public static int getScreenWidth(Context context) {
    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = windowManager.getDefaultDisplay();

    if (display != null) {
      Point size = new Point();
      display.getSize(size);
      return size.x;
    } else {
      return -1;
    }

  }

  /**
   * Falls back to 100 when the package lookup fails. getVersionName falls back to "1.0.0" in the
   * same way.
   */
  public static int getVersionCode(Context context) {
    PackageInfo packageInfo;
    int version;

    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      version = 100;
    }

    return version;
  }

  public static String getVersionName(Context context) {
    PackageInfo packageInfo;
    String version;

    try {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      version = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      version = "1.0.0";
    }

    return version;
  }

  /**
   * Delegates to md5Hex, giving 32 lowercase hex characters, or "" if MD5 is unavailable.
   */
  public static String hashString(String text) {
    return md5Hex(text);
  }

  /**
   * Hides soft keyboard
   *
   * @param context Application context.
   * @param view    The view to hide keyboard from.
   */
  public static void hideKeyboard(Context context, View view) {
    // A null view does nothing, and any failure while hiding the keyboard is ignored.
    if (view != null) {
      try {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      } catch (Exception ex) {
      }
    }
  }

  /**
   * False when there is no active network. Otherwise it reports whether that network is connected.
   */
  public static boolean isNetworkConnected() {
    if (connectivityManager == null) {
      connectivityManager = (ConnectivityManager) BaseApplication.getBaseApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }
    NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
    if (activeNetwork == null) {
      return false;
    }
    return activeNetwork.isConnected();
  }

  /**
   * Unlike md5Hex, this hashes the UTF-8 bytes explicitly. If hashing fails, it returns the Base64
   * of the text, so the result is not always a hex digest.
   */
  public static String md5(String s) {
    try {
      // Create MD5 Hash
      MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
      digest.update(s.getBytes("UTF-8"));
      byte messageDigest[] = digest.digest();

      return bytesToHex(messageDigest);
    } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
  }

  private static String bytesToHex(byte[] data) {
    StringBuffer sb = new StringBuffer();

    for (int j = 0; j < data.length; j++) {
      // Adding 0x100 forces three hex digits so that substring(1) keeps a zero-padded pair: 0x0a
      // becomes 0x10a, "10a", then "0a".
      int t = (data[j] & 0xff) + 0x100;
      sb.append(Integer.toString(t, 16).substring(1));
    }

    return sb.toString();
  }

  public static String md5Hex(String text) {
    String hex = "";
    try {
      MessageDigest md5Hasher = MessageDigest.getInstance("MD5");
      // getBytes() uses the platform default charset. A missing MD5 algorithm leaves the result as
      // "".
      md5Hasher.update(text.getBytes());
      byte[] digest = md5Hasher.digest();
      hex = new String(Hex.encodeHex(digest));
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return hex;
  }

  /**
   * Checks whether a given activity is useful
   *
   * @param activity Activity.
   */
  public static boolean isActivityValid(Activity activity) {
    // isFeatureOn returns true, so the first branch runs, which also rejects a destroyed activity.
    // The else branch checks only null and finishing.
    if (isFeatureOn()) {
      return isActivityUsable(activity);
    } else {
      return !(activity == null || activity.isFinishing());
    }
  }

  /**
   * True when every colour the SVG paints with (fill and stroke values other than none) is one and
   * the same, so the shape can be tinted as a whole.
   */
  public static boolean isMonochrome(String svg) {
    // Null or empty input gives false.
    if (TextUtils.isEmpty(svg)) {
      return false;
    }
    Set<String> colors = new HashSet<>();
    // Captures the value after fill or stroke in both attribute form (fill="#fff") and style form
    // (fill:#fff). The capture stops at a quote, semicolon, whitespace, slash or ">".
    Matcher matcher = Pattern.compile("(?:fill|stroke)\\s*[=:]\\s*\"?\\s*([^\";\\s/>]+)").matcher(svg);
    while (matcher.find()) {
      // Lowercasing makes "#FFF" and "#fff" one colour, but "#fff" and "#ffffff" still count as
      // two.
      String color = matcher.group(1).toLowerCase(Locale.ENGLISH);
      if (!color.equals("none")) {
        colors.add(color);
      }
    }
    // An SVG with no fill or stroke values yields an empty set and counts as monochrome. For
    // example, fill="#000" stroke="none" leaves {"#000"}, which gives true.
    return colors.size() <= 1;
  }

  /**
   * Asks the media scanner to add a saved file to the gallery.
   */
  public static void notifyGallery(Activity activity, String path) {
    // Passes no MIME types and no completion callback, so the caller is not told when scanning
    // finishes.
    MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
  }

  public static final boolean isAndroidPOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
  }

  private static boolean isActivityUsable(Activity activity) {
    if (activity == null) {
      return false;
    } else {
      return !(activity.isDestroyed() || activity.isFinishing());
    }
  }

  public static final boolean isFeatureOn() {
    return true;
  }

  /**
   * Checks if armeabi present in supported ABIs
   *
   * @return true or false
   */
  public static boolean isArmeabiSupported() {
    // Matches only the exact ABI name "armeabi", ignoring case. "armeabi-v7a" and "arm64-v8a" do
    // not match.
    String[] supported_abis = Build.SUPPORTED_ABIS;
    if (supported_abis != null) {
      for (String supported_abi : supported_abis) {
        if ("armeabi".equalsIgnoreCase(supported_abi)) {
          return true;
        }
      }
    }

    return false;
  }

  public static final boolean isAnotherFeatureOn() {
    return true;
  }

  /**
   * Whether a purchase prompt opens the pro page directly (on, like the flags above).
   */
  public static final boolean isProPageEnabled() {
    return true;
  }

  /**
   * Checks if device supports GL ES 3.0
   *
   * @return true or false
   */
  public static boolean isGlEs30Supported(Context context) {
    boolean supportsEs3 = false;
    try {
      ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ConfigurationInfo configurationInfo = am.getDeviceConfigurationInfo();
      // reqGlEsVersion packs the major version in the upper 16 bits, so 0x30000 is version 3.0.
      // Any failure leaves the result false.
      supportsEs3 = configurationInfo.reqGlEsVersion >= 0x30000;
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    return supportsEs3;
  }

  public static boolean isYoutubeInstalled(Context context) {
    boolean installed = false;
    try {
      // getPackageInfo throws NameNotFoundException for an absent package, and that case leaves
      // installed false.
      if (context.getPackageManager().getPackageInfo("com.google.android.youtube", 0) != null) {
        installed = true;
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
    return installed;
  }

  /**
   * Returns corrected rotated bitmap
   *
   * @param originalBitmap bitmap
   * @param uri            file uri
   * @return Rotated Bitmap
   */
  public static Bitmap rotateBitmapByExif(Bitmap originalBitmap, Uri uri) {
    // Null input gives null, and orientation 0 returns the input unchanged.
    if (originalBitmap == null)
      return null;

    Bitmap result = originalBitmap;

    try {
      int orientation = getExifOrientation(uri);
      if (orientation == 0) {
        return originalBitmap;
      }

      Matrix matrix = new Matrix();
      matrix.postRotate(orientation);

      // Rotates by the reported degrees with filtering. The input bitmap is then recycled, so
      // callers must use only the returned bitmap after a rotation. If the orientation lookup
      // throws IOException, the original is returned untouched.
      result = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
      originalBitmap.recycle();
      originalBitmap = null;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return result;
  }

  /**
   * The stream is not closed here, so the caller still owns it. Any IOException reaches the caller
   * unchecked through sneakyThrow.
   */
  public static String readStream(InputStream inputStream) {
    try {
      // Reads until the end of the stream, and decodes the bytes with the platform default
      // charset.
      ByteArrayOutputStream output = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int size;
      while ((size = inputStream.read(buffer)) != -1) {
        output.write(buffer, 0, size);
      }
      String apiResponse = new String(output.toByteArray());
      return apiResponse;
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site and the cast is erased, so the original
    // throwable is thrown unchanged. The return type only lets callers write "throw".
    throw (T) thrown;
  }

  public static Bitmap scaleBitmapToDefault(Bitmap src) {
    return scaleToPixels(src, maxBitmapPixels);
  }

  /**
   * The ratio is the square root of the area ratio, so dividing both sides by it brings the area
   * to the budget while keeping the aspect ratio. For example, 1920 × 1440 is 2,764,800 pixels,
   * four times 691,200, so the ratio is 2 and the result is 960 × 720.
   */
  public static Bitmap scaleToPixels(Bitmap image, int pixels) {
    if (image == null)
      return image;

    float totalPixels = image.getWidth() * image.getHeight();
    float maxPixels = pixels;

    double ratio = Math.sqrt(totalPixels / maxPixels);
    int width = image.getWidth();
    int height = image.getHeight();
    // Images already within the budget keep their size but still go through the even-rounding
    // below, so 101 × 51 becomes 100 × 50.
    if (ratio > 1) {
      width = (int) (image.getWidth() / ratio);
      height = (int) (image.getHeight() / ratio);
    }

    // Odd dimensions are rounded down to even. A dimension of 1 stays 1.
    if (width % 2 == 1 && width > 1) width = width - 1;
    if (height % 2 == 1 && height > 1) height = height - 1;

    // When the target size equals the source size, createScaledBitmap can return the source bitmap
    // itself.
    Bitmap scaledBitmap = Bitmap.createScaledBitmap(image, width, height, true);
    return scaledBitmap;
  }

  /**
   * Returns 128 lowercase hex characters, or null after logging if SHA-512 is unavailable.
   */
  public static String sha512Hex(String text) {
    String hex = null;
    try {
      MessageDigest md5Hasher = MessageDigest.getInstance("SHA-512");
      md5Hasher.update(text.getBytes());
      byte[] digest = md5Hasher.digest();
      hex = new String(Hex.encodeHex(digest));
    } catch (NoSuchAlgorithmException e) {
      Log.i("Test", "Could not load MessageDigest: SHA-512");
    }
    return hex;
  }

  /**
   * Shows the keyboard
   *
   * @param editText EditText widget.
   */
  public static void showKeyboard(EditText editText) {
    // Focus is requested first because showSoftInput acts on the view that holds focus.
    editText.requestFocus();
    InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
  }

  /**
   * Styles snackbar with the provided one
   *
   * @param snackbar Snackbar.
   */
  public static void styleSnackbar(Snackbar snackbar) {
    // Sets the background colour, allows up to five text lines, and then shows the snackbar, so
    // callers do not call show themselves.
    View contentView = snackbar.getView();
    contentView.setBackgroundColor(ContextCompat.getColor(contentView.getContext(), R.color.content_background));
    TextView tv = contentView.findViewById(R.id.snackbar_text);
    tv.setMaxLines(5);
    snackbar.show();
  }

  /**
   * Toggles soft keyboard
   *
   * @param context Application context.
   */
  public static void toggleKeyboard(Context context) {
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    if (imm != null) {
      // Toggles the keyboard, so calling it twice returns the keyboard to its earlier state.
      imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }
  }

  public static void vibrate(Context context) {
    Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

    // Vibrates for 80 ms, using VibrationEffect at the default amplitude from API 26 and the
    // duration-only overload before that.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      v.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
    } else {
      v.vibrate(80);
    }
  }
}
