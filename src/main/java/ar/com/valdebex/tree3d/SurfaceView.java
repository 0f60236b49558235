package ar.com.valdebex.tree3d;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 view of the tree, and its own renderer. It creates the Tree3D from the
 * parameters, draws it (and the XYZ axes when asked) only when a frame is requested, and turns
 * the tree about its base while a finger drags on it.
 */
public class SurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    // Degrees the tree turns for each pixel dragged.
    private static final float TOUCH_SCALE = 0.5f;

    // The view looks level at the middle of the default tree (trunk 1.0 high, 6 levels).
    private static final float CENTER_Y = 2.0f;
    private static final float EYE_Z = 6.5f;

    // Tree3D.draw hands the tree's turn alone to uMVMatrix. The normal goes through it, with
    // w = 0, for a simple diffuse light from the viewer's side (+Z), so the cylinders read as round.
    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;" +
            "uniform mat4 uMVMatrix;" +
            "attribute vec4 aPosition;" +
            "attribute vec3 aNormal;" +
            "attribute vec4 aColor;" +
            "varying vec4 vColor;" +
            "void main() {" +
            "  vec3 n = normalize((uMVMatrix * vec4(aNormal, 0.0)).xyz);" +
            "  float d = max(dot(n, vec3(0.36, 0.48, 0.8)), 0.0);" +
            "  vColor = vec4(aColor.rgb * (0.4 + 0.6 * d), aColor.a);" +
            "  gl_Position = uMVPMatrix * aPosition;" +
            "}";

    private final String fragmentShaderCode =
            "precision mediump float;" +
            "varying vec4 vColor;" +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";

    private final Tree3D tree;
    private final float blue;
    private final boolean fxyz;
    private AxisXYZ axis = null;

    private int program;
    private int mvpHandle, mvHandle, posHandle, nrmHandle, colHandle;
    private final float[] mvpMatrix = new float[16];

    private float previousX, previousY;

    public SurfaceView(Context context, int lengthRatio, int lengthFluctuation, int lengthRandomness,
                       int widthRatio, int widthReduction, int branchAngle, int angleSpread,
                       int branchChance1, int branchChance2, int branchChance3, int vertexCount,
                       int blue, int levels, int colorChance, boolean fql, boolean fxyz) {
        super(context);
        // Blue 0% gives a white background, 100% a pure blue one.
        this.blue = blue / 100.0f;
        this.fxyz = fxyz;

        // Tree3D allocates its buffers and starts its own modelling task; colorChance is Flowers.
        tree = new Tree3D(0, 0, 0, lengthRatio, lengthFluctuation, lengthRandomness, widthRatio, widthReduction,
                branchAngle, angleSpread, branchChance1, branchChance2, branchChance3, vertexCount, levels,
                colorChance, fql, null, null, null);

        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn when asked: by the modelling task and by a drag.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        GLES20.glClearColor(1 - blue, 1 - blue, 1, 1);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);

        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, AxisXYZ.loadShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode));
        GLES20.glAttachShader(program, AxisXYZ.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode));
        GLES20.glLinkProgram(program);

        mvpHandle = GLES20.glGetUniformLocation(program, "uMVPMatrix");
        mvHandle = GLES20.glGetUniformLocation(program, "uMVMatrix");
        posHandle = GLES20.glGetAttribLocation(program, "aPosition");
        nrmHandle = GLES20.glGetAttribLocation(program, "aNormal");
        colHandle = GLES20.glGetAttribLocation(program, "aColor");

        // AxisXYZ makes GL calls, so it is created here, on the GL thread.
        if (fxyz) axis = new AxisXYZ(1.0f, 3.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        // The narrower side of the screen gets the same view angle, so the tree fits either way up.
        float[] projection = new float[16];
        float[] view = new float[16];
        float ratio = (float) width / height;
        if (ratio < 1)
            Matrix.frustumM(projection, 0, -1, 1, -1 / ratio, 1 / ratio, 2, 20);
        else
            Matrix.frustumM(projection, 0, -ratio, ratio, -1, 1, 2, 20);
        Matrix.setLookAtM(view, 0, 0, CENTER_Y, EYE_Z, 0, CENTER_Y, 0, 0, 1, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projection, 0, view, 0);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        GLES20.glUseProgram(program);
        GLES20.glEnableVertexAttribArray(posHandle);
        GLES20.glEnableVertexAttribArray(nrmHandle);
        GLES20.glEnableVertexAttribArray(colHandle);
        tree.draw(mvpMatrix, mvpHandle, mvHandle, posHandle, nrmHandle, colHandle);
        GLES20.glDisableVertexAttribArray(posHandle);
        GLES20.glDisableVertexAttribArray(nrmHandle);
        GLES20.glDisableVertexAttribArray(colHandle);

        if (axis != null) axis.draw(mvpMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        float y = e.getY();
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // A horizontal drag turns the tree about Y, a vertical one about X.
            tree.rotateSelf((y - previousY) * TOUCH_SCALE, (x - previousX) * TOUCH_SCALE, 0);
            requestRender();
        }
        previousX = x;
        previousY = y;
        return true;
    }

    /**
     * Stops a modelling still running; the message then gives the triangles of the part built.
     */
    public void cancelRender() {
        tree.cancelModel();
    }
}
