/*
 * Supplies the pages of a swipeable manual. As a FragmentPagerAdapter it reports a fixed page
 * count and, for each position the pager asks for, builds an ImageFragment around the matching
 * manual drawable. The FragmentManager passed to the constructor keeps the fragments it creates,
 * so getItem runs only when a page's fragment is not already held there. ViewPagerManual attaches
 * this adapter to its ViewPager.
 */
package org.renvimex.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.renvimex.R;

public class ManualAdapter extends FragmentPagerAdapter {

    /* Constructor of the class */
    public ManualAdapter(FragmentManager fm) {
        // The base class stores each page's fragment in this manager and later finds it there by
        // position.
        super(fm);
    }

    @Override
    public int getCount() {
        // With twenty-two pages the pager only asks for positions 0 through 21, which is the same
        // range the switch below covers.
        return 22;
    }

    @Override
    public Fragment getItem(int i) {
        // An index outside 0–21 matches no case, so the method returns null.
        Fragment fr = null;
        // Position i maps to drawable manual(i+1): position 0 gives manual1, position 10 gives
        // manual11 and position 21 gives manual22.
        switch (i) {
            case 0:
                fr = new ImageFragment(R.drawable.manual1);
                break;
            case 1:
                fr = new ImageFragment(R.drawable.manual2);
                break;
            case 2:
                fr = new ImageFragment(R.drawable.manual3);
                break;
            case 3:
                fr = new ImageFragment(R.drawable.manual4);
                break;
            case 4:
                fr = new ImageFragment(R.drawable.manual5);
                break;
            case 5:
                fr = new ImageFragment(R.drawable.manual6);
                break;
            case 6:
                fr = new ImageFragment(R.drawable.manual7);
                break;
            case 7:
                fr = new ImageFragment(R.drawable.manual8);
                break;
            case 8:
                fr = new ImageFragment(R.drawable.manual9);
                break;
            case 9:
                fr = new ImageFragment(R.drawable.manual10);
                break;
            case 10:
                fr = new ImageFragment(R.drawable.manual11);
                break;
                case 11:
                fr = new ImageFragment(R.drawable.manual12);
                break;
                case 12:
                fr = new ImageFragment(R.drawable.manual13);
                break;
                case 13:
                fr = new ImageFragment(R.drawable.manual14);
                break;
                    case 14:
                fr = new ImageFragment(R.drawable.manual15);
                break;
                case 15:
                fr = new ImageFragment(R.drawable.manual16);
                break;
                case 16:
                fr = new ImageFragment(R.drawable.manual17);
                break;
                    case 17:
                fr = new ImageFragment(R.drawable.manual18);
                break;
                    case 18:
                fr = new ImageFragment(R.drawable.manual19);
                break;
                case 19:
                fr = new ImageFragment(R.drawable.manual20);
                break;
                case 20:
                fr = new ImageFragment(R.drawable.manual21);
                break;
                    case 21:
                fr = new ImageFragment(R.drawable.manual22);
                break;
        }
        return fr;
    }
}
