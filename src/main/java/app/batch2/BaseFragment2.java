/*
 * Base for panels that build their view from an activity and an index and get detach, pause and
 * destroy calls; onPause does nothing unless overridden.
 */
package app.batch2;

import android.content.Context;
import android.view.View;

import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.application.BaseApplication;

public abstract class BaseFragment2 {
    protected Context getAppContext() {
        return BaseApplication.getBaseApplication();
    }

    public abstract View createView(LanmeroBaseActivity activity, int index);

    public abstract void onDetach();

    public void onPause() {

    }

    public abstract void onDestroy();
}
