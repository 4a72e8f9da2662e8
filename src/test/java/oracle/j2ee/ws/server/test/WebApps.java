package oracle.j2ee.ws.server.test;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.stream.Stream;

import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.FragmentConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Deploys a test web application (a folder under src/test/resources/webapps holding WEB-INF/web.xml
 * and its descriptors) in embedded Jetty on 127.0.0.1 at a random port, the way a container loads
 * the runtime's servlets, and sends plain HTTP requests to it. The folder is copied first, since
 * the runtime writes generated descriptors into WEB-INF.
 */
public final class WebApps {

  private static final HttpClient CLIENT = HttpClient.newBuilder()
      .followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(10)).build();

  private WebApps() {
  }

  /** Starts the named web application under the context path /app. */
  public static Server start(String name) throws Exception {
    return start(name, false);
  }

  /**
   * Starts the named web application; with jndi, Jetty's env and plus configurations bind what its
   * WEB-INF/jetty-env.xml names under java:comp/env, as a container does.
   */
  public static Server start(String name, boolean jndi) throws Exception {
    Server server = new Server();
    ServerConnector connector = new ServerConnector(server);
    connector.setHost("127.0.0.1");
    connector.setPort(0);
    server.addConnector(connector);
    if (jndi) {
      Configuration.ClassList.setServerDefault(server).addAfter(
          FragmentConfiguration.class.getName(), EnvConfiguration.class.getName(),
          PlusConfiguration.class.getName());
    }
    WebAppContext context = new WebAppContext();
    context.setContextPath("/app");
    context.setResourceBase(copy(Paths.get("src/test/resources/webapps", name)).toString());
    context.setParentLoaderPriority(true);
    context.setThrowUnavailableOnStartupException(true);
    server.setHandler(context);
    server.start();
    return server;
  }

  private static Path copy(Path from) throws IOException {
    Path to = Files.createTempDirectory(Files.createDirectories(Paths.get("target", "webapps")), "app");
    try (Stream<Path> files = Files.walk(from)) {
      files.forEach(f -> {
        try {
          Files.copy(f, to.resolve(from.relativize(f).toString()));
        } catch (IOException e) {
          if (!Files.isDirectory(f)) {
            throw new UncheckedIOException(e);
          }
        }
      });
    }
    return to;
  }

  /** The base URL of the application, ending in /app. */
  public static String url(Server server) {
    return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/app";
  }

  public static HttpResponse<String> get(String url) throws Exception {
    return CLIENT.send(HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30)).GET()
        .build(), HttpResponse.BodyHandlers.ofString());
  }

  /** Posts the body with the given content type; extra headers come as name, value pairs. */
  public static HttpResponse<String> post(String url, String contentType, String body,
      String... headers) throws Exception {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(30))
        .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body));
    for (int i = 0; i + 1 < headers.length; i += 2) {
      b.header(headers[i], headers[i + 1]);
    }
    return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
  }

  /**
   * Posts a SOAP 1.1 request whose body is the element op of namespace ns holding inner, with ns
   * as SOAPAction; answers the status and the body, as "status body".
   */
  public static String call(String url, String ns, String op, String inner) throws Exception {
    HttpResponse<String> r = post(url, "text/xml; charset=utf-8",
        "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><t:" + op
        + " xmlns:t=\"" + ns + "\">" + inner + "</t:" + op + "></S:Body></S:Envelope>",
        "SOAPAction", "\"" + ns + "\"");
    return r.statusCode() + " " + r.body();
  }
}
