/*
 * Holds at most one tool panel for the activity it was built with and hands out its views.
 * createPanelView creates the panel on first use from the tool, then reuses it for every later
 * tool until release clears it; unknown tools get a blank View and no panel. The remaining methods
 * forward to the panel when it has the matching type.
 */
package app.batch2;

import android.content.Context;
import android.view.View;

import app.databinding.BlendEraserOptionBinding;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.util.FilterCreater;
import com.lanmero.view.customviews.UiControlTools;

public class ToolPanelController {

		private LanmeroBaseActivity activity;
		private BaseFragment2 panel;
		private int panelIndex = 0;
		public ToolPanelController(Context context) {
			// The context must be a LanmeroBaseActivity, or the cast throws.
			this.activity = (LanmeroBaseActivity) context;
		}

        public void release() {
            this.activity = null;
            // A panel must exist here; release detaches it before dropping it.
            panel.onDetach();
            panel = null;
        }

        public View getPanelView() {
            View view = null;
			// Only an AdjustmentBasePanel supplies a view; any other panel, or none, gives null.
			if (panel instanceof AdjustmentBasePanel) {
                view = ((AdjustmentBasePanel) panel).createView();
            }
            return view;
        }

        public BlendEraserOptionBinding getBlendItem(UiControlTools.TouchModeListener listener) {
        	if (panel != null) {
				if (panel instanceof BlendOverlayFragment) {
					return ((BlendOverlayFragment) panel).inflateSlider(listener);
				}
			}
			return null;
		}

		public View createPanelView(FilterCreater.TOOLS tools) {
			// Once a panel exists it is kept and the tools argument is ignored, so switching tools
			// needs release first.
			if(panel == null) {
				switch (tools) {
					case P_BLUR:
						panel = new BlurFragment();
						break;
					case P_SILLHOUETTE:
						panel = new SilhouettePanel();
						break;
					case P_REMOVE_BG:
						panel = new RemoveBgPanel();
						break;
					case P_VIDEO_BG:
						panel = new OverlayPanel();
						break;
					case P_BLEND:
						panel = new BlendOverlayFragment();
						break;
					case P_DOUBLE_EXP:
						panel = new DoubleExposureFragment();
						break;
					default:
						return new View(activity);
				}
			}

			// Passes panelIndex, which setPanelIndex sets and which starts at 0.
			return panel.createView(activity, panelIndex);
		}

        public void refreshPanel() {
            if (panel != null) {
                // onDestroy serves as the refresh; the panels in this package reapply their
                // overlay there.
                panel.onDestroy();
            }
        }

        public void setBlendEnabled(boolean enabled) {
			if (panel instanceof BlendOverlayFragment) {
				((BlendOverlayFragment) panel).setBlendPanelVisible(enabled);
			}
        }

        public void setBlendOption(boolean enabled) {
        	if (panel != null) {
				if (panel instanceof BlendOverlayFragment) {
					((BlendOverlayFragment) panel).setSliderVisible(enabled);
				}
			}
        }

        public BaseFragment2 getPanel() {
            return this.panel;
        }

        public void hidePanel() {
            // Requires a panel; the silhouette panel's onPause clears and hides the fragment's
            // overlay layout.
            this.panel.onPause();
        }

		public void setPanelIndex(int index) {
			this.panelIndex = index;
		}
}
