//----------------------------------------------------------------------------------------------------
public final class ItemType {

	/**
	 * Every field is filled by setType from a fixed table; each call also sets value to maxValue
	 * and captured to false.
	 */
	public  byte    mapNumber;
	public  byte[]  defenders;
	public  int     value;
	public  int     maxValue;
	public  int     mapY;
	public  int     mapX;

	public  boolean captured;
	public  byte    layout;

//----------------------------------------------------------------------------------------------------
	public final void setType(byte type) {

	    // Only types 1 to 9 have an entry; any other type leaves defenders, mapNumber, coordinates
	    // and maxValue as they were (null or 0 on a new object), while the three lines after the
	    // switch still run.
	    switch (type) {

		    case 1:

			    // defenders holds one or two byte values per type.
			    defenders   = new byte[] {1};
                mapNumber   = 3;
		    	mapX        = 115;
		    	mapY        = 195;
		    	maxValue    = 250;
			    break;

		    case 2:

			    defenders   = new byte[] {5,2};
			    mapNumber   = 1;
		    	mapX        = 141;
		    	mapY        = 171;
		    	maxValue    = 100;
			    break;

		    case 3:

			    defenders   = new byte[] {4,3};
			    mapNumber   = 2;
		    	mapX        = 73;
		    	mapY        = 174;
		    	maxValue    = 150;
			    break;

		    case 4:

			    defenders   = new byte[] {6};
			    mapNumber   = 3;
			    mapX        = 53;
			    mapY        = 219;
		    	maxValue    = 200;
			    break;

		    case 5:
			    defenders   = new byte[] {7,8};
			    mapNumber   = 2;
			    mapX        = 37;
			    mapY        = 248;
			    maxValue    = 150;
			    break;

		    case 6:
			    defenders   = new byte[] {9,10};
			    mapNumber   = 2;
			    mapX        = 30;
			    mapY        = 193;
			    maxValue    = 150;
			    break;

		    case 7:
			    defenders   = new byte[] {11};
			    mapNumber   = 3;
			    mapX        = 141;
			    mapY        = 259;
			    maxValue    = 220;
			    break;

		    case 8:
			    defenders   = new byte[] {15,13};
			    mapNumber   = 4;
			    mapX        = 103;
			    mapY        = 241;
			    maxValue    = 150;
			    break;

		    case 9:
			    defenders   = new byte[] {12,14};
			    mapNumber   = 4;
			    mapX        = 164;
			    mapY        = 228;
			    maxValue    = 130;
			    break;  }

	    // Types 1, 4 and 7 (type % 3 == 1) get layout 0 and all others 1; e.g. type 5 gives 5 % 3
	    // = 2, so layout 1.
	    layout = (byte)(type%3 == 1 ? 0 : 1);
	    captured = false;
	    value   = maxValue;

	}

}
