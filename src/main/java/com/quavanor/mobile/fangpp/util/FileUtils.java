/*
 * Finds, reads, scales, rotates, filters and writes the camera images kept in a folder under the
 * shared Pictures directory. Path helpers build the folder and timestamped file names, and listing
 * helpers sort that folder's contents with FileComparator. Decoding goes through getImageWidhSize,
 * which picks a power-of-two-leaning inSampleSize from size limits; the getBest… wrappers take
 * those limits from the stored camera picture size. Rotation helpers apply the image's own degree
 * from ImageUtils and the stored camera correction. Filter helpers run a GPUImage filter and write
 * the result back over the source path.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;

import com.quavanor.mobile.api.camera.GPUImage;
import com.quavanor.mobile.api.camera.GPUImageBrightnessFilter;
import com.quavanor.mobile.api.camera.GPUImageFilter;
import com.quavanor.mobile.api.util.ImageUtils;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;
import com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class FileUtils {
	
	/**
	 * Type codes accepted by getOutputMediaFile; any other value makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
	public static final  String FOLDER="FANGPP";
	
	 /**
	  * Only builds the File; unlike getOutputMediaFile it does not create the directory, so
	  * callers listing it get null from listFiles when it is missing.
	  */
	 public static  File getImageFolder(){
		 File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
			        Environment.DIRECTORY_PICTURES), FOLDER);
		 return mediaStorageDir;
	 }

	/** Create a file for saving an image or video */
    public static  File getOutputMediaFile(int type){

        // Same folder as getImageFolder, but here it is created on demand because the caller is
        // about to write into it.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), FOLDER);
        
        YLog.i("ActivityCamera", "path="+mediaStorageDir.getPath());

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name carries the time only to the second, so two calls within one second with the
        // same type yield the same path. The file itself is not created here.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "IMG_"+ timeStamp + ".jpg");
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            "VID_"+ timeStamp + ".mp4");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Returns false when the path is missing or is a directory, as well as when delete fails; only
     * a real deletion returns true.
     */
    public static boolean deleteFile(Context mContext,String sPath) {
		boolean flag = false;
		File file = new File(sPath);
		// 路径为文件且不为空则进行删除
		if (file.isFile() && file.exists()) {
			flag = file.delete();

			if (flag) {
				// Sent only after a successful delete, asking for the removed file's path to be
				// rescanned so galleries stop listing the removed file.
				mContext.sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			}
		}
		return flag;
	}
 
    /**
     * Returns absolute paths of the regular files in the image folder in FileComparator order, or
     * null when the folder cannot be listed or is empty.
     */
    public static ArrayList<String> getAllImage(){
    	
    	File file=getImageFolder();
	
    	File[]uriList=file.listFiles();
    	if(uriList!=null){
    		List<File>files=Arrays.asList(uriList);
    		FileComparator comparator = new FileComparator();
    		// Set just before sorting so the sort runs with the legacy merge sort selected for the
    		// comparator.
    		System.setProperty(
    		       "java.util.Arrays.useLegacyMergeSort",
    		       "true");
    		Collections.sort(files, comparator);
    		if(files!=null&&files.size()>0){
    			ArrayList<String>list=new ArrayList<String>();
    			for(File f:files){
    				// Zero-length files are removed while listing; once the delete succeeds,
    				// isFile below is false and the path is left out of the result.
    				if(f.length()==0){
    					YLog.i("okoko", "getAllImage="+f.getAbsolutePath());
    					f.delete();
    				}
    				if(f.isFile()){
    					list.add(f.getAbsolutePath());
    				}
    			}
    			return list;
    		}
    	}
		return null;
    }

	/**
	 * Walks the sorted folder and builds a thumbnail from the first regular file with content;
	 * zero-length files met before it are deleted. Returns null when nothing usable is found.
	 */
	public static Drawable getNewestImageThumb(Context context){
		File file = getImageFolder();

		File[] uriList = file.listFiles();
		if(uriList!=null){
			List<File> files = Arrays.asList(uriList);
			FileComparator comparator = new FileComparator();
			System.setProperty(
					"java.util.Arrays.useLegacyMergeSort",
					"true");
			Collections.sort(files, comparator);
			if(files!=null&&files.size()>0){
				for (File f : files) {
					if (f.isFile() && f.length() > 0) {
						return getNewestImageThumb(f.getAbsolutePath(), context);
					}

					if (f.isFile())
						f.delete();
					// Logged for every entry skipped, including directories that are not deleted.
					YLog.i("hei ping","hei ping pic="+ f.getAbsolutePath());
				}
			}
		}
		return null;
	}

	/**
	 * Builds a reduced-size preview of one image, applying any stored brightness edit and
	 * rotation. Returns an empty BitmapDrawable when the path is not a file or decoding runs out
	 * of memory.
	 */
	public static Drawable getNewestImageThumb(String imgPath,Context context) {
		try {
			File file = new File(imgPath);
			if (file != null && file.isFile()) {
				BitmapFactory.Options option = new BitmapFactory.Options();
				// Decodes at 1/8 per side: a 4000x3000 photo becomes 500x375, about 1/64 of the
				// pixels.
				option.inSampleSize = 8;

				Bitmap b0 = BitmapFactory.decodeFile(file.getAbsolutePath(), option);

				BitmapWithFilterAppliedDb bwfaDb2 = new BitmapWithFilterAppliedDb(context);
				LocalImageDealEntity mDataEntity2 = bwfaDb2.getBitmapWithFilterAppliedByPath(imgPath);
				// Only images with a stored edit record get the camera correction rotation and
				// brightness filter; others are just rotated by their own degree below.
				if(mDataEntity2!=null){
					int mCorrect = com.quavanor.mobile.fangpp.util.xmlutil.SharedPrefUtil.getInstance(context).getCameraCorrect();
					int pBright = mDataEntity2.local_imge_bright;

					if (mCorrect > 0){
						b0 = getBitmapTurnByImageUrl(b0,mCorrect);
					}
					//设置亮度
					GPUImageBrightnessFilter mFilter = new GPUImageBrightnessFilter(1.5f);

					GPUImage mGPUImage = new GPUImage(context);
					mGPUImage.setFilter(mFilter);
					// The adjuster maps the stored brightness value onto the filter created with
					// 1.5f, replacing that starting value.
					GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
					mFilterAdjuster.adjust(pBright);

					b0 = mGPUImage.getBitmapWithFilterApplied(b0);
				}

				// The image's own degree is applied after the correction rotation, so an edited
				// image can be turned twice.
				int oritentation = ImageUtils.getImageDegree(imgPath);
				if (oritentation != 0){
					b0 = getBitmapTurnByImageUrl(b0, oritentation);
				}

				Drawable drawable = new BitmapDrawable(b0);

				return drawable;
			}
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();

		}

		return new BitmapDrawable();
	}
    
    /**
     * Writes bmp as JPEG at quality 100 to the given path, replacing any existing file. Returns
     * the compress result, or false for a null bitmap or any exception; the stream is closed in
     * both cases.
     */
    public static boolean saveImage(String saveCameraPath,Bitmap bmp){
   	 YLog.i("save","saveImage");
   	File appDir=new File(saveCameraPath);
   	if(bmp!=null){
   		 FileOutputStream fOut;
   	        try {
   	             fOut = new FileOutputStream(appDir);
   	             try {
   	                 return  bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
   	             } finally {
   	                 fOut.close();
   	             }
   	        } catch(Exception e) {
   	        e.printStackTrace();
   	   	 YLog.i("save","saveImage"+e);
   	        }
   	}
   	
   	return false;
	}
    
    
    /**
     * Decodes imgPath scaled so that it fits maxWidth x maxHeight, then rotates it by the image's
     * degree. With either limit at zero or below it decodes at full size. Returns null if the file
     * cannot be opened or decoding runs out of memory.
     */
    public static Bitmap getImageWidhSize(String imgPath,Context activity, int maxWidth, int maxHeight,boolean round) {
    	Bitmap bitmap = null;
    	if (imgPath != null) {
    		FileInputStream fs;
    		try {
    			File file = new File(imgPath);
    			fs = new FileInputStream(file);
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    			return null;
    		}
    		
    		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
    		if (maxWidth > 0 && maxHeight > 0){
    			
    			// First pass reads only the dimensions; no pixels are allocated and the returned
    			// bitmap is null.
    			bmpFactoryOptions.inJustDecodeBounds = true;
    			bitmap = BitmapFactory.decodeFile(imgPath, bmpFactoryOptions);

    			//最大尺寸的长宽
    			int maxSize = maxWidth;
    			float heightRatio = 0;
    			float widthRatio = 0;
    			
    			//图片原来长宽
    			int bitWidth = bmpFactoryOptions.outWidth;
    			int bitHeight = bmpFactoryOptions.outHeight;
    			
    			YLog.i("FileUtils","getImageWidhSize src="+bitWidth+","+bitHeight);
    			
    			// For a landscape image the limits are swapped so the longer limit applies to the
    			// longer side. With limits 1080x1920 and a 4000x3000 image, the limits become 1920
    			// wide and 1080 high.
    			if (bitWidth > bitHeight){
	    			maxSize = maxHeight;
	    			maxHeight = maxWidth;
	    			maxWidth = maxSize;
	    		}
    			
    			//比较图片原始大小和定义的大小，取比值 
    			 heightRatio = (float) bitHeight / maxHeight;
    			 widthRatio = (float) bitWidth / maxWidth;
    			 float ratio = 0;
    			 // The larger ratio wins so both sides fit: 3000/1080≈2.78 beats 4000/1920≈2.08,
    			 // giving ratio 2.78.
    			 if (heightRatio > widthRatio){
    				 ratio = heightRatio;
    			 } else {
    				 ratio = widthRatio;
    			 }
    			 
    			 if (ratio > 1) {
    				 
    				 // These out sizes only feed the log line below; the real decode sets them
    				 // again.
    				 bmpFactoryOptions.outWidth = (int) (bitWidth/ratio);
    				 bmpFactoryOptions.outHeight =  (int) (bitHeight/ratio);
    				 if (round){
    					 // Rounding takes 2.78 to 3 and ceil also gives 3; either way the odd
    					 // value is bumped to 4 below, so the 4000x3000 image decodes at 1000x750.
    					 bmpFactoryOptions.inSampleSize =  Math.round(ratio);
    				 }else{
    					 bmpFactoryOptions.inSampleSize =  (int) Math.ceil(ratio);
    				 }
    				if (bmpFactoryOptions.inSampleSize > 1 && bmpFactoryOptions.inSampleSize % 2 != 0) {
    					bmpFactoryOptions.inSampleSize += 1;
					}
    				 YLog.i("FileUtils","getImageWidhSize dec="+bmpFactoryOptions.outWidth+","+bmpFactoryOptions.outHeight);
    			}
    			
    		}
    		// Second pass decodes pixels from the stream opened at the top, which was not consumed
    		// by the bounds pass because that read the path instead.
    		bmpFactoryOptions.inJustDecodeBounds = false;
    		bmpFactoryOptions.inInputShareable = true;
    		bmpFactoryOptions.inPurgeable = true;
    		
    		try {
    			bitmap = BitmapFactory.decodeStream(fs, null, bmpFactoryOptions);
        		int mCorrect = ImageUtils.getImageDegree(imgPath);
        		if (mCorrect != 0) {
        			bitmap = getBitmapTurnByImageUrl(bitmap,mCorrect);
        		}
        		if (bitmap != null) {
        			YLog.i("FileUtils","getImageWidhSize out="+bitmap.getWidth()+","+bitmap.getHeight());
        		}
			} catch (OutOfMemoryError e) {
				YLog.i("getBestImageByPath","OutOfMemoryError");
				bitmap = null;
			} finally {
				try {
					fs.close();
				} catch (IOException ignored) {
				}
			}
			
			
		}
    	return bitmap;
    }

	/**
	 * Reads the stored camera picture size as limits, ordered so maxWidth is the shorter side. For
	 * example 1920x1080 becomes maxWidth 1080, maxHeight 1920. Decoding then rounds the sample
	 * size up with ceil.
	 */
	public static Bitmap getBestImageByPath(String imgPath,Context activity) {

		int curPicWidth = (int) SharedPrefUtil.getInstance(activity).getCameraPicWidth();
		int curPicHeight = (int)SharedPrefUtil.getInstance(activity).getCameraPicHeight();
		int maxWidth = curPicWidth;
		int maxHeight = curPicHeight;

		//最大尺寸的长宽
		int maxSize = maxWidth;

		if (maxHeight < maxWidth){
			maxSize = maxHeight;
			maxHeight = maxWidth;
			maxWidth = maxSize;
		}

		YLog.i("save","getBestImageByPath="+maxWidth+","+maxHeight);

		return getImageWidhSize(imgPath,activity, maxWidth, maxHeight,false);
	}


	/**
	 * Same limits as getBestImageByPath but the sample size is rounded to nearest, so a ratio of
	 * 2.3 gives 2 instead of 3 (then 4 after the odd bump).
	 */
	public static Bitmap getBestImageByPathWithRound(String imgPath,Context activity) {

	int curPicWidth = (int) SharedPrefUtil.getInstance(activity).getCameraPicWidth();
	int curPicHeight = (int)SharedPrefUtil.getInstance(activity).getCameraPicHeight();
	int maxWidth = curPicWidth;
	int maxHeight = curPicHeight;

	//最大尺寸的长宽
	int maxSize = maxWidth;

	if (maxHeight < maxWidth){
		maxSize = maxHeight;
		maxHeight = maxWidth;
		maxWidth = maxSize;
	}

	YLog.i("save","getBestImageByPath="+maxWidth+","+maxHeight);

	return getImageWidhSize(imgPath,activity, maxWidth, maxHeight,true);
	}

	/**
	 * Uses the current display size as the limits, so a landscape display gives a wider than tall
	 * box, which getImageWidhSize reorders for landscape images only.
	 */
	public static Bitmap getBitmapWithScreenSize(String imgPath,Context activity) {
		WindowManager wm = (WindowManager) activity.getSystemService("window");
		int windowHeight = wm.getDefaultDisplay().getHeight();// 获取屏幕高度
		int windowWidth = wm.getDefaultDisplay().getWidth();// 获取屏幕宽度

		return getImageWidhSize(imgPath,activity,windowWidth,windowHeight,false);
	}
    
    /**
     * Reloads the image at the stored camera size, filters it with the app's GPUImage and
     * overwrites the same path. The save result is not passed on; the method returns true. The
     * filtered bitmap is recycled, so callers get nothing to reuse.
     */
    public static boolean saveFilterImage(String saveCameraPath,GPUImageFilter filter,Context activity){
    	YLog.i("save","saveFilterImage");
    	Bitmap bmp=getBestImageByPath(saveCameraPath,activity);
        GPUImage mGPUImage=new GPUImage(activity); 
        mGPUImage.setFilter(filter);
    	bmp=mGPUImage.getBitmapWithFilterApplied(bmp);
    	FileUtils.saveImage(saveCameraPath, bmp);
    	if(bmp!=null&&!bmp.isRecycled()){
    		bmp.recycle();
    	}
    	return true;
    }
    
