/*
 * Drives the draw screen end to end under Robolectric. Each test launches the parameter screen,
 * presses Draw and starts DrawActivity from the intent that Draw asked for. A paused executor
 * holds each modelling task until the test runs it, so messages and vertex counts can be checked
 * at fixed points. RecordingGLES20 records the clear colour, the draw calls and the uniform
 * matrices. No GL thread runs, so the renderer callbacks are called by hand on a 360 by 640
 * surface, and AppData carries the surface view and message line from the activity to the test.
 */
package ar.com.valdebex.tree3d;

import android.content.Intent;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static ar.com.valdebex.tree3d.ParamActivityTest.bar;
import static ar.com.valdebex.tree3d.ParamActivityTest.box;
import static ar.com.valdebex.tree3d.ParamActivityTest.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The draw screen, started by the parameter screen's Draw button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class DrawActivityTest {

    /**
     * The start of every message line; the count in brackets follows it.
     */
    private static final String COPYRIGHT = "© Valdebex";

    /**
     * AsyncTask work handed to this executor waits until runAll, so nothing models until a test
     * says so.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void holdModellingTasks() {
        // RecordingGLES20 keeps its lists in static fields, so each test starts from an empty
        // record as well as the paused executor.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        RecordingGLES20.reset();
    }

    @After
    public void releaseModellingTasks() {
        // Clears the override, so a later test is not left holding this test's paused executor.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Presses Draw and starts the activity that it asks for. */
    private static ActivityController<DrawActivity> draw(ParamActivity param) {
        ParamActivityTest.click(param, "Draw");
        Intent intent = shadowOf(param).getNextStartedActivity();
        // setup runs the lifecycle through resume, so AppData holds the surface view and the
        // message line when it returns.
        return Robolectric.buildActivity(DrawActivity.class, intent).setup();
    }

    /** Every branch gets its three children; the fast box is off. */
    private static ParamActivity fullTree(int levels) throws Exception {
        ParamActivity param = launch();
        // Chances of 100% on all three branch bars make every branch fork into three, so the
        // counts follow powers of 3.
        for (int id : new int[] {R.id.seekBar_FirstRandom, R.id.seekBar_SecondRandom, R.id.seekBar_ThirdRandom})
            bar(param, id).setProgress(100);
        bar(param, R.id.seekBar_Levels).setProgress(levels);
        box(param, R.id.checkBox_Quality).setChecked(false);
        return param;
    }

    private void modelToTheEnd() {
        // Runs the held modelling task to its end, then idles the main looper so its progress and
        // final messages reach the text view.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SurfaceView renderer() {
        SurfaceView view = AppData.surfaceView;
        // The callbacks are called directly: first the program and axes are built, then the
        // projection is set for a portrait 360 by 640 screen.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 360, 640);
        return view;
    }

    private static int drawnVertices(SurfaceView view) {
        RecordingGLES20.draws.clear();
        view.onDrawFrame(null);
        // The tree's strip is the first glDrawArrays of a frame, and the third field of that
        // record is its vertex count. The result is 0 when nothing has been drawn.
        return RecordingGLES20.draws.isEmpty() ? 0 : Integer.parseInt(RecordingGLES20.draws.get(0).split(" ")[2]);
    }

    /** Draws a frame; the tree's uniforms get its MVP matrix, then its model-view matrix. */
    private static float[][] frame(SurfaceView view) {
        RecordingGLES20.matrices.clear();
        view.onDrawFrame(null);
        // Matrices come in upload order, so index 0 is the tree's MVP and index 1 its model-view.
        return RecordingGLES20.matrices.toArray(new float[0][]);
    }

    private static float[] moved(float[] matrix, float x, float y, float z) {
        float[] result = new float[4];
        // Maps a point with w = 1 through a matrix, giving a homogeneous position to compare
        // before and after a drag.
        Matrix.multiplyMV(result, 0, matrix, 0, new float[] {x, y, z, 1}, 0);
        return result;
    }

    @Test
    public void drawScreenIsFullScreenWithTheSurfaceAndTheMessageOverIt() throws Exception {
        DrawActivity activity = draw(launch()).get();

        // The draw screen hides the action bar and sets the fullscreen flag. Its content holds
        // just the surface view, with the message line over it in the bottom end corner.
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertEquals(2, content.getChildCount());
        assertSame(AppData.surfaceView, content.getChildAt(0));
        assertSame(AppData.tvMsg, content.getChildAt(1));
        assertEquals(Gravity.BOTTOM | Gravity.END, AppData.tvMsg.getGravity());
    }

    @Test
    public void modellingShowsTheBranchesOnTheWayAndTheTrianglesAtTheEnd() throws Exception {
        // Seven levels of threefold branching give 1 + 3 + ... + 3^7 = 3280 branches, so the
        // message shows a branch count at 1000, 2000 and 3000.
        draw(fullTree(7));
        final List<String> shown = new ArrayList<>();
        AppData.tvMsg.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        // The watcher sees each text as it is set. The last one gives the triangles, which are the
        // strip's vertices less 2: 87479 - 2 = 87477.
        modelToTheEnd();

        // 3280 branches (levels 7 to 0) of 8 sides: 20 strip vertices each, a cap of 10 on the
        // trunk and on each of the 2187 tips, less the first repeat: 87479 vertices.
        assertEquals(Arrays.asList(COPYRIGHT + " [Branches:1000]", COPYRIGHT + " [Branches:2000]",
                COPYRIGHT + " [Branches:3000]", COPYRIGHT + " [Triangles:87477]"), shown);
    }

    @Test
    public void aTreeTooBigForMemoryShowsTheNoMemoryMessageAndNoModel() throws Exception {
        ParamActivity param = launch();
        bar(param, R.id.seekBar_Levels).setProgress(16);
        bar(param, R.id.seekBar_Quality).setProgress(62);
        // The branch chances keep their default of 70%.
        box(param, R.id.checkBox_Quality).setChecked(false);

        draw(param);

        // 64570081 branches of 64 sides: 11364334343 vertices of 28 bytes.
        String text = AppData.tvMsg.getText().toString();
        // The reported count is still the full threefold tree, (3^17 - 1) / 2 = 64570081, so the
        // memory check assumes that every branch forks. Each vertex takes 28 bytes: 12 for
        // position, 12 for normal and 4 for colour.
        assertTrue(text, text.startsWith("\n\nNot enough memory for this tree.\n\nBranches: 64570081\n"
                + "Memory needed: 303460MB\nMemory available: "));
        assertTrue(text, text.endsWith("MB\n\nLower the parameters (Levels/Quality)"));
        // No task reached the executor, so no modelling started.
        assertEquals(0, executor.runAll());

        // Levels 13: 420901271 vertices, so each 12-byte-per-vertex buffer passes 2 GB.
        bar(param, R.id.seekBar_Levels).setProgress(13);
        draw(param);
        text = AppData.tvMsg.getText().toString();
        // (3^14 - 1) / 2 = 2391484 branches, and 420901271 vertices at 28 bytes make 11239MB.
        assertTrue(text, text.contains("Branches: 2391484\nMemory needed: 11239MB\n"));
        assertEquals(0, executor.runAll());
    }

    @Test
    public void rendererDrawsTheTreeOverTheBlueBackgroundAndTheAxes() throws Exception {
        ParamActivity param = launch();
        bar(param, R.id.seekBar_Blue).setProgress(60);
        box(param, R.id.checkBox_xyz).setChecked(true);
        draw(param);
        modelToTheEnd();

        int vertices = drawnVertices(renderer());

        // Blue at 60% clears to (1 - 0.6, 1 - 0.6, 1) = (0.4, 0.4, 1).
        assertArrayEquals(new float[] {0.4f, 0.4f, 1, 1}, RecordingGLES20.clearColor, 1e-6f);
        // The final message counts the triangles of the one strip drawn, which are its vertices
        // less 2.
        assertEquals(COPYRIGHT + " [Triangles:" + (vertices - 2) + "]", AppData.tvMsg.getText().toString());
        // One strip draws the whole tree. The axes follow as three line draws of 10 vertices each,
        // starting at 0, 10 and 20.
        assertEquals(Arrays.asList(GLES20.GL_TRIANGLE_STRIP + " 0 " + vertices, GLES20.GL_LINES + " 0 10",
                GLES20.GL_LINES + " 10 10", GLES20.GL_LINES + " 20 10"), RecordingGLES20.draws);
    }

    @Test
    public void draggingTurnsTheTreeAboutItsBase() throws Exception {
        draw(launch());
        modelToTheEnd();
        SurfaceView view = renderer();
        // The tree's MVP before any drag.
        float[] before = frame(view)[0];

        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A move 60 pixels to the right, times the scale of 0.5, turns the tree 30 degrees about
        // Y.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 160, 100, 0));
        float[][] across = frame(view);
        // A further 60 pixels down turns it 30 degrees about X.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 160, 160, 0));
        float[] down = frame(view)[0];

        // Across: about Y, so the base and the trunk's axis stay and the rest turns.
        assertArrayEquals(moved(before, 0, 0, 0), moved(across[0], 0, 0, 0), 1e-4f);
        assertArrayEquals(moved(before, 0, 1, 0), moved(across[0], 0, 1, 0), 1e-4f);
        assertFalse(Arrays.equals(moved(before, 1, 0, 0), moved(across[0], 1, 0, 0)));
        // The model-view uniform, which lights the normals, holds that turn of 30 degrees alone.
        float[] normal = new float[4];
        Matrix.multiplyMV(normal, 0, across[1], 0, new float[] {1, 0, 0, 0}, 0);
        // Turning (1, 0, 0) by 30 degrees about Y gives (cos 30, 0, -sin 30).
        assertArrayEquals(new float[] {0.8660254f, 0, -0.5f, 0}, normal, 1e-4f);
        // Down: about X, so the trunk leans too, still on its base.
        assertArrayEquals(moved(before, 0, 0, 0), moved(down, 0, 0, 0), 1e-4f);
        assertFalse(Arrays.equals(moved(across[0], 0, 1, 0), moved(down, 0, 1, 0)));
    }

    @Test
    public void leavingTheDrawScreenStopsTheModellingAndGivesTheTrianglesBuilt() throws Exception {
        // This test lets AsyncTask run on real threads, so the model is built in the background
        // while the test polls.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Ten levels make (3^11 - 1) / 2 = 88573 branches.
        ActivityController<DrawActivity> controller = draw(fullTree(10));
        SurfaceView view = renderer();
        // Waits up to a minute, polling frames, until some vertices are drawn, so part of the tree
        // exists before the screen is left.
        long deadline = System.currentTimeMillis() + 60000;
        while (drawnVertices(view) == 0 && System.currentTimeMillis() < deadline) Thread.sleep(1);

        controller.get().finish();
        controller.pause().stop();
        // Idles the main looper until the final triangles message arrives, within the same
        // deadline.
        while (!AppData.tvMsg.getText().toString().contains("Triangles") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        // The whole tree (88573 branches) would have 2361959 vertices.
        int built = drawnVertices(view);
        // Fewer vertices than the whole tree shows that the task stopped early, yet the message
        // still counts the triangles of the part built.
        assertTrue(built > 0 && built < 2361959);
        assertEquals(COPYRIGHT + " [Triangles:" + (built - 2) + "]", AppData.tvMsg.getText().toString());
    }
}
