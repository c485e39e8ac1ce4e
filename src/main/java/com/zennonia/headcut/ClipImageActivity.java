/*
 * Decodes the image at the path extra at reduced size, shows it under the ClipView frame and, on
 * confirm, cuts a centred square the size of the frame in image pixels. The square is scaled down
 * to at most 300 px, written as a JPEG into the cache directory, and its path is returned to the
 * caller. A missing path or an undecodable file ends the activity with a toast and no result.
 */
package com.zennonia.headcut;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zennonia.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像裁剪: 取裁剪框下图片中央的正方形, 存为jpg, 路径以"crop_image"返回
 */
public class ClipImageActivity extends Activity implements View.OnClickListener {
	private Bitmap bitmap;
	private ClipView clip_view;

	/**
	 * The caller gets the result in onActivityResult under the same requestCode.
	 */
	public static void startActivity(Activity activity, String path, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra("path", path);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clipimage);
		String path = getIntent().getStringExtra("path");
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Keeps the decoded image near 1024 px on its longer side: 4000 x 3000 gives 4000/1024
			// = 3, which the decoder rounds down to 2, decoding 2000 x 1500; any side under 2048
			// gives 1.
			options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 1024);
			options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(path, options);
		}
		// Covers both a missing path and a file that could not be decoded.
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.clip_image)).setImageBitmap(bitmap);
		clip_view = (ClipView) findViewById(R.id.clip_view);
		findViewById(R.id.clip_cancel).setOnClickListener(this);
		findViewById(R.id.clip_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clip_cancel:
			finish();
			break;
		case R.id.clip_ok:
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			// 图片按fitCenter显示, 把框的边长换算成图片像素
			float scale = Math.min((float) clip_view.getWidth() / w, (float) clip_view.getHeight() / h);
			// Frame side in image pixels, capped by the shorter edge: a 1000 x 800 view over a
			// 2000 x 1500 bitmap gives scale min(0.5, 0.533) = 0.5, frame 640, side 1280.
			int side = Math.min(Math.min(w, h), (int) (clip_view.frameSide() / scale));
			// Zero comes from a frame view that has no size yet; the whole shorter edge is used
			// instead.
			if (side <= 0) {
				side = Math.min(w, h);
			}
			// The offsets centre the square: (2000 - 1280) / 2 = 360 and (1500 - 1280) / 2 = 110.
			Bitmap crop = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
			if (side > 300) {
				crop = Bitmap.createScaledBitmap(crop, 300, 300, true);
			}
			// The timestamped name gives each crop its own file in the app cache.
			File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				// JPEG quality 90 out of 100.
				crop.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The saved path is returned under crop_image.
			setResult(RESULT_OK, new Intent().putExtra("crop_image", file.getPath()));
			finish();
			break;
		}
	}
}
