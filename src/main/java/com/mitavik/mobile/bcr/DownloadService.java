/*
 * Downloads, one after another, the files that make up a recognition language; each intent names a
 * language preference key and a PendingIntent for the result. Files already at their destination
 * are skipped. Any other file is streamed into a temp file and then moved into place, resuming
 * with Range and If-Range when an ETag is stored. Progress is broadcast inside the app package as
 * one percentage over all files. A STOP_DOWNLOAD broadcast or destruction sets a shared flag that
 * ends the work without a result; success sends RESULT_OK and failure RESULT_CANCELED with the
 * exception class name.
 */
package com.mitavik.mobile.bcr;

import android.app.Activity;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.AndroidHttpClient;
import android.util.Pair;

import com.mitavik.mobile.bcr.log.Logger;
import com.mitavik.mobile.bcr.utils.CloseableUtils;
import com.mitavik.mobile.bcr.utils.EntityTagStorage;
import com.mitavik.mobile.bcr.utils.FileUtils;
import com.mitavik.mobile.bcr.utils.LanguageUtils;
import com.mitavik.mobile.bcr.utils.MsdkUtils;
import com.mitavik.mobile.bcr.utils.PathUtils;
import com.mitavik.mobile.ocr4.RecognitionLanguage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads language data files, specified in intent.
 */
public class DownloadService extends IntentService
{
    /**
     * Set by the STOP_DOWNLOAD broadcast or when the service is destroyed. It is checked before
     * each file and after each 1 KB chunk.
     */
    private final AtomicBoolean _needToStop = new AtomicBoolean(false);

    /**
     * Preference key and result target read from the current intent; both must be present.
     */
    private String _languageKey;
    private PendingIntent _pendingResult;
    private BroadcastReceiver _receiver;
    /**
     * ETags stored per URL, used to ask only for the rest of a partial temp file.
     */
    private EntityTagStorage _entityTags;
    /**
     * File count and 1-based index of the file in progress, read by publishProgress to scale
     * per-file progress.
     */
    private int _totalFilesCount = 0;
    private int _currentFileNumber = 0;
    /**
     * Set when the stop flag is seen; a canceled download sends no result.
     */
    private boolean _downloadCanceled;

    /**
     * Starts service to download specified language data files.
     */
    public static void start(Context context, String languageKey, PendingIntent pendingResult)
    {
        final Intent intent = new Intent(context, DownloadService.class)
            .putExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE", languageKey)
            .putExtra("com.mitavik.mobile.bcr.PENDING_RESULT", pendingResult);
        context.startService(intent);
    }

    /**
     * Stops language data files downloading.
     */
    public static void stop(Context context)
    {
        final Intent intent = new Intent(context, DownloadService.class);
        // stopService ends the service, and its onDestroy raises the stop flag so the running loop
        // exits at its next check.
        context.stopService(intent);
    }

