/*
 * Holds the saved project list in two forms: Gson reads the file into ProjectSummary and its
 * nested Summary entries by their SerializedName keys, while Summary.toJson builds an org.json
 * object under the same keys for writing. The two key sets must match, or a written field would
 * not be read back.
 */
package com.lanmero.template.project;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class ProjectSummary implements Serializable {

	@SerializedName("project_list")
	private ArrayList<Summary> projectList;

	public ArrayList<Summary> getProjectList() {
		return projectList;
	}

	public static class Summary implements Serializable {

		@SerializedName("projectId")
		private String projectId;

		@SerializedName("thumb_url")
		private String thumbUrl;

		@SerializedName("image_url")
		private String imageUrl;

		@SerializedName("lastModificationTime")
		private long lastModificationTime;

		@SerializedName("displayName")
		private String displayName;

		@SerializedName("aspect")
		private float aspect;

		@SerializedName("pro")
		private int pro = 0;

		@SerializedName("isTemplatizer")
		private boolean isTemplatizer;

		@SerializedName("isTemplatizerRemainingQuotaUpdated")
		private boolean isTemplatizerRemainingQuotaUpdated;

		/**
		 * Each key matches an annotation above so Gson reads it back; JSONObject.put with a null
		 * string removes the key, so null URLs or names are simply absent.
		 */
		public JSONObject toJson() {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("projectId", getProjectId());
				jsonObject.put("thumb_url", getThumbUrl());
				jsonObject.put("image_url", getImageUrl());
				jsonObject.put("lastModificationTime", getLastModificationTime());
				jsonObject.put("displayName", getDisplayName());
				// put rejects a NaN or infinite aspect with JSONException; the catch then returns
				// an object without pro and the two templatizer keys.
				jsonObject.put("aspect", getAspect());
				jsonObject.put("pro", getPro());
				jsonObject.put("isTemplatizer", isTemplatizer);
				jsonObject.put("isTemplatizerRemainingQuotaUpdated", isTemplatizerRemainingQuotaUpdated);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		/**
		 * Formats the modification time in the default time zone and locale as a leading colon, a
		 * two-digit day, an abbreviated month and a four-digit year.
		 */
		public String getFormattedDate() {
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(lastModificationTime);
			return String.format(": %1$td %1$tb %1$tY", c);
		}

		public float getAspect() {
			return aspect;
		}

		public String getDisplayName() {
			return displayName;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public long getLastModificationTime() {
			return lastModificationTime;
		}

		public String getProjectId() {
			return projectId;
		}

		public String getThumbUrl() {
			return thumbUrl;
		}

		public int getPro() {
			return pro;
		}

		public boolean isTemplatizer() {
			return isTemplatizer;
		}

		public boolean isTemplatizerRemainingQuotaUpdated() {
			return isTemplatizerRemainingQuotaUpdated;
		}

		public void setAspect(float aspect) {
			this.aspect = aspect;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setLastModificationTime(long lastModificationTime) {
			this.lastModificationTime = lastModificationTime;
		}

		public void setPro(int pro) {
			this.pro = pro;
		}

		public void setProjectId(String projectId) {
			this.projectId = projectId;
		}

		public void setTemplatizer(boolean templatizer) {
			isTemplatizer = templatizer;
		}

		public void setTemplatizerRemainingQuotaUpdated(boolean templatizerRemainingQuotaUpdated) {
			isTemplatizerRemainingQuotaUpdated = templatizerRemainingQuotaUpdated;
		}

		public void setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
		}
	}
}
