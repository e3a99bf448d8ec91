/*
 * Pairs a display name with an AWT Cursor; the name is what equals compares and what toString
 * shows.
 */
package nn.pp.rc;

import java.awt.Cursor;

/**
 * Definition of specific cursor type
 */

public class CursorType
{
	public String   sName;
	public Cursor   cursor;
	
	public CursorType()
	{
		sName = new String();
		return;
	}

	public CursorType(String sNewName, Cursor newCursor)
	{
		sName = sNewName;
		cursor = newCursor;
		return;
	}
	
	/**
	 * Equal only for the same class and equal names, with two null names matching; the cursor
	 * field is not compared.
	 */
	public boolean equals(Object o)
	{
        if (o.getClass() != getClass())
            return false;
        CursorType cursor = (CursorType) o;
        if(cursor.sName == null ? sName != null : !cursor.sName.equals(sName))
        	return false;
        return true;
    }

 	public String toString()
	{
		return sName;
	}
}
