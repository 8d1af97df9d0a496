package com.Prirevia.Prirevia3DPlayer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 空白页: page 2 of MainActivityEXNew, which shows nothing.
 */
public class KongItemFragment extends Fragment {

    /**
     * columnCount is what the caller passes; the page is blank, so nothing reads it.
     */
    public static KongItemFragment newInstance(int columnCount) {
        return new KongItemFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_kong_item, container, false);
    }
}
