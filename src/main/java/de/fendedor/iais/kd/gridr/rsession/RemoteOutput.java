package de.fendedor.iais.kd.gridr.rsession;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.CharBuffer;

/**
 * Copies what the reader delivers into the buffer that RSession drains (read up to the position,
 * then rewind); both hold the buffer's lock while they touch its position. While the buffer is full
 * it waits until it has been drained. Ends at the end of the stream or when interrupted.
 */
public class RemoteOutput extends Thread {

    private BufferedReader reader;
    private CharBuffer buffer;

    public RemoteOutput(BufferedReader reader, CharBuffer buffer) {
        this.reader = reader;
        this.buffer = buffer;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            int c;
            while (!isInterrupted() && (c = reader.read()) != -1) {
                while (!buffer.hasRemaining()) {
                    Thread.sleep(50);
                }
                synchronized (buffer) {
                    buffer.put((char) c);
                }
            }
        } catch (IOException e) {
            // the process is gone
        } catch (InterruptedException e) {
            // RSession.quit
        }
    }
}
