/*
 * Holds the portal's page reply as Gson fills it: State, and a Message whose Data list carries the
 * page entries. Nothing here checks State or null parts.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import java.util.List;

/**
 * The portal's page reply, read by Gson: {"State":"succeed","Message":{"Data":[...]}}.
 */
public class LiveNavigationMessage {
    /**
     * The capitalised field names match the JSON keys, because Gson maps fields by name.
     */
    private String State;
    private MessageEntity Message;

    public String getState() {
        return State;
    }

    public MessageEntity getMessage() {
        return Message;
    }

    public static class MessageEntity {
        private List<LiveNavigationEntity> Data;

        public List<LiveNavigationEntity> getData() {
            return Data;
        }
    }
}
