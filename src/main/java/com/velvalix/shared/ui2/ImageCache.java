package com.velvalix.shared.ui2;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import com.velvalix.shared.model.ByteWriter;
import com.velvalix.shared.model.DataReader;
import com.velvalix.shared.model.TempFile;

/**
HashTable-based cache for holding various image types. Acceptable image types 
are TempFile, generic File, byte[] and Image. The table is thread-safe.
*/
public final class ImageCache extends Hashtable
{
  //------------------------------------------------------------------------------------------
  // State.
  //------------------------------------------------------------------------------------------

      /** Image returned when requested image not found. */
      private static Image missingImage = null;
  

  //------------------------------------------------------------------------------------------
  // Bootstrapping.
  //------------------------------------------------------------------------------------------  

    public ImageCache(){ super(); }
    public ImageCache(int size) { super(size); }
    /**
     * Reads size entries, each an encoded id, an int byte count and that many raw bytes. Entries
     * are stored as byte[] and decoded only when requested.
     */
    public ImageCache(int size, DataReader source) throws EOFException, UnsupportedEncodingException 
    {
      super(size);

      int i, j, dataLength;
      String curId;

      for (i=0; i<size; ++i) 
      {
        // Image id.
        curId = source.readEncodedString();

        // Image data.
        dataLength = source.readInt();
        // A negative count is treated as corrupt input and reported as EOFException.
        if (dataLength<0) 
        {
          throw new EOFException("Invalid image data length: " + dataLength);
        }
        ByteArrayOutputStream curData = new ByteArrayOutputStream();
        for (j=0; j<dataLength; ++j) 
        {
          curData.write(source.readByte());
        }

        putBytes(curId, curData.toByteArray());
      }
    }


  //------------------------------------------------------------------------------------------
  // Utility.
  //------------------------------------------------------------------------------------------  

    public synchronized final void putImage(String id, Image image) 
    {
      // Hashtable rejects null keys and values anyway; the assertion reports it earlier.
      Asserts.assertCondition(id!=null && image!=null);
      
      this.put(id, image);
    }
    
    private synchronized void putBytes(String id, byte data[]) 
    {
      Asserts.assertCondition(id!=null && data!=null);
      
      this.put(id, data);
    }

    private synchronized void putCachedImage(String id, TempFile file) 
    {
      Asserts.assertCondition(id!=null && file!=null);
      
      this.put(id, file);
    }

    public synchronized final void putFile(String id, File file) 
    {
      Asserts.assertCondition(id!=null && file!=null);
      
      this.put(id, file);
    }
      
    /** Write byte[] images out to disk & replace with TempFile objects. */
    public synchronized final void spoolToDisk()
    {
      String curId;
      Object curImageData;

      for (Enumeration e=keys(); e.hasMoreElements();) 
      {
        curId = (String)e.nextElement();

        // Only byte[] entries are spooled. Replacing the value of an existing key adds no keys, so
        // the enumeration still visits each id once. On IOException the entry stays in memory as
        // byte[].
        if ((curImageData = get(curId)) instanceof byte[]) 
        {
          try 
          {
            // Each spooled entry gets its own temporary file.
            TempFile newTarget = new TempFile();
            newTarget.writeFrom(new ByteArrayInputStream((byte[])curImageData));

            put(curId, newTarget);
          } 
          catch (IOException e2) 
          {
            System.out.println("IO exception while caching image to disk.");
          }
        }
      }
    }

    public synchronized final Enumeration keyEnumeration() 
    {
      // The lock covers only creating the enumeration, not iterating it.
      return this.keys();
    }


  //------------------------------------------------------------------------------------------
  // Queries.
  //------------------------------------------------------------------------------------------  

    public synchronized final boolean hasImage(String id) 
    {
      return containsKey(id);
    }


  //------------------------------------------------------------------------------------------
  // Cache management, etc.
  //------------------------------------------------------------------------------------------  

    /**
     Utility method that prunes a cache down to only a set of image elements
     indexed by a given string array.
     */
    public synchronized final ImageCache subset(String[] ids) 
    {
      // Ids with no entry are skipped; found values are shared by reference, not copied. A
      // duplicate id stores the same value again.
      ImageCache newCache = new ImageCache(ids.length);

      Object curInfo;
      for (int i=0; i<ids.length; ++i) 
      {
        // Watch for table null return.
        if ((curInfo = this.get(ids[i]))!=null) 
        {
          if (curInfo instanceof Image) 
          {
            newCache.putImage(ids[i], (Image)curInfo);
          } 
          else if (curInfo instanceof byte[]) 
          {
            newCache.putBytes(ids[i], (byte[])curInfo);
          } 
          else if (curInfo instanceof TempFile) 
          {
            newCache.putCachedImage(ids[i], (TempFile)curInfo);
          } 
          else if (curInfo instanceof File) 
          {
            newCache.putFile(ids[i], (File)curInfo);
          }
        }
      }

      return newCache;
    }

