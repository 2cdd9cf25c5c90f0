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
		try {
			HttpPost postRequest = new HttpPost(url);
			
			if (requestJson != null) {
				StringEntity input = new StringEntity(requestJson);
				input.setContentType("application/json");
				postRequest.setEntity(input);
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(postRequest);
			output = processResponse(response);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	
	public String invokeGet(String url) {
		String output = null;
		try {
			HttpGet getRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse response = httpClient.execute(getRequest);
			output = processResponse(response);
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}
	
	private String processResponse(HttpResponse response) throws IllegalStateException, IOException {
		StringBuffer stringBuffer = new StringBuffer();
		BufferedReader br = new BufferedReader(new InputStreamReader((response.getEntity().getContent())));
		String output = br.readLine();
		while (output != null) {
			stringBuffer.append(output);
			output = br.readLine();
		}
		return stringBuffer.toString();
	}
}
