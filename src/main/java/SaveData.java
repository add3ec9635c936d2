import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * This class is responsible for saving settings in a record store
 *
 */
public final class SaveData {
	private RecordStore rs = null;
	String savedVolume="5";
	String savedUnlockLevel="1";
	
	/**
	 * Setup access to a record store
	 */
	public SaveData() {
		try {
			// The store is created if absent; any failure propagates unchecked out of the
			// constructor.
			rs = RecordStore.openRecordStore("rms12", true);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Write a string to a given record
	 */
	final public void writeRecord(String str,int id ) {
		
		    try {
			
		    	// A store that already has records gets only record id overwritten; an empty one
		    	// gets str as record id and the current volume or unlock level as the other record.
		    	if(rs.getNextRecordID() > 1) {
		    		System.out.println("third");
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream ds = new DataOutputStream(bas);
					ds.writeUTF(str);
					ds.flush();
					byte[] data = bas.toByteArray();
					// id must be an existing record id, 1 or 2, or setRecord throws.
					rs.setRecord(id, data, 0, data.length);
					ds.close();
					bas.close();
		    	}
		    	else{
		    		System.out.println("adding.................");
				    	
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream ds = new DataOutputStream(bas);
					ds.writeUTF(id == 1 ? str : savedVolume);
					ds.flush();
					byte[] data = bas.toByteArray();
					// On the first write, record 1 is the volume and record 2 the unlock level.
					rs.addRecord(data, 0, data.length);
					ds.close();
					bas.close();
					
					
					ByteArrayOutputStream bas1 = new ByteArrayOutputStream();
					DataOutputStream ds1 = new DataOutputStream(bas1);
					ds1.writeUTF(id == 2 ? str : savedUnlockLevel);
					ds1.flush();
					byte[] data1 = bas1.toByteArray();
					rs.addRecord(data1,0,data1.length);
					ds1.close();
					bas1.close();
		    	}    	
			} 
		    catch (Throwable t) {
		    	throw rethrow(t);
			}
		}
		  
	
	

	/**
	 * Read Records
	 */
	final public void readRecords() {

		
		try {
			// Records are read by position: 1 is the volume, 2 the unlock level, 3 is read and
			// dropped.
			if(rs.getNextRecordID() > 1) 	{
				System.out.println("record ID..............."+rs.getNextRecordID());
				for (int i = 1; i < rs.getNextRecordID(); ++i) {
						System.out.println("Exceptionn...................");
						ByteArrayInputStream bis = new ByteArrayInputStream(
								rs.getRecord(i));
						DataInputStream dis = new DataInputStream(bis);
						if(i==1)
		                {
						    savedVolume=dis.readUTF();
		                }
						if(i==2)
		                {
						    savedUnlockLevel=dis.readUTF();
		                }
					if(i==3)
			    	{
			    		dis.readUTF();
			    	}
				}
				
			}
		  else{
			// Defaults used when the store has no records yet.
			savedVolume="5";
			savedUnlockLevel="1";
		  }

		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * Rethrow any throwable without declaring it
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions escape without a throws clause; the method
		// never returns normally.
		throw (T) thrown;
	}

}
