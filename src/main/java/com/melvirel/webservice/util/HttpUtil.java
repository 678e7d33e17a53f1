package com.melvirel.webservice.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * This class is used to send requests to servers and handle responses
 * from them.
 *
 */
public class HttpUtil
{
    /**
     * Shared by every call; when false, neither header asks for compression nor is a gzip body
     * unpacked.
     */
    private static boolean isGzipEnabled = true;
    
    /**
     * Send SOAP request to SOAP processor.
     * 
     * @param soap_envelope
     *            Request SOAP envelope.
     * @param cordysurl
     *            SOAP processor URL.
     * @return
     *            Response from SOAP processor.
     * @throws Exception
     *            Exception thrown if request is failed.
     */
    public static String sendRequest(String soap_envelope, String cordysurl)
        throws Exception
    {
        HttpURLConnection urlconnection = null;
        try
        {
            URL url = new URL(cordysurl);
            urlconnection = (HttpURLConnection) url.openConnection();
            urlconnection.setRequestMethod("POST");
            urlconnection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            if (isGzipEnabled)
            {
                urlconnection.setRequestProperty("Accept-Encoding", "gzip");
            }

            urlconnection.setDoOutput(true);
            urlconnection.setUseCaches(false);
            // The envelope is always sent as UTF-8 to match the charset declared in Content-Type.
            urlconnection.getOutputStream().write(soap_envelope.getBytes("UTF-8"));
            urlconnection.getOutputStream().flush();
            urlconnection.getOutputStream().close();

            InputStream in = urlconnection.getInputStream();           
            // The body is unzipped only when the server reports gzip, the one encoding asked for.
            if (isGzipEnabled && "gzip".equals(urlconnection.getHeaderField("Content-Encoding")))
            {
                return convertStreamToString(new GZIPInputStream(in));
            }
            else
            {
                return convertStreamToString(in);
            }
        }
        catch (Exception e)
        {
            // No connection was opened, so there is no response to inspect
            if (urlconnection == null)
            {
                throw e;
            }
            // Reading the status code can itself throw if the server never answered, which
            // replaces the original exception.
            int status_code = urlconnection.getResponseCode();
            if (status_code == HttpURLConnection.HTTP_UNAUTHORIZED)
            {
                throw new Exception("Authorization failed. Please check the credentials.");
            }
            else if (status_code == HttpURLConnection.HTTP_BAD_REQUEST)
            {
                throw new Exception("Request is invalid");
            }
            else if (status_code == HttpURLConnection.HTTP_NOT_FOUND)
            {
                throw new Exception("The requested URL " + cordysurl + " was not found on this server.");
            }
            
            // With no error body there is nothing to read, so the original error is raised.
            if (urlconnection.getErrorStream() == null)
            {
                throw e;
            }
            String response = "";
            // The error body uses the same gzip check as the success path, since the
            // Accept-Encoding header applies to both.
            if (isGzipEnabled && "gzip".equals(urlconnection.getHeaderField("Content-Encoding")))
            {
                response = convertStreamToString(new GZIPInputStream(urlconnection.getErrorStream()));
            }
            else
            {
                response = convertStreamToString(urlconnection.getErrorStream());
            }

            if (status_code == HttpURLConnection.HTTP_INTERNAL_ERROR)
            {
                // For SOAP method fault case
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // SOAP messages carry no DTD; refuse them to block external entities
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(new InputSource(new StringReader(response)));
                Element root = doc.getDocumentElement();
                    
                // Only a root whose descendants include an element named exactly "SOAP:Fault" is
                // treated as a fault; other prefixes fall through to the generic internal-error
                // message.
                if (root.getElementsByTagName("SOAP:Fault").item(0) != null)
                {
                    // Takes the text of the first faultstring element; a fault without one gives the
                    // whole response.
                    Node faultNode = root.getElementsByTagName("faultstring").item(0);
                    String faultString = faultNode == null ? response : faultNode.getTextContent();
                    throw new Exception(faultString);
                }
                else
                {
                    throw new Exception("Server internal error:\r\n" + response);
                }
            }
            else
            {
                // Any other failing status that is not 400, 401, 404 or 500 is raised with its body.
                throw new Exception("Server returned HTTP " + status_code + ":\r\n" + response);
            }
        }
        finally
        {
            if (urlconnection != null)
            {
                // Runs after the catch block too, so the error stream is fully read before the
                // connection is released.
                urlconnection.disconnect();
            }
        }
    }
    
    /**
     * Read data from input stream and turn it to string.
     * 
     * @param is
     *            Input stream for reading in.
     * @return
     *            String
     * @throws Exception
     *            Exception thrown if reading is failed.
     */
    private static String convertStreamToString(InputStream is)
        throws Exception
    {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuffer sb = new StringBuffer();
        char[] chars = new char[4096];
        int count;
        // Read as it comes, line terminators included.
        while ((count = reader.read(chars)) != -1)
        {
            sb.append(chars, 0, count);
        }
        is.close();
        reader.close();
        // The payload exactly as sent; helpers that receive escaped markup unescape it themselves.
        return sb.toString();
    }
}
