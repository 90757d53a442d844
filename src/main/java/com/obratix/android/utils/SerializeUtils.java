/*
 * Converts a Serializable object to URL-encoded text and back with Java serialization. Bytes are
 * mapped one-to-one to characters with ISO-8859-1, which keeps every byte value. URL encoding in
 * UTF-8 then turns the text into plain ASCII, and deserialize undoes both steps in reverse order.
 * Null or empty input and every error give null.
 */
package com.obratix.android.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SerializeUtils {
	
	/** 
	 * Serialize the object to a string 
	 */  
	public static <T> String serialize(T obj) {
		if(obj == null) return null;
        ByteArrayOutputStream baos = null;  
        ObjectOutputStream oos = null;
        String serializedObject = null;
        try {
            baos = new ByteArrayOutputStream();  
            oos = new ObjectOutputStream(baos); 
            oos.writeObject(obj);
            // ISO-8859-1 maps each byte 0–255 to one character, so getBytes with the same charset
            // restores the exact bytes. For example, byte 0xAC becomes U+00AC, which URL-encodes
            // to %C2%AC.
            serializedObject = baos.toString("ISO-8859-1");
            serializedObject = URLEncoder.encode(serializedObject, "UTF-8");  
        } catch (Throwable e) {
            
        } finally {
            closeQuietly(baos);
            closeQuietly(oos);
        }
        return serializedObject;  
	}
	
	/** 
	 * Deserialize to the object 
	 */  
	public static <T> T deserialize(String str) {
		if(str == null || str.length() < 1) return null;
        T obj = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            String redStr = URLDecoder.decode(str, "UTF-8");  
            byteArrayInputStream = new ByteArrayInputStream(  
                    redStr.getBytes("ISO-8859-1"));
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The cast is unchecked, so a wrong T surfaces as ClassCastException where the caller
            // assigns the result.
            obj = (T) objectInputStream.readObject();
        } catch (Throwable e) {

        } finally {
            closeQuietly(byteArrayInputStream);
            closeQuietly(objectInputStream);
        }  
        return obj;  
	}

    /**
     * Closes the object only when it is one of the four stream types; anything else, and any close
     * failure, is ignored.
     */
    public static void closeQuietly(Object io) {
        if (io == null) return;
        try {
            if (io instanceof InputStream) {
            	((InputStream)io).close();
            } else if (io instanceof OutputStream) {
            	((OutputStream)io).close();
            } else if (io instanceof Writer) {
            	((Writer)io).close();
            } else if (io instanceof Reader) {
            	((Reader)io).close();
            }
        } catch (Throwable e) {
        }
    }
}
