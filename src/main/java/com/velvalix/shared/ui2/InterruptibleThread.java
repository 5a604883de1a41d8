/*
 * Lets a shutdown break out every thread waiting through await or running as an
 * InterruptibleThread. A static table counts how many registrations each thread holds: start
 * registers the new thread, await registers the caller around Object.wait, and shutdown sets a
 * flag and interrupts every live registered thread, whose await then throws ResourceException with
 * the shutdown reason. reset clears the table, the flag and the reason.
 */
package com.velvalix.shared.ui2;

import com.velvalix.shared.Application;

import java.util.Enumeration;
import java.util.Hashtable;

public class InterruptibleThread extends Thread {

	/**
	 * An entry is removed when its count falls to zero or when removeDeadThreads finds its thread
	 * dead.
	 */
	private static java.util.Hashtable waitCounts = new java.util.Hashtable();
   
	private static String shutdownReason;  
  	
	private static boolean shuttingDown = false;

   
	public InterruptibleThread() {
    
		super();
 	
	}

   
	public InterruptibleThread(Runnable runnable) {
    
		super(runnable);
 	
	}

   
	public static void reset() {
   		
		waitCounts.clear();
      	shuttingDown = false;
      	shutdownReason = null;
	
	}

   
	public static synchronized void shutdown( String reason) {
   		
		/* initialize */
		Enumeration keys = null;
		Thread thread = null;
		
		shuttingDown = true;
      	InterruptibleThread.shutdownReason = reason;
      	keys = waitCounts.keys();
      	
		while (keys.hasMoreElements()) {
           	if ((thread = (Thread) keys.nextElement()).isAlive()) {
            	thread.interrupt();
			}
		}
      
		try {
         	// The reason stays set for 100 ms so interrupted waiters can pass it to their
         	// ResourceException before it returns to null.
         	Thread.sleep(100L);
       	} catch (InterruptedException interrupted) {
		}

      	InterruptibleThread.shutdownReason = null;
	}

   
	private static int incrementWaitCount(Thread thread) {
    	
		/* initialize */
		Integer countObject = null;
		int count = 0;
   		
		if( waitCounts.containsKey(thread)) {
      		count = ((Integer) waitCounts.get(thread)).intValue();
		}
   	
		// An absent thread goes to 1; one at 2 goes to 3.
		waitCounts.put(thread, countObject = new Integer(count + 1));
      
		return countObject.intValue();
	
	}

   
	private static int decrementWaitCount(Thread thread) {
    
		/* initialize */
		Integer countObject = null;

		if( waitCounts.containsKey( thread ) ) {
			
			// A count of 1 drops to 0 and removes the entry; an unknown thread returns 0.
			if((countObject = new Integer(((Integer) waitCounts.get(thread)).intValue() - 1)).intValue() == 0) {
           	
				waitCounts.remove(thread);
     
			} else {
         
		 		waitCounts.put(thread, countObject);
      		}
   
	 		return countObject.intValue();
		}
	  	
	 	return 0;
 	
	}

   
	public static void await(Object object) {
    
		InterruptibleThread.await( object, -1L);
 	
	}

   
	public static void await( Object object, long timeout ) {
     
		/* initialize */
		Thread thread = null;

		if(shuttingDown)
      	{
        	Application.markReady();
         	throw new ResourceException(shutdownReason);
      	}
      
		thread = Thread.currentThread(); 
      	
		try {
        	incrementWaitCount(thread);
        	
			// Checked again after registering, since a shutdown that ran before this thread was in
			// the table could not interrupt it.
			if(shuttingDown) {
				Application.markReady();
				throw new ResourceException(shutdownReason);
			}
        	
			// -1 waits with no time limit; the caller must hold the object's monitor, or
			// Object.wait throws IllegalMonitorStateException.
			if( timeout == -1L) {
         		object.wait();
           	} else {
         		object.wait(timeout);
      		}
     
	  	} catch (InterruptedException interrupted) {
        	Application.markReady();
         	throw new ResourceException(shutdownReason);
        } finally {
	  		decrementWaitCount(thread);
      	}
	
	}

   
	@Override
	public void start() {
    
		synchronized (InterruptibleThread.class) {
			removeDeadThreads();
			// This count is never decremented, so a started thread stays registered, and open to
			// shutdown's interrupt, until it dies and a later start purges it.
			incrementWaitCount(this);
			super.start();
		}
 	
	}

	private static void removeDeadThreads() {
		Enumeration keys = waitCounts.keys();
		Thread thread = null;
		while (keys.hasMoreElements()) {
			if (!(thread = (Thread) keys.nextElement()).isAlive()) {
				waitCounts.remove(thread);
			}
		}
	}

}
