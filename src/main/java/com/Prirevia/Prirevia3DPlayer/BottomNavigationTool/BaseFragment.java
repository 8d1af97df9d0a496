/*
 * Shows one text page. newInstance puts the text into the fragment's argument Bundle, and
 * onCreateView inflates fragment_base and copies that text into its TextView. The text lives in
 * the arguments rather than in a field, so it is still there when the framework recreates the
 * fragment through the public no-argument constructor.
 */
package com.Prirevia.Prirevia3DPlayer.BottomNavigationTool;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.R;

/**
 * A page that only shows a text, e.g. "敬请期待...".
 */
public class BaseFragment extends Fragment {
    /**
     * Bundle key that newInstance writes the page text under and onCreateView reads it back from.
     */
    private static final String ARG_TEXT = "text";
    private static final String ARG_PARAM2 = "param2";

    public BaseFragment() {
    }

    /**
     * The second argument is only kept in the Bundle; nothing reads it.
     */
    public static BaseFragment newInstance(String text, String param2) {
        BaseFragment fragment = new BaseFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base, container, false);
        TextView textView = (TextView) view.findViewById(R.id.base_fragment_text);
        // A fragment built directly, not through newInstance, has no arguments, so the TextView
        // keeps the layout's own text.
        if (getArguments() != null) {
            textView.setText(getArguments().getString(ARG_TEXT));
        }
        return view;
    }
}
