/*
 * Lets the user pick an image from recents, search, colour fill, the system album or the camera,
 * configured by a GalleryBuilder from the intent. onCreate must read that builder before
 * checkStartupNotifications, which builds the toolbar and tabs and selects the first tab.
 * Selections go through imageListener and are then returned to the caller, opened in the editor,
 * or loaded through ImageLoadCallback and cropped. startCrop launches CropActivity under request
 * 1019, and handleActivityResult hands that result to the stored cropCallback. Bitmaps pass
 * between screens through application-wide slots, and EventBus events arrive only between onStart
 * and onStop.
 */
package com.lanmero.activities;

import org.greenrobot.eventbus.Subscribe;

import app.actionbar.PhotoSelectionActionBar;

import app.ads2.AdManager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.callback.UriTextCallback;

import com.lanmero.R;
import com.lanmero.application.BaseApplication;
import com.lanmero.application.LanmeroApplication;
import com.lanmero.crop.Crop;
import com.lanmero.crop.CropActivity;
import com.lanmero.crop.CropView;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.LanmeroFragment;
import com.lanmero.fragments.SearchFragment;
import com.lanmero.models.GalleryBuilder;
import com.lanmero.models.TrimInfo;
import com.lanmero.payment.PurchaseManager;
import com.lanmero.util.FilterCreater;
import com.lanmero.util.FontUtils;
import com.lanmero.util.Utils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.core.BitmapHelper;
import app.core.GalleryImages;

import app.fillcolor.ColorPickerFragment;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.greenrobot.eventbus.ThreadMode;

import app.screens.PhotoAlbumFragment;

import app.tools.AdRefreshEvent;
import app.tools.EventBusHelper;
import app.tools.FileUtils;
import app.tools.FlagHolder;
import app.tools.FlaggedValue;

