package ObroVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloudClientsTest {
    private static final String LISTING = "{\"FileStatuses\":{\"FileStatus\":["
        + "{\"pathSuffix\":\"a.csv\",\"type\":\"FILE\",\"length\":1234,\"modificationTime\":1600000000000,"
        + "\"accessTime\":1600000001000,\"owner\":\"hdfs\",\"group\":\"staff\",\"permission\":\"644\"},"
        + "{\"pathSuffix\":\"logs\",\"type\":\"DIRECTORY\",\"length\":0,\"modificationTime\":1600000002000,"
        + "\"accessTime\":0,\"owner\":\"hdfs\",\"group\":\"staff\",\"permission\":\"755\"}]}}";
    private static final String STATUS = "{\"FileStatus\":{\"pathSuffix\":\"\",\"type\":\"FILE\",\"length\":1234,"
        + "\"modificationTime\":1600000000000,\"accessTime\":1600000001000,\"owner\":\"hdfs\",\"group\":\"staff\","
        + "\"permission\":\"640\"}}";
    private static final String MISSING = "{\"RemoteException\":{\"exception\":\"FileNotFoundException\","
        + "\"javaClassName\":\"java.io.FileNotFoundException\",\"message\":\"File does not exist: /data/none\"}}";

    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    @BeforeEach
    void startNameNode() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/webhdfs/v1/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + "?" + query);
            String path = exchange.getRequestURI().getPath();
            int status = 200;
            String body = "";
            if (query.startsWith("op=CREATE")) {
                status = 307;
                exchange.getResponseHeaders().add("Location", "http://127.0.0.1:" + server.getAddress().getPort()
                    + "/datanode" + path + "?" + query);
            } else if (query.startsWith("op=LISTSTATUS")) {
                body = LISTING;
            } else if (query.startsWith("op=RENAME") || query.startsWith("op=MKDIRS")) {
                body = "{\"boolean\":" + !path.endsWith("/taken") + "}";
            } else if (path.endsWith("/a.csv")) {
                body = STATUS;
            } else {
                status = 404;
                body = MISSING;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/datanode/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath() + " "
                + exchange.getRequestBody().readAllBytes().length + " bytes");
            exchange.sendResponseHeaders(201, -1);
            exchange.close();
        });
        server.start();
    }

    @AfterEach
    void stopNameNode() {
        server.stop(0);
    }

    private HadoopDfsFile client(Object owner) {
        HadoopDfsFile dfs = new HadoopDfsFile(owner, null, null);
        dfs.setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        dfs.setUser("etl user");
        return dfs;
    }

    @Test
    void webHdfsClientListsReadsStatusRenamesAndCreates() {
        List<String> seen = new ArrayList<>();
        ListingCallback owner = (name, path, type, modified, accessed, size, user, group, permissions, mode) ->
            seen.add(name + " " + path + " " + type + " " + size + " " + user + ":" + group + " " + permissions);
        HadoopDfsFile dfs = client(owner);

        dfs.listFiles("/data");
        assertEquals(List.of("a.csv /data/a.csv 0 1234 hdfs:staff rw-r--r--",
            "logs /data/logs 1 0 hdfs:staff rwxr-xr-x"), seen);
        FileEntry logs = (FileEntry) dfs.getEntries().get(1);
        assertTrue(logs.isDirectory());
        assertEquals(1600000002000L, logs.getModified());

        FileEntry status = new FileEntry();
        dfs.getFileInfo("/data/a.csv", status);
        assertEquals("a.csv", status.getName());
        assertEquals(1234, status.getSize());
        assertEquals("rw-r-----", status.getPermissions());
        assertTrue(dfs.fileExists("/data/a.csv"));

        dfs.moveFile("/data/a.csv", "b c.csv");
        dfs.createFile("/data/new.csv");
        assertEquals("2020-09-13T12:26:40.000Z", dfs.formatTimestamp(1600000000000L));
        assertEquals(List.of("GET /webhdfs/v1/data?op=LISTSTATUS&user.name=etl%20user",
            "GET /webhdfs/v1/data/a.csv?op=GETFILESTATUS&user.name=etl%20user",
            "GET /webhdfs/v1/data/a.csv?op=GETFILESTATUS&user.name=etl%20user",
            "PUT /webhdfs/v1/data/a.csv?op=RENAME&destination=/data/b%20c.csv&user.name=etl%20user",
            "GET /webhdfs/v1/data/new.csv?op=GETFILESTATUS&user.name=etl%20user",
            "PUT /webhdfs/v1/data/new.csv?op=CREATE&overwrite=true&user.name=etl%20user",
            "PUT /datanode/webhdfs/v1/data/new.csv 0 bytes"), requests);
    }

    @Test
    void refusalsAndMissingFilesRaiseTheirCodes() {
        HadoopDfsFile dfs = client(null);
        assertFalse(dfs.fileExists("/data/none"));
        AsnException missing = assertThrows(AsnException.class, () -> dfs.getFileInfo("/data/none", new FileEntry()));
        assertEquals(600, missing.getCode());
        assertEquals("/data/none: File does not exist: /data/none", missing.getMessage());

        AsnException refused = assertThrows(AsnException.class, () -> dfs.makeDirectory("/data/taken"));
        assertEquals(601, refused.getCode());
        assertEquals(601, assertThrows(AsnException.class, () -> dfs.copyFile("/a", "/b")).getCode());

        dfs.close();
        assertThrows(AsnException.class, () -> dfs.listFiles("/data"));
        assertEquals(3, requests.size());
    }
}
