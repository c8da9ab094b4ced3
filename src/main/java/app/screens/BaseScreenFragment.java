package app.screens;

import com.lanmero.fragments.BaseFragment;

/**
 * Base for full-screen editor screens that decide for themselves what back does. The host
 * activity's back goes to onBackPressed; a screen calls super.onBackPressed to leave.
 */
public class BaseScreenFragment extends BaseFragment {

    /**
     * Leaves the screen the way the host activity's own back would.
     */
    public void onBackPressed() {
        super.goBack();
    }

    @Override
    public void goBack() {
        onBackPressed();
    }
}
