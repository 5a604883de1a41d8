/*
 * Waits a short delay and then passes the target command to MainFrame.runCommand; the constructor
 * creates and starts an InterruptibleThread over this object, so creating an instance is all a
 * caller does.
 */
package com.velvalix.shared.ui2;

import com.velvalix.shared.command.Command;
import com.velvalix.shared.framework.MainFrame;

public final class DelayedRefresh implements Runnable
{
	private Command target;
	private int delayMillis = 200;
	
	public DelayedRefresh( Command target )
	{
		this( target, 200 );
	}

	private DelayedRefresh( Command target, int delayMillis )
	{
		Asserts.assertCondition( target != null );
		Asserts.assertCondition( delayMillis > 0 );
		
		this.target = target;
		this.delayMillis = 200;
		
		Thread t = new InterruptibleThread(this);
		t.start();
	}
	
	public final void run()
	{
		try
		{
			// An interrupted or failed sleep is ignored, so the command still runs, only sooner.
			Thread.sleep(delayMillis);
		}
		catch( Exception ex )
		{}

		MainFrame.runCommand(target);
	}
}
