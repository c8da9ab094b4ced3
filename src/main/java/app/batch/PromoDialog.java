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
    private final Context context;
    private boolean pro;
    private DialogInterface.OnClickListener confirmListener;

    public PromoDialog(Context context) {
        this.context = context;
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
        return new AlertDialog.Builder(context)
                .setTitle(R.string.string_plus)
                .setMessage(pro ? R.string.promo_referral_earned : R.string.promo_subscription_active)
                .setPositiveButton(R.string.done, confirmListener)
                .create();
    }
}
