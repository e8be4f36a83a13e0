public class Cell {
	public byte type;
	public byte level;
	
	public short speed;
	
	public Cell(byte type, byte level, byte speed) {
		this.type = type;
		this.level = level;
		// Speed is kept in the same 1/128 fixed-point scale as positions, so speed 3 becomes 384.
		this.speed = (short)(speed << 7);
	}
}
