/*
 * Marks the input structures that the native library calls take.
 */
package belbeto;

public interface IEnmArgs {}
