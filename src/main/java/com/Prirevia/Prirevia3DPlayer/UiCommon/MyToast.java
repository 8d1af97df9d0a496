/*
 * Keeps a Toast on screen for a chosen number of milliseconds by showing it again through the
 * handler after each 1 ms delay until the canceled flag is set. show starts a CountDownTimer whose
 * onFinish calls hide, which sets the flag and ends the loop. stop also cancels the timer early.
 */
package com.Prirevia.Prirevia3DPlayer.UiCommon;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {
    private Toast toast;//Toast信息提示框
    private TimeCount time;
    private TextView toast_content;
    /**
     * Starts true so the first show call can start a loop; it stays false while a loop is running.
     */
    private boolean canceled = true;
    private Handler handler ;

    public MyToast(Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so this constructor must
        // run on a thread that has one.
        this(context, new Handler());
    }

    public MyToast(Context context,Handler handler) {
        this.handler = handler;
        toast=new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    public void setView(View v){
        toast.setView(v);
    }

    //处理要显示多少毫秒
    public void show(String str,int time) {

        // Only a call made after hide or stop starts a new display loop and its timer.
        if(canceled){
            this.time = new TimeCount(time, 1000); //第一个参数为要显示多少毫秒，第二个参数是实现循环的时间.
            this.time.start();
            canceled = false;
            this.showUntilCancel();
        }
    }

    public void hide() {
        canceled = true;//退出循环的标识
        if(toast != null){
            toast.cancel();
        }
    }

    public void stop(){
        canceled = true;
        if(time != null){
            time.cancel();//会取消显示后面的Toast.show
        }
        if(toast != null){
            toast.cancel();
        }
    }

    class TimeCount extends CountDownTimer{
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//第一个参数为要显示多少毫秒，第二个参数是实现循环的时间
        }

        @Override
        public void onFinish() {//计时完成时触发
            hide();
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示
            Log.e("失效", "执行一次");
        }
    }

    private void showUntilCancel(){

        // The flag is checked before each repost, so hide or stop ends the chain at the next run.
        if(!canceled){
            toast.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUntilCancel();
                }
            }, 1);
        }

    }

}
