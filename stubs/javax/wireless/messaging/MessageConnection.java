// Stand-in for the phone's WMA API (javax.wireless.messaging), which no registry serves:
// only the members the game calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks the real receive, listener and segment-count members.
 */
public interface MessageConnection extends Connection {

    public Message newMessage(String type);

    public void send(Message msg) throws IOException;
}
