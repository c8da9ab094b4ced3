/*
 * Holds the app's single pending deep link as path segments and turns it into navigation targets.
 * handleIntent takes a URL from the intent data or from a url extra, handleUrl splits it into
 * segments, and those segments stay in the shared instance until clear runs. getEditId maps the
 * first segment to an editor drawer id, processDeeplink opens settings, purchase or web pages,
 * getPayload returns the second segment and isStorehome tests for the store home link.
 */
package com.lanmero.managers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import com.lanmero.application.LanmeroApplication;

public class DeeplinkManager {

	private static DeeplinkManager instance;

	private String message;
	private String[] segments;

	private DeeplinkManager() {
	}

	/**
	 * Constant names must equal the first path segment exactly; several share a drawer id, for
	 * example template, templatehome, getTemplatehome and templatizer all give
	 * R.id.drawer_template.
	 */
	private enum EDIT {
		filter(R.id.drawer_instant_filter),
		sticker(R.id.drawer_instant_stickers),
		cutout(R.id.drawer_creative_cutout_lasso),
		eraser(R.id.drawer_creative_eraser),
		select(R.id.drawer_creative_cutout),
		backdrop(R.id.drawer_social_backdrop),
		template(R.id.drawer_template),
		plus(R.id.ProPage),
		portrait(R.id.drawer_portrait),
		templatehome(R.id.drawer_template),
		getTemplatehome(R.id.drawer_template),
		templatizer(R.id.drawer_template),
		removeobject(R.id.drawer_creative_remove_object),
		batchedit(R.id.drawer_batch);

		public int id;
		EDIT(int id) {
			this.id = id;
		}

		/**
		 * Matches the constant name case-sensitively and returns null on no match, which getEditId
		 * turns into -1.
		 */
		public static EDIT find(String name) {
			for (EDIT e : values()) {
				if (e.name().equals(name)) {
					return e;
				}
			}
			return null;
		}
	}

	public static DeeplinkManager getInstance() {
		if (instance == null) {
			instance = new DeeplinkManager();
		}
		return instance;
	}

	private boolean handleUrl(String url) {
		if (url.trim().startsWith("http")) {
			if (url.contains("imageapp.example")) {
				LanmeroApplication.getInstance().setPendingUri(Uri.parse(url));
				String[] urls = url.split("imageapp.example/");
				if (urls.length > 1) {
					segments = urls[1].split("/");
					return true;
				}
				return false;
			} else {
				segments = new String[2];
				segments[0] = SETTINGS.web.name();
				segments[1] = url;
				return true;
			}
		}
		return false;
	}

	public boolean handleIntent(Intent intent) {
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				return handleUrl(uri.toString());
			} else {
				Bundle bundle = intent.getExtras();
				// Intent data wins over extras; message is set only on the extras path and is not
				// cleared when a later link arrives through data.
				if (bundle != null && !TextUtils.isEmpty(bundle.getString("url"))) {
					String url = bundle.getString("url");
					message = bundle.getString("message");
					if (!TextUtils.isEmpty(url)) {
						return handleUrl(url);
					}
				}
			}
		}
		return false;
	}

	public void clear() {
		segments = null;
		message = null;
	}

	public int getEditId(Context context) {
		if (segments == null || segments.length == 0) {
			return -1;
		} else {
			EDIT edit = EDIT.find(segments[0]);
			if (edit != null) {
				return edit.id;
			} else {
				return -1;
			}
		}
	}

	public enum MAPPING {
		video,
		referral,
		videotutorials,
		rate,
		share,
		update,
		feedback,
		patterns,
		search,
		storehome;
	}

	private enum SETTINGS {
		settings(R.id.SettingsPage),
		purchase(R.id.ProPage),
		web(R.id.WebPage);

		public int id;
		SETTINGS(int id) {
			this.id = id;
		}

		public static SETTINGS find(String name) {
			for (SETTINGS e : values()) {
				if (e.name().equals(name)) {
					return e;
				}
			}
			return null;
		}
	}

	/**
	 * A pending link naming a settings page (settings, purchase, web) opens that page, the web
	 * page with the payload as its url, and is then cleared. Other links stay for the home screens.
	 */
	public void processDeeplink(AppBaseActivity activity) {
		if (segments == null || segments.length == 0) {
			return;
		}
		SETTINGS page = SETTINGS.find(segments[0]);
		if (page != null) {
			Intent intent = new Intent(activity, LanmeroFragmentActivity.class);
			intent.putExtra("bundle_key_deeplink", page.id);
			if (page == SETTINGS.web) {
				intent.putExtra("bundle_key_deeplink_extraparam1", getPayload());
			}
			activity.launchActivityForResult(intent, 1255);
			clear();
		}
	}

	public String getPayload() {
		if (segments != null && segments.length > 1) {
			return segments[1];
		} else {
			return null;
		}
	}

	/**
	 * Unlike find, this comparison ignores case.
	 */
	public boolean isStorehome() {
		if (segments != null && segments.length > 0) {
			String page = segments[0];
			if (MAPPING.storehome.name().equalsIgnoreCase(page)) {
				return true;
			}
		}
		return false;
	}
}
