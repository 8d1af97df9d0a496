/*
 * Callback with one method that receives an untyped object, which implementors must cast.
 */
package com.Prirevia.Prirevia3DPlayer.Entity;

public interface EventObjectEx {
    void Run(Object obj);
}
