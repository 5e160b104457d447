/*
 * Sets the bitmap that HelperLoadTask fetched on the owning activity's ImageView; it is posted to
 * that view, so it runs on the UI thread.
 */
package org.renvimex;

import android.graphics.Bitmap;

class SetBitmapTask implements Runnable {

    final Bitmap bitmap;
    final HelperLoadTask owner;

    SetBitmapTask(HelperLoadTask owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.activity.imageView.setImageBitmap(bitmap);
    }
}
