/*
 * Maps the external storage state to integer codes and status texts, and creates a hidden cache
 * directory for each widget under the external storage root. setWidgetId reads the current state
 * into mEXstatus, and getSDStatus maps whatever was last read, so its answer is only as fresh as
 * the last setWidgetId call. Directories are made only when that state maps to a positive code.
 * doInBackground does no work, so running the task has no effect.
 */
package jp.rendalio.mephotowidget2;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;

public class CopyToEXternalStorage extends AsyncTask<Void, Void, Boolean> {

	private static final String DIR_NAME = "wid";
	private String DIR_APP  = "";

	/**
	 * Only MEDIA_MOUNTED is positive, so a test of getSDStatus() > 0 means the storage is mounted
	 * for writing. Read-only maps to 0, and every other state maps to a negative code.
	 */
	private static final int MEDIA_CHECKING       = -1;
	private static final int MEDIA_REMOVED        = -90;
	private static final int MEDIA_MOUNTED        = 1;
	private static final int MEDIA_MOUNTED_READ_ONLY = 0;
	private static final int MEDIA_SHARED         = -5;
	private static final int MEDIA_BAD_REMOVAL    = -11;
	private static final int MEDIA_NOFS           = -12;
	private static final int MEDIA_UNMOUNTABLE    = -13;
	private static final int MEDIA_UNMOUNTED      = -14;
	private static final int MEDIA_UNKOWN_ERROR   = -99;
	
	private static final String MEDIA_CHECKING_TXT       = "Checking.";
	private static final String MEDIA_REMOVED_TXT        = "Removed.";
	private static final String MEDIA_MOUNTED_TXT        = "OK.";
	private static final String MEDIA_MOUNTED_READ_ONLY_TXT = "Read Only.";
	private static final String MEDIA_SHARED_TXT         = "Shared.";
	private static final String MEDIA_BAD_REMOVAL_TXT    = "Bad Removal.";
	private static final String MEDIA_NOFS_TXT           = "No FileSystems.";
	private static final String MEDIA_UNMOUNTABLE_TXT    = "Cannot Mount.";
	private static final String MEDIA_UNMOUNTED_TXT      = "Donot Mount.";
	private static final String MEDIA_UNKOWN_ERROR_TXT   = "Unknown Error.";
	
	/**
	 * Holds the raw state string from Environment.getExternalStorageState(). It is assigned only
	 * in setWidgetId.
	 */
	String mEXstatus = "";
			
	/**
	 * TODO: CopyToEXternalStorage 설정
	 * @param
	 * 		  arg_app = 외부 디렉토리명
	 */
	public CopyToEXternalStorage (String arg_app) {
		DIR_APP  = arg_app;
		if ( getSDStatus() > 0) {
			// TODO do nothing
		}
	}
	
	/**
	 * TODO: 백그라운드 처리 (아무것도 하지 않음)
	 * @return null
	 */
	@Override
	protected Boolean doInBackground(Void... params) {

		// Returns null rather than a Boolean result, since no background work is done.
		return null;
	}
	
	/**
	 * TODO: 인수로 취한 WidgetID의 캐쉬 경로로 File을 생성
	 * @param
	 * 		  arg_widgetId = 위젯의 ID
	 */
	public void setWidgetId (int arg_widgetId) {
		mEXstatus = Environment.getExternalStorageState();
		// The state is read just before this check, so the directory is made only while storage is
		// mounted for writing.
		if ( getSDStatus() > 0) {
			String v_dir = getCachePath(arg_widgetId);
			// mkdirs also creates any missing parent directories. Its false result, on failure or
			// when the directory already exists, is ignored.
			new File(v_dir).mkdirs();
		}
	}

	
	/**
	 * TODO: 위젯별 캐쉬 경로를 return
	 * @param
	 * 		  arg_widgetId = 위젯의 ID
	 * @return v_ret = 캐쉬 경로
	 */
	private String getCachePath (int arg_widgetId) {
		String v_ret = "";
		File   v_SDdir = Environment.getExternalStorageDirectory();
		// For widget id 12 this gives the root path followed by /.wid12. The leading dot marks the
		// directory as hidden, and each widget id gets a directory of its own.
		v_ret = v_SDdir.getPath () + File.separator + "." + DIR_NAME + arg_widgetId;
		return v_ret;
	}
	
	/**
	 * TODO: 외부디렉터리의 Status 확인
	 * @param
	 * 		  없음
	 * @return ret = 상태 정보
	 */
	public int getSDStatus() {
		int ret;
		// Compares against each Environment state constant in turn, ignoring case. Any state
		// string not listed here yields MEDIA_UNKOWN_ERROR (-99).
		if(mEXstatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED)){
			ret = MEDIA_MOUNTED;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_CHECKING)){
			ret = MEDIA_CHECKING;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_REMOVED)){
			ret = MEDIA_REMOVED;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_SHARED)){
			ret = MEDIA_SHARED;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)){
			ret = MEDIA_MOUNTED_READ_ONLY;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)){
			ret = MEDIA_BAD_REMOVAL;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_NOFS)){
			ret = MEDIA_NOFS;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)){
			ret = MEDIA_UNMOUNTABLE;
		} else if (mEXstatus.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)){
			ret = MEDIA_UNMOUNTED;
		} else {
			ret = MEDIA_UNKOWN_ERROR;
		}
		return ret;
	}
	
	/**
	 * TODO: 인수의 값에 따라 외부디렉터리의 Status 텍스트를 return
	 * @param
	 * 		  exstatusId = 상태값의 파라미터
	 * @return ret_text = 상태 정보의 텍스트
	 */
	public String getEXStatusText(int exstatusId) {
		String ret_text;
		// Works as the inverse of getSDStatus: each code maps to its text, and any other int, such
		// as 7, gives "Unknown Error."
		if (exstatusId == MEDIA_MOUNTED) {
			ret_text = MEDIA_MOUNTED_TXT;
		} else if (exstatusId == MEDIA_MOUNTED_READ_ONLY) {
			ret_text = MEDIA_MOUNTED_READ_ONLY_TXT;
		} else if (exstatusId == MEDIA_REMOVED) {
			ret_text = MEDIA_REMOVED_TXT;
		} else if (exstatusId == MEDIA_SHARED) {
			ret_text = MEDIA_SHARED_TXT;
		} else if (exstatusId == MEDIA_BAD_REMOVAL) {
			ret_text = MEDIA_BAD_REMOVAL_TXT;
		} else if (exstatusId == MEDIA_CHECKING) {
			ret_text = MEDIA_CHECKING_TXT;
		} else if (exstatusId == MEDIA_NOFS) {
			ret_text = MEDIA_NOFS_TXT;
		} else if (exstatusId == MEDIA_UNMOUNTABLE) {
			ret_text = MEDIA_UNMOUNTABLE_TXT;
		} else if (exstatusId == MEDIA_UNMOUNTED) {
			ret_text = MEDIA_UNMOUNTED_TXT;
		} else {
			ret_text = MEDIA_UNKOWN_ERROR_TXT;
		}
		return ret_text;
	}
	
	
}
