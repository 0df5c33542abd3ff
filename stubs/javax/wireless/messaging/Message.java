package javax.wireless.messaging;

/** Stand-in for the phone's messaging API (JSR 120), which no registry serves. */
public interface Message {

    void setAddress(String address);
}
