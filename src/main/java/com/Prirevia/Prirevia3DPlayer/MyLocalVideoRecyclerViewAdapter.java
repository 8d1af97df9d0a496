/*
 * Binds LocalVideoEntity items to RecyclerView rows inflated from fragment_localvideo. ViewHolder
 * looks up the preview image and the duration text once per row. onBindViewHolder fills them for
 * the item at a position and sets a click listener that passes that item to the fragment's
 * listener. The list is read on every bind and count call, so its current contents decide what is
 * shown.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.LocalVideoEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link LocalVideoEntity} and makes a call to the
 * specified {@link LocalVideoFragment.OnListFragmentInteractionListener}.
 */
public class MyLocalVideoRecyclerViewAdapter extends RecyclerView.Adapter<MyLocalVideoRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference: LocalVideoFragment fills this list and then notifies the adapter.
     */
    private final List<LocalVideoEntity> mValues;
    private final LocalVideoFragment.OnListFragmentInteractionListener mListener;

    public MyLocalVideoRecyclerViewAdapter(List<LocalVideoEntity> items, LocalVideoFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_localvideo, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is kept on the holder so that the click handler reports the item bound now, not
        // the one this recycled view showed before.
        holder.mItem = mValues.get(position);
        // Fresco's SimpleDraweeView takes the path as a URI string and loads the image itself.
        holder.previmage.setImageURI(holder.mItem.getPreImagePath());
        holder.durationtext.setText(holder.mItem.getDurationTxt());
        // Each bind sets a new listener, replacing the one left on the recycled view.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, rows ignore taps instead of throwing.
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final SimpleDraweeView previmage;
        public final TextView durationtext;

        /**
         * This field is not final because the holder is rebound to a different item each time it
         * is recycled.
         */
        public LocalVideoEntity mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            previmage = (SimpleDraweeView) mView.findViewById(R.id.localvideo_previmage);
            durationtext = (TextView) mView.findViewById(R.id.localvideo_durationtext);
        }
    }
}
