/*
 * Holds the server database's connection settings in one static instance that start creates and
 * stop drops. Execute_5 opens a new Firebird connection, with auto-commit off, for each request:
 * the target database for a query, the server's own database for file work. It dispatches on the
 * pack's kind, commits on success, rolls back on any exception, and reports failures in the
 * response pack instead of throwing. For queries, :name parameters become JDBC marks bound by
 * name, and the result rows are copied into the response pack.
 */
package com.zenreren.dbfc.server.base;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.firebirdsql.jdbc.FBDriver;

import com.zenreren.dbfc.base.TDBfCParam;
import com.zenreren.dbfc.base.TDBfCTransactionScheme;
import com.zenreren.dbfc.base.TDBfCTransportPack;

/**
 * The engine: runs the requests of every client (a query, a file to store in or delete from
 * the file store) with JDBC on the server's database, or on another database of the databases
 * table. Each call has its own connection and transaction.
 */
public class Connections {

	/**
	 * The one engine. start replaces it and stop sets it to null, so getObjConn returns null
	 * before start and after stop.
	 */
	private static Connections objConn = null;

	private final String host;
	private final int port;
	private final String path;
	private final String user;
	private final String password;

	private Connections(String host, int port, String path, String user, String password) {
		this.host = host;
		this.port = port;
		this.path = path;
		this.user = user;
		this.password = password;
	}

	/** the running engine, or null */
	public static Connections getObjConn() {
		return objConn;
	}

	/** Starts the engine on the server's database. */
	public static void start(String host, int port, String path, String user, String password) {
		objConn = new Connections(host, port, path, user, password);
	}

	public static void stop() {
		objConn = null;
	}

