import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web server of the applets (LQNWeb, Loader): it serves one folder on
 * 127.0.0.1, the applets' basedirectory, reached at their urlbase, and answers their solver CGI.
 * A GET of a file gives the file; a GET of a folder gives a page with HREF="name" for each of its
 * files. The CGI takes its arguments after '?', separated by '+', each encoded as
 * HTMLAccess.cgiEncode does ('~' for a space, %XX for other characters): "-s path text" writes the
 * text to that path of the folder; "solverpath model" runs that solver program on the model,
 * "solverpath -o output model", and replies with what it printed and wrote. A failure replies
 * with a text that begins ERROR FROM CGI.
 *
 * Start: java -cp target/lqndef.jar WebServer port folder cgi-name
 */
public class WebServer {

  public static void main(String[] args) throws IOException {
    if (args.length != 3) {
      System.err.println("usage: WebServer port folder cgi-name");
      System.exit(2);
    }
    HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2]);
    System.out.println("serving " + new File(args[1]).getCanonicalPath() + " at http://127.0.0.1:"
                       + server.getAddress().getPort() + "/, CGI at /" + args[2]);
  }

  /** Port 0 takes a free port. */
  public static HttpServer start(int port, File folder, String cgi) throws IOException {
    File root = folder.getCanonicalFile();
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> {
      try {
        URI uri = exchange.getRequestURI();
        if (uri.getPath().equals("/" + cgi))
          reply(exchange, 200, cgi(root, uri.getRawQuery() == null ? "" : uri.getRawQuery()));
        else {
          File file = new File(root, uri.getPath()).getCanonicalFile();
          if (!file.getPath().startsWith(root.getPath()) || !file.exists())
            reply(exchange, 404, "not found: " + uri.getPath());
          else if (file.isDirectory())
            reply(exchange, 200, listing(file));
          else
            reply(exchange, 200, new String(Files.readAllBytes(file.toPath()), "ISO-8859-1"));
        }
      } catch (RuntimeException e) {
        reply(exchange, 500, e.toString());
      }
    });
    server.start();
    return server;
  }

  static String listing(File folder) {
    StringBuffer page = new StringBuffer("<HTML><BODY>\n");
    String[] names = folder.list();
    Arrays.sort(names);
    for (String name : names)
      if (new File(folder, name).isFile()) page.append("<A HREF=\"" + name + "\">" + name + "</A><BR>\n");
    return page.append("</BODY></HTML>\n").toString();
  }

  static String cgi(File root, String query) throws IOException {
    String[] args = query.split("\\+");
    for (int i = 0; i < args.length; i++) args[i] = decode(args[i]);
    if (args.length == 3 && args[0].equals("-s")) {
      File file = new File(args[1]).getCanonicalFile();
      if (!file.getPath().startsWith(root.getPath() + File.separator))
        return "ERROR FROM CGI: " + args[1] + " is not in the served folder\n";
      Files.write(file.toPath(), args[2].getBytes("ISO-8859-1"));
      return "saved " + args[1] + "\n";
    }
    if (args.length != 2) return "ERROR FROM CGI: expected -s path text, or solverpath model\n";
    File dir = Files.createTempDirectory("lqncgi").toFile();
    File model = new File(dir, "model.lqn"), output = new File(dir, "model.out");
    try {
      Files.write(model.toPath(), args[1].getBytes("ISO-8859-1"));
      Process p = new ProcessBuilder(args[0], "-o", output.getPath(), model.getPath()).redirectErrorStream(true).start();
      String printed = read(p.getInputStream());
      int status = p.waitFor();
      String result = printed + (output.exists() ? new String(Files.readAllBytes(output.toPath()), "ISO-8859-1") : "");
      return status == 0 ? result : "ERROR FROM CGI: " + args[0] + " ended with status " + status + "\n" + result;
    } catch (IOException | InterruptedException e) {
      return "ERROR FROM CGI: " + e.getMessage() + "\n";
    } finally {
      output.delete();
      model.delete();
      dir.delete();
    }
  }

  /** Undoes HTMLAccess.cgiEncode: '~' is a space, %XX the character of that code. */
  static String decode(String s) {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '~') b.append(' ');
      else if (c == '%' && i + 2 < s.length()) {
        b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
        i += 2;
      }
      else b.append(c);
    }
    return b.toString();
  }

  static String read(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toString("ISO-8859-1");
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes("ISO-8859-1");
    exchange.sendResponseHeaders(status, bytes.length);
    OutputStream out = exchange.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
