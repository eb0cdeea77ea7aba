package pl.brinevel.editor.threadpalettes;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import pl.brinevel.common.StreamHelper;
import pl.brinevel.framework.threads.ThreadColor;
import pl.brinevel.framework.threads.ThreadPalette;
import pl.brinevel.framework.threads.ThreadPaletteCollection;

/**
 * Reads thread palettes from a stream and writes them to files. Only the "NCI2.0" header format
 * is parsed, so any other input gives null.
 */
public class ThreadPaletteFileManager
{
    /**
     * Returns null if the header does not match or any read throws. A partly read palette is never
     * returned.
     */
    private static ThreadPaletteCollection loadAbakan5PaletteFile(BufferedInputStream Stream)
    {
        ThreadPaletteCollection AbakanPalettes = null;

        try
        {
            StreamHelper streamHelper = new StreamHelper(Stream);

            // The header is trimmed and upper-cased before the compare, so padding and letter case
            // in these six characters do not matter.
            String S = streamHelper.readString(6).trim().toUpperCase(Locale.getDefault());
            // If an ABAKAN 5 file
            if (S.equals("NCI2.0"))
            {
                // unknown value
                long N32bits = streamHelper.readULong();

                // palette title
                String Title = streamHelper.readString().trim();

                // color count
                long ColorCount = streamHelper.readUInt();

                ThreadPalette AbPal = new ThreadPalette(Title);

                N32bits = streamHelper.readULong();
                // Each color record is a 32-bit value, a name, an id string, then three unsigned
                // bytes for R, G and B.
                for (int Index = 0; Index < ColorCount; Index++)
                {
                    // Read color entry
                    N32bits = streamHelper.readULong();

                    String ColorName = streamHelper.readString().trim();

                    String ColorPaletteId = streamHelper.readString().trim();

                    // We read RGB components
                    short rR = streamHelper.readUByte();
                    short rG = streamHelper.readUByte();
                    short rB = streamHelper.readUByte();

                    ThreadColor AbColor = new ThreadColor(ColorName, ColorPaletteId, rR, rG, rB);
                    AbPal.getThreadColors().add(AbColor);
                }

                // The collection is built only after every color has been read, so a failure
                // partway through the list still gives null.
                AbakanPalettes = new ThreadPaletteCollection();
                AbakanPalettes.add(AbPal);
            }
        }
        catch (Exception _E)
        {
            AbakanPalettes = null;
        }

        return AbakanPalettes;
    }

    private static ThreadPaletteCollection loadAbakanPaletteFile(BufferedInputStream Stream)
    {
        ThreadPaletteCollection AbakanPalettes = null;

        // The mark limit matches the 8 KB buffer. If the first attempt reads more than that, reset
        // throws and the result is null.
        Stream.mark(8 * 1024);
        AbakanPalettes = loadAbakan5PaletteFile(Stream);
        if (AbakanPalettes == null)
        {
            try
            {
                Stream.reset();
                AbakanPalettes = loadAbakan4PaletteFile(Stream);
            }
            catch (Exception _E)
            {
                AbakanPalettes = null;
            }
        }

        return AbakanPalettes;
    }

    public static ThreadPaletteCollection loadThreadPalettes(InputStream Stream)
    {
        ThreadPaletteCollection Palettes = null;

        try
        {
            // Wrapping the stream in a buffer provides the mark/reset support that the format
            // fallback needs.
            BufferedInputStream BufferedStream = new BufferedInputStream(Stream, 8 * 1024);
            Palettes = loadAbakanPaletteFile(BufferedStream);
        }
        catch (Exception _E)
        {
        }

        return Palettes;
    }

    private static ThreadPaletteCollection loadAbakan4PaletteFile(BufferedInputStream Stream)
    {
        ThreadPaletteCollection AbakanPalettes = null;

        return AbakanPalettes;
    }

    /**
     * Writes the palette in the "NCI2.0" format read by loadAbakan5PaletteFile. The unknown 64-bit
     * values are written as 0.
     */
    public static boolean saveThreadPalette(ThreadPalette Palette, String File)
    {
        boolean Result = false;

        try (FileOutputStream Stream = new FileOutputStream(File))
        {
            // The file is built in memory and written in one call whose failure is caught here.
            ByteArrayOutputStream Buffer = new ByteArrayOutputStream();
            StreamHelper streamHelper = new StreamHelper(Buffer);

            streamHelper.writeRawString("NCI2.0");
            streamHelper.writeULong(0);
            streamHelper.writeString(Palette.getPaletteName());
            streamHelper.writeUInt(Palette.getThreadColors().getCount());
            streamHelper.writeULong(0);
            for (int Index = 0; Index < Palette.getThreadColors().getCount(); Index++)
            {
                ThreadColor AbColor = Palette.getThreadColors().get(Index);

                streamHelper.writeULong(0);
                streamHelper.writeString(AbColor.getName());
                streamHelper.writeString(AbColor.getPaletteName());
                streamHelper.writeUByte(AbColor.getR());
                streamHelper.writeUByte(AbColor.getG());
                streamHelper.writeUByte(AbColor.getB());
            }

            Stream.write(Buffer.toByteArray());
            Result = true;
        }
        catch (Exception _E)
        {
            Result = false;
        }

        return Result;
    }

    /**
     * A file holds one palette, so File is a folder and palette i goes to the file "i.nci" in it,
     * the layout ThreadPaletteManager reads. Stops at the first palette that fails.
     */
    public static boolean saveThreadPalettes(ThreadPaletteCollection Palettes, String File)
    {
        boolean Result = true;

        for (int Index = 0; Result && Index < Palettes.getCount(); Index++)
            Result = saveThreadPalette(Palettes.get(Index), new File(File, Index + ".nci").getPath());

        return Result;
    }
}
