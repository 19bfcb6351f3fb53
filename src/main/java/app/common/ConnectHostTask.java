/*
 * Asks the broker, off the UI thread, to connect the configured host under the stored broker
 * session id, and turns the reply into session parameters. onPostExecute then runs on the UI
 * thread with that result; null means failure. On failure it cancels the host timer, shows error
 * dialogs or logs out, and disconnects. On success it stores the parameters in the controller and
 * starts one port check per attribute id, or launches the viewer at once if there are none. The
 * controller's lastError and this task's invalidSession flag carry failure details from the
 * background step to the UI step.
 */
package app.common;

import android.os.AsyncTask;

import com.citrix.g2p.interfaces.rest.protobuf.RestMessages;
import com.rallaro.BrokerRestClient.BrokerRestClient$BadResponseException;
import com.rallaro.RallaRoApplication;
import com.rallaro.controllers.InSessionController;
import com.rallaro.utils.PortChecker;
import com.rallaro.utils.SessionMarker;
import com.rallaro.views.AuthenticatingActivity;

import app.computerlist.ListenerIterator;
import app.computerlist.SessionParams;
import app.broker.BrokerErrorCode;
import app.broker.BrokerRestClient;
import app.broker.BrokerRestSessionParameters;
import config.AppConfig;
import session.ConnectionManager;
import app.log.Logger2;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Iterator;

