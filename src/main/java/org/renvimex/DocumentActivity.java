/*
 * Activity whose options menu holds only a go-back item; choosing it finishes the activity, and
 * the item is recognised by its numeric shortcut '1'.
 */
package org.renvimex;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class DocumentActivity extends BaseActivity {

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the field already holds this activity while the base class
        // runs its own creation.
        context = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        context = this;
        // Just a Menu item to go back
        menu.clear();
        menu.add(R.string.goback);

        menu.getItem(0).setNumericShortcut('1');

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean accepted = false;

        // Matched by shortcut because menu.add gave the item no id of its own; any other item
        // returns false.
        if ( item.getNumericShortcut() == '1') {
            finish();

            accepted = true;
        }

        return accepted;
    }
}
