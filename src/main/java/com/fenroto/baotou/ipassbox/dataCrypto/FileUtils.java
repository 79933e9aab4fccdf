/*
 * Keeps the app's small data files in one fixed directory on external storage: an install-data
 * file, a last-data file, and a backup copy of the password data file. The directory is created by
 * makedir, which should run before any write; otherwise opening the output stream throws
 * FileNotFoundException and the write returns -1. Each method returns a status code or an empty
 * string instead of throwing. The read methods share one static input-stream field and the write
 * methods share one static output-stream field.
 */
package com.fenroto.baotou.ipassbox.dataCrypto;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils
{
    /**
     * Base directory for every file handled here, computed once when the class loads.
     */
    private static String path = Environment.getExternalStorageDirectory() + "/fenroto/ipassbox";
    private static FileInputStream fis;
    private static FileOutputStream fos = null;
	
    //创建存储目录
    public static boolean makedir()
    {
    	// Starts true so that a directory that already exists counts as success; only a failed
    	// mkdirs or an exception gives false.
    	boolean mFlag = true;
    	
    	try {
    		File mFolder = new File(path);

    		if (!mFolder.exists()) {
    			// mkdirs also creates missing parent directories and returns false if it could not
    			// create them.
    			mFlag = mFolder.mkdirs();
    		}

    	}
        catch (Exception e) 
        {
        	e.printStackTrace();
        	mFlag = false;
        } 
    		
    	return mFlag;
    }
    
    /**
     * Checks only that the install-data file exists, not what it contains.
     */
    public static boolean isInsfile()
    {
        File file = new File(path+"/insdata");
        return file.exists();
    }
    
    /**
     * Write-once: returns 66 after creating and writing the file, 88 when the file already exists
     * (its content is left untouched), and -1 when opening or writing fails.
     */
    public static int writeInsfile(String pInsDateStr)
    {
        String filename = path+"/insdata";
        File file = new File(filename); 
        int mFlag = -1;
        
        if(!file.exists()){ 
            try { 
                  fos = new FileOutputStream(file);
                  // Stored as UTF-8 bytes, the same charset readInsfile decodes with.
                  fos.write(pInsDateStr.getBytes("utf-8"));
	              fos.close();
				  mFlag = 66;
				}
            catch (FileNotFoundException e) 
            {
				e.printStackTrace();
            } 
            catch (IOException e) 
			{
				e.printStackTrace();
			}
        } 
        else
        {
        	mFlag = 88;
        }
        return mFlag;
    }
    
    /**
     * Returns the whole install-data file as text, or "" when the file is missing, empty or cannot
     * be read.
     */
    public static String readInsfile()
    {
    	String filename = path+"/insdata";
    	String mFlag = "";
    	File file = new File(filename); 
    	if (file.exists()) {
    		try {
    			// The buffer is sized from the file length and filled with a single read call.
    			int filesize= (int) file.length();
    			
        		fis = new FileInputStream(file);
            	byte[] buf = new byte[filesize];
                int flen = fis.read(buf,0,filesize);
                fis.close();
                // read returns -1 for a zero-length file, so the result stays "".
                if (flen > 0) {
                	mFlag = new String(buf, "utf-8");
                }
    		}
    		catch (FileNotFoundException e) 
            {
				e.printStackTrace();
            } 
            catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    	  	
        return mFlag;
    }
    
    /**
     * Replaces the last-data file by deleting any old copy first; returns 3 if the old file cannot
     * be deleted, 66 on success, and -1 if opening or writing fails.
     */
    public static int writeLastFile(String pLastDateStr)
    {
        String filename = path+"/lastdata";
        File file = new File(filename); 
        int mFlag = -1;
        
        if ((file.exists())&&(!file.delete())) {
        	mFlag = 3;
        }
        else {
        	try 
        	{ 
                  fos = new FileOutputStream(file);
                  fos.write(pLastDateStr.getBytes("utf-8"));				  
	              fos.close();
	      	  
			      mFlag = 66;
			}
        	catch (FileNotFoundException e) 
        	{
				e.printStackTrace();
        	} 
            catch (IOException e) 
			{
				e.printStackTrace();
			}
        }
    
        return mFlag;
    }
    
    /**
     * Same read logic as readInsfile, applied to the last-data file.
     */
    public static String readLastfile()
    {
    	String filename = path+"/lastdata";
    	String mFlag = "";
    	File file = new File(filename); 
    	if (file.exists()) {
    		try {
    			int filesize= (int) file.length();
    			
        		fis = new FileInputStream(file);
            	byte[] buf = new byte[filesize];
                int flen = fis.read(buf,0,filesize);
                fis.close();
                if (flen > 0) {
                	mFlag = new String(buf, "utf-8");
                }
    		}
    		catch (FileNotFoundException e) 
            {
				e.printStackTrace();
            } 
            catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
    	  	
        return mFlag;
    }

    //备份口令数据
    public static int bakPassData(String pNowPassName)
    {
    	int mFlag = 0;
    	String mBakPassName = path+"/bakdata";
    	
    	File nowPass = new File(pNowPassName);
    	File bakPass = new File(mBakPassName);
    	
    	if (!nowPass.exists()){
    		mFlag = 1;
    	}
    	else if (!nowPass.canRead()) {
    		mFlag = 2;
    	}
    	else if (bakPass.exists()&&(!bakPass.delete())) {
    		mFlag = 3;
    	}
    	else
    	{
    		// try-with-resources closes both streams even when the copy loop throws.
    		try (FileInputStream fosfrom = new FileInputStream(nowPass);
				FileOutputStream fosto = new FileOutputStream(bakPass)) {
			    				
				byte[] bt = new byte[1024];  
				int c;  
				// Copies in chunks of up to 1024 bytes until read reports end of stream.
				while((c=fosfrom.read(bt))>0){  
				    fosto.write(bt,0,c);  
				}  
			}
			catch(Exception ex){  
			    Log.e("bakdata",ex.getMessage());
			    mFlag = -1;
			}
    	}
    	
    	return mFlag;
    }

    //恢复口令数据
    public static int restorePassData(String pNowPassName)
    {
    	int mFlag = 0;
    	String mBakPassName = path+"/bakdata";
    	
    	File nowPass = new File(pNowPassName);
    	File bakPass = new File(mBakPassName);
    	
    	if (!nowPass.exists()){
    		mFlag = 1;
    	}
    	else if (!bakPass.exists()) {
    		mFlag = 3;
    	}
    	else if (!nowPass.delete()) {
    		mFlag = 2;
    	}
    	else
    	{
    		try (FileInputStream fosfrom = new FileInputStream(bakPass);
				FileOutputStream fosto = new FileOutputStream(nowPass)) {
				    			
				byte[] bt = new byte[1024];  
				int c;  
				while((c=fosfrom.read(bt))>0){  
				    fosto.write(bt,0,c);  
				}  
			}
			catch(Exception ex){  
			    Log.e("bakdata",ex.getMessage());  
			    mFlag = -1;
			}
    	}
    	
    	return mFlag;
    }
 
}
