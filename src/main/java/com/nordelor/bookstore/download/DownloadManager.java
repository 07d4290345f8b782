/*
 * Keeps one queue of download threads, backed by per-url records in DownloadDao, and lets at most
 * two of them run at once. addTask checks the stored record against the file on disk, queues a
 * DownloadTask and calls startPending. Each task calls removeTask when it finishes or fails, which
 * frees its slot and starts the next waiting task. Listeners registered on the manager are copied
 * onto every queued and later task. The status queries read the records and correct them when the
 * file on disk disagrees.
 */
package com.nordelor.bookstore.download;

import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DownloadManager {
    /**
     * Created lazily on the first getInstance call and shared by every task and caller.
     */
    private static DownloadManager instance = null;
    /**
     * The limit startPending checks against runningCount.
     */
    private static int maxThreadNum = 2;
    private List listeners;
    /**
     * Number of started tasks still in the queue; startPending raises it and removeTask lowers it.
     */
    private int runningCount = 0;
    private List tasks;

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    private DownloadManager() {
        this.tasks = new ArrayList();
        this.listeners = new ArrayList();
    }

    /**
     * Does nothing when a task for the url is already queued (matched ignoring case) or when there
     * is no storage root. The record columns read here follow the layout described at fillRecord.
     */
    public synchronized void addTask(String url, String name, String subDir, List taskListeners) {
        if (this.findTask(url) == null) {
            String fileName = this.buildFileName(url, name);
            DownloadDao dao = DownloadDao.getInstance();
            long startPos = 0L;
            long endPos = 0L;
            boolean canResume = false;
            String root = StorageUtils.getStorageRoot();
            if (root != null) {
                String dir = root + subDir;
                StorageUtils.createDir(dir);
                Cursor cursor = dao.queryByUrl(url);
                if (cursor.moveToNext()) {
                    startPos = (long) cursor.getInt(2);
                    endPos = (long) cursor.getInt(3);
                    int state = cursor.getInt(4);
                    String path = cursor.getString(5);
                    if (cursor.getInt(6) == 1) {
                        canResume = true;
                    }
                    File file = new File(path);
                    // Already finished and still on disk
                    if (state == 1 && file.exists()) {
                        cursor.close();
                        return;
                    }

                    // If the recorded file is gone, a fresh record is written. If the file exists
                    // but the server did not allow resuming, the partial file is deleted and the
                    // download restarts from byte 0. A resumable existing file keeps the stored
                    // positions, so the task asks only for the rest.
                    if (!file.exists()) {
                        dao.deleteByUrl(url);
                        dao.insertDownload(url, 0, dir + fileName);
                        startPos = 0L;
                        endPos = 0L;
                    } else if (!canResume) {
                        file.delete();
                        dao.updateStartPosAndState(url, 0, 0);
                        startPos = 0L;
                        endPos = 0L;
                    }
                } else {
                    // No record yet, so one is inserted with start position 0.
                    dao.insertDownload(url, 0, dir + this.buildFileName(url, fileName));
                }

                cursor.close();
                DownloadTask task = new DownloadTask(url, taskListeners, startPos, endPos, dao, dir, fileName);
                // Manager-wide listeners are attached before the task is queued, so they also
                // receive its onStart.
                if (this.listeners != null) {
                    for (DownloadListener listener : (List<DownloadListener>) this.listeners) {
                        task.addListener(listener);
                    }
                }

                this.tasks.add(task);
                this.startPending();
            }
        }

    }

    /**
     * Starts queued tasks whose state is still -1 (never run), in queue order, until two are
     * running. Example: with one task running and three waiting, only the first waiting task is
     * started.
     */
    public void startPending() {
        if (this.tasks != null && this.tasks.size() > 0 && this.runningCount < maxThreadNum) {
            int size = this.tasks.size();

            for (int index = 0; index < size; ++index) {
                DownloadTask task = (DownloadTask) this.tasks.get(index);
                if (task.getDownloadState() == -1 && this.runningCount < maxThreadNum) {
                    task.start();
                    ++this.runningCount;
                }
            }
        }

    }

    /**
     * Example: for url ".../books/story.epub" and name ".epub" the result is "story.epub". If the
     * url's last dot comes before its last slash, as in ".../get", a random UUID becomes the base
     * name. A name that does not start with a dot is kept as is. Tabs, newlines, carriage returns
     * and backspaces are then stripped.
     */
    public String buildFileName(String url, String name) {
        String result = name;
        // A bare extension is prefixed with the file name taken from the url
        if (name.startsWith(".")) {
            int start = url.lastIndexOf("/") + 1;
            int end = url.lastIndexOf(".");
            String baseName = end >= start ? url.substring(start, end) : null;
            if (baseName == null) {
                result = String.valueOf(UUID.randomUUID()) + name;
            } else {
                result = baseName + name;
            }
        }

        return result.replaceAll("[\t\n\r\b]", "");
    }

    /**
     * Setting the paused flag ends the task's read loop, and the task is dropped from the queue.
     * Its record keeps the position, so a later addTask resumes from it. An unknown url does
     * nothing.
     */
    public synchronized void pauseTask(String url) {
        int size = this.tasks.size();

        for (int index = 0; index < size; ++index) {
            DownloadTask task = (DownloadTask) this.tasks.get(index);
            if (task.getKey().equals(url)) {
                task.setPaused(true);
                this.removeTask(url);
                return;
            }
        }

    }

    /**
     * Bytes written so far by the queued task for the url, or -1 when none is queued; records of
     * paused or finished downloads are not read.
     */
    public synchronized long getDownloadedSize(String url) {
        for (DownloadTask task : (List<DownloadTask>) this.tasks) {
            if (task.getKey().equals(url)) {
                return task.getPosition();
            }
        }

        return -1L;
    }

    public int getStatus(String url) {
        return this.resolveStatus(this.queryRecord(url));
    }

    /**
     * Maps a record to a display status. A queued task for its url gives 0. A missing file resets
     * the record and gives -1. Otherwise record state 1 gives 2, state 0 gives 1 and anything else
     * gives 3. Example: a record in state 1 whose file exists yields 2. A null item yields -1. The
     * chosen value is also stored in the item.
     */
    private synchronized int resolveStatus(DownloadItem item) {
        if (item != null) {
            int size = this.tasks.size();

            for (int index = 0; index < size; ++index) {
                if (((DownloadTask) this.tasks.get(index)).getKey().equals(item.getUrl())) {
                    return 0;
                }
            }

            DownloadDao dao = DownloadDao.getInstance();
            String path = item.getFileUrl();
            if (path != null && !new File(path).exists()) {
                dao.updateStartPosAndState(item.getUrl(), 0L, 0);
                item.setState(-1);
                return -1;
            }

            // The record's state column is held in the item's priority field; see fillRecord.
            int recordState = item.getPriority();
            int status;
            if (recordState == 1) {
                status = 2;
            } else if (recordState == 0) {
                status = 1;
            } else {
                status = 3;
            }

            item.setState(status);
            return status;
        } else {
            return -1;
        }
    }

    /**
     * Returns the stored file path (column 5) of the url's record, or null when there is none.
     */
    public String getFilePath(String url, Context context) {
        Cursor cursor = DownloadDao.getInstance().queryByUrl(url);
        String path = null;
        if (cursor.moveToNext()) {
            path = cursor.getString(5);
        }

        cursor.close();
        return path;
    }

    /**
     * Matches ignoring case, unlike the other lookups, which use equals; when several tasks match,
     * the last one is returned.
     */
    private DownloadTask findTask(String url) {
        DownloadTask found = null;
        for (DownloadTask task : (List<DownloadTask>) this.tasks) {
            if (task.getKey().equalsIgnoreCase(url)) {
                found = task;
            }
        }

        return found;
    }

    /**
     * Added to every queued task now and kept for tasks added later; DownloadTask.addListener
     * skips a listener it already holds.
     */
    public void addListener(DownloadListener listener) {
        for (DownloadTask task : (List<DownloadTask>) this.tasks) {
            task.addListener(listener);
        }

        this.listeners.add(listener);
    }

    public synchronized long getTotalSize(String url) {
        for (DownloadTask task : (List<DownloadTask>) this.tasks) {
            if (task.getKey().equals(url)) {
                return task.getContentLength();
            }
        }

        return -1L;
    }

    /**
     * A queued task is paused and dequeued, and both its record and its file are removed; the
     * method then returns true. Without a queued task only the record is deleted, the file stays,
     * and the dao's result is returned.
     */
    public synchronized boolean deleteTask(String url) {
        int size = this.tasks.size();

        for (int index = 0; index < size; ++index) {
            DownloadTask task = (DownloadTask) this.tasks.get(index);
            if (task.getKey().equals(url)) {
                task.setPaused(true);
                this.removeTask(url);
                task.removeRecord();
                task.deleteFile();
                return true;
            }
        }

        return DownloadDao.getInstance().deleteByUrl(url);
    }

    /**
     * A task whose thread has left the NEW state was counted in runningCount, so its slot is
     * released before startPending fills it. Its listener list is cleared so it notifies no one
     * afterwards.
     */
    public synchronized void removeTask(String url) {
        int size = this.tasks.size();

        for (int index = 0; index < size; ++index) {
            DownloadTask task = (DownloadTask) this.tasks.get(index);
            if (task.getKey().equals(url)) {
                this.tasks.remove(index);
                task.getListeners().clear();
                if (task.getState() != Thread.State.NEW) {
                    --this.runningCount;
                }
                this.startPending();
                break;
            }
        }
    }

    /**
     * Removes only the database record; any queued task and its file are left as they are.
     */
    public boolean deleteRecord(String url) {
        return DownloadDao.getInstance().deleteByUrl(url);
    }

    /**
     * Builds an item from the url's first record, or returns null when there is none.
     */
    public DownloadItem queryRecord(String url) {
        Cursor cursor = DownloadDao.getInstance().queryByUrl(url);
        DownloadItem item = null;
        if (cursor.moveToNext()) {
            item = new DownloadItem();
            this.fillRecord(cursor, item);
        }

        cursor.close();
        return item;
    }

    /**
     * Collects the records whose state equals status, after checking each one against its file. An
     * existing file's length becomes the stored start position. On mounted storage, a missing file
     * resets the record to state 0 at position 0, except for records in state -1; when status is
     * 1, records that were in state 1 are left out. While storage is unmounted the record is
     * skipped. Example: a finished record (state 1) whose file is missing is reset to 0, so it
     * appears for status 0 but not for status 1.
     */
    public List getTasksByStatus(int status) {
        DownloadDao dao = DownloadDao.getInstance();
        Cursor cursor = dao.queryAll();
        List result = new ArrayList();

        while (cursor.moveToNext()) {
            boolean include = true;
            DownloadItem item = new DownloadItem();
            this.fillRecord(cursor, item);
            int recordState = item.getPriority();
            String path = item.getFileUrl();
            File file = new File(path);
            if (file.isFile() && file.exists()) {
                long length = file.length();
                if (length != item.getStartPos()) {
                    item.setStartPos(length);
                    dao.updateStartPosAndState(item.getUrl(), length, item.getPriority());
                }
            } else if (StorageUtils.isStorageMounted()) {
                if (status == 1 && recordState == 1) {
                    include = false;
                }

                // The file is gone: reset the record so it can be downloaded again
                if (recordState != -1) {
                    recordState = 0;
                    item.setStartPos(0L);
                    item.setPriority(0);
                    dao.updateStartPosAndState(item.getUrl(), 0L, 0);
                }
            } else {
                include = false;
            }

            // && binds tighter than ||, so records in state -1 are added for status 0 even when
            // include is false.
            if (include && recordState == status || status == 0 && recordState == -1) {
                this.resolveStatus(item);
                result.add(item);
            }
        }

        cursor.close();
        return result;
    }

    /**
     * Column order of a record: type, url, start position, end position, state (stored as
     * priority), file path, resumable flag.
     */
    protected void fillRecord(Cursor cursor, DownloadItem item) {
        item.setType(cursor.getInt(0));
        item.setUrl(cursor.getString(1));
        item.setStartPos((long) cursor.getInt(2));
        item.setEndPos((long) cursor.getInt(3));
        item.setPriority(cursor.getInt(4));
        item.setFileUrl(cursor.getString(5));
        item.setCanResumeByState(cursor.getInt(6));
    }
}
