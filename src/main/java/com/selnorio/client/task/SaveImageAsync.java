/*
 * Saves one photo to the camera album under a blocking progress dialog. The background step first
 * tries to decode an earlier saved file. Otherwise it downloads the photo URL, writes it as JPEG
 * into the album and broadcasts a media scan. The UI step dismisses the dialog and toasts success
 * only when a bitmap came back.
 */
package com.selnorio.client.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import cn.rick.core.constant.CorePreferences;

import com.selnorio.client.model.Photo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class SaveImageAsync extends AsyncTask<Photo, Void, Bitmap> {

	private ProgressDialog myDialog;
	private String filename;
	/**
	 * Camera folder under external storage; storeInSD writes there and isInDirectory checks
	 * against it.
	 */
	private String albumPath;
	private Photo photoItem;
	private Context context;

	
	public SaveImageAsync(Context context, String filename) {
		this.context = context;
		this.filename = filename;
		this.albumPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/Camera";
		CorePreferences.DEBUG("Album Path: " + albumPath);
	}
	
	@Override
	protected void onPreExecute() {
		myDialog = ProgressDialog.show(context, "保存图片", "正在保存图片中，请稍等...",
				true);
	}

	@Override
	protected Bitmap doInBackground(Photo... params) {
		// Only the first Photo is used; getBitmap and storeInSD read photoItem, so it must be set
		// before they run.
		photoItem = params[0];
		CorePreferences.DEBUG(photoItem.getP_name() + ", " + photoItem.getP_url());
		Bitmap bm = getBitmap();
		// A decoded earlier file is returned as is, with no album write or scan on that path.
		if(bm == null)
			bm = getItemPic(photoItem.getP_url());
		return bm;
	}

	@Override
	protected void onPostExecute(Bitmap result) {

		// The message depends only on whether a bitmap was obtained. A failed write in storeInSD
		// gives no bitmap.
		if (result != null) {

			myDialog.dismiss();
			Toast.makeText(context, "图片保存成功", Toast.LENGTH_LONG).show();
		} else {

			myDialog.dismiss();
			Toast.makeText(context, "图片保存失败", Toast.LENGTH_LONG).show();
		}
	}

	// 下载房源图片
	private Bitmap getItemPic(String picUrl) {
		URL url = null;
		URLConnection conn = null;
		InputStream in = null;
		Bitmap itemBitmap = null;
		try {
			url = new URL(picUrl);
			conn = url.openConnection();
			// 3 * 1000 gives a 3000 ms connect timeout; reading has no timeout set here.
			conn.setConnectTimeout(3 * 1000);
			conn.connect();
			in = conn.getInputStream();
			itemBitmap = BitmapFactory.decodeStream(in);

			// 保存图片到相册
			if (itemBitmap != null) {
				if (!storeInSD(itemBitmap)) {
					return null;
				}

				// Broadcast after the write so the media scanner indexes the file.
				SaveImageAsync.scanPhoto(context, new File(albumPath, filename));
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return itemBitmap;
	}

	private boolean storeInSD(Bitmap bmp) {
		File pictureFile = new File(albumPath);
		// mkdir creates only the last folder and its result is ignored; a failure shows up later
		// as a write error.
		if (!pictureFile.exists()) {
			// 文件夹不存在则自动创建
			pictureFile.mkdir();
		}
		// 文件不存在则自动创建
		File f = new File(pictureFile, photoItem.getP_name());
		try {
			// Rejects photo names that resolve outside the album; for example, ../x.jpg lands in
			// DCIM itself.
			if (!isInDirectory(pictureFile, f)) {
				CorePreferences.DEBUG("Invalid photo name: " + photoItem.getP_name());
				return false;
			}
			// Returns false for an existing file, which is ignored; the stream below truncates and
			// overwrites it.
			f.createNewFile();

			CorePreferences.DEBUG(f.getPath());
			FileOutputStream fOut = new FileOutputStream(f);
			try {
				// Quality 50 of 100; the compress result decides the return value.
				boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
				fOut.flush();
				return written;
			} finally {
				fOut.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	private static boolean isInDirectory(File dir, File file) throws IOException {
		String dirPath = dir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The added separator stops a sibling such as /DCIM/Camera2/x.jpg from matching
		// /DCIM/Camera.
		return filePath.startsWith(dirPath + File.separator);
	}

	private static void scanPhoto(Context ctx, File imgFile) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(imgFile);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}

	private Bitmap getBitmap() {
		// Looks for p_name.jpg inside filename, treating the constructor's filename as a folder.
		File saveFile = new File(filename, photoItem.getP_name() + ".jpg");
		Bitmap bitmap = null;
		if (saveFile.exists()) {
			// The stream closes even when decoding fails; a missing or undecodable file gives null
			// and sends the caller to the download.
			try (FileInputStream in = new FileInputStream(saveFile)) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

}
