/*
 * Converts a long to and from an 8-byte big-endian array: toByteArray(258) gives
 * {0,0,0,0,0,0,1,2}, and toLong turns that back into 258.
 */
package net.mitaren.j9.framework.util;

public class ByteUtil
{

    /**
     * Big-endian, as toByteArray writes: array[0] gives the highest byte, and 0xffL masking stops
     * sign extension.
     */
    public static long toLong(byte[] array)
    {
        long value = 0L;
        value |= ((array[0] & 0xffL) << 56);
        value |= ((array[1] & 0xffL) << 48);
        value |= ((array[2] & 0xffL) << 40);
        value |= ((array[3] & 0xffL) << 32);
        value |= ((array[4] & 0xffL) << 24);
        value |= ((array[5] & 0xffL) << 16);
        value |= ((array[6] & 0xffL) << 8);
        value |= (array[7] & 0xffL);
        return value;
    }

    public static byte[] toByteArray(long bits)
    {
        byte[] byteNum = new byte[8];
        for (int ix = byteNum.length - 1; ix > -1; ix--)
        {
            // Fills from the last index down, keeping the low byte each round; the sign-filling
            // shift is harmless because exactly eight bytes are taken.
            byteNum[ix] = new Long(bits & 0xff).byteValue();
            bits >>= 8;
        }
        return byteNum;
    }
}
