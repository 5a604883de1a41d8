package com.velvalix.shared.message;

import com.velvalix.shared.Application;
import com.velvalix.shared.model.ByteStream;
import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * Transport class.  An Connection
 * encapsulates all communication between client and server
 * over HTTP, and can receive messages that have been sent over the
 * Connection
 * <p>
 */
public final class HttpConnection implements ByteStream, ThemeConnection, Runnable {
    /**
     * Receives one DataReader per MORE block in a response. When null, no reply is dispatched.
     */
    private ServerConnection handler = null;


    private boolean closing = false;

    private boolean aborted = false;

    /**
     * Possible value for {@link #state}: the Connection is new or has been closed
     */
    private static final int UNCONNECTED = 0;

    /**
     * Possible value for {@link #state}: the Connection is open
     */
    private static final int INOPEN = 2;

    /**
     * State of the Connection. it should always have one of the values given above
     */
    private int state;

    // Http connection variables
    private String handle;
    /**
     * Encoded messages waiting to go out. writeBytes adds them and run sends them one per request.
     * The head is removed only after its response has been read, so a failed request sends the
     * same message again.
     */
    private Vector pendingMessages = new Vector();
    private Thread thread = null;
    private InputStream inputStream = null;
    private int sessionId;
    private String sessionName;
    /**
     * Attempts made by connect and disconnect. run allows the first request plus up to this many
     * retries.
     */
    private static final int MAX_TRIES = 5;

    /**
     * Constructor for HTTP Connection
     */
    public HttpConnection() {
        state = UNCONNECTED;
    }

    /**
     * Constructor for Handler
     *
     * @param connectionHandler handler for http connection
     */
    public HttpConnection(final ServerConnection connectionHandler) {
        state = UNCONNECTED;
        handler = connectionHandler;
    }

