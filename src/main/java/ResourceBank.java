/*
 * Holds up to 15 named byte blobs read from two files: an index listing a count, then each name
 * and size, and a data file with the blobs back to back in index order. loadResources appends
 * after count, getResource finds a blob by exact name, and reset drops the blobs.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;

class ResourceBank {
   private final int capacity = 15;
   public int count;
   public String [] names;
   public int [] sizes;
   private byte [] [] data;

   public ResourceBank () {
      this.count = 0;
      this.names = new String [capacity];
      this.sizes = new int [capacity];
      this.data = new byte [capacity] [];
   }

   public void reset () {
      for (int i = 0; i < capacity; i++) {
         this.data[i] = null;
      }
      this.count = 0;
      System.gc();
   }

   /**
    * Reads ASCII digits up to a carriage return (13) and skips the byte after it, so '4', '2', 13
    * and one more byte give 42.
    */
   private int readInt (InputStream is) throws Exception {
      int v = 0;
      int c = 0;
      do {
         if ((c = is.read()) != 13) {
            v *= 10;
            v += c - 48;
         }
      } while (c != 13);

      is.read();

      return v;
   }

   private String readString (InputStream is) throws Exception {
      String v = "";
      int c = 0;
      do {
         if ((c = is.read()) != 13) {
            v += (char)c;
         }
      } while (c != 13);

      is.read();

      return v;
   }

   public void loadResources (String idxFile, String dataFile) {
      try {
         InputStream is = Connector.openInputStream("resource:StackAttack2\\" + idxFile);
         int i = 0;
         int loaded = 0;
         if (is != null) {
            loaded = readInt(is);

            for (i = this.count; i < (this.count + loaded); i++) {
               this.names[i] = readString(is);
               this.sizes[i] = readInt(is);
               this.data[i] = new byte [this.sizes[i]];
               System.gc();
            }

            is.close();
         }

         System.gc();
         is = Connector.openInputStream("resource:StackAttack2\\" + dataFile);
         // Reading starts at entry 0, so the data file must hold every blob up to the new total,
         // in order.
         for (i = 0; i < (this.count + loaded); i++) {
            // a read may give fewer bytes than asked for: read on until the blob is full or the file ends
            for (int done = 0, n; done < this.sizes[i] && (n = is.read(this.data[i], done, this.sizes[i] - done)) > 0; done += n)
               ;
            StackAttack2.loadingBar.value++;
            System.gc();
         }

         is.close();
         // Reached only when both files load without error, so a failed load leaves count as it
         // was.
         this.count += loaded;
         System.gc();
      }
      catch (Exception exp) {}
   }

   public byte [] getResource (String name) {
      // Scans all 15 slots, not just count, and the first matching name wins.
      for (int i = 0; i < capacity; i++) {
         if (name.equals(this.names[i])) {
            return this.data[i];
         }
      }
      return null;
   }
}
