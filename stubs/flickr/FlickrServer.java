/*
 * Serves search replies and photos on the loopback address, read from stubs/flickr/photos.txt;
 * each photo is a JPEG of a single colour rather than a real picture.
 */
package flickr;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Flickr 대체 (stand-in): api.flickr.com 의 flickr.photos.search 와 farmN.staticflickr.com 의 사진을
 * 127.0.0.1 에서 대신한다. 사진 목록은 stubs/flickr/photos.txt, 사진은 그 색 한 가지의 JPEG.
 */
public class FlickrServer {

    //크기 접미사별 가로, 세로
    static final Map<String, int[]> SIZES = Map.of("q", new int[]{150, 150}, "z", new int[]{640, 480});

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Flickr stand-in: http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        // id, secret, server, farm, title, tags, taken, posted, colour
        List<String[]> photos = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/flickr/photos.txt"))) {
            if (!line.startsWith("#")) {
                photos.add(line.split("\t"));
            }
        }
        //sort=date-posted-desc
        photos.sort((a, b) -> b[7].compareTo(a[7]));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services/rest/", exchange -> search(exchange, photos));
        server.createContext("/", exchange -> photo(exchange, photos));
        server.start();
        return server;
    }

    static void search(HttpExchange exchange, List<String[]> photos) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        // The api_key parameter is ignored here, while real Flickr rejects calls without a valid
        // key.
        if (!"flickr.photos.search".equals(query.get("method"))) {
            send(exchange, 200, "<rsp stat=\"fail\"><err code=\"112\" msg=\"Method not found\"/></rsp>".getBytes());
            return;
        }

        //제목과 태그에 검색어의 모든 단어가 있고 max_taken_date 이전에 찍힌 사진
        String[] words = query.getOrDefault("text", "").toLowerCase().split(" ");
        String maxTaken = query.getOrDefault("max_taken_date", "9999");
        List<String[]> found = new ArrayList<>();
        for (String[] photo : photos) {
            String text = (photo[4] + " " + photo[5]).toLowerCase();
            // Matches words only against title and tags, while real Flickr text search also looks
            // in descriptions.
            if (Arrays.stream(words).allMatch(text::contains) && photo[6].compareTo(maxTaken) <= 0) {
                found.add(photo);
            }
        }

        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        int perPage = Integer.parseInt(query.getOrDefault("per_page", "100"));
        StringBuilder xml = new StringBuilder(String.format("<rsp stat=\"ok\"><photos page=\"%d\" pages=\"%d\" perpage=\"%d\" total=\"%d\">",
                page, (found.size() + perPage - 1) / perPage, perPage, found.size()));
        for (int i = (page - 1) * perPage; i < Math.min(page * perPage, found.size()); i++) {
            String[] p = found.get(i);
            xml.append(String.format("<photo id=\"%s\" secret=\"%s\" server=\"%s\" farm=\"%s\"/>", p[0], p[1], p[2], p[3]));
        }
        send(exchange, 200, xml.append("</photos></rsp>").toString().getBytes(StandardCharsets.UTF_8));
    }

    // /{server}/{id}_{secret}_{type}.jpg
    static void photo(HttpExchange exchange, List<String[]> photos) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("[/_.]");
        for (String[] photo : photos) {
            // Only sizes q and z are served, and the host is ignored; other size suffixes that
            // real Flickr serves give 404 here.
            if (parts.length == 6 && parts[1].equals(photo[2]) && parts[2].equals(photo[0])
                    && parts[3].equals(photo[1]) && SIZES.containsKey(parts[4])) {
                int[] size = SIZES.get(parts[4]);
                BufferedImage image = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
                Arrays.fill(((DataBufferInt) image.getRaster().getDataBuffer()).getData(), Integer.parseInt(photo[8], 16));
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                ImageIO.write(image, "jpg", jpeg);
                send(exchange, 200, jpeg.toByteArray());
                return;
            }
        }
        send(exchange, 404, new byte[0]);
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
