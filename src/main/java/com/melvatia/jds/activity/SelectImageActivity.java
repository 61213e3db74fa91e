/*
 * A grid for picking an image path. onCreate creates a SelectPortraitModel, binds an adapter to
 * the shared imgPaths list and, if external storage is mounted, asks the model to load the album.
 * showImages replaces the list contents with a camera entry first and refreshes the grid. Tapping
 * an item returns its path under SELECT_PATH with RESULT_OK and finishes the screen.
 */
package com.melvatia.jds.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.melvatia.jds.R;
import com.melvatia.jds.adapter.SelectPortraitAdapter;
import com.melvatia.jds.model.SelectPortraitModel;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.activity_select_portrait)
public class SelectImageActivity extends Activity {
    public static String TAG = SelectImageActivity.class.getSimpleName();
    /**
     * The extra key under which the chosen path is returned to the caller.
     */
    public static String SELECT_PATH = "path";
    /**
     * Placed at index 0 as the first grid entry, and returned like any other path when tapped.
     */
    public static String PATH_CAMERA = "camera.png";

    public static int REQUEST_CAMERA = 1;
    public static int REQUEST_ALBUM = 2;
    public static int REQUEST_CROP = 3;

    @ViewInject(R.id.tv_title_top_bar) private TextView tvTopBarTitle;
    @ViewInject(R.id.gv_select_portrait) private GridView gvImages;
    private BaseAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place and then refreshed with
     * notifyDataSetChanged.
     */
    private List<String> imgPaths;

    private SelectPortraitModel selectPortraitModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Created before loadImages, which calls loadAlbum on it.
        selectPortraitModel = new SelectPortraitModel(this);
        initialView();
        loadImages();
    }

    private void initialView() {
        tvTopBarTitle.setText("选择头像");
        imgPaths = new ArrayList<>();
        adapter = new SelectPortraitAdapter(this, imgPaths);
        gvImages.setAdapter(adapter);
    }

    private void loadImages() {
        String state = Environment.getExternalStorageState();
        // Without mounted storage only a toast appears, and the grid stays empty.
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            selectPortraitModel.loadAlbum();
        }
    }

    public void showImages(List<String> newImgPaths) {
        // An empty result is ignored, so the grid keeps what it had and gets no camera entry. For
        // example, three paths make a list of four, with the camera entry at 0.
        if(newImgPaths.size() > 0) {
            imgPaths.clear();
            imgPaths.addAll(newImgPaths);
            imgPaths.add(0, PATH_CAMERA);
            adapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.rl_back_top_bar)
    public void click(View v) {
        if(v.getId() == R.id.rl_back_top_bar) {
            goBack();
        }
    }

    @OnItemClick(R.id.gv_select_portrait)
    public void itemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        // The position indexes imgPaths directly, so position 0 returns PATH_CAMERA.
        data.putExtra(SELECT_PATH, imgPaths.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    private void goBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
