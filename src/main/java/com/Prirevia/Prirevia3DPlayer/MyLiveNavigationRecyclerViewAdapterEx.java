/*
 * Feeds a RecyclerView with live entries followed by one extra footer row, whose tips text and
 * spinner show whether more pages are expected. Callers append pages through updateList. It stores
 * the hasMore flag that the footer binding reads. getItemCount adds one slot to the list size, and
 * getItemViewType marks that last slot as the footer. Each entry row shows the entity's user-live
 * fields. A tap on the like area or the play button writes a code string onto the entity before
 * handing it to the fragment listener, and a true result from the like callback rebinds that row.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MyLiveNavigationRecyclerViewAdapterEx extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LiveNavigationEntity> mValues;
    private final LiveNavigationFragment.OnListFragmentInteractionListener mListener;
    /**
     * Reference to this adapter, used inside the anonymous click listeners, where a plain this
     * would mean the listener, to call notifyItemChanged.
     */
    private MyLiveNavigationRecyclerViewAdapterEx myLiveNavigationRecyclerViewAdapterEx;
    /**
     * View-type values; getItemViewType returns footType only for the final position and
     * normalType everywhere else.
     */
    private int normalType = 0;
    private int footType = 1;
    /**
     * Read each time the footer binds; starting true makes the first footer show the loading
     * state.
     */
    private boolean hasMore=true;
    /**
     * True while the footer shows the end-of-data message and false while it shows loading;
     * callers read it through isFadeTips.
     */
    private boolean fadeTips=false;
    private Handler mHandler=new Handler(Looper.getMainLooper());
    public MyLiveNavigationRecyclerViewAdapterEx(List<LiveNavigationEntity> items, LiveNavigationFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
        myLiveNavigationRecyclerViewAdapterEx=this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, so any value other than normalType builds a footer
        // holder.
        if(viewType==normalType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_livenavigation, parent, false);
            holder=new NormalHolder(view);
        }else{
            holder=new FootHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footview,parent,false));
        }
       return holder;
    }


    /**
     * Equals the footer's position because getItemCount adds one slot; with 5 entries the footer
     * sits at position 5.
     */
    public int getRealLastPosition() {
        return mValues.size();
    }

    /**
     * Appends to the existing list (null appends nothing), records whether another page exists and
     * redraws every row, which also rebinds the footer with the new flag.
     */
    public void updateList(List<LiveNavigationEntity> newDatas,boolean hasMore){
        if(newDatas!=null){
            mValues.addAll(newDatas);
        }
        this.hasMore=hasMore;
            notifyDataSetChanged();
    }

    public boolean isFadeTips() {
        return fadeTips;
    }
    /**
     * Swaps in a new empty list without a notify call; later updateList calls append into this new
     * list and redraw.
     */
    public void resetDatas(){
        mValues=new ArrayList<>();
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder _holder, final int position) {
      // Only the last position gets a FootHolder, so this branch binds the footer.
      if(!(_holder instanceof NormalHolder)){
          try {
              //判断是否已经加载全部
              if(hasMore==true){
                  ((FootHolder) _holder).tips.setVisibility(View.VISIBLE);
                  ((FootHolder) _holder).progressBar.setVisibility(View.VISIBLE);
                  fadeTips=false;
                  if(mValues.size()>0){
                      ((FootHolder) _holder).tips.setText("正在加载更多...");
                  }
              }else{
                  if(mValues.size()>0) {
                      ((FootHolder) _holder).tips.setVisibility(View.VISIBLE);
                      ((FootHolder) _holder).tips.setText("没有更多数据了");
                      ((FootHolder) _holder).progressBar.setVisibility(View.GONE);
                      fadeTips=true;
                      // hasMore goes back to true here, so the next footer bind shows loading
                      // again unless updateList has passed false in between.
                      hasMore=true;
                  }
              }
              // With no entries both footer views are hidden whatever hasMore says, so an empty
              // list shows no tips or spinner.
              if(mValues.size()==0){
                  ((FootHolder) _holder).tips.setVisibility(View.INVISIBLE);
                  ((FootHolder) _holder).progressBar.setVisibility(View.INVISIBLE);
              }
          }catch (Exception e){
              e.printStackTrace();
          }
        }else{
          try {
              // position indexes mValues directly because the footer always comes last, so
              // positions 0 to size-1 match list indices.
              final NormalHolder holder = (NormalHolder) _holder;
              holder.mItem = mValues.get(position);

              holder.headimage.setImageURI(holder.mItem.getHeadPortraitUrl());
              holder.titletext.setText(holder.mItem.getUserLive().getTitle());
              // Prefixing an empty string makes the argument a String, so setText takes the
              // CharSequence overload instead of reading a number as a resource id.
              holder.livecounttext.setText(""+holder.mItem.getUserLive().getOnLineNumber());
              holder.previmage.setImageURI(holder.mItem.getUserLive().getPreViewUrl());
              holder.contenttext.setText(holder.mItem.getUserLive().getDescription());
              holder.starttimetext.setText(holder.mItem.getUserLive().getAirTime());
              holder.dianzantext.setText(""+holder.mItem.getUserLive().getLikeNumber());
              holder.mView.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {

                  }
              });
              // Final copy so the like listener can refresh the row at the position it was bound
              // for.
              final int finalposition=position;
              holder.dianzan_conlayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      if(mListener!=null){
                          // The listener tells actions apart by this code string: the like tap
                          // sets "点赞" and the play tap sets "播放".
                          holder.mItem.setCode("点赞");
                          // Only a true return rebinds the row, which then shows whatever the
                          // entity now holds; the play tap below ignores the result and refreshes
                          // nothing.
                          if(mListener.onListFragmentInteraction(holder.mItem)) {
                              myLiveNavigationRecyclerViewAdapterEx.notifyItemChanged(finalposition);
                          }
                      }
                  }
              });
              holder.imagebutton_play.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      if(mListener!=null){
                          holder.mItem.setCode("播放");
                          mListener.onListFragmentInteraction(holder.mItem);
                      }
                  }
              });
          } catch (Exception e) {
          }
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer; an empty list still reports 1, which shows only the
        // footer.
        return mValues.size()+1;
    }

    /**
     * 底部View TextView
     */
    class FootHolder extends RecyclerView.ViewHolder {
        private TextView tips;
        private ProgressBar progressBar;
        public FootHolder(View itemView) {
            super(itemView);
            tips=(TextView)itemView.findViewById(R.id.tips);
            progressBar=(ProgressBar)itemView.findViewById(R.id.foot_load);
        }
    }

    public class NormalHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final SimpleDraweeView headimage;
        public final TextView  titletext;
        public final TextView  livecounttext;
        public final SimpleDraweeView  previmage;
        public final TextView   contenttext;
        public final TextView   starttimetext;
        public final TextView   dianzantext;
        public final ImageButton imagebutton_play;
        public final ConstraintLayout dianzan_conlayout;
        public LiveNavigationEntity mItem;

        public NormalHolder(View view) {
            super(view);
            mView = view;
            headimage = (SimpleDraweeView) mView.findViewById(R.id.headimage);
            titletext = (TextView) mView.findViewById(R.id.titletext);
            livecounttext = (TextView) mView.findViewById(R.id.livecounttext);
            previmage= (SimpleDraweeView) mView.findViewById(R.id.previmage);
            // Makes the preview exactly as tall as the screen is wide in pixels; this is done once
            // per holder, when the holder is created.
            ViewGroup.LayoutParams layoutParams=previmage.getLayoutParams();
            layoutParams.height=mView.getResources().getDisplayMetrics().widthPixels;
            previmage.setLayoutParams(layoutParams);
            contenttext = (TextView) mView.findViewById(R.id.contenttext);
            starttimetext = (TextView) mView.findViewById(R.id.starttimetext);
            dianzantext = (TextView) mView.findViewById(R.id.dianzantext);
            imagebutton_play = (ImageButton) mView.findViewById(R.id.imagebutton_play);
            dianzan_conlayout = (ConstraintLayout) mView.findViewById(R.id.dianzan_conlayout);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 entries the count is 4, so position 3 gets footType and positions 0 to 2 get
        // normalType.
        return position==getItemCount()-1?footType:normalType;
    }

}
