//----------------------------------------------------------------------------------------------------
public final class ItemType {

	public  byte    cellCount;
	public  byte[]  shape;
	public  int     value;
	public  int     maxValue;
	public  int     scoreValue;
	public  int     timeLimit;

	public  boolean active;
	public  byte    layout;

//----------------------------------------------------------------------------------------------------
	public final void setType(byte type) {

	    switch (type) {

		    case 1:

			    shape       = new byte[] {1};
                cellCount   = 3;
		    	timeLimit   = 115;
		    	scoreValue  = 195;
		    	maxValue    = 250;
			    break;

		    case 2:

			    shape       = new byte[] {5,2};
			    cellCount   = 1;
		    	timeLimit   = 141;
		    	scoreValue  = 171;
		    	maxValue    = 100;
			    break;

		    case 3:

			    shape       = new byte[] {4,3};
			    cellCount   = 2;
		    	timeLimit   = 73;
		    	scoreValue  = 174;
		    	maxValue    = 150;
			    break;

		    case 4:

			    shape       = new byte[] {6};
			    cellCount   = 3;
			    timeLimit   = 53;
			    scoreValue  = 219;
		    	maxValue    = 200;
			    break;

		    case 5:
			    shape       = new byte[] {7,8};
			    cellCount   = 2;
			    timeLimit   = 37;
			    scoreValue  = 248;
			    maxValue    = 150;
			    break;

		    case 6:
			    shape       = new byte[] {9,10};
			    cellCount   = 2;
			    timeLimit   = 30;
			    scoreValue  = 193;
			    maxValue    = 150;
			    break;

		    case 7:
			    shape       = new byte[] {11};
			    cellCount   = 3;
			    timeLimit   = 141;
			    scoreValue  = 259;
			    maxValue    = 220;
			    break;

		    case 8:
			    shape       = new byte[] {15,13};
			    cellCount   = 4;
			    timeLimit   = 103;
			    scoreValue  = 241;
			    maxValue    = 150;
			    break;

		    case 9:
			    shape       = new byte[] {12,14};
			    cellCount   = 4;
			    timeLimit   = 164;
			    scoreValue  = 228;
			    maxValue    = 130;
			    break;  }

	    layout = (byte)(type%3 == 1 ? 0 : 1);
	    active = false;
	    value   = maxValue;

	}

}
