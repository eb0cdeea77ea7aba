/*
 * Reads and writes little-endian binary fields over a Java stream, keeping its own byte count for
 * input and output. Every read goes through readFully, so a field is either read whole or an
 * EOFException is thrown, and the counter grows by the field's size. Strings written with
 * writeString carry a one-byte length prefix and are read back with readString(); the other string
 * reads take an explicit length. Setting a stream resets its counter, so positions count from the
 * last setInputStream or setOutputStream call.
 */
package pl.brinevel.common;

import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

//Pomocnik odczytu danych ze streama.
public class StreamHelper {

    private InputStream stream = null;
    private OutputStream ostream = null;
    /**
     * Counts only bytes read or skipped through this helper; reads made on the stream directly are
     * not counted.
     */
    private long inputstreampos = 0;    //pozycja w streamie
    private long outputstreampos = 0;    //pozycja w streamie

    public StreamHelper() {
    }

    public StreamHelper(InputStream stream) {
        this.setInputStream(stream);
    }

    public StreamHelper(OutputStream ostream) {
        this.setOutputStream(ostream);
    }

    public void setInputStream(InputStream inputStream) {
        stream = inputStream;
        inputstreampos = 0;
    }

    public void setOutputStream(OutputStream outputStream) {
        ostream = outputStream;
        outputstreampos = 0;
    }

    public long getInputStreamPos() {
        return inputstreampos;
    }

    public long getOutputStreamPos() {
        return outputstreampos;
    }

    // Fills d whole; a stream that ends first throws EOFException
    private void readFully(byte[] d) throws IOException {
        // DataInputStream reads straight from the wrapped stream, so a fresh wrapper per call
        // holds back no bytes; the counter moves only after a full read.
        new DataInputStream(stream).readFully(d);
        inputstreampos += d.length;
    }

    //Odczyt z InputStreama
    private short readByte() throws IOException {
        short val = 0;

        byte[] d = new byte[1];

        readFully(d);
        val = d[0];

        return val;
    }

    public short readUByte() throws IOException {
        // Sign correction: the byte 0xFF reads as -1 and comes back as 255.
        int v = readByte();
        if (v < 0)
            v += 256;
        return (short) v;
    }

    public short readShort() throws IOException {
        short val = 0;

        byte[] d = new byte[2];
        readFully(d);

        ByteBuffer byteBuffer = ByteBuffer.wrap(d);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        val = byteBuffer.getShort();

        return val;
    }

    public int readUShort() throws IOException {
        int v = readShort();
        // Bytes FE FF give the short -2, which is returned as 65534.
        if (v < 0)
            v += 65536;
        return v;
    }

    public int readInt() throws IOException {
        int val = 0;

        byte[] d = new byte[4];
        readFully(d);

        ByteBuffer byteBuffer = ByteBuffer.wrap(d);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        val = byteBuffer.getInt();

        return val;
    }

    public long readUInt() throws IOException {
        long v = readInt();
        // For example, bytes FF FF FF FF give -1, which is returned as 4294967295.
        if (v < 0)
            v += 4294967296L; //Uint: the 32 bits are unsigned
        return v;
    }

    public long readLong() throws IOException {
        long val = 0;

        byte[] d = new byte[8];
        readFully(d);

        ByteBuffer byteBuffer = ByteBuffer.wrap(d);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        val = byteBuffer.getLong();

        return val;
    }

    public long readULong() throws IOException {
        long v = readLong();
        if (v < 0)
            v = 0; //Ulong ignoruje tu jeszcze
        return v;
    }

    public double readDouble() throws IOException {
        double val = 0;

        byte[] d = new byte[8];
        readFully(d);
        val = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getDouble();

        return val;
    }

    public String readString() throws IOException {
        // The prefix is unsigned, so lengths from 0 to 255 are possible; this reads what
        // writeString writes.
        int sl = readUByte();
        return readString(sl);
    }

    public String readString(int Length) throws IOException {
        return readString("UTF-8", Length);
    }

    public String readString(String CharsetName, int Length) throws IOException {
        String val = "";

        byte[] d = new byte[Length];
        readFully(d);

        // An unknown charset name throws UnsupportedEncodingException after the bytes have already
        // been consumed.
        val = new String(d, CharsetName);

        return val;
    }

    //Stringi sa zakodowane w Charset="Windows-1251", konczone zerem
    public String readStringXsd(int Length) throws IOException {
        String val = "";

        // Exactly Length bytes are consumed whatever the text length: bytes 41 42 00 58 with
        // Length 4 give "AB" and move the position by 4.
        byte[] d = new byte[Length];
        readFully(d);

        val = new String(d, 0, findEndSymbol(d), Charset.forName("Windows-1251"));

        return val;
    }

    /**
     * Returns the index of the first zero byte, or the array length when there is none, so an
     * unterminated field is taken whole.
     */
    private int findEndSymbol(byte[] d) {
        for (int i = 0; i < d.length; i++) {
            if (d[i] == 0)
                return i;
        }

        return d.length;
    }

    public byte[] readBytes(int Length) throws IOException {
        byte[] b = new byte[Length];
        readFully(b);

        return b;
    }

