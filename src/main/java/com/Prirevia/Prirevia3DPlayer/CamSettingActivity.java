/*
 * Shows and edits the settings of the camera held by MyApplication.getCURCAMERAINFO(). There are
 * three groups: protocol, address, resolution and rate in the sp_zhibo_* views; resolution, rate
 * and segment in the sp_lubo_* views; and resolution and rate in the sp_yulan_* views. onCreate
 * wires the views and fills every spinner with default lists. Each onResume runs dataBind on a
 * worker thread, which sends five Get* requests through doCodeKey and posts UI-thread runnables
 * that select the returned values. The submit button runs saveData on a worker thread to send the
 * matching Set* requests, and the Get* fields are the state shared by fetching, binding and the
 * protocol listener.
 */
package com.Prirevia.Prirevia3DPlayer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.Prirevia.Prirevia3DPlayer.Entity.FormatTF;
import com.Prirevia.Prirevia3DPlayer.Entity.GetPrevPullRtspInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.GetPullRtmpInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.GetPullRtspInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.GetPushRtmpInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.GetRecordInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.SetPrevPullRtspInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.SetPullRtmpInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.SetPullRtspInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.SetPushRtmpInfo;
import com.Prirevia.Prirevia3DPlayer.Entity.SetRecordInfo;
import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;
import com.Prirevia.Prirevia3DPlayer.UiCommon.SpinnerHelper;
import com.Prirevia.Prirevia3DPlayer.UiCommon.SpinnerItem;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each request runs on a short-lived single-thread executor, and view changes from those threads
 * go through runOnUiThread; ShowLoading and HideLoading from BaseActivity bracket each such
 * background task.
 */
public class CamSettingActivity extends BaseActivity {


    /**
     * Latest replies from dataBind, one per setting group; a field is null before the first fetch
     * or when its reply's state code was not 1, and the bind methods and the protocol listener
     * then leave that group's widgets as they are.
     */
    GetPullRtmpInfo getPullRtmpInfo;
    GetPullRtspInfo getPullRtspInfo;
    GetPushRtmpInfo getPushRtmpInfo;
    GetRecordInfo getRecordInfo;
    GetPrevPullRtspInfo getPrevPullRtspInfo;

    /**
     * Looked up once in onCreate; the spinners read by saveData must already be bound by
     * dataBindSpinner or a bind method, because their selected items supply the width, height and
     * rate sent to the camera.
     */
    LinearLayout layout_opencamselect;
    TextView camselect_textview;
    Spinner sp_zhibo_chuanshuxieyi;
    TextView txt_zhibo_dizhi;
    LinearLayout camsetting_dizhi_layout;
    Spinner sp_zhibo_fenbianlvyumalv;
    Spinner sp_zhibo_malv;

    Spinner spinner;


    Spinner sp_lubo_fenbianlvyumalv;
    Spinner sp_lubo_malv;
    Spinner sp_lubo_shipinfenduanshijian;
    LinearLayout layout_lubo_geshihuatf;


    Spinner sp_yulan_fenbianlvyumalv;
    Spinner sp_yulan_malv;

