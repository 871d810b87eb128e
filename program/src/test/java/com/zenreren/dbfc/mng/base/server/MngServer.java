package com.zenreren.dbfc.mng.base.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.google.gwt.user.server.rpc.AbstractRemoteServiceServlet;
import com.zenreren.dbfc.ProgramFolder;
import com.zenreren.dbfc.server.interclient.TDBfCInterClient;

/**
 * The server started from the program folder for the tests of the web administration: its
 * servlets run here with a request from the loopback, and reach the server through the
 * interclient as they do inside it.
 */
public class MngServer {

	public static String ident;
	public static Process process;
	public static int mngPort;
	/** the HTTP port of the seeded socket */
	public static final int HTTP_PORT = 8090;

	/** Starts the server once for all the tests of the JVM. */
	public static synchronized void start() throws Exception {
		if (process != null && process.isAlive())
			return;
		File output = new File(ProgramFolder.DIR, "log/output.rep");
		String started = "Mod002Socket::port 8443 started"; // the last of the seeded sockets
		int before = ProgramFolder.waitFor(output, started, Integer.MAX_VALUE, 0).split(java.util.regex.Pattern.quote(started), -1).length - 1;
		ident = "sImng" + System.currentTimeMillis() + "x";
		process = ProgramFolder.start("lib/app/lnx64/ServerDBfC", "startIdent=" + ident, "runMode=1");
		mngPort = ProgramFolder.waitForPort(ident, 30000);
		TDBfCInterClient.setMngPort(mngPort);
		TDBfCInterClient.setStartIdent(ident);
		ProgramFolder.waitFor(output, started, before + 1, 30000);
		Process server = process;
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroyForcibly));
	}

	/** A session of the web administration. */
	public static HttpSession session() {
		Map<String, Object> attrs = new HashMap<String, Object>();
		String id = "test-" + System.nanoTime();
		return (HttpSession) Proxy.newProxyInstance(MngServer.class.getClassLoader(), new Class<?>[] { HttpSession.class },
				(proxy, m, a) -> {
					switch (m.getName()) {
					case "getId": return id;
					case "getAttribute": return attrs.get(a[0]);
					case "setAttribute": attrs.put((String) a[0], a[1]); return null;
					case "removeAttribute": attrs.remove(a[0]); return null;
					case "getAttributeNames": return Collections.enumeration(attrs.keySet());
					case "getCreationTime":
					case "getLastAccessedTime": return 0L;
					case "getMaxInactiveInterval": return 0;
					case "isNew": return false;
					default: return null;
					}
				});
	}

	/** Gives the servlet a request from the loopback in this session, as the container does. */
	public static <T extends AbstractRemoteServiceServlet> T servlet(T servlet, HttpSession session) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(MngServer.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getRemoteAddr":
					case "getRemoteHost": return "127.0.0.1";
					case "getRemotePort": return 50000;
					case "getAttributeNames":
					case "getHeaderNames":
					case "getParameterNames": return Collections.emptyEnumeration();
					default: return null;
					}
				});
		Field f = AbstractRemoteServiceServlet.class.getDeclaredField("perThreadRequest");
		f.setAccessible(true);
		ThreadLocal<HttpServletRequest> perThread = new ThreadLocal<HttpServletRequest>();
		perThread.set(request);
		f.set(servlet, perThread);
		return servlet;
	}

	/**
	 * Calls a method without arguments of an RPC service over HTTP, as the browser does; returns
	 * the answer ("//OK..." or "//EX...").
	 */
	public static String rpc(String service, String serviceInterface, String method, String resultType) throws Exception {
		String base = "http://127.0.0.1:" + HTTP_PORT + "/admin/mngserverdbfc/";
		HttpURLConnection c = (HttpURLConnection) new URL(base + service).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/x-gwt-rpc; charset=utf-8");
		c.setRequestProperty("X-GWT-Module-Base", base);
		c.setRequestProperty("X-GWT-Permutation", "test");
		String body = "7|0|4|" + base + "|" + policyStrongName(resultType) + "|" + serviceInterface + "|" + method + "|1|2|3|4|0|";
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		(c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream()).transferTo(answer);
		return answer.toString(StandardCharsets.UTF_8);
	}

	/** the name of the serialization policy (in the war) that lists the service's result type */
	private static String policyStrongName(String type) throws Exception {
		try (ZipFile war = new ZipFile(new File(ProgramFolder.DIR, "bin/MngServerDBfC.war"))) {
			return war.stream().filter(e -> e.getName().endsWith(".gwt.rpc")).filter(e -> {
				try {
					return new String(war.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).contains(type);
				} catch (Exception ex) {
					return false;
				}
			}).map(e -> new File(e.getName()).getName().replace(".gwt.rpc", "")).findFirst().orElse("none");
		}
	}
}
