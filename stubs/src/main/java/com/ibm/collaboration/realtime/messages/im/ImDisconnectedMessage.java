// Stand-in for the host messaging client: the user is disconnected.
package com.ibm.collaboration.realtime.messages.im;

public class ImDisconnectedMessage extends ImMessage {
}
