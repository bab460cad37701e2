/*
 * Stand-in for the security layer's mechanism parameters (org.ssonet.mechanisms).
 */
package org.ssonet.mechanisms;

public class MechanismConfiguration extends java.util.Hashtable<Object, Object> {
}
