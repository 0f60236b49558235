package ar.com.valdebex.tree3d;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the X, Y and Z axes in red, green and blue. Each axis is a shaft from the origin plus a
 * four-stroke arrowhead at its tip, scaled by pLong.
 */
public class AxisXYZ {
    private final FloatBuffer vertexBuffer;
    private final int mProgram;
    private int mPositionHandle;
    private final int mColorHandle;
    private final int mMVPMatrixHandle;

    private final String vertexShaderCode =
            "uniform mat4 uMVPMatrix;"+
            "attribute vec4 vPosition;" +
            "void main() {" +
            "  gl_Position = uMVPMatrix * vPosition;" +
            "}";

    private final String fragmentShaderCode =
            "precision mediump float;" +
            "uniform vec4 vColor;" +
            "void main() {" +
            "  gl_FragColor = vColor;" +
            "}";

    final int COORDS_PER_VERTEX = 3;
    /**
     * 30 vertices in three blocks of 10, one block per axis. Taken in pairs for GL_LINES, each
     * block gives a shaft and four tip-to-barb strokes. draw() splits the array into equal thirds,
     * so every block must keep exactly 10 vertices.
     */
    private final float[] xyzCoords = {
            0.0f,0.0f,0.0f, // x = 0..1
            1.0f,0.0f,0.0f,
            1.0f,0.0f,0.0f,
            0.975f,0.0125f,0.0f,
            1.0f,0.0f,0.0f,
            0.975f,-0.0125f,0.0f,
            1.0f,0.0f,0.0f,
            0.975f,0.0f,0.0125f,
            1.0f,0.0f,0.0f,
            0.975f,0.0f,-0.0125f,

            0.0f,0.0f,0.0f, // y = 0..1
            0.0f,1.0f,0.0f,
            0.0f,1.0f,0.0f,
            0.0125f,0.975f,0.0f,
            0.0f,1.0f,0.0f,
            -0.0125f,0.975f,0.0f,
            0.0f,1.0f,0.0f,
            0.0f,0.975f,0.0125f,
            0.0f,1.0f,0.0f,
            0.0f,0.975f,-0.0125f,

            0.0f,0.0f,0.0f, // z = 0..1
            0.0f,0.0f,1.0f,
            0.0f,0.0f,1.0f,
            0.0125f,0.0f,0.975f,
            0.0f,0.0f,1.0f,
            -0.0125f,0.0f,0.975f,
            0.0f,0.0f,1.0f,
            0.0f,0.0125f,0.975f,
            0.0f,0.0f,1.0f,
            0.0f,-0.0125f,0.975f,


    };


    // Set color with red, green, blue, alpha related with x, y, z
    private final float[] colorX = { 0.75f, 0.0f, 0.0f, 1.0f };
    private final float[] colorY = { 0.00f, 0.75f, 0.0f, 1.0f };
    private final float[] colorZ = { 0.00f, 0.0f, 0.75f, 1.0f };

    /**
     * Makes GL calls, so it must run on the thread that owns a current GL context.
     */
    public AxisXYZ(float pLong,float pWidth) {


        // Scales every component in place. The array is per instance, so each object is scaled
        // exactly once.
        for (int i=0; i < xyzCoords.length; i=i+3) {
            xyzCoords[i]= xyzCoords[i]*pLong; // Long
            xyzCoords[i+1]= xyzCoords[i+1]*pLong; // Long
            xyzCoords[i+2]= xyzCoords[i+2]*pLong; // Long
        }


        // initialize vertex byte buffer for shape coordinates
        ByteBuffer bb = ByteBuffer.allocateDirect(
                // (# of coordinate values * 4 bytes per float)
                xyzCoords.length * Float.SIZE / Byte.SIZE);
        // use the device hardware's native byte order
        bb.order(ByteOrder.nativeOrder());

        // create a floating point buffer from the ByteBuffer
        vertexBuffer = bb.asFloatBuffer();
        // add the coordinates to the FloatBuffer
        vertexBuffer.put(xyzCoords);
        // set the buffer to read the first coordinate
        vertexBuffer.position(0);

        // prepare shaders and OpenGL program

        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER,
                vertexShaderCode);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                fragmentShaderCode);

        mProgram = GLES20.glCreateProgram();             // create empty OpenGL Program
        GLES20.glAttachShader(mProgram, vertexShader);   // add the vertex shader to program
        GLES20.glAttachShader(mProgram, fragmentShader); // add the fragment shader to program
        GLES20.glLinkProgram(mProgram);      // creates OpenGL program executables

        // Line width is global GL state set once here, not per draw, so any lines drawn later also
        // use it.
        GLES20.glLineWidth(pWidth);

        // Uniform locations are fixed once the program links, so they are looked up here once.
        mColorHandle = GLES20.glGetUniformLocation(mProgram, "vColor");
        mMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");}

    public void draw(float[] mvpMatrix) {
        // Add program to OpenGL environment
        GLES20.glUseProgram(mProgram);

        // Prepare the buffer for drawing
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        // Stride is 3 floats * 4 bytes = 12 bytes per vertex.
        GLES20.glVertexAttribPointer(mPositionHandle, COORDS_PER_VERTEX,
                GLES20.GL_FLOAT, false,
                COORDS_PER_VERTEX * 4, vertexBuffer);
        // Enable a handle to the vertex
        GLES20.glEnableVertexAttribArray(mPositionHandle);

        // Apply matrix transformation for camera
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mvpMatrix, 0);
        // Calculate total vertex count
        int vertexCount = xyzCoords.length / COORDS_PER_VERTEX;
        // Draw each axis
        GLES20.glUniform4fv(mColorHandle, 1, colorX, 0);
        // 30 vertices / 3 = 10 per axis: X uses 0..9, Y uses 10..19 and Z uses 20..29.
        GLES20.glDrawArrays(GLES20.GL_LINES, 0, vertexCount/3);
        GLES20.glUniform4fv(mColorHandle, 1, colorY, 0);
        GLES20.glDrawArrays(GLES20.GL_LINES, vertexCount/3, vertexCount/3);
        GLES20.glUniform4fv(mColorHandle, 1, colorZ, 0);
        GLES20.glDrawArrays(GLES20.GL_LINES, vertexCount*2/3, vertexCount/3);
        // Disable vertex array
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    /**
     * Compiles one shader stage and returns its handle for attaching to the program.
     */
    static int loadShader(int type, String shaderCode){
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
