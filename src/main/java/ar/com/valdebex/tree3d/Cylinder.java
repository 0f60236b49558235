package ar.com.valdebex.tree3d;

import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A cylinder, or a truncated cone when rP differs from rT, written as triangle-strip data into
 * vertex, normal and color buffers that many instances can share. Each instance keeps its own
 * slice; geometry is baked at build time, and mActual adds a per-instance transform at draw time.
 */
public class Cylinder {
    /**
     * Starts at 0 so the first build with any nonzero count generates the template.
     */
    static private int VERTEX_PER_CIRCLE = 0; // Cantidad de vertices de cada circulo en cilindro.
    static private float cylCoords[]; // Coordenadas de los vertices del cilindro.
    static private int drawOrder[]; // Orden de los vertices.
    static private float cylNormals[]; // Normales de los vertices
    private static final int COORDS_PER_VERTEX = 3; // Cantidad de valores de cada vertice.
    private static final int VALUES_PER_COLOR = 4; // Cantidad de valores de cada color.

    private FloatBuffer vBuf;
    private FloatBuffer nBuf;
    private ByteBuffer cBuf;
    private volatile int vtxCount = 0; // Cantidad de vertices total.

    // Coordenadas originales.
    private float xOrig;
    private float yOrig;
    private float zOrig;
    private float axOrig; // Angulo X de rotacion original.
    private float ayOrig; // Angulo Y de rotacion original.
    private float azOrig; // Angulo Z de rotacion original.
    private int vxc; // Cantidad de vertices de cada circulo.
    // Matriz de transformacion actual.
    private float[] mActual = {0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f,
            0f, 0f, 0f, 0f};
    /**
     * These offsets count buffer elements, not vertices. Vertex and normal offsets count floats
     * (three per vertex), and color offsets count bytes (four per vertex). A cylinder starting at
     * vertex 10 of buffers kept in step has vtxFrom 30 and colFrom 40.
     */
    private int vtxFrom, vtxTo; // Desde y hasta de los vertices en el buffer.
    private int nrmFrom, nrmTo; // Desde y hasta de las normales en el buffer.
    private int colFrom, colTo; // Desde y hasta de los colores en el buffer.

    // Constructor.
    public Cylinder(float x, float y, float z, float h, float rP, float rT, float inc, float azm, int color, int vxcr, boolean top, boolean bottom, FloatBuffer vBuf, FloatBuffer nBuf, ByteBuffer cBuf) {
        // The boolean result is dropped, so a failed build shows only as getVertexCount()
        // returning 0.
        initGL_TRIANGLES_STRIP(x, y, z, h, rP, rT, inc, azm, color, vxcr, top, bottom, vBuf, nBuf, cBuf);
    }

    // Constructor.
    public Cylinder(int vxcr, float x0, float y0, float z0, float x1, float y1, float z1, float rP, float rT, int color, boolean top, boolean bottom, FloatBuffer vBuf, FloatBuffer nBuf, ByteBuffer cBuf) {
        // Builds from (x0, y0, z0) toward (x1, y1, z1). The three outputs of CartesianToPolar are
        // used as height, inclination and azimuth, in that order, and a height of 0 builds
        // nothing.
        float[] coord = {0f, 0f, 0f};

        Coords.CartesianToPolar(
                coord,
                x1 - x0,
                y1 - y0,
                z1 - z0
        );
        initGL_TRIANGLES_STRIP(x0, y0, z0, coord[0], rP, rT, coord[1], coord[2], color, vxcr, top, bottom, vBuf, nBuf, cBuf);
    }

    // Rota la estructura sobre un pivot determinado manteniendo la referencia del pivot.
    public void rotatePivot(float ax, float ay, float az, float xDist, float yDist, float zDist, boolean fChange) {
        // Coordenadas de rotacion.
        float[] m = {0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f};
        float[] v = {0f, 0f, 0f, 0f};
        float[] r = {0f, 0f, 0f, 0f};

        // Without fChange, m replaces mActual instead of composing with it, so each call must pass
        // the full rotation; addRotateSelf keeps the running totals for this. With fChange, m is
        // baked into this cylinder's slice of the buffers and mActual is left unchanged.
        Coords.rotatePivot(m, ax, ay, az, xDist, yDist, zDist);

        if (!fChange) {
            // Solo se actualiza la matriz actual.
            mActual = m.clone();
        } else {
            // Recalcula todas las coordenadas y se rota el cilindro.
            for (int i = vtxFrom; i < vtxTo; i += COORDS_PER_VERTEX) {
                // Rota el vertice.
                v[0] = vBuf.get(i);
                v[1] = vBuf.get(i + 1);
                v[2] = vBuf.get(i + 2);
                // w = 1 lets the translation part of m move the vertex. The normal below uses w =
                // 0, so only the rotation part applies.
                v[3] = 1f;
                Matrix.multiplyMV(
                        r, 0,
                        m, 0,
                        v, 0
                );
                vBuf.put(i, r[0]);
                vBuf.put(i + 1, r[1]);
                vBuf.put(i + 2, r[2]);

                // Rota la normal.
                v[0] = nBuf.get(i);
                // Normals use the same index i as vertices, which holds because they were written
                // at the vertex offsets. Cap and repeated vertices lie inside the slice and rotate
                // too.
                v[1] = nBuf.get(i + 1);
                v[2] = nBuf.get(i + 2);
                v[3] = 0f; // Solo rota.
                Matrix.multiplyMV(
                        r, 0,
                        m, 0,
                        v, 0
                );
                nBuf.put(i, r[0]);
                nBuf.put(i + 1, r[1]);
                nBuf.put(i + 2, r[2]);
            }
        }
    }

