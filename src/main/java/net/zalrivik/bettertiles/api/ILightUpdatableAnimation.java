/*
 * Declares a single method that implementers use to trigger a light update.
 */
package net.zalrivik.bettertiles.api;

public interface ILightUpdatableAnimation {
    void bettertiles$triggerLightUpdate();
}