	private static Connection connect(String host, int port, String path, String user, String password) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", user);
		p.setProperty("password", password);
		p.setProperty("encoding", "NONE");
		// Jaybird reads connectTimeout in seconds.
		p.setProperty("connectTimeout", "5");
		// Example: host db1, port 3050 and path /data/a.fdb give
		// jdbc:firebirdsql:db1/3050:/data/a.fdb. A port of 0 or less gives
		// jdbc:firebirdsql:db1:/data/a.fdb.
		Connection c = new FBDriver().connect("jdbc:firebirdsql:" + host + (port > 0 ? "/" + port : "") + ":" + path, p);
		// Auto-commit is off so that Execute_5 commits or rolls back the whole request as one
		// unit.
		c.setAutoCommit(false);
		return c;
	}

	/** A connection to the database with this id: the server's own for an id of 0 or less. */
	private Connection connect(int databaseId) throws SQLException {
		if (databaseId <= 0)
			return connect(host, port, path, user, password);
		// The lookup uses its own connection to the server database, which closes when this block
		// ends. The connection returned is a new one to the database it found. An unknown id
		// throws, and Execute_5 reports that.
		try (Connection c = connect(0);
				PreparedStatement ps = c.prepareStatement("select * from DBFC_SRV_DATABASE_GET_1(?)")) {
			ps.setInt(1, databaseId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next())
				throw new SQLException("No database with id " + databaseId);
			return connect(rs.getString("ADDRESS_OUT"), rs.getInt("PORT_OUT"), rs.getString("PATH_OUT"),
					rs.getString("USERNAME_OUT"), rs.getString("PASSWD_OUT"));
		}
	}

	public void Execute_5(TDBfCTransportPack rq, TDBfCExecuteElem ee, TDBfCTransportPack rs) {
		rs.count = 1;
		// Only a query can target another database. Uploads and deletes use connect(0), which is
		// the server's own database.
		try (Connection c = connect(rq.kind == TDBfCTransportPack.KIND_QUERY ? rq.databaseId : 0)) {
			try {
				if (rq.kind == TDBfCTransportPack.KIND_FILE_UPLOAD)
					fileUpload(c, rq, rs);
				else if (rq.kind == TDBfCTransportPack.KIND_FILE_DELETE)
					fileDelete(c, rq);
				else
					query(c, rq, rs);
				c.commit();
			} catch (Exception e) {
				// Rolling back first and then rethrowing lets the outer catch report the error.
				// try-with-resources closes the connection in both cases.
				c.rollback();
				throw e;
			}
		} catch (Exception e) {
			// A null message falls back to toString. Each SQLException chained behind the first
			// adds one entry to messages.
			rs.error = e.getMessage() == null ? e.toString() : e.getMessage();
			if (e instanceof SQLException)
				for (SQLException next = ((SQLException) e).getNextException(); next != null; next = next.getNextException())
					rs.messages.add(next.getMessage());
		}
	}

	private void query(Connection c, TDBfCTransportPack rq, TDBfCTransportPack rs) throws SQLException {
		// Trimming comes first, so trailing blanks cannot hide the delimiter. Example: "select *
		// from T; " with delimiter ";" runs as "select * from T".
		String sql = rq.sql.trim();
		if (rq.delimiter != null && rq.delimiter.length() > 0 && sql.endsWith(rq.delimiter))
			sql = sql.substring(0, sql.length() - rq.delimiter.length());
		// SNAPSHOT_READ gives a read-only, repeatable-read transaction. Every other scheme runs
		// read committed and writable.
		if (TDBfCTransactionScheme.id(rq.transSchemeId) == TDBfCTransactionScheme.SNAPSHOT_READ) {
			c.setReadOnly(true);
			c.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
		} else {
			c.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
		}
		List<String> names = new ArrayList<String>();
		// Names are listed in mark order, so the i-th name binds to parameter i+1. A name used
		// twice appears twice and is bound twice.
		try (PreparedStatement ps = c.prepareStatement(namesToMarks(sql, names))) {
			for (int i = 0; i < names.size(); i++)
				bind(ps, i + 1, value(rq, names.get(i)));
			if (ps.execute())
				read(ps.getResultSet(), rs);
		}
	}

	/** Replaces each <code>:name</code> outside quoted text by <code>?</code> and lists the names. */
	static String namesToMarks(String sql, List<String> names) {
		StringBuilder out = new StringBuilder();
		char quote = 0;
		for (int i = 0; i < sql.length(); i++) {
			char ch = sql.charAt(i);
			// Inside quotes, text is copied as it stands until the same quote character closes it.
			// Example: "where a = :id and b = ':x'" gives "where a = ? and b = ':x'" and the names
			// [ID].
			if (quote != 0) {
				if (ch == quote)
					quote = 0;
			} else if (ch == '\'' || ch == '"') {
				quote = ch;
			} else if (ch == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int end = i + 1;
				while (end < sql.length() && Character.isJavaIdentifierPart(sql.charAt(end)))
					end++;
				// Names are upper-cased, and value matches them with equals, so parameter names in
				// the pack must be upper case to be found.
				names.add(sql.substring(i + 1, end).toUpperCase());
				out.append('?');
				// end - 1 because the loop's i++ then lands on the first character after the name;
				// continue skips the append below.
				i = end - 1;
				continue;
			}
			out.append(ch);
		}
		return out.toString();
	}

	private static Object value(TDBfCTransportPack rq, String name) {
		// The first parameter with a matching name wins. No match gives null, which bind sends as
		// SQL NULL.
		for (TDBfCParam p : rq.params)
			if (p.getName().equals(name))
				return p.getValue();
		return null;
	}

	/**
	 * A value of any type not tested here, such as BigDecimal or Boolean, is sent as its toString
	 * text.
	 */
	private static void bind(PreparedStatement ps, int i, Object v) throws SQLException {
		if (v == null)
			ps.setNull(i, Types.NULL);
		else if (v instanceof Integer)
			ps.setInt(i, (Integer) v);
		else if (v instanceof Short)
			ps.setShort(i, (Short) v);
		else if (v instanceof Long)
			ps.setLong(i, (Long) v);
		else if (v instanceof Timestamp)
			ps.setTimestamp(i, (Timestamp) v);
		else
			ps.setString(i, v.toString());
	}

	private static void read(ResultSet r, TDBfCTransportPack rs) throws SQLException {
		ResultSetMetaData md = r.getMetaData();
		int n = md.getColumnCount();
		for (int i = 1; i <= n; i++)
			rs.columns.add(md.getColumnLabel(i).trim().toUpperCase());
		while (r.next()) {
			Object[] row = new Object[n];
			for (int i = 1; i <= n; i++) {
				// DATE and TIMESTAMP columns come back as Timestamp, the listed number and boolean
				// types as the driver's own object, and any other type as a string.
				switch (md.getColumnType(i)) {
				case Types.DATE:
				case Types.TIMESTAMP:
					row[i - 1] = r.getTimestamp(i);
					break;
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.NUMERIC:
				case Types.DECIMAL:
				case Types.DOUBLE:
				case Types.FLOAT:
				case Types.BOOLEAN:
					row[i - 1] = r.getObject(i);
					break;
				default:
					row[i - 1] = r.getString(i);
				}
				// Checked after every column whatever getter ran, so a SQL NULL is stored as null.
				if (r.wasNull())
					row[i - 1] = null;
			}
			rs.rows.add(row);
		}
	}

	/**
	 * The procedure receives the directory id, file name and size and returns the target
	 * directory, the file path and the new id. The copy happens after the row is created, so a
	 * failed copy throws and Execute_5 rolls the row back.
	 */
	private static void fileUpload(Connection c, TDBfCTransportPack rq, TDBfCTransportPack rs) throws Exception {
		File src = new File(rq.filePath);
		if (!src.isFile())
			throw new Exception("fileUpload::no such file::" + rq.filePath);
		try (PreparedStatement ps = c.prepareStatement("select * from DBFC_SRV_ARRAY_FILE_NEW_1(?, ?, ?)")) {
			ps.setInt(1, rq.fileDirId);
			ps.setString(2, rq.fileName);
			ps.setLong(3, src.length());
			ResultSet r = ps.executeQuery();
			r.next();
			new File(r.getString("DIR_PATH_OUT")).mkdirs();
			// REPLACE_EXISTING overwrites any file already at the path the procedure returned.
			Files.copy(src.toPath(), new File(r.getString("FILE_PATH_OUT")).toPath(), StandardCopyOption.REPLACE_EXISTING);
			rs.newFileId = r.getInt("ID_DBFC_ARRAY_FILE_OUT");
		}
	}

	private static void fileDelete(Connection c, TDBfCTransportPack rq) throws Exception {
		try (PreparedStatement ps = c.prepareStatement("select * from DBFC_SRV_ARRAY_FILE_DEL_1(?)")) {
			ps.setInt(1, rq.fileId);
			ResultSet r = ps.executeQuery();
			r.next();
			File f = new File(r.getString("FILE_PATH_OUT"));
			// A file that is already missing counts as deleted. Only a failed delete of an
			// existing file throws, and Execute_5 then rolls back the procedure's changes.
			if (f.exists() && !f.delete())
				throw new Exception("fileDelete::cannot delete::" + f.getPath());
		}
	}
}