    // Rota la estructura sobre si misma agregandole determinado angulo a la rotacion original.
    public void addRotateSelf(float addAx, float addAy, float addAz) {
        // Java's float % keeps the sign of the left operand. 350 + 20 gives 10, while -30 stays
        // -30, so the angles stay inside (-360, 360).
        axOrig = (axOrig + addAx) % 360f;
        ayOrig = (ayOrig + addAy) % 360f;
        azOrig = (azOrig + addAz) % 360f;
        // The build position, the base centre, is passed as the pivot arguments.
        rotatePivot(axOrig, ayOrig, azOrig, xOrig, yOrig, zOrig, false);
    }

    // Calcula la cantidad de vertices que se utilizan para armar el buffer FloatBuffer de cada atributo.
    // Unicamente con el modo GLES20.GL_TRIANGLES.
    static public int calculateVertexCountGL_TRIANGLES(int verticesCylinder){
        final int TRIANGLES_PER_VERTEX = 4; // Triangulos por cada vertice del circulo.
        final int VERTEX_PER_TRIANGLE = 3; // Vertices de cada triangulo.

        // Four triangles of three unshared vertices per ring step: n = 8 gives 96.
        return verticesCylinder * VERTEX_PER_TRIANGLE * TRIANGLES_PER_VERTEX;
    }

    // Calcula la cantidad de vertices que se utilizan para armar el buffer FloatBuffer de cada atributo.
    // Unicamente con el modo GLES20.GL_TRIANGLE_STRIP.
    static public int calculateVertexCountGL_STRIP(int vtxc, boolean top, boolean bottom) {
        // The leading repeat is counted even at offset 0, where it is not written, so a buffer
        // sized from this count keeps one unused vertex at its end. Buffers shared by several
        // cylinders must hold the sum of their counts.
        final int VTX = 3;

        // The side is 2n + 2 template entries plus one leading and one trailing repeat. Each cap
        // adds n rounded up to even, plus its two repeats. n = 6 with both caps gives 16 + 8 + 8 =
        // 32, and n = 5 gives 14 + 8 + 8 = 30.
        int cnt = 4 + vtxc * 2;
        // Caps need at least three ring vertices. initGL_TRIANGLES_STRIP applies the same limit
        // with vxcr > 2.
        if (vtxc >= VTX) {
            if (top) {
                // Se agregan los de la tapa superior.
                cnt += vtxc + 2 + (vtxc % 2);
            }
            if (bottom) {
                // Se agregan los de la tapa inferior.
                cnt += (vtxc + 2) + (vtxc % 2);
            }
        }
        return cnt;
    }

    /**
     * Builds the shared unit template for the strip, with the top ring at y = 1 and the bottom
     * ring at y = 0, interleaved top, bottom, top, bottom. drawOrder runs 0 to 2n - 1, then 0, 1
     * to close the ring, so n = 4 gives 0 to 7, 0, 1 (ten entries).
     */
    private void calculateCylCoordsGL_TRIANGLES_STRIP(){
        final int FACE_QUANTITY = 2; // Caras de vertices de cada circulo.

        int counter;
        float i2PI;
        int cylCounter, drawCounter;
        float inc;

        // Creación de las coordenadas para la cara lateral del cilindro.
        cylCounter = drawCounter = 0;

        cylCoords = new float[VERTEX_PER_CIRCLE * FACE_QUANTITY * COORDS_PER_VERTEX];
        drawOrder = new int[VERTEX_PER_CIRCLE * FACE_QUANTITY + 2];
        cylNormals = new float[VERTEX_PER_CIRCLE * FACE_QUANTITY * COORDS_PER_VERTEX];

        for (counter = 0; counter < VERTEX_PER_CIRCLE; counter++) {
            inc = (float) (counter * 2f * Math.PI / VERTEX_PER_CIRCLE);

            // Generacion de la cara superior del cilindro.
            cylCoords[cylCounter] = (float) Math.sin(inc);
            cylCoords[(cylCounter + 1)] = 1f;
            cylCoords[(cylCounter + 2)] = (float) Math.cos(inc);
            // Side normals are horizontal and radial, copied from the ring position.
            cylNormals[cylCounter] = cylCoords[cylCounter];
            cylNormals[(cylCounter + 1)] = 0f;
            cylNormals[(cylCounter + 2)] = cylCoords[(cylCounter + 2)];
            drawOrder[drawCounter] = cylCounter / COORDS_PER_VERTEX;
            cylCounter += COORDS_PER_VERTEX; drawCounter += 1;

            // Generación de la cara inferior del cilindro.
            i2PI = (float) (counter * 2f * Math.PI / VERTEX_PER_CIRCLE + Math.PI / VERTEX_PER_CIRCLE);
            // The bottom ring is turned half a step, so every side triangle has its apex between
            // two vertices of the other ring. With n = 4, top vertices sit at 0, 90, 180 and 270
            // degrees and bottom ones at 45, 135, 225 and 315.
            cylCoords[cylCounter] = (float) Math.sin(i2PI);
            cylCoords[(cylCounter + 1)] = 0f;
            cylCoords[(cylCounter + 2)] = (float) Math.cos(i2PI);
            cylNormals[cylCounter] = cylCoords[cylCounter];
            cylNormals[(cylCounter + 1)] = 0f;
            cylNormals[(cylCounter + 2)] = cylCoords[(cylCounter + 2)];
            drawOrder[drawCounter] = cylCounter / COORDS_PER_VERTEX;
            cylCounter += COORDS_PER_VERTEX; drawCounter += 1;
        }

        // Cierre de la figura.
        drawOrder[drawCounter] = 0;
        drawOrder[(drawCounter + 1)] = 1;
    }

