/*
 * A single shared input hub that receives both touch and sensor events. Each touch event goes to
 * eight KeyData slots, and the single-pointer fields map its screen position to the logical size.
 * The game loop calls update once per frame to advance key states and compute the acceleration
 * change. Sensor readings are stored as they arrive. After each magnetic reading, a rotation
 * matrix from the accelerometer and magnetic values is remapped to the display rotation to give
 * azimuth, pitch and roll in radians. onResumu registers the sensor listeners and onPause removes
 * them.
 */
package com.solnetec.KszGameBase;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import java.util.List;

public class GetKey implements SensorEventListener, View.OnTouchListener{
	
	//行列用定数
    private static final int MATRIX_SIZE = 16; 
    
    //キーの各種状態
    public static final int PUSH = 1;
    public static final int HOLD = 2;
    public static final int PULL = 3;
    public static final int FREE = 4;

    
    //下位タッチ処理
    public int tAction;
    public int mx,my,tx,ty,rx,ry,dx,dy,ox,oy,bx,by;
    
    //下位センサー
	private SensorManager sManager;
	
	float[] inR = new float[MATRIX_SIZE];
	float[] outR = new float[MATRIX_SIZE];
	float[] I = new float[MATRIX_SIZE];

	float[] _orientation = new float[3];
	float[] orientationValues = new float[3];
	float[] magneticValues = new float[3];
	float[] accelerometerValues = new float[3];
	float[] oldAccel = new float[3];
    float[] deltaAccel = new float[3];

	
	private boolean mIsMagSensor,mIsAccSensor,mIsOrientSensor;
	private int magneticFieldSensorAccuracy;
	private int accelerometerAccuracy;
	
	//キー情報管理シングルトン
	private static GetKey instance = null; 
	private static Context context;
	
	private int keyCnt; //処理対象キー有効数
	private boolean sensorReady; //有効Sensor値出力有り
	private boolean isLandscape; //フラグ

    //キーの有効数
    private KeyData[] keyMap;

    public void update(){
    	//画面回転時関係
	    Configuration config = context.getResources().getConfiguration();
	    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
	    	isLandscape = true;}
	    if(config.orientation == Configuration.ORIENTATION_PORTRAIT){
	    	isLandscape = false;}
	    
    	//Renderのたびに加速度の変化量を更新する
    	if(accelerometerValues != null){
    		for(int i = 0;i < accelerometerValues.length;i++){
    			// Previous minus current, so a change from 9.8 to 9.0 gives 0.8.
    			deltaAccel[i] = oldAccel[i] - accelerometerValues[i];
    		}
    		// A copy is kept so later sensor writes into accelerometerValues do not change the
    		// previous sample.
    		this.oldAccel = accelerometerValues.clone();
    	}
    	
    	for(int i = 0;i < keyMap.length;i++){ //キー数分更新
    		keyMap[i].update();
    	}
    	
