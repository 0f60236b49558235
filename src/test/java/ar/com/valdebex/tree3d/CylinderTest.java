/*
 * Checks Cylinder's triangle-strip geometry under Robolectric with the RecordingGLES20 shadow,
 * which records each matrix handed to a uniform, so draw can be checked without a GL context. The
 * tests cover the strip vertex count, how a cylinder fills its own buffers or appends to shared
 * ones, the empty result of zero height, and the two ways of turning: baked into the vertices, or
 * kept in the matrix used at draw time.
 */
package ar.com.valdebex.tree3d;

import android.graphics.Color;
import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class CylinderTest {

    /** A cylinder of 6 sides and radius 0.5 standing on (x, y, z), one high. */
    private static Cylinder standing(float x, float y, float z, boolean caps, FloatBuffer v, FloatBuffer n, ByteBuffer c) {
        // The axis runs from the base (x, y, z) to the top (x, y + 1, z), with both radii 0.5.
        // Null buffers make the cylinder allocate its own.
        return new Cylinder(6, x, y, z, x, y + 1, z, 0.5f, 0.5f, Color.GREEN, caps, caps, v, n, c);
    }

    private static float[] at(FloatBuffer buffer, int vertex) {
        // Reads the three floats of one vertex by absolute index, so the buffer's position is left
        // where it is.
        return new float[] {buffer.get(3 * vertex), buffer.get(3 * vertex + 1), buffer.get(3 * vertex + 2)};
    }

    @Test
    public void stripVertexCountWithAndWithoutCaps() {
        // With 6 sides the side strip alone takes 16 vertices and each cap adds 8: 16 + 8 + 8 =
        // 32.
        assertEquals(32, Cylinder.calculateVertexCountGL_STRIP(6, true, true));
        assertEquals(16, Cylinder.calculateVertexCountGL_STRIP(6, false, false));
        // A cap of an odd count is rounded up to even.
        assertEquals(22, Cylinder.calculateVertexCountGL_STRIP(5, true, false));
        assertEquals(22, Cylinder.calculateVertexCountGL_STRIP(5, false, true));
        // Fewer than 3 sides: no caps.
        assertEquals(8, Cylinder.calculateVertexCountGL_STRIP(2, true, true));
    }

    @Test
    public void ownBuffersSkipTheLeadingRepeatAndSharedBuffersAppendTheFullCount() {
        Cylinder own = standing(0, 0, 0, true, null, null, null);
        // Its own buffers hold 31 vertices, one fewer than the count of 32, because a lone strip
        // needs no leading repeat. The position is left at the end of that data, 31 * 3 floats.
        assertEquals(31, own.getVertexCount());
        assertEquals(31 * 3, own.getVertexBuffer().position());

        FloatBuffer v = FloatBuffer.allocate(64 * 3);
        FloatBuffer n = FloatBuffer.allocate(64 * 3);
        ByteBuffer c = ByteBuffer.allocate(64 * 4);
        standing(0, 0, 0, true, v, n, c);
        Cylinder second = standing(0, 1, 0, true, v, n, c);

        assertEquals(32, second.getVertexCount());
        // Appended together, 31 vertices for the first cylinder and 32 for the second fill 63, at
        // 3 floats each in the vertex buffer and 4 bytes each in the colour buffer.
        assertEquals(63 * 3, v.position());
        assertEquals(63 * 4, c.position());
        // The second starts with a repeat of its first vertex, a zero-area join.
        assertArrayEquals(at(v, 31), at(v, 32), 0);
    }

    @Test
    public void zeroHeightBuildsNothing() {
        // Base and top are the same point, so the cylinder's length is 0.
        Cylinder flat = new Cylinder(6, 1, 1, 1, 1, 1, 1, 0.5f, 0.5f, Color.GREEN, true, true, null, null, null);

        assertEquals(0, flat.getVertexCount());
        assertNull(flat.getVertexBuffer());
    }

    @Test
    public void rotatePivotBakesTheTurnWithFChangeAndElseOnlyTurnsTheDrawMatrix() {
        // Vertex 0 is on the top ring at angle 0, (0, 1, 0.5), with normal (0, 0, 1).
        Cylinder baked = standing(0, 0, 0, false, null, null, null);
        // Turns 90 degrees about X around the pivot (0, 0, 0). The last argument true writes the
        // turn into the vertex and normal buffers.
        baked.rotatePivot(90, 0, 0, 0, 0, 0, true);
        // 90 degrees about X: (x, y, z) becomes (x, -z, y).
        assertArrayEquals(new float[] {0, -0.5f, 1}, at(baked.getVertexBuffer(), 0), 1e-6f);
        // The normal (0, 0, 1) turns with its vertex, to (0, -1, 0).
        assertArrayEquals(new float[] {0, -1, 0}, at(baked.getNormalBuffer(), 0), 1e-6f);

        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        Cylinder turned = standing(1, 2, 3, false, null, null, null);
        // With false the buffer keeps the standing position, (1, 2, 3) plus (0, 1, 0.5), and only
        // the draw matrix carries the turn.
        turned.rotatePivot(90, 0, 0, 1, 2, 3, false);
        assertArrayEquals(new float[] {1, 3, 3.5f}, at(turned.getVertexBuffer(), 0), 1e-6f);
        // Because the identity is passed in, the last matrix recorded holds only the cylinder's
        // own turn about its pivot.
        turned.draw(identity, 1, 2, 3, 4, 5);
        float[] top = new float[4];
        // The axis point (1, 3, 3), one above the base, turns 90 degrees about X around (1, 2, 3):
        // its offset (0, 1, 0) becomes (0, 0, 1), which gives (1, 2, 4).
        Matrix.multiplyMV(top, 0, RecordingGLES20.lastMatrix(), 0, new float[] {1, 3, 3, 1}, 0);
        assertArrayEquals(new float[] {1, 2, 4, 1}, top, 1e-6f);

        // addRotateSelf adds to the angles so far, about the cylinder's own base.
        Cylinder twice = standing(1, 2, 3, false, null, null, null);
        twice.addRotateSelf(45, 0, 0);
        // Two turns of 45 add up to 90, so the same top point lands on (1, 2, 4), as with the
        // single turn above.
        twice.addRotateSelf(45, 0, 0);
        twice.draw(identity, 1, 2, 3, 4, 5);
        Matrix.multiplyMV(top, 0, RecordingGLES20.lastMatrix(), 0, new float[] {1, 3, 3, 1}, 0);
        assertArrayEquals(new float[] {1, 2, 4, 1}, top, 1e-6f);
    }
}
