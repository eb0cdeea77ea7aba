/*
 * Callback that receives a click position as whole-number coordinates.
 */
package pl.brinevel.controls;

public interface PatternControlOnClickListener
{
	public void OnClick(int x,int y);
}
