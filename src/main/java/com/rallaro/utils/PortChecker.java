/*
 * Probes one host and port in the background and reports which protocol answers. doInBackground
 * makes two short TCP exchanges, one sending a JEDI ping line and one sending an HTTP GET, and
 * records whether any reply line contains the expected success text. onPostExecute then passes the
 * port and both results to InSessionController through the Dispatcher's target. Each exchange uses
 * its own socket with 5 second timeouts, and any failure counts as unavailable.
 */
package com.rallaro.utils;

import android.os.AsyncTask;

import com.rallaro.controllers.InSessionController;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import app.remotecontrol.Dispatcher;

import app.log.Logger2;

public final class PortChecker extends AsyncTask<Void, Void, Void> {
    public final Dispatcher callback;
    public final String host;
    public final int port;
    public boolean jediAvailable = false;
    public boolean httpAvailable = false;

    public PortChecker(String host, int port, Dispatcher callback) {
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    // Sends the request line and reports whether any response line contains the expected text.
    public final boolean checkPort(String str, String str2) {
        Socket socket = null;
        boolean found = false;
        BufferedReader bufferedReader = null;
        BufferedWriter bufferedWriter = null;
        try {
            InetSocketAddress address = new InetSocketAddress(this.host, this.port);
            socket = new Socket();
            // The connect and each read wait at most 5000 ms, so a silent server ends in a timeout
            // that the catch turns into false.
            socket.connect(address, 5000);
            socket.setSoTimeout(5000);
            bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
            bufferedWriter.write(str);
            // Both request strings already end in CRLF, so this adds the empty line that ends an
            // HTTP/1.0 request head.
            bufferedWriter.write("\r\n");
            bufferedWriter.flush();
            bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            // Stops at the first line that contains the marker anywhere in it, at end of stream,
            // or on a read timeout.
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                Logger2.debug("Received response:=" + line);
                if (line.contains(str2)) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are logged and reported as not found rather than thrown.
            Logger2.info("CheckPortAvailability:checkPort:Exception=" + e.getMessage());
        }
        // Cleanup runs after the try, so each opened stream and the socket are closed even after a
        // failure; errors from close are ignored.
        if (bufferedWriter != null) {
            try {
                bufferedWriter.close();
            } catch (Exception unused) {
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception unused2) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception unused3) {
            }
        }
        return found;
    }

    @Override
    public final void onPostExecute(Void result) {
        Dispatcher dispatcher = this.callback;
        if (dispatcher != null) {
            boolean jediAvailable = this.jediAvailable;
            boolean httpAvailable = this.httpAvailable;
            // The dispatcher's target is cast to InSessionController, which receives the port and
            // both availability flags.
            InSessionController.reportAvailablePort((InSessionController) dispatcher.target, this.port, jediAvailable, httpAvailable);
        }
    }

    @Override
    public final Void doInBackground(Void... voidArr) {
        Logger2.debug("Checking port for JEDI:=" + this.port);
        // The two probes run one after another on fresh sockets, so an unreachable port can take
        // 10 seconds or more before onPostExecute fires.
        this.jediAvailable = checkPort("JEDI request=ping&jedi=100 HTTP/1.0\r\n", "JEDI response=0");
        Logger2.debug("Checking port for HTTP:=" + this.port);
        this.httpAvailable = checkPort("GET /Jedi?request=ping&jedi=100 HTTP/1.0\r\n", "HTTP/1.0 200 OK");
        return null;
    }
}
