// Stand-in for the unreachable pattern server behind Constants.backend_address, written from its
// callers (PobierzKategorie, PobierzWzory, ZnajdzWzor and DownloadedPattern's downloads). It serves
// stubs/backend/catalog.tsv and stubs/backend/files/ on 127.0.0.1, paths taken from the working
// directory, so start it from the project root:
//   java stubs/backend/pl/brinevel/stubs/BackendStub.java 8080
// and point the app at the printed address with -Dbrinevel.backend=...
package pl.brinevel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub
{
	private static final Path DIR = Paths.get("stubs", "backend");

	private final HttpServer server;

	private BackendStub(HttpServer server)
	{
		this.server = server;
	}

	// port 0 picks a free one
	public static BackendStub start(int port) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendStub::operation);
		server.createContext("/files/", BackendStub::file);
		server.start();
		return new BackendStub(server);
	}

	// value for the brinevel.backend property
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/cross_stitch.php";
	}

	public void stop()
	{
		server.stop(0);
	}

	public static void main(String[] args) throws IOException
	{
		BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("-Dbrinevel.backend=" + stub.url());
	}

	// POST ?oper=getcategories|getpatterns|findpattern with the form field json; answers a one-line
	// JSON array
	private static void operation(HttpExchange ex) throws IOException
	{
		String oper = ex.getRequestURI().getQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> req = fields(URLDecoder.decode(body.replaceFirst("^json=", ""), StandardCharsets.UTF_8));
		String files = "http://" + ex.getRequestHeaders().getFirst("Host") + "/files/";
		String search = req.getOrDefault("Search", "").toLowerCase();

		Set<String> rows = new LinkedHashSet<String>();
		for (String[] p : catalog())
		{
			// columns: Index ProductId Title Category PriceCode Size ColorCount Fabric Image File
			if ("oper=getcategories".equals(oper))
			{
				rows.add(json("Name", p[3]));
			}
			else if (("oper=getpatterns".equals(oper) && inCategory(p[3], req.get("Category"))
					&& (p[2].toLowerCase().contains(search) || p[0].toLowerCase().contains(search))
					&& (!"Y".equals(req.get("Free")) || p[4].isEmpty()))
					|| ("oper=findpattern".equals(oper) && p[0].equalsIgnoreCase(req.get("Index"))))
			{
				rows.add(json("Index", p[0], "ProductId", p[1], "Title", p[2], "PriceCode", p[4], "Size", p[5],
						"ColorCount", p[6], "Fabric", p[7], "ImagePath", files + p[8], "FilePath", files + p[9]));
			}
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(ex, 200, ("[" + String.join(",", rows) + "]").getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex) throws IOException
	{
		Path f = DIR.resolve("files").resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
		if (Files.isRegularFile(f))
		{
			send(ex, 200, Files.readAllBytes(f));
		}
		else
		{
			send(ex, 404, new byte[0]);
		}
	}

	private static void send(HttpExchange ex, int status, byte[] data) throws IOException
	{
		ex.sendResponseHeaders(status, data.length > 0 ? data.length : -1);
		ex.getResponseBody().write(data);
		ex.close();
	}

	// a category includes its subcategories; empty means all
	private static boolean inCategory(String category, String wanted)
	{
		return wanted.isEmpty() || category.equalsIgnoreCase(wanted)
				|| category.toLowerCase().startsWith(wanted.toLowerCase() + "/");
	}

	private static List<String[]> catalog() throws IOException
	{
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : Files.readAllLines(DIR.resolve("catalog.tsv"), StandardCharsets.UTF_8))
		{
			if (!line.startsWith("#") && !line.isEmpty())
			{
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	// the flat object of string fields the app sends, e.g. {"Language":"pl","Category":"Animals\/Cats"}
	private static Map<String, String> fields(String json)
	{
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
		while (m.find())
		{
			StringBuilder value = new StringBuilder();
			Matcher e = Pattern.compile("\\\\(?:u(\\p{XDigit}{4})|(.))").matcher(m.group(2));
			while (e.find())
			{
				e.appendReplacement(value, Matcher.quoteReplacement(e.group(1) != null
						? String.valueOf((char) Integer.parseInt(e.group(1), 16)) : e.group(2)));
			}
			map.put(m.group(1), e.appendTail(value).toString());
		}
		return map;
	}

	private static String json(String... pairs)
	{
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2)
		{
			sb.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"")
					.append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		}
		return sb.append('}').toString();
	}
}
