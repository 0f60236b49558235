package ar.com.valdebex.tree3d;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;

/**
 * Trees modelled into the test's own buffers. Chances of 0 give every branch one child (the
 * third, which is forced), so a tree of levels L is a chain of L + 1 cylinders.
 */
@RunWith(RobolectricTestRunner.class)
public class Tree3DTest {

    private final PausedExecutorService executor = new PausedExecutorService();
    private final FloatBuffer v = FloatBuffer.allocate(3000 * 3);
    private final FloatBuffer n = FloatBuffer.allocate(3000 * 3);
    private final ByteBuffer c = ByteBuffer.allocate(3000 * 4);

    @Before
    public void holdModellingTasks() {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        AppData.context = RuntimeEnvironment.getApplication();
        AppData.tvMsg = new TextView(AppData.context);
    }

    @After
    public void releaseModellingTasks() {
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** A chain without randomness, of width 0.1 at the trunk, modelled to its end. */
    private Tree3D chain(float x, float y, float z, int length, int widthReduction, int angle, int vertexCount,
                         int levels, int colorChance, boolean fql) {
        v.clear();
        n.clear();
        c.clear();
        Tree3D tree = new Tree3D(x, y, z, length, 0, 0, 10, widthReduction, angle, 0, 0, 0, 0, vertexCount, levels,
                colorChance, fql, v, n, c);
        executor.runAll();
        return tree;
    }

    @Test
    public void parametersOutOfRangeAreClamped() {
        // Levels 20 become 16, 100 sides 64, a width reduction of -30% 0 and an angle of 120 degrees 90.
        Tree3D tree = chain(0, 0, 0, 100, -30, 120, 100, 20, 100, false);

        // 17 cylinders of 132 strip vertices, a cap of 66 on the trunk and the tip, less the first repeat.
        assertEquals(17 * 132 + 2 * 66 - 1, tree.getVertexCount());
        // The first branch (vertices 197 to 328) lies across the top of the trunk, radius 0.1.
        for (int i = 197; i < 329; i++) assertEquals(1, v.get(3 * i + 1), 0.1f + 1e-5f);
        // Flowers at 100%: the tip is lilac.
        int last = tree.getVertexCount() - 1;
        assertEquals((byte) 150, c.get(4 * last));
        assertEquals((byte) 100, c.get(4 * last + 1));
        assertEquals((byte) 255, c.get(4 * last + 2));

        // Fewer than 2 sides become 2: a post of 8 strip vertices, less the first repeat.
        assertEquals(7, chain(0, 0, 0, 100, 0, 0, 1, 0, 0, false).getVertexCount());
    }

    @Test
    public void fastModeGivesTwoSidesAtTheTipsRisingToTheVertexCountAtTheTrunk() {
        Tree3D tree = chain(0, 0, 0, 100, 0, 30, 10, 4, 0, true);

        // 10, 8, 6, 4 and 2 sides from the trunk to the tip: 2n + 4 strip vertices each, and the
        // trunk's cap of 12 less the first repeat; 2 sides have no cap.
        assertEquals((24 + 12 - 1) + 20 + 16 + 12 + 8, tree.getVertexCount());
    }

    @Test
    public void theTrunkStartsAtTheBasePointAndPointsUpWithLengthOverAHundred() {
        // A post (levels 0) narrowing to a point (width reduction 100%), so its top is not extended.
        Tree3D tree = chain(1, 2, 3, 150, 100, 0, 8, 0, 0, false);

        for (int i = 0; i < tree.getVertexCount(); i++) {
            float y = v.get(3 * i + 1);
            float fromAxis = (float) Math.hypot(v.get(3 * i) - 1, v.get(3 * i + 2) - 3);
            if (y > 2.5f) {
                assertEquals(3.5f, y, 1e-5f);
                assertEquals(0, fromAxis, 1e-5f);
            } else {
                assertEquals(2, y, 1e-5f);
                assertEquals(0.1f, fromAxis, 1e-5f);
            }
        }
    }
}
