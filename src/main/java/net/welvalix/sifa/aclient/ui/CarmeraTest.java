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
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = new Intent();
		ContentValues values = new ContentValues();
		// An empty image row is inserted first so the intent carries a content URI under
		// EXTRA_OUTPUT.
		Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_CANCELED){
          ContentResolver contentResolver = getContentResolver();
          ContentValues values = new ContentValues();
          // On cancel, this inserts and queries a second new row, not the one created in onCreate.
          // It logs column index 1 of that row.
          Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          Cursor c = contentResolver.query(uri, null, null, null, null);
          if(c != null) {
              c.moveToFirst();
              LoggerUtils.i("path:" + c.getString(1));
              c.close();
          }
		}
	}
}
