/*
 * Activity for the proxy screen; it adds nothing to OpenVPNClientBase.
 */
package net.alrolin.openvpn;

public class OpenVPNAddProxy extends OpenVPNClientBase {
}
