/*
 * Models one control-protocol packet that can be built for sending or parsed from received bytes.
 * A build method sets cmd, seq and ptype, then fills either a payload object or the byte chunk for
 * that kind of packet. length() and getBytes() choose the wire layout from m_ptype: a 24-byte
 * header (12 zero bytes, cmd, ptype, a 2-byte payload size, 2 reserved bytes, 2 padding bytes, a
 * 4-byte seq) followed by the payload. load() goes the other way: it resets the packet, reads the
 * header and fills the matching payload field, which the getters then expose.
 */
package com.dorvilio.frii.player.protocol;

import java.util.ArrayList;

//fitxer conte definicio de tot el protocol de control (signalization protocol
class VingCtrlPacket {
	//defineix versio protocol (byte):
	public static final int VERSION_MAJOR = 0;
	public static final int VERSION_MINOR = 1;
	public static final int VERSION_BUILD = 2;
	
	//defineix el tipus de paquet  (enviat en el camp 'ptype' del header)
	public static final int PTYPE_NONE = 0;
	public static final int PTYPE_INFO = 1;
	public static final int PTYPE_CHUNK = 2;
	public static final int PTYPE_ERROR = 3;
	public static final int PTYPE_STREAMING = 4;
	public static final int PTYPE_SDP = 5;
	public static final int PTYPE_IRTABLE = 6;
	public static final int PTYPE_IR = 7;
	public static final int PTYPE_NUMBER = 8;
	public static final int PTYPE_COLORSET = 9;
	public static final int PTYPE_STATUS = 10;

	//defineix el tipus de valor d'error (enviat en el camp 'cmd' del header)
	public static final int VINGCTRL_ACK = 0;
	public static final int VINGCTRL_NACK = 1;
	/**
	 * 2^32 = 4294967296; load multiplies the high PTS byte by this so it sits above the 32-bit low
	 * part.
	 */
	public static final long MAX32 = (long)Math.pow(2, 32);

	//commands:
	public static final int VINGCTRL_START_STREAMING = 21;
	public static final int VINGCTRL_STOP_STREAMING = 22;
	public static final int VINGCTRL_PAUSE_STREAMING = 23;
	public static final int VINGCTRL_CHANGE_STREAMING = 24;
	public static final int VINGCTRL_INFO_STREAMING = 25;
	public static final int VINGCTRL_SET_COLORSET = 26;
	public static final int VINGCTRL_GET_COLORSET = 27;
	public static final int VINGCTRL_INFO_STATUS = 28;
	public static final int VINGCTRL_EXECUTE_IR = 41;
	public static final int VINGCTRL_STUDY_IR = 42;
	public static final int VINGCTRL_ENABLE_IR = 43;
	public static final int VINGCTRL_DISABLE_IR = 44;
	public static final int VINGCTRL_GET_IRTABLE = 51;
	public static final int VINGCTRL_SAVE_IRTABLE = 52;
	public static final int VINGCTRL_SELECT_IRTABLE = 53;
	public static final int VINGCTRL_LIST_IRTABLE = 54;
	public static final int VINGCTRL_CHANGE_PASSWORD = 81;
	public static final int VINGCTRL_NETWORK_TYPE = 82;

	public VingCtrlPacket() { this.reset(); }

	/**
	 * Returns the packet to an empty PTYPE_CHUNK packet with no payload objects, so nothing from a
	 * previous packet survives a load; it is the only method that drops m_streaming.
	 */
	public void	reset()
	{
		m_pts = 0;
		m_seq = 0;
		m_ptype = PTYPE_CHUNK;
		m_cmd = 0;
		if (m_info != null)
			m_info = null;
		if (m_streaming != null)
			m_streaming = null;
		if (m_sdp != null)
			m_sdp = null;
		if (m_colorset != null)
			m_colorset = null;
		if (m_status != null)
			m_status = null;
		if (m_chunk != null)
			m_chunk = null;
		m_chunk_size = 0;
		m_error = 0;
	}

	public long	getPTS() { return m_pts; }

	public long getError() { return m_error; }

	public long getSeq() { return m_seq; }

	public int	getPacketType() { return m_ptype; }

	public int getCode() { return m_cmd; }

	public VingCtrlPacketSDP getSDP() { return m_sdp; }

	public byte []	getChunk() { return m_chunk; }

	public int getChunkSize() { return m_chunk_size; }

