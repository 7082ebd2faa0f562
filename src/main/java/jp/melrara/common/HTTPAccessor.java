/*
 * Sends HTTP requests to a stored URL with Apache HttpClient and returns the response body as
 * text: get() returns the whole body, and the two post() variants send an empty form or
 * URL-encoded pairs. The URL must be set through the constructor or setURL before any request.
 * Each call builds a new DefaultHttpClient, and the methods synchronize on the instance, so calls
 * on one object run one at a time.
 */
package jp.melrara.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPAccessor {
	/**
	 * Read by every request method to build its HttpGet or HttpPost; it stays null until the
	 * constructor or setURL supplies it.
	 */
	private String url = null;
	
	private Object lock = new Object();

	public HTTPAccessor() {

	}

	public HTTPAccessor(String url) {
		this.url = url;
	}


	public void setURL(String url) {
		this.url = url;
	}

	/**
	 * urlからhtmlソースコードを取得
	 * @return
	 */
	public synchronized String get() throws Exception {
		// Stays empty when the status is 400 or above, so a caller gets "" for an error status but
		// null when the request or the close throws.
		String sReturn = "";
		HttpGet httpGetObj = new HttpGet(url);
		HttpClient httpClientObj = new DefaultHttpClient();
		HttpParams httpParamsObj = httpClientObj.getParams();

		InputStream inputStreamObj = null;
		InputStreamReader inputStreamReaderObj = null;
		BufferedReader bufferedReaderObj  = null;

		// Sets a 5 second connect timeout and a 10 second socket read timeout (1000 * 10 ms).
		HttpConnectionParams.setConnectionTimeout(httpParamsObj, 5000);
		HttpConnectionParams.setSoTimeout(httpParamsObj, 1000 * 10);
		httpParamsObj.setParameter(CoreProtocolPNames.USER_AGENT, "hogehoge testHttp ua");

		try {
			HttpResponse httpResponseObj = httpClientObj.execute(httpGetObj);
			
			if (400 > httpResponseObj.getStatusLine().getStatusCode()) {
				inputStreamObj = httpResponseObj.getEntity().getContent();
				inputStreamReaderObj = new InputStreamReader(inputStreamObj);
				bufferedReaderObj = new BufferedReader(inputStreamReaderObj);

				StringBuilder stringBuilderObj = new StringBuilder();

				String sLine;
				while((sLine = bufferedReaderObj.readLine()) != null) {
					// readLine strips line terminators, so CRLF is appended to each line: a body
					// "a\nb" comes back as "a\r\nb\r\n".
					stringBuilderObj.append(sLine + "\r\n");
				}

				sReturn = stringBuilderObj.toString();
			}
		}
		catch (Exception e) {
			// Any failure in execute or reading is not rethrown; it turns the result into null.
			sReturn = null;
		}
		finally {
			// 関しない場合はsocketをincrementalにeat upする場合がある。
			try {
				// Closing happens in finally, so the response stream is released after a read that
				// fails too. An IOException while closing replaces even a fully read body with
				// null.
				if (bufferedReaderObj != null) {
					bufferedReaderObj.close();
				}

				if (inputStreamObj != null) {
					inputStreamObj.close();
				}

				if (inputStreamReaderObj != null) {

					inputStreamReaderObj.close();
				}
			}
			catch (IOException e) {
				sReturn = null;
			}
		}

		return sReturn;
	}
	
	/**
	 * Sends an empty form POST and returns the first line of the response.
	 * @return
	 */
	public synchronized String post() throws Exception {
		// Stays null if anything throws, including the HttpException raised for status 400 or
		// above, because the catch ignores every exception.
		String s = null;
		try {
	        HttpPost method = new HttpPost(url);
	        
	        DefaultHttpClient client = new DefaultHttpClient();
	        // Sends an empty, non-chunked body with a form content type.
	        StringEntity in = new StringEntity("");
	        in.setChunked(false);
	        in.setContentType("application/x-www-form-urlencoded");
	        method.setEntity(in);
	 
	        HttpResponse httpResponse = client.execute(method);
	        int statusCode = httpResponse.getStatusLine().getStatusCode();
	        if (400 <= statusCode) {
	        	throw new HttpException("");
	        }

	        InputStream istr = httpResponse.getEntity().getContent(); 
	        BufferedReader br = new BufferedReader(new InputStreamReader(istr, "UTF-8"));
	        // Only the first line, decoded as UTF-8, is returned; it is null when the body is
	        // empty.
	        s = br.readLine();
		}
		catch(Exception e) {
		}
        return s;
	}
	
	/**
	 * Encodes the pairs as a UTF-8 form body and reads the whole response into memory before
	 * checking the status. Unlike the other methods, exceptions from encoding or execute reach the
	 * caller.
	 */
	public synchronized String post(List<NameValuePair> nameValuePairs) throws Exception {
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(url);
	    
	    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
	    
	    // HTTP Responseの取得
	    HttpResponse httpResponse = httpclient.execute(httppost);
	    //レスポンスをbyte配列にする
	    ByteArrayOutputStream data = new ByteArrayOutputStream();
	    httpResponse.getEntity().writeTo(data);
	    
	    Log.d("test", "" + httpResponse.getStatusLine().getStatusCode());
	    if (400 <= httpResponse.getStatusLine().getStatusCode()) {
	    	return null;
	    }
	    else {
	    	// ByteArrayOutputStream.toString() decodes the bytes with the platform default
	    	// charset, not the charset the response declares.
	    	return data.toString();
	    }
	}
}
