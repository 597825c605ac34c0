/*
 * Reads, stores and deletes objects held by a remote cache service over HTTP, each call opening
 * one POST connection through connect2Service to the base URL plus an operation path, with the
 * user name, password and key URL-encoded in the query string. Objects travel as XStream XML:
 * setData writes it as a form field named data, and getData parses the response body back into an
 * object. Every failure is folded into a null or false result rather than thrown, so callers
 * cannot tell a missing key from an unreachable service.
 */
package org.gartevo.vinca.console.client.cache;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class CacheClient {
	private String strUserName = null;
	private String strPassWd = null;
	private String strSrvURL = null;

	public CacheClient(String strURL, String strUserID, String strPWD) {
		strSrvURL = strURL;
		strUserName = strUserID;
		strPassWd = strPWD;
	}

	public Object getData(String strKey){
		try{
			// URLEncoder.encode throws NullPointerException on a null key or credential, and that
			// exception is not caught here.
			HttpURLConnection conn = connect2Service(strSrvURL + "/GetData" + "?username=" + URLEncoder.encode(strUserName, "utf-8") + "&passwd=" + URLEncoder.encode(strPassWd, "utf-8") + "&id="+ URLEncoder.encode(strKey, "utf-8"));
			if (conn == null)
				return null;
			if (conn.getResponseCode() == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				String strRev = null;
				StringBuilder bf = new StringBuilder();
				// Lines are appended without their line breaks, and each one is also echoed to
				// standard output.
				while ((strRev=reader.readLine()) != null) {
					System.out.println(strRev);
					bf.append(strRev);
				}
				reader.close();

				// the response body is the XStream XML form of the stored object
				if (bf.length()>0){
					XStream xs = new XStream();
					// fromXML rebuilds whatever type the XML names, so the caller must cast the
					// result.
					return xs.fromXML(bf.toString());
				}else{

					return null;
				}
			} else {

				return null;
			}
			
		}catch (MalformedURLException e){
			e.printStackTrace();
			return null;
		}catch (IOException e){

			return null;
		}
	}

	/**
	 * Only builds the connection; nothing is sent until the caller writes a body or asks for the
	 * response code. Returns null when the URL cannot be parsed or opened.
	 */
	private HttpURLConnection connect2Service(String httpLocation){
		try{
			URL url = new URL(httpLocation);
			HttpURLConnection result = (HttpURLConnection) url.openConnection();
			result.setRequestMethod("POST");
			return result;
		}catch (MalformedURLException e){
			e.printStackTrace();
		}catch (IOException e){
			// an unreachable service yields no connection
		}
		return null;
	}
	public boolean setData(String id, Object value){

		try{
			HttpURLConnection conn = connect2Service(strSrvURL + "/SetData" + "?username=" + URLEncoder.encode(strUserName, "utf-8") + "&passwd=" + URLEncoder.encode(strPassWd, "utf-8") + "&id="+ URLEncoder.encode(id, "utf-8"));
			if (conn != null){
				conn.setDoOutput(true);
				Writer out=new OutputStreamWriter(conn.getOutputStream(), "utf-8");

				XStream xs = new XStream();
				System.out.println(xs.toXML(value));
				// The XML is URL-encoded so an & or = inside it cannot split the form field; toXML
				// runs twice, once for the echo above and once here.
				out.write("data="+URLEncoder.encode(xs.toXML(value), "utf-8"));

				out.flush();
				out.close();
				// Reading the response code sends the request and waits for the reply; only 200
				// counts as stored.
				if (conn.getResponseCode() == 200){

					return true;
				}else{

					return false;
				}
			}
			return false;
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){

		}
		return false;
	}

	public boolean removeData(String id){

		try{
			// No body is written; the request goes out when the response code is read, and any
			// non-200 reply or I/O error gives false.
			HttpURLConnection conn = connect2Service(strSrvURL + "/RemoveData" + "?username=" + URLEncoder.encode(strUserName, "utf-8") + "&passwd=" + URLEncoder.encode(strPassWd, "utf-8") + "&id="+ URLEncoder.encode(id, "utf-8"));
			if (conn!=null){

				if (conn.getResponseCode() == 200){

					return true;
				}else{

					return false;
				}
			}
			return false;
		}catch(MalformedURLException e){
			e.printStackTrace();
		}catch(IOException e){

		}
		return false;
	}

}
