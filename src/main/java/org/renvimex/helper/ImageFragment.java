/*
 * Fragment for one pager page. onCreateView builds a plain ImageView, with the hosting activity as
 * context, and sets on it the drawable id given to the constructor; no layout file is inflated.
 */
package org.renvimex.helper;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One pager page: shows a single drawable.
 */
public class ImageFragment extends Fragment {

    final int drawableId;

    public ImageFragment(int drawableId) {
        this.drawableId = drawableId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setImageResource(drawableId);
        return image;
    }
}
