/*
 * Runs an Android live wallpaper whose engine paints a background (one fixed image, a timed
 * gallery that fades or slides between images, or stacked ground bitmaps), sprite layers,
 * scrolling mist, touch sparks and an overlay that finger strokes erase. Visibility and
 * surface-size callbacks call start(), which reads preferences, loads bitmaps through the
 * Resources object and builds sprites, then call drawFrame(). drawFrame repaints everything and
 * reposts itself on drawHandler every 16 ms while the wallpaper is visible. Hiding the wallpaper
 * stops the loop and any sound and drops the bitmaps, so start() must run again before drawing.
 * Touch handling only changes fields that the next frame reads.
 */
package com.ixrolio.beautifulorchidslwp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Random;

public class LiveWallpaperService extends WallpaperService {
	/**
	 * Every engine this service creates posts drawIterator to this one handler, and every stop
	 * path removes it from here.
	 */
	private final Handler drawHandler = new Handler();
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}
	
	/**
	 * Holds all drawing state for one wallpaper surface; touch callbacks write these fields and
	 * drawFrame reads them on the next frame.
	 */
	class WallpaperEngine extends Engine {
	
		private Context context;
		private SharedPreferences prefs;
		private String effect;
		private boolean sparksEnabled,fogEnabled,webEnabled;
		private ArrayList<Sprite> sprites,sparks;
		private int displayWidth,displayHeight;
		private Bitmap overlayBitmap,fog;
		private Bitmap overlay;
		/**
		 * pointsAlpha counts down once per frame while a live stroke is shown; mistPos is the
		 * fog's x position, moving one pixel left per frame.
		 */
		private int pointsAlpha, mistPos;
		private ArrayList<Point> points;
		/**
		 * alphas runs parallel to pointsArr: entry i is the remaining frame count of finished
		 * stroke i, so both lists must be added to and removed from together.
		 */
		private ArrayList<Integer> alphas;
		private ArrayList<ArrayList<Point>> pointsArr;
		private Paint alphaPaint;
		private Bitmap imgNext, imgCurrent;
		/**
		 * nextID is the imageList index of imgNext. xPosOld and yPosOld start at -1 and hold the
		 * previous move point, which becomes the start of each new spark.
		 */
		private int nextID=0, yPos, xPos, yPosOld = -1, xPosOld = -1;
		/**
		 * isDrawImgRep is true while the gallery shows a still image and false while a transition
		 * is running.
		 */
		private boolean isDrawImgRep = true, glassEnabled, redraw,resLoaded;
		/**
		 * transTime is the number of ms since startDraw, measured on the previous transition
		 * frame. startDraw marks the last image change or transition start.
		 */
		private long transTime = 0, startDraw, started;
		/**
		 * TRANSITION selects the effect in drawTransition (1 fade, 2 right slide, 3 left slide).
		 * CHANGE_PERIOD is the gallery interval in ms.
		 */
		private int TRANSITION, CHANGE_PERIOD;
		/**
		 * speedChng is alpha units per ms, so a fade reaches 255 after about 2033 ms.
		 * speedSlideChange is pixels per ms, so a 1080-pixel-wide slide takes 360 ms.
		 */
		private float speedChng = 0.125f, speedSlideChange = 3, lastTouchX;
		private Canvas overlayCanvas;
		private float xOffset; 
		private int xPixelOffset;
		private ArrayList<String> imageList, imageLandscapeList, imagePortraitList;
		private Random randomGen = new Random();
		private Field[] fields;
		private Resources resources;
		private int finger = 0,soundCurrent = 0;
		private boolean moved, isGallery;
		private final Runnable drawIterator = new Runnable() {
		    public void run() {
		        drawFrame();
		    }
		};
		private GestureDetector gestureDetector;
		private AudioManager audioManager;
		
		/**
		 * Scans R.drawable by reflection. Names containing "ground" but not "blank_stub" go to the
		 * portrait list if they contain "_vert", or to the landscape list if they contain "_hor".
		 * Matching names with neither suffix are ignored.
		 */
		WallpaperEngine() {			
			context = getBaseContext();
			imageList = new ArrayList<String>();
			imageLandscapeList = new ArrayList<String>();
			imagePortraitList= new ArrayList<String>();
			prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
			resources = Resources.getAnInstance();			
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			
				
			fields = R.drawable.class.getFields();
			for (int i=0; i<fields.length; i++){
				if (fields[i].getName().contains("ground") && !fields[i].getName().contains("blank_stub")){
					if (fields[i].getName().contains("_vert")) {
						imagePortraitList.add(fields[i].getName());
					}
					else  if (fields[i].getName().contains("_hor")) {
						imageLandscapeList.add(fields[i].getName());
					}
				}
			}
			
			// If no name has either suffix, "listBackground" is stored as "0", which turns gallery
			// mode off in start(). Every "ground" name, blank_stub included, then goes into the
			// landscape list so imageList is never empty.
			if (imagePortraitList.size()==0 && imageLandscapeList.size()==0) {
				 SharedPreferences.Editor prefEditor = prefs.edit();
				 prefEditor.putString("listBackground", "0");		        
				 prefEditor.commit();	
	
				 for (int i=0; i<fields.length; i++){
					try {
						if (fields[i].getName().contains("ground"))
							imageLandscapeList.add(fields[i].getName());
					} catch (Exception e){
						continue;
					}
				}
			}		
		}
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);			
			setTouchEventsEnabled(true);
			
			// SRC_OUT with a transparent colour clears whatever the path covers, so drawing a
			// stroke onto overlayCanvas cuts see-through holes in the overlay.
			alphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			alphaPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
			alphaPaint.setColor(Color.TRANSPARENT);
			alphaPaint.setAlpha(0);
			
			points = new ArrayList<Point>();
			this.alphas = new ArrayList<Integer>();
			sparks = new ArrayList<Sprite>();
			pointsArr = new ArrayList<ArrayList<Point>>();
			mistPos = 0;	 
			// Every touch is passed to this detector from onTouchEvent, so a double tap anywhere
			// opens the settings.
			gestureDetector = new GestureDetector(context,new GestureDetector.SimpleOnGestureListener(){
				@Override
				public boolean onDoubleTap (MotionEvent e) {					
					openSettings();
					return true;
				}
			});
		}
		
		private void openSettings(){
			// The "double_tap" preference defaults to true. FLAG_ACTIVITY_NEW_TASK is needed
			// because the activity is started from a service context rather than from an activity.
			if(prefs.getBoolean("double_tap",true)) {
				Intent myIntent = new Intent(context, SettingsActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(myIntent);
			}
		}
		
	
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Removing the pending runnable ends the frame loop, so no frame is drawn for a
			// destroyed engine.
			drawHandler.removeCallbacks(drawIterator); 
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {		    	
	        // Showing the wallpaper reloads everything through start(). Hiding it stops the
	        // current sound and the loop, releases resources and resets all stroke state.
	        if (visible) {
				start();
				drawFrame(); 
	       } else {	    	   
	    	   if(soundCurrent!=0)
	    		   resources.soundPool.stop(soundCurrent);
	    	   drawHandler.removeCallbacks(drawIterator); 	    	
			   resources.clear();	    	   
			   glassEnabled  = false;
			   overlayBitmap = null;
		 	   redraw = false;
		 	   points = new ArrayList<Point>();
		 	   pointsAlpha = 100;	
		 	   pointsArr = new ArrayList<ArrayList<Point>>();
		 	   alphas = new ArrayList<Integer>();
		 	   overlay = null;
		 	   overlayBitmap = null;
		 	   imgCurrent = null;
		 	   imgNext = null;
		 	   System.gc();
	       }
		}
 
		
		@Override
	    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	        super.onSurfaceChanged(holder, format, width, height);
	        // The size is stored before start() runs, because start() passes it to the resource
	        // loaders and uses it to choose between portrait and landscape images.
	        this.displayWidth = width;
			this.displayHeight = height;	       
			
	        // Follows the same branches as onVisibilityChanged, so a size change while visible
	        // reloads the resources at the new size.
	        if (isVisible()) {  
	        	start();
	        	drawFrame(); 
	       } else {	          
	    	    if(soundCurrent!=0)
	    	    	resources.soundPool.stop(soundCurrent);   	    	
	    	    drawHandler.removeCallbacks(drawIterator); 	   
 	    	    resources.clear();
 	    	    glassEnabled  = false;	 
 		 	    overlayBitmap = null;
 		 	    redraw = false;
 		 	    points = new ArrayList<Point>();
 		 	    pointsAlpha = 100;	
 		 	    pointsArr = new ArrayList<ArrayList<Point>>();
 		 	    alphas = new ArrayList<Integer>();
 		 	    overlay = null;
 		 	    overlayBitmap = null;
 		 	    imgCurrent = null;
 		 	    imgNext = null;
 		 	    System.gc();
	       }
	    }
	
		private void start(){
			
			// resLoaded gates sound playback in onTouchEvent.
			resLoaded = resources.LoadResources(context, displayWidth, displayHeight);
						
			prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
			// Both preferences are parsed with Integer.valueOf. The period is stored in seconds:
			// "10" becomes 10000 ms.
			TRANSITION = Integer.valueOf(prefs.getString("transition", "1"));
			CHANGE_PERIOD = Integer.valueOf(prefs.getString("period", "10"))*1000;
			// Gallery mode applies only when "listBackground" is absent (default "-1"). Any stored
			// value makes start() load one fixed image under that name.
			isGallery = prefs.getString("listBackground", "-1").equals("-1");
			// The portrait list is used only when both lists have images and the display is taller
			// than wide; otherwise the non-empty list is used.
			if (imagePortraitList.size() == 0) {
			  imageList = imageLandscapeList;
			} else if ( imageLandscapeList.size() == 0 ) {
			  imageList = imagePortraitList;
			} else if ( displayWidth < displayHeight ) {
			  imageList = imagePortraitList;
			} else {
			  imageList = imageLandscapeList;
			}
			// Images from imageList are loaded only when Resources supplies no ground layers;
			// otherwise drawFrame draws the grounds instead.
			if (resources.grounds.size()==0) {
				if (!isGallery) {
					// In fixed mode the image named in "listBackground" is loaded, falling back to
					// the first name in imageList.
					imgCurrent = resources.getBitmap(context, prefs.getString("listBackground", imageList.get(0)), displayWidth, displayHeight);
				} else {
					imgCurrent = resources.getBitmap(context, imageList.get(nextID), displayWidth, displayHeight);
					// The second image wraps around. With 5 images and nextID 4, it loads index 0,
					// and nextID names it from then on.
					nextID = nextID+1==imageList.size()? 0 : nextID+1;
					imgNext = resources.getBitmap(context, imageList.get(nextID), displayWidth, displayHeight);
					// The first change waits a whole period from here.
					startDraw = System.currentTimeMillis();
				}
			}
			sparksEnabled = prefs.getBoolean("sparks_enabled", false);
			fogEnabled = prefs.getBoolean("mist_enabled", false);
			webEnabled = prefs.getBoolean("web_enabled", false);
			effect = prefs.getString("effects", "0");
			
			// The overlay is a mutable ARGB_8888 copy that strokes erase through overlayCanvas.
			// overlayBitmap stays unmodified so it can be used for rebuilds.
			if(!effect.equals("0")) {
				// Only these three effects make strokes erase the overlay. Other non-"0" effects
				// still load overlayBitmap, but with glassEnabled false drawFrame draws it only
				// through the "listOverlay" branch.
				glassEnabled = effect.equals("misted_glass") || effect.equals("drops_on_glass") || effect.equals("frozen_glass");		
				overlayBitmap = resources.getOverlay(context, effect, displayWidth, displayHeight);	
				overlay = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
				overlayCanvas = new Canvas(overlay);
			} else if (!prefs.getString("listOverlay", "0").equals("0")){
				overlayBitmap = resources.getOverlay(context, prefs.getString("listOverlay", "0"), displayWidth, displayHeight);	
			}
			
			if (fogEnabled){
				// The mist is loaded at twice the display width; drawFrame draws two copies side
				// by side and scrolls them.
				fog = resources.getMist(context, displayWidth*2, displayHeight);
			}
			// This runs after the effect handling, so an enabled web overlay replaces any overlay
			// chosen above and turns on stroke erasing.
			if (webEnabled) {
				glassEnabled = true;
				overlayBitmap = resources.getOverlay(context, "_web_", displayWidth, displayHeight);	
				overlay = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
				overlayCanvas = new Canvas(overlay);
			}
			// Sprites are built last because addObjects reads imgCurrent or the first ground for
			// the sizes of fixed sprites.
			addObjects();
		}
		
		@Override
	    public void onSurfaceCreated(SurfaceHolder holder) {
	        super.onSurfaceCreated(holder);
	    }
	
	    @Override
	    public void onSurfaceDestroyed(SurfaceHolder holder) {
	        super.onSurfaceDestroyed(holder);
	        drawHandler.removeCallbacks(drawIterator); 
	    }
	
		@Override
	    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// xOffset (0 to 1 across home screens) pans the background. xPixelOffset shifts
			// random-trajectory sprites and the touch hit test.
			this.xPixelOffset = xPixelOffset;
	        this.xOffset = xOffset;  
	    }
		
		@Override
	    public void onTouchEvent(MotionEvent event) {
			int radius, index, distance;
	        int action = event.getAction();
	        if (isVisible()) {
		        // The stroke radius is computed once, as the mean of width and height divided by
		        // 15: on 1080x1920, 1500/15 gives 100 pixels.
		        if (finger == 0) 
		        	this.finger=((displayWidth+displayHeight)/2)/15;
		        gestureDetector.onTouchEvent(event);
		        switch (action) {
		        case MotionEvent.ACTION_DOWN:
		        	// Sprites whose centres lie within a fifth of the screen height of the touch
		        	// are pushed away from it.
		        	radius  = displayHeight/5;
		        	if (glassEnabled) {
		        		points = new ArrayList<Point>();
		        		pointsAlpha = 100;
		        		points.add(new Point((int)event.getX(), (int) event.getY()));	
		        	}
		        	
		        	// Touches inside the central box (x and y between a third and 0.6 of the
		        	// screen) play a random sound if "seekBarEnabled0" allows it.
		        	if (event.getX() > displayWidth/3 && event.getX() < displayWidth*0.6 && event.getY() > displayHeight/3 && event.getY() < displayHeight*0.6
		        		&& prefs.getBoolean("seekBarEnabled0", true)) { 
		        			        		
		        		// The stored level is divided by 10 in integer arithmetic and then scaled
		        		// by the stream maximum over 100. For example, 50 becomes 5, and with a
		        		// maximum of 7 the volume is 7*5/100 = 0.35 for each channel.
		        		float curVolume = prefs.getInt("volumeLevel", 50)/10;
		        		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM); 		
		        		float volume = (maxVolume*curVolume)/100; 
		        		if (resLoaded)
		        			soundCurrent = resources.soundPool.play(resources.soundsIDs[randomGen.nextInt(resources.soundsIDs.length)], volume,volume, 1, 0, 1f);	
		        	}
		        		
		        	moved = false;
		        	lastTouchX = event.getX();
		        	if (sprites!=null && sprites.size()>0){
		        		for (Sprite s:sprites) {
		        			if(s.isTrajectoryRandom() && s.getSpriteType() != SpriteType.RAIN && 
		        				!s.getSpriteType().equals(SpriteType.METEOR) && !s.getSpriteType().equals(SpriteType.BIRD)) {
		        				// The touch x is shifted by xPixelOffset into sprite coordinates.
		        				// The push strength grows with closeness: radius 384 and distance
		        				// 84 give a counter of 30.
		        				distance = (int) Math.abs(Math.sqrt(Math.pow(s.getXPosition()+s.getWidth()/2-(event.getX()-xPixelOffset),2)+Math.pow(s.getYPosition()+s.getHeight()/2-event.getY(),2)));
		        				if (distance < radius) {
			        				if (s.getXPosition()+s.getWidth()/2 > event.getX()-xPixelOffset) {
			        					s.setTempXDirection(1);
			        				} else {
			        					s.setTempXDirection(-1);
			        				}
			        				if (s.getYPosition()+s.getHeight()/2 > event.getY() ) {
			        					s.setTempYDirection(1);
			        				} else {
			        					s.setTempYDirection(-1);
			        				}
			        				s.setTempCounter((radius-distance)/10);
		        				}
		        			}
		        		}
		        	}
		        	
		        	break;      
		        case MotionEvent.ACTION_MOVE:
		        	// Each move adds a point; drawFrame erases a circle around each point after
		        	// the first.
		        	if (glassEnabled) {
		        		points.add(new Point((int)event.getX(), (int) event.getY()));		
		        	}
		        	if (sparksEnabled) {			        	
			        	// Each spark runs from the previous move point to the current one. The
			        	// first spark ever starts from -1,-1, and later gestures start from where
			        	// the last one ended.
			        	index = randomGen.nextInt(resources.sparks.size());
			        	xPos = (int)event.getX();
			        	yPos = (int)event.getY();
			        	sparks.add(new Sprite(context, resources.sparks.get(index), resources.sparksParameters.get(index), displayWidth, displayHeight, 0, xPosOld, yPosOld, xPos, yPos));
			        	xPosOld = xPos;
			        	yPosOld = yPos;
		        	}
		        	break;
		        case MotionEvent.ACTION_UP:	        		        	
		        	// Lifting the finger moves the live stroke into pointsArr with 100 frames to
		        	// live.
		        	if(glassEnabled && points.size() > 0) {		        		
		        		   pointsArr.add(points);	
		        		   points = new ArrayList<Point>();
		        		   alphas.add(100);	
		        	}
		        	// Swipes change the image only in gallery mode when portrait images exist.
		        	// moved limits each gesture to one change, and the finger must travel more
		        	// than 100 pixels.
		        	if (isGallery && !moved && imagePortraitList.size() != 0) {
			        	// A left swipe slides in the image at nextID from the right. With
			        	// CHANGE_PERIOD at 0, the next drawImage call starts the transition
			        	// immediately.
			        	if (event.getX() - lastTouchX < -100) {			        		
			        		drawHandler.removeCallbacks(drawIterator); 	 
			        		if (resources.grounds.size()==0) {
			        			// Wraps an out-of-range index back into the list: -1 becomes
			        			// size-1, size becomes 0, and size+2 becomes 2.
			        			imgNext = resources.getBitmap(context, imageList.get((nextID<0)? imageList.size()+nextID : ((nextID>imageList.size())? nextID-imageList.size() : ( (nextID==imageList.size())? 0: nextID) )), displayWidth, displayHeight);
			        		}
			        		TRANSITION = 2;
			        		moved = true;			        				        		
			        		isDrawImgRep = true;			        	
			        		CHANGE_PERIOD = 0;			        	
			        		drawHandler.post(drawIterator); 	 		        		
			        	} if (event.getX() - lastTouchX > 100 ) {
			        		drawHandler.removeCallbacks(drawIterator); 			        	
				        	if (nextID-2<0) 
				        		nextID = imageList.size()+(nextID-2);
				        	else 
				        		nextID = nextID-2;
			        		if (resources.grounds.size()==0)
			        			imgNext = resources.getBitmap(context, imageList.get( (nextID<0)? imageList.size()+nextID : ( (nextID>imageList.size()) ? nextID-imageList.size() : ( (nextID==imageList.size())? 0: nextID) )), displayWidth, displayHeight);
			        		TRANSITION = 3;
			        		moved = true;
			        		isDrawImgRep = true;			        	
			        		CHANGE_PERIOD = 0;					        	
			        		drawHandler.post(drawIterator);
			        	}
		        	} 
		        	break;
		        default:
		            break;
		      } 
	        }  
		    // The base class receives every event, whether or not the wallpaper is visible.
		    super.onTouchEvent(event);
		} 
		
		 void drawFrame(){		    
		        final SurfaceHolder holder = getSurfaceHolder();
		        Canvas c = null;
		        
		        try {
		        	// lockCanvas may return null; nothing is drawn then, but the loop is still
		        	// rescheduled below.
		        	c = holder.lockCanvas();
		        	if (c != null) {		        			        		
		        		
		        		// Clearing to black leaves any area the background doesn't cover black.
		        		c.drawColor(Color.BLACK);
		        		
		        		if (resources.grounds.size()==0) {
		        			// The fixed image pans with xOffset: a 2160-pixel image on a
		        			// 1080-pixel display at xOffset 0.5 is drawn at x = -540.
		        			if (!isGallery)
		        				c.drawBitmap(imgCurrent, -(int)(xOffset*(imgCurrent.getWidth() - displayWidth)), 0, null);				        		
				        	else if (!isDrawImgRep) { 
					        	// When a transition finishes, the next image becomes current,
					        	// nextID advances with wraparound, and the following image is
					        	// loaded. TRANSITION and CHANGE_PERIOD are re-read from
					        	// preferences, which undoes the values a swipe set.
					        	if (drawTransition(c)) {
					        		transTime = 0;
					        		isDrawImgRep = true;					        	
					        		imgCurrent = imgNext;
					        		nextID = (nextID+1==imageList.size())? 0 : nextID+1;
					        		imgNext = resources.getBitmap(context,imageList.get((nextID<0) ? imageList.size()+nextID : (nextID>imageList.size()? nextID-imageList.size() : (nextID==imageList.size())? 0 : nextID )), displayWidth, displayHeight);
					        		TRANSITION = Integer.valueOf(prefs.getString("transition", "1"));
					    			CHANGE_PERIOD = Integer.valueOf(prefs.getString("period", "10"))*1000;
					        	}		
				        	} else {
				        		drawImage(c);						        						        		
				        	}
						    for (int i=0; i<resources.sprites.size(); i++) {
							    renderLayer(c, i);
						    }
		        		} else {
		        			// Grounds and sprite layers are interleaved up to the larger count:
		        			// index i draws ground i and then sprite layer i, so layer i sits
		        			// above ground i and below ground i+1. In preview the grounds are
		        			// centred instead of panned.
		        			for (int i=0; i<((resources.grounds.size()>resources.sprites.size())?resources.grounds.size():resources.sprites.size()); i++) {
		        				if (i<resources.grounds.size()) {
		        	        		if(isPreview())
			        	        		c.drawBitmap(resources.grounds.get(i), (-(resources.grounds.get(i).getWidth() - displayWidth))/2, 0, null);		        	        	
			        	        	else 
			        	        		c.drawBitmap(resources.grounds.get(i), -(int)(xOffset*(resources.grounds.get(i).getWidth() - displayWidth)), 0, null);		        	        	
		        	        	}
		        				
		        				if (i<resources.sprites.size()) { 							    
		        					renderLayer(c, i);
		        				}
						   }
		        		}	
		        		
		        		if(fogEnabled){
		        			// Two fog copies side by side move left one pixel per frame. They jump
		        			// back after one full width, so the scroll never shows a gap.
		        			c.drawBitmap(fog, mistPos, displayHeight-fog.getHeight(), null);
		        			c.drawBitmap(fog, mistPos+fog.getWidth(), displayHeight-fog.getHeight(), null);	
		        			mistPos--;
		        			if (mistPos < -fog.getWidth())
		        				mistPos = 0;
						}
		        		
		        		if (glassEnabled) {
			        		// The live stroke adds a circle around each point after the first and
			        		// erases it every frame. After 100 frames the point list is cleared.
			        		if (points.size()>0) {
							    Path p = new Path();
						        p.moveTo(points.get(0).x, points.get(0).y);
								for (int i=1; i<points.size();i++){
									p.addCircle(points.get(i).x,points.get(i).y, this.finger, Path.Direction.CW );	
								}
								
								overlayCanvas.drawPath(p, alphaPaint);
								if (pointsAlpha > 0) {
									pointsAlpha--;
								} else { 
									points.clear();
								}
			        		} else if (pointsArr.size() > 0){			        			
							    for (int i=0;i<pointsArr.size();i++){
							        Path path = new Path();
									ArrayList<Point> pnts = pointsArr.get(i);
									path.moveTo(pnts.get(0).x, pnts.get(0).y);
									for (int j=1; j<pnts.size();j++) {
										path.addCircle(pnts.get(j).x,pnts.get(j).y, this.finger, Path.Direction.CW );	
									}								
									overlayCanvas.drawPath(path, alphaPaint);
								}								
							}
							// fade stored strokes; the first exhausted one is dropped and the overlay is rebuilt later
							for (int i=0; i<pointsArr.size(); i++){
								if (alphas.get(i).intValue() > 0) {
									alphas.set(i, alphas.get(i)-1);
								} else {
									pointsArr.remove(i);
									alphas.remove(i);
									redraw = true;
									break;
								}
							}
			        		// The overlay, with its holes, is drawn above the background and
			        		// sprites.
			        		c.drawBitmap(overlay, 0, 0, null);			
						} else {
							// Placement depends on the overlay name: "_top" is centred
							// horizontally at the top, "_bottom" is centred at the bottom, and any
							// other name is drawn at the origin.
							if (!prefs.getString("listOverlay", "0").equals("0")) {
								if (prefs.getString("listOverlay", "0").contains("_top"))
									c.drawBitmap(overlayBitmap, (-(overlayBitmap.getWidth() - displayWidth))/2, 0, null);
								else if (prefs.getString("listOverlay", "0").contains("_bottom"))
									c.drawBitmap(overlayBitmap, (-(overlayBitmap.getWidth() - displayWidth))/2, displayHeight-overlayBitmap.getHeight(), null);
								else if (overlayBitmap!=null)
									c.drawBitmap(overlayBitmap, 0, 0, null);		
							}
						}	
		        		
		        		if (sparksEnabled) {
							// Sparks use screen coordinates with no pan offset. Each is removed
							// 1000 ms after getStarted, and the reverse loop keeps removals from
							// skipping entries.
							for (Sprite s:sparks) 
								s.render(c,0);
							for (int i=sparks.size()-1; i>=0;i--) {
								if (System.currentTimeMillis()-sparks.get(i).getStarted()>1000)
									sparks.remove(i);
							}
						}
						
		        		// A fresh copy of the unmodified overlayBitmap restores the full overlay,
		        		// so the expired stroke's holes disappear.
		        		if (glassEnabled && redraw) {
							if (overlayBitmap!=null) {
								overlay = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
								overlayCanvas = new Canvas(overlay);
							}
							redraw = false;
						}		        		
		        	}	
		        	
		        } catch (NullPointerException e) {
		        	e.printStackTrace();
		        }
		        finally {
		        	// A locked canvas is always posted back, even after a failure, so the surface
		        	// is not left locked.
		        	if (c != null) {
		        		try {
		        			holder.unlockCanvasAndPost(c); 	        			
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        		}
		        		
		        	}	
		        }
		       
		        // Removing before posting keeps at most one pending frame, even when drawFrame is
		        // also called directly from start paths. The 16 ms delay gives about 60 frames per
		        // second, and the loop stops once the wallpaper is hidden.
		        drawHandler.removeCallbacks(drawIterator); 
		        if (isVisible()) {
		        	drawHandler.postDelayed(drawIterator, 16);
		        } 
		    }
		
		  /**
		   * Draws only the sprites of one layer. Random-trajectory sprites use xPixelOffset; other
		   * sprites use the same offset as the background, so they stay pinned to it. In preview,
		   * the offset centres the first ground.
		   */
		  private void renderLayer(Canvas c,int currLayer) {
		         if(sprites != null) {
		        	 for(Sprite s : sprites) {
			               if(s.getLayerID() == currLayer)
			               {
			                  if (s.isTrajectoryRandom()) {
				                  s.render(c, xPixelOffset);
				              } else if (resources.grounds.size()==0) {
			        				s.render(c, -(int)(xOffset*(imgCurrent.getWidth() - displayWidth)));
			        			} else {
			        				if(isPreview()) 
			        					s.render(c, (-(resources.grounds.get(0).getWidth() - displayWidth))/2);			        				
			        				else s.render(c, -(int)(xOffset*(resources.grounds.get(0).getWidth() - displayWidth)));
			        				
			        			}
			               }         
		        	 }
		         }
		   }
		
		  /**
		   * Layer i is enabled by "seekBarEnabled" plus (i+1), because index 0 is the sound
		   * switch. A random-trajectory layer gets the count stored in "seekBar" plus (i+1),
		   * defaulting to 100 for rain or snowfall and 10 otherwise. A fixed layer gets one sprite
		   * sized by the current background.
		   */
		  private void addObjects() {
			  	sprites = new ArrayList<Sprite>();				
				for(int i=0; i<resources.sprites.size(); i++){
					if(prefs.getBoolean("seekBarEnabled" + (1+i), true)) {
					   if(resources.spritesParameters.get(i).isTrajectoryRandom()) {	              
					          int quantity = 10;
					          if((resources.spritesParameters.get(i).getType() == SpriteType.RAIN) 
										|| (resources.spritesParameters.get(i).getType() == SpriteType.SNOWFALL))
					        	  	quantity = 100;
					          int saved = prefs.getInt("seekBar" + (1+i), quantity);
							   
					          for(int j = 0; j < saved; j++)
					          {
					        	  sprites.add(new Sprite(context, i, resources.sprites.get(i), resources.spritesParameters.get(i), displayWidth*2, displayHeight, 0, 0, 0));					        	  
					          }
					    } else {
					    	if (resources.grounds.size()==0) 
					    		sprites.add(new Sprite(context, i, resources.sprites.get(i), resources.spritesParameters.get(i), displayWidth*2, displayHeight, 0, imgCurrent.getWidth(), imgCurrent.getHeight()));					        	 
					    	else 
					    		sprites.add(new Sprite(context, i, resources.sprites.get(i), resources.spritesParameters.get(i), displayWidth*2, displayHeight, 0, resources.grounds.get(0).getWidth(), resources.grounds.get(0).getHeight()));					        	  
					        	  
					    }
					}	 
				}
		  }
	
		 
		  /**
		   * Draws the current image: panned if only landscape images exist, centred for
		   * portrait-only images on a wide display, panned in fixed mode, and at the origin in
		   * gallery mode. Once CHANGE_PERIOD has passed, it starts a transition and resets
		   * startDraw, from which the transitions measure time.
		   */
		  private void drawImage(Canvas c) {
			  if (imagePortraitList.size() == 0) {
				  c.drawBitmap(imgCurrent,-(xOffset*(imgCurrent.getWidth() - displayWidth)), 0, null);
			  } else if (imageLandscapeList.size() == 0 && displayWidth > displayHeight) {
				  c.drawBitmap(imgCurrent,(displayWidth-imgCurrent.getWidth())/2, 0, null);
			  }else if (!isGallery)
		          c.drawBitmap(imgCurrent,-(xOffset*(imgCurrent.getWidth() - displayWidth)), 0, null);
		       else 		        	   		  
		           c.drawBitmap(imgCurrent,0,0	,null);				        		
						           
		       long ms = System.currentTimeMillis(); 					       
		       if (ms - startDraw > CHANGE_PERIOD){
		    	   startDraw = ms;
		    	   isDrawImgRep = false; 
		       }
		  }
		  
		  /**
		   * Any value other than 2 or 3 falls back to the fade.
		   */
		  private boolean drawTransition(Canvas c){
			  switch (TRANSITION){
			  	case 1: return drawFadeTransition(c);
			  	case 2: return drawRightSlideTransition(c);	
			  	case 3: return drawLeftSlideTransition(c);	
			  	default: return drawFadeTransition(c);
			   }
		  }
		  
		  /**
		   * Alpha comes from transTime, which is updated after drawing, so each frame uses the
		   * previous frame's elapsed time: 1000 ms gives 125. The fade ends when alpha reaches
		   * 255, and drawFrame then swaps the images.
		   */
		  private boolean drawFadeTransition(Canvas c){
		        long ms = System.currentTimeMillis();        		    
				int  alpha1 = (int) Math.ceil(transTime*speedChng);
				if (alpha1 > 255) alpha1 = 255;
					   
				Paint currentPaint = new Paint();        		    
				currentPaint.setAlpha(255-alpha1);
				
			    Paint nextPaint = new Paint();
			    nextPaint.setAlpha(alpha1);			        		    
			    if (imageLandscapeList.size() == 0 && displayWidth > displayHeight) {
			    	c.drawBitmap(imgCurrent, (displayWidth-imgCurrent.getWidth())/2, 0, currentPaint);
			    	c.drawBitmap(imgNext, (displayWidth-imgCurrent.getWidth())/2, 0, nextPaint);
			    } else if (imagePortraitList.size() == 0) {
			    	c.drawBitmap(imgCurrent,-(xOffset*(imgCurrent.getWidth() - displayWidth)), 0, currentPaint);
			    	c.drawBitmap(imgNext, -(xOffset*(imgNext.getWidth() - displayWidth)), 0, nextPaint);
			    } else {
			    	c.drawBitmap(imgCurrent,0, 0, currentPaint);
			    	c.drawBitmap(imgNext, 0,0, nextPaint);
			    }
			    
			    transTime = ms - startDraw;
			    return (alpha1==255);
		  }
		  
		  /**
		   * The next image enters from the right edge by filled pixels. In the two
		   * single-orientation layouts one image is drawn and true is returned at once, so the
		   * change is instant.
		   */
		  private boolean drawRightSlideTransition(Canvas c) {
			  if (imageLandscapeList.size() == 0 && displayWidth > displayHeight) {
			    	c.drawBitmap(imgNext, (displayWidth-imgCurrent.getWidth())/2, 0, null);
			    } else if (imagePortraitList.size() == 0) {
			    	c.drawBitmap(imgCurrent,-(xOffset*(imgCurrent.getWidth() - displayWidth)), 0, null);
			    } else {
			    
					long ms = System.currentTimeMillis();  
					int filled = (int) Math.ceil(transTime * speedSlideChange); 
					
					if (filled > displayWidth) filled = displayWidth;
					
					c.drawBitmap(imgCurrent, 0,0, null);   	        		    
					c.drawBitmap(imgNext, displayWidth-filled, 0, null);
					
				    transTime = ms - startDraw;
				    return (filled == displayWidth);	
			    } 
				return true;
		  }
		  
		  /**
		   * The next image enters from the left edge at -displayWidth+filled. The
		   * single-orientation layouts finish at once, as in the right slide.
		   */
		  private boolean drawLeftSlideTransition(Canvas c){
			  if (imageLandscapeList.size() == 0 && displayWidth > displayHeight) {
			    	c.drawBitmap(imgNext, (displayWidth-imgCurrent.getWidth())/2, 0, null);
			  }else if (imagePortraitList.size() == 0) {
			    	c.drawBitmap(imgCurrent,-(xOffset*(imgCurrent.getWidth() - displayWidth)), 0, null);
			    } else {
			    
					long ms = System.currentTimeMillis();  
					int filled = (int) Math.ceil(transTime * speedSlideChange); 
					
					if (filled > displayWidth) filled = displayWidth;
					
					c.drawBitmap(imgCurrent, 0,0, null);   	        		    
					c.drawBitmap(imgNext, -displayWidth+filled, 0, null);
					
				    transTime = ms - startDraw;
				    return (filled == displayWidth);
			    }
			  return true;
		  }
	
	}

}
