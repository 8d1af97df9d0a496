/*
 * Plain message holder with Key and Data strings, neither marked @Expose. The setters assign
 * without checks, and the constructors only forward the path and the optional Context to
 * BaseEntity.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class UdpEntity extends BaseEntity {
    public UdpEntity(String path,Context context)
    {
        super(path,context);
    }
    public UdpEntity(String path)
    {
        super(path);
    }
    private String Key;
    private String Data;

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
