package dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.lanmero.R;
import com.lanmero.activities.LanmeroBaseActivity;

import java.io.IOException;

import app.databinding.RemoveObjectLayoutDialogBinding;

/**
 * The remove-object introduction shown the first time the tool opens: a looping clip of the tool
 * with its title. The close icon and the button both dismiss it; the clip is released on dismiss.
 */
public class ActivityDialog extends Dialog {
    private final RemoveObjectLayoutDialogBinding binding;

    public ActivityDialog(LanmeroBaseActivity activity) {
        super(activity, R.style.fullscreen_dialog);
        binding = RemoveObjectLayoutDialogBinding.inflate(activity.getLayoutInflater(), null, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
        binding.title.setText(R.string.string_remove_object);
        binding.tryForFree.setText(R.string.got_it);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
        binding.closeIcon.setOnClickListener(dismissListener);
        binding.tryForFree.setOnClickListener(dismissListener);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                binding.bgVideoView.release();
            }
        });
        try {
            binding.bgVideoView.setRawData(R.raw.onboard_remove_object);
            binding.bgVideoView.setLooping(true);
            binding.bgVideoView.prepareAsync(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    binding.bgVideoView.start();
                }
            });
        } catch (IOException e) {
            // Without the clip the dialog still shows its title and buttons.
        }
    }
}
