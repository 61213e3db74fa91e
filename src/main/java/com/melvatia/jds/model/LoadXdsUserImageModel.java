/*
 * Loads the image of the user given by xdsUid into an ImageView. The URL comes from UrlCreator and
 * no stored login is read, so any uid can be shown. Only a successful, non-null bitmap is set on
 * the view saved by the latest call.
 */
package com.melvatia.jds.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;

public class LoadXdsUserImageModel implements HttpRequest.OnImageResponseListener{
    public static final String TAG = LoadXdsUserImageModel.class.getSimpleName();

    private Context mContext;
    private ImageView mImageView;

    public LoadXdsUserImageModel(Context context){
        mContext = context;
    }

    public void loadImage(String xdsUid, ImageView imageView) {
        // Overwrites the view from any earlier call on this instance.
        mImageView = imageView;
        String url = UrlCreator.xdsUserImageUrl(xdsUid);
        new HttpRequest(mContext.getApplicationContext()).loadImage(url, this);
    }

    @Override
    public void onImageResponse(boolean getDataSucceed, Bitmap bitmap, boolean isImmediate) {
        if(getDataSucceed && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
