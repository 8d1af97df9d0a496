/*
 * Single-method callback through which a list reports the video item the user picked.
 */
package com.Prirevia.Prirevia3DPlayer.Interfacex;

import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;

public interface OnListFragmentInteractionListener {

    void onListFragmentInteraction(VideoFile item);
}