	public VingCtrlPacketStatus getStatus() { return m_status; }

	/**
	 * Returns "" unless this packet was parsed as info with enough payload to fill m_info.
	 */
	public String getBoxID() { return (m_ptype == PTYPE_INFO && m_info != null) ? m_info.m_box_id : ""; }

	/**
	 * what picks the part: 0 gives major, 1 gives minor and 2 gives build; any other value, or a
	 * packet without parsed info, gives 0.
	 */
	public int getBoxVersion(int what)
	{
		if (m_ptype == PTYPE_INFO && m_info !=null)
			switch (what)
			{
			case 0: return m_info.m_box_version_major;
			case 1: return m_info.m_box_version_minor;
			case 2: return m_info.m_box_version_build;
			}

		return 0;
	}

	/**
	 * Each int keeps only its low 8 bits, so 200 is stored as the byte 0xC8; getBytes sends these
	 * four bytes after the header, making a 28-byte packet.
	 */
	public void buildColorSet(int cmd, int seq, int brightness, int contrast, int sharpness, int chroma)
	{
		m_pts = 0;
		m_cmd = cmd;
		m_seq = seq;
		m_ptype = PTYPE_COLORSET;

		m_colorset = new VingCtrlPacketColorSet();
		m_colorset.m_brightness = (byte)brightness;
		m_colorset.m_contrast = (byte)contrast;
		m_colorset.m_sharpness = (byte)sharpness;
		m_colorset.m_chroma = (byte)chroma;
	}

	/**
	 * A header-only packet: getBytes writes 24 bytes with a payload size of 0.
	 */
	public void	buildNone(int cmd, int seq)
	{
		m_pts = 0;
		m_cmd = cmd;
		m_seq = seq;
		m_ptype = PTYPE_NONE;
	}

	/**
	 * The number goes out as a 4-byte chunk under PTYPE_CHUNK, not PTYPE_NUMBER, so the packet is
	 * 28 bytes long.
	 */
	public void	buildNumber(int cmd, int seq, int number)
	{
		m_pts = 0;
		m_seq = seq;
		m_ptype = PTYPE_CHUNK;
		m_cmd = cmd;

		m_chunk = new byte[4];
		_VingConverter.NumberToBytes(number, m_chunk, 0,4);
		m_chunk_size = 4;
	}
	
	/**
	 * Copies ir's bytes into a VINGIR_SIZE chunk, then overwrites chunk bytes 4 to 19 with the
	 * first 16 bytes of desc in the platform default charset; bytes desc does not reach become 0
	 * and anything past 16 bytes is dropped.
	 */
	public void	buildIR(int cmd, int seq, VingIR ir, String desc)
	{
	    m_pts = 0;
	    m_seq = seq;
	    m_ptype = PTYPE_CHUNK;
	    m_cmd = cmd;

	    m_chunk = new byte[VingIR.VINGIR_SIZE];
	    ir.getBytes(m_chunk, 0);

	    for(int i = 0; i < 16; i++)
	    {
	    	byte [] str = desc.getBytes();
	    	if(i < str.length)
	    		m_chunk[i + 4] = str[i];
	    	else
	    		m_chunk[i + 4] = 0;
	    }
	    m_chunk_size = VingIR.VINGIR_SIZE;
	}

	//32 bytes of description followed by the IR entries, 532 bytes each
	public void buildIRTable(int cmd, int seq, ArrayList<VingIR> array, String desc)
	{
	    m_pts = 0;
	    m_seq = seq;
	    m_ptype = PTYPE_CHUNK;
	    m_cmd = cmd;

	    // The chunk is a fixed 25568 bytes whatever the list length; entry i starts at 32 +
	    // i*VINGIR_SIZE, which keeps bytes 0 to 31 free for the description.
	    m_chunk = new byte[25568];
	    for(int i = 0; i < array.size(); i++)
	    {
	    	array.get(i).getBytes(m_chunk, 32 + i*VingIR.VINGIR_SIZE);
	    }

	    // Each char keeps only its low 8 bits; the text is cut at 32 chars and zero-padded, and
	    // the entries never touch these bytes.
	    for(int i = 0; i < 32; i++)
	    {
	    	if(i < desc.length())
	    		m_chunk[i] = (byte)desc.charAt(i);
	    	else
	    		m_chunk[i] = 0;
	    }
	    m_chunk_size = 25568;
	}
	