public final class ConnectHostTask
    extends AsyncTask {

    public final InSessionController controller;
    /**
     * Set on the background thread and read later in onPostExecute to decide whether a failure
     * forces a logout instead of an error dialog.
     */
    public boolean invalidSession;

    public ConnectHostTask(InSessionController controller_arg) {
        invalidSession = false;
        controller = controller_arg;
    }

    @Override
    public final Object doInBackground(Object objs[]) {
        Void[] params = (Void[])objs;
        InSessionController controller2 = controller;
        try {
            // A null or empty session id skips the broker call entirely, marks the session invalid
            // and returns null, which the UI step handles as a logout.
            if((String)AppConfig.getConfig().sessionId != null && !((String)AppConfig.getConfig().sessionId).isEmpty()){

                // Connect host.
                BrokerRestSessionParameters session_params;
                RestMessages.MachineConnectResponse response;
                try {
                    response  = BrokerRestClient.getInstance().connectMachine((Long)AppConfig.getConfig().hostId, (String)AppConfig.getConfig().sessionId);
                }catch(BrokerRestClient$BadResponseException e2){
                    // The broker's error code is kept on the controller so onPostExecute can test
                    // it for AUTHENTICATION_FAILED.
                    Logger2.error("InSessionController:ConnecttoHosttask: BrokerRestClient Connect Failure: " + e2.message);
                    controller2.lastError = e2.errorCode;
                    // Only this exact message text marks the session invalid; other bad responses
                    // leave the flag false and lead to an error dialog.
                    if("Invalid broker session Id".equals(e2.message)) {
                        Logger2.error("InSessionController:ConnecttoHosttask: Invalid BrokerSession ID");
                        invalidSession = true;
                    }
                    return null;
                }
                // The host build number is recorded on the application before the response is
                // wrapped, so it is set only when the connect succeeded.
                RallaRoApplication.instance.hostBuildNumber = response.getHostBuildNumber();
                session_params = new BrokerRestSessionParameters(response);
                return session_params;
            }else{
                invalidSession = true;
            }
        }
        catch(FileNotFoundException e3)
        {
            Logger2.error((new StringBuilder()).append("InSessionController:ConnecttoHosttask: Exception while broker login:").append(e3.getMessage()).toString());
            // Only this exception also sets error message code 1 on the controller; the other
            // handlers below just log and stop the host timer.
            controller2.setErrorMessages(1);
            controller2.cancelHostTimer();
        }

        catch(ConnectException e3)
        {
            Logger2.error((new StringBuilder()).append("InSessionController:ConnecttoHosttask: Exception while broker login:").append(e3.getMessage()).toString());
            controller2.cancelHostTimer();
        }

        catch(UnknownHostException e4)
        {
            Logger2.error((new StringBuilder()).append("InSessionController:ConnecttoHosttask: Exception while broker login:").append(e4.getMessage()).toString());
            controller2.cancelHostTimer();
        }

        catch(Exception e4)
        {
            Logger2.error((new StringBuilder()).append("InSessionController:ConnecttoHosttask: Exception while broker login:").append(e4.getMessage()).toString());
            controller2.cancelHostTimer();
        }



        // Every exception path ends here with null, so onPostExecute takes its failure branch.
        return null;
    }
    @Override
    public final void onPostExecute(Object obj) {
        SessionParams sessionParams = (SessionParams) obj;
        InSessionController controller2 = controller;
        if (sessionParams == null) {

            Logger2.warn("InSessionController:launchViewer: Session Parameters null.");
            // Failure handling runs only while the controller still holds a host check task; the
            // invalid-session flag is read from that stored task.
            if (controller2.hostCheckTask != null) {
                AppConfig.getConfig();
                controller2.cancelHostTimer();
                ConnectHostTask connectHostTask = controller2.hostCheckTask;
                InSessionController controller3 = connectHostTask.controller;
                boolean boolean_logout = false;
                // Logout happens on an authentication failure or an invalid session. For example,
                // with AUTHENTICATION_FAILED and a valid session, the error dialogs are shown and
                // the user is also logged out.
                if (controller3.lastError == BrokerErrorCode.AUTHENTICATION_FAILED) {
                    boolean_logout = true;
                } else {
                    boolean_logout = false;
                }
                if (!connectHostTask.invalidSession) {
                    Iterator listener_iterator = controller3.activities.iterator();
                    while (((ListenerIterator) listener_iterator).delegate.hasNext() == true) {
                        SessionMarker current_marker = (SessionMarker) listener_iterator.next();
                        if (current_marker != null) {
                            ((AuthenticatingActivity) current_marker).showErrorDialog();
                        }
                    }
                } else // logout for invalid session and authentication
                {
                    boolean_logout = true;
                }
                if (boolean_logout) {
                    AppConfig.getConfig();
                    // The connection state and activity state are cleared before the login screen
                    // starts, so the new login begins without stale session data.
                    ConnectionManager.getInstance().clear();
                    ActivityHost.getInstance().clearState();
                    TaggedDispatcher.getInstance().startLogin();
                }
                // The controller disconnects on every failure, whether or not it logs out.
                controller3.disconnect(true);
            }
        } else {
            controller2.sessionInfo = sessionParams;
            int[] ports = null;
            try
            {
                ports = controller2.sessionInfo.getAttributeIds();
            }
            catch(Exception e)
            {
                // If reading the attribute ids throws, ports stays null and the viewer is launched
                // directly below.
                Logger2.error((new StringBuilder()).append("RallaRoActivity.launchViewer:Exception=").append(e).toString());
            }
            // Port results from an earlier attempt are cleared before the new checks report into
            // these collections.
            controller2.agentPorts.clear();
            controller2.commPipePorts.clear();

            if (ports != null && ports.length > 0) {
                // The shared static counter is set to the number of checks that must report back.
                // With three ports, it is 3 and three PortChecker tasks start, each reporting to
                // connectCallback.
                InSessionController.pendingPortReports = ports.length;
                String endpoint = controller2.sessionInfo.getEndpoint();
                controller2.pollTasks = new PortChecker[InSessionController.pendingPortReports];
                for (int i = 0; i < ports.length; i++) {
                    controller2.pollTasks[i] = new PortChecker(endpoint, ports[i], controller2.connectCallback);
                    controller2.pollTasks[i].execute(new Void[0]);
                }
            } else {
                controller2.createAndLaunchViewer();
            }
        }
    }
};
