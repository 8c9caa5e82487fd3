/*
 * Runs a loopback HTTP server with two endpoints that share one configured account. The auth
 * endpoint reads a URL-encoded form and, when user and password match, returns the SHA-256 hex of
 * the password. The upload endpoint reads multipart text fields and accepts only that hex digest
 * as its password, so a client must authenticate before uploading. Surveys are added to the shared
 * synchronized list only after the whole JSON array has been read. Bad credentials or a JSON or
 * missing-field error give a failure object, still sent with HTTP 200.
 */
package survey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the survey server that Test Result's upload button talks to, which can't be had
 * here: one account, POST /app/user/auth and POST /app/survey/upload, on 127.0.0.1. Uploaded
 * surveys are kept in surveys and printed. JSON goes through org.json, as in the app.
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=survey.SurveyServer -Dexec.arguments=PORT,USER,PASSWORD
 */
public class SurveyServer {
	/** One uploaded survey: its id and its answers by prompt id. */
	public static class Survey {
		public final String id;
		public final Map<String, String> responses = new LinkedHashMap<String, String>();

		Survey(String id) {
			this.id = id;
		}
	}

	public final List<Survey> surveys = Collections.synchronizedList(new ArrayList<Survey>());
	private final String user;
	private final String password;
	private final HttpServer server;

	public SurveyServer(int port, String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/app/user/auth", exchange -> respond(exchange, true));
		server.createContext("/app/survey/upload", exchange -> respond(exchange, false));
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	static String hash(String password) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject failure(String text) throws JSONException {
		return new JSONObject().put("result", "failure").put("errors", new JSONArray().put(new JSONObject().put("text", text)));
	}

	JSONObject auth(Map<String, String> fields) throws JSONException {
		if (!user.equals(fields.get("user")) || !password.equals(fields.get("password")))
			return failure("wrong user or password");
		return new JSONObject().put("result", "success").put("hashed_password", hash(password));
	}

	JSONObject upload(Map<String, String> fields) throws JSONException {
		if (!user.equals(fields.get("user")) || !hash(password).equals(fields.get("password")))
			return failure("wrong user or password");
		List<Survey> received = new ArrayList<Survey>();
		try {
			JSONArray array = new JSONArray(fields.get("surveys"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Survey survey = new Survey(object.getString("survey_id"));
				JSONArray responses = object.getJSONArray("responses");
				for (int j = 0; j < responses.length(); j++)
					survey.responses.put(responses.getJSONObject(j).getString("prompt_id"), responses.getJSONObject(j).getString("value"));
				received.add(survey);
			}
		} catch (JSONException | NullPointerException e) {
			return failure("surveys cannot be read: " + e.getMessage());
		}
		for (Survey survey : received)
			System.out.println("survey " + survey.id + " from " + fields.get("campaign_urn") + ": " + survey.responses);
		surveys.addAll(received);
		return new JSONObject().put("result", "success");
	}

	static Map<String, String> form(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return fields;
	}

	/** The text fields of a multipart/form-data body. */
	static Map<String, String> multipart(HttpExchange exchange) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (at < 0)
			return fields;
		String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
		for (String part : body.split("--" + boundary)) {
			int headersEnd = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (headersEnd < 0 || name < 0 || name > headersEnd)
				continue;
			String value = part.substring(headersEnd + 4);
			fields.put(part.substring(name + 6, part.indexOf('"', name + 6)),
					value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
		}
		return fields;
	}

	void respond(HttpExchange exchange, boolean isAuth) throws IOException {
		byte[] body;
		try {
			body = (isAuth ? auth(form(exchange)) : upload(multipart(exchange))).toString().getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		SurveyServer server = new SurveyServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("survey server on http://127.0.0.1:" + server.port() + " for " + args[1]);
	}
}