	/**
	 * Packs a fixed 100-byte chunk: nettype in bytes 0-3, then essid, capabilities and password in
	 * 32-byte fields at 4, 36 and 68. Each char keeps its low 8 bits, longer strings are cut and
	 * shorter ones are zero-padded, so the packet is 124 bytes.
	 */
	public void buildNetworkType(int cmd, int seq, int nettype, String essid, String capabilities, String password) {
	    m_pts = 0;
	    m_seq = seq;
	    m_ptype = PTYPE_CHUNK;
	    m_cmd = cmd;

	    m_chunk = new byte[100];

        int startPos = 0;
	    _VingConverter.NumberToBytes(nettype, m_chunk, startPos, 4);
        startPos = 4;
	    // i runs over absolute chunk positions and i-startPos indexes the string, so essid "abc"
	    // fills bytes 4-6 and zeroes bytes 7-35.
	    for(int i = startPos; i < 32+startPos; i++)
	    {
	        if(i < essid.length()+startPos)
	            m_chunk[i] = (byte)essid.charAt(i-startPos);
	        else
	            m_chunk[i] = 0;
	    }
        startPos = 36;
	    for(int i = startPos; i < 32+startPos; i++)
	    {
	        if(i < capabilities.length()+startPos)
	            m_chunk[i] = (byte)capabilities.charAt(i-startPos);
	        else
	            m_chunk[i] = 0;
	    }
        startPos = 68;
	    for(int i = startPos; i < 32+startPos; i++)
	    {
	        if(i < password.length()+startPos)
	            m_chunk[i] = (byte)password.charAt(i-startPos);
	        else
	            m_chunk[i] = 0;
	    }
	    m_chunk_size = 100;
	}


	/**
	 * chunk must hold at least size bytes; a zero byte is appended to the copy, so size 5 gives a
	 * 6-byte chunk and a 30-byte packet.
	 */
	public void buildChunk(int cmd, int seq, byte [] chunk, int size)
	{
		m_pts = 0;
		m_seq = seq;
		m_ptype = PTYPE_CHUNK;
		m_cmd = cmd;

		m_chunk_size = size + 1;  //Important to convert the string to chunk to add an extra byte '\0'

		m_chunk = new byte[m_chunk_size];
		
		int i;
		for(i = 0; i < size; i++)
			m_chunk[i] = chunk[i];
		m_chunk[i] = '\0';
	}

	public void buildStreamConfig(int cmd, int seq, int ratio, int size, int mode, int max_bitrate, int min_bitrate, int level, int fps, int gop, int audio_samples, int audio_bitrate)
	{
		m_pts = 0;
		m_seq = seq;
		m_ptype = PTYPE_STREAMING;
		m_cmd = cmd;

		// Pause carries no settings, so m_streaming keeps what an earlier build left, or is
		// made with every setting 0.
		if (m_cmd != VINGCTRL_PAUSE_STREAMING)
		{
			if (m_streaming == null)
				m_streaming = new VingCtrlPacketStreaming();

			m_streaming.m_strm_ratio = ratio;
			m_streaming.m_strm_size = size;
			m_streaming.m_strm_mode = mode;
			m_streaming.m_strm_max_bitrate = max_bitrate;
			m_streaming.m_strm_min_bitrate = min_bitrate;
			// A max below min is raised to min, so max 500 with min 800 sends 800 for both.
			if (m_streaming.m_strm_max_bitrate < m_streaming.m_strm_min_bitrate)
				m_streaming.m_strm_max_bitrate = m_streaming.m_strm_min_bitrate;
			m_streaming.m_strm_level = level;
			m_streaming.m_strm_fps = fps;
			m_streaming.m_strm_gop = gop;
			m_streaming.m_strm_audio_samples = audio_samples;
			m_streaming.m_strm_audio_bitrate = audio_bitrate;
		}
		else if (m_streaming == null)
			m_streaming = new VingCtrlPacketStreaming();
	}

