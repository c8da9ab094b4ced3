/*
 * Robolectric tests that inflate the app's data-binding layouts through DataBindingUtil with an
 * inflater themed by AppTheme. They check the generated binding classes and one visibility driven
 * by a bound variable. Each test builds its own inflater from the current Robolectric application,
 * and the After hook resets Glide's tag state between tests.
 */
package androidx.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.LayoutInflater;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import org.robolectric.RuntimeEnvironment;
import com.lanmero.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every data-binding layout inflates through DataBindingUtil into the binding class the screens use. */
@RunWith(RobolectricTestRunner.class)
public class DataBinderMapperImplTest {

  /** The application sets Glide's view tag once per process; Robolectric makes a new application per test. */
  @org.junit.After
  public void allowGlideTagAgain() throws Exception {
    com.lanmero.TestBackend.allowGlideTagAgain();
  }

  @Test
  public void eachDataBindingLayoutInflatesToItsBinding() {
    // The theme wrapper makes the layouts' theme attributes resolve against AppTheme during
    // inflation.
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    // Each row pairs a layout id with the exact binding class expected. Names ending in Impl are
    // the generated subclasses that data binding produces for layouts with binding expressions.
    Object[][] layouts = {
        {R.layout.activity_cutout_left, app.databinding.CutoutActivityBinding.class},
        {R.layout.activity_layout_portrait_cutout, app.databinding.PortraitCutoutBinding.class},
        {R.layout.confirm_dialog_fragment_layout, app.databinding.InputDialogBinding.class},
        {R.layout.fragment_batch_animated_dialog, app.databinding.BatchAnimatedDialogBindingImpl.class},
        {R.layout.fragment_templatizer_store, app.databinding.TemplatizerStoreBindingImpl.class},
        {R.layout.item_collection, app.databinding.CollectionItemBindingImpl.class},
        {R.layout.layout_cutout_exhausted, app.databinding.LinearTextPairBinding.class},
        {R.layout.layout_gallery_fragment, app.databinding.AlbumPermissionBinding.class},
        {R.layout.layout_portrait_homepage, app.databinding.PortraitToolsBinding.class},
        {R.layout.layout_template_browse_fragment, app.databinding.CutoutFragmentBinding.class},
        {R.layout.search_photo_fragment_layout, app.databinding.PixabayBinding.class},
        {R.layout.template_home_item_layout, app.databinding.TemplateHomeItemBindingImpl.class},
    };
    for (Object[] layout : layouts) {
      // The new FrameLayout gives the inflated root its layout params, while false for
      // attachToParent keeps the view detached from it.
      ViewDataBinding binding =
          DataBindingUtil.inflate(inflater, (Integer) layout[0], new FrameLayout(inflater.getContext()), false);
      assertNotNull(binding);
      // The classes are compared exactly, so a subclass or any other binding class for the same
      // layout fails the test.
      assertEquals(layout[1], binding.getClass());
      // Running the pending bindings evaluates each layout's expressions once with default
      // variable values, so one that throws fails the test here.
      binding.executePendingBindings();
    }
  }

  /** The cutout screen's save (btnDone) shows while the subject is found, and hides when it is not. */
  @Test
  public void cutoutSaveShowsWhileTheSubjectIsFound() {
    LayoutInflater inflater = LayoutInflater.from(
        new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    app.databinding.CutoutActivityBinding binding =
        DataBindingUtil.inflate(inflater, R.layout.activity_cutout_left, new FrameLayout(inflater.getContext()), false);
    // Setting showScanner only schedules the rebind; executePendingBindings applies it at once, so
    // btnDone's visibility can be checked on the next line.
    binding.setShowScanner(true);
    binding.executePendingBindings();
    assertEquals(android.view.View.VISIBLE, binding.btnDone.getVisibility());
    binding.setShowScanner(false);
    binding.executePendingBindings();
    assertEquals(android.view.View.GONE, binding.btnDone.getVisibility());
  }
}
