/*
 * Loads every thread palette shipped as an app asset and keeps them in one shared collection. The
 * constructor lists the files in the configured threads folder, parses each one with
 * ThreadPaletteFileManager and appends the palettes it finds. getInstance builds the single
 * instance on its first call, and getThreadPalettes hands out that same collection afterwards.
 */
package pl.brinevel.editor.threadpalettes;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.InputStream;

import pl.brinevel.configuration.ConfigManager;
import pl.brinevel.framework.threads.ThreadPaletteCollection;

public class ThreadPaletteManager
{
    private ThreadPaletteCollection _ThreadPalettes;

    private static ThreadPaletteManager _Instance = null;

    private ThreadPaletteManager(Context Context)
    {
        ConfigManager CM = ConfigManager.getInstance(Context);
        String ThreadsPath = CM.getThreadsPath();

        _ThreadPalettes = new ThreadPaletteCollection();
        // One try block covers the whole loop, so an exception stops loading at that file;
        // palettes added before it stay in the collection.
        try
        {
            AssetManager assetManager = Context.getAssets();
            String[] files = assetManager.list(ThreadsPath);

            ThreadPaletteCollection ThreadPalettes;
            for (String FileName : files)
            {
                File File = new File(ThreadsPath, FileName);
                InputStream Stream = assetManager.open(File.getPath());

                ThreadPalettes = ThreadPaletteFileManager.loadThreadPalettes(Stream);
                // A null result means the file was not in a recognized format, and the file is
                // skipped.
                if (ThreadPalettes != null)
                {
                    for (int i = 0; i < ThreadPalettes.getCount(); i++)
                        _ThreadPalettes.add(ThreadPalettes.get(i));
                }

                Stream.close();
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Only the Context given on the first call is used; later calls return the existing instance
     * whatever Context they pass.
     */
    public static ThreadPaletteManager getInstance(Context Context)
    {
        if (_Instance == null)
            _Instance = new ThreadPaletteManager(Context.getApplicationContext());

        return _Instance;
    }

    public ThreadPaletteCollection getThreadPalettes()
    {
        return _ThreadPalettes;
    }
}