	/**
	 * The header is always 24 bytes. Streaming adds a fixed 32-byte block (56 in total), chunk
	 * adds m_chunk_size, colorset adds 4 (28), and every other type is the header alone.
	 */
	public int length()
	{
		return 	m_ptype == PTYPE_STREAMING ?

					12 + //ID block
					2 +  //cmd == 1 byte, ptype == 1 byte
					2 +  //chunk_size == 2 bytes
					2 +  //2 reserved bytes
					2 +  //2 bytes of padding to make sure the address inside the packet is multiple of 4
					4 + //4 bytes of sequence number
					(1 /*ratio*/ + 1 /*size*/ + 2 /*padding*/ + 1 /*mode*/ + 1 /*level*/ + 1 /*fps*/ + 1 /*gop*/ + 4 /*strm_max_bitrate*/ + 4 /*strm_min_bitrate*/ + 4 /*strm_max_bitrate*/ + 2 /*profile*/ + 2 /*padding*/ + 2 + 2 /*audio_samples*/ + 4 /*audio_bitrate*/) +

					0
				:

					m_ptype == PTYPE_CHUNK ?

						12 + //ID block
						2 +  //cmd == 1 byte, ptype == 1 byte
						2 +  //chunk_size == 2 bytes
						2 +  //2 reserved bytes
						2 +  //2 bytes of padding to make sure the address inside the packet is multiple of 4
						4 + //4 bytes of sequence number
						m_chunk_size +
						0
					:

						m_ptype == PTYPE_COLORSET ?

							12 + //ID block
							2 +  //cmd == 1 byte, ptype == 1 byte
							2 +  //chunk_size == 2 bytes
							2 +  //2 reserved bytes
							2 +  //2 bytes of padding to make sure the address inside the packet is multiple of 4
							4 + //4 bytes of sequence number
							(1 + 1 + 1 + 1) + //brightness + contrast + sharpness + chroma
							0
						:

							(
								12 + //ID block
								2 +  //cmd == 1 byte, ptype == 1 byte
								2 +  //chunk_size == 2 bytes
								2 +  //2 reserved bytes
								2 +  //2 bytes of padding to make sure the address inside the packet is multiple of 4
								4 //4 bytes of sequence number
							);
	}

