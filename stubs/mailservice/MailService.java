// Stand-in for the mail-sending web service, which can't be had here: on 127.0.0.1 at its
// path it checks each JSON request's fields and keeps each mail in an outbox.
package mailservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MailService {

    static final String PATH = "/send_mail_app/service/v1/sendmailhandler/";
    static final String[] FIELDS = {"sender_email", "password", "recipient_email", "subject", "body_replace"};

    public record Mail(String recipient, String subject, String body) {}

    public final List<Mail> outbox = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MailService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            JSONObject request = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (String field : FIELDS) {
                if (request.optString(field).isEmpty()) {
                    throw new JSONException("missing " + field);
                }
            }
            Mail mail = new Mail(request.getString("recipient_email"),
                    request.getString("subject"), request.getString("body_replace"));
            outbox.add(mail);
            answer = "sent to " + mail.recipient();
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
