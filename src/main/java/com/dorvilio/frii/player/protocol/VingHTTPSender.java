/*
 * Keeps the session alive by waking every 500 ms and, once 2000 ms have passed since the last
 * send, asking the parent to send a request. The loop stops when no INFO reply has arrived for
 * 8000 ms (unless m_skip_timeout is set), or when a send fails while the parent reports it is
 * disconnected. A failed send while still connected is only logged.
 */
package com.dorvilio.frii.player.protocol;

import android.util.Log;

class VingHTTPSender extends VingHTTPThread
{
    public VingHTTPSender(_VingHTTPClient parent)
    {
        super(parent);
    }

    public void run()
    {
        long last_pts = System.currentTimeMillis();
        while(isRunning())
        {
            long cur_pts = System.currentTimeMillis();
            if (cur_pts - last_pts >= 2000)
            {
                // if receive reply timeout
                /*
                 * exceptional mode
                 */
                if (!m_parent.m_skip_timeout)
                {
                    // Example: if the last INFO arrived at t and it is now t+8000 or later, the
                    // loop breaks. The first condition keeps a timestamp later than now from
                    // counting.
                    if ((cur_pts > m_parent.m_last_info_gettime) && (cur_pts - m_parent.m_last_info_gettime >= 8000))
                    {
                        Log.d("VingPlayer", " cur_pts  = " + cur_pts
                                + " this.m_parent.m_last_info_gettime = "
                                + m_parent.m_last_info_gettime);
                        break;
                    }
                }
                    
                if (!m_parent.sendRequest(0, null))
                {
                	if (!m_parent.isConnected()) {
                		Log.d("VingPlayer", "send error and not connect");
                		break;
                	}
                	else {
                		Log.d("VingPlayer", "send error but connect");
                	}
                }
                
                // The timestamp advances even after a failed send, so retries stay 2000 ms apart.
                last_pts = cur_pts;
            }
            try {Thread.sleep(500); } catch (InterruptedException e) { }
        }
        if (m_parent.m_listener != null && m_parent.isConnected())
        {
        	Log.d("VingPlayer", "send thread terminated m_listener ");
            m_parent.m_listener.onDisconnected();
        }
    }
}