	/**
	 * Writes the layout that length() sizes, choosing the branch from m_ptype. A streaming packet
	 * whose m_streaming is null, and every type other than none and colorset, goes through the
	 * final chunk branch.
	 */
	public byte [] getBytes()
	{
	    int i, offset;
	    byte[] b;
	    if ((m_ptype == PTYPE_STREAMING) && (m_streaming != null)) {
	        b = new byte[length()];
	        
	        offset =  0;

	        // Bytes 0-11 are sent as zero, although load reads the PTS from bytes 4-7 of received
	        // packets.
	        for (i = 0; i < 12; i++)
	        	b[offset++] = 0;

	        
	        b[offset++] = (byte)m_cmd;
	        b[offset++] = (byte)m_ptype;
	        
	        // The payload size field here is 56 - 24 = 32.
	        _VingConverter.NumberToBytes(this.length()-24, b, offset, 2);
	        offset += 2;
	        b[offset++] = (byte)0;
	        b[offset++] = (byte)0;
           
	        // Bytes 18-19 are skipped and stay 0 from the array allocation, which puts seq at
	        // offset 20.
	        offset += 2;  //to get 4-byte alignment of address
	        
	        _VingConverter.NumberToBytes(this.m_seq, b, offset, 4);
	        offset += 4;

	        // The payload starts at offset 24: ratio at 24, size at 25, padding at 26-27, mode at
	        // 28, level at 29, fps at 30, gop at 31.
	        b[offset++] = (byte)m_streaming.m_strm_ratio;
	        b[offset++] = (byte)m_streaming.m_strm_size;
	        offset += 2;  //padding
	        b[offset++] = (byte)m_streaming.m_strm_mode;

	        b[offset++] = (byte)m_streaming.m_strm_level;
	        b[offset++] = (byte)m_streaming.m_strm_fps;
	        b[offset++] = (byte)m_streaming.m_strm_gop;

	        // The max bitrate goes at 32, the min at 36 and the max again at 40, following the
	        // field list in length().
	        _VingConverter.NumberToBytes(m_streaming.m_strm_max_bitrate, b, offset, 4);
	        offset += 4;

	        _VingConverter.NumberToBytes(m_streaming.m_strm_min_bitrate, b, offset, 4);
	        offset += 4;

	        _VingConverter.NumberToBytes(m_streaming.m_strm_max_bitrate, b, offset, 4);
	        offset += 4;

	        // Bytes 44-45 are 0 and 66 and bytes 46-47 are skipped. Bytes 48-49 hold the fixed
	        // values 16 and 2, then audio samples take 50-51 and audio bitrate 52-55, ending
	        // exactly at 56.
	        b[offset++] = (byte)0;
	        b[offset++] = (byte)66;//H.264 profile: baseline (66)

	        offset += 2;

	        b[offset++] = (byte)16;
	        b[offset++] = (byte)2;

	        _VingConverter.NumberToBytes(m_streaming.m_strm_audio_samples, b, offset, 2);
	        offset += 2;

	        _VingConverter.NumberToBytes(m_streaming.m_strm_audio_bitrate, b, offset, 4);
	        offset += 4;
	    } else if (m_ptype == PTYPE_NONE) {
	        b = new byte[length()];

	        offset = 0;
	        for (i = 0; i < 12; i++)
	        	b[offset++] = 0;

	        b[offset++] = (byte)m_cmd;
	        b[offset++] = (byte)m_ptype;

	        // A size field of 0 plus seq at offset 20 fill the whole 24-byte packet.
	        _VingConverter.NumberToBytes(0,b, offset, 2);
	        offset += 2;
	        b[offset++] = (byte)0;
	        b[offset++] = (byte)0;

	        offset += 2;  //to get 4-byte alignment of address

	        _VingConverter.NumberToBytes(this.m_seq, b, offset, 4);
	    } else if (m_ptype == PTYPE_COLORSET) {
	        b = new byte[length()];

	        offset = 0;
	        for (i = 0; i < 12; i++)
	        	b[offset++] = 0;

	        b[offset++] = (byte)m_cmd;
	        b[offset++] = (byte)m_ptype;

	        // The size field is the 4 colorset bytes; m_colorset must already be set by
	        // buildColorSet or load.
	        _VingConverter.NumberToBytes(4, b, offset, 2);
	        offset += 2;
	        b[offset++] = (byte)0;
	        b[offset++] = (byte)0;

	        offset += 2;  //to get 4-byte alignment of address

	        _VingConverter.NumberToBytes(this.m_seq, b, offset, 4);
	        offset += 4;

	        b[offset++] = m_colorset.m_brightness;
	        b[offset++] = m_colorset.m_contrast;
	        b[offset++] = m_colorset.m_sharpness;
	        b[offset++] = m_colorset.m_chroma;

	    } else {

	        b = new byte[length()];

	        offset = 0;
	        for (i = 0; i < 12; i++)
	        	b[offset++] = 0;

	        b[offset++] = (byte)m_cmd;
	        b[offset++] = (byte)m_ptype;
	        // The size field is m_chunk_size and the chunk bytes follow from offset 24; with a
	        // size of 0 the packet is only the header.
	        _VingConverter.NumberToBytes(this.m_chunk_size,b, offset, 2);
	        offset += 2;
	        b[offset++] = (byte)0;
	        b[offset++] = (byte)0;

	        offset += 2;  //to get 4-byte alignment of address

	        _VingConverter.NumberToBytes(this.m_seq, b, offset, 4);
	        offset += 4;

	        for(i = 0; i < m_chunk_size; i++)
	            b[offset++] = m_chunk[i];
	    }
	    return b;
	}