    private void calculateCylCoordsGL_TRIANGLES(){
        final int FACE_QUANTITY = 4; // Caras de vertices de cada circulo.

        int counter;
        int cylCounter, drawCounter, normalCounter;
        float inc;
        int index;

        // Creación de las coordenadas para las caras superior e inferior del cilindro.
        cylCounter = normalCounter = drawCounter = 0;

        cylCoords = new float[(VERTEX_PER_CIRCLE * FACE_QUANTITY / 2 + 2) * COORDS_PER_VERTEX];
        drawOrder = new int[VERTEX_PER_CIRCLE * FACE_QUANTITY / 2 + 2];
        cylNormals = new float[(VERTEX_PER_CIRCLE * FACE_QUANTITY / 2 + 2) * COORDS_PER_VERTEX];

        cylCoords[cylCounter] = 0f;
        cylCoords[1] = 1f;
        cylCoords[2] = 0f;
        cylCounter += COORDS_PER_VERTEX;
        cylCoords[cylCounter] = 0f;
        cylCoords[4] = 0f;
        cylCoords[5] = 0f;
        cylCounter += COORDS_PER_VERTEX;

        for (counter = 0; counter < VERTEX_PER_CIRCLE; counter++) {
            inc = (float) (counter * 2f * Math.PI / VERTEX_PER_CIRCLE);

            // Generacion de la cara superior del cilindro.
            cylCoords[cylCounter] = (float) Math.sin(inc);
            cylCoords[(cylCounter + 1)] = 1f;
            cylCoords[(cylCounter + 2)] = (float) Math.cos(inc);
            cylNormals[normalCounter] = 0f;
            cylNormals[normalCounter + 1] = 1f;
            cylNormals[normalCounter + 2] = 0f;
            normalCounter += COORDS_PER_VERTEX;
            drawOrder[drawCounter] = 0;
            drawOrder[drawCounter + 1] = cylCounter / COORDS_PER_VERTEX;
            if (counter == (VERTEX_PER_CIRCLE - 1)) {
                drawOrder[drawCounter + 2] = 2;
            } else {
                drawOrder[drawCounter + 2] = cylCounter / COORDS_PER_VERTEX + 2;
            }
            drawCounter += 3;
            cylCounter += COORDS_PER_VERTEX;

            // Generación de la cara inferior del cilindro.
            inc = (float) (counter * 2f * Math.PI / VERTEX_PER_CIRCLE - Math.PI / VERTEX_PER_CIRCLE);
            cylCoords[cylCounter] = (float) Math.sin(inc);
            cylCoords[(cylCounter + 1)] = 0f;
            cylCoords[(cylCounter + 2)] = (float) Math.cos(inc);
            cylNormals[normalCounter] = 0f;
            cylNormals[normalCounter + 1] = -1f;
            cylNormals[normalCounter + 2] = 0f;
            normalCounter += COORDS_PER_VERTEX;
            drawOrder[drawCounter] = 1;
            if (counter == (VERTEX_PER_CIRCLE - 1)) {
                drawOrder[drawCounter + 1] = 3;
            } else {
                drawOrder[drawCounter + 1] = cylCounter / COORDS_PER_VERTEX + 2;
            }
            drawOrder[drawCounter + 2] = cylCounter / COORDS_PER_VERTEX;
            drawCounter += 3;
            cylCounter += COORDS_PER_VERTEX;

            // Generación de la cara lateral del cilindro.
            // Triangulo uno.
            if (counter == 0) {
                drawOrder[drawCounter] = VERTEX_PER_CIRCLE * 2;
            } else {
                drawOrder[drawCounter] = cylCounter / COORDS_PER_VERTEX - 4;
            }
            drawOrder[drawCounter + 1] = cylCounter / COORDS_PER_VERTEX - 1;
            drawOrder[drawCounter + 2] = cylCounter / COORDS_PER_VERTEX - 2;
            index = drawOrder[drawCounter + 1] * COORDS_PER_VERTEX;
            cylNormals[normalCounter] = cylCoords[index];
            cylNormals[normalCounter + 1] = 0f;
            cylNormals[normalCounter + 2] = cylCoords[index + 2];
            normalCounter += COORDS_PER_VERTEX;
            drawCounter += 3;

            // Triangulo dos.
            if (counter == (VERTEX_PER_CIRCLE - 1)) {
                drawOrder[drawCounter] = 3;
            } else {
                drawOrder[drawCounter] = cylCounter / COORDS_PER_VERTEX + 1;
            }
            drawOrder[drawCounter + 1] = cylCounter / COORDS_PER_VERTEX - 2;
            drawOrder[drawCounter + 2] = cylCounter / COORDS_PER_VERTEX - 1;
            index = drawOrder[drawCounter + 1] * COORDS_PER_VERTEX;
            cylNormals[normalCounter] = cylCoords[index];
            cylNormals[normalCounter + 1] = 0f;
            cylNormals[normalCounter + 2] = cylCoords[index + 2];
            normalCounter += COORDS_PER_VERTEX;
            drawCounter += 3;

        }
    }

    /**
     * These return null when the build stopped for a zero height or a failed allocation.
     */
    public FloatBuffer getVertexBuffer(){return vBuf;}
    public ByteBuffer getColorBuffer(){return cBuf;}
    public FloatBuffer getNormalBuffer(){return nBuf;}
    public int getVertexCount(){return vtxCount;}
    /**
     * draw() uses this as the number of strip vertices read from vtxFrom onward.
     */
    public void setVertexCount(int vc){vtxCount = vc;}