    /**
     * Connects to Service via Http
     *
     * @param hostname the hostname of the theme server
     * @param portPort port of the theme server
     * @throws java.io.IOException on failure
     */
    public synchronized void connect(final String hostname, final int portPort) throws IOException {
        String methodUri,requestUri,port;
        URL url;
        int tries=0;
        URLConnection connection = null;
        // Up to MAX_TRIES attempts, 1 s apart. The last failure is rethrown to the caller.
        while (tries < MAX_TRIES) {
            try {
                // Close connection if already open
                if (isConnected()) {
                    disconnect();
                }
                methodUri = Application.getAppletParameter("connect_method_uri");
                // The method URI must end with "?" or "&", because the parameter name is appended
                // directly.
                requestUri = methodUri + "theme_server_host=" + URLEncoder.encode(hostname);
                port=String.valueOf(portPort);
                requestUri += "&theme_server_port=" + port;

                url = new URL(Application.getCodeBase(), requestUri);

                if (tries > 0) {
                    System.out.println("Http request " + requestUri + ". Try #" + (tries + 1) + " of " + MAX_TRIES);
                }
                connection = url.openConnection();
                connection.setUseCaches(false);
                connection.setRequestProperty("Content-Type",
                        "application/octet-stream");
                String cookie = Application.getAppletParameter("browser_cookie");

                if (cookie != null) {
                    connection.setRequestProperty("Cookie", cookie);
                }

                // The first line of the response body is the status, e.g. "OK <handle>".
                final InputStream inputStream = connection.getInputStream();

                final String status;
                try {
                    status = readLine(inputStream);
                } finally {
                    inputStream.close();
                }
                if (!status.startsWith("OK")) {
                    // No further retries after an error status
                    System.out.println("Detected internal ThemeServer connection error. " + methodUri + " returned status is not OK: '" + status + "'");
                    // With tries at the last index, the catch below rethrows instead of retrying.
                    tries = MAX_TRIES-1;
                    throw new IOException(status);
                }
                // The handle is the text after the first space. If there is no space, indexOf
                // gives -1 and the whole status becomes the handle.
                handle = status.substring(status.indexOf(" ") + 1);
                // The state must be INOPEN before the thread starts, or run's loop exits at once.
                state = INOPEN;
                thread = new Thread(this, "Connection");
                thread.start();
                return;


            } catch (final IOException e) {
                String status="Unknown";
                if(connection!=null){
                    // Header field 0 is the HTTP status line and may be null.
                    status=connection.getHeaderField(0);
                }
                System.out.println("http status: " + status);

                if (tries  == MAX_TRIES -1) {
                    throw e;
                }
                try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException ex) {

                }
                tries++;
            }
        }
    }

    /**
     * Disconnects the HTTP
     */
    public synchronized void disconnect() {
        String status;
        if (!isConnected()) {
            // Nothing to do
            return;
        }
        String methodUri;
        int tries=0;
        URLConnection connection = null;
        // The state is cleared before the interrupt, so run leaves its loop and its final check
        // does not call disconnect again.
        state = UNCONNECTED;
        if (thread != null) {
            // Wakes run from its long-poll wait(60000).
            thread.interrupt();
            thread = null;
        }
        while (tries < MAX_TRIES) {
            try {
                methodUri = Application.getAppletParameter("disconnect_method_uri");
                connection = openRequest(methodUri, handle, tries);
                final InputStream inputStream = connection.getInputStream();
                try {
                    status = readLine(inputStream);
                } finally {
                    inputStream.close();
                }
                if (!status.equals("OK")) {
                    System.out.println("Detected internal ThemeServer connection error. " + methodUri + " returned status is not OK: '" + status + "'");
                    // Together with tries++ below, this ends the loop after logging. disconnect
                    // never throws.
                    tries = MAX_TRIES-1;
                    throw new IOException(status);
                }
                break;
            } catch (final IOException e) {

                String message="Unknown";
                if(connection!=null){
                    message=connection.getHeaderField(0);
                }
              System.out.println("http status: " + message);

                if (tries < MAX_TRIES - 1) {
                    try {
                    Thread.currentThread().sleep(1000);
                } catch (InterruptedException ex) {

                }
            }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            tries++;
        }
        // Cleared even when every attempt failed.
        handle = null;
    }

    /**
     * Check if Http connection is still active
     *
     * @return true if connection is active, else false
     */
    private boolean isConnected() {
        if (state == INOPEN) {
            return true;
        }
        return false;
    }

    public void setProtocolVersion(final int sessionId) {
        this.sessionId = sessionId;
    }

    public void setEncoding(final String sessionName) {
        this.sessionName = sessionName;
    }

    /**
     * Creates a writer for messages sent over this connection
     *
     * @return a ByteWriter for this connection
     */
    public ByteWriter createSender() {
        return new ByteWriter(sessionId, this, sessionName);
    }


    /**
     * Creates a new URL needed to get or send data to service
     *
     * @param method method to be called
     * @param aHandle handle to be used
     * @param tries number of tries already filed to post the request, 0 means 1st attempt
     * @return an URLConnection
     * @throws IOException on failure
     */
    private static URLConnection openRequest(final String method, final String aHandle, int tries) throws IOException {
        // The handle is appended as is. The method URI must end with a separator.
        final String requestUri = method + "handle=" + aHandle;

        URL url = new URL(Application.getCodeBase(), requestUri);

        if (tries > 0) {
            System.out.println("Http request " + requestUri + ". Try #" + (tries + 1) + " of " + MAX_TRIES);
        }

        URLConnection connection = url.openConnection();
        connection.setUseCaches(false);
        connection.setRequestProperty("Content-Type", "application/octet-stream");
        String cookie = Application.getAppletParameter("browser_cookie");

        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        return connection;

    }

    /**
     * Reads one status line, terminated by a carriage return, from the input stream
     *
     * @param inputStream stream to be read
     * @return a String
     * @throws IOException on failure
     */
    private static String readLine(final InputStream inputStream) throws IOException {
        final byte[] input = new byte[256];
        int index = 0;
        int b;
        // Stops at CR or at end of stream. End of stream returns a partial or empty line, which
        // then fails the "OK"/"MORE" checks. A line of more than 256 bytes throws.
        for (b = inputStream.read(); b != -1 && b != '\r'; b = inputStream.read()) {
            if (index == input.length) {
                throw new IOException("Failed to read chunk status. Buffer overrun.");
            }
            input[index++] = (byte) b;
        }
        if (b == '\r') {
            // skip the byte following the carriage return
            inputStream.read();
        }
        return new String(input, 0, index);
    }

    /**
     * Gets and handles client messages over HTTP
     */
    public void run() {
        final int incTries = 1000;
        int tries = 0;
        // Retry delay grows by 1 s per failure: 2000, 3000, ... 6000 ms.
        int timeout = incTries;

        while (state == INOPEN && thread == Thread.currentThread()) {
            URLConnection connection = null;
            String methodUri;
            try {
                methodUri = Application.getAppletParameter("send_recv_method_uri");
                // Opened before waiting. Whether this becomes a POST is decided after the wait.
                connection = openRequest(methodUri, handle, tries);

                synchronized (this) {
                    // Wait for messages to send
                    // If there are no messages to send, wait for timeout (60s) long polling
                    // If this is retry, do not wait
                    if (pendingMessages.size() == 0 && tries == 0) {
                        try {
                            // wait releases the monitor, so writeBytes can add a message and
                            // notify.
                            wait(60000);
                        } catch (final InterruptedException e) {
                            // Interrupted by disconnect
                            break;
                        }
                    }
                }

                // Send pending message (if any) in post stream
                final boolean hasDataToSend = pendingMessages.size() > 0;
                if (hasDataToSend) {
                    connection.setDoOutput(true);
                    // Send only first in the queue; closing the stream ends the POST body, also
                    // when the write fails
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        final byte[] data = (byte[]) pendingMessages.elementAt(0);
                        outputStream.write(data, 0, data.length);
                    }
                }
                // Read HTTP response
                inputStream = connection.getInputStream();
                String status = readLine(inputStream);
                // do the following if MORE control word was received in response
                while (status.equals("MORE") && state == INOPEN) {
                    final DataReader reader = new DataReader(
                            sessionId,
                            this,
                            sessionName
                    );
                    if (handler != null) {
                        try {
                            handler.dispatchMessage(reader);
                        } catch (Exception ex) {
                            System.out.println("Exception in reply handler");
                            ex.printStackTrace();
                        }
                    }
                    status = readLine(inputStream);
                }
                if (hasDataToSend) {
                    // Reached only after the whole response was read without an IOException.
                    pendingMessages.removeElementAt(0);
                }
                // Reset tries counter
                tries = 0;
                timeout = incTries;
                // Any final status other than OK ends polling.
                if (!status.equals("OK")) {
                    System.out.println("Detected internal ThemeServer connection error. " + methodUri + " returned status is not OK: '" + status + "'");
                    break;
                }
            } catch (final IOException e) {

                String message="Unknown";
                if(connection!=null){
                    message=connection.getHeaderField(0);
                }
              System.out.println("http status: " + message);
                // Allows the first request plus MAX_TRIES retries.
                if (tries >= MAX_TRIES) {
                    System.out.println("Out of http retries limit");
                    break;
                }
                System.out.println("Request failed. Trying to recover on retry basis");

                tries++;
                timeout += incTries;
                // Retry if there is error
                // Wait timeout before retry

                try {
                    Thread.currentThread().sleep(timeout);
                } catch (InterruptedException ex) {
                    break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception ex1) {
                        ex1.printStackTrace();
                    }
                }
                inputStream = null;
            }
        }

        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (final Exception e) {
            }
        }
        inputStream = null;
        // Reached when the loop ended with the connection still open (error status, retry limit,
        // exception). When disconnect ended the loop, the state is already UNCONNECTED.
        if (state == INOPEN && thread == Thread.currentThread()) {
            disconnect();
            if (handler != null) {
                handler.showConnectionError();
            }
        }
    }

    /**
     * Sends a message to Service, called by implemented interface method
     *
     * @param buffer the buffer containing the message
     * @param offset start offset in buffer
     * @param length number of bytes to send, including the three bytes reserved
     *               in front of the data for the length header, which is written here.
     * @throws IOException on failure
     */
    public synchronized void writeBytes(final byte[] buffer, final int offset, int length) throws IOException {
        // The caller reserves 3 bytes in front of the payload, so length becomes the payload size.
        length -= 3;
        int tmp = length;
        int start = offset + 2;
        int lengthFieldSize = 1;

        // Length is written in 7-bit groups in front of the data, most significant group first
        buffer[start] = (byte) (tmp & 0x007F);
        // Continuation groups go in front with the 0x80 bit set. With offset 0, a 200-byte payload
        // gives buffer[1]=0x81, buffer[2]=0x48 and a 202-byte message. Three groups limit payloads
        // to under 2^21 bytes.
        while ((tmp >>>= 7) > 0) {
            if (++lengthFieldSize > 3) {
                throw new IOException("Message length to big");
            }
            start--;
            buffer[start] = (byte) ((tmp & 0x007F) | 0x0080);
        }

        // Store to pending queue
        final byte[] data = new byte[lengthFieldSize + length];
        System.arraycopy(buffer, start, data, 0, (lengthFieldSize + length));
        pendingMessages.addElement(data);
        // Wakes run if it is waiting in its long poll.
        notify();
    }


    /**
     * Reads a length field of up to three 7-bit groups from the response stream
     *
     * @return the decoded count
     * @throws IOException on failure or an invalid length field
     */
    public int readCount() throws IOException {
        int lengthFieldSize;
        int in;
        int count;
        // Mirrors writeBytes: 0x81 0x48 decodes to (1<<7)|72 = 200. End of stream (-1) has the
        // 0x80 bit set, so it ends in the IOException below.
        for (lengthFieldSize = 1, in = inputStream.read(), count = in & 0x007F;
             (in & 0x0080) != 0; in = inputStream.read(), count = (count << 7) | (in & 0x007F)) {
            if (++lengthFieldSize > 3) {
                throw new IOException("Invalid header length field.");
            }
        }
        return count;
    }

    public void readBytes(final byte[] buffer, final int startPos, int length) throws IOException {
        int offset = startPos;
        while (length > 0) {

            // A return of 0 or -1 before the requested length is filled is treated as a closed
            // stream.
            final int read = inputStream.read(buffer, offset, length);
            if (read > 0) {
                offset += read;
                length -= read;
            } else {
                throw new IOException("Socket closed.");
            }
        }
    }


    /**
     * ensure we  clean up everything associated with
     * this HttpConnection.
     */
    @Override
	protected void finalize() {
        // Does nothing when the connection is not open.
        disconnect();
    }
}
