package javax.wireless.messaging;

import java.io.IOException;
import javax.microedition.io.Connection;

/** Stand-in for the phone's messaging API (JSR 120), which no registry serves. */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
