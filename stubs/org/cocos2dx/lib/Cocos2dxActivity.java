// Stand-in for the Cocos2d-x engine: activity that shows the view made by onCreateView.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
    private static Activity sActivity;

    /**
     * Unlike Cocos2d-x's activity, onCreate starts no engine or native code.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        setContentView(onCreateView());
    }

    public abstract Cocos2dxGLSurfaceView onCreateView();

    public static Context getContext() {
        return sActivity;
    }
}
