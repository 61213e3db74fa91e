/*
 * Loads the signed-in user's avatar into an ImageView. loadImage builds the avatar URL from the
 * stored uid and starts an image request with this object as the callback. onImageResponse sets
 * the bitmap on the view saved by that call. With no stored token nothing is loaded and the view
 * stays as it is.
 */
package com.melvatia.jds.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;

public class LoadAvatarImageModel implements HttpRequest.OnImageResponseListener{
    public static final String TAG = LoadAvatarImageModel.class.getSimpleName();

    private Context mContext;
    private ImageView mImageView;

    public LoadAvatarImageModel(Context context){
        mContext = context;
    }

    public void loadImage(ImageView imageView) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);

        if(aToken == null) return;

        mImageView = imageView;
        String url = UrlCreator.getAvatarUrl(aToken.getUid());
        new HttpRequest(mContext.getApplicationContext()).loadImage(url, this);
    }

    @Override
    public void onImageResponse(boolean getDataSucceed, Bitmap bitmap, boolean isImmediate) {
        // Failed loads and null bitmaps leave the current image in place; isImmediate is not
        // consulted.
        if(getDataSucceed && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
