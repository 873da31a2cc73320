package se.ja1984.twee.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The show images kept in the twee folder of external storage, where BaseEntity's file URLs point.
 */
public class ImageService {

    private static final String BANNERS = "http://thetvdb.com/banners/";

    private File getFolder() {
        File folder = new File(Environment.getExternalStorageDirectory().getPath(), "twee");
        folder.mkdirs();
        return folder;
    }

    /**
     * Downloads url (a full URL or a path under TheTVDB's banners) to "<name>.jpg" and returns
     * that file name, which the show stores.
     */
    public String getBitmapFromURL(String url, String name, Context context) throws IOException {
        String fileName = name + ".jpg";
        InputStream in = new URL(url.startsWith("http") ? url : BANNERS + url).openStream();
        OutputStream out = new FileOutputStream(new File(getFolder(), fileName));
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            in.close();
            out.close();
        }
        return fileName;
    }

    public boolean ImageDoExist(String fileName) {
        return new File(getFolder(), fileName).exists();
    }

    /**
     * Null when the file is missing.
     */
    public Bitmap GetImage(String fileName, Context context) {
        return BitmapFactory.decodeFile(new File(getFolder(), fileName).getPath());
    }

    /**
     * Keeps the gallery from listing the show images.
     */
    public void AddNoMediaFile() {
        try {
            new File(getFolder(), ".nomedia").createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
