package support;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

/**
 * The FileMaker stand-in for tests: H2's TCP server on a free local port over a fresh folder, with
 * BC_Auctions.sql (the file's structure and the sample auction) loaded, reached through the
 * stand-in FileMaker driver as DbController reaches it.
 */
public class FileMakerStandIn {
    public static final String USER = "AuctionManager";
    public static final String PASSWORD = "DB_PASSWORD_PLACEHOLDER";

    private final Server server;
    private final File folder;
    private Connection connection;

    private FileMakerStandIn(Server server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    public static FileMakerStandIn start() throws Exception {
        Class.forName("com.filemaker.jdbc.Driver");
        File folder = Files.createTempDirectory("filemaker").toFile();
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Server server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-ifNotExists", "-baseDir", folder.getPath()).start();
        FileMakerStandIn fm = new FileMakerStandIn(server, folder);
        InputStream in = FileMakerStandIn.class.getResourceAsStream("/filemaker/BC_Auctions.sql");
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            RunScript.execute(fm.connection(), reader);
        }
        return fm;
    }

    public int port() {
        return server.getPort();
    }

    public String url() {
        return "jdbc:filemaker://localhost:" + port() + "/BC_Auctions";
    }

    /** A new connection through the stand-in driver. */
    public Connection openConnection() throws SQLException {
        return DriverManager.getConnection(url(), USER, PASSWORD);
    }

    /** One shared connection, opened on first use. */
    public Connection connection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = openConnection();
        }
        return connection;
    }

    /** Runs one statement on the shared connection. */
    public void sql(String sql) throws SQLException {
        try (Statement st = connection().createStatement()) {
            st.executeUpdate(sql);
        }
    }

    /** The first column of the first row a query gives, or null. */
    public String value(String sql) throws SQLException {
        try (Statement st = connection().createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    public void stop() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // the server goes anyway
        }
        server.stop();
        for (File f : folder.listFiles()) {
            f.delete();
        }
        folder.delete();
    }
}
