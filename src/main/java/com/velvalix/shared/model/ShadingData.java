/*
 * Builds a gray image from a byte grid and hands it out through a blocking getImage. An instance
 * made with an owner sends one request through the owner's connection and gets the reply in
 * onMessage, which copies the image from the reply or sets a null image on a text reply. Both
 * paths mark it ready and wake waiters. State bit 0x02 records an outstanding request until reset
 * clears it, and listeners are created on first use.
 */
package com.velvalix.shared.model;

import com.velvalix.shared.message.Message;
import com.velvalix.shared.message.MessageListener;
import com.velvalix.shared.message.RequestShadingDataMessage;
import com.velvalix.shared.message.ServerConnection;
import com.velvalix.shared.message.ShadingDataResponseMsg;
import com.velvalix.shared.message.TextMessage;
import com.velvalix.shared.ui2.Asserts;
import com.velvalix.shared.ui2.InterruptibleThread;
import com.velvalix.shared.ui2.ItemObservable;
import com.velvalix.shared.ui2.ObservableHandler;
import com.velvalix.shared.ui2.RowUpdateListener;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.io.IOException;

/**
 * Holds a shading image built from a grid of gray values; the image is
 * requested from the host on demand.
 */
public final class ShadingData implements ItemObservable, SerializableDocument, MessageListener
{
	
	private Image image;
	/**
	 * ready turns true once setImage runs, even with a null image, and back to false only in
	 * reset.
	 */
	private boolean ready = false;
	private int state;
	/**
	 * owner is set only by the first constructor; instances parsed from a stream have none, so
	 * getHost returns null for them.
	 */
	private Visualization owner;
	
	private ObservableHandler listeners;
	
	public ShadingData(Visualization owner)
	{
		this.owner = owner;
	}
	
	public ShadingData(DataReader byteStream) throws ParseException
	{
		try
		{
			// Bit 1 of the mask, the same 0x02 value used in state, says a grid follows.
			int shadingMask = byteStream.readUnsignedShort();
			if((shadingMask&(0x1<<1)) != 0)
			{
				int w = byteStream.readUnsignedShort();
				int h = byteStream.readUnsignedShort();
				// interpolate allocates a w*3 by h*3 image, so sizes whose pixel count would pass
				// the int range are rejected first; 20000 by 20000 gives 3.6 billion and fails.
				if((long) w * 3 * h * 3 > Integer.MAX_VALUE)
				{
					throw new ParseException("Invalid shading size: " + w + "x" + h);
				}
				// The grid is read column by column: h unsigned bytes, each 0 to 255, for each of
				// w columns.
				int[][] rawData = new int[w][];
				for(int col=0;col<w;col++)
				{
					rawData[col] = new int[h];
					for(int row=0;row<h;row++)
					{
						rawData[col][row] = (int) byteStream.readUnsignedByte();
					}
				}
				Image image = interpolate(rawData,w,h);
				setImage(image);
			}
		}
		catch(IOException wrapper)
		{
			throw new ParseException(wrapper.toString());
		}
	}

