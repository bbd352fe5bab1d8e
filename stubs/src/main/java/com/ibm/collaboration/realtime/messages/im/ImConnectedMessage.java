// Stand-in for the host messaging client: the user is connected.
package com.ibm.collaboration.realtime.messages.im;

public class ImConnectedMessage extends ImMessage {
}
