package com.renmeno.mdc;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Serves a small apk body on 127.0.0.1 for the download part of an install (the download server). */
final class ApkServer {
	private final HttpServer server;

	ApkServer() throws Exception {
		this(0);
	}

	/** Answers every path with a small body, except paths naming "missing" (404). */
	ApkServer(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("apk:" + exchange.getRequestURI().getPath()).getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().toString().contains("missing") ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	String url(String file) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file;
	}

	void stop() {
		server.stop(0);
	}
}