    public void skip(long ByteOffset) throws IOException {
        while (ByteOffset > 0) {
            // skip may move fewer bytes than asked, so the loop repeats until the whole offset is
            // passed.
            long res = stream.skip(ByteOffset);
            // skip may move nothing, at the end of the stream among others: one byte is read then
            if (res <= 0) {
                if (stream.read() < 0)
                    throw new EOFException();
                res = 1;
            }
            ByteOffset -= res;
            inputstreampos += res;
        }
    }


    //Zapis do OutputStream
    public void writeUByte(short val) throws IOException {
        byte[] d = new byte[1];
        // Only the low 8 bits are kept: 300 is written as 44.
        d[0] = (byte) (val & 0xFF);
        ostream.write(d);
        outputstreampos += 1;
    }

    public void writeInt(int val) throws IOException {
        byte[] d = new byte[4];
        d[0] = (byte) (val & 0xFF);
        d[1] = (byte) ((val >> 8) & 0xFF);
        d[2] = (byte) ((val >> 16) & 0xFF);
        d[3] = (byte) ((val >> 24) & 0xFF);

        ostream.write(d);
        outputstreampos += 4;
    }

    /**
     * Writes the same four low-byte-first bytes as writeInt from the low 32 bits of the long, so
     * 4294967295 and -1 both come out as FF FF FF FF.
     */
    public void writeUInt(long val) throws IOException {
        byte[] d = new byte[4];
        d[0] = (byte) (val & 0xFF);
        d[1] = (byte) ((val >> 8) & 0xFF);
        d[2] = (byte) ((val >> 16) & 0xFF);
        d[3] = (byte) ((val >> 24) & 0xFF);

        ostream.write(d);
        outputstreampos += 4;
    }

    /**
     * Produces the same eight bytes as writeLong, low byte first.
     */
    public void writeULong(long val) throws IOException {
        byte[] d = new byte[8];
        d[0] = (byte) (val & 0xFF);
        d[1] = (byte) ((val >> 8) & 0xFF);
        d[2] = (byte) ((val >> 16) & 0xFF);
        d[3] = (byte) ((val >> 24) & 0xFF);
        d[4] = (byte) ((val >> 32) & 0xFF);
        d[5] = (byte) ((val >> 40) & 0xFF);
        d[6] = (byte) ((val >> 48) & 0xFF);
        d[7] = (byte) ((val >> 56) & 0xFF);

        ostream.write(d);
        outputstreampos += 8;
    }

    public void writeLong(long val) throws IOException {
        byte[] d = new byte[8];
        d[0] = (byte) (val & 0xFF);
        d[1] = (byte) ((val >> 8) & 0xFF);
        d[2] = (byte) ((val >> 16) & 0xFF);
        d[3] = (byte) ((val >> 24) & 0xFF);
        d[4] = (byte) ((val >> 32) & 0xFF);
        d[5] = (byte) ((val >> 40) & 0xFF);
        d[6] = (byte) ((val >> 48) & 0xFF);
        d[7] = (byte) ((val >> 56) & 0xFF);

        ostream.write(d);
        outputstreampos += 8;
    }

    public void writeDouble(double val) throws IOException {
        byte[] d = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(val).array();

        ostream.write(d);
        outputstreampos += d.length;
    }

    /**
     * No length prefix is written, so the reader has to know the byte count, as readString(int)
     * requires.
     */
    public void writeRawString(String val) throws IOException {
        writeRawString(val, "UTF-8");
    }

    private void writeRawString(String val, String CharsetName) throws IOException {
        // An unknown charset also surfaces here as an IOException and is logged before being
        // rethrown.
        try {
            byte[] d = val.getBytes(CharsetName);

            ostream.write(d);
            outputstreampos += d.length;
        } catch (IOException ex) {
            Log.i("AbakanInfo", ex.toString());
            throw ex;
        }
    }

    public void writeString(String val) throws IOException {
        writeString(val, "UTF-8");
    }

    private void writeString(String val, String CharsetName) throws IOException {
        byte[] d = val.getBytes(CharsetName);
        int stored = storedLength(d);
        byte[] len = new byte[1];
        // A stored length of 255 becomes the byte -1, which readUByte turns back into 255.
        len[0] = (byte) stored;

        ostream.write(len);
        outputstreampos += 1;
        // Only the stored bytes follow the prefix, so a longer string is cut and reads back
        // shorter.
        ostream.write(d, 0, stored);
        outputstreampos += stored;
    }

    /**
     * Gives the number of bytes writeString writes for val: the prefix byte plus the stored text,
     * for example 4 for "abc". A failing encoding yields 0.
     */
    public int getStringLength(String val) {
        int res = 0;

        try {
            byte[] d = val.getBytes("UTF-8");
            res = 1 + storedLength(d);
        } catch (Exception ex) {
        }

        return res;
    }

    // The length prefix is one byte, so at most the first 255 bytes are stored, cut before a
    // character that would not fit whole.
    private static int storedLength(byte[] d) {
        int n = Math.min(d.length, 255);
        // UTF-8 continuation bytes have the form 10xxxxxx, and backing off over them puts the cut
        // at the start of a character. Example: in a 300-byte text with a two-byte character at
        // indexes 254 and 255, n stops at 254, so 254 bytes are stored.
        while (n < d.length && (d[n] & 0xC0) == 0x80)
            n--;
        return n;
    }

}
