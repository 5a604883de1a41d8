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
     * Sets the protocol version that the connection's writers and readers use
     *
     * @param versionNumber - protocol version
     */
    void setProtocolVersion(final int versionNumber);


    /**
     * Sets the character encoding that the connection's writers and readers use
     *
     * @param encoding - encoding name
     */
    void setEncoding(final String encoding);
}