    	// Always 8, the slot count.
    	keyCnt = keyMap.length; //キー数として配列数を設定
    }
    
    public int getKeyCnt(){
    	return this.keyCnt;
    }
    
    public float[] getDeltaAccel(){
    	return deltaAccel;
    }
    
    
	/**
	 * Eight slots are made up front; slot i follows the pointer whose id is i.
	 */
	private GetKey(Context context) {
		this.sManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    	//事前に、最大数分のKeyDataインスタンス作る。
		keyMap = new KeyData[8]; 
    	for(int i = 0;i < keyMap.length;i++){ //キー数分生成
    		keyMap[i] = new KeyData(i);
    	}
    	
	}
	public static GetKey get(Context context){
		// The context is stored on every call because update reads its configuration; the instance
		// itself is created only once.
		GetKey.context = context;
		if(instance == null){
			instance = new GetKey(GetKey.context);
		}
		return instance;
	}
	/**
	 * Returns null until get(Context) has been called.
	 */
	public static GetKey get() { 
		return instance;
	}
	public static KeyData get(int id) {
		// id must be 0 to 7.
		return instance.keyMap[id];
	}
	
	///////////////////////////////
	//SENSOR関係
	///////////////////////////////
	
	//Listenerの有効化
	public void onResumu(){
		// Registers every matching sensor at game rate and records which kinds were found, so
		// onPause knows whether to unregister.
		List<Sensor> list = sManager.getSensorList(Sensor.TYPE_ALL);
		for(Sensor sensor:list){
			//地磁気センサ
			if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
				sManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				mIsMagSensor = true;
			}
			//加速度センサ
			if(sensor.getType() == Sensor.TYPE_ACCELEROMETER){
				sManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				mIsAccSensor = true;
			}
			//オリエンテーション
			if(sensor.getType() == Sensor.TYPE_ORIENTATION){
				sManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				mIsOrientSensor = true;
			}
		}
	}
	//リスナー無効化
	public void onPause(){
		if(mIsMagSensor || mIsAccSensor || mIsOrientSensor){
		    sManager.unregisterListener(this);
			mIsMagSensor = false;
			mIsAccSensor = false;
			mIsOrientSensor = false;
		}
	}

	//Sensorの感度が変更された
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//地磁気センサーの場合
        if(sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {  
              magneticFieldSensorAccuracy = accuracy;  
        }  
        //加速度センサーの場合  
        else if(sensor.getType() == Sensor.TYPE_ACCELEROMETER){  
              accelerometerAccuracy = accuracy;
        }

	}

	//Sensor値出力時  
	public void onSensorChanged(SensorEvent event) {
		int i;
		//センサーの精度がSENSOR_STATUS_UNRELIABLEではないとき  
		if(event.accuracy != SensorManager.SENSOR_STATUS_UNRELIABLE){  

            switch(event.sensor.getType()){
            //加速度の場合 (Accelerometer)
            case Sensor.TYPE_ACCELEROMETER:
                //Accelerometer Sensorが返す3次元ベクトルをaccelerometerValuesに格納
                for(i =0;i < 3;i++) {  
                	accelerometerValues[i] = event.values[i];  
                }  
                break;
            //地磁気の場合(Magnetic field sensor)
            case Sensor.TYPE_MAGNETIC_FIELD:
                //Magnetic field sensorが返す3次元ベクトルをmagneticValuesにコピー
                for(i =0 ; i < 3;i++){  
                	magneticValues[i] = event.values[i];  
                }
                // Only magnetic readings set this flag, so orientation is recomputed once per
                // magnetic sample using the latest accelerometer values.
                sensorReady = true;
                break;
            //オリエンテーション
            case Sensor.TYPE_ORIENTATION:
            	for(i =0 ;i < 3;i++){
            		_orientation[i] = event.values[i];
            	}
            	break;
            }
            

    		//地磁気センサーと加速度センサー
    		//が返す3次元ベクトルをそれぞれ取得できたとき      
    		if(magneticValues != null && accelerometerValues != null && sensorReady){
    			sensorReady = false;

                //3次元ベクトルを合成して行列を構成し配列inRに格納  
                SensorManager.getRotationMatrix(inR, null, accelerometerValues, magneticValues);  
                calcActualOrientation(inR,orientationValues);
                //値を使う場合はこの時点で配列orientationValuesにオイラー角が格納されている 
            }

	        
		}
	}
	
	private void calcActualOrientation(final float[] R,float[] out){
        // Remaps the device axes to the current screen rotation so the angles follow what the user
        // sees, then extracts azimuth, pitch and roll.
        int dr = getDispRotation(Global.activity);
        if(dr == Surface.ROTATION_0){
            SensorManager.remapCoordinateSystem(R,  SensorManager.AXIS_X, SensorManager.AXIS_Y, outR);
        }
        else if(dr == Surface.ROTATION_90){
            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, outR);
        }
        else if(dr == Surface.ROTATION_180){
            SensorManager.remapCoordinateSystem(R,  SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, outR);
        }
        else if(dr == Surface.ROTATION_270){
            SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, outR);
        }
        SensorManager.getOrientation(outR,out);
}
	private static int getDispRotation(Activity act){
	    Display d = act.getWindowManager().getDefaultDisplay();
	     int r = d.getOrientation();
	     if(r == Surface.ROTATION_0){
	         return 0;
	     }
	     // 1, 2 and 3 are 90, 180 and 270 degrees, each with its own axis remap.
	     return r;
	}
	//縦
	public float getAxisX(){
		// Util.TOANGLE converts radians to degrees, and dividing by 90 scales ±90 degrees to ±1.
		// Example: -π/4 rad gives 0.5. The Y getters return plain degrees.
		return -orientationValues[1]*Util.TOANGLE/90f;
	}
	public float getAxisY(){
		return orientationValues[0]*Util.TOANGLE;
	}
	public float getAxisZ(){
		return -orientationValues[2]*Util.TOANGLE/90f;
	}
	//横
	public float getAxisRotZ(){
		return -orientationValues[2]*Util.TOANGLE/90f;
	}
	public float getAxisRotX(){
		return -orientationValues[1]*Util.TOANGLE/90f;
	}
	public float getAxisRotY(){
		return orientationValues[0]*Util.TOANGLE;
	}
	
	/**
	 * Truncates to whole degrees before returning a float: 0.5 rad is 28.6 degrees, which becomes
	 * 28.0.
	 */
	public float getAzimuth(){
		return (int)Math.toDegrees(orientationValues[0]);
	}
	public float getPitch(){
		return (int)Math.toDegrees(orientationValues[1]);
	}
	public float getRoll(){
		return (int)Math.toDegrees(orientationValues[2]);
	}
	
	public float getDeltaAccelZ(){
		// Returns delta component 0, the sensor's x axis, under the name Z; the X and Y getters
		// return components 1 and 2.
		return deltaAccel[0];
	}
	public float getDeltaAccelX(){
		return deltaAccel[1];
	}
	public float getDeltaAccelY(){
		return deltaAccel[2];
	}
	

	public int getTapX(){return getTapX(0);}
	public int getTapY(){return getTapY(0);}
	
	public int getTapX(int idx){ //接地した座標X
		// idx must be 0 to 7.
		KeyData kd =keyMap[idx];
		if(kd == null) return -1;
		return kd.tx;
	}
	
	
	public int getTapY(int idx){ //接地した座標Y
		KeyData kd =keyMap[idx];
		if(kd == null) return -1;
		return kd.ty;
	}
	
	public int getMoveX(){return getMoveX(0);}
	public int getMoveY(){return getMoveY(0);}
	
	public int getMoveX(int idx){ //現在の座標X
		KeyData kd =keyMap[idx];
		if(kd == null) return -1;
		return kd.mx;
	}
	
	
	public int getMoveY(int idx){ //現在の座標Y
		KeyData kd =keyMap[idx];
		if(kd == null) return -1;
		return kd.my;
	}
	
	public int getTap(){return getTap(0);}
	
	public int getTap(int idx){ //指の接地状態
		KeyData kd =keyMap[idx];
		if(kd == null) return -1;
		return kd.getTap();
	} 	
    //////////////////////////////
    //onTouchイベント集計処理　rxでリリースを検出
    //////////////////////////////
    public boolean onTouch(View v, MotionEvent e) {
    	//各キーのイベント処理
    	for(int i = 0;i < keyMap.length;i++){ //キー数分更新
    		// Every slot sees every event and picks out its own pointer id.
    		keyMap[i].eventParse(e);
    	}
    	
    	//それ以外はindex0のみから
        tAction = e.getAction();
        
        // Screen to logical coordinates. Example: logical 480x800 on a 500x800 surface gives sw
        // 480 and offsetX 10, so a touch at x 250 maps to 240.
        mx = (int) ((e.getX()-Global.offsetX)*Global.w/Global.sw);
        my = (int) ((e.getY()-Global.offsetY)*Global.h/Global.sh);
        
        // getAction here keeps its pointer-index bits, so these checks match only single-pointer
        // actions.
        if(tAction == MotionEvent.ACTION_DOWN){
        	tx = mx;
        	ty = my;
        }
        if(tAction == MotionEvent.ACTION_MOVE){
        	bx = mx;
        	by = my;
        }
        if(tAction == MotionEvent.ACTION_UP){
        	rx = mx;
        	ry = my;
        }
        
              
        
		// Returning true consumes the event, so the view keeps receiving the rest of the gesture.
		return true;
    }
    
}
