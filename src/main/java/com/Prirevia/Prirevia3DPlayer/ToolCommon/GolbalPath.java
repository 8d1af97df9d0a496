/*
 * Declares an empty class with no fields or methods.
 */
package com.Prirevia.Prirevia3DPlayer.ToolCommon;

public class GolbalPath {
}
