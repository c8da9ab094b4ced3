/*
 * Imports user font files into the app and keeps a category list of them, stored as Gson JSON in a
 * single preference. addFont parses the file, copies it into the font folder, groups it under a
 * category taken from its first internal name, writes the updated list back, and can apply the
 * font to the selected draw item; removeFont deletes the files and the category entry. Every
 * lookup reads the preference again through loadFontConfig, so an index from findFontIndex refers
 * to the stored order at that moment. changeObservable fires after each successful add.
 */
package app.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.databinding.ObservableInt;
import com.lanmero.template.draw.DrawItem;
import com.lanmero.template.models.DownloadedFontJsonData;
import com.lanmero.template.models.FontClass;
import com.lanmero.template.models.FontList;
import com.lanmero.template.observables.LightxObservableInt;
import com.lanmero.util.FontUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.convert.TemplateFiles;
import app.fonts.FontFileInfo;
import app.fonts.FontFileParser;
import app.math.TemplateEditor;
import app.tools.FileUtils;

public class FontManager2 {

    private static FontManager2 instance;
    private Handler handler = new Handler();
    private ObservableInt changeObservable = new LightxObservableInt(handler);

    private FontManager2() {
    }

    public static FontManager2 getInstance() {
        if (instance == null) {
            instance = new FontManager2();
        }
        return instance;
    }

    /**
     * Returns null when the URI's file is missing or cannot be parsed; otherwise returns the
     * updated category.
     */
    public FontClass addFont(Context ctx, Uri mFontURI, boolean isAddToCurrentDrawItem) {
        // Adding a font means adding it in the font list and copying the file into the font folder
        FontClass clz = null;
        File source = FileUtils.getFileForUri(ctx, mFontURI);
        if (source.exists()) {
            String fontName;
            String category;
            try {
                FontFileInfo fontFileInfo = FontFileParser.parse(source.getPath());
                fontName = fontFileInfo.getFontName();
                // The category is the part before the first hyphen of the first name the parser
                // reports, e.g. Serif-Bold gives Serif; a name without a hyphen is used whole.
                String[] f = fontFileInfo.getNames().toArray()[0].toString().split("-");
                category = f[0];

                if (!TemplateFiles.getFontFile(fontName).exists()) // Copy to cache only if it does not exists
                    TemplateFiles.copyToFontDir(source.getPath(), fontName);
            } catch (IOException e) {
                e.printStackTrace();
                return clz;
            }
            FontList fl;
            ArrayList<FontList> fontList;
            int existingKey = findFontIndex(category);
            if (existingKey != -1) {
                // Takes the stored category so the new font joins its existing list.
                clz = loadFontConfig().getFontClasses().get(existingKey);
            } else {
                clz = new FontClass();
            }

            if (clz.getFontList() == null) {
                fontList = new ArrayList<>();
            } else {
                fontList = (ArrayList<FontList>) clz.getFontList();
            }
            fl = new FontList();
            fl.setName(fontName);
            fl.setUrl(source.getPath());
            fl.setLocal(true);
            // Skips a font already in the category, so adding the same file again does not
            // duplicate it.
            if (!clz.containsFont(fl.getFontName())) {
                fontList.add(fl);
            }
            clz.setName(category);
            clz.setCategoryName(category);
            clz.setFontList(fontList);
            // Reloads before writing; the old entry is removed at its index and the updated
            // category appended, so an edited category moves to the end of the list.
            DownloadedFontJsonData localFontClass = loadFontConfig();
            if (existingKey != -1) {
                localFontClass.getFontClasses().remove(existingKey);
            }
            localFontClass.getFontClasses().add(clz);
            saveFontConfig(localFontClass);
            // Needs a selected item in the editor; the font is applied by category name and
            // display name.
            if (isAddToCurrentDrawItem) {
                DrawItem drawItem = TemplateEditor.getInstance().getSelectedItem().getValue();
                // Applies the added font.
                TemplateEditor.getInstance().setItemFont(drawItem, clz.getName(), fl.getDisplayName());
            }
            // notifyChange is called as well as setValue, since adding to an existing category
            // leaves the count unchanged.
            changeObservable.setValue(localFontClass.getFontClasses().size());
            changeObservable.notifyChange();
        } else clz = null;
        return clz;
    }

    /**
     * Deletes each font's file by name, or else by its stored URL, and drops its cached typeface,
     * then removes the category only if one matches case-insensitively.
     */
    public void removeFont(FontClass fontClass) {
        // Remove font from config file
        // And delete the file from app cache
        int key = findFontIndex(fontClass.getCategoryName());
        DownloadedFontJsonData localFontClass = loadFontConfig();

        for (FontList fontList : fontClass.getFontList()) {
            File file = TemplateFiles.getFontFile(fontList.getName());
            if (file.exists()) file.delete();
            else {
                File localFile = TemplateFiles.getFontFile(fontList.getUrl());
                if (localFile.exists()) localFile.delete();
            }
            FontUtils.removeCachedTypeface(fontList.getDisplayName());
        }
        if (key != -1) localFontClass.getFontClasses().remove(key);

        saveFontConfig(localFontClass);
    }

    /**
     * An empty or missing preference gives a fresh config with an empty list, so callers can use
     * getFontClasses without a null check.
     */
    public DownloadedFontJsonData loadFontConfig() {
        String loadString = HomeSettings.getString(BaseApplication.getBaseApplication(), "PREFERENCE_FONT_ADDED_CONFIG");
        DownloadedFontJsonData localClass = null;
        if (!TextUtils.isEmpty(loadString)) {
            Gson gson = new Gson();
            localClass = gson.fromJson(loadString, DownloadedFontJsonData.class);
        } else {
            localClass = new DownloadedFontJsonData();
            localClass.setFontClasses(new ArrayList<FontClass>());
        }
        return localClass;
    }

    /**
     * A null config is ignored, leaving the stored value unchanged.
     */
    private void saveFontConfig(DownloadedFontJsonData localFontClass) {
        if (localFontClass != null) {
            Gson gson = new Gson();
            String fontClassList = gson.toJson(localFontClass);
            HomeSettings.putString(LanmeroApplication.getInstance(),
                    "PREFERENCE_FONT_ADDED_CONFIG", fontClassList);
        }
    }

    /**
     * Matches categories case-insensitively and returns the first match's position, or -1; each
     * call reads the preference again.
     */
    private int findFontIndex(String category) {
        DownloadedFontJsonData newLocalFontConfig = loadFontConfig();
        for (FontClass fontClass : newLocalFontConfig.getFontClasses()) {
            if (fontClass.getCategoryName().equalsIgnoreCase(category)) {
                return newLocalFontConfig.getFontClasses().indexOf(fontClass);
            }
        }
        return -1;
    }

    public ObservableInt getChangeObservable() {
        return changeObservable;
    }

}
