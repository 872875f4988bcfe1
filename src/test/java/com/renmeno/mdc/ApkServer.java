package com.renmeno.mdc;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Serves a small apk body on 127.0.0.1 for the download part of an install. */
final class ApkServer {
	private final HttpServer server;

	ApkServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = ("apk:" + exchange.getRequestURI().getPath()).getBytes();
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().endsWith(".apk") ? 200 : 404, body.length);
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
