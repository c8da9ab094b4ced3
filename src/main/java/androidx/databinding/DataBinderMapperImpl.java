/*
 * Maps each data-binding layout resource of the app to its binding class in two steps. A static
 * SparseIntArray turns the resource id into a small local case number, and the switch in
 * getDataBinder checks the root view's tag before constructing the binding. getLayoutId goes the
 * other way, from a root tag to a resource id, through a HashMap in a nested holder class. The app
 * mapper is registered in a MergedDataBinderMapper, and collectDependencies names the library's
 * base-adapters mapper so that it is registered as well.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.lanmero.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.AlbumPermissionBinding;
import app.databinding.BatchAnimatedDialogBindingImpl;
import app.databinding.CollectionItemBindingImpl;
import app.databinding.CutoutActivityBinding;
import app.databinding.CutoutFragmentBinding;
import app.databinding.InputDialogBinding;
import app.databinding.LinearTextPairBinding;
import app.databinding.PixabayBinding;
import app.databinding.PortraitCutoutBinding;
import app.databinding.PortraitToolsBinding;
import app.databinding.TemplateHomeItemBindingImpl;
import app.databinding.TemplatizerStoreBindingImpl;

/**
 * What the data-binding compiler would generate for this app (no library ships it):
 * DataBindingUtil's static initializer creates this class, and ViewDataBinding.inflateInternal and
 * DataBindingUtil.bind ask it for the binding of a layout. Each data-binding layout's root carries
 * the tag "layout/&lt;name&gt;_0", which picks its concrete binding class below.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * AppMapper is the only mapper this class adds itself; its dependency is registered through
   * collectDependencies.
   */
  DataBinderMapperImpl() {
    addMapper(new AppMapper());
  }

  private static class AppMapper extends DataBinderMapper {
    /**
     * Case numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 must
     * stay free to mean that a layout is not one of this app's.
     */
    private static final int LAYOUT_ACTIVITY_CUTOUT_LEFT = 1;
    private static final int LAYOUT_ACTIVITY_LAYOUT_PORTRAIT_CUTOUT = 2;
    private static final int LAYOUT_CONFIRM_DIALOG_FRAGMENT_LAYOUT = 3;
    private static final int LAYOUT_FRAGMENT_BATCH_ANIMATED_DIALOG = 4;
    private static final int LAYOUT_FRAGMENT_TEMPLATIZER_STORE = 5;
    private static final int LAYOUT_ITEM_COLLECTION = 6;
    private static final int LAYOUT_LAYOUT_CUTOUT_EXHAUSTED = 7;
    private static final int LAYOUT_LAYOUT_GALLERY_FRAGMENT = 8;
    private static final int LAYOUT_LAYOUT_PORTRAIT_HOMEPAGE = 9;
    private static final int LAYOUT_LAYOUT_TEMPLATE_BROWSE_FRAGMENT = 10;
    private static final int LAYOUT_SEARCH_PHOTO_FRAGMENT_LAYOUT = 11;
    private static final int LAYOUT_TEMPLATE_HOME_ITEM_LAYOUT = 12;

    /**
     * The capacity of 12 matches the twelve entries put below; an added layout just grows the
     * array.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(12);

    static {
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cutout_left, LAYOUT_ACTIVITY_CUTOUT_LEFT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_layout_portrait_cutout, LAYOUT_ACTIVITY_LAYOUT_PORTRAIT_CUTOUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.confirm_dialog_fragment_layout, LAYOUT_CONFIRM_DIALOG_FRAGMENT_LAYOUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_batch_animated_dialog, LAYOUT_FRAGMENT_BATCH_ANIMATED_DIALOG);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_templatizer_store, LAYOUT_FRAGMENT_TEMPLATIZER_STORE);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_collection, LAYOUT_ITEM_COLLECTION);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_cutout_exhausted, LAYOUT_LAYOUT_CUTOUT_EXHAUSTED);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_gallery_fragment, LAYOUT_LAYOUT_GALLERY_FRAGMENT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_portrait_homepage, LAYOUT_LAYOUT_PORTRAIT_HOMEPAGE);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_template_browse_fragment, LAYOUT_LAYOUT_TEMPLATE_BROWSE_FRAGMENT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.search_photo_fragment_layout, LAYOUT_SEARCH_PHOTO_FRAGMENT_LAYOUT);
      INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.template_home_item_layout, LAYOUT_TEMPLATE_HOME_ITEM_LAYOUT);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // An id missing from the lookup yields 0, which skips the whole block and returns null, so
      // the merged mapper can try another mapper.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if (localizedLayoutId > 0) {
        // A null tag throws rather than returning null, because a layout id from the lookup means
        // the view should have come from one of these data-binding layouts.
        final Object tag = view.getTag();
        if (tag == null) {
          throw new RuntimeException("view must have a tag");
        }
        // Each case accepts one exact tag string, the layout name with the _0 suffix; any other
        // tag, such as one naming a different layout, throws IllegalArgumentException. The binding
        // class follows the case number, not the layout name, so confirm_dialog_fragment_layout
        // builds InputDialogBinding and layout_template_browse_fragment builds
        // CutoutFragmentBinding.
        switch (localizedLayoutId) {
          case LAYOUT_ACTIVITY_CUTOUT_LEFT:
            if ("layout/activity_cutout_left_0".equals(tag)) {
              return new CutoutActivityBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_cutout_left is invalid. Received: " + tag);
          case LAYOUT_ACTIVITY_LAYOUT_PORTRAIT_CUTOUT:
            if ("layout/activity_layout_portrait_cutout_0".equals(tag)) {
              return new PortraitCutoutBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_layout_portrait_cutout is invalid. Received: " + tag);
          case LAYOUT_CONFIRM_DIALOG_FRAGMENT_LAYOUT:
            if ("layout/confirm_dialog_fragment_layout_0".equals(tag)) {
              return new InputDialogBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for confirm_dialog_fragment_layout is invalid. Received: " + tag);
          case LAYOUT_FRAGMENT_BATCH_ANIMATED_DIALOG:
            if ("layout/fragment_batch_animated_dialog_0".equals(tag)) {
              return new BatchAnimatedDialogBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_batch_animated_dialog is invalid. Received: " + tag);
          case LAYOUT_FRAGMENT_TEMPLATIZER_STORE:
            if ("layout/fragment_templatizer_store_0".equals(tag)) {
              return new TemplatizerStoreBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for fragment_templatizer_store is invalid. Received: " + tag);
          case LAYOUT_ITEM_COLLECTION:
            if ("layout/item_collection_0".equals(tag)) {
              return new CollectionItemBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for item_collection is invalid. Received: " + tag);
          case LAYOUT_LAYOUT_CUTOUT_EXHAUSTED:
            if ("layout/layout_cutout_exhausted_0".equals(tag)) {
              return new LinearTextPairBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_cutout_exhausted is invalid. Received: " + tag);
          case LAYOUT_LAYOUT_GALLERY_FRAGMENT:
            if ("layout/layout_gallery_fragment_0".equals(tag)) {
              return new AlbumPermissionBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_gallery_fragment is invalid. Received: " + tag);
          case LAYOUT_LAYOUT_PORTRAIT_HOMEPAGE:
            if ("layout/layout_portrait_homepage_0".equals(tag)) {
              return new PortraitToolsBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_portrait_homepage is invalid. Received: " + tag);
          case LAYOUT_LAYOUT_TEMPLATE_BROWSE_FRAGMENT:
            if ("layout/layout_template_browse_fragment_0".equals(tag)) {
              return new CutoutFragmentBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for layout_template_browse_fragment is invalid. Received: " + tag);
          case LAYOUT_SEARCH_PHOTO_FRAGMENT_LAYOUT:
            if ("layout/search_photo_fragment_layout_0".equals(tag)) {
              return new PixabayBinding(component, view);
            }
            throw new IllegalArgumentException("The tag for search_photo_fragment_layout is invalid. Received: " + tag);
          case LAYOUT_TEMPLATE_HOME_ITEM_LAYOUT:
            if ("layout/template_home_item_layout_0".equals(tag)) {
              return new TemplateHomeItemBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for template_home_item_layout is invalid. Received: " + tag);
        }
      }
      // Reached only for ids missing from the lookup; a matched id either returns a binding or
      // throws, since all twelve case numbers have a case.
      return null;
    }

    /** No layout of the app has a merge root, so no binding spans several views. */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      return null;
    }

    @Override
    public int getLayoutId(String tag) {
      // A null tag gives 0, the same result as an unknown tag, so callers only need to check for
      // 0.
      if (tag == null) {
        return 0;
      }
      // sKeys lives in a nested class, so the JVM builds that map on the first call that reaches
      // this line, not when AppMapper is loaded.
      Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
      // A missing key gives null from the map, which becomes 0 here instead of failing on
      // unboxing.
      return tmpVal == null ? 0 : tmpVal;
    }

    /** The app's bindings inline their BR numbers and declare no BR class, so there are no names. */
    @Override
    public String convertBrIdToString(int localId) {
      return null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
      ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
      // The fully qualified name is needed because that mapper has the same simple name as this
      // class.
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
    }

    /**
     * Its keys are the same tag strings that getDataBinder compares, so a layout added to the app
     * must appear here, in INTERNAL_LAYOUT_ID_LOOKUP and in the switch, with the strings matching
     * exactly.
     */
    private static class InnerLayoutIdLookup {
      static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(12);

      static {
      sKeys.put("layout/activity_cutout_left_0", R.layout.activity_cutout_left);
      sKeys.put("layout/activity_layout_portrait_cutout_0", R.layout.activity_layout_portrait_cutout);
      sKeys.put("layout/confirm_dialog_fragment_layout_0", R.layout.confirm_dialog_fragment_layout);
      sKeys.put("layout/fragment_batch_animated_dialog_0", R.layout.fragment_batch_animated_dialog);
      sKeys.put("layout/fragment_templatizer_store_0", R.layout.fragment_templatizer_store);
      sKeys.put("layout/item_collection_0", R.layout.item_collection);
      sKeys.put("layout/layout_cutout_exhausted_0", R.layout.layout_cutout_exhausted);
      sKeys.put("layout/layout_gallery_fragment_0", R.layout.layout_gallery_fragment);
      sKeys.put("layout/layout_portrait_homepage_0", R.layout.layout_portrait_homepage);
      sKeys.put("layout/layout_template_browse_fragment_0", R.layout.layout_template_browse_fragment);
      sKeys.put("layout/search_photo_fragment_layout_0", R.layout.search_photo_fragment_layout);
      sKeys.put("layout/template_home_item_layout_0", R.layout.template_home_item_layout);
      }
    }
  }
}
