/*
 * Launches the camera with an output target that it first creates in MediaStore, and removes that
 * entry again if the capture is cancelled. mUri carries the entry's URI from onCreate to
 * onActivityResult.
 */
package net.welvalix.sifa.aclient.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import net.welvalix.sifa.aclient.util.LoggerUtils;

public class CarmeraTest extends Activity{
	private Uri mUri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		ContentValues values = new ContentValues();
		// Inserting empty ContentValues creates the placeholder image row whose URI is handed to
		// the camera as its output.
		Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		mUri = uri;
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancel is handled and requestCode is not checked; after a successful capture the
		// row stays.
		if(resultCode==RESULT_CANCELED && mUri != null){
          ContentResolver contentResolver = getContentResolver();
          // On cancel, this queries the row created in onCreate and then removes it.
          // It logs column index 1 of that row.
          Uri uri = mUri;
          Cursor c = contentResolver.query(uri, null, null, null, null);
          if(c != null) {
              c.moveToFirst();
              LoggerUtils.i("path:" + c.getString(1));
              c.close();
          }
          contentResolver.delete(uri, null, null);
          mUri = null;
		}
	}
}
