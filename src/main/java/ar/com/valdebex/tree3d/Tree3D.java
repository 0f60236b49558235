package ar.com.valdebex.tree3d;

import android.app.ActivityManager;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.AsyncTask;
import android.view.Gravity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Procedural tree made of one Cylinder per branch, all written one after another into shared
 * vertex, normal and color buffers and drawn as a single triangle strip. Level "levels" is the
 * trunk and level 0 is the tips.
 */
public class Tree3D
{
	
	private AsyncTask<Integer, Integer, Integer> treeTask = null;
	
	/**
	 * Volatile because the modelling task raises it while draw() reads it on the render thread
	 * without taking the lock first.
	 */
	private volatile int vtxCount = 0;									//Cantidad de vértices en el VBO.
	public int getVertexCount() {return vtxCount; }
	
	private float []mActual = new float[16];							//Matriz de desplazamiento actual.
	
	private int vtxFrom, vtxTo;											//Inicio y final en el VBO de vértices.
	private int nrmFrom, nrmTo;											//Inicio y final en el VBO de normales.
	private int colFrom, colTo;											//Inicio y final en el VBO de colores.
	
	/**
	 * Indexed by level, from 0 (tips) to "levels" (trunk).
	 */
	class LevProp														//Propiedades para cada nivel...
	{
		public int color;
		public int vertexCount;
	}
	/**
	 * 17 entries because levels is clamped to 16 and both ends, 0 and levels, are used.
	 */
	private final LevProp levelProperties[] = new LevProp[17];			//... Hasta 16 niveles de rama.
	
	// Número de valores para el componente de color (RGBA), un byte cada uno:
    
    private final int VALUES_PER_COLOR = 4;								//Cuatro valores de color por vértice (RGBA).
    
    // Número de valores para el componente de posición y normal (siempre 3, XYZ):
    
    private final int COORDS_PER_VERTEX = 3;							//Tres coordenadas por vértice (XYZ).

    //Buffers de vértices, normales y colores. Si no se reciben, se asignan en el constructor si hay memoria:

    private FloatBuffer vBuf;
    private FloatBuffer nBuf;
    private ByteBuffer  cBuf;
    
    //Posición original del objeto (punto base del tronco).

    private float axOrig, ayOrig, azOrig;								//Orientación del modelo. (NO DESHACER)
    private final float xOrig, yOrig, zOrig;
    
    //Para generar aleatoriamente el árbol:
    
    private final float lengthRatio;									//Longitud del tronco.
    private final float lengthFluctuation;								//Fluctuación de longitud.
    private final float lengthRandomness;								//Aleatorización de longitud.
    private final float widthRatio;										//Grosor del tronco.
    private final float widthReduction;									//Reducción del grosor.
    private final float branchAngle;
    private final float angleSpread;									//Apertura de ángulos.
    private final float branchChance1, branchChance2, branchChance3;	//Chances de generación.
    
    private final float colorChance;									//Chances de cambio del color.
    
    private final int	levels;											//Niveles de ramas.
        
    //Gestión de la concurrencia:
    
    private final Lock mutex;

