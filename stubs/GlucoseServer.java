/*
 * Stand-in for the glucose server and the health portal that the app talks to; the real ones cannot
 * be had here. JDK only: one HTTPS server on this machine (port 443 unless a third argument gives
 * another) that keeps users, records, pictures, messages and tickets in memory and answers every
 * script as ../shared/protocol.md reads them off the app's code.
 *
 *   java stubs/GlucoseServer.java <PKCS12 keystore> <password> [port]
 *
 * It prints "ready" once it listens and stops when its standard input closes.
 *
 * The real strip analysis cannot be had either. This stand-in's rule: the salivary reading of an
 * uploaded picture is round(400 * (1 - B / 255)), B being the mean over all pixels of (r + g + b) / 3,
 * so a white picture reads 0 and a black one 400; a picture that does not decode as an image reads -1.
 * The raw blood value of a record is the blood glucose the user typed (mmol/L) times 1000, 0 without one.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GlucoseServer {
    static class User {
        String name, password, memberId;
        List<Record> records = new ArrayList<>();
        List<String[]> messages = new ArrayList<>();
    }

    static class Record {
        int id, reading;
        long blood;
        String datetime, comment;
        byte[] picture;
    }

    static final Map<String, User> users = new HashMap<>();
    static int nextMember = 1001, nextRecord = 1, nextMessage = 1, nextTicket = 1;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keys.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(factory.getKeyManagers(), null, null);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", GlucoseServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("ready");
        System.out.flush();
        while (System.in.read() != -1) {
        }
        System.exit(0);
    }

    static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            byte[] reply;
            int status = 200;
            if (path.endsWith("/glucose-admin/phr2/kiss-picture.php")) {
                reply = picture(exchange.getRequestURI().getQuery());
                status = reply == null ? 404 : 200;
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else if (!exchange.getRequestMethod().equals("POST")) {
                // The app's network check only asks whether the server answers.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
                return;
            } else {
                Map<String, byte[]> form = multipart(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                String answer = answer(path, form);
                status = answer == null ? 404 : 200;
                reply = (answer == null ? "Not found" : answer + "\n").getBytes(StandardCharsets.UTF_8);
            }
            if (reply == null) {
                reply = new byte[0];
            }
            // A length of 0 would mean a chunked reply: -1 says there is no body.
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    static synchronized String answer(String path, Map<String, byte[]> form) {
        if (path.endsWith("/glucose-admin/phr2/ios-command.php")) {
            return command(form);
        } else if (path.endsWith("/glucose-admin/phr2/ios-upload.php") || path.endsWith("/glucose-admin/phr2/kiss-upload.php")) {
            return upload(form);
        } else if (path.equals("/turkey/phr2/kiss-store.php")) {
            return store(form);
        }
        return null;
    }

    /** ios-command.php: replies "|STATUS|PAYLOAD". util3's commands carry their value after a '~'. */
    static String command(Map<String, byte[]> form) {
        String name = text(form, "txt_username"), password = text(form, "txt_password");
        String command = text(form, "txt_command"), value = "";
        int cut = command.indexOf('~');
        if (cut >= 0) {
            value = command.substring(cut + 1);
            command = command.substring(0, cut);
        }
        if (command.equals("register")) {
            if (name.isEmpty() || users.containsKey(name)) {
                return "|Error|This user name cannot be registered";
            }
            User user = new User();
            user.name = name;
            user.password = password;
            user.memberId = String.valueOf(nextMember++);
            users.put(name, user);
            return "|OK|" + user.memberId;
        }
        User user = login(name, password);
        if (user == null) {
            return command.equals("login") ? "|Error|Wrong user name or password" : "|Error|No Login";
        }
        switch (command) {
            case "login":
                return "|OK|" + user.memberId;
            case "get2messages":
            case "getallmessages": {
                if (user.records.isEmpty()) {
                    return "|Error|1202";
                }
                List<String> rows = new ArrayList<>();
                for (Record r : user.records) {
                    // get2messages: date~value~f2~f3~raw; getallmessages: datetime~salivary~comment~tblid~blood
                    rows.add(r.datetime + "~" + r.reading + "~" + r.comment + "~" + r.id + "~" + r.blood);
                    if (command.equals("get2messages") && rows.size() == 2) {
                        break;
                    }
                }
                return "|OK|" + String.join("^", rows);
            }
            case "getmessages": {
                if (!value.equals(user.memberId)) {
                    return "|Error|Unknown member ID";
                }
                if (user.messages.isEmpty()) {
                    return "|Error|No message yet";
                }
                List<String> rows = new ArrayList<>();
                for (String[] m : user.messages) {
                    rows.add(String.join("~", m));
                }
                return "|OK|" + String.join("^", rows);
            }
            case "support": {
                if (value.trim().isEmpty()) {
                    return "|Error|The request is empty";
                }
                int ticket = nextTicket++;
                message(user, "Support ticket " + ticket, "We received your request: " + value);
                return "|OK|Ticket " + ticket;
            }
            default:
                return "|Error|Unknown command";
        }
    }

    /** ios-upload.php and kiss-upload.php: one picture becomes one record of its user. */
    static String upload(Map<String, byte[]> form) {
        User user = login(text(form, "up_username"), text(form, "up_password"));
        for (User u : users.values()) {
            if (user == null && u.memberId.equals(text(form, "up_mrn"))) {
                user = u;
            }
        }
        byte[] picture = form.get("up_picture;file");
        if (user == null) {
            return "Error|No Login";
        } else if (picture == null) {
            return "Error|No picture";
        }
        Record record = record(user, text(form, "up_date") + " " + text(form, "up_time"), reading(picture),
                text(form, "up_comment"), text(form, "up_blood_glucose_user"));
        record.picture = picture;
        message(user, "Picture received",
                "Salivary glucose " + (record.reading < 0 ? "not detected" : String.valueOf(record.reading)));
        return "OK|" + record.id;
    }

    /** kiss-store.php: the salivary glucose typed on the screen comes as up_firstname. */
    static String store(Map<String, byte[]> form) {
        User user = login(text(form, "up_username"), text(form, "up_password"));
        if (user == null) {
            return "Error|Wrong user name or password";
        }
        int reading;
        try {
            reading = Math.round(Float.parseFloat(text(form, "up_firstname").trim()));
        } catch (NumberFormatException e) {
            return "Error|The salivary glucose is not a number";
        }
        String date = text(form, "up_date").trim(), time = text(form, "up_time").trim();
        String datetime = date.matches("\\d{4}-\\d\\d-\\d\\d") && time.matches("\\d\\d:\\d\\d:\\d\\d")
                ? date + " " + time : now();
        record(user, datetime, reading, "Stored measure", text(form, "up_blood_glucose"));
        return "OK|" + user.memberId;
    }

    static byte[] picture(String query) {
        for (User user : users.values()) {
            for (Record r : user.records) {
                if (("id=" + r.id).equals(query)) {
                    return r.picture;
                }
            }
        }
        return null;
    }

    static Record record(User user, String datetime, int reading, String comment, String blood) {
        Record record = new Record();
        record.id = nextRecord++;
        record.datetime = clean(datetime);
        record.reading = reading;
        record.comment = clean(comment);
        try {
            record.blood = Math.round(Float.parseFloat(blood.trim()) * 1000);
        } catch (NumberFormatException e) {
            record.blood = 0;
        }
        user.records.add(record);
        // Newest first: by date and time, then by arrival.
        user.records.sort((a, b) -> a.datetime.equals(b.datetime) ? b.id - a.id : b.datetime.compareTo(a.datetime));
        return record;
    }

    static int reading(byte[] picture) {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
            if (image == null) {
                return -1;
            }
            double sum = 0;
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    sum += (((rgb >> 16) & 0xFF) + ((rgb >> 8) & 0xFF) + (rgb & 0xFF)) / 3.0;
                }
            }
            return (int) Math.round(400 * (1 - sum / (image.getWidth() * (double) image.getHeight()) / 255));
        } catch (Exception e) {
            return -1;
        }
    }

    static void message(User user, String subject, String comment) {
        user.messages.add(0, new String[] {now(), clean(comment), String.valueOf(nextMessage++), clean(subject), "Glucose server"});
    }

    static User login(String name, String password) {
        User user = users.get(name);
        return user != null && user.password.equals(password) ? user : null;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** '^', '~' and '|' separate the fields of the replies. */
    static String clean(String s) {
        return s.replaceAll("[\\^~|\\r\\n]", " ");
    }

    static String text(Map<String, byte[]> form, String name) {
        byte[] value = form.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** Parts by name; a file part is kept as "name;file". */
    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> form = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return form;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int start = indexOf(data, delimiter, 0);
        while (start >= 0) {
            int from = start + delimiter.length;
            int end = indexOf(data, delimiter, from);
            if (end < 0 || data[from] == '-') {
                break;
            }
            int headerEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (headerEnd < 0 || headerEnd > end) {
                break;
            }
            String headers = new String(data, from, headerEnd - from, StandardCharsets.UTF_8);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                form.put(headers.contains("filename=") ? name + ";file" : name, Arrays.copyOfRange(data, headerEnd + 4, end));
            }
            start = end;
        }
        return form;
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = from; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
