/*
 * Fetches the configured startup image through the activity, then posts a SetBitmapTask to the
 * ImageView so the bitmap is set on the thread that owns that view.
 */
package org.renvimex;

import android.graphics.Bitmap;

import org.renvimex.app.MyApplication;

class HelperLoadTask implements Runnable {

    final MainActivity activity;

    HelperLoadTask(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        final String imgUrl = MyApplication.settings.getCustomStartupImage();
        Bitmap bitmap = activity.downloadBitmap(imgUrl);
        // Sets the ImageView's Bitmap
        activity.imageView.post(new SetBitmapTask(this, bitmap));
    }
}
