package com.nordelor.update;

import java.util.ArrayList;

public class TaskQueue
{
    private static ArrayList pendingTasks;
    public static int networkType;
    static int runningCount;
    public static RequestTask currentTask;

    static
    {
        pendingTasks = new ArrayList(3);
    }

    public static void startNext()
    {
        if (pendingTasks.size() > 0 && runningCount < 3)
        {
            RequestTask ht = null;
            try
            {
                ht = (RequestTask) pendingTasks.remove(0);
            }
            catch (IndexOutOfBoundsException e)
            {
                ht = null;
            }
            currentTask = ht;
            RequestThread th = new RequestThread(new HttpRequestTask(ht));
            th.start();
            runningCount += 1;
        }
    }

    public static void taskFinished()
    {
        runningCount -= 1;
        if (runningCount < 0)
            runningCount = 0;
    }

    public void enqueue(RequestTask rt)
    {
        if (!isQueued(rt))
        {
            pendingTasks.add(rt);
            startNext();
        }
    }

    public boolean isQueued(RequestTask rt)
    {

        boolean queued = false;
        for (int i = 0; i < pendingTasks.size(); i++)
        {
            if (((RequestTask) pendingTasks.get(i)).url.equals(rt.url))
            {
                queued = true;
                break;
            }
        }
        return queued;
    }
}
