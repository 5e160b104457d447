/*
 * Feeds ViewPagerExample's pager a short run of full-page images, with one ImageFragment per
 * position built from a slide drawable.
 */
package org.renvimex.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.renvimex.R;

/**
 * Slide Adapter
 */
public class SlideAdapter extends FragmentPagerAdapter {

    /* Constructor of the class */
    public SlideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // The pager requests positions 0 through 4 only, so five slides are shown.
        return 5;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fr = null;
        // Position i picks drawable slide(i+1), so position 0 shows slide1 and position 4 shows
        // slide5.
        switch (i) {
            case 0:
                fr = new ImageFragment(R.drawable.slide1);
                break;
            case 1:
                fr = new ImageFragment(R.drawable.slide2);
                break;
            case 2:
                fr = new ImageFragment(R.drawable.slide3);
                break;
            case 3:
                fr = new ImageFragment(R.drawable.slide4);
                break;
            case 4:
                fr = new ImageFragment(R.drawable.slide5);
                break;
            case 5:
                fr = new ImageFragment(R.drawable.slide6);
                break;
        }
        return fr;
    }
}
