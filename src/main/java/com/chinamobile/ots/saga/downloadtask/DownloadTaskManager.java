/*
 * Fetches the task scripts named in a heartbeat response and saves them to a local folder,
 * reporting each stage to an IDownloadTaskListener. startDownload hands the response to a
 * background thread. There, downloadAction reads the "mbox" array and skips case IDs already
 * recorded in DownloadCodeSet. For each remaining ID, in ascending order, it loads the shared
 * downloadBean and calls action(), which POSTs to the script URL and stores the reply through
 * writeFile. The listener sees onPreDownload, then one onDownloading per task, then
 * onDownloadFinish, all on that background thread.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载任务管理器(主流程)
 * 启动下载线程
 * 调用下载等操作对象
 * 调用回调函数
 *
 */
public class DownloadTaskManager {
	/**
	 * Target folder; action() appends a trailing separator the first time and keeps that change
	 * for later downloads.
	 */
	private String downloadPath = "";
	private IDownloadTaskListener listener;
	/**
	 * One bean is reused for every task: each loop pass overwrites its task id and URL before
	 * action() reads them, so within a run tasks are downloaded one after another.
	 */
	private DownloadBean downloadBean = new DownloadBean();
	
	public DownloadTaskManager(String downloadPath){
		this.downloadPath = downloadPath;
	}
	
	public DownloadTaskManager(String downloadPath, IDownloadTaskListener listener){
		this(downloadPath);
		this.listener = listener;
	}

	public IDownloadTaskListener getListener() {
		return listener;
	}

