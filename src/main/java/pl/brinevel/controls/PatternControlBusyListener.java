/*
 * Callback with two notifications, one for ready and one for busy.
 */
package pl.brinevel.controls;

public interface PatternControlBusyListener
{
	public void OnReady();
	public void OnBusy();
}
