/*
 * Drives a camera-control screen for the camera held by MyApplication.getCURCAMERAINFO(). It plays
 * that camera's RTSP preview on a SurfaceView and sends commands for skin whitening, filter, work
 * kind, start/stop, recording list and electricity readout. Each command runs as a blocking
 * request on a single-thread executor, and the result is posted back with runOnUiThread. onCreate
 * wires views and listeners; onResume calls bindCamState to redraw the mode buttons and indicator
 * icons, then starts a once-per-second electricity poller that onStop ends. The operationState
 * field is shared: bindCamState writes it and the play button reads it after its own refresh.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.Prirevia.Prirevia3DPlayer.Entity.CameraElectricity;
import com.Prirevia.Prirevia3DPlayer.Entity.CameraState;
import com.Prirevia.Prirevia3DPlayer.Entity.Live;
import com.Prirevia.Prirevia3DPlayer.Entity.OperationState;
import com.Prirevia.Prirevia3DPlayer.Entity.Record;
import com.Prirevia.Prirevia3DPlayer.Entity.RecordList;
import com.Prirevia.Prirevia3DPlayer.Entity.SetFilter;
import com.Prirevia.Prirevia3DPlayer.Entity.SetSkinWhitening;
import com.Prirevia.Prirevia3DPlayer.Entity.SetWorkKind;
import com.Prirevia.Prirevia3DPlayer.Entity.VideoFile;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implementing SurfaceHolder.Callback lets the activity start preview playback in surfaceCreated
 * once the SurfaceView's surface exists.
 */
