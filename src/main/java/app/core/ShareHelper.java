/*
 * Saves a bitmap as an image and opens the system share chooser for it. shareBitmap scales by a
 * percent and inserts the image into MediaStore. prepareAndShare scales to an exact size: from API
 * 29 it writes a cache file exposed through FileProvider, and below that it also inserts into
 * MediaStore, then passes the uri to shareUri. Both paths attach a subject, plus a body with a
 * store link for users whom PurchaseManager does not allow. Both turn a null uri into an error
 * snackbar on either known activity type. One shared instance comes from getInstance.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.lanmero.R;
import com.lanmero.activities.AppBaseActivity;
import com.lanmero.activities.LanmeroBaseActivity;
import com.lanmero.fragments.ActivityFragment;
import com.lanmero.fragments.BaseFragment;
import com.lanmero.payment.PurchaseManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;

public class ShareHelper {
    public static ShareHelper instance;
    private BaseFragment baseFragment;
    private ActivityFragment photoFragment;


    /**
     * Returns the share_body text followed by a store link when PurchaseManager reports not
     * allowed, and an empty string otherwise, so allowed users share with a blank EXTRA_TEXT.
     */
    private String getShareBody(Context context) {

        return !PurchaseManager.getInstance().isAllowed() ?
                context.getResources().getString(R.string.share_body)+"\nhttps://play.google.com/store/apps/details?id=com.lanmero&utm_source=lanmero_android&utm_medium=app&utm_campaign=share_image" : "";

    }

    /**
     * Scales both sides by quality as a percent: quality 50 on a 2000x1000 bitmap inserts
     * 1000x500. createScaledBitmap rejects a zero size, so quality must keep both sides at least
     * one pixel. Returns null when the insert gives no uri, the image cannot be written, or the
     * insert throws IllegalStateException.
     */
    private Uri insertBitmapToMediaStore(Context context, Bitmap savedBitmap, Bitmap.CompressFormat compressFormat, int quality) {
        Bitmap bitmap = Bitmap.createScaledBitmap(savedBitmap, (int)((float)(quality * savedBitmap.getWidth()) / 100F), (int)((float)(quality * savedBitmap.getHeight()) / 100F), true);
        try{
            // The row and the written image take the picked format; insertImage would store JPEG
            // only.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, context.getResources().getString(R.string.app_name));
            values.put(MediaStore.Images.Media.MIME_TYPE, compressFormat == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // A null uri means MediaStore produced no row, so there is nothing to write.
            if (uri != null) {
                try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                    // Compression quality is always 90; the quality argument only sets the scaled
                    // size. When compress returns false, the code falls through to the delete
                    // below, so no empty row is left behind.
                    if (bitmap.compress(compressFormat, 90, out))
                        return uri;
                }
                context.getContentResolver().delete(uri, null, null);
            }
        }catch (IllegalStateException | IOException ignore){

        }
        return null;
    }

    /**
     * Scales to exactly width by height first, so keeping the aspect ratio is up to the caller.
     */
    private Uri saveBitmapToUri(Context context, Bitmap savedBitmap, Bitmap.CompressFormat compressFormat, int width, int height) {
        savedBitmap=Bitmap.createScaledBitmap(savedBitmap,width,height,true);
        if (android.os.Build.VERSION.SDK_INT >= 29) {
            try {
                boolean saveAsPng = (compressFormat == Bitmap.CompressFormat.PNG);

                String mimeType = "image/jpeg";
                if (saveAsPng) {
                    mimeType = "image/png";
                }
                // The name is the current time in milliseconds with no extension. Two saves in the
                // same millisecond get one name, and the later file overwrites the earlier.
                String displayName = "" + Calendar.getInstance().getTimeInMillis();

                String directory=context.getResources().getString(R.string.app_name);

                return saveToCacheFile(context, savedBitmap, compressFormat, mimeType, displayName, directory);

            }
            catch (IOException e) {
                // A failed compress or file write lands here as a null uri, which shareUri turns
                // into the error snackbar.
                return null;
            }

        }else{

            // Already at its size, so scaled by 100 percent; stored in the picked format.
            return insertBitmapToMediaStore(context, savedBitmap, compressFormat, 100);
        }
    }





    /**
     * Created on the first call and returned on every later one.
     */
    public static ShareHelper getInstance(){
        if(instance==null){
            instance = new ShareHelper();
        }

        return instance;
    }

    // Writes the bitmap into the external cache folder and returns a FileProvider uri for it.
    private Uri saveToCacheFile(Context context, Bitmap bitmapToSave,
                                Bitmap.CompressFormat format, String mimeType, String fileName, String directory) throws IOException {
        // Files go into my_images under the external cache folder. The mkdirs result is not
        // checked, so a folder that cannot be made shows up as an exception from the stream below.
        File imagesFolder = new File(context.getExternalCacheDir(), "my_images/");

        imagesFolder.mkdirs();

        // A file with the same name is overwritten.
        File out = new File(imagesFolder, fileName);

        OutputStream imageOut = null;
        try {
            imageOut = new FileOutputStream(out);
            // Quality 95 applies to JPEG; PNG output is lossless and ignores the value.
            if (!bitmapToSave.compress(format, 95, imageOut)) {
                throw new IOException("Failed to save bitmap.");
            }

            // The authority is the package name plus .fileprovider. It must match a provider
            // declared for this package, or getUriForFile throws IllegalArgumentException.
            final Uri contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", out);
            return contentUri;
        } finally {
            // Runs whether the method succeeds or throws, so the stream is closed even after a
            // failed compress or a failed getUriForFile.
            if (imageOut != null) {
                imageOut.close();
            }
        }
    }

    /**
     * If the insert fails, either known activity type shows the error snackbar; other contexts
     * see nothing.
     */
    public void shareBitmap(Context activity, Bitmap selectedBitmap, boolean isPngFormat, int quality) {
        // Builds a SEND intent for any image type and grants the receiving app read and write
        // access to the attached uri.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getShareSubject(activity));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareBody(activity));

        Bitmap.CompressFormat compressFormat =isPngFormat ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        Uri uri = insertBitmapToMediaStore(activity, selectedBitmap, compressFormat, quality);
        if(uri!=null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            try {
                Intent chooser = Intent.createChooser(shareIntent, activity.getResources().getString(R.string.send_to));
                // A failure to start the chooser is only printed, so the caller gets no signal.
                activity.startActivity(chooser);
            }catch (Exception e){e.printStackTrace();}
        }else {
            if(activity instanceof AppBaseActivity){
                ((AppBaseActivity)activity).showSnackbar(activity.getResources().getString(R.string.error_loading_media));
            }else if(activity instanceof  LanmeroBaseActivity){
                ((LanmeroBaseActivity)activity).showSnackbar(activity.getResources().getString(R.string.error_loading_media));
            }
        }
    }

    /**
     * Remembers the current fragment of either activity type for the duration of the call, then
     * saves the scaled bitmap and shares it. A failed save ends in the error snackbar.
     */
    public void prepareAndShare(Context activity, Bitmap selectedBitmap, boolean isPngFormat, int width, int height) {

        if(activity instanceof AppBaseActivity){
               baseFragment = ((AppBaseActivity)activity).getFragment();
        }else if(activity instanceof LanmeroBaseActivity){
            photoFragment =  ((LanmeroBaseActivity)activity).getFragment();
        }



        Bitmap.CompressFormat compressFormat =isPngFormat ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        Uri contentUri =saveBitmapToUri(activity,selectedBitmap,compressFormat,width,height);

        // Runs before the fragment fields are cleared below, so they are still set while the
        // chooser starts.
        shareUri(activity,contentUri,"image/*");

        baseFragment = null;
        photoFragment = null;

    }
    
    public void shareUri(Context activity, Uri contentUri, String imageings) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(imageings);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getShareSubject(activity));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareBody(activity));


        if(contentUri!=null) {
            Log.d("Test","File:"+contentUri.getPath());
            shareIntent.putExtra(Intent.EXTRA_STREAM,contentUri);
            try {
                Intent chooser = Intent.createChooser(shareIntent, activity.getResources().getString(R.string.send_to));
                activity.startActivity(chooser);
            }catch (Exception e){e.printStackTrace();}
        }else {
            if(activity instanceof AppBaseActivity){
                ((AppBaseActivity)activity).showSnackbar(activity.getResources().getString(R.string.error_loading_media));
            }else if(activity instanceof  LanmeroBaseActivity){
                ((LanmeroBaseActivity)activity).showSnackbar(activity.getResources().getString(R.string.error_loading_media));
            }

        }
    }

    private String getShareSubject(Context context) {
        return context.getResources().getString(R.string.share_subject);
    }

}
