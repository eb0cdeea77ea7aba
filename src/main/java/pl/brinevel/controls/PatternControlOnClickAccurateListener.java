/*
 * Callback that receives a click position as fractional coordinates.
 */
package pl.brinevel.controls;

public interface PatternControlOnClickAccurateListener
{
	public void OnClick(double x,double y);
}
