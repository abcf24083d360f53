package cn.callalin.android.voyager.lib.business.ucenter.profile.clip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.voyager.lib.R;
import cn.callalin.android.voyager.lib.base.BaseActivity;

/**
 * Avatar clip: shows the picked photo and keeps its centre square, at most 640 pixels wide. "使用"
 * returns the clipped file as the result's data Uri; the left button (its text comes in as
 * "__extra_left_photo_text__", e.g. "重拍" or "取消") cancels and hands that text back.
 */
public class ClipActivity extends BaseActivity {

    private static final int MAX_SIZE = 640;

    private Bitmap source;

    @Override
    public String getStatName() {
        return "头像裁剪页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vyg__clip_activity);

        final String leftText = getIntent().getStringExtra("__extra_left_photo_text__");
        TextView leftButton = (TextView) findViewById(R.id.tv_clip_left);
        leftButton.setText(leftText == null ? "取消" : leftText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("__extra_left_photo_text__", leftText);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });
        findViewById(R.id.tv_clip_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useClip();
            }
        });

        Uri uri = getIntent().getData();
        if (uri != null && uri.getPath() != null) {
            source = decode(new File(uri.getPath()));
        }
        if (source != null) {
            ((ImageView) findViewById(R.id.img_clip)).setImageBitmap(source);
        }
    }

    private static Bitmap decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIZE) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    private void useClip() {
        File clipped = null;
        if (source != null) {
            int side = Math.min(source.getWidth(), source.getHeight());
            Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                    (source.getHeight() - side) / 2, side, side);
            if (side > MAX_SIZE) {
                square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
            }
            try {
                clipped = PhotoHelper.saveBitmapToFile(square);
            } catch (Exception e) {
                LogUtils.debug("exception", e);
            }
        }
        if (clipped != null) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(clipped)));
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
