/*
 * Animates a live wallpaper by showing sixteen JPEG asset frames in a loop, each stretched over
 * the full screen. Visibility drives a Handler loop: becoming visible posts the draw runnable, and
 * each draw posts itself again 30 ms later for as long as the engine stays visible. Hiding the
 * wallpaper or destroying its surface removes pending callbacks. The frame counter lives in the
 * engine, so the animation resumes from the last shown frame.
 */
package com.example.rainforest;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.InputStream;

public class forest extends WallpaperService{

    public void onCreate() {
        super.onCreate();
    }
	
    public void onDestroyed(){
    	super.onDestroy();
    }

   
    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }
    
    private class WallpaperEngine extends Engine{
    	Canvas c=null;
    	SurfaceHolder holder;
    	
    	InputStream in;
    	/**
    	 * Number of the next frame to draw, kept within 1..16 by the wrap after each draw.
    	 */
    	int count=1;
    	private boolean visible=false;    		
    	private final Handler handler = new Handler();    		
    	private final Runnable r = new Runnable() {
    		@Override
    		public void run() {
    			draw();
        		}
    	};    		
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(forest.this);
    	Bitmap image1;
    	String imagetype;
    	int position=0;
    	
    	DisplayMetrics metric = getBaseContext().getResources().getDisplayMetrics();
    	int screenwidth = metric.widthPixels;
    	int height = metric.heightPixels;
    	Paint p=new Paint();
    	Rect rec;
    	
    	WallpaperEngine(){
        	p.setFilterBitmap(true);
        	// Computed once from the display metrics; every decoded frame is scaled into this
        	// rectangle whatever its own size.
        	rec=new Rect(0,0,screenwidth,height);
        }
    	
    	@Override
    	public void onCreate(SurfaceHolder holder) {
    		super.onCreate(holder);
    	}    		
    	
    	@Override
    	public void onVisibilityChanged(boolean visible) {
    		// Stored so that the finally block in draw can decide whether to schedule the next
    		// frame.
    		this.visible = visible;
    		if (visible) {
    			handler.post(r);
    		} else {
    			handler.removeCallbacks(r);
    		}
    	}    		
    
    	@Override
    	public void onSurfaceDestroyed(SurfaceHolder holder) {
    		super.onSurfaceDestroyed(holder);
    		// Clearing the flag also stops a draw that is already running from posting another
    		// one.
    		this.visible = false;
    		handler.removeCallbacks(r);
    	}
    	
    	public void draw(){
    		try{
    				imagetype=pref.getString("image", "Default");
    			
    				holder= getSurfaceHolder();
    				try{
    					c=holder.lockCanvas();
    					if(c!=null){
    						c.drawColor(Color.BLACK);
    						// Frames are stored as assets "(1).jpg" .. "(16).jpg" and shown in a loop
    						in=getAssets().open("("+count+").jpg");
    						image1=BitmapFactory.decodeStream(in);
    						in.close();
    						c.drawBitmap(image1, null, rec,p);
    						count++;
    						if(count>16)
    						{
    							count=1;
    						}    							
    					}
    				}finally{
    					// Unlocking only happens after a successful lock; the finally block also
    					// keeps the loop going when decoding throws.
    					if(c!=null)
    						holder.unlockCanvasAndPost(c);
    					// Removing any queued runnable first leaves at most one pending, so a post
    					// from onVisibilityChanged does not start a second loop.
    					handler.removeCallbacks(r);
    					if (visible) {
    						handler.postDelayed(r,30);
    					}
    				}
    		}
    		catch(Exception e){
    			Toast.makeText(forest.this, e.toString(), 100000).show();
    		}
    	}
    }
}
