/*
 * Static helpers that decode image files at reduced size, reshape bitmaps (rounded corners,
 * merging) and encode them to bytes, streams or JPEG files. The decoding helpers first read only
 * the file's dimensions, derive an inSampleSize and a target size from them, then decode and,
 * where needed, rescale and recycle the intermediate bitmap. The two compress methods chain these:
 * they get a reduced bitmap, re-encode it as JPEG at falling quality until it is under 100 KB,
 * write it with a random name under feedback/tmp on external storage, and return that path. No
 * state is kept between calls.
 */
package com.lenovo.feedback.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class BitmapUtil {
	
	/**
	 * Chooses whether mergeBitmap stacks images top to bottom or places them left to right.
	 */
	public enum MergeOrientation{
        MERGE_VERTICAL,
        MERGE_HORIZONTAL
	}
	
    /**
     * drawable转化为Bitmap
     * @param drawable
     * @return Bitmap
     */
    public static Bitmap drawable2Bitmap(Drawable drawable) {
        try{
            // A drawable of any other type throws ClassCastException, and a null drawable throws
            // on getBitmap; both are caught and give null.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            return bd.getBitmap();
        }catch(Exception e){
            return null;
        }
    }
    
    /**
     * bitmap转化为bytes
     * @param bm
     * @param format
     * @return byte[]
     */
    public static byte[] bitmap2Bytes(Bitmap bm, CompressFormat format){
        try{
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting; a null bitmap throws here and the method
            // returns null.
            bm.compress(format, 100, baos);
            return baos.toByteArray();
        }catch (Exception e) {
            return null;
        }
    }
    
    /**
     * bitmap转化为InputStream
     * @param bm
     * @param format
     * @return InputStream
     */
    public static InputStream bitmap2InputStream(Bitmap bm, CompressFormat format) {
        try{
            // If bitmap2Bytes returned null, the stream constructor throws and this method returns
            // null too.
            ByteArrayInputStream bais = new ByteArrayInputStream(bitmap2Bytes(bm, format));  
            return bais;
        }catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 获得圆角图片的方法
     * @param bitmap
     * @param roundPx
     * @return Bitmap
     */
    public static Bitmap getRoundBitmap(Bitmap bitmap, int roundPx) {
        if(bitmap == null){
            return null;
        }
        // The output has the source's size and an alpha channel, so the cut-off corners can be
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xffffffff;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx_ = roundPx;
        paint.setAntiAlias(true);
        // Clears the canvas to fully transparent before the mask is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // The opaque white rounded rectangle is a mask. It must be drawn before the transfer mode
        // is set, because SRC_IN then keeps source pixels only where this mask has alpha.
        canvas.drawRoundRect(rectF, roundPx_, roundPx_, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
    
    /**
     * 回收Bitmap
     * @param bitmap
     */
    public static void recycleBitmap(Bitmap bitmap){
        // Skips null and already recycled bitmaps, so a second call on the same bitmap does
        // nothing.
        if(bitmap != null && !bitmap.isRecycled()){
            bitmap.recycle();
        }
    }
    
    /**
     * 创建缩放图片
     * @param filePath
     * @param w
     * @param h
     * @return Bitmap
     */
    public static Bitmap createScaleBitmap(String filePath, int w, int h){
        if (w <= 0 && h <= 0) {
            return BitmapFactory.decodeFile(filePath);
        }
        
        Options opts = new Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // A zero side is derived from the file's aspect ratio; for a 4000x3000 file with w=400 and
        // h=0, h becomes 400*3000/4000=300.
        if(w == 0 || h == 0){
            if(h == 0){
                h = w * opts.outHeight / opts.outWidth;
            }else if(w == 0){
                w = h * opts.outWidth / opts.outHeight;
            }
        }
        Options ops = new Options();
        // Uses the smaller of the two integer ratios, so the sampled decode stays at least as
        // large as the target on both sides. For 4000x3000 into 300x300 the ratios are 13 and 10,
        // so 10 is used.
        int scale = opts.outWidth / w;
        if(scale > opts.outHeight / h){
            scale = opts.outHeight / h;
        }
        ops.inSampleSize = scale;
        Bitmap src = BitmapFactory.decodeFile(filePath, ops);
        if(src == null){
            return null;
        }
        // Scales to exactly w by h, whatever the source's aspect ratio.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, w, h, true);
        // createScaledBitmap can return the same object when the size already matches, and
        // recycling it then would destroy the result.
        if(!src.equals(bitmap)){
            recycleBitmap(src);
        }
        return bitmap;
    }
    
    /**
     * Decodes sampled by the width ratio, then scales down to exactly w wide with the height kept
     * in proportion, but only when the file is wider than w. For example, 3000x2000 with w=800
     * ends at 800x533.
     */
    public static Bitmap createScaleBitmapByWidthIfNeed(String filePath, int w){
    	if(w <= 0){
    		return BitmapFactory.decodeFile(filePath);
    	}
    	Bitmap bitmap = null;
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        Options ops = new Options();
        // For files narrower than w this ratio is 0, which the decoder treats as no sampling.
        ops.inSampleSize = opts.outWidth / w;
        bitmap = BitmapFactory.decodeFile(filePath, ops);
        
        int h = 0;
        // Files no wider than w are returned as decoded and are never scaled up.
        if(opts.outWidth > w){
        	h = w * opts.outHeight / opts.outWidth;
        	Bitmap retBmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
            // The sampled decode can already be w wide, and then the same bitmap comes back.
            if(!bitmap.equals(retBmp)){
                recycleBitmap(bitmap);
            }
            bitmap = retBmp;
        }
        return bitmap;
    }
    
    /**
     * 根据指定的宽度和高度创建图片
     * @param filePath
     * @param w
     * @param h
     * @return Bitmap
     */
    public static Bitmap createScaleBitmapIfNeed(String filePath, int w, int h){
        if (w <= 0 && h <= 0) {
            return BitmapFactory.decodeFile(filePath);
        }
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // Zero means no limit on that side. A file already within both limits is decoded in full,
        // with no upscaling.
        if((w == 0 || opts.outWidth <= w) && (h == 0 || opts.outHeight <= h)){
            return BitmapFactory.decodeFile(filePath);
        }
        if(w == 0){
            w = h * opts.outWidth / opts.outHeight;
        }else if(h == 0){
            h = w * opts.outHeight / opts.outWidth;
        }else{
            // 选取宽高缩放比例中较大的一个
            if(opts.outWidth * h >= opts.outHeight * w){
                h = w * opts.outHeight / opts.outWidth;
            }else{
                w = h * opts.outWidth / opts.outHeight;
            }
        }
        Options ops = new Options();
        // The sample ratio comes from width alone. The decoded bitmap may be slightly larger than
        // w by h before the final scale.
        ops.inSampleSize = opts.outWidth / w;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, ops);
        Bitmap ret = Bitmap.createScaledBitmap(bitmap, w, h, true);
        if(!bitmap.equals(ret)){
            recycleBitmap(bitmap);
        }
        return ret;
    }
    
    /** 
     * 压缩bitmap
     * @param filePath 
     * @return path
     */  
	public static String compressBitmap(String filePath) {
		// The output is written to external storage, so nothing is done unless it is mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// 读取图片原始宽高
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int w = opts.outWidth;
		// Landscape or square images are capped at 800 px wide and portrait ones at 480. A
		// 1080x1920 photo becomes 480x853.
		if(opts.outWidth >= opts.outHeight){
			if(opts.outWidth > 800){
				w = 800;
			}
		}else{
			if(opts.outWidth > 480){
				w = 480;
			}
		}
		Bitmap bitmap = createScaleBitmapByWidthIfNeed(filePath, w);
		if (bitmap == null) {
			return null;
		}
		try {
			int quality = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The quality loop steps through 90, 80 and so on down to 0, so there are at most ten
			// re-encodes. If the output is still over 100 KB at quality 0, it is saved anyway.
			bitmap.compress(CompressFormat.JPEG, quality, baos);
			
			// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			while (baos.toByteArray().length > 100 * 1024 && quality > 0) {  
                // 每次减少10  
                quality -= 10;  
                // 重置baos即让下一次的写入覆盖之前的内容  
                baos.reset();
                // 将压缩后的图片保存到baos中  
                bitmap.compress(CompressFormat.JPEG, quality, baos);
            }
			//保存文件
			String tmppath = Environment.getExternalStorageDirectory().getAbsolutePath();
			tmppath += "/feedback/tmp";
			FileUtils.mkdirIfNotExist(tmppath);
			// A random UUID name keeps repeated calls from overwriting earlier output; nothing
			// here deletes these files.
			String fullpath = tmppath + "/"+ UUID.randomUUID().toString() + ".jpg";
			FileUtils.saveFile(baos.toByteArray(), fullpath);
			BitmapUtil.recycleBitmap(bitmap);
			return fullpath;
		} catch (Throwable e) {
			// Catching Throwable also covers OutOfMemoryError from encoding. Every failure is
			// logged and turned into a null path.
			LogUtil.error("BitmapUtil", "compressBitmap", e);
			return null;
		}
	}
	
	/** 
     * 根据屏幕，压缩bitmap 
     * @param context 
     * @param filePath 
     * @return path
     */  
	public static String compressBitmapWithScreenSize(Context context, String filePath) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// The screen size bounds the decode through bitmapScaleForWindows. The quality loop and
		// the save location then match compressBitmap.
		int screenHeight = ScreenUtil.getScreenHeight(context);
		int screenWidth = ScreenUtil.getScreenWidth(context);

		Bitmap bitmap = bitmapScaleForWindows(filePath, screenWidth, screenHeight);
		if (bitmap == null) {
			return null;
		}
		try {
			int quality = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(CompressFormat.JPEG, quality, baos);
			
			// 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			while (baos.toByteArray().length > 100 * 1024 && quality > 0) {  
                // 每次减少10  
                quality -= 10;  
                // 重置baos即让下一次的写入覆盖之前的内容  
                baos.reset();
                // 将压缩后的图片保存到baos中  
                bitmap.compress(CompressFormat.JPEG, quality, baos);
            }
			//保存文件
			String tmppath = Environment.getExternalStorageDirectory().getAbsolutePath();
			tmppath += "/feedback/tmp";
			FileUtils.mkdirIfNotExist(tmppath);
			String fullpath = tmppath + "/"+ UUID.randomUUID().toString() + ".jpg";
			FileUtils.saveFile(baos.toByteArray(), fullpath);
			BitmapUtil.recycleBitmap(bitmap);
			return fullpath;
		} catch (Throwable e) {
			LogUtil.error("BitmapUtil", "compressBitmap", e);
			return null;
		}
	}


     /**
      * 合并Bitmap
      * @param bitmaps
      * @param mergeOrientation
      * @return
      */
     public static Bitmap mergeBitmap(List<Bitmap> bitmaps, MergeOrientation mergeOrientation){
             int totalWidth = 0;
             int totalHeight = 0;
             if(bitmaps == null || bitmaps.size() == 0){
                     return null;
             }
             Bitmap mergeBitmap = null;
             // 垂直合并计算大小
             if(mergeOrientation == MergeOrientation.MERGE_VERTICAL){
                     // 获取最大的宽度
                     for(Bitmap bm : bitmaps){
                             // Vertical merge: the width is the widest image and the height is the
                             // sum. 100x50 and 80x30 give 100x80; the horizontal branch mirrors
                             // this.
                             if(totalWidth < bm.getWidth()){
                                     totalWidth = bm.getWidth();
                             }
                            totalHeight += bm.getHeight();
                     }
             }else{
                     // 水平合并
                     for(Bitmap bm : bitmaps){
                             if(totalHeight < bm.getHeight()){
                                     totalHeight = bm.getHeight();
                             }
                            totalWidth += bm.getWidth();
                     }
             }

            // ARGB_8888 leaves the areas not covered by smaller images transparent.
            mergeBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Config.ARGB_8888);
            Canvas canvas = new Canvas(mergeBitmap);

             int lastX = 0;
             int lastY = 0;
             for(Bitmap bm : bitmaps){
                     // Images are drawn in list order at a running offset, aligned to the left
                     // edge when vertical and to the top edge when horizontal.
                     canvas.drawBitmap(bm, lastX, lastY, null);
                     if(mergeOrientation == MergeOrientation.MERGE_VERTICAL){
                             lastY += bm.getHeight();
                     }else{
                             lastX += bm.getWidth();
                     }
             }

             return mergeBitmap;
     }
     /**
      * bitmap保存为JPEG文件
      * @param bm
      * @param filename
      */
     public static void saveBitmapAsJpeg(Bitmap bm, String filename ) {
 		try
 		{
 			FileOutputStream fos = new FileOutputStream( filename );
 			// Encodes at quality 90. Any failure is only printed, so the caller cannot tell that
 			// the file was not written.
 			bm.compress( Bitmap.CompressFormat.JPEG, 90, fos );
 			fos.close();
 		}
 		catch ( Exception e )
 		{
 			e.printStackTrace();
 		}
 	}

    	/**      
     * 校验数字是否为2的幂       
     * @return boolean true:是，false:否       
     */
    public static boolean checkPow2(int w) {
        // w & (w-1) clears the lowest set bit, so it is zero only when at most one bit is set.
        // 8&7=0 passes, 6&5=4 fails, and 0 also passes.
        return w >= 0 && (w & (w-1)) == 0;
    }
    
    /**
     * 根据屏幕分辨率缩放
     * @param imagePath
     * @param maxWidth
     * @param maxHeight
     * @return Bitmap
     */
    public static Bitmap bitmapScaleForWindows(String imagePath, int maxWidth, int maxHeight) {  
        BitmapFactory.Options opts = new BitmapFactory.Options();  
        opts.inJustDecodeBounds = true;  
          
        BitmapFactory.decodeFile(imagePath, opts); 
        
        int imgWidth = opts.outWidth;  
        int imgHeight = opts.outHeight;  
        
        // These are ceiling ratios: a 3000x4000 image on a 1080x1920 screen gives
        // scale_x=ceil(2.78)=3 and scale_y=ceil(2.08)=3.
        double scale_x = Math.ceil((double) imgWidth/maxWidth);  
        double scale_y = Math.ceil((double) imgHeight/maxHeight);  
        
        int nScale = 1;  
        // 设置压缩比例因子  
        if (scale_y >=1 & scale_x >= scale_y) {  
            nScale = (int)scale_x;  
        }  
        if (scale_x >=1 & scale_y >= scale_x) {  
            nScale = (int)scale_y;  
        }  
        if (nScale == 1) {  
            // 如果图片的原始大小比较合理的话，设置nScale为1也就无视此步骤了  
            nScale = 1;  
        }  
        else {  
            if (!checkPow2(nScale)) {  
                int norlizaNscale = 0;  
                // Counting halvings until zero gives the bit length, and 2 raised to it is the
                // next power of two above nScale. For 3, the values 1 and 0 take two steps, giving
                // 4; for 5, three steps give 8.
                while (nScale != 0) {  
                    nScale /= 2;  
                    ++norlizaNscale;  
                }  
            
                nScale = (int) Math.pow(2, norlizaNscale);  
            }
            
        }  
        
        // The same options object is reused, so the bounds-only flag must be cleared or no pixels
        // would be decoded.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = nScale;  
        
        Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath, opts);  
        
        return scaledBitmap; 
    }

	 /**
	  * 根据屏幕分辨率缩放
	  * @param imagePath
	  * @param windowWidth
	  * @param windowHeight
	  * @return Bitmap
	  */
	 public static Bitmap getScaleBitmap(String imagePath, int windowWidth, int windowHeight){
	    	BitmapFactory.Options ops = new BitmapFactory.Options();
	    	//设置为true表示只是提取图片属性，而不是加载图片
			ops.inJustDecodeBounds = true;
			//提取图片属性:长宽高等
			BitmapFactory.decodeFile(imagePath, ops);
			LogUtil.log("BitmapUtil", "图片原宽度：" + ops.outWidth + "，图片原高度：" + ops.outHeight);
			//计算缩放比例
	    	int wRatio = (int)Math.ceil(ops.outWidth/(float)windowWidth);
			int hRatio = (int)Math.ceil(ops.outHeight/(float)windowHeight);
			//如果都超过限制的最大尺寸，就按最大的的缩放比例缩放,否则使用默认比例1
			if(wRatio > 1 && hRatio > 1){
				if(wRatio > hRatio){
					// The larger ratio wins, so both sides end up no larger than the window after
					// sampling.
					ops.inSampleSize = wRatio;
				}else{
					ops.inSampleSize = hRatio;
				}
			}
			LogUtil.log("BitmapUtil", "最终算出图片缩放比例：" + ops.inSampleSize);
			//设置为flase表示重新加载图片，不再是提取属性
			ops.inJustDecodeBounds = false;
			
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, ops);
			return bitmap;
	    }

}
