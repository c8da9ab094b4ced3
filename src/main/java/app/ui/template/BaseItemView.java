/*
 * A LinearLayout base for item views that holds the hosting activity, its layout inflater, a
 * business object and a screen title, and inflates child layouts with the default font applied.
 * Subclasses override onClick and may override inflateView, and typeId records the last layout id
 * passed to inflateView.
 */
package app.ui.template;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanmero.activities.AppBaseActivity;
import com.lanmero.models.BusinessObject;
import com.lanmero.util.FontUtils;

public class BaseItemView extends LinearLayout implements View.OnClickListener {
    protected AppBaseActivity activity = null;
    protected BusinessObject businessObject = null;
    protected LayoutInflater inflater = null;
    protected int typeId;
    protected String screenTitle;

    public BaseItemView(Context context) {
        this(context, null);
    }

    /**
     * Uses the given parent only for layout params and falls back to this view when it is null.
     * The result is never attached, so the caller must add it to a parent.
     */
    public View inflateView(int resId, ViewGroup viewGroup) {
        this.typeId = resId;
        final View v;
        if (viewGroup != null) {
            v = inflater.inflate(resId, viewGroup, false);
        } else {
            v = inflater.inflate(resId, this, false);
        }
        FontUtils.applyDefaultFontRecursively(activity, v);
        return v;
    }

    public BaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an AppBaseActivity, otherwise this cast throws ClassCastException.
        activity = (AppBaseActivity) context;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
    }

    public String getScreenTitle(){
        return screenTitle;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setBusinessObject(BusinessObject businessObject) {

        this.businessObject = businessObject;
    }
    public void setScreenTitle( String screenTitle ){
        this.screenTitle = screenTitle;
    }
}
