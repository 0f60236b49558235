package ar.com.valdebex.tree3d;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test shadow of GLES20 that records what reaches the screen: the clear colour, each
 * glDrawArrays as "mode first count", and each matrix handed to a uniform.
 */
@Implements(GLES20.class)
public class RecordingGLES20 {

    static float[] clearColor;
    static final List<String> draws = new ArrayList<>();
    static final List<float[]> matrices = new ArrayList<>();

    static float[] lastMatrix() {
        return matrices.get(matrices.size() - 1);
    }

    static void reset() {
        clearColor = null;
        draws.clear();
        matrices.clear();
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        clearColor = new float[] {red, green, blue, alpha};
    }

    @Implementation
    protected static void glDrawArrays(int mode, int first, int count) {
        draws.add(mode + " " + first + " " + count);
    }

    @Implementation
    protected static void glUniformMatrix4fv(int location, int count, boolean transpose, float[] value, int offset) {
        matrices.add(Arrays.copyOfRange(value, offset, offset + 16));
    }
}