	public void	load(byte [] data, int size)
	{
		int offset, dlen, end;

		reset();

		// Reads at most min(size, data.length) bytes, and null data counts as 0 bytes.
		end = (data == null) ? 0 : Math.min(size, data.length);
		// Fewer than 24 bytes cannot hold a header, so the packet becomes an info packet with no
		// m_info; getBoxID then returns "" and getBoxVersion returns 0.
		if (end < 24)
		{
			m_cmd = 0;
			m_seq = 0;
			m_ptype = PTYPE_INFO;
		}
		else
		{
			offset = 12;

			// The low 32 bits of the PTS come from bytes 4-7; the high part comes from byte 16
			// below.
			m_pts =  _VingConverter.bytesToUnsignedInt(data, 4);

			m_cmd = (int)data[offset++];
			m_ptype = (int)data[offset++];

			dlen = _VingConverter.bytesToUnsignedShort(data, offset);
			offset += 2;

			// Byte 16 is scaled by MAX32: byte 16 = 1 with bytes 4-7 = 5 gives a PTS of
			// 4294967301. The offset then skips bytes 16-19 so seq is read at 20.
			m_pts += (int)data[offset] * MAX32;offset += 4;  //to allow for 4-byte alignment, we jump 4 bytes instead of 2

			m_seq = _VingConverter.bytesToUnsignedInt(data, offset);
			offset += 4;

			// A size field of 0 means no payload is parsed even if bytes follow; the payload
			// begins at offset 24.
			if (dlen > 0)
			{
				switch (m_ptype)
				{
				// Each fixed-size case first checks that enough bytes remain and otherwise leaves
				// its field null or 0. NUMBER and ERROR both store their 4 bytes in m_error.
				case PTYPE_NUMBER:
					//task de fer si cal
					if (end - offset < 4)
						break;
					m_error = _VingConverter.bytesToUnsignedInt(data, offset);
					offset += 4;
					break;

				case PTYPE_ERROR:
					//task de fer si cal
					if (end - offset < 4)
						break;
					m_error = _VingConverter.bytesToUnsignedInt(data, offset);
					offset += 4;
					break;

				case PTYPE_INFO:

					// 68 = 64-byte ID + 1 major + 1 minor + 2-byte build.
					if (end - offset < 68)
						break;
					m_info = new VingCtrlPacketInfo();
					m_info.m_box_id = _VingConverter.bytesToString(data, offset, 64);
					offset += 64;
					
					m_info.m_box_version_major = (int)data[offset++];
					m_info.m_box_version_minor = (int)data[offset++];
					
					m_info.m_box_version_build = _VingConverter.bytesToUnsignedShort(data, offset);
					offset += 2;
					break;
				case PTYPE_CHUNK:
				case PTYPE_IR:
					// Copies the smaller of the size field and the bytes actually present, so a
					// truncated packet yields a shorter chunk.
					m_chunk_size = Math.min(dlen, end - offset);
					m_chunk = new byte[m_chunk_size];

					for(int i = 0; i < m_chunk_size; i++)
						m_chunk[i] = data[offset++];

					break;
				case PTYPE_IRTABLE:
					// Always a full 25568-byte table whatever the size field says; bytes missing
					// from data stay 0.
					m_chunk = new byte[25568];
					m_chunk_size = 25568;

					int tableBytes = Math.min(m_chunk_size, end - offset);
					for(int i = 0; i < tableBytes; i++)
						m_chunk[i] = data[offset++];

					break;
				case PTYPE_SDP:
					// 660 = 2 width + 2 height + 16-byte ID + 640-byte content.
					if (end - offset < 660)
						break;
					m_sdp = new VingCtrlPacketSDP(); 
					m_sdp.m_width = _VingConverter.bytesToUnsignedShort(data, offset);
					offset += 2;
					m_sdp.m_height = _VingConverter.bytesToUnsignedShort(data, offset);
					offset += 2;
					m_sdp.m_sdp_id = _VingConverter.bytesToString(data, offset,16);
					offset += 16;
					m_sdp.m_sdp_content = _VingConverter.bytesToString(data, offset,640);
					offset += 640;
					break;

				case PTYPE_STATUS:
					if (end - offset < 4)
						break;
					m_status = new VingCtrlPacketStatus();
					m_status.m_vin = _VingConverter.bytesToUnsignedShort(data, offset);
					offset += 2;
					m_status.m_vkbps = _VingConverter.bytesToUnsignedShort(data, offset);
					offset += 2;
					break;

				case PTYPE_COLORSET:
					if (end - offset < 4)
						break;
					m_colorset = new VingCtrlPacketColorSet();
	
					m_colorset.m_brightness = data[offset++];
					m_colorset.m_contrast = data[offset++];
					m_colorset.m_sharpness = data[offset++];
					m_colorset.m_chroma = data[offset++];
					break;
				}
			}
		}
	}

	/**
	 * The 64-bit PTS that load combines from bytes 4-7 and byte 16; every build method sets it to
	 * 0.
	 */
	private long m_pts;
	private long m_seq;
	private int m_ptype;
	private int m_cmd;
	protected VingCtrlPacketInfo m_info;
	protected VingCtrlPacketStreaming m_streaming;
	protected VingCtrlPacketSDP m_sdp;
	protected VingCtrlPacketColorSet m_colorset;
	protected VingCtrlPacketStatus m_status;
	/**
	 * Payload bytes for chunk-type packets; getBytes sends the first m_chunk_size of them.
	 */
	private byte [] m_chunk;
	private int m_chunk_size;
	/**
	 * The value from a NUMBER or ERROR payload, otherwise 0.
	 */
	private long m_error;
};
