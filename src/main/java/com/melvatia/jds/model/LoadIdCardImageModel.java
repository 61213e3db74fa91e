/*
 * Loads the signed-in user's ID card picture into an ImageView, using a URL built from the whole
 * stored access token. The view is saved only once a token is found, and onImageResponse applies
 * only a successful, non-null bitmap to it.
 */
package com.melvatia.jds.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;

public class LoadIdCardImageModel implements HttpRequest.OnImageResponseListener{
    public static final String TAG = LoadIdCardImageModel.class.getSimpleName();

    private Context mContext;
    private ImageView mImageView;

    public LoadIdCardImageModel(Context context){
        mContext = context;
    }

    public void loadImage(ImageView imageView) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);

        if(aToken == null) return;
        mImageView = imageView;

        String url = UrlCreator.getIdCardImageUrl(aToken);
        new HttpRequest(mContext.getApplicationContext()).loadImage(url, this);
    }

    @Override
    public void onImageResponse(boolean getDataSucceed, Bitmap bitmap, boolean isImmediate) {
        // Failed loads and null bitmaps leave whatever the view already shows.
        if(getDataSucceed && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
