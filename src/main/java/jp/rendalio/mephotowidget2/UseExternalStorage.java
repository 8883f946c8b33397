/*
 * Gives the app one entry point for storage. It reads the external-storage state once when the
 * object is built, turns it into an integer code and a short text, builds folder paths, and
 * creates folders, copies files and assets, and extracts zip archives into those folders.
 * getEXstragePath is the shared step: makedir, copyAssetsFile and unZip all resolve their target
 * folder through it with the same selector (0 for the external storage root, 1 for the app's
 * folder under the data directory). isWrite and isRead go through getStatus, so they reflect the
 * captured state and not the live one. getStoragePaths and isMounted read system mount tables to
 * list extra storage mount points.
 */
package jp.rendalio.mephotowidget2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UseExternalStorage {
	/**
	 * Status codes keep a sign order: positive only for mounted read-write, zero for read-only,
	 * negative for every other state; isWrite and isRead test only this sign.
	 */
	private static final int MEDIA_CHECKING = -1;
	private static final String MEDIA_CHECKING_TXT = "Checking.";
	private static final int MEDIA_MOUNTED = 1;
	private static final String MEDIA_MOUNTED_TXT = "OK.";
	private static final int MEDIA_MOUNTED_READ_ONLY = 0; //Read only
	private static final String MEDIA_MOUNTED_READ_ONLY_TXT="Read Only.";
	private static final int MEDIA_REMOVED = -90;
	private static final String MEDIA_REMOVED_TXT = "Removed.";
	private static final int MEDIA_SHARED = -5;
	private static final String MEDIA_SHARED_TXT = "Shared.";
	private static final int MEDIA_UNKOWN_ERROR = -99;
	private static final String MEDIA_UNKOWN_ERROR_TXT = "Unknown Error.";
	private static final int MEDIA_BAD_REMOVAL = -11;
	private static final String MEDIA_BAD_REMOVAL_TXT = "Bad Removal.";
	private static final int MEDIA_NOFS = -12;
	private static final String MEDIA_NOFS_TXT = "No FileSystems.";
	private static final int MEDIA_UNMOUNTABLE = -13;
	private static final String MEDIA_UNMOUNTABLE_TXT = "Cannot Mount.";
	private static final int MEDIA_UNMOUNTED = -14;
	private static final String MEDIA_UNMOUNTED_TXT = "Donot Mount.";

	/**
	 * 16 KiB per read when copying an asset; CHUNK_SIZE is 32 times that, 512 KiB, and sizes the
	 * unzip buffer.
	 */
	private static int BUFFSIZE = 16 * 1024;
	private static final int CHUNK_SIZE = BUFFSIZE * 32;
	/**
	 * Allocated once per instance and reused by every unZip call on the same object.
	 */
	byte []_fileIOBuffer = new byte[CHUNK_SIZE];
	
	AssetManager mAM;
	String mEXstatus = "";

	public UseExternalStorage() {
		// Snapshot of the state string; getStatus reads this field, so a card inserted or removed
		// later is not seen by this instance.
		mEXstatus = Environment.getExternalStorageState();
		Log.d("T", "" + Environment.getExternalStorageDirectory());
	}

	/*--------------------------------*/
	//get 
	/*--------------------------------*/
	
	public boolean isWrite(){
		boolean v_ret = false;
		// True only for MEDIA_MOUNTED (1); read-only (0) and all negative codes give false.
		v_ret = (getStatus() > 0)?true:false;
		return v_ret;
	}

	public boolean isRead(){
		boolean v_ret = false;
		// True for mounted (1) and read-only (0).
		v_ret = (getStatus() >= 0)?true:false;
		return v_ret;
	}
	
	/**
	 * Selector 0 gives "<external root>/<dirName>"; selector 1 gives "<data dir>/data/<package
	 * name>/<dirName>", so dirName "photos" becomes "<data dir>/data/<package>/photos"; any other
	 * selector returns the empty string.
	 */
	public String getEXstragePath(Context arg_context, String arg_dirName, int arg_EXstrage) {
		String v_ret = "";
		
		Log.d("UE","data dir = " + Environment.getDataDirectory() + File.separator + "data" + File.separator + getEXstrageDirName(arg_context, 1) + File.separator);
		Log.d("UE","SD dir = " + Environment.getExternalStorageDirectory());

		if (arg_EXstrage == 0) {
			v_ret = Environment.getExternalStorageDirectory()
								+ File.separator +
							        arg_dirName;
		} else 
		if (arg_EXstrage == 1) {
			v_ret = Environment.getDataDirectory()
				        + File.separator +
				          "data"
				        + File.separator +
					getEXstrageDirName(arg_context, 1)
				        + File.separator + 
					arg_dirName;
		}

		return v_ret;
	}
	
	/**
	 * Selector 0 yields the app_name string resource and 1 the package name; any other value
	 * yields the empty string. getEXstragePath only ever passes 1.
	 */
	public String getEXstrageDirName(Context arg_context, int arg_EXstrage) {
		String v_ret ="";
		if (arg_EXstrage == 0) {
			v_ret = arg_context.getString(R.string.app_name);
		} else
		if (arg_EXstrage == 1) {
			v_ret =arg_context.getPackageName();
		}
		return v_ret;
	}
	
	public String getFileSeparator() {
		return File.separator;
	}

	/*--------------------------------*/
	//operator
	/*--------------------------------*/
	public int makedir(Context arg_context, String arg_dirName, int arg_EXstrage) {
		// Returns 1 once mkdirs has been called, whatever it returned, 0 if the path already
		// exists, and -1 only when a SecurityException is thrown.
		int v_ret = -1;
		String folderPath = getEXstragePath(arg_context, arg_dirName, arg_EXstrage);
		File v_dir = new File(folderPath);

		try {
			if (!v_dir.exists()) {
				Log.d("UE","makedir = " + folderPath);
				v_dir.mkdirs();
				v_ret = 1;
			} else
				v_ret = 0;
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		return v_ret;
	}

	/**
	 * Copies the whole source through a channel transfer from position 0 for the source's size,
	 * replacing any existing destination; returns false if either file cannot be opened or the
	 * transfer throws.
	 */
	public boolean copy(String arg_fileA, String arg_fileB) {
		boolean v_ret = false;

		File iFile = new File(arg_fileA);
		File oFile = new File(arg_fileB);

		try {
			FileChannel iChannel = new FileInputStream(iFile).getChannel();
			FileChannel oChannel = new FileOutputStream(oFile).getChannel();
			iChannel.transferTo(0, iChannel.size(), oChannel);

			iChannel.close();
			oChannel.close();

			v_ret = true;
		} catch (FileNotFoundException e) {
			v_ret = false;
			e.printStackTrace();
		} catch (IOException e) {
			v_ret = false;
			e.printStackTrace();
		}

		return v_ret;
	}

	public boolean copyAssetsFile(Context arg_context, String arg_assetsFileName, String arg_dirName, int arg_EXstrage) {
		String savepath = getEXstragePath(arg_context, arg_dirName, arg_EXstrage)
						+ File.separator
						+ arg_assetsFileName;
		FileOutputStream fo;

		try {
			File f = new File( savepath );
			Log.d("TEST", f.getParentFile().toString());
			// The folder has to exist before the FileOutputStream on the next line is opened,
			// because opening an output file in a missing folder fails.
			makedir(arg_context, arg_dirName, arg_EXstrage);
			fo = new FileOutputStream( savepath );
		} catch( IOException e ) {
			Log.e( "myapp", "copyAssetsFile() savepath could not open:" + e.getMessage() + ",file=" + savepath );
			return false;
		}

		AssetManager am = arg_context.getResources().getAssets();
		int sz;
		try {
			byte[] buf = new byte[ BUFFSIZE ];
			InputStream inp = am.open(arg_assetsFileName);
			// The asset is streamed in pieces of at most 16 KiB until read reports no more bytes.
			while ((sz = inp.read(buf, 0, BUFFSIZE)) > 0) {
				fo.write(buf, 0, sz);
			}
			fo.close();
			inp.close();
		} catch( IOException e ) {
			Log.e( "myapp",e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Extracts an archive that sits inside the same folder it extracts into. Directory entries
	 * become folders through makedir, and file entries are written under savepath, replacing
	 * existing files. The archive is removed only when isDelete is set and the whole archive was
	 * read.
	 */
	public boolean unZip(Context arg_context, String arg_zippedileName, String arg_dirName, boolean isDelete, int arg_EXstrage) {
		boolean v_ret = false;

		String zippedFilePath ="";
		String savepath = getEXstragePath(arg_context, arg_dirName, arg_EXstrage);

		ZipInputStream in = null;
		FileOutputStream out = null;

		// Same folder as savepath, so the archive for dirName "pics" and name "a.zip" is read from
		// "<folder>/pics/a.zip".
		zippedFilePath = getEXstragePath(arg_context, arg_dirName, arg_EXstrage) + File.separator + arg_zippedileName;

		try {
			in = new ZipInputStream(new FileInputStream(zippedFilePath));
			ZipEntry zipEntry;
			while ((zipEntry = in.getNextEntry()) != null) {
				if (zipEntry.isDirectory()) {
					Log.d("UE", "dir = " + zipEntry.toString());
					// The entry name is appended to arg_dirName rather than to savepath, so
					// makedir resolves it through the same storage selector.
					makedir(arg_context, arg_dirName + File.separator + zipEntry.toString(), arg_EXstrage);
					continue;
				}
				
				File newfile = new File(savepath + File.separator + zipEntry.getName());
				// entries that would land outside the target folder are skipped
				if (!newfile.getCanonicalPath().startsWith(new File(savepath).getCanonicalPath() + File.separator)) {
					Log.d("UE", "skip = " + zipEntry.getName());
					continue;
				}
				// An existing file is deleted before the new one is written.
				if (newfile.exists()) {
					Log.d("UE", "overwrite = " + newfile.toString());
					newfile.delete();
				} else
					Log.d("UE", "file = " + newfile.toString());

				out = new FileOutputStream(newfile);

				int unZippedSize = 0;
				int bytesRead;
				// ZipInputStream.read returns -1 at the end of the current entry, not of the
				// archive, so this loop copies exactly one entry's bytes.
				while ((bytesRead = in.read(_fileIOBuffer)) != -1) {
					out.write(_fileIOBuffer, 0, bytesRead);
					
					unZippedSize += bytesRead;
				}
				out.close();
				// Cleared after each entry so the finally block closes a stream only when an
				// exception left one open mid-entry.
				out = null;
			}
			v_ret = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
					// The zip is deleted only when extraction reached its end.
					if (isDelete && v_ret) {
						File assetsFile = new File(zippedFilePath);
						assetsFile.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// True when extraction reached the end of the archive; false after a read or write error.
		return v_ret;
	}
	
	/*--------------------------------*/
	//SYSTEM API 
	/*--------------------------------*/
	public int getStatus() {
		// Matches the Environment state string case-insensitively against each known state; any
		// string not listed maps to -99.
		int ret = 0;

		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			ret = MEDIA_MOUNTED; //1
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_CHECKING))
			ret = MEDIA_CHECKING; //-1
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_REMOVED))
			ret = MEDIA_REMOVED; //-90
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_SHARED))
			ret = MEDIA_SHARED; //-5
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY))
			ret = MEDIA_MOUNTED_READ_ONLY; //0
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL))
			ret = MEDIA_BAD_REMOVAL; //-11
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_NOFS))
			ret = MEDIA_NOFS; //-12
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE))
			ret = MEDIA_UNMOUNTABLE; //-13
		else
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED))
			ret = MEDIA_UNMOUNTED; //-14
		else
			ret = MEDIA_UNKOWN_ERROR; //-99

		return ret;
	}

	/**
	 * Reverse mapping from code to text; any code not listed, including -99, gives "Unknown
	 * Error.".
	 */
	public String getStatusText(int exstatusId) {
		String ret_text = "";

		if (exstatusId == MEDIA_MOUNTED) { 
			ret_text = MEDIA_MOUNTED_TXT;
		} else
		if (exstatusId == MEDIA_MOUNTED_READ_ONLY) {
			ret_text = MEDIA_MOUNTED_READ_ONLY_TXT; 
		} else
		if (exstatusId == MEDIA_REMOVED) {
			ret_text = MEDIA_REMOVED_TXT; 
		} else
		if (exstatusId == MEDIA_SHARED) {
			ret_text = MEDIA_SHARED_TXT;
		} else
		if (exstatusId == MEDIA_BAD_REMOVAL) {
			ret_text = MEDIA_BAD_REMOVAL_TXT; 
		} else
		if (exstatusId == MEDIA_CHECKING) {
			ret_text = MEDIA_CHECKING_TXT; 
		} else
		if (exstatusId == MEDIA_NOFS) {
			ret_text = MEDIA_NOFS_TXT; 
		} else
		if (exstatusId == MEDIA_UNMOUNTABLE) {
			ret_text = MEDIA_UNMOUNTABLE_TXT; 
		} else
		if (exstatusId == MEDIA_UNMOUNTED) {
			ret_text = MEDIA_UNMOUNTED_TXT;
		} else {
			ret_text = MEDIA_UNKOWN_ERROR_TXT; 
		}

		return ret_text;
	}
	
	public void isExternalSD() {
	}
	
	/**
     * マウントされたストレージパスのリストを取得(互換モード)
     */
	public List<String> getStoragePaths(String arg_isMount){
			// Collects mount points from vold.fstab in file order, each added only once. If that
			// file is missing, the list holds only the primary external path, which is then
			// removed below, so the result is empty. For example, "dev_mount sdcard /mnt/sdcard
			// auto ..." contributes "/mnt/sdcard".
			List<String> mountList = new ArrayList<String>();
			Scanner scanner = null;
			try {
				scanner = new Scanner(new FileInputStream(new File("/system/etc/vold.fstab")));
				while (scanner.hasNextLine()) {
					String line = scanner.nextLine();
					if(line.startsWith("dev_mount") || line.startsWith("fuse_mount")){
						// Takes the third field, the mount point; fields are separated by runs of
						// spaces or tabs.
						String path = line.split("\\s+")[2];
						if(!mountList.contains(path)){
							Log.d("UE","path = " + path);
							mountList.add(path);
						}
					}
				}
			} catch (FileNotFoundException e) {
				mountList.add(Environment.getExternalStorageDirectory().getPath());
			} finally {
				if(scanner != null){
					scanner.close();
				}
			}

			// 外部ストレージ
			mountList.remove(Environment.getExternalStorageDirectory().getPath()); 

			// マウントされているパスのみ取得したい場合
			if(arg_isMount.equals("mount")){
				// remove(i--) steps back after a removal so the next element is not skipped: with
				// [a, b, c] and b unmounted at i=1, i returns to 0 and the loop moves on to c at
				// index 1.
				for (int i = 0; i < mountList.size(); i++) {
					String path = mountList.get(i);
					if(!isMounted(path)){
						mountList.remove(i--);
					}
				}
			}
			return mountList;
	}

	/**
     * マウントされているか
     */
	public static boolean isMounted(String path){
		// Scans /proc/mounts line by line and stops at the first match; if that file cannot be
		// opened, the exception is rethrown unchecked.
		boolean isMounted = false;
		Scanner scanner = null;
		try {
			scanner = new Scanner(new FileInputStream(new File("/proc/mounts")));
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// The path must stand as a whole field, so a prefix of another mount point
				// does not count.
				if((" " + line + " ").contains(" " + path + " ")){
					isMounted = true;
					break;
				}
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		} finally {
			if(scanner != null){
				scanner.close();
			}
		}
		return isMounted;
	}

}
