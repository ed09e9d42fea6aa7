// Stand-in for the online score contest's server, a game's server that can't be had here.
// It keeps every submission (user, score, tel) in memory and answers each request with the
// four best as "position#name#score" lines ended by CR LF; free places get "-".
// Run: java stubs/ScoreServer.java [port]   (default 8088, the port warpc.jad names)

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer
{
    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        List<String[]> entries = new ArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            String user = "-";
            String score = null;
            String tel = "";
            String query = exchange.getRequestURI().getRawQuery();
            for(String pair : query == null ? new String[0] : query.split("&"))
            {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if(key.equals("user"))
                    user = value;
                else
                if(key.equals("score"))
                    score = value;
                else
                if(key.equals("tel"))
                    tel = value;
            }
            StringBuilder reply = new StringBuilder();
            synchronized(entries)
            {
                if(score != null && score.matches("\\d+"))
                {
                    entries.add(new String[] {user, score, tel});
                    System.out.println("submission: user=" + user + " score=" + score + " tel=" + tel);
                }
                entries.sort((a, b) -> Integer.compare(Integer.parseInt(b[1]), Integer.parseInt(a[1])));
                for(int i = 0; i < 4; i++)
                    if(i < entries.size())
                        reply.append(i + 1).append('#').append(entries.get(i)[0]).append('#').append(entries.get(i)[1]).append("\r\n");
                    else
                        reply.append(i + 1).append("#-#-\r\n");
            }
            byte[] body = reply.toString().getBytes("ISO-8859-1");
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            try(OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
        System.out.println("score server on http://localhost:" + port + "/");
    }
}
