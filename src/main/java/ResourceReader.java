/*
 * Reads jar resources: a packed archive made of a header, a table of named entries and the entry
 * data, plus plain UTF-8 text files. The header holds a skipped byte, the entry count, a cipher
 * mode and key and a cipher byte range, followed by one record per entry. open parses this into
 * fields and returns the stream; readEntry then finds an entry by name, skips forward to it and
 * decodes it; close clears the fields and closes the stream. Because position only moves forward,
 * one opened stream serves entries in increasing offset order. readEntryFromPath does that whole
 * sequence for one entry on its own stream, and readTextFile and readLine decode text resources.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

//----------------------------------------------------------------------------------------------------
public final class ResourceReader {

    /**
     * Header and entry table of the archive opened by open; readEntry reads them and close clears
     * them.
     */
    private int      entryCount;
    private byte   cipherMode;
    private byte   cipherKey;
    private int       cipherStart;
    private int        cipherEnd;
    private char[][]   entryNames;
    private int[]       entrySizes;
    private long[]       entryOffsets;
    /**
     * Byte offset reached in the stream returned by open, counted from the file start; readEntry
     * measures its forward skip from it.
     */
    private long       position;

	//----------------------------------------------------------------------------------------------------
	public final DataInputStream open(String path) {
		InputStream res = this.getClass().getResourceAsStream(path);
		DataInputStream in = new DataInputStream(res);

		// The first header byte is read and discarded.
		try { in.readByte();

			      this.entryCount        = in.readInt()  ;
			      this.cipherMode        = in.readByte() ;
			this.cipherKey = in.readByte() ;
			      this.cipherStart            = in.readInt()  ;
			      this.cipherEnd              = in.readInt()  ;
			      this.entryNames    = new char[this.entryCount][32];
			      this.entrySizes    = new int[this.entryCount]        ;
			      this.entryOffsets   = new long[this.entryCount]        ;
			// Each table record is a 32-char name read as two-byte chars (64 bytes), an int size
			// and a long offset: 76 bytes in all.
			for ( int i = -1 ; ++i < this.entryCount ; ) {  for ( int j = -1 ; ++j < this.entryNames[i].length ; ) { this.entryNames[i][j]=in.readChar(); }
				      this.entrySizes[i] = in.readInt()       ;
				this.entryOffsets[i] = in.readLong()      ;  }
			// header plus one table record (name, size, offset) per entry
			      this.position = 1 + 4 + 1 + 1 + 4 + 4 + this.entryCount*(32*2 + 4 + 8)  ; } catch ( Exception e ) { e.printStackTrace(); }
		// The stream is left just past the table, at byte 15 + 76 per entry (243 for three
		// entries); an exception while reading the header is printed and the stream is returned
		// anyway.
		return in;  }

	//----------------------------------------------------------------------------------------------------
	public final void close(DataInputStream in) {      this.entryCount = 0    ;
		     this.cipherMode = 0    ;
		this.cipherKey = 0    ;
		      this.entryNames = null ;
		      this.entrySizes = null ;
		this.entryOffsets = null ;
		      this.position = 0L   ;
		try { in.close() ; } catch (IOException e) { e.printStackTrace(); }  }

	//----------------------------------------------------------------------------------------------------
	public final byte[] readEntry(DataInputStream in, String name) {
		byte[] data = null;

		try { int found = -1;
			// Names are fixed at 32 chars, so they are trimmed before comparing; trim strips any
			// padding characters up to space, including NUL.
			for ( int i = -1 ; ++i < this.entryCount ; ) {  String entry = new String(this.entryNames[i]).trim();
				if ( entry.equals(name) ) { found = i; break; } }
			if ( found != -1 ) {

// расчитываем размер гарбаджа, который отстоит между файлами и прочитываем его.
				long gap = this.entryOffsets[found] - this.position;
				// Entries must be read in increasing offset order, since the stream only moves
				// forward.
				in.skipBytes((int) gap);
// читаем сам файл.
				data = new byte[this.entrySizes[found]];
				in.readFully(data);
// ставим курсор на позицию, следующую за последним прочитанным файлом.
				this.position = this.entryOffsets[found] + this.entrySizes[found];
				// mode 1 subtracts the key, mode 2 adds it
				if  (this.cipherMode != 0) {
					// Only bytes from cipherStart up to cipherEnd-1 are changed, clamped to the
					// entry; e.g. with key 3, mode 1 turns 10 into 7 and 0 into -3 by byte
					// wrap-around.
					int from = this.cipherStart ;
					int to = this.cipherEnd ;
					if  (from < 0)  { from = 0; }
					if  (to > data.length) { to = data.length; }
					for ( int i = from-1 ; ++i < to ; ) { switch (this.cipherMode) {
						case 1 : data[i] = (byte)(data[i] - this.cipherKey); break;
						case 2 : data[i] = (byte)(data[i] + this.cipherKey); break; } }  } } }
		catch ( Exception e ) { e.printStackTrace(); }
		// Returns null when the name is not in the table or reading fails.
		return data    ; }

	//----------------------------------------------------------------------------------------------------
	public final byte[] readEntryFromPath(String path, String name) {
		// Parses the header into locals rather than fields, reads one entry and closes the stream,
		// leaving this object's state untouched.
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(path));
		byte[] data = null;

		try { in.readByte();

			      int      count         = in.readInt() ;
			      byte   mode     = in.readByte();
			byte key = in.readByte();
			      int       start           = in.readInt() ;
			      int         end             = in.readInt() ;
			      char[][] names   = new char[count][32];
			      int[]       sizes   = new int[count]       ;
			      long[]      offsets  = new long[count]       ;
			for ( int i = -1 ; ++i < count ; ) {  for ( int j = -1 ; ++j < names[i].length ; ) { names[i][j]=in.readChar(); }
				      sizes[i] = in.readInt()                ;
				offsets[i] = in.readLong()               ;  }
			      long tableEnd = 1 + 4 + 1 + 1 + 4 + 4 + count*(32*2 + 4 + 8) ;

			int found = -1;
			for ( int i = -1 ; ++i < count ; ) {  String entry = new String(names[i]).trim();
				if ( entry.equals(name) ) { found = i; break; } }
			// Nothing has been read past the table, so the skip is measured from tableEnd.
			if ( found != -1 ) { in.skipBytes((int) (offsets[found] - tableEnd));
			                      data = new byte[sizes[found]];
			                 in.readFully(data);
				if ( mode != 0 ) {

					int from = start ;
					int to = end ;
					if  (from < 0)  { from = 0; }
					if  (to > data.length) { to = data.length; }
					for ( int i = from-1 ; ++i < to ; ) { switch ( mode ) {
						case 1 : data[i] = (byte)(data[i] - key); break;
						case 2 : data[i] = (byte)(data[i] + key); break; } }  }  } }
		catch ( Exception e ) { e.printStackTrace(); }
		// The stream is closed whether or not the entry was found.
		try { in.close() ; } catch (Exception e) { e.printStackTrace(); }
		return data  ; }

	//----------------------------------------------------------------------------------------------------
	public final String readTextFile(String path) {

		String result;
	 		   result = "";
		       // All bytes are collected before decoding, so a UTF-8 character split across two
		       // 255-byte reads still decodes correctly.
		       ByteArrayOutputStream baos = new ByteArrayOutputStream();
		       byte     buf[]        = new byte[255];
		       byte     utfBuff[]    = {};
		InputStream inConnect     = getClass().getResourceAsStream(path);
		// A missing resource leaves the result as "".
		try { if ( inConnect != null ) {
		   	int ln;
			while ( (ln = inConnect.read(buf, 0, buf.length)) > 0 )
			{
				baos.write(buf, 0, ln);
			}
			utfBuff = baos.toByteArray();
            inConnect.close();
            result = new String(utfBuff,"UTF-8");
	        } } catch ( IOException e ) { e.printStackTrace(); }
		return result;
	}

	//----------------------------------------------------------------------------------------------------
	public final String readLine(String path, int strNum) {
		// strNum is a zero-based line index: the first loop consumes strNum newline characters and
		// the second collects bytes up to the next newline or the end. Example: strNum 2 returns
		// the third line; a file with fewer lines, or a negative strNum, yields "".
		boolean  endLine = false;
	    String  str = "";
	    InputStream inConnect     = getClass().getResourceAsStream(path);
	    ByteArrayOutputStream buf = new ByteArrayOutputStream();
	    int      count        = 0;
		try { if ( inConnect != null ) {
				if (strNum != 0) { while (!endLine) {
						int ch = inConnect.read();
		    			if (ch == -1) { endLine = true; } else if (ch == '\n') {
		    				count++;
		    				}
		    			if (count == strNum) endLine = true; }
						endLine = false;
		    			while (!endLine) {
		    				int ch = inConnect.read();
			    			if (ch == -1){
			    				endLine = true;
			    			} else if (ch == '\n') {
			    				endLine = true;
			    				} else { buf.write(ch); } }  } else {
				while (!endLine) {
						int ch = inConnect.read();
						if (ch == -1){
							endLine = true;
						} else if (ch == '\n'){
							endLine = true;
						} else { buf.write(ch); } }
					  }
				// trim also removes a trailing carriage return from CRLF lines.
				str = new String(buf.toByteArray(),"UTF-8"); str = str.trim(); inConnect.close();
	         } } catch ( IOException e ) { e.printStackTrace(); }

		return str;
	}

}
