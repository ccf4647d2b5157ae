/*
 * Plays keyframed sprite animations cut from one sprite sheet, described by a binary .ani resource
 * that lists frame rectangles and sequences of parts, each part being a frame, an offset and a
 * transform code. load must run before paint. setFrameSequence picks the list of sequences to
 * cycle, advance steps through it, and paint draws every part of the current sequence at the set
 * position. paint clips to each part and uses Nokia DirectGraphics for flips and rotations.
 * Horizontal flipping works on two levels: applyFlip remaps sequence indices, and paint mirrors
 * each part's transform and x offset around the position.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SpriteAnimation {

	private Image    image;  // image
	private int        sequenceCount; // sequence count
	private int       imageWidth;  // image width
	private int       imageHeight;  // image height
	private int       frameCount;  // frame count
	private int[][]    frames; // list of frames that must be clipped from animation sprite
	private int[][]       sequences; // sequence list
	private boolean          visible; // trigger for showing/hiding animation
	private int          posX;
	private int          posY;
	private boolean          flipped;  // current necessary animation state: flipped or not
	private boolean        flipApplied; // current animation state: flipped or not
	/**
	 * Indices into sequences, played in order; it is a private copy so applyFlip can rewrite it.
	 */
	private byte[]   sequence;
	private int             sequenceIndex;//  current animation sequence index

	//----------------------------------------------------------------------------------------------------
	public final void load(Image img, String name) {

		// The .ani resource is read as big-endian ints: the frame count, then x, y, width and
		// height per frame, then the sequences.
		DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream(name + ".ani"));

				this.image = img;

				// The sheet size is kept for the transformed offsets computed in paint.
				this.imageWidth = this.image.getWidth();

				this.imageHeight = this.image.getHeight();

				try { this.frameCount = in.readInt();

						this.frames = new int[this.frameCount][4];

						for ( int i = 0 ; i < this.frameCount ; i++ ) {
							this.frames[i][0] = in.readInt();
							this.frames[i][1] = in.readInt();
							this.frames[i][2] = in.readInt();
							this.frames[i][3] = in.readInt(); }

						this.sequenceCount = in.readInt();
						this.sequences = new int[this.sequenceCount][];

						for ( int i = 0 ; i < this.sequenceCount ; i++ ) {
							int arraySize = in.readInt();
							// Each sequence is stored flat: element 0 is the part count, then four
							// ints per part (frame index, x offset, y offset, transform), so two
							// parts give 2*4+1 = 9 elements.
							this.sequences[i] = new int[(arraySize << 2) + 1];
							this.sequences[i][0] = arraySize;
							int p = 0;
							for ( int i1 = 0 ; i1 < arraySize; i1++ ) {  this.sequences[i][p+1] = in.readInt();
								this.sequences[i][p+2] = in.readInt();
								this.sequences[i][p+3] = in.readInt();
								this.sequences[i][p+4] = in.readInt();
								p += 4; } } } catch ( IOException e ) { e.printStackTrace(); }
				try { in.close(); } catch ( IOException e ) { e.printStackTrace(); } }

	//----------------------------------------------------------------------------------------------------
	public final void setVisible(boolean visible) {
		this.visible = visible;  }

	//----------------------------------------------------------------------------------------------------
	public final void setPosition(int x, int y) { this.posX = x;
		this.posY = y;  }

	//----------------------------------------------------------------------------------------------------
	public final void flip(boolean flag) {
		// Acting only when the flag changes keeps applyFlip from remapping the sequence twice.
		if ( this.flipped != flag ) { this.flipped = flag;
			             applyFlip(); }  }

	//----------------------------------------------------------------------------------------------------
	private void applyFlip() {
		if ( this.sequence != null ) {
			if (this.flipApplied != this.flipped) {
				// Index s becomes sequenceCount-1-s, so with 10 sequences index 2 maps to 7;
				// running it again restores 2, and flipApplied records which form the array holds.
				for ( int i = 0 ; i < this.sequence.length ; i++ ) { this.sequence[i] = (byte)(this.sequenceCount - 1 - this.sequence[i]); }
					this.flipApplied = !this.flipApplied; } else { return; } }  }

	//----------------------------------------------------------------------------------------------------
	public final boolean isFlipped() {   return this.flipped;  }

	//----------------------------------------------------------------------------------------------------
	public final void setFrameSequence(byte[] seq) {
		if ( seq != null ) {
			// The copy keeps the caller's array from being rewritten; it starts unmapped, so
			// flipApplied is reset and the current flip is applied at once.
			this.sequence = new byte[seq.length]; System.arraycopy(seq, 0, this.sequence, 0, seq.length);
			this.sequenceIndex = 0;
			this.flipApplied = false;  applyFlip();  } }

	//----------------------------------------------------------------------------------------------------
	public final int getSequenceMaxIndex() {    return this.sequence.length - 1;  }

	//----------------------------------------------------------------------------------------------------
	public final void release() {
		// paint draws nothing afterwards until load and setVisible(true) are called again.
		this.visible = false;
		this.image      = null  ;  }

	//----------------------------------------------------------------------------------------------------
	public final void advance() {
		// Wraps to the first index, e.g. with 4 entries index 3 becomes 0.
		if ( this.sequence != null ) { this.sequenceIndex = (this.sequenceIndex+1)%this.sequence.length;  } }

	//----------------------------------------------------------------------------------------------------
	public final void paint(Graphics g) {
		if ( this.visible ) {

			int seq = 0;

			if ( this.image != null && this.sequence != null ) {  int offset = 0;

					seq = this.sequence[this.sequenceIndex]; // applyFlip has already mapped a flipped sequence

					// Every part of the current sequence is drawn in order; offset steps by 4
					// through the flat part list.
					for ( int part = 0 ; part < this.sequences[seq][0]; part++, offset+=4 ) {  int frame  = this.sequences[seq][offset+1];
						int trans = this.sequences[seq][offset+4];

						Image        img      = this.image   ;
						int          srcX     = this.frames[frame][0];
						int          srcY     = this.frames[frame][1];
						int          srcW     = this.frames[frame][2];
						int          srcH     = this.frames[frame][3];
						int          baseX    = this.posX    ;
						int          baseY    = this.posY    ;
						int          offX     = this.sequences[seq][offset+2];
						int          offY     = this.sequences[seq][offset+3];
						boolean      mirrored = this.flipped ;

						int          manip    = 0            ;
						int          dx       = 0            ;
						int          dy       = 0            ;
						int          clipW    = srcW         ;
						int          clipH    = srcH         ;
						int          shift    = 0            ;

						// mirror the part's own transform when the whole animation is flipped
						if ( mirrored ) { switch (trans) {   case 0 : trans = 2; break;
								case 1 : trans = 3; break;
								case 2 : trans = 0; break;
								case 3 : trans = 1; break;
								case 4 : trans = 5; break;
								case 5 : trans = 4; break;
								case 6 : trans = 7; break;
								case 7 : trans = 6; break; } }

						// With a transform, DirectGraphics turns the whole sheet, so dx, dy is
						// where the source rectangle lands in the turned sheet, and 90 or 270
						// degree turns swap clip width and height. Example for case 2: sheet width
						// 100, srcX 10 and srcW 20 give dx = 100-30 = 70.
						switch (trans)
						{                                  // координаты рисуемого эелемента на спрайтлисте
							case 1 : manip = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_180; dx = srcX; dy = this.imageHeight-(srcY+srcH); break;
							case 2 : manip = DirectGraphics.FLIP_HORIZONTAL; dx = this.imageWidth-(srcX+srcW); dy = srcY; break;
							case 3 : manip = DirectGraphics.ROTATE_180; dx = this.imageWidth-(srcX+srcW); dy = this.imageHeight-(srcY+srcH); break;
							case 4 : manip = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270; dx = srcY; dy = srcX; clipW = srcH; clipH = srcW; break;
							case 5 : manip = DirectGraphics.ROTATE_270; dx = this.imageHeight-(srcY+srcH); dy = srcX; clipW = srcH; clipH = srcW; break;
							case 6 : manip = DirectGraphics.ROTATE_90; dx = srcY; dy = this.imageWidth-(srcX+srcW); clipW = srcH; clipH = srcW; break;
							case 7 : manip = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90; dx = this.imageHeight-(srcY+srcH); dy = this.imageWidth-(srcX+srcW); clipW = srcH; clipH = srcW; break; }

						// Mirroring reflects the part about baseX: with offX 5 and clipW 20, shift
						// is -30, so the part covers baseX-25 to baseX-5 instead of baseX+5 to
						// baseX+25.
						if ( mirrored ) { shift = -(offX+clipW+offX);  }

						// Transform 0 needs no DirectGraphics: the clip is the part's target
						// rectangle and the sheet is shifted so srcX, srcY lands at its corner.
						if    ( trans == 0 )  {  g.setClip(baseX+offX+shift,
								baseY+offY,clipW,clipH); g.drawImage(img,baseX+offX-srcX+shift,baseY+offY-srcY,0);  }
						else                {
							DirectGraphics directGraphics = DirectUtils.getDirectGraphics(g);
							g.setClip(baseX+offX+shift,baseY+offY,clipW,clipH); directGraphics.drawImage(img,baseX+offX-dx+shift,baseY+offY-dy,0,manip);  } }  }

			// Restores the full 240x320 clip after drawing; this runs only when the sprite is
			// visible.
			g.setClip(0,0, 240, 320);  }  }

 }
