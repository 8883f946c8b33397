package jp.rendalio.mephotowidget2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * TODO: <pre>
 * 
 * FileListDialog - 디렉토리를 선택하기 위한 다이얼로그 클라스
 * 
 * Variables
 * ---------
 * 		
 * 		+ TAG_KEY	
 * 		
 * Methods
 * -------
 * 	
 * 		+ public void onClick(DialogInterface dialog, int which)
 * 		  함수 : 선택된 항목이 하위 디렉토리를 가지면 그 디렉토리를 표시하고, 아니면 리스너에 통지함
 * 		+ static FileFilter chooseDirFilter()
 * 		  입력 : chooseDirFilter() has no parameters
 * 		  함수 : accepts only directories
 * 		  출력 : passes back the FileFilter object
 * 		+ public void show(String path, String title, String filter)
 * 		  입력 : path, Title, filter
 * 		  함수 : path의 디렉토리 목록을 다이얼로그로 표시함
 * 		  출력 : 입력 정보중의 filter을 참조하여, root에서는 해당 디렉토리만 표시함 
 * 		+ public void setOnFileListDialogListener(onFileListDialogListener l)
 * 		  함수 : 리스너를 설정함
 *		+ public interface onFileListDialogListener
 *		  함수 : 선택된 파일(또는 null)을 통지받음
 * 
 * </pre>
 */
