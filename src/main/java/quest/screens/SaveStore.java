/*
 * Keeps a lazily created singleton over one RMS record store, which is opened once and held in a
 * static field shared by all callers. When the instance is first created and the store has no
 * records, the store is deleted, recreated and given a single empty record, so RMS record id 1
 * exists from the start. loadRecord and saveRecord read and overwrite records by id, storing an
 * empty or null string as a zero-length record and reading an empty or null record back as "".
 * Strings are converted with the platform's default encoding through getBytes and new String.
 */
package quest.screens;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore {
   private static final byte[] blankRecord = new byte[8];
   private static final String storeName = "anry01";
   private static RecordStore store = null;
   private static SaveStore instance = null;

   public static SaveStore getInstance() throws RecordStoreException {
      if (instance == null) {
         instance = new SaveStore();
      }

      return instance;
   }

   private SaveStore() throws RecordStoreException {
      openStore();
      // An existing store that already holds records is left untouched.
      if (store.getNumRecords() == 0) {
         this.resetStore();
      }

   }

   public static void openStore() throws RecordStoreException {
      if (store == null) {
         store = RecordStore.openRecordStore(storeName, true);
      }

   }

   public static void closeStore() throws RecordStoreException {
      if (store != null) {
         store.closeRecordStore();
         store = null;
      }

   }

   private void recreateStore() throws RecordStoreException {
      closeStore();

      try {
         RecordStore.deleteRecordStore(storeName);
      } catch (RecordStoreNotFoundException e) {
      }

      openStore();
   }

   private void resetStore() throws RecordStoreException {
      this.recreateStore();
      appendRecord("");
   }

   public String loadRecord(int recordId) throws RecordStoreException {
      byte[] data = store.getRecord(recordId);
      // Both a null and a zero-length record read back as the empty string.
      return data != null && data.length != 0 ? new String(data) : "";
   }

   public void saveRecord(int recordId, String value) throws RecordStoreException {
      updateRecord(recordId, value);
   }

   private void appendRecord(String value) throws RecordStoreException {
      if (value != null && value.length() != 0) {
         byte[] bytes = value.getBytes();
         store.addRecord(bytes, 0, bytes.length);
      } else {
         // A null or empty value is added as a zero-length record, which still takes a record id.
         store.addRecord(null, 0, 0);
      }

   }

   private void updateRecord(int recordId, String value) throws RecordStoreException {
      if (value != null && value.length() != 0) {
         byte[] bytes = value.getBytes();
         store.setRecord(recordId, bytes, 0, bytes.length);
      } else {
         // Overwrites the record with zero bytes, so loadRecord returns "" for it afterwards.
         store.setRecord(recordId, blankRecord, 0, 0);
      }

   }
}
