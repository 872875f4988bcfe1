/*
 * Wraps each BaseQueue operation in a method synchronized on the instance, so pushes and reads
 * from different threads do not interleave; MessagingContainer uses it as its outbox.
 */
package android.support.v7;

final class SynchronizedStack extends BaseQueue 
{
	SynchronizedStack() {
	}
	
    @Override
    public final synchronized void push(Object obj) 
    {
        super.push(obj);
    }
    
    @Override
    public final synchronized Object pop() 
    {
    	return (super.pop());
    }
    
    @Override
    public final synchronized Object peek() 
    {
        return (super.peek());
    }
    
    @Override
    public final synchronized Object front() 
    {
    	return (super.front());
    }
    
    @Override
    public final synchronized void replace(Object obj) 
    {
    	super.replace(obj);
    }

    @Override
    public final synchronized void clear()
    {
    	super.clear();
    }
    
    @Override
    public final synchronized int size() 
    {
    	return (super.size());
    }

}
