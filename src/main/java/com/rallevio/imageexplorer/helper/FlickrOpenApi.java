/*
 * Searches Flickr's REST API for photos and fetches image bitmaps. getImageList builds a search
 * URL from page, page size, a cached cutoff date from getDateFormat and the encoded text. It then
 * parses the XML reply and turns each photo element into a FlickrVo whose URL comes from
 * getImageUrl. The date is computed once and kept in a static field, so every search in the
 * process uses the same cutoff. Setting the flickr.host system property sends both the API call
 * and the image URLs to that one host.
 */
package com.rallevio.imageexplorer.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.rallevio.imageexplorer.bean.FlickrVo;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FlickrOpenApi {

    /**
     * Cutoff date, set on the first getDateFormat call and reused afterwards.
     */
    static Date mDate = null;

    /**
     * Connect and read timeout in seconds; it is multiplied by 1000 for the client parameters.
     */
    static int mTimeOut = 10;

    //Flickr API 사용을위한 날짜 포멧 정보를 추출 (현재 날짜 2일전)
    public static String getDateFormat() {
        // Only the first call computes the date, two days before that moment, and the value is not
        // refreshed later.
        if (mDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -2);
            mDate = cal.getTime();
        }
        // Non-letters are literal in the pattern, so the result is the date followed by
        // %2000:00:00, a URL-encoded space and midnight, ready to paste into the query.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd%2000:00:00");
        return format.format(mDate);
    }

    //Flickr 이미지 목록 조회
    public static ArrayList<FlickrVo> getImageList(int page, int perPage, String text, String type) {

        ArrayList<FlickrVo> list = new ArrayList<FlickrVo>();
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // flickr.host 설정이 있으면 두 Flickr 호스트 대신 그 서버 (stubs/flickr)
            String strURL = System.getProperty("flickr.host", "https://api.flickr.com") + "/services/rest/?method=flickr.photos.search"
                    + "&api_key=" + "YOUR_FLICKR_API_KEY"
                    + "&sort=date-posted-desc&safe_search=1"
                    + "&page=$$PAGE$$&per_page=$$PER_PAGE$$"
                    + "&max_taken_date=$$DATE_TIME$$&text=";
            strURL = strURL
                    .replace("$$PAGE$$", String.valueOf(page))
                    .replace("$$PER_PAGE$$", String.valueOf(perPage))
                    .replace("$$DATE_TIME$$", FlickrOpenApi.getDateFormat())
            ;
            // Null text leaves the text parameter empty; otherwise UTF-8 URL encoding turns a
            // space into + and escapes symbols such as &.
            strURL += text == null ? "" : URLEncoder.encode(text, "utf-8");

            httpclient.getParams().setParameter("http.connection.timeout", mTimeOut * 1000);
            httpclient.getParams().setParameter("http.socket.timeout", mTimeOut * 1000);

            HttpResponse response = httpclient.execute(new HttpGet(strURL));
            HttpEntity entity = response.getEntity();

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // DOCTYPE 선언 차단 (지원하지 않는 파서에서는 무시)
            try {
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(entity.getContent());
            NodeList nodeList = doc.getElementsByTagName("photo");

            // An empty result set yields an empty list, not null.
            for (int i = 0; i < nodeList.getLength(); i++) {

                NamedNodeMap nodeMap = nodeList.item(i).getAttributes();
                Node farm = nodeMap.getNamedItem("farm");
                Node server = nodeMap.getNamedItem("server");
                Node id = nodeMap.getNamedItem("id");
                Node secret = nodeMap.getNamedItem("secret");

                // A photo element missing any of these attributes throws here, and the catch below
                // turns the whole result into null.
                String farmValue = farm.getTextContent();
                String serverValue = server.getTextContent();
                String idValue = id.getTextContent();
                String secretValue = secret.getTextContent();
                String urlValue = getImageUrl(farmValue, serverValue, idValue, secretValue, type);

                list.add(new FlickrVo(farmValue, serverValue, idValue, secretValue, urlValue));
            }
        } catch (Exception e) {
            // Callers get null for any failure (network, timeout, malformed XML) and must tell it
            // apart from an empty list.
            list = null;
        } finally {
            // Runs on both success and failure, so the client's connections are released either
            // way.
            httpclient.getConnectionManager().shutdown();
        }

        return list;
    }

    // Image URL 제작
    public static String getImageUrl(String farm, String server, String id, String secret, String type) throws Exception {
        return System.getProperty("flickr.host", "https://farm" + farm + ".staticflickr.com") + "/" + server + "/" + id + "_" + secret + "_" + type + ".jpg";
    }

    // Image 조회
    public static Bitmap getImage(String url) throws Exception {
        InputStream is = null;
        BufferedInputStream bis = null;
        Bitmap bmImg = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            bmImg = BitmapFactory.decodeStream(bis);
        } catch (Exception ee) {
            // Unlike ImageHelper.getImage, failures reach the caller; the finally block still
            // closes both streams.
            throw ee;
        } finally {
            try {
                if (is != null) is.close();
                if (bis != null) bis.close();
            } catch (Exception eee) {
            }
        }
        return bmImg;
    }
}
