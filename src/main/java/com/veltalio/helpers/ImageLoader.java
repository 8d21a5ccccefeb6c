/*
 * Shows remote images in ImageViews in two background stages. AsyncPhotoTask looks up a
 * soft-reference memory cache keyed by URL and sample size, and sets the bitmap on a hit. On a
 * miss it shows a placeholder and starts AsyncPhotoLoad. That task reads the file cache, or
 * downloads the image and writes it as PNG, then stores the result in memory. With checkTags, the
 * view's tag is set to the URL, and it is compared before loading and before display, so a view
 * rebound to another URL is left alone. Caches, decode options and mInSampleSize are static and
 * shared by every instance.
 */
package com.veltalio.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.veltalio.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader {
    
    /**
     * Each constructor call replaces fileCache, bitmapOptions and mInSampleSize for all instances.
     */
    private static MemoryCacheNew memoryCache=new MemoryCacheNew();
    private static FileCache fileCache;
    private static BitmapFactory.Options bitmapOptions;
    static final int PLACEHOLDER_IMAGE = R.drawable.puntoloco;
    private static int mInSampleSize;
    
    private static ImageLoader mInstance = null;
    
    /**
     * The first call's context and inSampleSize are kept; later arguments are ignored once
     * mInstance exists.
     */
    public static ImageLoader getInstance(Context context,int inSampleSize) {
		if (mInstance==null) {
			mInstance = new ImageLoader(context,inSampleSize);
		}
		return mInstance;
	}
    
    public ImageLoader(Context context,int inSampleSize){
        fileCache=new FileCache(context);        
        bitmapOptions = new BitmapFactory.Options();        
        bitmapOptions.inSampleSize = mInSampleSize = inSampleSize;
        // RGB_565 uses 2 bytes per pixel with no alpha; inSampleSize 2 decodes a 1000x800 file as
        // 500x400.
        bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        bitmapOptions.inInputShareable=true; 
        bitmapOptions.inDither=false; 
        
    }

    /**
     * Returns true in every case; a failure to start the task is only printed.
     */
    public boolean DisplayImage(String url, ImageView imageView,boolean force,boolean checkTags)
    {            
        try {
			new AsyncPhotoTask(imageView,url,checkTags).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return true;
    }

    public boolean DisplayImage(String url, ImageView imageView,boolean force) {
        return DisplayImage(url, imageView,force,true);
        
    }
    
    
    
    private Bitmap getBitmap(String url) 
    {
        // The file name is the decimal String.hashCode of the URL, so a URL always maps to the
        // same cache file.
        File f=fileCache.getFile(url);
         
        //from SD cache
        if(f!=null) {
        	// A missing or undecodable file gives null here and falls through to the download.
        	Bitmap b = decodeFile(f);
        	if(b!=null) {
        		return b;
        	}
		}
         
        //from web
        Bitmap bm = null;
        try {        	        	
        	bm = getBitmapFromURL(url);
            if (bm!=null) {            	
	            OutputStream os;            
	            os = new FileOutputStream(f);            	            	
	            // PNG is lossless, so the 80 quality hint is ignored; later reads re-decode this
	            // file with bitmapOptions.
	            bm.compress(Bitmap.CompressFormat.PNG, 80, os);
	            os.close();            
	        }
        } catch (OutOfMemoryError oome) {
        	// The error is swallowed after a GC request: bm stays null if the download failed, or
        	// keeps the bitmap if writing failed.
        	System.gc();
		} catch (Exception ex){
           ex.printStackTrace();
        }
        return bm;
    }
    
    
    //decodes image and scales it to reduce memory consumption
    
    private static Bitmap decodeFile(File f){
        Bitmap ret=null;
        try {
            //decode with inSampleSize            
            FileInputStream in = new FileInputStream(f);
            // The sample size and RGB_565 config apply to file reads only.
            ret = BitmapFactory.decodeStream(in, null, bitmapOptions);            
            in.close();
            
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } catch (OutOfMemoryError oome) {
        	System.gc();
		}
        return ret;
    }
    
   
    
    private static Bitmap getBitmapFromURL(String src) {
	    Bitmap bitmap = null;
		try {
		    URL url = new URL(src);
		    
		    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		    connection.setDoInput(true);
		    connection.connect();
		    
		    InputStream input = connection.getInputStream();
		    // Decoded with default options, so the downloaded bitmap is full size; an HTTP error
		    // status makes getInputStream throw, leaving null.
		    bitmap = BitmapFactory.decodeStream(input);
		    input.close();
		    connection.disconnect();
		    
		    
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
	    return bitmap;
	}
        
    /**
     * Bitmaps are held through SoftReferences, so the GC may drop one under memory pressure while
     * its key stays; get then returns null.
     */
    public static class MemoryCacheNew{    	
        private HashMap<String, CachedBitmap> cache = new HashMap<String, CachedBitmap>();
           
        
        public Bitmap get(String id, int sampleSize){
            if(!cache.containsKey(id)) {
            	return null;            
            }
            if (cache.get(id) == null) {
            	return null;
			}
            // A hit also needs the same sample size: a bitmap stored with 2 and requested with 4
            // counts as a miss and is reloaded.
            if (cache.get(id).sampleSize != sampleSize) {
            	return null;
			}
            SoftReference<Bitmap> ref = cache.get(id).softBitmap;
            return ref.get();
        }
        
        public void put(String id, Bitmap bitmap, int sampleSize){
        	cache.put(id, new CachedBitmap(bitmap,sampleSize));
        }
        
        public void clear() {
            cache.clear();
        }
        
        private static class CachedBitmap {
        	public SoftReference<Bitmap> softBitmap;
        	public int sampleSize; 
        	
			public CachedBitmap(Bitmap bitmap, int sampleSize) {
				super();
				this.softBitmap = new SoftReference<Bitmap>(bitmap);
				this.sampleSize = sampleSize;				
			}			
        }
    }
    
    private class AsyncPhotoLoad extends AsyncTask<Void, Void, Bitmap> {
    	private ImageView imageView;
    	private String url;
    	private boolean checkTags;
    	
		public AsyncPhotoLoad(ImageView imageView,String url,boolean syncVerification) {
			super();
			this.imageView = imageView;			
			this.url = url;
			this.checkTags = syncVerification;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bmp = null;
			try {
				
				// Skips the load if the view has since been given another URL; a null tag throws
				// and is caught, leaving bmp null.
				if (checkTags) {
					String tag = (String) imageView.getTag();
					if (!tag.equals(url)) {					
						return null;
					}
				}
				bmp = getBitmap(url);				
				if (bmp!=null) {
					// The entry is stored under the current shared sample size, which is the key
					// later lookups use.
					memoryCache.put(url,bmp,mInSampleSize);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result!=null) {
				try {
					if (checkTags) {
						String tag = (String) imageView.getTag();
						// Checked again on the UI thread, since the view may have been rebound
						// during the download.
						if (!tag.equals(url)) {					
							return;
						}
					}
					
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(result);
	        	} catch (Exception e) {
	        		e.printStackTrace();
				}
			}else{
				if (checkTags) {
					try {
						String tag = (String) imageView.getTag();
						if (!tag.equals(url)) {					
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}						
		}		
	}
    
    private class AsyncPhotoTask extends AsyncTask<Void, Void, Bitmap> {
    	private ImageView imageView;
		private String url;
		private boolean checkTags;
    	
		public AsyncPhotoTask(ImageView imageView,String url,boolean syncVerification) {
			super();
			this.imageView = imageView;
			this.url = url;
			this.checkTags = syncVerification;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				// The tag records the URL so AsyncPhotoLoad can tell whether this request is still
				// current.
				if (checkTags) {
					imageView.setTag(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return memoryCache.get(url,mInSampleSize);
		}

		@Override
		protected void onPostExecute(Bitmap result) {			
			try {
				 // A recycled bitmap cannot be drawn, so it is treated like a miss.
				 if (result!=null && !result.isRecycled()) {
           		 	imageView.setImageBitmap(result);
           		 	imageView.setVisibility(View.VISIBLE);           	
				}else{
					imageView.setImageResource(PLACEHOLDER_IMAGE);
	              	// The placeholder stays until the second task finishes; with the default
	              	// serial executor it waits behind earlier queued tasks.
	              	new AsyncPhotoLoad(imageView,url,checkTags).execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}                   	
		}		
	}
    
    
    
}
