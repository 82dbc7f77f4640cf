/*
 * Runs image work on a shared two-thread pool and reports back through Android Handlers. Each job
 * first posts a message with what 0, which becomes onPreExecute, then posts what 1 with the result
 * in obj, which becomes onPostExecute. createFilterImage, loadDrawable and dealAllImage build
 * their Handler on the calling thread, so their callbacks run on that thread's Looper. The save
 * methods instead reuse the Looper of the handler field, which is bound when getInstance first
 * builds the single instance.
 */
package com.quavanor.mobile.fangpp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.joint.Joint;
import com.quavanor.mobile.api.util.YLog;
import com.quavanor.mobile.fangpp.db.BitmapWithFilterAppliedDb;
import com.quavanor.mobile.fangpp.entity.LocalImageDealEntity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class AsyncImageLoaderExecutor {
    private static final String TAG = "AsyncImageLoaderExecutor";
    /**
     * With two worker threads, a third job waits in the pool's queue until one finishes, and jobs
     * on different threads can complete in either order.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(2);
    private static AsyncImageLoaderExecutor instance = null;
    Bitmap bitmap;

    private AsyncImageLoaderExecutor() {

    }

    /**
     * The first call creates the instance, and the handler field is initialised during that
     * construction. So whichever thread calls this first fixes the Looper used by every later save
     * callback.
     */
    public static AsyncImageLoaderExecutor getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoaderExecutor();
        }
        return instance;
    }

    AllImageCallback mCallback;
    /**
     * Receives from loadDrawable whether the brightness-and-compress step produced a bitmap.
     */
    public interface ImageCallback{
        void imageLoaded(Boolean isLoaded);
    }
    /**
     * Used by createFilterImage; onPostExecute receives the processed bitmap.
     */
    public interface BitmapCallback{
        void onPreExecute();

        void onPostExecute(Bitmap result);
    }
    /**
     * Used by the save methods and dealAllImage; onPostExecute receives the boolean outcome.
     */
    public interface AllImageCallback{
        void onPreExecute();

        void onPostExecute(boolean result);
    }

    /**
     * A null pFilter selects Joint.smooth over the bitmap's full width and height with the fixed
     * arguments 50 and 10; any other filter goes through FileUtils.getFilterImage. A null callback
     * is allowed, and its messages are then ignored.
     */
    public void createFilterImage(final Bitmap srcBitmap, final GPUImageFilter pFilter,
                         final Context context, final BitmapCallback callback){
        // The no-argument Handler binds to the Looper of the thread calling createFilterImage, so
        // that thread must have a Looper or construction throws.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(callback != null)
                {
                    if(msg.what == 0)
                    {
                        callback.onPreExecute();
                    }
                    else if(msg.what == 1)
                    {
                        callback.onPostExecute((Bitmap)msg.obj);
                    }

                }
            }
        };
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message = handler.obtainMessage(0);
                // Messages sent to one handler are delivered in order, so onPreExecute runs before
                // onPostExecute for the same call.
                handler.sendMessage(message);

                YLog.mark();
                Bitmap  afterBmp = null;
                if(pFilter==null){
                    afterBmp = Joint.smooth(srcBitmap, srcBitmap.getWidth(), srcBitmap.getHeight(), 50, 10);
                }else{
                    afterBmp = FileUtils.getFilterImage(srcBitmap, pFilter,context);
                }

                YLog.logTime("save", "save time=");
                message = handler.obtainMessage(1, afterBmp);
                handler.sendMessage(message);
            }
        });
    }
    /**
     * 保存图片
     * @param path
     * @param srcBitmap
     */
    public void  saveBitmap(final String path, final Bitmap srcBitmap,
                            final Context context, final AllImageCallback callback){
        // This handler does not depend on the calling thread, so unlike createFilterImage,
        // saveBitmap may be called from a thread without a Looper.
        final Handler handler = callbackHandler(callback);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message = handler.obtainMessage(0);
                handler.sendMessage(message);

                YLog.mark();
                // FileUtils.saveImage's boolean is the only result; srcBitmap is not recycled
                // here.
                boolean isSuccess = FileUtils.saveImage(path, srcBitmap);
                YLog.logTime("save", "save time=");
                // isSuccess is boxed into a Boolean in obj, and the handler casts it back.
                message = handler.obtainMessage(1, isSuccess);
                handler.sendMessage(message);
            }
        });
    }
    /**
     * Each save reports to its own callback, on the same Looper as the shared handler.
     */
    private Handler callbackHandler(final AllImageCallback callback){
        return new Handler(this.handler.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(callback != null)
                {
                    if(msg.what == 0)
                    {
                        callback.onPreExecute();
                    }
                    else if(msg.what == 1)
                    {
                        // Every sender in this class puts an autoboxed boolean into obj for what
                        // 1, so the cast holds.
                        callback.onPostExecute((Boolean)msg.obj);
                    }
                }
            }
        };
    }

    /**
     * Saves through FileUtils.saveFilterImage with the GPUImage library's filter and reports like
     * saveBitmap. The overload below differs only in accepting the camera package's filter type,
     * and Java picks between them by the static type of pFilter.
     */
    public void  saveFilterImage(final String path, final GPUImageFilter pFilter,
                                 final Context context,final AllImageCallback callback){
        final Handler handler = callbackHandler(callback);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message = handler.obtainMessage(0);
                handler.sendMessage(message);

                YLog.mark();
                boolean isSuccess = FileUtils.saveFilterImage(path,pFilter,context);
                YLog.logTime("save", "save time=");
                message = handler.obtainMessage(1, isSuccess);
                handler.sendMessage(message);
                YLog.logTime(this, "asyncImageLoader compress and expand");
            }
        });
    }


    public void  saveFilterImage(final String path, final com.quavanor.mobile.api.camera.GPUImageFilter pFilter,
                                 final Context context, final AllImageCallback callback){
        final Handler handler = callbackHandler(callback);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message = handler.obtainMessage(0);
                handler.sendMessage(message);

                YLog.mark();
                boolean isSuccess = FileUtils.saveFilterImage(path,pFilter,context);
                YLog.logTime("save", "save time=");
                message = handler.obtainMessage(1, isSuccess);
                handler.sendMessage(message);
                YLog.logTime(this, "asyncImageLoader compress and expand");
            }
        });
    }


    /**
     * A fresh LocalImageDealEntity carries aImageUrl and pBright into
     * FileUtils.setBrightAndCompress, and success means a non-null bitmap came back. The bitmap is
     * never handed to the caller. The method returns null at once, and the outcome arrives only
     * through imageCallback.
     */
    public Bitmap loadDrawable(final String aImageUrl, final ImageCallback imageCallback,
                               final Bitmap mBitmap,final Context context,final int pBright) {
        // Concatenating with an empty string makes a null path log as the text null.
        Log.d("aImageUrl", aImageUrl+"");
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(imageCallback != null)
                {
                    // This handler ignores what, so the what-0 message below, which here carries
                    // the result, goes straight to imageLoaded.
                    imageCallback.imageLoaded((Boolean)msg.obj);
                }
            }
        };
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                LocalImageDealEntity dataEntity = new LocalImageDealEntity();
                dataEntity.local_image_path = aImageUrl;
                dataEntity.local_imge_bright = pBright;
                Bitmap bmpBright = FileUtils.setBrightAndCompress(aImageUrl,dataEntity,context);
                Boolean bSuss = bmpBright != null;
                Message message = Message.obtain();
                message = handler.obtainMessage(0, bSuss);
                handler.sendMessage(message);
                YLog.logTime(this, "asyncImageLoader compress and expand");
            }
        });

        return null;
    }

    /**
     * Lends its Looper to the handler of each saveBitmap and saveFilterImage call. It is built when the
     * singleton is constructed, so it binds to the Looper of the thread that first called
     * getInstance.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // With mCallback null, this handler drops every message. The save methods only borrow
            // its Looper and send to their own handlers.
            if(mCallback != null)
            {
                if(msg.what == 0)
                {
                    mCallback.onPreExecute();
                }
                else if(msg.what == 1)
                {
                    mCallback.onPostExecute((Boolean)msg.obj);
                }
            }
        }
    };
    /**
     * Handles every pending record from BitmapWithFilterAppliedDb in one pool job. Each image is
     * re-brightened and compressed; its record is deleted on success and kept on failure. The
     * result is true only if no image failed. imageCallback must not be null, because this handler
     * calls it without a check.
     */
    public void dealAllImage(final AllImageCallback imageCallback, final Context context){

        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 0)
                {
                    imageCallback.onPreExecute();
                }
                else if(msg.what == 1)
                {
                    imageCallback.onPostExecute((Boolean)msg.obj);
                }
            }
        };
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                Message message = Message.obtain();
                message = handler.obtainMessage(0);
                handler.sendMessage(message);

                BitmapWithFilterAppliedDb dbHelper = new BitmapWithFilterAppliedDb(context);
                List<LocalImageDealEntity> mList = dbHelper.getBitmapWithFilterApplied();
                // Starts true, so a null or empty list reports success.
                boolean isSuccess = true;
                if(mList!=null){
                    for (LocalImageDealEntity entity : mList) {
                        Bitmap bmpBright = FileUtils.setBrightAndCompress(entity.local_image_path, entity, context);
                        if (bmpBright != null) {
                            // The log appears only when clearDataByPath reports true; a failed
                            // clear leaves the record in the table.
                            Boolean bb = dbHelper.clearDataByPath(entity.local_image_path);
                            if (bb) {
                                YLog.i(this,
                                        entity.local_image_path + " is deal ok");
                            }
                            // Only success matters here, so the returned bitmap's pixel memory is
                            // released right away.
                            bmpBright.recycle();
                        }else{
                            YLog.i(this,
                                    "图片处理失败"+ entity.local_image_path);
                            // One failure does not stop the loop; later images are still
                            // processed.
                            isSuccess = false;
                        }
                    }
                }
                message = handler.obtainMessage(1, isSuccess);
                handler.sendMessage(message);
                YLog.logTime(this, "asyncImageLoader compress and expand");
            }
        });
    }
}
