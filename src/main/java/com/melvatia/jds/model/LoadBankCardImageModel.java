/*
 * Loads a bank card picture into an ImageView. loadImage builds the URL from the stored access
 * token and the given account, then requests the image with this object as the callback.
 * onImageResponse puts a non-null bitmap into the view saved by that call. With no stored token
 * the view is not saved and no request is made.
 */
package com.melvatia.jds.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.melvatia.jds.bean.AccessToken;
import com.melvatia.jds.http.HttpRequest;
import com.melvatia.jds.http.UrlCreator;
import com.melvatia.jds.sharedpreferences.AccessTokenKeeper;

public class LoadBankCardImageModel implements HttpRequest.OnImageResponseListener{
    public static final String TAG = LoadBankCardImageModel.class.getSimpleName();

    private Context mContext;
    private ImageView mImageView;

    public LoadBankCardImageModel(Context context){
        mContext = context;
    }

    public void loadImage(ImageView imageView, String account) {
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);

        if(aToken == null) return;
        // Saved only after the token check, so the instance targets the view from its latest call
        // that passed the check.
        mImageView = imageView;

        String url = UrlCreator.getBankCardImageUrl(aToken, account);
        new HttpRequest(mContext.getApplicationContext()).loadImage(url, this);
    }

    @Override
    public void onImageResponse(boolean getDataSucceed, Bitmap bitmap, boolean isImmediate) {
        if(getDataSucceed && bitmap != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }
}
