/*
 * Sends JSON requests over HttpURLConnection and turns each reply into a JSONObject, or returns
 * null and sets an error code. putJson, postJson, delete and get all follow the same path:
 * resolveUrl picks the target, headers and a bearer token from the Manager session are set, an
 * optional UTF-8 body is written, and 401/403 is checked. The body is then read, cut down to its
 * outermost braces and parsed. Each request stores its connection, stream and body in instance
 * fields and releases the connection through disconnect on every exit, so one instance runs one
 * request at a time. After a null return, getErrorCode tells which failure path was taken.
 */
package com.jalratix.streetsupplychain.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.helpers.Logger;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to connect to the server and get data from it. Performs the GET, POST, PUT and DELETE requests.
 */
public class HttpHelper {
	/**
	 * This is the starting value of errorCode, and it stays until a request fails. The public
	 * codes below are what callers compare against getErrorCode. 18022 is kept apart from 1802 so
	 * an EOF can be told from other I/O failures.
	 */
	private static final int MANAGER_ERROR_GENERAL_ERROR = 500;
	public static final int MANAGER_ERROR_TIMEOUT = 1800;
	public static final int MANAGER_ERROR_INVALID_RESPONSE = 1801;
	public static final int MANAGER_ERROR_API_FAILED = 1802;
	public static final int MANAGER_ERROR_INVALID_JSON = 1804;
	public static final int MANAGER_ERROR_INVALID_TOKEN = 1807;
	public static final int MANAGER_ERROR_API_FAILED_EOF = 18022;

	/**
	 * These hold per-request state: each call to putJson, postJson, delete or get overwrites them,
	 * and disconnect sets connection and inputStream back to null.
	 */
	private InputStream inputStream;
	private String responseBody;
	private JSONObject responseJson;
	private HttpURLConnection connection;
	/**
	 * Holds the code of the latest failure. No path sets it back, so a successful request leaves
	 * an older code in place; read it only after a method returned null.
	 */
	private int errorCode = MANAGER_ERROR_GENERAL_ERROR;
	private Context context;

	public HttpHelper(Context context) {
		super();
		Manager.getInstance();
		// The context is used only to reach the package manager for the AppVersion header and the
		// connectivity service in isNetworkAvailable.
		this.context = context;
	}

	/**
	 * @return - the app's version name, or an empty string if it can't be found
	 */
	private String getAppVersion() {
		// Looks up this app's own package with no extra flags. If the lookup fails, the AppVersion
		// header goes out as an empty string.
		PackageInfo pInfo = null;
		String version = "";
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
		return version;
	}

	/**
	 * Disconnect the connection
	 */
	public void disconnect() {
		// The null check makes repeated calls harmless. Each request method calls this from its
		// catch block and again from finally, and the second call does nothing.
		if (connection != null) {

			connection.disconnect();
			connection = null;
			inputStream = null;
		}

	}

