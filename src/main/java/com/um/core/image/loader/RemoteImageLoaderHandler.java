/*
 * Receives messages posted by RemoteImageLoadingPool on the Looper of the thread that created it
 * and applies them to one ImageView, but only while the view's tag still equals the URL this
 * handler was built for. handleMessage routes by what: HANDLER_MESSAGE_ID carries the bitmap in a
 * Bundle, and HANDLER_MESSAGE_PROGRESS carries an Integer in obj. The protected handle methods
 * return whether the message applied to the image now wanted, so subclasses that override them can
 * tell stale results apart.
 */
package com.um.core.image.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * This will receive messages from the RemoteImageLoadingPool
 * 
 */
public class RemoteImageLoaderHandler extends Handler {

    public static final int HANDLER_MESSAGE_ID = 0;    
    public static final int HANDLER_MESSAGE_PROGRESS = 1;
    
    public static final String BITMAP_EXTRA = "ign:extra_bitmap";
    public static final String IMAGE_URL_EXTRA = "ign:extra_image_url";

    private Drawable errorDrawable;
    private ImageView imageView;
    private ProgressBar progressBar;
    private String imageUrl;

    public RemoteImageLoaderHandler(ImageView imageView, String imageUrl, Drawable errorDrawable, ProgressBar progressBar) {
        this.imageView = imageView;
        this.imageUrl = imageUrl;
        this.errorDrawable = errorDrawable;
        this.progressBar = progressBar;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Messages with any other what value are ignored.
        switch(msg.what) {
            case HANDLER_MESSAGE_ID:
                handleImageLoadedMessage(msg);
                break;
            case HANDLER_MESSAGE_PROGRESS:
            	handleImageProgressMessage(msg);
            	break;
        }
    }

    protected void handleImageProgressMessage(Message msg) {
    	
    	int progress = (Integer)msg.obj;
    	handleImageProgress(progress);
      
	}    

	protected boolean handleImageProgress(int progress) {
		 boolean isRightImage = false;
		 
         String tagUrl = (String) imageView.getTag();
         // A different tag means the view now belongs to another URL, so the progress is dropped
         // and false is returned.
         if(imageUrl.equals(tagUrl)) {
             progressBar.setProgress(progress);
             isRightImage = true;
         } else {
        	 isRightImage = false;
         }
         return isRightImage;
	}

	protected final void handleImageLoadedMessage(Message msg) {
        // BITMAP_EXTRA is the key RemoteImageLoadingPool uses when it packs the bitmap into the
        // Bundle.
        Bitmap loadedBitmap = msg.getData().getParcelable(BITMAP_EXTRA);
        handleImageLoaded(loadedBitmap, msg);
    }

    protected boolean handleImageLoaded(Bitmap loadedBitmap, Message msg) {
        boolean isRightImage = false;
        
        String tagUrl = (String) imageView.getTag();
        // A null bitmap means the load failed: errorDrawable is shown if set, and false is
        // returned because no image was applied.
        if( (tagUrl != null) && tagUrl.equals(imageUrl)) {
            if (loadedBitmap != null) {
                imageView.setImageBitmap(loadedBitmap);
                isRightImage = true;
            } else {
                if (errorDrawable != null) {
                    imageView.setImageDrawable(errorDrawable);
                }
            }
        }
        return isRightImage;
    }
    
    public String getImageUrl()  {
    	return imageUrl;
    }
    
    public void setImageUrl(String mImageUrl) {
    	this.imageUrl = mImageUrl;
    }
    
    public ImageView getImageView() {
    	return imageView;
    }

    public void setImageView(ImageView imageView) {
    	this.imageView = imageView;
    }
}
