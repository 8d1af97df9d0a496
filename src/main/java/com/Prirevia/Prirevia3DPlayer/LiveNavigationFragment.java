/*
 * Shows a paged list of live navigation entries in a RecyclerView, fetched from a web API over
 * HTTP. Pull-to-refresh clears the adapter and loads again, and stopping a scroll at the end of
 * the list loads the next page. Every load runs on a worker thread and first calls
 * updateRVLocker.tryLock, so a load that starts while another holds the lock is dropped rather
 * than queued. The page to fetch is worked out from the adapter's current size, and results are
 * handed to the adapter on the UI thread. The host context must implement
 * OnListFragmentInteractionListener, and that listener is passed to the adapter.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationEntity;
import com.Prirevia.Prirevia3DPlayer.Entity.LiveNavigationMessage;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p/>
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link LiveNavigationFragment.OnListFragmentInteractionListener}
 * interface.
 */
public class LiveNavigationFragment extends Fragment {
    /**
     * Base address of the API; getDatas appends the path and the paging query to it.
     */
    public static final String ServerPath = "http://www.videoportal.example";
    SwipeRefreshLayout swipe_container_zhibodaohang;
    RecyclerView datalist_zhibodaohang;
    MyLiveNavigationRecyclerViewAdapterEx adapter;
    LinearLayoutManager mLayoutManager;

    /**
     * Last visible adapter position, written by onScrolled and read when scrolling stops. A value
     * of 0 blocks scroll-triggered loads, so no load starts before any scroll has moved the list
     * past the first row.
     */
    private int lastVisibleItem = 0;
    /**
     * Bound to the main looper, so the delayed runnables posted through it may touch views.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Sent as pageCount in every request and also used to turn the adapter's size into a page
     * number.
     */
    private final int onePageCount = 10;
    /**
     * 任务锁，控制不并发执行
     */
    public final ReentrantLock updateRVLocker = new ReentrantLock();
    /**
     * Set in onAttach and cleared in onDetach. initRecyclerView hands the value it holds at that
     * moment to the adapter.
     */
    private OnListFragmentInteractionListener mListener;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public LiveNavigationFragment() {
    }

