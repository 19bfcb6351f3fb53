/*
 * Asks the broker, on a background thread, to wake the configured host for the current session.
 * When done, it hands the task and a numeric result code to a WakeOnLanHandler. Host id and
 * session id are read from AppConfig, and the broker's reply is kept in wakeTimestamp for the
 * handler to read from the task.
 */
package com.rallaro.utils;

import android.os.AsyncTask;

import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;
import com.rallaro.controllers.WakeOnLanHandler;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import app.broker.BrokerRestClient;

import app.common.ServiceLocator;

import config.AppConfig;

import app.log.Logger2;

/**
 * Result codes: 1000 after a wake request, 1009 when there is no broker session or the request
 * is rejected. Other codes come from the outer catch blocks.
 */
public final class WakeOnLanTask extends AsyncTask<Void, Void, Integer> {
    public final WakeOnLanHandler listener;
    public int resultCode;
    public long wakeTimestamp;

    public WakeOnLanTask(WakeOnLanHandler wakeOnLanHandler) {
        this.listener = wakeOnLanHandler;
    }

    @Override
    public final void onPostExecute(Integer num) {
        // Passing the task itself lets the handler read wakeTimestamp alongside the code.
        this.listener.handleResponse(this, num);
    }

    @Override
    public final Integer doInBackground(Void... voidArr) {
        try {
            if (false) {
                throw (BrokerRestClient$BadResponseException) null;
            }
            // Without a broker session no request is sent.
            if ((String) AppConfig.getInstance().sessionId != null) {
                try {
                    // Only BadResponseException is caught here; other failures from getInstance or
                    // wakeUp escape to the outer handlers below.
                    BrokerRestClient brokerApi = BrokerRestClient.getInstance();
                    String brokerSessionId = (String) AppConfig.getInstance().sessionId;
                    // wakeTimestamp (the broker's wake-up timeout in seconds) is set only on
                    // success. Otherwise it keeps its previous value, which is 0 for a new task.
                    this.wakeTimestamp = brokerApi.wakeUp((Long) AppConfig.getInstance().hostId, brokerSessionId);
                    this.resultCode = 1000;
                } catch (BrokerRestClient$BadResponseException e) {
                    Logger2.warn("WakeOnLanTask:doInBackground: Wake On Lan exception: " + e.message);
                    this.resultCode = 1009;
                }
            } else {
                this.resultCode = 1009;
            }
            return Integer.valueOf(this.resultCode);
        } catch (BrokerRestClient$BadResponseException e) {
            Logger2.error("WakeOnLanTask:WakeOnLanTask: Exception while broker login:" + e.message);
            ServiceLocator.getInstance().lastError = e.errorCode;
            this.resultCode = 1002;
        } catch (FileNotFoundException e) {
            Logger2.error("WakeOnLanTask:WakeOnLanTask: Exception while broker login:" + e.getMessage());
            this.resultCode = 1007;
        } catch (ConnectException e) {
            Logger2.error("WakeOnLanTask:WakeOnLanTask: Exception while broker login:" + e.getMessage());
            this.resultCode = 1006;
        } catch (UnknownHostException e) {
            Logger2.error("WakeOnLanTask:WakeOnLanTask: Exception while broker login:" + e.getMessage());
            this.resultCode = 1006;
        } catch (Exception e) {
            Logger2.error("WakeOnLanTask:WakeOnLanTask: Exception while broker login:" + e.getMessage());
            this.resultCode = 1003;
        }
        // Reached only after an outer catch, and returns the code that catch set.
        return Integer.valueOf(this.resultCode);
    }
}
