/*
 * Holds one IR entry and converts it to and from a fixed VINGIR_SIZE-byte layout: a flags byte
 * (bit 0 enable, bit 1 static), an index byte, two reserved bytes, a 16-byte description, then
 * VINGIR_DATASIZE data bytes. load parses this layout at an offset, and getBytes writes it back
 * the same way.
 */
package com.dorvilio.frii.player.protocol;

class VingIR
{
    public static final int VINGIR_DATASIZE = 512;
    /**
     * 4 header bytes + 16 description bytes + 512 data bytes = 532.
     */
    public static final int VINGIR_SIZE = 1*4+16+VINGIR_DATASIZE;
    
    public static final int VINGIR_ENTRIES = 48;
    
    private String m_desc;
    private boolean m_enable;
    private boolean m_static;
    private int m_index;

    public boolean isEnable() {
    	return m_enable;
    }

    public String getDesc() {
    	return m_desc;
    }

    public boolean isStatic() {
    	return m_static;
    }
    private byte[] m_data;
    
    
    public VingIR(String name, int idx)
    {
        this.m_desc = name;
        this.m_enable = false;
        this.m_static = false;
        this.m_data = null;
        this.m_index = idx;
    }
    
    public void load(byte[] bytes, int offset)
    {
        // Input without room for a full entry is ignored, and every field keeps its previous
        // value.
        if (bytes == null || offset < 0 || bytes.length - offset < VINGIR_SIZE) return;
        int pos = offset;
        m_data = new byte[VINGIR_DATASIZE];
        
        // status test
        if ( (bytes[pos]&1) != 0 ) m_enable = true;
        else m_enable = false;
        
        if ( (bytes[pos]&2) != 0 ) m_static = true;
        else m_static = false;
        pos++;
        
        // load index
        this.m_index = (int)bytes[pos];
        pos++;
        
        // ignore reserve 2 bytes
        pos+=2;
        
        // get desc
        this.m_desc = _VingConverter.bytesToString(bytes, pos, 16);
        pos += 16;
         
        // load data
      for(int idx = 0; idx < VINGIR_DATASIZE; idx++)
      {
          m_data[idx] = bytes[pos];
          pos++;
      }
    }
    
    public void getBytes(byte[] bytes, int offset)
    {
        int pos = offset;

        bytes[pos] = 0;
        if (m_enable) bytes[pos]|=0x01;
        if (m_static) bytes[pos]|=0x02;
        
        pos++;
        
        bytes[pos] = (byte)this.m_index;
        pos++;
        
        // ignore 2 byte
        pos+=2;
        
        int idx;
        // Each char keeps only its low byte. The NUL terminator stays inside the 16-byte field
        // only for descriptions of at most 15 characters. The reserved bytes are skipped, not
        // written, so they keep whatever the buffer already held.
        for(idx = 0; idx < m_desc.length(); idx++) bytes[pos+idx] = (byte)m_desc.charAt(idx);
        bytes[pos+idx] = '\0';
        pos += 16;
  
        // store data
        for(idx = 0; idx < VINGIR_DATASIZE; idx++)
        {
            // With no data loaded, the data area is filled with zeros.
            if (m_data == null) bytes[pos++] = 0;
            else bytes[pos++] = m_data[idx];
        }
    }
}
