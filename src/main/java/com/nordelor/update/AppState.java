/*
 * Checks the server for a newer app version and sends a once-a-day usage report, then decides from
 * the server's answer which dialog, if any, to show. A singleton builds each request URL and puts
 * a RequestTask on its TaskQueue, naming itself as the listener. HttpRequestTask later calls back
 * onTaskFinished or onNetworkStatus. Version answers (types 0 and 2) are parsed into the static
 * update fields and then handled by update mode. The start-up check (type 0) can lead into
 * sendDailyReport, which posts an encrypted record as type 1 and uses
 * ReaderSettings.lastReportDate to limit itself to one report per day.
 */
package com.nordelor.update;

import android.content.Context;
import android.os.Build;

import com.nordelor.book.anzhuomianfeixiaoshuo.R;
import com.nordelor.book.env.ReaderSettings;
import com.nordelor.cbbook.MyBookActivity;
import com.nordelor.util2.DeviceUtils;
import com.nordelor.util2.XorCipher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class AppState implements TaskListener
{
    private static AppState instance;
    /**
     * Set from the first character of the version response. It starts at 3, the up-to-date case,
     * and keeps its previous value whenever a response's mode cannot be parsed.
     */
    public static int updateMode = 3;
    /**
     * These five fields are filled by parseUpdateInfo in response order. They are static, so each
     * new response overwrites the last one.
     */
    public static String updateMessage = null;
    public static String latestVersion = null;
    public static String updateNotes = null;
    public static String updateUrl = null;
    public static String updateExtra = null;
    /**
     * Base URL of the update server ("http://host:port"), from the system property
     * update.server; the version check and the daily report go to paths under it.
     */
    public static String serverUrl = System.getProperty("update.server", "");
    public static final String REPORT_PATH = "/book30/dxinterface/report.jsp";
    /**
     * Created once, in the private constructor, and shared by every request this class sends.
     */
    private TaskQueue taskQueue = null;

    /**
     * The instance is created on the first call. Every RequestTask built in addRequest names this
     * same instance as its listener.
     */
    public static AppState getInstance()
    {
        if (instance == null)
            instance = new AppState();
        return instance;
    }

    private AppState()
    {
        taskQueue = new TaskQueue();
    }

    @Override
    public void onNetworkStatus(HttpRequestTask requestTask, int networkStatus)
    {
        // The networkStatus value is not read: only the request type decides the reaction. A
        // failed start-up check still goes on to try the daily report.
        if (requestTask.task.requestType == 0)
        {
            AppState.getInstance().sendDailyReport();
        } else if (requestTask.task.requestType == 2)
        {
            Context context = MyBookActivity.getInstance();
            if (context != null)
            {
                MyBookActivity.mainScreen.showTip(context.getString(R.string.net_failed), context.getString(R.string.enter), "", -1, -1,
                        null);
            }
        } else if (requestTask.task.requestType == 1)
        {
            // Any real date differs from "no_net", so the date check in sendDailyReport passes
            // again and a later call the same day resends the report.
            ReaderSettings.lastReportDate = "no_net";
        }
    }

    @Override
    public void onTaskFinished(HttpRequestTask requestTask)
    {
        // Report responses (type 1) fall through, so their body is never read.
        if (requestTask.task.requestType == 0 ||
                requestTask.task.requestType == 2)
        {
            // This must run before the switch, because the switch reads updateMode, updateMessage
            // and updateUrl from it.
            parseUpdateInfo(requestTask);
            Context context = MyBookActivity.getInstance();

            // When no activity is alive, the parsed values stay in the static fields but no dialog
            // appears and no report is sent.
            if (context != null)
            {
                // Modes not listed (for example 4) do nothing. Modes 0, 1 and 5 do not lead to a
                // daily report.
                switch (updateMode)
                {
                    case 0:
                        break;
                    case 1:
                        // Forced update: only the start-up check stores the URL. Both request
                        // types set forceUpdate and show the same tip.
                        if (requestTask.task.requestType == 0)
                        {
                            ReaderSettings.lastUpdateUrl = updateUrl;
                            ReaderSettings.forceUpdate = true;
                            MyBookActivity.mainScreen.showTip(updateMessage, context.getString(R.string.enter),
                                    context.getString(R.string.menu_exit), 6, 3, null);
                        } else
                        {
                            ReaderSettings.forceUpdate = true;
                            MyBookActivity.mainScreen.showTip(updateMessage, context.getString(R.string.enter),
                                    context.getString(R.string.menu_exit), 6, 3, null);
                        }
                        break;
                    case 3:
                        // Up to date: at start-up the report follows directly, while a manual
                        // check tells the user there is nothing new.
                        if (requestTask.task.requestType == 0)
                        {
                            AppState.getInstance().sendDailyReport();
                        } else if (requestTask.task.requestType == 2)
                        {
                            MyBookActivity.mainScreen.showTip(context.getString(R.string.version_uptodate),
                                    context.getString(R.string.enter), context.getString(R.string.cancel), -1, -1, null);
                        }
                        break;
                    case 5:
                        MyBookActivity.mainScreen.showTip(updateMessage, context.getString(R.string.enter), "", -1, -1, null);
                        break;
                    case 2:
                        // Optional update: at start-up each distinct URL prompts only once, and a
                        // URL already in lastUpdateUrl skips straight to the report. A manual
                        // check always prompts.
                        if (requestTask.task.requestType == 0)
                        {
                            if (updateUrl.equals(ReaderSettings.lastUpdateUrl))
                            {
                                AppState.getInstance().sendDailyReport();
                            } else
                            {
                                ReaderSettings.lastUpdateUrl = updateUrl;
                                MyBookActivity.mainScreen.showTip(updateMessage, context.getString(R.string.enter),
                                        context.getString(R.string.cancel), 7, -1, null);
                            }
                        } else
                        {
                            MyBookActivity.mainScreen.showTip(updateMessage, context.getString(R.string.enter),
                                    context.getString(R.string.cancel), 7, -1, null);
                        }
                        break;
                }
            }
        }
    }

    // The response holds fields separated by "|||"; the first character is the update mode.
    public void parseUpdateInfo(HttpRequestTask requestTask)
    {
        try
        {
            // readAll puts a space in place of each line break, so real line breaks in the message
            // come only from the escaped "\n" sequences.
            String dataStr = readAll(requestTask.responseStream);
            // escaped "\n" in the server's text stands for a line break
            dataStr = dataStr.replace("\\n", "\n");
            int start = 0;
            int end = 3;
            int startTmp = dataStr.indexOf("|||", 0);
            start = startTmp + end;
            if (start != -1 && start > 0)
            {
                // Only one character is parsed, so the mode is a single digit. A non-digit throws
                // NumberFormatException before any field below is assigned, so all fields keep
                // their old values.
                String updateMode_1 = dataStr.substring(0, 1);
                updateMode = Integer.parseInt(updateMode_1);
            }

            // Each block reads from the end of the previous field to the next "|||", then moves
            // past its three characters.
            startTmp = dataStr.indexOf("|||", start);
            end = startTmp;
            startTmp = end + 3;
            updateMessage = dataStr.substring(start, end);
            end = startTmp;

            startTmp = dataStr.indexOf("|||", end);
            start = end;
            end = startTmp;
            startTmp = end + 3;
            latestVersion = dataStr.substring(start, end);
            end = startTmp;

            startTmp = dataStr.indexOf("|||", end);
            start = end;
            end = startTmp;
            startTmp = end + 3;
            updateNotes = dataStr.substring(start, end);
            end = startTmp;

            startTmp = dataStr.indexOf("|||", end);
            start = end;
            end = startTmp;
            startTmp = end + 3;
            updateUrl = dataStr.substring(start, end);
            end = startTmp;
            // The rest of the text, including the space readAll added after the last line.
            updateExtra = dataStr.substring(end);
            // The message is cut at "@@@" only when the marker comes after its first character.
            // For example, "Hi@@@x" becomes "Hi".
            if (updateMessage.indexOf("@@@") > 0)
            {
                if (updateMessage.indexOf("@@@") > 0)
                    updateMessage = updateMessage.substring(0, updateMessage.indexOf("@@@"));
                else
                    updateMessage = updateMessage.substring(0);
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The stream is decoded with the platform default charset, and a space is appended after each
     * line. The stream is closed even when reading fails, and the text read so far is returned.
     */
    public String readAll(InputStream inputStream)
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder builder = new StringBuilder();

        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                builder.append(line + " ");
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        } finally
        {
            try
            {
                inputStream.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }

    /**
     * A manual check (type 2): both its result and a network failure are shown through tip
     * dialogs.
     */
    public void checkVersion()
    {
        requestVersion((byte) 2);
    }

    /**
     * The start-up check: its answer leads to the daily report (or to the update dialog).
     */
    public void checkVersionAtStart()
    {
        requestVersion((byte) 0);
    }

    /**
     * Example URL: serverUrl + "/book30/dxinterface/valver.jsp?proID=" + the language code +
     * "&version=1.4". Having no body, the request is sent as a GET.
     */
    private void requestVersion(byte requestType)
    {
        // Ask the server for the current version information
        ReaderSettings.buildNumber = DeviceUtils.getLanguageCode();
        String url;
        String request = serverUrl + "/book30/dxinterface/valver.jsp";
        StringBuffer buffer = new StringBuffer();
        buffer.append(request);
        buffer.append("?proID=");
        buffer.append(ReaderSettings.buildNumber);
        buffer.append("&version=");
        buffer.append("1.4");
        url = buffer.toString();
        submitRequest(url, requestType);
    }

    /**
     * Reports are keyed on the calendar-day string, so a second call on the same day sends
     * nothing.
     */
    public void sendDailyReport()
    {
        // Send the encrypted report once per calendar day
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd   hh:mm:ss");
        // The first ten characters of this pattern are the yyyy-MM-dd part, so the 12-hour time is
        // dropped and only the day is compared.
        String date = dateFormat.format(currentDate).substring(0, 10);
        if (MyBookActivity.instance != null)
        {
            String osVersion = Build.VERSION.RELEASE;
            String channelID = MyBookActivity.instance.getString(R.string.channelID);
            if (date != null && !date.equals(ReaderSettings.lastReportDate))
            {
                ReaderSettings.buildNumber = DeviceUtils.getLanguageCode();
                // The date is stored before the request is sent. On failure, onNetworkStatus
                // replaces it with "no_net" so the report is tried again.
                ReaderSettings.lastReportDate = date;
                // The device id is fetched only when it is null or empty, and is then kept in
                // ReaderSettings.
                if (ReaderSettings.deviceId == null || ReaderSettings.deviceId.equals(""))
                {
                    ReaderSettings.deviceId = DeviceUtils.getDeviceId(MyBookActivity.instance);
                }

                String content = "";
                String os = "android";
                String model = Build.MODEL;
                String proID = "217";

                // Ten fields joined by "||": date, device id, empty content, "android", OS
                // version, model, channel, product id, reportExtra, and an empty last field.
                String report = new StringBuffer().append(ReaderSettings.lastReportDate)
                        .append("||").append(ReaderSettings.deviceId)
                        .append("||").append(content).append("||").append(os).append("||").append(osVersion).append("||").append(model)
                        .append("||")
                        .append(channelID).append("||").append(proID).append("||").append(ReaderSettings.reportExtra).append("||")
                        .append(String.valueOf("")).toString();
                report = XorCipher.encryptString(report, "REPORT_KEY_PLACEHOLDER");
                // getBytes uses the default charset. The non-null body makes HttpRequestTask send
                // a POST, and onTaskFinished ignores the reply for type 1.
                sendRequest(serverUrl + REPORT_PATH, (byte) 1, report.getBytes());
            }
        }
    }

    /**
     * A null body makes HttpRequestTask send a GET.
     */
    private void submitRequest(String url, byte requestType)
    {
        addRequest(url, requestType, null);
    }

    public void sendRequest(String url, byte requestType, byte[] data)
    {
        addRequest(url, requestType, data);
    }

    public void addRequest(String url, byte requestType, byte[] requestBytes)
    {
        RequestTask task = new RequestTask(url, requestType, requestBytes, AppState.getInstance());
        taskQueue.enqueue(task);
    }
}
