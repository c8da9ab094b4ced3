package com.talrefen.onnx

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap

abstract class ImageUtils {

    companion object BitmapTools {

        /**
         * Scales the bitmap down to roughly [targetPixels] pixels, keeping the aspect ratio
         * and even dimensions.
         */
        fun scaleBitmap(bitmap: Bitmap?, targetPixels: Int): Bitmap? {
            if (bitmap == null) {
                return null
            }
            // For example, 4000x3000 (12M pixels) with target 3M gives factor 2, so 2000x1500.
            val scaleFactor = Math.sqrt((bitmap.width * bitmap.height / targetPixels.toFloat()).toDouble())
            var x: Int = bitmap.width
            var y: Int = bitmap.height
            // The bitmap is only shrunk. One already at or below the target keeps its size but
            // still passes through createScaledBitmap.
            if (scaleFactor > 1) {
                x = (bitmap.width / scaleFactor).toInt()
                y = (bitmap.height / scaleFactor).toInt()
                // An odd dimension is lowered by one so both sides end up even.
                if (x % 2 == 1) {
                    x--
                }
                if (y % 2 == 1) {
                    y--
                }
            }
            return Bitmap.createScaledBitmap(bitmap, x, y, true)
        }

        private fun readMemoryInfo(context: Context): ActivityManager.MemoryInfo {
            val memInfo = ActivityManager.MemoryInfo()
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.getMemoryInfo(memInfo)
            return memInfo
        }

        /**
         * @param context     Android App Context
         * @param threshold   device memory in gigabytes to check against
         * @return `true` if the device has at least the given amount of system memory
         */
        fun hasEnoughMemory(context: Context, threshold: Float): Boolean {
            val memInfo = readMemoryInfo(context)
            // totalMem is bytes; dividing by 1e6 gives decimal megabytes. Threshold 2 means 2000
            // MB.
            return (memInfo.totalMem.toFloat() / 1000000) >= threshold * 1000
        }

    }
}
