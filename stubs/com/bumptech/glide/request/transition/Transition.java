/*
 * Stand-in for Glide's transition (see Glide); the stand-in shows images without one.
 */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