    private boolean initGL_TRIANGLES(float x, float y, float z, // Posicion inicial.
                                    float h, float rP, float rT, // Altura, radios.
                                    float inc, float azm, // Inclinacion y Azimuth.
                                    int color, int vxcr, // Color y cantidad de vertices de cada circulo.
                                     FloatBuffer vertexBuffer, FloatBuffer normalBuffer, ByteBuffer colorBuffer){
        final int FACE_QUANTITY = 4; // Caras de vertices de cada circulo.

        float[] v0 = {0f, 0f, 0f};
        float[] v1 = {0f, 0f, 0f};
        float[] v2 = {0f, 0f, 0f};
        float[] n = {0f, 0f, 0f};
        float[] m = {0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f};
        float r;
        int cylCounter, normalCounter, colorCounter;
        byte red, green, blue, alpha;

        // Dimension del cilindro, si altura es cero no se representa.
        if (h == 0f){
            // No representa nada.
            return false;
        } else {
            // Se generan las variables estaticas en caso de cambiar el modelo del cilindro.
            if (VERTEX_PER_CIRCLE != vxcr){
                VERTEX_PER_CIRCLE = vxcr;
                calculateCylCoordsGL_TRIANGLES();
            }
        }

        // Configuracion de la cantidad de vertices y atributos.
        int VERTEX_COUNT = calculateVertexCountGL_TRIANGLES(vxcr);

        try {
            // Se crea el buffer de los vertices.
            if (vertexBuffer == null) {
                ByteBuffer buff = ByteBuffer.allocateDirect(VERTEX_COUNT * COORDS_PER_VERTEX * Float.SIZE / Byte.SIZE);
                buff.order(ByteOrder.nativeOrder());
                this.vBuf = buff.asFloatBuffer();
                this.vBuf.position(0);
            } else {
                this.vBuf = vertexBuffer;
            }

            // Se crea el buffer de las normales.
            if (normalBuffer == null) {
                ByteBuffer buff = ByteBuffer.allocateDirect(VERTEX_COUNT * COORDS_PER_VERTEX * Float.SIZE / Byte.SIZE);
                buff.order(ByteOrder.nativeOrder());
                this.nBuf = buff.asFloatBuffer();
                this.nBuf.position(0);
            } else {
                this.nBuf = normalBuffer;
            }

            // Se crea el buffer de los colores.
            if (colorBuffer == null) {
                ByteBuffer buff = ByteBuffer.allocateDirect(VERTEX_COUNT * VALUES_PER_COLOR * Byte.SIZE / Byte.SIZE);
                buff.order(ByteOrder.nativeOrder());
                this.cBuf = buff;
                this.cBuf.position(0);
            } else {
                this.cBuf = colorBuffer;
            }
        } catch (OutOfMemoryError e){
            this.vBuf = null;
            this.nBuf = null;
            this.cBuf = null;
            vtxCount = 0;
            return false;
        }

        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
        Matrix.rotateM(m, 0, azm, 0f, 1f, 0f);
        Matrix.rotateM(m, 0, -inc, 0f, 0f, 1f);

        // Color.
        red = (byte) Color.red(color);
        green = (byte) Color.green(color);
        blue = (byte) Color.blue(color);
        alpha = (byte) Color.alpha(color);

        // Posicion actual del buffer de vertices.
        vtxFrom = vBuf.position();
        // Posicion actual del buffer de normales.
        nrmFrom = nBuf.position();
        // Posicion actual del buffer de colores.
        colFrom = cBuf.position();

        cylCounter = vtxFrom;
        // Las normales se escriben en la misma posicion que los vertices.
        normalCounter = vtxFrom;
        colorCounter = colFrom;
        for (int i = 0; i < drawOrder.length; i += 3) {
            // Coordenadas del primer vertice en 3D.
            int index = drawOrder[i] * COORDS_PER_VERTEX;
            if (index % (COORDS_PER_VERTEX - 1) == 0) {
                r = rT;
            } else{
                r = rP;
            }
            v0[0] = cylCoords[index] * r;
            v0[1] = cylCoords[index + 1] * h;
            v0[2] = cylCoords[index + 2] * r;
            Coords.Transform(v0, m, true);

            // Coordenadas del segundo vertice en 3D.
            index = drawOrder[i + 1] * COORDS_PER_VERTEX;
            if (index % (COORDS_PER_VERTEX - 1) == 0) {
                r = rT;
            } else{
                r = rP;
            }
            v1[0] = cylCoords[index] * r;
            v1[1] = cylCoords[index + 1] * h;
            v1[2] = cylCoords[index + 2] * r;
            Coords.Transform(v1, m, true);

            // Coordenadas del tercer vertice en 3D.
            index = drawOrder[i + 2] * COORDS_PER_VERTEX;
            if (index % (COORDS_PER_VERTEX - 1) == 0) {
                r = rT;
            } else{
                r = rP;
            }
            v2[0] = cylCoords[index] * r;
            v2[1] = cylCoords[index + 1] * h;
            v2[2] = cylCoords[index + 2] * r;
            Coords.Transform(v2, m, true);

            // Normal.
            n[0] = cylNormals[i];
            n[1] = cylNormals[i + 1];
            n[2] = cylNormals[i + 2];
            Coords.Transform(n, m, false);

            // Normal al triangulo.
            nBuf.put(normalCounter, n[0]);
            nBuf.put((normalCounter + 1), n[1]);
            nBuf.put((normalCounter + 2), n[2]);
            nBuf.put((normalCounter + 3), n[0]);
            nBuf.put((normalCounter + 4), n[1]);
            nBuf.put((normalCounter + 5), n[2]);
            nBuf.put((normalCounter + 6), n[0]);
            nBuf.put((normalCounter + 7), n[1]);
            nBuf.put((normalCounter + 8), n[2]);

            // Triangulo.
            vBuf.put(cylCounter, v0[0]);
            vBuf.put((cylCounter + 1), v0[1]);
            vBuf.put((cylCounter + 2), v0[2]);
            vBuf.put((cylCounter + 3), v1[0]);
            vBuf.put((cylCounter + 4), v1[1]);
            vBuf.put((cylCounter + 5), v1[2]);
            vBuf.put((cylCounter + 6), v2[0]);
            vBuf.put((cylCounter + 7), v2[1]);
            vBuf.put((cylCounter + 8), v2[2]);

            // Por cada vertice del triangulo.
            for (int j = 0; j < 3; j++) {

                // Normal al vertice.
                nBuf.put(normalCounter, n[0]);
                nBuf.put((normalCounter + 1), n[1]);
                nBuf.put((normalCounter + 2), n[2]);
                normalCounter += COORDS_PER_VERTEX;

                // Color.
                cBuf.put(colorCounter, red);
                cBuf.put(colorCounter + 1, green);
                cBuf.put(colorCounter + 2, blue);
                cBuf.put(colorCounter + 3, alpha);
                colorCounter += VALUES_PER_COLOR;
                cylCounter += COORDS_PER_VERTEX;
            }
        }

        // Posicion actual del buffer de vertices.
        vtxTo = cylCounter;

        // Posicion actual del buffer de normales.
        nrmTo = normalCounter;

        // Posicion actual del buffer de colores.
        colTo = colorCounter;

        // Posiciones de los buffers.
        vBuf.position(vtxTo);
        nBuf.position(nrmTo);
        cBuf.position(colTo);

        // Coordenadas originales.
        xOrig = x;
        yOrig = y;
        zOrig = z;
        axOrig = 0.0f;
        ayOrig = 0.0f;
        azOrig = 0.0f;
        vxc = vxcr;

        // Matriz actual.
        Matrix.setIdentityM(mActual, 0);

        // Actualiza cantidad de vertices correspondientes al cilindro.
        vtxCount = (vtxTo - vtxFrom) / COORDS_PER_VERTEX;

        return true;
    }

