/*
 * Draws a vertical selection wheel on a SurfaceView and reports the chosen item to an
 * OnWheelDataChangeListener. setAreaLen splits the height into equal bands, with the largest text
 * in the centre band and smaller text further out. setData spaces the TextEntry items one band
 * apart around the middle item. A draw thread from startDraw repaints the centre-band lines and
 * each item in the band it sits in. Scroll gestures move every item; whichever item falls inside
 * the centre band is reported, and on finger-up all items snap back around it.
 */
package com.dev.intelligentfurnituremanager.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dev.intelligentfurnituremanager.bean.BorderEntry;
import com.dev.intelligentfurnituremanager.bean.TextEntry;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnSurfaceFinishListener;
import com.dev.intelligentfurnituremanager.p2p.interfaces.OnWheelDataChangeListener;

import java.util.ArrayList;

public class MyWheelSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable,GestureDetector.OnGestureListener,View.OnTouchListener{
	private Canvas canvas = null; // 将绘图内容调出成一个画面
	private Thread th = null; // 线程
	private SurfaceHolder sfHolder = null; // 用于控制SurfaceView
	private boolean flag; // 线程循环标志位
	private GestureDetector myGesture; //手势检测器
	private Bitmap downIMG;
	private Bitmap bg; // 背景图片
	private boolean changeData ;
	private int screenW, screenH ; // 屏幕宽、高
	private int spacing ;
	private int visibleSize ;
	private int centerHight ;
	/**
	 * The band edges, one more than the number of visible bands.
	 */
	private int[] borderArr ;
	private ArrayList<BorderEntry> spaceList = new ArrayList<BorderEntry>() ;
	/**
	 * The centre band's edges: the two lines drawn and the range that picks the selection.
	 */
	private Point[] line = new Point[2] ;
	private TextEntry[] textArr ;
	private OnWheelDataChangeListener owd ;
	private OnSurfaceFinishListener osf ;
	private int oldPoint  ;
	private int newPoint ;
	/**
	 * 1-based selected index; it is compared with oldPoint so that each change is reported once.
	 */
	private int currentPoint  ;
	private Paint paint ;
	private boolean touch ;
	private boolean downVmove ;
	private Context context ;

