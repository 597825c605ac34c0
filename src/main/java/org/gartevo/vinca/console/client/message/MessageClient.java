/*
 * Sends and fetches text messages through a remote message service over HTTP. Each method opens a
 * POST connection via connect2Service with the URL-encoded user name and password in the query
 * string, writes its parameters as a form body where needed, and reads the UTF-8 reply line by
 * line. receiveMessage returns the lines as they arrive for one sender, while receiveAllMessage
 * splits each line at its first colon to group messages by sender. Failures come back as false or
 * null, never as exceptions, with I/O errors printed to standard error.
 */
package org.gartevo.vinca.console.client.message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageClient {
	private String strUserName = null;
	private String strPassWd = null;
	private String strSrvURL = null;

	public MessageClient(String strURL, String strUserID, String strPWD) {
		strSrvURL = strURL;
		strUserName = strUserID;
		strPassWd = strPWD;
	}

	/**
	 * The method string goes straight to setRequestMethod; an unknown one throws
	 * ProtocolException, which is an IOException, so null is returned.
	 */
	private HttpURLConnection connect2Service(String httpLocation, String strHttpMethod){
		try{
			URL url = new URL(httpLocation);
			HttpURLConnection result = (HttpURLConnection) url.openConnection();
			result.setRequestMethod(strHttpMethod);
			return result;
		}catch (MalformedURLException e){
			e.printStackTrace();
		}catch (IOException e){
			// an unreachable service or a bad method yields no connection
		}
		return null;
	}

	public boolean sendMessage(String strMessage, String strTo){

		try{
			HttpURLConnection conn = connect2Service(strSrvURL + "/send" + "?username=" + URLEncoder.encode(strUserName, "utf-8") + "&passwd=" + URLEncoder.encode(strPassWd, "utf-8"), "POST");
			if (conn == null)
				return false;
			conn.setDoOutput(true);
			Writer out=new OutputStreamWriter(conn.getOutputStream(), "utf-8");
			// Values are URL-encoded so an & or = in the text cannot start a new field; the
			// literal & separates the message field from the to field.
			out.write("message="+URLEncoder.encode(strMessage, "utf-8")+"&");
			out.write("to="+URLEncoder.encode(strTo, "utf-8"));
			out.flush();
			out.close();
			// Reading the response code sends the body and waits for the reply; only a 200 reply
			// counts as sent.
			if (conn.getResponseCode() == 200){
				conn.disconnect();
				return true;
			}else{
				return false;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return false;
	}
	public List<String> receiveMessage(String strFrom){
		try{
			// Credentials travel in the query string and the sender filter in the body, so the
			// server receives both in one POST.
			HttpURLConnection conn = connect2Service(strSrvURL + "/receive" + "?username=" + URLEncoder.encode(strUserName, "utf-8") + "&passwd=" + URLEncoder.encode(strPassWd, "utf-8"), "POST");
			if (conn==null)
				return null;
			conn.setDoOutput(true);
			Writer out=new OutputStreamWriter(conn.getOutputStream(), "utf-8");
			out.write("from="+URLEncoder.encode(strFrom, "utf-8"));
			out.flush();
			out.close();
			if (conn.getResponseCode() == 200){
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String strRev = null;
				List<String> l = new ArrayList<String>();
				// Each reply line becomes one list entry; an empty reply gives an empty list
				// rather than null, which lets callers tell no messages apart from a failure.
				while ((strRev=reader.readLine()) != null) {
					l.add(strRev);
				}
				reader.close();
				conn.disconnect();
				return l;
			}else{
				return null;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}

	public Map<String, List<String>> receiveAllMessage(){

		try{
			HttpURLConnection conn = connect2Service(strSrvURL + "/receiveAll" + "?username=" + URLEncoder.encode(strUserName, "utf-8") + "&passwd=" + URLEncoder.encode(strPassWd, "utf-8"), "POST");
			if (conn!=null){

				if (conn.getResponseCode() == 200){
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
					String strRev = null;
					Map<String, List<String>> mapMsg = new HashMap<String, List<String>>();
					// each line has the form "source:message"; messages are grouped by source
					while ((strRev=reader.readLine()) != null) {
						// Lines without a colon are skipped. Only the first colon splits, so
						// "bob:a:b" gives source "bob" and message "a:b".
						if (strRev.indexOf(":") < 0)
							continue;
						String strSrc = strRev.substring(0, strRev.indexOf(":"));
						String strMsg = strRev.substring(strRev.indexOf(":") + 1);
						List<String> list = mapMsg.get(strSrc);
						// The first message from a source creates its list and later ones append
						// to it, so each source keeps its messages in reply order.
						if (list == null){
							list = new ArrayList<String>();
							mapMsg.put(strSrc, list);
						}
						list.add(strMsg);
					}
					reader.close();
					conn.disconnect();
					// An empty reply yields an empty map, not null.
					return mapMsg;
				}else{
					return null;
				}
			}
			return null;
		}catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}

}
