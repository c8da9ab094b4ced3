package app.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {

    /**
     * The casts hold only while Glide is set up to create GlideRequestManager instances; otherwise
     * they throw ClassCastException.
     */
    @NonNull
    public static GlideRequestManager with(@NonNull Context context) {
        return (GlideRequestManager) Glide.with(context);
    }


    @NonNull
    public static GlideRequestManager withFragment(@NonNull FragmentActivity fragment) {
        return (GlideRequestManager) Glide.with(fragment);
    }

}
