/*
 * Prints the text that each byte value from 0 through 253 decodes to under Cp850, then lists every
 * charset the JVM reports and the byte length of a short string encoded in Cp500.
 */
package EvriVex;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.SortedMap;

public class ASCII
{
   public static void main(String[] args)
   {
	   // print the Cp850 character of each byte value
 	   String s=null;
	   for (int i=0; i<254; i++){
	        try{
	           byte codes[] = { (byte)i };

	           s = new String(codes, "Cp850");
	        }
	        catch(UnsupportedEncodingException ex)
	        {
	           System.out.println("error");
	        }
	       // When decoding fails, s still holds the previous value's text, or null on the first
	       // pass.
	       System.out.println("i = " + i + ":" + s);


		   }
	   availableCharsets();
   }
   public static void availableCharsets(){
		   String ss = "abc";
		   SortedMap s = Charset.availableCharsets();
		   Collection c = s.values();
		   Object[] a = c.toArray();
		   for (int i=0; i<a.length; i++) {
   		   System.out.println("i=" + i + " a=" + a[i]);
		   }
		   byte b[] = null;
		   try {
		      b = ss.getBytes("Cp500");
		   } catch(UnsupportedEncodingException ex) {
		   }
		   System.out.println("Cp500=" + b.length);
	   }
   
}
