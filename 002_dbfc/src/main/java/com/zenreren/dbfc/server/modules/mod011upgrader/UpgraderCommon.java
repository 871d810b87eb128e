/*
 * Provides file-system helpers for the upgrade module: it moves a staged directory tree into
 * place, copies, creates and deletes files and directories, and force-ends a process on Windows.
 * moveDirWithContentToDir walks the source recursively and moves each file by rename, falling back
 * to fileCopy. It retries with growing pauses and then deletes the source entries. Failures go
 * into caller-supplied lists rather than exceptions: errTab for errors and warnTab for problems
 * that are tolerated.
 */
package com.zenreren.dbfc.server.modules.mod011upgrader;

import com.zenreren.dbfc.server.common.OsUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class UpgraderCommon {

	public static final String TMP = "tmp";
	public static final String upgraderServerResultFileName = "ServerDbfcToUpgrade-return.tmp";
	private static final String toUpgradeDir = "ServerDbfcToUpgrade";
	public static final String fileSep = File.separator;
	/**
	 * File names whose failed move is recorded in warnTab (errNo=7) instead of errTab (errNo=3).
	 */
	private static ArrayList<String> acceptErrForTab = new ArrayList<String>() {
		private static final long serialVersionUID = 3800777158580034524L;
		{
			add("ManagerServerDBfC.exe");
			add("cc3250mt.dll");
			add("borlndmm.dll");
		}
	};

	/**
	 * Builds programDir + separator + TMP + separator + toUpgradeDir. Nothing is created on disk.
	 */
	public static String getToUpgradeDir(String programDir) {
		String dir = programDir + fileSep + TMP + fileSep + toUpgradeDir;
		return dir;
	}

	/**
	 * Moves everything inside srcDir into dstDir, but leaves srcDir itself in place. A null or
	 * missing srcDir adds errNo=5, or errNo=4 when the null check throws. A srcDir that cannot be
	 * listed returns silently.
	 */
	public static void moveDirWithContentToDir(File srcDir, File dstDir, ArrayList<String> errTab,
			ArrayList<String> warnTab) {
		try {
			if (!srcDir.exists()) {
				errTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=5::"
						+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
						+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
				return;
			}

			File[] fTab = srcDir.listFiles();
			if (fTab == null) {
				return;
			}
			for (int i = 0; i < fTab.length; i++) {
				File f = fTab[i];
				if (f.isDirectory()) {
					File newDstDir = new File(dstDir.getAbsolutePath() + fileSep + f.getName());
					// mkdir returns false when the directory already exists, so the exists() check
					// below, not the return value, decides whether to recurse into it.
					createDir(newDstDir);
					if (newDstDir.exists()) {
						moveDirWithContentToDir(f, newDstDir, errTab, warnTab);
					} else {
						errTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=1::"
								+ ((newDstDir != null) ? newDstDir.getAbsolutePath() : "[null]") + "::"
								+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
								+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
					}
					// The source subdirectory can only be deleted once it is empty, so any file
					// left behind by the recursion turns this into an errNo=2 warning.
					if (!f.delete()) {
						warnTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=2::"
								+ ((newDstDir != null) ? newDstDir.getAbsolutePath() : "[null]") + "::"
								+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
								+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
					}
				} else if (f.isFile()) {
					File newDstFile = new File(dstDir.getAbsolutePath() + fileSep + f.getName());
					boolean ret = false;
					// Six attempts, each trying rename first and then a copy. The pause is
					// q*q*100+500 ms capped at 2500: 500, 600, 900, 1400, 2100, then 3000 cut to
					// 2500, adding up to at most 8000 ms. The pause also follows the sixth failed
					// attempt.
					for (int q = 0; q < 6; q++) {
						ret = f.renameTo(newDstFile);
						if (!ret) {
							ret = fileCopy(f.getAbsolutePath(), newDstFile.getAbsolutePath());
						}
						if (ret) {
							break;
						}
						long t = (q * q * 100) + 500;
						if (t > 2500) {
							t = 2500;
						}
						sleep(t);
					}

					if (!ret) {
						if (acceptErrForTab.indexOf(f.getName()) == -1) {
							errTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=3::"
									+ ((newDstFile != null) ? newDstFile.getAbsolutePath() : "[null]") + "::"
									+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
									+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
						} else {
							warnTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=7::"
									+ ((newDstFile != null) ? newDstFile.getAbsolutePath() : "[null]") + "::"
									+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
									+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
						}
					} else {
						// After a successful rename the source no longer exists, so this delete
						// only runs after the copy fallback. A failed delete leaves a duplicate
						// and records errNo=6.
						if (f.exists()) {
							if (!deleteFile(f.getAbsolutePath())) {
								warnTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=6::"
										+ ((newDstFile != null) ? newDstFile.getAbsolutePath() : "[null]") + "::"
										+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
										+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
							}
						}
					}
				} else {
					warnTab.add("Warming no jfu3882;");
				}
			}
		} catch (Exception e) {
			errTab.add("UpgraderCommon::moveDirWithContentToDir::errNo=4::"
					+ ((e != null) ? e.getMessage() : "[null]") + "::"
					+ ((srcDir != null) ? srcDir.getAbsolutePath() : "[null]") + "::"
					+ ((dstDir != null) ? dstDir.getAbsolutePath() : "[null]"));
		}
	}

	/**
	 * Streams srFile into dtFile in 1024-byte chunks, replacing any existing dtFile. Any
	 * exception, such as a missing source or an unwritable target, gives false.
	 */
	public static boolean fileCopy(String srFile, String dtFile) {
		try {
			File srF = new File(srFile);
			File dtF = new File(dtFile);
			byte[] b = new byte[1024];
			try (InputStream in = new FileInputStream(srF);
					OutputStream out = new FileOutputStream(dtF)) {
				int len;
				while ((len = in.read(b)) > 0) {
					out.write(b, 0, len);
				}
			}
			b = null;
			srF = null;
			dtF = null;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns false for null, an empty string, or a path that is missing or is not a directory.
	 * Exceptions also give false.
	 */
	public static boolean dirExists(String path) {
		if (path == null) {
			return false;
		}
		boolean ret = false;
		if (path.length() > 0) {
			try {
				File f = new File(path);
				if (f.exists()) {
					if (f.isDirectory()) {
						ret = true;
					}
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	public static boolean createDir(String path) {
		boolean success = false;
		try {
			File f = new File(path);
			success = createDir(f);
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * mkdir creates only the last path element, so this returns false when the parent is missing
	 * or the directory already exists. A null argument throws inside the try and gives false.
	 */
	public static boolean createDir(File path) {
		boolean success = false;
		try {
			success = path.mkdir();
		} catch (Exception e) {
			success = false;
		}
		return success;
	}

	/**
	 * Deletes only an existing, writable, regular file. It returns false for a directory, a
	 * read-only file, a missing path, or any exception.
	 */
	public static boolean deleteFile(String path) {
		boolean ret = false;
		try {
			File f = new File(path);
			if (f.exists() == false) {
				return false;
			}
			if (f.canWrite() == false) {
				return false;
			}
			if (f.isFile() == false) {
				return false;
			}
			ret = f.delete();
		} catch (Exception e) {
			return false;
		}
		return ret;
	}

	/**
	 * Empties the directory but keeps the directory itself. A path that is not a directory does
	 * nothing.
	 */
	public static void deleteDirContent(String dirPath) {
		File dir = new File(dirPath);
		if (dir.isDirectory() == true && dir.exists() == true) {
			deleteFolderContent(dir, 0);
		}
	}

	private static void deleteFolderContent(File dir, int depth) {
		File files[] = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteFolderContent(f, depth + 1);
				} else {
					f.delete();
				}
			}
		}
		// Depth 0 is the directory passed to deleteDirContent, so only its subdirectories are
		// removed once emptied. Failed deletes are ignored.
		if (depth > 0) {
			dir.delete();
		}
	}

	/**
	 * An interrupted sleep ends early and is ignored, so the retry loop just continues.
	 */
	private static void sleep(long pauseTs) {
		try {
			Thread.sleep(pauseTs);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs only on Windows. It force-ends the named process by image name, then waits 500 ms so
	 * the process can exit before its files are touched. The command's outcome is not checked.
	 */
	public static void killManagerServerDBfC() {
		try {
			if (OsUtils.isOsWindows() == true) {
				Runtime rt = Runtime.getRuntime();
				rt.exec("taskkill /F /IM ManagerServerDBfC.exe");
				try {
					Thread.sleep(500);
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
