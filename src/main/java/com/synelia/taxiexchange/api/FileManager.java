/*
 * Downloads cab images named cab_<id>.png from the API's assets path, caches them in a local data
 * folder and decodes them back into Bitmaps. writeFile streams a download to disk, and loadFile
 * decodes the cached copy. The setImage and loadImage helpers check the cache first and start
 * getImageBitmapTask only when the file is absent. When a task is bound to an ImageView, it shows
 * the image and hides the progress bar once the file is saved.
 */
package com.synelia.taxiexchange.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

public class FileManager {
	
	 /**
	  * Uses synelia-data under the cache dir only while external storage is mounted. Otherwise,
	  * or if that folder can't be made, it returns the files dir.
	  */
	 public static File getDataFolder(Context context) {
	        File dataDir = null;
	        if (Environment.getExternalStorageState().equals(
	                Environment.MEDIA_MOUNTED)) {
	        
	        	// sdcard available
	        	dataDir = new File(context.getCacheDir(), "synelia-data");
	            if (!dataDir.isDirectory()) {
	                dataDir.mkdirs();
	            }
	        }

	        if (dataDir == null || !dataDir.isDirectory()) {
	            // fall back to the internal files directory
	            dataDir = context.getFilesDir();
	        }

	        return dataDir;
	    }

	/**
	 * Fetches strURL + "cab_" + image_id + ".png" and saves it under the same name in
	 * getDataFolder; for example, a base ending in "assets/" with id 7 fetches assets/cab_7.png.
	 * Returns 1 on success and 0 after any exception.
	 */
	public static int writeFile(Context ctx, String strURL, String image_id) {
		try {
			URL url = new URL(strURL + "cab_" +image_id+".png");
			url.openConnection();
			InputStream reader = new BufferedInputStream(url.openStream(), 100*1024); //100 KB
			
			File dataDir = getDataFolder(ctx);
			 
			   File outfile = new File(dataDir, "cab_" +image_id+".png");
			   FileOutputStream writer = new FileOutputStream(outfile);
			   byte[] buffer = new byte[100*1024]; //100 KB
			   int totalBytes = 0;
			   int bytesRead = 0;
			   while((bytesRead = reader.read(buffer)) != -1) {
				   totalBytes += bytesRead;
			         writer.write(buffer, 0, bytesRead);
			   }
			   writer.close();
			   return 1;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Returns null when the cached file is missing, cannot be decoded or cannot be read, and
	 * setImage takes that null to mean a download is needed.
	 */
	public static Bitmap loadFile(Context ctx, String image_id) {
		Bitmap bm= null;	
		try {	
			File dataDir = getDataFolder(ctx);
			
			File outfile = new File(dataDir, "cab_" +image_id+".png");
				if (outfile.exists()) {
					FileInputStream fis = new FileInputStream(outfile);
				       
				    BitmapFactory.Options options = new BitmapFactory.Options();                                               
				    // With inJustDecodeBounds false, decodeStream returns the full bitmap instead
				    // of only filling in its dimensions.
				    options.inJustDecodeBounds=false;                                                   
				    bm = BitmapFactory.decodeStream(fis, null, options);
				}
		} catch (IOException e) {
		e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bm;
	}
	
	public static boolean doesFileExist(Context ctx, String image_id) {	
		File dataDir = getDataFolder(ctx);
		File outfile = new File(dataDir, "cab_" +image_id+".png");
		return (outfile.exists());
	}
	
	/**
	 * Shows a cached image at once; otherwise it reveals the progress bar and starts a background
	 * download, whose onPostExecute sets the image and hides the bar. Because it touches views and
	 * starts an AsyncTask, it belongs on the main thread.
	 */
	public static void setImage(String imageID,  Context ctx, ImageView cabImage,  ProgressBar progress) {
		
			Bitmap bm = loadFile(ctx, imageID);
			if (bm != null) cabImage.setImageBitmap(bm);
			else {
				if (progress.getVisibility()!=View.VISIBLE ) progress.setVisibility(View.VISIBLE);
				String url = ApiConnector.API_URL + "assets/";
		    	new getImageBitmapTask(url, imageID, ctx, cabImage, progress).execute();
		    }
	}
	
	public static Drawable setImage(String imageID,  Context ctx) {
		Drawable image=null;
			Bitmap bm = loadFile(ctx, imageID);
			if (bm != null) {
				image = new BitmapDrawable(ctx.getResources(), bm);
				
			} else {
				String url = ApiConnector.API_URL + "assets/";
				AsyncTask<String, Void , Integer> result ;
		    	result =  new getImageBitmapTask(imageID, ctx).execute();
		    	try {
		    		// get() blocks the calling thread until writeFile finishes and yields its 1 or
		    		// 0; on 0 or on an interrupted wait, image stays null.
		    		int res = result.get();
					if(res == 1){
						image = new BitmapDrawable(ctx.getResources(), loadFile(ctx, imageID));	
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
		    }
			return image;
	}
	
	/**
	 * Starts a background download only when no cached file exists, without waiting or touching
	 * any view, so a later loadFile or setImage finds the file.
	 */
	public static void loadImage(String imageID,  Context ctx) {
		if (!doesFileExist(ctx, imageID)) {
			new getImageBitmapTask(imageID, ctx).execute();
		}
	}
	
	// downloads the cab image in the background and returns 1 on success
	public static class getImageBitmapTask extends AsyncTask<String, Void , Integer> {
	    String imageID;
	    String url;
	    Context ctx;
	    /**
	     * cabImage and progressBar stay null when the two-argument constructor is used, so
	     * onPostExecute then does nothing beyond the saved file.
	     */
	    ImageView cabImage;
	    ProgressBar progressBar;
	    
	    
	    private getImageBitmapTask(String url, String imageID,  Context ctx, ImageView cabImage, ProgressBar progress) {
	    	this.url = url;
			this.imageID = imageID;
			this.ctx = ctx;
			this.cabImage = cabImage;
			this.progressBar = progress;
	    }
	    
	    public getImageBitmapTask(String imageID,  Context ctx) {
	    	this.url = ApiConnector.API_URL + "assets/";
			this.imageID = imageID;
			this.ctx = ctx;
	    }
	    
	    protected void onPreExecute() {
	    }
	    @Override
	    protected Integer doInBackground(String... uri) {
	      int result = writeFile(ctx, url, imageID);
	      return result;
	    }
	    /**
	     * Runs on the main thread after doInBackground; on result 0 the view is left as it was and
	     * the progress bar stays visible.
	     */
	    protected void onPostExecute(Integer result) {     
	      if (result ==1) {
	    	  if (cabImage != null) {
	    		  cabImage.setImageBitmap(loadFile(ctx, imageID));
		    	  if (progressBar != null) progressBar.setVisibility(View.GONE);
	    	  }
	      }
	    }
	}
	
}
