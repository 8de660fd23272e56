/*
 * Downloads HTTP URLs to files on pool threads, keeping one DownloadWorker per normalized file
 * path in downloadingMap from acceptance until it succeeds, fails or is canceled. Each worker
 * resumes from the file's current length with a Range request. It reports total length, throttled
 * progress and final status through the shared IDownloadServiceCallable, and removes itself from
 * the map before its final callbacks. Cancellation sets a flag on the worker and disconnects its
 * connection, and a worker still queued is pulled from its executor and finished on the caller's
 * thread.
 */
package com.zalbera.service.download.core;

import com.zalbera.service.download.entity.DownloadFileTask;
import com.zalbera.service.download.entity.DownloadItemInfo;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.download.entity.SimpleDownloadInfo;
import com.zalbera.service.download.interfaces.ICancelCallable;
import com.zalbera.service.download.interfaces.IDownloadFileFilter;
import com.zalbera.service.download.interfaces.IDownloadService;
import com.zalbera.service.download.interfaces.IDownloadServiceCallable;
import com.zalbera.service.exception.ServiceException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.core.ThreadPoolFactory;
import com.zalbera.service.pool.interfaces.IPoolParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * HTTP文件下载服务实现类.<br>
 * 每个下载在其IPoolParameter对应的线程池中执行（每个参数对象一个线程池）。
 * 文件已有的内容用Range请求续传；同一文件路径同时只有一个下载。
 */
public class DownloadServiceImpl implements IDownloadService {

    private static final String TAG = DownloadServiceImpl.class.getSimpleName();
    private static final int CONNECT_TIME_OUT = 10000;//连接超时，毫秒
    private static final int READ_TIME_OUT = 10000;//读取超时，毫秒
    /**
     * Progress is reported at most once per this many milliseconds, plus once at the end.
     */
    private static final long PROGRESS_INTERVAL = 500;//进度回调的最小间隔，毫秒
    private static final int BUFFER_SIZE = 8192;

    private final IDownloadServiceCallable downloadServiceCallable;
    /** 文件路径 -> 正在下载（含排队）的任务 */
    private final Map<String, DownloadWorker> downloadingMap = new LinkedHashMap<String, DownloadWorker>();

    public DownloadServiceImpl(IDownloadServiceCallable downloadServiceCallable) {
        this.downloadServiceCallable = downloadServiceCallable;
    }

    @Override
    public DownloadFileTask download(String url, String filePath, IPoolParameter poolParameter) {
        if (url == null || filePath == null || poolParameter == null) {
            notifyError(new DownloadItemInfo(url, filePath), ServiceExceptionCode.methodParameterIsNull.getCodeValue(),
                    "url = " + url + ",filePath = " + filePath + ",poolParameter = " + poolParameter);
            return null;
        }
        // File.getPath normalizes the path, so "dl//a.zip" becomes "dl/a.zip" and both spellings
        // map to the same entry.
        String path = new File(filePath).getPath();
        DownloadItemInfo itemInfo = new DownloadItemInfo(url, path);
        DownloadWorker worker = null;
        DownloadWorker running;
        // The lookup and the insert happen under one lock, so two simultaneous calls for one path
        // cannot both start a worker, and callbacks run only after the lock is released.
        synchronized (downloadingMap) {
            running = downloadingMap.get(path);
            if (running == null) {
                worker = new DownloadWorker(new DownloadFileTask(url, path), itemInfo, ThreadPoolFactory.getIThreadPoolManager().getPool(poolParameter));
                downloadingMap.put(path, worker);
            }
        }
        if (running != null) {
            // The same path with the same URL is a repeat request, while the same path with
            // another URL is a conflict reported with a different code.
            if (running.task.getUrl().equals(url)) {
                notifyError(itemInfo, ServiceExceptionCode.fileIsDownloadingCode.getCodeValue(),
                        path + " is downloading,not download again.");
            } else {
                notifyError(itemInfo, ServiceExceptionCode.sameDownloadFilePathCode.getCodeValue(),
                        path + " is downloading from another url " + running.task.getUrl());
            }
            return null;
        }
        try {
            // The worker is registered before submission, so isDownloading and cancel see the task
            // while it is still queued.
            worker.executor.execute(worker);
        } catch (RejectedExecutionException e) {
            Logger.w(TAG, "download rejected by pool, url = " + url, e);
            // Frees the path so a later download can retry.
            removeWorker(worker);
            itemInfo.setStatus(DownloadStatus.failed);
            notifyStatusChanged(itemInfo);
            notifyError(itemInfo, ServiceExceptionCode.defaultExceptionCode.getCodeValue(), "download pool is full.");
            return null;
        }
        Logger.i(TAG, "download url = " + url + ",filePath = " + path, true);
        return worker.task;
    }

