package model.fm8;

/**
 * Told by the object pool when saving fails, and when saving works again.
 */
public interface ObjectPoolUserInterface
{
	public void showObjectPoolError();

	public void hideObjectPoolError();
}
