package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;

import java.io.IOException;

/**
 * The Interface for ThemeConnection
 */
interface ThemeConnection {
    /**
     * Connects to Service
     *
     * @param hostname the hostname of the theme server
     * @param port port of the theme server
     * @throws IOException on failure
     */
    public void connect(String hostname, int port) throws IOException;

    /**
     * Disconnects to Service
     */
    public void disconnect();

    /**
     * Creates a sender for this connection
     *
     * @return A ByteWriter for this connection
     */
    public ByteWriter createSender();


    /**
     * Set session id for connection object
     *
     * @param sessionId - session id
     */
    void setSessionId(final int sessionId);


    /**
     * Set session name for connection object
     *
     * @param sessionName - session name
     */
    void setSessionName(final String sessionName);
}