	public void setListener(IDownloadTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns at once; an exception that escapes downloadAction is printed and swallowed on the
	 * worker thread, and in that case onDownloadFinish is not called.
	 */
	public void startDownload(final String heartBeatResp){
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    downloadAction(heartBeatResp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
	}
	
	@SuppressWarnings("rawtypes")
	private void downloadAction(String lastResp) throws Exception
	{
	    // A null or empty response ends the run without any listener call.
	    if (lastResp != null && !"".equals(lastResp)) {
            JSONObject jsonObject = new JSONObject(lastResp);
            JSONArray jsonArray = jsonObject.getJSONArray("mbox");
            
            // jsonArray might be NULL, then jsonArray.length() would report NullPointException 
            if (jsonArray == null) {
                return;
            }
            
            // Counts entries whose caseid is not yet in DownloadCodeSet; the pre-download call
            // fires only if one is new and passes that count, e.g. 5 entries with 3 known gives
            // onPreDownload(2).
            int downloadCount = 0;
            if (lastResp != null && !"".equals(lastResp)) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    if(DownloadCodeSet.contains(jsonArray.getJSONObject(i).getString("caseid").trim())){
                        continue;
                    }else {
                        downloadCount++;
                    }
                }
                if (downloadCount > 0) {
                    listener.onPreDownload(downloadCount);
                }
            }
            

            // TreeMap keyed by numeric id, so downloads run in ascending id order and a repeated
            // caseid keeps its last script. parseInt gets the trimmed caseid, and a non-numeric
            // one aborts the whole run.
            Map<Integer, String > downDataMap = new TreeMap<Integer, String >();
            for (int i = 0; i < jsonArray.length(); i++) {
                if (lastResp != null && !"".equals(lastResp)) {
                    if(DownloadCodeSet.contains(jsonArray.getJSONObject(i).getString("caseid").trim())){
                        continue;
                    }
                    int caseID = Integer.parseInt(jsonArray.getJSONObject(i).getString("caseid").trim());
                    String  script = jsonArray.getJSONObject(i).getString("script");
                    
                    downDataMap.put(caseID, script);
                    
                }
           }
            
            Iterator iter = downDataMap.entrySet().iterator();
            
            int taskCountIndex = 0;
            //初始化集合
            ArrayList<String> downloadTaskList = new ArrayList<String>();
            ArrayList<String> downloadTaskFailList = new ArrayList<String>();
            
            // A non-empty file list marks the id in DownloadCodeSet so later heartbeats skip it;
            // an exception thrown by action() leaves myFileList null and reports the task as not
            // downloaded.
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry<Integer, String >) iter.next();
                String id = ""+entry.getKey();
                String script = (String)entry.getValue();
                downloadBean.setTaskid(id);
                downloadBean.setDownloadUrl(script);
                
                ArrayList<String> myFileList = null;
                boolean isDownload = true;
                
                try {
                    myFileList = action();
                    if (myFileList == null || myFileList.size() == 0) {
                        isDownload = false;
                        if (myFileList != null) {
                            downloadTaskFailList.addAll(myFileList);
                        }
                    }else {
                        DownloadCodeSet.add(id, myFileList);
                        downloadTaskList.addAll(myFileList);
                    }
                } catch (Exception e) {
                    isDownload = false;
                    if (myFileList != null) {
                        downloadTaskFailList.addAll(myFileList);
                    }
                }
                
                // taskCountIndex is a 1-based position, e.g. the third id in ascending order is
                // reported as 3.
                listener.onDownloading(id, ++taskCountIndex, myFileList, isDownload);
           }
            // 两秒进行下一步
			Thread.sleep(2000);
            listener.onDownloadFinish(downloadTaskList, downloadTaskFailList);
		}
		
	}
	
	
	/**
	 * Sends one POST to the URL in downloadBean with postStr() as the UTF-8 body, names the file
	 * from the Content-Disposition header, and returns a one-element list holding the full saved
	 * path.
	 */
	private ArrayList<String> action() throws Exception
	{
        //初始化文件路径
        ArrayList<String> myFileList = new ArrayList<String>();
		if(downloadBean==null){
			throw new Exception("Download information is not complete!");
		}
		//创建URL
        URL url = new URL(this.downloadBean.getDownloadUrl());
        //打开链接
        HttpURLConnection  httpConn = (HttpURLConnection) url.openConnection();
        /* 使用addRequestProperty方法设置该HttpURLConnection实例所使用的请求头用于向Servlet传送参数 */
        /** 设定 请求格式 json，也可以设定xml格式的 */
        httpConn.addRequestProperty("Content-type", "application/json");
        /** 设定响应的信息的格式为GZIP */
        httpConn.addRequestProperty("Accept", "application/x-gzip");
        /** 设置通接受post请求 */
        httpConn.setDoOutput(true);
        
        httpConn.setDoInput(true);
        /** 掉用post*/
        httpConn.setRequestMethod("POST");
        /** 使用OutputStreamWriter，将参数写入请求体 */
        OutputStreamWriter outputStream = new OutputStreamWriter(httpConn.getOutputStream(), "utf8");
        /** 写入postStr参数 */
        outputStream.write(downloadBean.postStr());
        outputStream.flush();
        //获得输入流
        InputStream  inputStream = httpConn.getInputStream();
        String headStr= "Content-Disposition" ;
		  //获取文件名
        Map<String, List<String>> headerMap = httpConn.getHeaderFields();
        if (headerMap != null) {
            // Names are compared in lower case so any casing of the header is found; the null
            // check skips the key HttpURLConnection uses for the status line.
            for (String str : headerMap.keySet()) {
                if (str != null && str.toLowerCase().contains("content-disposition")) {
                    headStr = str;
                    break;
                }
            }
        }

		String defaultFilename=System.currentTimeMillis()+"";
		String filename=defaultFilename;
		try
		{
			// If the header is missing, getHeaderField returns null and the next call throws, so
			// the timestamp name is kept. Worked case: for attachment; filename="task.xml",
			// indexOf gives 12 and the start of 22 skips filename=", while the end drops the
			// closing quote, giving task.xml.
			String filenameValue = httpConn.getHeaderField(headStr);
			// HttpURLConnection reads header bytes as ISO-8859-1, so re-encoding them that way and
			// decoding as UTF-8 recovers a UTF-8 file name.
			String decodedValue = new String(filenameValue.getBytes("ISO-8859-1"), "utf8");
			// 跳过 filename=" 前缀并去掉结尾引号
			filename = decodedValue.substring(decodedValue.indexOf("filename")+10, decodedValue.length() - 1);
		}
		catch(Exception ex)
		{
		    ex.printStackTrace();
		}
		// getName() keeps only the last path segment, so ../x.xml is saved as x.xml inside
		// downloadPath; names that reduce to empty, . or .. fall back to the timestamp.
		filename = new File(filename).getName();
		if ("".equals(filename) || ".".equals(filename) || "..".equals(filename)) {
			filename = defaultFilename;
		}
		
		//添加文件完整路径；
		if(!this.downloadPath.endsWith(File.separator)){
			this.downloadPath = this.downloadPath + File.separator;
		}
		//写入文件
		writeFile(inputStream,this.downloadPath,filename);
		//添加文件名
		myFileList.add(this.downloadPath + filename);
        return myFileList;
	}
	/**
	 * If a file of that name already exists, nothing is written and the stream is left unread, yet
	 * action() still returns its path as a successful download.
	 */
	private void writeFile(InputStream inputStream,String sdpath,String fileName) throws Exception
	{
		//生成文件
		if(!sdpath.endsWith(File.separator)){
			sdpath = sdpath + File.separator;
		}
		if(!FileUtils.isExists(sdpath + fileName)) {
			//写入文件
			File resultFile = FileUtils.WriteFile(sdpath, fileName, inputStream);
			// A null result from FileUtils.WriteFile becomes an exception, which the download loop
			// counts as a failed task.
			if (resultFile == null) {
				throw new Exception("Writing file error!");
			}
		}
	}
}
