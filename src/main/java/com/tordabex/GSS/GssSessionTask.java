/*
 * Runs one long-lived background worker that takes queued HTTP tasks one at a time, fetches each
 * URL with a shared Apache HttpClient, and hands the raw response bytes to the task. Each request
 * method builds a URL through GssConfig, wraps it in a task of the matching type, enqueues it and
 * returns it at once. The worker later fills the task's buffer and calls its success() or fail()
 * on the worker thread. Callers and the worker share the queue, so every access to it locks the
 * instance. getInstance() creates and starts the one worker on first use.
 */
package com.tordabex.GSS;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.tordabex.GSS.GssTask.GssFacilityInfoTask;
import com.tordabex.GSS.GssTask.GssOutageTask;
import com.tordabex.GSS.GssTask.GssPurgeTask;
import com.tordabex.GSS.GssTask.GssSelectObjectsTask;
import com.tordabex.HttpManager.HttpTask;
import com.tordabex.Util.LOG;
import com.tordabex.Util.StreamUtil;
import com.tordabex.Util.Utility;
import com.tordabex.map.tool.TrailTool;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class GssSessionTask extends AsyncTask<Void, Void, Void> {
    final static String LogTag = GssSessionTask.class.getName();
    /**
     * Shared by every request. Only renewClient() replaces it, and it shuts down the old client's
     * connection manager first.
     */
    HttpClient client;
    /**
     * FIFO of pending tasks. LinkedList isn't thread-safe, so it is touched only while holding the
     * lock on this.
     */
    Queue<HttpTask> queue = new LinkedList<HttpTask>();

    //////////////////////////////////////////////////////////////////////
    // Singleton Pattern
    //////////////////////////////////////////////////////////////////////
    static private GssSessionTask instance;
    /**
     * Locking on the class makes the null check and the creation one step, so two callers racing
     * on first use can't create and start two workers.
     */
    static public GssSessionTask getInstance(){
        synchronized (GssSessionTask.class) {
            if(instance == null){
                instance = new GssSessionTask();
                // On the pool: this worker never ends, and execute() would hold the serial
                // executor that every other AsyncTask (Naver tiles, search, portal) waits on.
                instance.executeOnExecutor(THREAD_POOL_EXECUTOR, null, null, null);
            }
        }
        return instance;
    }
    /**
     * Private, so getInstance() is the only way to get one, and the client already exists before
     * executeOnExecutor starts the worker.
     */
    private GssSessionTask(){
        renewClient();
    }
    //////////////////////////////////////////////////////////////////////


    /*================================================================================
	 * Thread->URL Handling
	 ================================================================================*/
    public void add(HttpTask task){
        synchronized(this){
            // Tasks run in the order added. The same task can be queued twice, and then it runs
            // twice.
            queue.offer(task);
        }
    }

    synchronized
    public void renewClient(){
        if(client != null)
            client.getConnectionManager().shutdown();

        client = new DefaultHttpClient();
        client.getConnectionManager().closeExpiredConnections();
        // Socket read timeout of 180000 ms, i.e. three minutes without data before a read fails.
        // No connect timeout is set here.
        HttpConnectionParams.setSoTimeout(client.getParams(), 180000);
    }

    public void removeAll(){
        synchronized(this){
            // Drops only tasks still waiting: one the worker already popped still runs. Dropped
            // tasks get neither success() nor fail().
            queue.clear();
        }
    }

    protected int urlCount(){
        synchronized(this){
            return queue.size();
        }
    }

    protected HttpTask pop(){
        synchronized(this){
            // Returns null on an empty queue instead of blocking, so the worker loop keeps polling
            // until a task arrives.
            return (queue.size() != 0) ? queue.poll() : null;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        try{
            // Apart from an exception escaping doHandleUrl, only cancellation ends this loop. One
            // task finishes before the next is popped, so requests never overlap.
            while(!isCancelled()){
                HttpTask task = pop();
                if(task != null){
                    doHandleUrl(task);
                }
            }
            return null;
        }finally{
            Log.e("SONG", "스레드를 종료함");
            LOG.d("Gss Session Thread", "스레드를 종료함");
        }
    }

    private void doHandleUrl(HttpTask task) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        // Set only once the whole body is copied, so the finally block calls fail() for an
        // exception at any earlier step, including a missing entity.
        boolean succeeded = false;

        try {
            LOG.i(LogTag, task.getURL());

			HttpGet get = new HttpGet(task.getURL());

			// Runs synchronously on the worker thread. A non-2xx status doesn't throw here, so an
			// error page's body still reaches the task.
			HttpResponse response = client.execute(get);
			
			is = response.getEntity().getContent();
			baos = new ByteArrayOutputStream();
			StreamUtil.copy(is, baos);
			task.setBuffer(baos.toByteArray());

            // Decodes with the platform default charset, only for the log.
            LOG.i(LogTag, new String(task.getBuffer()));

            succeeded = true;
        } catch (Exception ex) {
            LOG.e("GssSessionTask", Utility.getMessage(ex));
            // The finally block still runs after this return: it closes the streams and calls
            // fail(), and success() below is skipped.
            return;
        } finally {
            Log.e("SONG", "http요청을 완료함");

            StreamUtil.closeStream(is);
            StreamUtil.closeStream(baos);

            // the task is told of failure only after its streams are closed
            if (!succeeded)
                task.fail();
        }

        // Reached only when nothing threw. It sits outside the try, so an exception from success()
        // isn't turned into fail() and propagates out of doHandleUrl.
        task.success();
    }

    //===================================================================================
    // 시설물 정보를 요청한다.
    //===================================================================================
    public GssFacilityInfoTask requestFacilityInfo(TrailTool areaTool
            , Handler ui_handler, Object sender, Object tag) throws Exception {
        //------------------------------------------------------------------
        //Url 생성
        //------------------------------------------------------------------
        String strUrl =  GssConfig.getFacilityInfoUrl(areaTool);

        System.out.println("requestFacilityInfo url : " + strUrl);

        GssFacilityInfoTask task
                = new GssFacilityInfoTask(strUrl, ui_handler, sender, tag);

        // This only queues the task. The request runs later on the worker, so facList on the
        // returned task is still null here.
        add(task);

        return task;
    }

    public GssFacilityInfoTask requestFacilityInfoWithOverlay(TrailTool areaTool
            , Handler ui_handler, Object sender, Object tag) throws Exception {
        //------------------------------------------------------------------
        //Url 생성
        //------------------------------------------------------------------
        String strUrl =  GssConfig.getFacilityInfoUrlWithOverlay(areaTool);

        GssFacilityInfoTask task = new GssFacilityInfoTask(strUrl,ui_handler,sender,tag);

        add(task);

        return task;
    }

    /**
     * A query's response parses like facility info, so a GssFacilityInfoTask carries it. start and
     * limit go to GssConfig unchanged.
     */
    public GssFacilityInfoTask requestQuery(String tableName,String condition, int start,int limit, Handler ui_handler, Object sender, Object tag) throws Exception{
        //------------------------------------------------------------------
        //Url 생성
        //------------------------------------------------------------------
        String strQueryUrl =  GssConfig.getQueryUrl(tableName,condition,start,limit);

        Log.e("SONG", "GSSSessionTask : url = " + strQueryUrl);

        GssFacilityInfoTask task = new GssFacilityInfoTask(strQueryUrl,ui_handler,sender,tag);

        add(task);

        return task;
    }

    public GssSelectObjectsTask requestSelectObjects(String mapName,String objects, Handler ui_handler, Object sender, Object tag){

        String strSelectObjectsUrl = GssConfig.selectObjects(mapName,objects);

        GssSelectObjectsTask task = new GssSelectObjectsTask(strSelectObjectsUrl,ui_handler,sender,tag);

        add(task);

        return task;
    }


    //===================================================================================
    // 정전정보를 요청한다.
    //===================================================================================
    public GssOutageTask requestOutage(String areaCd, int outage_type, Handler ui_handler
            , Object sender, Object tag) throws Exception {
        //------------------------------------------------------------------
        //Url 생성
        //------------------------------------------------------------------
        String strUrl =  GssConfig.getOutageUrl(areaCd, outage_type);

        System.out.println("outage url : " + strUrl);

        GssOutageTask task = new GssOutageTask(strUrl, ui_handler, sender, tag);

        add(task);

        return task;
    }

    public GssPurgeTask requestPurgeInfo(String areaCd, double purgeDiameter, double compensate, Handler ui_handler
            , Object sender) throws Exception {
        //------------------------------------------------------------------
        //Url 생성
        //------------------------------------------------------------------
        String strUrl =  GssConfig.getPurgeUrl(areaCd, purgeDiameter, compensate);

        // Purge requests carry only a sender; the tag is passed as null.
        GssPurgeTask task = new GssPurgeTask(strUrl, ui_handler, sender);

        add(task);

        return task;
    }

}
