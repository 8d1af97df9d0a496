/*
 * Binds a list of LiveNavigationEntity rows into fragment_livenavigation items: avatar and preview
 * images load from URIs through Fresco views, and the text fields show the live title, viewer
 * count, description, air time and like count. The list is kept by reference, so changes the
 * caller makes to it appear after the adapter is notified. Tapping a row passes that row's entity
 * to the listener, if one was given.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LiveNavigationEntity} and makes a call to the
 * specified {@link LiveNavigationFragment.OnListFragmentInteractionListener}.
 */
public class MyLiveNavigationRecyclerViewAdapter extends RecyclerView.Adapter<MyLiveNavigationRecyclerViewAdapter.ViewHolder> {

    private final List<LiveNavigationEntity> mValues;
    private final LiveNavigationFragment.OnListFragmentInteractionListener mListener;

    public MyLiveNavigationRecyclerViewAdapter(List<LiveNavigationEntity> items, LiveNavigationFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_livenavigation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The entity is stored on the holder so the click listener reads whatever item the
        // recycled holder shows now, not the position captured when the listener was created.
        holder.mItem = mValues.get(position);

        holder.headimage.setImageURI(mValues.get(position).getHeadPortraitUrl());
        holder.titletext.setText(mValues.get(position).getUserLive().getTitle());
        // Joining with "" produces a String, so setText never treats a number as a string resource
        // ID; the like count below is handled the same way.
        holder.livecounttext.setText("" + mValues.get(position).getUserLive().getOnLineNumber());
        holder.previmage.setImageURI(mValues.get(position).getUserLive().getPreViewUrl());
        holder.contenttext.setText(mValues.get(position).getUserLive().getDescription());
        holder.starttimetext.setText(mValues.get(position).getUserLive().getAirTime());
        holder.dianzantext.setText("" + mValues.get(position).getUserLive().getLikeNumber());
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes rows display-only, and taps do nothing.
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so binding only sets values on views
     * that were already found.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final SimpleDraweeView headimage;
        public final TextView titletext;
        public final TextView livecounttext;
        public final SimpleDraweeView previmage;
        public final TextView contenttext;
        public final TextView starttimetext;
        public final TextView dianzantext;

        public LiveNavigationEntity mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            headimage = (SimpleDraweeView) mView.findViewById(R.id.headimage);
            titletext = (TextView) mView.findViewById(R.id.titletext);
            livecounttext = (TextView) mView.findViewById(R.id.livecounttext);
            previmage = (SimpleDraweeView) mView.findViewById(R.id.previmage);
            contenttext = (TextView) mView.findViewById(R.id.contenttext);
            starttimetext = (TextView) mView.findViewById(R.id.starttimetext);
            dianzantext = (TextView) mView.findViewById(R.id.dianzantext);
        }


    }
}
