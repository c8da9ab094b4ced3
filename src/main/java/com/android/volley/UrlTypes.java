package com.android.volley;

/**
 * The app's content types. Each names its folder under the images folder (FileStorage) and
 * carries the backend category id of its store (getType). Not part of Volley, though it lives in
 * its package.
 */
public class UrlTypes {

    public enum TYPE {
        sticker(2), backdrop(1), effect(3), elements(4), frame(5), lottie(6), colors(7), pattern(8), template(9),
        teplateAssets(10), portrait(11), cutouts(12), collection(13), project(14);

        private final int type;

        TYPE(int type) {
            this.type = type;
        }

        /**
         * The backend category id.
         */
        public int getType() {
            return type;
        }
    }
}
