/*
 * Lists the plain files of one folder in an AlertDialog and passes the tapped File to the
 * listener. show fills mFileList and the label array in the same order, so the row index that
 * onClick receives picks the matching File. Each call to show replaces mFileList.
 */
package com.belsatec.android.file;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * フォルダ内のファイルを一覧表示し、選択されたファイルをリスナーへ通知するダイアログです。
 * Only plain files are listed, sorted by name. A folder that cannot be read reports null.
 */
public class FileListDialog implements DialogInterface.OnClickListener
{
	/**
	 * ファイル選択の通知先。エラー時はnullが渡されます。
	 */
	public interface onFileListDialogListener
	{
		public void onClickFileList(File file);
	}

	private Context mContext = null;
	private onFileListDialogListener mListener = null;
	private File[] mFileList = null;

	public FileListDialog(Context context)
	{
		mContext = context;
	}

	public void setOnFileListDialogListener(onFileListDialogListener listener)
	{
		mListener = listener;
	}

	/**
	 * 指定フォルダのファイル一覧をダイアログで表示します。
	 * @param path フォルダのパス
	 * @param title ダイアログのタイトル
	 */
	public void show(String path, String title)
	{
		File[] files = new File(path).listFiles();
		if(files == null)
		{
			// フォルダが読めない
			mListener.onClickFileList(null);
			return;
		}
		// File.compareTo compares whole paths. The entries share the folder prefix, so this sorts
		// them by name, case-sensitively on Android.
		Arrays.sort(files);

		ArrayList<File> list = new ArrayList<File>();
		ArrayList<String> names = new ArrayList<String>();
		for(File file : files)
		{
			if(file.isFile())
			{
				list.add(file);
				names.add(file.getName());
			}
		}
		mFileList = list.toArray(new File[list.size()]);

		new AlertDialog.Builder(mContext)
			.setTitle(title)
			.setItems(names.toArray(new String[names.size()]), this)
			.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// which is the tapped row's position in the names array, so it is also the index of that
		// file in mFileList.
		mListener.onClickFileList(mFileList[which]);
	}
}
