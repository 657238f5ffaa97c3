/*
 * Declares an empty main menu class that has no fields or methods.
 */
package net.jalsaren.snkool;

public class MainMenu {
}
