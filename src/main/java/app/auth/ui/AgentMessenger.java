package app.auth.ui;

import com.quamevio.agent.Agent;

import java.util.Vector;

import store.SettingsStore;

/**
 * The viewer's push commands to the remote agent over the agent's variables. The remote side
 * writes its command as "id&command" in cmdKey with the data in dataReplyKey, and this side
 * acknowledges it by copying it into its own cmdKey (RemoteSessionClient). The other way round,
 * this side writes "id&command" in replyKey and the data in dataKey, and sends the next queued
 * message once the remote's replyKey starts with that id. queue holds the messages, newest first.
 */
public final class AgentMessenger {
    public Object lock;
    /** The id of the last message sent (named for its start value, 1000). */
    public int timeout;
    /** True while a sent message waits for the remote's acknowledgement. */
    public boolean prefixCheck;
    public Agent agent;
    public SettingsStore store;
    public String remoteKey;
    public StateResolver owner;
    public boolean isMaster;
    public Vector queue;
    public String replyKey;
    public String dataKey;
    public String cmdKey;
    public String dataReplyKey;

    /** acknowledged: the remote has taken the message sent last. Sends the oldest queued one. */
    public void flushQueue(boolean acknowledged) {
        synchronized (lock) {
            if (acknowledged) {
                prefixCheck = false;
            }
            if (prefixCheck || queue.isEmpty() || agent == null) {
                return;
            }
            KeyValue message = (KeyValue) queue.remove(queue.size() - 1);
            timeout++;
            String command = timeout + "&" + message.key;
            if (isMaster) {
                store.setMaster(dataKey, message.value);
                store.setMaster(replyKey, command);
            } else {
                store.set(dataKey, message.value);
                store.set(replyKey, command);
            }
            prefixCheck = true;
            agent.requestFlush();
        }
    }
}
