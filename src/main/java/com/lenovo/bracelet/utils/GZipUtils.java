/*
 * Gzips and ungzips single files, packs a folder's flat file list into a timestamped tar and then
 * gzip, and unpacks a tar.gz into a folder named after it. Errors are printed and swallowed, so
 * callers get no exception. The AndDel methods therefore check that the output file exists before
 * deleting the input. compressFolder chooses its files with the shared filter, which depends on
 * sdf_ymd and the current day, and names its tar with L.sdf_ymdhmsS.
 */
package com.lenovo.bracelet.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

public class GZipUtils {

	// compress a file to a gzip file, and delete the original file
	public static void compressAndDelFile(String filePath) {
		// On failure compressFile deletes its partial .gz, so this existence check is what keeps
		// the source when compression fails.
		GZipUtils.compressFile(filePath);
		File f = new File(filePath);
		if (new File(filePath + ".gz").exists())
			f.delete();
	}			
	
	// decompress extractFile.jpg.gz to extractFile.jpg, and delete the gzip file
	public static void decompressAndDelFile(String gzfilePath){
		GZipUtils.decompressFile(gzfilePath);
		File f = new File(gzfilePath);
		// getFileName strips the last extension, e.g. a/b.jpg.gz gives a/b.jpg, and that file's
		// presence guards deleting the gzip.
		if (new File(getFileName(gzfilePath)).exists())
			f.delete();
	}
	
    // compress the folder to a compressed tar file. does not support recursive type
    public static void compressFolder(String folderPath) {
    	L.i("GZipUtils", "compressFolder " + folderPath);
    	
    	File srcPath = new File(folderPath);

    	String partName = srcPath.getAbsolutePath();
    	String folderName = partName.substring(partName.lastIndexOf(File.separator), 
    					    	 						   folderPath.length());
    	// Parent of the absolute path, e.g. /sd/x/logs gives /sd/x, so the tar and .gz are written
    	// beside the folder rather than inside it.
    	String filePath = partName.substring(0, partName.lastIndexOf(File.separator));
		// The name is the current time in L.sdf_ymdhmsS, down to milliseconds, followed by .tar.
		String tarFilePath = filePath + File.separator
					 + L.sdf_ymdhmsS.format(System.currentTimeMillis())
					 + ".tar";
		L.i("GZipUtils", "tarFilePath = " + tarFilePath);
		
    	byte buf[] = new byte[1024];
        // Only names that sort before vbApp_Note_ plus today's date, ignoring case, are taken; a
        // null or empty list returns before any output file is created.
        File[] files = srcPath.listFiles(filter);
        if (files == null || files.length == 0)
        	return;
    	FileOutputStream fout = null;
    	boolean done = false;
		try {
			fout = new FileOutputStream(tarFilePath);
			MyTarOutputStream tout = new MyTarOutputStream(fout);
	    	
	        for (int i = 0; i < files.length; ++ i) {

		        FileInputStream fin = new FileInputStream(
		        		srcPath.getPath() + File.separator + files[i].getName());
	        	MyTarEntry tarEn = new MyTarEntry(files[i]);

	        	// Each entry is stored under its bare file name, so the archive has no folder
	        	// structure.
	        	tarEn.setName(files[i].getName());
		        tout.putNextEntry(tarEn);
		        int num = 0;
		        // Copies in 1024-byte chunks through buf, which is reused for every file and for
		        // the gzip pass.
		        while ((num = fin.read(buf)) != -1)
		        {
		            tout.write(buf, 0, num);
		        }
		        tout.closeEntry();
		        fin.close();
	        }
	        
	        tout.close();
	        fout.close();
	        
	        // Second pass: the finished tar is read back and gzipped to the same path plus .gz.
	        fout = new FileOutputStream(tarFilePath + ".gz");
	        GZIPOutputStream gzout = new GZIPOutputStream(fout);
	        FileInputStream fin = new FileInputStream(tarFilePath);
			int len = 0;
			while ( (len = fin.read(buf)) != -1) {
				gzout.write(buf, 0, len);
			}
	
			gzout.close();
			fout.close();
	        fin.close();			
	        done = true;
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
	        // Runs even after an error. The temporary tar is always deleted; the packed source files
	        // only once the .gz is complete.
	        for (int i = 0; done && i < files.length; ++ i) {
	        	files[i].delete();
	        }
	        (new File(tarFilePath)).delete();
		}
    }

