/*
 * Background thread that asks the container's notifier to play a sound once and ignores
 * AppException.
 */
package android.support.v7;

final class PlaySoundThread extends Thread 
{
	final MessagingContainer container;

	PlaySoundThread(MessagingContainer _container, String name) 
	{
		super(name);
		container = _container;
	}

	@Override
	public final void run() 
	{
		try 
		{
			container.notifier.playSound();
		} 
		catch (AppException ex) 
		{
		}
	}
}
