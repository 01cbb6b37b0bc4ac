// Stand-in for the app's web services (the loyalty-service host and the other hosts the app fetches
// data and images from), which cannot be had: a small working server on 127.0.0.1 that uses only the
// JDK. It loads its businesses, users, points, stamps, vouchers, orders and help texts from a plain
// data file (stubs/standin/data.txt), keeps them in memory, answers from them and applies what the
// app sends (nothing is written back to the file).
//
// Run (from the project folder, after the build has compiled stubs/ into target/classes):
//   java -cp target/classes standin.StandInServer [port, default 8089] [data file, default stubs/standin/data.txt]
// and point the app at http://127.0.0.1:<port> in place of its base URLs.
//
// SOAP (POST, any path; a ksoap2 request <n0:M><M><PARAM>..</PARAM></M></n0:M>): the reply is an rpc
// <return xsi:type="xsd:string"> holding the reply XML, Base64 AES-encrypted as app.profiler.AesCipher
// does it, with the key the calling client decrypts with. Methods served:
//   getProfiler (pos_server / WSBusiness_loyality: business card; WSPersonalInstall_wallet: sign-in),
//   getProductPribevan, GetRegistration, UpdateOwnProfilers, UpdateAllProfilers, GetProfilers,
//   RemoveProfilers, Loyality, NearestVoucherLoyality, RemoveLoyality, readPoints, pointsUpdate,
//   pointsUpdateAll, WSredeemPoint, pointsHistory, CreateStamp, UpdateStamp, GetHistory, GetCount,
//   GetCMBill, WSNearestAddress, WSAddressVoucher, SetFeedback, CreateTicket, SwapEikards, SendEmail,
//   HelpView. Any other method gets a SOAP Fault.
// Plain HTTP: images (any GET of a .png/.jpg/.jpeg/.gif path, a solid PNG in the colour of the
// business or user it names), /business/my_profiler/sales_view_android.php, /WSV5/installed_deviceToken.php,
// /WSV5/deviceLang.php, /WSV5/remove_device_id.php, /reportProblemUpload/bug_report_upload_image_Android.php,
// /maps/api/directions/json (a straight route from origin to destination) and the web view pages
// /mobi_view/<name>?lan=<en|de|es> (Impressum, Mobi_Privacy).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Every handler reads and changes the records in the static data map, which load fills once before
 * the server starts; nothing is written back, so a restart returns to the data file's contents.
 */
