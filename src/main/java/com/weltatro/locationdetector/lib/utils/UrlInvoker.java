/*
 * Sends one blocking HTTP GET or POST with Apache HttpClient and returns the response body as a
 * string, or null if any step throws. Each call builds its own DefaultHttpClient and shuts its
 * connection manager down in finally, so no connection is reused between calls. Both public
 * methods read the body through processResponse.
 */
package com.weltatro.locationdetector.lib.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class UrlInvoker {
	
	public String invokePost(String url, String requestJson) {
		String output = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost postRequest = new HttpPost(url);
			
			// With a null body the POST is sent with no entity and no content type.
			if (requestJson != null) {
				StringEntity input = new StringEntity(requestJson, "UTF-8");
				input.setContentType("application/json");
				postRequest.setEntity(input);
			}
			HttpResponse response = httpClient.execute(postRequest);
			output = processResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return output;
	}
	
	public String invokeGet(String url) {
		String output = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet getRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(getRequest);
			output = processResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return output;
	}
	
	private String processResponse(HttpResponse response) throws IllegalStateException, IOException {
		StringBuffer stringBuffer = new StringBuffer();
		// The status code is never checked, so an error page comes back like a normal body.
		// readLine drops line breaks, so "a\nb" is returned as "ab".
		BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
		String output = br.readLine();
		while (output != null) {
			stringBuffer.append(output);
			output = br.readLine();
		}
		return stringBuffer.toString();
	}
}
