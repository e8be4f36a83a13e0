public class Cell {
	public byte col;
	public byte row;
	
	public short span;
	
	public Cell(byte col, byte row, byte span) {
		this.col = col;
		this.row = row;
		// Span is kept in the same 1/128 fixed-point scale as positions, so span 3 becomes 384.
		this.span = (short)(span << 7);
	}
}