/**
 * Same flow as the overload above but with the jp.co.cyberagent GPUImage classes.
 */
public static boolean saveFilterImage(String saveCameraPath,jp.co.cyberagent.android.gpuimage.GPUImageFilter filter,Context activity){
	YLog.i("save","saveFilterImage");
	Bitmap bmp=getBestImageByPath(saveCameraPath,activity);
    jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage=new jp.co.cyberagent.android.gpuimage.GPUImage(activity); 
    mGPUImage.setFilter(filter);
	bmp=mGPUImage.getBitmapWithFilterApplied(bmp);
	FileUtils.saveImage(saveCameraPath, bmp);
	if(bmp!=null&&!bmp.isRecycled()){
		bmp.recycle();
	}
	return true;
	}
    
    /**
     * Filters an in-memory bitmap with the jp.co.cyberagent GPUImage and returns the filtered copy
     * without writing it anywhere.
     */
    public static Bitmap getFilterImage(Bitmap bitmap,jp.co.cyberagent.android.gpuimage.GPUImageFilter filter,Context activity){
    	
    	jp.co.cyberagent.android.gpuimage.GPUImage mGPUImage=new jp.co.cyberagent.android.gpuimage.GPUImage(activity); 
        mGPUImage.setFilter(filter);
    	return mGPUImage.getBitmapWithFilterApplied(bitmap);
	}


    /**
     * Reloads imgPath at the stored camera size, applies the entity's brightness unless it equals
     * 50, rotates by the stored camera correction, then saves through GPUImage.saveImage to
     * imgPath. Returns the final bitmap, or null when the initial decode fails.
     */
    public static Bitmap setBrightAndCompress(String imgPath, LocalImageDealEntity dataEntity, Context mContext){

    	Bitmap bmp = null;
    	
    	// A stored brightness of 50 is treated as unchanged, so the filter step is skipped and the
    	// decoded bitmap is used directly.
    	int defaultBright = 50;
		int pBright = dataEntity.local_imge_bright;
		GPUImage mGPUImage = new GPUImage(mContext);
		Bitmap bitmap = getBestImageByPath(imgPath, mContext);
		if (bitmap == null){
    		Log.d("bitmap", "bitmap===null;" + imgPath);

		}else {
			try {
				    YLog.i("setBrightAndCompress","bright="+imgPath);
	    			if (defaultBright != pBright && bitmap != null){
	    			
	    				GPUImageBrightnessFilter mFilter = new GPUImageBrightnessFilter(1.5f);

							mGPUImage.setFilter(mFilter);

							GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
							mFilterAdjuster.adjust(pBright);
    						bmp = mGPUImage.getBitmapWithFilterApplied(bitmap);
    			} else if (bitmap == null){
    				Log.d("bitmap", "bitmap===null;");
    			}
    		} catch (OutOfMemoryError oom) {
    			Log.d("oom_bright", "oom_bright");
				bmp = bitmap;
			} catch (Exception excp0) {
    			Log.d("excp_bright", "excp", excp0);
				bmp = bitmap;
    		}

			if (bmp == null){
				bmp = bitmap;
			}
    		
    		if (bmp != null){
    			try {
					int mCorrect = SharedPrefUtil.getInstance(mContext).getCameraCorrect();

					if (mCorrect > 0){
						// A failed rotation returns the input or null; the null check keeps the
						// previous bitmap in that case.
						Bitmap bmp2 = getBitmapTurnByImageUrl(bmp,mCorrect);
						if (bmp2 != null)
								bmp = bmp2;
					}

					mGPUImage.saveImage("", imgPath, bmp);

				}catch(Exception excep1) {
    					Log.d("excp_saveImage", "saveIamge", excep1);
    				}
    			}
    		}
		return bmp;
	    }

	
		
		/**
		 * Decodes the file at full size and rotates it by the image's degree; a rotation that runs
		 * out of memory keeps the unrotated bitmap. An OutOfMemoryError during decode falls back
		 * to a screen-sized decode via dealBitmapByOOM.
		 */
		private static Bitmap getBitmapByImageUrl(String aImageUrl,Context mContext) {
			Bitmap bitmap = null;
			try {
				bitmap =BitmapFactory.decodeFile(aImageUrl);
				//先旋转图片
				Matrix bmpMat = new Matrix();
	    		int d = ImageUtils.getImageDegree(aImageUrl);
	    		if (d != 0) {
	    			bmpMat.postRotate(d);
					try {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMat, true);
					} catch (OutOfMemoryError e) {
						Log.d("matrix error", "matrix   oooommmmmm");
					}
					
	    		}
	    		com.quavanor.mobile.api.util.YLog.logTime(mContext, "image rotate");
			} catch (OutOfMemoryError oom) {
				System.gc();
				Log.d("error", "oooommmmmm");
				bitmap = dealBitmapByOOM(aImageUrl,mContext);
			} catch (Exception excp) {
				Log.d("excp", "DealImageRunnable", excp);
			} 
			
			return bitmap;
		}
		
		/**
		 * Full-size decode without rotation, with the same screen-sized fallback on
		 * OutOfMemoryError; other exceptions leave null.
		 */
		private static Bitmap getBitmapByPath(String aImageUrl,Context mContext) {
			Bitmap bitmap = null;
			try {
				bitmap =BitmapFactory.decodeFile(aImageUrl);
			} catch (OutOfMemoryError oom) {
				System.gc();
				Log.d("error", "oooommmmmm");
				bitmap = dealBitmapByOOM(aImageUrl,mContext);
			} catch (Exception excp) {
				Log.d("excp", "DealImageRunnable", excp);
			} 
			
			return bitmap;
		}
		
		
		
		/**
		 * Decodes at half size per side through readBitmap, which already applies the image's own
		 * degree, then rotates by d as well. If that runs out of memory it retries at quarter size
		 * per side, and a failed rotation in the retry keeps the unrotated bitmap.
		 */
		public static Bitmap getBitmapTurnByImageUrl(String aImageUrl,Context mContext,int d) {

			Bitmap bitmap = null;
			try {

				int size = 2;
				bitmap = readBitmap(aImageUrl, size);
				
	    		if (d != 0) {
	    			Matrix bmpMat = new Matrix();
	    			bmpMat.postRotate(d);
	    			
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMat, true);

	    		}
	    		YLog.logTime(mContext, "image rotate");
			}catch (OutOfMemoryError oom) {
				System.gc();
				Log.d("error", "oooommmmmm");
				
				int size = 4;
				bitmap = readBitmap(aImageUrl, size);
					
	    		if (d != 0) {
	    			Matrix bmpMat = new Matrix();

	    			bmpMat.postRotate(d);
					try {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMat, true);
						
					} catch (OutOfMemoryError e) {
						Log.d("matrix error", "matrix   oooommmmmm");
					}

					
	    		}
			} catch (Exception excp) {
				Log.d("excp", "DealImageRunnable", excp);
			} 
			
			return bitmap;
		}


		/**
		 * Rotates by d degrees and returns the new bitmap, leaving the input untouched. Returns
		 * the input itself when d is 0 or rotation runs out of memory; a null input ends in the
		 * Exception handler and null is returned.
		 */
		public static Bitmap getBitmapTurnByImageUrl(Bitmap oriBitmap,int d) {

			Bitmap bitmap = oriBitmap;
			try {

				if (d != 0) {
					Matrix bmpMat = new Matrix();
					bmpMat.postRotate(d);

					try {
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bmpMat, true);

					} catch (OutOfMemoryError e) {
						Log.d("matrix error", "matrix   oooommmmmm");
					}


				}
			}catch (OutOfMemoryError oom) {
				System.gc();
				Log.d("error", "oooommmmmm");

			} catch (Exception excp) {
				Log.d("excp", "DealImageRunnable", excp);
			}

			return bitmap;
		}


		
		 /**
		  * Decodes scaled toward the display size through ImageUtils.compressImageBySize; a second
		  * OutOfMemoryError gives null.
		  */
		 private static Bitmap dealBitmapByOOM(String aImageUrl,Context mContext) {
			 WindowManager wm = (WindowManager) mContext.getSystemService("window");
		    	int windowHeight = wm.getDefaultDisplay().getHeight();// 获取屏幕高度
		    	int windowWidth = wm.getDefaultDisplay().getWidth();// 获取屏幕宽度
			 Bitmap bitmap = null;
			 try {

				 bitmap = ImageUtils.compressImageBySize(aImageUrl, (float)windowWidth, (float)windowHeight,0);

				} catch (OutOfMemoryError e2) {
					bitmap = null;
					Log.d("error", "都报 ，呵呵");
				}
				return bitmap; 
		 }

		/*
		* 按指定采样率读取图片，并按图片方向旋转
		*/
		public static Bitmap readBitmap(String path, int size) {
			// Decodes at 1/size per side, e.g. size 2 turns 4000x3000 into 2000x1500. Returns null
			// on OutOfMemoryError or an I/O error, and the stream is always closed.
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(new File(path));
				BitmapFactory.Options opts = new BitmapFactory.Options();

				opts.inSampleSize = size;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				Bitmap bitmap = BitmapFactory.decodeStream(fs, null, opts);
				int mCorrect = ImageUtils.getImageDegree(path);
				if (mCorrect != 0) {
					// A null decode result passes through unchanged, since the rotation helper
					// returns null for it.
					bitmap = getBitmapTurnByImageUrl(bitmap,mCorrect);
				}


				return bitmap;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				return null;

			} catch (IOException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
		
		//将文件内容得到二进制
		public static byte[] getBytesFromFile(String filePath) {
			// Reads one byte per call into memory and returns the whole file; any exception gives
			// null.
			byte[] ret = null;
			try {
				FileInputStream fs = new FileInputStream(new File(filePath));
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				int onceRead = 0;
				
				while ((onceRead = fs.read()) != -1) {
					outStream.write(onceRead);
				}
				ret = outStream.toByteArray();
				outStream.close();
				fs.close();
			} catch (Exception e) {
				e.printStackTrace();
				ret = null;
			}
			return ret;
		}
		
		
		/**
		 * Rotates bitmap by angle. If createBitmap returns null or runs out of memory, it retries
		 * with an extra 0.5 scale, halving each side and leaving a quarter of the pixels. An
		 * OutOfMemoryError in the retry inside the catch is not caught and reaches the caller.
		 */
		public static Bitmap rotateImageView(int angle, Bitmap bitmap, Context context){
	        //旋转图片 动作 
	        Matrix matrix = new Matrix();
	        matrix.postRotate(angle);
	        // 创建新的图片 
	        Bitmap resizedBitmap = null;
	        try {
	        	resizedBitmap =  Bitmap.createBitmap(bitmap, 0, 0,  
	                  bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
	
	        	if (resizedBitmap == null){
	        		int maxWidth = (int) SharedPrefUtil.getInstance(context).getCameraPicWidth();
	        		int maxHeight = (int)SharedPrefUtil.getInstance(context).getCameraPicHeight();
					
					matrix.postScale(0.5f, 0.5f);
					
	        		resizedBitmap =  Bitmap.createBitmap(bitmap, 0, 0,  
	      				  bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	        		
	        	}
			} catch (OutOfMemoryError e) {
				matrix.postScale(0.5f, 0.5f);
				
	        	resizedBitmap =  Bitmap.createBitmap(bitmap, 0, 0,  
	      			  bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
			}
			
			return resizedBitmap;
		}

		/**
		 * True only for a non-null path naming an existing regular file; directories give false.
		 */
		public static boolean isExists(String imgPath){
			boolean isExist = false;
			if (imgPath != null){
				File f = new File(imgPath);
				if (f.exists() && f.isFile()){
					isExist = true;
				}
			}
			return  isExist;
		}
}