	// scales the gray grid up by three, blending each new cell with its neighbours
	private static Image interpolate(int[][] rawData, int w, int h)
	{
		// Each source cell becomes a 3 by 3 block. The centre copies the cell, and each side
		// averages it with that neighbour at half weight divided by 1.5. Each corner adds three
		// neighbours at weights 1/2, 1/2 and 1/3, divided by 2.33. On the grid border these fall
		// back to fewer neighbours or a plain copy. Here row walks the first index up to w and col
		// the second up to h.
		int[][] interpolatedData = new int[w*3][h*3];
		for(int row=0;row<w;row++)
		{
			for(int col=0;col<h;col++)
			{
				interpolatedData[row*3+1][col*3+1] = rawData[row][col];
				if(row == 0 && col == 0)
				{
					interpolatedData[row*3][col*3] = rawData[row][col];
				} else if(row==0) {
					interpolatedData[row*3][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row][col-1])/2.0)/1.5);
				} else if (col==0) {
					interpolatedData[row*3][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row-1][col])/2.0)/1.5);
				} else {
					// Example: a cell of 90 with neighbours 60, 60 and 30 gives (90 + 30 + 30 +
					// 10) / 2.33 = 68 after truncation; a side with 90 and 60 gives (90 + 30) /
					// 1.5 = 80.
					interpolatedData[row*3][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row-1][col])/2.0 + (float)(rawData[row][col-1])/2.0 + (float)(rawData[row-1][col-1])/3.0)/2.33);
				}
			
				if(row == w-1 && col==0)
				{
					interpolatedData[row*3+2][col*3] = rawData[row][col];
				} else if (row==w-1) {
					interpolatedData[row*3+2][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row][col-1])/2.0)/1.5);
				} else if (col==0) {
					interpolatedData[row*3+2][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row+1][col])/2.0)/1.5);
				} else {
					interpolatedData[row*3+2][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row+1][col])/2.0 + (float)(rawData[row][col-1])/2.0 + (float)(rawData[row+1][col-1])/3.0)/2.33);
				}
			
				if(row==0 && col==h-1)
				{
					interpolatedData[row*3][col*3+2] = rawData[row][col];
				} else if (row==0) {
					interpolatedData[row*3][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row][col+1])/2.0)/1.5);
				} else if (col==h-1) {
					interpolatedData[row*3][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row-1][col])/2.0)/1.5);
				} else {
					interpolatedData[row*3][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row-1][col])/2.0 + (float)(rawData[row][col+1])/2.0 + (float)(rawData[row-1][col+1])/3.0)/2.33);
				}
			
				if(row == w-1 && col == h-1)
				{
					interpolatedData[row*3+2][col*3+2] = rawData[row][col];
				} else if (row == w-1) {
					interpolatedData[row*3+2][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row][col+1])/2.0)/1.5);
				} else if (col == h-1) {
					interpolatedData[row*3+2][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row+1][col])/2.0)/1.5);
				} else {
					interpolatedData[row*3+2][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row+1][col])/2.0 + (float)(rawData[row][col+1])/2.0 + (float)(rawData[row+1][col+1])/3.0)/2.33);
				}
			
				if(row == 0)
				{
					interpolatedData[row*3][col*3+1] = rawData[row][col];
				} else {
					interpolatedData[row*3][col*3+1] = (int) (((float)(rawData[row][col]) + (float)(rawData[row-1][col])/2.0)/1.5);
				}
				if(row == w-1)
				{
					interpolatedData[row*3+2][col*3+1] = rawData[row][col];
				} else {
					interpolatedData[row*3+2][col*3+1] = (int) (((float)(rawData[row][col]) + (float)(rawData[row+1][col])/2.0)/1.5);
				}
			
				if(col==0)
				{
					interpolatedData[row*3+1][col*3] = rawData[row][col];
				} else {
					interpolatedData[row*3+1][col*3] = (int) (((float)(rawData[row][col]) + (float)(rawData[row][col-1])/2.0)/1.5);
				}
				if(col == h-1)
				{
					interpolatedData[row*3+1][col*3+2] = rawData[row][col];
				} else {
					interpolatedData[row*3+1][col*3+2] = (int) (((float)(rawData[row][col]) + (float)(rawData[row][col+1])/2.0)/1.5);
				}
			}
		}	
		// The output is row-major for MemoryImageSource, so it reads interpolatedData[col][row] to
		// transpose the column-first layout back, with a scan width of w*3.
		int[] output = new int[w*3*h*3];
		int count=0;
		for(int row=0;row<h*3;row++)
		{
			for(int col=0;col<w*3;col++)
			{
				int gray = interpolatedData[col][row];
				// Gray goes into red, green and blue, with a fixed alpha byte on top in the
				// default RGB layout.
				int color = 0x2f000000 | gray<<16 | gray<<8 | gray;
				output[count++] = color;
			}
		}
		return Toolkit.getDefaultToolkit().createImage(new MemoryImageSource(w*3,h*3,output,0,w*3));
	}
	public final synchronized void reset()
	{
		this.image = null;
		ready = false;	
		state = 0;	
		fireEvent(16, this);
	}
	private synchronized void requestLoad(int needed)
	{
		// ~state & 0x02 is 0x02 only while no request is out: with state 0 a message is sent, with
		// state 0x02 nothing is sent and waiters are only woken.
		int actualNeeded = ~state & 0x02;
		if(actualNeeded != 0)
		{
			RequestShadingDataMessage msg = new RequestShadingDataMessage(actualNeeded);
			// Passing this object as listener routes the reply to onMessage.
			getHost().sendMessage(msg, this);
			// mark the image as requested
			state |= 0x02;
		} else {
			// in case waiters are waiting for something
			notifyAll();
		}
	}
	private synchronized boolean isReady(int fieldRequest)
	{
		return ready;
	}
	public final synchronized Image getImage()
	{
		// Requests at most once, then loops until ready so a wake-up for another reason waits
		// again, using InterruptibleThread.await with this object.
		if(!ready)
		{
			requestLoad(0x02);
		}
		while(!ready)
		{
			InterruptibleThread.await(this);
		}
		return image;
	}
	private synchronized void setImage(Image image)
	{
		this.image = image;
		ready = true;
		notifyAll();
		// This sets the request bit so requestLoad does not send again.
		state |= 0x02;
		fireEvent(8, this);
	}
	private synchronized void copyFrom(ShadingData data)
	{
		// A ready source hands back its image from getImage without requesting; otherwise this
		// instance is still made ready, with a null image.
		if(data.isReady(0x02))
		{
			this.setImage(data.getImage());
		} else {
			this.setImage((Image) null);
		}
		notifyAll();
	}
	public final String toString()
	{
		String result = "ShadingData||";
		return result + "image: " + image;
	}
	private ServerConnection getHost()
	{
		return owner == null ? null : owner.getConnection();
	}
	public final void writeTo(ByteWriter out)
	{
		// Only the state bits other than 0x02 are written and no grid follows, so a reader using
		// the parsing constructor finds bit 1 clear and builds no image.
		short shadingMask = (short) (state & ~0x02);
		out.writeUnsignedShort(shadingMask);
	}

	public final synchronized void onMessage(Message msg)
	{
		Asserts.assertWithMessage(msg instanceof ShadingDataResponseMsg ||
			msg instanceof TextMessage, "Wrong message type passed to ShadingData" );

		if(msg instanceof ShadingDataResponseMsg)
		{
			copyFrom(((ShadingDataResponseMsg) msg).getShadingData());
		}
		else if(msg instanceof TextMessage)
		{
			setImage((java.awt.Image) null);
		}
		getHost().clearHandler(msg.getUid());
	}

    public final void addObserver(RowUpdateListener listener, int row) {
    	// The handler is created with the first observer; until then removals and fireEvent do
    	// nothing.
    	if(listeners == null) {
    		listeners = new ObservableHandler();
    	}
        listeners.addObserver(listener, row);
    }

    public final void removeObserver(RowUpdateListener listener) {
    	if(listeners != null) {
    		listeners.removeObserver(listener);
    	}
    }

    public final void removeObserver(RowUpdateListener listener, int newRow) {
    	if(listeners != null) {
	        listeners.removeObserver(listener, newRow);
    	}
    }

    private void fireEvent(int changeType, Object data) {
    	if(listeners != null) {
    		listeners.dispatch(changeType, data);
    	}
    }

}
