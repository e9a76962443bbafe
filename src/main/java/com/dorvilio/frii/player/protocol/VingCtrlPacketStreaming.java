/*
 * Holds the video and audio settings that buildStreamConfig fills and getBytes writes for a
 * streaming packet. Every field starts at 0, which is what a pause packet sends when no earlier
 * settings exist. Each field is an int, but getBytes writes several of them as single bytes.
 */
package com.dorvilio.frii.player.protocol;

class VingCtrlPacketStreaming {
		public VingCtrlPacketStreaming() { m_strm_ratio = m_strm_size = m_strm_mode = m_strm_max_bitrate = m_strm_min_bitrate = m_strm_level = m_strm_fps = m_strm_gop = m_strm_audio_samples = m_strm_audio_bitrate = 0; }

		public int m_strm_ratio;
		public int m_strm_size;
		public int m_strm_mode;
		public int m_strm_max_bitrate;
		public int m_strm_min_bitrate;
		public int m_strm_level;
		public int m_strm_fps;
		public int m_strm_gop;
		public int m_strm_audio_samples;
		public int m_strm_audio_bitrate;
};
