/*
 * Reads tree parameters passed as string extras in the launching Intent and builds a full-screen
 * SurfaceView from them, with a small text view laid over it. Both views are published through
 * static AppData fields. When the activity is finishing, onStop asks the surface view to cancel
 * its rendering.
 */
package ar.com.valdebex.tree3d;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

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
        if (i != null) {
            // length
            // Raw values are shifted before use: Length and Width by 1, Quality by 2. For example,
            // a Quality of "0" reaches SurfaceView as 2.
            int lengthRatio = Integer.parseInt(i.getStringExtra("Length"))+1;
            // Integer.parseInt throws NumberFormatException if an extra is missing or is not a
            // whole number, so each of these keys must be present as digits.
            int lengthFluctuation = Integer.parseInt(i.getStringExtra("LengthRate"));
            int lengthRandomness = Integer.parseInt(i.getStringExtra("LengthRandom"));
            int widthRatio = Integer.parseInt(i.getStringExtra("Width"))+1;
            int widthReduction = Integer.parseInt(i.getStringExtra("WidthRate"));
            int branchAngle = Integer.parseInt(i.getStringExtra("Angle"));
            int angleSpread = Integer.parseInt(i.getStringExtra("AngleRandom"));
            int branchChance1 = Integer.parseInt(i.getStringExtra("FirstRandom"));
            int branchChance2 = Integer.parseInt(i.getStringExtra("SecondRandom"));
            int branchChance3 = Integer.parseInt(i.getStringExtra("ThirdRandom"));
            int vertexCount = Integer.parseInt(i.getStringExtra("Quality"))+2;
            int blue = Integer.parseInt(i.getStringExtra("Blue"));
            int levels = Integer.parseInt(i.getStringExtra("Levels"));
            int colorChance = Integer.parseInt(i.getStringExtra("Flowers"));
            // Boolean.parseBoolean yields true only for "true" in any letter case; a missing extra
            // reads as false.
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
            // Published through AppData along with the surface view below, so both are reachable
            // outside this activity.
            AppData.tvMsg = tv;

            // Create surfaceview
            mGLview = new SurfaceView(this,lengthRatio,lengthFluctuation,lengthRandomness,widthRatio,widthReduction,
                    branchAngle,angleSpread,branchChance1,branchChance2,branchChance3,vertexCount,blue,levels,colorChance,fql,fxyz);
            AppData.surfaceView = mGLview;
            // The surface view is set first so it fills the window; the text view added after it
            // draws on top, anchored to the bottom end corner by its gravity.
            setContentView(mGLview);
            addContentView(tv,lp);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rendering is cancelled only when the activity is really finishing, not when it is merely
        // stopped while hidden or recreated.
        if (isFinishing()) mGLview.cancelRender();
    }
}
