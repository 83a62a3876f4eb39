package Model;

import java.io.Serializable;

/**
 * Serializable holder for a first/last int pair and a string. serialVersionUID must stay fixed so
 * stored instances still deserialize.
 */
public class TermDto implements Serializable{
private static final long serialVersionUID = 1L;
	
	private int first;
	private int last;
	private String out;
	
	/**
	 * ゲッター  元型 int.
	 */
	public int getFirst() {
		return first;
	}

	/**
	 * ゲッター  元型 int.
	 */
	public int getLast() {
		return last;
	}

	/**
	 * ゲッター  元型 String.
	 */
	public String getText() {
		return out;
	}
	
	/**
	 * セッター  元型 int.
	 */
	public void setFirst(final int first) {
		this.first = first;
	}
	
	/**
	 * セッター  元型 int.
	 */
	public void setLast(final int last) {
		this.last = last;
	}

	/**
	 * セッター  元型 String.
	 */
	public void setText(final String out) {
		this.out = out;
	}

}