    @Override
    public List<DownloadFileTask> getAllDownloading() {
        List<DownloadFileTask> tasks = new ArrayList<DownloadFileTask>();
        synchronized (downloadingMap) {
            // Copies under the lock into a snapshot in start order, because the map is a
            // LinkedHashMap, and queued tasks are included.
            for (DownloadWorker worker : downloadingMap.values()) {
                tasks.add(worker.task);
            }
        }
        return tasks;
    }

    @Override
    public void cancel(SimpleDownloadInfo simpleDownloadInfo, ICancelCallable cancelCallable) {
        DownloadWorker worker;
        synchronized (downloadingMap) {
            worker = downloadingMap.get(new File(simpleDownloadInfo.getFilePath()).getPath());
        }
        // A URL mismatch means the caller's task is not the one running for that path, so it is
        // treated like no download.
        if (worker == null || !worker.task.getUrl().equals(simpleDownloadInfo.getUrl())) {
            //没有在下载，视为已停止
            cancelCallable.onSuccess(simpleDownloadInfo);
            return;
        }
        // Only the first cancel wins, and its info and callback stay fixed until the worker
        // finishes.
        if (!worker.requestCancel(simpleDownloadInfo, cancelCallable)) {
            cancelCallable.onFailed(simpleDownloadInfo, ServiceExceptionCode.taskPausedCode.getCodeValue(),
                    worker.task.getFilePath() + " is canceling,not cancel again.");
            return;
        }
        //还在排队的任务直接移出线程池，否则由下载线程停止后回调
        if (worker.executor.remove(worker)) {
            worker.finishCancel();
        }
    }

