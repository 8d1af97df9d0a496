/*
 * Query whose reply supplies LevelValue, an integer that is never sent and is 0 when the reply
 * omits it.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

import android.content.Context;

public class Level extends QueryEntity {
    private int LevelValue;

    public Level(String url, Context context) {
        super(url, context);
    }

    public Level(String url) {
        super(url);
    }

    public int getLevelValue() {
        return LevelValue;
    }

    public void setLevelValue(int levelValue) {
        LevelValue = levelValue;
    }
}
