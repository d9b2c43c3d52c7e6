package eu.torvatia.mofahr.efaprocessor;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.xml.sax.InputSource;

public class HttpXmlReader {
	/**
	 * Time-out in milliseconds before the http connection fails.
	 */
	private static final int TIMEOUT_MS = 20000;

	private URLConnection mUrlConnection = null;
	private InputStream mInputStream = null;
    
	/**
	 * Named parameter sent with a request.
	 */
	public static class RestParameter {
        /**
         * Name of the parameter.
         */
		private final String parameterName;

        /**
         * Value of the parameter.
         */
		private final String parameterValue;

        /**
         * Constructor.
         * @param parameterName Name of the parameter.
         * @param parameterValue Value of the parameter.
         */
		public RestParameter(String parameterName, String parameterValue) {
			this.parameterName = parameterName;
			this.parameterValue = parameterValue;
		}

        /**
         * Return the parameter name.
         * @return The parameter name.
         */
		public String getName() {
			return parameterName;
		}

        /**
         * Return the parameter's value.
         * @return The parameter's value.
         */
		public String getValue() {
			return parameterValue;
		}
	}

	public HttpXmlReader() {

	}

	/**
	 * Method allocates the url with a 20 second timeout and returns the
	 * content via xml source.
	 * @param url The required url.
	 * @return Returns the content as xml source.
     * @throws IOException In case of any error.
	 */
	public InputSource getContentFrom(String url) throws IOException {
		// A GET with no parameters.
		return sendRequest(url, false, null);
	}

	/**
	 * Method help to close all connections.
	 */
	public void close() {
		// Closes the stream before disconnecting; a failure is only logged so closing never
		// throws.
		try {
			if (mInputStream != null) {
				mInputStream.close();
			}
			closeConnection(mUrlConnection);
		} catch (Exception ex) {
			Log.d(getClass().getName(), "Error while closing connection");
		}
	}

	/**
	 * Method to send a request and return the response content.
	 * @param url
	 *            The url to call.
	 * @param postRequest
	 *            Whether this is a post request or not.
	 * @param params
	 *            Optional parameter list for the request. Can also be null or
	 *            empty.
	 * @return Returns a stream with the xml data given by the response.
     * @throws IOException In case of any error or a non-OK http status.
	 */
	protected InputSource sendRequest(String url, boolean postRequest,
			List<RestParameter> params) throws IOException {
		try {
			mUrlConnection = new URL(url).openConnection();
			if (postRequest) {
				((HttpURLConnection)mUrlConnection).setRequestMethod("POST");
				mUrlConnection.setDoOutput(true);
			}

			mUrlConnection.setDoInput(true);
			mUrlConnection.setConnectTimeout(TIMEOUT_MS);
			mUrlConnection.setReadTimeout(TIMEOUT_MS);
			mUrlConnection.setUseCaches(false);
			mUrlConnection.setDefaultUseCaches(false);
			mUrlConnection.setRequestProperty("Cache-Control", "no-cache");
			mUrlConnection.setRequestProperty("User-Agent",
					"moFahr/2.x (Android App Version)");
			// The connection is opened before the body is written; the body is sent after connect.
			mUrlConnection.connect();

			// A GET with parameters would still write a body, since the postRequest flag is not
			// checked here.
			if (params != null && params.size() > 0) {
				ByteArrayOutputStream postData = new ByteArrayOutputStream();
				String entry;
				boolean isFirst = true;

				for (RestParameter param : params) {
					entry = URLEncoder.encode(param.getName(), "UTF-8") + "="
							+ URLEncoder.encode(param.getValue(), "UTF-8");

					// Joins entries as name=value&name=value; for example a and b give "a=1&b=2".
					if (isFirst) {
						isFirst = false;
					} else {
						entry = "&" + entry;
					}
					// getBytes uses the platform charset; after URL encoding the text is ASCII
					// only.
					postData.write(entry.getBytes());
				}

				OutputStream out = mUrlConnection.getOutputStream();
				postData.writeTo(out);
				postData.close();
				out.close();
			}

			int status = ((HttpURLConnection) mUrlConnection)
					.getResponseCode();

			// Any status other than 200, redirects included, becomes an IOException.
			if (status == HttpURLConnection.HTTP_OK) {
				// The stream stays open for the caller, who must call close after reading.
				mInputStream = mUrlConnection.getInputStream();
				return new InputSource(mInputStream);
			} else {
                throw new IOException("Server returned with http error.");
			}
		} catch (IOException e) {
            throw e;
        }
	}

	/**
	 * Method to close connections.
	 * @param urlConnection The connection to disconnect.
	 */
	private void closeConnection(URLConnection urlConnection) {
		if (urlConnection != null) {
			// HttpsURLConnection extends HttpURLConnection, so both branches disconnect the same
			// way.
			if (urlConnection instanceof HttpsURLConnection) {
				((HttpsURLConnection) urlConnection).disconnect();
			} else if (urlConnection instanceof HttpURLConnection) {
				((HttpURLConnection) urlConnection).disconnect();
			}
		}
	}
}