    public static LiveNavigationFragment newInstance() {
        LiveNavigationFragment fragment = new LiveNavigationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both views are looked up here, and onActivityCreated uses them, so this must run first.
        View view = inflater.inflate(R.layout.fragment_livenavigation_list, container, false);
        datalist_zhibodaohang = (RecyclerView) view.findViewById(R.id.datalist_zhibodaohang);
        swipe_container_zhibodaohang = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_zhibodaohang);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipe_container_zhibodaohang.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reBindData();
            }
        });
        swipe_container_zhibodaohang.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        );
        //初始化RecyclerView
        initRecyclerView();
    }

    /**
     * Shows the spinner, then clears the list and starts a load unless one is already running.
     */
    public void reBindData() {
        swipe_container_zhibodaohang.setRefreshing(true);
        // The adapter is cleared before loading so the page index is worked out again from the
        // emptied list. While a load still holds the lock, this load would be dropped and that
        // one would append its page to the emptied list, so the list is left as it is.
        if (!updateRVLocker.isLocked()) {
            adapter.resetDatas();
            updateRecyclerView();
        }
        // The spinner is hidden after a fixed 1000 ms, whether or not the load has finished.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipe_container_zhibodaohang.setRefreshing(false);
            }
        }, 1000);
    }


    /**
     * Fetches and parses one page on the calling thread and makes a blocking network call, so only
     * the worker in updateRecyclerView calls it. For page 2 with size 10 the query is
     * "?pageIndex=2&pageCount=10". Returns null when parsing fails or the body is empty.
     */
    private LiveNavigationMessage getDatas(int pageIndex, int onePageCount) {
        String dataListJson = getJsonData(ServerPath + "/api/appapi/GetUserInfo?pageIndex=" + pageIndex + "&pageCount=" + onePageCount);
        LiveNavigationMessage dataList = null;
        try {
            // The body is a JSON string that holds the JSON object, so it is read as a string
            // first. An empty body from getJsonData gives null, so the method returns null.
            String backlogJsonStr = new Gson().fromJson(dataListJson, String.class);
            System.out.println("result----------" + backlogJsonStr);
            Gson gson = new Gson();
            // Second parse: the unwrapped string is read as the message object.
            dataList = gson.fromJson(backlogJsonStr, LiveNavigationMessage.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * 根据url地址返回将要被json串化的字符
     */
    public String getJsonData(String urlStr) {
        // Joins the response lines with no separators between them. On any exception the text read
        // so far is returned, which is "" if nothing was read.
        String strjson = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // A plain URL connection sends GET by default. getInputStream throws for an error
            // status, which leads to the catch below. The reader uses the platform default
            // charset.
            InputStreamReader in = new InputStreamReader(conn.getInputStream()); //Get方式发送请求
            BufferedReader br = new BufferedReader(in);
            String line;
            while ((line = br.readLine()) != null) {
                strjson += line;
            }
            in.close();
            conn.disconnect();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return strjson;
    }

    /**
     * Returns right away. The real work runs on a worker thread and reaches the adapter only
     * through runOnUiThread.
     */
    public void updateRecyclerView() {
        Log.e("我的", "执行更新");
        // A new pool is made on every call and shut down once its task is queued, so different
        // calls never share a thread. The only thing that serialises loads is updateRVLocker.
        ExecutorService threadPool = Executors.newFixedThreadPool(5);

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                //拿不到锁则直接放弃本次更新
                if (updateRVLocker.tryLock()) {

                    try {
                        try {
                            // Waits 200 ms while holding the lock, so any other load started
                            // during this wait is dropped.
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                        // Page number from adapter.getRealLastPosition(): 0 gives page 1, 10 gives
                        // 10/10+1 = 2, and 13 gives 13/10+1 = 2, raised to 3 by the remainder
                        // check below.
                        int curpageindex = adapter.getRealLastPosition() / onePageCount + 1;
                        if ((adapter.getRealLastPosition() % onePageCount) > 0) {
                            curpageindex++;
                        }

                        // Blocking network fetch on this worker thread.
                        final LiveNavigationMessage newDatas = getDatas(curpageindex, onePageCount);
                        // Only a message whose state equals "succeed" reaches the adapter. A null
                        // state throws here, and the outer catch only prints it.
                        if (newDatas != null && newDatas.getState().equals("succeed")) {
                            if (newDatas.getMessage().getData().size() > 0) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A non-empty page is passed to the adapter with the flag
                                        // true.
                                        adapter.updateList(newDatas.getMessage().getData(), true);
                                    }
                                });

                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty page still reaches the adapter, as
                                        // updateList(null, false).
                                        adapter.updateList(null, false);

                                    }
                                });
                            }
                            try {
                                // Keeps the lock for another 100 ms after posting the UI update,
                                // so scroll triggers in that window are dropped.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            ((BaseActivity) getActivity()).ShowMsg("获取数据失败");
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Releases the lock even when the load throws. Exceptions inside the try
                        // are only printed, so a failed load only ends the attempt.
                        updateRVLocker.unlock();
                    }

                } else {
                    Log.e("我的", "我没有获得锁定");
                }

            }
        });
        // Queued work still runs after shutdown, and the pool's thread ends once its task is done.
        threadPool.shutdown();
    }

    /**
     * Creates the adapter with an empty list and wires up scroll-driven loading. No load is
     * started here.
     */
    private void initRecyclerView() {
        adapter = new MyLiveNavigationRecyclerViewAdapterEx(new ArrayList<LiveNavigationEntity>(), mListener);
        mLayoutManager = new LinearLayoutManager(getContext());
        datalist_zhibodaohang.setLayoutManager(mLayoutManager);
        datalist_zhibodaohang.setAdapter(adapter);
        datalist_zhibodaohang.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) datalist_zhibodaohang.getItemAnimator()).setSupportsChangeAnimations(false);
        //用RecycleView去实现滚动加载
        datalist_zhibodaohang.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads are checked only when scrolling comes to rest.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Without fade tips, the end is reached when the last visible position is the
                    // last item. For example, with 10 items, position 9 gives 9+1 == 10 and a load
                    // starts.
                    if (!adapter.isFadeTips() && lastVisibleItem + 1 == adapter.getItemCount() && lastVisibleItem != 0) {


                        // Posted to the main handler with a 10 ms delay, and updateRecyclerView
                        // then moves the work off the UI thread.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateRecyclerView();
                            }
                        }, 10);
                    }
                    // With fade tips the check uses +2. For example, an item count of 12 starts a
                    // load when the last visible position is 10.
                    if (adapter.isFadeTips() && lastVisibleItem + 2 == adapter.getItemCount() && lastVisibleItem != 0) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateRecyclerView();
                            }
                        }, 10);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Recorded on every scroll step for use in onScrollStateChanged.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                Log.e("我的", "onScrolled当前最后可见位置" + lastVisibleItem);
            }
        });


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that doesn't implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        /**
         * Called with the list entry that was interacted with, and returns a boolean to the
         * caller.
         */
        boolean onListFragmentInteraction(LiveNavigationEntity item);
    }
}