public class CamControlActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Keeps the electricity poller's loop running: onResume sets it true and onStop sets it false.
     * Being static, it is one flag shared by every instance of this activity.
     */
    static boolean refreshThread = false;
    ImageButton yulanvr;
    ImageButton xiaoguotiaojie;
    ImageButton openlastvideo;
    ImageButton shezhi;
    VideoView videoView;
    /**
     * One player reused across resumes: surfaceCreated gives it the preview URL, onPause pauses
     * it, and onStop resets it to idle so the next surfaceCreated can set a data source again.
     */
    MediaPlayer mediaPlayer;
    LinearLayout player_LinearLayout;
    ImageButton imageButton_play;
    ImageView shuipingimageView;
    LinearLayout shuiping_LinearLayout;
    ImageView redlineimageView;
    LinearLayout redline_LinearLayout;
    LinearLayout linearLayout_control;
    LinearLayout shuiping_layout;
    SurfaceView surfaceView;
    ConstraintLayout camsetting_main_control;
    ConstraintLayout camsetting_filter_control;
    ImageView lvjing_yuantu_btn;
    ImageView lvjing_jingdian_btn;
    ImageView lvjing_fugu_btn;
    /**
     * Filter buttons in the order of their tag_codeid values, 0 to 3. lvjingClick and
     * refreshMeiyanLvjing walk this list to show one button selected and the rest unselected.
     */
    List<ImageView> lvjingBtnList;
    ImageView lvjing_nuannuanyangguang_btn;
    ConstraintLayout camsetting_meiyan_control;
    ConstraintLayout camsetting_shoudong_baoguangdu_control;
    ConstraintLayout camsetting_shoudong_baipingheng_control;
    LinearLayout camsetting_main_control_openlvjing;
    LinearLayout camsetting_main_control_openmeiyan;
    LinearLayout camsetting_main_control_openshoudong;
    TextView camsetting_shoudong_baipingheng_control_openbaoguangdu;
    TextView camsetting_shoudong_baipingheng_control_openbaipingheng;
    /**
     * The five settings panels. CloseAllControl hides exactly the layouts in this list, so a panel
     * left out would stay visible when another one opens.
     */
    List<ConstraintLayout> camsettingLayoutList = new ArrayList<ConstraintLayout>();
    SeekBar meibaiseekBar;
    ImageButton camsetting_filter_control_close;
    ImageButton camsetting_meiyan_control_close;
    ImageButton camsetting_shoudong_baoguangdu_control_close;
    ImageButton camsetting_shoudong_baipingheng_control_close;
    SimpleDraweeView pushrtmpimg;
    SimpleDraweeView uvcpimg;
    SimpleDraweeView recordimg;
    TextView camcontrol_dianliang_text;
    ImageButton camcontrol_back;
    TextView camcontrol_open_camselect;
    MyApplication myApplication;
    SurfaceHolder surfaceHolder;
    /**
     * Last state returned by bindCamState's request, or null if that request returned null.
     * Several worker threads can call bindCamState, so this holds whichever call wrote last.
     */
    OperationState operationState;

    ImageButton luxiang;
    ImageButton zhibo;
    /**
     * Mode buttons that are recolored as a group: all go white, then the active one gets the
     * highlight colour.
     */
    List<ImageButton> camStateBtnList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_control);
        // Every request builds its URL from getCURCAMERAINFO() at the moment it runs, not from a
        // value cached here.
        myApplication = (MyApplication) getApplication();
        meibaiseekBar = (SeekBar) findViewById(R.id.seekBar_meibai);
        // Progress runs from 0 to 100 and is sent to the camera as decimal text, so a thumb at 35
        // sends "35".
        meibaiseekBar.setMax(100);
        meibaiseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                if (myApplication.getCURCAMERAINFO() != null) {
                    ShowLoading();
                    ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                    singleThreadPool.execute(new Runnable() {
                        public void run() {
                            try {
                                // The camera is read inside the task, so if the camera was
                                // switched between the change and the run, the newly selected one
                                // gets the request.
                                SetSkinWhitening setSkinWhitening = new SetSkinWhitening(myApplication.getCURCAMERAINFO().GetHttpURL());
                                setSkinWhitening.setSkinWhiteningValue("" + progress);
                                SetSkinWhitening whiteningResult = (SetSkinWhitening) setSkinWhitening.doCodeKey();
                                // A null result throws here and reaches ShowErr. Any state code
                                // other than 1 counts as failure.
                                if (whiteningResult.getStateCode() != 1) {
                                    ShowMsg("设置失败");
                                }
                            } catch (Exception ee) {
                                ShowErr(ee);
                            } finally {
                                // finally hides the loading indicator whether the request
                                // succeeded, failed or threw.
                                HideLoading();
                            }
                        }
                    });
                    // shutdown does not cancel the queued request. It only lets the executor's
                    // thread end once that task is done.
                    singleThreadPool.shutdown();
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        xiaoguotiaojie = (ImageButton) findViewById(R.id.xiaoguotiaojie);
        xiaoguotiaojie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the settings container. Opening it always shows the main panel, and
                // OpenOneMainControl hides any sub-panel left open.
                if (linearLayout_control.getVisibility() == View.VISIBLE) {
                    linearLayout_control.setVisibility(View.GONE);
                } else {
                    linearLayout_control.setVisibility(View.VISIBLE);
                    OpenOneMainControl(camsetting_main_control);
                }
            }
        });
        yulanvr = (ImageButton) findViewById(R.id.yulanvr);
        yulanvr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no selected camera, the click does nothing.
                if (myApplication.getCURCAMERAINFO() != null) {
                    ShowMsg("开始播放预览");
                    doPlay(myApplication.getCURCAMERAINFO().GetPreRtspURl());
                }
            }
        });
        openlastvideo = (ImageButton) findViewById(R.id.openlastvideo);
        openlastvideo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (myApplication.getCURCAMERAINFO() != null) {
                    ShowLoading();
                    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
                    singleThreadExecutor.execute(new Runnable() {
                        public void run() {
                            try {
                                RecordList recordListRequest = new RecordList(myApplication.getCURCAMERAINFO().GetHttpURL());
                                RecordList recordListResult = (RecordList) recordListRequest.doCodeKey();
                                // A null result, a state code other than 1, an empty list or any
                                // exception all end with only the loading indicator hidden and no
                                // message shown.
                                if (recordListResult != null && recordListResult.getStateCode() == 1) {
                                    if (recordListResult.getData().size() > 0) {
                                        // Takes the last entry of the returned list. The cast
                                        // assumes the list elements are VideoFile.
                                        final VideoFile videoFile = (VideoFile) recordListResult.getData().get(recordListResult.getData().size() - 1);
                                        // Builds an absolute path by dropping the last character
                                        // of the HTTP base URL and appending the returned path, so
                                        // a base ending in "/" and a path starting with "/" join
                                        // with a single slash. This changes the VideoFile object
                                        // inside the result list.
                                        videoFile.setVideoPath(myApplication.getCURCAMERAINFO().GetHttpURL().substring(0, myApplication.getCURCAMERAINFO().GetHttpURL().length() - 1) + videoFile.getVideoPath());
                                        HideLoading();
                                        // ShowMsg and doPlay are posted to the UI thread, while
                                        // the loading indicator was already hidden from this
                                        // worker thread.
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                ShowMsg("开始播放预览");
                                                doPlay(videoFile.getVideoPath());
                                            }
                                        });

                                    } else {
                                        HideLoading();
                                    }
                                } else {
                                    HideLoading();
                                }
                            } catch (Exception ee) {
                                HideLoading();
                            }
                        }
                    });
                    singleThreadExecutor.shutdown();
                }
            }
        });
        shezhi = (ImageButton) findViewById(R.id.shezhi);
        shezhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentopenselect = new Intent();
                intentopenselect.setClass(mContext, CamSettingActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the settings activity is already in the task,
                // the activities above it are cleared instead of a second copy being stacked on
                // top.
                intentopenselect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentopenselect);
            }
        });

        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        player_LinearLayout = (LinearLayout) findViewById(R.id.player_linearlayout);
        shuipingimageView = (ImageView) findViewById(R.id.shuipingimageview);
        shuiping_LinearLayout = (LinearLayout) findViewById(R.id.shuiping_layout);
        redlineimageView = (ImageView) findViewById(R.id.redlineimageView);
        redline_LinearLayout = (LinearLayout) findViewById(R.id.redline_linearlayout);

        linearLayout_control = (LinearLayout) findViewById(R.id.linearLayout_control);
        shuiping_layout = (LinearLayout) findViewById(R.id.shuiping_layout);
        imageButton_play = (ImageButton) findViewById(R.id.imageButton_play);

        //主控制控件
        camsetting_main_control = (ConstraintLayout) findViewById(R.id.camsetting_main_control);
        camsettingLayoutList.add(camsetting_main_control);
        //滤镜控件
        camsetting_filter_control = (ConstraintLayout) findViewById(R.id.camsetting_filter_control);
        camsettingLayoutList.add(camsetting_filter_control);
        //美颜控件
        camsetting_meiyan_control = (ConstraintLayout) findViewById(R.id.camsetting_meiyan_control);
        camsettingLayoutList.add(camsetting_meiyan_control);
        //手动曝光度控件
        camsetting_shoudong_baoguangdu_control = (ConstraintLayout) findViewById(R.id.camsetting_shoudong_baoguangdu_control);
        camsettingLayoutList.add(camsetting_shoudong_baoguangdu_control);
        //手动白平衡控件
        camsetting_shoudong_baipingheng_control = (ConstraintLayout) findViewById(R.id.camsetting_shoudong_baipingheng_control);
        camsettingLayoutList.add(camsetting_shoudong_baipingheng_control);

        camsetting_main_control_openlvjing = (LinearLayout) findViewById(R.id.camsetting_main_control_openlvjing);
        camsetting_main_control_openmeiyan = (LinearLayout) findViewById(R.id.camsetting_main_control_openmeiyan);
        camsetting_main_control_openshoudong = (LinearLayout) findViewById(R.id.camsetting_main_control_openshoudong);
        camsetting_shoudong_baipingheng_control_openbaoguangdu = (TextView) findViewById(R.id.camsetting_shoudong_baipingheng_control_openbaoguangdu);
        camsetting_shoudong_baipingheng_control_openbaipingheng = (TextView) findViewById(R.id.camsetting_shoudong_baipingheng_control_openbaipingheng);
        // BindMainControlClick calls setOnClickListener on the five opener views found just above,
        // so it must come after those lookups or it throws NullPointerException.
        BindMainControlClick();

        camsetting_filter_control_close = (ImageButton) findViewById(R.id.camsetting_filter_control_close);
        camsetting_meiyan_control_close = (ImageButton) findViewById(R.id.camsetting_meiyan_control_close);
        camsetting_shoudong_baoguangdu_control_close = (ImageButton) findViewById(R.id.camsetting_shoudong_baoguangdu_control_close);
        camsetting_shoudong_baipingheng_control_close = (ImageButton) findViewById(R.id.camsetting_shoudong_baipingheng_control_close);
        // The four close buttons must be looked up before this call, for the same reason.
        BindMaincontrolCloseClick();

        ///播放控制
        imageButton_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Must run off the UI thread: bindCamState makes a blocking camera request and
                // fills operationState, which the rest of this block reads.
                ShowLoading();

                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable() {
                    public void run() {
                        try {
                            bindCamState();
                            // This is the value bindCamState just wrote. A null value or a code
                            // other than 1 goes to the connection message below.
                            if (operationState != null && operationState.getStateCode() == 1) {
                                // The command depends on two fields: workState 0 or 1 sends
                                // operation 1, and any other workState sends operation 0. workKind
                                // 0 sends it as Live, and any other workKind as Record. For
                                // example, workState 2 with workKind 1 sends Record with operation
                                // 0.
                                if (operationState.getWorkState() == 0 || operationState.getWorkState() == 1) {
                                    if (operationState.getWorkKind() == 0) {
                                        Live live = new Live(myApplication.getCURCAMERAINFO().GetHttpURL());
                                        live.setOperation(1);
                                        Live liveResult = (Live) live.doCodeKey();
                                        if (liveResult != null && liveResult.getStateCode() == 1) {
                                            ShowMsg("操作成功");
                                        } else {
                                            ShowMsg("操作失败");
                                        }
                                    } else {
                                        Record record = new Record(myApplication.getCURCAMERAINFO().GetHttpURL());
                                        record.setOperation(1);
                                        Record recordResult = (Record) record.doCodeKey();
                                        if (recordResult != null && recordResult.getStateCode() == 1) {
                                            ShowMsg("操作成功");
                                        } else {
                                            ShowMsg("操作失败");
                                        }
                                    }
                                } else {

                                    if (operationState.getWorkKind() == 0) {
                                        Live live = new Live(myApplication.getCURCAMERAINFO().GetHttpURL());
                                        live.setOperation(0);
                                        Live liveResult = (Live) live.doCodeKey();
                                        if (liveResult != null && liveResult.getStateCode() == 1) {
                                            ShowMsg("操作成功");
                                        } else {
                                            ShowMsg("操作失败");
                                        }
                                    } else {
                                        Record record = new Record(myApplication.getCURCAMERAINFO().GetHttpURL());
                                        record.setOperation(0);
                                        Record recordResult = (Record) record.doCodeKey();
                                        if (recordResult != null && recordResult.getStateCode() == 1) {
                                            ShowMsg("操作成功");
                                        } else {
                                            ShowMsg("操作失败");
                                        }
                                    }

                                }
                                // After a two-second wait, bindCamState runs again so the icons
                                // and button colours are redrawn from what the camera reports
                                // after the command.
                                Thread.sleep(2000);
                                bindCamState();
                            } else {
                                // When operationState is null, the format gets an empty string, so
                                // the message ends with no code.
                                ShowMsg("未能连接到摄像机operationState获取操作状态码：" + String.format("%s", operationState != null ? operationState.getStateCode() : ""));
                            }
                        } catch (Exception ee) {
                            ShowErr(ee);
                        } finally {
                            HideLoading();
                        }
                    }
                });
                singleThreadPool.shutdown();

            }
        });

        //设置约束布局
        ViewGroup.LayoutParams paramsimage_LinearLayout = shuiping_layout.getLayoutParams();
        // Both overlay layouts become a square whose side is the screen width in pixels, for
        // example 1080×1080 on a screen 1080 pixels wide.
        paramsimage_LinearLayout.width = mContext.getResources().getDisplayMetrics().widthPixels;
        paramsimage_LinearLayout.height = mContext.getResources().getDisplayMetrics().widthPixels;
        shuiping_layout.setLayoutParams(paramsimage_LinearLayout);

        ViewGroup.LayoutParams paramsimage_LinearLayout2 = redline_LinearLayout.getLayoutParams();
        paramsimage_LinearLayout2.width = mContext.getResources().getDisplayMetrics().widthPixels;
        paramsimage_LinearLayout2.height = mContext.getResources().getDisplayMetrics().widthPixels;
        redline_LinearLayout.setLayoutParams(paramsimage_LinearLayout2);

        //测试红色动画
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        // Rotates the red line one degree every 150 ms. i runs 0..360 inclusive before wrapping,
        // so one turn is 361 steps, about 54 s. The loop ends when the activity is destroyed, or
        // when an exception escapes, such as an interrupt during sleep.
        singleThreadPool.execute(new Runnable() {
            public void run() {
                int i = 0;
                while (!isDestroyed()) {
                    try {
                        final int tmpi = i;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The rotation is posted to the UI thread because this loop runs
                                // on a worker thread and views may only be changed on the UI
                                // thread.
                                redlineimageView.setRotation(tmpi);
                            }
                        });
                        i++;
                        if (i > 360) {
                            i = 0;
                        }
                        Thread.sleep(150);
                    } catch (Exception ee) {
                        ShowErr(ee);
                        break;
                    }
                }
            }
        });
        singleThreadPool.shutdown();

        //视频设置
        ViewGroup.LayoutParams paramsL = player_LinearLayout.getLayoutParams();
        // The player container is a square as wide as the screen, while the SurfaceView is twice
        // as wide as it is high. On a screen 1080 pixels wide, the surface is 2160×1080 inside a
        // 1080×1080 container.
        paramsL.width = mContext.getResources().getDisplayMetrics().widthPixels;
        paramsL.height = mContext.getResources().getDisplayMetrics().widthPixels;
        player_LinearLayout.setLayoutParams(paramsL);

        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = mContext.getResources().getDisplayMetrics().widthPixels * 2;
        params.height = mContext.getResources().getDisplayMetrics().widthPixels;
        surfaceView.setLayoutParams(params);

        Uri.parse("rtsp://184.72.239.149/vod/mp4://BigBuckBunny_175k.mov");
        surfaceHolder = surfaceView.getHolder();
        mediaPlayer = new MediaPlayer();

        // Once the activity is registered as the callback, surfaceCreated runs when the surface
        // exists, and preview playback starts from there.
        surfaceHolder.addCallback(this);

        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // Each buffering report from the player shows its percentage as a bare number
                // message.
                ShowMsg("" + percent);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false reports the error as unhandled, so MediaPlayer goes on to call
                // its completion listener if one is set.
                return false;
            }

        });

        //控件初始化

        CloseAllControl();
        // All five panels start hidden, and so does their container. xiaoguotiaojie later opens
        // the container together with the main panel.
        linearLayout_control.setVisibility(View.GONE);

        //返回按钮
        camcontrol_back = (ImageButton) findViewById(R.id.camcontrol_back);
        camcontrol_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //选择控制机器
        camcontrol_open_camselect = (TextView) findViewById(R.id.camcontrol_open_camselect);
        camcontrol_open_camselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentCamSelect = new Intent();
                intentCamSelect.setClass(mContext, CamSelectActivity.class);
                // Same clear-top launch as the settings button, here opening the camera picker.
                intentCamSelect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentCamSelect);
            }
        });

        // initCamStateBtn must run before any bindCamState call, because bindCamState uses
        // camStateBtnList, luxiang and zhibo. onResume calls bindCamState after onCreate has
        // finished.
        this.initLvjing();
        this.initCamStateBtn();
        //指示图标
        pushrtmpimg = (SimpleDraweeView) findViewById(R.id.pushrtmp);
        // Each indicator gets its drawable through a Fresco controller with animation autoplay on.
        // bindCamState decides which of the three is visible.
        ImageRequest request1 = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.rtmp256).build();
        DraweeController controller1 = Fresco.newDraweeControllerBuilder().setImageRequest(request1).setAutoPlayAnimations(true).build();
        pushrtmpimg.setController(controller1);

        uvcpimg = (SimpleDraweeView) findViewById(R.id.uvc);
        ImageRequest request2 = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.uvc).build();
        DraweeController controller2 = Fresco.newDraweeControllerBuilder().setImageRequest(request2).setAutoPlayAnimations(true).build();
        uvcpimg.setController(controller2);

        recordimg = (SimpleDraweeView) findViewById(R.id.record);
        ImageRequest request3 = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.record256).build();
        DraweeController controller3 = Fresco.newDraweeControllerBuilder().setImageRequest(request3).setAutoPlayAnimations(true).build();
        recordimg.setController(controller3);

        //电量
        camcontrol_dianliang_text = (TextView) findViewById(R.id.camcontrol_dianliang_text);
    }

    /**
     * Redraws the header name, mode buttons and indicator icons from the camera. It makes a
     * blocking request, so callers run it on a worker thread, and every view change is posted with
     * runOnUiThread. All three indicators are hidden first and at most one is shown again. Posts
     * from one thread run in order, so the hide always comes before the show.
     */
    private void bindCamState() {
        try {
            final String camName;
            if (((MyApplication) getApplication()).getCURCAMERAINFO() != null) {
                camName = ((MyApplication) getApplication()).getCURCAMERAINFO().getNameText();
            } else {
                // Fallback label for when no camera is selected. The request below is then
                // skipped, leaving operationState and the button colours as they were.
                camName = "未连接(点击连接)";
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    camcontrol_open_camselect.setText(camName);
                }
            });
            runOnUiThread(new Runnable() {
                public void run() {
                    //指示中间的类型不显示
                    pushrtmpimg.setVisibility(View.INVISIBLE);
                    uvcpimg.setVisibility(View.INVISIBLE);
                    recordimg.setVisibility(View.INVISIBLE);
                }
            });

            if (myApplication.getCURCAMERAINFO() != null) {
                operationState = new OperationState(myApplication.getCURCAMERAINFO().GetHttpURL());
                // The request object is replaced by the parsed result, so a null result sets the
                // field to null.
                operationState = (OperationState) operationState.doCodeKey();
                if (operationState != null && operationState.getStateCode() == 1) {
                    //重置所有按钮
                    runOnUiThread(new Runnable() {
                        public void run() {
                            for (ImageButton item : camStateBtnList) {
                                item.setColorFilter(mContext.getResources().getColor(R.color.white));
                            }
                        }
                    });
                    //根据getWorkKind是录像还是直播刷新对应按钮样式
                    if (operationState.getWorkKind() == 1) {
                        //录像
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // workKind 1 highlights luxiang. Any other value, not only 0,
                                // highlights zhibo.
                                luxiang.setColorFilter(mContext.getResources().getColor(R.color.editbar_background));
                            }
                        });
                    } else {
                        //直播
                        runOnUiThread(new Runnable() {
                            public void run() {
                                zhibo.setColorFilter(mContext.getResources().getColor(R.color.editbar_background));
                            }
                        });
                    }
                    //根据getWorkState是否正在工作，显示对应的指示图标
                    if (operationState.getWorkState() == 0 || operationState.getWorkState() == 1) {
                        if (operationState.getWorkKind() == 1) {
                            //录像
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    recordimg.setVisibility(View.VISIBLE);
                                }
                            });
                        } else {
                            if (operationState.getWorkType() == 0) {
                                //rtmp直播
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pushrtmpimg.setVisibility(View.VISIBLE);
                                    }
                                });
                            } else {
                                //uvc直播
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        uvcpimg.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }
                    } else {
                        //如果是直播模式并且是手机uvc直播
                        if (operationState.getWorkType() == 2 && operationState.getWorkKind() == 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    uvcpimg.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                } else {
                    // Reached when the state request returns null or a code other than 1. luxiang
                    // gets the highlight tint on top of the buttons' current colours, and all
                    // indicators stay hidden.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            luxiang.setColorFilter(mContext.getResources().getColor(R.color.editbar_background));
                        }
                    });
                    ShowMsg("操作失败");
                }
            }
        } catch (Exception ee) {
            // Exceptions from the request or from parsing its result are shown through ShowErr and
            // not passed on to the caller.
            ShowErr(ee);
        }
    }

    //录像按钮初始化
    private void initCamStateBtn() {
        // Each button's tag_codeid holds the work kind that SetWorkKind sends: 1 for luxiang, 0
        // for zhibo. These match getWorkKind in bindCamState.
        camStateBtnList = new ArrayList<ImageButton>();
        luxiang = (ImageButton) findViewById(R.id.luxiang);
        luxiang.setTag(R.id.tag_codeid, 0);
        camStateBtnList.add(luxiang);

        zhibo = (ImageButton) findViewById(R.id.zhibo);
        luxiang.setTag(R.id.tag_codeid, 1);
        camStateBtnList.add(zhibo);

        View.OnClickListener camStateOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                ShowLoading();

                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                // The view id is captured now because the UI loop below compares each button
                // against it after the request returns.
                final int finalid = v.getId();
                // The tag is read as text and parsed, so every view given this listener must carry
                // an integer tag_codeid. A missing or non-numeric tag throws here on the UI
                // thread, before the worker starts.
                final int finalwk = Integer.parseInt(v.getTag(R.id.tag_codeid).toString());
                singleThreadPool.execute(new Runnable() {
                    public void run() {
                        try {
                            if (myApplication.getCURCAMERAINFO() != null) {
                                SetWorkKind setWorkKindRequest = new SetWorkKind(myApplication.getCURCAMERAINFO().GetHttpURL());
                                setWorkKindRequest.setWorkKind(finalwk);
                                SetWorkKind setWorkKindResult = (SetWorkKind) setWorkKindRequest.doCodeKey();
                                // On a null result or a code other than 1, the colours are left as
                                // they are and no message is shown. bindCamState still runs
                                // afterwards.
                                if (setWorkKindResult != null && setWorkKindResult.getStateCode() == 1) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // After success, the clicked button is highlighted by
                                            // view id and the other buttons are reset. bindCamState
                                            // then recolors them from the camera's reported kind.
                                            for (ImageButton item : camStateBtnList) {
                                                if (item.getId() == finalid) {
                                                    item.setColorFilter(mContext.getResources().getColor(R.color.editbar_background));
                                                } else {
                                                    item.setColorFilter(mContext.getResources().getColor(R.color.white));
                                                }
                                            }
                                        }
                                    });

                                }
                                bindCamState();
                            }
                        } catch (Exception ee) {
                            ShowErr(ee);
                        } finally {
                            HideLoading();
                        }
                    }
                });
                singleThreadPool.shutdown();
            }
        };
        // The tags set here, after both listeners are attached, are the ones a click reads:
        // luxiang 1 and zhibo 0. They replace the values set earlier in this method.
        luxiang.setOnClickListener(camStateOnClick);
        luxiang.setTag(R.id.tag_codeid, 1);
        zhibo.setOnClickListener(camStateOnClick);
        zhibo.setTag(R.id.tag_codeid, 0);
    }

    /**
     * Each filter button gets three tags: a drawable for its unselected look, a drawable for its
     * selected look, and the integer code that SetFilter sends. All four start unselected, and the
     * other filter methods switch between the two drawables by reading these tags.
     */
    private void initLvjing() {
        lvjing_yuantu_btn = (ImageView) findViewById(R.id.lvjing_yuantu_btn);
        lvjing_yuantu_btn.setTag(R.id.imageview_unselect, R.drawable.jingdian);
        lvjing_yuantu_btn.setTag(R.id.imageview_select, R.drawable.jingdians);
        lvjing_yuantu_btn.setTag(R.id.tag_codeid, 0);
        lvjing_yuantu_btn.setImageDrawable(getResources().getDrawable((Integer) lvjing_yuantu_btn.getTag(R.id.imageview_unselect)));
        lvjing_jingdian_btn = (ImageView) findViewById(R.id.lvjing_jingdian_btn);
        lvjing_jingdian_btn.setTag(R.id.imageview_unselect, R.drawable.fenhongjiaren);
        lvjing_jingdian_btn.setTag(R.id.imageview_select, R.drawable.fenhongjiarens);
        lvjing_jingdian_btn.setTag(R.id.tag_codeid, 1);
        lvjing_jingdian_btn.setImageDrawable(getResources().getDrawable((Integer) lvjing_jingdian_btn.getTag(R.id.imageview_unselect)));
        lvjing_fugu_btn = (ImageView) findViewById(R.id.lvjing_fugu_btn);
        lvjing_fugu_btn.setTag(R.id.imageview_unselect, R.drawable.lanseyaoji);
        lvjing_fugu_btn.setTag(R.id.imageview_select, R.drawable.lanseyaojis);
        lvjing_fugu_btn.setTag(R.id.tag_codeid, 2);
        lvjing_fugu_btn.setImageDrawable(getResources().getDrawable((Integer) lvjing_fugu_btn.getTag(R.id.imageview_unselect)));
        lvjing_nuannuanyangguang_btn = (ImageView) findViewById(R.id.lvjing_nuannuanyangguang_btn);
        lvjing_nuannuanyangguang_btn.setTag(R.id.imageview_unselect, R.drawable.zisemiqing);
        lvjing_nuannuanyangguang_btn.setTag(R.id.imageview_select, R.drawable.zisemiqings);
        lvjing_nuannuanyangguang_btn.setTag(R.id.tag_codeid, 3);
        lvjing_nuannuanyangguang_btn.setImageDrawable(getResources().getDrawable((Integer) lvjing_nuannuanyangguang_btn.getTag(R.id.imageview_unselect)));

        lvjingBtnList = new ArrayList<ImageView>();
        lvjingBtnList.add(lvjing_yuantu_btn);
        lvjingBtnList.add(lvjing_jingdian_btn);
        lvjingBtnList.add(lvjing_fugu_btn);
        lvjingBtnList.add(lvjing_nuannuanyangguang_btn);

        // One listener is shared by all four buttons. The clicked view itself tells lvjingClick
        // which code to send.
        View.OnClickListener lvjingOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvjingClick((ImageView) v);
            }
        };

        lvjing_yuantu_btn.setOnClickListener(lvjingOnClick);
        lvjing_jingdian_btn.setOnClickListener(lvjingOnClick);
        lvjing_fugu_btn.setOnClickListener(lvjingOnClick);
        lvjing_nuannuanyangguang_btn.setOnClickListener(lvjingOnClick);

    }

    /**
     * Sends the clicked button's code to the camera. On state code 1, that button shows selected
     * and the other three show unselected. With no selected camera, a click does nothing, and a
     * null result throws and reaches ShowErr.
     */
    private void lvjingClick(final ImageView clickItem) {
        if (myApplication.getCURCAMERAINFO() != null) {

            ShowLoading();
            ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
            singleThreadPool.execute(new Runnable() {
                public void run() {
                    try {

                        int code = (Integer) clickItem.getTag(R.id.tag_codeid);
                        SetFilter setFilter = new SetFilter(myApplication.getCURCAMERAINFO().GetHttpURL());
                        setFilter.setFilterValue(code);
                        SetFilter filterResult = (SetFilter) setFilter.doCodeKey();
                        if (filterResult.getStateCode() == 1) {
                            for (final ImageView item : lvjingBtnList) {
                                // Buttons are matched by view id, so each filter button needs a
                                // distinct id.
                                if (item.getId() == clickItem.getId()) {
                                    // item is declared final per iteration, so each posted
                                    // Runnable changes the drawable of its own button.
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            item.setImageDrawable(getResources().getDrawable((Integer) item.getTag(R.id.imageview_select)));
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            item.setImageDrawable(getResources().getDrawable((Integer) item.getTag(R.id.imageview_unselect)));
                                        }
                                    });

                                }
                            }
                        } else {
                            ShowMsg("设置失败");
                        }
                    } catch (Exception ee) {
                        ShowErr(ee);
                    } finally {
                        HideLoading();
                    }
                }
            });
            singleThreadPool.shutdown();
        }
    }

    /**
     * Copies the camera's current whitening value and filter into the seek bar and the filter
     * buttons. If the bar's progress actually changes, its change listener fires and sends that
     * value back to the camera as a new whitening request.
     */
    private void refreshMeiyanLvjing() {
        if (myApplication.getCURCAMERAINFO() != null) {
            ShowLoading();
            ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
            singleThreadPool.execute(new Runnable() {
                public void run() {
                    try {
                        CameraState cameraState = new CameraState(myApplication.getCURCAMERAINFO().GetHttpURL());
                        CameraState cameraStateResult = (CameraState) cameraState.doCodeKey();
                        if (cameraStateResult.getStateCode() == 1) {
                            // The whitening value arrives as text. A non-numeric value throws
                            // NumberFormatException, which skips the filter update and goes to
                            // ShowErr.
                            final int beautySkinWhitening = Integer.parseInt(cameraStateResult.getBeautySkinWhitening());
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    meibaiseekBar.setProgress(beautySkinWhitening);
                                }
                            });
                            for (final ImageView item : lvjingBtnList) {
                                Log.d("我的滤镜值", item.getTag(R.id.tag_codeid).toString());
                                // The comparison is between strings: a filter value of 2 becomes
                                // "2" and matches the button tagged 2, lvjing_fugu_btn. If no tag
                                // matches, all four buttons show unselected.
                                if (item.getTag(R.id.tag_codeid).toString().equals(cameraStateResult.getFilter() + "")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            item.setImageDrawable(getResources().getDrawable((Integer) item.getTag(R.id.imageview_select)));
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            item.setImageDrawable(getResources().getDrawable((Integer) item.getTag(R.id.imageview_unselect)));
                                        }
                                    });
                                }
                            }
                        }
                    } catch (Exception ee) {
                        ShowErr(ee);
                    } finally {
                        HideLoading();
                    }
                }
            });
            singleThreadPool.shutdown();
        }
    }

    /**
     * The filter and whitening openers start the asynchronous refresh and switch panels at once,
     * so the panel appears before the camera's values are applied. The manual opener only shows a
     * message. The two TextViews switch to the exposure panel and the white-balance panel.
     */
    private void BindMainControlClick() {
        camsetting_main_control_openlvjing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamControlActivity.this.refreshMeiyanLvjing();
                OpenOneMainControl(camsetting_filter_control);
            }
        });
        camsetting_main_control_openmeiyan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CamControlActivity.this.refreshMeiyanLvjing();
                OpenOneMainControl(camsetting_meiyan_control);
            }
        });
        camsetting_main_control_openshoudong.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowMsg("正在测试中，敬请期待！");
            }
        });
        camsetting_shoudong_baipingheng_control_openbaoguangdu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OpenOneMainControl(camsetting_shoudong_baoguangdu_control);
            }
        });
        camsetting_shoudong_baipingheng_control_openbaipingheng.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                OpenOneMainControl(camsetting_shoudong_baipingheng_control);
            }
        });
    }

    /**
     * All four close buttons share one listener that hides every panel and the container, so
     * closing any sub-panel dismisses the whole settings area. Reopening goes through
     * xiaoguotiaojie, which shows the main panel.
     */
    private void BindMaincontrolCloseClick() {
        View.OnClickListener onclick = new View.OnClickListener() {
            public void onClick(View v) {
                CloseAllControl();
                linearLayout_control.setVisibility(View.GONE);
            }
        };
        camsetting_filter_control_close.setOnClickListener(onclick);
        camsetting_meiyan_control_close.setOnClickListener(onclick);
        camsetting_shoudong_baoguangdu_control_close.setOnClickListener(onclick);
        camsetting_shoudong_baipingheng_control_close.setOnClickListener(onclick);
    }

    private void CloseAllControl() {
        for (ConstraintLayout layout : camsettingLayoutList) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding everything first keeps at most one listed panel visible. A layout passed in that is
     * not in camsettingLayoutList would stay shown on the next call.
     */
    private void OpenOneMainControl(ConstraintLayout _layout) {
        CloseAllControl();
        _layout.setVisibility(View.VISIBLE);
    }

    /**
     * Attaching the display, setting the preview RTSP source, the blocking prepare and start all
     * run on a worker thread. With no selected camera, only the display is attached. setDataSource
     * needs an idle player, which is the case on first creation and after the reset in onStop.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            public void run() {
                try {

                    mediaPlayer.setDisplay(surfaceHolder);
                    try {
                        if (((MyApplication) getApplication()).getCURCAMERAINFO() != null) {
                            mediaPlayer.setDataSource(((MyApplication) getApplication()).getCURCAMERAINFO().GetPreRtspURl());
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    } catch (Exception es) {
                        // Failures while setting the source, preparing or starting only print a
                        // stack trace and are not shown to the user. Only an exception from
                        // setDisplay reaches ShowErr.
                        es.printStackTrace();
                    }
                } catch (Exception e) {
                    ShowErr(e);
                }
            }
        });
        singleThreadPool.shutdown();


    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * Nothing is released here. Playback is stopped and reset in onStop.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    //暂停
    protected void onPause() {
        super.onPause();
        // Only a playing player can be paused; an idle or preparing one would throw.
        if (mediaPlayer.isPlaying()) mediaPlayer.pause();
        Log.e("我的", "执行暂停");
    }

    protected void onStop() {
        super.onStop();
        // stop then reset returns the player to idle, ready for setDataSource in the next
        // surfaceCreated. An idle, preparing or failed player refuses stop; reset still applies.
        try {
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
        }
        mediaPlayer.reset();
        Log.e("我的", "执行停止");
        // Clearing the flag and interrupting both stop the poller: the interrupt breaks a sleep at
        // once, and the flag ends the loop at its next check even if the interrupt did not.
        // Setting the field to null lets the next onResume start a new thread.
        refreshThread = false;
        CamStateThread.interrupt();
        CamStateThread = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guards against myApplication being unset, since the polling and bindCamState code depend
        // on it.
        if (myApplication == null) {
            myApplication = (MyApplication) getApplication();
        }
        // Set before the poller starts, so its loop condition is true on the first check.
        refreshThread = true;
        ShowLoading();
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable() {
            public void run() {
                // bindCamState catches its own exceptions, so HideLoading always runs after it.
                bindCamState();
                HideLoading();
            }
        });
        singleThreadPool.shutdown();

        // A non-null field means a poller already exists, so no second one is started.
        if (CamStateThread == null) {
            CamStateThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (refreshThread) {
                        // Any other exception is caught silently after this try. Because it also
                        // skips the sleep, the loop sends the next request immediately.
                        try {
                            CameraElectricity electricityRequest;
                            if (((MyApplication) getApplication()).getCURCAMERAINFO() != null) {
                                electricityRequest = new CameraElectricity(((MyApplication) getApplication()).getCURCAMERAINFO().GetHttpURL());
                                CameraElectricity electricityResult = (CameraElectricity) electricityRequest.doCodeKey();
                                // Only state code 1 updates the label. A null result or any other
                                // code leaves the previous text in place.
                                if (electricityResult != null && electricityResult.getStateCode() == 1) {
                                    String dianliang = electricityResult.getElectricity();
                                    if (dianliang != null && dianliang.isEmpty() == false) {
                                        final String finalDianliang = dianliang;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // %% prints a literal percent sign, so a value of
                                                // "80" shows the prefix followed by 80%.
                                                camcontrol_dianliang_text.setText(String.format("电量 %s%%", finalDianliang));
                                            }
                                        });
                                    } else {
                                        // A null or empty value shows the unknown label, with no
                                        // percent sign.
                                        dianliang = "未知";
                                        final String finalDianliang = dianliang;
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                camcontrol_dianliang_text.setText(String.format("电量 %s", finalDianliang));
                                            }
                                        });
                                    }
                                }
                            }
                            // One request per second. An interrupt during this sleep throws
                            // InterruptedException and ends the loop. The sleep also throws at
                            // once if an interrupt during the request left the thread's interrupt
                            // status set.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            break;
                        } catch (Exception ee) {

                        }
                    }
                }
            });
            CamStateThread.start();
        }
    }

    /**
     * The electricity poller. It is null while none is running, created in onResume, and
     * interrupted and cleared in onStop.
     */
    private Thread CamStateThread;
}