	/**
	 * Sends jsonData as the body of a PUT to requestUrl and returns the parsed reply, or null with
	 * errorCode set; a null jsonData sends no body. A 401/403 gives MANAGER_ERROR_INVALID_TOKEN,
	 * an empty or brace-less body gives MANAGER_ERROR_INVALID_JSON, and a timeout or socket error
	 * gives MANAGER_ERROR_TIMEOUT. EOF gives MANAGER_ERROR_API_FAILED_EOF, other I/O gives
	 * MANAGER_ERROR_API_FAILED, and unparsable JSON gives MANAGER_ERROR_INVALID_RESPONSE.
	 */
	public JSONObject putJson(String requestUrl, JSONObject jsonData) {
	    try {
	        log("getConnection");
	        log("JSON :" + (jsonData != null ? jsonData.toString() : "No JSON is sending") + "\n URL :" + requestUrl);

	        // resolveUrl may swap the scheme and host for the api.base.url property. A malformed
	        // URL throws MalformedURLException, an IOException, which ends as
	        // MANAGER_ERROR_API_FAILED.
	        URL urlNew = new URL(resolveUrl(requestUrl));
	        connection = (HttpURLConnection) urlNew.openConnection();
	        // 30000 ms is used for connecting and again for each blocking read. A reply that keeps
	        // trickling in data has no overall limit.
	        int timeoutConnection = 30000;
	        connection.setReadTimeout(timeoutConnection);
	        connection.setConnectTimeout(timeoutConnection);
	        connection.setUseCaches(false);
	        connection.setRequestProperty("Cache-Control", "no-cache");
	        connection.setRequestProperty("Content-Type", "application/json");
	        connection.setRequestProperty("Accept", "application/json");
	        connection.setRequestProperty("Connection", "close");
	        // This is a process-wide system property, so it turns off keep-alive for every
	        // HttpURLConnection in the app, not just this one.
	        System.setProperty("http.keepAlive", "false");
	        connection.setRequestMethod("PUT");
	        if (jsonData != null) {
				// The fixed length must count bytes, not characters: {"n":"é"} is 9 characters but
				// 10 UTF-8 bytes. A length that disagrees with what is written makes the stream
				// throw an IOException. The writer below also encodes UTF-8, so the counts match.
				byte[] outputBytes = jsonData.toString().getBytes("UTF-8");
				connection.setFixedLengthStreamingMode(outputBytes.length);
			}

	        // The Authorization header is added only while the session reports a login; otherwise
	        // the request goes out without a token.
	        if (Manager.getInstance().getSession().isLoggedIn()) {
				connection.setRequestProperty("Authorization", "bearer " + Manager.getInstance().getSession().getAccessToken());
		    }
	        connection.setRequestProperty("AppVersion", getAppVersion());
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        // All headers must be set before connect, because setRequestProperty throws
	        // IllegalStateException once the connection is open.
	        connection.connect();
	        // The token itself is kept out of the log
	        log("Authorization :" + (connection.getRequestProperty("Authorization") != null ? "bearer ***" : null));
	        log("AppVersion :" + connection.getRequestProperty("AppVersion"));
	        log("User Details :" + Manager.getInstance().getSession().getUserDetails());
	        OutputStreamWriter outputStream = null;
	        // The body must be fully written and closed before getResponseCode reads the reply.
	        if (jsonData != null) {

	            outputStream = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
	            outputStream.write(jsonData.toString());
	            outputStream.flush();
	            outputStream.close();
	        }
	        log("Status" + connection.getResponseCode());
			// 401 and 403 are checked before getInputStream. For these statuses getInputStream
			// would throw an IOException, and the failure would be reported as
			// MANAGER_ERROR_API_FAILED instead of MANAGER_ERROR_INVALID_TOKEN. Any other status of
			// 400 or above still takes that IOException path.
			if ((connection.getResponseCode() == 403)||(connection.getResponseCode() == 401)) {
				errorCode = MANAGER_ERROR_INVALID_TOKEN;
				disconnect();
				return null;
			}
	        // A missing stream is reported through the IOException catch as
	        // MANAGER_ERROR_API_FAILED.
	        inputStream = connection.getInputStream();
	        if (inputStream == null) {
	            throw new IOException();
	        }
	        // readLine drops line terminators, and each line gets a newline added back, so a
	        // one-line reply ending in CRLF is stored ending in a single newline. A reply with no
	        // bytes leaves the builder empty.
	        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 96);
	        StringBuilder stringBuilder = new StringBuilder();
	        String line = null;
	        while ((line = bufferReader.readLine()) != null) {
	            stringBuilder.append(line + "\n");
	        }
	        inputStream.close();

	        log("receiving" + stringBuilder.toString());
	        
	        responseBody = stringBuilder.toString();
	        if (responseBody == null) {
				throw new UnsupportedEncodingException();
			}
	        // An empty body is reported by throwing UnsupportedEncodingException, so the catch
	        // below maps it to MANAGER_ERROR_INVALID_JSON.
	        if (responseBody.length() == 0) {
				throw new UnsupportedEncodingException();
			}
	        try{
	        	
		        // Keeps only the text from the first { to the last }. For x{"a":1}y the indexes
		        // are 1 and 7, giving substring(1, 8), which is {"a":1}. With no { the start is
		        // -1, and with no } after a later { the end is 0; both make substring throw, which
		        // returns MANAGER_ERROR_INVALID_JSON. A { at index 0 with no } yields an empty
		        // string, which JSONObject rejects, giving MANAGER_ERROR_INVALID_RESPONSE.
		        responseJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"),responseBody.lastIndexOf("}") + 1));
	        }catch (StringIndexOutOfBoundsException jE) {
				errorCode = MANAGER_ERROR_INVALID_JSON;
				disconnect();
				return null;
			}


	    } catch (UnsupportedEncodingException e) {
	        // This catch is reached from the empty-body checks above or from a charset name the
	        // platform does not support.
	        log("UnsupportedEncodingException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_JSON;
	        disconnect();
	        return null;
	    }catch (SocketTimeoutException e) {
	        // A connect or read timeout and a socket error both map to MANAGER_ERROR_TIMEOUT, so
	        // callers cannot tell them apart from the code.
	        log("SocketTimeoutException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    }catch (SocketException e) {
	        log("SocketException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    } catch (EOFException e) {
	        // EOFException gets its own code. Like the two socket catches above, it must come
	        // before the general IOException catch, which it extends, or the compiler rejects it.
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED_EOF;
	        disconnect();
	        return null;
	    } catch (IOException e) {
	        // Catches every other IOException, including the one getInputStream throws for a 4xx
	        // or 5xx status other than 401/403.
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED;
	        disconnect();
	        return null;
	    } catch (JSONException e) {
	        // JSONException is thrown when the text between the braces is not a valid JSON object.
	        log("JSONException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_RESPONSE;
	        disconnect();
	        return null;
	    } finally {
	        // The finally block runs after every return, including the normal one, so the
	        // connection is always released. When a catch block has already disconnected, this
	        // call does nothing.
	        disconnect();
	    }

	    // responseJson was just set on the success path, so this is the reply to the current
	    // request.
	    return responseJson;
	}

	/**
	 * Checks whether a network connection is present or not
	 *
	 * @return - true if an active network is available
	 */
	public boolean isNetworkAvailable() {
		// Get the connection manager
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Get the network info
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		boolean isNetworkAvailable = false;

		// isAvailable only says a network could be used; it does not check that the network is
		// connected. getActiveNetworkInfo returns null when there is no default network, which
		// gives false.
		if (networkInfo != null && networkInfo.isAvailable()) {
			isNetworkAvailable = true;
		}
		Logger.log("HttpConnectionHelper", "isNetworkAvailable : "
				+ isNetworkAvailable);
		return isNetworkAvailable;
	}


	/**
	 * Uses the same flow, headers and error codes as putJson, sent as POST; the two differ only in
	 * the request method.
	 */
	public JSONObject postJson(String requestUrl, JSONObject jsonData) {
	    try {
	        log("getConnection");
	        log("JSON :" + (jsonData != null ? jsonData.toString() : "No JSON is sending") + "\n URL :" + requestUrl);

	        URL urlNew = new URL(resolveUrl(requestUrl));
	        connection = (HttpURLConnection) urlNew.openConnection();
	        int timeoutConnection = 30000;
	        connection.setReadTimeout(timeoutConnection);
	        connection.setConnectTimeout(timeoutConnection);
	        connection.setUseCaches(false);
	        connection.setRequestProperty("Cache-Control", "no-cache");
	        connection.setRequestProperty("Content-Type", "application/json");
	        connection.setRequestProperty("Accept", "application/json");
	        connection.setRequestProperty("Connection", "close");
	        System.setProperty("http.keepAlive", "false");
	        connection.setRequestMethod("POST");
	        if (jsonData != null) {
				byte[] outputBytes = jsonData.toString().getBytes("UTF-8");
				connection.setFixedLengthStreamingMode(outputBytes.length);
			}

	        if (Manager.getInstance().getSession().isLoggedIn()) {
				connection.setRequestProperty("Authorization", "bearer " + Manager.getInstance().getSession().getAccessToken());
		    }
	        connection.setRequestProperty("AppVersion", getAppVersion());
	        connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.connect();
	        // The token itself is kept out of the log
	        log("Authorization :" + (connection.getRequestProperty("Authorization") != null ? "bearer ***" : null));
	        log("AppVersion :" + connection.getRequestProperty("AppVersion"));
	        log("User Details :" + Manager.getInstance().getSession().getUserDetails());
	        OutputStreamWriter outputStream = null;
	        if (jsonData != null) {

	            outputStream = new OutputStreamWriter(connection.getOutputStream(),"UTF-8");
	            outputStream.write(jsonData.toString());
	            outputStream.flush();
	            outputStream.close();
	        }
	        log("Status" + connection.getResponseCode());
			if ((connection.getResponseCode() == 403)||(connection.getResponseCode() == 401)) {
				errorCode = MANAGER_ERROR_INVALID_TOKEN;
				disconnect();
				return null;
			}
	        inputStream = connection.getInputStream();
	        if (inputStream == null) {
	            throw new IOException();
	        }
	        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 96);
	        StringBuilder stringBuilder = new StringBuilder();
	        String line = null;
	        while ((line = bufferReader.readLine()) != null) {
	            stringBuilder.append(line + "\n");
	        }
	        inputStream.close();

	        log("receiving" + stringBuilder.toString());
	        
	        responseBody = stringBuilder.toString();
	        if (responseBody == null) {
				throw new UnsupportedEncodingException();
			}
	        if (responseBody.length() == 0) {
				throw new UnsupportedEncodingException();
			}
	        try{
	        	
		        responseJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"),responseBody.lastIndexOf("}") + 1));
	        }catch (StringIndexOutOfBoundsException jE) {
				errorCode = MANAGER_ERROR_INVALID_JSON;
				disconnect();
				return null;
			}


	    } catch (UnsupportedEncodingException e) {
	        log("UnsupportedEncodingException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_JSON;
	        disconnect();
	        return null;
	    }catch (SocketTimeoutException e) {
	        log("SocketTimeoutException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    }catch (SocketException e) {
	        log("SocketException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    } catch (EOFException e) {
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED_EOF;
	        disconnect();
	        return null;
	    } catch (IOException e) {
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED;
	        disconnect();
	        return null;
	    } catch (JSONException e) {
	        log("JSONException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_RESPONSE;
	        disconnect();
	        return null;
	    } finally {
	        disconnect();
	    }

	    return responseJson;
	}


	/**
	 * Tags every message with the same tag that isNetworkAvailable uses.
	 */
	private void log(String msg) {
		Logger.log("HttpConnectionHelper", msg);
	}

	/**
	 * The one setting for where requests go: when the system property api.base.url is set, such
	 * as http://127.0.0.1:8080, it replaces the scheme and host of the request URL and the path and
	 * query stay.
	 */
	private String resolveUrl(String requestUrl) throws MalformedURLException {
		// An unset property gives the empty default, so requests go to requestUrl unchanged.
		String baseUrl = System.getProperty("api.base.url", "");
		if (baseUrl.isEmpty()) {
			return requestUrl;
		}
		return baseUrl.replaceAll("/+$", "") + new URL(requestUrl).getFile();
	}
	
	
	/**
	 * Sends a DELETE with no body and no Content-Type or Accept header. The reading, parsing and
	 * error codes match putJson.
	 */
	public JSONObject delete(String requestUrl) {
	    try {
	        log("URL :" + requestUrl);

	        URL urlNew = new URL(resolveUrl(requestUrl));
	        connection = (HttpURLConnection) urlNew.openConnection();
	        int timeoutConnection = 30000;
	        connection.setReadTimeout(timeoutConnection);
	        connection.setConnectTimeout(timeoutConnection);
	        connection.setUseCaches(false);
	        connection.setRequestProperty("Cache-Control", "no-cache");	        
	        connection.setRequestProperty("Connection", "close");
	        System.setProperty("http.keepAlive", "false");
	        connection.setRequestMethod("DELETE");
	        connection.setDoInput(true);
	        if (Manager.getInstance().getSession().isLoggedIn()) {			
				connection.setRequestProperty("Authorization", "bearer " + Manager.getInstance().getSession().getAccessToken());				
		    }
	        connection.setRequestProperty("AppVersion", getAppVersion());
	        connection.connect();
	        // The token itself is kept out of the log
	        log("Authorization :" + (connection.getRequestProperty("Authorization") != null ? "bearer ***" : null));
	        log("AppVersion :" + connection.getRequestProperty("AppVersion"));
	        log("User Details :" + Manager.getInstance().getSession().getUserDetails());

	        if ((connection.getResponseCode() == 403)||(connection.getResponseCode() == 401)) {
				errorCode = MANAGER_ERROR_INVALID_TOKEN;
				disconnect();
				return null;
			}
	        inputStream = connection.getInputStream();
	        if (inputStream == null) {
	            throw new IOException();
	        }

	        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 96);
	        StringBuilder stringBuilder = new StringBuilder();
	        String line = null;
	        while ((line = bufferReader.readLine()) != null) {

	            stringBuilder.append(line + "\n");
	            
	        }
	        inputStream.close();

	        log("receiving" + stringBuilder.toString());
	        // The status is logged only after the body is read, unlike in putJson and postJson.
	        // HttpURLConnection caches the code, so reading it again here does not touch the
	        // network.
	        log("Status" + connection.getResponseCode());
	        responseBody = stringBuilder.toString();
	        if (responseBody == null) {
				throw new UnsupportedEncodingException();
			}
			if (responseBody.length() == 0) {
				throw new UnsupportedEncodingException();
			}
	        try{
	        	
		        responseJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"),responseBody.lastIndexOf("}") + 1));
	        }catch (StringIndexOutOfBoundsException jE) {
				errorCode = MANAGER_ERROR_INVALID_JSON;
				disconnect();
				return null;
			}
	        
	    } catch (UnsupportedEncodingException e) {
	        log("UnsupportedEncodingException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_JSON;
	        disconnect();
	        return null;
	    }catch (SocketTimeoutException e) {
	        log("SocketTimeoutException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    }catch (SocketException e) {
	        log("SocketException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    } catch (EOFException e) {
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED_EOF;
	        disconnect();
	        return null;
	    } catch (IOException e) {
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED;
	        disconnect();
	        return null;
	    } catch (JSONException e) {
	        log("JSONException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_RESPONSE;
	        disconnect();
	        return null;
	    } finally {
	        disconnect();
	    }

	    return responseJson;
	}
	
	
	/**
	 * Sends a GET with no body; headers, parsing and error codes follow delete.
	 */
	public JSONObject get(String requestUrl) {
	    try {
	        log("URL :" + requestUrl);

	        URL urlNew = new URL(resolveUrl(requestUrl));
	        connection = (HttpURLConnection) urlNew.openConnection();
	        int timeoutConnection = 30000;
	        connection.setReadTimeout(timeoutConnection);
	        connection.setConnectTimeout(timeoutConnection);
	        connection.setUseCaches(false);
	        connection.setRequestProperty("Cache-Control", "no-cache");
	        connection.setRequestProperty("Connection", "close");
	        System.setProperty("http.keepAlive", "false");
	        connection.setRequestMethod("GET");
	        connection.setDoInput(true);
	        if (Manager.getInstance().getSession().isLoggedIn()) {
				connection.setRequestProperty("Authorization", "bearer " + Manager.getInstance().getSession().getAccessToken());
			}
	        connection.setRequestProperty("AppVersion", getAppVersion());
	        connection.connect();
	        // The token itself is kept out of the log
	        log("Authorization :" + (connection.getRequestProperty("Authorization") != null ? "bearer ***" : null));
	        log("AppVersion :" + connection.getRequestProperty("AppVersion"));
	        log("User Details :" + Manager.getInstance().getSession().getUserDetails());

	        if ((connection.getResponseCode() == 403)||(connection.getResponseCode() == 401)) {
				errorCode = MANAGER_ERROR_INVALID_TOKEN;
				disconnect();
				return null;
			}
	        inputStream = connection.getInputStream();
	        if (inputStream == null) {
	            throw new IOException();
	        }

	        BufferedReader bufferReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 96);
	        StringBuilder stringBuilder = new StringBuilder();
	        String line = null;
	        while ((line = bufferReader.readLine()) != null) {

	            stringBuilder.append(line + "\n");
	            
	        }
	        inputStream.close();

	        log("receiving" + stringBuilder.toString());
	        log("Status" + connection.getResponseCode());
	       
	        responseBody = stringBuilder.toString();
	        if (responseBody == null) {
				throw new UnsupportedEncodingException();
			}
			if (responseBody.length() == 0) {
				throw new UnsupportedEncodingException();
			}
	        try{
	        	
		        responseJson = new JSONObject(responseBody.substring(responseBody.indexOf("{"),responseBody.lastIndexOf("}") + 1));
	        }catch (StringIndexOutOfBoundsException jE) {
				errorCode = MANAGER_ERROR_INVALID_JSON;
				disconnect();
				return null;
			}
	        
	    } catch (UnsupportedEncodingException e) {
	        log("UnsupportedEncodingException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_JSON;
	        disconnect();
	        return null;
	    }catch (SocketTimeoutException e) {
	        log("SocketTimeoutException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    }catch (SocketException e) {
	        log("SocketException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_TIMEOUT;
	        disconnect();
	        return null;
	    } catch (EOFException e) {
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED_EOF;
	        disconnect();
	        return null;
	    } catch (IOException e) {
	        log("IOException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_API_FAILED;
	        disconnect();
	        return null;
	    } catch (JSONException e) {
	        log("JSONException:" + e.getMessage());
	        e.printStackTrace();
	        errorCode = MANAGER_ERROR_INVALID_RESPONSE;
	        disconnect();
	        return null;
	    } finally {
	        disconnect();
	    }

	    return responseJson;
	}

	/**
	 * For getting the error code if an exception occurred during the last request
	 * 
	 * @return - the error code (invalid token, timeout, invalid response etc.)
	 */
	
	public int getErrorCode() {
		// Returns MANAGER_ERROR_GENERAL_ERROR (500) if no request on this instance has failed yet.
		return errorCode;
	}
	

}
