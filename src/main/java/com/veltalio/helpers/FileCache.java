package com.veltalio.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileCache {
	private File cacheDir;
	public static final String PICS_CACHE = "pics/";
	
	/**
	 * Set once and shared by every instance. It stays null, and is retried on the next call, while
	 * storage is not writable.
	 */
	public static File picsCache = null;
	
    public FileCache(Context context){
        cacheDir = getPicsCache(context);
    }
    
    public static File getCommonCache(Context context,String cName) {
		File mediaStorageDir = null;
		if (IsMediaWritable()) {
			mediaStorageDir = new File(context.getExternalCacheDir(), cName);
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}			
		} 
		// Null when external storage is not mounted writable.
		return mediaStorageDir;
	}
    
    public static File getPicsCache(Context context) {
		if (picsCache==null) {
			picsCache = getCommonCache(context, PICS_CACHE);
		}
		return picsCache;
	}    
    
    /* Checks if external storage is available for read and write */
    public static boolean IsMediaWritable() {
        String state = Environment.getExternalStorageState();
        boolean mExternalStorageWriteable = false;
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write            
        }        
        return  mExternalStorageWriteable;
         }
    
    
    
    public File getFile(String url){
        // The name is the URL's hashCode in decimal and may be negative. URLs with equal hashes
        // share one file.
        String filename= String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
        
    }
    
    public void clear(int days){
    	if (cacheDir!=null) {
    		File[] files=cacheDir.listFiles();
            
    		// Long arithmetic keeps large day counts from overflowing. For example, 7 days is
    		// 604,800,000 ms.
    		long purgeTime = System.currentTimeMillis() - (days * 24L * 60 * 60 * 1000);
    		
            // listFiles() returns null when the directory is missing.
            if(files==null || files.length==0) {
            	return;
            }
            
            
            for(File f:files) {
            	if (f.lastModified() < purgeTime) {
            		f.delete();
            	}
                
            }
		}
        
    }

}
