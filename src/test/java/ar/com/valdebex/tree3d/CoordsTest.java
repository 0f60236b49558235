/*
 * Checks the Coords helpers under Robolectric. It covers the polar round trip, the direction in
 * which the azimuth turns about Y, how Transform treats a point and a direction, and Normalize on
 * an ordinary vector and on a zero one. Each test feeds literal inputs and compares them with
 * values worked out by hand, within small tolerances.
 */
package ar.com.valdebex.tree3d;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class CoordsTest {

    private static float[] polar(float x, float y, float z) {
        // Filled with -1, so a result of zero, as for the origin, shows that CartesianToPolar
        // really wrote each slot.
        float[] polar = {-1, -1, -1};
        Coords.CartesianToPolar(polar, x, y, z);
        return polar;
    }

    @Test
    public void polarToCartesianTakesRadiansAndCartesianToPolarGivesDegreesBack() {
        float[] xyz = new float[3];
        // Angles go in as radians: radius 2, polar angle 30 degrees from +Y and azimuth pi give x
        // = 2 sin30 cos180 = -1, y = 2 cos30 = sqrt 3 and z = 0.
        Coords.PolarToCartesian(xyz, 2, (float) Math.toRadians(30), (float) Math.PI);

        assertArrayEquals(new float[] {-1, (float) Math.sqrt(3), 0}, xyz, 1e-5f);
        // On the way back the angles come out in degrees, 30 and 180, not in radians.
        assertArrayEquals(new float[] {2, 30, 180}, polar(xyz[0], xyz[1], xyz[2]), 1e-4f);
    }

    @Test
    public void azimuthGrowsFromXTowardMinusZAndTheOriginIsAllZero() {
        assertArrayEquals(new float[] {1, 90, 0}, polar(1, 0, 0), 1e-4f);
        // Azimuth 90 lies at -Z and 270 at +Z, so it grows from +X toward -Z, and (1, 0, 1) sits
        // at 315 with radius sqrt 2.
        assertArrayEquals(new float[] {1, 90, 90}, polar(0, 0, -1), 1e-4f);
        assertArrayEquals(new float[] {1, 90, 270}, polar(0, 0, 1), 1e-4f);
        assertArrayEquals(new float[] {(float) Math.sqrt(2), 90, 315}, polar(1, 0, 1), 1e-4f);
        // Along +Y the polar angle is 0 and the azimuth is taken as 0. At the origin every slot,
        // radius included, is exactly 0 rather than NaN.
        assertArrayEquals(new float[] {1, 0, 0}, polar(0, 1, 0), 1e-4f);
        assertArrayEquals(new float[] {0, 0, 0}, polar(0, 0, 0), 0);
    }

    @Test
    public void transformMovesAPointButNotADirection() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // A translation of 5 along X: Transform with true applies it to the point, and with false
        // leaves it out, so the direction keeps (1, 2, 3).
        Matrix.translateM(m, 0, 5, 0, 0);
        float[] point = {1, 2, 3};
        float[] direction = {1, 2, 3};

        Coords.Transform(point, m, true);
        Coords.Transform(direction, m, false);

        assertArrayEquals(new float[] {6, 2, 3}, point, 1e-6f);
        assertArrayEquals(new float[] {1, 2, 3}, direction, 1e-6f);
    }

    @Test
    public void normalizeGivesAUnitVectorAndLeavesAZeroVectorZero() {
        float[] v = {3, 0, 4};
        float[] zero = {0, 0, 0};

        Coords.Normalize(v);
        // A vector of length 0 stays all zero instead of being divided by its length.
        Coords.Normalize(zero);

        assertArrayEquals(new float[] {0.6f, 0, 0.8f}, v, 1e-6f);
        assertArrayEquals(new float[] {0, 0, 0}, zero, 0);
    }
}
