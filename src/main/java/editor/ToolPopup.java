package editor;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmero.R;
import com.lanmero.portrait.models.Overlay;
import com.lanmero.util.FilterCreater;

/**
 * Small list popup under a tool button. Each item is passed to the listener as the clicked view,
 * then the popup closes. The anchor was selected by the caller and is deselected on dismiss.
 */
public class ToolPopup {

    protected PopupWindow popupWindow;

    /**
     * Lists the blend modes of the overlay tools (blend and double exposure). Each item carries its
     * BlendModes constant as the view tag; the overlay's current mode is shown selected.
     */
    public void show(View anchor, FilterCreater.TOOLS tool, View.OnClickListener listener) {
        LinearLayout list = createList(anchor.getContext());
        FilterCreater.BlendModes current = ((Overlay) ImageEditor.getInstance().getBase()).getBlendModeType();
        for (FilterCreater.BlendModes mode : FilterCreater.getBlendModes()) {
            TextView item = addItem(list, View.NO_ID, mode.getName(), listener);
            item.setTag(mode);
            item.setSelected(mode == current);
        }
        showList(anchor, list);
    }

    protected LinearLayout createList(Context context) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(context.getResources().getColor(R.color.grey_5));
        return list;
    }

    protected TextView addItem(LinearLayout list, int id, String title, final View.OnClickListener listener) {
        Context context = list.getContext();
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_12dp);
        TextView item = new TextView(context);
        item.setId(id);
        item.setText(title);
        item.setTextColor(context.getResources().getColor(R.color.white));
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                popupWindow.dismiss();
            }
        });
        list.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    protected void showList(final View anchor, LinearLayout list) {
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                anchor.setSelected(false);
            }
        });
        popupWindow.showAsDropDown(anchor, 0, 0, Gravity.START);
    }
}
