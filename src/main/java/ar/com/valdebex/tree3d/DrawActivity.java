package ar.com.valdebex.tree3d;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Full-screen activity that hosts the GL surface and builds it from string extras.
 */
public class DrawActivity extends AppCompatActivity {

    private SurfaceView mGLview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide actionbar
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Hide the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Get Extras
        Intent i = getIntent();
        // Integer.parseInt throws on a null or non-numeric string, so every numeric extra must be
        // present. Boolean.parseBoolean yields false for anything but "true", including null.
        if (i != null) {
            // length
            String s = i.getStringExtra("Length");
            // Raw values are shifted before use: Length and Width by 1, Quality by 2. For example,
            // a Quality of "0" reaches SurfaceView as 2.
            int l = Integer.parseInt(s)+1;
            int fl = Integer.parseInt(i.getStringExtra("LengthRate"));
            int flr = Integer.parseInt(i.getStringExtra("LengthRandom"));
            int w = Integer.parseInt(i.getStringExtra("Width"))+1;
            int fw = Integer.parseInt(i.getStringExtra("WidthRate"));
            int far = Integer.parseInt(i.getStringExtra("Angle"));
            int far2 = Integer.parseInt(i.getStringExtra("AngleRandom"));
            int ffr1 = Integer.parseInt(i.getStringExtra("FirstRandom"));
            int ffr2 = Integer.parseInt(i.getStringExtra("SecondRandom"));
            int ffr3 = Integer.parseInt(i.getStringExtra("ThirdRandom"));
            int vxc = Integer.parseInt(i.getStringExtra("Quality"))+2;
            int blue = Integer.parseInt(i.getStringExtra("Blue"));
            int levels = Integer.parseInt(i.getStringExtra("Levels"));
            int ffr = Integer.parseInt(i.getStringExtra("Flowers"));
            boolean fql = Boolean.parseBoolean(i.getStringExtra("QualLow"));
            boolean fxyz = Boolean.parseBoolean(i.getStringExtra("XYZ"));
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // Create text view
            TextView tv = new TextView(this);
            tv.setTextColor(Color.BLACK);
            tv.setTextSize(10);
            tv.setPadding(16,16,16,16);
            tv.setGravity(Gravity.BOTTOM| Gravity.END);
            AppData.tvMsg = tv;

            // Create surfaceview
            mGLview = new SurfaceView(this,l,fl,flr,w,fw,far,far2,ffr1,ffr2,ffr3,vxc,blue,levels,ffr,fql,fxyz);
            AppData.surfaceView = mGLview;
            setContentView(mGLview);
            // Added after setContentView, so the text sits over the surface at the bottom-right.
            addContentView(tv,lp);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rendering is cancelled only when the activity is finishing, not on every stop.
        if (isFinishing()) mGLview.cancelRender();
    }
}
