/*
 * Callback contract a host implements so fragments can report a URI or a chosen video, and can
 * show or hide the toolbar and edit bar.
 */
package com.Prirevia.Prirevia3DPlayer.Interfacex;

import android.net.Uri;

import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;

public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);

    void onListFragmentInteraction(VideoFile item);

    void showToolbar(boolean show);

    void showEditbar(boolean show, int height);

    void editEditbarHeight(int editbarID, String editbarTxt);
}
