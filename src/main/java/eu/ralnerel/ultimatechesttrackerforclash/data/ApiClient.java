/*
 * Sends HTTP GET and POST requests and returns each response body as one string built by
 * readStream. get can attach an "auth" header: fetchApiKey downloads a JSON document from the URL
 * in system property ucrct.key.url, or from a built-in default, and get takes its "key" entry and
 * Base64-decodes it to a UTF-8 token. The downloaded document is kept in the static apiKey only
 * when it was read from the normal response, so later authenticated calls reuse it without another
 * request. Both GET paths return the server's error body instead of throwing when the normal
 * response stream fails.
 */
package eu.ralnerel.ultimatechesttrackerforclash.data;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class ApiClient
{

   /**
    * Raw text of the key document, shared by every caller in the process; stays null until a fetch
    * reads a normal response.
    */
   private static String apiKey;

   /**
    * Returns the cached document when present, otherwise fetches it. On an IOException it returns
    * the error body without caching it, so the next call fetches again.
    */
   private static String fetchApiKey()
   {
      if(apiKey != null){
         return apiKey;
      }

      URL url;
      HttpURLConnection urlConnection = null;
      try
      {
         url = new URL(System.getProperty("ucrct.key.url", "https://files.example/api_auth_key.json"));
         urlConnection = (HttpURLConnection)url.openConnection();
         urlConnection.setRequestMethod("GET");
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      InputStream inputStream;
      try
      {
         inputStream = new BufferedInputStream(urlConnection.getInputStream());
         apiKey = readStream(inputStream);
         return apiKey;
      }
      catch (IOException e)
      {
         inputStream = new BufferedInputStream(urlConnection.getErrorStream());
         return readStream(inputStream);
      }
   }

   /**
    * Reads the stream to its end and appends '\n' after every line, so a body "a\nb" comes back as
    * "a\nb\n" and an empty stream as an empty string. A read error stops the loop and returns what
    * was read so far; the streams are closed in the finally block either way.
    */
   private static String readStream(InputStream inputStream)
   {
      BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder rvalue = new StringBuilder();

      String line;
      try
      {
         while ((line = reader.readLine()) != null)
         {
            rvalue.append(line).append('\n');
         }
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      finally
      {
         try
         {
            inputStream.close();
            reader.close();
         }
         catch (IOException e)
         {
            e.printStackTrace();
         }
      }

      return rvalue.toString();
   }

   /**
    * With data, the JSON text is written as the body under Content-Type application/json; with
    * null data nothing is written and only a form-urlencoded content type is set. Returns the
    * response body, or null when any exception occurs, including an error status that makes
    * getInputStream throw.
    */
   public static String post(String resource, JSONObject data)
   {
      URL url;
      try
      {
         url = new URL(resource);
         HttpURLConnection con = (HttpURLConnection)url.openConnection();
         con.setRequestMethod("POST");

         String contentTypeHeader = "Content-type";
         String contentType = "application/x-www-form-urlencoded";
         if(data != null){
            contentTypeHeader = "Content-Type";
            contentType = "application/json";
         }
         con.setRequestProperty(contentTypeHeader, contentType);

         con.setDoOutput(true);
         if (data != null)
         {
            OutputStreamWriter wr = new OutputStreamWriter(con.getOutputStream());
            wr.write(data.toString());
            wr.flush();
            wr.close();
         }

         InputStream inputStream = new BufferedInputStream(con.getInputStream());
         return readStream(inputStream);

      }
      catch (MalformedURLException e)
      {
         e.printStackTrace();
      }
      catch (ProtocolException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      return null;
   }

   /**
    * When authAttach is true, the decoded key is set as the auth header before the response is
    * read.
    */
   public static String get(String resource, boolean authAttach)
   {
      URL url;
      HttpURLConnection con = null;

      try
      {
         url = new URL(resource);
         con = (HttpURLConnection)url.openConnection();
         con.setRequestMethod("GET");

         if (authAttach)
         {
            JSONObject jAuth = new JSONObject(fetchApiKey());
            String auth = jAuth.getString("key");

            // The document holds the key Base64-encoded; decoding gives the header value as UTF-8
            // text.
            String token = new String(Base64.decode(auth, Base64.DEFAULT), "UTF-8");
            con.setRequestProperty("auth", token);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      InputStream inputStream;
      try
      {
         inputStream = new BufferedInputStream(con.getInputStream());
         return readStream(inputStream);
      }
      catch (IOException e)
      {
         inputStream = new BufferedInputStream(con.getErrorStream());
         return readStream(inputStream);
      }

   }
}
