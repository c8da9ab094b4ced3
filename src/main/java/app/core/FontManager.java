/*
 * Keeps the font store configuration as JSON in HomeSettings under PREFERENCE_FONT_MANAGER_CONFIG,
 * with a parsed copy held in storeData by the singleton. loadStoreData serves the in-memory copy
 * or the stored JSON. When neither has a body, it reads a default from a raw resource on a
 * background executor and writes it to preferences. saveFont and removeFont each re-read the
 * stored JSON, change the group whose display name matches the font's category and write the whole
 * object back, leaving storeData as the updated copy. Serialization skips static and protected
 * fields.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmero.R;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontStoreData;
import com.lanmero.template.models.FontsList;
import com.lanmero.util.Utils;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontManager {

    private static FontManager instance;
    /**
     * Fonts of the first group only, keyed by name. It is rebuilt whenever saveFont or removeFont
     * reloads the config, and saveFont uses it to skip names already there.
     */
    private Map<String, FontClass> fontsByKey;
    private FontStoreData storeData;

    public static FontManager getInstance() {
        if (instance == null) {
            instance = new FontManager();
        }
        return instance;
    }

    /**
     * Reads and parses the bundled default config; returns null when the text is empty or when any
     * exception occurs while reading or parsing.
     */
    private FontStoreData loadLocalConfig() {
        try {
            String json = Utils.readStream(LanmeroApplication.getInstance().getResources().openRawResource(R.raw.local_fonts_config_category));
            if (!TextUtils.isEmpty(json)) {
                return new Gson().fromJson(json, FontStoreData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void removeFont(FontClass font, Context context) {
        // Reloads from preferences, dropping any in-memory changes that were not written. Building
        // the map reads get(0), so a stored body is expected to hold at least one group.
        String configJson = HomeSettings.getString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_MANAGER_CONFIG");
        if (!TextUtils.isEmpty(configJson)) {
            storeData = new Gson().fromJson(configJson, FontStoreData.class);
            Map<String, FontClass> map = new HashMap<>();
            if (storeData != null && storeData.body != null) {
                for (FontClass fontClass : storeData.body.getFontsList().get(0).getFontClass()) {
                    map.put(fontClass.getName(), fontClass);
                }
            }
            fontsByKey = map;
        } else {
            storeData = new FontStoreData();
            fontsByKey = new HashMap<>();
        }
        if (storeData != null && storeData.body != null) {
            for (FontsList group: storeData.body.getFontsList()) {
                // Matches are collected first and removed after the inner loop, because removing
                // from the list being iterated would throw ConcurrentModificationException. Every
                // same-named copy in a matching group is removed.
                List<FontClass> toremove = new ArrayList<>();
                if (group.getDisplayName().equals(font.getCategoryName())) {
                    for (FontClass fontClass : group.getFontClass()) {
                        if (fontClass.getName().equals(font.getName()))
                            toremove.add(fontClass);
                    }
                }
                group.getFontClass().removeAll(toremove);
            }
        }
        // The config is written back even when nothing matched.
        String json = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(storeData);
        HomeSettings.putString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_MANAGER_CONFIG", json);
    }

    /**
     * When storeData is already loaded, the callback runs synchronously on the caller's thread. On
     * the stored-JSON and default-config paths it is posted to the main thread. If the default
     * config cannot be read, the callback is never called.
     */
    public void loadStoreData(FontStoreCallback callback) {
        if (storeData != null && storeData.body != null) {
            if (callback != null) {
                callback.onFontStoreLoaded(storeData);
            }
        } else {
            String configJson = HomeSettings.getString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_MANAGER_CONFIG");
            if (TextUtils.isEmpty(configJson)) {
                loadDefaultConfigAsync(callback);
            } else {
                // The parsed copy is cached, so later calls take the first branch.
                storeData = new Gson().fromJson(configJson, FontStoreData.class);
                if (storeData == null || storeData.body == null) {
                    loadDefaultConfigAsync(callback);
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFontStoreLoaded(storeData);
                            }
                        }
                    });
                    return;
                }
            }
        }
    }

    /**
     * When a font of the same name is already in the first group, the config is left as it was but
     * the stored JSON is still rewritten.
     */
    public void saveFont(FontClass fontClass) {
        String configJson = HomeSettings.getString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_MANAGER_CONFIG");
        if (!TextUtils.isEmpty(configJson)) {
            storeData = new Gson().fromJson(configJson, FontStoreData.class);
            Map<String, FontClass> map = new HashMap<>();
            if (storeData != null && storeData.body != null) {
                for (FontClass fontClass1 : storeData.body.getFontsList().get(0).getFontClass()) {
                    map.put(fontClass1.getName(), fontClass1);
                }

            }
            fontsByKey = map;
        } else {
            storeData = new FontStoreData();
            fontsByKey = new HashMap<>();
        }
        if (!fontsByKey.containsKey(fontClass.getName())) {
            // When body is null, or no group's display name matches the category, the font isn't
            // added.
            if (storeData.body != null) {
                // Only the first group of the font's category is updated
                for (FontsList group : storeData.body.getFontsList()) {
                    if (group.getDisplayName().equals(fontClass.getCategoryName())) {
                        boolean alreadyAdded = false;
                        for (FontClass fontClass1 : group.getFontClass()) {

                            // A same-named font in the group is replaced by the new object, which
                            // goes to the end of the list. The break right after the removal stops
                            // the for-each before it reads the changed list.
                            if (fontClass1.getName().equals(fontClass.getName())) {
                                if (group.getFontClass().contains(fontClass1)) {
                                    group.getFontClass().remove(fontClass1);
                                }
                                group.getFontClass().add(fontClass);
                                fontsByKey.put(fontClass.getName(), fontClass);
                                alreadyAdded = true;
                                break;
                            }
                        }
                        if (!alreadyAdded) {
                            group.getFontClass().add(fontClass);
                            fontsByKey.put(fontClass.getName(), fontClass);
                        }
                        break;
                    }
                }
            }
        }
        String json = new GsonBuilder()
                .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(storeData);
        HomeSettings.putString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_MANAGER_CONFIG", json);
    }

    // Load default config
    public void loadDefaultConfigAsync(FontStoreCallback callback) {
        // Each call creates a new single-thread executor. storeData is assigned on the main thread
        // once the default config has loaded.
        ExecutorFactory.newSingleThreadExecutor().submit(new Runnable() {
            @Override
            public void run() {
                FontStoreData localConfig = loadLocalConfig();
                // When the resource yields nothing, nothing is stored and the callback is not
                // called.
                if (localConfig != null) {

                    // Stored before posting, so the next loadStoreData finds the default in
                    // preferences even before storeData is set.
                    String json = new GsonBuilder()
                            .excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).create().toJson(localConfig);
                    HomeSettings.putString(LanmeroApplication.getInstance(), "PREFERENCE_FONT_MANAGER_CONFIG", json);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            storeData = localConfig;
                            if (callback != null) {
                                callback.onFontStoreLoaded(localConfig);
                            }
                        }
                    });
                }
            }
        });
    }


    public interface FontStoreCallback {
        void onFontStoreLoaded(FontStoreData storeData);
    }

    public interface FontItemListener {
        void onItemClick(View view);
        void onProgress(int progress);
        void onDismiss();
    }

}