public class FileListDialog extends Activity
							  implements View.OnClickListener, DialogInterface.OnClickListener {

	private final String TAG_KEY = "FileListDialog";
	
	private Context _parent         = null;
	private ArrayList<File> _dialog_file_list;
	private File _dialog_filePos;
	private File  _dialog_fileRoot;
	private File  []_dialog_file_arrayList;
	private int    _select_count    = -1;
	private onFileListDialogListener _listener = null;
	private boolean _is_directory_select = false;
	private boolean isIncludeHiddenDir  = false;
	private boolean isIncludeHiddenFile = false;
	
	/**
	 * TODO: FileListDialog 생성 
	 * @param
	 * 		  context = 설정한 환경 정보
	 * 			   
	 */
	public FileListDialog(Context context) {
		_parent = context;
	}

	/**
	 * TODO: 디렉토리 선택 가부 정보
	 * @param
	 * 		  doSelect = 디렉토리 자체를 선택할지 여부
	 * @return void
	 * 			   
	 */
	public void setDirectorySelect(boolean doSelect) {
		_is_directory_select = doSelect;
	}
	
	/**
	 * TODO: 디렉토리 선택 여부에 따른 param return
	 * @return _is_directory_select
	 * 			   
	 */
	public boolean isDirectorySelect() {
		return _is_directory_select;
	}
	
	/**
	 * TODO: 선택된 파일명 return
	 * @return ret
	 * 			   
	 */
	public String getSelectedFileName() {
		String ret = "";
		// -1 means nothing has been picked yet; after a new show() the index may refer to a
		// different list.
		if ( _select_count >= 0 ) {
			ret = _dialog_file_list.get(_select_count).getName();
		}
		return ret;
	}
	
	/**
	 * TODO: View.OnClickListener of onClick (아무것도 하지 않음)
	 * 			   
	 */			
	public void onClick(View view) {
	}

	/**
	 * 목록의 항목이 선택되었을 때의 처리
	 */
	public void onClick(DialogInterface dialog, int which) {
		_select_count = which;
		// The index is recorded even when no listener or list is set.
		if ( ( _dialog_file_list != null ) && ( _listener != null ) ) {
			File file = null;
			file = _dialog_file_list.get(which);
		Log.d(TAG_KEY, "select1 = " + file.getPath()); 
			if ( (file.isDirectory()) && (isDirectorySelect() == false) ) {
		Log.d(TAG_KEY, "select2 = " + file.getPath()); 
				try {
					// listFiles returns null for an unreadable directory; the resulting exception
					// is reported to the listener as null.
					if (file.listFiles(chooseDirFilter()).length > 0) {
						// A directory with subdirectories is opened as a new dialog; a leaf
						// directory is returned as the selection.
						show(file.getAbsolutePath(),file.getPath(),"");
					} else {
						_listener.onClickFileList(file);
					}
				} catch (Exception e) {
					_listener.onClickFileList(null);
				}
			} else {
		Log.d(TAG_KEY, "select3 = " + file.getPath()); 
				_listener.onClickFileList(file);
			}
		} else {
			Log.d(TAG_KEY, "none ");
		}
	}

	/** 
	 * Filter that accepts only directories
	 */
	public static FileFilter chooseDirFilter() {
		return new FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		};
	}
	
	/**
	 * TODO: 설정된 루트의 디렉토리 정보를 Set
	 * @param
	 * 		  path = 루트 디렉토리
	 * @return void
	 * 			   
	 */
	public void setRoot(String path) {
		_dialog_fileRoot = new File(path);
	}
	
	/**
	 * TODO: 받은 파라미터의 정보를 Dialog form으로 알림~!
	 * @param
	 * 		  path   = file의 루트 path
	 * 		  title  = 제목
	 * 		  filter = 화면 처리시 적용되는 필터
	 * 			   
	 */
	public void show(String path, String title, String filter) {
		
		_dialog_filePos  = new File(path);
		
        Boolean isRoot = false;
		// setRoot must be called before show, or _dialog_fileRoot is null and this throws outside
		// the try.
		if ( _dialog_fileRoot.equals(_dialog_filePos) ) {
        	isRoot = true;
        }
        Log.d(TAG_KEY, "show " + isRoot + "  root = " + _dialog_fileRoot.getPath() + "  _dialog_fileRoot = " + _dialog_fileRoot.getPath());
 
        
        try {
        	_dialog_file_list = new ArrayList<File>();
			
	        _dialog_file_arrayList = new File(path).listFiles();
	        Log.d(TAG_KEY, "_dialog_file_arrayList = " + _dialog_file_arrayList.length);
	        
	        // sorts of files
	       if ( (filter.equals("")==false) && (isRoot) ) {
	    		String v_filter_fileName = new File(filter).getName();
	    		Log.d(TAG_KEY, "v_filter_fileName = " + v_filter_fileName);
	            // select the files
	            for(File tmpfile : _dialog_file_arrayList){
	            	// directory
	            	if(tmpfile.isDirectory()){
	        		    Log.d(TAG_KEY, "file = " + tmpfile.getName());
	            		if (v_filter_fileName.equals(tmpfile.getName())) {
	            			_dialog_file_list.add(tmpfile);
	            		}
	            	}
	            }
	        } else {
	            // select the files
	            for(File tmpfile : _dialog_file_arrayList){
	            	// directory
	            	if (tmpfile.isDirectory()) {
	            		String v_tmp_filename = tmpfile.getName();
		            	// isIncludeHiddenDirがfalseなら不可視ディレクトリを表示しない
	            		if (this.isIncludeHiddenDir == false) {
		            		if (v_tmp_filename.startsWith(".") == false) {
		        			    Log.d(TAG_KEY, "file = " + v_tmp_filename);
		            			_dialog_file_list.add(tmpfile);
		            		}
	            		} else {
		        		    Log.d(TAG_KEY, "file = " + v_tmp_filename);
		            		_dialog_file_list.add(tmpfile);
	            		}
	            	}
	            }
	        } 
	        // Sorting happens before the parent entry is inserted, so the parent always stays at
	        // index 0.
	        Collections.sort(_dialog_file_list,comparator);

	        // 上へ戻るをつける
	        if ( (isRoot) ) {
	        } else {
	        	// Index 0 becomes the parent directory; the loop below displays it as "..".
	        	_dialog_file_list.add(0,_dialog_filePos.getParentFile());
	        }
	        Log.d(TAG_KEY, "_dialog_file_list = " + _dialog_file_list.size());
	        
	        // The list is empty only at the root, because elsewhere the parent entry is always
	        // added.
	        if (_dialog_file_list.size() <= 0) {
				if (_listener != null) { 
					_listener.onClickFileList(null);
				}
			} else {
	            // 表示用String[]の作成
				int count = 0;
	            String[] list = new String[_dialog_file_list.size()];
    		    for(File file : _dialog_file_list){
		            String fileName = "";
		            if(file.isDirectory()){
		                fileName = file.getName()+"/";
		            }
		            else{ // file
		                fileName = file.getName();
		            }
		            list[count] = fileName;
		            count++;
    		    }
				// This pass overwrites every label from the first loop and only changes index 0
				// outside the root.
				for(int i=0 ; i<_dialog_file_list.size() ; i++){

					File v_file = _dialog_file_list.get(i);
		            String fileName = "";
		            if(v_file.isDirectory()){
		                fileName = v_file.getName()+"/";
		            }
		            else { // file
		                fileName = v_file.getName();
		            }

		            // 親ディレクトリは..で出す
			        if (isRoot==false) {
		            	if (i==0) {
		            		list[i] = ".." ;
		            	} else {
				            list[i] = fileName;
		            	}
		            } else {
			            list[i] = fileName;
			        }
				}
				// 選択ダイアログを表示
			    new AlertDialog.Builder(_parent)
				.setItems(list, this)
				.setPositiveButton(R.string.configpanel_buttonOK, 
								   new DialogInterface.OnClickListener() {
						        		public void onClick(DialogInterface dialog, int whichButton) {
									        Log.d(TAG_KEY, "onClick");
											// OK returns the directory currently shown, not the
											// last clicked entry; a null listener throws here.
											_listener.onClickFileList(_dialog_filePos);
						        		}
						    		}
				)
				.setNegativeButton(R.string.configpanel_buttonCANCEL, 
								   new DialogInterface.OnClickListener() {
						        		public void onClick(DialogInterface dialog, int whichButton) {
									        Log.d(TAG_KEY, "CANCEL");
									        dialog.cancel();
						        		}
			    				}
				)
				.setTitle(title)
				.show();
			}
		} catch(SecurityException e){
		} catch (Exception e) {
		}
	}
	
	/**
	 * TODO: 리스너 instance 설정
	 * @param
	 * 		  l = 선언된 onFileListDialogListener
	 * @return void
	 * 			   
	 */
	public void setOnFileListDialogListener(onFileListDialogListener l){
		_listener = l;
	}
	
	
	/**
	 * TODO: 선택된 파일을 통지받는 리스너
	 * @param
	 * 		  file = 선택된 파일 (없으면 null)
	 * @return void
	 * 			   
	 */
	public interface onFileListDialogListener {
		public void onClickFileList(File file);
	}
	

	// Comparator for File list. Sorting by name
	Comparator<Object>  comparator = new Comparator<Object>(){
	    public int compare(Object obj1, Object obj2){
	        File file1 = (File) obj1;
	        File file2 = (File) obj2;
	        
	        // Lower-casing gives an order that ignores case, e.g. "b" sorts before "C".
	        return (file1.getName().toLowerCase().compareTo(file2.getName().toLowerCase()));
	    }
	};

}
