package fr.alrorex.utils;

/**
 * A pair of values of the same type.
 */
public class Tuple<T> {
	/**
	 * Both fields are set once in the constructor, and either may be null.
	 */
	public final T left;
	public final T right;

	public Tuple(T left, T right) {
		this.left = left;
		this.right = right;
	}
}
