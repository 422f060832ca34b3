package org.brivetec.androidtools;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small Android helpers shared by the app's classes.
 */
public class Helper
{
    /**
     * Reads a whole asset as UTF-8 text; a missing asset throws IOException from AssetManager.open.
     */
    public static String LoadStringAsset(AssetManager assets, String filename) throws IOException
    {
        InputStream input = assets.open(filename);
        try
        {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, read);
            }
            return output.toString("UTF-8");
        }
        finally
        {
            input.close();
        }
    }
}