    /**
     Utility method that adds the contents of another image cache to this one.
     All existing values being overwritten.
     */
    public final void putAllFrom(ImageCache otherCache) 
    {
      // The other cache is copied under its own lock first; this cache is then locked for the
      // whole loop. Values are shared, not copied, and replace any entry with the same id.
      Hashtable otherCopy = (Hashtable)otherCache.clone();
      synchronized (this)
      {
        Enumeration e=otherCopy.keys();
        String curKey;
        while (e.hasMoreElements()) 
        {
          curKey = (String)e.nextElement();
          this.put(curKey, otherCopy.get(curKey));
        }
      }
    }

    /** Return stored image for id. See comments in header for image format types stored. */
    public synchronized final Image getImage2(String id)
    {
      Asserts.assertCondition(id!=null);

      Image codedImage = null;

      Object rawImageData = get(id);
      if (rawImageData != null) 
      {
        if (rawImageData instanceof Image) 
        {
          codedImage = (Image)rawImageData;

        } 
        else if (rawImageData instanceof byte[]) 
        {
          // A byte[] entry is decoded into a new Image on every call and the result is not stored
          // back.
          byte[] imageBytes = (byte[])rawImageData;
          codedImage = Toolkit.getDefaultToolkit().createImage(imageBytes);

        } 
        else if (rawImageData instanceof TempFile) 
        {
          TempFile imageFile = (TempFile)rawImageData;

          codedImage = Toolkit.getDefaultToolkit().getImage(imageFile.getFile().getAbsolutePath());

        } 
        else if (rawImageData instanceof File) 
        {
          File imageFile = (File)rawImageData;

          codedImage = Toolkit.getDefaultToolkit().getImage(imageFile.getAbsolutePath());
        }
      } 
      else 
      {
        // Return default.
        if (missingImage==null) 
        {
          // One placeholder shared by every cache, loaded on the first miss.
          missingImage = Toolkit.getDefaultToolkit().getImage
            (getClass().getResource("/javax/swing/text/html/icons/image-failed.gif"));
        }
        codedImage = missingImage;
      }

      // Values of any other type give null.
      return codedImage;
    }

    public synchronized final int imageCount()
    { 
      return size(); 
    }


  //------------------------------------------------------------------------------------------
  // Persistence.
  //------------------------------------------------------------------------------------------  

    public synchronized final void writeTo(ByteWriter stream)
    {
      Asserts.assertWithMessage(stream!=null, null);

      //-------------------------------
      // Write the key/value pairs.
      //-------------------------------

        String curId;

        int readBytes;
        byte additionalData[] = new byte[1024];
        for (Enumeration e=keys(); e.hasMoreElements();) 
        {
          // Image id.
          curId = (String)e.nextElement();

          try 
          {
            // Get size of image representation.
            int imageSize = 0;
            // Each entry is read twice: the first pass only counts bytes so the length can be
            // written before the data. Image entries are encoded again on each open, so both
            // encodings must yield the same bytes.
            InputStream embeddedImage = openStream(curId);

            readBytes = embeddedImage.read(additionalData);
            while (readBytes!=-1) 
            {
              imageSize += readBytes;

              readBytes = embeddedImage.read(additionalData);
            }
            embeddedImage.close();

            // Image data (should match the byte count above), gathered before anything is written
            // for this id.
            ByteArrayOutputStream encodedData = new ByteArrayOutputStream();
            embeddedImage = openStream(curId);

            readBytes = embeddedImage.read(additionalData);
            while (readBytes!=-1) 
            {
              // A short read writes only its filled part. The 1024 here must match the buffer
              // size.
              if (readBytes<1024) 
              {
                encodedData.write(additionalData, 0, readBytes);
              } 
              else 
              {
                encodedData.write(additionalData, 0, additionalData.length);
              }

              readBytes = embeddedImage.read(additionalData);
            }
            embeddedImage.close();

            stream.writeString(curId);
            // Image size.
            stream.writeInt(imageSize);
            stream.writeBytes(encodedData.toByteArray());
          } 
          catch (Exception e2) 
          {
            // A failure is logged, an empty entry is written for the id and the loop moves on.
            System.out.println("Exception while encoding image cache: " +e2);
            stream.writeString(curId);
            stream.writeInt(0);
          }
        }
    }

    /** Open an input stream on the raw data regardless of backing storage type. */
    public synchronized final InputStream openStream(String id) throws IOException 
    {
      InputStream opened = null;

      Object rawData = get(id);
      // Unknown ids give null rather than an exception. The caller closes the returned stream.
      if (rawData==null) return null;

      if (rawData instanceof byte[]) 
      {
        opened = new ByteArrayInputStream((byte[])rawData);

      } 
      else if (rawData instanceof Image) 
      {
        // Encode the data.
        TempFile newTarget = new TempFile();
        // Every call encodes the image into a new temporary file.
        File targetFile = newTarget.getFile();
        FileOutputStream encodedOutput = new FileOutputStream(targetFile);
        try
        {
          ImageEncoder.encode((Image)rawData, encodedOutput);
        }
        finally
        {
          encodedOutput.close();
        }

        opened = new FileInputStream(targetFile);

      } 
      else if (rawData instanceof TempFile) 
      {
        opened = new FileInputStream(((TempFile)rawData).getFile());

      } 
      else if (rawData instanceof File) 
      {
        opened = new FileInputStream((File)rawData);
      }

      // Values of any other type give null.
      return opened;
    }

}