    // Construcción del árbol
    public Tree3D(  float   xOrig,                  //x inicial. Punto base del tronco.
					float   yOrig,                  //y inicial
                    float   zOrig,                  //z inicial
                    int		lengthRatio,            //Longitud del tronco (%)
                    int		lengthFluctuation,		//Fluctuación de la longitud entre generaciones (%)
                    int		lengthRandomness,		//Aleatorizado de la fluctuación (0% = todas iguales)
                    int		widthRatio,             //Grosor del tronco (%)
                    int		widthReduction,			//Reducción del grosor por cada generación (%)
                    int		branchAngle,            //Ángulo (°) de inclinación (cenital) entre el tronco y las ramas.
                    int		angleSpread,            //Apertura de ángulos de salida de ramas (aleatorizado)
                    int		branchChance1,          //Chance (%) de generación de la primera derivación.
                    int		branchChance2,          //Chance (%) de generación de la segunda derivación.
                    int		branchChance3,          //Chance (%) de generación de la tercera derivación.
                    int		vertexCount,            //Cantidad de vértices de las ramas.
                    int		levels,                 //Niveles de ramificación (cantidad de generaciones).
                    int		colorChance,			//Chances de cambio de color (%)
                    boolean fql,					//Fast & poor Quality
                    FloatBuffer	vBuf,				//VBO de vértices
                    FloatBuffer	nBuf,				//VBO de normales
                    ByteBuffer	cBuf				//VBO de colores
                    )
    {
    	// Validamos algunos parámetros:
    	
    	if (levels > 16) 	levels = 16;
    	// Percentages are clamped to 0..100 and later divided by 100, the branch angle to 0..90
    	// degrees, and vertexCount to 2..64. Levels is only capped at 16, and lengthRatio and
    	// widthRatio are not clamped.
    	if (lengthFluctuation < 0)     lengthFluctuation = 0;
    	else if (lengthFluctuation > 100) lengthFluctuation = 100;
    	if (lengthRandomness < 0)     lengthRandomness = 0;
    	else if (lengthRandomness > 100) lengthRandomness = 100;
    	if (widthReduction < 0)     widthReduction = 0;
    	else if (widthReduction > 100) widthReduction = 100;
    	if (branchAngle < 0)     branchAngle = 0;
    	else if (branchAngle > 90) branchAngle = 90;
    	if (angleSpread < 0)     angleSpread = 0;
    	else if (angleSpread > 100) angleSpread = 100;
    	if (branchChance1 < 0)     branchChance1 = 0;
    	else if (branchChance1 > 100) branchChance1 = 100;
    	if (branchChance2 < 0)     branchChance2 = 0;
    	else if (branchChance2 > 100) branchChance2 = 100;
    	if (branchChance3 < 0)     branchChance3 = 0;
    	else if (branchChance3 > 100) branchChance3 = 100;
    	if (vertexCount < 2)       vertexCount = 2;
    	else if (vertexCount > 64) vertexCount = 64;
    	if (colorChance < 0)       colorChance = 0;
    	else if (colorChance > 100) colorChance = 100;
    	
    	//Armamos la tabla de propiedades (color y vértices) de cada nivel:
    	
    	for (int i=0; i<levels+1; i++)
    	{
    		levelProperties[i] = new LevProp();
    		switch (i)
    		{
    			case 0: //Puntas
    			{
    				levelProperties[i].color = Color.argb(0xff, 0, 0xff, 0);
    			}
    			break;
    			case 1:
    			{
    				levelProperties[i].color = Color.argb(0xff, 0, 0xa0, 0);
    			}
    			break;
    			case 2:
    			case 3:
    			{
    				levelProperties[i].color = Color.argb(0xff, 0, 0x80, 0);
    			}
    			break;
    			case 4:
    			case 5:
    			{
    				levelProperties[i].color = Color.argb(0xff, 0x40, 0x40, 0);
    			}
    			break;
    			default:
    			{
    				levelProperties[i].color = Color.argb(0xff, 0x40, 0x40, 0x40);
    			}
    			break;
    		}
    		if ((fql == true) && (levels != 0))
    		{
    			// In fast mode the vertex count rises linearly from 2 at the tips to vertexCount
    			// at the trunk. For vertexCount=10 and levels=4 this gives 2, 4, 6, 8, 10. The
    			// levels != 0 guard avoids dividing by zero.
    			levelProperties[i].vertexCount = Math.round((i*(vertexCount - 2.0f)/levels)) + 2;
    		}
    		else
    		{
    			levelProperties[i].vertexCount = vertexCount;
    		}
    	}
    	// The trunk is always gray, overriding the switch. With levels=3, for example, it would
    	// otherwise get case 3's green.
    	levelProperties[levels].color = Color.argb(0xff, 0x40, 0x40, 0x40);
    	
    	//Calculamos la cantidad de ramas que generaría el árbol,
    	//para poder asignar memoria.
    	//Cada generación "i" tiene (3^i) ramas (bifurca en 3).
    	
		int rCnt = 0; 				//Contador de ramas (generadas)
		long vCnt = 0;				//Contador de vértices (acumulados)

		for (int i = 0; i < levels+1; i++)
		{
    		// Upper bound that assumes every branch spawns all three children. For levels=2 that
    		// is 1+3+9=13 branches.
    		int k = (int)Math.pow(3, i); //Ramas de la generación (3^i)
    		rCnt += k;

    		//Cantidad de vértices acumulada en cada generación:

    		boolean fTop = false, fBottom = false; 								//Sin tapas por defecto.
    		if (i == levels) 	fBottom = true;
    		if (i == 0)			fTop = true;
    		// Generation i sits at level levels-i, so the trunk (i=0) uses the trunk's vertex
    		// count.
    		vCnt += (long)Cylinder.calculateVertexCountGL_STRIP(levelProperties[levels-i].vertexCount, fTop, fBottom) * k;
		}
		vCnt--; 			//Un vértice menos en el total.
    	

		//Buffers de vértices, normales y colores recibidos (los nulos se asignan en allocateBuffers):

		this.vBuf = vBuf; 														
		this.nBuf = nBuf;
		this.cBuf = cBuf;
    	
		axOrig = 0;
		ayOrig = 0;
		azOrig = 0;
		
    	this.xOrig = xOrig;
    	this.yOrig = yOrig;
    	this.zOrig = zOrig;
    	this.lengthRatio = lengthRatio / 100.0f;
    	this.lengthFluctuation = lengthFluctuation / 100.0f;
    	this.lengthRandomness = lengthRandomness / 100.0f;
    	this.widthRatio = widthRatio / 100.0f;
    	this.widthReduction = widthReduction / 100.0f;
    	this.branchAngle = (float)Math.toRadians(branchAngle);
    	this.angleSpread = angleSpread / 100.0f;
    	this.branchChance1 = branchChance1 / 100.0f;
    	this.branchChance2 = branchChance2 / 100.0f;
    	this.branchChance3 = branchChance3 / 100.0f;
    	this.colorChance = colorChance / 100.0f;
    	
    	this.levels = levels;
    	
    	Matrix.setIdentityM(mActual, 0);
    	
    	// Fair lock shared by draw() and the modelling task, both of which move the buffer
    	// positions.
    	mutex = new ReentrantLock(true);		//On to modeling...
    	
    	vtxCount = 0;							//Esto debiera ser redundante - Por las dudas...
    	
    	// Returns 0 when allocation fails, which skips modelling and leaves vtxCount at 0, so
    	// draw() does nothing.
    	vCnt = allocateBuffers(vCnt, rCnt);
		
		if (vCnt != 0) makeModel(); 											//Si hay memoria, construímos el objeto árbol.
	}

