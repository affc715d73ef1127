/*
 * A first-in, first-out byte queue in a fixed array: EnQueue appends at queued_size and DeQueue
 * takes from the front, shifting what remains down through temp. Every method is synchronized on
 * the instance.
 */
package net.jallanor.anysupport.network.blastsock;

import android.util.Log;

import java.io.IOException;
import java.io.Serializable;

public final class JallanorByteBuffer implements Serializable {
    private byte[] buffer;
    private byte[] temp;
    private int queued_size;

    private String TAG = "jallanor_ByteBuffer";

    private static final int MAX_BUFFER_SIZE = 54576;

    public JallanorByteBuffer(int length) {
        buffer = new byte[length];
        temp = new byte[length];

        queued_size = 0;
    }

    public JallanorByteBuffer() {
        this(MAX_BUFFER_SIZE);

    }

    public synchronized int getQueuedSize() {
        return queued_size;
    }

    public synchronized void EnQueue(byte[] data, int length) throws IOException {

        // Rejects a negative length, one larger than data, or one beyond the free space with
        // IOException, leaving the queue unchanged.
        if (queued_size > MAX_BUFFER_SIZE || length < 0
                || length > data.length || length > buffer.length - queued_size) {
            Log.e(TAG, "EnQueue Exception");
            throw new IOException("EnQueue Exception : " + length + " bytes do not fit");
        } else {
            System.arraycopy(data, 0, buffer, queued_size, length);
            queued_size += length;
        }

    }

    public synchronized void DeQueue(byte[] dst, int length) {

        // Too few queued bytes only logs, leaving dst untouched and removing nothing. Otherwise,
        // with 16 queued and length 10, the last 6 move to the front.
        if (queued_size < length) {
            Log.e(TAG, "DeQueue Exception");
        } else {
            byte[] temp = new byte[length];

            System.arraycopy(buffer, 0, temp, 0, length);
            System.arraycopy(buffer, length, this.temp, 0, queued_size - length);
            System.arraycopy(this.temp, 0, buffer, 0, queued_size - length);

            queued_size -= length;

            System.arraycopy(temp, 0, dst, 0, length);
        }

    }

    public synchronized void clearBuffer() {
        Log.e(TAG, "#########################clear new Buffer");
        // Reallocates at MAX_BUFFER_SIZE whatever length the constructor got.
        this.buffer = new byte[MAX_BUFFER_SIZE];
        this.temp = new byte[MAX_BUFFER_SIZE];
        queued_size = 0;
    }

}
