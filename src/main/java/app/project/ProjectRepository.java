/*
 * Keeps the in-memory list of project summaries and mirrors it to a JSON index file named
 * "projectlist" in the portrait root directory; each project's files live in a directory named by
 * its id. The constructor reads the index once, saveProject moves or adds a session's summary at
 * the front, and delete drops both the entry and its directory; every change ends in saveIndex
 * rewriting the file. Mask and thumbnail writes are queued on one single-thread executor, so they
 * run one at a time in submission order. Methods that change the list synchronize on the
 * repository instance.
 */
package app.project;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.UrlTypes;
import com.google.gson.JsonIOException;
import com.lanmero.template.project.ProjectSummary;
import com.lanmero.util.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.callback.ReadyCallback;

import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.FileStorage;
import app.history.EntityStore;
import app.tools.FileUtils;

public class ProjectRepository implements EntityStore<ProjectSummary.Summary> {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ProjectRepository instance = null;

    /**
     * Absolute path of the index file, which sits beside the project directories in the root.
     */
    private String projectListPath;

    /**
     * Newest first: saveProject always inserts or moves the touched summary to position 0, while
     * entries read from disk keep their file order.
     */
    private List<ProjectSummary.Summary> summaries;
    private ExecutorService executor;
    /**
     * True only when the index file existed but reading it failed with an I/O error. saveIndex
     * checks it so an unreadable index on disk is not overwritten with a partial list.
     */
    private boolean listLoadFailed = false;

    public ProjectRepository() {

        // projectListPath must be assigned before loadSummaries runs, because loadSummaries reads
        // that field.
        projectListPath = getProjectDir("projectlist");
        summaries = loadSummaries();
        executor = ExecutorFactory.newSingleThreadExecutor();
    }

    /**
     * Draws random UUIDs until one names no existing directory under the root. A plain file with
     * the same name does not count as taken.
     */
    public static String newProjectId() {
        String id;
        File file;
        do {
            id = UUID.randomUUID().toString();
            file = new File(getProjectDir(id));
        } while (file.exists() && file.isDirectory());
        return id;
    }

    public static String getProjectDir(String projectId) {
        return getRootDir() + File.separator + projectId;
    }

    public static ProjectRepository getInstance() {

        if (instance == null) {
            instance = new ProjectRepository();
        }
        return instance;
    }

    @Override
    public String resolve(String entityId, String projectId) {
        // For example, resolve("mask", "abc") gives the root, then "abc", then "mask", joined by
        // the platform separator.
        return getProjectDir(projectId) + File.separator + entityId;
    }

    @Override
    public synchronized boolean delete(String entityId) {

        // Returns false for a null or unknown id. Otherwise it removes the summary, deletes the
        // project directory and rewrites the index, in that order.
        boolean ret = false;
        if (entityId == null) {
            return ret;
        }

        int pos = indexOfProject(entityId);
        if (pos != -1) {
            summaries.remove(pos);
            FileUtils.deleteDirectory(getProjectDir(entityId));
            ret = true;
            saveIndex();
        }
        return ret;
    }

    public synchronized int indexOfProject(String projectId) {

        // Linear search by exact id match; the first match wins and -1 means absent.
        int ret = -1;

        for (int printer = 0; printer < summaries.size(); printer++) {
            if (summaries.get(printer).getProjectId().equals(projectId)) {
                ret = printer;
                break;
            }
        }
        return ret;
    }