	public MyWheelSurfaceView(Context context) {
		super(context);
		this.context = context ;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		sfHolder = this.getHolder(); // 获得SurfaceHolder对象
		sfHolder.addCallback(this); // 为SurfaceView添加状态监听
		// Being long-clickable makes the view keep the touch stream after ACTION_DOWN even though
		// onDown returns false, so scrolling still works.
		this.setLongClickable(true) ;
		th = new Thread(this); // 创建一个绘图线程
		this.setOnTouchListener(this) ;
		myGesture = new GestureDetector(this) ;
		Log.e("流程", "状态MyStateSurfaceView创建");
		myGesture.setIsLongpressEnabled(true) ;
	}
	// 线程执行函数，循环绘制画面，每帧至少间隔300毫秒
	public void run() {
		while (flag) {
			long start = System.currentTimeMillis();
			if(changeData){
				logic();
			}
			draw();
			long end = System.currentTimeMillis();
			try {
				// Tops each frame up to about 300 ms: 120 ms of work is followed by 180 ms of
				// sleep.
				if (end - start < 300) {
					Thread.sleep(300 - (end - start));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The dimensions are known only once the surface exists, and the band layout in setAreaLen
		// needs screenH.
		screenW = this.getWidth();
		screenH = this.getHeight();
		initImage();
		flag = true; // 允许绘图线程循环
		// The listener is called directly and must already be set.
		sendSurfaceFinish(true) ;
		System.out.println("状态对象的创建 [ MyStateSurfaceView ]");
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		flag = false;
		if(downIMG != null){
			downIMG.recycle();
		}
		if(bg != null){
			bg.recycle();
		}
		System.out.println("状态对象的销毁 [ MyStateSurfaceView ]");
	}
	public void setOnWheelDataChangeListener(OnWheelDataChangeListener owd){
		this.owd = owd ;
	}
	private void sendWheelMsg(int p, String text){
		owd.onWheelChange(p, text);
	}
	public void setOnSurfaceFinishListener(OnSurfaceFinishListener osf){
		this.osf = osf ;
	}
	private void sendSurfaceFinish(boolean flag){
		osf.OnSurfaceFinish(flag) ;
	}
	/**
	 * Starts a thread only when none is alive, so only one loop ever runs; it loops only after
	 * surfaceCreated has set flag.
	 */
	public void startDraw(){
		// A Thread starts only once, so a loop that ended with the surface goes on in a new one.
		if(!th.isAlive()){
			th = new Thread(this);
			th.start() ;
		}
	}
	public void stopDraw(){
		
	}
	public void setData(TextEntry[] textArr){
		this.textArr = textArr ;
		initData(textArr) ;
	}
	private void initData(TextEntry[] textArr){
		if(textArr != null){
			int centerInt ;
			// Positions are assigned only after setAreaLen has given visibleSize a value.
			if(visibleSize>0){
				// Middle item, counted from 1: 7 items give 4, 6 give 3.
				if(textArr.length%2 == 0){
					centerInt = textArr.length/2;
				}else{
					centerInt = textArr.length/2+1;
				}
				currentPoint = centerInt ;
				oldPoint = currentPoint ;
				newPoint = oldPoint ;
				currentPoint = centerInt ;
				updateTextEntryY(currentPoint) ;
			}
			sendWheelMsg(currentPoint, textArr[currentPoint-1].getStr()) ;
		}
	}
	private void updateTextEntryY(int currentPoint){
		for(int i=0;i<textArr.length;i++){
			textArr[i].setX(screenW/2);
			// Item i sits (i - currentPoint + 1) spacings from centre; with centre 400, spacing 78
			// and currentPoint 2, items 0 to 2 are at y 322, 400 and 478.
			if(i<currentPoint-1){
				textArr[i].setY(centerHight-spacing*(currentPoint-1-i));
			}else if(i>currentPoint-1){
				textArr[i].setY(centerHight+spacing*(i-currentPoint+1));
			}else{
				textArr[i].setY(centerHight);
			}
		}
	}
	public void setAreaLen(int size){
		visibleSize = size ;
		setSpacing(size) ;
		setBorderArr(size) ;
	}
	private void setSpacing(int size){
		centerHight = screenH/2 ;
		// A height of 800 gives spacing 78 and centerHight 400, whatever size is.
		spacing = (screenH-20)/10 ;
	}
	private void setBorderArr(int size){
		borderArr = new int[size+1] ;
		int centerBand ;
		if(visibleSize%2 == 0){
			centerBand = visibleSize/2 ;
		}else{
			centerBand = visibleSize/2 +1 ;
		}
		// Half a band above the first band centre. For size 3, height 800: centerBand 2,
		// firstHight 400-78-39 = 283, and the edges are 283, 361, 439, 517.
		int firstHight = centerHight-(centerBand-1)*spacing-spacing/2 ;
		for(int i=0;i<size+1;i++){
			borderArr[i] = firstHight + spacing*i ;
		}
		for(int i=0;i<borderArr.length-1;i++){
			BorderEntry borderEntry = new BorderEntry() ;
			int[] bounds = {borderArr[i], borderArr[i+1]} ;
			borderEntry.setBounds(bounds) ;
			// That layout gives text sizes 35, 40 and 35, with the centre lines at 361 and 439.
			if(i<centerBand-1){
				borderEntry.setTextSize(38-3*(centerBand-1-i));
			}else if(i==centerBand-1){
				borderEntry.setTextSize(40) ;
				Point p = new Point() ;
				p.x = screenW ;
				p.y = bounds[0] ;
				line[0] = p ;
				Point p1 = new Point() ;
				p1.x = screenW ;
				p1.y = bounds[1] ;
				line[1] = p1 ;
			}else{
				borderEntry.setTextSize(38-3*(i-(centerBand-1))) ;
			}
			spaceList.add(borderEntry) ;
		}
		for(int i=0;i<spaceList.size();i++){
			System.out.println("设置数据" + spaceList.get(i).getBounds()[0] + " == " +spaceList.get(i).getBounds()[1]) ;
		}
	}
	private void drawLine(){
		paint.setStrokeWidth(1);
		for(int i=0;i<line.length;i++){
			canvas.drawLine(0, line[i].y, screenW, line[i].y, paint);
		}
	}
	private void drawTextInBorder(){
		paint.setStrokeWidth(10);
		for(int j=0;j<spaceList.size();j++){
			for(int i=0;i<textArr.length;i++){
				// Each item is matched against half-open band ranges; items above or below all
				// bands are skipped.
				if(textArr[i].getY()>=spaceList.get(j).getBounds()[0]&&textArr[i].getY()<spaceList.get(j).getBounds()[1]){
					paint.setTextSize(spaceList.get(j).getTextSize());
					Point p = getTextSize(textArr[i].getStr()) ;
					int x = (screenW-p.x)/2 ;
					// Half the glyph height is added so the text sits vertically centred on the
					// item's y.
					int y = textArr[i].getY()+p.y/2 ;
					canvas.drawText(textArr[i].getStr(), x, y, paint);
				}
			}
		}
	}
	private Point getTextSize(String text){
		Paint pFont = new Paint(paint);
		Rect rect = new Rect();
		pFont.getTextBounds(text, 0, 1, rect);
		// Width is the first character's width times the length, an estimate for text whose
		// characters share one width.
		int strwid = rect.width() * (text.length());
		int strhei = rect.height();
		return new Point(strwid, strhei);
	}
	private void initImage(){
	}
	// 绘图过程
	private void draw() {
		try {
			canvas = sfHolder.lockCanvas(); // 获得画布对象，开始对画布画画
			canvas.drawColor(Color.WHITE);
			paint.setColor(Color.BLACK);
			drawLine() ;
			drawTextInBorder() ;
		} catch (Exception e) {

		} finally {
			// A null canvas means the surface could not be locked; nothing is posted then, and
			// exceptions are swallowed so the next frame still runs.
			if (canvas != null)
				sfHolder.unlockCanvasAndPost(canvas); // 结束锁定画图，并提交改变。
		}
	}
	// 逻辑过程
	private void logic() {

	}
	private void drawActionMove(int x, int y){
		for(int i=0;i<textArr.length;i++){
			// The whole list shifts together, keeping the one-spacing gaps.
			int currentY = textArr[i].getY() + y ;
			textArr[i].setY(currentY) ;
		}
		for(int i=0;i<textArr.length;i++){
			// Only an item strictly inside the centre band becomes the new selection, and the
			// listener fires only when the index changes.
			if(textArr[i].getY()>line[0].y&&textArr[i].getY()<line[1].y){
				Log.e("y", i+"\\"+y+" = "+textArr[i].getY()+" a "+line[0].y+" b "+line[1].y);
				newPoint = i+1 ;
				if(oldPoint != newPoint){
					currentPoint = newPoint ;
					sendWheelMsg(currentPoint, textArr[currentPoint-1].getStr()) ;
					oldPoint = newPoint ;
				}else{
					Log.e("x", "不成立");
				}
			}
		}
		
	}
	public boolean onDown(MotionEvent e) {
		
		return false;
	}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}
	public void onLongPress(MotionEvent e) {
	}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Negating distanceY makes the items follow the finger: a 20 px drag up yields distanceY
		// 20 and shifts the items by -20.
		drawActionMove(0, (int)-distanceY) ;
		return false ;
	}
	public void onShowPress(MotionEvent e) {
		
	}
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP){
			Log.e("onSingleTapUp", "onSingleTapUp");
			// Finger-up snaps every item back one spacing apart around the current selection, then
			// the event goes on to the detector.
			updateTextEntryY(currentPoint) ;
		}
		return myGesture.onTouchEvent(event);
	}
}
