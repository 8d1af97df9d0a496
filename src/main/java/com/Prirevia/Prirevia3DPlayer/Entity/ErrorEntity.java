/*
 * Collects the outcome of a request: the last exception, a message, and an OK flag that starts
 * true and turns false on any setError or setErrorMessage. Built with a context, which must be a
 * BaseActivity or the cast throws, it also shows messages through ShowMsg.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.Prirevia.Prirevia3DPlayer.UiCommon.BaseActivity;

public class ErrorEntity {
    private Exception Error;
    private String ErrorMessage;
    private boolean IsOK;
    private boolean Debug;

    private  BaseActivity CurActivity;

    public ErrorEntity(Context context){
        Debug=true;
        setIsOK(true);

        CurActivity = (BaseActivity) context;
    }
    public ErrorEntity() {
        Debug =false;
        setIsOK(true);
    }

    public boolean getIsOK() {
        return IsOK;
    }

    public void setIsOK(boolean ok) {
        IsOK = ok;
    }

    public Exception getError() {
        return Error;
    }

    /**
     * Overwrites any earlier message with the exception text, so a custom message must be set
     * afterwards, as sendPost does.
     */
    public void setError(Exception error) {
        this.Error = error;
        if(Debug) {
            CurActivity.ShowMsg(error.toString());
        }
        setIsOK(false);
        setErrorMessage(error.toString());
    }

    /**
     * In debug mode, every read shows the message again.
     */
    public String getErrorMessage() {
        if(Debug) {
            CurActivity.ShowMsg(ErrorMessage);
        }
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
        setIsOK(false);
    }
}
