/*
 * Static geometry helpers built on android.opengl.Matrix. They build a rotation matrix about a
 * pivot, convert between Cartesian and polar coordinates with Y as the polar axis, transform a
 * point or direction by a 4x4 matrix, and normalize a vector in place, always writing into arrays
 * the caller supplies.
 */
package ar.com.valdebex.tree3d;

import android.opengl.Matrix;

public class Coords {
    // Create a rotation around a pivot
    public static void rotatePivot(float[] m, float rotX,float rotY,float rotZ,float pvtX,float pvtY,float pvtZ) {
        // Matrix.translateM and rotateM post-multiply, so a point is shifted by minus the pivot,
        // rotated about X, Y, then Z (degrees), and shifted back; 90 about Z with pivot (1,0,0)
        // takes (2,0,0) to (1,1,0).
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, pvtX, pvtY, pvtZ);
        if (rotZ != 0.0f) Matrix.rotateM(m, 0, rotZ, 0.0f, 0.0f, 1.0f);
        if (rotY != 0.0f) Matrix.rotateM(m, 0, rotY , 0.0f, 1.0f,  0.0f);
        if (rotX != 0.0f) Matrix.rotateM(m, 0, rotX, 1.0f, 0.0f,  0.0f);
        Matrix.translateM(m, 0, -pvtX, -pvtY, -pvtZ);
    }
    // Transform Polar(r,inclination,azimuth) to Cartesian(x,y,z)
    public static void PolarToCartesian(float[] cartesianCoords, float r,float inclination,float azimuth) {
        float x,y,z;
        // Inclination is measured from +Y and azimuth from +X in the XZ plane, both in radians
        // here; r=2, inclination=PI/2, azimuth=0 gives (2,0,0).
        x=(float)(r*Math.sin(inclination)*Math.cos(azimuth));
        y=(float)(r*Math.cos(inclination));
        z=(float)(r*Math.sin(inclination)*Math.sin(azimuth));
        cartesianCoords[0] = x;
        cartesianCoords[1] = y;
        cartesianCoords[2] = z;
    }
    // Transform  Cartesian(x,y,z) to Polar(r,inclination,azimuth) in Degrees
    public static void CartesianToPolar(float[] polarCoords, float x,float y,float z) {
        float r,inclination,azimuth;
        r=Matrix.length(x,y,z);
        // acos(y/r) would divide by zero, so all three outputs become zero.
        if (r == 0) {
            polarCoords[0] = 0.0f;
            polarCoords[1] = 0.0f;
            polarCoords[2] = 0.0f;
        } else {
            inclination=(float)Math.acos(y/r);
            if (x == 0) {
                if  (z >  0) azimuth= (float) (3.0f*Math.PI/2.0f);
                else if (z == 0) azimuth=0.0f;
                else azimuth=(float) (Math.PI/2.0f);
            } else {
                // For x < 0, adding PI moves the angle to the other half-plane; x=1, z=1 gives
                // -PI/4, which the wrap below turns into 315 degrees.
                if (x > 0) azimuth=(float) (-Math.atan(z/x));
                else azimuth=(float) (-Math.atan(z/x)+Math.PI);
            }
            if (azimuth < 0) azimuth=azimuth+2.0f*(float)Math.PI;
            inclination=(float)Math.toDegrees(inclination);
            azimuth=(float)Math.toDegrees(azimuth);
            polarCoords[0] = r;
            polarCoords[1] = inclination;
            polarCoords[2] = azimuth;
        }
    }
    // Transform one vector
    public static void Transform(float[] v,float[] m, boolean fPoint) {
        float vAux1[]={0.0f,0.0f,0.0f,0.0f};
        float vAux2[]={0.0f,0.0f,0.0f,0.0f};
        vAux1[0]=v[0]; vAux1[1]=v[1];vAux1[2]=v[2]; // To Homogeneal
        // With w=1 the matrix translation applies; with w=0 only rotation and scale do, as
        // directions need.
        if (fPoint) vAux1[3]=1.0f; else vAux1[3]=0.0f; // If it's vector does not move
        Matrix.multiplyMV(vAux2,0, m, 0,vAux1,0); // Multiply Matrix and vector
        v[0]=vAux2[0];v[1]=vAux2[1];v[2]=vAux2[2]; // To Cartesian
    }
    // Normalize vector
    public static void Normalize(float[] v) {
        float l;
        l = Matrix.length(v[0], v[1], v[2]);
        // A zero vector stays zero instead of being divided by zero.
        if (l == 0) l = 1.0f;
        v[0] = v[0] / l;
        v[1] = v[1] / l;
        v[2] = v[2] / l;
    }
}