public class StandInServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * ENV is matched by namespace rather than by prefix, so a request may use any envelope prefix;
     * XSI is read for xsi:nil on request parameters and declared for the xsi:type on replies.
     */
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    /** Records by kind ("business", "user", ...), each a map of field to value, in file order. */
    static final Map<String, List<Map<String, String>>> data = new HashMap<>();
    /**
     * Unseeded, so the user codes from GetRegistration and the redeem codes from WSredeemPoint
     * differ from run to run.
     */
    static final Random random = new Random();

    /**
     * Argument 0 is the port and argument 1 the data file; a non-numeric port throws before
     * anything is loaded, and a missing file fails in load before the socket is opened.
     */
    public static void main(String[] args) throws Exception {
        // Set before any AWT class is used, so image() can build and encode PNGs on a machine
        // without a display.
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        // Loaded before the server starts, so no request sees a partly loaded data set.
        load(args.length > 1 ? args[1] : "stubs/standin/data.txt");
        // Bound to the loopback address only, so other machines cannot connect; a backlog of 0
        // leaves the queue length to the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context for "/" sends every path to handle, which does its own routing.
        server.createContext("/", StandInServer::handle);
        // No executor is set, so the JDK runs the handlers on the one thread that start() creates.
        server.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    /** Data file: one record a line, "kind|field=value|field=value..."; blank lines and # comments skipped. */
    static void load(String file) throws IOException {
        // The whole file is read at once as UTF-8; a missing or unreadable file ends main with the
        // IOException.
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            // A # counts as a comment only in the first column, while a line of only spaces is
            // skipped through the trim.
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            // Fields are split on every |, so no value can hold one: business|ucid=AB|name=Cafe
            // gives kind business with ucid=AB and name=Cafe. String.split drops trailing empty
            // parts, so a trailing | adds no field.
            String[] parts = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            for (int i = 1; i < parts.length; i++) {
                // The first = splits name from value, so a value may itself contain =; the name is
                // trimmed but the value is kept as written. A part without = makes eq -1, and
                // substring then throws, which stops the load.
                int eq = parts[i].indexOf('=');
                record.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1));
            }
            // Records are appended in file order, which find relies on: of several records with
            // the same key, the first is the one found.
            all(parts[0].trim()).add(record);
        }
    }

    static List<Map<String, String>> all(String kind) {
        // An unknown kind gets an empty list stored under it, so callers never see null and record
        // can append to the result directly.
        return data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    /** The first record of the kind whose field equals the value (ignoring case), or null. */
    static Map<String, String> find(String kind, String field, String value) {
        // The search is linear and ignores case; a null value or a record lacking the field never
        // matches, and the first match in list order wins, so a duplicate later in the file is
        // never found.
        for (Map<String, String> r : all(kind)) if (value != null && value.equalsIgnoreCase(r.get(field))) return r;
        return null;
    }

    /**
     * fieldValues alternates field and value, and a record is kept only when every pair matches
     * ignoring case. A field missing from the record counts as the empty string through v, so
     * select(kind, "x", "") also matches records without x. Values must not be null, which is why
     * callers pass them through v.
     */
    static List<Map<String, String>> select(String kind, String... fieldValues) {
        List<Map<String, String>> out = new ArrayList<>();
        next:
        for (Map<String, String> r : all(kind)) {
            // The labelled continue drops the record at its first mismatching pair and moves on to
            // the next record.
            for (int i = 0; i < fieldValues.length; i += 2) if (!fieldValues[i + 1].equalsIgnoreCase(v(r, fieldValues[i]))) continue next;
            out.add(r);
        }
        return out;
    }

    /**
     * Appends a new record to its kind and returns the live map, so callers can keep changing it;
     * no check is made for an existing record with the same key.
     */
    static Map<String, String> record(String kind, String... fieldValues) {
        Map<String, String> r = new LinkedHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) r.put(fieldValues[i], fieldValues[i + 1]);
        all(kind).add(r);
        return r;
    }

    /**
     * A null record or a missing field gives the empty string, so chained lookups such as
     * v(find(...), "name") need no null checks.
     */
    static String v(Map<String, String> r, String field) {
        String value = r == null ? null : r.get(field);
        return value == null ? "" : value;
    }

    /**
     * Parses as a double and rounds with Math.round, so "2.5" gives 3, "-2.5" gives -2 and "12.4"
     * gives 12; null, blank or non-numeric text gives 0, including the NullPointerException from
     * trim.
     */
    static int num(String text) {
        try { return (int) Math.round(Double.parseDouble(text.trim())); } catch (Exception e) { return 0; }
    }

    /**
     * Formats in the JVM's default time zone; the yyyy-MM-dd HH:mm:ss form sorts as text in time
     * order, which the voucher expiry checks use when they compare these strings with compareTo.
     */
    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    // ---- HTTP ----

    static synchronized void handle(HttpExchange ex) throws IOException {
        // handle is static synchronized, so only one request at a time touches the shared records.
        // Routing goes in order: an image extension first (whatever the method), then a POST
        // carrying a SOAPAction header, then the plain endpoints; any exception becomes an HTTP
        // 500.
        String path = ex.getRequestURI().getPath();
        // getPath excludes the query string, which is parsed separately from its raw form so that
        // params controls the decoding.
        Map<String, String> query = params(ex.getRequestURI().getRawQuery());
        // The body is read before routing so the plain endpoints can get it as text and the SOAP
        // path as bytes.
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            String lower = path.toLowerCase();
            // Matched on the lower-cased path, so .PNG and .Jpeg count, and jpe?g covers both .jpg
            // and .jpeg. The reply is a PNG under image/png whatever extension was asked for, and
            // a null from image becomes a 404 with an empty body.
            if (lower.matches(".*\\.(png|jpe?g|gif)")) {
                byte[] png = image(path);
                send(ex, png == null ? 404 : 200, "image/png", png == null ? new byte[0] : png);
            } else if (ex.getRequestMethod().equals("POST") && ex.getRequestHeaders().containsKey("SOAPAction")) {
                soap(ex, path, body);
            } else {
                // A null from plain means the path is not served and becomes a 404 with the text
                // Not found.
                String text = plain(path, query, new String(body, StandardCharsets.UTF_8));
                send(ex, text == null ? 404 : 200, "text/html; charset=utf-8", (text == null ? "Not found" : text).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // String.valueOf(e) gives the exception class and its message as the reply body.
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // sendResponseHeaders takes -1 for no body, while 0 would mean a chunked body of any
        // length, so an empty reply is sent as -1.
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        System.out.println(status + " " + ex.getRequestMethod() + " " + ex.getRequestURI());
    }

    static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        // A missing query gives an empty map, so callers can look up keys without a null check.
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            // Pairs with no = or an empty name are skipped, and a later duplicate overwrites an
            // earlier one. The + is turned into %2B before decoding so that it stays a plus
            // instead of becoming a space; Base64 image bodies and phone numbers with a leading +
            // keep their plus signs, so image=ab+c decodes to ab+c.
            if (eq > 0) out.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
        }
        return out;
    }

    /** A solid PNG in the colour of the business or user the file is named after (else one made from the name). */
    static byte[] image(String path) throws IOException {
        // file is the last path segment and name that segment up to its last dot, so
        // /a/upload/AB12.png gives AB12; a dot is present because handle only calls this for image
        // paths.
        String file = path.substring(path.lastIndexOf('/') + 1), name = file.substring(0, file.lastIndexOf('.'));
        Map<String, String> business = find("business", "ucid", name), user = find("user", "ucid", name);
        // Under /my_profiler/upload/ a name that is neither a business nor a user gives null and
        // so a 404; on every other image path an unknown name still gets a picture.
        if (path.contains("/my_profiler/upload/") && business == null && user == null) return null;
        // A business's bg field wins over a user's colour field when both have the ucid.
        String colour = business != null ? v(business, "bg") : user != null ? v(user, "colour") : "";
        Color fill;
        // Color.decode takes forms such as #RRGGBB, 0xRRGGBB or a decimal number. An empty or
        // unparsable colour falls back to a hue from the low eight bits of the name's hashCode,
        // with fixed saturation and brightness, so a given name gets the same colour on every run.
        try { fill = Color.decode(colour.trim()); } catch (Exception e) { fill = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f); }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        // Every one of the 96 by 96 pixels is set to the same colour, giving a solid square.
        for (int y = 0; y < 96; y++) for (int x = 0; x < 96; x++) img.setRGB(x, y, fill.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** The plain (non-SOAP) endpoints; null when the path is not served. */
    static String plain(String path, Map<String, String> q, String body) {
        // Paths are matched by suffix, or by the /mobi_view/ prefix, so any leading folder reaches
        // the same endpoint. Double quotes in the sales text of the business named by comUcid are
        // backslash-escaped for the JSON string, and an unknown business gives {"Type":""}.
        if (path.endsWith("/sales_view_android.php")) {
            return "{\"Type\":\"" + v(find("business", "ucid", q.get("comUcid")), "sales").replace("\"", "\\\"") + "\"}";
        } else if (path.endsWith("/installed_deviceToken.php")) {
            // Devices are keyed by token here: an unknown token creates a record, and each call
            // then overwrites its type, phone, id and lang. Map.of rejects null values, which v
            // rules out by giving the empty string.
            Map<String, String> device = find("device", "token", q.get("deviceToken"));
            if (device == null) device = record("device", "token", v(q, "deviceToken"));
            device.putAll(Map.of("type", v(q, "deviceType"), "phone", v(q, "UCID"), "id", v(q, "DEVICEID"), "lang", v(q, "lang")));
            return "{\"success\":1,\"message\":\"Device registered\"}";
        } else if (path.endsWith("/deviceLang.php")) {
            // This endpoint looks devices up by id, not by token, so a device first seen here gets
            // a record of its own with no token.
            Map<String, String> device = find("device", "id", q.get("DEVICEID"));
            if (device == null) device = record("device", "id", v(q, "DEVICEID"));
            device.put("lang", v(q, "lang"));
            return "{\"success\":1,\"message\":\"Language saved\"}";
        } else if (path.endsWith("/remove_device_id.php")) {
            // Form fields in the body are merged over the query parameters, so either place can
            // carry deviceToken.
            q.putAll(params(body));
            // find gives null for an unknown token, and removing null from a list with no null
            // entries returns false, which selects the Device not found reply.
            boolean removed = all("device").remove(find("device", "token", q.get("deviceToken")));
            return "{\"success\":" + (removed ? 1 : 0) + ",\"message\":\"" + (removed ? "Device removed" : "Device not found") + "\"}";
        } else if (path.endsWith("/bug_report_upload_image_Android.php")) {
            // The Base64 image comes form-encoded in the body and the file name in the query; only
            // the decoded size is kept in an upload record, not the image. Base64 that does not
            // decode throws and ends as HTTP 500.
            String image = params(body).get("image");
            if (image == null) return "ERROR no image";
            // The MIME decoder skips line breaks and other characters outside the Base64 alphabet,
            // so line-wrapped Base64 still decodes.
            int size = Base64.getMimeDecoder().decode(image).length;
            record("upload", "file", v(q, "fname"), "bytes", String.valueOf(size));
            return "OK " + v(q, "fname") + " " + size + " bytes";
        } else if (path.endsWith("/maps/api/directions/json")) {
            return directions(v(q, "origin"), v(q, "destination"));
        } else if (path.startsWith("/mobi_view/")) {
            // The page name is the rest of the path, so /mobi_view/Impressum?lan=de asks for
            // Impressum in de.
            return page(path.substring("/mobi_view/".length()), v(q, "lan"));
        }
        return null;
    }

    /** The page record of that name in the language (English when it has none) as HTML; null when there is none. */
    static String page(String name, String lang) {
        // The language is matched ignoring case; when no page has it, English is tried, and when
        // neither exists the null becomes a 404. Only the first matching record is used.
        List<Map<String, String>> pages = select("page", "name", name, "lang", lang);
        if (pages.isEmpty()) pages = select("page", "name", name, "lang", "en");
        if (pages.isEmpty()) return null;
        return "<html><body><h1>" + esc(v(pages.get(0), "title")) + "</h1><p>" + esc(v(pages.get(0), "text")) + "</p></body></html>";
    }

    /** One route of one step, the straight line from origin to destination, as a Directions JSON. */
    static String directions(String origin, String destination) {
        // Each end must be lat,lng; fewer than two comma parts gives an INVALID_REQUEST reply, and
        // a part that is not a number throws and ends as HTTP 500.
        String[] a = origin.split(","), b = destination.split(",");
        if (a.length < 2 || b.length < 2) return "{\"routes\":[],\"status\":\"INVALID_REQUEST\"}";
        StringBuilder points = new StringBuilder();
        // Polyline coordinates are integers in units of 1e-5 degrees, each written as the change
        // from the previous point, starting from 0,0. The origin therefore goes out whole and the
        // destination as its difference from the origin: with origin 1.0,2.0 the first two values
        // are 100000 and 200000.
        long lat = 0, lng = 0;
        for (String[] p : new String[][]{a, b}) {
            long la = Math.round(Double.parseDouble(p[0]) * 1e5), ln = Math.round(Double.parseDouble(p[1]) * 1e5);
            polyline(points, la - lat);
            polyline(points, ln - lng);
            lat = la;
            lng = ln;
        }
        // Polyline characters run from 63 to 126. That range includes the backslash (92) but not
        // the double quote (34), so only backslashes need escaping inside the JSON string.
        String encoded = points.toString().replace("\\", "\\\\");
        // The whole route is a single step whose instruction names the destination text as sent.
        return "{\"routes\":[{\"legs\":[{\"steps\":[{\"html_instructions\":\"Head to <b>" + destination
                + "</b>\",\"polyline\":{\"points\":\"" + encoded + "\"}}]}]}],\"status\":\"OK\"}";
    }

    static void polyline(StringBuilder out, long value) {
        // Zigzag sign encoding: the value is doubled, and a negative one is also bit-inverted, so
        // -3 becomes 5 and 3 becomes 6; the low bit then carries the sign.
        value = value < 0 ? ~(value << 1) : value << 1;
        // The result is written five bits at a time, lowest first; every chunk but the last gets
        // the 0x20 continuation bit, and 63 is added to make it printable. For 100000: doubled to
        // 200000, the chunks 0, 10, 3 and 6 are written as _, i, b and E, giving _ibE.
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    // ---- SOAP ----

    static void soap(HttpExchange ex, String path, byte[] body) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS and getLocalName. The call is
        // the first element child of Body; a request with no Body makes call null, and the next
        // line then throws, ending as HTTP 500.
        factory.setNamespaceAware(true);
        Element call = first((Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(body))
                .getElementsByTagNameNS(ENV, "Body").item(0));
        // The method is the call's local name whatever its prefix, and its namespace is echoed on
        // the Response element.
        String method = call.getLocalName(), ns = call.getNamespaceURI();
        Map<String, String> p = new HashMap<>();
        // Parameters are the element children of the first element inside the call, so
        // <n0:M><M><UCID>x</UCID></M></n0:M> gives {UCID=x}. A repeated name keeps its last value,
        // an element with xsi:nil="true" maps to null, and a nested element is flattened to its
        // text.
        Element inner = first(call);
        for (Element e = first(inner); e != null; e = next(e)) {
            p.put(e.getLocalName(), "true".equals(e.getAttributeNS(XSI, "nil")) ? null : e.getTextContent());
        }
        String[] reply = call(method, path, p);
        String envelope;
        int status = 200;
        // An unknown method gets a SOAP Fault with HTTP 500, the status HttpTransportSE reads from
        // the error stream; the fault string names the method.
        if (reply == null) {
            status = 500;
            envelope = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>Procedure '" + esc(method)
                    + "' not present</faultstring></SOAP-ENV:Fault>";
        } else {
            // The reply XML is encrypted with the key the method picked from the request and then
            // wrapped in return; esc leaves the Base64 text as it is, since Base64 has no &, < or
            // >.
            String text = reply[0] == null ? reply[1] : encrypt(reply[0], reply[1]);
            envelope = "<ns1:" + method + "Response xmlns:ns1=\"" + esc(ns) + "\"><return xsi:type=\"xsd:string\">"
                    + esc(text) + "</return></ns1:" + method + "Response>";
        }
        // The SOAP-ENV, xsd and xsi prefixes are declared on the Envelope so that the
        // xsi:type="xsd:string" on return resolves.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + ENV
                + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"" + XSI + "\"><SOAP-ENV:Body>"
                + envelope + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
        // The log shows the parameters and the reply XML before encryption.
        System.out.println(method + " " + p + (reply == null ? "" : " -> " + reply[1]));
        send(ex, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    static Element first(Node parent) {
        // Skips text, whitespace and comment nodes to reach the first element child; a null parent
        // gives null, so a call with no children yields no parameters instead of failing here.
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    static Element next(Element e) {
        // Like first, but moving along the siblings; gives null once no element follows.
        for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) if (n instanceof Element) return (Element) n;
        return null;
    }

    /** Base64 of AES-256/CBC/PKCS5 with the SHA-256 of the key text and a zero IV, as app.profiler.AesCipher. */
    static String encrypt(String key, String text) throws Exception {
        // The SHA-256 of the key text's UTF-8 bytes is 32 bytes long, which makes the cipher
        // AES-256; the IV is sixteen zero bytes, and the output is standard Base64 with padding.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hash, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Lower-case hex with two digits per byte, 32 characters in all; signIn compares it with
        // the PASSWORD sent.
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    // ---- XML of the replies (no whitespace between elements: the clients read children by position) ----

    static String esc(String text) {
        // Escapes &, < and > for element text, the & first so the entities added afterwards are
        // not escaped again. Quotes are left as they are, since the text only goes into element
        // content; null gives an empty string.
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A leaf element. */
    static String e(String tag, String text) {
        return "<" + tag + ">" + esc(text) + "</" + tag + ">";
    }

    /** An element holding the given XML. */
    static String n(String tag, String... inner) {
        // The inner parts are joined without escaping, so they must already be XML built by e and
        // n.
        return "<" + tag + ">" + String.join("", inner) + "</" + tag + ">";
    }

    static String root(String... inner) {
        return n("ROOT", inner);
    }

    /** Status plus a message that is both child 0 and child 1 of the second element (clients read either). */
    static String message(String status, String text) {
        // message("ERROR", "x") gives
        // <ROOT><STATUS>ERROR</STATUS><MESSAGE><TEXT>x</TEXT><TEXT>x</TEXT></MESSAGE></ROOT>.
        return root(e("STATUS", status), n("MESSAGE", e("TEXT", text), e("TEXT", text)));
    }

    /** {key, xml}: the reply of the method, or null for an unknown method. */
    static String[] call(String method, String path, Map<String, String> p) throws Exception {
        // The first element of each answer is the key text the reply is encrypted with, taken from
        // a request field the calling client also knows, such as UCID for Loyality or PHONE for
        // GetRegistration.
        switch (method) {
            case "getProfiler":
                // getProfiler serves two services told apart by the request path: on
                // WSPersonalInstall_wallet it signs a user in, keyed by SOURCE, and on any other
                // path it returns a business card.
                if (path.contains("WSPersonalInstall_wallet")) return new String[]{v(p, "SOURCE"), signIn(p)};
                return new String[]{v(p, "UCID"), installBusiness(find("business", "ucid", v(p, "UCID")), p)};
            // Works as the business-card getProfiler does, except that the business is looked up
            // by its product field instead of its ucid.
            case "getProductPribevan": return new String[]{v(p, "UCID"), installBusiness(find("business", "product", v(p, "UCID")), p)};
            case "GetRegistration": return new String[]{v(p, "PHONE"), register(p)};
            case "UpdateOwnProfilers": return new String[]{v(p, "PRPersonal"), ownProfile(p)};
            case "UpdateAllProfilers": return new String[]{v(p, "UCID"), profilers(p, true)};
            case "GetProfilers": return new String[]{v(p, "UCID"), profilers(p, false)};
            case "RemoveProfilers": return new String[]{v(p, "UCID"), removeProfilers(p)};
            case "Loyality": return new String[]{v(p, "UCID"), loyalty(p)};
            case "NearestVoucherLoyality": return new String[]{v(p, "UCID"), obtainVoucher(p)};
            case "RemoveLoyality": return new String[]{v(p, "PERSONAL_UCID"), removeVoucher(p)};
            case "readPoints": return new String[]{v(p, "BUSINESS_UCID"), readPoints(p)};
            case "pointsUpdate": return new String[]{v(p, "PERSONAL_UCID"), confirmPoints(p)};
            // pointsUpdateAll only reads balances; unlike pointsUpdate it confirms nothing.
            case "pointsUpdateAll": return new String[]{v(p, "PERSONAL_UCID"), root(e("STATUS", "OK"), pointEntries(v(p, "PERSONAL_UCID"), v(p, "BUSINESS_UCID")))};
            case "WSredeemPoint": return new String[]{v(p, "PERSONAL_UCID"), redeemPoints(p)};
            case "pointsHistory": return new String[]{v(p, "PERSONAL_UCID"), pointsHistory(p)};
            case "CreateStamp": return new String[]{v(p, "PRPersonal"), createStamp(p)};
            case "UpdateStamp": return new String[]{v(p, "PRPersonal"), stamps(v(p, "PRPersonal"))};
            case "GetHistory": return new String[]{v(p, "UCID"), orders(p)};
            case "GetCount": return new String[]{v(p, "UCID"), orderCount(p)};
            case "GetCMBill": return new String[]{v(p, "BILLID"), bill(p)};
            case "WSNearestAddress": return new String[]{v(p, "LATITUDE"), nearest(p, false)};
            case "WSAddressVoucher": return new String[]{v(p, "LATITUDE"), nearest(p, true)};
            case "SetFeedback": return new String[]{v(p, "BUSINESSUCID"), feedback(p)};
            case "CreateTicket": return new String[]{v(p, "UCID"), ticket(p)};
            case "SwapEikards": return new String[]{v(p, "Source_personal"), swap(p)};
            case "SendEmail": return new String[]{v(p, "UCID"), sendEmail(p)};
            // The key for HelpView is a fixed text, not a request field.
            case "HelpView": return new String[]{"CHANGEME", help(p)};
            default: return null;
        }
    }

    // ---- cards and users ----

    /** The business card (<PROFILER> of a commercial profile) in the tag order the install and sync tasks read. */
    static String businessProfiler(Map<String, String> b) {
        // Children are written with no whitespace in exactly this order, since the clients read
        // them by position; adding, removing or moving one shifts what they read. ADDRESS packs
        // address, latitude and longitude as address~#/lat-/lng, such as Main St 1~#/47.1-/8.5,
        // and the INFO, SALES and POS date stamps reuse the infodate, salesdate and stamp fields.
        return n("PROFILER", e("UCID", v(b, "ucid")), e("PROFILER_TYPE", "BUSINESS"), e("PROFILER_RIGHTS", v(b, "rights")),
                e("DATE_STAMP", v(b, "stamp")), e("PROFILER_STATUS", v(b, "status")),
                n("BUSINESS_HEADER", e("TEXT_COLOR", v(b, "text")), e("BG_COLOR", v(b, "bg")), e("PICTURE", v(b, "logo")),
                        e("PICTURE_DATE_STAMP", v(b, "picstamp"))),
                n("BUSINESS", e("BUSINESS_NAME", v(b, "name")), e("BUSINESS_TYPE", v(b, "type")),
                        e("REPRESENTATIVE", v(b, "representative")), e("TITLE", v(b, "title")), e("BUSINESS_DESC", v(b, "desc"))),
                n("TEL_NUMBERS", e("PHONE_TYPE", v(b, "phonetype")), e("PHONE_VALUES", v(b, "phone"))),
                n("EMAILS", e("EMAIL_TYPE", v(b, "emailtype")), e("EMAIL_VALUES", v(b, "email"))),
                e("ADDRESS", v(b, "address") + "~#/" + v(b, "lat") + "-/" + v(b, "lng")),
                n("SOCIAL", e("BLOG", v(b, "blog")), n("WEBSITE", e("WEB_NAME", v(b, "webname")), e("WEB_URL", v(b, "weburl"))),
                        n("NETWORKS", e("NET_NAME", v(b, "netname")), e("NET_URL", v(b, "neturl"))),
                        n("IM", e("IM_NAME", v(b, "imname")), e("IM_VALUE", v(b, "imvalue")))),
                e("TRADING_HOURS", v(b, "hours")),
                n("FACILITY_SERVICES", e("SERVICES", v(b, "services")), e("SERVICES_DESCRIPTION", v(b, "servicesdesc"))),
                n("OTHER_INFORMATION", n("CUSTOM_TAG", e("TAG_NAME", v(b, "tagname")), e("TAG_VALUE", v(b, "tagvalue")))),
                n("INFORMATIVE", e("INFO_STATE", v(b, "infostate")), e("INFO_TEXT", v(b, "infotext")), e("INFO_DATE", v(b, "infodate")),
                        e("INFO_DATE_STAMP", v(b, "infodate"))),
                n("SALES", e("SALES_STATE", v(b, "salesstate")), e("SALES_DATE", v(b, "salesdate")),
                        e("SALES_LENGTH", v(b, "saleslength")), e("SALES_DATE_STAMP", v(b, "salesdate"))),
                n("RECOMMEND", e("BRANCHES_PRIBEVAN", places(v(b, "branches"))), e("OTHER_BUSINES", places(v(b, "recommend")))),
                n("POS", e("POINTS_CUSTOMER", v(b, "points")), e("POINTS_RECOMMEND", v(b, "pointsrecommend")),
                        e("MINIMUM_REDEEM", v(b, "minredeem")), e("POS_CURRENCY", v(b, "currency")), e("LAST_UPDATE", v(b, "stamp"))),
                e("MENU_FLAG", v(b, "menu")),
                n("STAMP", e("STAMP_TYPE", v(b, "stamps")), e("STAMP_REWARD", v(b, "stampreward")), e("STAMP_CONDITION", v(b, "stampcondition"))));
    }

    /** Map records "ucid~/name~/type~/address lines~/lat,lng" joined by "~~/", of the #-joined businesses. */
    static String places(String ucids) {
        // The ucids are split on #, and those with no business record are dropped; for A#B where
        // only A exists the result is A's record alone, and an empty list gives the empty string.
        List<String> out = new ArrayList<>();
        for (String ucid : ucids.split("#")) {
            Map<String, String> b = find("business", "ucid", ucid);
            if (b != null) out.add(String.join("~/", v(b, "ucid"), v(b, "name"), v(b, "type"), v(b, "address"), v(b, "lat") + "," + v(b, "lng")));
        }
        return String.join("~~/", out);
    }

    static List<String> cards(Map<String, String> user) {
        // The cards field is a #-joined ucid list; an empty field or a null user gives an empty
        // list, and the list is a new ArrayList, so callers may change it before writing it back.
        return new ArrayList<>(Arrays.asList(v(user, "cards").isEmpty() ? new String[0] : v(user, "cards").split("#")));
    }

    static void addCard(Map<String, String> user, String ucid) {
        List<String> cards = cards(user);
        // Nothing happens for a null user or a ucid already held. The check is case-sensitive,
        // which is why register, swap and readPoints upper-case the ucid they pass.
        if (user != null && !cards.contains(ucid)) {
            cards.add(ucid);
            user.put("cards", String.join("#", cards));
        }
    }

    /** getProfiler / getProductPribevan: the card of an active business, added to the user's cards. */
    static String installBusiness(Map<String, String> b, Map<String, String> p) {
        // Only a business whose status is ACTIVE, in any case, is installed. For an Own
        // installation the PASSWORD must equal the business's password exactly, case included; the
        // other installation types need none.
        if (b == null || !v(b, "status").equalsIgnoreCase("ACTIVE")) return message("ERROR", "No business card with this code");
        if ("Own".equalsIgnoreCase(p.get("INSTALLATION_TYPE")) && !v(b, "password").equals(v(p, "PASSWORD")))
            return message("ERROR", "Wrong password for this business card");
        // The card goes to the OWN_PERSONAL user when that user exists; for an unknown user the
        // card is still in the reply, just not added to any cards list.
        addCard(find("user", "ucid", p.get("OWN_PERSONAL")), v(b, "ucid"));
        return root(e("STATUS", "OK"), businessProfiler(b));
    }

    static String signIn(Map<String, String> p) throws Exception {
        // The user is found through userByPhone, so the sign-in works with or without the country
        // code.
        Map<String, String> u = userByPhone(v(p, "SOURCE"));
        if (u == null) return message("ERROR", "No account with this phone number");
        // The PASSWORD sent may be either the stored password or its MD5 hex; both comparisons are
        // case-sensitive.
        if (!v(p, "PASSWORD").equals(md5(v(u, "password"))) && !v(p, "PASSWORD").equals(v(u, "password")))
            return message("ERROR", "Wrong password");
        // The device details from each sign-in replace the stored ones.
        u.put("devicedetails", v(p, "DEVICEDETAILS"));
        return root(e("STATUS", "OK"), n("PROFILER", e("UCID", v(u, "ucid")), e("PROFILER_TYPE", "OWN_PERSONAL"),
                e("PROFILER_RIGHTS", "PRIVATE"), e("DATE_STAMP", v(u, "stamp")), e("PROFILER_STATUS", "ACTIVE"), personal(u)));
    }

    static String personal(Map<String, String> u) {
        return n("PERSONAL", n("NAME", e("FIRST_NAME", v(u, "first")), e("MIDDLE_NAME", ""), e("LAST_NAME", v(u, "last"))),
                e("SEX", v(u, "gender")), e("PERSONAL_ID", v(u, "personalid")), e("EMAIL", v(u, "email")), e("IMAGE_EXT", v(u, "picture")));
    }

    static String digits(String phone) {
        // Keeps digits only and drops leading zeros, so "079 123 45 67" gives "791234567"; null
        // gives the empty string.
        return phone == null ? "" : phone.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
    }

    /** The user whose phone matches, also when only one of the two has the country code. */
    static Map<String, String> userByPhone(String phone) {
        // A match is one digit string ending with the other, so a stored 4912345 and a given
        // 012345 (12345 after digits) match. An empty string on either side never matches, and the
        // first user in file order wins.
        String d = digits(phone);
        for (Map<String, String> u : all("user")) {
            String ud = digits(v(u, "phone"));
            if (!d.isEmpty() && !ud.isEmpty() && (ud.endsWith(d) || d.endsWith(ud))) return u;
        }
        return null;
    }

    static String register(Map<String, String> p) {
        // A name and a phone number with at least one non-zero digit are needed, and a phone that
        // userByPhone matches to an existing user is refused.
        if (v(p, "FIRSTNAME").trim().isEmpty() || digits(p.get("PHONE")).isEmpty()) return message("ERROR", "Name and phone number are needed");
        if (userByPhone(p.get("PHONE")) != null) return message("ERROR", "This phone number is already registered");
        String ucid;
        // A new ucid is U plus the first eight characters of a random long in upper-case base 36,
        // nine characters in all; a new one is drawn while a user already has it.
        do ucid = "U" + Long.toString(Math.abs(random.nextLong()), 36).toUpperCase().substring(0, 8); while (find("user", "ucid", ucid) != null);
        // PERSONAL_ID is one more than the highest personalid among the existing users, counted
        // before this record is added; users without one count as 0, and only when there are no
        // users at all does the fallback give 1001.
        Map<String, String> u = record("user", "ucid", ucid, "first", v(p, "FIRSTNAME").trim(), "last", "", "phone", v(p, "PHONE"),
                "email", v(p, "EMAIL"), "gender", v(p, "GENDER"), "password", v(p, "PASSWORD"),
                "personalid", String.valueOf(1 + all("user").stream().mapToInt(x -> num(v(x, "personalid"))).max().orElse(1000)), "picture", "NO", "stamp", now("yyyy-MM-dd HH:mm:ss"),
                "devicedetails", v(p, "DEVICEDETAILS"), "cards", "");
        // DEFAULT_EIKARDS is #-joined; only ucids with a business record are added, upper-cased.
        for (String card : v(p, "DEFAULT_EIKARDS").split("#")) if (find("business", "ucid", card) != null) addCard(u, card.toUpperCase());
        // each value is read with getFirstChild(), so none may be empty
        return root(e("STATUS", "OK"), n("MESSAGE_DESCRIPTION", e("PERSONAL_UCID", ucid), e("PERSONAL_ID", v(u, "personalid")),
                e("FIRST_NAME", v(u, "first")), e("GENDER", blank(v(u, "gender"))), e("EMAIL", blank(v(u, "email"))), e("DATE_STAMP", v(u, "stamp"))));
    }

    static String blank(String text) {
        // A single space keeps an empty value from producing an element with no text child.
        return text.isEmpty() ? " " : text;
    }

    static String ownProfile(Map<String, String> p) {
        // The user is PRPersonal; an unknown one gets an ERROR result inside the same RESULT
        // layout as success.
        Map<String, String> u = find("user", "ucid", p.get("PRPersonal"));
        String action = e("ACTION", "UpdateOwnProfilers");
        if (u == null) return root(n("RESULT", action, e("ACTION_STATUS", "ERROR"), e("ACTION_MESSAGE", "Unknown personal profile")));
        // Device details are replaced only when the request carries them; a missing or xsi:nil
        // parameter is null here and leaves them as they were.
        if (p.get("DEVICEDETAILS") != null) u.put("devicedetails", p.get("DEVICEDETAILS"));
        return root(n("RESULT", action, e("ACTION_STATUS", "OK"), e("ACTION_MESSAGE", "Own profile sent"),
                n("PERSONAL_PROFILER", e("LAST_UPDATE", v(u, "stamp")), e("UCID", v(u, "ucid")), e("PROFILER_TYPE", "OWN_PERSONAL"), personal(u))));
    }

    /**
     * UpdateAllProfilers (CRUCID "ucid$$date_stamp$$picture_date_stamp#...": the cards changed since) and
     * GetProfilers (CRUCID "ucid#...": those cards), in the RESULT / PROFILERS layout of the sync tasks.
     */
    static String profilers(Map<String, String> p, boolean changedOnly) {
        Map<String, String> u = find("user", "ucid", p.get("UCID"));
        List<String> found = new ArrayList<>();
        // CRUCID entries are #-joined, and each is split on the literal $$, so a GetProfilers
        // entry gives one part and an UpdateAllProfilers entry three.
        for (String entry : v(p, "CRUCID").split("#")) {
            String[] f = entry.split("\\$\\$");
            Map<String, String> b = find("business", "ucid", f[0]);
            if (b == null || !v(b, "status").equalsIgnoreCase("ACTIVE")) continue;
            // A card is left out only when both the date stamp and the picture date stamp sent
            // equal the stored ones exactly: X$$s$$p is skipped for a business with stamp s and
            // picstamp p. Entries with fewer than three parts are always sent, and so is every
            // GetProfilers entry.
            if (changedOnly && f.length > 2 && f[1].equals(v(b, "stamp")) && f[2].equals(v(b, "picstamp"))) continue;
            found.add(businessProfiler(b));
            // Each card sent is also added to the user's cards.
            addCard(u, v(b, "ucid"));
        }
        // When UpdateAllProfilers sends two cards, the ACTION_MESSAGE reads No personal profilers
        // to update#2 commercial profilers updated. An unknown user only turns ACTION_STATUS to
        // ERROR; the cards are still listed.
        String commercial = found.isEmpty() ? "No commercial profilers to update"
                : found.size() + " commercial profilers " + (changedOnly ? "updated" : "restored");
        return root(n("RESULT", e("ACTION", changedOnly ? "UpdateAllProfilers" : "GetProfilers"), e("ACTION_STATUS", u == null ? "ERROR" : "OK"),
                        e("ACTION_MESSAGE", "No personal profilers to update#" + commercial)),
                "<PROFILERS count=\"" + found.size() + "\"><PERSONAL_PROFILERS count=\"0\"></PERSONAL_PROFILERS><COMMERCIAL_PROFILERS count=\""
                        + found.size() + "\">" + String.join("", found) + "</COMMERCIAL_PROFILERS></PROFILERS>");
    }

    static String removeProfilers(Map<String, String> p) {
        Map<String, String> u = find("user", "ucid", p.get("UCID"));
        // The error reply here has ACTION, STATUS and MESSAGE as direct ROOT children, not the
        // RESULT layout of the other profiler methods.
        if (u == null) return root(e("ACTION", "RemoveProfilers"), e("STATUS", "ERROR"), e("MESSAGE", "Unknown personal profile"));
        List<String> cards = cards(u);
        int removed = 0;
        // PRCommercial is #-joined and upper-cased before removal; only ucids the user holds are
        // counted, and the cards field is rewritten even when none was removed.
        for (String ucid : v(p, "PRCommercial").split("#")) if (cards.remove(ucid.toUpperCase())) removed++;
        u.put("cards", String.join("#", cards));
        return root(e("ACTION", "RemoveProfilers"), e("STATUS", "OK"), e("MESSAGE", removed + " business cards removed"));
    }

    // ---- vouchers ----

    static String loyaltyRecord(Map<String, String> reward, String idTag) {
        // A reward record ties a user to a voucher through its voucher field; the voucher's fields
        // fill the record, and an unknown voucher leaves them empty. idTag is ID for Loyality and
        // LOYALITY_ID for NearestVoucherLoyality.
        Map<String, String> o = find("voucher", "id", v(reward, "voucher"));
        return n("LOYALITY", e(idTag, v(reward, "id")), e("BUSINESS_UCID", v(o, "business")), e("DATE_START", v(o, "start")),
                e("DATE_EXPIRE", v(o, "expire")), e("PROGRAM_TYPE", v(o, "type")), e("PROGRAM_DESC", v(o, "desc")),
                e("LOYAL_IMAGE", v(o, "image")), e("VOUCHER_ID", v(o, "id")), e("LOYALITY_COUPON", v(o, "coupon")),
                e("DISCOUNT_CODE", v(o, "discount")), e("VOUCHER_CODE", v(reward, "code")), e("VOUCHER_TYPE", v(o, "kind")),
                e("TEMPLATE_CODE", v(o, "template")), e("TEMPLATE_MESSAGE", v(o, "message")));
    }

    static String loyaltyStatus() {
        return n("RESULT", e("STATUS", "OK"), e("MESSAGE", "Loyality is available"));
    }

    /** Loyality: the user's vouchers, the redeemed ones (REDEEM_MAIN) and the server's date. */
    static String loyalty(Map<String, String> p) {
        if (find("user", "ucid", p.get("UCID")) == null) return message("ERROR", "Unknown personal profile");
        StringBuilder held = new StringBuilder(), redeemed = new StringBuilder();
        // ACTIVE rewards are listed in full and REDEEMED ones by id only; REMOVED ones, set by
        // RemoveLoyality, are in neither list.
        for (Map<String, String> r : select("reward", "user", v(p, "UCID"))) {
            if (v(r, "status").equalsIgnoreCase("ACTIVE")) held.append(loyaltyRecord(r, "ID"));
            if (v(r, "status").equalsIgnoreCase("REDEEMED")) redeemed.append(n("REDEEM_VAL", e("REDEEM_LI", v(r, "id"))));
        }
        return root(loyaltyStatus(), n("LOYALITIES", held.toString()), n("REDEEM_MAIN", redeemed.toString()),
                n("DATE", e("CUR_DATE", now("yyyy-MM-dd HH:mm:ss"))));
    }

    /** NearestVoucherLoyality: the user takes the business's current voucher (or gets the one already taken). */
    static String obtainVoucher(Map<String, String> p) {
        String user = v(p, "UCID"), business = v(p, "BUSINESS_UCID"), today = now("yyyy-MM-dd HH:mm:ss");
        if (find("user", "ucid", user) == null) return message("ERROR", "Unknown personal profile");
        Map<String, String> reward = null;
        // An ACTIVE reward the user already holds for this business is given again; when several
        // match, the last in list order is the one kept.
        for (Map<String, String> r : select("reward", "user", user, "status", "ACTIVE"))
            if (business.equalsIgnoreCase(v(find("voucher", "id", v(r, "voucher")), "business"))) reward = r;
        if (reward == null) {
            for (Map<String, String> o : select("voucher", "business", business)) {
                // Otherwise the business's first voucher that has not expired, and that this user
                // has never held in any status, is taken. Expiry is a text comparison with today's
                // yyyy-MM-dd HH:mm:ss: an expiry written as a bare date is shorter than the
                // timestamp of that day, so it already counts as expired on the day itself.
                if (v(o, "expire").compareTo(today) >= 0 && select("reward", "user", user, "voucher", v(o, "id")).isEmpty()) {
                    // The reward id is R plus 100 plus the number of rewards so far, so with two
                    // existing rewards it is R102. The code is the voucher id, a dash and the last
                    // four characters of the user's ucid, or the whole ucid when it is shorter.
                    reward = record("reward", "id", "R" + (100 + all("reward").size()), "user", user, "voucher", v(o, "id"),
                            "code", v(o, "id") + "-" + user.substring(Math.max(0, user.length() - 4)), "status", "ACTIVE");
                    break;
                }
            }
        }
        if (reward == null) return message("ERROR", "This business has no voucher for you now");
        return root(loyaltyStatus(), n("LOYALITIES", loyaltyRecord(reward, "LOYALITY_ID")), n("DATE", e("CUR_DATE", today)));
    }

    static String removeVoucher(Map<String, String> p) {
        // Only the user's own reward is matched, and the first match is marked REMOVED rather than
        // deleted, so obtainVoucher still sees it and will not hand out that voucher again.
        List<Map<String, String>> r = select("reward", "user", v(p, "PERSONAL_UCID"), "id", v(p, "REWARD_ID"));
        if (r.isEmpty()) return message("ERROR", "Voucher not found");
        r.get(0).put("status", "REMOVED");
        return message("OK", "Voucher removed");
    }

    // ---- points: "points" records (pending=1 until confirmed) and "redeem" records ----

    static int[] balance(String user, String business) {
        // Returns {temp, available}: temp sums the pending points records, and available sums the
        // confirmed ones minus every redeem. For example, 10 pending, 30 confirmed and one redeem
        // of 20 give {10, 10}.
        int temp = 0, available = 0;
        for (Map<String, String> e : select("points", "user", user, "business", business)) {
            if (v(e, "pending").equals("1")) temp += num(v(e, "points")); else available += num(v(e, "points"));
        }
        for (Map<String, String> r : select("redeem", "user", user, "business", business)) available -= num(v(r, "points"));
        return new int[]{temp, available};
    }

    /** readPoints: a scanned receipt adds pending points, once per receipt number. */
    static String readPoints(Map<String, String> p) {
        // The business ucid is upper-cased for storage and lookup, while the user ucid is used as
        // sent.
        String user = v(p, "PERSONAL_UCID"), business = v(p, "BUSINESS_UCID").toUpperCase(), number = v(p, "RECEIPT_NUMBER");
        Map<String, String> b = find("business", "ucid", business);
        if (b == null || find("user", "ucid", user) == null) return message("ERROR", "Unknown business or personal profile");
        // A receipt number may be used once per business, whichever user sent it; an empty number
        // skips the check.
        if (!number.isEmpty() && !select("points", "business", business, "number", number).isEmpty()) return message("ERROR", "Already scanned!");
        double amount;
        // A decimal comma is accepted, so 12,50 reads as 12.5; an amount that does not parse is
        // refused.
        try { amount = Double.parseDouble(v(p, "RECEIPT_AMOUNT").replace(',', '.')); } catch (NumberFormatException e) { return message("ERROR", "Wrong receipt amount"); }
        // RECEIPT_POINTS is used when it is all digits; otherwise the points are the amount times
        // the business's points rate, rounded, so 12.5 at rate 2 gives 25. The rate itself goes
        // through num, so a fractional rate is rounded first.
        int points = v(p, "RECEIPT_POINTS").trim().matches("\\d+") ? num(v(p, "RECEIPT_POINTS")) : (int) Math.round(amount * num(v(b, "points")));
        // A RECEIPT_DATE starting with yyyy-MM-dd keeps only those ten characters; anything else
        // is replaced by today's date.
        String date = v(p, "RECEIPT_DATE").matches("\\d{4}-\\d\\d-\\d\\d.*") ? v(p, "RECEIPT_DATE").substring(0, 10) : now("yyyy-MM-dd");
        // The entry stays pending until pointsUpdate confirms it; the amount is formatted in the
        // JVM's default locale.
        record("points", "user", user, "business", business, "date", date, "points", String.valueOf(points),
                "amount", String.format("%.2f", amount), "receipt", "", "source", "0", "pending", "1", "name", "", "number", number);
        // Scanning a receipt also adds the business card to the user's cards.
        addCard(find("user", "ucid", user), business);
        int[] bal = balance(user, business);
        return root(e("STATUS", "OK"), n("POINTS", e("BUSINESS_UCID", business), e("TEMP_POINTS", String.valueOf(bal[0])),
                e("AVAILABLE_POINTS", String.valueOf(bal[1]))));
    }

    static String pointEntries(String user, String businesses) {
        List<String> ucids = new ArrayList<>();
        // With no businesses given, the user's cards are listed first and then, without repeats,
        // any business where the user has points but no card; otherwise the #-joined list is taken
        // as sent, upper-cased.
        if (businesses.trim().isEmpty()) {
            ucids.addAll(cards(find("user", "ucid", user)));
            for (Map<String, String> e : select("points", "user", user)) if (!ucids.contains(v(e, "business"))) ucids.add(v(e, "business"));
        } else {
            ucids.addAll(Arrays.asList(businesses.toUpperCase().split("#")));
        }
        StringBuilder out = new StringBuilder();
        for (String ucid : ucids) {
            // Ucids with no business record are left out of the entries.
            if (find("business", "ucid", ucid) == null) continue;
            int[] bal = balance(user, ucid);
            out.append(n("ENTRY", e("BUSINESS_UCID", ucid), e("TEMP_POINTS", String.valueOf(bal[0])), e("AVAILABLE_POINTS", String.valueOf(bal[1]))));
        }
        return out.toString();
    }

    /** pointsUpdate: the pending points of the given businesses become available. */
    static String confirmPoints(Map<String, String> p) {
        String user = v(p, "PERSONAL_UCID");
        if (find("user", "ucid", user) == null) return message("ERROR", "Unknown personal profile");
        // Every points record of the user at each #-joined business is marked confirmed, pending
        // or not; business ucids match ignoring case.
        for (String business : v(p, "BUSINESS_UCID").split("#"))
            for (Map<String, String> e : select("points", "user", user, "business", business)) e.put("pending", "0");
        return root(e("STATUS", "OK"), pointEntries(user, v(p, "BUSINESS_UCID")));
    }

    /** WSredeemPoint: all available points are redeemed for a code, when they reach the business's minimum. */
    static String redeemPoints(Map<String, String> p) {
        String user = v(p, "PERSONAL_UCID"), business = v(p, "BUSINESS_UCID").toUpperCase();
        Map<String, String> b = find("business", "ucid", business);
        int available = balance(user, business)[1];
        // Redeeming takes the whole available balance, which must be positive and at least the
        // business's minredeem; an unknown business gets the same error reply.
        if (b == null || available <= 0 || available < num(v(b, "minredeem")))
            return root(e("MESSAGE_TYPE", "ERROR"), e("REDEEM_CODE", ""), e("MESSAGE", "Not enough points to redeem"));
        // The code is the first four characters of the ucid plus six random digits from 100000 to
        // 999999, so AB12CD34 gives something like AB12482913; a ucid shorter than four characters
        // throws and ends as HTTP 500.
        String code = business.substring(0, 4) + (100000 + random.nextInt(900000));
        String date = v(p, "DATE").isEmpty() ? now("yyyy-MM-dd") : v(p, "DATE");
        // The redeem record is what lowers the balance, since balance subtracts its points on
        // every later call.
        record("redeem", "user", user, "business", business, "date", date, "points", String.valueOf(available), "code", code);
        return root(e("MESSAGE_TYPE", "OK"), e("REDEEM_CODE", code), e("POINTS", String.valueOf(available)));
    }

    /** pointsHistory: a status element, then one ENTRY a points or redeem record, by date. */
    static String pointsHistory(Map<String, String> p) {
        String user = v(p, "PERSONAL_UCID"), business = v(p, "BUSINESS_UCID");
        Map<String, String> b = find("business", "ucid", business);
        List<String[]> entries = new ArrayList<>();
        // TEMP_POINTS repeats the points while the entry is pending and is 0 once it is confirmed;
        // RECEIPT_FLAG is 1 only when the entry has a receipt field.
        for (Map<String, String> e : select("points", "user", user, "business", business)) {
            entries.add(new String[]{v(e, "date"), n("ENTRY", e("TYPE", "POINTS"), e("DATE", v(e, "date")), e("POINTS", v(e, "points")),
                    e("AMOUNT", v(e, "amount")), e("CURRENCY", v(b, "currency")), e("TEMP_POINTS", v(e, "pending").equals("1") ? v(e, "points") : "0"),
                    e("NAME", v(e, "name")), e("RECEIPT", v(e, "receipt")), e("RECEIPT_NUMBER", v(e, "number")), e("SOURCE", v(e, "source")),
                    e("BUSINESS_TYPE", v(b, "type")), e("RECEIPT_FLAG", v(e, "receipt").isEmpty() ? "0" : "1"))});
        }
        for (Map<String, String> r : select("redeem", "user", user, "business", business)) {
            entries.add(new String[]{v(r, "date"), n("ENTRY", e("TYPE", "REDEEMED_POINTS"), e("BUSINESS_TYPE", v(b, "type")),
                    e("DATE", v(r, "date")), e("POINTS", v(r, "points")))});
        }
        // Entries are sorted by their date strings; List.sort is stable, so on the same date the
        // points entries stay ahead of the redeems.
        entries.sort((x, y) -> x[0].compareTo(y[0]));
        StringBuilder out = new StringBuilder(e("STATUS", "OK"));
        for (String[] entry : entries) out.append(entry[1]);
        return root(out.toString());
    }

    // ---- stamps ----

    static String stampEntry(Map<String, String> s) {
        return n("ENTRY", e("BUSINESS_UCID", v(s, "business")), e("STAMP_SET", v(s, "set")), e("STAMP_REDEEM", v(s, "redeemed")));
    }

    static String stamps(String user) {
        if (find("user", "ucid", user) == null) return message("ERROR", "Unknown personal profile");
        StringBuilder out = new StringBuilder(e("STATUS", "OK"));
        // STATUS comes first, then one ENTRY for each of the user's stamp records, in list order.
        for (Map<String, String> s : select("stamp", "user", user)) out.append(stampEntry(s));
        return root(out.toString());
    }

    /** CreateStamp: one more stamp on the user's card at the business. */
    static String createStamp(Map<String, String> p) {
        String user = v(p, "PRPersonal"), business = v(p, "BSBusiness").toUpperCase();
        // The business must have a positive stamps field; a missing business or field counts as 0
        // and is refused.
        if (find("user", "ucid", user) == null || num(v(find("business", "ucid", business), "stamps")) <= 0)
            return message("ERROR", "No stamp card for this business");
        List<Map<String, String>> found = select("stamp", "user", user, "business", business);
        // The first stamp record for this user and business is reused, or a new one starts with 0
        // set and 0 redeemed; set then goes up by one with no upper limit.
        Map<String, String> s = found.isEmpty() ? record("stamp", "user", user, "business", business, "set", "0", "redeemed", "0") : found.get(0);
        s.put("set", String.valueOf(num(v(s, "set")) + 1));
        return root(e("STATUS", "OK"), stampEntry(s));
    }

    // ---- orders ----

    /** ORDER_DATA of an order; the customer and business fields come from their records, AMOUNT is summed. */
    static String orderData(Map<String, String> o) {
        Map<String, String> b = find("business", "ucid", v(o, "business")), u = find("user", "ucid", v(o, "user"));
        // qty and prices are ~/-joined lists, paired by position up to the shorter one; quantities
        // are rounded through num, while a price that is not a number throws and ends as HTTP 500.
        String[] qty = v(o, "qty").split("~/"), prices = v(o, "prices").split("~/");
        double total = 0;
        for (int i = 0; i < Math.min(qty.length, prices.length); i++) total += num(qty[i]) * Double.parseDouble(prices[i]);
        // The total is the sum of quantity times price, plus deliveryprice, minus discount: qty
        // 2~/1, prices 3.50~/4, delivery 2 and discount 1 give 7 + 4 + 2 - 1 = 12, written as
        // 12.00 in the JVM's default locale.
        total += parse(v(o, "deliveryprice")) - parse(v(o, "discount"));
        return n("ORDER_DATA", e("UCID_NAME", (v(u, "first") + " " + v(u, "last")).trim()), e("ORDER_NO", v(o, "no")),
                e("ITEM", v(o, "items")), e("ITEM_QTY", v(o, "qty")), e("ITEM_AMT", v(o, "prices")), e("ADDRESS", v(o, "address")),
                e("NUMBER", v(u, "phone")), e("TIME", v(o, "time")), e("DATE", v(o, "date")), e("STATUS", v(o, "status")),
                e("ID", v(o, "id")), e("AMOUNT", String.format("%.2f", total)), e("ACCEPT", v(o, "accept")), e("DELIVER", v(o, "deliver")),
                e("COMUCID", v(b, "ucid")), e("BUSINESS_TYPE", v(b, "type")), e("BUSINESS_NAME", v(b, "name")),
                e("BUSINESS_ADDR", v(b, "address")), e("PAID_STATUS", v(o, "paid")), e("DISCOUNT_PRICE", v(o, "discount")),
                e("COMMENT", v(o, "comment")), e("NOTES", v(o, "notes")), e("DISTANCE", v(o, "distance")),
                e("DELIVERYPRICE", v(o, "deliveryprice")), e("DELIVERYMODE", v(o, "mode")), e("REORDER", v(o, "reorder")),
                e("CURRENCY", v(b, "currency")), e("DISCOUNTTYPE", v(o, "discounttype")), e("TOPPING", v(o, "topping")),
                e("TOPPING_QNT", v(o, "toppingqty")), e("BUSINESS_PHONE", v(b, "orderphone")), e("BUSINESS_CYCODE", v(b, "countrycode")));
    }

    static double parse(String text) {
        // Unlike num, this keeps fractions; bad or missing text gives 0.
        try { return Double.parseDouble(text.trim()); } catch (Exception e) { return 0; }
    }

    static String orders(Map<String, String> p) {
        if (find("user", "ucid", p.get("UCID")) == null) return message("ERROR", "Unknown personal profile");
        StringBuilder out = new StringBuilder();
        // Only orders whose user field equals the UCID sent are listed, in file order.
        for (Map<String, String> o : select("order", "user", v(p, "UCID"))) out.append(orderData(o));
        return root(e("STATUS", "OK"), n("ORDERS", out.toString()));
    }

    /** GetCount: the user's orders that are not finished yet. */
    static String orderCount(Map<String, String> p) {
        if (find("user", "ucid", p.get("UCID")) == null) return message("ERROR", "Unknown personal profile");
        int open = 0;
        // An order counts as open unless its deliver field is exactly 1.
        for (Map<String, String> o : select("order", "user", v(p, "UCID"))) if (!v(o, "deliver").equals("1")) open++;
        return root(e("STATUS", "OK"), n("ORDER_HISTORY", e("ORDER_COUNT", String.valueOf(open))));
    }

    static String bill(Map<String, String> p) {
        // The bill is found by its order id alone, with no user parameter involved.
        Map<String, String> o = find("order", "id", p.get("BILLID"));
        return o == null ? message("ERROR", "Bill not found") : root(e("STATUS", "OK"), orderData(o));
    }

    // ---- maps ----

    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        // Haversine formula for the great-circle distance in km; 12742 is twice the mean Earth
        // radius of 6371 km.
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** Active businesses (or their current vouchers) within 50 km of LATITUDE/LONGITUDE, nearest first. */
    static String nearest(Map<String, String> p, boolean vouchers) {
        double lat, lng;
        // Missing or non-numeric coordinates give a bare STATUS of NOT_OK.
        try { lat = Double.parseDouble(v(p, "LATITUDE")); lng = Double.parseDouble(v(p, "LONGITUDE")); } catch (NumberFormatException e) { return root(e("STATUS", "NOT_OK")); }
        List<Object[]> near = new ArrayList<>();
        for (Map<String, String> b : select("business", "status", "ACTIVE")) {
            // parse turns a missing latitude into 0, which is why the check below also drops
            // businesses with an empty lat.
            double d = distanceKm(lat, lng, parse(v(b, "lat")), parse(v(b, "lng")));
            // the nearby map installs what it shows by UCID, which the app takes for business cards (8 characters):
            // the app's own card, a default card, is not offered there
            if (d > 50 || v(b, "lat").isEmpty() || !vouchers && v(b, "ucid").length() != 8) continue;
            // WSNearestAddress lists the businesses themselves; for WSAddressVoucher each business
            // gives one entry per current voucher instead.
            if (!vouchers) {
                near.add(new Object[]{d, n("PROFILER", e("UCID", v(b, "ucid")), e("NAME", v(b, "name")), e("ADDRESS", v(b, "address")),
                        e("LATITUDE", v(b, "lat")), e("LONGITUDE", v(b, "lng")), e("CATEGORY", v(b, "type")))});
                continue;
            }
            for (Map<String, String> o : select("voucher", "business", v(b, "ucid"))) {
                boolean template = v(o, "kind").equalsIgnoreCase("TEMPLATE");
                // the map shows a voucher by its template or picture
                if (v(o, "expire").compareTo(now("yyyy-MM-dd HH:mm:ss")) < 0 || !template && v(o, "image").isEmpty()) continue;
                near.add(new Object[]{d, n("PROFILER", e("KIND", template ? "TEMPLATE" : "IMAGE"), e("UCID", v(b, "ucid")), e("ADDRESS", v(b, "address")),
                        e("LATITUDE", v(b, "lat")), e("LONGITUDE", v(b, "lng")), e("DATA", template ? v(o, "template") + "~#" + v(o, "message") : v(o, "image")),
                        e("VOUCHER_ID", v(o, "id")), e("CATEGORY", v(b, "type")), e("LOGO", v(b, "logo")), e("TEXT_COLOR", v(b, "text")),
                        e("BG_COLOR", v(b, "bg")))});
            }
        }
        // Entries are sorted by distance, nearest first; the sort is stable, so one business's
        // vouchers keep their list order.
        near.sort((x, y) -> Double.compare((Double) x[0], (Double) y[0]));
        // NOT_OK is sent when nothing lies within range, and then no entries follow it.
        StringBuilder out = new StringBuilder(e("STATUS", near.isEmpty() ? "NOT_OK" : "OK"));
        for (Object[] entry : near) out.append(entry[1]);
        return root(out.toString());
    }

    // ---- feedback, tickets, sharing, mail, help ----

    static String feedback(Map<String, String> p) {
        if (find("business", "ucid", p.get("BUSINESSUCID")) == null) return message("ERROR", "Unknown business");
        // The rating goes through num, so 4.6 counts as 5 and text as 0, which is then refused.
        int rate = num(v(p, "BUSINESSRATE"));
        if (rate < 1 || rate > 5) return message("ERROR", "Please give a rating from 1 to 5");
        record("feedback", "business", v(p, "BUSINESSUCID"), "user", v(p, "PERSONALUCID"), "date", v(p, "FEEDBACKDATE"), "rate", String.valueOf(rate),
                "anonymous", v(p, "ANONYMOUS"), "recommend", v(p, "BUSINESSRECOMMEND"), "mostlike", v(p, "BUSINESSMOSTLIKE"),
                "lesslike", v(p, "BUSINESSLESSLIKE"), "device", v(p, "DEVICEINFO"));
        // The count includes the feedback just recorded.
        return message("OK", "Thank you for your feedback (" + select("feedback", "business", v(p, "BUSINESSUCID")).size() + " ratings so far)");
    }

    static String ticket(Map<String, String> p) {
        if (v(p, "DESCRIPTION").trim().isEmpty()) return message("ERROR", "Please describe the problem");
        // Ticket numbers count up from 1000 by the number of tickets held so far; the stored phone
        // is EXTENSION and PHONE joined as text.
        Map<String, String> t = record("ticket", "id", String.valueOf(1000 + all("ticket").size()), "user", v(p, "UCID"), "email", v(p, "EMAIL"),
                "name", v(p, "NAME"), "subject", v(p, "SUBJECT"), "description", v(p, "DESCRIPTION"), "phone", v(p, "EXTENSION") + v(p, "PHONE"),
                "ip", v(p, "IPADDRESS"), "file", v(p, "FILENAME"));
        return message("OK", "Your ticket number is " + v(t, "id"));
    }

    /** SwapEikards: the target user gets the shared business cards (SHARE_Corporate, #-joined). */
    static String swap(Map<String, String> p) {
        Map<String, String> source = find("user", "ucid", p.get("Source_personal")), target = find("user", "ucid", p.get("Target_Personal_UCID"));
        if (source == null || target == null) return root(e("ACTION", "SwapEikards"), e("STATUS", "ERROR"), e("MESSAGE", "Unknown personal profile"));
        int shared = 0;
        // Only ucids with a business record count as shared; each is upper-cased before addCard,
        // so a card the target already holds is counted but not added again.
        for (String ucid : v(p, "SHARE_Corporate").split("#")) if (find("business", "ucid", ucid) != null) { addCard(target, ucid.toUpperCase()); shared++; }
        // The swap is recorded whatever was shared, with the card list as sent.
        record("swap", "source", v(source, "ucid"), "target", v(target, "ucid"), "cards", v(p, "SHARE_Corporate"), "date", v(p, "Date_Stamp"));
        return root(e("ACTION", "SwapEikards"), e("STATUS", "OK"), e("MESSAGE", shared + " cards shared"));
    }

    /** SendEmail: the profile is mailed (kept in memory) to the addresses; the reply is the bare word OK or ERROR. */
    static String sendEmail(Map<String, String> p) {
        String emails = v(p, "Emails");
        if (find("user", "ucid", p.get("UCID")) == null || !emails.matches("[^@\\s]+@[^@\\s]+(\\s*[,;#]\\s*[^@\\s]+@[^@\\s]+)*")) return "ERROR";
        record("mail", "from", v(p, "UCID"), "profile", v(p, "ProfilerToSend"), "to", emails);
        return "OK";
    }

    /** HelpView: the help records of the language (English when it has none), grouped by heading. */
    static String help(Map<String, String> p) {
        // LANGUAGE falls back to en when no help record has it, matched ignoring case.
        String lang = select("help", "lang", v(p, "LANGUAGE")).isEmpty() ? "en" : v(p, "LANGUAGE");
        Map<String, StringBuilder> headings = new LinkedHashMap<>();
        for (Map<String, String> h : select("help", "lang", lang)) {
            // Groups keep the order in which their heading first appears; each starts with its
            // HELP_HEADING_TITLE, followed by its questions in list order.
            headings.computeIfAbsent(v(h, "heading"), k -> new StringBuilder(e("HELP_HEADING_TITLE", k)))
                    .append(n("HELP_QUESTION", e("HELP_TITLE", v(h, "title")), e("HELP_CONTENT", v(h, "content"))));
        }
        StringBuilder out = new StringBuilder();
        for (StringBuilder heading : headings.values()) out.append(n("HELP_HEADING", heading.toString()));
        // STATUS is ERROR only when the chosen language has no help records.
        return root(e("STATUS", headings.isEmpty() ? "ERROR" : "OK"), n("HELP", out.toString()));
    }
}
