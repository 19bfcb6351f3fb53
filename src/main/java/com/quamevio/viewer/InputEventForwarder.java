/*
 * Encodes each accepted InputCommand as a short big-endian byte record and queues it on
 * pendingStreams, waking one thread waiting on that list. It then hands the command on to the
 * chained view in state. Nothing is queued unless sink is set.
 */
package com.quamevio.viewer;

import app.settings.BaseRemoteView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

public final class InputEventForwarder extends BaseRemoteView {
  public ECInputShipper$ShipperThread shipperThread;
  public ArrayList pendingStreams;
  public SessionConnection sink;

  public InputEventForwarder(int shipperType) {
    super(shipperType);
  }

  @Override
  public final boolean matches(InputCommand command) {
    if (this.sink != null) {
      try {
        ByteArrayOutputStream stream;
        DataOutputStream dataOut;
        // Record layout by action: 0 to 2 take four bytes (action, 16-bit code, flags), 3 takes
        // eight (action, x, y, flags, value), and 6 is the action byte alone. For example, action
        // 1 with code 300 and flags 16 gives 01 01 2C 10. Actions 4, 5 and any other value return
        // false and queue nothing.
        switch (command.action) {
          case 0:
          case 1:
          case 2:
            stream = new ByteArrayOutputStream(4);
            dataOut = new DataOutputStream(stream);
            dataOut.writeByte(command.action);
            dataOut.writeShort(command.code);
            dataOut.writeByte(command.flags);
            break;
          case 3:
            stream = new ByteArrayOutputStream(8);
            dataOut = new DataOutputStream(stream);
            dataOut.writeByte(command.action);
            dataOut.writeShort(command.x);
            dataOut.writeShort(command.y);
            dataOut.writeByte(command.flags);
            dataOut.writeShort(command.value);
            break;
          case 4:
          case 5:
          default:
            return false;
          case 6:
            stream = new ByteArrayOutputStream(1);
            dataOut = new DataOutputStream(stream);
            dataOut.writeByte(command.action);
        }

        // writeShort keeps only the low 16 bits, so an x of -1 goes out as FFFF. Adding and
        // notifying under the list's monitor wakes a waiting consumer.
        synchronized (this.pendingStreams) {
          this.pendingStreams.add(stream);
          this.pendingStreams.notify();
        }
      } catch (Exception oops) {
        // Any exception while encoding or queuing makes the command count as not matched.
        return false;
      }

      // A queued command is accepted unless a chained view in state rejects it.
      return this.state == null ? true : ((BaseRemoteView) this.state).matches(command);
    } else {
      return false;
    }
  }
}
