package app.project;

import android.graphics.Bitmap;
import android.net.Uri;

import app.callback.ReadyCallback;
import app.filters.MaskFilterPanel;
import app.blur.ConfigurableFilter;
import app.tools.FileUtils;

import com.lanmero.application.BaseApplication;
import com.lanmero.crop.Crop;
import com.lanmero.crop.TrimInfo;
import com.lanmero.util.FilterCreater;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * One portrait project: the tool panel and its renderer, the picked photo and overlay media, the
 * preview size, and the files kept in the project directory. Tool settings are stored as JSON
 * snapshots; getDataUri writes one and applyActionValue reads one back, which is how undo and
 * redo restore a state.
 */
public class EditSession {

    private final FilterCreater.TOOLS tool;
    private final Crop crop;
    private final TrimInfo trimInfo;
    private final String projectId;
    private final FilterHolder filterHolder;
    private ConfigurableFilter renderer;

    /* the picked photo */
    private Uri sourceUri;
    /* the overlay media file (for example the background video) and its trimmed output */
    private Uri fileUri;
    private Uri outputUri;

    private int projectWidth;
    private int projectHeight;
    private int viewWidth;
    private int viewHeight;

    private Bitmap inputBitmap;
    private boolean loaded;
    private ReadyCallback listener;

    private EditSession(FilterCreater.TOOLS tool, Crop crop, Uri sourceUri, TrimInfo trimInfo, String projectId, FilterHolder filterHolder) {
        this.tool = tool;
        this.crop = crop;
        this.sourceUri = sourceUri;
        this.trimInfo = trimInfo;
        this.projectId = projectId;
        this.filterHolder = filterHolder;
        // The project takes the size of the photo the gallery put in the application before the
        // editor was started.
        Bitmap photo = BaseApplication.getBaseApplication().getCurrentBitmap();
        if (photo != null) {
            projectWidth = photo.getWidth();
            projectHeight = photo.getHeight();
        }
    }

    /**
     * A new project with its own id and the tool's default settings.
     */
    public static EditSession create(FilterCreater.TOOLS tool, Crop crop, Uri sourceUri, TrimInfo trimInfo) {
        return new EditSession(tool, crop, sourceUri, trimInfo, ProjectRepository.newProjectId(), FilterHolder.create(tool));
    }

    /**
     * Same project and settings, but its own tool panel and renderer, so changes to the copy leave
     * this session untouched.
     */
    public EditSession copy() {
        EditSession copy = new EditSession(tool, crop, sourceUri, trimInfo, projectId,
                FilterHolder.createWithParams(tool, filterHolder.toJsonParams().toString()));
        copy.fileUri = fileUri;
        copy.outputUri = outputUri;
        copy.projectWidth = projectWidth;
        copy.projectHeight = projectHeight;
        copy.viewWidth = viewWidth;
        copy.viewHeight = viewHeight;
        copy.inputBitmap = inputBitmap;
        copy.loaded = loaded;
        return copy;
    }

    /**
     * Built from the tool panel on first use and kept.
     */
    public ConfigurableFilter getRenderer() {
        if (renderer == null) {
            renderer = filterHolder.createProcessor();
        }
        return renderer;
    }

    public MaskFilterPanel getEditor() {
        return filterHolder.getTool();
    }

    /**
     * Writes the tool's current settings to a new file in the project's data directory and returns
     * its uri. The uri's text is what applyActionValue takes back.
     */
    public Uri getDataUri() {
        File dir = new File(ProjectRepository.getProjectDir(projectId), "data");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + System.nanoTime() + ".json");
        try {
            FileUtils.writeJson(filterHolder.toJsonParams(), file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    /**
     * Loads the settings snapshot named by a getDataUri value into the tool panel.
     */
    public void applyActionValue(String value) {
        String path = Uri.parse(value).getPath();
        byte[] bytes = FileUtils.readBytes(path);
        if (bytes != null) {
            getEditor().loadFromJson(new String(bytes));
        }
    }

    /**
     * Saves the project after an undo or redo has been applied.
     */
    public void finishEdit() {
        ProjectRepository.getInstance().saveThumbnailAsync(this, null);
    }

    /**
     * Called by ProjectRepository before it reads the summary fields: the tool settings are
     * written next to the thumbnail, then the listener, if any, is told.
     */
    public void prepareForSave() {
        new File(ProjectRepository.getProjectDir(projectId)).mkdirs();
        try {
            FileUtils.writeJson(filterHolder.toJsonParams(), ProjectRepository.getInstance().resolve("params", projectId));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.onReady();
        }
    }

    /**
     * The undo (true) or redo (false) entry directory of the project.
     */
    public File getEntryDir(boolean primary) {
        return new File(ProjectRepository.getProjectDir(projectId), primary ? "undo" : "redo");
    }

    /**
     * The foreground (background removal result) is saved with the project, so a reopened project
     * doesn't run background removal again.
     */
    public void setBaseBitmap(Bitmap bitmap) {
        loaded = true;
        ProjectRepository.getInstance().saveMaskAsync(this, bitmap);
    }

    public String getForegroundPath() {
        return ProjectRepository.getInstance().getMaskPath(this);
    }

    /**
     * The bitmap the renderer shows over the photo; the preview shows it too.
     */
    public void setInputBitmap(Bitmap bitmap) {
        inputBitmap = bitmap;
    }

    public Bitmap getPreviewBitmap() {
        return inputBitmap;
    }

    /**
     * True once the foreground has been set.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True once the project is in the saved projects list.
     */
    public boolean isProjectSaved() {
        return ProjectRepository.getInstance().indexOfProject(projectId) != -1;
    }

    public void setListener(ReadyCallback listener) {
        this.listener = listener;
    }

    public Uri getSourceUri() {
        return sourceUri;
    }

    /**
     * With sourceOnly false the new uri is also the media file to trim and export.
     */
    public void setSourceUri(Uri sourceUri, boolean sourceOnly) {
        this.sourceUri = sourceUri;
        if (!sourceOnly) {
            this.fileUri = sourceUri;
        }
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public Uri getOutputUri() {
        return outputUri;
    }

    public void setOutputUri(Uri outputUri) {
        this.outputUri = outputUri;
    }

    public TrimInfo getTrimInfo() {
        return trimInfo;
    }

    public Crop getCrop() {
        return crop;
    }

    public String getProjectId() {
        return projectId;
    }

    public int getProjectWidth() {
        return projectWidth;
    }

    public int getProjectHeight() {
        return projectHeight;
    }

    public int getBitmapWidth() {
        return projectWidth;
    }

    public int getBitmapHeight() {
        return projectHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Width over height of the project, for the projects list.
     */
    public float getAspect() {
        return projectHeight == 0 ? 1f : (float) projectWidth / projectHeight;
    }

    /**
     * The project's thumbnail file.
     */
    public String getImageUrl() {
        return ProjectRepository.getInstance().resolve("thumbnail", projectId);
    }

    /**
     * The picked file's name.
     */
    public String getDisplayName() {
        return sourceUri == null ? projectId : sourceUri.getLastPathSegment();
    }
}
