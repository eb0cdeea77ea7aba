package pl.brinevel.common;

import android.util.Log;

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

    public void setInputStream(InputStream i) {
        stream = i;
        inputstreampos = 0;
    }

    public void setOutputStream(OutputStream i) {
        ostream = i;
        outputstreampos = 0;
    }

    public long getInputStreamPos() {
        return inputstreampos;
    }

    public long getOutputStreamPos() {
        return outputstreampos;
    }

    //Odczyt z InputStreama
    private short readByte() {
        short val = 0;

        try {
            byte[] d = new byte[1];

            inputstreampos += stream.read(d);
            val = (short) d[0];
        } catch (Exception ex) {
        }

        return val;
    }

    public short readUByte() {
        int v = readByte();
        if (v < 0)
            v += 256;
        return (short) v;
    }

    public short readShort() {
        short val = 0;

        try {
            byte[] d = new byte[2];
            inputstreampos += stream.read(d);

            ByteBuffer byteBuffer = ByteBuffer.wrap(d);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            val = byteBuffer.getShort();

        } catch (Exception ex) {
        }

        return val;
    }

    public int readUShort() {
        int v = readShort();
        if (v < 0)
            v += 65536;
        return v;
    }

    public int readInt() {
        int val = 0;

        try {
            byte[] d = new byte[4];
            inputstreampos += stream.read(d);

            ByteBuffer byteBuffer = ByteBuffer.wrap(d);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            val = byteBuffer.getInt();

        } catch (Exception ex) {
        }

        return val;
    }

    public long readUInt() {
        long v = readInt();
        if (v < 0)
            v += 0; //Uint ignoruje tu jeszcze
        return v;
    }

    public long readLong() {
        long val = 0;

        try {
            byte[] d = new byte[8];
            inputstreampos += stream.read(d);

            ByteBuffer byteBuffer = ByteBuffer.wrap(d);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            val = byteBuffer.getLong();

        } catch (Exception ex) {
        }

        return val;
    }

    public long readULong() {
        long v = readLong();
        if (v < 0)
            v = 0; //Ulong ignoruje tu jeszcze
        return v;
    }

    public double readDouble() {
        double val = 0;

        try {
            byte[] d = new byte[8];
            inputstreampos += stream.read(d);
            val = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN).getDouble();


        } catch (Exception ex) {

        }

        return val;
    }

    public String readString() {
        int sl = readUByte();
        return readString(sl);
    }

    public String readString(int Length) {
        return readString("UTF-8", Length);
    }

    public String readString(String CharsetName, int Length) {
        String val = "";

        try {
            byte[] d = new byte[Length];
            inputstreampos += stream.read(d);

            val = new String(d, CharsetName);
        } catch (Exception ex) {

        }

        return val;
    }

    //Stringi sa zakodowane w Charset="Windows-1251", konczone zerem
    public String readStringXsd(int Length) throws IOException {
        String val = "";

        try {
            byte[] d = new byte[Length];
            inputstreampos += stream.read(d);

            val = new String(d, 0, findEndSymbol(d), Charset.forName("Windows-1251"));
        } catch (Exception ex) {

        }

        return val;
    }

    private int findEndSymbol(byte[] d) {
        for (int i = 0; i < d.length; i++) {
            if (d[i] == 0)
                return i;
        }

        return d.length;
    }

    public byte[] readBytes(int Length) {
        try {
            byte[] b = new byte[Length];
            inputstreampos += stream.read(b);

            return b;
        } catch (Exception ex) {

        }

        return null;
    }

    public void skip(long ByteOffset) {
        try {
            while (ByteOffset > 0) {
                long res = stream.skip(ByteOffset);
                ByteOffset -= res;
                inputstreampos += res;
            }
        } catch (Exception ex) {

        }
    }


    //Zapis do OutputStream
    public void writeUByte(short val) {
        try {
            byte[] d = new byte[1];
            d[0] = (byte) (val & 0xFF);
            ostream.write(d);
            outputstreampos += 1;
        } catch (Exception ex) {

        }

    }

    public void writeInt(int val) {
        try {
            byte[] d = new byte[4];
            d[0] = (byte) (val & 0xFF);
            d[1] = (byte) ((val >> 8) & 0xFF);
            d[2] = (byte) ((val >> 16) & 0xFF);
            d[3] = (byte) ((val >> 24) & 0xFF);

            ostream.write(d);
            outputstreampos += 4;
        } catch (Exception ex) {

        }

    }

    public void writeUInt(long val) {
        try {
            byte[] d = new byte[4];
            d[0] = (byte) (val & 0xFF);
            d[1] = (byte) ((val >> 8) & 0xFF);
            d[2] = (byte) ((val >> 16) & 0xFF);
            d[3] = (byte) ((val >> 24) & 0xFF);

            ostream.write(d);
            outputstreampos += 4;
        } catch (Exception ex) {

        }

    }

    public void writeULong(long val) {
        try {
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
        } catch (Exception ex) {

        }

    }

    public void writeLong(long val) {
        try {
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
        } catch (Exception ex) {

        }

    }

    public void writeDouble(double val) {
        try {
            byte[] d = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(val).array();


            ostream.write(d);
            outputstreampos += d.length;
        } catch (Exception ex) {

        }
    }

    public void writeRawString(String val) {
        writeRawString(val, "UTF-8");
    }

    private void writeRawString(String val, String CharsetName) {
        try {
            byte[] d = val.getBytes(CharsetName);

            ostream.write(d);
            outputstreampos += d.length;
        } catch (Exception ex) {
            Log.i("AbakanInfo", ex.toString());
        }
    }

    public void writeString(String val) {
        writeString(val, "UTF-8");
    }

    private void writeString(String val, String CharsetName) {
        try {
            byte[] d = val.getBytes(CharsetName);
            byte[] len = new byte[1];
            len[0] = (byte) d.length;

            ostream.write(len);
            outputstreampos += 1;
            ostream.write(d);
            outputstreampos += d.length;
        } catch (Exception ex) {
        }
    }

    public int getStringLength(String val) {
        int res = 0;

        try {
            byte[] d = val.getBytes("UTF-8");
            res = 1 + d.length;
        } catch (Exception ex) {
        }

        return res;
    }

}
