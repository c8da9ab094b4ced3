/*
 * Keeps the saved projects' summaries in an in-memory list and mirrors it to a JSON list file in
 * the project root, beside one directory per project. The constructor reads the file with Gson;
 * delete, save and saveProject change the list and then rewrite the whole file through
 * saveSummaries, which writes with org.json. The mutating and listing methods are synchronized on
 * the repository. saveProjectAsync queues thumbnail writing and saving on a single-thread
 * executor, so queued saves run one at a time in order.
 */
package com.lanmero.template.project;

import android.graphics.Bitmap;

import com.android.volley.UrlTypes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.lanmero.feed.adapter.ArrayAdapterFactory;
import com.lanmero.template.models.DesignItem;
import com.lanmero.template.models.Template;

import app.callback.ReadyCallback;
import app.core.BitmapHelper;
import app.core.ExecutorFactory;
import app.core.FileStorage;
import app.history.EntityStore;
import app.tools.FileUtils;
import app.history.TemplatizerHelper;
import app.math.TemplateEditor;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectRepository implements EntityStore<ProjectSummary.Summary> {

	/**
	 * Newest first: new projects and moved ones are inserted at index 0; list() returns this same
	 * object.
	 */
	private List<ProjectSummary.Summary> summaries;
	private String listFilePath;
	/**
	 * Set when the list file existed but could not be read; saveSummaries then merges from disk
	 * rather than overwriting it.
	 */
	private boolean listLoadFailed = false;

	private static ProjectRepository instance = null;
	private ExecutorService executor;

	public static ProjectRepository getInstance() {
		if (instance == null) {
			instance = new ProjectRepository();
		}
		return instance;
	}

	/**
	 * Draws random UUIDs until one does not name an existing directory under the project root.
	 */
	public static String createUniqueName() {
		String projectId;
		for (;;) {
			projectId = UUID.randomUUID().toString();
			File dir = new File(getProjectDir(projectId));
			if (!dir.exists() || !dir.isDirectory()) break;
		}
		return projectId;
	}

	public ProjectRepository() {
		// The list file is the entry named projectlist in the project root, read here on the
		// constructing thread.
		listFilePath = getProjectDir("projectlist");
		summaries = loadSummaries();
		executor = ExecutorFactory.newSingleThreadExecutor();
	}

	/**
	 * True when the template is pro or any design item has pro 1; e.g. a non-pro template with
	 * items pro 0, 1, 0 counts 1 and returns true.
	 */
	private boolean hasSpecialItems(TemplateProject project) {
		int specialTemplateCount = 0;
		Template template = project.getTemplate();
		if (template.isPro()) {
			specialTemplateCount++;
		}

		List<DesignItem> designItems = template.getImageData().getDesignItems();
		for (int i = 0; i < designItems.size(); i++) {
			DesignItem item = designItems.get(i);
			if (item.getPro() == 1) {
				specialTemplateCount++;
			}
		}
		return specialTemplateCount > 0;
	}

	@Override
	public String resolve(String fileName, String id) {
		// E.g. resolve("thumbnail", id) gives the root, then id, then thumbnail.
		return getProjectDir(id) + File.separator + fileName;
	}

	// Removes the project with the given id and its directory; false if the id is unknown
	@Override
	public synchronized boolean delete(String id) {
		if (id == null) {
			return false;
		}
		int index = indexOfProject(id);
		if (index != -1) {
			summaries.remove(index);
			final String projectdir = getProjectDir(id);
			FileUtils.deleteDirectory(projectdir);
			// Rewriting after the directory is gone keeps the stored list from naming the removed
			// id.
			saveSummaries();
			return true;
		}
		return false;
	}

	public synchronized int indexOfProject(String id) {
		for (int i = 0; i < summaries.size(); i++) {
			if (summaries.get(i).getProjectId().equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Not synchronized and clears listLoadFailed on every call; a missing file, a failed read or a
	 * file without project_list all give an empty list, never null.
	 */
	public List<ProjectSummary.Summary> loadSummaries() {
		List<ProjectSummary.Summary> allSummaries = null;
		File listFile = new File(listFilePath);
		listLoadFailed = false;
		if (listFile.exists()) {
			FileReader reader = null;
			try {
				// Static and protected fields are skipped when parsing.
				Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC, Modifier.PROTECTED).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
				reader = new FileReader(listFile);
				ProjectSummary projectSummary = gson.fromJson(reader, ProjectSummary.class);
				// An empty file makes fromJson return null, and the NullPointerException here is
				// caught and treated as malformed, not as a read failure.
				allSummaries = projectSummary.getProjectList();
			} catch (Exception e) {
				e.printStackTrace();
				// Only a file that could not be read; a malformed one is replaced on the next save.
				listLoadFailed = e instanceof IOException || e instanceof JsonIOException;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		if (allSummaries == null) {
			allSummaries = new ArrayList<ProjectSummary.Summary>();
		}
		return allSummaries;
	}

	@Override
	public synchronized void save(ProjectSummary.Summary entry, String newName) {
		entry.setDisplayName(newName);
		saveSummaries();
	}

	public synchronized void saveProject(TemplateProject project, boolean moveToTop) {
		if (project == null) {
			return;
		}
		// Template-based or transparent-canvas projects are skipped entirely: no metadata and no
		// list entry are written.
		if (project.isFromTemplate() || project.isCanvasTransparent()) {
			return;
		}
		project.saveMetadata();

		//fetch the existing summary
		ProjectSummary.Summary summary = null;
		int index = indexOfProject(project.getProjectId());
		if (index != -1) {
			summary = summaries.get(index);
			//just move it to top
			if (moveToTop) {
				summaries.remove(index);
				summaries.add(0, summary);
			}
		} else {
			//create a new summary
			summary = new ProjectSummary.Summary();
			summaries.add(0, summary);
		}

		// Found and new entries are both refreshed, so an existing summary takes the current
		// aspect, thumbnail URL, name and time.
		summary.setProjectId(project.getProjectId());
		summary.setAspect(project.getTemplate().getAspect());
		summary.setThumbUrl(project.getTemplate().getThumbUrl());
		summary.setLastModificationTime(System.currentTimeMillis());
		summary.setDisplayName(project.getProjectName());
		// Without an editor instance a new summary keeps false and an existing one keeps its old
		// value.
		if (TemplateEditor.getInstance() != null) {
			summary.setTemplatizer(TemplateEditor.getInstance().isPreviewOnly());
		}
		summary.setTemplatizerRemainingQuotaUpdated(TemplatizerHelper.cutoutCounted);
		//decide the price type
		if (hasSpecialItems(project)) {
			summary.setPro(1);
		} else {
			summary.setPro(0);
		}

		saveSummaries();
	}

	public synchronized void saveSummaries() {
		// An existing list file that could not be read is read again and its entries kept; while
		// it still can't be read it is left untouched on disk.
		if (listLoadFailed) {
			// Stored entries are appended only when their id is not in memory, so in-memory edits
			// win over disk copies.
			for (ProjectSummary.Summary stored : loadSummaries()) {
				if (indexOfProject(stored.getProjectId()) == -1) summaries.add(stored);
			}
			// loadSummaries just reset the flag, so this tests the fresh read; another read
			// failure writes nothing.
			if (listLoadFailed) return;
		}
		JSONArray projectList = new JSONArray();
		for (int i = 0; i < summaries.size(); i++) {
			try {
				projectList.put(i, summaries.get(i).toJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("project_list", projectList);
			// Failures are printed and dropped; the in-memory list stays changed even when the
			// file is not.
			FileUtils.writeJson(jsonObject, listFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getProjectDir(String projectId) {
		return getRootDir() + File.separator + projectId;
	}

	public static String getRootDir() {
		return FileStorage.getInstance().getTypeDirectory(UrlTypes.TYPE.project);
	}

	@Override
	public synchronized List<ProjectSummary.Summary> list() {
		return summaries;
	}

	/**
	 * Writes to thumbnail.tmp first and then renames it to thumbnail, so the old thumbnail is kept
	 * until a new file exists; a null bitmap changes nothing.
	 */
	private void saveThumbnail(String projectId, Bitmap bmp) {
		if (bmp != null) {
			//save the new thumbnail
			final String newthumbpath = resolve("thumbnail.tmp", projectId);
			Bitmap resized = BitmapHelper.limitToPixels(bmp, 720000);
			FileUtils.saveBitmap(resized, newthumbpath);
			resized.recycle();

			//move it now
			final String thumbpath = resolve("thumbnail", projectId);
			File thumbfile = new File(thumbpath);
			final File newthumbfile = new File(newthumbpath);
			// The old thumbnail is deleted only once the new file is on disk.
			if (thumbfile.exists() && newthumbfile.exists()) {
				thumbfile.delete();
			}
			if (newthumbfile.exists()) {
				newthumbfile.renameTo(thumbfile);
			}
		}
	}

	public void saveProjectWithThumbnail(final TemplateProject project, final Bitmap bmp) {
		saveProjectAsync(project, bmp,null);
	}

	/**
	 * The callback, if any, runs on the executor thread after saveProject, including when
	 * saveProject returned early for a skipped project.
	 */
	public void saveProjectAsync(final TemplateProject project, final Bitmap bmp, final ReadyCallback callback) {
		executor.submit(new Runnable() {

			@Override
			public void run() {
				saveThumbnail(project.getProjectId(), bmp);
				saveProject(project,true);
				if(callback != null) {
					callback.onReady();
				}
			}
		});
	}
}
