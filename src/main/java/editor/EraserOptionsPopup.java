package editor;

import android.view.View;
import android.widget.LinearLayout;

import com.lanmero.R;

/**
 * The blend tool's eraser choice: refine the overlay in place (tv_overlay_eraser) or refine the
 * cutout on its own screen (tv_cutout_eraser). The fragment handles both ids in its onClick.
 */
public class EraserOptionsPopup extends ToolPopup {

    public void show(View anchor, PortraitEditFragment fragment) {
        LinearLayout list = createList(anchor.getContext());
        addItem(list, R.id.tv_overlay_eraser, anchor.getContext().getString(R.string.refine_overlay), fragment);
        addItem(list, R.id.tv_cutout_eraser, anchor.getContext().getString(R.string.refine_cutout), fragment);
        showList(anchor, list);
    }
}