public class PhotoSelectionActivity extends AppBaseActivity implements View.OnClickListener,
																	   BottomNavigationView.OnNavigationItemSelectedListener
{
	static
	{
		// Runs once when the class is loaded, before any instance inflates its layouts, so
		// AppCompat views can use vector drawables from resources.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
	}

	/**
	 * Starts at recents, so checkStartupNotifications first shows the PhotoAlbumFragment.
	 * handleActivityResult and goBack read this field to fall back from album to recents.
	 */
	private int selectedMenuId = R.id.action_recents;
	private TextView recentsTab;
	private TextView searchTab;
	private TextView albumTab;
	private TextView fillTab;
	/**
	 * The fragment now in content_frame. selectTab compares its class to skip re-adding the same
	 * tab, and all tab styling is derived from it.
	 */
	private ActivityFragment currentTabFragment;
	private GalleryBuilder galleryBuilder;
	/**
	 * Set by startCrop and read when the crop result for request 1019 arrives.
	 */
	private CropView.CropCallback cropCallback;
	private LinearLayout adContainer;
	private LinearLayout tabLayout;

	/**
	 * Shared by the recents and search fragments and by the camera and album pickers, so their
	 * selections take the same route.
	 */
	private UriTextCallback imageListener = new UriTextCallback()
	{
		@Override
		public void onUriSelected(Uri uri, String mimeType)
		{
			// With the action bar hidden, the screen opens the editor directly, even for a null
			// URI.
			if (galleryBuilder.isHideActionBar())
				openEditor(uri);
			else
			{
				if (uri != null)
				{
					// With no tool, or the plain editor, the URI and its path go back to the
					// caller. Any other tool first loads and crops the image.
					if (galleryBuilder.getTool() == null || galleryBuilder.getTool() == FilterCreater.TOOLS.EDITOR)
					{
						Intent intent = new Intent();
						intent.setData(uri);
						intent.putExtra("param", uri.getPath());
						intent.putExtra("param1", "image/jpeg");
						intent.putExtra("param4", galleryBuilder.isAllowVideo());
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
					else
					{
						openVideoPreview(uri, galleryBuilder.getTool(), 0, galleryBuilder.getSecondaryTool());
					}
				}
			}
		}

		@Override
		public void onBitmapSelected(Bitmap bitmap)
		{
			if (bitmap != null)
			{
				// The bitmap is stored application-wide rather than put in the result intent, so
				// any receiver has to read it from there.
				LanmeroApplication.getInstance().setCurrentBitmap(bitmap);
				if (galleryBuilder.isHideActionBar())
					openEditorWithoutData();
				else
				{
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}

		@Override
		public void onTextChanged(String text)
		{

		}
	};

	private void selectTab(int action)
	{
		switch (action)
		{
			// Cancel goes through goBack(false), which sets RESULT_CANCELED unless it is only
			// leaving the album tab.
			case R.id.btnCancel:
				goBack(false);
				break;
			case R.id.action_album:
				// Album opens no fragment here. Once storage permission is granted,
				// storagePermissionChanged launches the system picker, as long as this id is still
				// selected.
				selectedMenuId = action;
				requestStoragePermissionWithData(null);
				break;
			case R.id.action_camera:
				// Camera leaves selectedMenuId unchanged; cameraPermisisonChanged starts the
				// capture.
				requestCameraPermissions();
				break;
			case R.id.action_recents:
				selectedMenuId = action;
				// The instanceof check stops a repeated tap from stacking another copy of the
				// current tab.
				if (!(currentTabFragment instanceof PhotoAlbumFragment))
				{
					PhotoAlbumFragment albumFragment = new PhotoAlbumFragment();
					albumFragment.setListener(imageListener);
					showTabFragment(albumFragment);
					showAdIfNeeded();
				}
				break;
			case R.id.action_search:
				selectedMenuId = action;
				if (!(currentTabFragment instanceof SearchFragment))
				{
					SearchFragment searchFragment = new SearchFragment();
					searchFragment.setListener(imageListener);
					showTabFragment(searchFragment);
					showAdIfNeeded();
				}
				break;
			case R.id.action_fill:
				selectedMenuId = action;
				if (!(currentTabFragment instanceof ColorPickerFragment))
				{
					ColorPickerFragment fragment = new ColorPickerFragment();
					Bundle bundle = new Bundle();
					// The fill fragment receives the whole builder and the video flag as
					// arguments, instead of imageListener.
					bundle.putSerializable("param", galleryBuilder);
					bundle.putBoolean("param1", galleryBuilder.isAllowVideo());
					fragment.setArguments(bundle);
					showTabFragment(fragment);
					showAdIfNeeded();
				}
				break;
			case R.id.action_settings:
				// Settings opens another activity and keeps the current tab selection.
				Intent intent = new Intent(this, LanmeroFragmentActivity.class);
				intent.putExtra("bundle_key_deeplink", R.id.SettingsPage);
				startActivity(intent);
				break;
		}
	}

	private void openEditor(Uri uri)
	{
		Intent intent = new Intent(this, LanmeroActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (uri != null)
			intent.setData(uri);
		startActivity(intent);
		finish();
	}

	private void showAdIfNeeded()
	{
		// Banners load only for a live activity whose purchase state still blocks features. This
		// runs after each tab switch and on every AdRefreshEvent.
		if (isActivityAlive() && PurchaseManager.getInstance().isFeatureBlocked())
		{
			AdManager.getInstance().loadBannerById(this, getAdContainer(), getClass().getName(), "search");
		}
	}

	/**
	 * The album tab is never highlighted because it never becomes currentTabFragment.
	 */
	private void updateTabBackgrounds()
	{
		if (currentTabFragment instanceof PhotoAlbumFragment)
		{
			recentsTab.setSelected(true);
			recentsTab.setBackgroundResource(R.drawable.background_gallery_category_item);
			searchTab.setBackgroundResource(android.R.color.transparent);
			fillTab.setBackgroundResource(android.R.color.transparent);
		}
		else if (currentTabFragment instanceof SearchFragment)
		{
			searchTab.setSelected(true);
			searchTab.setBackgroundResource(R.drawable.background_gallery_category_item);
			recentsTab.setBackgroundResource(android.R.color.transparent);
			fillTab.setBackgroundResource(android.R.color.transparent);
		}
		else if (currentTabFragment instanceof ColorPickerFragment)
		{
			fillTab.setSelected(true);
			searchTab.setBackgroundResource(android.R.color.transparent);
			recentsTab.setBackgroundResource(android.R.color.transparent);
			fillTab.setBackgroundResource(R.drawable.background_gallery_category_item);
		}
	}

	private void updateTabFonts()
	{

		// updateTabBackgrounds only ever sets selected to true; this resets it on the other tabs,
		// so at most one of the three stays selected.
		recentsTab.setSelected
			(currentTabFragment instanceof PhotoAlbumFragment);
		searchTab.setSelected
			(currentTabFragment instanceof SearchFragment);
		fillTab.setSelected
			(currentTabFragment instanceof ColorPickerFragment);

		// The active tab gets the bold font and white text; the others get the regular font and
		// the primary_text colour.
		FontUtils.applyFontRecursively(getBaseContext(),
									   currentTabFragment instanceof PhotoAlbumFragment ? FontUtils.Fonts.CUSTOM_FONT_BOLD
												   : FontUtils.Fonts.CUSTOM_FONT_REGULAR,
									   recentsTab);
		FontUtils.applyFontRecursively(getBaseContext(),
									   currentTabFragment instanceof SearchFragment ? FontUtils.Fonts.CUSTOM_FONT_BOLD
												   : FontUtils.Fonts.CUSTOM_FONT_REGULAR,
									   searchTab);
		FontUtils.applyFontRecursively(getBaseContext(),
									   currentTabFragment instanceof ColorPickerFragment ? FontUtils.Fonts.CUSTOM_FONT_BOLD
												   : FontUtils.Fonts.CUSTOM_FONT_REGULAR,
									   fillTab);
		recentsTab.setTextColor(currentTabFragment instanceof PhotoAlbumFragment ? ContextCompat.getColor(getBaseContext(), R.color.white)
													   : ContextCompat.getColor(getBaseContext(), R.color.primary_text));
		searchTab.setTextColor(currentTabFragment instanceof SearchFragment ? ContextCompat.getColor(getBaseContext(), R.color.white)
													  : ContextCompat.getColor(getBaseContext(), R.color.primary_text));
		fillTab.setTextColor(currentTabFragment instanceof ColorPickerFragment ? ContextCompat.getColor(getBaseContext(), R.color.white)
													  : ContextCompat.getColor(getBaseContext(), R.color.primary_text));
	}

	@Override
	public void handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Non-OK results still enter this branch for request 1019, so a cancelled crop reaches
		// cropCallback. Non-OK results for other codes go to the else branch.
		if (resultCode == RESULT_OK || requestCode == 1019)
		{
			if (requestCode == 1001)
			{
				Uri uri = null;
				if (resultCode == RESULT_OK)
				{
					// Prefer the URI returned in the intent. Without one, fall back to the URI
					// GalleryImages holds, resolved to a file path.
					if (data != null && data.getData() != null)
					{
						uri = data.getData();
					}
					else if (GalleryImages.getInstance().getUri() != null)
					{
						uri = Uri.parse(FileUtils.getFilePath(this, GalleryImages.getInstance().getUri(), true));
					}
				}
				// The URI is rewritten as a file URI of its resolved path, then imageListener
				// routes it like a tab selection.
				if (imageListener != null && uri != null)
					imageListener.onUriSelected(Uri.fromFile(new File(FileUtils.getPath(this, uri))), "image/jpeg");
			}
			else if (requestCode == 1019)
			{
				if (resultCode == RESULT_OK)
				{
					Crop crop = null;
					if (data != null)
						crop = (Crop)data.getSerializableExtra("param");
     				if (cropCallback != null)
						cropCallback.onCropReady(crop,BaseApplication.getBaseApplication().getProcessedBitmap(),null);
					BaseApplication.getBaseApplication().setProcessedBitmap(null);
				}
				else
				{
					// A crop that did not return OK reports all nulls, which CropResultCallback
					// ignores.
					if (cropCallback != null)
						cropCallback.onCropReady(null, null,null);
					BaseApplication.getBaseApplication().setProcessedBitmap(null);
				}
			}
			else if (requestCode == 1002)
			{
				Uri uri = null;

				if (data != null && data.getData() != null)
				{
					uri = data.getData();
				}
				else if (GalleryImages.getInstance().getUri() != null)
				{
					uri = Uri.parse(FileUtils.getFilePath(this, GalleryImages.getInstance().getUri(), true));
				}

				if (uri != null)
				{
					// A max selection of -1 returns the path through onBannerAction. Any other
					// value opens the editor with image arguments carrying that limit.
					if (galleryBuilder.getMaxSelection() != -1)
					{
						Intent intent = new Intent(this, LanmeroActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("param", uri.getPath());
						intent.putExtras(LanmeroFragment.createImageArgs(null, galleryBuilder.getMaxSelection()));
						startActivity(intent);
						finish();
					}
					else
						onBannerAction(uri.getPath(), uri.getPath(), 0);
				}
			}
		}
		else
		{
			// When a result comes back without OK while the album tab is selected, the screen
			// drops back to recents instead of calling the base handler.
			if (selectedMenuId == R.id.action_album)
			{
				selectedMenuId = R.id.action_recents;
				selectTab(R.id.action_recents);
				return;
			}
			super.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void checkStartupNotifications()
	{
		Toolbar toolbar = findViewById(R.id.toolbar);
		// Zero insets let the action bar view added in setupToolbar span the full toolbar width.
		toolbar.setContentInsetsAbsolute(0,0);
		toolbar.setVisibility(View.VISIBLE);
		setupToolbar(toolbar);

		albumTab = findViewById(R.id.action_album);
		recentsTab = findViewById(R.id.action_recents);
		searchTab = findViewById(R.id.action_search);
		fillTab = findViewById(R.id.action_fill);
		FontUtils.applyFont(this,
							FontUtils.Fonts.CUSTOM_FONT_REGULAR,
							albumTab, recentsTab,
							searchTab, fillTab);

		// Tab view ids equal the menu action ids, so onClick passes view.getId() straight to
		// selectTab.
		albumTab.setOnClickListener(this);
		searchTab.setOnClickListener(this);
		recentsTab.setOnClickListener(this);
		fillTab.setOnClickListener(this);

		// Search shows only when the bottom bar flag is set, and fill only when video is allowed.
		if (galleryBuilder.isShowBottomBar())
			searchTab.setVisibility(View.VISIBLE);
		else
			searchTab.setVisibility(View.GONE);

		if (galleryBuilder.isAllowVideo())
			fillTab.setVisibility(View.VISIBLE);
		else
			fillTab.setVisibility(View.GONE);

		tabLayout.setVisibility(View.VISIBLE);

		// Opens the initial tab: recents, unless selectedMenuId was changed before this call.
		selectTab(selectedMenuId);
	}

	@Override
	public void goBack(boolean callSuper)
	{
		// Back from the album tab returns to recents instead of closing the screen.
		if (selectedMenuId == R.id.action_album)
		{
			selectedMenuId = R.id.action_recents;
			selectTab(R.id.action_recents);
		}
		else
		{
			// From the back key (callSuper true), the result is set to cancelled only when the
			// action bar is shown. From cancel, it is always set.
			if (callSuper)
			{
				if (!galleryBuilder.isHideActionBar())
					setResult(RESULT_CANCELED);
			}
			else
				setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBannerAction(String targetId, String url, int blockId)
	{
		// targetId is treated as a file path; a null id or an invalid activity does nothing.
		if (targetId != null && Utils.isActivityValid(this))
		{
			// Same split as onUriSelected: return the path for no tool or the editor; otherwise
			// check the media type and go on to crop.
			if (galleryBuilder.getTool() == null || galleryBuilder.getTool() == FilterCreater.TOOLS.EDITOR)
			{
				Intent intent = new Intent();
				intent.putExtra("param", targetId);
				intent.putExtra("param1", "image/jpeg");
				intent.putExtra("param4", galleryBuilder.isAllowVideo());
				setResult(RESULT_OK, intent);
				finish();
			}
			else
			{
				handleVideoSelection(targetId, galleryBuilder.getTool(), 0, galleryBuilder.getSecondaryTool());
			}
		}
	}

	public void showTabFragment(ActivityFragment fragment)
	{
		// Set before the transaction, so it changes even if the commit throws, while the tab
		// styling below updates only on success.
		currentTabFragment = fragment;

		String tag = fragment.getClass().getName();
		try
		{
			FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();

			transaction.replace(R.id.content_frame,
					fragment,
					tag);
			// Each tab switch adds a back stack entry tagged with the fragment class. Back presses
			// never pop these, because onBackPressed goes to goBack.
			transaction.addToBackStack(tag).commitAllowingStateLoss();

			updateTabBackgrounds();
			updateTabFonts();
		}
		catch (IllegalStateException ignored)
		{
		}
	}

	public void handleVideoSelection(final String filePath,
									 final FilterCreater.TOOLS tool,
									 final int mode,
									 final FilterCreater.TOOLS secondaryTool)
	{
		if (TextUtils.isEmpty(filePath))
		{
			showErrorResId(R.string.error_loading_media);
			return;
		}
		Uri uri = Uri.fromFile(new File(filePath));
		if (uri != null)
		{
			FileNameMap fileNameMap = URLConnection.getFileNameMap();
			String encodedFileName = "";

			try
			{
				encodedFileName = URLEncoder.encode(new File(filePath).getName(), "utf-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			// The MIME type is guessed from the URL-encoded file name, using the JDK file name
			// map.
			String type = fileNameMap.getContentTypeFor(encodedFileName);
			// Mode 0 skips the type check. For example, an image path with mode 0 goes to preview,
			// while with any other mode a name that maps to no type (null) shows the unsupported
			// dialog.
			if ((type != null && type.contains("video/mp4")) || mode == 0)
			{
				openVideoPreview(uri, tool, mode, secondaryTool);
			}
			else
			{
				showErrorDialog(getString(R.string.video_not_supported));
			}
		}
	}

	public void setupToolbar(Toolbar toolbar)
	{
		final PhotoSelectionActionBar actionBar = new PhotoSelectionActionBar(this, this, galleryBuilder.isHideActionBar());
		toolbar.addView(actionBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		Intent intent = getIntent();
		if (intent != null)
		{
			// The builder is read here because checkStartupNotifications, called below, reads it
			// throughout.
			Serializable serializableExtra = intent.getSerializableExtra("param");
			if (serializableExtra != null)
			{
				galleryBuilder = (GalleryBuilder)serializableExtra;
			}
		}

		// Both views are looked up before checkStartupNotifications, which makes tabLayout
		// visible.
		adContainer = findViewById(R.id.llAdView);
		tabLayout = findViewById(R.id.tabLayout);

		checkStartupNotifications();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Registered only while started, so permission and ad events are handled only while the
		// screen is visible.
		EventBusHelper.getInstance().registerSafely(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EventBusHelper.getInstance().unregisterSafely(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void storagePermissionChanged(FlaggedValue granted)
	{
		if (granted.getEnabled())
		{
			// Opens the picker only if the album tab is still selected when the grant arrives.
			if (selectedMenuId == R.id.action_album)
			{
				pickImageFromGallery(imageListener);
			}
		}
	}

	@Override
	public void startCrop(String originalUri, TrimInfo trimInfo, Bitmap croppedBitmap, final CropView.CropCallback callback, int tool)
	{
		// The callback and bitmap are kept until the 1019 result arrives. handleActivityResult
		// then reads the bitmap back from the application and clears it.
		this.cropCallback = callback;
		BaseApplication.getBaseApplication().setProcessedBitmap(croppedBitmap);
		// Only tool 0 launches CropActivity; any other value stores the callback and bitmap
		// without starting a crop.
		if (tool == 0)
		{
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("param1", true);
			launchActivityForResult(intent, 1019);
		}
	}

	@Override
	public void startCropWithBitmap(Bitmap bitmap, CropView.CropCallback callback, int tool)
	{
		// This variant has no URI or trim info; the mode passed in by ImageLoadCallback becomes
		// the tool code.
		startCrop(null, null, bitmap, callback, tool);
	}

	private void openEditorWithoutData()
	{
		openEditor(null);
	}

	private void openVideoPreview(Uri uri, FilterCreater.TOOLS tool, int mode, FilterCreater.TOOLS secondaryTool)
	{
		if (uri != null)
		{
			// The loaded bitmap comes back through ImageLoadCallback, which starts the crop with
			// this tool, URI and mode.
			BitmapHelper.loadBitmapFromUri(this, uri, new ImageLoadCallback(this, tool, uri, mode), false);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void adRefreshEvent(AdRefreshEvent event)
	{
		showAdIfNeeded();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void cameraPermisisonChanged(FlagHolder alternate)
	{
		// Any FlagHolder event starts the camera capture; its value is not checked.
		captureImageFromCamera(imageListener);
	}

	public ViewGroup getAdContainer()
	{
		return adContainer;
	}

	public boolean isSaveEnabled()
	{
		// Saving follows the builder's allow-filter flag.
		return galleryBuilder.isAllowFilter();
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item)
	{
		selectTab(item.getItemId());
		// Returning false leaves the bottom navigation item unhighlighted; the tab views show the
		// selection instead.
		return false;
	}

	@Override
	public void onBackPressed()
	{
		goBack(true);
	}

	@Override
	public void onClick(View view)
	{
		selectTab(view.getId());
	}
}
