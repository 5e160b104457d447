package org.renvimex;

import android.view.View;

/**
 * A long press on the view opens the options menu, which also reaches it when the full-screen
 * setting hides the action bar.
 */
class SvgLongClickListener implements View.OnLongClickListener {

    final svgActivity activity;

    SvgLongClickListener(svgActivity svgActivity) {
        this.activity = svgActivity;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.openOptionsMenu();
        return true;
    }
}
