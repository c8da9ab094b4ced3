package app.callback;

import android.graphics.Bitmap;

import com.lanmero.models.Categories;

/**
 * Receives a picked bitmap with its category and position.
 */
public interface CategoryCallback {
    void onCategoryBitmap(Bitmap bitmap, Categories parent, Categories.Category category, int position);
}
