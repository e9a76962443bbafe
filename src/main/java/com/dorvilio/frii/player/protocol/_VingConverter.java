/*
 * Static helpers that convert between numbers and byte arrays in big-endian (network) order or
 * reversed (little-endian) order, and read a NUL-terminated string from a fixed-size field. None
 * of them checks bounds, so callers must make sure offset plus size fits in the array.
 */
package com.dorvilio.frii.player.protocol;

public class _VingConverter {

	public static void NumberToBytes(long number, byte[] buf, int pos, int packet_size)
    {
        for(int i = 0; i < packet_size; i++)
        {
            // The most significant byte comes first: 0x1234 with size 2 gives 0x12, 0x34.
            buf[pos+i] = (byte) (number >> (8*(packet_size-i-1)));
        }
    }
    
    public static void NumberToReverseBytes(long number, byte[] buf, int pos, int packet_size)
    {
        for(int i = 0; i < packet_size; i++)
        {
            // The same bytes go into mirrored slots: 0x1234 with size 2 puts 0x34 at pos and 0x12
            // at pos+1.
            buf[(pos+packet_size-i-1)] = (byte) (number >> (8*(packet_size-i-1)));
        }
    }
    
      public static int bytesToUnsignedShort(byte[] array, int offset)
      {
          int data;
  
          // The masks remove the sign extension of each byte, so the bytes 0xFF, 0x10 give 65296.
          data = array[offset] << 8 & 0xFF00;
          data |= array[offset+1] & 0x00ff;
          if (data < 0) data = (int) ((long)data + (long) Math.pow(2, 16));
          return data;
      } 
      
      public static int bytesToReverseUnsignedShort(byte[] array, int offset)
      {
          int data;
  
          data = array[offset+1] << 8 & 0xFF00;
          data |= array[offset] & 0x00ff;
          if (data < 0) data = (int) ((long)data + (long) Math.pow(2, 16));
          return data;
      } 
      
      public static short bytesToShort(byte[] array, int offset)
      {
          short data;
  
          // Same assembly kept as a signed short, so 0xFF, 0x10 give -240.
          data = (short) (array[offset] << 8 & 0xFF00);
          data |= array[offset+1] & 0x00ff;
          
          return data;
      } 
      
      public static String bytesToString(byte[] data, int offset, int length)
      {
          int idx = 0;
          while(idx < length) if (data[idx+offset] == '\0') break;
          else idx++;
          return new String(data, offset, idx);
      }
      
      public static int bytesToInt(byte[] array, int offset)
      {
          int data;
          
          // Big-endian signed 32-bit value; 0xFF, 0xFF, 0xFF, 0xFE gives -2.
          data = array[offset] << 24 & 0xFF000000;
          data |= array[offset+1] << 16 & 0x00FF0000;
          data |= array[offset+2] << 8 & 0x0000FF00;
          data |= array[offset+3] & 0x000000FF;
  
          return data;
      }  
      
    public static long bytesToUnsignedInt(byte[] array, int offset)
    {
          long data;
          
          data = ((long)array[offset]) << 24 & 0xFF000000;
          data |= array[offset+1] << 16 & 0x00FF0000;
          data |= array[offset+2] << 8 & 0x0000FF00;
          data |= array[offset+3] & 0x000000FF;
  
          if (data < 0) data = (long) (data + Math.pow(2, 32));
          return data;
    }  
    
    public static long bytesToReverseUnsignedInt(byte[] array, int offset)
    {
          long data;
          
          // Reversed order: the byte at offset+3 is the most significant.
          data = ((long)array[offset+3]) << 24 & 0xFF000000;
          data |= array[offset+2] << 16 & 0x00FF0000;
          data |= array[offset+1] << 8 & 0x0000FF00;
          data |= array[offset] & 0x000000FF;
  
          if (data < 0) data = (long) (data + Math.pow(2, 32));
          return data;
    }  
}