    @Override
    public void addDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
    }

    @Override
    public void removeDownloadFileFilter(IDownloadFileFilter downloadFileFilter) {
    }

    @Override
    public boolean isDownloading(String filePath) {
        if (filePath == null) {
            return false;
        }
        synchronized (downloadingMap) {
            return downloadingMap.containsKey(new File(filePath).getPath());
        }
    }

    private void removeWorker(DownloadWorker worker) {
        synchronized (downloadingMap) {
            // Removes the entry only if it is still this worker, so it never drops a different
            // worker registered for the same path.
            if (downloadingMap.get(worker.task.getFilePath()) == worker) {
                downloadingMap.remove(worker.task.getFilePath());
            }
        }
    }

    private void notifyStatusChanged(DownloadItemInfo itemInfo) {
        // Listener exceptions are logged and swallowed so that a callback cannot stop the worker
        // before its bookkeeping is done.
        try {
            downloadServiceCallable.onDownloadStatusChanged(itemInfo);
        } catch (RuntimeException e) {
            Logger.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    private void notifyError(DownloadItemInfo itemInfo, int errorCode, String errorMsg) {
        Logger.w(TAG, "download error, code = " + errorCode + ", " + errorMsg);
        try {
            downloadServiceCallable.onDownloadError(itemInfo, errorCode, errorMsg);
        } catch (RuntimeException e) {
            Logger.w(TAG, e.getLocalizedMessage(), e);
        }
    }

    /**
     * 一个文件的下载过程.
     */
    private final class DownloadWorker implements Runnable {

        private final DownloadFileTask task;
        private final DownloadItemInfo itemInfo;
        private final ThreadPoolExecutor executor;
        /**
         * canceled, cancelInfo, cancelCallable and connection are shared by the download thread
         * and cancelling threads, and are touched only under this worker's monitor.
         */
        private boolean canceled;
        private SimpleDownloadInfo cancelInfo;
        private ICancelCallable cancelCallable;
        private HttpURLConnection connection;

        DownloadWorker(DownloadFileTask task, DownloadItemInfo itemInfo, ThreadPoolExecutor executor) {
            this.task = task;
            this.itemInfo = itemInfo;
            this.executor = executor;
        }

        /**
         * @return false表示已经在取消中
         */
        boolean requestCancel(SimpleDownloadInfo simpleDownloadInfo, ICancelCallable callable) {
            HttpURLConnection current;
            synchronized (this) {
                if (canceled) {
                    return false;
                }
                canceled = true;
                cancelInfo = simpleDownloadInfo;
                cancelCallable = callable;
                // The connection is copied inside the lock but disconnected outside it, so closing
                // the socket does not hold the worker's monitor.
                current = connection;
            }
            //断开连接，使阻塞中的读取立即结束
            if (current != null) {
                current.disconnect();
            }
            return true;
        }

        private synchronized boolean isCanceled() {
            return canceled;
        }

        /**
         * @return false表示已被取消，调用方不应再使用连接
         */
        private synchronized boolean setConnection(HttpURLConnection connection) {
            // The connection is stored before the flag is checked: a cancel after this point finds
            // and disconnects it, and a cancel before it makes this return false, after which
            // run's finally block disconnects it.
            this.connection = connection;
            return !canceled;
        }

        void finishCancel() {
            // Leaves the map first, so by the time listeners hear of the cancel a new download for
            // the path is accepted.
            removeWorker(this);
            Logger.i(TAG, "download canceled, filePath = " + task.getFilePath(), true);
            itemInfo.setStatus(DownloadStatus.canceled);
            notifyStatusChanged(itemInfo);
            ICancelCallable callable;
            SimpleDownloadInfo info;
            synchronized (this) {
                // Read under the lock because requestCancel wrote them on another thread, and they
                // are non-null here since every caller reaches this only after canceled was set.
                callable = cancelCallable;
                info = cancelInfo;
            }
            try {
                callable.onSuccess(info);
            } catch (RuntimeException e) {
                Logger.w(TAG, e.getLocalizedMessage(), e);
            }
        }

        private void fail(int errorCode, String errorMsg) {
            removeWorker(this);
            itemInfo.setStatus(DownloadStatus.failed);
            notifyStatusChanged(itemInfo);
            notifyError(itemInfo, errorCode, errorMsg);
        }

        private void succeed() {
            removeWorker(this);
            Logger.i(TAG, "download success, filePath = " + task.getFilePath(), true);
            itemInfo.setStatus(DownloadStatus.finished);
            notifyStatusChanged(itemInfo);
            try {
                downloadServiceCallable.onDownloadSuccess(itemInfo);
            } catch (RuntimeException e) {
                Logger.w(TAG, e.getLocalizedMessage(), e);
            }
        }

        private void totalLengthReceived(long totalLength) {
            itemInfo.setTotalLength(totalLength);
            try {
                downloadServiceCallable.onTotalLengthReceived(itemInfo);
            } catch (RuntimeException e) {
                Logger.w(TAG, e.getLocalizedMessage(), e);
            }
        }

        private void currentSizeChanged(long currentLength, long speed) {
            long totalLength = itemInfo.getTotalLength();
            // A fraction, not a percentage: 512 of 2048 bytes gives 0.25, and an unknown total
            // gives 0.
            double percent = totalLength > 0 ? (double) currentLength / totalLength : 0;
            try {
                downloadServiceCallable.onCurrentSizeChanged(itemInfo, percent, speed);
            } catch (RuntimeException e) {
                Logger.w(TAG, e.getLocalizedMessage(), e);
            }
        }

        @Override
        public void run() {
            // Covers a cancel that arrived after the task left the queue but before it started,
            // when executor.remove no longer found it.
            if (isCanceled()) {
                finishCancel();
                return;
            }
            itemInfo.setStatus(DownloadStatus.downloading);
            notifyStatusChanged(itemInfo);
            try {
                // The second flag check catches a cancel that landed after transfer's last check
                // but before success was reported.
                if (transfer() && !isCanceled()) {
                    succeed();
                } else {
                    finishCancel();
                }
            } catch (MalformedURLException e) {
                fail(ServiceExceptionCode.paramsErrorCode.getCodeValue(), "illegal url " + task.getUrl());
            } catch (SocketTimeoutException e) {
                if (isCanceled()) {
                    finishCancel();
                } else {
                    fail(ServiceExceptionCode.socketTimeoutCode.getCodeValue(), String.valueOf(e.getLocalizedMessage()));
                }
            } catch (IOException e) {
                // A disconnect from requestCancel typically surfaces as an IOException, so a set
                // flag means cancel, not failure.
                if (isCanceled()) {
                    finishCancel();
                } else {
                    fail(ServiceExceptionCode.ioExceptionCode.getCodeValue(), String.valueOf(e.getLocalizedMessage()));
                }
            } catch (ServiceException e) {
                fail(e.getErrorCode(), e.getMessage());
            } catch (RuntimeException e) {
                Logger.e(TAG, e.getLocalizedMessage(), e);
                fail(ServiceExceptionCode.defaultExceptionCode.getCodeValue(), String.valueOf(e.getLocalizedMessage()));
            } finally {
                // Disconnects whatever connection is stored, including one opened after a cancel,
                // and clears it so a later requestCancel finds nothing.
                synchronized (this) {
                    if (connection != null) {
                        connection.disconnect();
                        connection = null;
                    }
                }
            }
        }

        /**
         * 下载到文件，已有的字节用Range续传.
         * @return false表示中途被取消
         */
        private boolean transfer() throws IOException {
            File file = new File(task.getFilePath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("can not create directory " + parent);
            }
            // Existing file content counts as bytes already downloaded, and a directory at the
            // path counts as 0.
            long startLength = file.isFile() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            if (!setConnection(conn)) {
                return false;
            }
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setReadTimeout(READ_TIME_OUT);
            if (startLength > 0) {
                // Request headers must be set before getResponseCode, which sends the request.
                conn.setRequestProperty("Range", "bytes=" + startLength + "-");
            }
            int responseCode = conn.getResponseCode();
            long totalLength;
            if (responseCode == 416 && startLength > 0) {
                //文件已经完整：服务器返回 "bytes */总长度"
                String contentRange = conn.getHeaderField("Content-Range");
                if (contentRange == null || !contentRange.trim().endsWith("/" + startLength)) {
                    throw new ServiceException(ServiceExceptionCode.fileLengthErrorCode.getCodeValue(),
                            task.getFilePath() + " length " + startLength + " does not match " + contentRange);
                }
                totalLengthReceived(startLength);
                currentSizeChanged(startLength, 0);
                return true;
            } else if (responseCode == HttpURLConnection.HTTP_PARTIAL && startLength > 0) {
                long contentLength = conn.getContentLengthLong();
                // The total is the resumed offset plus the remaining body: 1000 bytes on disk and
                // 3000 in this reply give 4000, and a missing length gives -1.
                totalLength = contentLength >= 0 ? startLength + contentLength : -1;
            } else if (responseCode == HttpURLConnection.HTTP_OK) {
                //服务器不支持续传，从头下载
                startLength = 0;
                // With startLength now 0, the output stream below truncates the file instead of
                // appending.
                totalLength = conn.getContentLengthLong();
            } else {
                // Any other status is a connection error, including 206 when no Range header was
                // sent.
                throw new ServiceException(ServiceExceptionCode.connectionErrorCode.getCodeValue(),
                        "http response code = " + responseCode + ",url = " + task.getUrl());
            }
            if (totalLength >= 0) {
                totalLengthReceived(totalLength);
            }
            long currentLength = startLength;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, startLength > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                long lastTime = System.currentTimeMillis();
                long lastLength = currentLength;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked after each read, and when canceled the chunk just read is discarded.
                    if (isCanceled()) {
                        return false;
                    }
                    out.write(buffer, 0, count);
                    currentLength += count;
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= PROGRESS_INTERVAL) {
                        // Speed is bytes per second over the last interval: 262144 bytes in 500 ms
                        // gives 524288.
                        currentSizeChanged(currentLength, (currentLength - lastLength) * 1000 / (now - lastTime));
                        lastTime = now;
                        lastLength = currentLength;
                    }
                }
                out.flush();
            } finally {
                // Output is closed before input, and close errors are only logged so they never
                // replace an exception already thrown.
                closeQuietly(out);
                closeQuietly(in);
            }
            if (isCanceled()) {
                return false;
            }
            // A body that is too short or too long is an error, and the file is kept, so a later
            // download resumes from what was written.
            if (totalLength >= 0 && currentLength != totalLength) {
                throw new ServiceException(ServiceExceptionCode.fileLengthErrorCode.getCodeValue(),
                        "received " + currentLength + " of " + totalLength + " bytes,url = " + task.getUrl());
            }
            if (totalLength < 0) {
                // With no advertised length, the final size becomes the total once the stream
                // ends.
                totalLengthReceived(currentLength);
            }
            currentSizeChanged(currentLength, 0);
            return true;
        }

        private void closeQuietly(java.io.Closeable closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                Logger.w(TAG, e.getLocalizedMessage(), e);
            }
        }
    }
}
