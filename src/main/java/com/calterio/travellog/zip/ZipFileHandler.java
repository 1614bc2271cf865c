/*
 * Extracts a zip stream into a target directory. An optional listener gets onStart before the
 * first entry and onFinished, with the target path, after the last one. If extraction throws, the
 * exception propagates and onFinished is not called.
 */
package com.calterio.travellog.zip;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipFileHandler {

	private ZipFileListener listener;
	
	public interface ZipFileListener{
		void onStart(ZipType type, String info);
		void onException();
		void onFinished(ZipType type, String info);
	}
	
	public enum ZipType{
		Zip,
		Unzip,
	}
	
	public void setZipFileListener(ZipFileListener listener) {
		this.listener = listener;
	}
	
	 public void unzipFile(InputStream fis, final String desPath) throws FileNotFoundException, IOException {
		if(listener != null)
			listener.onStart(ZipType.Unzip, null);
        ZipInputStream zis = new ZipInputStream(fis);
        byte[] osBuffer = new byte[2048];
        // Canonical form of the target with a trailing separator, so the prefix test below cannot
        // match a sibling such as target2 for target.
        String basePath = new File(desPath + "/").getCanonicalPath();
        if (!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        // The stream is closed however the extraction ends.
        try {
            while (true) {
                ZipEntry ze = zis.getNextEntry();
                if (ze == null)
                    break;
                final File zfile = new File(desPath + "/" + ze.getName());
                final String zfilePath = zfile.getCanonicalPath();
                // Rejects entries whose resolved path leaves the target; for example, a name of
                // ../a.txt resolves one level above and throws. An entry that resolves to the
                // target itself is allowed.
                if (!zfilePath.startsWith(basePath) && !(zfilePath + File.separator).equals(basePath)) {
                    throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                }
                final File fpath = zfile.getParentFile();
                // Directory entries only create the folder; file entries below create missing
                // parent folders first, since a file may arrive without its directory entry.
                if (ze.isDirectory()) {
                    if (!zfile.exists())
                        zfile.mkdirs();
                    zis.closeEntry();
                    continue;
                }
                if (!fpath.exists())
                    fpath.mkdirs();
                FileOutputStream fos = new FileOutputStream(zfile);
                try{
                    for (int i = 0; (i = zis.read(osBuffer)) != -1;) {
                        fos.write(osBuffer, 0, i);
                    }
                }catch(IOException e){
                    throw e;
                }finally{
                    // Each entry is closed and its file stream released whether copying succeeds
                    // or fails.
                    zis.closeEntry();
                    fos.close();
                }
            }
        } finally {
            zis.close();
        }
		if(listener != null)
			listener.onFinished(ZipType.Unzip, desPath);
    }
}
