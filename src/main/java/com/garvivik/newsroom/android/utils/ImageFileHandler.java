package com.garvivik.newsroom.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Reads and writes JPEG files under DIR_NAME on external storage. hasImageExsit reports HAS_EXSIT,
 * NOT_EXSIT or READ_ERROR.
 */
public class ImageFileHandler {
	
	public static final int SAVED_SUCCESS = 0;
	public static final int READ_ERROR = 1;
	public static final int HAS_EXSIT = 2; 
	public static final int NOT_EXSIT = 3;
	
	private static final String DIR_NAME = "/Android/data/com.garvivik.newsroom.android/files/";
	public String writeToFile(String file, Bitmap mBitmap) {
		return writeToFile(file, mBitmap, false);
	}

	/**
	 * Writes the given Bitmap onto the SDCard
	 * 
	 * @param file
	 * @param mBitmap
	 * @param overwrite
	 * @return The path to where the image was saved, or null when it was not
	 */
	public String writeToFile(String file, Bitmap mBitmap, boolean overwrite) {

		/**make dirs if necessary*/
		File photo = null;
		try {
			File SDFile = android.os.Environment.getExternalStorageDirectory();
			File destDir = new File(SDFile.getAbsolutePath() + DIR_NAME);
			if (!destDir.exists())destDir.mkdirs();
			
			photo = new java.io.File(Environment.getExternalStorageDirectory() +DIR_NAME, file);
			// Any existing file with this name is always deleted first and written anew.
			if (photo.exists()) {
				photo.delete();
			}
			if(!photo.exists()) {
				photo.createNewFile();
			}			
			FileOutputStream outputStream;			
			try {
				outputStream = new FileOutputStream(photo);
				try {	     
					// Write the image as JPEG
					if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 30, outputStream)) {
						throw new Exception("Failed to save the image as a JPEG");
					}
				} finally {
					outputStream.close();
				}
			} catch (Throwable e) {
				// Any failure while opening, compressing or closing removes the partial file.
				photo.delete();
				Log.e("WriteFileHandler", "Files error: " + e.getMessage(), e);
				return null;
			}
		} catch (Exception e) {
	    	Log.e("WriteFileHandler", "Files error: " + e.getMessage(), e);
	    	return null;
	    }
		// The path is returned only when the write succeeded, else null.
		return photo.toString();
	}

	/**
	 * Returns null when storage is not mounted, the file is absent, or decoding fails. It creates
	 * the directory as a side effect.
	 */
	public Bitmap readImageFromSDcardFile(Context context, String fName) throws FileNotFoundException {
		// check if sdcard is mounted
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// check the existence of the directory, or else create it
				File SDFile = android.os.Environment.getExternalStorageDirectory();
				File destDir = new File(SDFile.getAbsolutePath() +DIR_NAME);
				if (!destDir.exists()) {
					destDir.mkdirs();
				}		
				if (hasImageExsit(context,fName) == HAS_EXSIT ){
					FileInputStream photo = new java.io.FileInputStream(Environment.getExternalStorageDirectory() + DIR_NAME+ File.separator + fName);
					try {
						return BitmapFactory.decodeStream(photo);
					} finally {
						photo.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Check if the image already exist in the SDcard 
	 * @param context
	 * @param fName
	 * @return
	 */
	public int hasImageExsit(Context context, String fName){
		// READ_ERROR covers both unmounted storage and an exception while checking.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File SDFile = android.os.Environment.getExternalStorageDirectory();
				File photo = new java.io.File(SDFile.getAbsolutePath() +DIR_NAME, fName);
				if (photo.exists()){
					return HAS_EXSIT;
				}else{	
					return NOT_EXSIT;
				}			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
		return READ_ERROR;
	}
	
	/**
	 * Delete all Files in the folder
	 */
	public static void deleteAllFiles(String dirName){
		File SDFile = android.os.Environment.getExternalStorageDirectory();
		File dir = new File(SDFile.getAbsolutePath() +DIR_NAME);
		
		// Deletes only direct children of DIR_NAME. File.delete leaves non-empty subdirectories in
		// place.
		if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            new File(dir, children[i]).delete();
	        }
	    }
	}
}
