/*
 * Downloads the recognition data files for one language on the IntentService worker thread, using
 * one HTTP GET per file. startDownload passes the language and a PendingIntent. onHandleIntent
 * resolves the file list and calls downloadFile for each file, then replies through that
 * PendingIntent with RESULT_OK, or with RESULT_CANCELED and the exception class name. Each file is
 * streamed into a temp directory by copyStream, resumed with Range/If-Range when a partial temp
 * file and its ETag exist, and then renamed into the data directory. A STOP_DOWNLOAD broadcast or
 * onDestroy sets stopRequested, which the file loop and the copy loop poll, and progress across
 * all files is broadcast as one value from 0 to 100.
 */
package com.mitavik.mobile.bcr.sevices;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.AndroidHttpClient;
import android.util.Pair;

import com.mitavik.mobile.bcr.R;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

import unnamed.EntityTagStorage;
import unnamed.LanguageNames;
import com.mitavik.mobile.bcr.log.Logger;
import unnamed.ResultSender;
import unnamed.StorageChecker;
import unnamed.StoragePaths;
import unnamed.Streams;

public class DownloadService extends IntentService {

    /**
     * Scale of the broadcast progress: the whole language download maps onto 0..100, split evenly
     * across its files.
     */
    private static final int END_PROGRESS_CHECKPOINT = 100;
    /**
     * Progress is broadcast once more than SPLIT_CHECKPOINT * 512 = 409600 bytes have been written
     * since the last report.
     */
    private static final int SPLIT_CHECKPOINT = 800;
    /**
     * Set from the stop receiver and onDestroy, and read on the worker thread by onHandleIntent
     * and copyStream; it is reset to false at the start of each intent.
     */
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);

    private BroadcastReceiver stopReceiver;

    private String language;
    private PendingIntent pendingResult;

    /**
     * fileCount is the number of files and fileIndex is the 1-based position of the current file;
     * both are set by onHandleIntent and read by publishProgress.
     */
    private int fileCount = 0;
    private int fileIndex = 0;
    /**
     * True once a download was cut short by a stop request, either in the file loop or inside
     * copyStream; it suppresses the RESULT_OK reply.
     */
    private boolean stopped;
    private EntityTagStorage entityTagStorage;

    public DownloadService() {
        super(DownloadService.class.getSimpleName());
        // The system redelivers the start intent if the process dies before onHandleIntent
        // returns, and downloadFile then reuses files already written.
        setIntentRedelivery(true);
    }

    public static void startDownload(Context context, String language, PendingIntent pendingResult) {
        context.startService(new Intent(context, DownloadService.class)
                .putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", language)
                .putExtra("com.mitavik.mobile.bcr.PENDING_RESULT", pendingResult));
    }

    /**
     * Stop all loadings and installings.
     */
    public static void stopDownload(Context context) {
        // Stopping the service runs onDestroy, which sets stopRequested, so a download in progress
        // ends at its next poll.
        context.stopService(new Intent(context, DownloadService.class));
    }

    @Override
    public void onCreate() {
        Logger.debug("DownloadService", "onCreate()");
        super.onCreate();

        // Maps each file URL to its last known ETag; downloadFile reads it for If-Range and stores
        // new tags in it.
        entityTagStorage = new EntityTagStorage(this.getApplicationContext());
        stopReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.debug("DownloadService", "onReceive(" + intent + ")");
                if ("com.mitavik.mobile.bcr.action.STOP_DOWNLOAD".equals(intent.getAction())) {
                    stopRequested.set(true);
                } else {
                    Logger.error("DownloadService", "Unknown intent action");
                }
            }
        };
        // The broadcast only halts the download in progress; a later queued intent resets the flag
        // and runs.
        registerReceiver(stopReceiver, new IntentFilter("com.mitavik.mobile.bcr.action.STOP_DOWNLOAD"));
    }

    @Override
    public void onDestroy() {
        Logger.debug("DownloadService", "onDestroy()");
        super.onDestroy();

        stopRequested.set(true);
        if (stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.info("DownloadService", "onHandleIntent");
        language = intent.getStringExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE");
        pendingResult = intent.getParcelableExtra("com.mitavik.mobile.bcr.PENDING_RESULT");
        // Both extras are required; without them nothing is downloaded and RESULT_CANCELED is sent
        // at once.
        boolean success = language != null && pendingResult != null;
        if (!success) {
            Logger.error("DownloadService", "Failed to initialize");
            ResultSender.send(this, pendingResult, Activity.RESULT_CANCELED, null);
            return;
        }
        stopRequested.set(false);
        stopped = false;
        try {
            RecognitionLanguage language = LanguageNames.findLanguage(this, this.language);
            // Each pair is (URL suffix, local file name under the data directory); a null list is
            // reported as a storage error.
            List<Pair<String, String>> files = LanguageNames.fileNames.get(language);
            if (files != null) {
                fileCount = files.size();
                fileIndex = 0;
                for (Pair<String, String> file : files) {
                    // Incremented before the stop check so fileIndex is 1-based while the file
                    // downloads, as publishProgress expects.
                    fileIndex++;
                    if (stopRequested.get()) {
                        stopped = true;
                        break;
                    }
                    // An IOException from any file aborts the remaining files and is reported
                    // through reportError.
                    downloadFile(file.first, file.second);
                }
            } else {
                Logger.error("DownloadService", "Get languages file names failed");
                reportError(StorageChecker.storageError(new IOException()));
                return;
            }
        } catch (IOException e) {
            Logger.error("DownloadService", "startDonwload failed", e);
            reportError(StorageChecker.storageError(e));
            return;
        }
        // copyStream may also have set stopped, so a download cut short on its last file is not
        // reported as complete.
        if (!stopped) {
            ResultSender.send(this, pendingResult, Activity.RESULT_OK, null);
        }
    }

    /***
     * Per http request method to download one file
     *
     * @param urlRequestPart
     * @param localFileName
     * @throws IOException
     *             Any error occurred
     */
    private void downloadFile(String urlRequestPart, String localFileName) throws IOException {
        HttpEntity entity;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        // The data directory and its fixed subfolders are created on every call, even when the
        // file already exists.
        final String mainDataDir = StoragePaths.getDataDir(this);

        StoragePaths.createDirectories(mainDataDir);
        final String[] subFolders = { "patterns/", "keywords/", "dictionaries/",};

        for (String subFolder : subFolders) {
            new File(mainDataDir + subFolder).mkdirs();
        }

        final String localFileUrl = getString(R.string.url_msdk_files)
                + getString(R.string.msdk_version) + urlRequestPart;

        // A file already at its final location counts as done and no request is made, so a
        // restarted download fetches only what is missing.
        final File localFile = new File(StoragePaths.getDataDir(this) + localFileName);
        if (localFile.exists()) {
            return;
        }
        Logger.info("DownloadService", "downloadFile: Url: " + localFileUrl);
        StoragePaths.createDirectory(StoragePaths.getTempDir(this));
        // Data goes into a temp file and is renamed into the data directory only after a copy that
        // no stop request interrupted.
        final String outputFileName = StoragePaths.getTempDir(this) + localFileName;
        Logger.info("DownloadService", "tempOutputFile = " + outputFileName);
        Logger.info("DownloadService", "destinationFile = " + localFileName);
        final File tempFile = new File(outputFileName);
        Logger.info("DownloadService", "Creating file " + tempFile.getAbsolutePath());

        if (!tempFile.exists()) {
            Logger.info("DownloadService", "File not exists");
            tempFile.getParentFile().mkdirs();
            StorageChecker.prepareFile(tempFile);
        } else {
            Logger.info("DownloadService", "File exists!");
        }

        final HttpGet request = new HttpGet(localFileUrl);

        // The temp file length is the resume point; for example, a 5000-byte temp file with a
        // known ETag sends Range: bytes=5000- together with If-Range.
        final int localFileLength = (int) tempFile.length();
        if (localFileLength == 0) {
            Logger.info("DownloadService", "Local file is empty. No need for If-Range");
        } else {
            final String etag = entityTagStorage.tags.get(localFileUrl);
            if (etag == null) {
                Logger.info("DownloadService", "e-Tag for url=" + localFileUrl + " is unknown");
            } else {
                Logger.info("DownloadService", "Range: bytes=" + localFileLength + "-");
                Logger.info("DownloadService", "If-Range: " + etag);
                request.addHeader("Range", "bytes=" + localFileLength + "-");
                // Under If-Range the server answers 206 with the missing bytes if the tag still
                // matches, or 200 with the whole file if it does not; openOutputStream appends for
                // 206 and truncates for 200.
                request.addHeader("If-Range", etag);
            }
        }

        // Requests the unencoded body so the bytes received match the byte offsets used in Range
        // and in the temp file length.
        request.addHeader("Accept-Encoding", "identity"); // NON-NLS
        AndroidHttpClient client = AndroidHttpClient.newInstance("Bcr");
        try {
        final HttpResponse httpResponse = client.execute(request);
        final Header eTagHeader = httpResponse.getFirstHeader("ETag");
        if (eTagHeader != null) {
            final String newTag = eTagHeader.getValue();
            // The new tag is stored before the body is read, so a later resume of this temp file
            // can send it.
            if (!newTag.equals(entityTagStorage.tags.get(localFileUrl))) {
                entityTagStorage.tags.put(localFileUrl, newTag);
                // Persist the updated entity tags as JSON in the temp directory.
                FileOutputStream tagsStream = null;
                try {
                    // Written as a JSON object of URL to tag; a failure here is logged and the
                    // download continues.
                    StoragePaths.createDirectory(StoragePaths.getTempDir(entityTagStorage.context));
                    tagsStream = new FileOutputStream(new File(StoragePaths.getTempDir(entityTagStorage.context),
                            "entity_tags.txt"));
                    final String json = new JSONObject(entityTagStorage.tags).toString();
                    OutputStreamWriter writer = new OutputStreamWriter(tagsStream);
                    try {
                        writer.write(json);
                    } finally {
                        Streams.closeQuietly(writer);
                    }
                } catch (IOException e) {
                    Logger.error("EntityTagStorage", "saveToFile failed. ignoring", e);
                } finally {
                    Streams.closeQuietly(tagsStream);
                }
            }
        } else {
            Logger.info("DownloadService", "Server not supported ETag");
        }

        entity = httpResponse.getEntity();
        if (entity == null) {
            throw new IOException("HTTP entity is null");
        }

        // Any status other than 200 or 206 makes openOutputStream throw, and a null stream means
        // the temp file could not be opened.
        outputStream = openOutputStream(tempFile, httpResponse.getStatusLine().getStatusCode());

        if (outputStream == null) {
            throw new IOException("getOutputStream failed");
        }
        try {
            inputStream = entity.getContent();
            // On 206 counting starts at the old length; for example, 5000 bytes on disk plus a
            // Content-Length of 3000 gives a total of 8000.
            final int offset = httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT ? localFileLength : 0;
            // copyStream returns true only when stopped; the temp file then stays in place for a
            // later resume.
            if (!copyStream(inputStream, outputStream, offset, (int) entity.getContentLength())) {
                Logger.info("DownloadService", "move" + localFileName);
                final String renamedTempFile = StoragePaths.getDataDir(this) + localFileName;
                Logger.info("DownloadService", "move " + outputFileName + " to " + renamedTempFile);
                final File input = new File(outputFileName);
                final File output = new File(renamedTempFile);
                if (!input.renameTo(output)) {
                    throw new IOException("moveFile failed");
                }

            }
        } finally {
            Streams.closeQuietly(inputStream);
            Streams.closeQuietly(outputStream);
        }
        } finally {
            // Closed on every path, including exceptions from execute or from the copy.
            client.close();
        }
    }

    /**
     * Opens {@code file} output stream for writing.
     *
     * @param file the file to open.
     * @return {@code null} on failure, valid stream otherwise.
     */
    private static FileOutputStream openOutputStream(File file, int statusCode) throws IOException {
        FileOutputStream fileOutputStream = null;

        boolean append;
        // 206 means the Range was honoured, so the body extends the partial temp file; 200 is a
        // full body that replaces it.
        if(statusCode == HttpStatus.SC_PARTIAL_CONTENT){
            Logger.verbose("DownloadService", "206");
            append = true;
        } else if(statusCode == HttpStatus.SC_OK){
            append = false;
            Logger.verbose("DownloadService", "200");
        } else {
            Logger.verbose("DownloadService", "responceCode: " + statusCode);
            throw new IOException();
        }

        try {
            fileOutputStream = new FileOutputStream(file, append);
        } catch (FileNotFoundException exc) {
            Logger.warning("DownloadService", "local file is not available!", exc);
        }
        return fileOutputStream;
    }

    /**
     * Copy data from the input stream to the output stream.
     * @return {@code true} if download was stopped by user, {@code false} otherwise
     * @throws IOException if an error is occurred
     * @param inputStream - remote data stream to be read
     * @param outputStream - local data stream
     * @param offset - number of bytes have been downloaded already
     * @param totalLength - the whole data size, reported by http
     */
    private boolean copyStream(InputStream inputStream, OutputStream outputStream, int offset, int totalLength)
            throws IOException {
        InputStream bufferedInputStream = new BufferedInputStream(inputStream);
        try {
            byte[] buffer = new byte[1024];

            int localBytesRead = offset;
            int progressToBePublished = offset;
            int bytesRead;
            // A negative Content-Length means the size is unknown; total then becomes -1 and
            // publishProgress sends nothing.
            final int total = totalLength < 0 ? -1 : offset + totalLength;
            while ((bytesRead = bufferedInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                localBytesRead += bytesRead;
                if (localBytesRead - progressToBePublished > SPLIT_CHECKPOINT * 512) {
                    publishProgress(localBytesRead, total);
                    outputStream.flush();
                    progressToBePublished = localBytesRead;
                }
                // Checked after each chunk of up to 1024 bytes; the bytes already written stay in
                // the temp file.
                if (stopRequested.get()) {
                    stopped = true;
                    return true;
                }
            }
            // The final report lets the finished file reach its full share.
            publishProgress(localBytesRead, total);
            outputStream.flush();
            return false;
        } finally {
            Streams.closeQuietly(bufferedInputStream);
        }
    }

    /**
     * {@link #copyStream(InputStream, OutputStream, int, int)} progress update.
     */
    private void publishProgress(int currentBytes, int totalBytes) {
        // This also keeps the division below from dividing by zero.
        if (totalBytes <= 0) {
            return;
        }
        // Finished files add 100/fileCount each and the current file adds its fraction of that
        // share; for example, file 2 of 4 at 50 of 100 bytes gives 25 + 12 = 37. The long cast
        // keeps currentBytes * 100 from overflowing int.
        int progress = (fileIndex - 1) * END_PROGRESS_CHECKPOINT / fileCount
                + (int) ((long) currentBytes * END_PROGRESS_CHECKPOINT / totalBytes / fileCount);

        // setPackage limits the broadcast to receivers in this app.
        sendBroadcast(new Intent("com.mitavik.mobile.bcr.action.DOWNLOAD_PROGRESS")
                .putExtra("com.mitavik.mobile.bcr.DOWNLOAD_PROGRESS", progress)
                .setPackage(getPackageName()));
    }

    /**
     * Sends error with exception information to {@link #pendingResult}
     *
     * @param e
     *            the Exception to be reported.
     */
    private void reportError(IOException e) {
        // Only the exception's class name is sent, under the EXCEPTION extra.
        Intent data = new Intent().putExtra("EXCEPTION", e.getClass().getName());
        ResultSender.send(this, pendingResult, Activity.RESULT_CANCELED, data);
    }
}
