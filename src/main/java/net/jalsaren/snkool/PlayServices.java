/*
 * Declares an empty public interface that has no methods or constants.
 */
package net.jalsaren.snkool;

public interface PlayServices {
}
