/*
 * Reads the socket list, in which each row links one context to one port. It builds one Jetty
 * Server for each distinct port, from the first row that names that port, and adds each row's
 * context handler to that server's ContextHandlerCollection. The servers start only after every
 * row has been read, in the order their ports first appeared. Any failure stops every server built
 * so far and then shuts the whole server down.
 */
package com.zenreren.dbfc.server.modules.mod002socket;

import java.io.File;
import java.net.BindException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

import com.zenreren.dbfc.base.TDBfCRecords;
import com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader;
import com.zenreren.dbfc.server.TServiceDBfCInNewClassLoader.ShutCallPoint;
import com.zenreren.dbfc.server.base.TDBfCGlobals;
import com.zenreren.dbfc.server.base.TDBfCInternalExecute;

/**
 * The web sockets: an embedded Jetty on each socket that is turned on (type 1 HTTPS with the
 * key store of its certificate, type 2 HTTP), serving the contexts linked to it: the web
 * administration (bin/MngServerDBfC.war at /admin) and the communication canal of
 * TClientDBfC (/base-communication-canal).
 */
public class Mod002Socket {

	/**
	 * Keyed by port. The LinkedHashMap keeps first-seen order, and that order is also the start
	 * order.
	 */
	private final Map<Integer, Server> servers = new LinkedHashMap<Integer, Server>();

	/** @return false when the sockets cannot be started; the server then shuts down */
	public boolean start() {
		TDBfCInternalExecute ie = new TDBfCInternalExecute();
		ie.setSQL("select * from DBFC_SRV_SOCKET_LIST_1");
		TDBfCRecords rec = ie.execute();
		if (rec == null)
			return fail(ShutCallPoint.cp110, ie.getAllErrorMessages());
		for (; !rec.eof(); rec.next()) {
			int port = rec.fieldByName("port_out").asInteger();
			Server server = servers.get(port);
			// Socket type, certificate file and password come from the first row for a port. Later
			// rows for the same port reuse that server and only add a context.
			if (server == null)
				servers.put(port, server = newServer(port, rec.fieldByName("socket_type_out").asInteger(),
						rec.fieldByName("cert_file_out").asString(), rec.fieldByName("cert_passwd_out").asString()));
			// Names are compared with equals after trimming. A name other than admin or
			// base-communication-canal is only reported and skipped, so its port may still start
			// with no context.
			String context = rec.fieldByName("context_name_out").asString().trim();
			if (context.equals("admin")) {
				WebAppContext webApp = new WebAppContext();
				webApp.setContextPath("/admin");
				// The war is looked up in bin under the program folder. The cast that follows
				// holds because newServer installs a ContextHandlerCollection as every server's
				// handler.
				webApp.setWar(TDBfCGlobals.getProgramDir() + File.separator + "bin" + File.separator + "MngServerDBfC.war");
				((ContextHandlerCollection) server.getHandler()).addHandler(webApp);
			} else if (context.equals("base-communication-canal")) {
				ServletContextHandler canal = new ServletContextHandler();
				canal.setContextPath("/base-communication-canal");
				canal.addServlet(BaseCommunicationCanal.class, "/*");
				((ContextHandlerCollection) server.getHandler()).addHandler(canal);
			} else {
				report("no such context::" + context);
			}
		}
		for (Map.Entry<Integer, Server> e : servers.entrySet()) {
			// A BindException, thrown directly or as the cause (for example when the port is
			// already taken), maps to cp113; any other start error maps to cp110.
			try {
				e.getValue().start();
				report("port " + e.getKey() + " started");
			} catch (Exception ex) {
				return fail(ex instanceof BindException || ex.getCause() instanceof BindException ? ShutCallPoint.cp113
						: ShutCallPoint.cp110, "port " + e.getKey() + "::" + ex);
			}
		}
		return true;
	}

	private static Server newServer(int port, int type, String certFile, String certPasswd) {
		Server server = new Server();
		ServerConnector connector;
		// Type 1 gets TLS with HTTP/1.1 behind it. Every other type, not only 2, gets a plain HTTP
		// connector.
		if (type == 1) {
			SslContextFactory.Server ssl = new SslContextFactory.Server();
			// a relative key store path is in the program folder
			ssl.setKeyStorePath(new File(certFile).isAbsolute() ? certFile : TDBfCGlobals.getProgramDir() + File.separator + certFile);
			ssl.setKeyStorePassword(certPasswd);
			HttpConfiguration https = new HttpConfiguration();
			// Passing false turns off this customizer's SNI host check.
			https.addCustomizer(new SecureRequestCustomizer(false));
			connector = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(https));
		} else {
			connector = new ServerConnector(server);
		}
		connector.setPort(port);
		server.addConnector(connector);
		// Starts empty; start adds the contexts of this port's rows to it.
		server.setHandler(new ContextHandlerCollection());
		return server;
	}

	private boolean fail(ShutCallPoint cp, String msg) {
		report(cp + "::" + msg);
		// Servers are stopped before shutdown. When the socket list itself fails to load, the map
		// is still empty and nothing is stopped.
		stop();
		TServiceDBfCInNewClassLoader.shutdown(cp);
		return false;
	}

	public void stop() {
		for (Server server : servers.values()) {
			try {
				server.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Cleared so that a later call finds nothing left to stop.
		servers.clear();
	}

	static void report(String msg) {
		System.out.println("Mod002Socket::" + msg);
	}
}
