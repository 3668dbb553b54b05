/*
 * Marks the output structures that the native library calls fill.
 */
package belbeto;

public interface IEnmResult {}
