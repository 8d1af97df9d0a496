/*
 * Request entity with one public @Expose SkinWhiteningValue, stored as a String rather than a
 * number, so no range or format is checked here. The constructors only forward to BaseEntity.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

import com.google.gson.annotations.Expose;

public class SetSkinWhitening extends BaseEntity {
    @Expose
    public String SkinWhiteningValue;

    public SetSkinWhitening(String path,Context context)
    {
        super(path,context);
    }
    public SetSkinWhitening(String path)
    {
        super(path);
    }
    public String getSkinWhiteningValue() {
        return SkinWhiteningValue;
    }

    public void setSkinWhiteningValue(String skinWhiteningValue) {
        SkinWhiteningValue = skinWhiteningValue;
    }
}
