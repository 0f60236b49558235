package ar.com.valdebex.tree3d;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

/**
 * State shared by the two screens, the GL view and the modelling task.
 */
public class AppData {

    // Set by ParamActivity; Tree3D reads its resources and memory through it.
    public static Context context;

    // Set by DrawActivity: the GL view and the message line over it.
    public static SurfaceView surfaceView;
    public static TextView tvMsg;

    /**
     * Memory figures of the system, read from the ActivityManager of context.
     */
    public static ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