    /**
     * Appends one cylinder at the buffers' current positions as a single strip section: the
     * staggered side, then the optional top and bottom caps. A null buffer is replaced by a new
     * direct buffer sized for this cylinder alone. It returns false without writing when h is 0,
     * leaving the fields null and vtxCount 0, and also when allocation fails.
     */
    private boolean initGL_TRIANGLES_STRIP(float x, float y, float z, // Posicion inicial.
                                    float h, float rP, float rT, // Altura, radios.
                                    float inc, float azm, // Inclinacion y Azimuth.
                                    int color, int vxcr, // Color y cantidad de vertices de cada circulo.
                                    boolean top, boolean bottom, // Genera las tapas superior e inferior.
                                    FloatBuffer vertexBuffer, FloatBuffer normalBuffer, ByteBuffer colorBuffer){
        float[] v0 = {0f, 0f, 0f};
        float[] n = {0f, 0f, 0f};
        float[] m = {0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f};
        float r;
        int cylCounter, normalCounter, colorCounter;
        byte red, green, blue, alpha;

        // Dimension del cilindro, si altura es cero no se representa.
        if (h == 0f){
            // No representa nada.
            return false;
        } else {
            // Se generan las variables estaticas en caso de cambiar el modelo del cilindro.
            if (VERTEX_PER_CIRCLE != vxcr){
                // The template arrays are static and keyed only by VERTEX_PER_CIRCLE. They are
                // reused while consecutive cylinders share a count and rebuilt when it changes.
                VERTEX_PER_CIRCLE = vxcr;
                calculateCylCoordsGL_TRIANGLES_STRIP();
            }
        }

        // Configuracion de la cantidad de vertices y atributos.
        int VERTEX_COUNT = calculateVertexCountGL_STRIP(vxcr, top, bottom);

        try {
            // Se crea el buffer de los vertices.
            if (vertexBuffer == null) {
                // At 12 bytes per vertex (three 4-byte floats), n = 6 with both caps needs 384
                // bytes here and 128 for colors. Native order lets GL read the values as written.
                ByteBuffer buff = ByteBuffer.allocateDirect(VERTEX_COUNT * COORDS_PER_VERTEX * Float.SIZE / Byte.SIZE);
                buff.order(ByteOrder.nativeOrder());
                this.vBuf = buff.asFloatBuffer();
                this.vBuf.position(0);
            } else {
                this.vBuf = vertexBuffer;
            }

            // Se crea el buffer de las normales.
            if (normalBuffer == null) {
                ByteBuffer buff = ByteBuffer.allocateDirect(VERTEX_COUNT * COORDS_PER_VERTEX * Float.SIZE / Byte.SIZE);
                buff.order(ByteOrder.nativeOrder());
                this.nBuf = buff.asFloatBuffer();
                this.nBuf.position(0);
            } else {
                this.nBuf = normalBuffer;
            }

            // Se crea el buffer de los colores.
            if (colorBuffer == null) {
                ByteBuffer buff = ByteBuffer.allocateDirect(VERTEX_COUNT * VALUES_PER_COLOR * Byte.SIZE / Byte.SIZE);
                buff.order(ByteOrder.nativeOrder());
                this.cBuf = buff;
                this.cBuf.position(0);
            } else {
                this.cBuf = colorBuffer;
            }
        } catch (OutOfMemoryError e){
            // All three fields are cleared, including buffers the caller passed in, and vtxCount 0
            // makes draw() skip this cylinder.
            this.vBuf = null;
            this.nBuf = null;
            this.cBuf = null;
            vtxCount = 0;
            return false;
        }

        // Applied to a vertex, the product acts right to left. It first tilts the local y axis by
        // -inc about z, then turns by azm about y, then moves to (x, y, z). Matrix.rotateM takes
        // degrees.
        Matrix.setIdentityM(m, 0);
        Matrix.translateM(m, 0, x, y, z);
        Matrix.rotateM(m, 0, azm, 0f, 1f, 0f);
        Matrix.rotateM(m, 0, -inc, 0f, 0f, 1f);

        // Color.
        red = (byte) Color.red(color);
        // Each cast keeps the low eight bits. A channel of 200 is stored as -56, and GL reads it
        // back as 200 because the color attribute is declared unsigned.
        green = (byte) Color.green(color);
        blue = (byte) Color.blue(color);
        alpha = (byte) Color.alpha(color);

        // Posicion actual del buffer de vertices.
        cylCounter = vtxFrom = vBuf.position();
        // Posicion actual del buffer de normales.
        nrmFrom = nBuf.position();
        // Las normales se escriben en la misma posicion que los vertices.
        normalCounter = vtxFrom;
        // Posicion actual del buffer de colores.
        colorCounter = colFrom = cBuf.position();

        // The side strip writes one vertex per drawOrder entry. On the first pass the vertex is
        // written twice when this cylinder does not start at offset 0. A repeated vertex in a
        // triangle strip gives zero-area triangles, so together with the previous shape's trailing
        // repeat, the join stays invisible when a shared buffer is drawn as one strip.
        for (int i = 0; i < drawOrder.length; i++) {
            // Coordenadas del primer vertice en 3D.
            int index = drawOrder[i] * COORDS_PER_VERTEX;
            // COORDS_PER_VERTEX - 1 is 2, and index is the template index times 3, so this tests
            // whether the template index is even. Even entries are the top ring (y = 1) and take
            // rT, while odd entries are the bottom ring (y = 0) and take rP.
            if (index % (COORDS_PER_VERTEX - 1) == 0) {
                r = rT;
            } else{
                r = rP;
            }
            v0[0] = cylCoords[index] * r;
            // The template spans y = 0 to y = 1 at radius 1, so h and r stretch it to full size
            // before the transform.
            v0[1] = cylCoords[index + 1] * h;
            v0[2] = cylCoords[index + 2] * r;
            Coords.Transform(v0, m, true);
            // Con menos de 5 vertices por circulo la normal se escala por 6 / vxcr.
            if (vxcr < 5) {
                // vxcr 3 gives a factor of 2.0 and vxcr 4 gives 1.5, so these normals are longer
                // than unit length. From 5 up, the unit radial normal is used as is.
                n[0] = (cylNormals[index] * 6.0f) / vxcr;
                n[1] = (cylNormals[index + 1] * 6.0f) / vxcr;
                n[2] = (cylNormals[index + 2] * 6.0f) / vxcr;
            } else {
                n[0] = cylNormals[index];
                n[1] = cylNormals[index + 1];
                n[2] = cylNormals[index + 2];
            }

            // Normal.
            Coords.Transform(n, m, false);

            // Vertice.
            vBuf.put(cylCounter, v0[0]);
            vBuf.put((cylCounter + 1), v0[1]);
            vBuf.put((cylCounter + 2), v0[2]);

            // Normal.
            nBuf.put(normalCounter, n[0]);
            nBuf.put((normalCounter + 1), n[1]);
            nBuf.put((normalCounter + 2), n[2]);
            normalCounter += COORDS_PER_VERTEX;
            cylCounter += COORDS_PER_VERTEX;

            // Color.
            cBuf.put(colorCounter, red);
            cBuf.put(colorCounter + 1, green);
            cBuf.put(colorCounter + 2, blue);
            cBuf.put(colorCounter + 3, alpha);
            colorCounter += VALUES_PER_COLOR;

            // Si no es el inicio del buffer, se repite el primer vertice.
            if (vtxFrom != 0 && i == 0){
                // Vertice.
                vBuf.put(cylCounter, v0[0]);
                vBuf.put((cylCounter + 1), v0[1]);
                vBuf.put((cylCounter + 2), v0[2]);
                cylCounter += COORDS_PER_VERTEX;

                // Normal.
                nBuf.put(normalCounter, n[0]);
                nBuf.put((normalCounter + 1), n[1]);
                nBuf.put((normalCounter + 2), n[2]);
                normalCounter += COORDS_PER_VERTEX;

                // Color.
                cBuf.put(colorCounter, red);
                cBuf.put(colorCounter + 1, green);
                cBuf.put(colorCounter + 2, blue);
                cBuf.put(colorCounter + 3, alpha);
                colorCounter += VALUES_PER_COLOR;
            }
        }

        // El ultimo vertice.
        // Vertice.
        vBuf.put(cylCounter, v0[0]);
        vBuf.put((cylCounter + 1), v0[1]);
        vBuf.put((cylCounter + 2), v0[2]);

        // Normal.
        nBuf.put(normalCounter, n[0]);
        nBuf.put((normalCounter + 1), n[1]);
        nBuf.put((normalCounter + 2), n[2]);
        normalCounter += COORDS_PER_VERTEX;
        cylCounter += COORDS_PER_VERTEX;

        // Color.
        cBuf.put(colorCounter, red);
        cBuf.put(colorCounter + 1, green);
        cBuf.put(colorCounter + 2, blue);
        cBuf.put(colorCounter + 3, alpha);
        colorCounter += VALUES_PER_COLOR;

        // Coordenadas completas de tapar arriba del cilindro.
        if (top) {
            if (vxcr > 2) {
                // La coordenada y es hacia arriba.
                n[0] = 0;
                n[1] = 1;
                n[2] = 0;

                // Normal.
                Coords.Transform(n, m, false);

                // The top cap is a zigzag strip across the top ring, read back from side vertices
                // already in vBuf. For n = 6 it emits ring vertices 0, 0, 1, 5, 2, 4, 3, 3. That
                // covers the hexagon with four triangles, and the doubled ends only add zero-area
                // joins.
                for (int i = 0; i < vxcr; i += 2){
                    // Vertice.
                    // Si vtxFrom no es cero, el primer vertice esta repetido en vBuf.
                    int offSet = vtxFrom != 0 ? 1 : 0;

                    // Los primeros vértices de cada dupla.
                    int index = vtxFrom + COORDS_PER_VERTEX * (vxcr * 2 - i + offSet);
                    // Side positions hold template entries in order, so 2n - i walks the top ring
                    // backwards from the closing copy of vertex 0. With n = 6 and i = 2 it reads
                    // position 10, the top vertex at 300 degrees. offSet steps over the leading
                    // repeat.
                    v0[0] = vBuf.get(index);
                    v0[1] = vBuf.get(index + 1);
                    v0[2] = vBuf.get(index + 2);

                    // Primer vertice del triangulo.
                    vBuf.put(cylCounter, v0[0]);
                    vBuf.put((cylCounter + 1), v0[1]);
                    vBuf.put((cylCounter + 2), v0[2]);
                    cylCounter += COORDS_PER_VERTEX;

                    // Normal.
                    nBuf.put(normalCounter, n[0]);
                    nBuf.put((normalCounter + 1), n[1]);
                    nBuf.put((normalCounter + 2), n[2]);
                    normalCounter += COORDS_PER_VERTEX;

                    // Color.
                    cBuf.put(colorCounter, red);
                    cBuf.put(colorCounter + 1, green);
                    cBuf.put(colorCounter + 2, blue);
                    cBuf.put(colorCounter + 3, alpha);
                    colorCounter += VALUES_PER_COLOR;

                    // Repite el primer vertice si es el primero.
                    if (i == 0) {
                        // Vertice.
                        vBuf.put(cylCounter, v0[0]);
                        vBuf.put((cylCounter + 1), v0[1]);
                        vBuf.put((cylCounter + 2), v0[2]);
                        cylCounter += COORDS_PER_VERTEX;

                        // Normal.
                        nBuf.put(normalCounter, n[0]);
                        nBuf.put((normalCounter + 1), n[1]);
                        nBuf.put((normalCounter + 2), n[2]);
                        normalCounter += COORDS_PER_VERTEX;

                        // Color.
                        cBuf.put(colorCounter, red);
                        cBuf.put(colorCounter + 1, green);
                        cBuf.put(colorCounter + 2, blue);
                        cBuf.put(colorCounter + 3, alpha);
                        colorCounter += VALUES_PER_COLOR;
                    }

                    // i + 2 walks the top ring forwards. With n = 6 and i = 2 it reads position 4,
                    // top vertex 2 at 120 degrees. The caps copy positions that are already
                    // transformed, so the side must be written first and no transform is applied
                    // here.
                    index = vtxFrom + COORDS_PER_VERTEX * (i + offSet + 2);
                    v0[0] = vBuf.get(index);
                    v0[1] = vBuf.get(index + 1);
                    v0[2] = vBuf.get(index + 2);

                    // Segundo vertice del triangulo.
                    vBuf.put(cylCounter, v0[0]);
                    vBuf.put((cylCounter + 1), v0[1]);
                    vBuf.put((cylCounter + 2), v0[2]);
                    cylCounter += COORDS_PER_VERTEX;

                    // Normal.
                    nBuf.put(normalCounter, n[0]);
                    nBuf.put((normalCounter + 1), n[1]);
                    nBuf.put((normalCounter + 2), n[2]);
                    normalCounter += COORDS_PER_VERTEX;

                    // Color.
                    cBuf.put(colorCounter, red);
                    cBuf.put(colorCounter + 1, green);
                    cBuf.put(colorCounter + 2, blue);
                    cBuf.put(colorCounter + 3, alpha);
                    colorCounter += VALUES_PER_COLOR;
                }

                // Repite el ultimo vertice.
                // Vertice.
                vBuf.put(cylCounter, v0[0]);
                vBuf.put((cylCounter + 1), v0[1]);
                vBuf.put((cylCounter + 2), v0[2]);
                cylCounter += COORDS_PER_VERTEX;

                // Normal.
                nBuf.put(normalCounter, n[0]);
                nBuf.put((normalCounter + 1), n[1]);
                nBuf.put((normalCounter + 2), n[2]);
                normalCounter += COORDS_PER_VERTEX;

                // Color.
                cBuf.put(colorCounter, red);
                cBuf.put(colorCounter + 1, green);
                cBuf.put(colorCounter + 2, blue);
                cBuf.put(colorCounter + 3, alpha);
                colorCounter += VALUES_PER_COLOR;
            }
        }
        if (bottom) {
            if (vxcr > 2) {
                // La coordenada y es hacia abajo.
                n[0] = 0;
                n[1] = -1;
                n[2] = 0;

                // Normal.
                Coords.Transform(n, m, false);

                // The bottom cap reads the odd side positions (the bottom ring) in mirrored order.
                // For n = 6 it emits bottom vertices 0, 0, 5, 1, 4, 2, 3, 3, so each triangle
                // winds opposite to the matching top triangle.
                for (int i = 1; i < vxcr + 1; i += 2){
                    // Vertice.
                    int offSet = vtxFrom != 0 ? 1 : 0;

                    // Los primeros vértices de cada dupla.
                    int index = vtxFrom + COORDS_PER_VERTEX * (i + offSet);
                    // With n = 6 and i = 3 this reads position 3, bottom vertex 1. Its partner at
                    // 2n - i is position 9, bottom vertex 4.
                    v0[0] = vBuf.get(index);
                    v0[1] = vBuf.get(index + 1);
                    v0[2] = vBuf.get(index + 2);

                    // Primer vertice del triangulo.
                    vBuf.put(cylCounter, v0[0]);
                    vBuf.put((cylCounter + 1), v0[1]);
                    vBuf.put((cylCounter + 2), v0[2]);
                    cylCounter += COORDS_PER_VERTEX;

                    // Normal.
                    nBuf.put(normalCounter, n[0]);
                    nBuf.put((normalCounter + 1), n[1]);
                    nBuf.put((normalCounter + 2), n[2]);
                    normalCounter += COORDS_PER_VERTEX;

                    // Color.
                    cBuf.put(colorCounter, red);
                    cBuf.put(colorCounter + 1, green);
                    cBuf.put(colorCounter + 2, blue);
                    cBuf.put(colorCounter + 3, alpha);
                    colorCounter += VALUES_PER_COLOR;

                    // Repite el primer vertice si es el primero.
                    if (i == 1) {
                        // Vertice.
                        vBuf.put(cylCounter, v0[0]);
                        vBuf.put((cylCounter + 1), v0[1]);
                        vBuf.put((cylCounter + 2), v0[2]);
                        cylCounter += COORDS_PER_VERTEX;

                        // Normal.
                        nBuf.put(normalCounter, n[0]);
                        nBuf.put((normalCounter + 1), n[1]);
                        nBuf.put((normalCounter + 2), n[2]);
                        normalCounter += COORDS_PER_VERTEX;

                        // Color.
                        cBuf.put(colorCounter, red);
                        cBuf.put(colorCounter + 1, green);
                        cBuf.put(colorCounter + 2, blue);
                        cBuf.put(colorCounter + 3, alpha);
                        colorCounter += VALUES_PER_COLOR;
                    }

                    index = vtxFrom + COORDS_PER_VERTEX * (vxcr * 2 - i + offSet);
                    v0[0] = vBuf.get(index);
                    v0[1] = vBuf.get(index + 1);
                    v0[2] = vBuf.get(index + 2);

                    // Segundo vertice del triangulo.
                    vBuf.put(cylCounter, v0[0]);
                    vBuf.put((cylCounter + 1), v0[1]);
                    vBuf.put((cylCounter + 2), v0[2]);
                    cylCounter += COORDS_PER_VERTEX;

                    // Normal.
                    nBuf.put(normalCounter, n[0]);
                    nBuf.put((normalCounter + 1), n[1]);
                    nBuf.put((normalCounter + 2), n[2]);
                    normalCounter += COORDS_PER_VERTEX;

                    // Color.
                    cBuf.put(colorCounter, red);
                    cBuf.put(colorCounter + 1, green);
                    cBuf.put(colorCounter + 2, blue);
                    cBuf.put(colorCounter + 3, alpha);
                    colorCounter += VALUES_PER_COLOR;
                }

                // Repite el ultimo vertice.
                // Vertice.
                vBuf.put(cylCounter, v0[0]);
                vBuf.put((cylCounter + 1), v0[1]);
                vBuf.put((cylCounter + 2), v0[2]);
                cylCounter += COORDS_PER_VERTEX;

                // Normal.
                nBuf.put(normalCounter, n[0]);
                nBuf.put((normalCounter + 1), n[1]);
                nBuf.put((normalCounter + 2), n[2]);
                normalCounter += COORDS_PER_VERTEX;

                // Color.
                cBuf.put(colorCounter, red);
                cBuf.put(colorCounter + 1, green);
                cBuf.put(colorCounter + 2, blue);
                cBuf.put(colorCounter + 3, alpha);
                colorCounter += VALUES_PER_COLOR;
            }
        }

        // Posicion actual del buffer de vertices.
        vtxTo = cylCounter;

        // Posicion actual del buffer de normales.
        nrmTo = normalCounter;

        // Posicion actual del buffer de colores.
        colTo = colorCounter;

        // Posiciones de los buffers.
        vBuf.position(vtxTo);
        // The buffers are left just past this cylinder, so the next one appends. n = 6 with both
        // caps at offset 0 writes 31 vertices: 93 floats and 124 color bytes.
        nBuf.position(nrmTo);
        cBuf.position(colTo);

        // Coordenadas originales.
        xOrig = x;
        // The base position is kept as the pivot for addRotateSelf, and the accumulated angles
        // restart at 0.
        yOrig = y;
        zOrig = z;
        axOrig = 0.0f;
        ayOrig = 0.0f;
        azOrig = 0.0f;
        vxc = vxcr;

        // Matriz actual.
        Matrix.setIdentityM(mActual, 0);

        // Actualiza cantidad de vertices correspondientes al cilindro.
        vtxCount = (vtxTo - vtxFrom) / COORDS_PER_VERTEX;

        return true;
    }