	/**
	 * Writes filePath plus .gz beside the source and leaves the source in place. Open failures are
	 * only printed, then become the IOException below so that one cleanup path handles them.
	 */
	public static void compressFile(String filePath) {
		String gfilePath = filePath + ".gz";
		GZIPOutputStream out = null;
		try {
			out = new GZIPOutputStream(new FileOutputStream(gfilePath));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		FileInputStream in = null;
		try {
			in = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		byte[] array = null;
		try {
			if (in == null || out == null)
				throw new IOException("stream not opened");
			array = new byte[1024];
			int len = 0;
			while ((len = in.read(array)) > 0)
				out.write(array, 0, len);
			
			in.close();
			out.finish();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(in);
			closeQuietly(out);
			// Removes a partial or empty .gz so that its presence means success, which
			// compressAndDelFile relies on.
			new File(gfilePath).delete();
		}
	}
	
	public static void decompressFile(String gzfilePath) {
		GZIPInputStream in = null;
		try {
			in = new GZIPInputStream(new FileInputStream(gzfilePath));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		  
		String gzFile = gzfilePath;
		// The output path is the input minus its last extension, so x.log.gz is written to x.log.
		String filepath = getFileName(gzFile);
		byte[] array = null;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filepath);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		try {
			if (in == null || out == null)
				throw new IOException("stream not opened");
			array = new byte[1024];
			int len = 0;
			while ((len = in.read(array)) > 0) {
				out.write(array, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			closeQuietly(in);
			closeQuietly(out);
			// Partial output is deleted only if its stream was opened, so an existing file that
			// could not be opened is left alone.
			if (out != null)
				new File(filepath).delete();
		}
	}
	
	/**
	 * Closes a stream and tolerates null; any IOException is only printed, so cleanup after a
	 * failure never throws.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns f up to its last dot, e.g. a/b.jpg.gz gives a/b.jpg, and a dot in a folder counts
	 * too, so /sd/a.b/log gives /sd/a. No dot, or a dot at index 0 or at the end, yields an empty
	 * string.
	 */
	public static String getFileName(String f) {
		String fname = "";  
		int i = f.lastIndexOf('.');
     
		if(i > 0 &&  i < f.length() - 1) {
			fname = f.substring(0,i);
		}
		return fname;
	}    		
	
	// decompress tar.gz file to a folder
	public static void decompressTar(String filepath) {
		File ss=new File(filepath);
		try {
			TarInputStream tarIn = new TarInputStream(
				new GZIPInputStream(new BufferedInputStream(new FileInputStream(ss))));
			
			TarEntry entry;
			while ((entry = tarIn.getNextEntry()) != null) {
				byte data[] = new byte[204800];

				String destFolder = null;
				// The target folder is the archive path without .tar.gz, e.g. /sd/logs.tar.gz
				// extracts into /sd/logs.
				if (filepath.contains(".tar.gz")) {
					destFolder = filepath.replace(".tar.gz", "");
				}
				makeDir(destFolder); // create the directory
				File outFile = new File(destFolder + "/" + entry.getName());
				// An entry whose canonical path resolves outside destFolder, such as ../x, is
				// skipped rather than written.
				if (!isInsideFolder(destFolder, outFile)) {
					continue;
				}
				FileOutputStream fos = new FileOutputStream(outFile);
				BufferedOutputStream dest = new BufferedOutputStream(fos);
				int count = 0;
				// TarInputStream.read returns -1 at the end of the current entry, so each pass of
				// this loop copies exactly one file.
				while ( (count = tarIn.read(data)) != -1) {
					dest.write(data, 0, count);
				}
				dest.flush();
				dest.close();
			}
			tarIn.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}    
	
	private static boolean isInsideFolder(String folder, File file) throws IOException {
		String base = new File(folder).getCanonicalPath();
		String target = file.getCanonicalPath();
		// Requires the base plus a separator as prefix, so /sd/logs2/a does not count as inside
		// /sd/logs; canonical paths have .. and symlinks resolved first.
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	private static void makeDir(String destFolder) {
		File dir = new File(destFolder);
		// Creates the folder and any missing parents when the path is absent or is not a
		// directory.
		boolean needCreateDir = !dir.exists() |!dir.isDirectory();
		if (needCreateDir) {
			dir.mkdirs();
		}
	}

	public static final SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	
	/**
	 * Earlier days' note logs, vbApp_Note_ plus an older date plus a time, sort before the key and
	 * are accepted. Today's logs share the key as a prefix but are longer, so they sort after it
	 * and are excluded.
	 */
	static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			if (filename.compareToIgnoreCase("vbApp_Note_" 
										     	+ sdf_ymd.format(System.currentTimeMillis())) < 0) 
				return true;
			else 
				return false;
		}
	};
}
