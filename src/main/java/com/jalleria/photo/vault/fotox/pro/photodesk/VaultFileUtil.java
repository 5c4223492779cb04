/*
 * Static helpers that move media between the vault's folders, the app cache and the public
 * Pictures/Public and Movies/Public directories. importMedia and unhideMedia pick an image or
 * video path by item type, and unhideMedia also by SDK level, using MediaStore inserts from API
 * 29. Each path returns a MediaOperationResult that starts as failed and is marked successful only
 * at its end, with an out-of-space flag set when the cause is ENOSPC. Imported images are read
 * whole, have their header bytes swapped and are rewritten, while videos are renamed or copied
 * under a .idx suffix. The cache helpers resolve the context from MainActivity.instance, falling
 * back to the application context.
 */
package com.jalleria.photo.vault.fotox.pro.photodesk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.Log;

import callbacks.ErrorReporter;
import androidx.exifinterface.media.ExifInterface;
import media.MediaInputStream;
import storage.CacheDirectories;
import storage.MediaOperationResult;
import util.DebugFlags;

import com.jalleria.photo.vault.fotox.pro.photodesk.data.FolderItem;
import com.jalleria.photo.vault.fotox.pro.photodesk.data.MediaItem;
import com.jalleria.photo.vault.fotox.pro.photox.MainActivity;
import com.jalleria.photo.vault.fotox.pro.photox.VaultApp;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class VaultFileUtil {
	/**
	 * Copies an item into the cache directory and returns the copy, or null when the copy fails or
	 * no context is available. Type 0 is streamed through MediaInputStream under its own name;
	 * other types are copied byte for byte under the name with its last extension removed, e.g.
	 * clip.mp4.idx becomes clip.mp4.
	 */
	static File createCacheFile(MediaItem mediaItem) {

		Context context = MainActivity.instance;
		if (context == null) {
			context = VaultApp.getAppContext();
		}
		if (context != null) {
			File storageDir = CacheDirectories.getCacheDirectory(context.getApplicationContext());
			File  cacheFile = null;
			if (mediaItem.getType() == 0) {
				cacheFile = new File(storageDir.getAbsolutePath()+"/"+mediaItem.getName());
				try (FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
						InputStream inputStream = new MediaInputStream(mediaItem.getPath())) {
					byte[] block = new byte[16184];
					int bytes = -1;
					while((bytes = inputStream.read(block)) > 0) {
						fileOutputStream.write(block, 0, bytes);
					}
					fileOutputStream.flush();
				} catch (Exception e) {
					Log.e("VaultFileUtil", "CreateCacheFile err1", e);
					ErrorReporter.report(e);
					// The partial copy is deleted and null is returned instead of a truncated
					// file.
					cacheFile.delete();
					cacheFile = null;
				}
			}
			else {
				String fileName = mediaItem.getName();
				int index = fileName.lastIndexOf(".");
				String prefix = fileName.substring(0,index);
				cacheFile = new File(storageDir.getAbsolutePath()+"/"+prefix);
				try {
					copyFile(new File(mediaItem.getPath()),cacheFile);
				} catch (IOException e) {
					Log.e("VaultFileUtil", "CreateCacheFile err2", e);
					ErrorReporter.report(e);
					cacheFile.delete();
					cacheFile = null;
				}
			}

			return cacheFile;	
		}
		else {
			ErrorReporter.report(new NullPointerException("Context is null"));
			return null;
		}
	}
	
	// Inserts a three-digit counter before the extension (for videos, before the inner extension) until the name is free.
	private static String uniqueFileName(String name, boolean isVideo) {
		String newName = name;
		try {
			File file;
			int counter = 1;
			do {
				file = new File(newName);
				if (!file.exists())
					return newName;
	
				if (!isVideo) {
					// Each pass rebuilds from the original name, so photo.jpg tries photo001.jpg,
					// then photo002.jpg, not photo001002.jpg.
					int index = name.lastIndexOf(".");
					String suffix = name.substring(index,name.length());
					String prefix = name.substring(0,index);
					newName = prefix + String.format("%03d", counter) + suffix;
				}
				else {
					// Example: clip.mp4.idx becomes clip001.mp4.idx, then clip002.mp4.idx.
					int index = name.lastIndexOf(".");
					String extension = name.substring(index,name.length());
					
					newName = name.substring(0,index);
	
					index = newName.lastIndexOf(".");
					String suffix = newName.substring(index,newName.length());
					String prefix = newName.substring(0,index);
					newName = prefix + String.format("%03d", counter) + suffix + extension;
				}
				
				counter++;
			}
			while (true);
		}
		catch(Exception e) {
			// Any exception, such as a name without a dot, ends the search and returns the last
			// name built, which on the first pass is the original name.
			Log.e("VaultFileUtil", "checkFileName err", e);
			ErrorReporter.report(e);
		}
		
		return newName;
	}
	
	/**
	 * True only when the IOException wraps an ErrnoException with ENOSPC; callers then set the
	 * out-of-space flag instead of reporting the error.
	 */
	private static boolean isOutOfSpace(IOException e) {
		return e != null && e.getCause() instanceof ErrnoException && ((ErrnoException) e.getCause()).errno == OsConstants.ENOSPC;
	}
	
	/**
	 * Deletes each top-level entry of the cache directory; with no context the problem is reported
	 * and nothing is deleted.
	 */
	private static void clearCache() {

		Context context = MainActivity.instance;
		if (context == null) {
			context = VaultApp.getAppContext();
		}
		if (context != null) {
			File cacheDir = CacheDirectories.getCacheDirectory(context.getApplicationContext());
			File[] files = cacheDir.listFiles();
	
			if (files != null && files.length != 0) {
				for (File f : files) {
					f.delete();
				}
			}
			
			if (DebugFlags.DEBUG)
				Log.d("VaultFileUtil", "Cache cleaned");
		}
		else {
			ErrorReporter.report(new NullPointerException("Context is null"));
		}
	}
	
	/**
	 * Five MiB: 5 × 1024 × 1024 = 5,242,880 bytes.
	 */
	private static final long LIMIT_CACHE_SIZE = 5L * 1024 * 1024;
	/**
	 * Clears the whole cache at once when its files exceed the limit, rather than trimming down to
	 * it.
	 */
	public static void trimCacheIfLarge() {
		if (cacheSize() > LIMIT_CACHE_SIZE)
			clearCache();
	}
	
	/**
	 * The nested finally blocks close the output before the input, and close the input even when
	 * the output cannot be opened; exceptions reach the caller.
	 */
	public static void copyFile(File src, File dst) throws IOException {
		final int BUFFER = 1024;
			
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[BUFFER];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
	
	/**
	 * Returns Pictures/Public, creating it first if it does not exist.
	 */
	static File publicPicturesDir() {
		File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File publicDir = new File(picturesDir, "Public");
		
		if (!publicDir.exists()) {
			publicDir.mkdirs();
		}
		
		return publicDir;
	}
	
	/**
	 * Same as publicPicturesDir but under the Movies directory.
	 */
	static File publicMoviesDir() {
		File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		File publicDir = new File(moviesDir, "Public");
		
		if (!publicDir.exists()) {
			publicDir.mkdirs();
		}
		
		return publicDir;
	}	

	/**
	 * Sums the lengths of regular files directly inside the cache directory, so subdirectories add
	 * nothing; the result is 0 when there is no context or no listing.
	 */
	private static long cacheSize() {
		long ret = 0;

		final String TAG = "VaultFileUtil";
		Context context = MainActivity.instance;
		if (context == null) {
			context = VaultApp.getAppContext();
		}
		if (context != null) {
			File cacheDir = CacheDirectories.getCacheDirectory(context.getApplicationContext());
			File[] files = cacheDir.listFiles();
	
			if (files != null && files.length != 0) {
				for (File f : files) {
					if (f.isFile()) {
						ret += f.length();
					}
				}
			}
	
			if (DebugFlags.DEBUG) {
				Log.d(TAG, "Cache size: " + ret);
			}
		}
		else {
			ErrorReporter.report(new NullPointerException("Context is null"));
		}

		
		return ret;
	}

	/**
	 * Reads the whole source into one array sized by its length, swaps the header bytes, then
	 * writes the array under a unique name in the target folder. The folder path is joined to the
	 * name with no separator added here.
	 */
	private static MediaOperationResult importImage(com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem mediaItem, FolderItem folderItem) {
		MediaOperationResult mediaOperationResult = new MediaOperationResult(false, null, false);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		byte [] bytes = null;

		try {
			File sourceFile = new File(mediaItem.getPath());
			bytes = new byte[(int)sourceFile.length()];
			fis = new FileInputStream(sourceFile);
			DataInputStream dis = new DataInputStream(fis);
			
			try {
				dis.readFully(bytes);
				dis.close();
				// swapHeader needs at least swapOffset + headerLength (12) bytes; a shorter file
				// throws past this inner catch and is logged by the outer one as err4.
				bytes = swapHeader(bytes);
			}
			catch(IOException e) {
				Log.e("VaultFileUtil", "importImage err1", e);
				ErrorReporter.report(e);
				return mediaOperationResult;
			}
			
	        String newPath = folderItem.getPath()+mediaItem.getName();
	        newPath = uniqueFileName(newPath,false);
	        File destFile = new File(newPath);
	        fos = new FileOutputStream(destFile);
	        
	        ByteArrayOutputStream tos = new ByteArrayOutputStream(bytes.length);
	        tos.write(bytes, 0, bytes.length);
	        try {
	        	 // The buffered bytes go out in one write; fos itself is closed in the finally
	        	 // block.
	        	 tos.writeTo(fos);
	        	 tos.flush();
	        	 tos.close();
	        // Move the file
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					// From API 30 the source is kept and queued in pendingMediaItems; on older
					// versions it is deleted here.
					VaultOperationRequest.pendingMediaItems.add(mediaItem);
				} else {
					sourceFile.delete();
				}
	        	// The scan is on the source path so the media index is refreshed for the original
	        	// location.
	        	scanMedia(sourceFile.getAbsolutePath());
	        	mediaOperationResult.setSuccess(true);
	        	mediaOperationResult.setPath(newPath);
	        	
	        } catch(IOException e) {
	        	Log.e("VaultFileUtil", "importImage err2", e);
	        	
	        	if (isOutOfSpace(e)) {
	        		mediaOperationResult.setOutOfSpace(true);
	        	}
	        	else {
	        		ErrorReporter.report(e);
	        	}
	        }

		} catch(OutOfMemoryError error) {
			// An OutOfMemoryError from the whole-file buffer is reported and the result stays
			// failed.
			ErrorReporter.report(error);
		} catch (FileNotFoundException e) {
        	// A missing source or target is only logged, not reported.
        	Log.e("VaultFileUtil", "importImage err3", e);
		} catch (Exception e) {
        	Log.e("VaultFileUtil", "importImage err4", e);
        	ErrorReporter.report(e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e("VaultFileUtil", "importImage err5", e);
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					Log.e("VaultFileUtil", "importImage err6", e);
				}
			}
		}
		
		return mediaOperationResult;
	}
	
	static MediaOperationResult importMedia(com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem mediaItem, FolderItem folderItem) {
		MediaOperationResult ret;
		// Type 0 is handled as an image and every other type as a video.
		if (mediaItem.getType() == 0) {
			ret = importImage(mediaItem, folderItem);
		}
		else {
			ret = importVideo(mediaItem, folderItem);
		}
		
		return ret;
	}

	private static MediaOperationResult importVideo(com.jalleria.photo.vault.fotox.pro.photodeskimport.data.MediaItem mediaItem, FolderItem folderItem) {
		MediaOperationResult mediaOperationResult = new MediaOperationResult(false, null, false);
		try {
			File sourceFile = new File(mediaItem.getPath());
			// Here a separator is inserted and .idx appended, e.g. clip.mp4 becomes clip.mp4.idx,
			// or clip001.mp4.idx if that name is taken.
			String newPath = folderItem.getPath()+"/"+mediaItem.getName()+".idx";
			newPath = uniqueFileName(newPath, true);
			File destFile = new File(newPath);

			// From API 30 the file is copied and the source queued in pendingMediaItems; before
			// that it is moved with renameTo, and a failed rename returns the unsuccessful result.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				copyFile(sourceFile, destFile);
				VaultOperationRequest.pendingMediaItems.add(mediaItem);
			} else {
				if (!sourceFile.renameTo(destFile)) {
					return mediaOperationResult;
				}
			}
        	scanMedia(sourceFile.getAbsolutePath());
        	mediaOperationResult.setSuccess(true);
        	mediaOperationResult.setPath(newPath);
		}
		catch(OutOfMemoryError error) {
			ErrorReporter.report(error);
		} catch (IOException e) {
        	Log.e("VaultFileUtil", "importVideo err1", e);
        	if (isOutOfSpace(e)) {
        		mediaOperationResult.setOutOfSpace(true);
        	}
        	else {
        		ErrorReporter.report(e);
        	}
		} catch (Exception e) {
        	Log.e("VaultFileUtil", "importVideo err2", e);
        	ErrorReporter.report(e);
		}
		
		return mediaOperationResult;
	}
	
    /**
     * importImage applies swapHeader with these current values, so they fix which bytes of every
     * imported image are exchanged.
     */
    public static int headerLength = 2;
    public static int swapOffset = 10;
	// Swaps the first headerLength bytes with the bytes starting at swapOffset.
	private static byte[] swapHeader(byte[] bytes) {
    	// With headerLength 2 and swapOffset 10, bytes 0–1 trade places with bytes 10–11 in the
    	// same array; a second call restores the original order.
    	byte [] temp = new byte [headerLength];
    	for(int diff=0; diff < headerLength; diff++) {
    		temp[diff] = bytes[diff];
    		bytes[diff] = bytes[swapOffset+diff] ;
    		bytes[swapOffset+diff] = temp[diff];
    	}
		return bytes;
	}  

	/**
	 * Inserts a MediaStore image row holding the file path and orientation; a null activity skips
	 * the insert, and insert failures are logged and reported.
	 */
	private static void notifyGallery(String photoPath, Activity context, int rotation) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, photoPath);
        values.put("orientation", rotation);
        try {
        	if (context != null)
        		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        catch(Exception e) {
    		Log.e("VaultFileUtil", "notifygallery err", e);
    		ErrorReporter.report(e);
		}
	}

	/**
	 * A null activity throws inside the try and is logged and reported like any other insert
	 * failure.
	 */
	private static void notifyGalleryVideo(String videoPath, Activity context) {
		try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DATA, videoPath);
			context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		} catch (Exception e) {
			Log.e("VaultFileUtil", "notifygalleryVideo err", e);
			ErrorReporter.report(e);
		}
	}
    
    /**
     * Asks the media scanner to rescan one path asynchronously; the completion callback only logs
     * when DebugFlags.DEBUG is set.
     */
    private static void scanMedia(String path) {
    	if (DebugFlags.DEBUG) {
        	Log.d("VaultFileUtil", "About to scan" + path);
        }
    	
    	MediaScannerConnection.scanFile(VaultApp.getAppContext(),  
 		       new String[] { path }, null, new MediaScannerConnection.OnScanCompletedListener() {
     	 
 	         @Override
 	         public void onScanCompleted(String path, Uri uri) {
 	        	 if (DebugFlags.DEBUG)
 	        		 Log.d("VaultFileUtil", "Scanned " + path);
 	         }
     	 });
    }
	

	/**
	 * Used below API 29: streams the item through MediaInputStream into a unique name in
	 * Pictures/Public, reads the copy's EXIF orientation, registers the copy with the gallery,
	 * then deletes the vault file.
	 */
	private static MediaOperationResult unhideImage(MediaItem mediaItem, Activity activity) {
		MediaOperationResult mediaOperationResult = new MediaOperationResult(false, null, false);
		try {
			File destDir = publicPicturesDir();
			String newPath = uniqueFileName(destDir.getAbsolutePath()+"/"+mediaItem.getName(), false);

			try (OutputStream fos = new FileOutputStream(newPath);
					InputStream fis = new MediaInputStream(mediaItem.getPath())) {
			byte[] block = new byte[16184];
			int bytes = -1;
			while((bytes = fis.read(block)) > 0) {
				fos.write(block, 0, bytes);
			}
	
			}
			
			// Orientation stays 0 if the EXIF read fails, and the unhide still goes on.
			int rotation = 0;
			try {
				ExifInterface exifReader = new ExifInterface(newPath);
				String sOriention = exifReader.getAttribute("Orientation");
				rotation = ExifUtil.parseOrientation(sOriention);
			}
			catch(IOException e) {
				Log.e("VaultFileUtil", "unhideImage err1", e);
				ErrorReporter.report(e);
			}
			
			notifyGallery(newPath, activity, rotation);
			
			// Delete the original file as it is no longer needed.
			File file = new File(mediaItem.getPath());
			file.delete();
			mediaOperationResult.setSuccess(true);
		}
		catch (FileNotFoundException e) {
        	Log.e("VaultFileUtil", "unhideImage err2", e);
		} catch (IOException e) {
			Log.e("VaultFileUtil", "unhideImage err3", e);
			if (isOutOfSpace(e)) {
        		mediaOperationResult.setOutOfSpace(true);
        	}
        	else {
        		ErrorReporter.report(e);
        	}
		}
		return mediaOperationResult;
	}
	
	/**
	 * Used from API 29: newPath supplies the unique display name and is where the EXIF orientation
	 * is later read, while the bytes go into a new MediaStore row under Pictures/Public through
	 * its output stream.
	 */
	private static MediaOperationResult unhideImageAndroid10(MediaItem mediaItem, Activity activity)
	{
		MediaOperationResult mediaOperationResult = new MediaOperationResult(false, null, false);
		try {
			File destDir = publicPicturesDir();
			String newPath = uniqueFileName(destDir.getAbsolutePath()+"/"+mediaItem.getName(), false);
			File destinationFile = new File(newPath);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, destinationFile.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/*");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Public");

			try {

				// Each early return below reports the null and leaves the result failed.
				if (activity == null) {
					ErrorReporter.report(new NullPointerException("Activity is null"));
					return mediaOperationResult;
				}

				Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if (uri == null) {
					ErrorReporter.report(new NullPointerException("Uri is null"));
					return mediaOperationResult;
				}
				OutputStream fos = activity.getContentResolver().openOutputStream(uri);

				if (fos == null) {
					ErrorReporter.report(new NullPointerException("OutputStream is null"));
					return mediaOperationResult;
				}
				try (OutputStream out = fos;
						InputStream fis = new MediaInputStream(mediaItem.getPath())) {
				byte[] block = new byte[16184];
				int bytes = -1;
				while ((bytes = fis.read(block)) > 0) {
					fos.write(block, 0, bytes);
				}

				}

				// Orientation is written to the inserted row in a second update after the copy;
				// failures here are logged and do not stop the unhide from succeeding.
				int rotation = 0;
				try {
					ExifInterface exifReader = new ExifInterface(newPath);
					String sOriention = exifReader.getAttribute("Orientation");
					rotation = ExifUtil.parseOrientation(sOriention);
					values.clear();
					values.put("orientation", rotation);
					activity.getContentResolver().update(uri, values, null, null);
				} catch (IOException e) {
					Log.e("VaultFileUtil", "unhideImageAndroid10 err1", e);
					ErrorReporter.report(e);
				}
				catch(Exception e) {
					Log.e("VaultFileUtil", "unhideImageAndroid10 err2", e);
					ErrorReporter.report(e);
				}

				// Delete the original file as it is no longer needed.
				File file = new File(mediaItem.getPath());
				// The vault file is deleted only after the copy has closed without an exception.
				file.delete();

				mediaOperationResult.setSuccess(true);
			} catch (FileNotFoundException e) {
				Log.e("VaultFileUtil", "unhideImageAndroid10 err3", e);
			} catch (IOException e) {
				Log.e("VaultFileUtil", "unhideImageAndroid10 err4", e);
				if (isOutOfSpace(e)) {
					mediaOperationResult.setOutOfSpace(true);
				}
				else {
					ErrorReporter.report(e);
				}
			} catch (Exception e) {
				Log.e("VaultFileUtil", "unhideImageAndroid10 err5", e);
				ErrorReporter.report(e);
			}
		}
		catch(Exception e) {
			Log.e("VaultFileUtil", "unhideImageAndroid10 err6", e);
			ErrorReporter.report(e);
		}

		return mediaOperationResult;
	}
	
	/**
	 * Type 0 takes an image path and any other type a video path; API 29 and up use the MediaStore
	 * variants.
	 */
	static MediaOperationResult unhideMedia(MediaItem mediaItem, Activity activity) {
		MediaOperationResult ret;
		
		if (mediaItem.getType() == 0) {
			if (Build.VERSION.SDK_INT >= 29)
				ret = unhideImageAndroid10(mediaItem, activity);
			else
				ret = unhideImage(mediaItem, activity);
		}
		else {
			if (Build.VERSION.SDK_INT >= 29)
				ret = unhideVideoAndroid10(mediaItem, activity);
			else
				ret = unhideVideo(mediaItem, activity);
		}

		return ret;
	}

	private static MediaOperationResult unhideVideo(MediaItem mediaItem, Activity activity) {
		MediaOperationResult mediaOperationResult = new MediaOperationResult(false, null, false);
		try {
			File destDir = publicMoviesDir();
			File sourceFile = new File(mediaItem.getPath());
			// The last four characters are dropped, e.g. clip.mp4.idx becomes clip.mp4, and a
			// counter goes before the last extension if that name is taken.
			String newPath = destDir +"/"+mediaItem.getName();
			newPath = newPath.substring(0, newPath.length() - 4);
			newPath  = uniqueFileName(newPath, false);
			
			File newFile = new File(newPath);
			// The move is a rename; if it fails, the unsuccessful result is returned and nothing
			// is registered.
			if (!sourceFile.renameTo(newFile)) {
				return mediaOperationResult;
			}
			notifyGalleryVideo(newFile.getAbsolutePath(), activity);
			mediaOperationResult.setSuccess(true);
		} catch (Exception e) {
			Log.e("VaultFileUtil", "unhideVideo err", e);
			ErrorReporter.report(e);
		}
		return mediaOperationResult;
	}
	/**
	 * Names the file as unhideVideo does, but copies the raw bytes with FileInputStream into a new
	 * MediaStore row under Movies/Public and deletes the source after the copy.
	 */
	private static MediaOperationResult unhideVideoAndroid10(MediaItem mediaItem, Activity activity) {
		MediaOperationResult mediaOperationResult = new MediaOperationResult(false, null, false);
		try {
			File destDir = publicMoviesDir();
			File sourceFile = new File(mediaItem.getPath());
			String newPath = destDir +"/" + mediaItem.getName();
			newPath = newPath.substring(0, newPath.length() - 4);
			newPath  = uniqueFileName(newPath, false);

			File destinationFile = new File(newPath);

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, destinationFile.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "video/*");
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Public");

			try {

				if (activity == null) {
					ErrorReporter.report(new NullPointerException("Activity is null"));
					return mediaOperationResult;
				}

				Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
				if (uri == null) {
					ErrorReporter.report(new NullPointerException("Uri is null"));
					return mediaOperationResult;
				}
				OutputStream fos = activity.getContentResolver().openOutputStream(uri);

				if (fos == null) {
					ErrorReporter.report(new NullPointerException("OutputStream is null"));
					return mediaOperationResult;
				}
				try (OutputStream out = fos;
						InputStream fis = new FileInputStream(sourceFile)) {
				byte[] block = new byte[16184];
				int bytes = -1;
				while ((bytes = fis.read(block)) > 0) {
					fos.write(block, 0, bytes);
				}

				}

				// Reached only when the copy completed; earlier returns and exceptions leave the
				// source in place.
				sourceFile.delete();
				mediaOperationResult.setSuccess(true);
			} catch (FileNotFoundException e) {
				Log.e("VaultFileUtil", "unhideVideoAndroid10 err1", e);
			} catch (IOException e) {
				Log.e("VaultFileUtil", "unhideVideoAndroid10 err2", e);
				if (isOutOfSpace(e)) {
					mediaOperationResult.setOutOfSpace(true);
				}
				else {
					ErrorReporter.report(e);
				}
			} catch (Exception e) {
				Log.e("VaultFileUtil", "unhideVideoAndroid10 err3", e);
				ErrorReporter.report(e);
			}
		} catch (Exception e) {
			Log.e("VaultFileUtil", "unhideVideoAndroid10 err4", e);
			ErrorReporter.report(e);
		}
		return mediaOperationResult;
	}
}
