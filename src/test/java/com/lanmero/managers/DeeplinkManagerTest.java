package com.lanmero.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.core.HomeSettings;
import com.lanmero.R;
import com.lanmero.TestBackend;
import com.lanmero.activities.GalleryActivity;
import com.lanmero.activities.LanmeroActivity;
import com.lanmero.activities.LanmeroFragmentActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkManagerTest {
  static {
    TestBackend.start();
  }

  /** A link that starts the app opens the page it names; one that arrives while it runs opens the tool it names. */
  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @After
  public void allowGlideTagAgain() throws Exception {
    TestBackend.allowGlideTagAgain();
  }

  @Test
  public void linksOpenTheScreenTheyName() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example/settings"));
    assertEquals(LanmeroActivity.class.getName(),
        RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
    ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class, link).setup();
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(c.get()).getNextStartedActivity();
    assertEquals(LanmeroFragmentActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(R.id.SettingsPage, started.getIntExtra("bundle_key_deeplink", 0));

    c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example/filter")));
    shadowOf(Looper.getMainLooper()).idle();
    started = shadowOf(c.get()).getNextStartedActivity();
    assertEquals(GalleryActivity.class.getName(), started.getComponent().getClassName());
  }

  /** Which links are taken, and what tool, payload and page they give. */
  @Test
  public void linkRules() {
    DeeplinkManager links = DeeplinkManager.getInstance();
    assertTrue(links.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example/portrait/blur"))));
    assertEquals(R.id.drawer_portrait, links.getEditId(RuntimeEnvironment.getApplication()));
    assertEquals("blur", links.getPayload());
    assertFalse(links.isStorehome());
    // names are matched exactly; the store page ignores case
    links.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example/Filter")));
    assertEquals(-1, links.getEditId(RuntimeEnvironment.getApplication()));
    links.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example/StoreHome")));
    assertTrue(links.isStorehome());
    // another site is a web page carrying the whole link; no data: the push extras "url"/"message"
    Intent push = new Intent().putExtra("url", "https://other.example/a").putExtra("message", "hi");
    assertTrue(links.handleIntent(push));
    assertEquals(-1, links.getEditId(RuntimeEnvironment.getApplication()));
    assertEquals("https://other.example/a", links.getPayload());
    // not a web link, or nothing after the host: nothing to route
    links.clear();
    assertFalse(links.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://media/1"))));
    assertFalse(links.handleIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example/"))));
    assertFalse(links.handleIntent(new Intent()));
    assertNull(links.getPayload());
  }

  /** A link with only a slash after the host, arriving while the app runs, leaves it on its home. */
  @Test
  public void linkWithAnEmptyPathKeepsTheHome() {
    HomeSettings.putBoolean(RuntimeEnvironment.getApplication(), "PREF_ONBORADING_DONE", true);
    ActivityController<LanmeroActivity> c = Robolectric.buildActivity(LanmeroActivity.class).setup();
    shadowOf(Looper.getMainLooper()).idle();
    c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://imageapp.example//")));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(c.get().getActiveFragment() instanceof app.screens.HomeFragment2);
  }
}