	//-----------------
	// Asignación de memoria de los buffers no provistos.
	// Devuelve 0 si no hay memoria suficiente:

    private long allocateBuffers(long vCnt, int rCnt)
    {
    	ActivityManager.MemoryInfo memoryInfo = AppData.getAvailableMemory();
    	// Used only for the out-of-memory message. It comes to 12+12+4 = 28 bytes per vertex;
    	// 100000 vertices need about 2.7 MB.
    	long cntBytes = (COORDS_PER_VERTEX*vCnt*Float.SIZE/Byte.SIZE) + (COORDS_PER_VERTEX*vCnt*Float.SIZE/Byte.SIZE) + (VALUES_PER_COLOR*vCnt*Byte.SIZE/Byte.SIZE); //3 floats anyway for vertex; 3 floats also for normal; color: 4 bytes for vertex.

    	//-----------------
    	// Asignación de memoria:

    	try
    	{
			if (vBuf == null)
			{
				// A direct buffer's size is an int: a bigger buffer can't be allocated.
				if (COORDS_PER_VERTEX*vCnt*Float.SIZE/Byte.SIZE > Integer.MAX_VALUE) throw new OutOfMemoryError();
				// 12 bytes per vertex (3 floats). Native byte order is needed for buffers handed
				// to OpenGL.
				ByteBuffer bb = ByteBuffer.allocateDirect((int)(COORDS_PER_VERTEX*vCnt*Float.SIZE/Byte.SIZE));
				bb.order(ByteOrder.nativeOrder());												
				vBuf = bb.asFloatBuffer();														
				vBuf.position(0);
			}
			if (nBuf == null)
			{
				if (COORDS_PER_VERTEX*vCnt*Float.SIZE/Byte.SIZE > Integer.MAX_VALUE) throw new OutOfMemoryError();
				ByteBuffer bb = ByteBuffer.allocateDirect((int)(COORDS_PER_VERTEX*vCnt*Float.SIZE/Byte.SIZE));
				bb.order(ByteOrder.nativeOrder());												
				nBuf = bb.asFloatBuffer();														
				nBuf.position(0);
			}
			if (cBuf == null)
			{
				if (VALUES_PER_COLOR*vCnt*Byte.SIZE/Byte.SIZE > Integer.MAX_VALUE) throw new OutOfMemoryError();
				ByteBuffer bb = ByteBuffer.allocateDirect((int)(VALUES_PER_COLOR*vCnt*Byte.SIZE/Byte.SIZE));
				bb.order(ByteOrder.nativeOrder());												
				cBuf = bb;
				cBuf.position(0);
			}
		}
		catch (OutOfMemoryError | Exception e)
		{
			String s = String.format(Locale.US,"\n\n%s\n\n%s: %d\n%s: %dMB\n%s: %dMB\n\n%s (%s/%s)",
    			AppData.context.getResources().getString(R.string.msg_NoMemory),
    			AppData.context.getResources().getString(R.string.msg_Branches), rCnt,
    			AppData.context.getResources().getString(R.string.msg_MemoryNeed), Math.round(cntBytes/1024.0f/1024.0f),
    			AppData.context.getResources().getString(R.string.msg_AvailMemory), Math.round(memoryInfo.availMem/1024.0f/1024.0f),
    			AppData.context.getResources().getString(R.string.msg_OtherParams),
    			AppData.context.getResources().getString(R.string.text_Levels),
    			AppData.context.getResources().getString(R.string.text_Quality)
    			);
			AppData.tvMsg.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			AppData.tvMsg.setTextSize(16);
			AppData.tvMsg.setText(s);
			vBuf = null;
			nBuf = null;
			cBuf = null;
			vtxFrom = 0;
			nrmFrom = 0;
			colFrom = 0;
			vtxTo = vtxFrom;
			nrmTo = nrmFrom;
			colTo = colFrom;
			vCnt = 0;
			return vCnt;
		}

		//Posición en el buffer: marcadores de inicio y final de cada objeto:
		
		vtxFrom = vBuf.position();
		nrmFrom = nBuf.position();
		colFrom = cBuf.position();
		vtxTo = vtxFrom;
		nrmTo = nrmFrom;
		colTo = colFrom;
		return vCnt;
	}

