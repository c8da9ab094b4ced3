/*
 * Gives static access to one private SharedPreferences file, named by a string resource. Whichever
 * method runs first opens the file and caches it in a static field, so the Context passed to later
 * calls is not used. Reads fall back to the caller's default, or to null for strings. The put
 * methods use commit, which writes to disk before returning, while remove uses apply, which
 * returns at once and writes in the background.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;

public class HomeSettings {

    /**
     * Kept for the life of the process; nothing in this class resets it.
     */
    private static SharedPreferences prefs;

    /**
     * Takes no Context and opens the file through the application object from BaseApplication.
     */
    public static void remove(String key) {
        Context ctx = BaseApplication.getBaseApplication();
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
            prefsPrivateEditor.remove(key);
            prefsPrivateEditor.apply();
        }
    }

    public static boolean getBoolean(Context ctx, String pref, boolean deflt) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            return prefs.getBoolean(pref, deflt);
        } else {
            return deflt;
        }
    }

    public static int getInt(Context ctx, String pref, int deflt) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            return prefs.getInt(pref, deflt);
        } else {
            return deflt;
        }
    }

    public static long getLong(Context ctx, String pref, long deflt) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            return prefs.getLong(pref, deflt);
        } else {
            return deflt;
        }
    }

    /**
     * A missing key gives null, which callers such as FontManager check with TextUtils.isEmpty.
     */
    public static String getString(Context ctx, String pref) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            return prefs.getString(pref, null);
        } else {
            return null;
        }
    }

    /**
     * The disk write runs on the caller's thread before this returns.
     */
    public static void putInt(Context ctx, String pref, int value) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
            prefsPrivateEditor.putInt(pref, value);
            prefsPrivateEditor.commit();
        }
    }

    public static void putLong(Context ctx, String pref, long value) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
            prefsPrivateEditor.putLong(pref, value);
            prefsPrivateEditor.commit();
        }
    }

    public static void putString(Context ctx, String pref, String value) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
            prefsPrivateEditor.putString(pref, value);
            prefsPrivateEditor.commit();
        }
    }

    public static void putBoolean(Context ctx, String pref, boolean value) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getResources().getString(R.string.home_settings_file), Context.MODE_PRIVATE);
        }
        if (prefs != null) {
            SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
            prefsPrivateEditor.putBoolean(pref, value);
            prefsPrivateEditor.commit();
        }
    }
}