    ImageButton toolbar_btnback;
    ImageButton toolbar_btnsubmit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_setting);

        // With FLAG_ACTIVITY_CLEAR_TOP, if a CamSelectActivity is already in the back stack, the
        // activities above it, this one included, are finished; whenever this screen is shown
        // again, onResume fetches the settings of whichever camera is then current.
        layout_opencamselect = (LinearLayout) findViewById(R.id.layout_opencamselect);
        layout_opencamselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentopenselect = new Intent();
                intentopenselect.setClass(mContext,CamSelectActivity.class);
                intentopenselect.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentopenselect);
            }
        });

        camselect_textview=(TextView)findViewById(R.id.camselect_textview);

        sp_zhibo_chuanshuxieyi=(Spinner)findViewById(R.id.sp_zhibo_chuanshuxieyi);
        txt_zhibo_dizhi=(TextView)findViewById(R.id.txt_zhibo_dizhi);
        camsetting_dizhi_layout=(LinearLayout)findViewById(R.id.camsetting_dizhi_layout);
        sp_zhibo_fenbianlvyumalv=(Spinner)findViewById(R.id.sp_zhibo_fenbianlvyumalv);
        sp_zhibo_malv=(Spinner)findViewById(R.id.sp_zhibo_malv);

        // Fires on user picks and also after setSelection calls made by the bind methods and
        // dataBind, so a new protocol row rebinds the resolution and rate spinners to that
        // protocol's lists and values. The row id is compared here, while saveData reads the
        // selected position.
        sp_zhibo_chuanshuxieyi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Nothing is rebound for push RTMP unless dataBind kept its reply; otherwise the
                // spinners keep whatever lists they had.
                if(id==0)
                {
                    if(getPushRtmpInfo!=null)
                    {
                        dataBindgetPushRtmpInfo();
                    }
                }
                else if(id==1)
                {
                    if(getPullRtmpInfo!=null)
                    {

                    }
                    // Pull RTMP is not available yet; fall back to RTSP
                    ShowMsg("正在测试中，敬请期待！");
                    sp_zhibo_chuanshuxieyi.setSelection(2);

                }
                else
                {
                    // Every id other than 0 and 1 lands here, including the switch to 2 made just
                    // above, so the pull RTSP values are shown after the refused pull RTMP pick.
                    if(getPullRtspInfo!=null)
                    {
                        dataBindgetPullRtspInfo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The entered address only updates txt_zhibo_dizhi; it reaches the camera when submit is
        // pressed with protocol position 0, the only saveData case that sends an address.
        camsetting_dizhi_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater=getLayoutInflater();
                final View layoutDialog =inflater.inflate(R.layout.dialog_camsetting_editdizhi, (ViewGroup)findViewById(R.id.dialog_camsetting_editdizhi));

                AlertDialog.Builder builder=new AlertDialog.Builder(mContext);
                builder.setTitle("输入地址")
                        .setView(layoutDialog)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is copied as typed, empty text included; its form is
                                // not checked here.
                                String tmp=((EditText)layoutDialog.findViewById(R.id.camsetting_dizhi)).getText().toString();
                                txt_zhibo_dizhi.setText(tmp);
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });

        sp_lubo_fenbianlvyumalv=(Spinner)findViewById(R.id.sp_lubo_fenbianlvyumalv);
        sp_lubo_malv=(Spinner)findViewById(R.id.sp_lubo_malv);
        sp_lubo_shipinfenduanshijian =(Spinner)findViewById(R.id.sp_lubo_shipinfenduanshijian);
        layout_lubo_geshihuatf=(LinearLayout)findViewById(R.id.layout_lubo_geshihuatf);

        // Formatting starts only from the confirm button of this warning dialog; the cancel
        // handler does nothing.
        layout_lubo_geshihuatf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder bd = new android.app.AlertDialog.Builder(mContext);
                bd.setTitle("警告").setMessage("执行格式化操作后,所有视频将被删除并且无法恢复!").setPositiveButton("确定",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ShowLoading();
                        // A fresh executor is made per confirm; the shutdown call below accepts no
                        // more tasks but lets this one finish, after which its thread ends.
                        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                        singleThreadPool.execute(new Runnable(){
                            @Override
                            public void run() {
                                try {

                                    // With no current camera no request is sent, and only
                                    // HideLoading runs in the finally block.
                                    if(((MyApplication)getApplication()).getCURCAMERAINFO()!=null) {
                                        FormatTF formatTF=new FormatTF(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
                                        formatTF=(FormatTF) formatTF.doCodeKey();
                                        // A reply whose state code is not 1 is a refusal, shown
                                        // with its code as in saveData.
                                        if(formatTF.getmError().getIsOK()&&formatTF.getStateCode()==1)
                                        {
                                            ShowMsg("格式化成功");
                                        }
                                        else if(formatTF.getmError().getIsOK())
                                        {
                                            ShowMsg("返回状态码:"+formatTF.getStateCode());
                                        }
                                        else
                                        {
                                            ShowMsg(formatTF.getmError().getErrorMessage());
                                        }
                                    }
                                } catch (Exception ex) {
                                    ShowErr(ex);
                                } finally {
                                    // Placed in finally so the loading indicator is removed after
                                    // success, refusal, error message or exception alike.
                                    HideLoading();
                                }
                            }
                        });
                        singleThreadPool.shutdown();
                    }}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }}).show();
            }
        });

        sp_yulan_fenbianlvyumalv=(Spinner)findViewById(R.id.sp_yulan_fenbianlvyumalv);
        sp_yulan_malv =(Spinner)findViewById(R.id.sp_yulan_malv);

        toolbar_btnback=(ImageButton)findViewById(R.id.toolbar_btnback);
        toolbar_btnsubmit=(ImageButton)findViewById(R.id.toolbar_btnsubmit);
        toolbar_btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sends every group's settings in one pass; the loading indicator stays up for the whole
        // of saveData, including its one-second pause.
        toolbar_btnsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLoading();
                ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
                singleThreadPool.execute(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            saveData();
                        } catch (Exception ex) {
                            ShowErr(ex);
                        } finally {
                            // Because this is in finally, the completion message follows any error
                            // or state-code messages, and it also appears after an exception
                            // reported by ShowErr or when no camera is set.
                            HideLoading();
                            ShowMsg("操作完成");
                        }
                    }
                });
                singleThreadPool.shutdown();
            }
        });


        // Gives all seven spinners items to select from before dataBind's replies arrive and
        // before submit reads them.
        dataBindSpinner();



    }

    /**
     * Runs on the worker thread started by the submit button. It sends one live request chosen by
     * the protocol position, then the record request, then the preview request, each built from
     * the current spinner selections and the camera's GetHttpURL(). Failures are reported per
     * request with ShowMsg and do not stop the later requests.
     */
    private void saveData()
    {
        if(((MyApplication)getApplication()).getCURCAMERAINFO()!=null) {

            // Position 0 sends push RTMP, 1 pull RTMP and 2 pull RTSP; a position with no case,
            // such as -1 when nothing is selected, skips the live group while record and preview
            // are still sent.
            int tmpcode=sp_zhibo_chuanshuxieyi.getSelectedItemPosition();
            switch (tmpcode)
            {
                case 0:
                {
                    SetPushRtmpInfo setPushRtmpInfo=new SetPushRtmpInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
                    // Width and height both come from the one selected resolution item; an item
                    // holding 1280 and 720 sends width 1280 and height 720.
                    SpinnerItem tmpSp= SpinnerHelper.Spinner_GetSelected(sp_zhibo_fenbianlvyumalv);
                    setPushRtmpInfo.setWidth(tmpSp.getWidth());
                    setPushRtmpInfo.setHeight(tmpSp.getHeight());
                    // Spinner_GetSelectedValue is concatenated with "" to turn it into the string
                    // that setRate takes.
                    setPushRtmpInfo.setRate(SpinnerHelper.Spinner_GetSelectedValue(sp_zhibo_malv)+"");
                    // Only push RTMP carries an address; the two pull cases below send resolution
                    // and rate alone.
                    setPushRtmpInfo.setRtmpUrl(txt_zhibo_dizhi.getText().toString());
                    setPushRtmpInfo=(SetPushRtmpInfo)setPushRtmpInfo.doCodeKey();
                    // The two checks are independent, so a failed request can show its error
                    // message and then its state code as a second message.
                    if(setPushRtmpInfo!=null&&setPushRtmpInfo.getmError()!=null&&!setPushRtmpInfo.getmError().getIsOK())
                    {
                        ShowMsg(setPushRtmpInfo.getmError().getErrorMessage());
                    }
                    if(setPushRtmpInfo!=null&&setPushRtmpInfo.getStateCode()!=1)
                    {
                        ShowMsg("返回状态码:"+setPushRtmpInfo.getStateCode());
                    }
                }
                break;
                case 1:
                {
                    SetPullRtmpInfo setPullRtmpInfo=new SetPullRtmpInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
                    SpinnerItem tmpSp= SpinnerHelper.Spinner_GetSelected(sp_zhibo_fenbianlvyumalv);
                    setPullRtmpInfo.setWidth(tmpSp.getWidth());
                    setPullRtmpInfo.setHeight(tmpSp.getHeight());
                    setPullRtmpInfo.setRate(SpinnerHelper.Spinner_GetSelectedValue(sp_zhibo_malv)+"");
                    setPullRtmpInfo=(SetPullRtmpInfo)setPullRtmpInfo.doCodeKey();
                    if(setPullRtmpInfo!=null&&setPullRtmpInfo.getmError()!=null&&!setPullRtmpInfo.getmError().getIsOK())
                    {
                        ShowMsg(setPullRtmpInfo.getmError().getErrorMessage());
                    }
                    if(setPullRtmpInfo!=null&&setPullRtmpInfo.getStateCode()!=1)
                    {
                        ShowMsg("返回状态码:"+setPullRtmpInfo.getStateCode());
                    }
                }
                break;
                case 2:
                {
                    SetPullRtspInfo setPullRtspInfo=new SetPullRtspInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
                    SpinnerItem tmpSp= SpinnerHelper.Spinner_GetSelected(sp_zhibo_fenbianlvyumalv);
                    setPullRtspInfo.setWidth(tmpSp.getWidth());
                    setPullRtspInfo.setHeight(tmpSp.getHeight());
                    setPullRtspInfo.setRate(SpinnerHelper.Spinner_GetSelectedValue(sp_zhibo_malv)+"");
                    setPullRtspInfo=(SetPullRtspInfo)setPullRtspInfo.doCodeKey();
                    if(setPullRtspInfo!=null&&setPullRtspInfo.getmError()!=null&&!setPullRtspInfo.getmError().getIsOK())
                    {
                        ShowMsg(setPullRtspInfo.getmError().getErrorMessage());
                    }
                    if(setPullRtspInfo!=null&&setPullRtspInfo.getStateCode()!=1)
                    {
                        ShowMsg("返回状态码:"+setPullRtspInfo.getStateCode());
                    }
                }
                break;
            }

            // Sent whatever the protocol position, so recording settings are saved even when no
            // live case matched.
            SetRecordInfo setRecordInfo=new SetRecordInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
            SpinnerItem tmpSp= SpinnerHelper.Spinner_GetSelected(sp_lubo_fenbianlvyumalv);
            setRecordInfo.setWidth(tmpSp.getWidth());
            setRecordInfo.setHeight(tmpSp.getHeight());
            setRecordInfo.setRate(SpinnerHelper.Spinner_GetSelectedValue(sp_lubo_malv)+"");
            // The segment choice is turned into a string the same way as the rate.
            setRecordInfo.setRecordSubsection(SpinnerHelper.Spinner_GetSelectedValue(sp_lubo_shipinfenduanshijian)+"");
            setRecordInfo=(SetRecordInfo)setRecordInfo.doCodeKey();
            if(setRecordInfo!=null&&setRecordInfo.getmError()!=null&&!setRecordInfo.getmError().getIsOK())
            {
                ShowMsg(setRecordInfo.getmError().getErrorMessage());
            }
            if(setRecordInfo!=null&&setRecordInfo.getStateCode()!=1)
            {
                ShowMsg("返回状态码:"+setRecordInfo.getStateCode());
            }

            // tmpSp is reused from the record step and now holds the preview resolution item.
            SetPrevPullRtspInfo setPrevPullRtspInfo=new SetPrevPullRtspInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
            tmpSp= SpinnerHelper.Spinner_GetSelected(sp_yulan_fenbianlvyumalv);
            setPrevPullRtspInfo.setWidth(tmpSp.getWidth());
            setPrevPullRtspInfo.setHeight(tmpSp.getHeight());
            setPrevPullRtspInfo.setRate(SpinnerHelper.Spinner_GetSelectedValue(sp_yulan_malv)+"");
            setPrevPullRtspInfo=(SetPrevPullRtspInfo)setPrevPullRtspInfo.doCodeKey();
            if(setPrevPullRtspInfo!=null&&setPrevPullRtspInfo.getmError()!=null&&!setPrevPullRtspInfo.getmError().getIsOK())
            {
                ShowMsg(setPrevPullRtspInfo.getmError().getErrorMessage());
            }
            if(setPrevPullRtspInfo!=null&&setPrevPullRtspInfo.getStateCode()!=1)
            {
                ShowMsg("返回状态码:"+setPrevPullRtspInfo.getStateCode());
            }

            // Holds the worker for one second before the submit handler's finally block hides the
            // loading indicator and shows the completion message; an interruption only prints its
            // trace and the method returns.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


        }
    }


    /**
     * Runs on every return to this screen, such as coming back from camera selection, so the shown
     * values are fetched again for the current camera.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ShowLoading();
        ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();
        singleThreadPool.execute(new Runnable(){
            @Override
            public void run() {
                try {
                    dataBind();
                } catch (Exception ex) {
                    ShowErr(ex);
                } finally {
                    HideLoading();
                }
            }
        });
        // shutdown lets the submitted dataBind finish and then lets the executor's thread end.
        singleThreadPool.shutdown();
    }


    /**
     * Runs on the worker thread. It shows the camera's label in camselect_textview, or a fixed
     * text when no camera is set, then fetches the five Get* replies, drops those whose state code
     * is not 1 and posts the bind runnables. The requests stay on this thread, and view changes go
     * through runOnUiThread.
     */
    private void dataBind()
    {
        String camName;
        if(((MyApplication)getApplication()).getCURCAMERAINFO()!=null) {
            // The label is getNameText() followed by getVRBoxID() in parentheses; a name "A" with
            // id 7 gives "A(7)".
            camName = ((MyApplication) getApplication()).getCURCAMERAINFO().getNameText()+"("+((MyApplication) getApplication()).getCURCAMERAINFO().getVRBoxID()+")";
        }
        else
        {
            camName="未连接";
        }

        final String finalCamName = camName;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                camselect_textview.setText(finalCamName);
            }
        });
        if(((MyApplication)getApplication()).getCURCAMERAINFO()!=null) {
            getPullRtmpInfo=new GetPullRtmpInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
            getPullRtspInfo=new GetPullRtspInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
            getPushRtmpInfo=new GetPushRtmpInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
            getRecordInfo=new GetRecordInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());
            getPrevPullRtspInfo=new GetPrevPullRtspInfo(((MyApplication)getApplication()).getCURCAMERAINFO().GetHttpURL());

            // Each reply replaces the request object it came from; a state code other than 1
            // discards it, so the bind methods and the protocol listener skip that group.
            getPullRtmpInfo=(GetPullRtmpInfo)getPullRtmpInfo.doCodeKey();
            if(getPullRtmpInfo.getStateCode()!=1)
            {
                getPullRtmpInfo=null;
            }
            getPullRtspInfo=(GetPullRtspInfo)getPullRtspInfo.doCodeKey();
            if(getPullRtspInfo.getStateCode()!=1)
            {
                getPullRtspInfo=null;
            }
            getPushRtmpInfo=(GetPushRtmpInfo) getPushRtmpInfo.doCodeKey();
            if(getPushRtmpInfo.getStateCode()!=1)
            {
                getPushRtmpInfo=null;
            }
            getRecordInfo=(GetRecordInfo)getRecordInfo.doCodeKey();
            if(getRecordInfo.getStateCode()!=1)
            {
                getRecordInfo=null;
            }
            getPrevPullRtspInfo=(GetPrevPullRtspInfo) getPrevPullRtspInfo.doCodeKey();
            if(getPrevPullRtspInfo.getStateCode()!=1)
            {
                getPrevPullRtspInfo=null;
            }
            // At most one live bind method runs: the first, in the order pull RTMP, pull RTSP,
            // push RTMP, whose reply was kept and reports getState() of 0. If none qualifies, the
            // live spinners keep the default lists from dataBindSpinner.
            if(getPullRtmpInfo!=null&&getPullRtmpInfo.getState()==0)
            {
                dataBindgetPullRtmpInfo();
            }
            else if(getPullRtspInfo!=null&&getPullRtspInfo.getState()==0)
            {
                dataBindgetPullRtspInfo();
            }
            else if(getPushRtmpInfo!=null&&getPushRtmpInfo.getState()==0)
            {
                dataBindgetPushRtmpInfo();
            }
            // Record and preview are bound in every case; their methods check for null themselves
            // when they run on the UI thread.
            dataBindgetRecordInfo();
            dataBindgetPrevPullRtspInfo();
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // This is posted after the bind calls above, so it runs last on the UI thread and
                // the protocol spinner ends on position 2 unless the camera streams push RTMP. If
                // the position changes, the listener then binds pull RTSP.
                if (getPushRtmpInfo == null || getPushRtmpInfo.getState() != 0)
                    sp_zhibo_chuanshuxieyi.setSelection(2);
            }
        });


    }

    /**
     * Posts to the UI thread: selects protocol position 0, shows the push RTMP address, swaps the
     * resolution and rate spinners to the push lists and selects the camera's values. An exception
     * inside stops the remaining steps without any message.
     */
    private void dataBindgetPushRtmpInfo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (getPushRtmpInfo != null) {
                        // If the position changes, the protocol listener fires with id 0 and calls
                        // this method again; that second pass finds position 0 already selected,
                        // so it does not fire the listener again.
                        sp_zhibo_chuanshuxieyi.setSelection(0);
                        txt_zhibo_dizhi.setText(getPushRtmpInfo.getRtmpUrl());

                        // Rebinding comes before selecting so that the camera's values are looked
                        // up in the push lists rather than in lists bound for another protocol;
                        // the resolution is matched by width alone.
                        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_fenbianlvyumalv, SpinnerHelper.PushRtmpInfo_Resolution());
                        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_malv, SpinnerHelper.PushRtmpInfo_Rate());
                        SpinnerHelper.Spinner_SetSelectedWidth(sp_zhibo_fenbianlvyumalv,getPushRtmpInfo.getWidth());
                        SpinnerHelper.Spinner_SetSelectedValue(sp_zhibo_malv,getPushRtmpInfo.getRate());
                    }
                }catch (Exception e){}
            }
        });
    }
    /**
     * Same flow as the push method with position 1, reusing the push resolution and rate lists; it
     * is called only from dataBind. Selecting position 1 then triggers the protocol listener,
     * which shows its message and moves the selection to 2.
     */
    private void dataBindgetPullRtmpInfo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPullRtmpInfo != null) {
                        sp_zhibo_chuanshuxieyi.setSelection(1);
                        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_fenbianlvyumalv, SpinnerHelper.PushRtmpInfo_Resolution());
                        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_malv, SpinnerHelper.PushRtmpInfo_Rate());
                        SpinnerHelper.Spinner_SetSelectedWidth(sp_zhibo_fenbianlvyumalv,getPullRtmpInfo.getWidth());
                        SpinnerHelper.Spinner_SetSelectedValue(sp_zhibo_malv,getPullRtmpInfo.getRate());
                    }
                    // The address shown comes from the push RTMP reply, since none of the other
                    // replies read here carries one; it stays unchanged when that reply was not
                    // kept.
                    if (getPushRtmpInfo != null) {
                        txt_zhibo_dizhi.setText(getPushRtmpInfo.getRtmpUrl());
                    }
                }catch (Exception e){}
            }
        });
    }
    /**
     * Selects position 2 and binds the pull RTSP lists and values; it is called from dataBind and
     * from the protocol listener for every id other than 0 or 1.
     */
    private void dataBindgetPullRtspInfo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getPullRtspInfo != null) {
                        sp_zhibo_chuanshuxieyi.setSelection(2);
                        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_fenbianlvyumalv, SpinnerHelper.PullRtspInfo_Resolution());
                        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_malv, SpinnerHelper.PullRtspInfo_Rate());
                        SpinnerHelper.Spinner_SetSelectedWidth(sp_zhibo_fenbianlvyumalv,getPullRtspInfo.getWidth());
                        SpinnerHelper.Spinner_SetSelectedValue(sp_zhibo_malv,getPullRtspInfo.getRate());
                    }
                    if (getPushRtmpInfo != null) {
                        txt_zhibo_dizhi.setText(getPushRtmpInfo.getRtmpUrl());
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * Called once from onCreate. The sp_lubo_* and sp_yulan_* spinners keep these lists for the
     * life of the screen, since later binds only select within them; the two live spinners start
     * on the pull RTSP lists and are rebound when the protocol changes.
     */
    private void dataBindSpinner()
    {

        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_fenbianlvyumalv, SpinnerHelper.PullRtspInfo_Resolution());
        SpinnerHelper.Spinner_Bind(mContext, sp_zhibo_malv, SpinnerHelper.PullRtspInfo_Rate());
        // The record resolution spinner reuses the pull RTSP resolution list rather than a list of
        // its own.
        SpinnerHelper.Spinner_Bind(mContext, sp_lubo_fenbianlvyumalv, SpinnerHelper.PullRtspInfo_Resolution());
        SpinnerHelper.Spinner_Bind(mContext, sp_lubo_malv, SpinnerHelper.RecordInfo_Rate());
        SpinnerHelper.Spinner_Bind(mContext, sp_lubo_shipinfenduanshijian, SpinnerHelper.RecordInfo_RecordSubsection());
        SpinnerHelper.Spinner_Bind(mContext, sp_yulan_fenbianlvyumalv, SpinnerHelper.PrevPullRtspInfo_Resolution());
        SpinnerHelper.Spinner_Bind(mContext, sp_yulan_malv, SpinnerHelper.PrevPullRtspInfo_Rate());
    }

    /**
     * Selects the recorded width, rate and segment value on the UI thread; with no kept reply, the
     * defaults from dataBindSpinner remain. Unlike the live bind methods, exceptions here are not
     * caught inside the runnable.
     */
    private void dataBindgetRecordInfo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getRecordInfo != null) {
                    SpinnerHelper.Spinner_SetSelectedWidth(sp_lubo_fenbianlvyumalv,getRecordInfo.getWidth());
                    SpinnerHelper.Spinner_SetSelectedValue(sp_lubo_malv,getRecordInfo.getRate());
                    SpinnerHelper.Spinner_SetSelectedValue(sp_lubo_shipinfenduanshijian,getRecordInfo.getRecordSubsection());
                }
            }
        });
    }
    /**
     * Same pattern for the preview group: selects the preview width and rate from the kept reply,
     * or leaves the defaults when it is null.
     */
    private void dataBindgetPrevPullRtspInfo()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getPrevPullRtspInfo != null) {
                    SpinnerHelper.Spinner_SetSelectedWidth(sp_yulan_fenbianlvyumalv,getPrevPullRtspInfo.getWidth());
                    SpinnerHelper.Spinner_SetSelectedValue(sp_yulan_malv,getPrevPullRtspInfo.getRate());
                }
            }
        });
    }

}
