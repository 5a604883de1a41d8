/*
 * Writes human-readable records of messages to a PrintStream. Outgoing records include a hex dump
 * of the encoded body taken from the ByteWriter buffer; incoming records carry only the name and
 * header fields. Both methods skip messages whose uid is 1 or less, and both hold the stream's
 * lock for the whole record.
 */
package com.velvalix.shared.message;

import com.velvalix.shared.model.ByteWriter;
import java.io.PrintStream;
import java.io.Serializable;

/**
 * Logs incoming and outgoing messages.
 *
 */

public final class MessageLogger
    implements Serializable
{
    /**
     * Logs an outgoing message.
     */

    public static void logOutgoing(PrintStream out, Message msg, ByteWriter bin)
    {
        // Messages with a uid of 0 or 1 produce no output at all.
        if (msg.getUid() > 1)
        {
	        // Locking on the stream keeps the lines of one record together when several threads
	        // log to the same stream.
	        synchronized (out)
	        {
	            String className = msg.getClass().getName();
	            // Prints the simple class name by cutting everything up to the last dot.
	            out.print("Name: " + className.substring(className.lastIndexOf('.') + 1) + '\n');
	            out.print("Direction: Outgoing\n");
	
	            logHeader(out, msg);
	
	            out.print("Message: ");
	
	            byte [] buffer = bin.getBuffer();
	            int len = bin.getLength();
	
	            // hex dump of the body, skipping the 8 byte header
	            for (int i = 0, j = 0 + 8; i < len - 8; i++, j++)
	            {
	                // Each byte becomes two lowercase hex digits, high nibble first. For nibble
	                // 11, '0'+11 is 59, which is above '9' (57), so 59+97-57-1 = 98 gives 'b'. The
	                // byte 0xAF therefore prints as "af".
	                int temp = (buffer[j] >> 4) & 0xF;
	                if (temp + '0' > '9')
	                    temp = (temp + '0') + 'a' - '9' - 1;
	                else
	                    temp = temp + '0';
	                out.write(temp);
	
	                temp = buffer[j] & 0xF;
	                if (temp + '0' > '9')
	                    temp = (temp + '0') + 'a' - '9' - 1;
	                else
	                    temp = temp + '0';
	                out.write(temp);
	            }
	
	            out.print("\n\n");
	        }
    	}
    }

    /**
     * Logs an incoming message.
     */

    public static void logIncoming(PrintStream out, Message msg)
    {
        if (msg.getUid() > 1)
        {
	        synchronized (out)
	        {
	            String className = msg.getClass().getName();
	            out.print("Name: " + className.substring(className.lastIndexOf('.') + 1) + '\n');
	            out.print("Direction: Incoming\n");
	
	            logHeader(out, msg);
	
	            out.print("\n");
	        }
    	}
    }

    /**
     * Prints the uid, type, flags and reply values under fixed labels, shared by both directions.
     */
    private static void logHeader(PrintStream out, Message msg)
    {
        out.print("UID: " + msg.getUid() + '\n');
        out.print("Type: " + msg.getType() + '\n');
        out.print("Priority: " + msg.getFlags() + '\n');
        out.print("Complete: " + msg.getReply() + '\n');
    }

    public String toString()
    {
        return "Out Msg: " + (String) null;
    }
}
