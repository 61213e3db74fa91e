/*
 * Loads an image from any given URL into an ImageView with no access token. The view is kept until
 * the response arrives, and only a successful, non-null bitmap replaces its content.
 */
package com.melvatia.jds.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvatia.jds.http.HttpRequest;

public class LoadImageModel implements HttpRequest.OnImageResponseListener{
    public static final String TAG = LoadImageModel.class.getSimpleName();

    private Context mContext;
    private ImageView mImageView;

    public LoadImageModel(Context context){
        mContext = context;
    }

    public void loadImage(String url, ImageView imageView) {
        // One instance keeps one view, so a response that arrives after a second call goes to the
        // newer view.
        mImageView = imageView;
        new HttpRequest(mContext.getApplicationContext()).loadImage(url, this);
    }

    @Override
    public void onImageResponse(boolean getDataSucceed, Bitmap bitmap, boolean isImmediate) {
        if(getDataSucceed && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
