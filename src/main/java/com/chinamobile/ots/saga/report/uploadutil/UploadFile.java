/*
 * Uploads files to a URL as a multipart/form-data POST over HttpURLConnection and returns the
 * server's reply body. execute wraps each File in an UploadFileBean named "myFile" plus its index,
 * then post opens the connection and writes one part per file through addFileContent, a fixed
 * "submit" field through addFormField, and the closing boundary, before reading the response. The
 * boundary and CRLF fields are shared by all three writers and must match the Content-Type header
 * that post sets. Failures inside post become RuntimeExceptions, which execute catches, returning
 * null.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import com.chinamobile.ots.util.log.OTSLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

//使用httpURLConnection上传文件
public class UploadFile {
	String multipart_form_data = "multipart/form-data";
	String twoHyphens = "--";
	String boundary ="---------------------------104592755625663";
	/**
	 * Bytes 13 and 10 are CR and LF, the line ending multipart bodies use between headers and
	 * parts.
	 */
	byte[] lineEndOX = { 13, 10 }; 
	String lineEnd = new String(lineEndOX);
	
	/**
	 * Each part is the boundary line, a Content-Disposition naming the form field and file, a
	 * Content-Type, a blank line, the raw file bytes and a CRLF; if getData returns null, the
	 * length access throws NullPointerException, which post wraps.
	 */
	private void addFileContent(UploadFileBean[] uploadFileBeans, DataOutputStream dos) {
		for(UploadFileBean uploadFileBean : uploadFileBeans){
			StringBuilder sb = new StringBuilder();
			sb.append(twoHyphens + boundary + lineEnd);
			sb.append("Content-Disposition: form-data; name=\"" + uploadFileBean.getFormName()
					+ "\"; filename=\"" + uploadFileBean.getFileName() + "\"" + lineEnd);
			sb.append("Content-Type: " + uploadFileBean.getContentType() + lineEnd);
			sb.append(lineEnd);
			try {
				dos.writeBytes(sb.toString());
				dos.write(uploadFileBean.getData(), 0, uploadFileBean.getData().length);
				dos.writeBytes(lineEnd);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Written after all file parts, adding a plain field submit=Commit to the same body.
	 */
	private void addFormField(DataOutputStream dos) {
		
		StringBuilder sb = new StringBuilder();
		sb.append(twoHyphens + this.boundary + lineEnd);
		sb.append("Content-Disposition: form-data; name=\"submit\"" + lineEnd);
		sb.append(lineEnd);
		sb.append("Commit" + lineEnd);
		try {
			dos.writeBytes(sb.toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	public String post(String actionUrl, UploadFileBean[] uploadFileBeans) {
		HttpURLConnection uploadConn = null;
		DataOutputStream dos = null;
		BufferedReader br = null;
		try {
			URL uploadUrl = new URL(actionUrl);
			uploadConn = (HttpURLConnection) uploadUrl.openConnection();
			// 60000 ms applies only to establishing the connection; no read timeout is set here.
			uploadConn.setConnectTimeout(1000 * 60);
			uploadConn.setDoInput(true);
			uploadConn.setDoOutput(true);
			uploadConn.setUseCaches(false);
			uploadConn.setRequestMethod("POST");
			uploadConn.setRequestProperty("Connection", "keep-alive");
			uploadConn.setRequestProperty("Content-Type", multipart_form_data + "; boundary=" + boundary);
			//连接 
			uploadConn.connect();
			dos = new DataOutputStream(uploadConn.getOutputStream());
			
			addFileContent(uploadFileBeans, dos);
			addFormField(dos);
			// A boundary followed by "--" marks the end of the multipart body.
			dos.writeBytes(this.twoHyphens + this.boundary + this.twoHyphens + lineEnd);
			dos.flush();
			
			//服务器返回
			int code = uploadConn.getResponseCode();
			OTSLog.d("", "111---uploadreport post code-->"+code);
			if (code != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求‘" + actionUrl + "’失败！");
			} else {
				br = new BufferedReader(new InputStreamReader(uploadConn.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String lineContent;
				while ((lineContent = br.readLine()) != null) {
					// Lines are rejoined with CRLF, so the returned text ends with CRLF and any
					// original line endings are normalized.
					sb.append(lineContent + lineEnd);
				}
				return sb.toString();
			}
		} catch (Exception e) {
			OTSLog.d("", "111---uploadreport Exception-->"+e.getMessage());
			throw new RuntimeException(e);
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (uploadConn != null) {
				uploadConn.disconnect();
			}
		}
	}
	
	/**
	 * Form names are numbered by position, e.g. two files give myFile0 and myFile1; a null
	 * filesArray throws before the try, while any upload failure yields null.
	 */
	public String execute(String url, File[] filesArray) {
		//拼凑出 UploadFileBean[] files		
		UploadFileBean[] files = new UploadFileBean[filesArray.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new UploadFileBean();
			System.out.println("i= " + i);
			if (files[i] == null) {
				System.out.println("NULL Error!");
			}
			files[i].setFormName("myFile" + i);
			files[i].setFile(filesArray[i]);
		}
		String response = null;
		try {
			response = post(url, files);
		} catch (Exception e) {

		}

		return response;
	}
	
	/**
	 * Holds one part's form field name and source file; the content type defaults to
	 * application/gzip unless set.
	 */
	public class UploadFileBean {
		
		String formName;
		File file;

		public UploadFileBean() {
			formName = "";
			file = null;
		}

		public UploadFileBean(String formName, File file) {
			this.formName = formName;
			this.file = file;
		}

		String contentType = "application/gzip";

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		/**
		 * Throws NullPointerException if no file was set, as with the no-argument constructor.
		 */
		public String getFileName() {
			return file.getName();
		}

		public String getFilePath() {
			return file.getAbsolutePath();
		}

		public String getFormName() {
			return formName;
		}

		public void setFormName(String formName) {
			this.formName = formName;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		/**
		 * Reads the whole file into an array sized by available(); returns null when no file is
		 * set or opening or reading fails.
		 */
		public byte[] getData() {

			FileInputStream fis = null;
			byte[] data = null;
			try {
				if (file != null) {
					fis = new FileInputStream(file);
					if (fis != null) {
						data = new byte[fis.available()];
						fis.read(data);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				data = null;
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return data;
		}
	}
}
