/*
 * Static helpers that copy bytes between local files and SMB shares through jcifs with NTLM
 * credentials, plus helpers for file name strings. Every copy loop uses a buffer of BUF_SIZE
 * bytes.
 */
package jp.co.velralio.ssdk.library.function.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileOutputStream;

public class FileUtils {
	public static final int BUF_SIZE	= 4096;
	public static final Charset UTF_8	= Charset.forName("UTF-8");
	
	/**
	 * Takes the text after the last dot: "a.tar.gz" gives "gz", and a name with no dot gives "".
	 */
	public static String getExtension(String filename) {
		final int i = filename.lastIndexOf('.');

		return i == -1 ? "" : filename.substring(i + 1);

	}

	public static SmbFile[] getFileListUsingJcifs(	String domain, String username,	String password, String uncPath) throws IOException {

		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, username, password);
		SmbFile file	=	new SmbFile("smb://" + uncPath, auth);

		return file.listFiles();
	}
	
	/**
	 * Downloads one remote file into destination, reading until read returns no more bytes.
	 */
	public static void getFileUsingJcifs (String domain, String username,	String password, String uncName, File destination) throws IOException {
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, username, password);
		SmbFile file	=	new SmbFile("smb://" + uncName, auth); 
		InputStream		is		= file.getInputStream();
		FileOutputStream fos	= new FileOutputStream(destination); 
		
		int read		= 0;
		byte[] bytes	= new byte[BUF_SIZE];
		
		while ((read = is.read(bytes)) > 0) fos.write(bytes, 0, read); 
		
		is.close();
		fos.close();
	}
		
	/**
	 * Uploads a local file to the SMB path built from targetPath.
	 */
	public static void copyFileUsingJcifs(String domain, String username,	String password, File source, String targetPath) throws IOException {
		NtlmPasswordAuthentication auth = new NtlmPasswordAuthentication(domain, username, password);
		
		SmbFile destination = new SmbFile("smb://" + targetPath, auth);
		OutputStream os		= new SmbFileOutputStream(destination);
		InputStream  in		= new FileInputStream(source);
		
		int read	= 0;
		byte[] bytes = new byte[BUF_SIZE];
		
		while ((read = in.read(bytes)) > 0) os.write(bytes, 0, read); 
		
		in.close();
		os.close();
	}
	/**
	 * Both streams are closed in finally, even when the copy throws.
	 */
	public static void copyFileUsingFileStreams(File source, File dest) throws IOException
	{
	    InputStream input = null;
	    OutputStream output = null;
	    try {
	        input = new FileInputStream(source);
	        output = new FileOutputStream(dest);
	        byte[] buf = new byte[BUF_SIZE];
	        int bytesRead;
	        while ((bytesRead = input.read(buf)) > 0) {
	            output.write(buf, 0, bytesRead);
	        }
	    } finally {
	        if (input != null) input.close();
	        if (output != null) output.close();
	    }	    
	}	
	
	/**
	 * Copies by path name; both files are opened before the try block.
	 */
	public static void copyFile(String in, String out) throws IOException {
		FileInputStream fis	= new FileInputStream(in);
		FileOutputStream fos = new FileOutputStream(out);  
		try {
			byte[] buf = new byte[BUF_SIZE];
			while (fis.available() > 0) {
				int i = fis.read(buf);
				fos.write(buf, 0, i);
			}
		}
		finally {
			fis.close();
			fos.close();
		}
	}
	
	/**
	 * Copies until end of stream and closes neither stream, so the caller owns both.
	 */
	public static void copyStream(InputStream in, FileOutputStream fos) throws IOException {
		
		byte[] buf = new byte[BUF_SIZE];
		int i;
		while ((i = in.read(buf)) != -1) {
			fos.write(buf, 0, i);
		}

	}		
	public static String removeExtension(String s) {

	    // Remove the extension.
	    int extensionIndex = s.lastIndexOf(".");
	    // The test is > 0 rather than >= 0, so a leading-dot name such as ".profile" is returned
	    // whole; "a.b.c" gives "a.b".
	    if (extensionIndex > 0)
	           return s.substring(0, extensionIndex);

	    return s;
	}
	public static String getDisplayName(String name) {
		return getDisplayName (name, 10);
	}
	
	public static String getDisplayName(String name, int len) {
		String displayName	= removeExtension(name);
		// Example with len 10: "averyLongName.txt" becomes "averyLongName", which has 13
		// characters, and is cut to "averyLong..." of 12 characters. len must be at least 1, or
		// substring throws.
		if (displayName.length() > len) displayName	= displayName.substring(0, len - 1) + "...";
		return displayName;
	}
	
}
