/*
 * Callbacks through which the client's worker threads report streaming start with the frame size,
 * box status, the outcome of control requests by sequence number, color settings and
 * disconnection.
 */
package com.dorvilio.frii.player.protocol;

public interface _VingHTTPClientListener
{
   public void onStreamingStart(int width, int height);    
   public void onBoxStatus(long vin, int vkbps, long pts);
   public void onCtrlCompleted(long seq, long pts);
   public void onCtrlNotCompleted(long seq, long error);
   public void onDisconnected();
   public void onSnapshotUpdate(long s_time);
   public void onColorSet(int brightness, int contrast, int sharpness, int chroma);
}