	///////////////////////////////////////////////////////////////////////////
	//Utilitario de rotación apuntando al mismo modelo mediante matriz de modelo.

	public void rotateSelf(float ax, float ay, float az)
	{
		// Java's % keeps the sign, so accumulated angles stay within (-360, 360).
		axOrig =(axOrig + ax) % 360;
		ayOrig =(ayOrig + ay) % 360;
		azOrig =(azOrig + az) % 360;
		Coords.rotatePivot(mActual, axOrig, ayOrig, azOrig, xOrig, yOrig, zOrig);
	}

	///////////////////////////////////////////////////////////////////////////
	//Triangular...
	
	public void draw(float[] mMVPMatrix, int mtxHandleMVP, int mtxHandleMV, int posHandle, int nrmHandle, int colHandle)
	{
		float[] mAux = new float[16];
		// The lock keeps the background task from changing buffer positions between these
		// position() calls and the pointer setup.
		if (getVertexCount() != 0)
		{
			mutex.lock();
			Matrix.multiplyMM(mAux, 0, mMVPMatrix,0, mActual, 0); 				//Matriz de modelado + rotación + vista + proyección.
			GLES20.glUniformMatrix4fv(mtxHandleMVP, 1, false, mAux, 0);
			GLES20.glUniformMatrix4fv(mtxHandleMV, 1, false, mActual, 0);			//Solo la rotación del modelo, para las normales.

			vBuf.position(vtxFrom);												//Posicionamos el buffer en el vértice...
			GLES20.glVertexAttribPointer(posHandle,											//identificador de posición; 
					COORDS_PER_VERTEX,  										//número de componentes por vértice;
					GLES20.GL_FLOAT,											//tipo de dato;
					false,														//normalización;
					12,							  								//stride;
					vBuf);														//buffer.

			nBuf.position(nrmFrom);												//Idem para la normal
			GLES20.glVertexAttribPointer(nrmHandle, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, 12, nBuf);

			cBuf.position(colFrom);												//Idem para color
			// Colors are 4 unsigned bytes normalized to 0..1, with a 4-byte stride.
			GLES20.glVertexAttribPointer(colHandle, VALUES_PER_COLOR, GLES20.GL_UNSIGNED_BYTE, true, 4, cBuf);

			// Draws only the vertices counted so far, so a partly built tree can be shown while
			// modelling goes on.
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, getVertexCount()); //Triangulando...
			mutex.unlock();
		}
	}

	
	/////////////////////////////////////////////////////////////////////////
	//Construye el modelo en forma recurrente:
	
	private void makeModel()
    {
        // Only one modelling task runs at a time; any earlier one is cancelled first.
        cancelModel();
        
        treeTask = new TreeTask();
        // doInBackground ignores these arguments.
        treeTask.execute(1, 1, 1);
    }

	/////////////////////////////////////////////////////////////////////////
	//Cancela el modelado:

	public void cancelModel()
	{
	    if (treeTask != null)
	        treeTask.cancel(true);
	    treeTask = null;
	}
	  
	
	/////////////////////////////////////////////////////////////////////////
	// Thread de modelado:
	
	private class TreeTask extends AsyncTask<Integer, Integer, Integer>
	{
		private int Ramas;
		
		@Override
		protected void onPreExecute()
		{
			Ramas = 0;
			// Reset on the UI thread before the background work starts, so draw() shows nothing
			// until new branches are counted.
			vtxCount = 0;
		}
				
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			//Elaboramos el mensaje intermedio con la cantidad de ramas:
			
        	String s = String.format(Locale.US, "%s [%s:%d]",
        			AppData.surfaceView.getResources().getString(R.string.app_copyright),
        			AppData.surfaceView.getResources().getString(R.string.msg_Branches),
        			values[0]);
			AppData.tvMsg.setText(s);

			AppData.surfaceView.requestRender();
		}

		@Override
		protected Integer doInBackground(Integer... params)
		{
			float xFrom = xOrig;
            float yFrom = yOrig;
            float zFrom = zOrig;
            float xTo = xOrig;
            // The trunk points straight up (+Y) from the base point, with length lengthRatio.
            float yTo = yOrig + lengthRatio; 		//Tronco...
            float zTo = zOrig;
            float widthOld = widthRatio;
            
            int level = levels; 					//Partimos del tronco (nivel más alto)
			modelBranch(xFrom, yFrom, zFrom, xTo, yTo, zTo, widthOld, level);
			return 0;
		}
		
        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            finalSteps();
        }

        @Override
        protected void onCancelled()
        {
            // Still reports the triangle count of a partial model after cancellation.
            finalSteps();
        }

        private void finalSteps()
        {
        	String s = String.format(Locale.US, "%s [%s:%d]",
        			AppData.surfaceView.getResources().getString(R.string.app_copyright),
        			AppData.surfaceView.getResources().getString(R.string.msg_Triangles),
        			vtxCount - 2);
			AppData.tvMsg.setText(s);
			AppData.surfaceView.requestRender();
        } 

        /////////////////////////////////////////////////////////////////////////
        // Construye la rama especificada
        // y llama recursivamente para sus sub-ramas:
        
        private void modelBranch(float x1, float y1, float z1, float x2, float y2, float z2, float widthActual, int level)
    	{
            float[] polar = {0, 0, 0}; 												//Posición polar del vector rama - Requerido por Coords.
            float [] xyz = {0, 0, 0};												//Posición en 'xyz' del final de la sub-rama.
            float [] m = new float[16]; 											//Matriz de transformación de la sub-rama.

            // Checked on entry to every branch, so cancel(true) stops the recursion at the next
            // branch.
            if (isCancelled() == true) return;

            // With widthReduction=0.25, a width of 1.0 becomes 0.75.
            float widthNew = widthActual - widthActual * widthReduction; 			//Aseguramos disminución de grosor.
            
            //Dirección actual - Posición del punto final actual:
            //Por comodidad, hallaremos las correcciones solamente en cartesianas
            
            Coords.CartesianToPolar(polar, x2 - x1, y2 - y1, z2 - z1);
            float lengthActual = polar[0];											//Longitud del segmento actual.
            float inclinationActual = polar[1];										//Ángulo de inclinación vs el eje "Y".
            float azimuthActual = polar[2]; 										//Ángulo de rotación. Cuerda sobre el plano "XZ".
                                                                        
            // Unit direction of the branch scaled by widthNew/3; both ends are pushed out by this
            // much so neighbouring cylinders overlap. For widthNew=0.3 the extension is 0.1.
            float dx = widthNew / 3.0f * (x2 - x1) / lengthActual;
            float dy = widthNew / 3.0f * (y2 - y1) / lengthActual;								//Desplazamiento de la base.
            float dz = widthNew / 3.0f * (z2 - z1) / lengthActual;
            int c = levelProperties[level].color;									//Color a blendear.
                                                                                    
            // Generamos la rama actual...
            
            mutex.lock();
            
            // Required before each cylinder because draw() moves the same buffers back to their
            // start markers.
            vBuf.position(vtxTo);													//...en el vértice donde quedamos...
            nBuf.position(nrmTo);													//El de normales también y...
            cBuf.position(colTo);													//El de colores también.
            
            boolean	fTop = false;
            boolean fBottom = false;		 										//Por default, sin tapas.
            if (level == 0)															//"0" es el último nivel (puntas).
            {
            	fTop = true; 														//En las puntas, cerramos la tapa.
            	
            	//Validamos las diversidades (sólo cuando hay ramaje):
            	
            	if (levels != 0) 	//Si no es un poste...
            	{
            		// Tips are wider instead of narrower. For width 0.5 and reduction 0.2 this
            		// gives 0.5 + 0.2 = 0.7.
            		widthNew = widthActual + 2.0f * widthActual * widthReduction; 	//Grosor extra en la punta.

                	//Chances de cambiar el color:

                	if (colorChance >= (float)Math.random())
                		c = Color.argb(0xff, 150, 100, 255);
            	}
            }

            Cylinder mCyl;
            if (level == levels) 													//Si es el tronco,...
            {
            	fBottom = true; 													//Cerramos la base del tronco.

    		    // Only the trunk's lower end is not extended, so the model starts exactly at the
    		    // base point.
    		    mCyl = new Cylinder(levelProperties[level].vertexCount,				//La base arranca exactamente en el origen.
    		    		x1,       y1,       z1,      
    		    		x2 + dx,  y2 + dy,  z2 + dz, 
    		   			widthActual, widthNew,  c, 
    		   			fTop, fBottom, 
    		    		vBuf, nBuf, cBuf);
            }
            else
            {
            	mCyl = new Cylinder(levelProperties[level].vertexCount,				//Extendemos ambos extremos para que unan...
    		    		x1 - dx,  y1 - dy,  z1 - dz, 								//...exactamente con las adyacentes.
    		    		x2 + dx,  y2 + dy,  z2 + dz, 
    		    		widthActual, widthNew,  c, 
    		    		fTop, fBottom, 
    		    		vBuf, nBuf, cBuf);
            }

            int vCnt = mCyl.getVertexCount();
            // Markers advance in elements: 3 floats per vertex for position and normal, 4 bytes
            // for color.
            vtxTo += vCnt * COORDS_PER_VERTEX; 														//Considerando cada vértice de a 3.
            nrmTo += vCnt * COORDS_PER_VERTEX;
            colTo += vCnt * VALUES_PER_COLOR;  													//Cada vértice con un color de 4 componentes.
			// Raised inside the lock and only after the cylinder is written, so draw() never
			// reaches vertices that are not yet filled.
			vtxCount += vCnt;														//Cuenta global de vértices del árbol.
			mutex.unlock();

			this.Ramas++;															//Conteo de las ramas generadas...
			// Progress is reported every 1000 branches to limit UI updates.
			if (this.Ramas % 1000 == 0)												//...-Cada cierto intervalo, despliego el estado de tareas:
				publishProgress(this.Ramas);
        
			// Ramificando recurrentemente...
			
			if (level == 0) return; 												//Ya llegamos a las puntas.

			float r;																//Producto de aleatorización

	        //Si no estamos ya en el último nivel, estas son las nuevas cabeceras...
	
	        //Generando longitud de la sub-rama:
	        
			r = 2.0f * (float)Math.random() - 1.0f; 								//Entre -1 y 1.
	 		r *= lengthRandomness;													//Multipliquemos un factor ingresado por el usuario.
	 		float dl = lengthActual * lengthFluctuation;     						//(Variación).
	        // lengthNew = lengthActual*(1 - f + f*r), with r in [-randomness, randomness]. For
	        // length 1, f=0.2 and r=0.5 this gives 0.9. With f=1 and r=0 the length is 0 and no
	        // children are made.
	        float lengthNew = lengthActual - dl + dl * r;
	
	        if (lengthNew != 0)
	        {
		        // Tracks whether either of the first two optional children was created.
		        boolean once = false;
	
		        r = (float)Math.random();
		        if (branchChance1 >= r)
		        {
		            //Generando rama en la inclinación incluida, con azimut aleatorios:
		
	                r = 4.0f * (float)Math.random() - 2.0f; 						//Entre -2 y 2.
					// r lies in [-2*angleSpread, 2*angleSpread]. With a 30° branch angle, spread
					// 0.5 and r=0.5, da is 15° in Coords' units.
					r *= angleSpread; 												//Aseguramos un porcentaje aceptable de apertura.
					float da = branchAngle * r;										//Desviando el ángulo polar.
		            // The three children start at azimuth offsets 0, 2π/3 and 4π/3 to spread them
		            // around the parent, each shifted by up to ±π*angleSpread.
		            float azimNew = 0 + ((float)(2.0f * Math.random() * Math.PI - Math.PI)) * angleSpread;
		            Coords.PolarToCartesian(xyz, lengthNew, branchAngle + da, azimNew);
		            
					// Creamos la matriz de transformación de la siguiente sub-rama.
					// En la cual vamos transformando hasta "ubicarnos" en las coordenadas:
					// El azimut es rotación sobre "+y".
					// (El ángulo cenital es el ángulo de inclinación).
		
		            Matrix.setIdentityM(m, 0);
		
		            Matrix.translateM(m, 0, x2, y2, z2); 							//3ra.: Aplicamos la traslación...
		            Matrix.rotateM(m, 0, azimuthActual, 0.0f, 1.0f, 0.0f);  		//2da.: Aplicamos el azimut sobre "Y".
		            Matrix.rotateM(m, 0, -inclinationActual, 0.0f, 0.0f, 1.0f);		//1ra.: Aplicamos la inclinación (negativa - se mide de la vertical) sobre "z"
		
		            // The child offset is built relative to the parent's own axis, then moved to
		            // the parent's end point (x2,y2,z2).
		            Coords.Transform(xyz, m, true);
		
		            float x3 = xyz[0];
					float y3 = xyz[1];
					float z3 = xyz[2];
		
		            //Creando rama...
					
		            modelBranch(x2, y2, z2, x3, y3, z3, widthNew, level - 1);
		            once = true;
		        }
		
		        r = (float)Math.random();
		        if (branchChance2 >= r)
		        {
		            //Generando rama en la inclinación incluida, con azimut aleatorios:
		
		        	r = 4.0f * (float)Math.random() - 2.0f; 						//Entre -2 y 2.
					r *= angleSpread; 												//Aseguramos un porcentaje aceptable de apertura.
					float da = branchAngle * r;										//Desviando el ángulo polar.
		            float azimNew = 2.0f * (float)Math.PI / 3.0f + ((float)(2.0f * Math.random() * Math.PI - Math.PI)) * angleSpread;	//2pi/3 + desvío.
		            Coords.PolarToCartesian(xyz, lengthNew, branchAngle + da, azimNew);
		            
					// Creamos la matriz de transformación de la siguiente sub-rama.
					// En la cual vamos transformando hasta "ubicarnos" en las coordenadas:
					// El azimut es rotación sobre "+y".
					// (El ángulo cenital es el ángulo de inclinación).
		        	
		            Matrix.setIdentityM(m, 0);
		
		            Matrix.translateM(m, 0, x2, y2, z2); 							//3ra.: Aplicamos la traslación...
		            Matrix.rotateM(m, 0, azimuthActual, 0.0f, 1.0f, 0.0f);  		//2da.: Aplicamos el azimut sobre "Y".
		            Matrix.rotateM(m, 0, -inclinationActual, 0.0f, 0.0f, 1.0f); 	//1ra.: Aplicamos la inclinación (negativa - se mide de la vertical) sobre "z"
		
		            Coords.Transform(xyz, m, true);
		
		            float x3 = xyz[0];
		            float y3 = xyz[1];
		            float z3 = xyz[2];
		
		            //Creando rama...
					
		            modelBranch(x2, y2, z2, x3, y3, z3, widthNew, level - 1);
					
					once = true;
				}

	            r = (float)Math.random();
		        // The third child is forced when neither earlier child was made, so every non-tip
		        // branch of nonzero length has at least one child.
		        if ((branchChance3 >= r) || (once == false)) 					//En este caso, diseñamos si o si al menos una rama (la última)
		        {
		            //Generando rama en la inclinación incluida, con azimut aleatorios:

		        	r = 4.0f * (float)Math.random() - 2.0f; 						//Entre -2 y 2.
					r *= angleSpread; 												//Aseguramos un porcentaje aceptable de apertura.
					float da = branchAngle * r;									//Desviando el ángulo polar.
		            float azimNew = 4.0f * (float)Math.PI / 3.0f + ((float)(2.0f * Math.random() * Math.PI - Math.PI)) * angleSpread;	//4pi/3 + desvío.
		            Coords.PolarToCartesian(xyz, lengthNew, branchAngle + da, azimNew);
		            
					// Creamos la matriz de transformación de la siguiente sub-rama.
					// En la cual vamos transformando hasta "ubicarnos" en las coordenadas:
					// El azimut es rotación sobre "+y".
					// (El ángulo cenital es el ángulo de inclinación).
		
		            Matrix.setIdentityM(m, 0);
		
		            Matrix.translateM(m, 0, x2, y2, z2); 							//3ra.: Aplicamos la traslación...
		            Matrix.rotateM(m, 0, azimuthActual, 0.0f, 1.0f, 0.0f);  		//2da.: Aplicamos el azimut sobre "Y".
		            Matrix.rotateM(m, 0, -inclinationActual, 0.0f, 0.0f, 1.0f); 	//1ra.: Aplicamos la inclinación (negativa - se mide de la vertical) sobre "z"
		
		            Coords.Transform(xyz, m, true);
		
		            float x3 = xyz[0];
		            float y3 = xyz[1];
		            float z3 = xyz[2];
		
		            //Creando rama...
		            
		            modelBranch(x2, y2, z2, x3, y3, z3, widthNew, level - 1);
		       }
	        }
		}
    }
    ///////////////////////////////////////////////////////////////////////////
}