    /**
     * Draws only this cylinder's slice as one strip.
     */
    public void draw(float[] mMVPMatrix, int mtxHandleMVP, int mtxHandleMV, int posHandle, int nrmHandle, int colHandle) {
        float[] mAux = {0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f,
                0f, 0f, 0f, 0f};

        // Solo para las figuras que tienen vertices
        if (getVertexCount() != 0) {
            // Actualizar matriz de transformacion.
            Matrix.multiplyMM(
                    mAux, 0,
                    mMVPMatrix, 0,
                    mActual, 0
            );
            // mActual is on the right, so it acts on model coordinates before the caller's matrix.
            GLES20.glUniformMatrix4fv(mtxHandleMVP, 1, false, mAux, 0);
            // The model-view uniform gets this cylinder's own turn alone, so normals stay unit length.
            GLES20.glUniformMatrix4fv(mtxHandleMV, 1, false, mActual, 0);

            // glVertexAttribPointer starts reading at the buffer's position, so each buffer is
            // moved to this cylinder's start. The positions are left there, so a cylinder built on
            // these buffers after a draw must first restore them to the end of the data.
            vBuf.position(vtxFrom);
            GLES20.glVertexAttribPointer(posHandle, COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    COORDS_PER_VERTEX * Float.SIZE / Byte.SIZE, vBuf);

            // nrmFrom comes from the normal buffer's own position, but normals are written at the
            // vertex offsets. A shared normal buffer must therefore be at the same position as the
            // vertex buffer whenever a cylinder is built.
            nBuf.position(nrmFrom);
            GLES20.glVertexAttribPointer(nrmHandle, COORDS_PER_VERTEX,
                    GLES20.GL_FLOAT, false,
                    COORDS_PER_VERTEX * Float.SIZE / Byte.SIZE, nBuf);

            cBuf.position(colFrom);
            // Four unsigned bytes per vertex, normalized, so 255 reaches the shader as 1.0 and 128
            // as about 0.5.
            GLES20.glVertexAttribPointer(colHandle, VALUES_PER_COLOR, GLES20.GL_UNSIGNED_BYTE, true, VALUES_PER_COLOR * Byte.SIZE / Byte.SIZE, cBuf);

            // First 0 is relative to the positions just set. The count is the one from the build
            // or from setVertexCount.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount());
        }
    }
}
