package jp.rendalio.mephotowidget2;

import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UsePhotoFile {
	String TAG_KEY = "ConfigPanelActivity";
	/**
	 * .png, .jpg and .jpeg match in any case, such as ".Png".
	 */
	final String FILTER_IMAGES = "(?i).+\\.(png|jpe?g)$";

	ArrayList<ArrayList<String>> DLlist0 = new ArrayList<ArrayList<String>>();

    // コンストラクタ
    public UsePhotoFile() {
        Log.d(TAG_KEY, "UsePhotoFile = " + DLlist0.size());
	}

    /** KeyのStatus確認 **/
    public boolean isKeyStored(int arg_widgetId){
		Log.d(TAG_KEY, "isKeyStored arg_widgetId = " + arg_widgetId);
		String key = "" + arg_widgetId;
		return false;
	}

    /** ListにFile一覧追加 **/
    public int addFileList0(int arg_widgetId, String arg_path){
		File v_dir = new File(arg_path);
		Log.d(TAG_KEY, "addFileList arg_widgetId = " + arg_widgetId + "arg_path = " + arg_path);
		if(v_dir.isDirectory()){
			// 問題なければ
			// File一覧を取得して、ArrayList<String> に格納
			ArrayList<String> v_fileList = getFileList0(arg_path);
			if(v_fileList != null){
			//  append to list
				DLlist0.add(v_fileList);
			}
		}
		// Returns the last index of DLlist0, the slot just filled; if nothing was added, it refers
		// to an older entry, or is -1 when the list is empty.
		return DLlist0.size() - 1;
	}

    /** DL一覧結果取得(1枚) ・・・ toView **/
    public String getFilePath(int arg_keyNum, int arg_num){
    	ArrayList<String> v_fileList = DLlist0.get(arg_keyNum);
    	String v_ret = v_fileList.get(arg_num);
		return v_ret;
    }

    /** 指定IDのListをエントリ削除 **/
    public void deleteFileList(int arg_keyNum){
		String key = "" + arg_keyNum;
		// Removal shifts later entries down, so any index kept by a caller for those entries then
		// points one slot too far.
		DLlist0.remove(arg_keyNum);
	}

    /**
     * ファイル一覧取得
     */
    private ArrayList<String> getFileList0(String arg_path) {
		ArrayList<String> v_ret = new ArrayList<String>();
		File file = new File(arg_path);
		Log.d(TAG_KEY, "getFileList file = " + file.getPath());
		if (!file.isDirectory()) {
			// Null tells addFileList0 to add no entry.
			v_ret = null;
		} else {
			File[] v_fileList = file.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return filename.matches(FILTER_IMAGES);
				}
			});
			if (v_fileList != null) {
				for(File v_photoFile : v_fileList) {
					Log.d(TAG_KEY, "file = " + v_photoFile.getPath());
					v_ret.add(v_photoFile.getPath());
				}
			}
			/** ソート **/
			Collections.sort(v_ret);
		}
		return v_ret;
	}
    class ImageFileSortComparator implements Comparator<File> {
        public int compare(File file1, File file2) {
        	return 0;
        }
      } 
}
