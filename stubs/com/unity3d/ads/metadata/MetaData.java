// Stand-in for Unity Ads' MetaData: commit stores the values set in the app's SharedPreferences.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

public class MetaData {
    private final SharedPreferences.Editor mEditor;

    public MetaData(Context context) {
        mEditor = context.getSharedPreferences("unityads-metadata", Context.MODE_PRIVATE).edit();
    }

    public void set(String key, Object value) {
        mEditor.putString(key, String.valueOf(value));
    }

    public void commit() {
        mEditor.commit();
    }
}
