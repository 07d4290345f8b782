/*
 * Downloads one url on its own thread into directory + fileName and resumes from the byte position
 * stored in DownloadDao by sending an HTTP Range request. run opens the connection and lets
 * prepareFile choose between resuming and restarting. It then copies the body in 10240-byte
 * chunks, saving the position and notifying listeners after each chunk. The paused flag, set by
 * DownloadManager from another thread, ends the loop early. On completion, on a short file and on
 * any exception, the task reports to its listeners and calls DownloadManager.removeTask to free
 * its slot.
 */
package com.nordelor.bookstore.download;

import android.database.Cursor;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadTask extends Thread {
    private HttpURLConnection connection;
    private DownloadDao database;
    private String directory;
    private String fileName;
    /**
     * volatile because setPaused is called from other threads while run reads the flag in its
     * loop.
     */
    private volatile boolean paused;
    private URL url;
    /**
     * Content-Length of the latest response; HttpURLConnection gives -1 when the server sent none.
     */
    private long contentLength;
    private List listeners;
    private File file = null;
    private String key;
    /**
     * Task progress: -1 not started, 0 running, 1 paused, 2 finished, 3 failed. This is separate
     * from Thread.getState, which DownloadManager.removeTask uses.
     */
    private int state = -1;
    /**
     * Bytes already in the file; the Range request starts here, and the value follows the file
     * length as chunks are written.
     */
    private long position = 0L;
    /**
     * Expected full size; 0 means not yet known, so run fills it from the first response.
     */
    private long totalLength = 0L;


    public DownloadTask(String key, List listeners, long position, long totalLength, DownloadDao database, String directory, String fileName) {
        this.database = database;
        this.position = position;
        this.totalLength = totalLength;
        this.listeners = listeners;
        this.key = key;
        this.fileName = fileName;
        this.directory = directory;
    }

    public int getDownloadState() {
        return this.state;
    }

    private void setState(int state) {
        this.state = state;
    }

    public List getListeners() {
        return this.listeners;
    }

    public String getKey() {
        return this.key;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void run() {
        RandomAccessFile output = null;
        InputStream input = null;

        try {
            this.setState(0);
            int size = this.listeners.size();

            for (int index = 0; index < size; ++index) {
                ((DownloadListener) this.listeners.get(index)).onStart();
            }

            this.url = new URL(this.key);
            this.openConnection();
            int responseCode = this.connection.getResponseCode();
            // A false result means the file was reset to position 0, so the new connection asks
            // for bytes=0-.
            if (!this.prepareFile(responseCode)) {
                // Not resuming: reconnect so the range starts from the beginning
                this.connection.disconnect();
                this.openConnection();
            }

            // When totalLength is still 0 (a first download), the response length is taken as the
            // full size and stored together with the format code. A resumed 206 response counts
            // only the remaining bytes, so a total stored earlier is kept.
            this.contentLength = (long) this.connection.getContentLength();
            if (this.totalLength == 0L) {
                this.database.updateEndPos(this.key, this.contentLength);
                int type = this.getFormatCode(this.fileName);
                this.database.updateType(this.key, type);
                this.totalLength = this.contentLength;
            }

            output = new RandomAccessFile(this.file, "rw");
            // Writing starts at position, so bytes written earlier stay in place when resuming.
            output.seek(this.position);
            if (responseCode != 200 && responseCode != 206) {
                output.close();
                this.connection.disconnect();
            }

            input = this.connection.getInputStream();
            byte[] buffer = new byte[10240];

            // When position is already at totalLength, no bytes are read and the length check
            // below marks the task finished. A negative length (no Content-Length sent) is
            // unknown: the body is then read to its end.
            boolean lengthKnown = this.totalLength >= 0L;
            if (this.position < this.totalLength || !lengthKnown) {
                while (true) {
                    int read = input.read(buffer);
                    // The loop ends at end of stream, on pause, or once position reaches a known
                    // totalLength.
                    if (read != -1 && !this.paused && (this.position < this.totalLength || !lengthKnown)) {
                        if (this.file.exists()) {
                            output.write(buffer, 0, read);
                            // position is taken from the file length rather than summed, so it
                            // always matches what is on disk.
                            this.position = output.length();
                            this.database.updateStartPosAndState(this.key, this.position, 0);
                            size = this.listeners.size();

                            for (int index = 0; index < size; ++index) {
                                ((DownloadListener) this.listeners.get(index)).onProgress(this.position,
                                        this.totalLength == 0L ? this.contentLength : this.totalLength);
                            }
                            continue;
                        }

                        // The target file was removed while downloading
                        this.file.delete();
                        this.database.updateStartPosAndState(this.key, 0L, 0);
                        this.setState(3);
                        size = this.listeners.size();

                        for (int index = 0; index < size; ++index) {
                            ((DownloadListener) this.listeners.get(index)).onError(this.key);
                        }

                        DownloadManager.getInstance().removeTask(this.key);
                        return;
                    }

                    // After a pause the record keeps its position for resuming. removeTask is not
                    // called here because DownloadManager.pauseTask has already dequeued the task.
                    if (this.paused) {
                        size = this.listeners.size();

                        for (int index = 0; index < size; ++index) {
                            ((DownloadListener) this.listeners.get(index)).onFileProgress(this.key, this.position, this.contentLength);
                        }

                        this.setState(1);
                    }
                    break;
                }
            }

            if (!this.paused) {
                // A file shorter than the expected total is discarded and its record reset with
                // state -1. Example: totalLength 500000 with 320000 bytes written at end of stream
                // reports an error. With totalLength -1 (unknown) this check never fails.
                if (output.length() < this.totalLength) {
                    this.file.delete();
                    this.database.updateStartPosAndState(this.key, 0L, -1);
                    this.setState(3);
                    size = this.listeners.size();

                    for (int index = 0; index < size; ++index) {
                        ((DownloadListener) this.listeners.get(index)).onError(this.key);
                    }
                } else {
                    this.setState(2);
                    // Record state 1 marks the download as finished; DownloadManager.addTask then
                    // skips the url while the file exists.
                    this.database.updateState(this.key, 1);
                    size = this.listeners.size();

                    for (int index = 0; index < size; ++index) {
                        ((DownloadListener) this.listeners.get(index)).onFileAdded(this.file.getPath(), "", this.position, this.key);
                    }
                }

                DownloadManager.getInstance().removeTask(this.key);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a malformed URL or a network failure, marks the record -1 and
            // frees the task's slot.
            this.setState(3);
            this.database.updateState(this.key, -1);
            int size = this.listeners.size();

            for (int index = 0; index < size; ++index) {
                ((DownloadListener) this.listeners.get(index)).onError(this.key);
            }

            DownloadManager.getInstance().removeTask(this.key);
        } finally {
            try {
                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (this.connection != null) {
                this.connection.disconnect();
            }
        }

    }

    private void openConnection() throws IOException {
        this.connection = (HttpURLConnection) this.url.openConnection();
        this.setHeaders(this.connection);
        this.connection.setConnectTimeout(60000);
        this.connection.setReadTimeout(60000);
        // Both timeouts are 60 seconds. The Range header asks for everything from position:
        // position 5000 sends bytes=5000-, and position 0 asks for the whole file.
        this.connection.setRequestProperty("Range", "bytes=" + Math.max(0L, this.position) + "-");
        this.connection.setAllowUserInteraction(true);
    }

    // Returns true when the existing file is kept and the download resumes from it
    private boolean prepareFile(int responseCode) throws IOException {
        boolean resume = false;
        this.file = new File(this.directory + this.fileName);
        boolean canResume = this.canResume(this.key);
        // A 200 means the server ignored the Range and a 206 means it honoured it; the record's
        // resumable flag is updated to match, except that a 200 leaves an already resumable record
        // unchanged.
        if (responseCode == 200 && !canResume) {
            this.database.updateCanResume(this.key, false);
        } else if (responseCode == 206) {
            this.database.updateCanResume(this.key, true);
        }

        // A missing file starts from 0. A full 200 body over an existing file replaces it.
        // Otherwise the existing bytes are kept and the transfer continues after them.
        if (!this.file.exists()) {
            this.contentLength = (long) this.connection.getContentLength();
            this.position = 0L;
            this.file.createNewFile();
        } else if (responseCode == 200) {
            this.position = 0L;
            this.file.delete();
            this.file.createNewFile();
        } else {
            resume = true;
        }

        return resume;
    }

    private void setHeaders(URLConnection connection) {
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.3) Gecko/2008092510 Ubuntu/8.04 (hardy) Firefox/3.0.3");
        connection.setRequestProperty("GET", "/down.zip HTTP/1.1");
        connection.setRequestProperty("Accept", "image/gif,image/x-xbitmap,application/msword,*/*");
        connection.setRequestProperty("Connection", "Keep-Alive");
    }

    /**
     * Maps the extension after the last dot, ignoring case: epub 1, pdf 2, fb2 3, txt 5, and
     * anything else or no dot -1. Example: "novel.FB2" gives 3.
     */
    private int getFormatCode(String name) {
        int code = -1;
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex != -1) {
            String extension = name.substring(dotIndex + 1);
            if (extension.equalsIgnoreCase("epub")) {
                code = 1;
            } else if (extension.equalsIgnoreCase("fb2")) {
                code = 3;
            } else if (extension.equalsIgnoreCase("pdf")) {
                code = 2;
            } else if (extension.equalsIgnoreCase("txt")) {
                code = 5;
            }
        }

        return code;
    }

    /**
     * Returns false without adding when an equal listener is already present.
     */
    public boolean addListener(DownloadListener listener) {
        for (DownloadListener existing : (List<DownloadListener>) this.listeners) {
            if (existing.equals(listener)) {
                return false;
            }
        }

        this.listeners.add(listener);
        return true;
    }

    public long getContentLength() {
        return this.contentLength;
    }

    public long getPosition() {
        return this.position;
    }

    public void removeRecord() {
        this.database.deleteByUrl(this.key);
    }

    /**
     * Removes the target only when it is a regular file.
     */
    public void deleteFile() {
        File target = new File(this.directory + this.fileName);
        if (target.isFile() && target.exists()) {
            target.delete();
        }

    }

    /**
     * True only when a record exists and its column 6 flag equals 1.
     */
    private boolean canResume(String url) {
        boolean resumable = true;
        Cursor cursor = this.database.queryByUrl(url);
        if (cursor.moveToNext() && cursor.getInt(6) == 1) {
            Log.v("download", "canResume");
        } else {
            resumable = false;
        }

        cursor.close();
        return resumable;
    }
}
