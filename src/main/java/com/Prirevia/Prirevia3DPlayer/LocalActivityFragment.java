/*
 * Hosts a two-tab pager whose pages are LocalFileItemFragment instances: tab 0 is built with the
 * local flag and tab 1 without it. It coordinates edit mode, download and delete between those
 * pages and the host's toolbar and edit bar. The page fragments are kept in fileListFragments and
 * the selected tab in curfileListfragmentIndex. Most public methods forward to the selected page,
 * so they need a tab to have been selected first. Download and delete read the selection on a
 * single-thread executor and return to the UI thread to hide the loading indicator. The host must
 * implement OnFragmentInteractionListener.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.DeleteRecord;
import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.Interfacex.OnFragmentInteractionListener;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.google.vr.cardboard.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link LocalActivityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LocalActivityFragment extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by every instance. gotoEdit sets it to true and exitEdit sets it to
     * false.
     */
    public static boolean ISEDIT = false;
    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView toolbar_text;
    private ImageButton toolbar_btnopen;
    private ImageButton toolbar_btnedit;
    private Toolbar toolbar;
    private String mParam1;
    private String mParam2;
    /**
     * Static cache of the application object, filled in onActivityCreated and again in onResume if
     * it is null. The camera delete branch reads it.
     */
    private static MyApplication mMyApplication;
    /**
     * Set in onAttach and cleared in onDetach. The edit, download and open actions all go through
     * it.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Tab fragments keyed by tab position as a string ("0", "1"). Entries are added when the pager
     * adapter calls getItem and when it instantiates a page, restored ones included.
     */
    private HashMap<String, LocalFileItemFragment> fileListFragments;
    /**
     * Null until a tab is selected. Every method that looks up fileListFragments with it, and gotoEdit's
     * parseInt, depends on a selection having happened.
     */
    private String curfileListfragmentIndex;
    /**
     * Holds the title from the last getPageTitle call or from the selected tab, and is passed to
     * the host along with the toolbar height.
     */
    private String tabTileText;

    /**
     * Both parameters go into the arguments bundle and are read back in onCreate.
     */
    public static LocalActivityFragment newInstance(String param1, String param2) {
        LocalActivityFragment fragment = new LocalActivityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ImageButton getToolbar_btnedit() {
        return toolbar_btnedit;
    }

    /**
     * Order of steps: hide the toolbar, show the edit bar with the tab position as an int, hide
     * the tabs, then put the selected page into edit mode.
     */
    public void gotoEdit() {

        ISEDIT = true;
        mListener.showToolbar(false);
        mListener.showEditbar(true, Integer.parseInt(curfileListfragmentIndex));
        tabLayout.setVisibility(View.GONE);
        fileListFragments.get(curfileListfragmentIndex).gotoEdit();

    }

    /**
     * Reverses gotoEdit and always reports tab 0 when hiding the edit bar.
     */
    public void exitEdit() {
        ISEDIT = false;
        mListener.showToolbar(true);
        mListener.showEditbar(false, 0);
        tabLayout.setVisibility(View.VISIBLE);
        fileListFragments.get(curfileListfragmentIndex).exitEdit();
    }

    /**
     * Shows loading, then on a worker thread marks each selected file with the "download" code. It
     * passes each one to the listener from that worker thread, then hides loading and leaves edit
     * mode on the UI thread.
     */
    public void downloadVideoFile() {
        ((BaseActivity) getActivity()).ShowLoading();
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The selection is read on the worker thread, not when the method is called.
                List<VideoFile> tmpList = fileListFragments.get(curfileListfragmentIndex).getAllSelectedItem();
                for (VideoFile item :
                        tmpList) {
                    item.setDoCode("download");
                    mListener.onListFragmentInteraction(item);
                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the UI work if the fragment has left its activity in the meantime.
                        if (getActivity() == null)
                            return;
                        ((BaseActivity) (LocalActivityFragment.this.getActivity())).HideLoading();
                        exitEdit();
                    }
                });
            }
        });
        singleThreadPool.shutdown();


    }

    /**
     * With islocal set, deletes the selected files and their sidecar files from disk. Otherwise it
     * sends the selected names to the current camera. In both cases the selected page reloads
     * afterwards on the UI thread.
     */
    public void deleteVideoFile(final boolean islocal) {
        final BaseActivity activity = (BaseActivity) getActivity();
        activity.ShowLoading();
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<VideoFile> tmpList = fileListFragments.get(curfileListfragmentIndex).getAllSelectedItem();
                if (islocal) {
                    ((MyApplication) activity.getApplication()).getOUT_SD_Path();
                    for (VideoFile item :
                            tmpList) {
                        File file = new File(item.getVideoPath());
                        // Sidecar files are deleted only when the video file itself exists.
                        if (file.exists()) {
                            //先删除配置文件
                            String infofilename = item.getVideoPath().substring(0, item.getVideoPath().length() - 4) + ".ini";
                            File infofile = new File(infofilename);
                            if (infofile.exists()) {
                                infofile.delete();
                            }

                            //再删除视频文件的缩略图
                            String imgfilename = item.getVideoPath().substring(0, item.getVideoPath().length() - 4) + ".jpg";
                            File imgfile = new File(imgfilename);
                            if (imgfile.exists()) {
                                imgfile.delete();
                            }
                            //最后删除视频文件
                            file.delete();
                        }
                    }

                } else {
                    // Without current camera info nothing is sent and no message is shown.
                    if (mMyApplication.getCURCAMERAINFO() != null) {
                        DeleteRecord dr = new DeleteRecord(mMyApplication.getCURCAMERAINFO().GetHttpURL());

                        for (VideoFile item :
                                tmpList) {

                            dr.addData(item.getVideoName());
                        }
                        // doCodeKey runs on this worker thread. A non-null result with state code
                        // 1 counts as success, and anything else counts as failure.
                        DeleteRecord dr1 = (DeleteRecord) dr.doCodeKey();
                        if (dr1 != null && dr1.getStateCode() == 1) {
                            activity.ShowMsg("操作成功");
                        } else {
                            activity.ShowMsg("操作失败");
                        }
                    }

                }
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;
                        ((BaseActivity) (LocalActivityFragment.this.getActivity())).HideLoading();
                        // Reloads the selected page so the deleted entries disappear from it.
                        fileListFragments.get(curfileListfragmentIndex).reBindData();
                    }
                });
            }
        });
        singleThreadPool.shutdown();
        // Runs right after the task is queued, without waiting for the worker to finish.
        exitEdit();
    }

    /**
     * Returns the selected page's count as a string, for example "3".
     */
    public String getAllSelectedCount() {
        int count = fileListFragments.get(curfileListfragmentIndex).getAllSelectedCount();
        return "" + count;
    }


    public LocalActivityFragment() {
        // Required empty public constructor

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is created here, before onCreateView sets up the pager adapter that fills it.
        fileListFragments = new HashMap<>();
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMyApplication = (MyApplication) this.getActivity().getApplication();
        // These toolbar views belong to the activity's layout, not to this fragment's view, so
        // they are looked up through getActivity().
        this.toolbar_btnedit = (ImageButton) getActivity().findViewById(R.id.toolbar_btnedit);
        this.toolbar_btnopen = (ImageButton) getActivity().findViewById(R.id.toolbar_btnopen);
        this.toolbar = (Toolbar) getActivity().findViewById(R.id.local_toolbar);
        this.toolbar_text = (TextView) getActivity().findViewById(R.id.toolbar_text);

        // The open button sends a new VideoFile that carries only the "openfile" code.
        this.toolbar_btnopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoFile vf = new VideoFile();
                vf.setDoCode("openfile");
                mListener.onListFragmentInteraction(vf);
            }
        });

        this.toolbar_btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters edit mode only when CheckDoubleClick with 800 returns true, passing the
                // toolbar height and the current tab title to the host first.
                if (((BaseActivity) getActivity()).CheckDoubleClick(toolbar_btnedit, 800)) {
                    mListener.editEditbarHeight(toolbar.getHeight(), tabTileText);
                    gotoEdit();
                }
            }
        });
        // The listener is registered before setupWithViewPager links the tabs to the pager.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A tab switch is accepted only if it passes the 200 ms double-click check on the
                // edit button. After that the button's time is set to 99999. It goes back to 0
                // only when the tab's fragment is not yet in fileListFragments.
                if (((BaseActivity) getActivity()).CheckDoubleClick(toolbar_btnedit, 200)) {
                    ((BaseActivity) getActivity()).SetDoubleClickTime(toolbar_btnedit, 99999);
                    tabTileText = tab.getText().toString();
                    toolbar_text.setText(tabTileText);
                    // The tab position is stored as a string, such as "1", which is the key format
                    // used in fileListFragments.
                    curfileListfragmentIndex = "" + tab.getPosition();
                    LocalFileItemFragment item = fileListFragments.get(curfileListfragmentIndex);

                    // A page already in the map is reloaded whenever its tab is selected.
                    if (item != null) {
                        fileListFragments.get(curfileListfragmentIndex).reBindData();
                    } else {
                        //曾经进入刷新界面点击太快 我们这里控制他
                        ((BaseActivity) getActivity()).SetDoubleClickTime(toolbar_btnedit, 0);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Builds the tabs from the pager adapter, with titles taken from getPageTitle.
        this.tabLayout.setupWithViewPager(this.pager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_local_activity, container, false);
        // The pager and tabs come from this fragment's own layout. The adapter below is given the
        // activity's support fragment manager.
        this.pager = (ViewPager) view.findViewById(R.id.local_activity_viewpager);
        this.tabLayout = (TabLayout) view.findViewById(R.id.local_activity_tablayout);
        //设置标题集
        final String[] name = {"本地视频", "摄像机"};
        //设置Adapter
        this.pager.setAdapter(new FragmentPagerAdapter(this.getActivity().getSupportFragmentManager()) {

            // Besides returning the title, this records in tabTileText the title of whichever
            // position was asked for last.
            @Override
            public CharSequence getPageTitle(int position) {
                tabTileText = name[position];
                return name[position];
            }

            // Position 0 gets the local flag. Each new page gets a "name" argument such as
            // "postion1" and is stored in the map under its position.
            @Override
            public Fragment getItem(int position) {
                boolean islocal = false;
                if (position == 0) {
                    islocal = true;
                }
                LocalFileItemFragment fileListfragment = LocalFileItemFragment.newInstance(islocal, LocalActivityFragment.this);
                Bundle bundle = new Bundle();
                bundle.putString("name", "postion" + position);
                fileListfragment.setArguments(bundle);
                fileListFragments.put("" + position, fileListfragment);
                return fileListfragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page restored after the activity is recreated comes back without getItem.
                LocalFileItemFragment fileListfragment = (LocalFileItemFragment) super.instantiateItem(container, position);
                // A restored page gets its local flag and parent set again, using the same
                // position-0 rule as getItem.
                fileListfragment.setLocal(position == 0);
                fileListfragment.setmParentFra(LocalActivityFragment.this);
                fileListFragments.put("" + position, fileListfragment);
                return fileListfragment;
            }

            @Override
            public int getCount() {
                // The tab count follows the title array, which has two entries.
                return name.length;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the static cache if it is still null here.
        if (mMyApplication == null) {
            mMyApplication = (MyApplication) this.getActivity().getApplication();
        }

    }

    /**
     * Forwards the uri to the host, but only while one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    /**
     * Checks only that the map exists. The selected index must also be set for the lookup to find
     * a page.
     */
    public void onStartEx() {
        if (fileListFragments != null)
            fileListFragments.get(curfileListfragmentIndex).reBindData();
    }


    /**
     * Forwards to the selected page.
     */
    public String allSelected() {
        return fileListFragments.get(curfileListfragmentIndex).allSelected();
    }


    /**
     * Progress updates always go to the camera list's fragment (tab 1), whichever tab is selected.
     */
    public void refreshVideoFile(String hashCode, int progressNum, int progressMax) {
        fileListFragments.get("1").refreshVideoFile(hashCode, progressNum, progressMax);
    }

    /**
     * Like refreshVideoFile, this always goes to the page stored under "1".
     */
    public void setVideoFileHashCode(String hashCode, String fileUrl, long fileSize) {
        fileListFragments.get("1").setVideoFileHashCode(hashCode, fileUrl, fileSize);
    }

}
