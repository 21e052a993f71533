/*
 * Reads and writes one int, one String and one int array in a Bundle under fixed keys, so a bundle
 * holds at most one of each and writing again replaces the value. A missing value reads as 0 from
 * getInt and null from the other getters.
 */
package app.util;

import android.os.Bundle;

public class BundleUtils
{
    public static Bundle createIntBundle(int data)
    {
        Bundle args = new Bundle();

        putInt(args, data);

        return args;
    }
    
    public static void putInt(Bundle args, int data)
    {
        args.putInt("int", data);
    }

    public static void putString(Bundle args, String data)
    {
        args.putString("string", data);
    }

    public static void putIntArray(Bundle args, int[] data)
    {
        args.putIntArray("intArray", data);
    }

    public static int[] getIntArray(Bundle args)
    {
        return args.getIntArray("intArray");
    }

    public static int getInt(Bundle args)
    {
        return args.getInt("int");
    }

    public static String getString(Bundle args)
    {
        return args.getString("string");
    }
}
