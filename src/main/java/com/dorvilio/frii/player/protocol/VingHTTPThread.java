/*
 * Base class for the client's worker threads. It holds the parent client and a volatile running
 * flag that subclass loops poll through isRunning.
 */
package com.dorvilio.frii.player.protocol;

class VingHTTPThread extends Thread 
{
    protected _VingHTTPClient m_parent = null;
    
    private volatile boolean m_status = false;
    
    public VingHTTPThread(_VingHTTPClient parent)
    {
        m_parent = parent;
    }
    
    @Override
    public synchronized void start()
    {
        // The flag is set before the thread begins, so the run loop sees true on its first check.
        m_status = true;
        super.start();
    }
    
    public void prepareStop()
    {
        m_status = false;
    }
    
    public boolean isRunning()
    {
        return m_status;
    }
}
