/*
 * Sends one text message to a stored number and records the outcome. A caller first stores the
 * number and text with setMessage, then calls run, which sends them, keeps a result code for
 * getLastResult and clears the sending flag. Each successful send raises sentCount and writes it
 * to a record store, so the number and text live in static fields shared by every instance.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private static String phoneNumber;
    private static String messageText;
    private static boolean sending = false;
    /**
     * Holds 0, 1 or 2 as returned by sendText, and keeps the previous run's value until the next
     * run replaces it.
     */
    private static int lastResult;

    public void run() {
        lastResult = sendText(phoneNumber, messageText);
        sending = false;
    }

    /** Sets the number and text that the next run sends. */
    public static void setMessage(String number, String text) {
        phoneNumber = number;
        messageText = text;
        sending = true;
    }

    public static int getLastResult() {
        return lastResult;
    }

    // Returns 0 when sent, 1 on SecurityException, 2 on IOException.
    private static byte sendText(String numberPart, String text) {
        MessageConnection conn = null;
        // rc starts at 2, so the IOException branch, which assigns nothing, still returns 2.
        byte rc = 2;
        try {
            String addr = new StringBuffer().append("sms://").append(numberPart).toString();
            conn = (MessageConnection) Connector.open(addr);
            TextMessage msg = (TextMessage) conn.newMessage("text");
            msg.setAddress(addr);
            msg.setPayloadText(text);
            conn.send(msg);
            // The count is raised and saved only after send returns normally, so a failed send
            // leaves it unchanged.
            sentCount++;
            saveSentCount(sentCount);
            rc = 0;
        } catch (SecurityException s) {
            rc = 1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally covers every path, and a close error is swallowed so it cannot
            // change rc.
            try { if (conn != null) conn.close(); } catch (IOException e) { }
        }
        return rc;
    }

    /** Persists the sent-message count in the "shaolin2MessBank" record store.
     *  Storage errors are ignored. */
    public static void saveSentCount(int n) {
        try {
            byte[] data = null;
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream(baos);
                dos.writeInt(n);
                data = baos.toByteArray();
                baos.close(); dos.close();
            } catch (Exception e) { }
            RecordStore rs = RecordStore.openRecordStore("shaolin2MessBank", true);
            // Only record 1 is used: it is overwritten once the store holds a record, and added on
            // the first save.
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) { }
    }

    public static int sentCount = 0;   // number of messages sent successfully
}
