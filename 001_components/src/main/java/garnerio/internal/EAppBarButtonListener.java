/*
 * Callbacks an EAppBarButton fires on press and release, carrying its toggled selection state.
 */
package garnerio.internal;

public interface EAppBarButtonListener
{
	public void onButtonPressed(EAppBarButton button, boolean selected);
	public void onButtonReleased(EAppBarButton button, boolean selected);
}
