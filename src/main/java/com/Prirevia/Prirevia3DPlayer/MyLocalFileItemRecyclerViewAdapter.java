/*
 * Shows local video files as cards with duration, size, thumbnail, a selection overlay and upload
 * progress. A shared ReentrantLock guards the list for the constructor and for two update paths.
 * setVideoFileHashCode finds a file by path and stores its hash and size. refreshVideoFile finds a
 * file by that hash, updates progress and upload state, and posts a row refresh to the UI thread.
 * setVideoFileHashCode must therefore run for a file before its progress updates can match it.
 * Binding reads the edit and cam flags: in edit mode a card click toggles selection and reports
 * it, and outside cam mode the play button sends the item with a "playvideo" code.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnListFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.ToolCommon.TimeHelper;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.vr.cardboard.ThreadUtils;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MyLocalFileItemRecyclerViewAdapter extends RecyclerView.Adapter<MyLocalFileItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Held by the constructor, setVideoFileHashCode and refreshVideoFile while they touch mValues.
     */
    Lock threadLock = new ReentrantLock();
    private final List<VideoFile> mValues;
    private final OnListFragmentInteractionListener mListener;
    /**
     * Changed by setEdit, which does not notify, so the new mode appears only as rows are bound
     * again.
     */
    private boolean IsEdit;
    /**
     * Fixed at construction; when true, binding leaves the play button's listener and visibility
     * as the layout defines them.
     */
    private boolean IsCam;
    public void setEdit(boolean _edit){
        this.IsEdit=_edit;
    };
    public MyLocalFileItemRecyclerViewAdapter(List<VideoFile> items, OnListFragmentInteractionListener listener,boolean _isCam) {
        threadLock.lock();
        mValues = items;
        threadLock.unlock();
        mListener = listener;
        IsEdit=false;
        this.IsCam=_isCam;
    }

    /**
     * Returns the index of the first entry whose hash equals hashCode, or -1. It also returns -1
     * when the lock is already held, so an update that arrives during another locked call is
     * dropped, not queued. A match stores progressNum and sets upload state 1, or 2 once
     * progressNum reaches progressMax; for example, 500 of 500 gives state 2.
     */
    public int refreshVideoFile(String hashCode,int progressNum,int progressMax){
        int r=-1;
        if(threadLock.tryLock()==false) {
            return r;
        }
        Log.e("我的","我在更新进度条");
        for(int i=0;i<mValues.size();i++) {
            final VideoFile vf = mValues.get(i);
            if (vf.getHashCode()!=null) {
                Log.e("我的", "当前进度条" + vf.getHashCode() + "$$$$" +progressNum);
            }else{
                Log.e("我的", "当前进度条为null" + "$$$$" +progressNum);
            }
            Log.e("我的","匹配进度条为"+hashCode);
            if (vf.getHashCode() != null && vf.getHashCode().equals(hashCode)) {
                r=i;
                final int rr=r;
                vf.setProgressNum(progressNum);
                vf.setUploadState(1);
                if(progressNum>=progressMax){
                    vf.setUploadState(2);
                }
                // notifyItemChanged must run on the main thread, and this method can be called
                // from elsewhere, so the refresh is posted with rr captured.
                ThreadUtils.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        notifyItemChanged(rr);
                    }
                });

                // Stops at the first match, so a duplicate hash further down is never updated.
                break;
            }
        }
        threadLock.unlock();
        return r;
    }

    /**
     * Matches on exact path equality and updates only the first match; an unknown path changes
     * nothing. Unlike refreshVideoFile, it waits for the lock instead of giving up.
     */
    public void setVideoFileHashCode(String hashCode,String fileUrl,long fileSize){
        threadLock.lock();
        for(int i=0;i<mValues.size();i++){
            VideoFile vf=mValues.get(i);
            if(vf.getVideoPath().equals(fileUrl)){
                vf.setFileSize(fileSize);
                vf.setHashCode(hashCode);
                break;
            }
        }
        threadLock.unlock();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_localfileitem, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            ViewGroup.LayoutParams layoutParams=((CardView)holder.mView).getLayoutParams();
            RecyclerView.LayoutParams rlayoutParams=(RecyclerView.LayoutParams)layoutParams;
            // First row gets 10dp on every side, last row 9/0/9/12 and the rest 9/0/9/10; a
            // one-item list takes the first-row margins because position 0 is tested first.
            if(position==0) {
                rlayoutParams.setMargins(BaseActivity.convertDpToPixel(10), BaseActivity.convertDpToPixel(10), BaseActivity.convertDpToPixel(10),BaseActivity.convertDpToPixel(10));
            }else if(position==getItemCount()-1) {
                rlayoutParams.setMargins(BaseActivity.convertDpToPixel(9), BaseActivity.convertDpToPixel(0), BaseActivity.convertDpToPixel(9),BaseActivity.convertDpToPixel(12));
            }else{
                rlayoutParams.setMargins(BaseActivity.convertDpToPixel(9), BaseActivity.convertDpToPixel(0), BaseActivity.convertDpToPixel(9),BaseActivity.convertDpToPixel(10));
            }
            holder.mView.setLayoutParams(layoutParams);
            holder.mItem = mValues.get(position);
            Log.d("我在绑定", position+"##"+holder.mItem.getVideoPrevImagePath());
            holder.mIdView.setText(TimeHelper.secToTime(mValues.get(position).getVideoLength()));
            holder.mContentView.setText(mValues.get(position).getVideoSize() + "MB");
            // Acts only in edit mode with a listener: it flips the entity's checked flag and
            // overlay, then reports the item.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener&&IsEdit) {
                        // Notify the active callbacks interface (the activity, if the
                        // fragment is attached to one) that an item has been selected.
                        if(holder.mItem.isCheckedState()==true){
                            //已经选中，让它取消
                            holder.local_item_checked.setVisibility(View.INVISIBLE);
                            holder.mItem.setCheckedState(false);
                        }else {
                            holder.local_item_checked.setVisibility(View.VISIBLE);
                            holder.mItem.setCheckedState(true);
                        }
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                }
            });
            if(IsCam==false){
                holder.imgbtn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.mItem.setDoCode("playvideo");
                        mListener.onListFragmentInteraction(holder.mItem);
                    }
                });
                // In edit mode the play button is hidden so taps go to selection.
                if(this.IsEdit==true){
                    holder.imgbtn_play.setVisibility(View.INVISIBLE);
                }else{
                    holder.imgbtn_play.setVisibility(View.VISIBLE);
                }
            }
            // The overlay is rebuilt from the entity on every bind because holders are recycled
            // between files.
            if(IsEdit==true){
                if(holder.mItem.isCheckedState()==true){
                    holder.local_item_checked.setVisibility(View.VISIBLE);
                }else{
                    holder.local_item_checked.setVisibility(View.INVISIBLE);
                }
            }else{
                holder.local_item_checked.setVisibility(View.INVISIBLE);
            }
            // State 1 (uploading) shows the bar, 2 (done) shows the state text, and any other
            // value hides both.
            if(holder.mItem.getUploadState()==1){
                holder.downstate_text.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // 先设最大值，否则进度会被旧的最大值截断
                holder.progressBar.setMax((int)holder.mItem.getFileSize());
                // Progress is measured on the file-size scale; a 2000-byte file at progressNum 500
                // fills a quarter of the bar.
                holder.progressBar.setProgress(holder.mItem.getProgressNum());
            }else if(holder.mItem.getUploadState()==2){
                holder.downstate_text.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            }else{
                holder.downstate_text.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
            }
            // Reloads the thumbnail only when the path differs from the one this holder last
            // loaded, so progress refreshes of the same row keep the image. The first bind always
            // loads, because ImageUrl starts null.
            if(!mValues.get(position).getVideoPrevImagePath().equals(holder.ImageUrl)) {
                String newImageUrl = mValues.get(position).getVideoPrevImagePath();
                String oldImageUrl =holder.ImageUrl;
                holder.ImageUrl=mValues.get(position).getVideoPrevImagePath();
                holder.simpleDraweeView.setImageURI(mValues.get(position).getVideoPrevImagePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Logs the file, line and method of the top stack frame; the exception goes no
            // further, so a row that fails stays partly bound.
            StackTraceElement stackTraceElement = e.getStackTrace()[0];
            Log.e("报错了：", "File=" + stackTraceElement.getFileName());
            Log.e("报错了：", "Line=" + stackTraceElement.getLineNumber());
            Log.e("报错了：", "Method=" + stackTraceElement.getMethodName());
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mIdView;
        public final TextView mContentView;
        public SimpleDraweeView simpleDraweeView;
        /**
         * Path of the image last given to simpleDraweeView, compared on each bind to skip
         * reloading.
         */
        public String ImageUrl;
        public FrameLayout local_item_checked;

        public VideoFile mItem;
        public ProgressBar progressBar;
        public TextView downstate_text;
        public ImageButton imgbtn_play;
        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIdView = (TextView) view.findViewById(R.id.id);
            mContentView = (TextView) view.findViewById(R.id.content);
            simpleDraweeView=(SimpleDraweeView) view.findViewById(R.id.sdvimg);
            local_item_checked=(FrameLayout)view.findViewById(R.id.local_item_checked);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar_filedownload);
            downstate_text=(TextView)view.findViewById(R.id.downstate_text);
            imgbtn_play=(ImageButton)view.findViewById(R.id.imgbtn_play);
            ViewGroup.LayoutParams param = simpleDraweeView.getLayoutParams();
            // Thumbnail height is half the screen width in pixels.
            param.height=((CardView)view).getResources().getDisplayMetrics().widthPixels/2;
            simpleDraweeView.setLayoutParams(param);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mContentView.getText() + "'";
        }
    }
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
       super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }
}
