/* Stand-in for the accessory SDK's handle on a peer; the only peer is StandInWatch.PEER. */
package com.samsung.android.sdk.accessory;

public class SAPeerAgent {
}
