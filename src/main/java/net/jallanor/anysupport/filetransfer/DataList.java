package net.jallanor.anysupport.filetransfer;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The device side of the file explorer: the current folder, kept as given plus a trailing "/",
 * its folders (with ".." first) and its files, each sorted by name as NomalComparator sorts, and
 * the file operations the peer asks for.
 */
public class DataList {

	private String mPath;
	private ArrayList<FolderList> mFolderList = new ArrayList<FolderList>();
	private ArrayList<FileList> mFileList = new ArrayList<FileList>();

	private static final Comparator<ExplorerType> NAME_COMPARATOR = new Comparator<ExplorerType>() {
		private NomalComparator mComparator = new NomalComparator();

		@Override
		public int compare(ExplorerType left, ExplorerType right) {
			return mComparator.compare(left.getName(), right.getName());
		}
	};

	public String getPath() {
		return mPath;
	}

	/**
	 * Moves to path and reads its entries. A path that is not a folder leaves the current folder
	 * and lists as they were, so getPath() then differs from path + "/". A folder that cannot be
	 * listed gives empty lists.
	 */
	public void setPath(String path) {
		File dir = new File(path);
		if (!dir.isDirectory()) {
			return;
		}

		mPath = path.endsWith("/") ? path : path + "/";
		mFolderList = new ArrayList<FolderList>();
		mFileList = new ArrayList<FileList>();

		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					FolderList folder = new FolderList(file.getPath(), getPermission(file));
					folder.setDate(file.lastModified());
					mFolderList.add(folder);
				} else {
					FileList fileItem = new FileList(file.getPath(), getPermission(file));
					fileItem.setSize(file.length());
					fileItem.setDate(file.lastModified());
					mFileList.add(fileItem);
				}
			}
		}
		Collections.sort(mFolderList, NAME_COMPARATOR);
		Collections.sort(mFileList, NAME_COMPARATOR);
		mFolderList.add(0, new FolderList("..", getPermission(dir)));
	}

	public ArrayList<FolderList> getFolderList() {
		return mFolderList;
	}

	public ArrayList<FileList> getFileList() {
		return mFileList;
	}

	private static int getPermission(File file) {
		return (file.canRead() ? ExplorerType.PERMISSION_READ : 0) | (file.canWrite() ? ExplorerType.PERMISSION_WRITE : 0);
	}

	public static boolean CreateDirectory(String path) {
		return new File(path).mkdirs();
	}

	public static boolean Rename(String oldPath, String newPath) {
		return new File(oldPath).renameTo(new File(newPath));
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean DeleteDirectory(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					DeleteDirectory(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	public static boolean DeleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * 0 when the file does not exist.
	 */
	public static long GetFileSize(String path) {
		return new File(path).length();
	}

	public static long GetTotalExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockSizeLong() * stat.getBlockCountLong();
	}

	public static long GetAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
	}
}
