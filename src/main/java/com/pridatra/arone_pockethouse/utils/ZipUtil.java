package com.pridatra.arone_pockethouse.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

/**
 * 多线程解压工具类
 */
public class ZipUtil {
	/**
	 * 此方法为异步方法
	 * 
	 * @param zipFile
	 *            需要被解压的文件
	 * @param filePath
	 *            解压到哪里
	 * @param handler
	 *            接收解压开始、进度、完成和出错消息的Handler
	 * @param isDeleteZip
	 *            是否删除zip源文件
	 * @throws ZipException
	 *             zip文件无效时抛出
	 */
	public static void unZipFileWithProgress(final File zipFile, String filePath,final Handler handler, final boolean isDeleteZip) throws ZipException {
		final ZipFile zFile;
		zFile = new ZipFile(zipFile);
		zFile.setFileNameCharset("UTF-8");
		// An invalid archive throws here, before anything is extracted or the watcher thread
		// starts.
		if (!zFile.isValidZipFile())
			throw new ZipException("exception!");// the file is can not be
													// unzipped!
		File destDir = new File(filePath);
		if (destDir.isDirectory() && !destDir.exists())
			destDir.mkdir();

		final ProgressMonitor progressMonitor = zFile.getProgressMonitor();
		// With run-in-thread set, extractAll returns at once and zip4j extracts in the background.
		// The thread below only polls its monitor.
		zFile.setRunInThread(true);
		zFile.extractAll(filePath);


		
		// Handler codes: 10000 start, 10001 progress with "PERCENT", 10002 done, 10003 interrupted or failed
		// with "ERROR".
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (handler == null) {
						while (progressMonitor.getState() != ProgressMonitor.STATE_READY) {
							Thread.sleep(1);
						}
						return;
					}
					// start
					handler.sendEmptyMessage(10000);
					while (true) {
						// Polls about every millisecond and posts each reading, so the same
						// percent usually arrives many times.
						Thread.sleep(1);
						int percentDone = progressMonitor.getPercentDone();
						Bundle bundle = new Bundle();
						bundle.putInt("PERCENT", percentDone);
						Message msg = new Message();
						msg.what = 10001;
						msg.setData(bundle);
						handler.sendMessage(msg);
						// zip4j sets its monitor back to READY with 0 % when it ends, often before a poll sees 100;
						// its result then says whether the extraction failed.
						if (percentDone >= 100 || progressMonitor.getState() == ProgressMonitor.STATE_READY) {
							// Waits one second after reaching 100 before reporting completion.
							Thread.sleep(1000);
							handler.sendEmptyMessage(progressMonitor.getResult() == ProgressMonitor.RESULT_ERROR ? 10003 : 10002);
							break;
						}
					}
				} catch (InterruptedException e) {
					Bundle bundle = new Bundle();
					bundle.putString("ERROR", e.getMessage());
					Message msg = new Message();
					msg.what = 10003;
					msg.setData(bundle);
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally{
					// 删除原zip源文件
					if(isDeleteZip){
						// Sits in finally, so it runs after completion, after interruption, and
						// after the early return when handler is null.
						zipFile.delete();
					}
				}

			}
		});
		
		thread.start();
	}

}