    public List<ProjectSummary.Summary> loadSummaries() {

        // Returns an empty list when the file is missing or cannot be read or parsed, and when the
        // parsed summary holds no list. The flag is reset on every call, so saveIndex can call
        // this again to re-check.
        ArrayList<ProjectSummary.Summary> list = null;
        File file = new File(projectListPath);
        listLoadFailed = false;
        if (file.exists()) {
            try {
                try (FileReader fileReader = new FileReader(file)) {
                    list = Utils.createGson().fromJson(fileReader, ProjectSummary.class).getProjectList();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Only an index that could not be read; a malformed one is replaced on the next save.
                listLoadFailed = e instanceof IOException || e instanceof JsonIOException;
            }
        }
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public synchronized void save(ProjectSummary.Summary loaded, String name) {
        loaded.setDisplayName(name);
        saveIndex();
    }

    public Uri saveImage(EditSession session, Bitmap bitmap, String name) {

        // The Uri is parsed from a plain file path, so it carries no scheme.
        String path = resolve(name, session.getProjectId());
        FileUtils.saveBitmap(bitmap, path);
        return Uri.parse(path);
    }

    public synchronized void saveProject(EditSession session) {

        if (session == null) {
            return;
        }

        // Runs before any session value is read below, so the summary sees the prepared state.
        session.prepareForSave();

        ProjectSummary.Summary summary;

        // Move the project to the top of the list, or add it there when new
        int projectIndex = indexOfProject(session.getProjectId());
        if (projectIndex != -1) {
            summary = summaries.get(projectIndex);
            summaries.remove(projectIndex);
            summaries.add(0, summary);
        } else {

            summary = new ProjectSummary.Summary();
            summaries.add(0, summary);
        }

        summary.setProjectId(session.getProjectId());
        summary.setAspect(session.getAspect());
        // Both the thumbnail URL and the image URL take the session's image URL.
        summary.setThumbUrl(session.getImageUrl());
        summary.setLastModificationTime(System.currentTimeMillis());
        summary.setDisplayName(session.getDisplayName());
        summary.setImageUrl(session.getImageUrl());

        saveIndex();
    }

    public synchronized void saveIndex() {

        // An index that could not be read is read again and its entries kept; while it still
        // can't be read it is left untouched on disk.
        if (listLoadFailed) {
            // Disk entries whose ids are not already in memory are appended after the in-memory
            // ones. For duplicate ids the in-memory summary wins.
            for (ProjectSummary.Summary stored : loadSummaries()) {
                if (indexOfProject(stored.getProjectId()) == -1) summaries.add(stored);
            }
            // loadSummaries cleared the flag before reading, so it is still true only if this
            // re-read also failed.
            if (listLoadFailed) return;
        }

        JSONArray projectList = new JSONArray();
        for (int printer = 0; printer < summaries.size(); printer++) {
            try {
                // A summary whose toJson throws is skipped. If a later entry succeeds,
                // JSONArray.put pads the skipped index with null.
                projectList.put(printer, summaries.get(printer).toJson());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        try {

            JSONObject projectListObject = new JSONObject();
            projectListObject.put("project_list", projectList);
            // Any write or JSON failure is only printed, so the in-memory list and the file can
            // differ afterwards.
            FileUtils.writeJson(projectListObject, projectListPath);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getRootDir() {
        // The root comes from FileStorage's directory for the portrait type. Every project path
        // and the index file hang off it.
        String folderName = FileStorage.getInstance().getTypeDirectory(UrlTypes.TYPE.portrait);
        return folderName;
    }

    @Override
    public List<ProjectSummary.Summary> list() {
        // Returns the live list, not a copy. Callers see later changes and must not change it
        // without holding the repository lock.
        return summaries;
    }

    public String getMaskPath(EditSession session) {
        // The same path that saveMaskAsync writes to, since both resolve "mask" in the project
        // directory.
        return resolve("mask", session.getProjectId());
    }

    public void saveMaskAsync(EditSession session, Bitmap bitmap) {

        // The bitmap is written later on the executor thread, so the caller must not recycle it
        // until the task has run.
        executor.submit(new Runnable() {

            EditSession editSession = session;
            Bitmap saveableBitmap = bitmap;

            @Override
            public void run() {
                saveImage(editSession, saveableBitmap, "mask");
            }
        });
    }

    public void saveThumbnailAsync(EditSession session, Bitmap bitmap) {

        saveThumbnailWithCallback(session, bitmap, null);
    }

    /**
     * On the executor thread it writes the thumbnail, then saves the project index only when the
     * bitmap is null, then calls the callback. A null bitmap therefore means "save the project
     * record only". The callback runs on the executor thread, not the caller's.
     */
    public void saveThumbnailWithCallback(EditSession session, Bitmap bitmap, ReadyCallback callback) {
        executor.submit(new Runnable() {

            EditSession editSession = session;

            @Override
            public void run() {

                writeThumbnail(editSession.getProjectId(), bitmap);
                if (bitmap == null) {
                    saveProject(session);
                }

                if (callback != null) {
                    callback.onReady();
                }
            }
        });
    }

    private void writeThumbnail(String projectId, Bitmap bitmap) {

        if (bitmap != null) {

            // Written to a temporary file first, then moved over the old thumbnail
            String dst = resolve("thumbnail.tmp", projectId);

            // The bitmap is reduced to the 720000-pixel limit through BitmapHelper, and the bitmap
            // returned there is recycled after saving. When that is the caller's own bitmap, the
            // caller can no longer draw it.
            bitmap = BitmapHelper.limitToPixels(bitmap, 720000);
            FileUtils.saveBitmap(bitmap, dst);
            bitmap.recycle();

            String maskPath = resolve("thumbnail", projectId);

            File maskFile = new File(maskPath);
            File tempMask = new File(dst);

            // The old thumbnail is deleted only when the temporary file exists, so a failed save
            // keeps the previous thumbnail. The delete and rename results are not checked.
            if (maskFile.exists() && tempMask.exists()) {
                maskFile.delete();
            }
            if (tempMask.exists()) {
                tempMask.renameTo(maskFile);
            }
        }
    }
}
