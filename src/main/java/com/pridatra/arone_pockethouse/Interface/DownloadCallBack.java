package com.pridatra.arone_pockethouse.Interface;

import java.io.File;

import org.xutils.common.Callback;

/**
 * 自己定义的下载的进度回调接口
 */
public abstract class DownloadCallBack implements Callback.CommonCallback<File>, Callback.ProgressCallback<File> {

}
