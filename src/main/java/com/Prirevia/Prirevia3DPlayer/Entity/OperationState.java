/*
 * Holds the result of an operation-state query. QueryEntity's constructors give it the Key
 * "OperationState", and its four plain fields hold the work type, kind, state and message that are
 * read back later.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

/*
* 操作状态
* */
public class OperationState extends QueryEntity {

    private int WorkType;
    public int getWorkType() {
        return WorkType;
    }

    public void setWorkType(int workType) {
        WorkType = workType;
    }



    private int WorkKind;
    private int WorkState;
    private String Message;
    public OperationState(String url,Context context)
    {
        super(url,context);
    }
    public OperationState(String url)
    {
        super(url);
    }

    public int getWorkKind() {
        return WorkKind;
    }

    public void setWorkKind(int workKind) {
        WorkKind = workKind;
    }

    public int getWorkState() {
        return WorkState;
    }

    public void setWorkState(int workState) {
        WorkState = workState;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }
}
