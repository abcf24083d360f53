package cn.callalin.android.album.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.StatusBarActivity;
import cn.callalin.android.framework.core.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the device's image store. Extras in: "image_select_count", the most that may
 * be picked, and optionally "image_selected", the paths already picked. Result: RESULT_OK with
 * "image_selected", the picked paths in the order they were picked.
 */
public class SelectImageActivity extends StatusBarActivity {

    private final List<String> images = new ArrayList<>();
    private ArrayList<String> selected;
    private int maxCount;
    private TextView confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album__select_image_activity);
        maxCount = getIntent().getIntExtra("image_select_count", 1);
        ArrayList<String> preselected = getIntent().getStringArrayListExtra("image_selected");
        selected = preselected == null ? new ArrayList<String>() : new ArrayList<>(preselected);
        images.addAll(loadImagePaths(this));

        final ImageAdapter adapter = new ImageAdapter();
        GridView gridView = (GridView) findViewById(R.id.album_grid);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            String path = images.get(position);
            if (selected.contains(path)) {
                selected.remove(path);
            } else if (selected.size() < maxCount) {
                selected.add(path);
            }
            adapter.notifyDataSetChanged();
            updateConfirm();
        });
        findViewById(R.id.album_back).setOnClickListener(v -> finish());
        confirmView = (TextView) findViewById(R.id.album_confirm);
        confirmView.setOnClickListener(v -> {
            setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_selected", selected));
            finish();
        });
        updateConfirm();
    }

    /** The paths of the device's images, newest first; entries whose file is gone are skipped. */
    public static List<String> loadImagePaths(Context context) {
        List<String> images = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    images.add(path);
                }
            }
        }
        return images;
    }

    private void updateConfirm() {
        confirmView.setText("完成(" + selected.size() + "/" + maxCount + ")");
        confirmView.setEnabled(!selected.isEmpty());
    }

    @Override
    public String getStatName() {
        return "选择图片";
    }

    private final class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.album__select_image_item, parent, false);
            String path = images.get(position);
            Glide.with(SelectImageActivity.this).load(new File(path)).into((ImageView) view.findViewById(R.id.album_image));
            view.findViewById(R.id.album_check).setSelected(selected.contains(path));
            return view;
        }
    }
}