    public DownloadService()
    {
        super("DownloadService");
        // With redelivery on, an intent whose handling was cut off by the process being killed is
        // delivered again, and the temp file already written is reused.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate()
    {
        Logger.v("DownloadService", "onCreate()");
        super.onCreate();
        _entityTags = new EntityTagStorage(getApplicationContext());

        // onReceive runs on the main thread while onHandleIntent runs on the worker thread, hence
        // the AtomicBoolean.
        _receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                Logger.v("DownloadService", "onReceive(" + intent + ")");
                if ("com.mitavik.mobile.bcr.action.STOP_DOWNLOAD".equals(intent.getAction()))
                {
                    stopDownload();
                }
                else
                {
                    Logger.w("DownloadService", "Unknown intent action");
                }
            }
        };
        registerReceiver(_receiver, new IntentFilter("com.mitavik.mobile.bcr.action.STOP_DOWNLOAD"));
    }

    @Override
    public void onDestroy()
    {
        Logger.v("DownloadService", "onDestroy()");
        // Raised before super.onDestroy so a copy loop still running on the worker thread stops at
        // its next chunk.
        stopDownload();
        super.onDestroy();
        if (_receiver != null)
        {
            unregisterReceiver(_receiver);
        }
    }

    private void stopDownload()
    {
        _needToStop.set(true);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Logger.d("DownloadService", "onHandleIntent");
        // Missing extras end the intent with RESULT_CANCELED and no exception extra.
        if (!initialize(intent))
        {
            Logger.w("DownloadService", "Failed to initialize");
            ServiceHelper.sendResult(this, _pendingResult, Activity.RESULT_CANCELED, null);
        }
        else
        {
            startDownload();
        }
    }

    private void startDownload()
    {
        // Each intent starts with a cleared stop flag and cancel state.
        _needToStop.set(false);
        _downloadCanceled = false;

        try
        {
            RecognitionLanguage language = LanguageUtils.getRecognitionLanguage(this, _languageKey);
            // Each pair is a server file name and a local destination name; a language with no
            // entry is reported as a failure.
            List<Pair<String, String>> fileNames = LanguageUtils.languageFileMap.get(language);
            if (fileNames != null)
            {
                _totalFilesCount = fileNames.size();
                _currentFileNumber = 0;
                for (Pair<String, String> fileNamesPair : fileNames)
                {
                    // Counted before the stop check, so progress for file n is added on top of the
                    // n-1 files before it.
                    _currentFileNumber++;
                    if (_needToStop.get())
                    {
                        _downloadCanceled = true;
                        break;
                    }
                    // An IOException from any file ends the whole language with a failure result;
                    // files already moved into place stay and are skipped next time.
                    downloadFile(fileNamesPair.first, fileNamesPair.second);
                }
            }
            else
            {
                Logger.w("DownloadService", "Get languages file names failed");
                sendFailResult(FileUtils.checkSaveEnable(new IOException()));
                return;
            }
        }
        catch (IOException e)
        {
            Logger.e("DownloadService", "startDonwload failed", e);
            sendFailResult(FileUtils.checkSaveEnable(e));
            return;
        }
        // A stop seen inside copyStreamPublishProgress also sets _downloadCanceled, so either way
        // no result is sent.
        if (!_downloadCanceled)
        {
            sendSuccessResult();
        }
    }

    private void downloadFile(String sourceFileName, String destinationFileName) throws IOException
    {
        // check existence of destination file
        PathUtils.createBcrFilesDir(this);
        File destinationFile = new File(PathUtils.getBcrFilesPath(this) + destinationFileName);
        // An existing destination file is taken as complete and is not fetched again.
        if (!destinationFile.exists())
        {
            // if file does not exist, start downloading
            String url = MsdkUtils.getMsdkFilesUrl(this) + MsdkUtils.getMsdkVersion(this) + sourceFileName;

            Logger.d("DownloadService", "downloadFile: Url: " + url);

            PathUtils.createBcrTempFilesDir(this);
            String tempOutputFile = PathUtils.getBcrTempFilesPath(this) + destinationFileName;
            Logger.d("DownloadService", "tempOutputFile = " + tempOutputFile);
            Logger.d("DownloadService", "destinationFile = " + destinationFileName);

            final File outputFile = new File(tempOutputFile);
            createFileIfNotExists(outputFile);
            final HttpResponse httpResponse;
            final HttpGet httpRequest = new HttpGet(url);
            // Bytes already in the temp file from an earlier attempt; a resumed transfer starts
            // here.
            int current = (int)outputFile.length();
            addRangeHeadersIfNeed(url, current, httpRequest);
            // Identity encoding keeps the body byte-for-byte equal to the file, so the Range
            // offset and the temp file length agree.
            httpRequest.addHeader("Accept-Encoding", "identity");
            final AndroidHttpClient client = AndroidHttpClient.newInstance("Bcr");
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            try
            {
                httpResponse = client.execute(httpRequest);
                // The ETag is stored on each response so a later attempt at the same URL can
                // resume.
                Header eTag = httpResponse.getFirstHeader("ETag");
                if (eTag != null)
                {
                    _entityTags.putEntityTag(url, eTag.getValue());
                }
                else
                {
                    Logger.d("DownloadService", "Server not supported ETag");
                }
                final HttpEntity _httpEntity = httpResponse.getEntity();
                boolean downloadCanceled = false;

                if (_httpEntity == null)
                {
                    throw new IOException("HTTP entity is null");
                }
                outputStream = getOutputStream(outputFile, httpResponse.getStatusLine().getStatusCode());
                if (outputStream == null)
                {
                    throw new IOException("getOutputStream failed");
                }
                // A 200 means the server sent the whole file (no range asked, or If-Range did not
                // match), so the stream was opened without append and progress restarts from zero.
                if (httpResponse.getStatusLine().getStatusCode() != 206)
                {
                    // The file is written from the start.
                    current = 0;
                }
                inputStream = _httpEntity.getContent();
                int total = (int)_httpEntity.getContentLength();
                // Example: 1000 bytes on disk and a 206 with content length 4000 give progress out
                // of 5000.
                downloadCanceled = copyStreamPublishProgress(inputStream, outputStream, current, total);
                // A canceled copy leaves the temp file in place for a later resume and does not
                // move it.
                if (!downloadCanceled)
                {
                    Logger.d("DownloadService", "move" + destinationFileName);
                    moveFile(tempOutputFile, PathUtils.getBcrFilesPath(this) + destinationFileName);
                    // moveFile does not report whether the rename worked, so success is checked by
                    // the destination existing.
                    if (!destinationFile.exists())
                    {
                        throw new IOException("moveFile failed");
                    }
                }
            }
            finally
            {
                CloseableUtils.close(inputStream);
                CloseableUtils.close(outputStream);
                client.close();
            }
        }
    }

    private void createFileIfNotExists(File outputFile) throws IOException
    {
        Logger.d("DownloadService", "Creating file " + outputFile.getAbsolutePath());
        if (!outputFile.exists())
        {
            Logger.d("DownloadService", "File not exists");
            outputFile.getParentFile().mkdirs();
            FileUtils.createFile(outputFile);
        }
        else
        {
            Logger.d("DownloadService", "File exists!");
        }
    }

    private void addRangeHeadersIfNeed(String url, int current, final HttpGet httpRequest)
    {
        // Range headers are added only when the temp file has bytes and an ETag for the URL is
        // known; otherwise the request asks for the whole file.
        if (current == 0)
        {
            //if local file is empty, there's no need to add If-Range 
            Logger.d("DownloadService", "Local file is empty. No need for If-Range");
        }
        else
        {
            String eTag = _entityTags.getEntityTag(url);
            if (eTag == null)
            {
                Logger.d("DownloadService", "e-Tag for url=" + url + " is unknown");
            }
            else
            {
                Logger.d("DownloadService", "Range: bytes=" + current + "-");
                Logger.d("DownloadService", "If-Range: " + eTag);
                httpRequest.addHeader("Range", "bytes=" + current + "-");
                // If-Range makes the server send the full file with 200 when its ETag no longer
                // matches, instead of a range of a changed file.
                httpRequest.addHeader("If-Range", eTag);
            }
        }
    }

    /**
     * Returns output stream opened for outputFile. For an uncomplete file, opens
     * stream in append mode. 
     * 
     * @param outputFile
     *            the file to perform writes to.
     * @return the output stream opened in an appopriate mode or null.
     */
    private FileOutputStream getOutputStream(final File outputFile, int responceCode) throws IOException
    {
        final boolean append;
        // 206 appends to the partial file, 200 truncates it, and any other status is an
        // IOException.
        if (responceCode == 206)
        {
            Logger.i("DownloadService", "206");
            append = true;
        }
        else if (responceCode == 200)
        {
            Logger.i("DownloadService", "200");
            append = false;
        }
        else
        {
            Logger.i("DownloadService", "responceCode: " + responceCode);
            throw new IOException();
        }
        FileOutputStream result = null;
        try
        {
            result = new FileOutputStream(outputFile, append);
        }
        catch (FileNotFoundException e)
        {
            // Returns null when the file cannot be opened; downloadFile turns that into an
            // IOException.
            Logger.w("DownloadService", "local file is not available!", e);
        }
        return result;
    }

    /**
     * 400 KB: progress is broadcast and the stream flushed once more than this many bytes have
     * arrived since the last update.
     */
    private static final int UPDATE_THRESHOLD = 400 * 1024;

    private boolean copyStreamPublishProgress(final InputStream is, final OutputStream os, int current, final int total)
        throws IOException
    {
        BufferedInputStream bis = new BufferedInputStream(is);
        try
        {
            final byte[] buffer = new byte[1024];
            int len;
            int lastUpdate = current;

            // A negative total means the length is unknown; -1 is passed on, and publishProgress
            // then sends nothing. Otherwise the bytes already on disk are added, so progress is
            // measured over the whole file.
            int downloadingTotal = total < 0 ? -1 : total + current;
            while ((len = bis.read(buffer)) != -1)
            {
                os.write(buffer, 0, len);
                current += len;
                if (current - lastUpdate > UPDATE_THRESHOLD)
                {
                    publishProgress(current, downloadingTotal);
                    lastUpdate = current;
                    os.flush();
                }
                // Checked after every chunk of up to 1024 bytes; returning true leaves the partial
                // data in the temp file.
                if (_needToStop.get())
                {
                    _downloadCanceled = true;
                    return true;
                }
            }

            // A final update after the last chunk reports the file as complete.
            publishProgress(current, downloadingTotal);
            os.flush();
            return false;
        }
        finally
        {
            CloseableUtils.close(bis);
        }
    }

    private void moveFile(final String sourceName, final String destinationName)
    {
        Logger.d("DownloadService", "move " + sourceName + " to " + destinationName);
        final File file = new File(sourceName);
        // Creates the destination folder so the rename has somewhere to go.
        new File(destinationName).getParentFile().mkdirs();
        file.renameTo(new File(destinationName));
    }

    private void publishProgress(int current, int total)
    {
        // With an unknown or zero total, no progress is sent.
        if (total <= 0)
        {
            return;
        }
        // Example: 3 files, second file, 50 of 100 bytes: previousParts = 1*100/3 = 33,
        // partProgress = 50*100/100/3 = 16, so 49 is broadcast. The long multiply keeps
        // current*100 from overflowing int.
        int previousParts = (_currentFileNumber - 1) * 100 / _totalFilesCount;
        int partProgress = (int) ((current * 100L) / total / _totalFilesCount);
        int progress = previousParts + partProgress;
        Intent intent = new Intent("com.mitavik.mobile.bcr.action.DOWNLOAD_PROGRESS")
            .putExtra("com.mitavik.mobile.bcr.DOWNLOAD_PROGRESS", progress)
            .setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private boolean initialize(Intent intent)
    {
        _languageKey = intent.getStringExtra("com.mitavik.mobile.bcr.DOWNLOAD_LANGUAGE");
        _pendingResult = intent.getParcelableExtra("com.mitavik.mobile.bcr.PENDING_RESULT");
        return _languageKey != null && _pendingResult != null;
    }

    private void sendSuccessResult()
    {
        ServiceHelper.sendResult(this, _pendingResult, Activity.RESULT_OK, null);
    }

    private void sendFailResult(IOException e)
    {
        // Only the exception's class name is sent, under the EXCEPTION extra.
        final Intent errorIntent = new Intent().putExtra("EXCEPTION", e.getClass().getName());
        ServiceHelper.sendResult(this, _pendingResult, Activity.RESULT_CANCELED, errorIntent);
    }

}
