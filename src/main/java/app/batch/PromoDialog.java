package app.batch;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.lanmero.R;

/**
 * Home pop-up that tells the user about Lanmero Plus: with pro set, that the referral reward has
 * been earned; otherwise that the subscription is active. The button hands the dialog to the
 * confirm listener.
 */
public class PromoDialog extends DialogFragment {
    private Context context;
    private boolean pro;
    private DialogInterface.OnClickListener confirmListener;

    // The fragment manager recreates the dialog through this constructor after a rotation or a
    // process restore; it then builds with its host's context and the saved pro flag.
    public PromoDialog() {
    }

    public PromoDialog(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            pro = savedInstanceState.getBoolean("pro");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("pro", pro);
    }

    public void setPro(boolean pro) {
        this.pro = pro;
    }

    public void setConfirmListener(DialogInterface.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(context != null ? context : requireContext())
                .setTitle(R.string.string_plus)
                .setMessage(pro ? R.string.promo_referral_earned : R.string.promo_subscription_active)
                .setPositiveButton(R.string.done, confirmListener)
                .create();
    }
}
