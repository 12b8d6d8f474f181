/*
 * Stand-in for the patrol server, which can't be had here. It is a small working replacement that
 * answers only what the app calls, over HTTPS, for the host names that the app names (see hosts
 * beside this file). It stores what it gets under a data folder and answers from it.
 *
 * Run it from the project's root:
 *   bash stubs/server/certificate.sh target/stub-server.p12 target/stub-trust.p12
 *   java stubs/server/PatrolServer.java target/stub-server.p12 target/patrol-data [port, 443]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PatrolServer {

    /** The app sends its forms, and reads the answers, as ISO-8859-1. */
    static final Charset LATIN1 = StandardCharsets.ISO_8859_1;
    static final Path STUBS = Path.of("stubs", "server");

    static Path data;
    /** What each device sent, one line a report, shown on its messages page. */
    static final List<String[]> reports = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        data = Path.of(args[1]);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 443;
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, "qronda".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "qronda".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        route(server, "/apps/patrol/access_sos.php", PatrolServer::sos);
        route(server, "/apps/patrol/access_pdo.php", PatrolServer::mark);
        route(server, "/apps/patrol/access_mme.php", ex -> report(ex, false));
        route(server, "/api/access_listaincidencias.php", PatrolServer::incidentTypes);
        route(server, "/api/access_incidencia.php", ex -> report(ex, true));
        route(server, "/apps/qronda/messages.php", PatrolServer::messages);
        route(server, "/apps/qronda/schedules.php", PatrolServer::schedules);
        server.createContext("/apps/patrol/fotos/", PatrolServer::storedPhoto);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Patrol server stand-in on https://127.0.0.1:" + port + ", data in " + data);
    }

    interface Handler {
        void handle(HttpExchange ex) throws IOException;
    }

    static void route(HttpsServer server, String path, Handler handler) {
        server.createContext(path, ex -> {
            try {
                if (!ex.getRequestURI().getPath().equals(path)) {
                    answer(ex, 404, "No existe " + ex.getRequestURI().getPath());
                } else {
                    handler.handle(ex);
                }
            } catch (RuntimeException e) {
                answer(ex, 500, "Error: " + e);
            }
        });
    }

    /** name = device id */
    static void sos(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String device = form.getOrDefault("name", "");
        String when = now();
        record(device, "SOS a las " + when);
        answer(ex, 200, "SOS recibido del equipo " + device + " a las " + when);
    }

    /**
     * name = "P7.jpg|device id" and typePoint from the main screen, or "P7.jpg" alone from the
     * photo sync; photo = Base64 JPEG. The photo is stored as fotos/P7.jpg.
     */
    static void mark(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String[] name = form.getOrDefault("name", "").split("\\|", 2);
        String file = Path.of(name[0]).getFileName().toString();
        String code = file.contains(".") ? file.substring(0, file.lastIndexOf('.')) : file;
        byte[] photo = base64(form.get("photo"));
        BufferedImage image = image(photo);
        if (code.isEmpty() || image == null) {
            answer(ex, 400, "Error: la foto del punto " + code + " no se pudo leer");
            return;
        }
        Files.createDirectories(data.resolve("fotos"));
        Files.write(data.resolve("fotos").resolve(file), photo);
        String type = form.containsKey("typePoint") ? ", tipo " + form.get("typePoint") : "";
        String text = "punto " + code + type + ", foto " + image.getWidth() + "x" + image.getHeight();
        if (name.length > 1) {
            record(name[1], "Marcacion del " + text + " a las " + now());
        }
        answer(ex, 200, "Marcacion registrada: " + text);
    }

    /** The incident types, from incidencias.txt beside this file, one "id;name" a line. */
    static void incidentTypes(HttpExchange ex) throws IOException {
        form(ex);
        StringBuilder json = new StringBuilder("[");
        for (Map.Entry<Integer, String> type : types().entrySet()) {
            json.append(json.length() > 1 ? "," : "").append("{\"inc_id\":").append(type.getKey())
                    .append(",\"inc_nombre\":\"").append(type.getValue().replace("\\", "\\\\").replace("\"", "\\\""))
                    .append("\"}");
        }
        answer(ex, 200, json.append("]").toString());
    }

    /**
     * An incident (name, photo, audio, texto, incs as "3|7|", codqr) or a multimedia message (the
     * same without incs). What came is stored under incidencias/N or mensajes/N.
     */
    static void report(HttpExchange ex, boolean incident) throws IOException {
        Map<String, String> form = form(ex);
        byte[] photo = base64(form.get("photo"));
        byte[] audio = base64(form.get("audio"));
        BufferedImage image = image(photo);
        if (photo.length > 0 && image == null) {
            answer(ex, 400, "Error: la foto no se pudo leer");
            return;
        }
        Path folder;
        synchronized (PatrolServer.class) {
            Path kind = data.resolve(incident ? "incidencias" : "mensajes");
            Files.createDirectories(kind);
            folder = kind.resolve(String.valueOf(kind.toFile().list().length + 1));
            Files.createDirectories(folder);
        }
        StringBuilder text = new StringBuilder(incident ? "Incidencia " : "Mensaje ");
        text.append(folder.getFileName()).append(incident ? " registrada:" : " registrado:");
        if (incident) {
            List<String> names = new ArrayList<>();
            Map<Integer, String> types = types();
            for (String id : form.getOrDefault("incs", "").split("\\|")) {
                if (!id.isEmpty()) {
                    names.add(types.getOrDefault(Integer.valueOf(id), "tipo " + id));
                }
            }
            text.append(" ").append(String.join(", ", names)).append(";");
        }
        if (image != null) {
            Files.write(folder.resolve("foto.jpg"), photo);
            text.append(" foto ").append(image.getWidth()).append("x").append(image.getHeight()).append(";");
        }
        if (audio.length > 0) {
            Files.write(folder.resolve("audio.mp4"), audio);
            text.append(" audio de ").append(audio.length).append(" bytes;");
        }
        String texto = form.getOrDefault("texto", "");
        String qr = form.getOrDefault("codqr", "");
        Files.writeString(folder.resolve("texto.txt"), texto + "\n" + qr + "\n", LATIN1);
        text.append(" texto: ").append(texto).append("; QR: ").append(qr);
        record(form.getOrDefault("name", ""), text + " a las " + now());
        answer(ex, 200, text.toString());
    }

    /** messages.php?imei=X: what the server holds from that device. */
    static void messages(HttpExchange ex) throws IOException {
        String device = query(ex).getOrDefault("imei", "");
        StringBuilder rows = new StringBuilder();
        synchronized (reports) {
            for (String[] report : reports) {
                if (report[0].equals(device)) {
                    rows.append("<li>").append(html(report[1])).append("</li>");
                }
            }
        }
        page(ex, "Mensajes del equipo " + device, rows.length() == 0 ? "<p>No hay mensajes.</p>" : "<ul>" + rows + "</ul>");
    }

    /** schedules.php?imei=X: that device's rows of horarios.txt, "device;day;hours;post" a line. */
    static void schedules(HttpExchange ex) throws IOException {
        String device = query(ex).getOrDefault("imei", "");
        StringBuilder rows = new StringBuilder();
        for (String line : Files.readAllLines(STUBS.resolve("horarios.txt"), StandardCharsets.UTF_8)) {
            String[] cells = line.split(";");
            if (cells.length == 4 && cells[0].equals(device)) {
                rows.append("<tr><td>").append(html(cells[1])).append("</td><td>").append(html(cells[2]))
                        .append("</td><td>").append(html(cells[3])).append("</td></tr>");
            }
        }
        page(ex, "Horarios del equipo " + device, rows.length() == 0 ? "<p>No hay horarios.</p>"
                : "<table><tr><th>Dia</th><th>Horario</th><th>Puesto</th></tr>" + rows + "</table>");
    }

    /** GET /apps/patrol/fotos/P7.jpg: a photo stored by a mark. */
    static void storedPhoto(HttpExchange ex) throws IOException {
        String name = Path.of(ex.getRequestURI().getPath()).getFileName().toString();
        Path file = data.resolve("fotos").resolve(name);
        if (!Files.isRegularFile(file)) {
            answer(ex, 404, "No existe la foto " + name);
            return;
        }
        byte[] body = Files.readAllBytes(file);
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<Integer, String> types() throws IOException {
        Map<Integer, String> types = new LinkedHashMap<>();
        for (String line : Files.readAllLines(STUBS.resolve("incidencias.txt"), StandardCharsets.UTF_8)) {
            String[] cells = line.split(";", 2);
            if (cells.length == 2) {
                types.put(Integer.valueOf(cells[0].trim()), cells[1].trim());
            }
        }
        return types;
    }

    static void record(String device, String line) throws IOException {
        synchronized (reports) {
            reports.add(new String[] {device, line});
            Files.createDirectories(data);
            Files.writeString(data.resolve("registro.txt"), device + "\t" + line + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return decode(new String(in.readAllBytes(), LATIN1), LATIN1);
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        return decode(query == null ? "" : query, StandardCharsets.UTF_8);
    }

    static Map<String, String> decode(String encoded, Charset charset) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
            }
        }
        return fields;
    }

    /** Android's Base64.DEFAULT breaks lines, which the MIME decoder skips. */
    static byte[] base64(String text) {
        return text == null ? new byte[0] : Base64.getMimeDecoder().decode(text);
    }

    static BufferedImage image(byte[] bytes) throws IOException {
        return bytes.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(bytes));
    }

    static String now() {
        return new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date());
    }

    static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static void page(HttpExchange ex, String title, String body) throws IOException {
        byte[] bytes = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void answer(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes(LATIN1);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
