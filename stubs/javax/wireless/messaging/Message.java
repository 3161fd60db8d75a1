// Stand-in for the phone's WMA API (javax.wireless.messaging), which no registry serves:
// only the members the game calls.
package javax.wireless.messaging;

/**
 * Unlike the real Message, declares no address or timestamp methods.
 */
public interface Message {
}
